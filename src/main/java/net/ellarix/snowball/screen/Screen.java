package net.ellarix.snowball.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import net.ellarix.snowball.Game;

/**
 * Base for game screens. Subclasses reach the owning game through the protected field.
 */
public abstract class Screen {
	protected Game game;

	/**
	 * The game is stored as given, with no null check.
	 */
	public Screen(Game game) {
		this.game = game;
	}

	/**
	 * Called in an update method, this is where the screen is responsible for updating whatever data it needs to. The delta time is passed in.
	 * 
	 * @param delta
	 *            Delta time.
	 */
	public abstract void update(float delta);

	/**
	 * Draws the background of the screen, through use of the current sprite batch passed in.
	 * 
	 * @param spriteBatch
	 *            SpriteBatch to draw the screen with.
	 */
	public void renderBackground(SpriteBatch spriteBatch) {
	}

	/**
	 * Draws the overlay of the screen, through use of the current sprite batch passed in.
	 * 
	 * @param spriteBatch
	 *            SpriteBatch to draw the screen with.
	 */
	public void renderOverlay(SpriteBatch spriteBatch) {
	}

	/**
	 * Draws the screen, through use of the current sprite batch passed in.
	 * 
	 * @param spriteBatch
	 *            SpriteBatch to draw the screen with.
	 */
	public abstract void render(SpriteBatch spriteBatch);

	/**
	 * Called when the screen should be resized to the new specified width and height.
	 * 
	 * @param width
	 *            Width to resize the screen to.
	 * @param height
	 *            Height to resize the screen to.
	 */
	public abstract void resize(int width, int height);

	/**
	 * Called when the screen is to show itself, used to load up the screen as it should be seen and to the required state.
	 */
	public abstract void show();

	/**
	 * Called when the screen is to hide itself.
	 */
	public abstract void hide();

	/**
	 * Called when the game is to pause.
	 */
	public abstract void pause();

	/**
	 * Called when the game is to resume.
	 */
	public abstract void resume();

	/**
	 * Called when the screen is to dispose, used for releasing its resources.
	 */
	public abstract void dispose();
}
