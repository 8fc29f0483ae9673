package net.ellarix.snowball.components.spatial;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import java.util.ArrayList;

/**
 * Box2D backing of a Spatial. The definitions describe the body until PhysicsSystem.added creates
 * it from them; after that only the body is used, since the fixture shapes are disposed.
 */
public class Physics {
	private BodyDef bodyDef;
	private ArrayList<FixtureDef> fixtureDefs = new ArrayList<FixtureDef>();
	private Body body;

	public BodyDef getBodyDef() {
		return bodyDef;
	}

	public void setBodyDef(BodyDef bodyDef) {
		this.bodyDef = bodyDef;
	}

	public void addFixtureDef(FixtureDef fixtureDef) {
		fixtureDefs.add(fixtureDef);
	}

	/**
	 * In the order they were added.
	 */
	public Iterable<FixtureDef> getFixtureDefs() {
		return fixtureDefs;
	}

	/**
	 * Null until PhysicsSystem.added has created the body.
	 */
	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}
}
