/*
 * Clears the window's keep-screen-on flag and records that in shared state, so repeat runs do
 * nothing.
 */
package javax.microedition.midlet;

final class ScreenOffRunnable implements Runnable {
    
  private c activity;

  
  ScreenOffRunnable(c activity) {
    this.activity = activity;
  }

  
  @Override
  public final void run() {
    if (c.keepScreenOn) {
      // Clear FLAG_KEEP_SCREEN_ON (128)
      this.activity.getWindow().setFlags(0, 128);
      c.keepScreenOn = false;
    } 
  }
}
