// Stand-in for TWL's EditField: a tap gives it keyboard focus; while focused, typed printable
// characters are appended and '\b' deletes the last one.
package de.matthiasmann.twl;

/**
 * Appends typed characters at the end and deletes the last one on '\b', whereas TWL's edit field
 * has a cursor and edits there.
 */
public class EditField extends Widget
{
    private static final int MIN_WIDTH = 100;

    private final StringBuilder mText = new StringBuilder();

    public String getText()
    {
        return mText.toString();
    }

    public void setText(String text)
    {
        mText.setLength(0);
        if (text != null)
        {
            mText.append(text);
        }
        invalidateLayout();
    }

    @Override
    public int getPreferredInnerWidth()
    {
        return Math.max(MIN_WIDTH, textWidth(getText()));
    }

    @Override
    public int getPreferredInnerHeight()
    {
        return LINE_HEIGHT;
    }

    @Override
    protected boolean handleEvent(Event evt)
    {
        if (evt.isMouseEvent())
        {
            if (evt.getType() == Event.Type.MOUSE_BTNDOWN)
            {
                requestKeyboardFocus();
            }
            return true;
        }
        char c = evt.getKeyChar();
        if (c == '\b')
        {
            if (mText.length() > 0)
            {
                mText.setLength(mText.length() - 1);
                invalidateLayout();
            }
            return true;
        }
        if (c >= ' ' && c != 127)
        {
            mText.append(c);
            invalidateLayout();
            return true;
        }
        return false;
    }
}
