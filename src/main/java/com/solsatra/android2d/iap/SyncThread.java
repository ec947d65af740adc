package com.solsatra.android2d.iap;

/** Started with the first catalogue load: fetches the HK URL list in the background. */
final class SyncThread extends Thread {
	@Override
	public void run() {
		IapManager.threadStarted = true;
		IapManager.loadHkUrls();
	}
}
