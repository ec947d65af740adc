/*
 * Dismisses the dialog held by the task's inputState and clears it, swallowing any exception, such
 * as an already-null dialog.
 */
package com.solsatra.android.LATAM.GloftPSHU;

final class DismissProgressRunnable implements Runnable
{
		private InputDialogTask owner;

		DismissProgressRunnable(InputDialogTask owner)
		{
			this.owner = owner;
		}

		public final void run() 
		{
			try {
				owner.inputState.dialog.dismiss();
				owner.inputState.dialog = null;
			} catch (Exception e) { }
		}
	}
