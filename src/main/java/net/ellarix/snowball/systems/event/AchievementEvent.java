/*
 * Event payload carrying the Achievement that the raised event concerns.
 */
package net.ellarix.snowball.systems.event;

import net.ellarix.snowball.Settings.Achievement;

public class AchievementEvent extends EventObject {

	public Achievement achievement;

	public AchievementEvent(Achievement achievement) {
		this.achievement = achievement;
	}

}
