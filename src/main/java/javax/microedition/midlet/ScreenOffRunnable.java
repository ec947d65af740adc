package javax.microedition.midlet;

final class ScreenOffRunnable implements Runnable {
    
  private MidletActivity activity;

  
  ScreenOffRunnable(MidletActivity paramMidletActivity) {
    this.activity = paramMidletActivity;
  }

  
  @Override
  public final void run() {
    // Acts only when the screen was kept on, so repeat calls change nothing.
    if (MidletActivity.keepScreenOn) {
      // Clear FLAG_KEEP_SCREEN_ON (128)
      this.activity.getWindow().setFlags(0, 128);
      MidletActivity.keepScreenOn = false;
    } 
  }
}
