package javax.microedition.b;

import android.app.Activity;
import android.app.Dialog;

/** The base of the game's own dialogs. */
public class n extends Dialog {
    public n(Activity activity) {
        super(activity);
    }
}
