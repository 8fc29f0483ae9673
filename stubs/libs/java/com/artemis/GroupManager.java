// Stand-in for the Artemis entity system: one group per entity, members kept in insertion order.
package com.artemis;

import java.util.HashMap;

import com.artemis.utils.ImmutableBag;

public class GroupManager {

	private static final EntityBag EMPTY = new EntityBag();

	private final HashMap<String, EntityBag> groups = new HashMap<String, EntityBag>();
	private final HashMap<Entity, String> groupOf = new HashMap<Entity, String>();

	void set(String group, Entity e) {
		remove(e);
		EntityBag bag = groups.get(group);
		if (bag == null) {
			bag = new EntityBag();
			groups.put(group, bag);
		}
		bag.add(e);
		groupOf.put(e, group);
	}

	void remove(Entity e) {
		String group = groupOf.remove(e);
		if (group != null) {
			groups.get(group).remove(e);
		}
	}

	/**
	 * An empty bag, never null, for a group with no entities.
	 */
	public ImmutableBag<Entity> getEntities(String group) {
		EntityBag bag = groups.get(group);
		return bag != null ? bag : EMPTY;
	}
}
