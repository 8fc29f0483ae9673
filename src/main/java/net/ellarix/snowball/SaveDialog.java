/*
 * Platform file-save dialog that takes a path and a name and reports the chosen file to a
 * listener.
 */
package net.ellarix.snowball;

import com.badlogic.gdx.files.FileHandle;

public interface SaveDialog
{
    interface FileSaveListener
    {
        void onFileSelected(FileHandle file);
    }
    void save(String savePath, String name, FileSaveListener listener);
}
