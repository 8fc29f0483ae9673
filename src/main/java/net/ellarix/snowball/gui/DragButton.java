package net.ellarix.snowball.gui;

import de.matthiasmann.twl.DraggableButton;

/**
 * A button that reports drags to its listener. dragStarted gets the absolute press point, dragged
 * the distance from that point (also while outside the button), and dragStopped the release.
 */
public class DragButton extends DraggableButton
{
    public interface DragListener
    {
        void dragStarted(int mouseX, int mouseY);

        void dragged(int deltaX, int deltaY);

        void dragStopped();
    }

    private DragListener mListener;

    public DragListener getListener()
    {
        return mListener;
    }

    public void setListener(DragListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void dragStarted(int pressX, int pressY)
    {
        if (mListener != null)
        {
            mListener.dragStarted(pressX, pressY);
        }
    }

    @Override
    protected void dragged(int deltaX, int deltaY)
    {
        if (mListener != null)
        {
            mListener.dragged(deltaX, deltaY);
        }
    }

    @Override
    protected void dragStopped()
    {
        if (mListener != null)
        {
            mListener.dragStopped();
        }
    }
}
