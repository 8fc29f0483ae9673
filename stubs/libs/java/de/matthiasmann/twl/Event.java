// Stand-in for TWL's Event: a touch (in absolute GUI pixels) or a typed character, as the GUI
// routes them to Widget.handleEvent.
package de.matthiasmann.twl;

public final class Event
{
    public enum Type
    {
        MOUSE_BTNDOWN, MOUSE_DRAGGED, MOUSE_BTNUP, KEY_PRESSED
    }

    private final Type mType;
    private final int mMouseX;
    private final int mMouseY;
    private final char mKeyChar;

    Event(Type type, int mouseX, int mouseY, char keyChar)
    {
        mType = type;
        mMouseX = mouseX;
        mMouseY = mouseY;
        mKeyChar = keyChar;
    }

    public Type getType()
    {
        return mType;
    }

    public boolean isMouseEvent()
    {
        return mType != Type.KEY_PRESSED;
    }

    public int getMouseX()
    {
        return mMouseX;
    }

    public int getMouseY()
    {
        return mMouseY;
    }

    public char getKeyChar()
    {
        return mKeyChar;
    }
}
