package net.ellarix.snowball.components;

import com.artemis.Component;

/**
 * Fully qualified name of the Drawable class that RenderSystem creates for the entity.
 */
public class DrawableType extends Component {
	public String drawableClass;

	public DrawableType(String className) {
		this.drawableClass = className;
	}
}
