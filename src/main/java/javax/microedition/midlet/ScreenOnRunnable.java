package javax.microedition.midlet;

final class ScreenOnRunnable implements Runnable {
  
  private MidletActivity activity;

  
  ScreenOnRunnable(MidletActivity paramMidletActivity) {
    this.activity = paramMidletActivity;
  }

  
  @Override
  public final void run() {
    // The shared static flag turns repeat calls into no-ops until ScreenOffRunnable clears it.
    if (!MidletActivity.keepScreenOn) {
      // 128 = FLAG_KEEP_SCREEN_ON
      this.activity.getWindow().setFlags(128, 128);
      MidletActivity.keepScreenOn = true;
    } 
  }
}
