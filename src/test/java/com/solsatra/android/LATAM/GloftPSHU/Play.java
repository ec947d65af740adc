package com.solsatra.android.LATAM.GloftPSHU;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.solsatra.android.LATAM.GloftPSHU.S800x480.GloftPSHU;
import com.solsatra.android.LATAM.GloftPSHU.S800x480.JsonObject;
import com.solsatra.android.LATAM.GloftPSHU.S800x480.ProfileManager;

import javax.microedition.b.o;
import javax.microedition.midlet.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;

import standin.PhoneNetwork;
import standin.StandInServer;

/**
 * The start command (README): launches StartGame, follows it to the game's activity, then plays a script of steps,
 * one a line: "wait N" (frames) or "wait Nms", "tap x y", "drag x1 y1 x2 y2" (game coordinates), "key NAME" (an
 * Android key such as BACK, DPAD_UP or 5), "back", "restart" (the game closed and started again), "restart process"
 * (the app's process ends and a new one starts it; "restart process clear": its local saves deleted first), "home" (the player
 * leaves the game for the home screen and comes back), "call" and "call end" (a phone call rings, ends), "dialog
 * ok|cancel" (a button of the dialog in front), "click TEXT" (the view in the front dialog or activity showing TEXT,
 * or with the id TEXT), "select TEXT" (that entry of a list in front), "set NAME VALUE" (a stand-in's setting, the
 * system property NAME, changes), "shot NAME" (a PNG of the screen in the output folder). After each step it plays
 * Android's part for the activities the app starts and for the phone network
 * (play.sim: the SIM's MCC+MNC; play.grant: permissions granted, e.g. SEND_SMS; play.smsReply=no: the phone network
 * brings no answer to an SMS), prints the game's mode and screen, the activity in front, what was logged as an error,
 * and what changed of the sounds playing, the alarms, the saved wrapper language and the process (the script stops
 * when the app ends its process).
 */
@RunWith(Play.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    private static final int FRAME_MS = 33;
    private ActivityController<c> controller;
    private c game;
    /** The activities from the launcher up to the one in front, each with the request that started it. */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
    private final List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
    private int logsShown;
    private int alarmsShown;
    private String languageShown;
    private String soundsShown = "[]";
    private String profileShown;

    @Test
    public void play() throws Exception {
        File out = new File(System.getProperty("play.out", "target/play"));
        out.mkdirs();
        // The app's files and preferences, kept from the process before (Runner: one sandbox a process).
        int part = Integer.getInteger("play.part", 0);
        Path kept = Paths.get(System.getProperty("java.io.tmpdir"), "play-data-" + ProcessHandle.current().pid());
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        if (Files.isDirectory(kept)) {
            copy(kept, app.getDataDir().toPath());
            delete(kept);
        }
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(System.getProperty("play.sim", ""));
        for (String permission : System.getProperty("play.grant", "").split(",")) {
            shadowOf((android.app.Application) app).grantPermissions("android.permission." + permission.trim());
        }
        launch();
        report("start");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play.script", "src/test/play/start.txt")))) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            if (part > 0) {
                part -= line.trim().startsWith("restart process") ? 1 : 0;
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
                Dialog dialog = dialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    if (dialog != null) {
                        dialog.dispatchKeyEvent(new KeyEvent(action, code));
                    } else {
                        front().dispatchKeyEvent(new KeyEvent(action, code));
                    }
                    idle(FRAME_MS);
                }
            } else if (w[0].equals("click") || w[0].equals("select")) {
                String text = line.trim().substring(w[0].length()).trim();
                View view = null;
                for (Dialog dialog : dialogs()) {
                    View found = find(dialog.getWindow().getDecorView(), text, w[0].equals("select"));
                    view = found != null ? found : view;
                }
                view = view != null ? view : find(front().getWindow().getDecorView(), text, w[0].equals("select"));
                if (view instanceof Spinner) {
                    for (int i = 0; i < ((Spinner) view).getCount(); i++) {
                        if (text.equals(String.valueOf(((Spinner) view).getItemAtPosition(i)))) {
                            ((Spinner) view).setSelection(i);
                        }
                    }
                } else if (view != null) {
                    view.performClick();
                } else {
                    throw new IllegalArgumentException("nothing in front shows " + text);
                }
                idle(FRAME_MS);
            } else if (w[0].equals("restart")) {
                // The game is left and started again, as the next start after the app was closed: its saves stay.
                while (shown.size() > 1) {
                    shown.remove(shown.size() - 1).pause().stop().destroy();
                }
                if (w.length > 1) {
                    // The app's process ends: its files and preferences are kept for the next process (which Runner
                    // starts with the rest of the script), or with "clear" deleted, as Android's "Clear storage" does.
                    android.app.QueuedWork.waitToFinish();
                    if (w.length == 2) {
                        copy(app.getDataDir().toPath(), kept);
                    }
                    System.out.println("play: " + line.trim());
                    return;
                }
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
            } else if (w[0].equals("seed")) {
                // The game's random numbers go on from a seed, so that what it draws next is the same in each run.
                com.solsatra.android.LATAM.GloftPSHU.S800x480.GLLib.random.setSeed(Long.parseLong(w[1]));
            } else if (w[0].equals("set")) {
                // A stand-in's setting changes (the stand-ins read theirs from system properties as they answer).
                System.setProperty(w[1], w[2]);
            } else if (w[0].equals("shot")) {
                View view = screen();
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                view.draw(canvas);
                if (front() != game) {
                    draw(canvas, front().getWindow().getDecorView());
                }
                for (Dialog dialog : dialogs()) {
                    draw(canvas, dialog.getWindow().getDecorView());
                }
                try (FileOutputStream png = new FileOutputStream(new File(out, w[1] + ".png"))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                }
            } else {
                throw new IllegalArgumentException("unknown step: " + line);
            }
            follow();
            relaySms();
            report(line.trim());
            runStarted();
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                System.out.println("play:   the app ended its process");
                break;
            }
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(file)) {
                    Files.createDirectories(to.resolve(from.relativize(file)).getParent());
                    Files.copy(file, to.resolve(from.relativize(file)), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void delete(Path dir) throws IOException {
        try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    /**
     * Plays the script in one sandbox for each process of the app (a part ends at "restart process"), so that the
     * game's static state starts anew as in a new process; the stand-in server, started here outside the sandboxes,
     * keeps its accounts for the whole run.
     */
    public static class Runner extends GameTestRunner {
        private int part;

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        public void run(RunNotifier notifier) {
            try {
                StandInServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            try {
                super.run(notifier);
            } finally {
                StandInServer.stop();
            }
        }

        @Override
        protected void runChild(FrameworkMethod method, RunNotifier notifier) {
            try {
                long parts = 1 + Files.readAllLines(Paths.get(System.getProperty("play.script", "src/test/play/start.txt")))
                        .stream().filter(line -> line.trim().startsWith("restart process")).count();
                for (part = 0; part < parts; part++) {
                    System.setProperty("play.part", "" + part);
                    super.runChild(method, notifier);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        protected String sandboxName(FrameworkMethod method) {
            return "-process" + part;
        }
    }

    private void launch() throws ReflectiveOperationException {
        shown.clear();
        asked.clear();
        shown.add(Robolectric.buildActivity(StartGame.class).setup());
        asked.add(null);
        follow();
        controller = (ActivityController<c>) shown.get(1);
        game = controller.get();
    }

    /**
     * Android's part for the activities that the game starts (the IGP screen, the wrapper, the SMS sender, the
     * Facebook stand-in's sign-in dialog): each comes to the front (or, asked to reorder, comes back there) and the
     * one under it pauses; one that finishes goes, its result goes back to the one that asked for it, and the one
     * under it resumes.
     */
    private void follow() throws ReflectiveOperationException {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(front()).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent() == null) {
                continue;
            }
            int open = -1;
            for (int i = 1; i < shown.size(); i++) {
                boolean same = shown.get(i).get().getClass().getName().equals(next.intent.getComponent().getClassName());
                open = same && (next.intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 ? i : open;
            }
            if (shown.size() > 1) {
                shown.get(shown.size() - 1).pause();
            }
            if (open > 0) {
                shown.add(shown.remove(open));
                asked.add(asked.remove(open));
                shown.get(shown.size() - 1).newIntent(next.intent).resume();
            } else {
                Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("play:   activity " + type.getSimpleName() + " " + next.intent.getExtras());
                shown.add(Robolectric.buildActivity(type, next.intent).setup());
                asked.add(next);
            }
        }
        for (int i = shown.size() - 1; i > 0; i--) {
            if (shown.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> done = shown.remove(i);
                ShadowActivity.IntentForResult request = asked.remove(i);
                boolean wasFront = i == shown.size();
                if (request.requestCode >= 0) {
                    shadowOf(shown.get(i - 1).get()).receiveResult(request.intent, shadowOf(done.get()).getResultCode(),
                            shadowOf(done.get()).getResultIntent());
                }
                done.pause().stop().destroy();
                if (wasFront && !front().isFinishing()) {
                    shown.get(i - 1).resume();
                }
                System.out.println("play:   " + done.get().getClass().getSimpleName() + " has finished");
            }
        }
    }

    /** The phone network: it sends the app's SMS and brings the billing stand-in's answer (unless play.smsReply=no). */
    private void relaySms() throws InterruptedException {
        if (shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null) {
            ShadowSmsManager.TextSmsParams sms = "no".equals(System.getProperty("play.smsReply"))
                    ? PhoneNetwork.send(game) : PhoneNetwork.relay(game);
            System.out.println("play:   SMS to " + sms.getDestinationAddress() + ": " + sms.getText());
        }
    }

    private Activity front() {
        return shown.get(shown.size() - 1).get();
    }

    /** The dialog in front, if one shows. */
    private Dialog dialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** The dialogs showing, less those of an activity under an opaque one: on a device they go behind it. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            int at = shown.size();
            for (int i = 0; i < shown.size(); i++) {
                at = shown.get(i).get() == owner ? i : at;
            }
            boolean covered = false;
            for (int i = at + 1; i < shown.size(); i++) {
                android.content.res.TypedArray style = shown.get(i).get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
                covered |= !style.getBoolean(0, false);
                style.recycle();
            }
            if (dialog.isShowing() && !covered) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The view under root showing text or with the id named text (a list having the entry text, for select). */
    private static View find(View root, String text, boolean list) {
        if (list ? root instanceof Spinner && hasEntry((Spinner) root, text)
                : root.isShown() && (root instanceof TextView && ((TextView) root).getText().toString().contains(text)
                        || root.getId() > 0 && text.equals(idName(root)))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text, list);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean hasEntry(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                return true;
            }
        }
        return false;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Draws a window's view over the screen, laid out at the screen's size and centred. */
    private static void draw(Canvas canvas, View view) {
        // A dialog's window is at least 65% of the screen's width, as Android's dialog themes make it.
        int min = canvas.getWidth() * 65 / 100;
        if (view.getWidth() < min) {
            view.measure(View.MeasureSpec.makeMeasureSpec(min, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        canvas.save();
        canvas.translate((canvas.getWidth() - view.getWidth()) / 2f, (canvas.getHeight() - view.getHeight()) / 2f);
        view.draw(canvas);
        canvas.restore();
    }

    /** Android's part for the web pages the game opens. */
    private void runStarted() {
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())) {
                System.out.println("play:   opened " + next.getDataString());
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
                + engineField("currentMode2") + (front() != game ? " | front " + front().getClass().getSimpleName() : "")
                + (Boolean.TRUE.equals(engineField("crashed"))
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
        JsonObject profile = new JsonObject();
        if (ProfileManager.getInstance().readProfile(profile) == 0 && !profile.toString().equals(profileShown)) {
            System.out.println("play:   online profile loaded: " + (profileShown = profile.toString()));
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
