// Stand-in for the Universal Tween Engine: runs the groups added to it.
package aurelienribon.tweenengine;

import java.util.ArrayList;

public class TweenManager {

	private final ArrayList<TweenGroup> groups = new ArrayList<TweenGroup>();

	void add(TweenGroup group) {
		groups.add(group);
	}

	/**
	 * Advances every running tween by millis.
	 */
	public void update(int millis) {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).update(millis)) {
				groups.remove(i--);
			}
		}
	}

	/**
	 * Stops every tween of target, including those waiting in a sequence.
	 */
	public void kill(Tweenable target) {
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).kill(target)) {
				groups.remove(i--);
			}
		}
	}
}
