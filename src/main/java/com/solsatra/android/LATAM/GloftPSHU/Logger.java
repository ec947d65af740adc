/*
 * Sends log lines to Android's log under one tag and keeps named files in the app's private files
 * folder. The file methods log an exception and answer false or null instead of throwing.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.util.Log;

import com.solsatra.android.wrapper.GameWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;

/**
 * Log output and the private files of the tracking (CircularSynchronizer's stores, refused
 * messages, the session state), kept in the app's files folder.
 */
public final class Logger {
    private static final String TAG = "Tracking";

    public static void log(String message) {
        log(message, 0);
    }

    public static void log(String message, int level) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Exception e) {
        // The message is the exception's toString, and passing the throwable adds its stack trace.
        Log.e(TAG, "" + e, e);
    }

    private static File file(String name) {
        return new File(GameWrapper.getContext().getFilesDir(), name);
    }

    public static void writeFile(String name, String text) {
        // Encodes with the platform's default charset, and whether the save worked is not
        // returned.
        saveFile(name, text.getBytes());
    }

    public static boolean saveFile(String name, byte[] data) {
        // An existing file of that name is replaced.
        try (FileOutputStream out = new FileOutputStream(file(name))) {
            out.write(data);
            return true;
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    /** Returns null when the file is absent or unreadable. */
    public static byte[] readFile(String name) {
        File f = file(name);
        if (!f.exists()) {
            return null;
        }
        // The buffer has the length seen at the check. Because read may return fewer bytes, the
        // loop goes on until the buffer is full, and an early end gives null.
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            for (int n = 0; n < data.length; ) {
                int read = in.read(data, n, data.length - n);
                if (read < 0) {
                    return null;
                }
                n += read;
            }
            return data;
        } catch (Exception e) {
            logException(e);
            return null;
        }
    }

    public static void deleteFile(String name) {
        file(name).delete();
    }

    public static boolean fileExists(String name) {
        return file(name).exists();
    }

    public static String bytesToString(byte[] data, int offset) {
        return new String(data, offset, data.length - offset);
    }

    /** A copy of the array without the element at index. */
    public static JSONArray removeAt(JSONArray array, int index) {
        // Elements are copied in order into a new array: [a, b, c] with index 1 gives [a, c], and
        // an index out of range copies every element.
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }
}
