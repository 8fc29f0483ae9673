/*
 * Edits a SnowballDef through ten labelled value adjusters with fixed ranges. Each adjuster is
 * added as a child and paired with its label in widgetPairs. selectSnowball copies the
 * definition's fields into the adjusters. update(), called repeatedly, keeps each minimum below
 * its maximum and writes every adjuster value back into the selected definition. Closing the frame
 * deselects it, so update() stops writing.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.Label;
import de.matthiasmann.twl.ValueAdjusterFloat;
import de.matthiasmann.twl.ValueAdjusterInt;

import net.ellarix.snowball.config.SnowballDef;

public class SnowballFrame extends PropertiesFrame {

	/**
	 * While null, update() changes nothing.
	 */
	private SnowballDef mSelectedSnowball;
	
	private final Label mMinDiameterLabel;
	private final ValueAdjusterInt mMinDiameter;
	private final Label mMaxDiameterLabel;
	private final ValueAdjusterInt mMaxDiameter;
	private final Label mMinSpeedLabel;
	private final ValueAdjusterInt mMinSpeed;
	private final Label mMaxSpeedLabel;
	private final ValueAdjusterInt mMaxSpeed;
	private final Label mGrowthLabel;
	private final ValueAdjusterFloat mGrowth;
	private final Label mJumpHeightLabel;
	private final ValueAdjusterInt mJumpHeight;
	private final Label mHighGravityLabel;
	private final ValueAdjusterInt mHighGravity;
	private final Label mHighGravityTimerLabel;
	private final ValueAdjusterFloat mHighGravityTimer;
	private final Label mHitMultiplierLabel;
	private final ValueAdjusterFloat mHitMultiplier;
	private final Label mSquashMultiplierLabel;
	private final ValueAdjusterFloat mSquashMultiplier;
		
	public SnowballFrame() {
		setTitle("Edit Snowball");
		setSize(490, 650);
		setPosition(300,0);
		setWidgetOffset(300);

		mMinDiameterLabel = new Label();
		mMinDiameterLabel.setTheme("/label");
		mMinDiameterLabel.setText("Min Size");
		mMinDiameter = new ValueAdjusterInt();
		mMinDiameter.setTheme("/valueadjuster");
		// The min range sits one below the max range (20-199 against 21-200). This way update()
		// can always set min to max minus 1 and stay within range.
		mMinDiameter.setMinMaxValue(20, 199);
		add(mMinDiameterLabel);
		add(mMinDiameter);
		widgetPairs.add(new WidgetPair(mMinDiameterLabel, mMinDiameter));
		
		mMaxDiameterLabel = new Label();
		mMaxDiameterLabel.setTheme("/label");
		mMaxDiameterLabel.setText("Max Size");
		mMaxDiameter = new ValueAdjusterInt();
		mMaxDiameter.setTheme("/valueadjuster");
		mMaxDiameter.setMinMaxValue(21, 200);
		add(mMaxDiameterLabel);
		add(mMaxDiameter);
		widgetPairs.add(new WidgetPair(mMaxDiameterLabel, mMaxDiameter));
		
		mMinSpeedLabel = new Label();
		mMinSpeedLabel.setTheme("/label");
		mMinSpeedLabel.setText("Min Speed");
		mMinSpeed = new ValueAdjusterInt();
		mMinSpeed.setTheme("/valueadjuster");
		// Same offset ranges as the diameters, so the speed clamp in update() stays valid.
		mMinSpeed.setMinMaxValue(100, 1999);
		add(mMinSpeedLabel);
		add(mMinSpeed);
		widgetPairs.add(new WidgetPair(mMinSpeedLabel, mMinSpeed));
		
		mMaxSpeedLabel = new Label();
		mMaxSpeedLabel.setTheme("/label");
		mMaxSpeedLabel.setText("Max Speed");
		mMaxSpeed = new ValueAdjusterInt();
		mMaxSpeed.setTheme("/valueadjuster");
		mMaxSpeed.setMinMaxValue(101, 2000);
		add(mMaxSpeedLabel);
		add(mMaxSpeed);
		widgetPairs.add(new WidgetPair(mMaxSpeedLabel, mMaxSpeed));
		
		mGrowthLabel = new Label();
		mGrowthLabel.setTheme("/label");
		mGrowthLabel.setText("Growth Rate");
		mGrowth = new ValueAdjusterFloat();
		mGrowth.setTheme("/valueadjuster");
		mGrowth.setMinMaxValue(0, 50);
		// Growth moves in quarter steps from 0 to 50.
		mGrowth.setStepSize(0.25f);
		add(mGrowthLabel);
		add(mGrowth);
		widgetPairs.add(new WidgetPair(mGrowthLabel, mGrowth));
		
		mJumpHeightLabel = new Label();
		mJumpHeightLabel.setTheme("/label");
		mJumpHeightLabel.setText("Jump Height");
		mJumpHeight = new ValueAdjusterInt();
		mJumpHeight.setTheme("/valueadjuster");
		mJumpHeight.setMinMaxValue(1, 400);
		add(mJumpHeightLabel);
		add(mJumpHeight);
		widgetPairs.add(new WidgetPair(mJumpHeightLabel, mJumpHeight));
		
		mHighGravityLabel = new Label();
		mHighGravityLabel.setTheme("/label");
		mHighGravityLabel.setText("High Gravity");
		mHighGravity = new ValueAdjusterInt();
		mHighGravity.setTheme("/valueadjuster");
		mHighGravity.setMinMaxValue(1, 200);
		add(mHighGravityLabel);
		add(mHighGravity);
		widgetPairs.add(new WidgetPair(mHighGravityLabel, mHighGravity));
		
		mHighGravityTimerLabel = new Label();
		mHighGravityTimerLabel.setTheme("/label");
		mHighGravityTimerLabel.setText("High Grav Timer");
		mHighGravityTimer = new ValueAdjusterFloat();
		mHighGravityTimer.setTheme("/valueadjuster");
		// Timer range is 0.1 to 3 in steps of 0.05.
		mHighGravityTimer.setMinMaxValue(0.1f, 3);
		mHighGravityTimer.setStepSize(0.05f);
		add(mHighGravityTimerLabel);
		add(mHighGravityTimer);
		widgetPairs.add(new WidgetPair(mHighGravityTimerLabel, mHighGravityTimer));
		
		mHitMultiplierLabel = new Label();
		mHitMultiplierLabel.setTheme("/label");
		mHitMultiplierLabel.setText("Hit Multiplier");
		mHitMultiplier = new ValueAdjusterFloat();
		mHitMultiplier.setTheme("/valueadjuster");
		mHitMultiplier.setMinMaxValue(0, 1);
		mHitMultiplier.setStepSize(0.05f);
		add(mHitMultiplierLabel);
		add(mHitMultiplier);
		widgetPairs.add(new WidgetPair(mHitMultiplierLabel, mHitMultiplier));
		
		mSquashMultiplierLabel = new Label();
		mSquashMultiplierLabel.setTheme("/label");
		mSquashMultiplierLabel.setText("Squash Multiplier");
		mSquashMultiplier = new ValueAdjusterFloat();
		mSquashMultiplier.setTheme("/valueadjuster");
		mSquashMultiplier.setMinMaxValue(0, 1);
		mSquashMultiplier.setStepSize(0.05f);
		add(mSquashMultiplierLabel);
		add(mSquashMultiplier);
		widgetPairs.add(new WidgetPair(mSquashMultiplierLabel, mSquashMultiplier));
		
		// Closing the frame drops the selection so edits stop reaching the definition.
		mClose.addCallback(new Runnable() {
			@Override
			public void run() {
				deselect();
			}
		});
		

	}

	@Override
	protected void layout() {
		super.layout();
	}
	
	/**
	 * def must not be null because its fields are read at once. The int casts truncate fractional
	 * values, for example a minSpeed of 150.7 shows as 150. The next update() writes that
	 * truncated value back into def.
	 */
	public void selectSnowball(SnowballDef def) {
		mSelectedSnowball = def;
		mMinSpeed.setValue((int)mSelectedSnowball.minSpeed);
		mMaxSpeed.setValue((int)mSelectedSnowball.maxSpeed);
		mMinDiameter.setValue((int)mSelectedSnowball.minDiameter);
		mMaxDiameter.setValue((int)mSelectedSnowball.maxDiameter);
		mGrowth.setValue((float)mSelectedSnowball.growthRate);
		mJumpHeight.setValue((int)mSelectedSnowball.jumpHeight);
		mHighGravity.setValue((int)mSelectedSnowball.highGravity);
		mHighGravityTimer.setValue((float)mSelectedSnowball.highGravityEngageTimer);
		mHitMultiplier.setValue((float)mSelectedSnowball.obstacleHitSizeMultiplier);
		mSquashMultiplier.setValue((float)mSelectedSnowball.obstacleSquashedSizeMultiplier);
	}
	
	public void deselect() {
		mSelectedSnowball = null;
	}
	
	/**
	 * The clamps run before writing, so def never gets a minimum at or above its maximum. If max
	 * speed is 300 and min speed is set to 320, min becomes 299 and both are written.
	 */
	public void update() {
		if (mSelectedSnowball != null) {
			if (mMinSpeed.getValue() >= mMaxSpeed.getValue())
				mMinSpeed.setValue(mMaxSpeed.getValue() - 1);
			if (mMinDiameter.getValue() >= mMaxDiameter.getValue())
				mMinDiameter.setValue(mMaxDiameter.getValue() - 1);
			
			mSelectedSnowball.minSpeed = mMinSpeed.getValue();
			mSelectedSnowball.maxSpeed = mMaxSpeed.getValue();
			mSelectedSnowball.minDiameter = mMinDiameter.getValue();
			mSelectedSnowball.maxDiameter = mMaxDiameter.getValue();
			mSelectedSnowball.growthRate = mGrowth.getValue();
			mSelectedSnowball.jumpHeight = mJumpHeight.getValue();
			mSelectedSnowball.highGravity = mHighGravity.getValue();
			mSelectedSnowball.highGravityEngageTimer = mHighGravityTimer.getValue();
			mSelectedSnowball.obstacleHitSizeMultiplier = mHitMultiplier.getValue();
			mSelectedSnowball.obstacleSquashedSizeMultiplier = mSquashMultiplier.getValue();
		}
	}
}
