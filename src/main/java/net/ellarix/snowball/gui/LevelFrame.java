/*
 * Property panel for editing one level's name, avalanche speed and zoom offset. selectLevel copies
 * the level into the widgets, and each later update call writes the widget values back, so edits
 * reach the level live. Closing the frame deselects the level, after which update does nothing.
 * Each label and control is registered as a pair in widgetPairs for the base frame, with the
 * widget offset set to 300.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.ValueAdjusterFloat;
import de.matthiasmann.twl.ValueAdjusterInt;

import net.ellarix.snowball.config.Level;

public class LevelFrame extends PropertiesFrame
{
	private Level mSelectedLevel;
	
	private final de.matthiasmann.twl.Label mNameLabel;
	private final AndroidEditField mName;
	
	private final de.matthiasmann.twl.Label mAvalancheSpeedLabel;
	private final ValueAdjusterInt mAvalancheSpeed;
	
	private final de.matthiasmann.twl.Label mZoomOffsetLabel;
	private final ValueAdjusterFloat mZoomOffset;

	public LevelFrame()
	{
		super();
		
		setTitle("Edit Level");
		setSize(490, 325);
		setPosition(10, 50);
		
		setWidgetOffset(300);

		mNameLabel = new de.matthiasmann.twl.Label();
		mNameLabel.setTheme("/label");
		mNameLabel.setText("Name");
		mName = new AndroidEditField();
		mName.setTheme("/editfield");
		add(mNameLabel);
		add(mName);
		widgetPairs.add(new WidgetPair(mNameLabel, mName));	
		
		mAvalancheSpeedLabel = new de.matthiasmann.twl.Label();
		mAvalancheSpeedLabel.setTheme("/label");
		mAvalancheSpeedLabel.setText("Avalanche Speed");
		mAvalancheSpeed = new ValueAdjusterInt();
		mAvalancheSpeed.setTheme("/valueadjuster");
		// Speeds are edited as whole numbers from 100 to 1999.
		mAvalancheSpeed.setMinMaxValue(100, 1999);
		add(mAvalancheSpeedLabel);
		add(mAvalancheSpeed);
		widgetPairs.add(new WidgetPair(mAvalancheSpeedLabel, mAvalancheSpeed));
		
		mZoomOffsetLabel = new de.matthiasmann.twl.Label();
		mZoomOffsetLabel.setTheme("/label");
		mZoomOffsetLabel.setText("Zoom Offset");
		mZoomOffset = new ValueAdjusterFloat();
		mZoomOffset.setTheme("/valueadjuster");
		// Zoom offset runs from 0 to 5 in steps of 0.1.
		mZoomOffset.setMinMaxValue(0.0f, 5.0f);
		mZoomOffset.setStepSize(0.1f);
		add(mZoomOffsetLabel);
		add(mZoomOffset);
		widgetPairs.add(new WidgetPair(mZoomOffsetLabel, mZoomOffset));
		
		// Adds to the close button's callbacks so that closing also ends write-backs.
		mClose.addCallback(new Runnable()
		{
            @Override
            public void run()
            {
                deselect();
            }
		});
	}

	@Override
	protected void layout()
	{
		super.layout();
		
	}
	
	/**
	 * The level and its avalanche must be non-null. The speed is truncated to an int, e.g. 250.7
	 * shows as 250, and the next update writes 250 back.
	 */
	public void selectLevel(Level level)
	{
		mSelectedLevel = level;

		mName.setText(level.name);
		mAvalancheSpeed.setValue((int)level.avalanche.speed);
		mZoomOffset.setValue(level.zoomOffset);
	}
	
	public void deselect()
	{
		mSelectedLevel = null;
	}

    /**
     * Meant to be called repeatedly; it overwrites all three level fields from the widgets each
     * time, even when nothing was edited.
     */
    public void update()
    {
    	if (mSelectedLevel != null)
    	{
    		mSelectedLevel.name = mName.getText();
	    	mSelectedLevel.avalanche.speed = mAvalancheSpeed.getValue();
	    	mSelectedLevel.zoomOffset = mZoomOffset.getValue();
    	}
    }
}
