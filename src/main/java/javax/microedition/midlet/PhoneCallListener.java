package javax.microedition.midlet;

import android.telephony.PhoneStateListener;
import javax.microedition.control.PauseController;

final class PhoneCallListener extends PhoneStateListener {
  
  private c activity;

  
  PhoneCallListener(c activity) {
    this.activity = activity;
  }

 
  @Override
  public final void onCallStateChanged(int state, String incomingNumber) {
    boolean calling = false;
    // Ringing (1) and off-hook (2) count as being in a call
    switch (state) {
      
      case 0:
      	calling = false;
      	break;
      case 1:
      	calling = true;
      	break;
      case 2:
      	calling = true;
      	break;
      default:
      	calling = false;
      	break;
    } 
    // Only the move into a call pauses and leaving it resumes; further ringing or off-hook events are ignored
    // while inCall stays true.
    if (calling && !c.inCall) {
      c.setInCall(true);
      c.inCall = true;
      PauseController.pauseController.pause();
    }
    else if (!calling) {
      boolean wasInCall = c.inCall;
      c.setInCall(false);
      c.inCall = false;
      if (wasInCall) {
        PauseController.pauseController.resume();
      }
    } 
    super.onCallStateChanged(state, incomingNumber);
  }
}
