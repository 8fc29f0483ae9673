package net.ellarix.snowball.components;

import com.artemis.Component;

/**
 * High gravity, engaged timerThreshold seconds after a touch is released during a jump. The force
 * is an extra downward acceleration in world units per second squared.
 */
public class GravityIncrease extends Component {
	public boolean isActive;
	public double timerThreshold;
	public float force;

	public boolean isPending;
	public boolean isEngaged;
	public float timer;

	/**
	 * Clears the runtime state only.
	 */
	public void reset() {
		isPending = false;
		isEngaged = false;
		timer = 0f;
	}
}
