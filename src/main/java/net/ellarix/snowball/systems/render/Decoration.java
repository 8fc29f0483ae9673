/*
 * Draws a static or looping scenery entity through an Anim that plays its "Idle" sequence. It
 * follows the entity's Spatial each update. The draw layer is set from the entity's Type name, and
 * initalise returns false when no "Idle" sequence exists.
 */
package net.ellarix.snowball.systems.render;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import net.ellarix.snowball.components.DrawableData;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.components.Type;

public class Decoration extends EntityDrawable {
	Spatial spatial;
	private Anim mAnim;

	public Decoration(World world, Entity owner) {
		super(world, owner);
	}

	@Override
	public boolean initalise() {
		// Layer 6 is the default when there is no Type or the name matches none of the lists
		// below.
		setLayer(6);
		
		final Type type = owner.getComponent(Type.class);

		if (type != null)
		{
			final String typeName = type.getType();
			
			// Type names are matched ignoring case. CLOUD and CRYSTAL go to layer 0, LOG, TENT_BG
			// and BRICK go to 7, and the TOWN_*_BG names go to 8.
			if (typeName.equalsIgnoreCase("CLOUD") || typeName.equalsIgnoreCase("CRYSTAL"))
				setLayer(0);
			
			if (typeName.equalsIgnoreCase("LOG") || typeName.equalsIgnoreCase("TENT_BG") || typeName.equalsIgnoreCase("BRICK"))
				setLayer(7);
			
			if (typeName.equalsIgnoreCase("TOWN_A_BG") || typeName.equalsIgnoreCase("TOWN_B_BG") || typeName.equalsIgnoreCase("TOWN_C_BG"))
				setLayer(8);
		}

		spatial = owner.getComponent(Spatial.class);
		final DrawableData data = owner.getComponent(DrawableData.class);

		mAnim = new Anim(data.baseName, data.animations);
		if (data.useDebug)
			mAnim.enableDebugMode();
		if (mAnim.hasSequence("Idle")) {
			mAnim.play("Idle", true);
			mAnim.setSize(spatial.getWidth(), spatial.getHeight());
			return true;
		} else {
			// Returning false makes RenderSystem.add close this drawable and leave it out of the
			// draw list.
			return false;
		}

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
		// In debug mode the size is copied every frame.
		if (mAnim.isDebugEnabled())
			mAnim.setSize(spatial.getWidth(), spatial.getHeight());

		mAnim.update(dt);
	}

}
