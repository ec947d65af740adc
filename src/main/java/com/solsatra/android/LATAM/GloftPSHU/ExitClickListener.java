/*
 * On click, finishes and destroys the activity. Below API 15 it first waits half a second and
 * calls c.aim.rw(). It then starts ActivityClearTask in a fresh task, kept out of recents, with
 * the EXIT extra set.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

final class ExitClickListener implements DialogInterface.OnClickListener
{
	private ActivityMessage activity;

	ExitClickListener(ActivityMessage am)
	{
		this.activity = am;
	}

	public final void onClick(DialogInterface dialog, int which) 
	{
		this.activity.finish();

		this.activity.onDestroy();
	
		if(Build.VERSION.SDK_INT < 15)
		{
			try{
				Thread.sleep(500);
				javax.microedition.midlet.c.aim.rw();
			}catch(Exception e){
				
			}
		}

		Intent intent = new Intent(this.activity.context, ActivityClearTask.class);
		// NEW_TASK combined with CLEAR_TASK wipes the existing task, so ActivityClearTask becomes
		// its only activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | 
			Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("EXIT", true);
		this.activity.context.startActivity(intent);
	}
}
