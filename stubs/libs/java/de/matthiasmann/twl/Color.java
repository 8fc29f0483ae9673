// Stand-in for TWL's Color: only held, since nothing is drawn.
package de.matthiasmann.twl;

public class Color
{
    public static final Color WHITE = new Color(0xFFFFFFFF);
    public static final Color BLACK = new Color(0xFF000000);

    private final int mArgb;

    public Color(int argb)
    {
        mArgb = argb;
    }
}
