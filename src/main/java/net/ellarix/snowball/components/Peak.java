package net.ellarix.snowball.components;

import com.artemis.Component;

/**
 * Highest y, in world units, reached since leaving the ground.
 */
public class Peak extends Component {
	public float peak;
}
