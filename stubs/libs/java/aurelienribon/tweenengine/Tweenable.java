// Stand-in for the Universal Tween Engine: an object whose values tweens read and write.
package aurelienribon.tweenengine;

public interface Tweenable {

	/**
	 * Writes the current values of tweenType into returnValues and returns how many were written.
	 */
	int getTweenValues(int tweenType, float[] returnValues);

	void onTweenUpdated(int tweenType, float[] newValues);
}
