package net.ellarix.snowball.components;

import com.artemis.Component;

import net.ellarix.snowball.config.BuildingNode;
import net.ellarix.snowball.config.DecorationNode;
import net.ellarix.snowball.config.ObstacleNode;

/**
 * The level node an editor entity shows; only the one matching its kind is set.
 */
public class NodeHolder extends Component {
	public ObstacleNode obstacleNode;
	public BuildingNode buildingNode;
	public DecorationNode decorationNode;
}
