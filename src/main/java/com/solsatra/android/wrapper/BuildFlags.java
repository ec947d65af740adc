package com.solsatra.android.wrapper;

/** The build's settings, set by StartGame. */
public final class BuildFlags {
    public static String screenOrientation, region, gameCode, platformCode, buildCode, buildVersion, launchArgs,
            launchExtras;
    public static boolean singleAxisAutoAlign, multipleAxisAutoAlign, enableVibration, debugMode, enableMultitouch,
            enableAccelerometer, enableCloudSave, enableNotifications, enableSound, enableTracking, enableIgp,
            enableFreemium, enableOnlineCheck, enableDemo, enableSplash, enableHdAssets, lockOrientation,
            enablePortrait, enableBanners, enableWrapper, immersiveMode, enableCheats, enableLogging;
    public static int buildType, storeType;
    /** Update prompts wait for the fifth launch. */
    public static boolean deferUpdatePrompts;
    /** The screen orientation handed to the warning activity (ActivityInfo's sensorLandscape). */
    public static int orientation = 6;
    /** The IAP pay mode and its extra flag, handed to IapManager.initialize. */
    public static int iapSetting;
    public static boolean iapExtraSetting;

    private BuildFlags() {
    }
}
