// Stand-in for libGDX's TWL image: a texture region known only by its size; drawing is a no-op.
package com.badlogic.gdx.twl.renderer;

import com.badlogic.gdx.graphics.Texture;

import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.renderer.AnimationState;
import de.matthiasmann.twl.renderer.Image;

public class GdxImage implements Image
{
    private final int mWidth;
    private final int mHeight;

    /** The renderer may be null. */
    public GdxImage(GdxRenderer renderer, Texture texture, int srcX, int srcY, int srcWidth, int srcHeight, Color tintColor, boolean tiled, float rotation)
    {
        mWidth = Math.abs(srcWidth);
        mHeight = Math.abs(srcHeight);
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public void draw(AnimationState as, int x, int y, int width, int height)
    {
    }
}
