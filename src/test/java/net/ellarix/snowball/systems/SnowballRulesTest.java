package net.ellarix.snowball.systems;

import static net.ellarix.snowball.systems.event.EventSystem.EventType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;

import java.util.List;

import org.junit.Test;

import net.ellarix.snowball.DeviceTest;
import net.ellarix.snowball.components.Growth;
import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.Jump;
import net.ellarix.snowball.components.LimitSpeed;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballJumpEvent;

/** The rules of the snowball's growth, jump, invulnerability, high gravity and speed limits, in a running level. */
public class SnowballRulesTest extends DeviceTest
{
	private void roll()
	{
		menu("1.0");
		preview(emptied(1));
	}

	private float gravity()
	{
		return game().getPhysicsSystem().gravity.y;
	}

	private void land()
	{
		OnGround onGround = snowball().getComponent(OnGround.class);
		Jump jump = snowball().getComponent(Jump.class);
		until("the landing", 10, () -> onGround.isOnGround && !jump.isJumping);
	}

	@Test
	public void growthFollowsRollingSquashesAndHitsWithinItsLimits()
	{
		roll();
		Growth growth = snowball().getComponent(Growth.class);
		float before = ball().getWidth();
		device.frames(1);
		float speed = ball().getBody().getLinearVelocity().len();
		// Rolling growth over one frame adds 2·speed·50/width·0.016 to the width; for example,
		// width 50 at speed 5.5 gains 0.176.
		assertEquals(before + 2 * speed * 50 / before * 0.016f, ball().getWidth(), 0.01f);
		device.tap(400, 240);
		device.frames(5);
		float flying = ball().getWidth();
		device.waitSeconds(0.3f);
		// No growth in the air: 0.3 s of flight leaves the width unchanged.
		assertEquals(flying, ball().getWidth(), 0);
		land();

		// Rolling growth is stopped so only collisions change the width from here on.
		growth.growthRate = 0;
		ball().setWidth(60);
		meet("YETI", 30, 30);
		// A squashed yeti adds a fifth of the width (60 → 72); a snowflake adds nothing.
		assertEquals(72, ball().getWidth(), 0.01f);
		meet("SNOWFLAKE", 30, 30);
		assertEquals(72, ball().getWidth(), 0.01f);
		ball().setWidth(150);
		meet("YETI", 30, 30);
		// From 150, a yeti brings the width only to 160 rather than 180, the upper limit.
		assertEquals(160, ball().getWidth(), 0.01f);
		meet("ROCK", 30, 30);
		// A rock takes a fifth off (160 → 128) and leaves the ball invulnerable.
		assertEquals(128, ball().getWidth(), 0.01f);
		// Invulnerability is cleared so the next rock counts; from 55 the width stops at the lower
		// limit of 50 instead of 44.
		snowball().getComponent(Invulnerability.class).isInvulnerable = false;
		ball().setWidth(55);
		meet("ROCK", 30, 30);
		assertEquals(50, ball().getWidth(), 0.01f);
	}

	@Test
	public void jumpsOnlyFromTheGroundOneAtATimeWhileInputIsOn()
	{
		roll();
		float[] jump = new float[2];
		// Captures the body's vertical speed and the jump's height span at the moment the jump is
		// announced.
		EventSystem.getInstance().registerListener(SNOWBALL_JUMP, e -> {
			jump[0] = ball().getBody().getLinearVelocity().y;
			jump[1] = ((SnowballJumpEvent) e).targetHeight - ((SnowballJumpEvent) e).startHeight;
		});
		device.tap(400, 240);
		// The launch speed is sqrt(2·g·h) with g 1.5 and h 1.9 (the 190 span over 100), about
		// 1.688.
		assertEquals(Math.sqrt(2 * 1.5 * 1.9), jump[0], 1e-4);
		assertEquals(190, jump[1], 1e-4);
		device.waitSeconds(0.2f);
		device.tap(400, 240);
		// A second tap 0.2 s later, while still in the air, adds no jump.
		assertEquals(1, game().getScoreSystem().getTotalJumps());
		land();
		// While input is disabled, a tap on the ground does nothing; once re-enabled, the next tap
		// jumps.
		EventSystem.getInstance().raiseEvent(DISABLE_INPUT, new EventObject());
		device.tap(400, 240);
		device.frames(2);
		assertEquals(1, game().getScoreSystem().getTotalJumps());
		EventSystem.getInstance().raiseEvent(ENABLE_INPUT, new EventObject());
		device.tap(400, 240);
		assertEquals(2, game().getScoreSystem().getTotalJumps());

		tap(themed("/pausebutton"));
		tap(themed("/retrybutton"));
		device.tap(400, 240);
		device.waitSeconds(0.3f);
		device.tap(400, 240);
		// A retry resets the jump count to 0, and the two taps just after it add no jump.
		assertEquals(0, game().getScoreSystem().getTotalJumps());
	}

	@Test
	public void highGravityNeedsAReleaseStillInTheAirAfterItsTimerAndEndsWithTheAttempt()
	{
		roll();
		List<EventType> seen = events();
		device.down(400, 240);
		device.waitSeconds(1);
		// Holding the touch for a second leaves gravity at its normal -1.5.
		assertEquals(-1.5f, gravity(), 0);
		device.up();
		device.waitSeconds(0.3f);
		assertEquals(-1.5f, gravity(), 0);
		device.waitSeconds(0.1f);
		// After the release, gravity stays at -1.5 for 0.3 s; within 0.1 s more it becomes -2.25,
		// one and a half times normal, and HIGH_GRAVITY_START is raised.
		assertEquals(-2.25f, gravity(), 1e-5f);
		assertTrue(seen.contains(HIGH_GRAVITY_START));
		tap(themed("/pausebutton"));
		tap(themed("/retrybutton"));
		// A retry restores -1.5, and a plain tap afterwards does not bring high gravity back.
		assertEquals(-1.5f, gravity(), 0);
		device.tap(400, 240);
		device.waitSeconds(0.5f);
		assertEquals(-1.5f, gravity(), 0);
	}

	@Test
	public void speedStaysWithinItsLimitsSaveTheMinimumWhileInvulnerable()
	{
		roll();
		Body body = ball().getBody();
		body.setLinearVelocity(20, -5);
		device.frames(1);
		// A speed above the maximum is cut to 12 in one frame; (20, -5) has a speed of about 20.6.
		assertEquals(12, body.getLinearVelocity().len(), 1e-4f);
		body.setLinearVelocity(1, 0);
		device.frames(1);
		// A speed below the minimum is raised to 5.5 along x.
		assertEquals(5.5f, body.getLinearVelocity().x, 1e-4f);

		Invulnerability invul = snowball().getComponent(Invulnerability.class);
		float[] ended = { -1 };
		EventSystem.getInstance().registerListener(SNOWBALL_VINCIBLE, e -> ended[0] = invul.timer);
		meet("ROCK", 30, 30);
		// Just after a rock hit, the ball is invulnerable and its timer is under 1.
		assertTrue(invul.isInvulnerable && invul.timer < 1);
		body.setLinearVelocity(1, 0);
		device.frames(1);
		// While the ball is invulnerable, the minimum is scaled by the timer; for example, 5.5 ×
		// 0.5 = 2.75 at timer 0.5.
		assertEquals(5.5f * invul.timer, body.getLinearVelocity().x, 0.01f);
		until("the end of the invulnerability", 3, () -> !invul.isInvulnerable);
		// The timer counts up, and SNOWBALL_VINCIBLE is raised when it reaches 2, within one
		// frame.
		assertEquals(2, ended[0], 0.017f);

		tap(themed("/pausebutton"));
		tap(themed("/retrybutton"));
		device.tap(400, 240);
		device.waitSeconds(0.5f);
		// After a retry the limits are off and the ball has no x speed until it first touches the
		// ground; one frame later the limits apply again.
		assertFalse(snowball().getComponent(LimitSpeed.class).isActive);
		assertEquals(0, body.getLinearVelocity().x, 0);
		until("the first touch of the ground", 3, () -> snowball().getComponent(OnGround.class).isOnGround);
		device.frames(1);
		assertTrue(snowball().getComponent(LimitSpeed.class).isActive && body.getLinearVelocity().x >= 5.5f);
	}
}
