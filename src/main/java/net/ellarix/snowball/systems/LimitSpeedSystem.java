package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.LimitSpeed;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballEvent;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

/**
 * While active, keeps the x speed at least minSpeed and caps the total speed at maxSpeed (world
 * units/s, so scaled by 0.01). The minimum is skipped while invulnerable, so that
 * AccelerationSystem can ramp the speed back up after a hit. The snowball's limit starts when it
 * first touches the ground and stops with the town sequence or when it is killed.
 */
public class LimitSpeedSystem extends EntityProcessingSystem {
	private ComponentMapper<LimitSpeed> limitSpeedMapper;
	private ComponentMapper<Spatial> spatialMapper;
	private ComponentMapper<Invulnerability> invulMapper;

	public LimitSpeedSystem() {
		super(LimitSpeed.class, Spatial.class);
	}

	@Override
	public void initialize() {
		limitSpeedMapper = new ComponentMapper<LimitSpeed>(LimitSpeed.class, world);
		spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
		invulMapper = new ComponentMapper<Invulnerability>(Invulnerability.class, world);

		EventSystem.getInstance().registerListener(EventType.SNOWBALL_FIRST_TOUCHED_GROUND, new EventListener() {
			@Override
			public void handleEvent(EventObject event) {
				setActive(((SnowballEvent) event).snowball, true);
			}
		});
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_KILLED, new EventListener() {
			@Override
			public void handleEvent(EventObject event) {
				setActive(((SnowballEvent) event).snowball, false);
			}
		});
		// Carries no entity, so the snowball is found by its tag.
		EventSystem.getInstance().registerListener(EventType.TOWN_SEQUENCE_START, new EventListener() {
			@Override
			public void handleEvent(EventObject event) {
				setActive(world.getTagManager().getEntity("SNOWBALL"), false);
			}
		});
	}

	private void setActive(Entity e, boolean isActive) {
		LimitSpeed limitSpeed = (e != null) ? limitSpeedMapper.get(e) : null;
		if (limitSpeed != null) {
			limitSpeed.isActive = isActive;
		}
	}

	@Override
	protected void process(Entity e) {
		LimitSpeed limitSpeed = limitSpeedMapper.get(e);
		Body body = spatialMapper.get(e).getBody();

		if (limitSpeed.isActive && body != null) {
			Invulnerability invul = invulMapper.get(e);
			Vector2 velocity = body.getLinearVelocity();
			float minSpeed = (float) limitSpeed.minSpeed * PhysicsSystem.worldToBox2D;
			float maxSpeed = (float) limitSpeed.maxSpeed * PhysicsSystem.worldToBox2D;
			boolean changed = false;

			if ((invul == null || !invul.isInvulnerable) && velocity.x < minSpeed) {
				velocity.x = minSpeed;
				changed = true;
			}
			// The cap comes last, so it holds whatever happened before.
			float speed = velocity.len();
			if (speed > maxSpeed && speed > 0f) {
				velocity.scl(maxSpeed / speed);
				changed = true;
			}

			if (changed) {
				body.setLinearVelocity(velocity);
			}
		}
	}
}
