/*
 * Background task that polls the shared busy flag on c once per second, then initializes in-app
 * purchases using keys, debug mode and listener from c.
 */
package javax.microedition.midlet;

import com.solsatra.android.wrapper.BuildFlags;
import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.iap.IapManager;

public final class IapStarter implements Runnable {
  
  @Override
  public final void run() {
    // Wait until the activity is no longer busy before starting IAP
    while (c.busy) {
     
      try {
		// Any exception, including an interrupt, is swallowed, and the loop rechecks the flag.
		Thread.sleep(1000L);
	} catch (Exception ignored) {
	}
    } 
    IapManager.initialize(GameWrapper.getActivity(), false, c.storeKey, false, c.debugMode, 0, false, c.secondaryKey, false, false, false, false, BuildFlags.iapSetting, false, false, false, BuildFlags.iapExtraSetting, false, c.eventListener, false);
  }
}
