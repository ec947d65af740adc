package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.carrier.MessageFormatter;
import com.solsatra.android2d.iap.carrier.PurchaseFlags;
import com.solsatra.android2d.iap.carrier.TncText;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.ItemCatalog;
import com.solsatra.android2d.iap.utils.RequestConfig;

import org.json.JSONObject;

/**
 * Fetches the catalogue feed (mode 0) and ends in state 10 (via resetSession), in 4 when the
 * carrier must be chosen, or in 11: -3 when the feed can't be fetched, -4 when it can't be read.
 * Mode 1 (a refresh) only replaces a loaded catalogue.
 */
class CatalogLoadTask implements Runnable {
	private final IapManager manager;
	private final byte mode;

	CatalogLoadTask(IapManager manager, byte mode) {
		this.manager = manager;
		this.mode = mode;
	}

	private void fail(int code) {
		if (mode == 0) {
			IapManager.setResultCode(code);
			IapManager.setResult(11);
		}
	}

	@Override
	public void run() {
		HttpRequest request = new HttpRequest(new RequestConfig(), false);
		request.get(manager.dynamicFeedUrl + "?game=" + IapManager.getGameCode() + "&lang=" + manager.languageCode);
		if (request.getResponseCode() != 0) {
			fail(-3);
			return;
		}
		try {
			manager.store.catalog = new ItemCatalog(new JSONObject(request.getResponse()));
		} catch (Exception e) {
			fail(-4);
			return;
		}
		if (mode == 0) {
			MessageFormatter.loadMessages(true);
			TncText.loadTnc();
			if (PurchaseFlags.detect()) {
				IapManager.resetSession();
			} else {
				IapManager.setResult(4);
			}
		}
	}
}
