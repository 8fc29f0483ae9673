/*
 * Slides an achievement banner down from above its parent's inner top edge, holds it, then slides
 * it back. show() only queues an achievement. update() is called each frame: it dequeues one while
 * the banner is fully hidden, starts a two-second hold once the banner is fully down, and steps
 * the float offset mY, which layout() applies as the real position. mState only sets the slide
 * direction, while the hidden and shown checks read the laid-out position, so each change waits
 * for the slide to finish.
 */
package net.ellarix.snowball.gui;

import com.badlogic.gdx.utils.Array;

import de.matthiasmann.twl.renderer.AnimationState;

import net.ellarix.snowball.Settings;
import net.ellarix.snowball.systems.event.AchievementEvent;
import net.ellarix.snowball.systems.event.EventSystem;

public class AchievementWidget extends Widget
{
    private boolean mIsFirstLayout = true;
    private float mY;
    /**
     * Unordered libGDX array: removeIndex(0) moves the last entry into slot 0, so with three or
     * more queued the display order can differ from arrival order.
     */
    Array<Settings.Achievement> mQueue = new Array<>(false, 3);
    private State mState = AchievementWidget.State.HIDDEN;
    private float mDelayTimer;
    private final Label mTitle;
    private final Label mDescription;
    
    private enum State
    {
        HIDDEN, SHOWN;
    }
    
    public AchievementWidget()
    {
        setTheme("/achievementnotification");
        setClip(true);

        mTitle = new Label("ACHIEVEMENT UNLOCKED");
        mTitle.setTheme("title");
        mTitle.getAnimationState().setAnimationState(AnimationState.StateKey.get("achievementnotificationtitle"), true);
        add(mTitle);
        
        mDescription = new Label();
        mDescription.setTheme("description");
        mDescription.getAnimationState().setAnimationState(AnimationState.StateKey.get("achievementnotification"), true);
        add(mDescription);
    }

    private void setup()
    {
        adjustSize();

        // Starts fully above the parent's inner top edge, which is the same position as the HIDDEN
        // clamp in update().
        mY = getParent().getInnerY() - getHeight();
    }

    public void update(float delta)
    {
        if (isHidden() && mQueue.size > 0)
        {
            Settings.Achievement achievement = mQueue.removeIndex(0);
            mDescription.setText(achievement.getDescription());
            mState = State.SHOWN;
            mDelayTimer = 2f;
            EventSystem.getInstance().raiseEvent(EventSystem.EventType.ACHIEVEMENT_DISPLAYED, new AchievementEvent(achievement));
        }
        
        // Counts down only once the banner sits exactly at the shown position, so the two seconds
        // do not include the slide-in time.
        if (isCompletelyShown())
        {
            mDelayTimer -= delta;
            if (mDelayTimer <= 0)
            {
                hide();
            }
        }
        
        final int SHOWN_Y = getParent().getInnerY();
        final int HIDDEN_Y = getParent().getInnerY() - getHeight();
        final float RATE = 200f;
        
        if (mState == State.SHOWN)
        {
            // Moves 200 units per second, e.g. a delta of 0.05 s adds 10. The clamp makes getY()
            // land exactly on SHOWN_Y, so isCompletelyShown() can become true.
            mY += delta * RATE;
            if (mY > SHOWN_Y)
            {
                mY = SHOWN_Y;
            }
        }
        else if (mState == State.HIDDEN)
        {
            mY -= delta * RATE;
            if (mY < HIDDEN_Y)
            {
                mY = HIDDEN_Y;
            }
        }

        // The position is only applied in layout(), so this call is what makes the new mY visible.
        invalidateLayout();
    }

    @Override
    public void layout()
    {
        super.layout();
        if (mIsFirstLayout)
        {
            mIsFirstLayout = false;
            setup();
        }

        // Centres horizontally in the parent, e.g. parent innerX 0 and innerWidth 800 with a
        // 300-wide banner give x 250.
        int x = (getParent().getInnerWidth() / 2) - getWidth() / 2 + getParent().getInnerX();
        int y = (int) mY;     
        
        setPosition(x, y);
        
        // The labels fill the width to the right of the overlay, less a 3-unit margin. The title
        // is pinned to the top edge and the description to the bottom.
        int width = getInnerWidth() - getOverlay().getWidth() - 3;
        
        mTitle.adjustSize();
        mDescription.adjustSize();
        mTitle.setSize(width, mTitle.getHeight());
        mDescription.setSize(width, mDescription.getHeight());
     
        x = getInnerX() + getOverlay().getWidth();
        y = getInnerY();
        mTitle.setPosition(x, y);
        
        y = getInnerBottom() - mDescription.getHeight();
        mDescription.setPosition(x, y);
    }

    public void swapState()
    {
        if (mState == State.HIDDEN)
        {
            mState = State.SHOWN;
        }
        else
        {
            mState = State.HIDDEN;
        }
    }
    
    public void hide()
    {
        mState = State.HIDDEN;
    }
    
    public void show(Settings.Achievement achievement)
    {
        mQueue.add(achievement);
    }
    
    public boolean isShown()
    {
        return getParent() != null && getY() > getParent().getInnerY() - getHeight();
    }
    
    public boolean isHidden()
    {
        return getParent() == null || getY() == getParent().getInnerY() - getHeight();
    }

    public boolean isCompletelyShown()
    {
        return getParent() != null && getY() == getParent().getInnerY();
    }
}
