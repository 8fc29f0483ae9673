/*
 * Edits one obstacle node in a resizable properties frame with width, height, snap and angle
 * controls, which the parent lays out as label and widget rows. selectEntity loads the node's
 * values into the controls. While a node is selected, update writes the controls back into that
 * same node object; deselect stops the write-back. Closing the frame hides it through the parent's
 * callback and also deselects.
 */
package net.ellarix.snowball.gui;

import com.artemis.Entity;

import de.matthiasmann.twl.ToggleButton;
import de.matthiasmann.twl.ValueAdjusterInt;

import net.ellarix.snowball.components.NodeHolder;
import net.ellarix.snowball.config.ObstacleNode;

public class ObstacleFrame extends PropertiesFrame {
	
	/**
	 * Node being edited, or null when nothing is selected; update does nothing while this is null.
	 */
	private ObstacleNode mSelectedNode;
	
	// Width
	private final de.matthiasmann.twl.Label mWidthLabel;
	private final ValueAdjusterInt mWidth;
	// Height
	private final de.matthiasmann.twl.Label mHeightLabel;
	private final ValueAdjusterInt mHeight;
	// Snap
	private final de.matthiasmann.twl.Label mSnapLabel;
	private final ToggleButton mSnap;
	// Angle
	private final de.matthiasmann.twl.Label mAngleLabel;
	private final ValueAdjusterInt mAngle;
	
	
	public ObstacleFrame() {
		super();
		setTitle("Edit Obstacle");
		setSize(340, 325);
		setPosition(850, 50);
		
		mWidthLabel = new de.matthiasmann.twl.Label();
		mWidthLabel.setTheme("/label");
		mWidthLabel.setText("Width");
		mWidth = new ValueAdjusterInt();
		mWidth.setTheme("/valueadjuster");
		mWidth.setMinMaxValue(1, 500);
		add(mWidthLabel);
		add(mWidth);
		widgetPairs.add(new WidgetPair(mWidthLabel, mWidth));
		
		mHeightLabel = new de.matthiasmann.twl.Label();
		mHeightLabel.setTheme("/label");
		mHeightLabel.setText("Height");
		mHeight = new ValueAdjusterInt();
		mHeight.setTheme("/valueadjuster");
		mHeight.setMinMaxValue(1, 500);
		add(mHeightLabel);
		add(mHeight);
		widgetPairs.add(new WidgetPair(mHeightLabel, mHeight));
		
		mSnapLabel = new de.matthiasmann.twl.Label();
		mSnapLabel.setTheme("/label");
		mSnapLabel.setText("Snap");
		mSnap = new ToggleButton();
		mSnap.setTheme("/checkbox");
		add(mSnapLabel);
		add(mSnap);
		widgetPairs.add(new WidgetPair(mSnapLabel, mSnap));
		
		mAngleLabel = new de.matthiasmann.twl.Label();
		mAngleLabel.setTheme("/label");
		mAngleLabel.setText("Angle");
		mAngle = new ValueAdjusterInt();
		mAngle.setTheme("/valueadjuster");
		mAngle.setMinMaxValue(-360, 360);
		add(mAngleLabel);
		add(mAngle);
		widgetPairs.add(new WidgetPair(mAngleLabel,mAngle));
		
		// This callback runs alongside the parent's hide callback on the same button, so closing
		// also stops update from writing into the old node.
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
	 * The entity must carry a NodeHolder with an obstacle node. Float values are truncated to int,
	 * so an angle of 45.7 shows as 45, and the next update writes 45 back into the node.
	 */
	public void selectEntity(Entity entity) {
		mSelectedNode = entity.getComponent(NodeHolder.class).obstacleNode;
		mSnap.setActive	(mSelectedNode.autoGround);
		mAngle.setValue((int) mSelectedNode.angle);
		mWidth.setValue((int) mSelectedNode.size.x);
		mHeight.setValue((int) mSelectedNode.size.y);
	}
	
	public void deselect() {
		mSelectedNode = null;
	}
	
	/**
	 * Meant to be called repeatedly; on each call it copies every control value into the selected
	 * node, changed or not.
	 */
	public void update() {
		if(mSelectedNode != null) {
			mSelectedNode.angle = mAngle.getValue();
			mSelectedNode.autoGround = mSnap.isActive();
			mSelectedNode.size.x = mWidth.getValue();
			mSelectedNode.size.y = mHeight.getValue();
		}
	}
	
}
