// Stand-in for the Artemis entity system: typed component look-up.
package com.artemis;

public class ComponentMapper<T extends Component> {

	private final Class<T> type;

	public ComponentMapper(Class<T> type, World world) {
		this.type = type;
	}

	/**
	 * Null if the entity lacks the component.
	 */
	public T get(Entity e) {
		return e.getComponent(type);
	}
}
