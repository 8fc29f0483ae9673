/*
 * Base payload for events about one snowball entity.
 */
package net.ellarix.snowball.systems.event;

import com.artemis.Entity;

public class SnowballEvent extends EventObject {

	public Entity snowball;

	public SnowballEvent(Entity snowball) {
		this.snowball = snowball;
	}

}
