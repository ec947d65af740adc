/*
 * Keeps update-check state in the "AUTOUPDATE" preference store, keyed by the value read for
 * MIDlet-Version, so each app version has its own status and link. checkUpdateIfDue starts an
 * UpdateRequestTask at most once every 20 seconds while online. The task writes the outcome back
 * through saveStatus and saveDownloadLink, and getStatus and getDownloadLink read it later. While
 * offline it counts launches instead, and getStatus and UpdateRequestTask use that count when
 * deferUpdatePrompts is set.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import com.solsatra.android.wrapper.BuildFlags;
import com.solsatra.android.wrapper.GameWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UpdateManager
{
    public static String downloadLink;
    /**
     * Lets launchCount rise at most once per load of this class.
     */
    public static boolean launchCounted;
    public static int launchCount;
    private static long lastCheckTime;
    /**
     * Outcome of the last request: -6 before any request, then 0, -1, 1 or 2 as set by
     * UpdateRequestTask.
     */
    static int updateResult;
    public static boolean updateDismissed;

    public UpdateManager()
    {
        return;
    }

    /**
     * Joins all lines read as UTF-8 with the line breaks removed; a read error is printed and the
     * text read so far is returned. The stream is closed in every case, and a failing close
     * throws. A null stream gives "".
     */
    static String readStream(InputStream stream) throws IOException
    {
        String result = "";
        if (stream != null) {
            StringBuilder builder = new StringBuilder();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                while(true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                stream.close();
            }
            result = builder.toString();
        }
        return result;
    }

    public static String getDownloadLink()
    {
        return GameWrapper.getStringPreference(new StringBuilder().append("PREFERENCE_DOWNLOAD_LINK").append(javax.microedition.midlet.c.b(javax.microedition.midlet.c.aim, "MIDlet-Version")).toString(), null, "AUTOUPDATE");
    }

    /**
     * Returns 3 when the force-to-update value for this version is 3. Otherwise it returns the
     * stored status, except that with deferUpdatePrompts a status of 1 shows as 0 unless the
     * launch count is 0. Example: stored 1 with 2 launches gives 0.
     */
    public static int getStatus()
    {
        int status = 3;
        String version = javax.microedition.midlet.c.b(javax.microedition.midlet.c.aim, "MIDlet-Version");
        if (GameWrapper.getIntPreference(new StringBuilder().append("PREFERENCE_VERSION_BLOCKING_FORCE_TO_UPDATE_").append(version).toString(), 0, "AUTOUPDATE") != 3) {
            status = GameWrapper.getIntPreference(new StringBuilder().append("PREFERENCE_UPATE_STATUS_").append(version).toString(), 0, "AUTOUPDATE");
            int launches = GameWrapper.getIntPreference("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
            if ((BuildFlags.deferUpdatePrompts) && (status == 1)) {
                if (launches == 0) {
                    status = 1;
                } else {
                    status = 0;
                }
            }
        }
        return status;
    }

    static void saveStatus(int status)
    {
        String version = javax.microedition.midlet.c.b(javax.microedition.midlet.c.aim, "MIDlet-Version");
        // Negative results are stored as 0, e.g. -1 for a reply without a link, or the initial -6.
        int value = status < 0 ? 0 : status;
        GameWrapper.setPreference(new StringBuilder().append("PREFERENCE_UPATE_STATUS_").append(version).toString(), Integer.valueOf(value), "AUTOUPDATE");
    }

    /**
     * Runs UpdateLinkTask on a new thread and returns at once.
     */
    public static void checkUpdateAsync(String link)
    {
        new Thread(new UpdateLinkTask(link)).start();
        return;
    }

    /**
     * Compares without regard to case: CN becomes ZH, ES_LATAM becomes EC, and any other code is
     * stored as given. A null country throws.
     */
    public static void setCountry(String country)
    {
        if (country.equalsIgnoreCase("CN")) {
            InputState.language = "ZH";
        } else if (country.equalsIgnoreCase("ES_LATAM")) {
            InputState.language = "EC";
        } else {
            InputState.language = country;
        }
        return;
    }

    public static void checkUpdateIfDue(String url)
    {
        UpdateManager.launchCount = GameWrapper.getIntPreference("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
        long elapsed = (System.currentTimeMillis() - UpdateManager.lastCheckTime);
        // lastCheckTime starts at 0, so the first call passes; it is updated only when a request
        // starts, so an offline call does not delay the next try.
        if (elapsed >= 20000) {
            if (GameWrapper.isOnline()) {
                UpdateManager.lastCheckTime = System.currentTimeMillis();
                new Thread(new UpdateRequestTask(url)).start();
            } else {
                // Offline, the count resets to 0 when there is no deferral or it has reached 5;
                // otherwise it rises by one per class load. Example: with deferral, a count of 4
                // becomes 5, and the next offline check resets it to 0.
                if (!(BuildFlags.deferUpdatePrompts) || (UpdateManager.launchCount >= 5)) {
                    UpdateManager.launchCount = 0;
                } else {
                    if (!UpdateManager.launchCounted) {
                        UpdateManager.launchCounted = true;
                        UpdateManager.launchCount = (UpdateManager.launchCount + 1);
                    }
                }
                GameWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", Integer.valueOf(UpdateManager.launchCount), "AUTOUPDATE");
            }
        }
        return;
    }

    static boolean isBlank(String value)
    {
        boolean blank;
        // Also treats the literal text "null" and whitespace-only text as blank.
        if ((value == null) || ((value.length() == 0) || ((value.equals("null")) || (value.trim().length() == 0)))) {
            blank = true;
        } else {
            blank = false;
        }
        return blank;
    }

    public static void saveDownloadLink(String link)
    {
        GameWrapper.setPreference(new StringBuilder().append("PREFERENCE_DOWNLOAD_LINK").append(javax.microedition.midlet.c.b(javax.microedition.midlet.c.aim, "MIDlet-Version")).toString(), link, "AUTOUPDATE");
        return;
    }

    static 
    {
        UpdateManager.lastCheckTime = 0;
        UpdateManager.updateDismissed = false;
        UpdateManager.downloadLink = "";
        UpdateManager.updateResult = -6;
        UpdateManager.launchCount = 0;
        UpdateManager.launchCounted = false;
    }
}
