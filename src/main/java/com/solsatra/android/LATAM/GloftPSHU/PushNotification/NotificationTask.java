/*
 * Logs the device in anonymously in the background, using the stored user id or a fresh one, and
 * reports the outcome to the notification through PushNotification's success or failure callbacks.
 */
package com.solsatra.android.LATAM.GloftPSHU.PushNotification;

import android.os.Bundle;

final class NotificationTask extends BackgroundTask {
	private PushNotification notification;

	NotificationTask(PushNotification notification) {
		this.notification = notification;
	}

	@Override
	protected final Integer doInBackground(Bundle extras) {
		String userId = android.support.v4.a.a_2
				.b(PushNotification.contextReference.get())
				.getString("RandomUserID", null);
		// A missing or empty stored id is replaced by a new one.
		if (PushNotification.isEmpty(userId))
			userId = PushNotification.newDeviceId();
		String response = PushNotification.requestLogin(userId, userId, "anonymous", 0);
		boolean loggedIn = false;
		// An empty response leaves loggedIn false; otherwise handleLoginResponse must return 0 for
		// the login to count.
		if (!PushNotification.isEmpty(response)) {
			int i = PushNotification.handleLoginResponse(userId, response);
			if (i != 0)
				loggedIn = false;
			else
				loggedIn = true;
		}
		if (loggedIn) {
			PushNotification.setState(0, 0);
			PushNotification.notifySuccess(this.notification, 0, 0);
		} else if (PushNotification.getLastError(0) != 2020) {
			PushNotification.notifyFailure(this.notification, 0, -2, extras);
		} else {
			PushNotification.notifyFailure(this.notification, 0, -1,
					extras);
		}
		// The result is always 0; the outcome travels only through the callbacks.
		return new Integer(0);
	}
}
