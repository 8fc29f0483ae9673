package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;
import com.badlogic.gdx.math.Vector2;

import net.ellarix.snowball.components.GravityIncrease;
import net.ellarix.snowball.components.Jump;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballEvent;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

/**
 * Lets the player throw the snowball back to the ground: a touch released during a jump engages
 * high gravity timerThreshold seconds later if the ball is still in the air. The world gravity is
 * then pulled down by force (world units/s²) until the ball lands or the level resets.
 */
public class HighGravitySystem extends EntityProcessingSystem {
	private ComponentMapper<GravityIncrease> gravityMapper;
	private ComponentMapper<OnGround> onGroundMapper;
	private ComponentMapper<Jump> jumpMapper;
	private PhysicsSystem physicsSystem;

	/** The level's gravity, captured at every reset. */
	private Vector2 normalGravity = new Vector2();
	private Vector2 highGravity = new Vector2();
	/** Set by TOUCH_RELEASED, handled by the next processing pass. */
	private boolean touchReleased = false;

	public HighGravitySystem() {
		super(GravityIncrease.class, OnGround.class, Jump.class);
	}

	@Override
	public void initialize() {
		gravityMapper = new ComponentMapper<GravityIncrease>(GravityIncrease.class, world);
		onGroundMapper = new ComponentMapper<OnGround>(OnGround.class, world);
		jumpMapper = new ComponentMapper<Jump>(Jump.class, world);
		physicsSystem = world.getSystemManager().getSystem(PhysicsSystem.class);
		normalGravity.set(physicsSystem.gravity);

		EventSystem.getInstance().registerListener(EventType.TOUCH_RELEASED, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				touchReleased = true;
			}
		});
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_TOUCHED_GROUND, new EventListener() {
			@Override
			public void handleEvent(EventObject event) {
				SnowballEvent e = (SnowballEvent) event;
				GravityIncrease gravity = gravityMapper.get(e.snowball);
				if (gravity != null) {
					if (gravity.isEngaged) {
						physicsSystem.setGravity(normalGravity);
					}
					gravity.reset();
				}
			}
		});
		// Raised after GameScreen.reset has set the level's gravity.
		EventSystem.getInstance().registerListener(EventType.LEVEL_RESET, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				normalGravity.set(physicsSystem.gravity);
				touchReleased = false;
			}
		});
	}

	@Override
	protected void process(Entity e) {
		GravityIncrease gravity = gravityMapper.get(e);
		OnGround onGround = onGroundMapper.get(e);
		Jump jump = jumpMapper.get(e);

		// The landing (SNOWBALL_TOUCHED_GROUND) cancels a pending engage.
		if (touchReleased && gravity.isActive && jump.isJumping && !gravity.isPending && !gravity.isEngaged) {
			gravity.isPending = true;
			gravity.timer = 0f;
		}

		if (gravity.isPending) {
			gravity.timer += world.getDelta() / 1000f;
			if (gravity.timer >= gravity.timerThreshold) {
				gravity.isPending = false;
				if (!onGround.isOnGround) {
					gravity.isEngaged = true;
					highGravity.set(normalGravity.x, normalGravity.y - gravity.force * PhysicsSystem.worldToBox2D);
					physicsSystem.setGravity(highGravity);
					EventSystem.getInstance().raiseEvent(EventType.HIGH_GRAVITY_START, new SnowballEvent(e));
				}
			}
		}
	}

	@Override
	protected void end() {
		touchReleased = false;
	}
}
