// Stand-in for the Artemis entity system: the world's systems in registration order.
package com.artemis;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemManager {

	private final World world;
	private final ArrayList<EntitySystem> systems = new ArrayList<EntitySystem>();
	private final HashMap<Class<?>, EntitySystem> byClass = new HashMap<Class<?>, EntitySystem>();

	SystemManager(World world) {
		this.world = world;
	}

	public <T extends EntitySystem> T setSystem(T system) {
		system.world = world;
		// Setting the same system twice lists it twice here, unlike Artemis, which lists it once.
		systems.add(system);
		byClass.put(system.getClass(), system);
		return system;
	}

	public <T extends EntitySystem> T getSystem(Class<T> type) {
		return type.cast(byClass.get(type));
	}

	/**
	 * Initialises the systems in setSystem order.
	 */
	public void initializeAll() {
		for (int i = 0; i < systems.size(); i++) {
			systems.get(i).initialize();
		}
	}

	void refresh(Entity e) {
		for (int i = 0; i < systems.size(); i++) {
			systems.get(i).refreshEntity(e);
		}
	}

	void delete(Entity e) {
		for (int i = 0; i < systems.size(); i++) {
			systems.get(i).deleteEntity(e);
		}
	}
}
