/*
 * Sets the Spatial of each entity that has a SnowballDefHolder to the def's position, with width
 * and height equal to its minimum diameter. This runs on every processing pass, so the Spatial
 * keeps being reset to those values.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;

import net.ellarix.snowball.components.SnowballDefHolder;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.config.SnowballDef;

public class SnowballDefSystem extends EntityProcessingSystem {
	private ComponentMapper<SnowballDefHolder> defMapper;
	private ComponentMapper<Spatial> spatialMapper;
	
	public SnowballDefSystem() {
		super(SnowballDefHolder.class, Spatial.class);
	}

	@Override
	protected void process(Entity e) {
		SnowballDefHolder defHolder = defMapper.get(e);
		Spatial spatial = spatialMapper.get(e);
		
		if (defHolder != null && spatial != null) {

			SnowballDef def = defHolder.def;
			
			spatial.setPosition(def.position);
			// Both sides use minDiameter, so a def with 0.5 gives a 0.5 by 0.5 Spatial.
			spatial.setWidth((float) def.minDiameter);
			spatial.setHeight((float) def.minDiameter);
			
		}
	}

	@Override
	public void initialize() {
		defMapper = new ComponentMapper<SnowballDefHolder>(SnowballDefHolder.class, world);
		spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
	}

}
