package android.support.v4.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.solsatra.android.wrapper.GameWrapper;

/** Device and account helpers: the device id and the app's default preferences. */
public final class a_2 {
    private a_2() {
    }

    /** The device id (Android's ANDROID_ID). */
    public static String c() {
        return Settings.Secure.getString(GameWrapper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The app's default preferences. */
    public static SharedPreferences b(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
