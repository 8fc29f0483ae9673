/*
 * Each theme names its background, ground and fill textures and a colour stored as pointsColour;
 * Level starts with DAY, and Level.loadFile restores DAY when the theme is null.
 */
package net.ellarix.snowball.config;

import com.badlogic.gdx.graphics.Color;

// Associates textures with level themes
public enum LevelTheme {
    DAY ("Background", "Ground", "Fill", new Color(0.21568628f, 0.3764706f, 0.5882353f, 1)),
    NIGHT ("Background-Night", "Ground-Night", "Fill-Night", new Color(0.65882355f, 0.7294118f, 0.8235294f, 1.0f));

    public String background;
    public String ground;
    public String fill;
    public Color pointsColour;

    LevelTheme(String bgTex, String gTex, String fTex, Color pc){
        background = bgTex;
        ground = gTex;
        fill = fTex;
        pointsColour = pc;
    }
}
