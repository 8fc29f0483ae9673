// Stand-in for libGDX's TWL bridge: owns the GUI, puts the screen widget in it at full screen
// size, keeps that size in step with Gdx.graphics and feeds it libGDX input. The theme file is not
// read and nothing is drawn. Touch coordinates are used as they come (origin top-left, y down).
package com.badlogic.gdx.twl;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.twl.renderer.GdxRenderer;

import de.matthiasmann.twl.Event;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.Widget;

public class TWL implements InputProcessor
{
    private final GUI mGui;
    /** The pointer whose press a widget took, or -1. */
    private int mCapturePointer = -1;

    public TWL(SpriteBatch batch, String themeFile, FileType fileType)
    {
        mGui = new GUI(new GdxRenderer());
        updateSize();
    }

    public GUI getGUI()
    {
        return mGui;
    }

    /** Removes the screen widget and drops the touch capture and keyboard focus. */
    public void clear()
    {
        mGui.removeAllChildren();
        resetInput();
    }

    /** Holds no renderer resources, so this only empties the GUI. */
    public void dispose()
    {
        clear();
    }

    /** Replaces the screen widget; it is placed at (0,0) with the full screen size. */
    public void setWidget(Widget widget)
    {
        clear();
        mGui.add(widget);
        widget.setPosition(0, 0);
        widget.setSize(mGui.getWidth(), mGui.getHeight());
    }

    /** Follows the screen size and runs the pending layouts; draws nothing. */
    public void render()
    {
        updateSize();
        mGui.validateLayout();
    }

    private void updateSize()
    {
        mGui.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    private void resetInput()
    {
        mCapturePointer = -1;
        mGui.clearInputState();
    }

    /** A key that types into the focused edit field goes no further; others pass on. */
    @Override
    public boolean keyDown(int keycode)
    {
        return mGui.isEditing() && typesCharacter(keycode);
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return mGui.isEditing() && typesCharacter(keycode);
    }

    /** The keys that give a character an edit field takes, and DEL, which deletes one. */
    private static boolean typesCharacter(int keycode)
    {
        return (keycode >= Keys.NUM_0 && keycode <= Keys.POUND) || (keycode >= Keys.A && keycode <= Keys.PERIOD)
            || keycode == Keys.SPACE || (keycode >= Keys.DEL && keycode <= Keys.AT) || keycode == Keys.PLUS;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return mGui.handleKeyTyped(character);
    }

    /** A second pointer is ignored while a widget holds the first. */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        if (mCapturePointer >= 0)
        {
            return false;
        }
        render();
        if (mGui.handleMouse(Event.Type.MOUSE_BTNDOWN, x, y))
        {
            mCapturePointer = pointer;
            return true;
        }
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        if (pointer != mCapturePointer)
        {
            return false;
        }
        mCapturePointer = -1;
        mGui.handleMouse(Event.Type.MOUSE_BTNUP, x, y);
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        if (pointer != mCapturePointer)
        {
            return false;
        }
        mGui.handleMouse(Event.Type.MOUSE_DRAGGED, x, y);
        return true;
    }

    @Override
    public boolean mouseMoved(int x, int y)
    {
        return false;
    }

    @Override
    public boolean scrolled(int amount)
    {
        return false;
    }
}
