package net.ellarix.snowball.components;

import com.artemis.Component;

/**
 * Snapping onto the ground below. offset lifts the entity by half its height; limitChange skips the
 * snap when the entity is well above the ground.
 */
public class FollowGround extends Component {
	public boolean isActive;
	public boolean offset;
	public boolean limitChange;

	public FollowGround(boolean isActive, boolean offset, boolean limitChange) {
		this.isActive = isActive;
		this.offset = offset;
		this.limitChange = limitChange;
	}
}
