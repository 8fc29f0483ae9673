// Stand-in for the Universal Tween Engine: tweens run one after another.
package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class TweenGroup {

	private final ArrayList<Tween> tweens;

	private TweenGroup(Tween... tweens) {
		this.tweens = new ArrayList<Tween>(Arrays.asList(tweens));
	}

	public static TweenGroup sequence(Tween... tweens) {
		return new TweenGroup(tweens);
	}

	public TweenGroup addToManager(TweenManager manager) {
		manager.add(this);
		return this;
	}

	/**
	 * Runs the current tween and passes any time left over on to the next. Returns true once
	 * every tween has finished.
	 */
	boolean update(int millis) {
		while (!tweens.isEmpty()) {
			millis = tweens.get(0).update(millis);
			if (millis < 0) {
				return false;
			}
			tweens.remove(0);
		}
		return true;
	}

	/**
	 * Drops every tween of target and returns true if nothing is left to run.
	 */
	boolean kill(Tweenable target) {
		for (Iterator<Tween> it = tweens.iterator(); it.hasNext();) {
			if (it.next().target == target) {
				it.remove();
			}
		}
		return tweens.isEmpty();
	}
}
