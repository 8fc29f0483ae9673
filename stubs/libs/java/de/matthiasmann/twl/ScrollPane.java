// Stand-in for TWL's ScrollPane: shows one content widget at its inner origin minus the scroll
// position. The content is at least as large as the pane (exactly as wide under Fixed.HORIZONTAL,
// as tall under Fixed.VERTICAL), and the scroll positions are clamped to [0, content - pane].
package de.matthiasmann.twl;

public class ScrollPane extends Widget
{
    public enum Fixed
    {
        NONE, HORIZONTAL, VERTICAL
    }

    private final Widget mContent;
    private Fixed mFixed = Fixed.NONE;
    private int mScrollX;
    private int mScrollY;

    public ScrollPane(Widget content)
    {
        mContent = content;
        add(content);
    }

    public void setFixed(Fixed fixed)
    {
        mFixed = fixed;
        invalidateLayout();
    }

    public int getScrollPositionX()
    {
        return mScrollX;
    }

    public int getScrollPositionY()
    {
        return mScrollY;
    }

    public void setScrollPositionX(int x)
    {
        mScrollX = Math.max(0, Math.min(x, getContentWidth() - getInnerWidth()));
        placeContent();
    }

    public void setScrollPositionY(int y)
    {
        mScrollY = Math.max(0, Math.min(y, getContentHeight() - getInnerHeight()));
        placeContent();
    }

    private int getContentWidth()
    {
        if (mFixed == Fixed.HORIZONTAL)
        {
            return getInnerWidth();
        }
        return Math.max(getInnerWidth(), mContent.getPreferredWidth());
    }

    private int getContentHeight()
    {
        if (mFixed == Fixed.VERTICAL)
        {
            return getInnerHeight();
        }
        return Math.max(getInnerHeight(), mContent.getPreferredHeight());
    }

    private void placeContent()
    {
        mContent.setPosition(getInnerX() - mScrollX, getInnerY() - mScrollY);
    }

    @Override
    protected void layout()
    {
        mContent.setSize(getContentWidth(), getContentHeight());
        setScrollPositionX(mScrollX);
        setScrollPositionY(mScrollY);
    }
}
