package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import net.ellarix.snowball.components.Jump;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballJumpEvent;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

/**
 * A touch asks for a jump. The jump itself happens in process(), during a step and before physics,
 * so it stops while the game is paused. Every input method returns false, so later processors
 * still see the touch.
 */
public class JumpSystem extends EntityProcessingSystem implements InputProcessor {
	private ComponentMapper<Jump> jumpMapper;
	private ComponentMapper<OnGround> onGroundMapper;
	private ComponentMapper<Spatial> spatialMapper;
	private PhysicsSystem physicsSystem;

	private boolean inputEnabled = true;
	/** A request lives for one processing pass only. */
	private boolean jumpRequested = false;
	/** Set by LEVEL_RESET: a jump in progress ends with the attempt. */
	private boolean levelReset = false;

	public JumpSystem() {
		super(Jump.class, OnGround.class, Spatial.class);
	}

	@Override
	public void initialize() {
		jumpMapper = new ComponentMapper<Jump>(Jump.class, world);
		onGroundMapper = new ComponentMapper<OnGround>(OnGround.class, world);
		spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
		physicsSystem = world.getSystemManager().getSystem(PhysicsSystem.class);

		EventSystem.getInstance().registerListener(EventType.ENABLE_INPUT, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				inputEnabled = true;
				jumpRequested = false;
			}
		});
		EventSystem.getInstance().registerListener(EventType.DISABLE_INPUT, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				inputEnabled = false;
				jumpRequested = false;
			}
		});
		EventSystem.getInstance().registerListener(EventType.LEVEL_RESET, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				levelReset = true;
			}
		});
		// The touch that resumes the game (or any touch made while paused) does not jump.
		EventSystem.getInstance().registerListener(EventType.GAME_RESUMED, new EventListener() {
			@Override
			public void handleEvent(EventObject e) {
				jumpRequested = false;
			}
		});
	}

	@Override
	protected void process(Entity e) {
		Jump jump = jumpMapper.get(e);
		OnGround onGround = onGroundMapper.get(e);
		Spatial spatial = spatialMapper.get(e);

		if (levelReset) {
			jump.isJumping = false;
		}
		// The ground contact can last a step after take-off, so the jump ends only on the first
		// grounded pass after the entity has been seen in the air.
		if (jump.isJumping) {
			if (!onGround.isOnGround) {
				jump.hasLeftGround = true;
			} else if (jump.hasLeftGround) {
				jump.isJumping = false;
				jump.hasLeftGround = false;
			}
		}

		Body body = spatial.getBody();
		if (jumpRequested && inputEnabled && onGround.isOnGround && !jump.isJumping && body != null) {
			// Free fall in reverse: the upward speed that rises targetHeight world units, keeping
			// the x speed.
			float height = (float) jump.targetHeight * PhysicsSystem.worldToBox2D;
			Vector2 velocity = body.getLinearVelocity();
			velocity.y = (float) Math.sqrt(2f * Math.abs(physicsSystem.gravity.y) * height);
			body.setLinearVelocity(velocity);

			jump.isJumping = true;
			jump.hasLeftGround = false;

			float startHeight = spatial.getY();
			EventSystem.getInstance().raiseEvent(EventType.SNOWBALL_JUMP,
					new SnowballJumpEvent(e, startHeight, startHeight + (float) jump.targetHeight));
		}
	}

	@Override
	protected void end() {
		jumpRequested = false;
		levelReset = false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (inputEnabled) {
			jumpRequested = true;
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (inputEnabled) {
			EventSystem.getInstance().raiseEvent(EventType.TOUCH_RELEASED, new EventObject());
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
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
}
