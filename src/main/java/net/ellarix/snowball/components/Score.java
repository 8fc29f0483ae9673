package net.ellarix.snowball.components;

import com.artemis.Component;

/**
 * Points awarded when the entity is squashed.
 */
public class Score extends Component {
	public int points;

	public Score(int points) {
		this.points = points;
	}
}
