// Stand-in for the Artemis entity system: a system holding the entities that have all its component types.
package com.artemis;

import com.artemis.utils.ImmutableBag;

public abstract class EntitySystem {

	protected World world;

	private final Class<? extends Component>[] types;
	private final EntityBag actives = new EntityBag();

	/**
	 * With no types the system matches no entity, but process() still runs.
	 */
	@SafeVarargs
	public EntitySystem(Class<? extends Component>... types) {
		this.types = types;
	}

	public void initialize() {
	}

	protected void begin() {
	}

	protected void end() {
	}

	protected abstract void processEntities(ImmutableBag<Entity> entities);

	protected abstract boolean checkProcessing();

	protected void added(Entity e) {
	}

	protected void removed(Entity e) {
	}

	public final void process() {
		if (checkProcessing()) {
			begin();
			processEntities(actives);
			end();
		}
	}

	final void refreshEntity(Entity e) {
		boolean matches = types.length > 0;
		for (Class<? extends Component> type : types) {
			matches &= e.hasComponent(type);
		}
		boolean contains = actives.contains(e);
		if (matches && !contains) {
			actives.add(e);
			added(e);
		} else if (!matches && contains) {
			actives.remove(e);
			removed(e);
		}
	}

	final void deleteEntity(Entity e) {
		if (actives.remove(e)) {
			removed(e);
		}
	}
}
