package net.ellarix.snowball.config;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

import net.ellarix.snowball.systems.CollisionSystem;

// Represents the definitions for obstacles in a LEVEL_CONFIG file
public class ObstacleDef {

    public String type;                                     // Defines the texture and animations of the obstacle in the game
    public String texture;                                  // Defines the texture's name
    public HashMap<String, String> sounds;
    public ArrayList<AnimationDef> animations;              // Defines the animations for this obstacle
    public ArrayList<Vector2> collisionShape;               // Set of vertices representing the origin-centred shape of the obstacle on the spritesheet
                                                            // Ensure they are positioned in ANTICLOCKWISE ORDER
    public Vector2 collisionSize;                           // Size of the rectangle collision space (relative to centre of collision space)
    /**
     * Stays 0 when the file leaves out points.
     */
    public int points = 0;                                  // Number of points added if destroyed

    /**
     * Set by Config.loadFile from the part of type before the first underscore.
     */
    public transient CollisionSystem.CollisionType collisionType;        // Collision type
    /**
     * Set by Config.loadFile: false when type is null or its prefix is not a CollisionType.
     */
    public transient boolean valid;

    /**
     * A present but empty list still counts as having a shape.
     */
    public boolean hasCollisionShape(){
        if (collisionShape != null) return true;
        else return false;
    }

    /**
     * Independent of collisionShape: both, either or neither may be set.
     */
    public boolean hasCollisionSize(){
        if (collisionSize != null) return true;
        else return false;
    }
}
