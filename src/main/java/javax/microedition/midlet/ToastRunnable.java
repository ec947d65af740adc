/*
 * Shows the given message as a toast, replacing any toast still held in the shared field.
 */
package javax.microedition.midlet;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
  
  private c activity;
  
  private String message;

  
  ToastRunnable(c activity, String message) {
    this.activity = activity;
    this.message = message;
  }

  
  @Override
  public final void run() {
    if (c.toast != null) {
      c.toast.cancel();
    } 
    // Duration 0 is Toast.LENGTH_SHORT.
    c.toast = Toast.makeText(this.activity.getApplicationContext(), this.message, 0);
    c.toast.show();
  }
}
