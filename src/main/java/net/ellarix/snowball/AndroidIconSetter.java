package net.ellarix.snowball;

import com.badlogic.gdx.files.FileHandle;

/**
 * Does nothing: on Android the icon comes from the manifest, and Game sets it on desktop only.
 */
public class AndroidIconSetter implements IconSetter
{
	@Override
	public void setIcon(FileHandle icon)
	{
	}
}
