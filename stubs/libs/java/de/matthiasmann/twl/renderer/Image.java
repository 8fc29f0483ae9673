// Stand-in for TWL's renderer Image: a sized image; drawing is the implementation's business.
package de.matthiasmann.twl.renderer;

public interface Image
{
    int getWidth();

    int getHeight();

    void draw(AnimationState as, int x, int y, int width, int height);
}
