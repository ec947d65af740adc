package android.support.v4.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.iap.billings.BillingManager;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.socialnetwork.GraphTarget;
import com.solsatra.android2d.socialnetwork.SocialNetwork_Facebook;

/** Device and account helpers: the device id, the app's default preferences, the billing of a billing type, the Facebook account. */
public final class a_2 {
    private a_2() {
    }

    /** The device id (Android's ANDROID_ID). */
    public static String c() {
        return Settings.Secure.getString(GameWrapper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The billing of a billing type name (a catalogue pack's type, kept in IAP slot 20); null for a type that no
     * billing class handles.
     */
    public static BillingManager a(String type) {
        return IapUtils.getConfigString(R.string.k_SMSBilling).equals(type) ? new SMSBilling() : null;
    }

    /** The app's default preferences. */
    public static SharedPreferences b(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** The device id that the tracking sends as its gdid. */
    public static String e() {
        return c();
    }

    /** Sets Facebook up for the app id (at boot); a token cached by an earlier log-in signs the user in again. */
    public static void b(String appId, String unused) {
        SocialNetwork_Facebook.login(appId, unused);
    }

    /** Facebook log-in (the menu's item 1180), started on the UI thread. */
    public static void f() {
        SocialNetwork_Facebook.postToUiThread();
    }

    /** Facebook log-out (the menu's item 1181). */
    public static void g() {
        SocialNetwork_Facebook.logout();
    }

    /** Loads the Facebook user and, once user_friends is granted, the friends (FbDataLoader). */
    public static void h() {
        SocialNetwork_Facebook.requestReadPermissions();
    }

    /** Logged in to Facebook. */
    public static boolean i() {
        return SocialNetwork_Facebook.isSessionOpen();
    }

    /** The Facebook user: its id is "" until the user is loaded. */
    public static GraphTarget j() {
        return SocialNetwork_Facebook.getCurrentObject();
    }

    /** The Facebook access token, the password of the game's online account (only while logged in). */
    public static String getPassword() {
        return SocialNetwork_Facebook.getPassword();
    }
}
