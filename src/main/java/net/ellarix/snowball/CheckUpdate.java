package net.ellarix.snowball;

/**
 * Platform hook that looks for a newer version of the game.
 */
public interface CheckUpdate
{
    interface UpdateAvailableCallback
    {
        void callback(int newVersion, String link);
    }

    /**
     * The callback runs only when a version newer than versionCode is found.
     */
    void checkUpdate(int versionCode, UpdateAvailableCallback callback);
}
