/*
 * Provides a base TWL widget whose static helpers convert physical sizes to pixels, fetch the
 * libGDX renderer and lay out rows or columns of child widgets. The edge-anchored layouts (top,
 * bottom, left, right, centre) compute a starting corner from this widget's inner area plus a 0.25
 * cm margin, then hand off to one of the directional row or column helpers. Every helper except
 * layoutDownCentred calls adjustSize on each widget before reading its size, so widths and heights
 * are the widgets' preferred sizes at the moment of layout.
 */
package net.ellarix.snowball.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.twl.renderer.GdxImage;
import com.badlogic.gdx.twl.renderer.GdxRenderer;

import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.renderer.Image;
import de.matthiasmann.twl.renderer.Renderer;

public class Widget extends de.matthiasmann.twl.Widget
{
    /**
     * Multiplies a length in centimetres by the horizontal pixels-per-centimetre density and
     * truncates toward zero; at 40 ppc, 0.25 gives 10 pixels.
     */
    protected static int scaleX(double x)
    {
        return (int)(Gdx.app.getGraphics().getPpcX() * x);
    }

    protected static int scaleY(double y)
    {
        return (int)(Gdx.app.getGraphics().getPpcY() * y);
    }

    /**
     * Returns null, after logging why, when gui is null or its renderer is not a GdxRenderer, so
     * callers must check the result before using it.
     */
    public static GdxRenderer getGdxRenderer(GUI gui)
    {
        GdxRenderer renderer = null;
        if (gui == null)
        {
            Gdx.app.log("Snowball", "Unable to get gui.");
        }
        else
        {
            Renderer guiRenderer = gui.getRenderer();
            if (guiRenderer instanceof GdxRenderer)
            {
                renderer = (GdxRenderer)guiRenderer;
            }
            else
            {
                Gdx.app.log("Snowball", "Renderer is not a GdxRenderer.");
            }
        }
        return renderer;
    }

    public static Image getImage(GdxRenderer renderer, TextureRegion region)
    {
        // Wraps the region's texture and pixel rectangle in a white-tinted GdxImage, so the image
        // shows the region's own colours.
        return new GdxImage(renderer, region.getTexture(), region.getRegionX(), region.getRegionY(), region.getRegionWidth(), region.getRegionHeight(), Color.WHITE, false, 0.0f);
    }

    public static void adjustSize(de.matthiasmann.twl.Widget ... widgets)
    {
        for (int i = 0; i < widgets.length; ++i)
        {
            widgets[i].adjustSize();
        }
    }

    // Start = left
    protected static void layoutRight(int x, int y, int gap, de.matthiasmann.twl.Widget ... widgets)
    {
        // x is the left edge of the next widget and moves right by its width plus gap; widths 40
        // and 30 with x 10 and gap 5 place them at 10 and 55.
        for (int i = 0; i < widgets.length; ++i)
        {
            widgets[i].adjustSize();
            widgets[i].setPosition(x, y);
            x += widgets[i].getWidth() + gap;
        }
    }
    /**
     * x is the right edge, so each widget is placed to end there and x then moves left past it and
     * the gap; from x 100, widths 40 and 30 with gap 5 land at 60 and 25.
     */
    protected static void layoutLeft(int x, int y, int gap, de.matthiasmann.twl.Widget ... widgets)
    {
        for (int i = 0; i < widgets.length; ++i)
        {
            widgets[i].adjustSize();
            x -= widgets[i].getWidth();
            widgets[i].setPosition(x, y);
            x -= gap;
        }
    }

    // Start = Top
    protected static void layoutDown(int x, int y, int gap, de.matthiasmann.twl.Widget ... widgets)
    {
        // y is the top of the next widget and grows downward by its height plus gap.
        for (int i = 0; i < widgets.length; ++i)
        {
            widgets[i].adjustSize();
            widgets[i].setPosition(x, y);
            y += widgets[i].getHeight() + gap;
        }
    }
    /**
     * y is the bottom edge; each widget is placed above it, then y drops by the gap.
     */
    protected static void layoutUp(int x, int y, int gap, de.matthiasmann.twl.Widget ... widgets)
    {
        for (int i = 0; i < widgets.length; ++i)
        {
            widgets[i].adjustSize();
            y -= widgets[i].getHeight();
            widgets[i].setPosition(x, y);
            y -= gap;
        }
    }

    // Start = Top. Align = Centre X
    protected static void layoutDownCentred(int centre, int y, int gap, de.matthiasmann.twl.Widget ... widgets)
    {
        // Does not call adjustSize, so widths and heights must already be current;
        // layoutMiddleCentre ensures this through calculateTotalHeight. A width of 41 gives offset
        // 20 through integer division.
        for (int i = 0; i < widgets.length; ++i)
        {
            int offset = widgets[i].getWidth() / 2;
            widgets[i].setPosition(centre - offset, y);
            y += widgets[i].getHeight() + gap;
        }
    }

    protected void layoutTopLeft(de.matthiasmann.twl.Widget ... widgets)
    {
        if (widgets.length >= 1)
        {
            // The margin is added to the inner x, while the 0.25 cm y is used as is.
            int x = scaleX(0.25) + getInnerX();
            int y = scaleY(0.25);
            int gap = scaleX(0.25);
            layoutRight(x, y, gap, widgets);
        }
    }
    protected void layoutTopRight(de.matthiasmann.twl.Widget ... widgets)
    {
        if (widgets.length >= 1)
        {
            // Starts from the inner right edge minus the margin and lays widgets leftward, so the
            // first widget sits rightmost.
            int x = getInnerWidth() - scaleX(0.25) + getInnerX();
            int y = scaleY(0.25);
            int gap = scaleX(0.25);
            layoutLeft(x, y, gap, widgets);
        }
    }
    protected void layoutTopCentre(de.matthiasmann.twl.Widget ... widgets)
    {
        if (widgets.length >= 1)
        {
            int gap = scaleX(0.25);
            int totalWidth = calculateTotalWidth(gap, widgets);
            // With inner width 200, total width 75 and inner x 0, x is 100 - 37 = 63.
            int x = (getInnerWidth() / 2) - (totalWidth / 2) + getInnerX();
            int y = scaleY(0.25);
            layoutRight(x, y, gap, widgets);
        }
    }

    protected void layoutBottomLeft(de.matthiasmann.twl.Widget ... widgets)
    {
        if (widgets.length >= 1)
        {
            int x = scaleX(0.25) + getInnerX();
            int y = getInnerBottom() - scaleY(0.25);
            int gap = scaleX(0.25);
            // Only the first widget's height sets the row's top, so every widget's top lines up
            // with the first one and taller later widgets extend below the margin.
            widgets[0].adjustSize();
            y -= widgets[0].getHeight();
            layoutRight(x, y, gap, widgets);
        }
    }
    protected void layoutBottomRight(de.matthiasmann.twl.Widget ... widgets)
    {
        if (widgets.length >= 1)
        {
            int x = getInnerWidth() - scaleX(0.25) + getInnerX();
            int y = getInnerBottom() - scaleY(0.25);
            int gap = scaleX(0.25);
            widgets[0].adjustSize();
            y -= widgets[0].getHeight();
            layoutLeft(x, y, gap, widgets);
        }
    }
    protected void layoutBottomCentre(de.matthiasmann.twl.Widget ... widgets)
    {
        if (widgets.length >= 1)
        {
            int gap = scaleX(0.25);
            int totalWidth = calculateTotalWidth(gap, widgets);
            int x = (getInnerWidth() / 2) - (totalWidth / 2) + getInnerX();
            int y = getInnerBottom() - scaleY(0.25);
            widgets[0].adjustSize();
            y -= widgets[0].getHeight();
            layoutRight(x, y, gap, widgets);
        }
    }

    /**
     * The gap is used unscaled, unlike the 0.25 cm margins of the other layouts; the column is
     * centred both horizontally on each widget and vertically as a whole.
     */
    protected void layoutMiddleCentre(int gap, de.matthiasmann.twl.Widget ... widgets)
    {
        if (widgets.length >= 1)
        {
            int totalHeight = calculateTotalHeight(gap, widgets);
            int x = (getInnerWidth() / 2) + getInnerX();
            int y = (getInnerHeight() / 2) - (totalHeight / 2) + getInnerY();
            layoutDownCentred(x, y, gap, widgets);
        }
    }

    protected static int calculateTotalWidth(int gap, de.matthiasmann.twl.Widget ... widgets)
    {
        // Sums each width plus gap and then removes the one trailing gap; widths 40 and 30 with
        // gap 5 give 45 + 35 - 5 = 75, and no widgets give 0.
        int result = 0;
        if (widgets.length < 1)
        {
            result = 0;
        }
        else
        {
            int totalWidth = 0;
            for (int i = 0; i < widgets.length; ++i)
            {
                widgets[i].adjustSize();
                totalWidth += widgets[i].getWidth() + gap;
            }
            totalWidth -= gap;
            result = totalWidth;
        }
        return result;
    }

    protected static int calculateTotalHeight(int gap, de.matthiasmann.twl.Widget ... widgets)
    {
        int result = 0;
        if (widgets.length < 1)
        {
            result = 0;
        }
        else
        {
            int totalHeight = 0;
            for (int i = 0; i < widgets.length; ++i)
            {
                widgets[i].adjustSize();
                totalHeight += widgets[i].getHeight() + gap;
            }
            totalHeight -= gap;
            result = totalHeight;
        }
        return result;
    }

    protected static int calculateMaxWidth(de.matthiasmann.twl.Widget ... widgets)
    {
        // Starts at 0, so an empty call returns 0.
        int maxWidth = 0;
        for (int i = 0; i < widgets.length; ++i)
        {
            widgets[i].adjustSize();
            if (widgets[i].getWidth() > maxWidth)
            {
                maxWidth = widgets[i].getWidth();
            }
        }
        return maxWidth;
    }

    protected static int calculateMaxHeight(de.matthiasmann.twl.Widget ... widgets)
    {
        int maxHeight = 0;
        for (int i = 0; i < widgets.length; ++i)
        {
            widgets[i].adjustSize();
            if (widgets[i].getHeight() > maxHeight)
            {
                maxHeight = widgets[i].getHeight();
            }
        }
        return maxHeight;
    }
}
