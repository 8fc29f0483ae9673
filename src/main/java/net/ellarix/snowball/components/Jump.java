package net.ellarix.snowball.components;

import com.artemis.Component;

/**
 * Jump height in world units. isJumping stays set from take-off until the landing.
 */
public class Jump extends Component {
	public double targetHeight;
	public boolean isJumping;
	/** Set once the jumping entity has been seen off the ground. */
	public boolean hasLeftGround;
}
