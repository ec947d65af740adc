package javax.microedition.control;

import javax.microedition.b.o;

/** Pauses and resumes the running game (its Canvas gets hideNotify and showNotify), as on a phone call. */
public class PauseController {
    public static PauseController pauseController = new PauseController();

    public void pause() {
        o.b(null).hide();
    }

    public void resume() {
        o.b(null).show();
    }
}
