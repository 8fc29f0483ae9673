package net.ellarix.snowball;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Locale;

import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;

/**
 * Settings and Achievements unlocked for the game,
 * stored in the Preferences.
 */
public class Settings
{
	/**
	 * Each per-level key below is the format with the level number in front, e.g. level 3 gives
	 * "3locked" and "3highscore".
	 */
	private static final String SOUND = "soundon";
	private static final String VIBRATE = "vibrateon";
	private static final String LATESTVERSION = "latestversion";
	private static final String UPDATELINK = "updateLink";
	
	private static final String LASTLEVEL = "lastlevel";
	
	private static final String LEVELLOCKED = "%dlocked";
	private static final String LEVELHIGHSCORE = "%dhighscore";
	private static final String LEVELBUILDINGCOUNT = "%dbuildingcount";
	private static final String LEVELACHIEVEMENT = "%dlevelachievement";
	private static final String LEVELALLSNOWFLAKES = "%dallsnowflakes";
	
	private static final String RABBITSQUASHEDCOUNT = "rabbitsquashed";
	private static final String ESKIMOSQUASHEDCOUNT = "eskimosquashed";
	private static final String YETISQUASHEDCOUNT = "yetisquashed";
	private static final String BUILDINGSQUASHEDCOUNT = "buildingsquashed";
	
	/**
	 * Stays null until loadSettings runs, and every accessor dereferences it, so loadSettings must
	 * be called first.
	 */
	private static Preferences prefs = null;
	
	private static int mMaxLevel = 16;
	private static int mRabbitSquashedCount = 0;
	private static int mEskimoSquashedCount = 0;
	private static int mYetiSquashedCount = 0;
	private static int mBuildingSquashedCount = 0;

	/**
	 * Both arrays are sized from mMaxLevel once, at class init. Index is level number minus one.
	 */
	private static boolean[] mLevelAchievements = new boolean[mMaxLevel];
	
	private static boolean[] mSnowflakesCollected = new boolean[mMaxLevel];
	
	/**
	 * All the possible achievements in game.
	 */
	public enum Achievement
	{
		/**
		 * isAchievementUnlocked and unlockAchievement look these up by case, not by declaration
		 * order. Reordering the constants does not move any stored key.
		 */
		RABBIT1000("Squashed 1000 rabbits"),
		ESKIMO500("Squashed 500 eskimos"),
		YETI250("Squashed 250 yetis"),
		BUILDING100("Squashed 100 buildings"),
		
		SNOWFLAKEDAY("All day snowflakes collected"),
		SNOWFLAKENIGHT("All night snowflakes collected"),
		
		SCORE1("Perfect score"),
		PENGUIN2("Penguin squashed"),
		NOCRASH3("No crashes"),
		NORABBIT4("Avoided the rabbits"),
		
		SCORE5("Perfect score"),
		PENGUIN6("Penguin squashed"),
		ONLYSNOWFLAKE7("Only snowflakes collected"),
		
		ALLRABBIT9("Squashed all the rabbits"),
		NOCRASH8("No crashes"),
		JUMPLOWER10("Jumped less than 25 times"),
		
		SCORE11("Perfect score"),
		PENGUIN12("Penguin squashed"),
		
		SCORE14("Perfect score"),
		NOCRASH13("No crashes"),
		JUMPHIGHER15("Jumped more than 100 times"),
		
		NOESKIMOS16("Avoided the eskimos");
		
		String description;
		
		Achievement(String description)
		{
			this.description = description;
		}
		
		/**
		 * Get the achievement description.
		 * @return Description of the achievement.
		 */
		public String getDescription()
		{
			return description;
		}
	}
	
	/**
	 * Load settings (from Preferences).
	 */
	public static void loadSettings()
	{
		// Renaming this file starts every player from empty settings, scores and achievements.
		prefs = Gdx.app.getPreferences("Snomentum-settings");
		
		// On first run sound and vibrate start on. Values already stored are left alone.
		if (!prefs.contains(SOUND)) prefs.putBoolean(SOUND, true);

		if (!prefs.contains(VIBRATE)) prefs.putBoolean(VIBRATE, true);
		
		if (prefs.contains(LATESTVERSION))
		{
			// When the running build is at least the recorded latest version, no newer update is
			// known. The record is raised to this build and the update link dropped. A higher
			// stored version is kept so isUpdateAvailable can still report it.
			if (Game.getVersionCode() >= prefs.getInteger(LATESTVERSION))
			{
				prefs.putInteger(LATESTVERSION, Game.getVersionCode());
				prefs.remove(UPDATELINK);
			}
		}
		else
		{
			prefs.putInteger(LATESTVERSION, Game.getVersionCode());
		}
		
		// Must come after prefs is assigned, since it reads from it.
		loadAchievements();
		
		// Level 1 is forced unlocked on every load. Other levels read as locked until unlockLevel
		// writes their key.
		String key = String.format(Locale.ENGLISH, LEVELLOCKED, 1);
		prefs.putBoolean(key, false);
		
		// Persists the defaults and version record written above.
		prefs.flush();
	}

	/**
	 * Is the sound turned on?
	 * @return True if on, False otherwise.
	 */
	public static boolean isSoundOn()
	{
		return prefs.getBoolean(SOUND);
	}
	
	/**
	 * Turn the sound on or off.
	 * @param sound True to turn it on, False to turn it off.
	 */
	public static void setSound(boolean sound)
	{
		// Stored before the event is raised, so listeners that call isSoundOn already see the new
		// value.
		prefs.putBoolean(SOUND, sound);
		
		if (sound)
		{
			EventSystem.getInstance().raiseEvent(EventSystem.EventType.SOUND_ENABLED, new EventObject());
		}
		else
		{
			EventSystem.getInstance().raiseEvent(EventSystem.EventType.SOUND_DISABLED, new EventObject());
		}

		prefs.flush();
	}
	
	/**
	 * Is the vibrate turned on?
	 * @return True if on, False otherwise.
	 */
	public static boolean isVibrateOn()
	{		
		return prefs.getBoolean(VIBRATE);
	}
	
	/**
	 * Turn the vibrate on or off.
	 * @param vibrate True to turn it on, False to turn it off.
	 */
	public static void setVibrate(boolean vibrate)
	{
		prefs.putBoolean(VIBRATE, vibrate);
		
		if (vibrate)
		{
			EventSystem.getInstance().raiseEvent(EventSystem.EventType.VIBRATE_ENABLED, new EventObject());
		}
		else
		{
			EventSystem.getInstance().raiseEvent(EventSystem.EventType.VIBRATE_DISABLED, new EventObject());
		}

		prefs.flush();
	}
	
	/**
	 * Get the maximum number of levels in the game.
	 * @return The maximum number of levels (16).
	 */
	public static int getMaxLevel()
	{
		return mMaxLevel;
	}
	
	/**
	 * Returns the highest achieved score on the specified level.
	 * @param levelNumber Level number to return the score for.
	 * @return The highest score, or 0 if no high score exists on that level.
	 */
	public static int getHighScore(int levelNumber)
	{
		String key = String.format(Locale.ENGLISH, LEVELHIGHSCORE, levelNumber);
		
		return prefs.getInteger(key, 0);
	}
	
	/**
	 * Sets a new highest score on the specified level.
	 * @param levelNumber The level number to set the high score on.
	 * @param score The new high score.
	 * @return True if the score is higher than the previous one, False otherwise.
	 * If True the stored score gets updated.
	 */
	public static boolean setHighScore(int levelNumber, int score)
	{
		boolean result;
		String key = String.format(Locale.ENGLISH, LEVELHIGHSCORE, levelNumber);
		
		// Strictly greater only. An equal score returns false, and with the default of 0 a score
		// of 0 is never stored, e.g. stored 1200: 1200 gives false, 1250 gives true. It is flushed
		// at once, so the reads that follow see it.
		if (prefs.getInteger(key, 0) < score)
		{
			prefs.putInteger(key, score);
			prefs.flush();
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Returns the highest number of buildings crashed
	 * @param levelNumber Level number to return the count for.
	 * @return The highest count, or 0 if no count exists on that level.
	 */
	public static int getBuildingCount(int levelNumber)
	{
		String key = String.format(Locale.ENGLISH, LEVELBUILDINGCOUNT, levelNumber);
		
		return prefs.getInteger(key, 0);
	}
	
	/**
	 * Sets a new highest building count on the specified level.
	 * @param levelNumber The level number to set the high count on.
	 * @param count The new building count.
	 * @return True if the count is higher than the previous one, False otherwise.
	 * If True the stored count gets updated.
	 */
	public static boolean setBuildingCount(int levelNumber, int count)
	{
		boolean result;
		String key = String.format(Locale.ENGLISH, LEVELBUILDINGCOUNT, levelNumber);
		
		// Same rule as setHighScore: only a strictly larger count is stored, and it is flushed at
		// once.
		if (prefs.getInteger(key, 0) < count)
		{
			prefs.putInteger(key, count);
			prefs.flush();
			result = true;
		}
		else
		{
			result = false;
		}
		
		return result;
	}

	/**
	 * Is the specified level locked?
	 * @param levelNumber The level to test.
	 * @return True if it is, False otherwise.
	 */
	public static boolean isLevelLocked(int levelNumber)
	{
		String key = String.format(Locale.ENGLISH, LEVELLOCKED, levelNumber);
		
		// Levels with no stored key count as locked.
		return prefs.getBoolean(key, true);
	}
	
	/**
	 * Unlocks a level.
	 * @param levelNumber The number of the level to unlock.
	 */
	public static void unlockLevel(int levelNumber)
	{
		String key = String.format(Locale.ENGLISH, LEVELLOCKED, levelNumber);
		// Flushed at once, so the level reads as unlocked straight away.
		prefs.putBoolean(key, false);
		prefs.flush();
	}
	
	/**
	 * Set the latest version number and the link to the update.
	 * @param version Version code of the latest version.
	 * @param link URL of the update.
	 */
	public static void setNewVersion(int version, String link)
	{
		// Flushed at once too.
		prefs.putInteger(LATESTVERSION, version);
		prefs.putString(UPDATELINK, link);
		prefs.flush();
	}
	
	/**
	 * Is there a newer update of the game available?
	 * @return True if there is a newer version and the URL is known,
	 * false otherwise.
	 */
	public static boolean isUpdateAvailable()
	{
		// There is a update available if the latest version code
		// is higher than this one AND the link to the update page is known.
		return prefs.getInteger(LATESTVERSION, Game.getVersionCode()) > Game.getVersionCode() && getUpdateLink() != null;
	}
	
	/**
	 * The link to the latest update.
	 * @return URL of the update page, or null if not known.
	 */
	public static String getUpdateLink()
	{
		// A null default lets isUpdateAvailable and callers tell "no link known" apart from a
		// stored link.
		return prefs.getString(UPDATELINK, null);
	}
	
	/**
	 * Has this achievement been unlocked?
	 * @param achievement Achievement to test
	 * @return True if it is unlocked, False if it is locked.
	 */
	public static boolean isAchievementUnlocked(Achievement achievement)
	{
		// This initial value is overwritten by every branch below.
		boolean result = true;
		
		switch (achievement)
		{
		case RABBIT1000:
			// Counter achievements use the in-memory totals, so increments not yet flushed already
			// count.
			result = mRabbitSquashedCount >= 1000;
			break;
		case ESKIMO500:
			result = mEskimoSquashedCount >= 500;
			break;
		case YETI250:
			result = mYetiSquashedCount >= 250;
			break;
		case BUILDING100:
			result = mBuildingSquashedCount >= 100;
			break;
		
		case SNOWFLAKEDAY:
			// Day covers levels 1 to 8 and night covers 9 to 16, matching getSnowflakeAchievement.
			result = areAllSnowflakesRetrieved(1) && areAllSnowflakesRetrieved(2) &&
					areAllSnowflakesRetrieved(3) && areAllSnowflakesRetrieved(4) &&
					areAllSnowflakesRetrieved(5) && areAllSnowflakesRetrieved(6) &&
					areAllSnowflakesRetrieved(7) && areAllSnowflakesRetrieved(8);
			break;
		case SNOWFLAKENIGHT:
			result = areAllSnowflakesRetrieved(9) && areAllSnowflakesRetrieved(10) &&
					areAllSnowflakesRetrieved(11) && areAllSnowflakesRetrieved(12) &&
					areAllSnowflakesRetrieved(13) && areAllSnowflakesRetrieved(14) &&
					areAllSnowflakesRetrieved(15) && areAllSnowflakesRetrieved(16);
			break;
			
		case SCORE1:
			// Level achievements use index = number in the name minus one, e.g. NOCRASH13 reads
			// index 12 and SCORE14 reads index 13.
			result = mLevelAchievements[0];
			break;
		case PENGUIN2:
			result = mLevelAchievements[1];
			break;
		case NOCRASH3:
			result = mLevelAchievements[2];
			break;
		case NORABBIT4:
			result = mLevelAchievements[3];
			break;
			
		case SCORE5:
			result = mLevelAchievements[4];
			break;
		case PENGUIN6:
			result = mLevelAchievements[5];
			break;
		case ONLYSNOWFLAKE7:
			result = mLevelAchievements[6];
			break;
			
		case NOCRASH8:
			result = mLevelAchievements[7];
			break;
		case ALLRABBIT9:
			result = mLevelAchievements[8];
			break;
		case JUMPLOWER10:
			result = mLevelAchievements[9];
			break;
			
		case SCORE11:
			result = mLevelAchievements[10];
			break;
		case PENGUIN12:
			result = mLevelAchievements[11];
			break;

		case SCORE14:
			result = mLevelAchievements[13];
			break;
		case NOCRASH13:
			result = mLevelAchievements[12];
			break;
		case JUMPHIGHER15:
			result = mLevelAchievements[14];
			break;
			
		case NOESKIMOS16:
			result = mLevelAchievements[15];
			break;
			
		default:
			Gdx.app.log("Warning", "Unhandled achievement type: \"" + achievement.name() + "\"");
			result = false;
			break;
		}
		
		return result;
	}
	
	/**
	 * Load achievements (from Preferences).
	 */
	public static void loadAchievements()
	{
		String key;
		int i;
		
		// Replaces the in-memory totals with stored ones, so increments not yet flushed are
		// discarded.
		mRabbitSquashedCount = prefs.getInteger(RABBITSQUASHEDCOUNT, 0);
		mEskimoSquashedCount = prefs.getInteger(ESKIMOSQUASHEDCOUNT, 0);
		mYetiSquashedCount = prefs.getInteger(YETISQUASHEDCOUNT, 0);
		mBuildingSquashedCount = prefs.getInteger(BUILDINGSQUASHEDCOUNT, 0);
		
		for (i = 0; i < mSnowflakesCollected.length; i++)
		{
			// Keys are 1-based: index 0 maps to "1allsnowflakes".
			key = String.format(LEVELALLSNOWFLAKES, i + 1);
			mSnowflakesCollected[i] = prefs.getBoolean(key, false);
		}
		
		for (i = 0; i < mLevelAchievements.length; i++)
		{
			key = String.format(LEVELACHIEVEMENT, i + 1);			
			mLevelAchievements[i] = prefs.getBoolean(key, false);
		}
	}
	
	/**
	 * Flush the achievements to the Preferences.
	 */
	public static void flushAchievements()
	{
		String key;
		int i;
		
		prefs.putInteger(RABBITSQUASHEDCOUNT, mRabbitSquashedCount);
		prefs.putInteger(ESKIMOSQUASHEDCOUNT, mEskimoSquashedCount);
		prefs.putInteger(YETISQUASHEDCOUNT, mYetiSquashedCount);
		prefs.putInteger(BUILDINGSQUASHEDCOUNT, mBuildingSquashedCount);
		
		for (i = 0; i < mSnowflakesCollected.length; i++)
		{
			key = String.format(LEVELALLSNOWFLAKES, i + 1);
			prefs.putBoolean(key, mSnowflakesCollected[i]);
		}
		
		for (i = 0; i < mLevelAchievements.length; i++)
		{
			key = String.format(LEVELACHIEVEMENT, i + 1);
			
			prefs.putBoolean(key, mLevelAchievements[i]);
		}
		
		// This also writes any pending high scores, building counts, unlocks and version data put
		// without a flush.
		prefs.flush();
	}
	
	/**
	 * Resets all the achievements to locked.
	 */
	public static void clearAchievements()
	{
		// Only achievement state is reset. High scores, building counts and level locks are kept.
		mRabbitSquashedCount = 0;
		mEskimoSquashedCount = 0;
		mYetiSquashedCount = 0;
		mBuildingSquashedCount = 0;

		int i;
		
		for (i = 0; i < mSnowflakesCollected.length; i++)
		{
			mSnowflakesCollected[i] = false;
		}
		
		for (i = 0; i < mLevelAchievements.length; i++)
		{
			mLevelAchievements[i] = false;
		}
		
		flushAchievements();
	}
	
	/**
	 * Logs that a rabbit was killed.
	 */
	public static void addSquashedRabbit()
	{
		// In memory only; persisted by flushAchievements.
		mRabbitSquashedCount++;
	}
	
	/**
	 * Logs that an eskimo was killed.
	 */
	public static void addSquashedEskimo()
	{
		mEskimoSquashedCount++;
	}
	
	/**
	 * Logs that a yeti was killed.
	 */
	public static void addSquashedYeti()
	{
		mYetiSquashedCount++;
	}
	
	/**
	 * Logs that a building was destroyed.
	 */
	public static void addSquashedBuilding()
	{
		mBuildingSquashedCount++;
	}
	
	/**
	 * Were all the snowflakes on a certain level collected?
	 * @param levelNumber Level to test
	 * @return True if all of them were collected.
	 */
	public static boolean areAllSnowflakesRetrieved(int levelNumber)
	{
		// An out-of-range level returns false instead of throwing.
		if (levelNumber < 1 || levelNumber > mSnowflakesCollected.length)
		{
			return false;
		}
		
		return mSnowflakesCollected[levelNumber - 1];
	}
	
	/**
	 * Sets all snowflakes as retrieved on the specified level.
	 * @param levelNumber The level number to set all as retrieved.
	 */
	public static void setAllSnowflakesRetrived(int levelNumber)
	{
		// An out-of-range level is ignored. A valid one is set in memory only until
		// flushAchievements.
		if (levelNumber < 1 || levelNumber > mSnowflakesCollected.length)
		{
			return;
		}
		
		mSnowflakesCollected[levelNumber - 1] = true;
	}
	
	/**
	 * The correct day or night snowflake achievement for the level number.
	 * @param levelNumber Level number to check.
	 * @return Correct day or night snowflake achievement.
	 */
	public static Achievement getSnowflakeAchievement(int levelNumber)
	{
		// Any number up to 8, including 0 or negative, maps to day. Everything above maps to
		// night.
		return levelNumber <= 8 ? Achievement.SNOWFLAKEDAY : Achievement.SNOWFLAKENIGHT;
	}
	
	/**
	 * Returns the running total rabbits squashed.
	 * @return The number of rabbits squashed.
	 */
	public static int getSquashedRabbitCount()
	{
		return mRabbitSquashedCount;
	}

	/**
	 * Returns the running total eskimos squashed.
	 * @return The number of eskimos squashed.
	 */	
	public static int getSquashedEskimoCount()
	{
		return mEskimoSquashedCount;
	}

	/**
	 * Returns the running total yeti squashed.
	 * @return The number of yeti squashed.
	 */	
	public static int getSquashedYetiCount() 
	{
		return mYetiSquashedCount;
	}
	
	/**
	 * Returns the running total buildings squashed.
	 * @return The number of buildings squashed.
	 */	
	public static int getSquashedBuildingCount() 
	{
		return mBuildingSquashedCount;
	}
	
	/**
	 * Resets all the high scores.
	 */
	public static void clearHighScores()
	{
		String key;
		
		for (int i = 1; i <= mMaxLevel; i++)
		{
			key = String.format(Locale.ENGLISH, LEVELHIGHSCORE, i);
			
			// Only keys already present are rewritten. Absent ones read as 0 through getHighScore
			// anyway.
			if (prefs.contains(key))
			{
				prefs.putInteger(key, 0);
			}
		}
				
		prefs.flush();
	}
	
	/**
	 * Resets all the building counts.
	 */
	public static void clearBuildingCounts()
	{
		String key;
		
		for (int i = 1; i <= mMaxLevel; i++)
		{
			key = String.format(Locale.ENGLISH, LEVELBUILDINGCOUNT, i);
			
			if (prefs.contains(key))
			{
				prefs.putInteger(key, 0);
			}
		}
				
		prefs.flush();
	}
	
	/**
	 * Marks an achievement as unlocked
	 * @param achievement The achievement to set as unlocked.
	 * @return Whether the achievement was unlocked or not. Will return true if
	 * it was just marked as unlocked, false otherwise.
	 */
	public static boolean unlockAchievement(Achievement achievement)
	{
		// Only the per-level achievements can be unlocked here. Counter and snowflake ones fall to
		// default and return false, since they derive from stored counts and flags.
		boolean result = false;
		
		switch (achievement)
		{
		case SCORE1:
			// Returns true only the first time, so callers can announce an unlock once. Not
			// persisted until flushAchievements.
			if (!mLevelAchievements[0])
			{
				mLevelAchievements[0] = true;
				result = true;
			}
			break;
		case PENGUIN2:
			if (!mLevelAchievements[1])
			{
				mLevelAchievements[1] = true;
				result = true;
			}
			break;
		case NOCRASH3:
			if (!mLevelAchievements[2])
			{
				mLevelAchievements[2] = true;
				result = true;
			}
			break;
		case NORABBIT4:
			if (!mLevelAchievements[3])
			{
				mLevelAchievements[3] = true;
				result = true;
			}
			break;
			
		case SCORE5:
			if (!mLevelAchievements[4])
			{
				mLevelAchievements[4] = true;
				result = true;
			}
			break;
		case PENGUIN6:
			if (!mLevelAchievements[5])
			{
				mLevelAchievements[5] = true;
				result = true;
			}
			break;
		case ONLYSNOWFLAKE7:
			if (!mLevelAchievements[6])
			{
				mLevelAchievements[6] = true;
				result = true;
			}
			break;
			
		case NOCRASH8:
			if (!mLevelAchievements[7])
			{
				mLevelAchievements[7] = true;
				result = true;
			}
			break;
		case ALLRABBIT9:
			if (!mLevelAchievements[8])
			{
				mLevelAchievements[8] = true;
				result = true;
			}
			break;
		case JUMPLOWER10:
			if (!mLevelAchievements[9])
			{
				mLevelAchievements[9] = true;
				result = true;
			}
			break;
			
		case SCORE11:
			if (!mLevelAchievements[10])
			{
				mLevelAchievements[10] = true;
				result = true;
			}
			break;
		case PENGUIN12:
			if (!mLevelAchievements[11])
			{
				mLevelAchievements[11] = true;
				result = true;
			}
			break;
		case NOCRASH13:
			if (!mLevelAchievements[12])
			{
				mLevelAchievements[12] = true;
				result = true;
			}
			break;
		case SCORE14:
			if (!mLevelAchievements[13])
			{
				mLevelAchievements[13] = true;
				result = true;
			}
			break;
		case JUMPHIGHER15:
			if (!mLevelAchievements[14])
			{
				mLevelAchievements[14] = true;
				result = true;
			}
			break;
			
		case NOESKIMOS16:
			if (!mLevelAchievements[15])
			{
				mLevelAchievements[15] = true;
				result = true;
			}
			break;
			
		default:
			Gdx.app.log("Warning", "Unhandled achievement type: \"" + achievement.name() + "\"");
			break;
		}
		
		return result;
	}
	
	/**
	 * Get the most recently selected level.
	 * @return Level number.
	 */
	public static int getLastLevel()
	{
		// Defaults to level 1 when nothing was ever selected.
		return prefs.getInteger(LASTLEVEL, 1);
	}
	
	/**
	 * Set the most recently selected level.
	 * @param levelNumber Level number to set.
	 */
	public static void setLastLevel(int levelNumber)
	{
		prefs.putInteger(LASTLEVEL, levelNumber);
		prefs.flush();
	}
}
