/*
 * Lets the tween engine animate a Sprite's position and scale. The engine reads the current values
 * through getTweenValues and writes interpolated ones back through onTweenUpdated, choosing the
 * properties by the integer codes below. Both methods use the same count and order per code, x
 * before y.
 */
package net.ellarix.snowball.util;

import aurelienribon.tweenengine.Tweenable;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class TweenableSprite implements Tweenable {

	public static final int X = 1; // x location
	public static final int Y = 2; // y location
	public static final int XY = 3; // x& y location
	public static final int SCALEX = 4; // x scale
	public static final int SCALEY = 5; // y scale
	public static final int SCALEXY = 6; // x & y scale
	
	private Sprite target;
	
	public TweenableSprite(Sprite sprite) {
		this.target = sprite;
	}
	
	@Override
	public int getTweenValues(int tweenType, float[] returnValues) {
		
		int returnValuesIndex = 0;
		
		// Returns 1 for single-axis codes and 2 for the paired ones. An unknown code fails the
		// assert only with assertions enabled; otherwise it returns 0.
		switch (tweenType) {
			case X: 		returnValues[returnValuesIndex++] = target.getX(); break;
			case Y: 		returnValues[returnValuesIndex++] = target.getY(); break;
			case XY: 		returnValues[returnValuesIndex++] = target.getX();
							returnValues[returnValuesIndex++] = target.getY(); break;
			case SCALEX: 	returnValues[returnValuesIndex++] = target.getScaleX(); break;
			case SCALEY: 	returnValues[returnValuesIndex++] = target.getScaleY(); break;
			case SCALEXY: 	returnValues[returnValuesIndex++] = target.getScaleX();
							returnValues[returnValuesIndex++] = target.getScaleY(); break;
	
			
			default: assert false; break;
		}
		
		return returnValuesIndex;
	}

	@Override
	public void onTweenUpdated(int tweenType, float[] newValues) {
		
		int newValuesIndex = 0;
		
		switch (tweenType) {
			// The axis not being tweened is read back from the sprite, so it keeps its value.
			case X: 		target.setPosition(newValues[newValuesIndex++], target.getY()); break;
			case Y: 		target.setPosition(target.getX(), newValues[newValuesIndex++]); break;
			// Java evaluates arguments left to right, so newValues[0] becomes x and newValues[1]
			// y.
			case XY: 		target.setPosition(newValues[newValuesIndex++], newValues[newValuesIndex++]); break;
			case SCALEX: 	target.setScale(newValues[newValuesIndex++], target.getScaleY()); break;
			case SCALEY: 	target.setScale(target.getScaleX(), newValues[newValuesIndex++]); break;
			case SCALEXY: 	target.setScale(newValues[newValuesIndex++], newValues[newValuesIndex++]); break;
	
			
			default: assert false; break;
		}
		
	}

}
