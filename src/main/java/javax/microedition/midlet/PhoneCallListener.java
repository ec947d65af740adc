package javax.microedition.midlet;

import android.telephony.PhoneStateListener;
import javax.microedition.control.PauseController;

final class PhoneCallListener extends PhoneStateListener {
  
  private c activity;

  
  PhoneCallListener(c paramMidletActivity) {
    this.activity = paramMidletActivity;
  }

 
  @Override
  public final void onCallStateChanged(int state, String incomingNumber) {
    boolean bool = false;
    // Ringing (1) and off-hook (2) count as being in a call
    switch (state) {
      
      case 0:
      	bool = false;
      	break;
      case 1:
      	bool = true;
      	break;
      case 2:
      	bool = true;
      	break;
      default:
      	bool = false;
      	break;
    } 
    // Only the move into a call pauses and leaving it resumes; further ringing or off-hook events are ignored
    // while inCall stays true.
    if (bool != false && !c.inCall) {
      c.setInCall(true);
      c.inCall = true;
      PauseController.pauseController.pause();
    }
    else if (bool == false) {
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
