package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;
import com.badlogic.gdx.physics.box2d.Body;

import net.ellarix.snowball.components.Growth;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.components.Type;
import net.ellarix.snowball.systems.CollisionSystem.CollisionType;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballCollisionEvent;

/**
 * Changes the snowball's diameter (its Spatial width, in world units). It grows while rolling on
 * the ground, faster when small and fast, grows by obstacleSquashed for each obstacle squashed and
 * shrinks by obstacleHit for each obstacle hit, always staying within [minDiameter, maxDiameter].
 * Collision events arrive during the Box2D step, so the listeners only count them and the body is
 * resized in process().
 */
public class GrowthSystem extends EntityProcessingSystem {
	private ComponentMapper<Growth> growthMapper;
	private ComponentMapper<Spatial> spatialMapper;
	private ComponentMapper<OnGround> onGroundMapper;
	private ComponentMapper<Type> typeMapper;

	public GrowthSystem() {
		super(Growth.class, Spatial.class);
	}

	@Override
	public void initialize() {
		growthMapper = new ComponentMapper<Growth>(Growth.class, world);
		spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
		onGroundMapper = new ComponentMapper<OnGround>(OnGround.class, world);
		typeMapper = new ComponentMapper<Type>(Type.class, world);

		EventSystem.getInstance().registerListener(EventType.OBSTACLE_SQUASHED, new EventListener() {
			@Override
			public void handleEvent(EventObject event) {
				SnowballCollisionEvent e = (SnowballCollisionEvent) event;
				Growth growth = growthMapper.get(e.snowball);
				Type type = typeMapper.get(e.entityB);
				// Snowflakes are collected, not rolled up.
				if (growth != null && (type == null || type.getGroup() != CollisionType.SNOWFLAKE)) {
					growth.pendingSquashed++;
				}
			}
		});
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_HIT, new EventListener() {
			@Override
			public void handleEvent(EventObject event) {
				SnowballCollisionEvent e = (SnowballCollisionEvent) event;
				Growth growth = growthMapper.get(e.snowball);
				if (growth != null) {
					growth.pendingHits++;
				}
			}
		});
	}

	@Override
	protected void process(Entity e) {
		Growth growth = growthMapper.get(e);
		Spatial spatial = spatialMapper.get(e);
		OnGround onGround = onGroundMapper.get(e);

		float diameter = spatial.getWidth();
		// Nothing to do until the level has set the growth limits.
		if (diameter <= 0f || growth.maxDiameter <= 0f) {
			return;
		}
		float newDiameter = diameter;

		// dD/dt = growthRate * speed (m/s) * minDiameter / D, in world units per second.
		Body body = spatial.getBody();
		if (body != null && onGround != null && onGround.isOnGround) {
			float speed = body.getLinearVelocity().len();
			float seconds = world.getDelta() / 1000f;
			newDiameter += growth.growthRate * speed * (growth.minDiameter / diameter) * seconds;
		}

		for (; growth.pendingSquashed > 0; growth.pendingSquashed--) {
			newDiameter *= 1f + growth.obstacleSquashed;
		}
		for (; growth.pendingHits > 0; growth.pendingHits--) {
			newDiameter *= 1f - growth.obstacleHit;
		}

		newDiameter = Math.max(growth.minDiameter, Math.min(growth.maxDiameter, newDiameter));
		// The width read back from the body is not exact, so tiny differences are ignored.
		if (Math.abs(newDiameter - diameter) > 0.001f) {
			spatial.setWidth(newDiameter);
		}
	}
}
