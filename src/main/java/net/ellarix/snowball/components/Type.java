package net.ellarix.snowball.components;

import com.artemis.Component;

import net.ellarix.snowball.systems.CollisionSystem.CollisionType;

/**
 * Definition type name and collision group. The group is null for entities that take no part in
 * collisions.
 */
public class Type extends Component {
	private final String type;
	private final CollisionType group;

	public Type(String type, CollisionType group) {
		this.type = type;
		this.group = group;
	}

	public String getType() {
		return type;
	}

	public CollisionType getGroup() {
		return group;
	}
}
