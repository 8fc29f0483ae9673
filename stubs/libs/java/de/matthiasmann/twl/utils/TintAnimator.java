// Stand-in for TWL's TintAnimator: the time source and colour are only held, since nothing is
// drawn.
package de.matthiasmann.twl.utils;

import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.Widget;

public class TintAnimator
{
    public interface TimeSource
    {
    }

    public static class GUITimeSource implements TimeSource
    {
        private final Widget mOwner;

        public GUITimeSource(Widget owner)
        {
            mOwner = owner;
        }
    }

    private final TimeSource mTimeSource;
    private final Color mColor;

    public TintAnimator(TimeSource timeSource, Color color)
    {
        mTimeSource = timeSource;
        mColor = color;
    }
}
