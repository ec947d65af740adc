package com.solsatra.android.LATAM.GloftPSHU;

import android.os.CountDownTimer;

/**
 * SMSSender's wait for the sent report: it keeps the time left in m_iCountTime and ends the
 * screen with result 2 when the time is up.
 */
final class SmsCountdownTimer extends CountDownTimer {
	private final SMSSender sender;

	SmsCountdownTimer(SMSSender sender, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.sender = sender;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		sender.m_iCountTime = (int) millisUntilFinished;
	}

	@Override
	public void onFinish() {
		sender.m_iCountTime = 0;
		sender.setResult(2);
		sender.finish();
	}
}
