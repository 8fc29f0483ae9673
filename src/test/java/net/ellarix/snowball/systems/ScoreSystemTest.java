/*
 * Drives ScoreSystem through the event bus alone. Each test opens level 1 from the menu, raises
 * the same collision, jump and level events the game raises, and reads back points, counters,
 * stored settings and announced achievements. open must run first, since it fetches the
 * ScoreSystem and subscribes to ACHIEVEMENT_UNLOCKED. attempt resets the counts and sets the level
 * number the rules check. win raises LEVEL_WON and reports only what that win announced.
 * storedSettings seeds counters and flags before the game starts.
 */
package net.ellarix.snowball.systems;

import static net.ellarix.snowball.systems.event.EventSystem.EventType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.artemis.Entity;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import net.ellarix.snowball.DeviceTest;
import net.ellarix.snowball.EntityFactory;
import net.ellarix.snowball.Settings;
import net.ellarix.snowball.Settings.Achievement;
import net.ellarix.snowball.config.LevelTheme;
import net.ellarix.snowball.screen.game.GameScreen;
import net.ellarix.snowball.systems.event.AchievementEvent;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.LevelEvent;
import net.ellarix.snowball.systems.event.SnowballCollisionEvent;
import net.ellarix.snowball.systems.event.SnowballJumpEvent;

/**
 * ScoreSystem's points and achievement rules, fed the events the physics raises, on level 1 held at its start frame
 * (3 snowflakes, 2 rabbits, 2 eskimos).
 */
public class ScoreSystemTest extends DeviceTest
{
	private ScoreSystem score;
	/**
	 * Every ACHIEVEMENT_UNLOCKED in the order announced; attempt and win clear it so each
	 * assertion sees only its own step.
	 */
	private final List<Achievement> unlocked = new ArrayList<Achievement>();

	private void open()
	{
		menu("1.0");
		tap(button("Arcade"));
		device.waitSeconds(0.5f);
		tap(button("1"));
		until("level 1", 5, () -> game().getScreen() instanceof GameScreen);
		score = game().getScoreSystem();
		EventSystem.getInstance().registerListener(ACHIEVEMENT_UNLOCKED, e -> unlocked.add(((AchievementEvent) e).achievement));
	}

	private void raise(EventType type, EventObject e)
	{
		EventSystem.getInstance().raiseEvent(type, e);
	}

	/** What the contact listener raises when the ball squashes an obstacle of that type (a building for HOUSE). */
	private void squash(String type)
	{
		Entity e = type.equals("HOUSE") ? EntityFactory.createBuilding(game().getWorld(), type, 30, 30)
				: EntityFactory.createObstacle(game().getWorld(), LevelTheme.DAY, type, 30, 30);
		// Hands the new entity to the world's systems before the event names it.
		e.refresh();
		raise(type.equals("HOUSE") ? BUILDING_SQUASHED : OBSTACLE_SQUASHED, new SnowballCollisionEvent(snowball(), e, new Vector2()));
		// A snowflake raises both events, as the contact listener does, so both its points and its
		// snowflake count move.
		if (type.equals("SNOWFLAKE")) raise(SNOWFLAKE_SQUASHED, new SnowballCollisionEvent(snowball(), e, new Vector2()));
	}

	/** A fresh attempt at level 1 counted as that level number. */
	private void attempt(Integer level)
	{
		score.reset();
		// calculateTotals takes its totals from the level actually loaded, so an attempt counted
		// as level 9 still has level 1's 2 rabbits to collect.
		score.calculateTotals(((GameScreen) game().getScreen()).getLevel());
		raise(LEVEL_START, new LevelEvent(level));
		// Cleared after LEVEL_START so anything it announces is not charged to the squashes that
		// follow.
		unlocked.clear();
	}

	/** The achievements that winning unlocks now. */
	private String win()
	{
		unlocked.clear();
		// A null level works because the rules use the number that LEVEL_START set for this
		// attempt.
		raise(LEVEL_WON, new LevelEvent(null));
		return unlocked.toString();
	}

	@Test
	public void pointsComeFromWhatIsSquashedWithFlatBuildingsAndAnAllSnowflakesBonus()
	{
		storedSettings("1allsnowflakes", true, "2allsnowflakes", true, "3allsnowflakes", true, "4allsnowflakes", true,
				"5allsnowflakes", true, "6allsnowflakes", true, "7allsnowflakes", true);
		open();
		// Counted as level 8 with levels 1 to 7 already flagged, so collecting these snowflakes
		// completes the flags for levels 1 to 8.
		attempt(8);
		squash("YETI");
		squash("ESKIMO");
		squash("HOUSE");
		assertEquals(1700, score.getTotalPoints());
		assertEquals(1, score.getBuildingsSquashed());
		squash("SNOWFLAKE");
		squash("SNOWFLAKE");
		// The first two snowflakes add 200 between them and announce nothing.
		assertEquals(1900, score.getTotalPoints());
		assertTrue(unlocked.isEmpty());
		squash("SNOWFLAKE");
		// The third, the last of the level's 3, adds 1100, so the all-snowflakes bonus comes with
		// it; it also flags level 8 and unlocks SNOWFLAKEDAY.
		assertEquals(3000, score.getTotalPoints());
		assertEquals(3, score.getSquashedCount(CollisionSystem.CollisionType.SNOWFLAKE));
		assertEquals("[SNOWFLAKEDAY]", unlocked.toString());
		assertEquals("true", stored("8allsnowflakes"));

		device.tap(400, 240);
		tap(themed("/pausebutton"));
		tap(themed("/retrybutton"));
		// After a retry the points are back to 0, while the snowflake total, taken from the level,
		// stays 3.
		assertEquals(0, score.getTotalPoints());
		assertEquals(3, score.getTotalSnowflakes());
	}

	@Test
	public void countedAchievementsAreAnnouncedByTheSquashThatReachesThem()
	{
		// The rabbit count starts two short of 1000 and the building count one short of 100.
		storedSettings("rabbitsquashed", 998, "buildingsquashed", 99);
		open();
		squash("RABBIT");
		assertTrue(unlocked.isEmpty());
		squash("RABBIT");
		squash("RABBIT");
		squash("HOUSE");
		// The second rabbit reaches 1000 and announces RABBIT1000 once. The third keeps counting
		// (1001) without a second announcement, and the house brings buildings to 100.
		assertEquals("[RABBIT1000, BUILDING100]", unlocked.toString());
		assertEquals("1001", stored("rabbitsquashed"));
		assertEquals("100", stored("buildingsquashed"));
	}

	@Test
	public void penguinsCountOnLevels2_6And12Only()
	{
		open();
		for (Integer level : new Integer[] { null, 1, 2, 6, 12 })
		{
			attempt(level);
			squash("PENGUIN");
			// No penguin achievement for an attempt without a level number or for level 1; levels
			// 2, 6 and 12 each announce their own.
			assertEquals("level " + level, level == null || level == 1 ? "[]"
					: "[PENGUIN" + level + "]", unlocked.toString());
		}
		// PENGUIN2 is already unlocked, so a second squash on level 2 announces nothing.
		attempt(2);
		squash("PENGUIN");
		assertTrue(unlocked.isEmpty());
	}

	@Test
	public void levelWonAchievementsFollowTheirLevelsRule()
	{
		open();
		attempt(1);
		// On level 1, five yetis, an eskimo and one rabbit are not yet enough for SCORE1; a second
		// rabbit is.
		for (int i = 0; i < 5; i++) squash("YETI");
		squash("ESKIMO");
		squash("RABBIT");
		assertEquals("[]", win());
		squash("RABBIT");
		assertEquals("[SCORE1]", win());
		// A second win in the same attempt announces nothing, since the achievement is already
		// unlocked, and level 1's flag is stored.
		assertEquals("[]", win());
		assertEquals("true", stored("1levelachievement"));

		attempt(3);
		// Any OBSTACLE_HIT spoils NOCRASH3 for that attempt; the next attempt starts clean.
		raise(OBSTACLE_HIT, new SnowballCollisionEvent(snowball(), snowball(), new Vector2()));
		assertEquals("[]", win());
		attempt(3);
		assertEquals("[NOCRASH3]", win());

		attempt(4);
		squash("RABBIT");
		assertEquals("[]", win());
		attempt(4);
		assertEquals("[NORABBIT4]", win());

		// ALLRABBIT9 needs both of the level's 2 rabbits; squashes and a failed win carry over
		// within one attempt.
		attempt(9);
		squash("RABBIT");
		assertEquals("[]", win());
		squash("RABBIT");
		assertEquals("[ALLRABBIT9]", win());

		attempt(7);
		for (int i = 0; i < 3; i++) squash("SNOWFLAKE");
		// A single non-snowflake squash spoils ONLYSNOWFLAKE7 even with every snowflake taken.
		squash("TREE");
		assertEquals("[]", win());
		attempt(7);
		for (int i = 0; i < 3; i++) squash("SNOWFLAKE");
		assertEquals("[ONLYSNOWFLAKE7]", win());

		attempt(10);
		// Each jump spans 0 to 190; 26 of them are too many for JUMPLOWER10, while 25 are allowed.
		for (int i = 0; i < 26; i++) raise(SNOWBALL_JUMP, new SnowballJumpEvent(snowball(), 0, 190));
		assertEquals("[]", win());
		attempt(10);
		for (int i = 0; i < 25; i++) raise(SNOWBALL_JUMP, new SnowballJumpEvent(snowball(), 0, 190));
		assertEquals("[JUMPLOWER10]", win());

		attempt(15);
		// JUMPHIGHER15 waits for 100 jumps: 99 fail, and the 100th, in the same attempt, wins it.
		for (int i = 0; i < 99; i++) raise(SNOWBALL_JUMP, new SnowballJumpEvent(snowball(), 0, 190));
		assertEquals("[]", win());
		raise(SNOWBALL_JUMP, new SnowballJumpEvent(snowball(), 0, 190));
		assertEquals("[JUMPHIGHER15]", win());

		attempt(16);
		squash("ESKIMO");
		assertEquals("[]", win());
		attempt(16);
		// NOESKIMOS16 needs an attempt with no eskimo squashed; Settings then records it as
		// unlocked.
		assertEquals("[NOESKIMOS16]", win());
		assertTrue(Settings.isAchievementUnlocked(Achievement.NOESKIMOS16));
	}
}
