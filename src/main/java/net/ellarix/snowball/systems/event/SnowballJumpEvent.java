/*
 * Jump payload that adds a start height and a target height to the jumping snowball.
 */
package net.ellarix.snowball.systems.event;

import com.artemis.Entity;

public class SnowballJumpEvent extends SnowballEvent {
	public float startHeight;
	public float targetHeight;

	public SnowballJumpEvent(Entity snowball, float startHeight, float targetHeight) {
		super(snowball);
		this.startHeight = startHeight;
		this.targetHeight = targetHeight;
	}

}
