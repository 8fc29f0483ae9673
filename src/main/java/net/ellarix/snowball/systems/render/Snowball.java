/*
 * Renders the player snowball: ball and shadow sprites placed from its Spatial component, four
 * particle effects, obstacle sprites stuck to its surface, and rising score text. initalise reads
 * the owner's components and registers listeners on the EventSystem singleton, and close
 * unregisters the same listener instances, so the two lists must stay paired. Each frame, update
 * recomputes sprite transforms, blink alpha, particles, stuck objects and points, and render then
 * draws them. Jump, landing and high-gravity events tween a squash-and-stretch scale that render
 * applies. A building or kill-zone hit swaps normal drawing for the disintegrate effect until a
 * level reset.
 */
package net.ellarix.snowball.systems.render;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenGroup;
import aurelienribon.tweenengine.equations.Linear;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.components.DrawableData;
import net.ellarix.snowball.components.Growth;
import net.ellarix.snowball.components.Invulnerability;
import net.ellarix.snowball.components.Jump;
import net.ellarix.snowball.components.OnGround;
import net.ellarix.snowball.components.Score;
import net.ellarix.snowball.components.SnowballDrawableData;
import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.components.Type;
import net.ellarix.snowball.systems.CollisionSystem.CollisionType;
import net.ellarix.snowball.systems.ScoreSystem;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;
import net.ellarix.snowball.systems.event.SnowballCollisionEvent;
import net.ellarix.snowball.util.TweenableVector2;

public class Snowball extends EntityDrawable {

	private Sprite mBall;
	private Sprite mShadow;

	private ParticleEffect mTrailParticle;
	private ParticleEffect mHitParticle;
	private ParticleEffect mLandingParticle;
	private ParticleEffect mDisintegrateParticle;

	/**
	 * X and Y scale factors that render applies to the ball, shadow and stuck objects. A value of
	 * 1,1 leaves them undistorted.
	 */
	private TweenableVector2 mStretchScale;
	/**
	 * While true, render draws only the disintegrate effect and the points text. Only
	 * LevelResetListener clears it.
	 */
	private boolean mIsDisintegrate = false;
	/**
	 * Set by the pause listeners. While true, updateInvul stops the blink and keeps the sprites
	 * fully opaque.
	 */
	private boolean mIsPaused = false;

	private PausedListener pausedListener;
	private ResumeListener resumeListener;

	private ObstacleHit hitListener;
	private ObstacleSquashed squashedListener;
	private LeftGroundListener leftGroundListener;
	private TouchedGroundListener touchedGroundListener;
	private LevelResetListener levelResetListener;
	private JumpListener jumpListener;
	private HighGravityListener highGravityListener;
	private DisintegrateListener disintegrateListener;
	private AllSnowflakesListener allSnowflakesListener;

	private Spatial spatial;
	private OnGround onGround;
	private Growth growth;
	private Invulnerability invul;
	private Jump jump;

	private Color mPointsColour;

	/**
	 * Used in every conversion from the body angle to degrees, so stuck objects keep turning in
	 * step with the ball.
	 */
	final float angleMultiplier = 1.0f;

	/**
	 * Squashed obstacles that are drawn sinking into the ball. An obstacle hit or a level reset
	 * clears the list, and updateObjects removes each entry once it has sunk far enough.
	 */
	public List<SquashedDef> mObjects;
	private List<BitmapFontCache> mPoints;

	/**
	 * One stuck obstacle. radiusOffset is how far it has sunk below the ball's surface, and
	 * angleOffset is the angle at which it was attached, relative to the ball's rotation.
	 */
	private class SquashedDef {
		public SquashedDef(FrameSequence a, float offset) {
			elapsedTime = 0;
			radiusOffset = 0;
			angleOffset = offset;
			anim = a;
			sprite = new Sprite(anim.getKeyFrame(0, true));
			// This scale also sets how far the object can sink before updateObjects removes it.
			sprite.setScale(0.7f);
		}

		public FrameSequence anim;
		public Sprite sprite;
		public float elapsedTime;
		public float radiusOffset;
		public float angleOffset;
	}

	public Snowball(World world, Entity owner) {
		super(world, owner);
		mObjects = new ArrayList<Snowball.SquashedDef>();
		mPoints = new ArrayList<BitmapFontCache>();
	}

	@Override
	public boolean initalise() {
		setLayer(3);
		mBall = new Sprite(RenderSystem.atlas.findRegion("Snowball"));
		mShadow = new Sprite(RenderSystem.atlas.findRegion("SnowballShadow"));
		spatial = owner.getComponent(Spatial.class);
		onGround = owner.getComponent(OnGround.class);
		invul = owner.getComponent(Invulnerability.class);
		growth = owner.getComponent(Growth.class);
		jump = owner.getComponent(Jump.class);

		SnowballDrawableData data = owner.getComponent(SnowballDrawableData.class);
		mPointsColour = data.pointsColour;
		mTrailParticle = new ParticleEffect();
		// In debug mode the effects load no emitters, but they are still created so the later
		// start, update and draw calls have an object to act on.
		if (!data.useDebug) {
			mTrailParticle.load(Gdx.files.internal("data/particles/trail.p"), RenderSystem.atlas);
		}
		RenderSystem.flipEffectY(mTrailParticle);

		mHitParticle = new ParticleEffect();
		if (!data.useDebug) {
			mHitParticle.load(Gdx.files.internal("data/particles/crash.p"), RenderSystem.atlas);
		}
		RenderSystem.flipEffectY(mHitParticle);

		mLandingParticle = new ParticleEffect();
		if (!data.useDebug) {
			mLandingParticle.load(Gdx.files.internal("data/particles/landing.p"), RenderSystem.atlas);
		}
		RenderSystem.flipEffectY(mLandingParticle);

		mDisintegrateParticle = new ParticleEffect();
		if (!data.useDebug) {
			mDisintegrateParticle.load(Gdx.files.internal("data/particles/disintegrate.p"), RenderSystem.atlas);
		}
		RenderSystem.flipEffectY(mDisintegrateParticle);

		// Each listener is kept in a field so close can pass the same instance when unregistering.
		hitListener = new ObstacleHit();
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_HIT, hitListener);
		squashedListener = new ObstacleSquashed();
		EventSystem.getInstance().registerListener(EventType.OBSTACLE_SQUASHED, squashedListener);
		leftGroundListener = new LeftGroundListener();
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_LEFT_GROUND, leftGroundListener);
		touchedGroundListener = new TouchedGroundListener();
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_TOUCHED_GROUND, touchedGroundListener);
		levelResetListener = new LevelResetListener();
		EventSystem.getInstance().registerListener(EventType.LEVEL_RESET, levelResetListener);
		jumpListener = new JumpListener();
		EventSystem.getInstance().registerListener(EventType.SNOWBALL_JUMP, jumpListener);
		highGravityListener = new HighGravityListener();
		EventSystem.getInstance().registerListener(EventType.HIGH_GRAVITY_START, highGravityListener);
		disintegrateListener = new DisintegrateListener();
		EventSystem.getInstance().registerListener(EventType.BUILDING_HIT, disintegrateListener);
		// One listener handles both building hits and kill-zone hits.
		EventSystem.getInstance().registerListener(EventType.KILL_ZONE_HIT, disintegrateListener);
		allSnowflakesListener = new AllSnowflakesListener();
		EventSystem.getInstance().registerListener(EventType.ALL_SNOWFLAKES_SQUASHED, allSnowflakesListener);
		pausedListener = new PausedListener();
		EventSystem.getInstance().registerListener(EventType.GAME_PAUSED, pausedListener);
		resumeListener = new ResumeListener();
		EventSystem.getInstance().registerListener(EventType.GAME_RESUMED, resumeListener);

		mStretchScale = new TweenableVector2(1, 1);
		mIsDisintegrate = false;
		return true;
	}

	@Override
	public void close() {
		EventSystem.getInstance().unregisterListener(EventType.OBSTACLE_HIT, hitListener);
		EventSystem.getInstance().unregisterListener(EventType.OBSTACLE_SQUASHED, squashedListener);
		EventSystem.getInstance().unregisterListener(EventType.SNOWBALL_LEFT_GROUND, leftGroundListener);
		EventSystem.getInstance().unregisterListener(EventType.SNOWBALL_TOUCHED_GROUND, touchedGroundListener);
		EventSystem.getInstance().unregisterListener(EventType.LEVEL_RESET, levelResetListener);
		EventSystem.getInstance().unregisterListener(EventType.SNOWBALL_JUMP, jumpListener);
		EventSystem.getInstance().unregisterListener(EventType.HIGH_GRAVITY_START, highGravityListener);
		EventSystem.getInstance().unregisterListener(EventType.BUILDING_HIT, disintegrateListener);
		EventSystem.getInstance().unregisterListener(EventType.KILL_ZONE_HIT, disintegrateListener);
		EventSystem.getInstance().unregisterListener(EventType.ALL_SNOWFLAKES_SQUASHED, allSnowflakesListener);
		EventSystem.getInstance().unregisterListener(EventType.GAME_PAUSED, pausedListener);
		EventSystem.getInstance().unregisterListener(EventType.GAME_RESUMED, resumeListener);
	}

	@Override
	public void render(SpriteBatch batch) {
		if (!mIsDisintegrate) {
			mTrailParticle.draw(batch);
			// Flush draws the sprites already batched under the current matrix, before the matrix
			// changes.
			batch.flush();
			Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
			Gdx.gl10.glPushMatrix();
			// Translate, scale, translate makes the scale pivot on (x, y - h/2), the bottom of the
			// ball. A landing squash to 1.38 x 0.48 therefore flattens the ball onto the ground
			// instead of lifting it.
			Gdx.gl10.glTranslatef(spatial.getX() * (1 - mStretchScale.x), (spatial.getY() * (1 - mStretchScale.y)) + (-spatial.getHeight() * 0.5f),
					0);
			Gdx.gl10.glScalef(mStretchScale.x, mStretchScale.y, 1);
			Gdx.gl10.glTranslatef(0, spatial.getHeight() * 0.5f, 0);

			// Stuck objects are drawn first, then the ball, then the shadow, so later sprites
			// cover earlier ones.
			for (SquashedDef def : mObjects) {
				def.sprite.draw(batch);
			}
			mBall.draw(batch);
			mShadow.draw(batch);
			// This second flush has to happen before the pop, so these sprites are drawn with the
			// stretch matrix.
			batch.flush();

			Gdx.gl10.glPopMatrix();

			// The hit and landing effects are drawn after the pop, so the stretch does not distort
			// them.
			mHitParticle.draw(batch);
			mLandingParticle.draw(batch);
		} else {
			mDisintegrateParticle.draw(batch);
		}

		for (BitmapFontCache text : mPoints) {
			text.draw(batch);
		}
	}

	@Override
	public void update(float dt) {
		updateSprites(dt);
		updateInvul(dt);
		updateParticle(dt);
		updateObjects(dt);
		updatePoints(dt);
	}

	private void updateSprites(float dt) {
		mBall.setRotation(spatial.getAngle() * MathUtils.radiansToDegrees * angleMultiplier);
		mBall.setPosition(spatial.getX() - (mBall.getWidth() / 2), spatial.getY() - (mBall.getHeight() / 2));
		// The scale maps the texture region onto the body's current size. The centred origin makes
		// scaling and rotation stay centred on the body position.
		mBall.setScale(spatial.getWidth() / mBall.getRegionWidth(), spatial.getHeight() / mBall.getRegionHeight());
		mBall.setOrigin(mBall.getWidth() / 2, mBall.getHeight() / 2);

		mShadow.setPosition(spatial.getX() - (mShadow.getWidth() / 2), spatial.getY() - (mShadow.getHeight() / 2));
		mShadow.setScale(spatial.getWidth() / mShadow.getRegionWidth(), spatial.getHeight() / mShadow.getRegionHeight());
		mShadow.setOrigin(mShadow.getWidth() / 2, mShadow.getHeight() / 2);
	}

	private void updateParticle(float dt) {
		if (onGround != null) {
			// A finished trail restarts whenever the ball is on the ground. An airborne trail is
			// left to die out instead of being cut off.
			if (mTrailParticle.isComplete() && onGround.isOnGround) {
				mTrailParticle.start();
			}

			if (!onGround.isOnGround && !mTrailParticle.isComplete()) {
				mTrailParticle.allowCompletion();
			}
		}

		/*
		 * Scale the emitter to match the size of the snowball
		 */
		if (growth != null) {
			float height = spatial.getHeight();
			// percent is 0 at minDiameter and 1 at maxDiameter. For example, min 1, max 3 and
			// height 2 give 0.5, so the emitter's high scale is 40. The scale spans 30 to 50
			// across the growth range.
			float percent = (height - growth.minDiameter) / (growth.maxDiameter - growth.minDiameter);

			for (int i = 0; i < mTrailParticle.getEmitters().size; i++) {
				ParticleEmitter.ScaledNumericValue scale = mTrailParticle.getEmitters().get(i).getScale();
				float value = 30.0f + (20.f * percent);
				scale.setHigh(value);
			}
		}

		// The trail comes from the bottom edge of the ball.
		mTrailParticle.setPosition(spatial.getX(), spatial.getY() - (spatial.getHeight() / 2));
		mTrailParticle.update(dt);

		mHitParticle.setPosition(spatial.getX(), spatial.getY());
		mHitParticle.update(dt);

		mLandingParticle.setPosition(spatial.getX(), spatial.getY());
		mLandingParticle.update(dt);

		mDisintegrateParticle.setPosition(spatial.getX(), spatial.getY());
		mDisintegrateParticle.update(dt);
	}

	private void updateInvul(float dt) {
		if (!mIsPaused && invul != null && invul.isInvulnerable) {
			/* Make the snowball blink */
			float a = 0.4f;
			float b = 5;
			float f = 8.0f;
			float phase = 1.5f;
			float x = invul.timer;
			// The blink alpha is 0.4 * sin((5 + 16t)t + 1.5) + 0.6, which ranges from 0.2 to 1.0.
			// The phase grows with t squared, so the blinking speeds up the longer invulnerability
			// lasts. At t = 0 the value is about 1.0.
			float alpha = (float) ((a * Math.sin((b + (2 * f) * x) * x + phase)) + 0.6f);

			// Thresholding turns the smooth wave into a hard on/off blink. Only a value of exactly
			// 0.5 passes through unchanged.
			if (alpha < 0.5f) {
				alpha = 0.0f;
			} else if (alpha > 0.5f) {
				alpha = 1.0f;
			}
			mBall.setColor(1, 1, 1, alpha);
			mShadow.setColor(1, 1, 1, alpha);
		} else {
			mBall.setColor(1, 1, 1, 1);
			mShadow.setColor(1, 1, 1, 1);
		}
	}

	private void updateObjects(float dt) {
		/* Update any "stuck" items also */
		float angle = spatial.getAngle() * MathUtils.radiansToDegrees * angleMultiplier;
		float radius = spatial.getWidth() / 2;

		Iterator<SquashedDef> i = mObjects.iterator();
		while (i.hasNext()) {
			SquashedDef def = i.next();

			def.elapsedTime += dt;
			TextureRegion frame = def.anim.getKeyFrame(def.elapsedTime, true);
			def.sprite.setRegion(frame);
			def.sprite.setSize(Math.abs(frame.getRegionWidth()), Math.abs(frame.getRegionHeight()));
			def.sprite.setOrigin(def.sprite.getWidth() / 2, def.sprite.getHeight() / 2);

			/* Move the object towards the center of the snowball */
			def.radiusOffset += 10.0f * dt;
			float maxOffset = (def.sprite.getRegionHeight() * def.sprite.getScaleY()) / 2;
			if (def.radiusOffset > maxOffset) {
				i.remove();
			} else {
				float totalDist = radius - def.radiusOffset;
				float angleTotal = (angle + def.angleOffset);
				// The 90-degree shift places a total angle of 0 at (x, y - distance). Larger
				// angles carry the object around the rim as the ball turns.
				float angleTotalCorrected = angleTotal + 90.0f;
				float offsetX = (float) (totalDist * Math.cos(MathUtils.degreesToRadians * angleTotalCorrected));
				float offsetY = (float) (totalDist * Math.sin(MathUtils.degreesToRadians * angleTotalCorrected));
				def.sprite.setRotation(angleTotal);
				def.sprite.setPosition(spatial.getX() - offsetX - (def.sprite.getWidth() / 2),
						spatial.getY() - offsetY - (def.sprite.getHeight() / 2));
			}
		}
	}

	private void updatePoints(float dt) {
		float fadeRate = 1.0f;
		float moveRate = 300.0f;
		Iterator<BitmapFontCache> i = mPoints.iterator();

		while (i.hasNext()) {
			BitmapFontCache text = i.next();
			Color tempColor = text.getColor();
			// Text fades at 1 alpha per second and rises 300 units per second. Text that starts
			// fully opaque is removed after about one second.
			tempColor.a -= dt * fadeRate;
			text.setColor(tempColor);
			text.translate(0, dt * moveRate);

			if (text.getColor().a <= 0.01) {
				i.remove();
			}
		}
	}

	private class ObstacleHit implements EventListener {
		@Override
		public void handleEvent(EventObject event) {
			mHitParticle.start();
			// A hit knocks every stuck object off the ball.
			mObjects.clear();
		}
	}

	private class ObstacleSquashed implements EventListener {
		@Override
		public void handleEvent(EventObject event) {
			// The cast assumes every OBSTACLE_SQUASHED event is a SnowballCollisionEvent, with
			// entityB as the squashed obstacle.
			SnowballCollisionEvent e = (SnowballCollisionEvent) event;

			Score score = e.entityB.getComponent(Score.class);
			if (score != null) {
				showPoints(score.points);
			}

			/* Create an object out of this */
			Type type = e.entityB.getComponent(Type.class);
			if (type != null && type.getGroup() != CollisionType.SNOWFLAKE) {
				// The body angle is wrapped into 0 to 360 and then negated, so that angle +
				// angleOffset is 360 at the moment of the squash. Each object therefore starts at
				// the same point on the rim and then turns with the ball. For example, a squash at
				// 45 stores 315; once the ball reaches 90 the total is 405, the same position as
				// 45.
				float angle = spatial.getAngle() * MathUtils.radiansToDegrees * angleMultiplier;
				while (angle > 360.0f) {
					angle -= 360.0f;
				}
				while (angle < 0.0f) {
					angle += 360.0f;
				}

				angle = 360.0f - angle;
				DrawableData region = e.entityB.getComponent(DrawableData.class);
				if (region != null) {
					// The animation uses the obstacle's Stuck frames at 0.25 per frame. If none
					// load, nothing is attached.
					FrameSequence anim = RenderSystem.loadFrames(region.baseName, "Stuck", 0.25f);
					if (anim != null) {
						mObjects.add(new SquashedDef(anim, angle));
					}
				}
			}

		}

	}

	private void showPoints(int points) {
		// The cache lays out the text while the shared font is at scale 3, so setText must run
		// before the font is set back to scale 1.
		Game.getFont().setScale(3.0f);
		BitmapFontCache text = new BitmapFontCache(Game.getFont());
		text.setText(Integer.toString(points), spatial.getX(), spatial.getY());
		text.setColor(mPointsColour);
		Game.getFont().setScale(1.0f);
		mPoints.add(text);
	}

	public class LeftGroundListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			mTrailParticle.allowCompletion();
		}
	}

	public class TouchedGroundListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			mTrailParticle.start();
			mLandingParticle.start();
			// The landing squash plays only when the ball was jumping. Earlier stretch tweens are
			// killed first so two tweens never drive the scale at once.
			if (jump.isJumping) {
				Game.tweenManager.kill(mStretchScale);
				TweenGroup.sequence(
						Tween.set(mStretchScale, TweenableVector2.XY).target(1.3828125f, 0.48046875f),
						Tween.to(mStretchScale, TweenableVector2.XY, 133, Linear.INOUT).target(1, 1)
									).addToManager(Game.tweenManager);
			}
		}
	}

	public class LevelResetListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			mObjects.clear();
			mPoints.clear();
			mIsDisintegrate = false;
			Game.tweenManager.kill(mStretchScale);
			// Any running tween is killed before the scale is reset, so an unfinished tween cannot
			// overwrite the 1,1 value.
			mStretchScale.set(1.0f, 1.0f);
		}
	}

	public class JumpListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			Game.tweenManager.kill(mStretchScale);
			// The jump stretch snaps to 1,1 and eases to tall and narrow. It stays stretched until
			// another tween or a reset changes it.
			TweenGroup.sequence(
					Tween.set(mStretchScale, TweenableVector2.XY).target(1.0f, 1.0f),
					Tween.to(mStretchScale, TweenableVector2.XY, 66, Linear.INOUT).target(0.7890625f, 1.0742188f)
								).addToManager(Game.tweenManager);
		}
	}

	public class HighGravityListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			Game.tweenManager.kill(mStretchScale);
			// High gravity starts from the jump's stretched shape and relaxes back to 1,1.
			TweenGroup.sequence(
					Tween.set(mStretchScale, TweenableVector2.XY).target(0.7890625f, 1.0742188f),
					Tween.to(mStretchScale, TweenableVector2.XY, 133, Linear.INOUT).target(1.0f, 1.0f)
								).addToManager(Game.tweenManager);
		}
	}

	public class DisintegrateListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			// Only tweens are killed, so the stretch keeps its current value, but render ignores
			// it while disintegrating.
			Game.tweenManager.kill(mStretchScale);
			mIsDisintegrate = true;
			mDisintegrateParticle.start();
		}
	}

	public class AllSnowflakesListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			showPoints(ScoreSystem.ALL_SNOWFLAKES_POINT_BONUS);
		}
	}

	public class PausedListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			// Pausing lets the trail die out, and the flag stops the invulnerability blink.
			mTrailParticle.allowCompletion();
			mIsPaused = true;
		}
	}

	public class ResumeListener implements EventListener {
		@Override
		public void handleEvent(EventObject e) {
			mIsPaused = false;
			// Resuming restarts the trail only when the ball is on the ground. The paused check in
			// updateParticle otherwise handles it.
			if (onGround != null && onGround.isOnGround) {
				mTrailParticle.start();
			}
		}
	}
}
