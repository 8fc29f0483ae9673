/*
 * Fixed, undraggable dialog frame that recentres itself in its parent on every layout and places
 * up to three buttons along its inner bottom edge: left, centre and right. The buttons start null
 * and are laid out only once a subclass assigns the protected fields, so a null slot is skipped.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.ResizableFrame;

import net.ellarix.snowball.Game;

public class InGameFrame extends ResizableFrame
{
	protected Button mLeft;
	protected Button mCentre;
	protected Button mRight;
	
	public InGameFrame()
	{
		super();
		mLeft = null;
		mCentre = null;
		mRight = null;
		
		setTheme("resizableframe");
		setTitle("");
		setVisible(false);
		setResizableAxis(ResizableAxis.NONE);
		setDraggable(false);
		
		int width = 375;
		int height = 300;
		int y = 50;
		
		// Small screens get a shorter frame; the y given here is replaced when layout centres the
		// frame.
		if (Game.getScreenType() == Game.ScreenType.Small)
		{
			height = 265;
			y = 0;
		}
		
		setSize(width, height);
		setPosition(10, y);
	}
	
	@Override
	protected void layout()
	{
		super.layout();
		
		int x;
		int y;
		int border = 0;
		
	    x = getInnerX();
	    y = getInnerY();
	    
	    // Centring uses the frame's full size, e.g. a 375 wide frame in an 800 wide parent starts
	    // at 213 plus the parent's inner x.
	    x = getParent().getInnerWidth() / 2 - getWidth() / 2 + getParent().getInnerX();
	    y = getParent().getInnerHeight() / 2 - getHeight() / 2 + getParent().getInnerY();
	    setPosition(x, y);

	    if (mLeft != null)
	    {
		    mLeft.adjustSize();
		    
		    x = getInnerX() + border;
		    y = getInnerBottom() - mLeft.getHeight() - border;
		    mLeft.setPosition(x, y);
	    }
	    
	    if (mCentre != null)
	    {
		    mCentre.adjustSize();
		    
		    x = getInnerWidth() / 2 - mCentre.getWidth() / 2 + getInnerX();
		    y = getInnerBottom() - mCentre.getHeight() - border;
		    mCentre.setPosition(x, y);
	    }
	    
	    if (mRight != null)
	    {
		    mRight.adjustSize();
		    
		    x = getInnerRight() - border - mRight.getWidth();
		    y = getInnerBottom() - mRight.getHeight() - border;
		    mRight.setPosition(x, y);
	    }
	}
	
	public Button getLeftButton()
	{
		return mLeft;
	}
	
	public Button getRightButton()
	{
		return mRight;
	}
	
	public Button getCentreButton()
	{
		return mCentre;
	}
}
