package net.ellarix.snowball.config;

import com.badlogic.gdx.math.Vector2;

// Represents a vertex in the level at which the ground is defined.
// Level files will have many of these.
// TODO Is it better if each point had a reference to the next point they link to?
public class LevelNode {

    /**
     * Left null unless set from JSON or by the caller. Consecutive nodes in Level.geometry form
     * the ground segments.
     */
    public Vector2 position;        // In world coordinates

    public LevelNode(){

    }

}
