// Stand-in for TWL's DraggableButton: a button that reports drags to its subclass. After a press
// taken while enabled, the first move starts the drag, later moves report the distance from the
// press point (even outside the button), and the release stops it. A drag fires no callbacks.
package de.matthiasmann.twl;

public class DraggableButton extends Button
{
    public interface DragListener
    {
        void dragStarted();

        void dragged(int deltaX, int deltaY);

        void dragStopped();
    }

    private boolean mTracking;
    private boolean mDragActive;
    private int mPressX;
    private int mPressY;

    public boolean isDragActive()
    {
        return mDragActive;
    }

    /** Called on the first move, with the absolute press point. */
    protected void dragStarted(int pressX, int pressY)
    {
    }

    /** Called on each later move, with the distance from the press point. */
    protected void dragged(int deltaX, int deltaY)
    {
    }

    /** Called on the release of a started drag. */
    protected void dragStopped()
    {
    }

    @Override
    protected boolean handleEvent(Event evt)
    {
        switch (evt.getType())
        {
        case MOUSE_BTNDOWN:
            mTracking = isEnabled();
            mPressX = evt.getMouseX();
            mPressY = evt.getMouseY();
            break;
        case MOUSE_DRAGGED:
            if (mTracking)
            {
                if (!mDragActive)
                {
                    mDragActive = true;
                    getModel().setArmed(false);
                    dragStarted(mPressX, mPressY);
                }
                else
                {
                    dragged(evt.getMouseX() - mPressX, evt.getMouseY() - mPressY);
                }
                return true;
            }
            break;
        case MOUSE_BTNUP:
            mTracking = false;
            if (mDragActive)
            {
                mDragActive = false;
                dragStopped();
            }
            break;
        default:
            break;
        }
        return super.handleEvent(evt);
    }
}
