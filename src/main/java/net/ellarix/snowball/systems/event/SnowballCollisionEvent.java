/*
 * Collision payload holding the snowball, the other entity entityB and a position. SoundSystem
 * uses entityB's Type to choose a sound.
 */
package net.ellarix.snowball.systems.event;

import com.artemis.Entity;
import com.badlogic.gdx.math.Vector2;

public class SnowballCollisionEvent extends SnowballEvent {

	public Entity entityB;
	public Vector2 position;

	public SnowballCollisionEvent(Entity snowball, Entity entityB, Vector2 position) {
		super(snowball);
		this.entityB = entityB;
		this.position = position;
	}
}
