/*
 * Panel that edits the zoom of a selected camera node. selectCamera() loads the zoom into the
 * adjuster, and update() copies it back on each call until the node is deselected or the frame is
 * closed.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.ValueAdjusterFloat;

import net.ellarix.snowball.config.CameraNode;

public class CameraFrame extends PropertiesFrame
{
    private CameraNode mSelectedNode;
    
    private final de.matthiasmann.twl.Label mZoomLabel;
    private final ValueAdjusterFloat mZoom;
    
    public CameraFrame()
    {
        setTitle("Edit Camera");
        setSize(340, 145);
        setPosition(10, 50);

        mZoomLabel = new de.matthiasmann.twl.Label();
        mZoomLabel.setTheme("/label");
        mZoomLabel.setText("Zoom");
        mZoom = new ValueAdjusterFloat();
        mZoom.setTheme("/valueadjuster");
        // Range 0 to 3. The adjuster steps by 0.25, e.g. from 1.0 to 1.25.
        mZoom.setMinMaxValue(0f, 3f);
        mZoom.setStepSize(0.25f);
        add(mZoomLabel);
        add(mZoom);
        widgetPairs.add(new WidgetPair(mZoomLabel, mZoom));

        mClose.addCallback(new Runnable()
        {
            public void run ()
            {
                // mClose is inherited. Dropping the node here stops update() from writing zoom
                // after the frame closes.
                deselect();
            }
        });
    }

    @Override
    protected void layout()
    {
        super.layout();
    }
    
    public void selectCamera(CameraNode node)
    {
        mSelectedNode = node;
        mZoom.setValue(node.zoom);
    }

    public void deselect()
    {
        mSelectedNode = null;
    }
    
    /**
     * Does nothing when no camera is selected. Otherwise the node's zoom always follows the
     * adjuster.
     */
    public void update()
    {
        if (mSelectedNode != null)
        {
            mSelectedNode.zoom = mZoom.getValue();
        }
    }
}
