/*
 * Launch activity that fills static configuration in BuildFlags, GameWrapper and c. It then lets
 * GameWrapper.handleLaunch take over or, when that returns false, applies fullscreen and per-API
 * settings itself. While c.aiT is true, onResume builds and launches a WrapperLauncher sized
 * 800x480, onActivityResult finishes this activity and onDestroy ends the process. c.ain is set to
 * this instance in onCreate and onNewIntent, and SMS.launchGameActivity starts the game activity
 * from it.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.solsatra.android.wrapper.BuildFlags;
import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android.wrapper.ScreenUtils;
import com.solsatra.android.wrapper.WrapperLauncher;
import com.solsatra.android2d.igp.IGP;

import javax.microedition.midlet.BaseActivity;

public class StartGame extends BaseActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        boolean isApiNativeMainActivity = javax.microedition.midlet.c.ajb;
        if (javax.microedition.midlet.c.aiT) {
            // A result for request 274 is passed on with the same code; while c.aiT is set, any
            // result finishes the activity.
            if (requestCode == 274) {
                setResult(274);
                finishActivity(274);
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Set first, so SMS.launchGameActivity can use this activity even before the setup below
        // runs.
        javax.microedition.midlet.c.ain = this;

        BuildFlags.screenOrientation = "sensorLandscape";
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        int width = 0;
        int height = 0;
        WindowManager wm = (WindowManager) getSystemService("window");
        Display display = wm.getDefaultDisplay();
        width = display.getWidth();  // deprecated
        height = display.getHeight();  // deprecated
        String screenWidth = "Phone Width: " + width;
        String screenHeight = "Phone Height: " + height;

//            SETTINGS GLOFTPSHU_a
        javax.microedition.b.d.setScale(1, 1);
        // compareTo returns 0 only for equal strings, so singleAxisAutoAlign ends up false and
        // multipleAxisAutoAlign true.
        BuildFlags.singleAxisAutoAlign = "Multiple_axis_auto_align".compareTo("Single_axis_auto_align") == 0;
        BuildFlags.multipleAxisAutoAlign = "Multiple_axis_auto_align".compareTo("Multiple_axis_auto_align") == 0;
        javax.microedition.b.d.V(false);
        javax.microedition.b.d.X(true);
        javax.microedition.b.d.eu(-7);
        javax.microedition.b.d.ev(-8);
        javax.microedition.midlet.c.aiq = false;
        javax.microedition.midlet.c.aja = false;
        javax.microedition.midlet.c.ais = true;
        javax.microedition.midlet.c.ait = false;
        javax.microedition.midlet.c.aiw = false;
        javax.microedition.midlet.c.aiZ = false;
        javax.microedition.midlet.c.aiu = false;
        javax.microedition.midlet.c.aiv = false;
        javax.microedition.midlet.c.aiD = false;
        javax.microedition.midlet.c.ajr = 5;
        BuildFlags.enableVibration = false;
        BuildFlags.debugMode = false;
        BuildFlags.enableMultitouch = false;
        BuildFlags.enableAccelerometer = false;
        BuildFlags.enableCloudSave = false;
        BuildFlags.enableNotifications = false;

        GameWrapper.touchMode = 1;
        GameWrapper.keypadMode = 0;
        GameWrapper.scaleMode = 1;
        GameWrapper.softKeyMode = 0;
        GameWrapper.cursorMode = 0;
        javax.microedition.midlet.c.aiE = true;
        javax.microedition.midlet.c.aiJ = false;
        javax.microedition.midlet.c.aiK = "USE_IAP_GL_SHOP";
        javax.microedition.midlet.c.aiF = false;
        javax.microedition.midlet.c.aiG = false;
        javax.microedition.midlet.c.aiH = true;
        javax.microedition.midlet.c.aiS = "";
        javax.microedition.midlet.c.aiL = false;
        javax.microedition.midlet.c.aiM = false;
        javax.microedition.midlet.c.aiN = false;
        javax.microedition.midlet.c.aiO = false;
        javax.microedition.midlet.c.aiP = false;
        javax.microedition.midlet.c.aiQ = false;
        BuildFlags.enableSound = true;
        BuildFlags.enableTracking = false;
        javax.microedition.midlet.c.aiR = false;
        javax.microedition.midlet.c.aiA = false;
        javax.microedition.midlet.c.aiB = true;
        javax.microedition.midlet.c.aiT = true;
        javax.microedition.midlet.c.aiU = false;
        javax.microedition.midlet.c.aiV = true;

        BuildFlags.region = "LATAM";

        BuildFlags.enableIgp = true;
        BuildFlags.enableFreemium = false;
        BuildFlags.gameCode = "PSHU";
        BuildFlags.platformCode = "GAND";
        BuildFlags.buildCode = "BFL4";
        BuildFlags.enableOnlineCheck = true;
        BuildFlags.enableDemo = false;
        BuildFlags.buildVersion = "14.0";
        BuildFlags.enableSplash = true;
        javax.microedition.midlet.c.aiW = false;
        javax.microedition.midlet.c.aiX = false;
        javax.microedition.midlet.c.aix = false;
        BuildFlags.region = BuildFlags.region;
        javax.microedition.midlet.c.VERSION = "121";
        javax.microedition.midlet.c.aiz = "1.2.1";
        BuildFlags.buildType = 1;
        BuildFlags.enableHdAssets = false;
        BuildFlags.lockOrientation = false;
        BuildFlags.enablePortrait = false;
        BuildFlags.enableBanners = false;
        BuildFlags.enableWrapper = true;
        BuildFlags.storeType = 0;
        javax.microedition.midlet.c.ajp = true;
//    SETTINGS GLOFTPSHU_b
        if (!GameWrapper.handleLaunch(this, "")) {
            super.onCreate(savedInstanceState);
            // Immersive mode is requested only on API 19 and above.
            if (currentapiVersion >= 19) {
                BuildFlags.immersiveMode = true;
            }
            ScreenUtils.applyFullscreen(this);
            javax.microedition.midlet.c.ajb = true;
            // Runs only if c.aiT is false at this point, although this method sets it true
            // earlier. It launches the wrapper at once and finishes, rather than leaving that to
            // onResume.
            if (!javax.microedition.midlet.c.aiT) {
                WrapperLauncher.screenWidth = 800;
                WrapperLauncher.screenHeight = 480;
                WrapperLauncher.gameName = "GloftPSHU";
                WrapperLauncher.inAppEnabled = true;
                String inAppCurrencyName = "";
                String realPrices = "";
                float v = (float) 0.01;
                new WrapperLauncher(this, v, inAppCurrencyName.split(","), realPrices.split(","),
                        "com.solsatra.android.LATAM.GloftPSHU");
                WrapperLauncher.launch(getPackageManager(),
                        ((WindowManager) getSystemService("window")).getDefaultDisplay());
                finish();
            }
            BuildFlags.enableCheats = false;
            BuildFlags.launchArgs = "";
            BuildFlags.launchExtras = "";
            BuildFlags.enableLogging = false;
        } else {
            super.onCreate(savedInstanceState);
        }
    }

    protected void onDestroy() {
        boolean isApiNativeMainActivity = javax.microedition.midlet.c.ajb;
        if (javax.microedition.midlet.c.aiT) {
            // 0x112 equals 274, the request code onActivityResult checks. System.exit then ends
            // the process, so super.onDestroy is reached only when c.aiT is false.
            setResult(0x112);
            finishActivity(0x112);
            System.exit(0);
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Until IGP reports loaded, each resume sleeps the UI thread for one second; an
        // interruption is ignored.
        if (!IGP.loaded) {
            try {
                Thread.sleep(1000); // sleep 1000ms
            } catch (Exception e) {
            }
        }
        // The isFinishing check stops the launcher from starting again after finish has been
        // called, for example from onActivityResult. Each qualifying resume builds a new
        // WrapperLauncher with the same fixed size, name and package.
        if ((javax.microedition.midlet.c.aiT) && (!isFinishing())) {
            WrapperLauncher.screenWidth = 800;
            WrapperLauncher.screenHeight = 480;
            WrapperLauncher.gameName = "GloftPSHU";
            WrapperLauncher.inAppEnabled = true;
            String inAppCurrencyName = "";
            String realPrices = "";
            float v = (float) 0.01;
            new WrapperLauncher(this, v, inAppCurrencyName.split(","), realPrices.split(","),
                    "com.solsatra.android.LATAM.GloftPSHU");
            WrapperLauncher.launch(getPackageManager(),
                    ((WindowManager) getSystemService("window")).getDefaultDisplay());
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the one that
        // created the activity.
        setIntent(intent);
        javax.microedition.midlet.c.ain = this;
    }
}
