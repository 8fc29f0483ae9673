/*
 * Holds one animation's settings, filled in either by AnimationDefDeserializer or by the full
 * constructor; the no-argument constructor presets only the alignment, to bottom centre.
 */
package net.ellarix.snowball.config;

import net.ellarix.snowball.systems.render.Anim;

public class AnimationDef {
    public String type;
    public String name;             // Defaults to 'type' if nonexistent. Null values are treated as none.
    public float speed;
    public Anim.FrameAlignment alignment;

    public AnimationDef(){
        alignment = Anim.FrameAlignment.BOTTOM_CENTRE;
    }

    public AnimationDef(String type, String name, float speed, Anim.FrameAlignment alignment){
        this.type = type;
        this.name = name;
        this.speed = speed;
        this.alignment = alignment;
    }
}
