/*
 * Holds the world and the owning entity for drawables tied to an entity, with layer 3 as the
 * default.
 */
package net.ellarix.snowball.systems.render;

import com.artemis.Entity;
import com.artemis.World;

public abstract class EntityDrawable extends Drawable {

	protected World world;
	protected Entity owner;

	public EntityDrawable(World world, Entity owner) {
		this.world = world;
		this.owner = owner;
		this.layer = 3;
	}

}
