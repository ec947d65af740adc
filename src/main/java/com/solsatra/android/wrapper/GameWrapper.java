package com.solsatra.android.wrapper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android.LATAM.GloftPSHU.AppLanguageSettings;

import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Locale;

/** The wrapper's shared state: the current activity, input modes, preferences, permissions, device language. */
public final class GameWrapper {
    public static int touchMode, keypadMode, scaleMode, softKeyMode, cursorMode, wrapperMode;
    public static String resolution = "800x480";
    public static boolean hasSmsPermission, hasPhonePermission, permissionGranted;

    private static Activity activity;

    private GameWrapper() {
    }

    /**
     * Makes the activity the wrapper's current one. Returns whether the wrapper took the launch over itself, which
     * this build never does, so the caller goes on with its own start.
     */
    public static boolean handleLaunch(Activity launching, String args) {
        activity = launching;
        return false;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return activity;
    }

    private static SharedPreferences preferences(String file) {
        return activity.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getStringPreference(String key, String defaultValue, String file) {
        return preferences(file).getString(key, defaultValue);
    }

    public static int getIntPreference(String key, int defaultValue, String file) {
        return preferences(file).getInt(key, defaultValue);
    }

    /** Stores an Integer or a String. */
    public static void setPreference(String key, Object value, String file) {
        SharedPreferences.Editor editor = preferences(file).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /** A string from the preferences file named after a package (the game's own: its saved language). */
    public static String getSharedPreference(String key, String defaultValue, String packageName) {
        return getStringPreference(key, defaultValue, packageName);
    }

    /** Saves the game's language, which the running-app warning then speaks. */
    public static void setLanguage(String language) {
        setPreference("save_game_language", language, activity.getPackageName());
        AppLanguageSettings.setLanguage(language);
    }

    public static int getDefaultShareAge(boolean unused) {
        return getIntPreference("default_share_age", 0, activity.getPackageName());
    }

    public static void setDefaultShareAge(int age, boolean unused) {
        setPreference("default_share_age", age, activity.getPackageName());
    }

    public static int getSavedShareAge() {
        return getIntPreference("saved_share_age", 0, activity.getPackageName());
    }

    public static void setSavedShareAge(int age) {
        setPreference("saved_share_age", age, activity.getPackageName());
    }

    /** Sets permissionGranted, and hasSmsPermission or hasPhonePermission for those two permissions. */
    public static void checkPermission(String permission) {
        permissionGranted = activity.checkSelfPermission(permission) == 0;
        if (permission.equals("android.permission.SEND_SMS")) {
            hasSmsPermission = permissionGranted;
        } else if (permission.equals("android.permission.READ_PHONE_STATE")) {
            hasPhonePermission = permissionGranted;
        }
    }

    /** Asks the user for the permission unless it is held, then checks it. */
    public static void requestPermission(final String permission, final Activity asking) {
        checkPermission(permission);
        if (!permissionGranted) {
            asking.runOnUiThread(new Runnable() {
                public void run() {
                    asking.requestPermissions(new String[] {permission}, 0);
                }
            });
        }
    }

    public static boolean isOnline() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The device locale, such as en_US. */
    public static String getDeviceLocale() {
        return Locale.getDefault().toString();
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static long getAvailableMemory() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        return memory.availMem;
    }

    /** A table saved in the app's private files (a serialized Hashtable); empty when there is none. */
    @SuppressWarnings("unchecked")
    public static Hashtable<String, Integer> loadTable(String name) {
        try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput(name))) {
            return (Hashtable<String, Integer>) in.readObject();
        } catch (Exception e) {
            return new Hashtable<String, Integer>();
        }
    }
}
