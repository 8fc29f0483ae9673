package net.ellarix.snowball.components.spatial;

import com.badlogic.gdx.math.Vector2;

/**
 * Body-free backing of a Spatial: a centre, an angle in radians and a size, all in world units.
 */
public class Transform {
	private final Vector2 position = new Vector2();
	private float angle;
	private float width;
	private float height;

	public Vector2 getPosition() {
		return position;
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
