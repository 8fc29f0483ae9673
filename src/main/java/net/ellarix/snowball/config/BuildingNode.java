package net.ellarix.snowball.config;

import com.badlogic.gdx.math.Vector2;

public class BuildingNode {
    public String type;                 // Defines this building on the configuration file

    public Vector2 position;            // In world coordinates
    public boolean autoGround;          // If true, it will ignore Y location and automatically align to level
    public double angle;                // Normalised to the range -360..360 on load
    public Vector2 size;                // In sprite coordinates
                                        // Note that the provided collision shape will be scaled to the size of the building

    public BuildingNode(){
        // Zero vectors by default, so JSON may leave out position or size. The angle is wrapped
        // later by Level.loadFile.
        position = new Vector2();
        size = new Vector2();
    }
}
