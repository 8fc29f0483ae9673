// Stand-in for TWL's ValueAdjusterFloat: a float value clamped to [min, max] (0..100 by default),
// stepped by the step size (1 by default) with the '-' and '+' buttons.
package de.matthiasmann.twl;

public class ValueAdjusterFloat extends ValueAdjuster
{
    private float mMin = 0f;
    private float mMax = 100f;
    private float mValue;
    private float mStepSize = 1f;

    /** Throws if max < min; the current value is clamped to the new range. */
    public void setMinMaxValue(float min, float max)
    {
        if (max < min)
        {
            throw new IllegalArgumentException("max < min");
        }
        mMin = min;
        mMax = max;
        setValue(mValue);
    }

    public float getValue()
    {
        return mValue;
    }

    public void setValue(float value)
    {
        mValue = Math.max(mMin, Math.min(mMax, value));
    }

    public void setStepSize(float stepSize)
    {
        mStepSize = stepSize;
    }

    @Override
    protected void doDecrement()
    {
        setValue(mValue - mStepSize);
    }

    @Override
    protected void doIncrement()
    {
        setValue(mValue + mStepSize);
    }
}
