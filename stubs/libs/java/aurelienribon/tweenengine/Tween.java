// Stand-in for the Universal Tween Engine: moves one Tweenable's values to targets over a time in milliseconds.
package aurelienribon.tweenengine;

public class Tween {

	final Tweenable target;
	private final int tweenType;
	private final int duration;
	private final TweenEquation equation;
	private float[] targetValues = new float[0];
	private float[] startValues;
	private float[] values;
	private int elapsed;

	private Tween(Tweenable target, int tweenType, int duration, TweenEquation equation) {
		this.target = target;
		this.tweenType = tweenType;
		this.duration = duration;
		this.equation = equation;
	}

	/**
	 * Tweens are not pooled; the flag is accepted and ignored.
	 */
	public static void setPoolEnabled(boolean enabled) {
	}

	/**
	 * Applies the target values at once when the tween is reached.
	 */
	public static Tween set(Tweenable target, int tweenType) {
		return new Tween(target, tweenType, 0, null);
	}

	/**
	 * Eases from the values read when the tween starts to the target values over durationMillis.
	 */
	public static Tween to(Tweenable target, int tweenType, int durationMillis, TweenEquation equation) {
		return new Tween(target, tweenType, durationMillis, equation);
	}

	public Tween target(float... targetValues) {
		this.targetValues = targetValues;
		return this;
	}

	/**
	 * Advances by millis and returns the time left over once the tween has finished, or -1 while
	 * it is still running.
	 */
	int update(int millis) {
		if (startValues == null) {
			startValues = new float[targetValues.length];
			values = new float[targetValues.length];
			target.getTweenValues(tweenType, startValues);
		}
		elapsed += millis;
		if (elapsed >= duration) {
			target.onTweenUpdated(tweenType, targetValues);
			return elapsed - duration;
		}
		float t = equation.compute(elapsed / (float) duration);
		for (int i = 0; i < values.length; i++) {
			values[i] = startValues[i] + (targetValues[i] - startValues[i]) * t;
		}
		target.onTweenUpdated(tweenType, values);
		return -1;
	}
}
