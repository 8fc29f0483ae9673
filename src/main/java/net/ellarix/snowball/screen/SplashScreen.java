/*
 * Shows a centred splash texture, starts game loading on the second update, and moves to the menu
 * once the game reports it is loaded and at least half a second has passed since loading began.
 * show loads the texture and dispose releases it.
 */
package net.ellarix.snowball.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.screen.menu.MenuScreen;

public class SplashScreen extends Screen {
	Sprite splash;
	boolean mRenderOnce;
	boolean mStartLoad;
	boolean mFinishedLoad;
	boolean mTimerRunning;

	float splashTimer = 0.0f;
	float splashTimerThreshold = 0.5f;

	public SplashScreen(Game game) {
		super(game);
	}

	@Override
	public void update(float delta) {
		game.clearAccumulator();

		// Checked before the stage advances; the timer only grows after game.load() has been
		// called.
		if (splashTimer > splashTimerThreshold && game.isLoaded()) {
			game.setScreen(new MenuScreen(game));
		}

		// The first update only arms loading, so game.load() runs on the next call.
		if (mRenderOnce == true) {
			mRenderOnce = false;
			mStartLoad = true;
		} else if (mStartLoad == true) {
			game.load();
			mStartLoad = false;
			mTimerRunning = true;
		} else if (mTimerRunning) {
			splashTimer += delta;
		}
	}

	@Override
	public void render(SpriteBatch batch) {
		batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		batch.begin();

		splash.draw(batch);

		batch.end();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		// The texture created here is owned by this screen and released in dispose.
		splash = new Sprite(new Texture(Gdx.files.internal("data/textures/splash1.png")));

		if (Game.getScreenType() == Game.ScreenType.Small) {
			splash.setScale(0.7f);
		}

		splash.setPosition(Gdx.graphics.getWidth() / 2.0f - splash.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f - splash.getHeight() / 2.0f);

		GL10 gl = Gdx.graphics.getGL10();
		gl.glClearColor(0, 0, 0, 0);

		mRenderOnce = true;
		mStartLoad = false;
		mFinishedLoad = false;
	}

	@Override
	public void hide() {
		game.clearAccumulator();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		splash.getTexture().dispose();
	}
}
