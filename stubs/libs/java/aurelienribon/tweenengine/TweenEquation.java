// Stand-in for the Universal Tween Engine: an easing curve.
package aurelienribon.tweenengine;

public abstract class TweenEquation {

	/**
	 * Maps the elapsed fraction t (0 to 1) to the eased fraction of the change.
	 */
	public abstract float compute(float t);
}
