/*
 * Sends the update-check request and records the result. It rewrites the lvl, igpcode and ver
 * values in the given URL to the SDK level, the GAME-IGP-CODE value and the MIDlet-Version value.
 * It then POSTs to that URL with 15-second timeouts and maps the reply body and the X-Mandatory
 * header to UpdateManager.updateResult and downloadLink. Only a run with no exception saves those
 * values to preferences; an exception is printed, and a connection that was opened is disconnected
 * in finally.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.os.Build;

import com.solsatra.android.wrapper.BuildFlags;
import com.solsatra.android.wrapper.GameWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

final class UpdateRequestTask implements Runnable
{
    private String url;

    UpdateRequestTask(String requestUrl)
    {
        super();
        this.url = requestUrl;
        return;
    }

    @Override
    public final void run()
    {
        HttpURLConnection connection = null;
        try {
            // Fill in the lvl, igpcode and ver query values of the request URL
            String[] lvlParts = this.url.trim().split("&lvl=");
            // Keeps everything from the first '&' after the old value, so each key must be present
            // and followed by another parameter, or the indexing throws and nothing is saved.
            // Example: "a=1&lvl=x&igpcode=y" on SDK 19 becomes "a=1&lvl=19&igpcode=y".
            lvlParts[1] = new StringBuilder().append(Build.VERSION.SDK_INT).append(lvlParts[1].substring(lvlParts[1].indexOf("&"), lvlParts[1].length())).toString();
            String[] igpParts = new StringBuilder().append(lvlParts[0]).append("&lvl=").append(lvlParts[1]).toString().split("igpcode=");
            igpParts[1] = new StringBuilder().append(javax.microedition.midlet.c.b(javax.microedition.midlet.c.aim, "GAME-IGP-CODE")).append(igpParts[1].substring(igpParts[1].indexOf("&"), igpParts[1].length())).toString();
            String[] verParts = new StringBuilder().append(igpParts[0]).append("igpcode=").append(igpParts[1]).toString().split("ver=");
            verParts[1] = new StringBuilder().append(javax.microedition.midlet.c.b(javax.microedition.midlet.c.aim, "MIDlet-Version")).append(verParts[1].substring(verParts[1].indexOf("&"), verParts[1].length())).toString();
            String requestUrl = new StringBuilder().append(verParts[0]).append("ver=").append(verParts[1]).toString();
            connection = ((HttpURLConnection) new URL(requestUrl).openConnection());
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.connect();
            String response;
            String mandatory;
            // A non-200 reply is handled as an empty body, which later gives result -1 and no
            // link.
            if (connection.getResponseCode() != 200) {
                mandatory = "0";
                response = "";
            } else {
                response = UpdateManager.readStream(connection.getInputStream());
                // A missing X-Mandatory header counts as "0"; only "1", in any case, makes the
                // update mandatory.
                mandatory = connection.getHeaderField("X-Mandatory");
                if (mandatory == null) {
                    mandatory = "0";
                }
            }
            // A body of "0" gives result 0. Any other body takes the link from its first "http"
            // and gives result 1, or gives -1 with no link when "http" is absent.
            if (response.equals("0")) {
                UpdateManager.updateResult = 0;
                UpdateManager.downloadLink = "";
            } else {
                int linkStart = response.indexOf("http");
                if (linkStart < 0) {
                    UpdateManager.updateResult = -1;
                    UpdateManager.downloadLink = "";
                } else {
                    UpdateManager.downloadLink = response.substring(linkStart);
                    UpdateManager.updateResult = 1;
                    // Without deferral, every link found resets the launch count, and a mandatory
                    // header raises the result to 2.
                    if (!(BuildFlags.deferUpdatePrompts)) {
                        UpdateManager.launchCount = 0;
                        GameWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", Integer.valueOf(UpdateManager.launchCount), "AUTOUPDATE");
                        if (mandatory.equalsIgnoreCase("1")) {
                            UpdateManager.updateResult = 2;
                        }
                    } else {
                        // With deferral, the count resets only at 5 or more launches, on a
                        // mandatory reply, or when getStatus already returns 3. Otherwise the
                        // result stays 1 and the count rises by at most one per class load.
                        // Example: count 2, header "0" and status 1 give count 3 and result 1.
                        if ((UpdateManager.launchCount >= 5) || ((mandatory.equalsIgnoreCase("1")) || (UpdateManager.getStatus() == 3))) {
                            UpdateManager.launchCount = 0;
                            GameWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", Integer.valueOf(UpdateManager.launchCount), "AUTOUPDATE");
                            if (mandatory.equalsIgnoreCase("1")) {
                                UpdateManager.updateResult = 2;
                            }
                        } else {
                            if (!UpdateManager.launchCounted) {
                                UpdateManager.launchCounted = true;
                                UpdateManager.launchCount = (UpdateManager.launchCount + 1);
                            }
                            GameWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", Integer.valueOf(UpdateManager.launchCount), "AUTOUPDATE");
                        }
                    }
                }
            }
            // saveStatus stores a result of -1 as 0, and the link is saved even when empty,
            // replacing any earlier one.
            UpdateManager.saveStatus(UpdateManager.updateResult);
            UpdateManager.saveDownloadLink(UpdateManager.downloadLink);
            return;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
