// Stand-in for TWL's ToggleButton: a completed tap flips the active state and then runs the
// callbacks; setActive changes the state silently. With a BooleanModel the state is the model's.
package de.matthiasmann.twl;

import de.matthiasmann.twl.model.BooleanModel;
import de.matthiasmann.twl.model.ToggleButtonModel;

public class ToggleButton extends Button
{
    public ToggleButton()
    {
        super(new ToggleButtonModel());
    }

    public ToggleButton(String text)
    {
        this();
        setText(text);
    }

    public ToggleButton(BooleanModel model)
    {
        super(new ToggleButtonModel(model));
    }

    public boolean isActive()
    {
        return getModel().isSelected();
    }

    public void setActive(boolean active)
    {
        getModel().setSelected(active);
    }
}
