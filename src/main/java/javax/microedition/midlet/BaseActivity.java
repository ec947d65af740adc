package javax.microedition.midlet;

import android.app.Activity;

/** The base of the launcher (StartGame) and of the MIDlet activity. */
public class BaseActivity extends Activity {
}
