// Stand-in for TWL's SimpleButtonModel: the release of an armed, enabled press runs the
// callbacks in the order they were added.
package de.matthiasmann.twl.model;

import java.util.ArrayList;

/**
 * Releasing a press while armed and enabled runs the callbacks in the order they were added;
 * selection is always false and setSelected is ignored.
 */
public class SimpleButtonModel implements ButtonModel
{
    private final ArrayList<Runnable> mCallbacks = new ArrayList<Runnable>();
    private boolean mPressed;
    private boolean mArmed;
    private boolean mEnabled = true;

    public boolean isSelected()
    {
        return false;
    }

    public void setSelected(boolean selected)
    {
    }

    public boolean isPressed()
    {
        return mPressed;
    }

    public void setPressed(boolean pressed)
    {
        boolean released = mPressed && !pressed;
        mPressed = pressed;
        if (released && mArmed && mEnabled)
        {
            buttonAction();
        }
    }

    public boolean isArmed()
    {
        return mArmed;
    }

    public void setArmed(boolean armed)
    {
        mArmed = armed;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public void addActionCallback(Runnable callback)
    {
        mCallbacks.add(callback);
    }

    public void fireActionCallback()
    {
        for (Runnable callback : mCallbacks.toArray(new Runnable[mCallbacks.size()]))
        {
            callback.run();
        }
    }

    protected void buttonAction()
    {
        fireActionCallback();
    }
}
