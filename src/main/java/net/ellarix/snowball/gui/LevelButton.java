/*
 * Composite level tile: a score label at the top, the level number button or a lock in the middle,
 * and a building badge whose theme name carries the building count, e.g. 3 gives "/building3".
 * Layout sizes it 140 by 165, or 100 by 120 on small screens, with smaller offsets to match.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.Alignment;
import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.ToggleButton;

import net.ellarix.snowball.Game;

///////////////////////////////////////////////////////////////////////////////
//
//  LevelButton
//
//  Level button for level selection screen.
//
///////////////////////////////////////////////////////////////////////////////

public class  LevelButton extends Button
{
    private final Label mScore;
    private final Label mBuildings;
    private final Button mButton;

    public LevelButton(int number, boolean locked, int score, int buildings)
    {
        super();

        setTheme("/levelbutton");

        mScore = new Label("" + score);
        mScore.setTheme("/label");
        add(mScore);

        mBuildings = new Label();
        mBuildings.setTheme("/building" + buildings);
        add(mBuildings);

        if (!locked)
        {
            mButton = new Button();
            mButton.setText("" + number);
            // Sharing the outer button's model makes pressing the number press the whole tile, so
            // callbacks added to this LevelButton fire.
            mButton.setModel(getModel());
        }
        else
        {
            // Locked tiles show a disabled, held-down lock toggle, and the tile itself is disabled
            // and held pressed so it cannot be clicked.
            mButton = new ToggleButton();
            mButton.setTheme("/lockbutton");
            mButton.setEnabled(false);
            mButton.getModel().setPressed(true);

            setEnabled(false);
            getModel().setPressed(true);
        }

        add(mButton);
    }

    @Override
    public void layout()
    {
    	int buttonWidth = 140;
    	int buttonHeight = 165;
    	
    	int scoreOffset = 10;
    	int newButtonOffset = 45;
    	int newButtonHeight = 85;
    	int buildingsOffset = 8;
    	
    	if (Game.getScreenType() == Game.ScreenType.Small)
    	{
    		buttonWidth = 100;
    		buttonHeight = 120;
    		
        	scoreOffset = 5;
        	newButtonOffset = 35;
        	newButtonHeight = 65;
        	buildingsOffset = 2;
    	}
    	
        setSize(buttonWidth, buttonHeight);

        int x = getInnerX();
        int y = getInnerY() + scoreOffset;

        mScore.setAlignment(Alignment.CENTER);
        mScore.setSize(buttonWidth,30);
        mScore.setPosition(x, y);

        y = getInnerY() + newButtonOffset;
        mButton.setPosition(x, y);
        mButton.setSize(buttonWidth, newButtonHeight);
        
        // The badge sits below the number button, centred horizontally; on normal screens that is
        // inner y + 45 + 85 + 8 = inner y + 138.
        y += mButton.getHeight() + buildingsOffset;
        mBuildings.adjustSize();
        mBuildings.setPosition(
                getInnerWidth() / 2
                        - mBuildings.getWidth() / 2
                        + getInnerX(), y);
    }
}
