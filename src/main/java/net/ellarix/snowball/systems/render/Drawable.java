package net.ellarix.snowball.systems.render;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Something RenderSystem updates and draws. Drawables sort by layer, highest first, so a higher
 * layer is drawn behind a lower one.
 */
public abstract class Drawable implements Comparable<Drawable> {

	protected int layer;

	public void setLayer(int layer) {
		this.layer = layer;
	}

	/**
	 * Returns false if the drawable cannot be shown; it is then closed and never added.
	 */
	public abstract boolean initalise();

	public abstract void close();

	/**
	 * dt is in seconds.
	 */
	public abstract void update(float dt);

	public abstract void render(SpriteBatch batch);

	@Override
	public int compareTo(Drawable other) {
		return Integer.compare(other.layer, layer);
	}
}
