// Stand-in for TWL's ValueAdjusterInt: an int value clamped to [min, max] (0..100 by default),
// stepped by 1 with the '-' and '+' buttons.
package de.matthiasmann.twl;

public class ValueAdjusterInt extends ValueAdjuster
{
    private int mMin = 0;
    private int mMax = 100;
    private int mValue;

    /** Throws if max < min; the current value is clamped to the new range. */
    public void setMinMaxValue(int min, int max)
    {
        if (max < min)
        {
            throw new IllegalArgumentException("max < min");
        }
        mMin = min;
        mMax = max;
        setValue(mValue);
    }

    public int getValue()
    {
        return mValue;
    }

    public void setValue(int value)
    {
        mValue = Math.max(mMin, Math.min(mMax, value));
    }

    @Override
    protected void doDecrement()
    {
        setValue(mValue - 1);
    }

    @Override
    protected void doIncrement()
    {
        setValue(mValue + 1);
    }
}
