package net.ellarix.snowball.systems.render;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;

import java.util.List;

import net.ellarix.snowball.systems.render.Anim.FrameAlignment;

public class FrameSequence {

	// What frames to draw for this animation and how fast to play it
	private final AtlasRegion[] mFrames;
	private final float mFrameDuration;
	
	// Where to draw the sprite relative to its x,y co-ordinate.
	private FrameAlignment mAlignment;

	/**
	 * Creates a new sequence from a list of AtlasRegions and a frame duration
	 * @param frameDuration The duration of each frame
	 * @param frames A list of AtlasRegions to play
	 */
	@SuppressWarnings("unchecked")
	public FrameSequence(float frameDuration, List<?> frames) {
		mFrameDuration = frameDuration;
		mFrames = new AtlasRegion[frames.size()];
		for (int i = 0, n = frames.size(); i < n; i++) {
			mFrames[i] = ((List<AtlasRegion>) frames).get(i);
		}
		mAlignment = FrameAlignment.CENTRE;
	}
	
	/**
	 * Returns the frame for the duration at the passed time
	 * @param stateTime The time to return the frame for
	 * @param looping Whether we want to loop through from the first frame again or not
	 * @return The AtlasRegion representing the duration at the passed stateTime
	 */
	public AtlasRegion getKeyFrame(float stateTime, boolean looping) {

		// Calculate which frame to render
		int frameNumber = (int) (stateTime / mFrameDuration);

		if (!looping) {
			// With 4 frames and stateTime 1.0 (index 10), non-looping clamps to 3 and looping
			// wraps to 2.
			frameNumber = Math.min(mFrames.length - 1, frameNumber);
		} else {
			frameNumber = frameNumber % mFrames.length;
		}

		return mFrames[frameNumber];
		
	}
	
	public AtlasRegion[] getFrames() {
		return mFrames;
	}

	public float getFrameDuration() {
		return mFrameDuration;
	}

	public float getTotalDuration() {
		return mFrames.length * mFrameDuration;
	}

	public FrameAlignment getAlignment() {
		return mAlignment;
	}

	public void setAlignment(FrameAlignment alignment) {
		this.mAlignment = alignment;
	}

}
