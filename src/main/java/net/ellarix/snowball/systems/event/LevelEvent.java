/*
 * Event payload carrying a level number, boxed so that it may be null.
 */
package net.ellarix.snowball.systems.event;

public class LevelEvent extends EventObject {

	public Integer levelNumber;

	public LevelEvent(Integer levelNumber) {
		this.levelNumber = levelNumber;
	}

}
