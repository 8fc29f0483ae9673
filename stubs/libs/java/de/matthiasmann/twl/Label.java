// Stand-in for TWL's Label: holds its text and alignment; the preferred size comes from the text
// at a fixed 10 px per character and 20 px per line. Like TWL's, it takes the touches it receives.
package de.matthiasmann.twl;

public class Label extends Widget
{
    private String mText = "";
    private Alignment mAlignment = Alignment.LEFT;

    public Label()
    {
        super();
    }

    public Label(AnimationState animState)
    {
        super(animState);
    }

    public Label(AnimationState animState, boolean inherit)
    {
        super(animState, inherit);
    }

    public Label(String text)
    {
        super();
        setText(text);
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

    public void setAlignment(Alignment alignment)
    {
        mAlignment = alignment;
    }

    @Override
    public int getPreferredInnerWidth()
    {
        return textWidth(mText);
    }

    @Override
    public int getPreferredInnerHeight()
    {
        return textHeight(mText);
    }

    @Override
    protected boolean handleEvent(Event evt)
    {
        return evt.isMouseEvent();
    }
}
