/*
 * Keeps every TWL label constructor unchanged, so event handling is the only difference from the
 * base class.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.AnimationState;
import de.matthiasmann.twl.Event;

/**
 * Override default label.
 * Does not consume any events.
 */
public class Label extends de.matthiasmann.twl.Label
{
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
        super(text);
    }

    @Override
    protected boolean handleEvent(Event evt)
    {
        // False for every event, so input landing on the label is left to other widgets.
        return false;
    }
}
