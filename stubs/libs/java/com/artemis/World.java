// Stand-in for the Artemis entity system: owns the managers and applies queued refreshes and deletions.
package com.artemis;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class World {

	private final SystemManager systemManager = new SystemManager(this);
	private final TagManager tagManager = new TagManager();
	private final GroupManager groupManager = new GroupManager();
	private final EntityManager entityManager = new EntityManager(this);

	private final LinkedHashSet<Entity> refreshed = new LinkedHashSet<Entity>();
	private final LinkedHashSet<Entity> deleted = new LinkedHashSet<Entity>();

	private int delta;

	public SystemManager getSystemManager() {
		return systemManager;
	}

	public TagManager getTagManager() {
		return tagManager;
	}

	public GroupManager getGroupManager() {
		return groupManager;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public Entity createEntity() {
		return entityManager.create();
	}

	/**
	 * Null once the entity's deletion has been processed.
	 */
	public Entity getEntity(int id) {
		return entityManager.getEntity(id);
	}

	/**
	 * Whole milliseconds.
	 */
	public void setDelta(int delta) {
		this.delta = delta;
	}

	public int getDelta() {
		return delta;
	}

	void queueRefresh(Entity e) {
		if (e.isActive()) {
			refreshed.add(e);
		}
	}

	void queueDelete(Entity e) {
		if (e.isActive()) {
			deleted.add(e);
		}
	}

	/**
	 * Applies the queued refreshes, then the queued deletions. A deleted entity is removed from
	 * every system while its components are still readable, then from its group and tag, and
	 * becomes inactive. Anything queued by added/removed waits for the next call.
	 */
	public void loopStart() {
		ArrayList<Entity> pending = new ArrayList<Entity>(refreshed);
		refreshed.clear();
		for (Entity e : pending) {
			if (e.isActive()) {
				systemManager.refresh(e);
			}
		}

		pending = new ArrayList<Entity>(deleted);
		deleted.clear();
		for (Entity e : pending) {
			systemManager.delete(e);
			groupManager.remove(e);
			tagManager.remove(e);
			entityManager.remove(e);
		}
	}
}
