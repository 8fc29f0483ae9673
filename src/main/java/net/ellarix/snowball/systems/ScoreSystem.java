/*
 * Keeps the per-level score and counters and checks achievements, all from event listeners
 * registered in initialize; the per-frame hooks do nothing. Points, hits, jumps, buildings and
 * squashed counts per collision group build up as events arrive. calculateTotals fills the level's
 * snowflake, rabbit and eskimo totals, which the snowflake bonus and some level-won checks compare
 * against. LEVEL_START supplies the level number that the penguin and level-won achievements need,
 * and LEVEL_RESET clears the counters. Achievements are persisted through Settings and announced
 * with an ACHIEVEMENT_UNLOCKED event.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.utils.ImmutableBag;

import java.util.HashMap;
import java.util.Map;

import net.ellarix.snowball.Settings;
import net.ellarix.snowball.Settings.Achievement;
import net.ellarix.snowball.components.Score;
import net.ellarix.snowball.components.Type;
import net.ellarix.snowball.config.Level;
import net.ellarix.snowball.config.ObstacleNode;
import net.ellarix.snowball.systems.CollisionSystem.CollisionType;
import net.ellarix.snowball.systems.event.AchievementEvent;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.LevelEvent;
import net.ellarix.snowball.systems.event.SnowballCollisionEvent;

public class ScoreSystem extends EntitySystem {
	/**
	 * Added once each time ALL_SNOWFLAKES_SQUASHED is handled.
	 */
	public static final int ALL_SNOWFLAKES_POINT_BONUS = 1000;
	
	private ComponentMapper<Score> scoreMapper;
	private ComponentMapper<Type> typeMapper;
	
	/**
	 * Sums the Score points of squashed obstacles, plus 500 per building and the snowflake bonus.
	 */
	private int mTotalPoints;
	private int mTotalJumps;
	private int mBuildingsSquashed;
	private int mTotalHits;
	
	private int mTotalSnowflakes;
	private int mTotalRabbits;
	private int mTotalEskimos;
	
	// Used to keep track of achievements...
	private Map<CollisionType, Integer> mSquashedCounts;
	/**
	 * Null until a LEVEL_START carrying a LevelEvent arrives; reset leaves it as it is.
	 */
	private Integer mLevelNumber;
	
	@Override
	public void initialize() {
		scoreMapper = new ComponentMapper<Score>(Score.class, world);
		typeMapper = new ComponentMapper<Type>(Type.class, world);
		mSquashedCounts = new HashMap<CollisionType, Integer>();
		registerListener();
	}
	
	/**
	 * Adds to the current totals rather than replacing them, so it belongs after a reset; types
	 * are matched by prefix and other node types are not counted.
	 */
	public void calculateTotals(Level level) {
		for (ObstacleNode node : level.obstacles) {
			if (node.type.startsWith("SNOWFLAKE")) {
				mTotalSnowflakes++;
			} else if (node.type.startsWith("RABBIT")) {
				mTotalRabbits++;
			} else if (node.type.startsWith("ESKIMO")) {
				mTotalEskimos++;
			}
		}
	}
	
	private void registerListener() {
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_SQUASHED, new EventListener() {
			@Override
			public void handleEvent(EventObject event) {
				SnowballCollisionEvent e = (SnowballCollisionEvent) event;
				// entityB is the squashed obstacle; without both a Type and a Score, nothing is
				// counted or scored.
				Type type = typeMapper.get(e.entityB);
				Score score = scoreMapper.get(e.entityB);
				
				if (type != null && score != null) {
					mTotalPoints += score.points;
					
					CollisionType group = type.getGroup();
					if (group != null) {
						// A group seen for the first time starts at 0, so the first squash stores
						// 1.
						Integer count = mSquashedCounts.get(group);
						if (count == null) {
							count = 0;
						}
						mSquashedCounts.put(group, count + 1);
					}
					
					// Handle achievements...
					if (group == CollisionType.RABBIT) {
						// Reading the state before the persistent counter is bumped means the
						// event fires only on the squash that crosses the threshold, not on later
						// ones.
						boolean unlockedAlready = Settings.isAchievementUnlocked(Achievement.RABBIT1000);
						Settings.addSquashedRabbit();
						if (!unlockedAlready && Settings.isAchievementUnlocked(Achievement.RABBIT1000)) {
							Settings.flushAchievements();
							EventSystem.getInstance().raiseEvent(EventType.ACHIEVEMENT_UNLOCKED,
									new AchievementEvent(Achievement.RABBIT1000));
						}
					} else if (group == CollisionType.ESKIMO) {
						boolean unlockedAlready = Settings.isAchievementUnlocked(Achievement.ESKIMO500);
						Settings.addSquashedEskimo();
						if (!unlockedAlready && Settings.isAchievementUnlocked(Achievement.ESKIMO500)) {
							Settings.flushAchievements();
							EventSystem.getInstance().raiseEvent(EventType.ACHIEVEMENT_UNLOCKED,
									new AchievementEvent(Achievement.ESKIMO500));
						}
					} else if (group == CollisionType.YETI) {
						boolean unlockedAlready = Settings.isAchievementUnlocked(Achievement.YETI250);
						Settings.addSquashedYeti();
						if (!unlockedAlready && Settings.isAchievementUnlocked(Achievement.YETI250)) {
							Settings.flushAchievements();
							EventSystem.getInstance().raiseEvent(EventType.ACHIEVEMENT_UNLOCKED,
									new AchievementEvent(Achievement.YETI250));
						}
					} else if (group == CollisionType.PENGUIN && mLevelNumber != null) {
						// Squashing any penguin on level 2, 6 or 12 unlocks that level's
						// achievement. A preview has no level number.
						if (mLevelNumber == 2) {
							unlock(Achievement.PENGUIN2);
						} else if (mLevelNumber == 6) {
							unlock(Achievement.PENGUIN6);
						} else if (mLevelNumber == 12) {
							unlock(Achievement.PENGUIN12);
						}
					}
				}
			}
		});
		
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_HIT, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				mTotalHits++;
			}
		});
		
		EventSystem.getInstance().registerListener(EventType.SNOWFLAKE_SQUASHED, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				// Relies on the SNOWFLAKE count kept by the OBSTACLE_SQUASHED handler; with 3
				// snowflakes in the level, the bonus event is raised when that count reaches 3.
				// The total must be positive, so a level without snowflakes never raises it.
				if (getSquashedCount(CollisionType.SNOWFLAKE) == getTotalSnowflakes()
						&& getTotalSnowflakes() > 0) {
					EventSystem.getInstance().raiseEvent(EventType.ALL_SNOWFLAKES_SQUASHED, new EventObject());
				}
			}
		});
		
		EventSystem.getInstance().registerListener(EventType.BUILDING_SQUASHED, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				// Buildings score a flat 500 regardless of any Score component.
				mTotalPoints+=500;
				mBuildingsSquashed++;
				// Check for achievement
				boolean unlockedAlready = Settings.isAchievementUnlocked(Achievement.BUILDING100);
				Settings.addSquashedBuilding();
				if (!unlockedAlready && Settings.isAchievementUnlocked(Achievement.BUILDING100)) {
					Settings.flushAchievements();
					EventSystem.getInstance().raiseEvent(EventType.ACHIEVEMENT_UNLOCKED,
							new AchievementEvent(Achievement.BUILDING100));
				}
			}
		});
		
		EventSystem.getInstance().registerListener(EventType.LEVEL_RESET, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				// Clears the level totals as well, so the snowflake check stays off until
				// calculateTotals runs again.
				reset();
			}
		});
		
		EventSystem.getInstance().registerListener(EventType.LEVEL_START, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				if (e instanceof LevelEvent) {
					LevelEvent event = (LevelEvent) e;
					mLevelNumber = event.levelNumber;
				}
			}
		});
		
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_JUMP, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				mTotalJumps++;
			}
		});
		
		EventSystem.getInstance().registerListener(EventType.ALL_SNOWFLAKES_SQUASHED, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				// The bonus is added even without a level number; only the saved per-level flag
				// and its achievement need one.
				mTotalPoints += ALL_SNOWFLAKES_POINT_BONUS;
				
				// The flag is stored at most once per level, so the achievement event is raised
				// only the first time every snowflake on that level is collected.
				if (mLevelNumber != null && !Settings.areAllSnowflakesRetrieved(mLevelNumber)) {
					Settings.setAllSnowflakesRetrived(mLevelNumber);
				
					Achievement achievement = Settings.getSnowflakeAchievement(mLevelNumber);
					// The event is raised only if Settings reports the mapped achievement as
					// unlocked once the flag is stored.
					if (Settings.isAchievementUnlocked(achievement)) {
						Settings.flushAchievements();
						EventSystem.getInstance().raiseEvent(EventType.ACHIEVEMENT_UNLOCKED,
								new AchievementEvent(achievement));
					}
				}
			}
		});
		
		// Handle common achievements...
		EventSystem.getInstance().registerListener(EventType.LEVEL_WON, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				if (mLevelNumber != null) {
					// Each level number appears in only one branch, so at most one achievement is
					// checked per win.
					if (mLevelNumber == 1 && getTotalPoints() >= 5350) {
						unlock(Achievement.SCORE1);
					} else if (mLevelNumber == 5 && getTotalPoints() >= 5850) {
						unlock(Achievement.SCORE5);
					} else if (mLevelNumber == 11 && getTotalPoints() >= 6000) {
						unlock(Achievement.SCORE11);
					} else if (mLevelNumber == 14 && getTotalPoints() >= 6000) {
						unlock(Achievement.SCORE14);
					} else if (mLevelNumber == 3 && getTotalHits() == 0) {
						unlock(Achievement.NOCRASH3);
					} else if (mLevelNumber == 8 && getTotalHits() == 0) {
						unlock(Achievement.NOCRASH8);
					} else if (mLevelNumber == 13 && getTotalHits() == 0) {
						unlock(Achievement.NOCRASH13);
					} else if (mLevelNumber == 4 && getSquashedCount(CollisionType.RABBIT) == 0) {
						unlock(Achievement.NORABBIT4);
					} else if (mLevelNumber == 10 && getTotalJumps() <= 25) {
						unlock(Achievement.JUMPLOWER10);
					} else if (mLevelNumber == 15 && getTotalJumps() >= 100) {
						unlock(Achievement.JUMPHIGHER15);
					} else if (mLevelNumber == 16 && getSquashedCount(CollisionType.ESKIMO) == 0) {
						unlock(Achievement.NOESKIMOS16);
					} else if (mLevelNumber == 9 && getTotalRabbits() == getSquashedCount(CollisionType.RABBIT)) {
						unlock(Achievement.ALLRABBIT9);
					} else if (mLevelNumber == 7 && getSquashedCount(CollisionType.SNOWFLAKE) == getTotalSnowflakes()) {
						// Besides collecting every snowflake, the win must not have squashed any
						// obstacle of another group.
						boolean onlySnowflakes = true;
						
						for (Map.Entry<CollisionType, Integer> pair : mSquashedCounts.entrySet()) {
							if (pair.getKey() != CollisionType.SNOWFLAKE && pair.getValue() != 0 && pair.getValue() != null) {
								onlySnowflakes = false;
							}
						}
						
						if (onlySnowflakes) {
							unlock(Achievement.ONLYSNOWFLAKE7);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Persists, flushes and announces an achievement only the first time, so repeated wins raise
	 * no duplicate events.
	 */
	private void unlock(Achievement achievement) {
		if (!Settings.isAchievementUnlocked(achievement)) {
			Settings.unlockAchievement(achievement);
			Settings.flushAchievements();
			EventSystem.getInstance().raiseEvent(EventType.ACHIEVEMENT_UNLOCKED,
					new AchievementEvent(achievement));
		}
	}
	
	public int getTotalPoints() {
		return mTotalPoints;
	}
	
	public int getTotalJumps() {
		return mTotalJumps;
	}
	
	public int getBuildingsSquashed() {
		return mBuildingsSquashed;
	}
	
	public int getTotalHits() {
		return mTotalHits;
	}
	
	public int getTotalSnowflakes() {
		return mTotalSnowflakes;
	}
	
	public int getTotalRabbits() {
		return mTotalRabbits;
	}
	
	public int getTotalEskimos() {
		return mTotalEskimos;
	}
	
	/**
	 * Groups never squashed since the last reset report 0.
	 */
	public int getSquashedCount(CollisionType type) {
		if (mSquashedCounts.containsKey(type)) {
			Integer count = mSquashedCounts.get(type);
			if (count == null) {
				count = 0;
			}
			return count.intValue();
		}
		
		return 0;
	}
	
	public void reset() {
		mTotalPoints = 0;
		mSquashedCounts.clear();
		mTotalJumps = 0;
		mBuildingsSquashed = 0;
		mTotalHits = 0;
		mTotalSnowflakes = 0;
		mTotalRabbits = 0;
		mTotalEskimos = 0;
	}

	@Override
	protected void processEntities(ImmutableBag<Entity> entities) {
	}

	@Override
	protected boolean checkProcessing() {
		// Returning true keeps the system active even though all its work happens in listeners.
		return true;
	}
}
