/*
 * Sets the window's keep-screen-on flag, skipping the call when shared state says it is already
 * set.
 */
package javax.microedition.midlet;

final class ScreenOnRunnable implements Runnable {
  
  private c activity;

  
  ScreenOnRunnable(c activity) {
    this.activity = activity;
  }

  
  @Override
  public final void run() {
    if (!c.keepScreenOn) {
      // 128 = FLAG_KEEP_SCREEN_ON
      this.activity.getWindow().setFlags(128, 128);
      c.keepScreenOn = true;
    } 
  }
}
