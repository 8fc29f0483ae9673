// Stand-in for TWL's Button: text, a ButtonModel holding the enabled flag and the callbacks, and
// tap handling. A press arms the model, a drag re-arms it only while inside, and the release fires
// the callbacks through the model when it is still armed and enabled.
package de.matthiasmann.twl;

import de.matthiasmann.twl.model.ButtonModel;
import de.matthiasmann.twl.model.SimpleButtonModel;

public class Button extends Widget
{
    /** Preferred size of a button without text, whose theme image would set it. */
    private static final int ICON_SIZE = 64;

    private ButtonModel mModel;
    private String mText = "";
    /** True from a press taken while enabled until its release. */
    private boolean mTouchPressed;

    public Button()
    {
        this(new SimpleButtonModel());
    }

    public Button(String text)
    {
        this();
        setText(text);
    }

    public Button(ButtonModel model)
    {
        mModel = model;
    }

    public String getText()
    {
        return mText;
    }

    public void setText(String text)
    {
        if (text == null)
        {
            text = "";
        }
        if (!text.equals(mText))
        {
            mText = text;
            invalidateLayout();
        }
    }

    public ButtonModel getModel()
    {
        return mModel;
    }

    public void setModel(ButtonModel model)
    {
        mModel = model;
    }

    /** The callback is kept by the model, so buttons sharing a model share callbacks. */
    public void addCallback(Runnable callback)
    {
        mModel.addActionCallback(callback);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        mModel.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled()
    {
        return mModel.isEnabled();
    }

    /** Hiding the button during a touch cancels it, so its release fires nothing. */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (!visible && mTouchPressed)
        {
            mTouchPressed = false;
            mModel.setArmed(false);
            mModel.setPressed(false);
        }
    }

    @Override
    public int getPreferredInnerWidth()
    {
        return mText.isEmpty() ? ICON_SIZE : textWidth(mText);
    }

    @Override
    public int getPreferredInnerHeight()
    {
        return mText.isEmpty() ? ICON_SIZE : textHeight(mText);
    }

    /** Takes every touch, even while disabled; a disabled press changes nothing. */
    @Override
    protected boolean handleEvent(Event evt)
    {
        switch (evt.getType())
        {
        case MOUSE_BTNDOWN:
            mTouchPressed = mModel.isEnabled();
            if (mTouchPressed)
            {
                mModel.setPressed(true);
                mModel.setArmed(true);
            }
            return true;
        case MOUSE_DRAGGED:
            if (mTouchPressed)
            {
                mModel.setArmed(isInside(evt.getMouseX(), evt.getMouseY()));
            }
            return true;
        case MOUSE_BTNUP:
            if (mTouchPressed)
            {
                mTouchPressed = false;
                if (!isInside(evt.getMouseX(), evt.getMouseY()))
                {
                    mModel.setArmed(false);
                }
                mModel.setPressed(false);
                mModel.setArmed(false);
            }
            return true;
        default:
            return false;
        }
    }
}
