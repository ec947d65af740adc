/*
 * Passes a dialog's cancellation on to the IGPScreenshot given at construction through its
 * onDialogCancelled method, without using the dialog argument.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class ScreenshotCancelListener implements DialogInterface.OnCancelListener {
   private IGPScreenshot screenshot;

   ScreenshotCancelListener(final IGPScreenshot screenshot) {
	  this.screenshot = screenshot;
   }

    @Override
    public final void onCancel(DialogInterface dialog) {
    	this.screenshot.onDialogCancelled();
    }
}
