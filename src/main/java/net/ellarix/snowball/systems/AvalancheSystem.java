/*
 * Stops the entity tagged AVALANCHE from falling more than 2000 world units behind the entity
 * tagged SNOWBALL by moving it forward directly. Both entities are found through the tag manager
 * rather than the system's entity bag. For that reason processEntities ignores its argument, and
 * checkProcessing forces a run every frame. The TOWN_SEQUENCE_START listener deactivates the
 * avalanche's LimitSpeed and zeroes its velocity. This also ends the catch-up in update, which
 * only runs while LimitSpeed is active.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.utils.ImmutableBag;

import net.ellarix.snowball.components.LimitSpeed;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;

public class AvalancheSystem extends EntitySystem {

  /**
   * These references are cached between frames and refreshed by ensureSnowball and
   * ensureAvalanche. Either can stay null when no entity carries the tag.
   */
  private Entity snowball;
  private Entity avalanche;

  private ComponentMapper<Spatial> spatialMapper;
  private ComponentMapper<LimitSpeed> limitSpeedMapper;

  public AvalancheSystem() {

  }

  @Override
  public void initialize() {
    spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
    limitSpeedMapper = new ComponentMapper<LimitSpeed>(LimitSpeed.class, world);

    ensureSnowball();
    ensureAvalanche();

    // The listener goes on the singleton EventSystem, so it runs whenever TOWN_SEQUENCE_START is
    // raised, independent of this system's processing.
    EventSystem.getInstance().registerListener(EventSystem.EventType.TOWN_SEQUENCE_START, new EventListener() {
      @Override
      public void handleEvent(EventObject e) {
        // The avalanche is fetched again here so the handler acts on whichever entity currently
        // holds the tag.
        ensureAvalanche();
        if (avalanche != null) {
          LimitSpeed limitSpeed = limitSpeedMapper.get(avalanche);
          Spatial avalancheSpatial = spatialMapper.get(avalanche);

          if (limitSpeed != null) {
            limitSpeed.isActive = false;
          }

          if (avalancheSpatial != null && avalancheSpatial.hasBody()) {
            avalancheSpatial.getBody().setLinearVelocity(0, 0);
          }
        }
      }
    });
  }

  @Override
  protected void processEntities(ImmutableBag<Entity> entities) {
    ensureSnowball();
    ensureAvalanche();

    if (snowball != null && avalanche != null) {
      update();
    }
  }

  private void update() {
    Spatial snowballSpatial = spatialMapper.get(snowball);
    Spatial avalancheSpatial = spatialMapper.get(avalanche);
    LimitSpeed limitSpeed = limitSpeedMapper.get(avalanche);
    // For example, a snowball at x 5000 and an avalanche at x 2500 give a difference of 2500. That
    // is over 2000, so the avalanche is moved to x 3000. An avalanche ahead of the snowball gives
    // a negative difference and is left where it is.
    if (limitSpeed != null && limitSpeed.isActive) {
      if (snowballSpatial != null && avalancheSpatial != null) {
        float difference = snowballSpatial.getX() - avalancheSpatial.getX();

        final float maxDist = 2000f;

        if (difference > maxDist) {
          avalancheSpatial.setX(snowballSpatial.getX() - maxDist);
        }
      }
    }
  }

  /**
   * The snowball is looked up again only when the cached one is null or no longer active.
   */
  private void ensureSnowball() {
    if (snowball == null || !snowball.isActive()) {
      snowball = world.getTagManager().getEntity("SNOWBALL");
    }
  }

  /**
   * Unlike ensureSnowball, this queries the tag on every call, so a newly tagged avalanche is used
   * immediately.
   */
  private void ensureAvalanche() {
    avalanche = world.getTagManager().getEntity("AVALANCHE");
  }

  /**
   * Returning true makes processEntities run every frame, even though the system declares no
   * component types.
   */
  @Override
  protected boolean checkProcessing() {
    return true;
  }

}
