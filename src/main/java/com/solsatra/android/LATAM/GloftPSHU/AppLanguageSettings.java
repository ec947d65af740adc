/*
 * Static helpers that sit between the game and its wrapper services: they map a game language code
 * to a wrapper code, save it, apply it to LocaleHelper and then start or reload the player
 * profile. They also schedule a delayed broadcast alarm, set up startup, bootstrap and ad
 * services, read and write a share-age value, and check or request SMS and phone-state
 * permissions. State is shared through GameState fields, so the language path, ProfileInitializer
 * and isParsingProfile coordinate through isInitingProfile and profileInitStarted. getGameShareAge
 * refreshes gameShareAgeList, which applyShareAge then relies on, so the read should come first.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.SystemClock;

import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IgpSettings;

public final class AppLanguageSettings {
    public static boolean smsReady = false;
    public static boolean smsPending = false;
    public static int gameShareAge = -1;
    /**
     * Alarm delay in seconds. The default of 43200 s is 12 hours. scheduleDemoUnlockAlarm
     * overwrites it in place, so a shorter value chosen once stays for later calls in the same
     * process.
     */
    private static int alarmIntervalSeconds = 43200;
    /**
     * Delay used when the cheat-promo preference is on: 30 s, which becomes a 30,000 ms trigger
     * offset.
     */
    private static int cheatPromoIntervalSeconds = 30;
    public static int lastLanguageIndex = -1;
    private static boolean useNewLanguageRule = false;

    /**
     * Maps the code, stores it as the wrapper language, saves and applies it, then optionally
     * restarts profile loading.
     */
    public static void applyLanguage(String language, boolean reInitProfile) {
        Utils.log(" setLanguageForSMSModule = " + language);
        // After these three lines reInitProfile still holds the caller's value, and
        // useNewLanguageRule is always left false.
        AppLanguageSettings.useNewLanguageRule = reInitProfile;
        reInitProfile = AppLanguageSettings.useNewLanguageRule;
        AppLanguageSettings.useNewLanguageRule = false;
        Utils.log(" setLanguageForWrapper = " + language + " SMSWrapperConfig.useNewLanguageDetectionRule true reInitProfile " + reInitProfile);
        // Examples: "SP" becomes "es"; "LATAM" or "ES_LATAM" becomes "ec"; "SC" becomes "zt". "PT"
        // becomes "br" only when the locale helper exists and the locale country is BR. "ES"
        // becomes "ec" unless the country is ES. Any other code passes through and is lowercased
        // below, so "FR" is saved as "fr".
        if (language.equalsIgnoreCase("SP")) {
            language = "es";
        } else if (language.equalsIgnoreCase("LATAM") || language.equalsIgnoreCase("ES_LATAM")) {
            language = "ec";
        } else if (language.equalsIgnoreCase("SC")) {
            language = "zt";
        } else if (language.equalsIgnoreCase("PT") && GameState.localeHelper != null && LocaleHelper.getLocale().getCountry().equalsIgnoreCase("BR")) {
            language = "br";
        } else if (language.equalsIgnoreCase("ES") && GameState.localeHelper != null && !LocaleHelper.getLocale().getCountry().equalsIgnoreCase("ES")) {
            language = "ec";
        }
        GameState.wrapperLanguage = language.toLowerCase();
        // The forced-English case stores uppercase "EN", unlike the lowercased mapped codes, and
        // that value is what gets saved and applied.
        if (GameState.forceEnglish && !GameState.allowLocalizedLanguage) {
            GameState.wrapperLanguage = "EN";
        }
        Utils.log(" current wrapper language = " + GameState.wrapperLanguage);
        Utils.savePreference("PREFERENCES_GAME_LANGUAGE", GameState.wrapperLanguage);
        LocaleHelper.setLanguage(GameState.wrapperLanguage);
        // No new profile work starts while isInitingProfile is set. Once a load has started in
        // this process, profileInitStarted stays true. Later calls then reload on the current
        // thread instead of starting a new ProfileInitializer thread.
        if (reInitProfile && !GameState.isInitingProfile) {
            if (GameState.profileInitStarted) {
                GameState.profileReInitRequested = true;
                GameState.profileManager.reloadProfile();
                return;
            }
            new Thread(new ProfileInitializer()).start();
        }
    }

    /**
     * Schedules a one-shot broadcast to DemoUnlockReceiver after alarmIntervalSeconds, timed from
     * the elapsed-since-boot clock. The cheat-promo preference takes priority over the
     * specific-time one, which uses 1800 s (30 minutes).
     */
    public static void scheduleDemoUnlockAlarm() {
        Utils.getContext().getPackageName();
        Intent intent = new Intent(Utils.getContext(), DemoUnlockReceiver.class);
        PendingIntent resultPendingIntent = PendingIntent.getBroadcast(Utils.getContext(), 0, intent, 134217728);
        AlarmManager alarmManager = (AlarmManager) Utils.getContext().getSystemService(Context.ALARM_SERVICE);
        if (Utils.getPropertyBool("PREFERENCES_CHEAT_PROMO_TIME")) {
            alarmIntervalSeconds = cheatPromoIntervalSeconds;
        } else if (Utils.getPropertyBool("PREFERENCES_CHECKING_SPECIFIC_TIME")) {
            alarmIntervalSeconds = 30 * 60;
        }
        // Only the first call records the launch flag and the elapsed-clock time of that launch;
        // the flag keeps later calls from overwriting that time.
        if (!Utils.getPropertyBool("PREFERENCES_FIRST_LAUNCH_TIME")) {
            Utils.savePreference("PREFERENCES_FIRST_LAUNCH_TIME", Boolean.valueOf(true));
            Utils.savePreference("PREFERENCES_LAST_SAVE_CLOCK_TIME", Long.valueOf(SystemClock.elapsedRealtime()));
        }
        // The product is formed in int before the cast. 43200 * 1000 = 43,200,000 ms fits, so the
        // default alarm fires 12 hours from now.
        long triggerAfter = SystemClock.elapsedRealtime() + ((long) (alarmIntervalSeconds * 1000));
        alarmManager.set(2, triggerAfter, resultPendingIntent);
    }

    /**
     * Stores the device id, makes sure an IGP user id exists, then starts the bootstrap and ad
     * services unless flags turn them off. Start.instance must already exist, because its
     * resources are read first.
     */
    public static void initStartupState() {
        Resources res = Start.instance.getResources();
        GameState.deviceId = android.support.v4.a.a_2.c();
        GameWrapper.wrapperMode = 1;
        String safeDeviceId = GameState.deviceId;
        // A missing IGP user id is replaced by "anonymous:" followed by GameState.deviceId. If the
        // id is null, this gives "anonymous:null".
        if (IGP.getUserId() == null) {
            IgpSettings.setUserId("anonymous:" + safeDeviceId);
        }
        if (!GameState.skipBootstrap && !GameState.disableServices) {
            GameBootstrap.init();
        }
        // The ad location string is read whenever ads are enabled, even when disableServices stops
        // AdsManager.init from running.
        if (GameState.adsEnabled) {
            Start.adsLocation = res.getString(R.string.ads_location);
            if (!GameState.disableServices) {
                AdsManager.init();
            }
        }
    }

    /**
     * Reloads gameShareAgeList from preferences and picks a source for the share age. A missing,
     * empty or literal "null" list falls back to the default share age; any other value returns
     * the saved one.
     */
    public static int getGameShareAge() {
        GameState.gameShareAgeList = Utils.getPropertyString("PREFERENCES_LIST_GAME_SHARE_AGE");
        if (GameState.gameShareAgeList == null || GameState.gameShareAgeList.equalsIgnoreCase("") || GameState.gameShareAgeList.equalsIgnoreCase("null")) {
            return GameWrapper.getDefaultShareAge(false);
        }
        return GameWrapper.getSavedShareAge();
    }

    /**
     * Below API 23, permissions are granted at install time, so the check returns true. From API
     * 23 it asks the activity, where 0 means granted.
     */
    public static boolean hasSendSmsPermission() {
        boolean permGranted = true;
        if (Build.VERSION.SDK_INT <= 22) {
            return true;
        }
        if (Start.instance.checkSelfPermission("android.permission.SEND_SMS") != 0) {
            permGranted = false;
        }
        return permGranted;
    }

    public static boolean hasReadPhoneStatePermission() {
        boolean permGranted = true;
        if (Build.VERSION.SDK_INT <= 22) {
            return true;
        }
        if (Start.instance.checkSelfPermission("android.permission.READ_PHONE_STATE") != 0) {
            permGranted = false;
        }
        return permGranted;
    }

    /**
     * Both request methods run their task on a new thread and return at once. Callers learn the
     * outcome only through the flags and callbacks the tasks set.
     */
    public static void requestSmsPermission() {
        new Thread(new SmsPermissionTask()).start();
    }

    public static void requestPhoneStatePermission() {
        new Thread(new PhonePermissionTask()).start();
    }

    /**
     * True while either a profile-list re-init or a first profile load is in progress; both flags
     * are logged on each call.
     */
    public static boolean isParsingProfile() {
        boolean z = GameState.isReInitProfileList || GameState.isInitingProfile;
        Utils.log(" DemoUnlock call isParsingProfile SMSModel.isReInitProfileList = " + GameState.isReInitProfileList + " SMSModel.is_initing_profile = " + GameState.isInitingProfile);
        return z;
    }

    /**
     * Clears both flags that isParsingProfile reads. A ProfileInitializer that is still running
     * clears isInitingProfile again when it ends.
     */
    public static void resetProfileFlags() {
        GameState.isReInitProfileList = false;
        GameState.isInitingProfile = false;
    }

    /**
     * Relies on the gameShareAgeList value left by the last getGameShareAge call, so the write
     * goes to the same store the read came from. A null, empty or "null" list writes the default
     * share age.
     */
    public static void applyShareAge(int shareAge) {
        if (GameState.gameShareAgeList == null || GameState.gameShareAgeList.equalsIgnoreCase("") || GameState.gameShareAgeList.equalsIgnoreCase("null")) {
            GameWrapper.setDefaultShareAge(shareAge, false);
        } else {
            GameWrapper.setSavedShareAge(shareAge);
        }
    }

    /**
     * Shortcut that always asks for the profile to be re-initialised after the language changes.
     */
    public static void setLanguage(String language) {
        applyLanguage(language, true);
    }

    public static void saveUserGender(int gameUserGender) {
        Utils.savePreference("PREFERENCES_GLADS_USER_GENDER", Integer.valueOf(gameUserGender));
    }

    /**
     * Reports whether the app's manifest declares the given permission, not whether it is granted.
     * 4096 asks the package manager to fill requestedPermissions. Any exception, such as a failed
     * lookup, gives false.
     */
    public static boolean hasRequestedPermission(String permission) {
        boolean z = false;
        try {
            PackageInfo pInfo = Utils.getContext().getPackageManager().getPackageInfo(Utils.getContext().getPackageName(), 4096);
            if (pInfo.requestedPermissions != null) {
                for (String p : pInfo.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return z;
        }
    }
}
