// Stand-in for the Artemis entity system: the base class of every component.
package com.artemis;

public abstract class Component {
}
