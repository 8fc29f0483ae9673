/*
 * Checks the rules Settings keeps by writing a settings file, starting a run of the "1.0" build on
 * it and waiting for the load. The test then calls Settings directly and reads back, through
 * stored(), what the app wrote to its settings file. Each test starts from its own settings
 * folder, so nothing carries over between tests.
 */
package net.ellarix.snowball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.ellarix.snowball.Settings.Achievement;

/** The rules Settings keeps, on the app's own preferences once the game has loaded them. */
public class SettingsTest extends DeviceTest
{
	/**
	 * The pairs are written before start, so the app loads them as its own saved settings; the
	 * load gets one second of game time.
	 */
	private void load(Object... stored)
	{
		storedSettings(stored);
		start("1.0");
		until("the load", 1, () -> game().isLoaded());
	}

	@Test
	public void loadingTurnsSoundOnDropsAnOutdatedUpdateAndUnlocksLevelOneOnly()
	{
		// soundon is not stored, so it reads as on and is written back as "true". The stored
		// update link is dropped, and level 1 stays unlocked although 1locked is stored as true.
		load("vibrateon", false, "latestversion", 1, "updateLink", "http://example.com", "1locked", true);
		assertTrue(Settings.isSoundOn());
		assertFalse(Settings.isVibrateOn());
		assertEquals("true", stored("soundon"));
		assertFalse(Settings.isUpdateAvailable());
		assertNull(Settings.getUpdateLink());
		assertNull(stored("updateLink"));
		assertFalse(Settings.isLevelLocked(1));
		assertTrue(Settings.isLevelLocked(2));
		Settings.unlockLevel(2);
		assertFalse(Settings.isLevelLocked(2));
		assertEquals("false", stored("2locked"));
	}

	@Test
	public void highScoresAndBuildingCountsOnlyEverRise()
	{
		load();
		// Only a strictly higher value counts: 100 over nothing returns true, and a second 100 or
		// a 99 returns false and keeps 100. A 0 on an unset level stores nothing.
		assertTrue(Settings.setHighScore(5, 100));
		assertEquals("100", stored("5highscore"));
		assertFalse(Settings.setHighScore(5, 100));
		assertFalse(Settings.setHighScore(5, 99));
		assertEquals(100, Settings.getHighScore(5));
		assertFalse(Settings.setHighScore(6, 0));
		assertNull(stored("6highscore"));
		assertTrue(Settings.setBuildingCount(5, 2));
		assertFalse(Settings.setBuildingCount(5, 2));
		assertFalse(Settings.setBuildingCount(5, 1));
		assertEquals(2, Settings.getBuildingCount(5));
		assertEquals("2", stored("5buildingcount"));
	}

	@Test
	public void achievementsUnlockOnceFromTheirCountsAndPersistOnFlush()
	{
		load();
		assertTrue(Settings.unlockAchievement(Achievement.PENGUIN6));
		assertFalse(Settings.unlockAchievement(Achievement.PENGUIN6));
		assertTrue(Settings.isAchievementUnlocked(Achievement.PENGUIN6));
		assertFalse(Settings.isAchievementUnlocked(Achievement.PENGUIN2));
		assertTrue(Settings.unlockAchievement(Achievement.NOCRASH13));
		assertTrue(Settings.isAchievementUnlocked(Achievement.NOCRASH13));
		assertFalse(Settings.isAchievementUnlocked(Achievement.SCORE14));
		// 999 squashes leave RABBIT1000 locked and the 1000th unlocks it. After that,
		// unlockAchievement returns false and logs a warning for it.
		for (int i = 0; i < 999; i++)
		{
			Settings.addSquashedRabbit();
		}
		assertFalse(Settings.isAchievementUnlocked(Achievement.RABBIT1000));
		Settings.addSquashedRabbit();
		assertTrue(Settings.isAchievementUnlocked(Achievement.RABBIT1000));
		assertFalse(Settings.unlockAchievement(Achievement.RABBIT1000));
		assertTrue(device.log().contains("Warning: Unhandled achievement type: \"RABBIT1000\""));
		// Marking levels 0 to 7 does not unlock SNOWFLAKEDAY; it unlocks once 8 and 17 are marked
		// too, while SNOWFLAKENIGHT stays locked.
		for (int level = 0; level <= 7; level++)
		{
			Settings.setAllSnowflakesRetrived(level);
		}
		assertFalse(Settings.isAchievementUnlocked(Achievement.SNOWFLAKEDAY));
		Settings.setAllSnowflakesRetrived(8);
		Settings.setAllSnowflakesRetrived(17);
		assertTrue(Settings.isAchievementUnlocked(Achievement.SNOWFLAKEDAY));
		assertFalse(Settings.isAchievementUnlocked(Achievement.SNOWFLAKENIGHT) || Settings.areAllSnowflakesRetrieved(17));
		assertEquals(Achievement.SNOWFLAKEDAY, Settings.getSnowflakeAchievement(8));
		assertEquals(Achievement.SNOWFLAKENIGHT, Settings.getSnowflakeAchievement(9));

		// Unlocks and counts stay in memory until flushAchievements writes them; a locked
		// achievement is written as "false".
		assertNull(stored("6levelachievement"));
		Settings.flushAchievements();
		assertEquals("true", stored("6levelachievement"));
		assertEquals("true", stored("13levelachievement"));
		assertEquals("false", stored("14levelachievement"));
		assertEquals("1000", stored("rabbitsquashed"));
		assertEquals("true", stored("8allsnowflakes"));

		// loadAchievements rereads the file, so the unflushed yeti squash is lost.
		// clearAchievements resets achievements and counts but leaves high scores.
		Settings.addSquashedYeti();
		Settings.loadAchievements();
		assertEquals(0, Settings.getSquashedYetiCount());
		Settings.setHighScore(1, 10);
		Settings.clearAchievements();
		assertFalse(Settings.isAchievementUnlocked(Achievement.PENGUIN6) || Settings.isAchievementUnlocked(Achievement.RABBIT1000));
		assertEquals("0", stored("rabbitsquashed"));
		assertEquals(10, Settings.getHighScore(1));
	}
}
