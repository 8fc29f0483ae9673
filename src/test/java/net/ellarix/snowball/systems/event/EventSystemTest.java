/*
 * Tests EventSystem's dispatch on its own. Listeners are registered per event type, called in
 * registration order, and removed one registration at a time.
 */
package net.ellarix.snowball.systems.event;

import static net.ellarix.snowball.systems.event.EventSystem.EventType.LEVEL_LOST;
import static net.ellarix.snowball.systems.event.EventSystem.EventType.LEVEL_WON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** EventSystem's dispatch; it stands alone, so it runs without the device. */
public class EventSystemTest
{
	@Test
	public void listenersRunInRegistrationOrderForTheirTypeOnceForEachRegistration()
	{
		EventSystem events = EventSystem.getInstance();
		// getInstance returns the same shared instance each time.
		assertSame(events, EventSystem.getInstance());
		List<String> calls = new ArrayList<String>();
		EventListener a = e -> calls.add("a " + e.getType());
		EventListener b = e -> calls.add("b " + e.getType());
		events.registerListener(LEVEL_WON, a);
		events.registerListener(LEVEL_WON, b);
		// A duplicate registration is called twice, and b's LEVEL_LOST registration is not called
		// for LEVEL_WON.
		events.registerListener(LEVEL_WON, a);
		events.registerListener(LEVEL_LOST, b);
		EventObject event = new EventObject();
		events.raiseEvent(LEVEL_WON, event);
		assertEquals("[a LEVEL_WON, b LEVEL_WON, a LEVEL_WON]", calls.toString());

		calls.clear();
		// Removes only the first of a's two registrations, leaving b and then the second a;
		// removing a listener that was never added changes nothing.
		events.unregisterListener(LEVEL_WON, a);
		events.unregisterListener(LEVEL_WON, e -> calls.add("never added"));
		events.raiseEvent(LEVEL_WON, event);
		events.raiseEvent(LEVEL_LOST, event);
		events.raiseEvent(EventSystem.EventType.GAME_PAUSED, event);
		assertEquals("[b LEVEL_WON, a LEVEL_WON, b LEVEL_LOST]", calls.toString());
		// Raising an event stamps its type on the event object even when no listener hears it.
		assertEquals(EventSystem.EventType.GAME_PAUSED, event.getType());
	}
}
