/*
 * Runs the end of a level as a small state machine that each update call advances. reset must run
 * first, because it reads the first STOPCAMERA zone's position as the town start, and without it
 * the sequence never leaves NOT_PLAYING. Once the SNOWBALL entity passes that x, the code raises
 * events to start the town sequence and disable input, and it records the rightmost BUILDING x.
 * TOWN then waits until the camera passes that building or the snowball nearly stops, TIMER waits
 * a fixed time, and isFinished reports FINISHED.
 */
package net.ellarix.snowball.screen.game;

import com.artemis.Entity;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;

public class EndLevelSequence {
	private final Game game;
	private Vector2 mTownStart;
	private Vector2 lastBuildingPos;

	@SuppressWarnings("unused")
	private enum State {
		NOT_PLAYING, TOWN, TIMER, FINISHED;

		public State getNext() {
			// Returns the next constant in declaration order, or null after the last one, and
			// nextState turns that null back into NOT_PLAYING.
			return this.ordinal() < State.values().length - 1 ? State.values()[this.ordinal() + 1] : null;
		}
	}
	
	float timer = 0f;
	/**
	 * Seconds that TIMER waits after TOWN ends, while timer is cleared only by reset.
	 */
	float timerThreshold = 1f;
	
	private State mState = State.NOT_PLAYING;
	
	public EndLevelSequence(Game game) {
		this.game = game;
	}
	
	public void update(float delta) {
		switch(mState) {
		case NOT_PLAYING:
			if(mTownStart != null) {
				Spatial spatial = game.getWorld().getTagManager().getEntity("SNOWBALL").getComponent(Spatial.class);
				if (spatial.getPosition().x > mTownStart.x) {
					EventSystem.getInstance().raiseEvent(EventSystem.EventType.TOWN_SEQUENCE_START, new EventObject());
					EventSystem.getInstance().raiseEvent(EventSystem.EventType.DISABLE_INPUT, new EventObject());
					start();
					nextState();
				}
			}
			break;
		case TOWN:
			if(isCameraPastLastBuilding()) {
				nextState();
				// Camera following is switched off only on this branch, so a snowball that stops
				// inside the town leaves the camera following it.
				game.getCameraFollowSystem().setEnabled(false);
			} else if(isSnowballStopped()) {
				nextState();
			}
			break;
		case TIMER:
			timer += delta;
			if(timer > timerThreshold) {
				nextState();
			}
			break;
		case FINISHED:
            // nothing to do here
			break;
		}
	}
	
	private void start() {
		ImmutableBag<Entity> buildings = game.getWorld().getGroupManager().getEntities("BUILDING");
		if(buildings != null) {
			// Only xMax is used afterwards. With an empty bag it stays at negative infinity, so
			// isCameraPastLastBuilding is true at once.
			float xMin = Float.POSITIVE_INFINITY;
			float xMax = Float.NEGATIVE_INFINITY;
			float yMax = Float.NEGATIVE_INFINITY;
			float yMin = Float.POSITIVE_INFINITY;
			for(int i = 0; i < buildings.size(); i++) {
				Entity building = buildings.get(i);
				Vector2 position = building.getComponent(Spatial.class).getPosition();
				if(position.x < xMin) xMin = position.x;
				if(position.x > xMax) xMax = position.x;
				if(position.y < yMin) yMin = position.y;
				if(position.y > yMax) yMax = position.y;
			}
			lastBuildingPos = new Vector2(xMax, 0f);
		}
	}
	
	public boolean isSnowballOnScreen() {
		Spatial spatial = game.getWorld().getTagManager().getEntity("SNOWBALL").getComponent(Spatial.class);
		Vector3 center = new Vector3(spatial.getX(), spatial.getY(), 0f);
		float radius = game.getWorld().getTagManager().getEntity("SNOWBALL").getComponent(Spatial.class).getWidth() / 2f;
		return game.getCamera().frustum.sphereInFrustumWithoutNearFar(center, radius);
	}
	
	public boolean isSnowballStopped() {
		Spatial spatial = game.getWorld().getTagManager().getEntity("SNOWBALL").getComponent(Spatial.class);
		// A snowball without a physics body never counts as stopped; one with a body counts as
		// stopped at any speed below 0.5.
		return (spatial.hasBody() && spatial.getBody().getLinearVelocity().len() < 0.5f);
	}
	
	/**
	 * With no building group, start leaves no last building, and the camera counts as past it.
	 */
	public boolean isCameraPastLastBuilding() {
		return lastBuildingPos == null || game.getCamera().position.x > lastBuildingPos.x;
	}
	
	private void nextState() {
		mState = mState.getNext();
		if(mState == null) mState = State.NOT_PLAYING;
	}
	
	private State getState() {
		return mState;
	}
	
	public boolean isFinished() {
		return mState == State.FINISHED;
	}
	
	public void reset() {
		mState = State.NOT_PLAYING;
		timer = 0f;
		mTownStart = null;
		ImmutableBag<Entity> zones = game.getWorld().getGroupManager().getEntities("STOPCAMERA");
		if(zones != null && zones.size() > 0) {
			// Only the first zone in the group is used, and its position is copied into a new
			// vector rather than referenced.
			Spatial spatial = zones.get(0).getComponent(Spatial.class);
			if(spatial != null) 
				mTownStart = new Vector2(spatial.getPosition());
		}
	}
}
