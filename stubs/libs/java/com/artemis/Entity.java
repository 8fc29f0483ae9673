// Stand-in for the Artemis entity system: an id with components, a group and queued refresh/delete.
package com.artemis;

import java.util.HashMap;

public class Entity {

	private final int id;
	private final World world;
	private final HashMap<Class<? extends Component>, Component> components = new HashMap<Class<? extends Component>, Component>();

	Entity(World world, int id) {
		this.world = world;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * An entity is in one group at a time; the last call wins.
	 */
	public void setGroup(String group) {
		world.getGroupManager().set(group, this);
	}

	/**
	 * Systems see the component only after refresh() and the next World.loopStart().
	 */
	public void addComponent(Component component) {
		components.put(component.getClass(), component);
	}

	/**
	 * Looks the component up by its exact class; null if the entity has none.
	 */
	public <T extends Component> T getComponent(Class<T> type) {
		return type.cast(components.get(type));
	}

	boolean hasComponent(Class<? extends Component> type) {
		return components.containsKey(type);
	}

	/**
	 * Queued: systems re-match the entity at the next World.loopStart().
	 */
	public void refresh() {
		world.queueRefresh(this);
	}

	/**
	 * Queued until the next World.loopStart(); deleting again before then does nothing.
	 */
	public void delete() {
		world.queueDelete(this);
	}

	public boolean isActive() {
		return world.getEntityManager().isActive(id);
	}
}
