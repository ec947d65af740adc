/*
 * Reacts to clicks on an IGPScreenshot screen, calling SMS.getLegalIGP2 with the IGPScreenshot
 * class name, and only when the condition view was clicked and no lock, block or finishing state
 * applies.
 */
package com.solsatra.android2d.igp;

import android.view.View;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.LATAM.GloftPSHU.SMS;

final class ConditionClickListener implements View.OnClickListener {
	private IGPScreenshot screenshot;

	ConditionClickListener(final IGPScreenshot screenshot) {
	  this.screenshot = screenshot;
	}

    @Override
    public final void onClick(View view) {
	  // Static guard against handling a click while another one is in progress
	  if (!IGPScreenshot.isHandlingClick) {
	     IGPScreenshot.isHandlingClick = true;
	     // Every one of the four checks must pass; a click on any other view, or a set IGP lock,
	     // just clears the guard flag.
	     if (view.getId() == R.id.wigp_tv_condition && !IGP.isLocked && !IGPScreenshot.isConditionBlocked && !this.screenshot.isFinishing()) {
			SMS.getLegalIGP2("com.solsatra.android2d.igp.IGPScreenshot");
  	     }
         IGPScreenshot.isHandlingClick = false;
	  }
    }
}
