/*
 * Platform file-open dialog that starts at a path and reports the chosen file to a listener.
 */
package net.ellarix.snowball;

import com.badlogic.gdx.files.FileHandle;

public interface LoadDialog
{
    interface FileLoadListener
    {
        void onFileSelected(FileHandle file);
    }
    void load(String startPath, FileLoadListener listener);
}
