/*
 * Keeps invulnerable entities moving forward by raising the horizontal velocity of their physics
 * body to a minimum that grows over the invulnerability period. It processes entities that have
 * Invulnerability and Spatial. LimitSpeed is fetched through its own mapper, and an entity without
 * one is skipped.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;
import com.badlogic.gdx.math.Vector2;

import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.LimitSpeed;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

public class AccelerationSystem extends EntityProcessingSystem {
  private ComponentMapper<Invulnerability> invulMapper;
  private ComponentMapper<LimitSpeed> limitSpeedMapper;
  private ComponentMapper<Spatial> spatialMapper;

  public AccelerationSystem() {
    super(Invulnerability.class, Spatial.class);
  }

  @Override
  public void initialize() {
    invulMapper = new ComponentMapper<Invulnerability>(Invulnerability.class, world);
    spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
    limitSpeedMapper = new ComponentMapper<LimitSpeed>(LimitSpeed.class, world);
  }

  @Override
  protected void process(Entity e) {
    Invulnerability invul = invulMapper.get(e);
    Spatial spatial = spatialMapper.get(e);
    LimitSpeed limitSpeed = limitSpeedMapper.get(e);

    if (invul != null && spatial != null && limitSpeed != null && invul.isInvulnerable) {
      // ramp the minimum speed up over the invulnerability period
      double percent = Math.min(invul.timer / (invul.timerThreshold - 1.0), 1.0);
      // The result is scaled by worldToBox2D because it is compared against the body's velocity,
      // which is in Box2D units.
      float minSpeed = (float) (limitSpeed.minSpeed * percent) * PhysicsSystem.worldToBox2D;

      Vector2 velocity = spatial.getBody().getLinearVelocity();
      // This only raises the velocity and never lowers it, so a body already faster than the
      // minimum keeps its speed. The changed vector has to be passed back through
      // setLinearVelocity before the body changes.
      if (velocity.x < minSpeed) {
        velocity.x = minSpeed;
        spatial.getBody().setLinearVelocity(velocity);
      }
    }
  }
}
