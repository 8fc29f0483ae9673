package net.ellarix.snowball.components;

import com.artemis.Component;

import net.ellarix.snowball.config.SnowballDef;

/**
 * The snowball definition shown by an editor snowball.
 */
public class SnowballDefHolder extends Component {
	public SnowballDef def;
}
