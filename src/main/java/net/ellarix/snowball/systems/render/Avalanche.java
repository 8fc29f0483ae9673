/*
 * Draws a scrolling avalanche strip and a particle trail that follow the owner entity's Spatial.
 * initalise builds a rotated sprite from the atlas region "Avalanche" and loads the trail effect
 * with its Y axis flipped. Each update then slides the texture's V coordinates to scroll it and
 * moves the sprite and particles with the entity.
 */
package net.ellarix.snowball.systems.render;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import net.ellarix.snowball.components.Spatial;

public class Avalanche extends EntityDrawable {
	private Spatial spatial;
	private Sprite sprite;
	private ParticleEffect mTrailParticle;
	private float mOffset;

	public Avalanche(World world, Entity owner) {
		super(world, owner);
	}

	@Override
	public boolean initalise() {
		setLayer(2);

		spatial = owner.getComponent(Spatial.class);

		mOffset = 0f;
		final TextureRegion region = RenderSystem.atlas
				.findRegion("Avalanche");
		// Repeat on V lets the V range extend past one texture height and tile, which the
		// scrolling in update depends on.
		region.getTexture().setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.Repeat);
		sprite = new Sprite(region);
		sprite.setSize(spatial.getWidth() + 800, spatial.getHeight());
		// Example: an 1,800-wide sprite over a 900px region gives size 2, so U starts at -1 and
		// the extra width reaches left of the texture. Clamp on U fills that part with the edge
		// texels.
		final float size = sprite.getWidth() / region.getRegionWidth();
		sprite.setU(-(size - 1.f));
		sprite.setV(mOffset);
		sprite.setV2(mOffset + 16f);
		sprite.setRotation(25f);

		// Set up particle effect.
		mTrailParticle = new ParticleEffect();
		mTrailParticle.load(Gdx.files.internal("data/particles/avalanche.p"), RenderSystem.atlas);
		RenderSystem.flipEffectY(mTrailParticle);

		return true;
	}

	@Override
	public void close() {

	}

	@Override
	public void render(SpriteBatch batch) {
		sprite.draw(batch);

		mTrailParticle.draw(batch);
	}

	@Override
	public void update(float dt) {

		// Deal with V offset (we need to offset the frames)
		mOffset -= dt * 2;
		// Keeps the offset in (-1, 0]. Example: -0.9 minus 0.2 gives -1.1, and subtracting (int)
		// -1.1 = -1 gives -0.1. With Repeat on V, whole-number shifts look the same.
		mOffset -= (int) mOffset;
		sprite.setV(mOffset);
		sprite.setV2(mOffset + 8f);

		// Subtracting half the height centres the sprite vertically on the entity's y.
		final float offsetY = sprite.getHeight() / 2.f;

		// Everything else (make the avalanche follow the user)
		sprite.setPosition(spatial.getX() + 50,
				spatial.getY() - offsetY);

		// Update particles
		mTrailParticle.update(dt);
		mTrailParticle.setPosition(spatial.getX() + 100,
				spatial.getY());
	}

}
