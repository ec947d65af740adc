package javax.microedition.b;

import android.app.Activity;
import android.app.AlertDialog;

/** An alert dialog that the game's classes can make (AlertDialog's own constructors are protected). */
public class b extends AlertDialog {
    public b(Activity activity) {
        super(activity);
    }
}
