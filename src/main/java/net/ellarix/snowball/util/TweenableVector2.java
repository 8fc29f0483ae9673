/*
 * A Vector2 that is its own tween target, so the tween engine can animate x, y or both by the
 * codes below. It reads through getTweenValues and writes through onTweenUpdated in the same
 * x-then-y order.
 */
package net.ellarix.snowball.util;

import aurelienribon.tweenengine.Tweenable;

import com.badlogic.gdx.math.Vector2;

public class TweenableVector2 extends Vector2 implements Tweenable {

	private static final long serialVersionUID = 2124221666051645971L;
	
	public static final int X = 1; // x location
	public static final int Y = 2; // y location
	public static final int XY = 3; // x& y location
	
	public TweenableVector2() {
		super();
	}
	
	public TweenableVector2(float x, float y) {
		super(x, y);
	}
	
	public TweenableVector2(Vector2 v) {
		// The implicit super() starts the vector at zero before set copies v's components.
		super.set(v);
	}
	
	@Override
	public int getTweenValues(int tweenType, float[] returnValues) {

		int numValues = 0;
		
		switch (tweenType) {
			case X: 		returnValues[numValues++] = x; break;
			case Y: 		returnValues[numValues++] = y; break;
			case XY: 		returnValues[numValues++] = x;
							returnValues[numValues++] = y; break;
			
			default: assert false; break;
		}
		
		return numValues;
	}

	@Override
	public void onTweenUpdated(int tweenType, float[] newValues) {
		
		int numValues = 0;
		
		switch (tweenType) {
			case X: 		x = newValues[numValues++]; break;
			case Y: 		y = newValues[numValues++]; break;
			// Arguments evaluate left to right, so newValues[0] becomes x and newValues[1] y.
			case XY: 		set(newValues[numValues++], newValues[numValues++] ); break;
			
			default: assert false; break;
		} 
		
	}

}
