package com.solsatra.android2d.iap;

/** Fetches the feed again for a loaded catalogue, in the background and with no change of state. */
final class CatalogRefreshTask extends CatalogLoadTask {
	CatalogRefreshTask() {
		super(IapManager.instance, (byte) 1);
	}
}
