package javax.microedition.b;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.c;

/**
 * The J2ME Display: shows the current Canvas in the MIDlet activity. The activity shows and hides it with its own
 * life cycle; while shown, the current Canvas runs its frames.
 */
public class o {
    private static o display;
    private d current;
    private boolean shown;

    /** J2ME getDisplay: the one Display of the one MIDlet. */
    public static o b(MIDlet midlet) {
        if (display == null) {
            display = new o();
        }
        return display;
    }

    /** Shows the canvas in the MIDlet activity (again, in a new one, when the activity was made anew). */
    public void setCurrent(d canvas) {
        boolean wasShown = shown;
        hide();
        current = canvas;
        canvas.view = canvas.new CanvasView(c.aim);
        c.aim.setContentView(canvas.view);
        canvas.view.requestFocus();
        if (wasShown) {
            show();
        }
    }

    public d getCurrent() {
        return current;
    }

    /** J2ME vibrate: the phone vibrates for ms milliseconds. */
    public boolean vibrate(int ms) {
        ((android.os.Vibrator) c.aim.getSystemService(android.content.Context.VIBRATOR_SERVICE)).vibrate(ms);
        return true;
    }

    /** The game goes out of sight: the Canvas's frames stop, it gets hideNotify, and its sound stops. */
    public void hide() {
        if (shown && current != null) {
            current.view.stop();
            current.hideNotify();
            javax.microedition.c.c.stopAll();
        }
        shown = false;
    }

    /** The game comes into sight: the Canvas gets showNotify and its frames run. */
    public void show() {
        if (!shown && current != null) {
            current.showNotify();
            current.view.start();
        }
        shown = true;
    }
}
