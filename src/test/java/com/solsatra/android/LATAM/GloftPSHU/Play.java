package com.solsatra.android.LATAM.GloftPSHU;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import com.facebook.LoginActivity;
import com.solsatra.android.LATAM.GloftPSHU.S800x480.GloftPSHU;

import javax.microedition.b.o;
import javax.microedition.midlet.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/**
 * The start command (README): launches StartGame, follows it to the game's activity, then plays a script of steps,
 * one a line: "wait N" (frames) or "wait Nms", "tap x y", "drag x1 y1 x2 y2" (game coordinates), "key NAME" (an
 * Android key such as BACK, DPAD_UP or 5), "back", "restart" (the game closed and started again), "home" (the player
 * leaves the game for the home screen and comes back), "call" and "call end" (a phone call rings, ends), "dialog
 * ok|cancel" (a button of the dialog in front), "shot NAME" (a PNG of the game's view in the output folder).
 * After each step it plays Android's part for the activities the app starts, prints the game's mode and screen, what
 * was logged as an error, and what changed of the sounds playing, the alarms, the saved wrapper language and the
 * process (the script stops when the app ends its process).
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    private static final int FRAME_MS = 33;
    private ActivityController<c> controller;
    private c game;
    private int logsShown;
    private int alarmsShown;
    private String languageShown;
    private String soundsShown = "[]";

    @Test
    public void play() throws Exception {
        File out = new File(System.getProperty("play.out", "target/play"));
        out.mkdirs();
        StandInServer.start();
        launch();
        report("start");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script", "src/test/play/start.txt")))) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            if (w[0].equals("wait")) {
                idle(w[1].endsWith("ms") ? Integer.parseInt(w[1].replace("ms", "")) : Integer.parseInt(w[1]) * FRAME_MS);
            } else if (w[0].equals("tap")) {
                touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                idle(FRAME_MS);
                touch(MotionEvent.ACTION_UP, w[1], w[2]);
                idle(FRAME_MS);
            } else if (w[0].equals("drag")) {
                int x1 = Integer.parseInt(w[1]), y1 = Integer.parseInt(w[2]);
                int x2 = Integer.parseInt(w[3]), y2 = Integer.parseInt(w[4]);
                touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                for (int i = 1; i <= 5; i++) {
                    idle(FRAME_MS);
                    touch(MotionEvent.ACTION_MOVE, "" + (x1 + (x2 - x1) * i / 5), "" + (y1 + (y2 - y1) * i / 5));
                }
                touch(MotionEvent.ACTION_UP, w[3], w[4]);
                idle(FRAME_MS);
            } else if (w[0].equals("key") || w[0].equals("back")) {
                String name = w[0].equals("back") ? "BACK" : w[1];
                int code = name.matches("\\d+") && name.length() > 1 ? Integer.parseInt(name)
                        : KeyEvent.keyCodeFromString("KEYCODE_" + name);
                game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                idle(FRAME_MS);
                game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                idle(FRAME_MS);
            } else if (w[0].equals("restart")) {
                // The game is left and started again, as the next start after the app was closed: its saves stay.
                controller.pause().stop().destroy();
                GloftPSHU.engine = GloftPSHU.game = GloftPSHU.gameEngine = null;
                launch();
            } else if (w[0].equals("home")) {
                controller.pause().stop();
                idle(FRAME_MS);
                controller.restart().resume();
                idle(FRAME_MS);
            } else if (w[0].equals("call")) {
                shadowOf(game.getSystemService(android.telephony.TelephonyManager.class)).setCallState(w.length > 1
                        ? android.telephony.TelephonyManager.CALL_STATE_IDLE : android.telephony.TelephonyManager.CALL_STATE_RINGING);
                idle(FRAME_MS);
            } else if (w[0].equals("dialog")) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(w[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE
                        : DialogInterface.BUTTON_NEGATIVE).performClick();
                idle(FRAME_MS);
            } else if (w[0].equals("shot")) {
                View view = screen();
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try (FileOutputStream png = new FileOutputStream(new File(out, w[1] + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
            } else {
                throw new IllegalArgumentException("unknown step: " + line);
            }
            answerSignIn();
            report(line.trim());
            runStarted();
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                System.out.println("play:   the app ended its process");
                break;
            }
        }
        StandInServer.stop();
    }

    private void launch() {
        StartGame launcher = Robolectric.buildActivity(StartGame.class).setup().get();
        controller = Robolectric.buildActivity(c.class, shadowOf(launcher).getNextStartedActivityForResult().intent)
                .setup();
        game = controller.get();
    }

    /**
     * Android's part for the Facebook stand-in's sign-in dialog, which the game starts for a result: the game pauses
     * under it, the dialog's answer comes back to the game, and the game resumes.
     */
    private void answerSignIn() {
        ShadowActivity.IntentForResult asked = shadowOf(game).peekNextStartedActivityForResult();
        if (asked != null && new ComponentName(game, LoginActivity.class).equals(asked.intent.getComponent())) {
            shadowOf(game).getNextStartedActivityForResult();
            controller.pause();
            Activity dialog = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
            shadowOf(game).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
            controller.resume();
        }
    }

    /**
     * Android's part for what the game, or an activity it started, starts: a web page is opened, the app's own
     * activities (the running-app warning, its exit) are run in front of the game. The sign-in dialog is answerSignIn's,
     * the game's activity the launcher's.
     */
    private void runStarted() throws Exception {
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            ComponentName to = next.getComponent();
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                System.out.println("play:   opened " + next.getDataString());
            } else if (to != null && !to.getClassName().equals(LoginActivity.class.getName())
                    && !to.getClassName().equals(c.class.getName())) {
                System.out.println("play:   activity " + to.getShortClassName() + " " + next.getExtras());
                Robolectric.buildActivity(Class.forName(to.getClassName()).asSubclass(Activity.class), next).setup();
            }
        }
    }

    /** Lets ms pass, frame by frame as on a device: the game's clock (System.currentTimeMillis) keeps the pace. */
    private static void idle(int ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; ms > 0; ms -= FRAME_MS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, FRAME_MS)));
            Thread.sleep(Math.max(0, end - ms + Math.min(ms, FRAME_MS) - System.currentTimeMillis()));
        }
    }

    private View screen() {
        return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A touch at game coordinates x, y, turned into the view's. */
    private void touch(int action, String x, String y) {
        View view = screen();
        float sx = view.getWidth() / (float) o.b(null).getCurrent().getWidth();
        float sy = view.getHeight() / (float) o.b(null).getCurrent().getHeight();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Integer.parseInt(x) * sx, Integer.parseInt(y) * sy, 0));
    }

    private void report(String step) {
        System.out.println("play: " + step + " | mode " + engineField("gameState") + " screen "
                + engineField("currentMode2") + (Boolean.TRUE.equals(engineField("crashed"))
                        ? " | crashed: " + engineField("errorMessage") + " " + engineField("errorDetail") : "")
                + (game.isFinishing() ? " | the game has ended" : ""));
        int alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
        if (alarms != alarmsShown) {
            System.out.println("play:   alarms scheduled: " + (alarmsShown = alarms));
        }
        String language = game.getSharedPreferences(game.getPackageName(), 0).getString("PREFERENCES_GAME_LANGUAGE", null);
        if (language != null && !language.equals(languageShown)) {
            System.out.println("play:   wrapper language saved: " + (languageShown = language) + ", the app's locale: "
                    + game.getResources().getConfiguration().getLocales().get(0));
        }
        String sounds = sounds();
        if (!sounds.equals(soundsShown)) {
            System.out.println("play:   sounds playing: " + (soundsShown = sounds));
        }
        // Errors, and the game loop's exceptions (an "EXCEPTION in ..." line and the two lines after it), once a step.
        java.util.Set<String> errors = new java.util.LinkedHashSet<>();
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int more = 0; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            more = item.msg != null && item.msg.startsWith("EXCEPTION in") ? 3 : more;
            if (item.type >= Log.ERROR || more-- > 0) {
                errors.add("play:   error " + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
        }
        errors.forEach(System.out::println);
    }

    /** The game's sounds (their rows in pack 3) whose players play on the sound channels. */
    private static String sounds() {
        Object players = field("Sprite", "channelPlayer");
        java.util.List<Object> sounds = new java.util.ArrayList<>();
        for (int ch = 0; players instanceof javax.microedition.c.c[] && ch < ((javax.microedition.c.c[]) players).length; ch++) {
            javax.microedition.c.c player = ((javax.microedition.c.c[]) players)[ch];
            if (player != null && player.getState() == javax.microedition.c.c.STARTED) {
                sounds.add(((int[]) field("Sprite", "channelSoundIndex"))[ch]);
            }
        }
        return sounds.toString();
    }

    /** A static field of GameEngine, or "?" while there is none. */
    private static Object engineField(String name) {
        return field("GameEngine", name);
    }

    private static Object field(String className, String name) {
        try {
            Field field = Class.forName("com.solsatra.android.LATAM.GloftPSHU.S800x480." + className).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            return "?";
        }
    }
}
