/*
 * Plays named frame sequences on one Sprite. The constructor loads each definition's frames
 * through RenderSystem.loadFrames, keyed by the definition's type. play picks a sequence and shows
 * its first frame. update advances time, chooses the frame and, when a non-looping sequence ends,
 * runs the finished callbacks once and starts the next queued request. setFrame places the sprite
 * by the sequence's alignment. Setters only mark the state dirty, so new position, angle or size
 * values reach the sprite on the next frame change or dirty update.
 */
package net.ellarix.snowball.systems.render;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.ellarix.snowball.config.AnimationDef;

public class Anim {

	public enum FrameAlignment {
		CENTRE, BOTTOM_CENTRE, BOTTOM_LEFT
	}

	/**
	 * A pending play request added by playNext and started when the current non-looping sequence
	 * finishes.
	 */
	private class AnimDescriptor {

		public final String name;
		public final boolean loop;

		public AnimDescriptor(String name, boolean loop) {
			this.name = name;
			this.loop = loop;
		}

	}

	/**
	 * Keyed by AnimationDef.type; def.name only builds the atlas region name.
	 */
	private HashMap<String, FrameSequence> mAnims = new HashMap<String, FrameSequence>();
	private FrameSequence mCurrentAnim;
	/**
	 * Seconds since the last play call, used to derive the frame index.
	 */
	private float mElapsedTime = 0f;

	private Sprite mSprite = new Sprite();
	private AtlasRegion mCurrentFrame = null;
	private Vector2 mPosition = new Vector2();
	private float mAngle = 0;
	private Vector2 mSize = new Vector2();

	private boolean mIsPlaying = false;
	private boolean mIsLooping = false;
	private boolean mIsVisible = true;
	private boolean mIsFinished = false;
	/**
	 * Set by setPosition, setAngle and setSize when a change passes their threshold, and cleared
	 * in setFrame.
	 */
	private boolean mDirty = false;
	private boolean mDebug = false;

	private Queue<AnimDescriptor> mPlayQueue = new LinkedList<AnimDescriptor>();
	private List<Runnable> mFinishedCallbacks = new ArrayList<Runnable>();

	/**
	 * Definitions whose frames can't be found come back null and are skipped, so hasSequence
	 * reports false for them.
	 */
	public Anim(String baseName, ArrayList<AnimationDef> animDefs) {
		for (AnimationDef def : animDefs) {
			FrameSequence anim = RenderSystem.loadFrames(baseName, def.name,
					def.speed);
			if (anim != null) {
				anim.setAlignment(def.alignment);
				mAnims.put(def.type, anim);
			}
		}
	}

	public void update(float dt) {

		if (mIsPlaying) {
			// The frame index before adding dt lets the code redraw only when the index actually
			// changes.
			int prevFrameNumber = (int) (mElapsedTime / mCurrentAnim
					.getFrameDuration());
			mElapsedTime += dt;
			int frameNumber = (int) (mElapsedTime / mCurrentAnim
					.getFrameDuration());

			boolean wasFinished = mIsFinished;

			if (!mIsLooping) {
				final int lastFrame = mCurrentAnim.getFrames().length - 1;
				// Example: 4 frames of 0.1s at elapsed 0.55 gives frame 5, which is past frame 3,
				// so the sequence finishes and holds frame 3.
				if (frameNumber > lastFrame) {
					mIsFinished = true;
					frameNumber = lastFrame;
				}
			} else {
				// Example: the same 4 frames looping at elapsed 0.55 gives 5 % 4 = 1.
				frameNumber %= mCurrentAnim.getFrames().length;
			}

			if (mIsFinished) {

				// mIsFinished stays true after the end, so this check makes the callbacks fire
				// only on the update where the sequence ends.
				if (!wasFinished) {
					doCallbacks();
				}

				// A queued request replaces the finished sequence at once, and play shows that
				// sequence's frame 0.
				if (!mPlayQueue.isEmpty()) {
					play(mPlayQueue.remove());
				} else

				if (mDirty || mDebug) {
					setFrame(mCurrentAnim.getFrames()[frameNumber]);
				}

			} else if ((frameNumber != prevFrameNumber) || mDirty || mDebug) {
				setFrame(mCurrentAnim.getFrames()[frameNumber]);
			}
		}

	}

	private void setFrame(AtlasRegion frame) {

		mSprite.setRegion(frame);

		// Update frame size here. This is because the user can set a different
		// size, then play an animation with a different size.
		mSprite.setSize(Math.abs(frame.getRegionWidth()),
				Math.abs(frame.getRegionHeight()));

		mSprite.setRotation(mAngle);

		switch (mCurrentAnim.getAlignment()) {
		// Rotates the offset (-w/2, -h/2) by the angle and adds the position. At angle 0 with w 64
		// and mSize.y 32, a position of (100, 50) puts the sprite at (68, 34).
		case BOTTOM_CENTRE: {
			mSprite.setOrigin(0, 0);

			final float w = frame.getRegionWidth() * mSprite.getScaleX();
			final float h = mSize.y;

			float x = -(w / 2.0f);
			float y = -(h / 2.0f);

			final float c = MathUtils.cosDeg(mAngle); // cosine theta
			final float s = MathUtils.sinDeg(mAngle); // sine theta

			final float xc = x * c;
			final float xs = x * s;
			final float yc = y * c;
			final float ys = y * s;

			x = xc - ys + mPosition.x;
			y = yc + xs + mPosition.y;

			mSprite.setPosition(x, y);
			break;
		}
		case BOTTOM_LEFT: {
			mSprite.setOrigin(0, 0);
			mSprite.setPosition(mPosition.x, mPosition.y);
			break;
		}
		// The origin at the frame's middle makes rotation turn about the centre. A 64x32 frame at
		// (100, 50) is drawn from (68, 34).
		case CENTRE:
			mSprite.setOrigin(frame.getRegionWidth() / 2.0f,
					frame.getRegionHeight() / 2.0f);
			mSprite.setPosition(mPosition.x - frame.getRegionWidth() / 2.0f,
					mPosition.y - frame.getRegionHeight() / 2.0f);
			break;
		}

		mCurrentFrame = frame;
		mDirty = false;

	}

	public void render(SpriteBatch batch) {
		if (mIsVisible)
			mSprite.draw(batch);
	}

	/**
	 * Throws for an unknown name. Calling it also un-pauses and clears the finished state, so the
	 * finished callbacks can fire again.
	 */
	public Anim play(String name, boolean loop) {
		mIsPlaying = true;
		mElapsedTime = 0;
		mIsLooping = loop;
		mIsFinished = false;

		mCurrentAnim = mAnims.get(name);
		if (mCurrentAnim == null)
			throw new IllegalArgumentException("No sequence named \"" + name
					+ "\" was found.");

		setFrame(mCurrentAnim.getFrames()[0]);
		return this;
	}

	private void play(AnimDescriptor descriptor) {
		play(descriptor.name, descriptor.loop);
	}

	/**
	 * Queued requests are taken only when a non-looping sequence finishes, so a request behind a
	 * looping sequence waits for stopLooping.
	 */
	public Anim playNext(String name, boolean loop) {
		mPlayQueue.add(new AnimDescriptor(name, loop));
		return this;
	}

	public Anim pause() {
		mIsPlaying = false;
		return this;
	}

	public Anim resume() {
		mIsPlaying = true;
		return this;
	}

	/**
	 * The index is no longer wrapped, so a looping sequence may end on the next update. For
	 * example, 4 frames of 0.1s at elapsed 1.3 gives frame 13 and finishes at once.
	 */
	public Anim stopLooping() {
		mIsLooping = false;
		return this;
	}

	public boolean hasSequence(String name) {
		return mAnims.containsKey(name);
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public boolean isVisible() {
		return mIsVisible;
	}

	public void setVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}

	public void enableDebugMode() {
		mDebug = true;
	}

	public void disableDebugMode() {
		mDebug = false;
	}

	public void setDebugMode(boolean enabled) {
		mDebug = enabled;
	}

	public boolean isDebugEnabled() {
		return mDebug;
	}

	public Sprite getSprite() {
		return mSprite;
	}

	public AtlasRegion getFrame() {
		return mCurrentFrame;
	}

	public void setPosition(float x, float y) {
		// Moves under 0.1 units are stored but are not drawn until the next frame change or dirty
		// update.
		if (mPosition.dst(x, y) > 0.1) {
			mDirty = true;
		}
		mPosition.set(x, y);
	}

	public void setPosition(Vector2 position) {
		setPosition(position.x, position.y);
	}

	public void setAngle(float angle) {
		if (Math.abs(mAngle - angle) > 0.0001f) {
			mDirty = true;
		}
		mAngle = angle;
	}

	/**
	 * Needs a playing sequence, because the scale comes from its first frame. Example: a width of
	 * 128 over a 64px frame gives scale 2.
	 */
	public void setSize(float width, float height) {
		if (mSize.dst(width, height) > 1.f) {
			mDirty = true;
		}
		mSprite.setScale(width / mCurrentAnim.getFrames()[0].getRegionWidth(),
				height / mCurrentAnim.getFrames()[0].getRegionHeight());
		mSize.set(width, height);
	}

	public Anim addFinishedCallback(Runnable runnable) {
		mFinishedCallbacks.add(runnable);
		return this;
	}

	private void doCallbacks() {
		for (Runnable runnable : mFinishedCallbacks) {
			runnable.run();
		}
		// Clearing the list means each callback runs at most once, for the first finish after it
		// was added.
		mFinishedCallbacks.clear();
	}

}
