// Stand-in for TWL's ButtonModel: the pressed, armed, enabled and selected state of a button and
// its action callbacks.
package de.matthiasmann.twl.model;

public interface ButtonModel
{
    boolean isSelected();

    void setSelected(boolean selected);

    boolean isPressed();

    /** Releasing (true to false) while armed and enabled fires the action. */
    void setPressed(boolean pressed);

    boolean isArmed();

    void setArmed(boolean armed);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    void addActionCallback(Runnable callback);

    void fireActionCallback();
}
