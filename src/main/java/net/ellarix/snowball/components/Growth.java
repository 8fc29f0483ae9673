package net.ellarix.snowball.components;

import com.artemis.Component;

/**
 * Growth of the snowball's diameter, in world units. GrowthSystem applies the pending squash and
 * hit counts, which its collision listeners record during the physics step.
 */
public class Growth extends Component {
	public float growthRate;
	public float minDiameter;
	public float maxDiameter;
	public float obstacleHit;
	public float obstacleSquashed;

	public int pendingSquashed;
	public int pendingHits;
}
