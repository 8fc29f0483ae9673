/*
 * Fills the screen height with one atlas sprite scaled from its bottom-left corner, and scrolls
 * its texture sideways in proportion to frame time and a given speed.
 */
package net.ellarix.snowball.screen.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import net.ellarix.snowball.config.LevelTheme;
import net.ellarix.snowball.systems.render.RenderSystem;

public class Background {

	private Sprite mBackground;
	
	public Background(LevelTheme theme) {
		mBackground = RenderSystem.atlas.createSprite(theme.background);
		mBackground.setPosition(0f, 0f);
		mBackground.setOrigin(0f, 0f);
		float scale = (float)Gdx.graphics.getHeight() / mBackground.getHeight();
		mBackground.setScale(scale);
	}
	
	public void update(float delta, float xSpeed) {
		// The speed is divided by 1000 before scrolling, so with delta 0.016 and xSpeed 500 the
		// texture coordinates shift by 0.008 in that frame.
		mBackground.scroll((delta) * (xSpeed / 1000f), 0f);
	}
	
	public void render(SpriteBatch batch) {		
		batch.disableBlending();
		mBackground.draw(batch);
		batch.enableBlending();
	}
}
