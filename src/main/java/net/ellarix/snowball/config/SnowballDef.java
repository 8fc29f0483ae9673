package net.ellarix.snowball.config;

import com.badlogic.gdx.math.Vector2;

public class SnowballDef {
    public Vector2 position;                // Only using X to define world horizontal distance (make sure Y is 0 always for accuracy)
                                            // Also the non-scaling physics lose accuracy when there's a big disparity between X/Y
    public double minDiameter;              // All measurements in renderer pixels
    public double maxDiameter;
    public double growthRate;               // Radius is increased at this rate (as multiples of density*speed)
    public double jumpHeight;               // Initial upward velocity when jumping
    public double highGravity;              // Enables the player to throw the snowball to the ground to pick up speed
    public double highGravityEngageTimer;   // Number of seconds before highGravity is engaged and the ball is returned to the ground
    public double minSpeed;                 // Minimum speed the snowball will be moving in order to grow
                                            // If the snowball runs out of speed, you lose
    public double maxSpeed;                 // If total speed by any reason goes over this threshold, it is capped down to this in standard collision checks

    public double obstacleHitSizeMultiplier;              // Note that size includes a density factor, ie smaller snowballs grow faster
    public double obstacleSquashedSizeMultiplier;         // Same, but for when they already are present (ignores density)

    /**
     * These defaults apply to any field that a level's snowball block leaves out.
     */
    public SnowballDef(){
        position = new Vector2(0f, 0f);
        minDiameter = 50d;
        maxDiameter = 160d;
        growthRate = 2d;
        jumpHeight = 190d;
        // Written as multiples of 50: highGravity 1.5 * 50 = 75, minSpeed 11 * 50 = 550 and
        // maxSpeed 24 * 50 = 1200.
        highGravity = 1.5f * 50d;
        highGravityEngageTimer = 0.35d;
        minSpeed = 11d * 50d;
        maxSpeed = 24f * 50d;
        obstacleHitSizeMultiplier = 0.2d;
        obstacleSquashedSizeMultiplier = 0.2d;
    }

}
