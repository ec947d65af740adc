package com.solsatra.android2d.iap;

/**
 * The names IAP keeps its state under. PREF_KEYS are the preference keys of PrefsStore, which also
 * addresses them by slot (setValue/getValue); stateKeys is the same array. errorCodes are the
 * server's error codes that an SMS reply "#E-x-TTTT" may carry.
 */
public interface IapEvents {
	String[] PREF_KEYS = { "iap_pending", "iap_token", "iap_index", "iap_item_id",
			"iap_billing_pending", "iap_sms_ok", "iap_item_key", "iap_total_money",
			"iap_credit_amount", "iap_credit_profile", "iap_pending_item", "iap_expected_code",
			"iap_pending_response", "iap_credit_currency", "iap_pending_price",
			"iap_pending_currency", "iap_pending_product", "iap_counter", "iap_purchase_id",
			"iap_19", "iap_billing_type", "iap_21", "iap_22", "iap_23", "iap_24", "iap_25",
			"iap_26", "iap_27", "iap_content_id", "iap_29", "iap_keyword", "iap_billing_info",
			"iap_order_code", "iap_type", "iap_34", "iap_35", "iap_hint", "iap_37", "iap_38",
			"iap_reply", "iap_flow", "iap_country", "iap_operator", "iap_43", "iap_carrier_mode",
			"iap_pending_id", "iap_product_id", "iap_47", "iap_sms_extra" };

	String[] stateKeys = PREF_KEYS;

	int[] errorCodes = { -1, -2, -3, -4, -5, -6, -7, -8, -9 };
}
