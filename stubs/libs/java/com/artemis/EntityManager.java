// Stand-in for the Artemis entity system: creates entities with ids that are never reused.
package com.artemis;

import java.util.HashMap;

public class EntityManager {

	private final World world;
	private final HashMap<Integer, Entity> active = new HashMap<Integer, Entity>();
	private int nextId;

	EntityManager(World world) {
		this.world = world;
	}

	Entity create() {
		Entity e = new Entity(world, nextId++);
		active.put(e.getId(), e);
		return e;
	}

	Entity getEntity(int id) {
		return active.get(id);
	}

	void remove(Entity e) {
		active.remove(e.getId());
	}

	/**
	 * True from creation until the entity's deletion has been processed.
	 */
	public boolean isActive(int id) {
		return active.containsKey(id);
	}
}
