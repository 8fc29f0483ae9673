// Stand-in for the Artemis entity system: a read-only, ordered view of entities.
package com.artemis.utils;

public interface ImmutableBag<E> {

	int size();

	E get(int index);
}
