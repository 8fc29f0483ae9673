/*
 * Two-pane strip of level buttons that scrolls sideways under libGDX gesture input: pan drags it,
 * fling throws it with decaying speed, and update snaps it to the nearest pane once the user lets
 * go. Its x position is the shared state; the snap positions are 0 and minus the screen width, so
 * pane 0 shows the first eight buttons and pane 1 the next eight. update must run every frame with
 * the frame time, and the caller must route input to the detector from getGestureDetector.
 * getIndex and getStep report how far the strip sits between panes.
 */
package net.ellarix.snowball.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

public class FlickWidget extends Widget implements GestureDetector.GestureListener
{
    /**
     * Set when the strip is pushed past a limit; blocks pan and fling until it rests on a snap
     * position with no touch.
     */
    private boolean mLockedOut = false;
    private LevelButton[] mButtons;
	private float mFlingVelX;
	private float mFlingVelY;
	private boolean mFlinging = false;

    private final int[] mSnapPos = { 0, -Gdx.graphics.getWidth() };
    /**
     * Overscroll limits lie a quarter screen beyond each end; with an 800 pixel screen the strip
     * may range from -1000 to 200 before locking out.
     */
    final int mRightLimit = mSnapPos[0]
            + (int)(Gdx.graphics.getWidth() * 0.25f);
    final int mLeftLimit =  mSnapPos[Math.max(mSnapPos.length - 1, 0)]
            - (int)(Gdx.graphics.getWidth() * 0.25f);

    private GestureDetector mGestureDetector = new GestureDetector(20, 0.5f, 2, 0.15f, this);
   
    public void update(float delta)
    {
        updateFling(delta);

        // Buttons are disabled while the strip moves so a drag or fling is not taken as a press.
        boolean isEnabled = !mGestureDetector.isPanning() && !isFlinging();
        for (int i = 0; i < mButtons.length; i++)
        {
            mButtons[i].setEnabled(isEnabled);
        }

        if (getX() > mRightLimit || getX() < mLeftLimit)
        {
            stopFling();
            mLockedOut = true;
        }

        // Snaps when idle, or at once when locked out even while the finger is still down.
        if ( !mGestureDetector.isPanning() && !isFlinging() || mLockedOut)
        {
            snapBack(delta);
        }
    }

    /**
     * Moves toward the nearest snap position at 1000 pixels per second without overshooting; at
     * delta 0.016 that is 16 pixels a frame, so x = -100 steps -84, -68, and so on, and is clamped
     * to 0 on the seventh frame.
     */
    private void snapBack(float delta)
    {        
        int closestPos = mSnapPos[0];

        for (int i = 0; i < mSnapPos.length; i++)
        {
            if ( Math.abs(mSnapPos[i] - getX())  <
                    Math.abs(closestPos - getX()) )
            {
                closestPos = mSnapPos[i];
            }
        }
        
        if ( getX() != closestPos )
        {
            if ( getX() > closestPos )
            {
                setPosition((int)(getX() - 1000 * delta), getY());
                if ( getX() < closestPos )
                    setPosition(closestPos, getY());
            }
            else
            {
                setPosition((int)(getX() + 1000 * delta), getY());
                if ( getX() > closestPos )
                    setPosition(closestPos, getY());
            }
        }

        if ( getX() == closestPos && !Gdx.input.isTouched() )
        {
            mLockedOut = false;
        }
    }
    
    @Override
    protected void layout() {
    	// The strip is two parent widths wide; each loop pass lays out one pane as two rows of
    	// four, shifted right by one parent width per pass, so at least sixteen buttons must be
    	// set before layout.
    	setSize(getParent().getInnerWidth() * 2, getParent().getInnerHeight());
    	
        int scrollOffset = 0;
    	for (int i = 0; i <= 8; i+=8)
    	{	
	        // Gap is 4 % of the parent width but never under 20 pixels, e.g. a 400 pixel parent
	        // gives 16, raised to 20.
	        int separator = Math.max(20, (int)(getParent().getInnerWidth() * 0.04f));
	        int width = calculateTotalWidth(separator, mButtons[i + 0], mButtons[i + 1], mButtons[i + 2], mButtons[i + 3]);

	        int x = getParent().getInnerWidth() / 2 - width / 2 + getInnerX() + scrollOffset;
	        // Rows start 10 % down the parent; the second row's offset uses button 0's height for
	        // both panes.
	        int y = (int)(getParent().getInnerHeight() * 0.10f) + getInnerY();

	        layoutRight(x, y, separator, mButtons[i + 0], mButtons[i + 1], mButtons[i + 2], mButtons[i + 3]);
	        y += mButtons[0].getHeight() + separator;
	        layoutRight(x, y, separator, mButtons[i + 4], mButtons[i + 5], mButtons[i + 6], mButtons[i + 7]);

	        scrollOffset += getParent().getInnerWidth();
    	}
    }

	public void setButtons(List<LevelButton> buttons)
	{
		// List order decides the pane: indices 0 to 7 go to the first pane, 8 to 15 to the second.
		mButtons = new LevelButton[buttons.size()];
		buttons.toArray(mButtons);
		for (LevelButton b : mButtons)
            add(b);
    }
	
	
	
    /***********************************************
     * * * * * *	Gesture Methods
     ***********************************************
     */
	
	@Override
	public boolean touchDown( float x, float y, int pointer, int button )
	{
	    // A new touch stops any running fling so the finger catches the strip.
	    mFlinging = false;
		// Like every gesture method here, returns false so the event is not reported as handled.
		return false;
	}

	@Override
	public boolean tap( float x, float y, int count, int button )
	{
		return false;
	}

	@Override
	public boolean longPress( float x, float y )
	{
		return false;
	}

	@Override
	public boolean fling( float velocityX, float velocityY, int button )
	{
		if (!mLockedOut)
		{
		    mFlinging = true;
		    // Fling speed is scaled by 1.5 and then decays in updateFling.
		    mFlingVelX = velocityX * 1.5f;
		    mFlingVelY = velocityY * 1.5f;
		}
		return false;
	}

	@Override
	public boolean pan( float x, float y, float deltaX, float deltaY )
	{
	    if (!mLockedOut)
        {
            // Pan moves the strip three pixels per pixel of finger travel.
            setPosition(getX() + (int)(deltaX * 3), getY());
            invalidateLayout();
        }
		return false;
	}

	@Override
	public boolean panStop( float x, float y, int pointer, int button )
	{
		return false;
	}

	@Override
	public boolean zoom( float originalDistance, float currentDistance )
	{
		return false;
	}

	@Override
	public boolean pinch( Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2 )
	{
		return false;
	}
	
	/**
	 * Each call keeps 85 % of the speed regardless of delta and ends the fling once a frame's step
	 * drops below one pixel; e.g. 1500 px/s at delta 0.016 first moves about 20 pixels and stops
	 * after about 20 frames, when the speed falls under 62.5 px/s.
	 */
	private void updateFling(float delta)
    {
        if (mFlinging)
        {
            mFlingVelX *= 0.85f;
            mFlingVelY *= 0.85f;

            setPosition( (int)(getX() + mFlingVelX * delta), getY() );
            invalidateLayout();
	  
            if (Math.abs(mFlingVelX * delta) < 1)
            {
                mFlingVelX = 0;
            }
            if (Math.abs(mFlingVelY * delta) < 1)
            {
                mFlingVelY = 0;
            }

            if (Math.abs(mFlingVelX * delta) < 1)
            {
                mFlinging = false;
            }
        }
    }

	private boolean isFlinging()
	{
		return mFlinging;
	}

	private void stopFling()
	{
		mFlinging = false;
		mFlingVelX = 0;
		mFlingVelY = 0;
	}
	
    public GestureDetector getGestureDetector()
    {
        return mGestureDetector;
    }
    
    public void setPane(int pane)
    {
        // Takes a zero-based pane, clamped to the valid range, and jumps there without animation.
        pane = Math.min(Math.max(pane , 0), mSnapPos.length - 1);
        setPosition(mSnapPos[pane], getY());
    }
    
    /**
     * Returns a one-based pane number, counting a pane as reached once the strip has moved more
     * than half the parent width toward it; with width 800, x = -300 gives 1 and x = -500 gives 2.
     */
    public int getPane()
    {
        int pane = 0;

        for (int i = 0;
                i < mSnapPos.length
                && mSnapPos[i] > getX() - getParent().getWidth() / 2; i++)
            pane = i;

        return pane + 1;
    }

    // Index of position below
    public int getIndex()
    {
        int index = 0;

        // Picks the last snap position still to the right of x, then clamps so index + 1 is a
        // valid snap position; with width 800, x = -400 gives 0.
        for (int i = 0; i < mSnapPos.length && mSnapPos[i] > getX(); i++)
            index = i;

        // Since index examines the next pane over
        if (index >= mSnapPos.length - 1)
            index = mSnapPos.length - 2;
        if (index < 0)
            index = 0;

        return index;
    }

    // Returns 0 -> 1
    // 0 means no transition
    // from below -> above
    public float getStep()
    {
        int index = getIndex();
        int next = Math.min(index + 1, mSnapPos.length - 1);
        float step;

        if (index == next)
            step = 0;
        else
        {
            // Fraction of the way from snap index to the next, e.g. x = -400 between 0 and -800
            // gives 0.5; values past either end are clamped.
            step = (float)(getX() - mSnapPos[index])
                    / (float)(mSnapPos[next] - mSnapPos[index]);

            if (step < 0)
                step = 0;
            if (step > 1)
                step = 1;
        }

        return step;
    }
}
