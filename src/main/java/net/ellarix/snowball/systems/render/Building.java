/*
 * Renders a building entity that collapses when a snowball hits it. initalise builds an Anim from
 * the entity's DrawableData and starts the looping "Up" sequence. It also loads an optional
 * "squashed" particle effect and registers a BUILDING_SQUASHED listener, which close unregisters.
 * update copies the entity's Spatial into the animation and particles each frame.
 */
package net.ellarix.snowball.systems.render;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import net.ellarix.snowball.components.DrawableData;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.SnowballCollisionEvent;

public class Building extends EntityDrawable {
	Spatial spatial;
	private Anim mAnim;
	private BuildingSquashed squashedListener;

	private ParticleEffect mSquashedParticle;

	public Building(World world, Entity owner) {
		super(world, owner);
	}

	@Override
	public boolean initalise() {
		setLayer(5);

		spatial = owner.getComponent(Spatial.class);
		final DrawableData data = owner.getComponent(DrawableData.class);

		mAnim = new Anim(data.baseName, data.animations);
		if (data.useDebug)
			mAnim.enableDebugMode();
		mAnim.play("Up", true);
		// setSize reads the current sequence's first frame, so it must come after play.
		mAnim.setSize(spatial.getWidth(), spatial.getHeight());

		// Set up the particle effect played when the building is squashed
		mSquashedParticle = new ParticleEffect();

		// The effect is loaded only when a "squashed" entry exists. Otherwise it stays empty, so
		// flipping, updating and drawing it have nothing to act on.
		if (data.particles.get("squashed") != null)
			mSquashedParticle.load(Gdx.files.internal("data/particles/"
					+ data.particles.get("squashed")), RenderSystem.atlas);

		RenderSystem.flipEffectY(mSquashedParticle);

		// Register listeners
		squashedListener = new BuildingSquashed();
		EventSystem.getInstance().registerListener(
				EventSystem.EventType.BUILDING_SQUASHED, squashedListener);

		return true;
	}

	@Override
	public void close() {
		EventSystem.getInstance().unregisterListener(
				EventSystem.EventType.BUILDING_SQUASHED, squashedListener);
	}

	@Override
	public void render(SpriteBatch batch) {
		mAnim.render(batch);
		mSquashedParticle.draw(batch);
	}

	@Override
	public void update(float dt) {
		// Spatial holds radians while Anim expects degrees.
		mAnim.setAngle(spatial.getAngle() * MathUtils.radiansToDegrees);
		mAnim.setPosition(spatial.getPosition());
		// Debug mode resizes every frame so size changes show while debugging.
		if (mAnim.isDebugEnabled())
			mAnim.setSize(spatial.getWidth(), spatial.getHeight());

		mAnim.update(dt);

		mSquashedParticle.setPosition(spatial.getX(), spatial.getY());
		mSquashedParticle.update(dt);
	}

	private class BuildingSquashed implements EventListener {
		@Override
		public void handleEvent(EventObject event) {
			final SnowballCollisionEvent e = (SnowballCollisionEvent) event;

			// Every building gets each BUILDING_SQUASHED event, so only the building whose entity
			// is entityB reacts.
			if (e.entityB.getId() == owner.getId()) {
				mSquashedParticle.start();
				// "Collapse" plays once. When it finishes, Anim starts the queued "Down" sequence
				// looping.
				mAnim.play("Collapse", false).playNext("Down", true);
			}
		}
	}

}
