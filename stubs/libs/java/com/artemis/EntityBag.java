// Stand-in for the Artemis entity system: the ordered list behind every ImmutableBag handed out.
package com.artemis;

import java.util.ArrayList;

import com.artemis.utils.ImmutableBag;

class EntityBag extends ArrayList<Entity> implements ImmutableBag<Entity> {

	private static final long serialVersionUID = 1L;
}
