/*
 * One vertex of the camera path, in world coordinates, with its zoom.
 */
package net.ellarix.snowball.config;

import com.badlogic.gdx.math.Vector2;

public class CameraNode {
    public Vector2 position;                // In world coordinates
    public float zoom;

}
