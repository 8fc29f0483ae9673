/*
 * Component holding a debug flag and a points colour for drawing a snowball, both set by the
 * constructor.
 */
package net.ellarix.snowball.components;

import com.artemis.Component;
import com.badlogic.gdx.graphics.Color;

public class SnowballDrawableData extends Component {
	public boolean useDebug;
	public Color pointsColour;

	public SnowballDrawableData(boolean useDebug, Color pointsColour) {
		this.useDebug = useDebug;
		this.pointsColour = pointsColour;
	}
}
