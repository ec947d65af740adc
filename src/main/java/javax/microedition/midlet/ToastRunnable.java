package javax.microedition.midlet;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
  
  private MidletActivity activity;
  
  private String message;

  
  ToastRunnable(MidletActivity paramMidletActivity, String paramString) {
    this.activity = paramMidletActivity;
    this.message = paramString;
  }

  
  @Override
  public final void run() {
    // Cancel the earlier toast so only the newest message shows instead of queueing.
    if (MidletActivity.toast != null) {
      MidletActivity.toast.cancel();
    } 
    // 0 is LENGTH_SHORT.
    MidletActivity.toast = Toast.makeText(this.activity.getApplicationContext(), this.message, 0);
    MidletActivity.toast.show();
  }
}
