// Stand-in for TWL's ToggleButtonModel: the action flips the selected state before the callbacks
// run. With a BooleanModel the selected state is the model's value.
package de.matthiasmann.twl.model;

public class ToggleButtonModel extends SimpleButtonModel
{
    private final BooleanModel mModel;
    private boolean mSelected;

    public ToggleButtonModel()
    {
        this(null);
    }

    public ToggleButtonModel(BooleanModel model)
    {
        mModel = model;
    }

    @Override
    public boolean isSelected()
    {
        return (mModel != null) ? mModel.getValue() : mSelected;
    }

    @Override
    public void setSelected(boolean selected)
    {
        if (mModel != null)
        {
            mModel.setValue(selected);
        }
        else
        {
            mSelected = selected;
        }
    }

    @Override
    protected void buttonAction()
    {
        setSelected(!isSelected());
        super.buttonAction();
    }
}
