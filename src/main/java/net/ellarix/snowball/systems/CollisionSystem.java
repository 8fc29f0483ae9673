/*
 * Reacts to snowball collision events raised on the shared EventSystem instead of iterating
 * entities. processEntities is empty, and checkProcessing returns true so the system stays
 * scheduled. The listeners registered in initialize change Box2D state in several ways. Building
 * hits stop the snowball. Obstacle hits reduce its velocity to unit length. Kill-zone and
 * avalanche hits move it into the SNOWBALL_DEAD collision category and raise SNOWBALL_KILLED.
 * Obstacle and building collisions move the other body into OBJECT_HIT. Squashed obstacles are
 * deleted. The CollisionType enum sorts collision participants into obstacles and zones.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;

import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.SnowballCollisionEvent;
import net.ellarix.snowball.systems.event.SnowballEvent;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

public class CollisionSystem extends EntitySystem {
  /**
   * This mapper is shared by all the listener classes below, so it must be assigned in initialize
   * before any event is raised.
   */
  public ComponentMapper<Spatial> spatialMapper;

  @Override
  public void initialize() {
    spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
    registerListener();
  }

  @Override
  protected void processEntities(ImmutableBag<Entity> entities) {
    // for now do nothing
  }

  @Override
  protected boolean checkProcessing() {
    // we should always be updated
    return true;
  }

  /**
   * Every handler casts its event to SnowballCollisionEvent, so events of these types must be
   * raised with that class. BUILDING_COLLISION reuses the obstacle-collision handler, so buildings
   * are also moved into OBJECT_HIT.
   */
  private void registerListener() {
    EventSystem.getInstance().registerListener(EventSystem.EventType.OBSTACLE_SQUASHED, new ObstacleSquashed());
    EventSystem.getInstance().registerListener(EventSystem.EventType.OBSTACLE_COLLISION, new ObstacleCollision());
    EventSystem.getInstance().registerListener(EventSystem.EventType.AVALANCHE_HIT, new AvalancheHit());
    EventSystem.getInstance().registerListener(EventSystem.EventType.KILL_ZONE_HIT, new KillHit());
    EventSystem.getInstance().registerListener(EventSystem.EventType.OBSTACLE_HIT, new ObstacleHit());
    EventSystem.getInstance().registerListener(EventSystem.EventType.BUILDING_COLLISION, new ObstacleCollision());
    // Both linear and angular velocity are zeroed, so the snowball stops moving and spinning.
    EventSystem.getInstance().registerListener(EventSystem.EventType.BUILDING_HIT, new EventListener() {
      @Override
      public void handleEvent(EventObject event) {
        SnowballCollisionEvent e = (SnowballCollisionEvent) event;
        Spatial snowball = spatialMapper.get(e.snowball);
        if (snowball != null && snowball.hasBody()) {
          snowball.getBody().setLinearVelocity(0, 0);
          snowball.getBody().setAngularVelocity(0);
        }
      }
    });
  }

  private class ObstacleHit implements EventListener {
    @Override
    public void handleEvent(EventObject event) {
      SnowballCollisionEvent e = (SnowballCollisionEvent) event;
      Spatial snowball = spatialMapper.get(e.snowball);
      if (snowball != null && snowball.hasBody()) {
        // nor scales the velocity to unit length in place, and mul(1.0f) leaves it unchanged. The
        // snowball keeps its direction at a speed of 1 Box2D unit, while a zero velocity stays
        // zero.
        snowball.getBody().setLinearVelocity(snowball.getBody().getLinearVelocity().nor().mul(1.0f));
      }
    }
  }

  private class KillHit implements EventListener {
    @Override
    public void handleEvent(EventObject event) {
      SnowballCollisionEvent e = (SnowballCollisionEvent) event;
      Spatial snowball = spatialMapper.get(e.snowball);
      if (snowball != null && snowball.hasBody()) {
        // Only the first fixture is changed, so the snowball body must have at least one. Edits to
        // the Filter take effect only once setFilterData is called.
        Filter filter = snowball.getBody().getFixtureList().get(0).getFilterData();
        // switch the snowball to the dead collision category
        filter.categoryBits = PhysicsSystem.CollisionCategory.SNOWBALL_DEAD.bits;
        filter.maskBits = PhysicsSystem.CollisionCategory.getMask(PhysicsSystem.CollisionCategory.SNOWBALL_DEAD);
        snowball.getBody().getFixtureList().get(0).setFilterData(filter);
        // Notify other systems that the snowball has been killed
        EventSystem.getInstance().raiseEvent(EventSystem.EventType.SNOWBALL_KILLED, new SnowballEvent(e.snowball));
      }
    }
  }

  private class ObstacleSquashed implements EventListener {
    @Override
    public void handleEvent(EventObject event) {
      SnowballCollisionEvent e = (SnowballCollisionEvent) event;
      // This deletes the other entity in the collision outright, without checking its type.
      e.entityB.delete();
    }
  }

  private class AvalancheHit implements EventListener {
    @Override
    public void handleEvent(EventObject event) {
      SnowballCollisionEvent e = (SnowballCollisionEvent) event;

      Spatial snowball = spatialMapper.get(e.snowball);
      // Unlike KillHit, there is no hasBody check here, so the snowball's Spatial must already
      // have a body when this event fires.
      if (snowball != null) {
        Filter filter = snowball.getBody().getFixtureList().get(0).getFilterData();
        // switch the snowball to the dead collision category
        filter.categoryBits = PhysicsSystem.CollisionCategory.SNOWBALL_DEAD.bits;
        filter.maskBits = PhysicsSystem.CollisionCategory.getMask(PhysicsSystem.CollisionCategory.SNOWBALL_DEAD);
        snowball.getBody().getFixtureList().get(0).setFilterData(filter);
        // Notify other systems that the snowball has been killed
        EventSystem.getInstance().raiseEvent(EventSystem.EventType.SNOWBALL_KILLED, new SnowballEvent(e.snowball));
      }
    }
  }

  private class ObstacleCollision implements EventListener {
    @Override
    public void handleEvent(EventObject event) {
      SnowballCollisionEvent e = (SnowballCollisionEvent) event;
      Spatial obstacle = spatialMapper.get(e.entityB);
      if (obstacle != null && obstacle.hasBody()) {
        // The fixture count is read once, and every fixture of the obstacle body is considered.
        for (int i = 0, len = obstacle.getBody().getFixtureList().size; i < len; i++) {
          Filter filter = obstacle.getBody().getFixtureList().get(i).getFilterData();
          // move colliding fixtures to the hit-object collision category
          if (filter.categoryBits != 0) {
            filter.categoryBits = PhysicsSystem.CollisionCategory.OBJECT_HIT.bits;
            filter.maskBits = PhysicsSystem.CollisionCategory.getMask(PhysicsSystem.CollisionCategory.OBJECT_HIT);
            obstacle.getBody().getFixtureList().get(i).setFilterData(filter);
          }
        }
      }
    }
  }

  public static enum CollisionType {
    SNOWBALL,
    GROUND,
    SNOWGROOMER,
    PENGUIN,
    TREE,
    ROCK,
    RABBIT,
    ESKIMO,
    YETI,
    SNOWFLAKE,
    SIGN,
    AVALANCHE,
    KILL,
    STOPCAMERA,
    BUILDING;

    /**
     * Nine types count as obstacles. SNOWBALL, GROUND, AVALANCHE, BUILDING and the two zone types
     * do not.
     */
    public boolean isObstacle() {
      return this == SNOWGROOMER || this == PENGUIN || this == TREE || this == ROCK
          || this == RABBIT || this == ESKIMO || this == YETI
          || this == SNOWFLAKE || this == SIGN;
    }

    public boolean isZone() {
      // Only KILL and STOPCAMERA are zones, and neither is an obstacle.
      return this == KILL || this == STOPCAMERA;
    }
  }
}
