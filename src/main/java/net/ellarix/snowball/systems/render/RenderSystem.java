/*
 * Renders every Drawable for entities that carry a DrawableType. When an entity is added, its
 * Drawable class is built by reflection from the class name with a (World, Entity) constructor. It
 * is initialised and kept in a list sorted by the drawables' natural order. Drawing happens
 * between the batch's begin and end, while update advances all drawables separately. The static
 * atlas loaded in initialize is shared by loadFrames and the drawables.
 */
package net.ellarix.snowball.systems.render;

import com.artemis.ComponentMapper;
import com.artemis.Entity;
import com.artemis.EntitySystem;
import com.artemis.World;
import com.artemis.utils.ImmutableBag;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.ellarix.snowball.components.DrawableType;

public class RenderSystem extends EntitySystem {
	/**
	 * Static so drawables and loadFrames can reach it. It is null until initialize runs.
	 */
	public static TextureAtlas atlas;
	private SpriteBatch batch;

	private ArrayList<Drawable> drawables;
	private ComponentMapper<DrawableType> drawableTypeMapper;

	@SuppressWarnings("unchecked")
	public RenderSystem() {
		super(DrawableType.class);
	}

	@Override
	public void initialize() {
		drawableTypeMapper = new ComponentMapper<DrawableType>(
				DrawableType.class, world);
		drawables = new ArrayList<Drawable>();

		atlas = new TextureAtlas(Gdx.files.internal("data/textures/pack"));
	}

	@Override
	protected void begin() {
		// setBatch must have been called before the first processing pass.
		batch.begin();
	}

	@Override
	protected void processEntities(ImmutableBag<Entity> entities) {
		// The entity bag is ignored; the drawables list decides what is drawn and in what order.
		for (int i = 0, size = drawables.size(); i < size; i++) {
			drawables.get(i).render(batch);
		}
	}

	@Override
	protected void end() {
		batch.end();
	}

	public void update() {
		for (int i = 0, size = drawables.size(); i < size; i++) {
			// The world delta is treated as milliseconds and turned into the seconds that
			// drawables use, so 16 becomes 0.016.
			drawables.get(i).update(world.getDelta() / 1000f);
		}
	}

	public void add(Drawable drawable) {
		if (drawable != null) {
			// A drawable that fails to initialise is closed so it can release anything it
			// registered.
			if (drawable.initalise()) {
				drawables.add(drawable);
				// The list is re-sorted on each add so render order follows the drawables' natural
				// ordering.
				Collections.sort(drawables);
			} else {
				drawable.close();
			}
		}
	}

	public void remove(Drawable drawable) {
		if (drawable != null) {
			drawable.close();
			drawables.remove(drawable);
		}
	}

	// ///////////////
	// ENTITY STUFF //
	// ///////////////

	@Override
	protected boolean checkProcessing() {
		// Processing every frame means drawables are drawn even when the system tracks no
		// entities.
		return true;
	}

	@Override
	protected void added(Entity e) {
		final Drawable drawable = getDrawable(e);
		add(drawable);
	}

	@Override
	protected void removed(Entity e) {
		for (Drawable drawable : drawables) {
			if (drawable instanceof EntityDrawable) {
				if (((EntityDrawable) drawable).owner
						.getId() == e.getId()) {
					// Only the first drawable owned by the entity is removed. Breaking right after
					// the removal keeps the for-each loop from advancing over the changed list.
					remove(drawable);
					break;
				}
			}
		}
	}

	private Drawable getDrawable(Entity entity) {
		final DrawableType type = drawableTypeMapper.get(entity);
		Constructor<?> constructor;
		Class<?> cl;
		Drawable drawable;

		try {
			cl = java.lang.Class.forName(type.drawableClass);
			constructor = cl.getConstructor(World.class, Entity.class);
			drawable = (Drawable) constructor.newInstance(world, entity);
		} catch (ClassNotFoundException | IllegalArgumentException
				| IllegalAccessException | InvocationTargetException
				| InstantiationException | SecurityException
				| NoSuchMethodException e) {
			// On failure a log line is written and null is returned, which add ignores.
			Gdx.app.log("Snowball",
					"Failed to load Drawable (" + type.drawableClass + ").");
			drawable = null;
		}

		return drawable;
	}

	public void setBatch(SpriteBatch batch) {
		this.batch = batch;
	}

	public static FrameSequence loadFrames(String baseName, String animName,
			float animationSpeed) {
		if (animName == null) {
			return loadFrames(baseName, animationSpeed);
		} else {
			// Example: base "House" with animation "Up" looks up regions named "House-Up".
			return loadFrames(baseName + "-" + animName, animationSpeed);
		}
	}

	public static FrameSequence loadFrames(String regionName,
			float animationSpeed) {
		final List<TextureAtlas.AtlasRegion> regions = java.util.Arrays.asList(atlas.findRegions(regionName).toArray(TextureAtlas.AtlasRegion.class));
		if (regions.size() < 1) {
			Gdx.app.log("Snowball", "Tried to load frames \"" + regionName
					+ "\" but couldn't find it.");
			// Returning null lets Anim skip this sequence.
			return null;
		} else {
			return new FrameSequence(animationSpeed, regions);
		}
	}

	/**
	 * Mirrors particle effects for a flipped Y axis. Gravity is negated, and every angle a becomes
	 * 360 - a, so 90 becomes 270.
	 */
	public static void flipEffectY(ParticleEffect effect) {
		final Array<ParticleEmitter> emitters = effect.getEmitters();

		for (ParticleEmitter emitter : emitters) {
			// Gravity
			final ParticleEmitter.ScaledNumericValue gravity = emitter.getGravity();

			gravity.setHighMax(gravity.getHighMax() * -1);
			gravity.setHighMin(gravity.getHighMin() * -1);
			gravity.setLowMax(gravity.getLowMax() * -1);
			gravity.setLowMin(gravity.getLowMin() * -1);

			// Angle
			final ParticleEmitter.ScaledNumericValue angle = emitter.getAngle();

			angle.setHighMax(180 - (angle.getHighMax() - 180));
			angle.setHighMin(180 - (angle.getHighMin() - 180));
			angle.setLowMax(180 - (angle.getLowMax() - 180));
			angle.setLowMin(180 - (angle.getLowMin() - 180));
		}
	}

}
