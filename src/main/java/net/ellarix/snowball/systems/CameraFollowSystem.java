/*
 * Moves an orthographic camera to follow the entity tagged SNOWBALL. Where a path of CameraNode
 * points covers the snowball's x, the camera takes its height and zoom from that path instead of
 * from the snowball. Each update first picks the path's y and zoom and applies them. It then
 * unprojects the screen corners to find the visible world extent. Finally it shifts the camera so
 * the snowball sits at a fixed fraction of the view, with its vertical extent kept on screen.
 * SNOWBALL_KILLED switches following off and LEVEL_RESET switches it back on. setPath must be
 * called before the first update, because updateSnowball reads mPath directly.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.config.CameraNode;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;

public class CameraFollowSystem extends EntitySystem {
  private boolean enabled;

  private ComponentMapper<Spatial> spatialMapper;

  private OrthographicCamera camera;

  private Entity snowball;

  /**
   * This value is added to the path zoom whenever zoom control is enabled.
   */
  private float mZoomOffset = 0.0f;

  private boolean mZoomEnabled = true;

  /**
   * Nodes are expected in increasing x order, since the interval test treats node i as the left
   * end and node i + 1 as the right end.
   */
  private ArrayList<CameraNode> mPath;

  /**
   * These are overwritten with fixed values on every updateSnowball call.
   */
  private float mHorizontalOffsetFraction;
  private float mVerticalOffsetFraction;

  /**
   * These scratch vectors are reused on every update rather than allocated each time.
   */
  private Vector3 bottomRight = new Vector3();
  private Vector3 topLeft = new Vector3();

  private Vector2 tmp1 = new Vector2();
  private Vector2 tmp2 = new Vector2();
  private Vector2 tmp3 = new Vector2();
  private Vector2 tmp4 = new Vector2();
  private Vector2 tmp5 = new Vector2();

  public CameraFollowSystem(OrthographicCamera camera) {
    super();
    setCamera(camera);
    setEnabled(true);
  }

  @Override
  public void initialize() {
    spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
    ensureSnowball();

    EventSystem.getInstance().registerListener(EventSystem.EventType.LEVEL_RESET, new EventListener() {
      @Override
      public void handleEvent(EventObject e) {
        setEnabled(true);
      }
    });

    EventSystem.getInstance().registerListener(EventSystem.EventType.SNOWBALL_KILLED, new EventListener() {
      @Override
      public void handleEvent(EventObject e) {
        setEnabled(false);
      }
    });

  }

  /**
   * Runs one processing pass even while following is disabled, then restores the previous enabled
   * flag.
   */
  public void forceUpdate() {
    boolean prevEnabled = enabled;
    enabled = true;

    process();

    enabled = prevEnabled;
  }

  @Override
  protected void processEntities(ImmutableBag<Entity> entities) {
    if (enabled) {
      ensureSnowball();
      if (snowball != null) {
        updateSnowball(snowball);
      }
    }
  }

  @Override
  protected boolean checkProcessing() {
    return true;
  }

  private void ensureSnowball() {
    if (snowball == null || !snowball.isActive()) {
      snowball = world.getTagManager().getEntity("SNOWBALL");
    }
  }

  protected void updateSnowball(Entity e) {
    Spatial spatial = spatialMapper.get(e);
    if (spatial != null) {
      boolean found = false;
      float y = 0f;
      float x = spatial.getX();
      float zoom = 1f;
      Float highestPosition = null;

      if (mPath.size() > 0) {
        int lastIndex = mPath.size() - 1;
        // Past the last node, the last node's height and zoom are used. The interval loop cannot
        // match here because x lies outside every interval.
        if (x > mPath.get(lastIndex).position.x) {
          // after last point on the path
          y = mPath.get(lastIndex).position.y;
          zoom = mPath.get(lastIndex).zoom;
          found = true;
        }
        if (x < mPath.get(0).position.x) {
          // before first point on the path
          y = mPath.get(0).position.y;
          zoom = mPath.get(0).zoom;
          found = true;
        }
        // This walks each consecutive pair of nodes as one straight camera segment.
        for (int i = 0; i < lastIndex; i++) {
          tmp1.set(mPath.get(i).position);
          tmp2.set(mPath.get(i + 1).position);

          // Both bounds are inclusive, so an x exactly on a node matches the intervals on both
          // sides of it. Both give the same point.
          if (!(x < tmp1.x || x > tmp2.x)) {
            // the snowball is on a camera path interval
            // find if a highest segment of the camera path is below the snowball

            // a long vertical line through the snowball position
            tmp3.set(spatial.getPosition());
            // This builds a vertical line through the snowball. intersectLines treats both inputs
            // as infinite lines, so the result is false only when the camera segment is itself
            // vertical.
            tmp4.set(tmp3).sub(0, 100000f);
            // see if this camera segment bisects the vertical line
            boolean result = Intersector.intersectLines(tmp1, tmp2, tmp3, tmp4, tmp5);
            // When several intersections are found, the one with the smallest y is kept.
            if (result && (highestPosition == null || tmp5.y < highestPosition)) {
              // camera segment bisected the vertical line AND this is the highest one
              // we've seen
              highestPosition = tmp5.y;
              y = tmp5.y;
              // work out the difference between startZoom and endZoom for this interval, so
              // we can calculate the appropriate zoom
              tmp3.set(tmp1);
              // sub changes tmp1 in place, which is why the start point was copied into tmp3
              // first. The fraction is the distance from the segment start to the intersection
              // divided by the segment length. For example, a start zoom of 1, an end zoom of 2
              // and an intersection a quarter of the way along give a zoom of 1.25.
              float totalLength = tmp1.sub(tmp2).len();
              float posLength = tmp3.sub(tmp5).len();
              float fraction = posLength / totalLength;
              float startZoom = mPath.get(i).zoom;
              float endZoom = mPath.get(i + 1).zoom;
              zoom = ((endZoom - startZoom) * fraction) + startZoom;
              found = true;
            }
          }
        }
      }

      // With an empty path, or no segment hit, the camera follows the snowball's own y at zoom 1.
      if (!found) {
        y = spatial.getY();
        zoom = 1f;
      }

      // The camera is positioned and updated before unprojecting, so the corner coordinates
      // reflect the new centre and zoom.
      camera.position.set(x, y, 0f);
      if (mZoomEnabled) {
        camera.zoom = mZoomOffset + zoom;
      }
      camera.update();

      // Compute visible coordinates.
      bottomRight.set(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0);
      camera.unproject(bottomRight);

      topLeft.set(0, 0, 0);
      camera.unproject(topLeft);

      // Set the fraction of the camera that should be filled by the snowball
      // 50% = centered snowball, 0% = snowball at edge to right of screen, 100%,
      // snowball at left edge of screen
      mHorizontalOffsetFraction = 0.8f;
      mVerticalOffsetFraction = 0.5f;

      // Width is top-left x minus bottom-right x, so it is negative. For example, with 1000
      // visible units, horizontalOffset is 0.3 * -1000 = -300. Subtracting it moves the camera
      // centre 300 units right of the snowball, leaving the snowball 20% in from the left edge. A
      // vertical fraction of 0.5 gives no vertical shift.
      float width = topLeft.x - bottomRight.x;
      float height = topLeft.y - bottomRight.y;
      float horizontalOffset = (mHorizontalOffsetFraction - 0.5f) * width;
      float verticalOffset = (mVerticalOffsetFraction - 0.5f) * height;

      x -= horizontalOffset;
      y -= verticalOffset;

      // If the snowball's y minus its full height, after the vertical offset, lies past the
      // visible bottom edge, the camera y is moved by that overhang. The edges compared are those
      // of the view before this shift.
      float offsetBottom = bottomRight.y
          - ((spatial.getPosition().y - spatial.getHeight()) + verticalOffset);
      if (offsetBottom > 0f) {
        y -= offsetBottom;
      }

      // This is the same check against the top edge, using y plus the height.
      float offsetTop = ((spatial.getPosition().y + spatial.getHeight()) + verticalOffset) - topLeft.y;
      if (offsetTop > 0f) {
        y += offsetTop;
      }

      camera.position.set(x, y, 0f);
    }
  }

  public OrthographicCamera getCamera() {
    return camera;
  }

  public void setCamera(OrthographicCamera camera) {
    this.camera = camera;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * The list is stored as given, so later changes to it are seen by the next update.
   */
  public void setPath(ArrayList<CameraNode> path) {
    mPath = path;
  }

  public boolean isZoomEnabled() {
    return mZoomEnabled;
  }

  /**
   * When zoom is disabled, camera.zoom keeps whatever value it already has.
   */
  public void setZoomEnabled(boolean zoomEnabled) {
    this.mZoomEnabled = zoomEnabled;
  }

  public float getZoomOffset() {
    return mZoomOffset;
  }

  public void setZoomOffset(float zoomOffset) {
    this.mZoomOffset = zoomOffset;
  }

}
