/*
 * Edit field that shows the device's on-screen keyboard while it holds keyboard focus and hides
 * the keyboard again when focus leaves.
 */
package net.ellarix.snowball.gui;

import com.badlogic.gdx.Gdx;

import de.matthiasmann.twl.EditField;

public class AndroidEditField extends EditField
{
    @Override
    protected void keyboardFocusGained()
    {
        super.keyboardFocusGained();
        Gdx.input.setOnscreenKeyboardVisible(true);
    }
    
    @Override
    protected void keyboardFocusLost()
    {
        super.keyboardFocusLost();
        Gdx.input.setOnscreenKeyboardVisible(false);
    }
}
