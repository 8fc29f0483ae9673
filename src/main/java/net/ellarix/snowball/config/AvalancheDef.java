/*
 * Avalanche settings for a level; speed starts at 650.
 */
package net.ellarix.snowball.config;

public class AvalancheDef {
    public double speed;

    public AvalancheDef(){
        speed = 650; // Default parameters
    }
}
