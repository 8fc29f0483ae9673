// Stand-in for the Artemis entity system: a system that handles its entities one at a time.
package com.artemis;

import com.artemis.utils.ImmutableBag;

public abstract class EntityProcessingSystem extends EntitySystem {

	@SafeVarargs
	public EntityProcessingSystem(Class<? extends Component>... types) {
		super(types);
	}

	protected abstract void process(Entity e);

	@Override
	protected void processEntities(ImmutableBag<Entity> entities) {
		for (int i = 0, size = entities.size(); i < size; i++) {
			process(entities.get(i));
		}
	}

	@Override
	protected boolean checkProcessing() {
		return true;
	}
}
