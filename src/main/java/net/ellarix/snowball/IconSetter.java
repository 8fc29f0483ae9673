/*
 * Platform hook that Game uses on desktop to set the window icon.
 */
package net.ellarix.snowball;

import com.badlogic.gdx.files.FileHandle;

public interface IconSetter
{
    void setIcon(FileHandle icon);
}
