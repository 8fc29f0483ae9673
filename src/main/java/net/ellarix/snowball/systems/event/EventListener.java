/*
 * Callback that EventSystem.raiseEvent calls synchronously for each event of a registered type.
 */
package net.ellarix.snowball.systems.event;

public interface EventListener {
	void handleEvent(EventObject event);
}
