/*
 * Every accessor first branches on whether physics is set, then, for Box2D, on whether the body
 * exists yet, falling back on the body and fixture definitions. Positions cross between world
 * units and Box2D metres through the PhysicsSystem scale factors, while angles pass through
 * unchanged. Width and height come from getExtent, which walks the fixture shapes and has
 * addExtent widen shared min and max bounds. The scratch fields are reused on each call, so a
 * later getPosition overwrites an earlier result.
 */
package net.ellarix.snowball.components;

import com.artemis.Component;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;

import net.ellarix.snowball.components.spatial.Physics;
import net.ellarix.snowball.components.spatial.Transform;
import net.ellarix.snowball.systems.physics.PhysicsSystem;

/**
 * Position, angle and size of an entity in world units (angles in radians), backed either by a
 * Box2D body (Physics) or by a plain Transform. Before PhysicsSystem has created the body, values
 * are read from and written to the body and fixture definitions.
 */
public class Spatial extends Component {
	/**
	 * Set by the constructor used; when physics is null, every method falls back on transform.
	 */
	private Physics physics;
	private Transform transform;

	// Returned by getPosition, so callers must copy it to keep it.
	private final Vector2 position = new Vector2();
	/**
	 * Scratch vector that PolygonShape.getVertex fills in addExtent.
	 */
	private final Vector2 vertex = new Vector2();
	/**
	 * Running bounds, in metres, shared by getExtent and addExtent during one extent computation.
	 */
	private float min, max;

	public Spatial(Physics physics) {
		this.physics = physics;
	}

	public Spatial(Transform transform) {
		this.transform = transform;
	}

	public Object getImpl() {
		return (physics != null) ? physics : transform;
	}

	/**
	 * True when backed by Physics, even before the body itself exists.
	 */
	public boolean hasBody() {
		return physics != null;
	}

	public Body getBody() {
		return (physics != null) ? physics.getBody() : null;
	}

	public Vector2 getPosition() {
		if (physics == null) {
			// The transform's position is copied into the shared vector, so the caller never holds
			// the transform's own vector.
			return position.set(transform.getPosition());
		}
		Body body = physics.getBody();
		// The copy is scaled rather than the body's vector, so reading the position never moves
		// the body.
		position.set((body != null) ? body.getPosition() : physics.getBodyDef().position);
		return position.scl(PhysicsSystem.box2DToWorld);
	}

	public float getX() {
		return getPosition().x;
	}

	public float getY() {
		return getPosition().y;
	}

	public void setPosition(Vector2 position) {
		setPosition(position.x, position.y);
	}

	public void setPosition(float x, float y) {
		if (physics == null) {
			transform.setPosition(x, y);
			return;
		}
		Body body = physics.getBody();
		if (body != null) {
			// The position is scaled to metres, and the body's current angle is kept.
			body.setTransform(x * PhysicsSystem.worldToBox2D, y * PhysicsSystem.worldToBox2D, body.getAngle());
		} else {
			physics.getBodyDef().position.set(x * PhysicsSystem.worldToBox2D, y * PhysicsSystem.worldToBox2D);
		}
	}

	public void setX(float x) {
		// getY fills the shared vector, but its value is read before setPosition runs.
		setPosition(x, getY());
	}

	public float getAngle() {
		if (physics == null) {
			return transform.getAngle();
		}
		Body body = physics.getBody();
		return (body != null) ? body.getAngle() : physics.getBodyDef().angle;
	}

	public void setAngle(float angle) {
		if (physics == null) {
			transform.setAngle(angle);
			return;
		}
		Body body = physics.getBody();
		if (body != null) {
			// body.getPosition is already in metres, so it needs no conversion here.
			body.setTransform(body.getPosition(), angle);
		} else {
			physics.getBodyDef().angle = angle;
		}
	}

	/**
	 * For a body, the unrotated extent of all its fixture shapes.
	 */
	public float getWidth() {
		return (physics == null) ? transform.getWidth() : getExtent(true);
	}

	public float getHeight() {
		return (physics == null) ? transform.getHeight() : getExtent(false);
	}

	/**
	 * For a body, only circle shapes can be resized: the width becomes their diameter.
	 */
	public void setWidth(float width) {
		if (physics == null) {
			transform.setWidth(width);
		} else {
			setDiameter(width);
		}
	}

	public void setHeight(float height) {
		if (physics == null) {
			transform.setHeight(height);
		} else {
			setDiameter(height);
		}
	}

	private void setDiameter(float diameter) {
		// Example: a diameter of 2 world units gives a radius of worldToBox2D metres.
		float radius = diameter * PhysicsSystem.worldToBox2D / 2f;
		Body body = physics.getBody();
		if (body != null) {
			Array<Fixture> fixtures = body.getFixtureList();
			for (int i = 0; i < fixtures.size; i++) {
				Shape shape = fixtures.get(i).getShape();
				if (shape instanceof CircleShape) {
					shape.setRadius(radius);
				}
			}
			// Mass depends on the fixture sizes, so it is recomputed after the radii change.
			body.resetMassData();
		} else {
			// Before the body exists, only the circle shapes in the definitions are resized.
			for (FixtureDef fixtureDef : physics.getFixtureDefs()) {
				if (fixtureDef.shape instanceof CircleShape) {
					fixtureDef.shape.setRadius(radius);
				}
			}
		}
	}

	private float getExtent(boolean horizontal) {
		// Opposite infinities let the first shape set both bounds.
		min = Float.POSITIVE_INFINITY;
		max = Float.NEGATIVE_INFINITY;
		Body body = physics.getBody();
		if (body != null) {
			Array<Fixture> fixtures = body.getFixtureList();
			for (int i = 0; i < fixtures.size; i++) {
				addExtent(fixtures.get(i).getShape(), horizontal);
			}
		} else {
			for (FixtureDef fixtureDef : physics.getFixtureDefs()) {
				addExtent(fixtureDef.shape, horizontal);
			}
		}
		// If no circle or polygon shape is found, max stays below min and the extent is 0.
		// Example: one circle centred at 0 with radius 0.5 gives 1 metre times box2DToWorld.
		return (max > min) ? (max - min) * PhysicsSystem.box2DToWorld : 0f;
	}

	private void addExtent(Shape shape, boolean horizontal) {
		if (shape instanceof CircleShape) {
			Vector2 centre = ((CircleShape) shape).getPosition();
			// A circle spans its centre plus or minus its radius along the chosen axis.
			float c = horizontal ? centre.x : centre.y;
			min = Math.min(min, c - shape.getRadius());
			max = Math.max(max, c + shape.getRadius());
		} else if (shape instanceof PolygonShape) {
			PolygonShape polygon = (PolygonShape) shape;
			// Vertices are in body-local coordinates, so each one widens the bounds directly.
			for (int i = 0; i < polygon.getVertexCount(); i++) {
				polygon.getVertex(i, vertex);
				float v = horizontal ? vertex.x : vertex.y;
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
	}
}
