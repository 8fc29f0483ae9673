package net.ellarix.snowball.config;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

import net.ellarix.snowball.systems.CollisionSystem;

// Represents the definitions for buildings in a LEVEL_CONFIG file
public class BuildingDef {

    public String type;                                     // Defines the texture and animations of the building in the game
    public String texture;                                  // Defines the texture's name
    public HashMap<String, String> sounds;
    public HashMap<String, String> particles;
    public ArrayList<AnimationDef> animations;              // Defines the animations for this building
    public ArrayList<Vector2> collisionShape;               // Set of vertices representing the origin-centred shape of the building on the spritesheet
                                                            // Ensure they are positioned in ANTICLOCKWISE ORDER

    public transient CollisionSystem.CollisionType collisionType;        // Collision type
    /**
     * Not read from JSON because it is transient. Config.loadFile sets it true and sets
     * collisionType to BUILDING for every building.
     */
    public transient boolean valid;

    /**
     * A present but empty list still counts as having a shape.
     */
    public boolean hasCollisionShape(){
        if (collisionShape != null) return true;
        else return false;
    }
}
