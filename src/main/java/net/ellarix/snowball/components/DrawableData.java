package net.ellarix.snowball.components;

import com.artemis.Component;

import java.util.ArrayList;
import java.util.HashMap;

import net.ellarix.snowball.config.AnimationDef;

/**
 * Texture base name, animations and particle effects of a drawn entity. particles may be null.
 */
public class DrawableData extends Component {
	public String baseName;
	public boolean useDebug;
	public ArrayList<AnimationDef> animations;
	public HashMap<String, String> particles;

	public DrawableData(String baseName, boolean useDebug, ArrayList<AnimationDef> animations, HashMap<String, String> particles) {
		this.baseName = baseName;
		this.useDebug = useDebug;
		this.animations = animations;
		this.particles = particles;
	}
}
