/*
 * Tests of PushNotification under Robolectric. The first test schedules two reminders, fires the
 * first alarm and checks the notification that gets posted. The second test starts StandInServer,
 * sets credentials with "anonymous" as the third argument, and waits until a "RandomUserID" value
 * has been stored. Before each test, setUp builds a new Activity and passes it to
 * GameWrapper.handleLaunch. After each test, the server is stopped.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.solsatra.android.LATAM.GloftPSHU.PushNotification.PushNotification;
import com.solsatra.android.wrapper.GameWrapper;

import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

@RunWith(GameTestRunner.class)
public class PushNotificationTest {
    private Activity game;

    /** The stand-in server goes with the test (a test of another sandbox may start its own). */
    @After
    public void stopTheStandIn() {
        // This runs after every test, whether or not that test started the server.
        StandInServer.stop();
    }

    @Before
    public void setUp() {
        this.game = Robolectric.buildActivity(Activity.class).setup().get();
        // The wrapper gets this activity before any PushNotification call, and the tests read the
        // alarm and notification services from the same activity.
        GameWrapper.handleLaunch(this.game, null);
    }

    @Test
    public void remindersAreScheduledAndPostedWithTheIcon() {
        PushNotification.setEnabled(true);
        for (String delay : new String[]{"3600", "86400"}) {
            Hashtable<String, String> params = new Hashtable<>();
            params.put("subject", "Pet Shop");
            params.put("type", "launch");
            params.put("body", "Your pets miss you");
            // There are two calls with different delays, so exactly two alarms are expected below.
            PushNotification.schedule(params, delay, "0", true);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) this.game.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());

        // Only the first alarm is fired. Idling the main looper lets the work it posts finish
        // before the notifications are read, so exactly one is expected.
        alarms.fireAlarm(scheduled.get(0));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) this.game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Your pets miss you", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(posted.get(0).getLargeIcon());
    }

    @Test
    public void theDeviceLogsInAnonymouslyAndKeepsItsId() throws Exception {
        StandInServer.start();
        PushNotification.setCredentials("player", "secret", "anonymous");
        // The login finishes apart from the test thread. The test therefore polls up to 100 times
        // at 50 ms, about 5 s, until the value appears.
        for (int i = 0; i < 100 && android.support.v4.a.a_2.b(this.game).getString("RandomUserID", null) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(android.support.v4.a.a_2.b(this.game).getString("RandomUserID", null));
    }
}
