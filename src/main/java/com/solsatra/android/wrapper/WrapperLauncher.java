/*
 * The constructor keeps the launching activity and the game's package in static fields. launch
 * then starts the game activity named by the config_game_activity string, for result 274. The
 * constructor must run before launch, since launch otherwise has no activity or package to use.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Display;

import com.solsatra.android.LATAM.GloftPSHU.R;

/** Starts the game's activity from the launcher, for result 274. */
public final class WrapperLauncher {
    public static int screenWidth, screenHeight;
    public static String gameName;
    public static boolean inAppEnabled;

    private static Activity launcher;
    private static String gamePackage;

    public WrapperLauncher(Activity activity, float price, String[] currencyNames, String[] realPrices,
            String gamePackage) {
        launcher = activity;
        WrapperLauncher.gamePackage = gamePackage;
    }

    public static void launch(PackageManager packageManager, Display display) {
        Intent intent = new Intent().setClassName(gamePackage, launcher.getString(R.string.config_game_activity));
        launcher.startActivityForResult(intent, 274);
    }
}
