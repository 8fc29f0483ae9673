package net.ellarix.snowball.components;

import com.artemis.Component;
import com.badlogic.gdx.math.Vector2;

/**
 * Ground contact state, kept by OnGroundSystem.
 */
public class OnGround extends Component {
	public boolean isOnGround;
	/** Passes spent on the ground since the last reset. */
	public int count;
	/** Contact point, in Box2D metres. */
	public Vector2 position;
}
