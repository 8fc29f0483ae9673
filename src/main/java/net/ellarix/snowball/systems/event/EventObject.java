/*
 * Base event payload. Its type stays null until EventSystem.raiseEvent sets it through the
 * package-private setter.
 */
package net.ellarix.snowball.systems.event;

import net.ellarix.snowball.systems.event.EventSystem.EventType;

public class EventObject {
	
	private EventType mType;
	
	public EventType getType() {
		return mType;
	}
	
	void setType(EventType type) {
		mType = type;
	}
}
