package net.ellarix.snowball.config;

import com.badlogic.gdx.math.Vector2;

public class ObstacleNode {
    public String type;                 // Defines this obstacle on the configuration file

    public Vector2 position;            // In world coordinates
    public boolean autoGround;          // If true, it will ignore Y location and automatically align to level
    public double angle;                // Normalised to the range -360..360 on load
    public Vector2 size;                // In sprite coordinates.

    // Note that collision type is automatically determined from the TYPE of the obstacle.

    public ObstacleNode(){
        // Zero vectors by default, so JSON may leave out position or size.
        position = new Vector2();
        size = new Vector2();
    }

}
