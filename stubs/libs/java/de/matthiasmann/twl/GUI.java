// Stand-in for TWL's GUI: the top of the widget tree. It fills its children to its own size, holds
// the renderer, the keyboard focus and the widget that took the current touch, and routes touches
// through the widgets' handleEvent.
package de.matthiasmann.twl;

import de.matthiasmann.twl.renderer.Renderer;

public class GUI extends Widget
{
    private static final int MAX_LAYOUT_PASSES = 5;

    private final Renderer mRenderer;
    private Widget mFocus;
    private Widget mCapture;

    public GUI(Renderer renderer)
    {
        mRenderer = renderer;
    }

    public Renderer getRenderer()
    {
        return mRenderer;
    }

    @Override
    protected void layout()
    {
        for (int i = 0; i < getNumChildren(); i++)
        {
            Widget child = getChild(i);
            child.setPosition(getInnerX(), getInnerY());
            child.setSize(getInnerWidth(), getInnerHeight());
        }
    }

    /** Lays out parents before children, repeating a few times while layouts are pending. */
    @Override
    public void validateLayout()
    {
        for (int pass = 0; pass < MAX_LAYOUT_PASSES && isLayoutPending(); pass++)
        {
            super.validateLayout();
        }
    }

    /**
     * A press goes to the topmost visible widget under it whose handleEvent returns true, trying
     * the widgets beneath and then the parents; that widget keeps the later drags and the release,
     * wherever they are. Returns whether a widget took the event.
     */
    public boolean handleMouse(Event.Type type, int x, int y)
    {
        Event evt = new Event(type, x, y, '\0');
        if (type == Event.Type.MOUSE_BTNDOWN)
        {
            mCapture = findConsumer(this, evt);
            if (mFocus instanceof EditField && mFocus != mCapture)
            {
                setFocus(null);
            }
            return mCapture != null;
        }
        Widget target = mCapture;
        if (type == Event.Type.MOUSE_BTNUP)
        {
            mCapture = null;
        }
        if (target == null)
        {
            return false;
        }
        target.handleEvent(evt);
        return true;
    }

    private static Widget findConsumer(Widget widget, Event evt)
    {
        for (int i = widget.getNumChildren() - 1; i >= 0; i--)
        {
            Widget child = widget.getChild(i);
            if (child.isVisible() && child.isInside(evt.getMouseX(), evt.getMouseY()))
            {
                Widget consumer = findConsumer(child, evt);
                if (consumer != null)
                {
                    return consumer;
                }
            }
        }
        return widget.handleEvent(evt) ? widget : null;
    }

    /** Whether a visible edit field has the keyboard focus, so that typing goes to it. */
    public boolean isEditing()
    {
        return mFocus instanceof EditField && mFocus.isVisible();
    }

    /** Sends a typed character to the visible focused widget. */
    public boolean handleKeyTyped(char c)
    {
        if (mFocus == null || !mFocus.isVisible())
        {
            return false;
        }
        return mFocus.handleEvent(new Event(Event.Type.KEY_PRESSED, 0, 0, c));
    }

    /** Drops the touch capture and the keyboard focus. */
    public void clearInputState()
    {
        mCapture = null;
        setFocus(null);
    }

    void setFocus(Widget widget)
    {
        if (widget != mFocus)
        {
            Widget old = mFocus;
            mFocus = widget;
            if (old != null)
            {
                old.keyboardFocusLost();
            }
            if (widget != null)
            {
                widget.keyboardFocusGained();
            }
        }
    }
}
