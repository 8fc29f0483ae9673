// Stand-in for TWL's SimpleIntegerModel: holds the value; the range is only stored.
package de.matthiasmann.twl.model;

public class SimpleIntegerModel implements IntegerModel
{
    private final int mMinValue;
    private final int mMaxValue;
    private int mValue;

    public SimpleIntegerModel(int minValue, int maxValue, int value)
    {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mValue = value;
    }

    public int getValue()
    {
        return mValue;
    }

    public void setValue(int value)
    {
        mValue = value;
    }
}
