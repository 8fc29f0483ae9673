package net.ellarix.snowball.components;

import com.artemis.Component;

/**
 * Speed limits in world units per second, enforced by LimitSpeedSystem while isActive.
 */
public class LimitSpeed extends Component {
	public double minSpeed;
	public double maxSpeed;
	public boolean isActive;
}
