// Stand-in for TWL's Widget: the widget tree with absolute positions (y down), sizes, min and
// preferred sizes, visibility, enabled state and layout validation. No theme is read and nothing is
// drawn, so the border is 0, the inner bounds equal the outer bounds and the images are only held.
package de.matthiasmann.twl;

import java.util.ArrayList;

import de.matthiasmann.twl.renderer.Image;
import de.matthiasmann.twl.utils.TintAnimator;

public class Widget
{
    static final int CHAR_WIDTH = 10;
    static final int LINE_HEIGHT = 20;

    /** Returned by getOverlay() while no overlay is set, as a theme would supply one. */
    private static final Image NO_IMAGE = new Image()
    {
        public int getWidth()
        {
            return 0;
        }

        public int getHeight()
        {
            return 0;
        }

        public void draw(de.matthiasmann.twl.renderer.AnimationState as, int x, int y, int width, int height)
        {
        }
    };

    private Widget mParent;
    private final ArrayList<Widget> mChildren = new ArrayList<Widget>();
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;
    private int mMinWidth;
    private int mMinHeight;
    private boolean mVisible = true;
    private boolean mEnabled = true;
    private boolean mLayoutInvalid = true;
    private boolean mClip;
    private String mTheme = "";
    private Image mBackground;
    private Image mOverlay;
    private TintAnimator mTintAnimator;
    private final AnimationState mAnimState;

    public Widget()
    {
        this(null, false);
    }

    public Widget(AnimationState animState)
    {
        this(animState, false);
    }

    public Widget(AnimationState animState, boolean inherit)
    {
        mAnimState = (animState != null) ? animState : new AnimationState();
    }

    // Tree

    /**
     * The child's current position is taken as relative to this widget, so it is shifted by this
     * widget's position. The last child added is the topmost.
     */
    public void add(Widget child)
    {
        if (child.mParent != null)
        {
            throw new IllegalArgumentException("Widget already has a parent");
        }
        child.mParent = this;
        mChildren.add(child);
        child.moveBy(mX, mY);
        invalidateLayout();
    }

    /** Returns false when the widget is not a child of this one. */
    public boolean removeChild(Widget child)
    {
        int index = getChildIndex(child);
        if (index < 0)
        {
            return false;
        }
        detach(index);
        invalidateLayout();
        return true;
    }

    public void removeAllChildren()
    {
        while (!mChildren.isEmpty())
        {
            detach(mChildren.size() - 1);
        }
        invalidateLayout();
    }

    // The detached child goes back to a position relative to this widget, mirroring add.
    private void detach(int index)
    {
        Widget child = mChildren.remove(index);
        child.mParent = null;
        child.moveBy(-mX, -mY);
    }

    public Widget getParent()
    {
        return mParent;
    }

    public int getNumChildren()
    {
        return mChildren.size();
    }

    public Widget getChild(int index)
    {
        return mChildren.get(index);
    }

    /** Returns -1 when the widget is not a child of this one. */
    public int getChildIndex(Widget child)
    {
        for (int i = 0; i < mChildren.size(); i++)
        {
            if (mChildren.get(i) == child)
            {
                return i;
            }
        }
        return -1;
    }

    /** Returns the GUI this widget is attached to, or null. */
    public GUI getGUI()
    {
        Widget w = this;
        while (w != null && !(w instanceof GUI))
        {
            w = w.mParent;
        }
        return (GUI)w;
    }

    // Geometry

    public int getX()
    {
        return mX;
    }

    public int getY()
    {
        return mY;
    }

    public int getWidth()
    {
        return mWidth;
    }

    public int getHeight()
    {
        return mHeight;
    }

    public int getInnerX()
    {
        return mX;
    }

    public int getInnerY()
    {
        return mY;
    }

    public int getInnerWidth()
    {
        return mWidth;
    }

    public int getInnerHeight()
    {
        return mHeight;
    }

    public int getInnerRight()
    {
        return getInnerX() + getInnerWidth();
    }

    public int getInnerBottom()
    {
        return getInnerY() + getInnerHeight();
    }

    /** Absolute position; every descendant moves by the same amount. */
    public void setPosition(int x, int y)
    {
        moveBy(x - mX, y - mY);
    }

    private void moveBy(int dx, int dy)
    {
        if (dx != 0 || dy != 0)
        {
            mX += dx;
            mY += dy;
            for (Widget child : mChildren)
            {
                child.moveBy(dx, dy);
            }
        }
    }

    /** Negative sizes are clamped to 0. A change invalidates only this widget's layout. */
    public void setSize(int width, int height)
    {
        width = Math.max(0, width);
        height = Math.max(0, height);
        if (width != mWidth || height != mHeight)
        {
            mWidth = width;
            mHeight = height;
            mLayoutInvalid = true;
        }
    }

    public void setMinSize(int width, int height)
    {
        mMinWidth = Math.max(0, width);
        mMinHeight = Math.max(0, height);
    }

    public int getMinWidth()
    {
        return mMinWidth;
    }

    public int getMinHeight()
    {
        return mMinHeight;
    }

    /** By default the bounding box of the children, measured from the inner origin. */
    public int getPreferredInnerWidth()
    {
        int right = getInnerX();
        for (Widget child : mChildren)
        {
            right = Math.max(right, child.getX() + Math.max(child.getWidth(), child.getPreferredWidth()));
        }
        return right - getInnerX();
    }

    public int getPreferredInnerHeight()
    {
        int bottom = getInnerY();
        for (Widget child : mChildren)
        {
            bottom = Math.max(bottom, child.getY() + Math.max(child.getHeight(), child.getPreferredHeight()));
        }
        return bottom - getInnerY();
    }

    public int getPreferredWidth()
    {
        return Math.max(mMinWidth, getPreferredInnerWidth());
    }

    public int getPreferredHeight()
    {
        return Math.max(mMinHeight, getPreferredInnerHeight());
    }

    /** Sizes the widget to its preferred size and runs its pending layout at once. */
    public void adjustSize()
    {
        setSize(getPreferredWidth(), getPreferredHeight());
        validateLayout();
    }

    public boolean isInside(int x, int y)
    {
        return x >= mX && y >= mY && x < mX + mWidth && y < mY + mHeight;
    }

    static int textWidth(String text)
    {
        int longest = 0;
        for (String line : text.split("\n", -1))
        {
            longest = Math.max(longest, line.length());
        }
        return longest * CHAR_WIDTH;
    }

    static int textHeight(String text)
    {
        return text.isEmpty() ? 0 : text.split("\n", -1).length * LINE_HEIGHT;
    }

    // Layout

    protected void layout()
    {
    }

    /** Marks this widget and its ancestors for layout. */
    public void invalidateLayout()
    {
        for (Widget w = this; w != null; w = w.mParent)
        {
            w.mLayoutInvalid = true;
        }
    }

    /** Runs this widget's pending layout, then its children's. */
    public void validateLayout()
    {
        if (mLayoutInvalid)
        {
            mLayoutInvalid = false;
            layout();
        }
        for (Widget child : mChildren.toArray(new Widget[mChildren.size()]))
        {
            if (child.mParent == this)
            {
                child.validateLayout();
            }
        }
    }

    boolean isLayoutPending()
    {
        if (mLayoutInvalid)
        {
            return true;
        }
        for (Widget child : mChildren)
        {
            if (child.isLayoutPending())
            {
                return true;
            }
        }
        return false;
    }

    // State

    public void setVisible(boolean visible)
    {
        mVisible = visible;
    }

    public boolean isVisible()
    {
        return mVisible;
    }

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public void setTheme(String theme)
    {
        mTheme = theme;
    }

    public String getTheme()
    {
        return mTheme;
    }

    public void reapplyTheme()
    {
    }

    public void setClip(boolean clip)
    {
        mClip = clip;
    }

    public void setBackground(Image background)
    {
        mBackground = background;
    }

    public void setOverlay(Image overlay)
    {
        mOverlay = overlay;
    }

    public Image getOverlay()
    {
        return (mOverlay != null) ? mOverlay : NO_IMAGE;
    }

    public AnimationState getAnimationState()
    {
        return mAnimState;
    }

    public void setTintAnimator(TintAnimator tintAnimator)
    {
        mTintAnimator = tintAnimator;
    }

    // Focus and events

    /** Works only while the widget is visible and attached to a GUI. */
    public boolean requestKeyboardFocus()
    {
        GUI gui = getGUI();
        if (gui == null || !mVisible)
        {
            return false;
        }
        gui.setFocus(this);
        return true;
    }

    protected void keyboardFocusGained()
    {
    }

    protected void keyboardFocusLost()
    {
    }

    /** Returns true when the event is consumed; false passes it to the widget beneath or the parent. */
    protected boolean handleEvent(Event evt)
    {
        return false;
    }

    protected void paintOverlay(GUI gui)
    {
    }
}
