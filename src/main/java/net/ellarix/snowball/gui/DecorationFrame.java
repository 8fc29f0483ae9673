/*
 * Properties panel for the decoration node attached to a selected entity. selectEntity() loads the
 * node's ground-snap flag, angle, width and height into paired controls. Each later update() call
 * pushes all four control values back into the node until deselect() runs, which the inherited
 * close button triggers. Size controls accept 1 to 500 and the angle control accepts -360 to 360.
 */
package net.ellarix.snowball.gui;

import com.artemis.Entity;

import de.matthiasmann.twl.ToggleButton;
import de.matthiasmann.twl.ValueAdjusterInt;

import net.ellarix.snowball.components.NodeHolder;
import net.ellarix.snowball.config.DecorationNode;

public class DecorationFrame extends PropertiesFrame
{
    private DecorationNode mSelectedNode;
    
    private final de.matthiasmann.twl.Label mWidthLabel;
    private final ValueAdjusterInt mWidth;
    
    private final de.matthiasmann.twl.Label mHeightLabel;
    private final ValueAdjusterInt mHeight;
    
    private final de.matthiasmann.twl.Label mSnapLabel;
    private final ToggleButton mSnap;
    
    private final de.matthiasmann.twl.Label mAngleLabel;
    private final ValueAdjusterInt mAngle;
    
    public DecorationFrame()
    {
        setTitle("Edit Decoration");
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
        // Every property gets its label and control added as children and also recorded as a pair
        // in the inherited widgetPairs list.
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
        widgetPairs.add(new WidgetPair(mAngleLabel, mAngle));
        
        mClose.addCallback(new Runnable()
        {
            public void run ()
            {
                // With the node cleared, update() no longer touches a decoration once the frame
                // has been closed.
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
     * The entity must have a NodeHolder whose decorationNode is not null. Angle and size are cast
     * to int, so e.g. a width of 64.9 is shown as 64.
     */
    public void selectEntity(Entity entity)
    {
        mSelectedNode = entity.getComponent(NodeHolder.class).decorationNode;
        mSnap.setActive(mSelectedNode.autoGround);
        mAngle.setValue((int) mSelectedNode.angle);
        mWidth.setValue((int) mSelectedNode.size.x);
        mHeight.setValue((int) mSelectedNode.size.y);
    }

    public void deselect()
    {
        mSelectedNode = null;
    }
    
    /**
     * Writes all four fields on every call, so fractional angle or size values on the node become
     * whole numbers as soon as a selection is active.
     */
    public void update()
    {
        if (mSelectedNode != null)
        {
            mSelectedNode.angle = mAngle.getValue();
            mSelectedNode.autoGround = mSnap.isActive();
            mSelectedNode.size.x = mWidth.getValue();
            mSelectedNode.size.y = mHeight.getValue();
        }
    }
}
