// Stand-in for the Universal Tween Engine: linear easing.
package aurelienribon.tweenengine.equations;

import aurelienribon.tweenengine.TweenEquation;

public class Linear extends TweenEquation {

	public static final Linear INOUT = new Linear();

	private Linear() {
	}

	@Override
	public float compute(float t) {
		return t;
	}
}
