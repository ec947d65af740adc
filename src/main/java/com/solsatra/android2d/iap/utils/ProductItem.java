package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billings.BillingManager;

import org.json.JSONObject;

/** One pack of the catalogue feed and the billing that sells it. */
public final class ProductItem {
	private final JSONObject item;
	private final BillingManager billing;

	/** The billing is made by the factory for the billing object's type: null for a type none handles. */
	public ProductItem(JSONObject item) {
		this.item = item;
		JSONObject billingData = item.optJSONObject("billing");
		billing = billingData == null ? null : android.support.v4.a.a_2.a(billingData.optString("type"));
		if (billing != null) {
			billing.load(billingData);
		}
	}

	public int getId() {
		return item.optInt("id", -1);
	}

	public String getName() {
		return item.optString("name", null);
	}

	public String getSubtitle() {
		return item.optString("subtitle", null);
	}

	/** How much of the game's currency the pack gives. */
	public long getAmount() {
		return item.optLong("amount");
	}

	/** How many packs one purchase gives. */
	public long getQuantity() {
		return item.optLong("quantity", 1L);
	}

	public String getCurrency() {
		return item.optString("currency", null);
	}

	public String getDiscount() {
		return item.optString("discount", null);
	}

	/** "0" (or none) when the purchase needs the confirmation dialog. */
	public String getDirectIap() {
		return item.optString("direct_iap", null);
	}

	public int getWapMode() {
		return item.optInt("wap_mode");
	}

	/** An attribute such as "effective_discount", or null. */
	public String getAttribute(String name) {
		JSONObject attributes = item.optJSONObject("attributes");
		return attributes == null ? null : attributes.optString(name, null);
	}

	public BillingManager getBilling() {
		return billing;
	}
}
