/*
 * Rolls a ball of fixed size into placed obstacles, buildings and a kill zone on an emptied level
 * 1. It checks which events the contact listener and CollisionSystem raise, how a hit changes the
 * obstacle's collision category, and the ball's speed at the hit. roll fixes the diameter by
 * stopping growth, and events() collects what is raised. speedOn reads the speed inside the
 * listener, at the moment the event is handled. Invulnerability after a hit is either waited out
 * or set by hand, so each rule is tested on its own.
 */
package net.ellarix.snowball.systems.physics;

import static net.ellarix.snowball.systems.event.EventSystem.EventType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.artemis.Entity;

import java.util.List;

import org.junit.Test;

import net.ellarix.snowball.DeviceTest;
import net.ellarix.snowball.components.Growth;
import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.LimitSpeed;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.gui.EndLevelFrame;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.physics.PhysicsSystem.CollisionCategory;

/** The squash and hit rules of PhysicsSystem's contact listener and what CollisionSystem does with them. */
public class CollisionRulesTest extends DeviceTest
{
	/** Starts an empty level 1 with a ball of that size that does not grow. */
	private void roll(float diameter)
	{
		menu("1.0");
		preview(emptied(1));
		snowball().getComponent(Growth.class).growthRate = 0;
		ball().setWidth(diameter);
	}

	private Invulnerability invulnerability()
	{
		return snowball().getComponent(Invulnerability.class);
	}

	private static short category(Entity e)
	{
		// The category bits of the body's first fixture, which a hit changes.
		return e.getComponent(Spatial.class).getBody().getFixtureList().get(0).getFilterData().categoryBits;
	}

	/** The ball's speed once the game has handled the event. */
	private float[] speedOn(EventType type)
	{
		float[] speed = { -1 };
		// The speed is read inside the listener, before later frames change it; the value stays -1
		// if the event never comes.
		EventSystem.getInstance().registerListener(type, e -> speed[0] = ball().getBody().getLinearVelocity().len());
		return speed;
	}

	@Test
	public void obstacleIsSquashedOnlyByABallTallerThanNineTenthsOfItElseHits()
	{
		roll(50);
		// A 50 ball against a 55 yeti: 50 is above 9/10 of 55 (49.5), so the ball squashes it and
		// the yeti is deactivated.
		Entity yeti = place("YETI", 150, 40, 55);
		List<EventType> seen = events();
		rollTo(yeti.getComponent(Spatial.class).getX() + 100);
		assertTrue(seen.toString(), seen.contains(OBSTACLE_COLLISION) && seen.contains(OBSTACLE_SQUASHED) && !seen.contains(OBSTACLE_HIT));
		assertFalse(yeti.isActive());

		// The squash grew the ball, so it is set back to 50 for the next case.
		ball().setWidth(50);
		// Against 56, 9/10 is 50.4, above 50, so this yeti hits: it stays active, the ball turns
		// invulnerable at speed 1, and the yeti's category becomes OBJECT_HIT.
		Entity big = place("YETI", 150, 40, 56);
		seen = events();
		float[] speed = speedOn(OBSTACLE_HIT);
		rollTo(big.getComponent(Spatial.class).getX() + 100);
		assertTrue(seen.toString(), seen.contains(OBSTACLE_HIT) && !seen.contains(OBSTACLE_SQUASHED));
		assertTrue(big.isActive() && invulnerability().isInvulnerable);
		assertEquals(CollisionCategory.OBJECT_HIT.bits, category(big));
		assertEquals(1, speed[0], 1e-4f);

		// Met while the ball is still invulnerable, an eskimo is collided with but does not hit.
		seen = meet("ESKIMO", 40, 80);
		assertTrue(seen.toString(), seen.contains(OBSTACLE_COLLISION) && !seen.contains(OBSTACLE_HIT));
		until("the end of the invulnerability", 3, () -> !invulnerability().isInvulnerable);
		seen = meet("SIGN", 40, 80);
		// A sign too tall to squash does not hit either; a sign of the ball's own height is
		// squashed.
		assertTrue(seen.toString(), seen.contains(OBSTACLE_COLLISION) && !seen.contains(OBSTACLE_HIT) && !seen.contains(OBSTACLE_SQUASHED));
		ball().setWidth(50);
		seen = meet("SIGN", 40, 50);
		assertTrue(seen.toString(), seen.contains(OBSTACLE_SQUASHED));
	}

	@Test
	public void snowflakesAreAlwaysSquashedRocksAndGroomersAlwaysHit()
	{
		roll(50);
		// A snowflake taller than the ball is still squashed, and it raises SNOWFLAKE_SQUASHED as
		// well.
		List<EventType> seen = meet("SNOWFLAKE", 40, 200);
		assertTrue(seen.toString(), seen.contains(OBSTACLE_SQUASHED) && seen.contains(SNOWFLAKE_SQUASHED) && !seen.contains(OBSTACLE_HIT));
		ball().setWidth(160);
		// A rock only a sixteenth of the 160 ball's height still hits.
		seen = meet("ROCK", 40, 10);
		assertTrue(seen.toString(), seen.contains(OBSTACLE_HIT) && !seen.contains(OBSTACLE_SQUASHED));
		// Right after the rock, invulnerability keeps the groomer from hitting; once it ends, the
		// groomer hits.
		seen = meet("SNOWGROOMER", 40, 10);
		assertFalse(seen.toString(), seen.contains(OBSTACLE_HIT));
		until("the end of the invulnerability", 3, () -> !invulnerability().isInvulnerable);
		seen = meet("SNOWGROOMER", 40, 10);
		assertTrue(seen.toString(), seen.contains(OBSTACLE_HIT) && !seen.contains(OBSTACLE_SQUASHED));
	}

	@Test
	public void buildingsFallOnlyToAStrictlyTallerBallAndOtherwiseStopIt()
	{
		roll(50);
		// A 49 house falls to a 50 ball.
		List<EventType> seen = meet("HOUSE", 40, 49);
		ball().setWidth(50);
		assertTrue(seen.toString(), seen.contains(BUILDING_COLLISION) && seen.contains(BUILDING_SQUASHED) && !seen.contains(BUILDING_HIT));
		// The ball is forced invulnerable, yet a house of equal height 50 is not strictly shorter,
		// so it hits regardless: it stops the ball dead (speed 0) and becomes OBJECT_HIT.
		invulnerability().isInvulnerable = true;
		Entity house = place("HOUSE", 150, 40, 50);
		seen = events();
		float[] speed = speedOn(BUILDING_HIT);
		rollTo(house.getComponent(Spatial.class).getX() + 100);
		assertTrue(seen.toString(), seen.contains(BUILDING_HIT) && !seen.contains(BUILDING_SQUASHED));
		assertEquals(0, speed[0], 0);
		assertEquals(CollisionCategory.OBJECT_HIT.bits, category(house));
	}

	@Test
	public void killZoneKillsTheBallAndEndsTheLevelLost()
	{
		roll(50);
		Entity zone = place("KILL", 150, 100, 100);
		List<EventType> seen = events();
		until("the end frame", 5, () -> !widgets(EndLevelFrame.class).isEmpty());
		// The kill raises the zone hit, the death and LEVEL_LOST, marks the ball SNOWBALL_DEAD,
		// switches off the speed limits and shows the failed-level frame.
		assertTrue(seen.toString(), seen.contains(KILL_ZONE_HIT) && seen.contains(SNOWBALL_KILLED) && seen.contains(LEVEL_LOST));
		assertEquals(CollisionCategory.SNOWBALL_DEAD.bits, category(snowball()));
		assertFalse(snowball().getComponent(LimitSpeed.class).isActive);
		assertEquals("Level 1 Failed!", widgets(EndLevelFrame.class).get(0).getTitle());
		assertShows("Label \"Better luck next time\"", device.screenText());
	}
}
