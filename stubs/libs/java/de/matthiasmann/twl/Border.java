// Stand-in for TWL's Border: four edge sizes in pixels.
package de.matthiasmann.twl;

public class Border
{
    private final int mTop;
    private final int mLeft;
    private final int mBottom;
    private final int mRight;

    public Border(int all)
    {
        this(all, all, all, all);
    }

    public Border(int top, int left, int bottom, int right)
    {
        mTop = top;
        mLeft = left;
        mBottom = bottom;
        mRight = right;
    }

    public int getBorderTop()
    {
        return mTop;
    }

    public int getBorderLeft()
    {
        return mLeft;
    }

    public int getBorderBottom()
    {
        return mBottom;
    }

    public int getBorderRight()
    {
        return mRight;
    }
}
