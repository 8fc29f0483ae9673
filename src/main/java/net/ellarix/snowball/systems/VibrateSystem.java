/*
 * Turns game events into device vibrations. initialize registers a fixed-length VibrateListener
 * for each impact event with the shared EventSystem. It also registers one listener that cancels
 * vibration when it is disabled and one that gives a short pulse when it is enabled. The per-frame
 * hooks do nothing.
 */
package net.ellarix.snowball.systems;

import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;

import net.ellarix.snowball.Settings;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;

public class VibrateSystem extends EntitySystem {
		
	@Override
    public void initialize() {
		registerListener();
    }
	
	@Override
	protected void processEntities(ImmutableBag<Entity> entities) {
	}

	@Override
	protected boolean checkProcessing() {
		return true;
	}	
	
	private void registerListener() {
		// Durations are milliseconds passed to Gdx.input.vibrate: 300 for obstacle hits,
		// avalanches and kill zones, 200 for a building squash and 100 for an obstacle squash.
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_SQUASHED, new VibrateListener(100));
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_HIT, new VibrateListener(300));
		EventSystem.getInstance().registerListener(EventType.BUILDING_SQUASHED, new VibrateListener(200));
		EventSystem.getInstance().registerListener(EventType.AVALANCHE_HIT, new VibrateListener(300));
		EventSystem.getInstance().registerListener(EventType.KILL_ZONE_HIT, new VibrateListener(300));
		
		EventListener vibrateDisable = new EventListener()
		{
			@Override
			public void handleEvent(EventObject e) {
				// Cancels any vibration still running, without consulting the setting.
				Gdx.input.cancelVibrate();
			}
		};
		EventSystem.getInstance().registerListener(EventType.VIBRATE_DISABLED, vibrateDisable);
		EventListener vibrateEnable = new EventListener()
		{
			@Override
			public void handleEvent(EventObject e) {
				// Give a very small vibrate when vibrations are turned on.
				Gdx.input.vibrate(50);
			}
		};
		EventSystem.getInstance().registerListener(EventType.VIBRATE_ENABLED, vibrateEnable);
	}
	
	/**
	 * Holds one duration and vibrates for it only while the vibrate setting is on. The setting is
	 * read at each event, so toggling it takes effect at once.
	 */
	private class VibrateListener implements EventListener {
	
		private final int mTime;

		public VibrateListener(int time) {
			mTime = time;
		}
		
		@Override
		public void handleEvent(EventObject e) {
			if (Settings.isVibrateOn()) {
				Gdx.input.vibrate(mTime);
			}
		}
		
	}
}
