/*
 * Plays sound effects when game events are raised, and does no work per entity. initialize loads
 * the fixed jump, building and achievement sounds, creates the per-obstacle maps and registers one
 * listener per event type with the shared EventSystem. loadObstacles then fills those maps from
 * obstacle definitions. Each listener that plays a sound checks the sound setting when its event
 * arrives, so toggling the setting needs no re-registration. The SOUND_DISABLED listener stops
 * every loaded sound.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;

import net.ellarix.snowball.Settings;
import net.ellarix.snowball.components.Type;
import net.ellarix.snowball.config.ObstacleDef;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballCollisionEvent;

public class SoundSystem extends EntitySystem {
	/**
	 * Jump variants found on disk; each jump event plays one picked at random.
	 */
	private ArrayList<Sound> mSnowballJumps;
	/**
	 * Keyed by ObstacleDef.type and looked up with the Type component value of the collided
	 * entity.
	 */
	private HashMap<String, Sound> mSquashedSounds;
	private HashMap<String, Sound> mHitSounds;
	private Sound mBuildingSquashed;
	private Sound mDisintegrate;
	private Sound mAchievementUnlocked;
	private ComponentMapper<Type> typeMapper;
	
	@Override
    public void initialize() {
		mSnowballJumps = new ArrayList<Sound>();
		// Probes numbered files 1 to 10 and skips missing ones, so the list can hold anywhere from
		// zero to ten sounds.
		for (int i=1; i<=10; i++) {
			// Some of these aren't available. Just look through what is.
			FileHandle file = Gdx.files.internal("data/audio/Snowball_Jump_" + i + ".ogg");
			if (!file.exists()) {
				continue;
			}
			Sound jump = Gdx.audio.newSound(file);
			if (jump != null) {
				mSnowballJumps.add(jump);
			}
		}
		mBuildingSquashed = Gdx.audio.newSound(Gdx.files.internal("data/audio/Building_Squash.ogg"));
		mDisintegrate = Gdx.audio.newSound(Gdx.files.internal("data/audio/Disintegrate.ogg"));
		mAchievementUnlocked = Gdx.audio.newSound(Gdx.files.internal("data/audio/Achievement.ogg"));
		mSquashedSounds = new HashMap<String, Sound>();
		mHitSounds = new HashMap<String, Sound>();
		// Gives the collision listeners the Type component of an entity, which is the key for the
		// obstacle sound maps.
		typeMapper = new ComponentMapper<Type>(Type.class, world);
		// The listeners read this instance's fields, so the sounds and maps above must be set
		// before any event can arrive.
		registerListener();
    }
	
	/**
	 * initialize must run first, because it creates the maps filled here. Definitions without a
	 * sounds map are skipped. A file that fails to load is logged and left out, so the remaining
	 * obstacles still load.
	 */
	public void loadObstacles(ArrayList<ObstacleDef> obstacleData) {
		for (ObstacleDef obstacle : obstacleData) {
			if (obstacle.sounds == null) {
				continue;
			}
			String filePath;
			// Only the "squashed" and "hit" keys are read; any other key in sounds is ignored.
			if (obstacle.sounds.get("squashed") != null) {
				filePath = "data/audio/" + obstacle.sounds.get("squashed");
				try {
					Sound sound = Gdx.audio.newSound(Gdx.files.internal(filePath));
					// put replaces any sound already stored for the same type, so the last
					// definition with that type wins.
					mSquashedSounds.put(obstacle.type, sound);
				} catch (GdxRuntimeException e)
				{
					Gdx.app.log("Error", "Unable to load the sound: " + filePath);
				}
			}
			if (obstacle.sounds.get("hit") != null) {
				filePath = "data/audio/" + obstacle.sounds.get("hit");
				try {
					Sound sound = Gdx.audio.newSound(Gdx.files.internal(filePath));
					mHitSounds.put(obstacle.type, sound);
				} catch (GdxRuntimeException e)
				{
					Gdx.app.log("Error", "Unable to load the sound: " + filePath);
				}
			}
		}
	}

	/**
	 * Empty, with processing always enabled; this system acts only through its event listeners.
	 */
	@Override
	protected void processEntities(ImmutableBag<Entity> entities) {
	}

	@Override
	protected boolean checkProcessing() {
		return true;
	}
	
	private void registerListener() {
		EventListener jump = new EventListener()
		{
			@Override
			public void handleEvent(EventObject e) {
				// The size check also keeps random from being called with an upper bound of -1
				// when no jump file was found.
				if (!Settings.isSoundOn() || mSnowballJumps.size() <= 0) {
					return;
				}
				// MathUtils.random(int, int) includes both ends, so with three loaded jumps the
				// index is 0, 1 or 2.
				Sound sound = mSnowballJumps.get(MathUtils.random(0, mSnowballJumps.size()-1));
				if (sound != null) {
					sound.play();
				}
			}
		};
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_JUMP, jump);
		
		EventListener squashed = new EventListener()
		{
			@Override
			public void handleEvent(EventObject event) {
				if (!Settings.isSoundOn()) {
					return;
				}
				// Code that raises OBSTACLE_SQUASHED must pass a SnowballCollisionEvent, or this
				// cast throws ClassCastException.
				SnowballCollisionEvent e = (SnowballCollisionEvent) event;
				// entityB is the entity the snowball touched; without a Type component there is no
				// key, so nothing plays.
				Type type = typeMapper.get(e.entityB);
				if (type == null) {
					return;
				}
				// A type with no configured squashed sound gives null here and stays silent.
				Sound sound = mSquashedSounds.get(type.getType());
				if (sound != null) {
					sound.play();
				}
			}
		};
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_SQUASHED, squashed);
		
		EventListener hit = new EventListener()
		{
			@Override
			public void handleEvent(EventObject event) {
				if (!Settings.isSoundOn()) {
					return;
				}
				// Same contract as the squashed listener, but the sound comes from the hit map.
				SnowballCollisionEvent e = (SnowballCollisionEvent) event;
				Type type = typeMapper.get(e.entityB);
				if (type == null) {
					return;
				}
				Sound sound = mHitSounds.get(type.getType());
				if (sound != null) {
					sound.play();
				}
			}
		};
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_HIT, hit);	
		
		EventListener buildingSquashed = new EventListener()
		{
			@Override
			public void handleEvent(EventObject e) {
				if (Settings.isSoundOn()) {
					mBuildingSquashed.play();
				}
			}
		};
		EventSystem.getInstance().registerListener(EventType.BUILDING_SQUASHED, buildingSquashed);	
		
		EventListener disintegrate = new EventListener()
		{
			@Override
			public void handleEvent(EventObject e) {
				if (Settings.isSoundOn()) {
					mDisintegrate.play();
				}
			}
		};
		// BUILDING_HIT is answered with the disintegrate sound.
		EventSystem.getInstance().registerListener(EventType.BUILDING_HIT, disintegrate);
		
		EventListener achievement = new EventListener()
		{
			@Override
			public void handleEvent(EventObject e) {
				if (Settings.isSoundOn()) {
					mAchievementUnlocked.play();
				}
			}
		};
		EventSystem.getInstance().registerListener(EventType.ACHIEVEMENT_DISPLAYED, achievement);
		
		EventListener soundDisabled = new EventListener()
		{
			@Override
			public void handleEvent(EventObject e) {
				// Lets stop all sounds immediately.
				for (Sound sound : mSnowballJumps) {
					sound.stop();
				}
				for (Sound sound : mSquashedSounds.values()) {
					sound.stop();
				}
				for (Sound sound : mHitSounds.values()) {
					sound.stop();
				}
				mBuildingSquashed.stop();
				mDisintegrate.stop();
				mAchievementUnlocked.stop();
			}
		};
		EventSystem.getInstance().registerListener(EventType.SOUND_DISABLED, soundDisabled);
	}
}
