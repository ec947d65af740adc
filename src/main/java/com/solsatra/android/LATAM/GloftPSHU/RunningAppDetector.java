/*
 * Background check that looks for certain apps among the device's running processes and, on a
 * match, opens ActivityMessage with a localized warning. startDetection creates the singleton,
 * which seeds a set of SHA-256 hex hashes and asks CacheStore to fetch an extra list. run waits
 * five seconds and merges any cached JSON list into the set. It then hashes each running process
 * name with hashSuffixBytes appended and compares the result with the set. The warning text comes
 * from an index shared by localeCodes and warningStringIds. All state is static.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solsatra.android.wrapper.BuildFlags;
import com.solsatra.android.wrapper.GameWrapper;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public final class RunningAppDetector implements Runnable {
    private static Activity hostActivity;
    private static String cacheKey;

    private static byte[] serverUrlBytes;
    private static RunningAppDetector instance;
    private static Thread detectorThread = null;
    /**
     * Once detected is true, a later run skips everything and leaves this true, so further
     * startDetection calls do nothing.
     */
    private static boolean started = false;
    private static CacheStore cacheStore = null;
    private static String cachedJson = null;
    /**
     * Never cleared here once set, so later runs skip the check.
     */
    public static boolean detected = false;
    /**
     * True until a cached file has been read. getInstance sets it after requesting a fetch.
     */
    private static boolean needsLoad;
    /**
     * 64-character hex SHA-256 digests of process names with the suffix appended; the names
     * themselves are not stored.
     */
    private static final String[] knownPackageHashes;
    private static final byte[] hashSuffixBytes;
    /**
     * Working set used for matching: the built-in hashes plus strings from the cached JSON.
     * Matching compares hashes, so JSON entries match only if they use the same hex form.
     */
    private static ArrayList<String> knownPackages;
    /**
     * Parallel to localeCodes, with 22 entries each: index i holds the warning for localeCodes[i].
     * CZ and NL use the EN text, and SC and ZH use the CN text.
     */
    private static int[] warningStringIds;
    private static String warningMessage;
    private static AlertDialog warningDialog;
    private static String[] localeCodes;

    static {
        cacheKey = "ghqis10k";
        serverUrlBytes = new byte[]{104, 116, 116, 112, 115, 58, 47, 47, 105, 97, 112, 46, 103, 97, 109, 101, 108, 111, 102, 116, 46, 99, 111, 109, 47, 102, 114, 101, 101, 109, 105, 117, 109, 47, 103, 111, 108, 100, 47, 97, 112, 105, 47, 104, 97, 99, 107, 101, 114, 95, 116, 111, 111, 108, 115, 47};
        instance = null;
        needsLoad = true;
        knownPackageHashes = new String[]{"3e396a55df7ae61ad8d5bc55e45d6e6a286eca7025d15035779946502495c99a", "69c96a447f0999a41a4ee610215717076435f0f8531a0abd1064f8893c5e5305", "236fb6c67fb3b2e0a522b2e626e691a9235aad481ddbe66c22ea9a5be4d15ba9", "d7a0b54b54e70efc50333188ad59e29d1a3e8667042c2a91297ff3712e94d277", "4c82e2b20d658730ae684012d524918f5c9611bd978e808302065a6ceed46de6", "b7e2f33339d96fde818016ce96ca688eaa27eb3749a70bd8fc4a516c7d299186", "f5a6f17c502d3721776a061cdaba9259a28f92123dd3371a6c03c605650e7247", "b10ae0c5ccf7fd0e37e82022dc25b31ee986d1ae9058d3e86f78231a0c89680a", "679ffb737ad96acc255d6d560876dbb45c70701167c2ed2467e2487eeaf1f05c", "738d686ddd2878a7976ec25bc84f2d481de957cc659bb738368257d85ffe0b4a", "2e679126f653ce9531e2ac6d4cee685c333d6a29ba425a62e32cb23768c10d27", "065a8b2102191d6759de20f998f9cee10bbf41860b3502defd254b03c486f2ed", "29cc057ecd905495a052c6ea2fa8f10ba73175d1b64fc90d34b341e91ab90ef8", "55cc3f0a2d4c5d990a5e4977252354b9e8366dd00d99ce4b0678ae9ef2396068", "b699f6aee89199130c69055f8e85411dc176fcffb8b0f79c0f6b02eccd4a16d9", "dd46666b8249a6db30d9539803be982c1befa46b47ad18888edd9a5cbf6a33ec", "8e8f10cc772526f8527771558d585c54e2fc5f86f6a6ab9bd958badb9918e1eb", "998b06939b6fe26673f6a3f6ad253c947fed0978af4a26a9fe4d15f1593f3374", "f8974b0157c0e1c960fd066191566f85b1d959f7a1a9ad42b0c6429e21d172d3", "fafc98fabade1f34d2fbf3058870372d92950dbe4bcc3d31614d855ee97a2e27", "677185e85caa0684d628d8c67b197856608ce746275cb581800ca5f8619dbf9f", "aeeaae74b491facceddd6c13a932cb8e43c87b8328de90c82bad2c1fb5555f1d", "cc3d09e9ba51e348df4d2d8102ae08ff46d9e2b820e0e80269ce43058c53fdc2", "6fd579f0188c744a996e007f823721101c831e3707d72f3867e1796d25c62e59"};
        // salt appended to each process name before hashing
        hashSuffixBytes = new byte[]{83, 65, 76, 84, 95, 80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82};
        knownPackages = new ArrayList<String>();
        warningStringIds = new int[]{R.string.DECTECT_RUNNING_APP_WARNING_EN, R.string.DECTECT_RUNNING_APP_WARNING_DE, R.string.DECTECT_RUNNING_APP_WARNING_FR, R.string.DECTECT_RUNNING_APP_WARNING_IT, R.string.DECTECT_RUNNING_APP_WARNING_SP, R.string.DECTECT_RUNNING_APP_WARNING_BR, R.string.DECTECT_RUNNING_APP_WARNING_JP, R.string.DECTECT_RUNNING_APP_WARNING_CN, R.string.DECTECT_RUNNING_APP_WARNING_KR, R.string.DECTECT_RUNNING_APP_WARNING_RU, R.string.DECTECT_RUNNING_APP_WARNING_TR, R.string.DECTECT_RUNNING_APP_WARNING_PL, R.string.DECTECT_RUNNING_APP_WARNING_EN, R.string.DECTECT_RUNNING_APP_WARNING_EN, R.string.DECTECT_RUNNING_APP_WARNING_TH, R.string.DECTECT_RUNNING_APP_WARNING_VI, R.string.DECTECT_RUNNING_APP_WARNING_AR, R.string.DECTECT_RUNNING_APP_WARNING_ID, R.string.DECTECT_RUNNING_APP_WARNING_ZT, R.string.DECTECT_RUNNING_APP_WARNING_CN, R.string.DECTECT_RUNNING_APP_WARNING_CN, R.string.DECTECT_RUNNING_APP_WARNING_ES_LATAM};
        warningMessage = "";
        warningDialog = null;
        localeCodes = new String[]{"EN", "DE", "FR", "IT", "SP", "BR", "JP", "CN", "KR", "RU", "TR", "PL", "CZ", "NL", "TH", "VI", "AR", "ID", "ZT", "SC", "ZH", "ES_LATAM"};
    }

    /**
     * Returns the index of the game code in localeCodes, but only if its Java language code is
     * among the JVM's available locales. Otherwise, and for null, it returns 0, the EN slot.
     * Example: "es" becomes "sp", matches index 4 ("SP"), is mapped back to "es", and returns 4 if
     * some available locale has language es.
     */
    private static int indexOfLocale(String localeStr) {
        if (localeStr == null) {
            return 0;
        }
        if (localeStr.equalsIgnoreCase("es")) {
            localeStr = "sp";
        }
        localeStr = localeStr.trim();
        for (int i = 0; i < localeCodes.length; i++) {
            if (localeStr.equalsIgnoreCase(localeCodes[i])) {
                // Built on each match. zh_TW and pt_BR are recorded as zt and br so those game
                // codes can match. es_latam is added so ES_LATAM always returns its index.
                List<String> appLocales = new ArrayList<String>();
                for (Locale l : Locale.getAvailableLocales()) {
                    String lang = l.getLanguage();
                    if (l.toString().equalsIgnoreCase("zh_TW")) {
                        lang = "zt";
                    } else if (l.toString().equalsIgnoreCase("pt_BR")) {
                        lang = "br";
                    }
                    appLocales.add(lang);
                }
                appLocales.add("es_latam");
                localeStr = localeStr.toLowerCase();
                // Game codes are turned into Java language codes: jp→ja, cn→zh, sc→zh, id→in,
                // sp→es, kr→ko.
                if (localeStr.equalsIgnoreCase("jp")) {
                    localeStr = "ja";
                } else if (localeStr.equalsIgnoreCase("ch") || localeStr.equalsIgnoreCase("cn") || localeStr.equalsIgnoreCase("sc")) {
                    localeStr = "zh";
                } else if (localeStr.equalsIgnoreCase("id")) {
                    localeStr = "in";
                } else if (localeStr.equalsIgnoreCase("sp")) {
                    localeStr = "es";
                } else if (localeStr.equalsIgnoreCase("kr")) {
                    localeStr = "ko";
                }
                if (appLocales.indexOf(localeStr) >= 0) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The wrapper context is cast to Activity, so this must be built while that context is an
     * Activity; showWarning launches from it.
     */
    private RunningAppDetector() {
        hostActivity = (Activity) GameWrapper.getContext();
    }

    /**
     * Builds the singleton once: copies the built-in hashes into knownPackages, prepares
     * CacheStore under cacheKey, and asks it to fetch from the string built from serverUrlBytes.
     */
    private static RunningAppDetector getInstance() {
        if (instance == null) {
            instance = new RunningAppDetector();
            for (String add : knownPackageHashes) {
                knownPackages.add(add);
            }
            if (cacheStore == null) {
                cacheStore = new CacheStore();
                CacheStore.prepare(cacheKey);
            }
            cacheStore.fetch(new String(serverUrlBytes));
            needsLoad = true;
        }
        return instance;
    }

    /**
     * Starts at most one detector thread at a time; run resets the flag at the end of a pass that
     * began undetected.
     */
    public static void startDetection() {
        if (!started) {
            started = true;
            detectorThread = new Thread(getInstance());
            detectorThread.start();
        }
    }

    /**
     * Passes the chosen text and BuildFlags.orientation to ActivityMessage. warningMessage must be
     * set first, as run does.
     */
    public static void showWarning() {
        Intent i = new Intent(hostActivity, ActivityMessage.class);
        i.putExtra("warning_message", warningMessage);
        i.putExtra("orientation", BuildFlags.orientation);
        hostActivity.startActivity(i);
    }

    public static void doNothing() {
    }

    /**
     * From API 21 the names come from ProcessList. Below that, it combines running app process
     * names with running service processes, skipping any service process already listed. Returns
     * true at the first name whose hash is in knownPackages.
     */
    private static boolean detectRunningApp(Context context) {
        List<String> running = null;
        if (Build.VERSION.SDK_INT >= 21) {
            running = ProcessList.getRunningProcesses();
        } else {
            running = new ArrayList<String>();
            for (ActivityManager.RunningAppProcessInfo rp : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                running.add(rp.processName);
            }
            for (ActivityManager.RunningServiceInfo rs : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
                if (!running.contains(rs.process)) {
                    running.add(rs.process);
                }
            }
        }
        String suffixStr = new String(hashSuffixBytes);
        boolean detected = false;
        for (String pkgName : running) {
            String hash = sha256Hex(pkgName + suffixStr);
            if (knownPackages.contains(hash)) {
                detected = true;
                break;
            }
        }
        return detected;
    }

    /**
     * Hex-encodes the digest two characters per byte: adding 256 forces three hex digits, and
     * substring(1) drops the leading 1. For example, byte 0x0A gives "10a" then "0a", and byte -1
     * gives 511, "1ff", then "ff". If the algorithm or encoding lookup throws, the result is empty
     * and matches no entry.
     */
    private static String sha256Hex(String input) {
        StringBuffer hexBuf = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            digest.update(input.getBytes("UTF-8"));
            for (byte b : digest.digest()) {
                hexBuf.append(Integer.toString((b & 255) + 256, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e2) {
        }
        return hexBuf.toString();
    }

    /**
     * Waits five seconds. If nothing was detected yet, it loads the cached list, checks running
     * processes and shows the warning on a match before resetting the thread state.
     */
    public final void run() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
        }
        if (!detected) {
            byte[] fileData;
            // The JSON is read as an array of objects, each holding a "packages" array. A parse
            // error keeps whatever entries were added before it.
            if (needsLoad && CacheStore.exists(cacheKey)) {
                fileData = CacheStore.read(cacheKey);
                if (fileData != null) {
                    cachedJson = new String(fileData);
                    try {
                        JSONArray appList = new JSONArray(cachedJson);
                        for (int i = 0; i < appList.length(); i++) {
                            JSONArray pkgList = appList.getJSONObject(i).getJSONArray("packages");
                            for (int j = 0; j < pkgList.length(); j++) {
                                String pkg = pkgList.getString(j);
                                if (!knownPackages.contains(pkg)) {
                                    knownPackages.add(pkg);
                                }
                            }
                        }
                    } catch (JSONException e2) {
                    }
                    // Set after any successful file read, even if parsing failed, so the same
                    // cache is not re-read on later runs.
                    needsLoad = false;
                }
            }
            if (detectRunningApp(GameWrapper.getContext())) {
                detected = true;
            }
            if (detected) {
                // Language for the warning: the saved game language if set. Otherwise it uses the
                // device locale, with zh_TW and pt_BR turned into zt and br, or else the device
                // language.
                String savedLang = GameWrapper.getSharedPreference("save_game_language", "", GameWrapper.getContext().getPackageName());
                if (savedLang == null) {
                    savedLang = "";
                }
                if (savedLang.length() == 0) {
                    String sysLang = GameWrapper.getDeviceLocale();
                    if (sysLang.equalsIgnoreCase("zh_TW")) {
                        savedLang = "zt";
                    } else if (sysLang.equalsIgnoreCase("pt_BR")) {
                        savedLang = "br";
                    } else {
                        savedLang = GameWrapper.getDeviceLanguage();
                    }
                }
                int localeIdx = indexOfLocale(savedLang);
                // localeIdx always fits warningStringIds, because indexOfLocale returns 0 or an
                // index of the equal-length localeCodes.
                warningMessage = GameWrapper.getActivity().getString(warningStringIds[localeIdx]);
                showWarning();
            }
            detectorThread = null;
            started = false;
        }
    }
}
