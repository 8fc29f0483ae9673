/*
 * Draws an obstacle entity on layer 4 by playing its "Idle" sequence. In debug mode it falls back
 * to a "Debug" sequence, and it refuses to initialise when neither can play. Each update copies
 * the entity's Spatial angle, position and, in debug mode, size into the animation.
 */
package net.ellarix.snowball.systems.render;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import net.ellarix.snowball.components.DrawableData;
import net.ellarix.snowball.components.Spatial;

public class Obstacle extends EntityDrawable {
	Spatial spatial;
	private Anim mAnim;

	public Obstacle(World world, Entity owner) {
		super(world, owner);
	}

	@Override
	public boolean initalise() {
		setLayer(4);

		spatial = owner.getComponent(Spatial.class);
		final DrawableData data = owner.getComponent(DrawableData.class);

		mAnim = new Anim(data.baseName, data.animations);
		if (data.useDebug)
			mAnim.enableDebugMode();
		if (mAnim.hasSequence("Idle")) {
			mAnim.play("Idle", true);
		} else {
			// "Debug" is used only when the entity's data asks for debug drawing.
			if (data.useDebug && mAnim.hasSequence("Debug")) {
				mAnim.play("Debug", true);
			} else {
				return false;
			}
		}
		// This runs only after a sequence has started, because setSize scales against that
		// sequence's first frame.
		mAnim.setSize(spatial.getWidth(), spatial.getHeight());

		return true;
	}

	@Override
	public void close() {

	}

	@Override
	public void render(SpriteBatch batch) {
		mAnim.render(batch);
	}

	@Override
	public void update(float dt) {
		mAnim.setAngle(spatial.getAngle() * MathUtils.radiansToDegrees);
		mAnim.setPosition(spatial.getPosition());
		if (mAnim.isDebugEnabled())
			mAnim.setSize(spatial.getWidth(), spatial.getHeight());

		mAnim.update(dt);
	}

}
