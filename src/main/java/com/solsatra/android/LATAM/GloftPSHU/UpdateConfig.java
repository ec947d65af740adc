/*
 * Holds static flags for the state of an update download, along with the download folder path.
 */
package com.solsatra.android.LATAM.GloftPSHU;

public final class UpdateConfig
{
    public static boolean downloadPending = false;
    public static String downloadPath = "";
    public static boolean downloadStarted = false;
    public static boolean forceUpdate = false;
    public static boolean updateRequired = false;

    public UpdateConfig()
    {
        return;
    }

    static 
    {
        // A static block runs after the field initializers, so this appends to the empty string,
        // and downloadPath ends up as this suffix alone, starting with '/'.
        UpdateConfig.downloadPath = new StringBuilder().append(UpdateConfig.downloadPath).append("/Android/data/com.solsatra.android/files/download/").toString();
        UpdateConfig.downloadStarted = false;
    }
}
