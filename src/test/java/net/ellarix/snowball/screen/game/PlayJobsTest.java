/*
 * Plays shipped levels end to end on the simulated device: rolling, jumping, squashing, pausing,
 * winning, achievements, stored settings and the debug keys of a Dev build. Progress is driven by
 * rollTo and timed waits. Checks read the HUD text, stored preferences, and private fields of the
 * game, render system, audio and vibrator, reached by reflection through field and Robolectric
 * shadows. Several tests preset stored settings before menu starts the game, and one starts it
 * twice to see what persists.
 */
package net.ellarix.snowball.screen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.physics.box2d.Body;

import de.matthiasmann.twl.ToggleButton;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;

import net.ellarix.snowball.DeviceTest;
import net.ellarix.snowball.Settings;
import net.ellarix.snowball.Settings.Achievement;
import net.ellarix.snowball.components.GravityIncrease;
import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.config.CameraNode;
import net.ellarix.snowball.gui.EndLevelFrame;
import net.ellarix.snowball.gui.FlickWidget;
import net.ellarix.snowball.gui.PauseFrame;
import net.ellarix.snowball.gui.SignWidget;
import net.ellarix.snowball.gui.StartLevelFrame;
import net.ellarix.snowball.screen.LoadingScreen;
import net.ellarix.snowball.screen.Screen;
import net.ellarix.snowball.systems.render.Drawable;
import net.ellarix.snowball.systems.render.Snowball;

/** Jobs 4 and 9-15, 18 and 19 of ../shared/jobs.md: playing a level and what it keeps. */
public class PlayJobsTest extends DeviceTest
{
	/** Job 4. */
	@Test
	public void vibrateToggleDecidesWhetherSquashesVibrate()
	{
		// Turning vibration off is stored at once as vibrateon false, so the first squash, at
		// score 100, must not vibrate.
		menu("1.0");
		tap(themed("/vibrationbutton"));
		assertEquals("false", stored("vibrateon"));
		play(1);
		rollTo(1600);
		assertShows("Label \"Score: 100\"", device.screenText());
		assertEquals(0, vibrated());
		tap(themed("/pausebutton"));
		// Turning vibration back on from the pause frame moves the reading to 50, and the second
		// squash, to score 200, takes it to 100.
		tap(themed("/vibrationbutton"));
		assertEquals(50, vibrated());
		tap(themed("/resumebutton"));
		rollTo(2500);
		assertShows("Label \"Score: 200\"", device.screenText());
		assertEquals(100, vibrated());
	}

	private long vibrated()
	{
		// Reads the private vibrator field of Gdx.input and asks its Robolectric shadow for the
		// milliseconds value it recorded.
		return shadowOf((Vibrator) field(Gdx.input, "vibrator")).getMilliseconds();
	}

	/** Job 9. */
	@Test
	public void levelButtonLoadsTheLevelInStages()
	{
		menu("1.0");
		tap(button("Arcade"));
		device.waitSeconds(0.5f);
		tap(button("1"));
		device.frames(1);
		assertEquals("screen LoadingScreen", screen());
		// A LinkedHashSet keeps each label text once, in first-seen order, sampled once per frame
		// while the loading screen lasts.
		Set<String> shown = new LinkedHashSet<String>();
		int frames = 0;
		while (game().getScreen() instanceof LoadingScreen)
		{
			for (de.matthiasmann.twl.Label l : widgets(de.matthiasmann.twl.Label.class))
			{
				shown.add(l.getText());
			}
			device.frames(1);
			frames++;
		}
		// Loading must show all three dot stages and take more than 50 frames, which shows the
		// work is spread over frames.
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Loading .", "Loading ..", "Loading ...")));
		assertTrue(frames > 50);
		assertEquals("screen GameScreen", screen());
		// The level select left the input list with the menu.
		for (InputProcessor p : game().getInputMultiplexer().getProcessors())
		{
			assertFalse(p.toString(), p instanceof Screen && p != game().getScreen());
		}
		assertEquals("Level 1", widgets(StartLevelFrame.class).get(0).getTitle());
		assertTrue(device.log().contains("Snowball: Level file loaded successfully"));
		// Starting a level stores it as the last level played.
		assertEquals("1", stored("lastlevel"));
	}

	/** Job 10. */
	@Test
	public void touchStartsTheBallRollingGrowingSquashingAndHit()
	{
		menu("1.0");
		tap(button("Arcade"));
		device.waitSeconds(0.5f);
		tap(button("1"));
		device.waitSeconds(2);
		assertShows("Label \"Roll downhill and squash at least three houses. Tap to jump.\"", device.screenText());
		device.waitSeconds(1);
		// Before the first tap the ball stays at y 0.
		assertEquals(0, ball().getY(), 0);
		device.tap(400, 240);
		assertFalse(widgets(StartLevelFrame.class).size() > 0);

		rollTo(1600);
		// By x 1600 the ball has gone downhill below y -400 and grown past a width of 55.
		assertTrue(ball().getY() < -400 && ball().getWidth() > 55);
		String hud = device.screenText();
		assertShows("Label \"Score: 100\"", hud);
		assertShows("Label \"1 / 3\"", hud);
		assertFalse(((List<?>) field(snowballDrawable(), "mPoints")).isEmpty());
		OrthographicCamera camera = game().getCamera();
		// The camera runs at zoom 1.2, leads the ball by 288 in x and follows the level's camera
		// path in y, within one unit.
		assertEquals(1.2f, camera.zoom, 1e-4f);
		assertEquals(ball().getX() + 288, camera.position.x, 1);
		assertEquals(pathY(ball().getX()), camera.position.y, 1);

		rollTo(7700);
		Body body = ball().getBody();
		float speed = body.getLinearVelocity().len();
		Invulnerability invul = snowball().getComponent(Invulnerability.class);
		// The rock near x 7700 must make the ball invulnerable within two seconds and cut its
		// speed to under half.
		until("the rock's hit", 2, () -> invul.isInvulnerable);
		assertTrue(body.getLinearVelocity().len() < speed / 2);
		Set<Float> alpha = new LinkedHashSet<Float>();
		// Over 60 frames the ball sprite's alpha must reach 0 and come back above 0.99, so the
		// invulnerable ball flickers.
		for (int i = 0; i < 60; i++)
		{
			device.frames(1);
			alpha.add(((com.badlogic.gdx.graphics.g2d.Sprite) field(snowballDrawable(), "mBall")).getColor().a);
		}
		assertTrue(alpha.toString(), alpha.contains(0f) && java.util.Collections.max(alpha) > 0.99f);
	}

	/**
	 * Interpolates the level's camera path linearly at x: it finds the first node pair whose right
	 * node is at or past x and blends their y values. With nodes at (0, 0) and (100, -50), x 40
	 * gives -20. x must lie before the last node's x, or the lookup runs past the list.
	 */
	private float pathY(float x)
	{
		List<CameraNode> path = ((GameScreen) game().getScreen()).getLevel().camera;
		int i = 0;
		while (path.get(i + 1).position.x < x)
		{
			i++;
		}
		CameraNode a = path.get(i), b = path.get(i + 1);
		return a.position.y + (b.position.y - a.position.y) * (x - a.position.x) / (b.position.x - a.position.x);
	}

	private Snowball snowballDrawable()
	{
		// Scans the render system's private drawables list for the first Snowball; the
		// AssertionError makes a missing ball a test failure rather than a null.
		for (Drawable d : (List<Drawable>) field(game().getRenderSystem(), "drawables"))
		{
			if (d instanceof Snowball) return (Snowball) d;
		}
		throw new AssertionError("no snowball drawn");
	}

	/** Job 11. */
	@Test
	public void tapJumpsAndReleaseEngagesHighGravity()
	{
		menu("1.0");
		play(1);
		OnGround onGround = snowball().getComponent(OnGround.class);
		// Waits for the ball to touch the ground, then half a second more, before pressing.
		until("the ball on the ground", 3, () -> onGround.isOnGround);
		device.waitSeconds(0.5f);
		int sounds = soundsPlayed();
		device.down(400, 240);
		// Pressing alone must launch the ball upward, play one sound and count one jump.
		assertTrue(ball().getBody().getLinearVelocity().y > 0);
		assertEquals(sounds + 1, soundsPlayed());
		assertEquals(1, game().getScoreSystem().getTotalJumps());
		device.up();
		device.waitSeconds(0.4f);
		// Releasing engages the gravity increase: -2.25 is 1.5 times the -1.5 restored on landing.
		assertTrue(snowball().getComponent(GravityIncrease.class).isEngaged);
		assertEquals(-2.25f, game().getPhysicsSystem().gravity.y, 1e-4f);
		until("the landing", 10, () -> onGround.isOnGround);
		assertEquals(-1.5f, game().getPhysicsSystem().gravity.y, 1e-4f);
	}

	private int soundsPlayed()
	{
		// Counts the sounds Robolectric recorded on the shadow of the audio's private soundPool.
		return ((List<?>) field(Shadow.extract(field(Gdx.audio, "soundPool")), "playedSounds")).size();
	}

	/** Job 12. */
	@Test
	public void pauseResumeRetryAndQuit()
	{
		menu("1.0");
		play(1);
		// Texture count taken with level 1 loaded, to compare after leaving and replaying it.
		int textures = Texture.getNumManagedTextures();
		device.waitSeconds(2);
		tap(themed("/pausebutton"));
		float x = ball().getX();
		device.waitSeconds(0.5f);
		// While paused the ball's x must not change at all.
		assertEquals(x, ball().getX(), 0);
		PauseFrame frame = widgets(PauseFrame.class).get(0);
		assertEquals("Level 1 Paused!", frame.getTitle());
		assertShows("Label \"Score: 0\"", device.screenText());
		tap(themed("/resumebutton"));
		device.waitSeconds(0.5f);
		assertTrue(ball().getX() > x && !frame.isVisible());

		// BACK pauses the level and MENU resumes it, each toggling the pause frame.
		device.key("BACK");
		assertTrue(frame.isVisible() && game().isGamePaused());
		device.key("MENU");
		assertFalse(frame.isVisible() || game().isGamePaused());

		tap(themed("/pausebutton"));
		// Retry shows the start frame again and puts the ball back at y 0 until a tap.
		tap(themed("/retrybutton"));
		assertEquals(1, widgets(StartLevelFrame.class).size());
		device.waitSeconds(0.5f);
		assertEquals(0, ball().getY(), 0);
		device.tap(400, 240);
		device.waitSeconds(0.5f);
		assertTrue(ball().getY() < 0);

		tap(themed("/pausebutton"));
		tap(themed("/menubutton"));
		device.waitSeconds(0.5f);
		assertEquals("screen MenuScreen/MainScreen", screen());

		play(1);
		// The level left before released its ground textures.
		assertEquals(textures, Texture.getNumManagedTextures());
		// The first BACK pauses and the second leaves to the main menu.
		device.key("BACK");
		device.key("BACK");
		device.waitSeconds(0.5f);
		assertEquals("screen MenuScreen/MainScreen", screen());
	}

	/** Job 13. */
	@Test
	public void winningTheLevelShowsTheEndFrameAndUnlocksTheNext()
	{
		// Level 3 is unlocked ahead of time so it can be played directly.
		storedSettings("3locked", false);
		menu("1.0");
		play(3);
		// The level must be won by rolling alone, within 60 seconds.
		until("the end frame", 60, () -> !widgets(EndLevelFrame.class).isEmpty());
		EndLevelFrame end = widgets(EndLevelFrame.class).get(0);
		assertEquals("Level 3 Cleared!", end.getTitle());
		int score = game().getScoreSystem().getTotalPoints();
		String shown = device.screenText();
		assertShows("Label \"Congratulations!!!\"", shown);
		assertShows("Label \"Score: " + score + "\"", shown);
		assertShows("Label \"High score: " + score + "\"", shown);
		// The clear makes its score the high score, so the new-high-score mark shows.
		assertTrue(themed("newhighscore").isVisible());
		// Called for its lookup alone, like the other themed calls whose result is unused.
		themed("/endframe-building3");
		// The clear stores the score, three buildings and the unlocking of level 4.
		assertEquals("" + score, stored("3highscore"));
		assertEquals("3", stored("3buildingcount"));
		assertEquals("false", stored("4locked"));
		tap(themed("/nextbutton"));
		until("the next level", 5, () -> game().getScreen() instanceof GameScreen);
		assertEquals("Level 4", widgets(StartLevelFrame.class).get(0).getTitle());
	}

	/** Job 14. */
	@Test
	public void squashingThePenguinOnLevel2UnlocksItsAchievement()
	{
		storedSettings("2locked", false);
		menu("1.0");
		play(2);
		rollTo(7700);
		// The notification is not yet shown at x 7700 and must appear within three seconds.
		assertFalse(device.screenText().contains("Penguin squashed"));
		until("the notification", 3, () -> device.screenText().contains("Label \"Penguin squashed\""));
		// The level achievement is stored at once, while the rabbit count is stored only once the
		// level is left.
		assertEquals("true", stored("2levelachievement"));
		tap(themed("/pausebutton"));
		tap(themed("/menubutton"));
		device.waitSeconds(0.5f);
		assertEquals("1", stored("rabbitsquashed"));
	}

	/** Job 15. */
	@Test
	public void aSecondRunKeepsTheSettings()
	{
		menu("1.0");
		tap(themed("/soundbutton"));
		tap(themed("/vibrationbutton"));
		// These calls write settings directly, and the second menu call starts the game again to
		// read them back.
		Settings.unlockAchievement(Achievement.NOCRASH3);
		Settings.addSquashedYeti();
		Settings.flushAchievements();
		Settings.setHighScore(3, 2500);
		Settings.setBuildingCount(3, 3);
		Settings.setLastLevel(9);
		Settings.unlockLevel(3);

		menu("1.0");
		// Both toggles, tapped once in the first run, must come back active.
		assertTrue(((ToggleButton) themed("/soundbutton")).isActive());
		assertTrue(((ToggleButton) themed("/vibrationbutton")).isActive());
		tap(themed("/trophybutton"));
		device.waitSeconds(1);
		SignWidget sign = widgets(SignWidget.class).get(1);
		assertTrue(((de.matthiasmann.twl.Button) ((java.util.Map<?, ?>) field(field(sign, "mTextArea"), "mWidgets")).get("nocrash3")).getModel().isPressed());
		assertEquals("1 / 250", ((de.matthiasmann.twl.Label) ((java.util.Map<?, ?>) field(field(sign, "mTextArea"), "mWidgets")).get("yeti250count")).getText());
		device.key("BACK");
		device.waitSeconds(1);
		tap(button("Arcade"));
		device.waitSeconds(1);
		// With last level 9 and eight levels per page, the level select opens on its second page,
		// at x -800.
		assertEquals(-800, widgets(FlickWidget.class).get(0).getX());
		assertShows("Label \"2500\"", device.screenText());
		themed("/building3");
		// Of 16 levels, level 1 and the unlocked level 3 are open, leaving 14 locks.
		assertEquals(14, allThemed("/lockbutton").size());
	}

	/** Job 18. */
	@Test
	public void debugBuildClearsPlaysEveryLevelAndTakesDebugKeys()
	{
		// Presets values that the Clear button must reset.
		storedSettings("1highscore", 4200, "1buildingcount", 2, "2levelachievement", true, "rabbitsquashed", 5, "lastlevel", 16);
		menu("1.0 Dev");
		tap(button("Clear"));
		assertEquals("0", stored("1highscore"));
		assertEquals("0", stored("1buildingcount"));
		assertEquals("false", stored("2levelachievement"));
		assertEquals("0", stored("rabbitsquashed"));
		tap(button("Arcade"));
		device.waitSeconds(1);
		// The debug build shows no locks, so level 16 can be played.
		assertTrue(allThemed("/lockbutton").isEmpty());
		tap(button("16"));
		until("level 16", 5, () -> game().getScreen() instanceof GameScreen);
		device.tap(400, 240);
		device.waitSeconds(2);

		// Z freezes the ball, X advances it one step and leaves it frozen there, and C moves it
		// on.
		device.key("Z");
		float x = ball().getX();
		device.waitSeconds(0.5f);
		assertEquals(x, ball().getX(), 0);
		device.key("X");
		float stepped = ball().getX();
		assertTrue(stepped > x);
		device.waitSeconds(0.5f);
		assertEquals(stepped, ball().getX(), 0);
		device.key("C");
		assertTrue(ball().getX() > stepped);
		// After Z freezes again, V and B turn on the debug lines and debug text.
		device.key("Z");
		device.key("V");
		device.key("B");
		assertTrue(game().showDebugLines() && game().isDebugTextEnabled());
		float zoom = game().getCamera().zoom;
		// After N, two scroll steps raise the zoom by one in total.
		device.key("N");
		device.scroll(2);
		device.waitSeconds(0.5f);
		assertEquals(zoom + 1, game().getCamera().zoom, 1e-4f);

		// U shows the rabbit notification. Y's snowflake notification waits behind it: still
		// hidden after one second and shown 1.5 seconds later.
		device.key("U");
		assertShows("Label \"Squashed 1000 rabbits\"", device.screenText());
		device.key("Y");
		device.waitSeconds(1);
		assertShows("Label \"Squashed 1000 rabbits\"", device.screenText());
		device.waitSeconds(1.5f);
		assertShows("Label \"All day snowflakes collected\"", device.screenText());
	}

	/** Job 19. */
	@Test
	public void leavingTheAppFlushesTheLevelsCountsAndComingBackPlaysOn()
	{
		menu("1.0");
		play(1);
		rollTo(2500);
		// Squashes counted during play are not stored until the app pauses.
		assertEquals(null, stored("rabbitsquashed"));
		device.pause();
		assertEquals("1", stored("rabbitsquashed"));
		device.resume();
		float x = ball().getX();
		device.waitSeconds(0.5f);
		// After resume the ball keeps rolling.
		assertTrue(ball().getX() > x);
	}
}
