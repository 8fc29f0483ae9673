/*
 * Places each entity that has both a NodeHolder and a Spatial by copying position, size and angle
 * from the level nodes the holder carries, and it does this on every processing pass. The
 * obstacle, building and decoration nodes are handled in that order, so when a holder carries more
 * than one, the last non-null node's values win. When a node asks for autoGround and a Level has
 * been supplied through setLevel, the position is snapped to a point found on the level. Without a
 * Level, the node's own position is used unchanged.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import net.ellarix.snowball.components.NodeHolder;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.config.BuildingNode;
import net.ellarix.snowball.config.DecorationNode;
import net.ellarix.snowball.config.Level;
import net.ellarix.snowball.config.ObstacleNode;

/**
 * The NodeHolderSystem initializes generic sharables.
 * By default it initializes the entity's Spatial component
 * to the node's position, angle and size.
 */
public class NodeHolderSystem extends EntityProcessingSystem {
	private ComponentMapper<NodeHolder> nodeHolderMapper;
	private ComponentMapper<Spatial> spatialMapper;
	
	/**
	 * Source of ground points for autoGround nodes; while it is null, every node is placed at its
	 * raw position.
	 */
	private Level level;

	public NodeHolderSystem() {
		super(NodeHolder.class, Spatial.class);
	}

	@Override
	protected void process(Entity e) {
		NodeHolder nodeHolder = nodeHolderMapper.get(e);
		Spatial spatial = spatialMapper.get(e);
		
		if (nodeHolder != null && spatial != null) {
			
			ObstacleNode obstacleNode = nodeHolder.obstacleNode;
			if (obstacleNode != null) {
				if (obstacleNode.autoGround && level != null) {
					Vector2 point = level.findPointOnLevel(obstacleNode.position);
					// findPointOnLevel can return null, and then the node's own position is used
					// as if autoGround were off.
					if (point != null) {
						// By default, it's the BOTTOM of the rectangle that's snapped to the ground...
						point.y += spatial.getHeight() / 2;
						// The height read here is the Spatial's height from before this pass,
						// because the node size is applied only below; a height of 2 lifts the
						// ground point by 1.
						spatial.setPosition(point);
					} else {
						spatial.setPosition(obstacleNode.position);
					}
				} else {
					spatial.setPosition(obstacleNode.position);
				}
				
				spatial.setWidth(obstacleNode.size.x);
				spatial.setHeight(obstacleNode.size.y);
				// Node angles are in degrees and the Spatial takes radians, so 90 becomes about
				// 1.571.
				spatial.setAngle((float) obstacleNode.angle * MathUtils.degreesToRadians);
			}

			BuildingNode buildingNode = nodeHolder.buildingNode;
			if (buildingNode != null) {
				if (buildingNode.autoGround && level != null) {
					Vector2 point = level.findPointOnLevel(buildingNode.position);
					if (point != null) {
						// By default, it's the BOTTOM of the rectangle that's snapped to the ground...
						point.y += spatial.getHeight() / 2;
						spatial.setPosition(point);
					} else {
						spatial.setPosition(buildingNode.position);
					}
				} else {
					spatial.setPosition(buildingNode.position);
				}
				
				spatial.setWidth(buildingNode.size.x);
				spatial.setHeight(buildingNode.size.y);
				spatial.setAngle((float) buildingNode.angle * MathUtils.degreesToRadians);
			}
			
			// Decoration is handled last, so it overrides the other two nodes if the holder
			// carries several.
			DecorationNode decorationNode = nodeHolder.decorationNode;
			if (decorationNode != null) {
				if (decorationNode.autoGround && level != null) {
					Vector2 point = level.findPointOnLevel(decorationNode.position);
					if (point != null) {
						// By default, it's the BOTTOM of the rectangle that's snapped to the ground...
						point.y += spatial.getHeight() / 2;
						spatial.setPosition(point);
					} else {
						spatial.setPosition(decorationNode.position);
					}
				} else {
					spatial.setPosition(decorationNode.position);
				}
				
				spatial.setWidth(decorationNode.size.x);
				spatial.setHeight(decorationNode.size.y);
				spatial.setAngle((float) decorationNode.angle * MathUtils.degreesToRadians);
			}
		}
	}

	@Override
	public void initialize() {
		nodeHolderMapper = new ComponentMapper<NodeHolder>(NodeHolder.class, world);
		spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
	}
	
	/**
	 * Must be called before processing for autoGround snapping to take effect.
	 */
	public void setLevel(Level level) {
		this.level = level;
	}
}
