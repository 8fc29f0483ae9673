package net.ellarix.snowball.config;

import java.util.ArrayList;

// Represents the definitions for decorations in a LEVEL_CONFIG file
public class DecorationDef {
    public String type;                         // Name of the decoration. Used to reference this in the game
    public String texture;                      // Defines the texture's name
    public ArrayList<AnimationDef> animations;   // Defines the animations for this decoration
    /**
     * Set only by Config.loadFile. Because it is transient, it is never read from or written to
     * JSON.
     */
    public transient boolean valid;             // True if the definition was loaded correctly
}
