package com.solsatra.android.LATAM.GloftPSHU.PushNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.LATAM.GloftPSHU.S800x480.GameEngine;
import com.solsatra.android.wrapper.GameWrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The game's push notifications: the reminders it schedules when it is left (schedule) are posted
 * by this receiver when their alarm goes off; the device logs in to the push server anonymously
 * (setCredentials, NotificationTask) and an account logs in with its own credentials (register).
 * Request types: 0 device login, 1 user login, 2 scheduled notification.
 */
public final class PushNotification extends BroadcastReceiver {
    static WeakReference<Context> contextReference;
    static String iconResourceName = "pn_icon";
    private static final PushNotification instance = new PushNotification();
    private static final int[] state = {-1, -1, -1};
    private static final int[] lastError = new int[3];
    private static boolean enabled = true;
    private static String language = "EN";
    private static String userName;
    private static String password;
    private static String accountType;
    private static String token;

    /** The app of the game's current activity, kept for the background tasks. */
    private static Context context() {
        contextReference = new WeakReference<Context>(GameWrapper.getContext().getApplicationContext());
        return contextReference.get();
    }

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** A new id for a device that has none yet; it is kept once its login succeeds. */
    static String newDeviceId() {
        return UUID.randomUUID().toString();
    }

    /** Posts the login to the push server; returns its answer, or null (the HTTP status kept as the last error). */
    static String requestLogin(String user, String pass, String type, int requestType) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(context().getString(R.string.push_login_url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            String form = "user=" + URLEncoder.encode(user, "UTF-8") + "&pass=" + URLEncoder.encode(pass, "UTF-8")
                    + "&type=" + URLEncoder.encode(type, "UTF-8") + "&lang=" + URLEncoder.encode(language, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                lastError[requestType] = code;
                return null;
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            return text.toString("UTF-8");
        } catch (Exception e) {
            lastError[requestType] = -1;
            return null;
        }
    }

    /**
     * Reads the answer of a device login: {"token": ...} keeps the token and the id (preference
     * RandomUserID) and gives 0; {"error": code} gives the code, kept as the last error.
     */
    static int handleLoginResponse(String userId, String response) {
        try {
            JSONObject answer = new JSONObject(response);
            int error = answer.optInt("error", 0);
            if (error != 0) {
                lastError[0] = error;
                return error;
            }
            token = answer.getString("token");
            android.support.v4.a.a_2.b(context()).edit().putString("RandomUserID", userId).commit();
            return 0;
        } catch (Exception e) {
            lastError[0] = -1;
            return -1;
        }
    }

    static void setState(int requestType, int value) {
        state[requestType] = value;
    }

    static int getLastError(int requestType) {
        return lastError[requestType];
    }

    /** A request succeeded (result 0): the game hears of it. */
    static void notifySuccess(PushNotification notification, int requestType, int result) {
        GameEngine.onPushNotificationResult(requestType, result, new Hashtable());
    }

    /** A request failed: -1 when the server refused the credentials (error 2020), -2 otherwise. */
    static void notifyFailure(PushNotification notification, int requestType, int result, Bundle extras) {
        GameEngine.onPushNotificationResult(requestType, result, new Hashtable());
    }

    /** Keeps the account of the game and logs the device in, once, to the push server. */
    public static void setCredentials(String user, String pass, String type) {
        userName = user;
        password = pass;
        accountType = type;
        if (state[0] != 0) {
            context();
            new NotificationTask(instance).execute(new Bundle());
        }
    }

    /** Logs an account (e.g. a Facebook user with its token) in to the push server. */
    public static void register(final String user, final String pass, final String type) {
        setCredentials(user, pass, type);
        new BackgroundTask() {
            protected Integer doInBackground(Bundle extras) {
                String response = requestLogin(user, pass, type, 1);
                if (!isEmpty(response)) {
                    try {
                        lastError[1] = new JSONObject(response).optInt("error", 0);
                    } catch (Exception e) {
                        lastError[1] = -1;
                    }
                }
                if (!isEmpty(response) && lastError[1] == 0) {
                    setState(1, 0);
                    notifySuccess(instance, 1, 0);
                } else {
                    notifyFailure(instance, 1, getLastError(1) == 2020 ? -1 : -2, extras);
                }
                return 0;
            }
        }.execute(new Bundle());
    }

    public static void setLanguage(String code) {
        language = code;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /**
     * Schedules a local reminder after delay seconds (text): an alarm that brings this receiver the
     * params (subject, body, ...). One alarm per delay; scheduling the same delay again replaces it.
     * The game schedules only its own reminders (recipient "0", local).
     */
    public static void schedule(Hashtable params, String delay, String recipient, boolean local) {
        if (!enabled) {
            return;
        }
        Context context = context();
        int seconds = Integer.parseInt(delay);
        Intent intent = new Intent(context, PushNotification.class);
        for (Object key : params.keySet()) {
            intent.putExtra((String) key, (String) params.get(key));
        }
        PendingIntent alarm = PendingIntent.getBroadcast(context, seconds, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L, alarm);
        setState(2, 0);
    }

    /** A reminder's alarm: posts its notification, which opens the game. */
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("reminders", context.getString(R.string.MIDlet_Name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "reminders");
        } else {
            builder = new Notification.Builder(context);
        }
        if (NotificationIconLoader.loadIcon(context)) {
            builder.setLargeIcon(NotificationIconLoader.getBitmap());
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(intent.getStringExtra("subject"))
                .setContentText(intent.getStringExtra("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(intent.getStringExtra("type") + "", (int) (System.currentTimeMillis() / 1000L), builder.build());
    }
}
