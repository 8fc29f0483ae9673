/*
 * End-of-level result panel. show() fills in the title, a message, the score and high-score lines
 * and a building-count image. It then rearranges the bottom buttons by whether the level was won,
 * and makes the frame visible and focused. layout() sizes the five labels and stacks them from the
 * inner top edge. Each button's own callback only hides the frame, and the getters expose the
 * three buttons.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.Button;

public class EndLevelFrame extends InGameFrame
{
    private final Button mClose;
    private final Button mRetry;
    private final Button mNext;

    private final de.matthiasmann.twl.Label mText;
    private final de.matthiasmann.twl.Label mScore;
    private final de.matthiasmann.twl.Label mHighScore;
    private final de.matthiasmann.twl.Label mBuildingCount;
    private final de.matthiasmann.twl.Label mNewHighScore;

    public EndLevelFrame()
    {
        super();
        
        setTheme("endlevelframe");

        mClose = new Button();
        mClose.setTheme("/menubutton");
        add(mClose);

        mRetry = new Button();
        mRetry.setTheme("/retrybutton");
        add(mRetry);

        mNext = new Button();
        mNext.setTheme("/nextbutton");
        add(mNext);
        
        // Initial slots for the inherited button fields: menu on the left, retry in the centre,
        // next on the right. show() reassigns them for each result.
        mLeft = mClose;
        mCentre = mRetry;
        mRight = mNext;
        
        mText = new de.matthiasmann.twl.Label();
        mText.setTheme("caption");
        add(mText);

        mScore = new de.matthiasmann.twl.Label();
        mScore.setTheme("score");
        add(mScore);

        mHighScore = new de.matthiasmann.twl.Label();
        mHighScore.setTheme("highscore");
        add(mHighScore);

        mBuildingCount = new de.matthiasmann.twl.Label();
        // show() replaces this theme's number with the count of crushed buildings.
        mBuildingCount.setTheme("/endframe-building0");
        add(mBuildingCount);

        mNewHighScore = new de.matthiasmann.twl.Label();
        mNewHighScore.setTheme("newhighscore");
        add(mNewHighScore);

        mClose.addCallback(new Runnable()
        {
            public void run()
            {
                hide();
            }
        });

        mRetry.addCallback(new Runnable()
        {
            public void run()
            {
                hide();
            }
        });

        mNext.addCallback(new Runnable()
        {
            public void run()
            {
                hide();
            }
        });
    }

    @Override
    protected void layout()
    {
        super.layout();

        int y = getInnerY();
        // Horizontal midpoint of the inner area, e.g. innerX 20 and innerWidth 400 give 220. The
        // labels are sized before stacking, so the stack uses their current text.
        int centre = getInnerWidth() / 2 + getInnerX();

        Widget.adjustSize(mText, mScore, mHighScore, mBuildingCount, mNewHighScore);
        Widget.layoutDownCentred(centre, y, 10, mText, mBuildingCount, mScore, mHighScore, mNewHighScore);
    }

    public void show(String level, boolean won, boolean died, int score, int highScore, boolean newHighScore, int buildingsCrushed, int buildingCount, boolean newBuildingCount)
    {   
        if (won)
        {
            mRight = mNext;
            mCentre = mRetry;
            // Next may have been removed by an earlier lost result. The index check keeps it from
            // being added twice.
            if (getChildIndex(mNext) == -1)
            {
                add(mNext);
            }
        } 
        else
        {
            // On a loss, Retry moves to the right slot, the centre is left empty and Next is taken
            // out of the frame.
            mRight = mRetry; 
            mCentre = null;
            removeChild(mNext);
        }
        
        if (died)
        {
            mBuildingCount.setVisible(false);
        }
        else
        {
            mBuildingCount.setVisible(true);
        }

        StringBuilder sb = new StringBuilder();
        if (won)
        {
            sb.append("Level ").append(level).append(" Cleared!");
        }
        else
        {
            sb.append("Level ").append(level).append(" Failed!");
        }
        setTitle(sb.toString());
        // One builder is reused for every string and cleared after each use.
        sb.delete(0, sb.length());
        
        if (died)
        {
            sb.append("Better luck next time");
        }
        else if (buildingsCrushed < 3)
        {
            // Three crushed buildings are needed to pass, and this check runs before the
            // high-score one. E.g. 2 crushed gives needed 1 and "Need 1 more house", while 0 gives
            // "Need 3 more houses", each followed by a second line "to pass".
            int needed = 3 - buildingsCrushed;
            sb.append("Need ");
            sb.append(needed);
            sb.append(" more ");
            if (needed == 1)
            {
                sb.append("house");
            }
            else
            {
                sb.append("houses");
            }
            sb.append("\nto pass");

        }
        else if (newHighScore)
        {   
            sb.append("Congratulations!!!");
        }
        else
        {
            sb.append("Well done");
        }
        mText.setText(sb.toString());
        sb.delete(0, sb.length());

        sb.append("Score: ").append(score);
        mScore.setText(sb.toString());
        sb.delete(0, sb.length());

        sb.append("High score: ").append(highScore);
        mHighScore.setText(sb.toString());
        sb.delete(0, sb.length());

        // Picks a theme per count, e.g. 2 crushed gives "/endframe-building2". reapplyTheme()
        // makes the new theme take effect on the existing label.
        sb.append("/endframe-building").append(buildingsCrushed);
        mBuildingCount.setTheme(sb.toString());
        mBuildingCount.reapplyTheme();

        // The new-high-score label appears only on a win.
        mNewHighScore.setVisible(won && newHighScore);

        setVisible(true);
        requestKeyboardFocus();
        // The texts and the button set have changed, so layout must run again.
        invalidateLayout();
    }

    public void hide()
    {
        setVisible(false);
    }
    
    public Button getCloseButton()
    {
        return mClose;
    }

    public Button getRetryButton()
    {
        return mRetry;
    }

    public Button getNextButton()
    {
        return mNext;
    }
}
