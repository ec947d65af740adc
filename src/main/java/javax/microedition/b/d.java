package javax.microedition.b;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.WrapperLauncher;

import javax.microedition.midlet.c;

/**
 * The J2ME Canvas, the base of the game's screen class. It shows itself through an Android view once the Display
 * makes it current. While the Display is shown, that view runs the frame loop on the UI thread: every FRAME_MS it
 * calls {@link #paint(s)} with the Graphics of the canvas's back buffer (clip reset to the whole canvas, no
 * translation) and then draws the buffer, stretched to the view. Touches and keys on the view become the pointer
 * and key callbacks, in canvas coordinates and J2ME key codes.
 */
public abstract class d {
    static final int FRAME_MS = 33;

    private static int scaleX = 1, scaleY = 1;
    private static boolean touch = true;
    private static int backKey = -7, menuKey = -8;

    /** Whether the canvas is stretched to the view's width and height (1) or drawn at its own size (0). */
    public static void setScale(int x, int y) {
        scaleX = x;
        scaleY = y;
    }

    /** Shows a virtual keypad over the game; this host has none to show. */
    public static void V(boolean keypad) {
    }

    /** Whether touches reach the canvas. */
    public static void X(boolean touchInput) {
        touch = touchInput;
    }

    /** The key code that the Back key sends. */
    public static void eu(int code) {
        backKey = code;
    }

    /** The key code that the Menu key sends. */
    public static void ev(int code) {
        menuKey = code;
    }

    CanvasView view;
    private final Image buffer;
    private final int width, height;

    protected d() {
        DisplayMetrics metrics = c.aim.getResources().getDisplayMetrics();
        width = WrapperLauncher.screenWidth > 0 ? WrapperLauncher.screenWidth : metrics.widthPixels;
        height = WrapperLauncher.screenHeight > 0 ? WrapperLauncher.screenHeight : metrics.heightPixels;
        buffer = Image.createImage(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Draws one frame; the host calls it once per frame. */
    protected abstract void paint(s g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    /** The canvas is no longer on screen (the game goes to the background, a call comes in). */
    public void hideNotify() {
    }

    public void showNotify() {
    }

    public void sizeChanged(int w, int h) {
    }

    /** J2ME's code for an Android key, or 0 for a key the game doesn't know. */
    static int keyCode(int androidKey, KeyEvent event) {
        if (androidKey >= KeyEvent.KEYCODE_0 && androidKey <= KeyEvent.KEYCODE_9) {
            return '0' + androidKey - KeyEvent.KEYCODE_0;
        }
        switch (androidKey) {
            case KeyEvent.KEYCODE_STAR:
                return '*';
            case KeyEvent.KEYCODE_POUND:
                return '#';
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return -5;
            case KeyEvent.KEYCODE_BACK:
                return backKey;
            case KeyEvent.KEYCODE_MENU:
                return menuKey;
            default:
                return event.getUnicodeChar();
        }
    }

    /** The view that shows the canvas, runs its frames and takes its input. */
    final class CanvasView extends View implements Runnable {
        private boolean running;

        CanvasView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        void start() {
            if (!running) {
                running = true;
                post(this);
            }
        }

        void stop() {
            running = false;
            removeCallbacks(this);
        }

        public void run() {
            if (running) {
                paint(buffer.cU());
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }

        private float sx() {
            return scaleX != 0 && getWidth() > 0 ? getWidth() / (float) width : 1;
        }

        private float sy() {
            return scaleY != 0 && getHeight() > 0 ? getHeight() / (float) height : 1;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.scale(sx(), sy());
            canvas.drawBitmap(buffer.bitmap, 0, 0, null);
            canvas.restore();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!touch) {
                return false;
            }
            int x = (int) (event.getX() / sx());
            int y = (int) (event.getY() / sy());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pointerPressed(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerDragged(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pointerReleased(x, y);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onKeyDown(int androidKey, KeyEvent event) {
            int code = keyCode(androidKey, event);
            if (code == 0) {
                return false;
            }
            if (event.getRepeatCount() == 0) {
                keyPressed(code);
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int androidKey, KeyEvent event) {
            int code = keyCode(androidKey, event);
            if (code == 0) {
                return false;
            }
            keyReleased(code);
            return true;
        }
    }
}
