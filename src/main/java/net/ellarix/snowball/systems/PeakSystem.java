/*
 * Tracks the highest Y position a snowball reaches while it is airborne. Each pass, for entities
 * with Peak, OnGround and Spatial, the peak rises to the current Y whenever OnGround reports the
 * entity off the ground. The SNOWBALL_LEFT_GROUND listener resets the peak to the takeoff height,
 * so each jump is measured on its own.
 */
package net.ellarix.snowball.systems;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntityProcessingSystem;

import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.components.Peak;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballEvent;

public class PeakSystem extends EntityProcessingSystem {
	ComponentMapper<OnGround> onGroundMapper;
	ComponentMapper<Peak> peakMapper;
	ComponentMapper<Spatial> spatialMapper;
	
	public PeakSystem() {
		super(Peak.class, OnGround.class, Spatial.class);
	}

	@Override
	protected void process(Entity e) {
		OnGround onGround = onGroundMapper.get(e);
		Peak peak = peakMapper.get(e);
		Spatial spatial = spatialMapper.get(e);
		
		if (onGround != null && peak != null && spatial != null &&
			!onGround.isOnGround) {
			
			float curr = spatial.getPosition().y;
			// Only increases; a descending snowball keeps the highest Y seen since takeoff.
			if (peak.peak < curr) {
				peak.peak = curr;
			}
		}
	}

	@Override
	public void initialize() {
		peakMapper = new ComponentMapper<Peak>(Peak.class, world);
		onGroundMapper = new ComponentMapper<OnGround>(OnGround.class, world);
		spatialMapper = new ComponentMapper<Spatial>(Spatial.class, world);
		
		// Update the peak to current Y position.
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_LEFT_GROUND, new EventListener() {
			@Override
			public void handleEvent(EventObject event) {
				SnowballEvent e = (SnowballEvent) event;
				Peak peak = peakMapper.get(e.snowball);
				Spatial spatial = spatialMapper.get(e.snowball);
				
				if (peak != null) {
					// Resetting here drops the previous jump's maximum; leaving at Y 3 makes 3 the
					// new starting peak.
					peak.peak = spatial.getPosition().y;
				}
			}
		});
	}

}
