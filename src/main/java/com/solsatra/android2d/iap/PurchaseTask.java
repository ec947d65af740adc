package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.billings.BillingManager;
import com.solsatra.android2d.iap.utils.PrefsStore;
import com.solsatra.android2d.iap.utils.ProductItem;

/**
 * The purchase worker: asks the server whether the purchase is within its limits, keeps the
 * purchase's parameters and starts its billing. A refused or failed purchase ends in state 3.
 */
final class PurchaseTask implements Runnable {
	private final String key;
	private final int index;

	PurchaseTask(String key, int index, long time) {
		this.key = key;
		this.index = index;
	}

	@Override
	public void run() {
		try {
			ProductItem item = IapManager.getCatalog().getItems(key.toLowerCase()).get(index);
			int limit = IapManager.validatePurchase(item);
			if (limit != 0) {
				IapManager.setResultCode(limit);
				IapManager.setResult(3);
				return;
			}
			BillingManager billing = item.getBilling();
			PrefsStore.setValue(billing.type, 20);
			PrefsStore.setValue(billing.getParam("flow"), 40);
			PrefsStore.putString(IapEvents.PREF_KEYS[8], billing.price);
			PrefsStore.putString(IapEvents.PREF_KEYS[13], billing.currencyCode);
			billing.fillParams(String.valueOf(item.getId()));
			IapManager.startPurchaseFlow();
		} catch (Exception e) {
			IapManager.setResult(3);
		}
	}
}
