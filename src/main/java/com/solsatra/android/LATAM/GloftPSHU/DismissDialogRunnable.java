/*
 * Dismisses the owning InputState's dialog and clears it; any exception, including a null dialog,
 * is ignored.
 */
package com.solsatra.android.LATAM.GloftPSHU;

final class DismissDialogRunnable implements Runnable
{
	private InputState owner;
	
    DismissDialogRunnable(InputState owner) 
    {
    	this.owner = owner;
    }

    public final void run() 
    {
    	try {
    		owner.dialog.dismiss();
	        owner.dialog = null;
		} catch (Exception e) { }
        
    }
}
