/*
 * Lazily created single dispatcher that maps each EventType to an ordered list of listeners.
 * raiseEvent calls the listeners synchronously on the raising thread, in the order they were
 * registered.
 */
package net.ellarix.snowball.systems.event;

import java.util.ArrayList;
import java.util.HashMap;

public class EventSystem {
	
	public enum EventType {
		SNOWBALL_JUMP,
		SNOWBALL_LEFT_GROUND,
		SNOWBALL_TOUCHED_GROUND,
		SNOWBALL_FIRST_TOUCHED_GROUND,
		SNOWBALL_INVINCIBLE,
		SNOWBALL_VINCIBLE,
		SNOWBALL_KILLED,
		OBSTACLE_HIT,
		OBSTACLE_SQUASHED,
		OBSTACLE_COLLISION,
		SNOWFLAKE_SQUASHED,
		BUILDING_HIT,
		BUILDING_SQUASHED,
		BUILDING_COLLISION,
		KILL_ZONE_HIT,
		AVALANCHE_HIT,
		LEVEL_LOST,
		LEVEL_WON,
		LEVEL_START,
		LEVEL_RESET,
		ALL_SNOWFLAKES_SQUASHED,
		TOWN_SEQUENCE_START,
		HIGH_GRAVITY_START,
		TOUCH_RELEASED,
		VIBRATE_ENABLED,
		VIBRATE_DISABLED,
		SOUND_ENABLED,
		SOUND_DISABLED,
		INPUT_ENABLED,
		INPUT_DISABLED,
		ENABLE_INPUT,
		DISABLE_INPUT,
		GAME_PAUSED,
		GAME_RESUMED,
		RENDER_UPDATE_PAUSED,
		RENDER_UPDATE_RESUMED,
		ACHIEVEMENT_UNLOCKED,
		ACHIEVEMENT_DISPLAYED,
	}
	private static EventSystem instance = null;
	private HashMap<EventType, ArrayList<EventListener>> mListeners;
	
	private EventSystem() {
		// Every EventType gets an empty list up front, so get never returns null for a valid type.
		mListeners = new HashMap<EventType, ArrayList<EventListener>>();
		for (EventType type : EventType.values()) {
		    mListeners.put(type, new ArrayList<EventListener>());
		}
	}
	
	public static EventSystem getInstance() {
		if (instance == null) {
			instance = new EventSystem();
		}
		return instance;
	}
	
	/**
	 * Stamps the type onto e before dispatch, so a listener shared between types can tell which
	 * one fired. A listener must not register or unregister for the same type during dispatch,
	 * because the list is iterated directly.
	 */
	public void raiseEvent(EventType type, EventObject e) {
		e.setType(type);
		for (EventListener listener : mListeners.get(type)) {
			listener.handleEvent(e);
		}
	}
	
	public void registerListener(EventType type, EventListener listener) {
		// Duplicates are not checked, so a listener registered twice fires twice per event.
		mListeners.get(type).add(listener);
	}
	
	public void unregisterListener(EventType type, EventListener listener) {
		// Removes only the first matching registration.
		mListeners.get(type).remove(listener);
	}
}
