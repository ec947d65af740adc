package com.solsatra.android2d.iap.billings;

import com.solsatra.android2d.iap.IapEvents;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.carrier.CarrierConfig;
import com.solsatra.android2d.iap.carrier.MessageFormatter;
import com.solsatra.android2d.iap.carrier.ProfileManager;
import com.solsatra.android2d.iap.utils.PrefsStore;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * How a pack is paid for. The catalogue feed gives each pack's billing its settings and texts;
 * fillParams keeps what a purchase needs in PrefsStore and readConfig restores it, so that a
 * purchase survives a restart of the game.
 */
public abstract class BillingManager {
	/** The carrier flow-text ids of the texts a billing shows. */
	private static final List<String> TEXT_IDS = Arrays.asList("tnc_title", "purchase_confirm", "ok", "later");

	public String billingName;
	public String smsKeyword;
	/** Where the purchase goes: the SMS short code. */
	public String billingInfo;
	public String orderCode;
	public String type;
	public String price;
	public String currencyCode;
	public String productId;
	public String url;
	public String priceLabel;
	public String priceLabelExtra;
	public int billingType;
	public int requestSetting;
	public int requestMode;
	private JSONObject texts = new JSONObject();
	private JSONObject params = new JSONObject();

	/** Takes the settings of a catalogue pack's billing object. */
	public void load(JSONObject billing) {
		type = billing.optString("type");
		price = billing.optString("price");
		currencyCode = billing.optString("currency_code");
		productId = billing.optString("product_id");
		url = billing.optString("url");
		priceLabel = billing.optString("price_label");
		priceLabelExtra = billing.optString("price_label_extra");
		smsKeyword = billing.optString("keyword");
		billingInfo = billing.optString("billing_info");
		orderCode = billing.optString("order_code");
		billingType = billing.optInt("billing_type");
		requestSetting = billing.optInt("request_timeout");
		requestMode = billing.optInt("request_mode");
		if (billing.optJSONObject("texts") != null) {
			texts = billing.optJSONObject("texts");
		}
		if (billing.optJSONObject("params") != null) {
			params = billing.optJSONObject("params");
		}
	}

	/** A value that can go into an order: neither null, blank nor "null". */
	public static boolean isValid(String value) {
		return value != null && value.trim().length() > 0 && !value.equals("null");
	}

	/** A parameter of the billing, "" when it has none. */
	public String getParam(String name) {
		return params.optString(name);
	}

	/**
	 * A text of the billing: with a chosen carrier, that carrier's flow text where it has one;
	 * else the feed's text, or null.
	 */
	public String getText(String key) {
		if (CarrierConfig.isActive() && TEXT_IDS.contains(key)) {
			String text = MessageFormatter.getMessage(ProfileManager.getPrimaryProfile(), TEXT_IDS.indexOf(key));
			if (text.length() > 0) {
				return text;
			}
		}
		return texts.optString(key, null);
	}

	public String getDestination() {
		return billingInfo;
	}

	public abstract void startPurchase(String contentId);

	public abstract void fillParams(String contentId);

	public abstract String readConfig();

	/** Whether a purchase's parameters are kept. */
	public boolean isReady() {
		return isValid(PrefsStore.getValue(28));
	}

	/** The billing's web page sent the purchase SMS: the purchase waits for its reply. */
	public static void onSmsSent() {
		IapManager.setPendingPurchase(true);
		PrefsStore.putString(IapEvents.PREF_KEYS[0], "1");
		IapManager.setResult(2);
	}
}
