// Stand-in for the Artemis entity system: one entity per tag.
package com.artemis;

import java.util.HashMap;
import java.util.Iterator;

public class TagManager {

	private final HashMap<String, Entity> entities = new HashMap<String, Entity>();

	public void register(String tag, Entity e) {
		entities.put(tag, e);
	}

	public void unregister(String tag) {
		entities.remove(tag);
	}

	/**
	 * Null if the tag is not registered.
	 */
	public Entity getEntity(String tag) {
		return entities.get(tag);
	}

	void remove(Entity e) {
		for (Iterator<Entity> it = entities.values().iterator(); it.hasNext();) {
			if (it.next() == e) {
				it.remove();
			}
		}
	}
}
