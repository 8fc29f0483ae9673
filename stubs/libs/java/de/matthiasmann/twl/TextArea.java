// Stand-in for TWL's TextArea: holds its HTML model and the widgets registered for it, and reports
// drags to a DragListener. The press is taken, the first move starts the drag, later moves report
// the distance from the press point, and the release stops it. Its preferred height is 20 px per
// line of the HTML source.
package de.matthiasmann.twl;

import java.util.HashMap;

import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

public class TextArea extends Widget
{
    private final HTMLTextAreaModel mModel;
    private final HashMap<String, Widget> mWidgets = new HashMap<String, Widget>();
    private DraggableButton.DragListener mDragListener;
    private boolean mDragActive;
    private int mPressX;
    private int mPressY;

    public TextArea(HTMLTextAreaModel model)
    {
        mModel = model;
    }

    public void registerWidget(String name, Widget widget)
    {
        mWidgets.put(name, widget);
    }

    public void setDragListener(DraggableButton.DragListener dragListener)
    {
        mDragListener = dragListener;
    }

    @Override
    public int getPreferredInnerHeight()
    {
        return textHeight(mModel.getHtml());
    }

    @Override
    protected boolean handleEvent(Event evt)
    {
        switch (evt.getType())
        {
        case MOUSE_BTNDOWN:
            mPressX = evt.getMouseX();
            mPressY = evt.getMouseY();
            return true;
        case MOUSE_DRAGGED:
            if (mDragListener != null)
            {
                if (!mDragActive)
                {
                    mDragActive = true;
                    mDragListener.dragStarted();
                }
                else
                {
                    mDragListener.dragged(evt.getMouseX() - mPressX, evt.getMouseY() - mPressY);
                }
            }
            return true;
        case MOUSE_BTNUP:
            if (mDragActive)
            {
                mDragActive = false;
                mDragListener.dragStopped();
            }
            return true;
        default:
            return false;
        }
    }
}
