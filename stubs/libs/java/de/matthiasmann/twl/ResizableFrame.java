// Stand-in for TWL's ResizableFrame: title, resize axis and draggable flag are only held. It takes
// every touch that reaches it, so a frame shields what lies beneath.
package de.matthiasmann.twl;

public class ResizableFrame extends Widget
{
    public enum ResizableAxis
    {
        NONE, HORIZONTAL, VERTICAL, BOTH
    }

    private String mTitle = "";
    private ResizableAxis mResizableAxis = ResizableAxis.BOTH;
    private boolean mDraggable = true;

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setResizableAxis(ResizableAxis resizableAxis)
    {
        mResizableAxis = resizableAxis;
    }

    public void setDraggable(boolean draggable)
    {
        mDraggable = draggable;
    }

    @Override
    protected boolean handleEvent(Event evt)
    {
        return evt.isMouseEvent();
    }
}
