/*
 * Runs one level of the snowball game. It builds a static ground body from the level geometry,
 * spawns the snowball and the level's obstacles, buildings and decorations, and decides each frame
 * whether the level has ended. Setup needs this call order: loadFile or setLevel, then initGround,
 * then loadGround repeated until it returns true, then finishLoadGround, which creates the music,
 * GUI and end-level sequence that show() relies on. show() registers listeners on the shared
 * EventSystem, and hide() unregisters them and removes the ground, spawned entities and snowball.
 * The nested GameGUI widget's buttons retry through reset(), load the next level or return to the
 * menu.
 */
package net.ellarix.snowball.screen.game;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.utils.Array;

import de.matthiasmann.twl.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import net.ellarix.snowball.EntityFactory;
import net.ellarix.snowball.Game;
import net.ellarix.snowball.Game.ScreenType;
import net.ellarix.snowball.Settings;
import net.ellarix.snowball.Settings.Achievement;
import net.ellarix.snowball.components.FollowGround;
import net.ellarix.snowball.components.GravityIncrease;
import net.ellarix.snowball.components.Growth;
import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.Jump;
import net.ellarix.snowball.components.LimitSpeed;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.config.BuildingNode;
import net.ellarix.snowball.config.DecorationNode;
import net.ellarix.snowball.config.Level;
import net.ellarix.snowball.config.ObstacleNode;
import net.ellarix.snowball.gui.AchievementWidget;
import net.ellarix.snowball.gui.EndLevelFrame;
import net.ellarix.snowball.gui.Label;
import net.ellarix.snowball.gui.PauseFrame;
import net.ellarix.snowball.gui.StartLevelFrame;
import net.ellarix.snowball.gui.Widget;
import net.ellarix.snowball.screen.LoadingScreen;
import net.ellarix.snowball.screen.Screen;
import net.ellarix.snowball.screen.menu.MenuScreen;
import net.ellarix.snowball.systems.CollisionSystem.CollisionType;
import net.ellarix.snowball.systems.ScoreSystem;
import net.ellarix.snowball.systems.event.AchievementEvent;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.LevelEvent;
import net.ellarix.snowball.systems.physics.PhysicsSystem;
import net.ellarix.snowball.systems.physics.PhysicsSystem.CollisionCategory;
import net.ellarix.snowball.systems.render.RenderSystem;

/**
 * Also serves as an InputProcessor: key presses pause, resume or leave the level, and a touch
 * dismisses the start-of-level frame.
 */
public class GameScreen extends Screen implements InputProcessor {

	/**
	 * Must be set before initGround, because the ground, spawned entities, snowball parameters and
	 * GUI texts all read it.
	 */
	private Level level;
	/**
	 * Created by initGround and filled by loadGround. Its last vertex sets the x position past
	 * which the level ends. hide() sets it to null.
	 */
	private Ground ground;
	/**
	 * Ids of the entities spawned by loadEntities, so that removeEntities can delete them on every
	 * reset and in hide without touching the snowball.
	 */
	private List<Integer> entities = new ArrayList<Integer>();
	/**
	 * Created at the end of finishLoadGround, so it is still null during the reset() call made
	 * earlier in that method.
	 */
	private GameGUI mGui;
	/**
	 * One snowfall effect per 500 pixels of screen width. They are updated in update() and drawn
	 * in renderBackground().
	 */
	private Array<ParticleEffect> mFallParticles = new Array<ParticleEffect>();
	/**
	 * When null, no high score or building count is saved, no level is unlocked, the Next button
	 * does nothing and the default track plays.
	 */
	private Integer mLevelNumber = null;

	private float elapsedTime = 0.0f; // Total time since the start of the
										// level in seconds
	private float lapTime = 0.0f; // Total time for the last retry
	private boolean isPreview = false;

	// Music
	private Music mMusic;
	/**
	 * Played once when the level is lost.
	 */
	private Music mMusicGameOver;
	/**
	 * Played once when the level is won.
	 */
	private Music mMusicEndLevel;

	// Background
	private Background mBackground;

	// Entity component mappers
	private ComponentMapper<Spatial> spatialMapper;

	// End level trigger
	private boolean mTriggered = false;
	/**
	 * Set by the SNOWBALL_KILLED listener and acted on during the next update(). It is also passed
	 * to the end frame as the dead flag.
	 */
	private boolean mSnowballKilled = false;

	/**
	 * Created in finishLoadGround and updated every frame. When it reports finished, the level
	 * ends if it has not already ended.
	 */
	EndLevelSequence mEndLevelSequence;

	// Pause listeners
	private EventListener gamePaused;
	/**
	 * The listener instances are kept in fields so that hide() can unregister the same objects
	 * that show() registered.
	 */
	private EventListener gameResumed;
	/**
	 * Shows the unlocked achievement in the GUI's achievement widget.
	 */
	private EventListener achievmentUnlocked;

	// Sound setting listeners
	private EventListener soundDisabled;
	/**
	 * Restarts only the level music; the end-of-level tracks stay stopped.
	 */
	private EventListener soundEnabled;

	// Town sequence callbacks
	private EventListener townSequenceStart;

	// Snowball destroyed callbacks
	private EventListener snowballKilled;

	/**
	 * Sets no level state; the level, ground and snowball come from the later loading calls.
	 */
	public GameScreen(Game game) {
		super(game);
	}

	/**
	 * Draws in two passes. The background uses normal screen coordinates. The snow uses a height
	 * of -height, which puts y = 0 at the bottom and y = -height at the top, so effects placed at
	 * y = -height in finishLoadGround start at the top edge.
	 */
	@Override
	public void renderBackground(SpriteBatch batch) {
		batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		batch.begin();
		mBackground.render(batch);
		batch.end();

		// Falling snow is drawn with a flipped projection
		batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), -Gdx.graphics.getHeight());
		batch.begin();
		for (int i = 0; i < mFallParticles.size; ++i) {
			mFallParticles.get(i).draw(batch);
		}
		batch.end();
	}

	/**
	 * Draws only when debug text is enabled. It writes four lines, spaced 15 pixels apart,
	 * starting 85 pixels below the top of the screen.
	 */
	@Override
	public void render(SpriteBatch batch) {
		if (game.isDebugTextEnabled()) {
			batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			batch.begin();
			// Any exception while building these lines is swallowed. The remaining lines are
			// skipped and batch.end still runs.
			try {
				int startY = Gdx.graphics.getHeight() - 70;
				int startX = 0;
				Game.getDebugFont().draw(batch, "Time Elapsed (sec): " + elapsedTime, startX, startY - 15);
				Game.getDebugFont().draw(batch, "Lap Time (sec): " + lapTime, startX, startY - 30);

				Game.getDebugFont().draw(batch, "Snowball Size: " + game.getWorld().getTagManager().getEntity("SNOWBALL").getComponent(Spatial.class).getWidth(), startX, startY - 45);
				Game.getDebugFont().draw(batch, "Total Jumps: " + game.getScoreSystem().getTotalJumps(), startX, startY - 60);
			} catch (Exception e) {

			}
			batch.end();
		}
	}

	/**
	 * Depends on finishLoadGround having created mGui, the three Music objects and
	 * mEndLevelSequence, because all of them are used here without null checks.
	 */
	@Override
	public void show() {
		Settings.loadAchievements();
		// Set the background colour
		GL10 gl = Gdx.graphics.getGL10();
		gl.glClearColor(92f / 255.0f, 163f / 255.0f, 215f / 255.0f, 0f);

		// Disable continuous physics calculation
		game.getPhysicsSystem().getWorld().setContinuousPhysics(false);

		// Setup callback from the pause button
		mGui.mPause.addCallback(new Runnable() {
			@Override
			public void run() {
				// The toggle's active state after the click chooses between pausing and resuming.
				if (mGui.mPause.isActive()) {
					game.pauseGame();
				} else {
					game.resumeGame();
				}
			}
		});

		// Clearing first ensures the GUI system holds only this screen's widget.
		game.getGUISystem().clear();
		game.getGUISystem().setWidget(mGui);

		// Show the start level screen
		mGui.showStartLevel();

		// Hides the pause button while paused. keyDown() acts only while that button or the pause
		// frame is visible, so BACK, DEL and MENU are ignored on the start and end frames.
		gamePaused = new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				mGui.showPause();
				mGui.mPause.setActive(true);
				mGui.mPause.setVisible(false);
			}
		};
		EventSystem.getInstance().registerListener(EventType.GAME_PAUSED, gamePaused);

		gameResumed = new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				mGui.hidePause();
				mGui.mPause.setActive(false);
				mGui.mPause.setVisible(true);
			}
		};
		EventSystem.getInstance().registerListener(EventType.GAME_RESUMED, gameResumed);

		achievmentUnlocked = new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				AchievementEvent event = (AchievementEvent) e;
				mGui.mAchievementWidget.show(event.achievement);
			}
		};
		EventSystem.getInstance().registerListener(EventType.ACHIEVEMENT_UNLOCKED, achievmentUnlocked);

		// The level number may be null for unnumbered levels, and the event carries it as it is.
		EventSystem.getInstance().raiseEvent(EventType.LEVEL_START, new LevelEvent(getLevelNumber()));

		// Start the level music on loop
		mMusic.setLooping(true);
		// Only the level track loops, at 0.6 volume. The other two tracks play once from
		// triggerEndLevel.
		mMusic.setVolume(0.6f);
		mMusicGameOver.setLooping(false);
		mMusicEndLevel.setLooping(false);

		// With sound off, the track waits until a SOUND_ENABLED event starts it.
		if (Settings.isSoundOn()) {
			mMusic.play();
		}

		soundDisabled = new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				mMusic.stop();
				mMusicGameOver.stop();
				mMusicEndLevel.stop();
			}
		};
		EventSystem.getInstance().registerListener(EventType.SOUND_DISABLED, soundDisabled);

		soundEnabled = new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				mMusic.play();
			}
		};
		EventSystem.getInstance().registerListener(EventType.SOUND_ENABLED, soundEnabled);

		townSequenceStart = new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				// Hiding the pause button also makes keyDown ignore BACK, DEL and MENU while the
				// game is not paused.
				mGui.mPause.setVisible(false);
			}
		};
		EventSystem.getInstance().registerListener(EventType.TOWN_SEQUENCE_START, townSequenceStart);

		snowballKilled = new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				// Only sets a flag. update() ends the level on its next call, so the level ends
				// from the frame loop rather than inside the event dispatch.
				mSnowballKilled = true;
			}
		};
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_KILLED, snowballKilled);

		// Clears the sequence on each show, so a finished state cannot end the new level at once.
		mEndLevelSequence.reset();
	}

	/**
	 * Returns false and keeps the previous level when Level.loadFile yields null.
	 */
	public boolean loadFile(String fileName) {
		Level result = Level.loadFile(fileName);

		if (result != null) {
			level = result;
			return true;
		}

		return false;
	}

	/**
	 * Creates an empty static body that Ground fills from the level geometry and theme. It always
	 * returns true and must run before loadGround.
	 */
	public boolean initGround() {
		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.type = BodyType.StaticBody;
		Body groundBody = game.getPhysicsSystem().getWorld().createBody(groundBodyDef);
		ground = new Ground(groundBody, level.geometry, level.theme);
		return true;
	}

	/**
	 * Processes one ground vertex per call and returns true once all vertices are done, so callers
	 * repeat it until it returns true.
	 */
	public boolean loadGround() {
		if (ground.finishedProcessing()) {
			return true;
		} else {
			ground.processNextVert();
			return false;
		}
	}

	/**
	 * Expects loadGround to have finished. Returns true once the snowball, snowfall, music, render
	 * drawable, end sequence and GUI exist.
	 */
	public boolean finishLoadGround() {
		game.getPhysicsSystem().setGroundBody(ground.getBody());
		game.getCameraFollowSystem().setPath(level.camera);
		// Set the zoom offset depending on the screen size. For smaller screens
		// we want to zoom out to see more stuff.
		if (Game.getScreenType() == ScreenType.Large) {
			// Changes the Level object itself, and reset() later passes this adjusted value to the
			// camera. Example: with a base offset of 0, a Large screen uses -0.4 and a Small
			// screen uses 1.0.
			level.zoomOffset -= 0.4;
		} else if (Game.getScreenType() == ScreenType.Small) {
			level.zoomOffset += 1.0f;
		}

		// Create a snowball

		Entity e = EntityFactory.createSnowball(game.getWorld(), level.theme);
		// The entity is refreshed before it is tagged, so that reset() below can find it under
		// SNOWBALL.
		e.refresh();
		game.getWorld().getTagManager().register("SNOWBALL", e);

		// Runs before mEndLevelSequence and mGui are created below, which is why reset() checks
		// both for null.
		reset();

		// Places one effect every 500 pixels while i is below width + 250. Example: a width of 800
		// gives a limit of 1050, so effects are placed at 0, 500 and 1000.
		for (int i = 0; i < Gdx.graphics.getWidth() + 250; i += 500) {
			ParticleEffect effect = new ParticleEffect();
			effect.load(Gdx.files.internal("data/particles/snowfall.p"), RenderSystem.atlas);
			effect.setPosition(i, -Gdx.graphics.getHeight());
			// Raises the first emitter's particle life range to 10000–12000.
			effect.getEmitters().get(0).getLife().setHigh(12000f);
			effect.getEmitters().get(0).getLife().setLow(10000);
			effect.setFlip(true, false);
			mFallParticles.add(effect);
		}
		mBackground = new Background(level.theme);

		// Start the game music
		FileHandle musicFile;
		// Tracks go by level number: 1–4 use Music1, 5–8 use Music2, 9–12 use Music3, 13–16 use
		// Music2 again, and any other value, including null, uses Music1. Example: level 10 plays
		// Music3.
		if (mLevelNumber != null && mLevelNumber >= 1 && mLevelNumber <= 4) {
			musicFile = Gdx.files.internal("data/audio/Level_Music1.ogg");
		} else if (mLevelNumber != null && mLevelNumber >= 5 && mLevelNumber <= 8) {
			musicFile = Gdx.files.internal("data/audio/Level_Music2.ogg");
		} else if (mLevelNumber != null && mLevelNumber >= 9 && mLevelNumber <= 12) {
			musicFile = Gdx.files.internal("data/audio/Level_Music3.ogg");
		} else if (mLevelNumber != null && mLevelNumber >= 13 && mLevelNumber <= 16) {
			musicFile = Gdx.files.internal("data/audio/Level_Music2.ogg");
		} else {
			musicFile = Gdx.files.internal("data/audio/Level_Music1.ogg");
		}
		mMusic = Gdx.audio.newMusic(musicFile);

		mMusicGameOver = Gdx.audio.newMusic(Gdx.files.internal("data/audio/GameOver_Music.ogg"));
		mMusicEndLevel = Gdx.audio.newMusic(Gdx.files.internal("data/audio/EndLevel_Music.ogg"));

		// Add the ground drawable to the render system
		game.getRenderSystem().add(ground.getDrawable());

		// Create the end level sequence
		mEndLevelSequence = new EndLevelSequence(game);

		// Get the spatial mapper for detecting when the game needs to trigger
		// the end level event
		spatialMapper = new ComponentMapper<Spatial>(Spatial.class, game.getWorld());

		// Create the GUI components
		mGui = new GameGUI();

		// Setup always reports success.
		return true;
	}

	/**
	 * Tears down in order: the ground body, the spawned entities, the snowball and its tag, the
	 * drawable, the listeners and the music. Finally it resumes the game, so leaving while paused
	 * does not keep the paused state.
	 */
	@Override
	public void hide() {
		Settings.flushAchievements();

		// Destroy the ground body
		if (game.getPhysicsSystem().getGroundBody() != null) {
			game.getPhysicsSystem().getWorld().destroyBody(game.getPhysicsSystem().getGroundBody());
		}

		// Delete remaining entities
		removeEntities();

		// Remove the snowball
		game.getWorld().getTagManager().getEntity("SNOWBALL").delete();
		// Unregistering the tag lets the next level register a new snowball under the same name.
		game.getWorld().getTagManager().unregister("SNOWBALL");

		game.getRenderSystem().remove(ground.getDrawable());

		// Dropping the ground means a new initGround is needed before this screen can show a level
		// again.
		ground = null;

		EventSystem.getInstance().unregisterListener(EventType.SOUND_ENABLED, soundEnabled);
		EventSystem.getInstance().unregisterListener(EventType.SOUND_DISABLED, soundDisabled);
		EventSystem.getInstance().unregisterListener(EventType.GAME_PAUSED, gamePaused);
		EventSystem.getInstance().unregisterListener(EventType.GAME_RESUMED, gameResumed);
		EventSystem.getInstance().unregisterListener(EventType.TOWN_SEQUENCE_START, townSequenceStart);
		EventSystem.getInstance().unregisterListener(EventType.ACHIEVEMENT_UNLOCKED, achievmentUnlocked);
		EventSystem.getInstance().unregisterListener(EventType.SNOWBALL_KILLED, snowballKilled);

		// Stop and dispose of the music
		mMusic.stop();
		// Each track is stopped before it is disposed. Only finishLoadGround creates new Music
		// objects.
		mMusic.dispose();
		mMusicGameOver.stop();
		mMusicGameOver.dispose();
		mMusicEndLevel.stop();
		mMusicEndLevel.dispose();

		// Make sure the game is resumed
		game.resumeGame();
	}

	/**
	 * Achievements are flushed when the app pauses and reloaded in resume().
	 */
	@Override
	public void pause() {
		Settings.flushAchievements();
	}

	@Override
	public void resume() {
		Settings.loadAchievements();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Runs once per frame. It checks the three end conditions, advances the time, refreshes the
	 * HUD, steers the snowfall wind and scrolls the background.
	 */
	@Override
	public void update(float delta) {
		// Update the game
		Entity snowball = game.getWorld().getTagManager().getEntity("SNOWBALL");
		// The avalanche may be absent, in which case the distance label is not updated.
		Entity avalanche = game.getWorld().getTagManager().getEntity("AVALANCHE");
		Spatial snowballSpatial = null;
		Spatial avalancheSpatial = null;

		if (snowball != null) {
			snowballSpatial = spatialMapper.get(snowball);
		}

		if (avalanche != null) {
			avalancheSpatial = spatialMapper.get(avalanche);
		}

		// Determine if we need to trigger the end level cutscene
		// Trigger when snowball passes the end of the level
		if (snowballSpatial != null && snowballSpatial.getPosition().x > ground.getLastVert().x + 40 && !mTriggered) {
			triggerEndLevel();
		}

		// Or when the snowball is killed
		if (mSnowballKilled && !mTriggered) {
			triggerEndLevel();
		}

		// Keep the total time
		elapsedTime += delta;

		// Update the score, distance and snowflake display
		ScoreSystem scoreSys = game.getScoreSystem();
		mGui.updateScore(scoreSys.getTotalPoints());

		if (snowballSpatial != null && avalancheSpatial != null) {
			// This is a raw world-unit difference; updateDistance converts it to the displayed
			// metres.
			int distance = (int) (snowballSpatial.getX() - avalancheSpatial.getX());
			mGui.updateDistance(distance);
		}

		// The totals are the ones computed by calculateTotals in reset().
		mGui.updateSnowflakes(scoreSys.getSquashedCount(CollisionType.SNOWFLAKE), scoreSys.getTotalSnowflakes());

		for (int i = 0; i < mFallParticles.size; ++i) {
			mFallParticles.get(i).update(delta);
			// Set the wind based off of the snowball if possible
			if (snowballSpatial != null) {
				if (snowballSpatial.hasBody()) {
					// The wind blows against the snowball's horizontal velocity, within a band of
					// 20. Example: a velocity of 3 gives high = -30 and a wind range of -40 to
					// -20.
					float high = -snowballSpatial.getBody().getLinearVelocity().x * 10.0f;
					mFallParticles.get(i).getEmitters().get(0).getWind().setHigh(high - 10, high + 10);
				}
			}
		}

		// Update the background image
		if (snowballSpatial != null && snowballSpatial.hasBody() && game.getCameraFollowSystem().isEnabled() && !game.isGamePaused()) {
			mBackground.update(delta, snowballSpatial.getBody().getLinearVelocity().x);
		} else {
			mBackground.update(delta, 0);
		}

		mEndLevelSequence.update(delta);
		// The third end condition, checked after the sequence has advanced for this frame.
		if (mEndLevelSequence.isFinished() && !mTriggered) {
			triggerEndLevel();
		}

		// Update the achievement widget
		mGui.mAchievementWidget.update(delta);
	}

	/**
	 * Ends the current attempt: it stops the music, decides win or loss, saves progress for
	 * numbered levels, raises LEVEL_WON or LEVEL_LOST and shows the end frame. Setting mTriggered
	 * blocks the update() checks until reset() clears it.
	 */
	private void triggerEndLevel() {
		boolean won = true;
		if (mTriggered) {
			Gdx.app.log("Snomentum", "Warning: triggering end level when already triggered.");
		}
		mTriggered = true;

		// Stop the music
		mMusic.stop();

		boolean isHighScore = false;
		boolean isHighBuildings = false;
		int score = game.getScoreSystem().getTotalPoints();
		// Without a level number, the displayed best score is simply this run's score.
		int highScore = score;
		int buildings = game.getScoreSystem().getBuildingsSquashed();
		int buildingTotal = level.buildings.size();
		// A dead snowball is reported separately from the win rule below, so the result depends
		// only on the building count.
		boolean dead = mSnowballKilled;

		// Determine whether the level was won or lost
		if (buildings < 3) {
			won = false;
		}

		// Play the appropriate end level music
		if (Settings.isSoundOn()) {
			if (won) {
				mMusicEndLevel.play();
			} else {
				mMusicGameOver.play();
			}
		}

		// If there is a level number supplied then we need to save the high
		// score
		if (mLevelNumber != null) {
			// Unlock the next level if necessary
			if (won) {
				// A win unlocks the level after this one.
				Settings.unlockLevel(mLevelNumber + 1);
			}

			// setHighScore returns whether this score is a new record. getHighScore then reads the
			// stored best, which may be an older, higher score.
			isHighScore = Settings.setHighScore(mLevelNumber, score);
			highScore = Settings.getHighScore(mLevelNumber);

			// Set the building count for the level
			isHighBuildings = Settings.setBuildingCount(mLevelNumber, buildings);
		}

		if (won) {
			EventSystem.getInstance().raiseEvent(EventType.LEVEL_WON, new LevelEvent(getLevelNumber()));
		} else {
			EventSystem.getInstance().raiseEvent(EventType.LEVEL_LOST, new LevelEvent(getLevelNumber()));
		}

		// Show the end level screen
		mGui.mEndLevelFrame.show(level.name, won, dead, score, highScore, isHighScore, buildings, buildingTotal, isHighBuildings);

		// Hide the pause button.
		mGui.mPause.setVisible(false);
	}

	/**
	 * Reset the game world to it's intial start
	 */
	private void reset() {
		// Clear any accumulated time
		game.clearAccumulator();

		// Clearing these flags lets every end condition in update() fire again for the new
		// attempt.
		mTriggered = false;
		mSnowballKilled = false;

		// Both objects are null during the first call from finishLoadGround.
		if (mEndLevelSequence != null) {
			mEndLevelSequence.reset();
		}

		if (mGui != null) {
			mGui.mPause.setVisible(true);
		}

		// Reset the snowball to it's original state
		World world = game.getWorld();
		Entity e = world.getTagManager().getEntity("SNOWBALL");
		Spatial spatial = e.getComponent(Spatial.class);
		// The snowball starts at the level's start position with its minimum diameter as its
		// width.
		spatial.setPosition(level.snowball.position);
		spatial.setWidth((float) level.snowball.minDiameter);
		spatial.setAngle(0);
		Body body = spatial.getBody();
		if (body != null) {
			body.setLinearVelocity(new Vector2(0, 0));
			body.setAngularVelocity(0);
			body.setAwake(true);
			// Restores the first fixture's collision category and mask to the snowball's own
			// values.
			Filter filter = body.getFixtureList().get(0).getFilterData();
			filter.categoryBits = CollisionCategory.SNOWBALL.bits;
			filter.maskBits = CollisionCategory.getMask(CollisionCategory.SNOWBALL);
			body.getFixtureList().get(0).setFilterData(filter);
		}
		Growth growth = e.getComponent(Growth.class);
		growth.growthRate = (float) level.snowball.growthRate;
		growth.maxDiameter = (float) level.snowball.maxDiameter;
		growth.minDiameter = (float) level.snowball.minDiameter;
		growth.obstacleHit = (float) level.snowball.obstacleHitSizeMultiplier;
		growth.obstacleSquashed = (float) level.snowball.obstacleSquashedSizeMultiplier;

		// Reset any components the snowball might have
		GravityIncrease gravIncrease = e.getComponent(GravityIncrease.class);
		if (gravIncrease != null) {
			gravIncrease.reset();
			gravIncrease.timerThreshold = level.snowball.highGravityEngageTimer;
			gravIncrease.force = (float) level.snowball.highGravity;
			gravIncrease.isActive = true;
		}

		// Unlike the components around it, Jump is used without a null check, so the snowball
		// entity must have one.
		Jump jump = e.getComponent(Jump.class);
		jump.targetHeight = level.snowball.jumpHeight;

		// Reset the on ground component
		OnGround onGround = e.getComponent(OnGround.class);
		if (onGround != null) {
			onGround.isOnGround = false;
			onGround.count = 0;
		}

		FollowGround followGround = e.getComponent(FollowGround.class);
		if (followGround != null) {
			followGround.isActive = false;
		}

		Invulnerability invul = e.getComponent(Invulnerability.class);
		if (invul != null) {
			invul.isInvulnerable = false;
			invul.timer = 0f;
		}

		// Speed limits take the level's values but start inactive.
		LimitSpeed limitSpeed = e.getComponent(LimitSpeed.class);
		if (limitSpeed != null) {
			limitSpeed.minSpeed = level.snowball.minSpeed;
			limitSpeed.maxSpeed = level.snowball.maxSpeed;
			limitSpeed.isActive = false;
		}

		// Clear existing entities
		removeEntities();

		// Load entities
		loadEntities();

		// Keep track of the time
		lapTime = elapsedTime;
		// lapTime keeps the length of the attempt that just ended. Example: a retry after 42.5
		// seconds sets lapTime to 42.5 and restarts elapsedTime at 0.
		elapsedTime = 0.0f;

		// Reset the camera system, zoom and position
		game.getCameraFollowSystem().setZoomOffset(level.zoomOffset);
		// Forces the camera to its new zoom and position now rather than on its next regular
		// update.
		game.getCameraFollowSystem().forceUpdate();

		// Reset the gravity force
		game.getPhysicsSystem().setGravity(getLevel().gravity);

		// Raise event
		EventSystem.getInstance().raiseEvent(EventType.LEVEL_RESET, new LevelEvent(getLevelNumber()));

		// Precompute the total number of snowflakes and buildings in the level
		game.getScoreSystem().calculateTotals(level);

		// Make sure input is enabled
		EventSystem.getInstance().raiseEvent(EventType.ENABLE_INPUT, new EventObject());
	}

	/**
	 * Create entities from the level definition
	 */
	private void loadEntities() {
		// Load the entities
		PhysicsSystem.GroundRaycast raycastCallback = game.getPhysicsSystem().new GroundRaycast();
		// Grounded entities are sunk 5 world units into the ground.
		float snapOffset = 5;
		Vector2 position;
		Vector2 size;
		String type;
		boolean autoGround;
		float angle;

		// All three loops use the same steps: create the entity, skip unknown types, set the
		// angle, record the id, then place it either at its given position or snapped to the
		// ground.
		for (ObstacleNode node : level.obstacles) {
			position = new Vector2(node.position);
			size = new Vector2(node.size);
			type = node.type;
			autoGround = node.autoGround;
			// Level angles are in degrees, while the Spatial angle is set in radians.
			angle = (float) node.angle * MathUtils.degreesToRadians;
			Entity e;
			try {
				// An unknown type skips only this node, with a logged warning, and no id is
				// recorded.
				e = EntityFactory.createObstacle(game.getWorld(), level.theme, type, size.x, size.y);
			} catch (IllegalArgumentException ex) {
				Gdx.app.log("Snowball", "Warning: Unhandled obstacle type (" + type + ")");
				continue;
			}

			e.refresh();
			e.getComponent(Spatial.class).setAngle(angle);
			entities.add(e.getId());
			if (autoGround) {
				// Raycast down to find the ground
				float distance = 100000;
				// Casts a ray from the node's position straight down 100000 Box2D units. The
				// subtraction happens after the conversion, so the length is in Box2D units.
				game.getPhysicsSystem().getWorld().rayCast(raycastCallback, position.cpy().mul(PhysicsSystem.worldToBox2D), position.cpy().mul(PhysicsSystem.worldToBox2D).sub(0f, distance));
				// The entity is centred half its height above the hit point, minus the snap
				// offset. Example: a hit at world y 200 with a height of 60 gives y = 200 + 30 - 5
				// = 225.
				e.getComponent(Spatial.class).setPosition(position.x, raycastCallback.position.y * PhysicsSystem.box2DToWorld + size.y / 2.0f - snapOffset);
				// The callback is shared across all nodes, so it is reset after each cast.
				raycastCallback.reset();
			} else {
				e.getComponent(Spatial.class).setPosition(position);
			}
		}

		// Buildings are created without the level theme. They also feed the building count that
		// decides a win.
		for (BuildingNode node : level.buildings) {
			position = new Vector2(node.position);
			size = new Vector2(node.size);
			type = node.type;
			autoGround = node.autoGround;
			angle = (float) node.angle * MathUtils.degreesToRadians;
			Entity e;
			try {
				e = EntityFactory.createBuilding(game.getWorld(), type, size.x, size.y);
			} catch (IllegalArgumentException ex) {
				Gdx.app.log("Snowball", "Warning: Unhandled building type (" + type + ")");
				continue;
			}

			e.refresh();
			e.getComponent(Spatial.class).setAngle(angle);
			entities.add(e.getId());
			if (autoGround) {
				// Raycast down to find the ground
				float distance = 100000;
				game.getPhysicsSystem().getWorld().rayCast(raycastCallback, position.cpy().mul(PhysicsSystem.worldToBox2D), position.cpy().mul(PhysicsSystem.worldToBox2D).sub(0f, distance));
				e.getComponent(Spatial.class).setPosition(position.x, raycastCallback.position.y * PhysicsSystem.box2DToWorld + size.y / 2.0f - snapOffset);
				raycastCallback.reset();
			} else {
				e.getComponent(Spatial.class).setPosition(position);
			}
		}

		// Decorations use the same creation and placement steps as buildings.
		for (DecorationNode node : level.decorations) {
			position = new Vector2(node.position);
			size = new Vector2(node.size);
			type = node.type;
			autoGround = node.autoGround;
			angle = (float) node.angle * MathUtils.degreesToRadians;
			Entity e;
			try {
				e = EntityFactory.createDecoration(game.getWorld(), type, size.x, size.y);
			} catch (IllegalArgumentException ex) {
				Gdx.app.log("Snowball", "Warning: Unhandled decoration type (" + type + ")");
				continue;
			}

			e.refresh();
			e.getComponent(Spatial.class).setAngle(angle);
			entities.add(e.getId());
			if (autoGround) {
				// Raycast down to find the ground
				float distance = 100000;
				game.getPhysicsSystem().getWorld().rayCast(raycastCallback, position.cpy().mul(PhysicsSystem.worldToBox2D), position.cpy().mul(PhysicsSystem.worldToBox2D).sub(0f, distance));
				e.getComponent(Spatial.class).setPosition(position.x, raycastCallback.position.y * PhysicsSystem.box2DToWorld + size.y / 2.0f - snapOffset);
				raycastCallback.reset();
			} else {
				e.getComponent(Spatial.class).setPosition(position);
			}
		}
	}

	/**
	 * Remove any entities in the world (excluding the snowball)
	 */
	private void removeEntities() {
		// Deletes only ids recorded in entities, so the snowball and any other tagged entity
		// survive. Ids whose entity is no longer active are skipped.
		World world = game.getWorld();
		// Remove any entities in the world
		for (Integer id : entities) {
			if (world.getEntityManager().isActive(id)) {
				world.getEntity(id).delete();
			}
		}

		// Clearing the list keeps old ids from being deleted again on a later call.
		entities.clear();
	}

	/**
	 * Get the level for this GameScreen
	 * @return the level
	 */
	public Level getLevel() {
		return level;
	}

	/**
	 * An alternative to loadFile that takes a Level that is already built.
	 */
	public void setLevel(Level level) {
		this.level = level;
	}

	/**
	 * BACK, DEL and MENU act only while the pause button or the pause frame is visible. When
	 * paused, BACK or DEL leave for the menu and MENU resumes; otherwise any of the three pauses. Always returns
	 * false, so other processors still see the key.
	 */
	@Override
	public boolean keyDown(int keycode) {
		// Pause the game when back is pressed
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL || keycode == Input.Keys.MENU) {
			if (mGui.mPause.isVisible() || mGui.mPauseFrame.isVisible()) {
				if (game.isGamePaused()) {
					if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
						game.setScreen(new MenuScreen(game));
					} else if (keycode == Input.Keys.MENU) {
						game.resumeGame();
					}
				} else {
					game.pauseGame();
				}
			}
		}
		
		// In debug builds, U and Y raise unlock events for two fixed achievements, which the
		// listener then shows in the widget.
		if (Game.isDebugBuild()) {
			if (keycode == Input.Keys.U) {
				EventSystem.getInstance().raiseEvent(EventType.ACHIEVEMENT_UNLOCKED, new AchievementEvent(Achievement.RABBIT1000));
			}
			
			if (keycode == Input.Keys.Y) {
				EventSystem.getInstance().raiseEvent(EventType.ACHIEVEMENT_UNLOCKED, new AchievementEvent(Achievement.SNOWFLAKEDAY));
			}
		}

		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/**
	 * Any touch while the start frame is showing resumes the game, shows the pause button and
	 * hides the frame. Returning true consumes the touch. This resume pairs with the pauseGame
	 * call in the retry callback.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (mGui.mStartLevelFrame.isVisible()) {
			game.resumeGame();
			mGui.mPause.setVisible(true);
			mGui.mStartLevelFrame.hide();
			return true;
		}

		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	public void setIsPreview(boolean isPreview) {
		this.isPreview = isPreview;
	}

	/**
	 * May be null for levels loaded without a number.
	 */
	public Integer getLevelNumber() {
		return mLevelNumber;
	}

	public void setLevelNumber(Integer mLevelNumber) {
		this.mLevelNumber = mLevelNumber;
	}

	/**
	 * Returns true if triggerEndLevel has been called.
	 */
	public boolean isEndTriggered() {
		return mTriggered;
	}

	/**
	 * The HUD and overlay frames. As an inner class it reads the screen's level, music and game
	 * directly, and its buttons drive retry, next level, resume and leaving to the menu.
	 */
	private class GameGUI extends Widget {
		private final ToggleButton mPause;
		private final Label mScore;
		private final Label mAvalancheDistance;
		private final Label mSnowflakes;
		private final EndLevelFrame mEndLevelFrame;
		private final PauseFrame mPauseFrame;
		private final StartLevelFrame mStartLevelFrame;
		private final AchievementWidget mAchievementWidget;

		/**
		 * A single buffer reused by all update methods and emptied after each use, so each label
		 * text starts from nothing.
		 */
		private final StringBuilder sb;

		public GameGUI() {
			setTheme("");
			sb = new StringBuilder();
			mPause = new ToggleButton();
			mPause.setTheme("/pausebutton");
			add(mPause);

			mScore = new Label("Score");
			mScore.setTheme("/score");
			add(mScore);

			mAvalancheDistance = new Label("Avalanche: 0m");

			mSnowflakes = new Label("0 / 0");
			mSnowflakes.setTheme("/snowflake");
			add(mSnowflakes);

			mEndLevelFrame = new EndLevelFrame();
			add(mEndLevelFrame);

			mPauseFrame = new PauseFrame();
			add(mPauseFrame);

			mStartLevelFrame = new StartLevelFrame();
			add(mStartLevelFrame);

			mAchievementWidget = new AchievementWidget();
			add(mAchievementWidget);

			// The close buttons of both the end frame and the pause frame leave for the menu.
			Runnable closeCallback = new Runnable() {
				@Override
				public void run() {
					game.setScreen(new MenuScreen(game));
				}
			};

			mEndLevelFrame.getCloseButton().addCallback(closeCallback);
			mPauseFrame.getCloseButton().addCallback(closeCallback);

			// Retrying pauses the game, resets the world and shows the start frame. The game stays
			// paused until touchDown dismisses that frame. The end-of-level tracks are stopped so
			// the level track can restart.
			Runnable retryCallback = new Runnable() {
				@Override
				public void run() {
					game.pauseGame();
					GameScreen.this.reset();
					showStartLevel();
					mPauseFrame.hide();
					mEndLevelFrame.hide();

					mMusic.stop();
					mMusicGameOver.stop();
					mMusicEndLevel.stop();
					if (Settings.isSoundOn()) {
						mMusic.play();
					}
				}
			};

			mEndLevelFrame.getRetryButton().addCallback(retryCallback);
			mPauseFrame.getRetryButton().addCallback(retryCallback);

			// Does nothing for unnumbered levels. Debug builds skip the maximum-level check.
			// Example: if the maximum is 3, Next on level 3 goes to the menu in a normal build.
			mEndLevelFrame.getNextButton().addCallback(new Runnable() {
				@Override
				public void run() {
					if (getLevelNumber() != null) {
						int nextLevel = getLevelNumber() + 1;
						
						if (Game.isDebugBuild() || nextLevel <= Settings.getMaxLevel()) {
							game.setScreen(new LoadingScreen(game, nextLevel));
						} else {
							// No more levels left, return to the menu instead
							game.setScreen(new MenuScreen(game));
						}
					}
				}
			});

			// The resume button resumes the game.
			mPauseFrame.getResumeButton().addCallback(new Runnable() {
				@Override
				public void run() {
					game.resumeGame();
				}
			});
		}

		/**
		 * Shows the pause frame with the level name and the current total points.
		 */
		public void showPause() {
			mPauseFrame.show(level.name, game.getScoreSystem().getTotalPoints());
		}

		public void hidePause() {
			mPauseFrame.hide();
		}

		/**
		 * Skips the call when the frame is already visible. Hiding the pause button also disables
		 * the BACK, DEL and MENU keys until touchDown shows it again.
		 */
		public void showStartLevel() {
			if (!mStartLevelFrame.isVisible()) {
				mPause.setVisible(false);
				mStartLevelFrame.show(level.name, level.startText, level.startImage);
			}
		}

		/**
		 * On small screens the pause button is at least 60 by 60. The distance and snowflake
		 * labels are both laid out at the top right.
		 */
		@Override
		protected void layout() {
			if (Game.getScreenType() == ScreenType.Small) {
				mPause.setMinSize(60, 60);
			}
			layoutTopLeft(mScore);
			layoutBottomLeft(mPause);
			layoutTopRight(mAvalancheDistance);
			layoutTopRight(mSnowflakes);
		}

		/**
		 * Writes "Score: " followed by the points.
		 */
		public void updateScore(int score) {
			sb.append("Score: ");
			sb.append(score);
			mScore.setText(sb.toString());
			sb.setLength(0);
		}

		public void updateDistance(int distance) {
			// Multiplies by 0.1, truncates, then halves with integer division. Example: 250
			// becomes 25 and then 12. A negative input such as -35 becomes -3 and then -1.
			int d = (int) (distance * 0.1f) / 2;
			sb.append("Avalanche: ");
			sb.append(d);
			sb.append("m");
			mAvalancheDistance.setText(sb.toString());
			sb.setLength(0);
		}

		/**
		 * Shows the count against the total, for example "4 / 12".
		 */
		public void updateSnowflakes(int count, int total) {
			sb.append(count);
			sb.append(" / ");
			sb.append(total);
			mSnowflakes.setText(sb.toString());
			sb.setLength(0);
		}
	}
}
