// Stand-in for TWL's OptionBooleanModel: true while the integer model holds the option code;
// setting true stores the code, setting false does nothing.
package de.matthiasmann.twl.model;

public class OptionBooleanModel implements BooleanModel
{
    private final IntegerModel mOptionState;
    private final int mOptionCode;

    public OptionBooleanModel(IntegerModel optionState, int optionCode)
    {
        mOptionState = optionState;
        mOptionCode = optionCode;
    }

    public boolean getValue()
    {
        return mOptionState.getValue() == mOptionCode;
    }

    public void setValue(boolean value)
    {
        if (value)
        {
            mOptionState.setValue(mOptionCode);
        }
    }
}
