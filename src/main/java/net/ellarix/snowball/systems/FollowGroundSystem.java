/*
 * Snaps entities with an active FollowGround component onto the ground below them by casting a
 * long downward ray through the Box2D world. The ray callback is created from PhysicsSystem on
 * LEVEL_START, and until then process does nothing. Jump and left-ground events turn following off
 * for the event's snowball, and touched-ground events turn it back on, so an airborne snowball is
 * left to the physics simulation.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;
import com.badlogic.gdx.math.Vector2;

import net.ellarix.snowball.components.FollowGround;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.SnowballEvent;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

public class FollowGroundSystem extends EntityProcessingSystem {
  /**
   * A single callback is shared by every entity. It is reset after each cast so results do not
   * carry over from one entity to the next.
   */
  private PhysicsSystem.GroundRaycast raycastCallback;

  private ComponentMapper<FollowGround> followGroundMapper;
  private ComponentMapper<Spatial> spatialMapper;

  private Vector2 rayStart = new Vector2();
  private Vector2 rayEnd = new Vector2();

  public FollowGroundSystem() {
    super(FollowGround.class);
  }

  @Override
  protected void process(Entity e) {
    if (raycastCallback != null) {
      Spatial spatial = spatialMapper.get(e);
      FollowGround followGround = followGroundMapper.get(e);

      // Spatial is read without a null check, so any entity with FollowGround must also carry a
      // Spatial.
      if (followGround.isActive) {
        // The position is converted to Box2D units first, so the 5000 lift and the 100000 ray
        // length are Box2D distances.
        rayStart.set(spatial.getPosition()).mul(PhysicsSystem.worldToBox2D);
        rayStart.y += 5000;

        // here is the magic number again....
        float distance = 100000;
        rayEnd.set(rayStart).sub(0, distance);

        // Some raycasting
        world.getSystemManager().getSystem(PhysicsSystem.class).getWorld().rayCast(raycastCallback, rayStart, rayEnd);

        // Update the position if the snowball is near ground
        // ground projection * 100 = world coordinates
        raycastCallback.position.mul(PhysicsSystem.box2DToWorld);

        if (raycastCallback.onGround) {
          // Offset raycast by half snowball height
          if (followGround.offset) {
            // Adding half the entity's height places its centre above the hit point rather than at
            // it.
            raycastCallback.position.y += spatial.getHeight() / 2.0f;
          }
          // Don't follow the ground if the snowball wants to be way up in the air
          float difference = spatial.getY() - raycastCallback.position.y;
          // For example, an entity at y 130 over a ground point of 100 gives a difference of 30,
          // which is under 40, so it snaps down. At y 150 the difference is 50, so it stays put
          // when limitChange is set. An entity below the ground gives a negative difference and
          // always snaps.
          if (!followGround.limitChange || difference < 40f) {
            spatial.setPosition(raycastCallback.position);
          }
        }
        // Reset callback data
        raycastCallback.reset();
      }
    }
  }

  @Override
  public void initialize() {
    followGroundMapper = new ComponentMapper<FollowGround>(FollowGround.class, world);
    spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
    registerListener();
  }

  private void registerListener() {
    EventSystem.getInstance().registerListener(EventSystem.EventType.SNOWBALL_JUMP, new SnowballJump());
    EventSystem.getInstance().registerListener(EventSystem.EventType.SNOWBALL_LEFT_GROUND, new SnowballLeftGround());

    EventSystem.getInstance().registerListener(EventSystem.EventType.SNOWBALL_TOUCHED_GROUND, new SnowballTouchedGround());
    EventSystem.getInstance().registerListener(EventSystem.EventType.LEVEL_START, new EventListener() {
      @Override
      public void handleEvent(EventObject e) {
        // A fresh callback is created for each level, as an inner-class instance of the current
        // PhysicsSystem.
        raycastCallback = world.getSystemManager().getSystem(PhysicsSystem.class).new GroundRaycast();
      }
    });
  }

  private class SnowballJump implements EventListener {
    @Override
    public void handleEvent(EventObject event) {
      SnowballEvent e = (SnowballEvent) event;
      // Only the event's snowball entity is affected, and one without FollowGround is ignored.
      FollowGround followGround = followGroundMapper.get(e.snowball);
      if (followGround != null) {
        followGround.isActive = false;
      }
    }
  }

  private class SnowballLeftGround implements EventListener {
    @Override
    public void handleEvent(EventObject event) {
      SnowballEvent e = (SnowballEvent) event;
      FollowGround followGround = followGroundMapper.get(e.snowball);
      if (followGround != null) {
        followGround.isActive = false;
      }
    }
  }

  public class SnowballTouchedGround implements EventListener {
    @Override
    public void handleEvent(EventObject event) {
      SnowballEvent e = (SnowballEvent) event;
      FollowGround followGround = followGroundMapper.get(e.snowball);
      if (followGround != null) {
        followGround.isActive = true;
      }
    }
  }
}
