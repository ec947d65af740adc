/*
 * Runs the game's in-app purchase flow through one shared instance and static entry points, using
 * `state` as a state machine that `setResult` writes and `processState` or `getState` read.
 * `initialize` must run first: it decrypts the key file and stores locale, device, carrier, user
 * token and option flags, and it creates the catalog holder. `startNetworkTask` then loads or
 * refreshes the catalog on a worker thread, and the item getters read that catalog by lower-cased
 * type key and position. `startPurchase` either starts a `PurchaseTask` thread at once or posts a
 * confirmation dialog first. A matching token moves the state to 7, and the next `processState`
 * call settles it and clears the pending data kept in `PrefsStore`.
 */
package com.solsatra.android2d.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.WindowManager;

import com.solsatra.android.LATAM.GloftPSHU.R;
import com.solsatra.android.LATAM.GloftPSHU.S800x480.GameEngine;
import com.solsatra.android.LATAM.GloftPSHU.GameBridge;
import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.iap.billings.BillingManager;
import com.solsatra.android2d.iap.billings.sms.SMSBilling;
import com.solsatra.android2d.iap.carrier.CarrierConfig;
import com.solsatra.android2d.iap.carrier.PurchaseFlags;
import com.solsatra.android2d.iap.utils.CryptoUtil;
import com.solsatra.android2d.iap.utils.HttpRequest;
import com.solsatra.android2d.iap.utils.IapCatalogHolder;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.ItemCatalog;
import com.solsatra.android2d.iap.utils.PrefsStore;
import com.solsatra.android2d.iap.utils.ProductItem;
import com.solsatra.android2d.iap.utils.RequestConfig;
import com.solsatra.android2d.iap.utils.RequestManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public final class IapManager implements IapEvents {
	Activity activity;
	javax.microedition.b.n canvas;
	private static javax.microedition.midlet.c midlet = null;
	private static String cachedString = null;
	/**
	 * The only instance; every static method reads and writes its fields, so they act as global
	 * state shared by all threads that call in.
	 */
	static final IapManager instance = new IapManager();
	private static String iapVersion = "IAP.Version: 1.2.0";
	public static String gameCode = null;
	public static boolean sandboxMode = false;
	public static String extraParam = null;
	public static boolean debugEnabled = false;
	public static boolean forceOnline = false;
	private static boolean catalogLoaded = false;
	private static boolean purchaseInProgress = false;
	public static boolean receiverUnregistered = false;
	public static boolean receiverWasUnregistered = false;
	private static String pendingMessage = null;
	/**
	 * Server-imposed wait in milliseconds, set by `validatePurchase`. The start value of -2000
	 * cancels the 2000 ms margin in `getCooldownRemaining`, so with `startElapsedTime` 0 the
	 * remaining time is minus the current uptime and never positive.
	 */
	static long cooldownBase = -2000L;
	static long startElapsedTime = 0L;
	/**
	 * Result of the previous `getCooldownRemaining` call, kept so the move from a positive to a
	 * non-positive value can be seen once.
	 */
	private static long remainingCooldown = 0L;
	/**
	 * Copied from the payMode argument, but `initialize` sets it to 2 on API levels above 22.
	 */
	private static int paymentMode = 0;
	/**
	 * Set from the safePurchase argument; when true, a catalog load also starts a `SyncThread`
	 * unless `threadStarted` is already set.
	 */
	private static boolean startThreadOnLoad = false;
	public static boolean threadStarted = false;
	/**
	 * Set only by `initialize` when its retry argument is true; read through `isWaitingRetry`.
	 */
	static boolean mustRetry = false;
	public static long lastRequestTime = 0L;
	public static boolean pendingRelease = false;
	public static String lastError = "";
	private static String lastResponseMessage = "";
	/**
	 * Request content type; `initialize` replaces this value and `contentTypeForm` with the CRM
	 * variants when `useCrmEndpoint` is true.
	 */
	public static String contentTypeJson = "application/com.example.ecomm.android.iap-v1.1+plain";
	public static String contentTypeForm = "text/html";
	public static boolean useCrmEndpoint = false;
	public static boolean flagV = true;
	private static boolean betaFlag = false;
	private static int lastCode = 0;
	private static String cachedUri = null;
	private static boolean firstRun = true;
	/**
	 * `loadHkUrls` issues its request only while this list is empty.
	 */
	public static ArrayList<String> pendingUrls = new ArrayList<String>();
	public static String extraData = null;
	public static boolean dialogShowing = false;
	IapCatalogHolder store;
	private boolean enabled = true;
	private String operatorId = "";
	/**
	 * Purchase state code. In this class 1 marks a purchase being started, 2 a pending purchase or
	 * billing, 3 a failed start, and 7 a matched token. 9 marks a catalog load, 10 a loaded shop,
	 * 11 an error explained by `resultCode`, and 12 the state in which the SMS receiver is
	 * (un)registered.
	 */
	int state = 0;
	private String deviceId = "";
	/**
	 * -1 here and "" in `selectedItemKey` mean "nothing chosen"; the getters then fall back to the
	 * values saved in `PrefsStore`.
	 */
	int selectedIndex = -1;
	String selectedItemKey = "";
	private String userToken = "";
	/**
	 * Detail code for state 11: `startNetworkTask` sets -8 when `initialize` has not run and -15
	 * when no game code is configured.
	 */
	private int resultCode = 0;
	private boolean initialized = false;
	String dynamicFeedUrl = "";
	private boolean wapEnabled = false;
	private boolean smsEnabled = false;
	private boolean ccEnabled = false;
	String languageCode = "";
	private String localeString = "";
	/**
	 * In-memory copies of the two persisted pending flags; `refreshPendingState` reloads both from
	 * `PrefsStore`.
	 */
	private boolean hasPendingPurchase = false;
	private boolean hasPendingBilling = false;
	/**
	 * Maps key names to decrypted key values. It is filled by `initialize`, and if decryption
	 * fails part way it stays partly or fully empty, in which case `getDecodedKey` returns null.
	 */
	private static JSONObject decodedKeys;
	public static boolean featureFlagG = false;
	public static boolean featureFlagH = false;
	public static boolean featureFlagI = false;

	private IapManager() {
	}

	/**
	 * Every item getter follows one pattern: it fetches the item at `index` in the lower-cased
	 * type group. A missing catalog, unknown key or index out of range throws and leaves the
	 * initial fallback (-1 here), while a null item gives 0, so callers can tell the two cases
	 * apart.
	 */
	public static long getItemAmount(int index, String key) {
		long result = -1L;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item != null ? item.getAmount() : 0L;
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static String getItemCurrency(int index, String key) {
		String result = null;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? null : item.getCurrency();
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * Parses the billing price string; any failure or a null item yields -1.
	 */
	public static float getPriceFloat(int index, String key) {
		float result = -1.0F;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? -1.0F : IapUtils
					.parseFloat(item.getBilling().price);
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * Returns -1 for a null item, for a missing or empty discount, and for any parse failure, so
	 * -1 always means "no discount to show".
	 */
	public static float getDiscountFloat(int index, String key) {
		float result = -1.0F;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			if (item == null) {
				result = -1.0F;
			} else {
				String discount = item.getDiscount();
				result = discount != null && !discount.equals("") ? IapUtils
						.parseFloat(discount) : -1.0F;
			}
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * Reads the "effective_discount" attribute as an integer; a missing or non-numeric value
	 * throws inside the try and leaves 0.
	 */
	public static int getEffectiveDiscount(int index, String key) {
		int result = 0;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? 0 : Integer.parseInt(item
					.getAttribute("effective_discount"));
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static String getItemName(int index, String key) {
		String result = null;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? null : item.getName();
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static String getItemCurrencyCode(int index, String key) {
		String result = null;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? null : item.getBilling().currencyCode;
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static String getItemSubtitle(int index, String key) {
		String result = null;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? null : item.getSubtitle();
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static void setTestMode(boolean mode) {
		IapManager manager = instance;
	}

	public static void setLogEnabled(boolean enabled) {
		IapManager manager = instance;
	}

	public static void setPendingPurchase(boolean pending) {
		instance.hasPendingPurchase = pending;
	}

	/**
	 * Blocks the calling thread, polling every 50 ms, until the limit check finishes. A 403 or 429
	 * reply records the server's code, message and wait, and returns that status. A status of 0
	 * returns 0, and any other status returns -1000.
	 */
	public static int validatePurchase(ProductItem product) {
		String url = instance.store.catalog.validationUrl;
		// In beta mode the catalog's validation URL is replaced by the beta URL, with the query
		// parameters and the URL-encoded device id appended.
		if (betaFlag) {
			url = IapUtils.getConfigString(R.string.k_limitValidation_betaurl)
					+ IapUtils.getQueryParams()
					+ "&"
					+ IapUtils.getConfigString(R.string.k_getParamD)
					+ "="
					+ urlEncode(instance.deviceId);
		}

		BillingManager billing = product.getBilling();
		String lang = instance.languageCode.toLowerCase(Locale.US);
		// The language is lower-cased first, so "ar" matches and is sent as "EN"; other languages
		// go out lower-case.
		if (lang.equalsIgnoreCase("AR")) {
			lang = "EN";
		}

		// Pipe-separated body, for example "|id|0.99|USD|en|token" for a product priced 0.99.
		String params = "|" + product.getId() + "|" + billing.price + "|"
				+ billing.currencyCode + "|" + lang + "|" + loadUserToken();
		HttpRequest request = new HttpRequest(new RequestConfig(billing.requestSetting,
				billing.requestMode), true);
		request.post(url, params);

		while (!request.isCompleted()) {
			try {
				Thread.sleep(50L);
			} catch (Exception e) {
				;
			}
		}

		int result;
		if (request.getResponseCode() != 403 && request.getResponseCode() != 429) {
			if (request.getResponseCode() != 0) {
				result = -1000;
			} else {
				result = 0;
			}
		} else {
			GameBridge.setLimitCode(request.getResponseField("code"));
			lastResponseMessage = request.getResponseField("message");
			request.getResponseField("next_transaction_time");
			// The seconds value becomes milliseconds, and the uptime is recorded so
			// `getCooldownRemaining` can count down. For example, "30" gives 30000, and a read
			// right away gives 30000 - 0 + 2000 = 32000.
			cooldownBase = 1000L * IapUtils.parseAmount(request
					.getResponseField("seconds_before_next_transaction"));
			startElapsedTime = SystemClock.elapsedRealtime();
			result = request.getResponseCode();
		}

		return result;
	}

	/**
	 * If encoding throws, the text is returned unchanged.
	 */
	private static String urlEncode(String text) {
		try {
			text = URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			;
		}

		return text;
	}

	/**
	 * Sets state 1, then remembers the selection so later steps and the dialog tasks can find the
	 * item. Any exception, such as an unknown key or index out of range, ends in state 3.
	 */
	public static void startPurchase(int index, String key, long time) {
		try {
			setResult(1);
			instance.selectedIndex = index;
			instance.selectedItemKey = key;
			ProductItem item = instance.store.catalog
					.getItems(instance.selectedItemKey.toLowerCase()).get(
							instance.selectedIndex);
			int billingType = item.getBilling().billingType;
			String itemTypeTemp = getItemType(index, key);
			// Purchases that need no confirmation dialog start right away
			if (!IapUtils.getConfigString(R.string.k_HTTPBilling).equals(itemTypeTemp)
					&& !IapUtils.getConfigString(R.string.k_SMSBilling).equals(itemTypeTemp)
					&& !isWapBilling(itemTypeTemp)
					|| billingType == 255 && !isWapBilling(itemTypeTemp)
					|| PrefsStore.hasPendingBilling()
					|| isWapBilling(itemTypeTemp) && item.getWapMode() == 1) {
				startPurchaseThread(instance.selectedIndex,
						instance.selectedItemKey, time);
			} else {
				// Two UI-thread tasks are posted in order: the confirmation dialog first, then the
				// refresh that runs after it.
				int catalogType = instance.store.catalog.billingType;
				instance.activity.runOnUiThread(new PurchaseDialogTask(index, key, time));
				instance.activity.runOnUiThread(new DialogRefreshTask());
			}
		} catch (Exception e) {
			setResult(3);
		}

	}

	/**
	 * Marks the pack that the shop shows as chosen, before its purchase starts.
	 */
	public static void selectItem(int index, String key) {
		instance.selectedIndex = index;
		instance.selectedItemKey = key;
	}

	/**
	 * State 4: the SIM can't tell the carrier, so the player chooses country and operator. OK
	 * loads the shop (10); Cancel or back ends in 11 with -13.
	 */
	public static void requestRegion() {
		PurchaseFlags.showDialog();
	}

	/**
	 * Must run before any other entry point, because it sets the activity, catalog holder and
	 * token that the rest of the class reads. The key file is decrypted with a key derived from
	 * the game product id in mode 2, and each entry again in mode 1.
	 */
	public static void initialize(Activity activity, boolean wapEnabled,
			String gameCodeValue, boolean smsEnabled, boolean ccEnabled,
			int billingMode, boolean smsTestOnOffline, String paramSms,
			boolean enableDebug, boolean enableFlags, boolean clearSharedPref,
			boolean unused, int payMode, boolean retry, boolean legacy,
			boolean creditMoney, boolean removeGameFile, boolean safePurchase,
			javax.microedition.midlet.c midlet, boolean useCrmEndpoint) {
		IapManager first = instance;
		IapManager second = instance;
		paymentMode = payMode;
		// On API levels above 22 the payment mode is forced to 2, whatever payMode says.
		if (Build.VERSION.SDK_INT > 22) {
			second = instance;
			paymentMode = 2;
		}

		IapUtils.setContext(activity);
		instance.activity = (Activity) IapUtils.getContext();
		instance.wapEnabled = wapEnabled;
		instance.smsEnabled = smsEnabled;
		instance.ccEnabled = ccEnabled;
		second = instance;
		IapManager.midlet = midlet;

		try {
			// The map is created before the key file is read, so when decryption fails
			// `getDecodedKey` finds an empty map and returns null.
			decodedKeys = new JSONObject();
			String b64Keys = new String(IapUtils.readAsset(
					IapUtils.getConfigString(R.string.k_IAPKeysFile)));

			// The key file is encrypted as a whole and each entry again on its own
			JSONObject obj = new JSONObject(CryptoUtil.decrypt(b64Keys,
					IapUtils.deriveKey(IapUtils.getJadProperty(IapUtils
							.getConfigString(R.string.k_getJADGameProductId)), 2)));
			Iterator it = obj.keys();
			while (it.hasNext()) {
				String name = it.next().toString();
				String decoded = CryptoUtil.decrypt(obj.getString(name),
						IapUtils.deriveKey(IapUtils.getJadProperty(IapUtils
								.getConfigString(R.string.k_getJADGameProductId)), 1));
				decodedKeys.put(name, decoded);
			}
		} catch (Exception e) {
			;
		}

		// Loads the persisted pending flags before anything can query them.
		refreshPendingState();
		Locale locale = Locale.getDefault();
		instance.languageCode = locale.getLanguage()
				.toLowerCase(Locale.US);
		instance.localeString = locale.toString()
				.toLowerCase(Locale.US);
		instance.dynamicFeedUrl = IapUtils
				.getJadProperty(IapUtils.getConfigString(R.string.k_getJADDynamicFeedURL));
		instance.deviceId = IapUtils.getDeviceId();
		instance.operatorId = RequestConfig.getCarrierCode();
		instance.userToken = loadUserToken();
		// With no stored token, a new one is generated and saved under PREF_KEYS[1] so it is kept
		// across sessions.
		if (instance.userToken.equals("")) {
			instance.userToken = IapUtils.generateToken();
			PrefsStore.putString(PREF_KEYS[1],
					instance.userToken);
		}

		gameCode = gameCodeValue;
		startThreadOnLoad = safePurchase;
		threadStarted = false;
		sandboxMode = smsTestOnOffline;
		extraParam = paramSms;
		debugEnabled = enableDebug;
		forceOnline = enableFlags;
		featureFlagG = clearSharedPref;
		featureFlagH = legacy;
		featureFlagI = creditMoney;
		// When the credit-card property is not "1", online mode is forced and the three feature
		// flags are cleared, overriding the arguments.
		if (!isCreditCardEnabled()) {
			forceOnline = true;
			featureFlagG = false;
			featureFlagH = false;
			featureFlagI = false;
		}

		String betaValue = IapUtils
				.getJadProperty(IapUtils.getConfigString(R.string.k_Legacy_Beta_Flag));
		// Beta mode turns on only when the property is exactly "1"; a missing property leaves it
		// off.
		betaFlag = betaValue != null && betaValue.equals("1");
		if (retry) {
			mustRetry = true;
		}

		instance.initialized = true;
		// Cleared so the next `startNetworkTask` does a full catalog load rather than a refresh.
		catalogLoaded = false;
		if (iapVersion != null) {
			iapVersion = "" + iapVersion;
		}

		second = instance;
		IapManager.useCrmEndpoint = useCrmEndpoint;
		instance.store = new IapCatalogHolder();
		if (useCrmEndpoint) {
			contentTypeJson = "application/com.example.ecomm.crm-v1.1+json";
			contentTypeForm = "application/x-www-form-urlencoded";
		}

		RequestConfig.init();
		receiverUnregistered = false;
	}

	/**
	 * Serializes the map to JSON and sends it through the shared `RequestManager`. If
	 * serialization throws, an empty body is sent.
	 */
	public static void sendRequest(String url, HashMap<String, String> map) {
		RequestManager manager = RequestManager.getInstance();
		String json = "";

		try {
			json = (new JSONObject(map)).toString();
		} catch (Exception e) {
			;
		}

		manager.send(url, "", json, new RequestCallback());
	}

	/**
	 * Chooses the confirmation layout. The default applies for a null item; a direct-IAP value
	 * other than "0" selects the direct layout. Billing types 2 and 5 then override that with the
	 * regional layout, and type 17 does so with the split layout when it has text below the
	 * buttons. These later checks win over the direct-IAP choice.
	 */
	static int getConfirmationLayout(ProductItem item) {
		int layout = R.layout.iap_layout_osconfirmation;
		if (item != null) {
			BillingManager billing = item.getBilling();
			int billingType = billing.billingType;
			String directIap = item.getDirectIap();
			if (directIap != null && !directIap.equals("0")) {
				layout = R.layout.iap_layout_osconfirmation_directiap;
			}

			if (billingType != 2 && billingType != 5) {
				if (billingType == 17
						&& IapUtils.isNotEmpty(billing.getText("purchase_confirm_below_buttons"))) {
					layout = R.layout.iap_layout_osconfirmation_sp;
				}
			} else {
				layout = R.layout.iap_osconfirmation_germany;
			}
		}

		return layout;
	}

	/**
	 * Type 0 gives the terms title, type 5 the legal text, and types 1 to 3 the item's confirm, ok
	 * and later texts. Any other type, a null billing or any exception gives null; `index` and
	 * `key` are used only outside types 0 and 5.
	 */
	public static String getDialogText(int index, String key, int type) {
		String result = null;

		try {
			ItemCatalog catalog = instance.store.catalog;
			if (catalog != null) {
				if (type == 0) {
					// For Arabic the shop-specific title is preferred, and the generic title is
					// used when it is missing or empty.
					if (!instance.languageCode.equalsIgnoreCase("ar")) {
						result = catalog.getText("tnc_title");
					} else {
						result = catalog.getText("tnc_title_shop");
						if (result == null || result.equals("")) {
							result = catalog.getText("tnc_title");
						}
					}
				} else if (type == 5) {
					result = catalog.getText("legal");
				} else {
					ProductItem item = catalog
							.getItems(key.toLowerCase()).get(index);
					BillingManager itemBilling = item.getBilling();
					if (itemBilling == null) {
						result = null;
					} else if (type == 1) {
						result = itemBilling.getText("purchase_confirm");
					} else if (type == 2) {
						result = itemBilling.getText("ok");
					} else if (type == 3) {
						result = itemBilling.getText("later");
					} else {
						result = null;
					}
				}
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Guarded by `purchaseInProgress`, so a second call is ignored until a state of 2 or 10,
	 * `processState` or `resetPurchaseState` clears the flag. The purchase itself runs on a new
	 * `PurchaseTask` thread.
	 */
	public static void startPurchaseThread(int index, String key, long time) {
		try {
			if (!purchaseInProgress) {
				if (!PrefsStore.hasPendingBilling()
						&& GameWrapper.resolution.indexOf("800x480") >= 0) {
					GameEngine.onPurchaseStart();
				}

				purchaseInProgress = true;
				// For SMS and HTTP items, slot 44 records the carrier config mode as "2" for
				// secondary, "1" for active, or "0" when inactive.
				if (IapUtils.getConfigString(R.string.k_SMSBilling).equals(
						getItemType(index, key))
						|| IapUtils.getConfigString(R.string.k_HTTPBilling).equals(
								getItemType(index, key))) {
					PrefsStore.setValue(CarrierConfig.isActive() ? CarrierConfig.isSecondary() ? "2" : "1"
							: "0", 44);
				}

				setResult(1);
				(new Thread(new PurchaseTask(key, index, time))).start();
			}
		} catch (Exception e) {
			setResult(3);
		}

		;
	}

	/**
	 * Reloads the stored token and compares it with the given one. On a match it sets state 7 and
	 * calls `resetPurchaseState`, which issues a new token, so a given token can succeed only
	 * once.
	 */
	public static boolean checkUserToken(String token) {
		boolean matched = false;
		instance.userToken = loadUserToken();
		if (instance.userToken != null && instance.userToken.length() > 0) {
			matched = IapUtils.verifyToken(token, instance.userToken);
		}

		if (matched) {
			// For an SMS purchase in state 2, the matched token is saved encoded in slot 39;
			// `setResult` empties that slot when the state later leaves 7.
			if (instance.state == 2
					&& IapUtils.getConfigString(R.string.k_SMSBilling).equals(
							PrefsStore.getValue(20))) {
				PrefsStore.setValue(IapUtils.encode("" + token), 39);
			}

			setResult(7);
			resetPurchaseState();
		}

		return matched;
	}

	/**
	 * Empties every stored field of the last purchase; `processState` calls it after a state of 3
	 * or 7 is settled.
	 */
	public static void clearPendingData() {
		PrefsStore.putString(PrefsStore.PREF_KEYS[10], "");
		PrefsStore.setPendingToken("");
		PrefsStore.putString(PrefsStore.PREF_KEYS[15], "");
		PrefsStore.putString(PrefsStore.PREF_KEYS[14], "");
		PrefsStore.putString(PrefsStore.PREF_KEYS[45], "");
		PrefsStore.putString(PrefsStore.PREF_KEYS[16], "");
		PrefsStore.setPendingResponse("");
	}

	/**
	 * True for any of the three WAP billing types; a null argument throws.
	 */
	public static boolean isWapBilling(String billingType) {
		return billingType.equals(IapUtils.getConfigString(R.string.k_WAPCCBilling))
				|| billingType.equals(IapUtils
						.getConfigString(R.string.k_WAPPayPalBilling))
				|| billingType.equals(IapUtils
						.getConfigString(R.string.k_WAPAmazonBilling));
	}

	/**
	 * Returns 0 when the catalog or type group is missing.
	 */
	public static int getItemCount(String key) {
		int result = 0;

		try {
			result = instance.store.catalog.getItems(key.toLowerCase())
					.size();
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * A different language, compared ignoring case, marks the catalog unloaded and resets the
	 * state to 0, so the next `startNetworkTask` reloads texts in that language.
	 */
	public static void setLanguage(String lang) {
		if (instance.languageCode != null
				&& !instance.languageCode.equalsIgnoreCase(lang)) {
			catalogLoaded = false;
			setResult(0);
		}

		instance.languageCode = lang;
	}

	/**
	 * Returns null for a null or empty URL, and the URL unchanged when no total money is stored.
	 * Otherwise it appends the encrypted total, then either the profile id or the encrypted
	 * currency.
	 */
	public static String appendCreditParams(String url) {
		String value = null;
		if (url != null && !url.equals("")) {
			try {
				String totalMoney = PrefsStore.getTotalMoney();
				if (totalMoney != null) {
					totalMoney = CryptoUtil.encodeBytes(CryptoUtil.encrypt(totalMoney.getBytes(),
							getDecodedKey(IapUtils.getConfigString(R.string.k_kcc))));
					url = url + "&"
							+ IapUtils.getConfigString(R.string.k_kCCTotalMoneyParamName)
							+ totalMoney;
					String creditLimit = PrefsStore.getString(PrefsStore.PREF_KEYS[7]);
					if (creditLimit != null) {
						// The profile id is the text after the first '_' in the value
						// `processState` writes. For example, "15.0_abc" gives index 4 and the id
						// "abc". A value with no separator, or one starting with it, falls back to
						// the currency parameter.
						int sepIdx = creditLimit.indexOf(95);
						if (sepIdx > 0) {
							value = creditLimit.substring(sepIdx + 1);
						}
					}

					if (value != null && !value.equals("")) {
						url = url
								+ "&"
								+ IapUtils
										.getConfigString(R.string.k_kCCProfileIdParamName)
								+ value;
					} else {
						value = PrefsStore.getString(PrefsStore.PREF_KEYS[13]);
						if (value == null) {
							value = "";
						}

						value = CryptoUtil.encodeBytes(CryptoUtil.encrypt(value.getBytes(),
								getDecodedKey(IapUtils.getConfigString(R.string.k_kcc))));
						url = url
								+ "&"
								+ IapUtils
										.getConfigString(R.string.k_kCCCurrencyParamName)
								+ value;
					}
				}
			} catch (Exception e) {
				;
			}

			// If encryption throws part way, the URL is returned with whatever parameters were
			// already appended.
			value = url;
		}

		return value;
	}

	public static void showMessage(String message) {
		instance.activity.runOnUiThread(new MessageTask(message));
	}

	/**
	 * Returns null when the name is absent or the map was never created.
	 */
	public static String getDecodedKey(String name) {
		String result = null;

		try {
			result = decodedKeys.getString(name);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Builds message text only for the SMS permission; for any other permission the dialog shows
	 * an empty message. The dialog can't be cancelled by back or an outside touch.
	 */
	public static void showPermissionDialog(String permission) {
		String message = "";
		if (permission.equals("android.permission.SEND_SMS")) {
			message = "" + IapUtils.getConfigString(R.string.GP_DENY_SMS);
			message = message + "\n"
					+ IapUtils.getConfigString(R.string.GP_DESCRIPTION_CONTINUE);
		}

		AlertDialog dialog = (new AlertDialog.Builder(
				IapUtils.getContext()))
				.setNegativeButton(
						IapUtils.getConfigString(R.string.GP_SETTING), new SettingsClickListener())
				.setPositiveButton(
						IapUtils.getConfigString(R.string.GP_CONTINUE), new ContinueClickListener())
				.setTitle(IapUtils.getConfigString(R.string.GP_DENIED))
				.setMessage(message).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new PermissionKeyListener());
		dialog.show();
	}

	public static void setResultCode(int code) {
		instance.resultCode = code;
	}

	public static boolean checkIntToken(int token) {
		boolean matched = false;
		instance.userToken = loadUserToken();
		if (instance.userToken != null && instance.userToken.length() > 0) {
			matched = IapUtils.verifyToken("" + token, instance.userToken);
		}

		if (matched) {
			if (instance.state == 2
					&& IapUtils.getConfigString(R.string.k_SMSBilling).equals(
							PrefsStore.getValue(20))) {
				PrefsStore.setValue(IapUtils.encode("" + token), 39);
			}

			setResult(7);
			resetPurchaseState();
		}

		return matched;
	}

	public static String getLanguage() {
		return instance.languageCode;
	}

	public static String getLocale() {
		return instance.localeString;
	}

	/**
	 * A null message shows nothing and only clears `dialogShowing`. Pipes are stripped from all
	 * three strings, and a literal "\n" in the message becomes a real line break; a null title or
	 * button throws.
	 */
	public static void showAlert(String title, String message, String button) {
		if (message == null) {
			dialogShowing = false;
		} else {
			String title1 = title.replace("|", "");
			String button1 = button.replace("|", "");
			String message1 = message.replace("|", "").replace("\\n",
					System.getProperty("line.separator"));
			AlertDialog.Builder builder = new AlertDialog.Builder(IapUtils.getContext());
			builder.setTitle(title1);
			builder.setMessage(message1);
			builder.setPositiveButton(button1, new AlertClickListener());
			builder.setOnKeyListener(new AlertKeyListener());
			AlertDialog dialog = builder.create();
			// The window attributes are copied before `show` and applied after it, with width and
			// height -1 (MATCH_PARENT) and flag 1024 (FLAG_FULLSCREEN).
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.copyFrom(dialog.getWindow()
					.getAttributes());
			params.width = -1;
			params.height = -1;
			dialog.show();
			javax.microedition.midlet.c.ajk = 1;
			dialog.getWindow().setAttributes(params);
			dialog.getWindow().setFlags(1024, 1024);
		}

	}

	/**
	 * Meant to be polled; it returns the state as it was on entry, so the caller sees a 3, 7 or 11
	 * once before it changes. States 3 and 7 return to 0 and release `purchaseInProgress`. State
	 * 11 returns to 0, and the first observed state 10 clears `firstRun`.
	 */
	public static int processState() {
		int state = instance.state;
		if (instance.initialized) {
			refreshPendingState();
			if (state != 3 && state != 7) {
				if (state == 11) {
					instance.state = 0;
				} else if (state == 0) {
					PrefsStore.putString(PREF_KEYS[5], "0");
				} else if (state == 10 && firstRun) {
					firstRun = false;
				}
			} else {
				instance.state = 0;
				PrefsStore.putString(PREF_KEYS[5], "0");
				purchaseInProgress = false;
				if (state == 7) {
					try {
						String creditAmount = PrefsStore.getString(PrefsStore.PREF_KEYS[8]);
						if (creditAmount == null) {
							creditAmount = "";
						}

						// After a success with non-credit-card billing, the stored credit amount
						// is added to the total money. For example, credit "5" and total "10"
						// store "15.0_" followed by the suffix in PREF_KEYS[7].
						if (creditAmount != null && !creditAmount.equals("")
								&& !PrefsStore.getValue(20).equals(
										IapUtils.getConfigString(R.string.k_CCBilling))) {
							float creditLimit = IapUtils.parseFloat(creditAmount);
							creditAmount = PrefsStore.getTotalMoney();
							float totalMoney = 0.0F;
							if (creditAmount != null) {
								totalMoney = IapUtils.parseFloat(creditAmount);
							}

							totalMoney += creditLimit;
							creditAmount = String.valueOf(totalMoney);
							String suffix = PrefsStore
									.getString(PrefsStore.PREF_KEYS[9]);
							if (suffix == null) {
								suffix = "";
							}

							PrefsStore.putString(PrefsStore.PREF_KEYS[7], creditAmount
									+ "_" + suffix);
						}
					} catch (Exception e) {
						;
					}

					try {
						String billingType = PrefsStore.getValue(20);
						if (!TextUtils.isEmpty(billingType)) {
							android.support.v4.a.a_2.a(billingType);
						}
					} catch (Exception e) {
						;
					}
				}

				// Pending data is kept only for a failure whose result code is -1; every other
				// settled case clears it.
				if (state != 3 || instance.resultCode != -1) {
					clearPendingData();
				}
			}
		}

		return state;
	}

	/**
	 * Always rereads the token from `PrefsStore` and also updates the cached copy.
	 */
	public static String loadUserToken() {
		instance.userToken = PrefsStore.getUserToken();
		return instance.userToken;
	}

	/**
	 * Marks the catalog as loaded and moves to state 10, or to 2 when a persisted purchase or
	 * billing is pending. Any `pendingRelease` triggers the engine's shop reset at 800x480 and is
	 * cleared.
	 */
	public static void resetSession() {
		catalogLoaded = true;
		setResult(10);
		instance.resultCode = 0;
		if (pendingRelease) {
			if (GameWrapper.resolution.indexOf("800x480") >= 0) {
				GameEngine.onShopReset();
			}

			pendingRelease = false;
		}

		if (refreshPendingState()) {
			setResult(2);
		}

		checkPendingSms();
	}

	public static Activity getActivity() {
		return instance.activity;
	}

	public static javax.microedition.midlet.c getMidlet() {
		return midlet;
	}

	public static int getState() {
		return instance.state;
	}

	public static ItemCatalog getCatalog() {
		return instance.store.catalog;
	}

	public static IapCatalogHolder getStore() {
		return instance.store;
	}

	public static String getGameCode() {
		return IapUtils
				.getJadProperty(IapUtils.getConfigString(R.string.k_getJADGameCodeIGP));
	}

	public static String getDeviceId() {
		return instance.deviceId;
	}

	public static String getOperatorId() {
		return instance.operatorId;
	}

	/**
	 * Each of these property checks is true only when the property is exactly "1".
	 */
	public static boolean isCreditCardEnabled() {
		return IapUtils
				.getJadProperty(IapUtils.getConfigString(R.string.k_getJADEnableCreditCard)) != null
				&& IapUtils.getJadProperty(
						IapUtils.getConfigString(R.string.k_getJADEnableCreditCard))
						.equals("1");
	}

	public static boolean isUmpBillingEnabled() {
		return IapUtils.getJadProperty(IapUtils
				.getConfigString(R.string.k_getJADEnableUmpBilling)) != null
				&& IapUtils.getJadProperty(
						IapUtils.getConfigString(R.string.k_getJADEnableUmpBilling))
						.equals("1");
	}

	public static boolean isShenzhoufuEnabled() {
		return IapUtils
				.getJadProperty(IapUtils.getConfigString(R.string.k_getJADEnableShenzhoufu)) != null
				&& IapUtils.getJadProperty(
						IapUtils.getConfigString(R.string.k_getJADEnableShenzhoufu))
						.equals("1");
	}

	public static boolean isWapEnabled() {
		return instance.wapEnabled;
	}

	public static boolean isSmsEnabled() {
		return instance.smsEnabled;
	}

	public static boolean isCcEnabled() {
		return instance.ccEnabled;
	}

	public static String getRedirectUrl() {
		return null;
	}

	/**
	 * Clears `receiverUnregistered` in every case, but registers the SMS receiver only in state 12
	 * when one exists; any exception is ignored.
	 */
	public static void registerSmsReceiver() {
		try {
			receiverUnregistered = false;
			if (instance.state == 12
					&& SMSBilling.responseReceiver != null) {
				IapUtils.getContext().registerReceiver(
						SMSBilling.responseReceiver,
						new IntentFilter(
								"android.provider.Telephony.SMS_RECEIVED"));
			}
		} catch (Exception e) {
			;
		}

	}

	public static void onPauseHook() {
	}

	public static void onResumeHook() {
	}

	public static void onStopHook() {
	}

	public static int getDefaultCode() {
		return 0;
	}

	public static String getEmptyString() {
		return "";
	}

	public static String getPlaceholder() {
		return null;
	}

	/**
	 * A fresh token makes any earlier token fail in `checkUserToken`. The persisted flags in slots
	 * 0, 4 and 5 are set to "0", and the purchase guard is released.
	 */
	private static void resetPurchaseState() {
		IapManager first = instance;
		IapManager second = instance;
		instance.userToken = IapUtils.generateToken();
		PrefsStore.putString(PREF_KEYS[1],
				instance.userToken);
		instance.hasPendingPurchase = false;
		PrefsStore.putString(PREF_KEYS[0], "0");
		instance.hasPendingBilling = false;
		PrefsStore.putString(PREF_KEYS[4], "0");
		PrefsStore.putString(PREF_KEYS[5], "0");
		purchaseInProgress = false;
	}

	public static boolean isEnabledAndOnline() {
		boolean storageOffline = PrefsStore.isOffline();
		return !instance.enabled ? false : !storageOffline;
	}

	public static boolean isWaitingRetry() {
		return mustRetry;
	}

	public static int getPaymentMode() {
		return instance != null ? instance.paymentMode : 0;
	}

	/**
	 * Not initialized gives 11/-8, and no game code gives 11/-15. A loaded catalog gives state 10
	 * (or 2 if something is pending) and a background refresh; otherwise state 9, the request time
	 * is noted, and a full load thread starts.
	 */
	public static void startNetworkTask() {
		if (!instance.initialized) {
			setResult(11);
			instance.resultCode = -8;
		} else if (getGameCode() != null && !getGameCode().equals("")) {
			if (catalogLoaded) {
				setResult(10);
				instance.resultCode = 0;
				if (refreshPendingState()) {
					setResult(2);
				}

				(new Thread(new CatalogRefreshTask())).start();
			} else {
				lastError = "";
				lastRequestTime = System.currentTimeMillis();
				setResult(9);
				(new Thread(new CatalogLoadTask(
						Objects.requireNonNull(instance), (byte) 0))).start();
				if (startThreadOnLoad && !threadStarted) {
					(new SyncThread()).start();
				}
			}
		} else {
			setResult(11);
			instance.resultCode = -15;
		}

	}

	/**
	 * When no selection was made in this session, the index saved in `PrefsStore` is used and
	 * cached.
	 */
	public static int getSelectedIndex() {
		if (instance.selectedIndex == -1) {
			instance.selectedIndex = PrefsStore.getSelectedIndex();
		}

		return instance.selectedIndex;
	}

	public static int getResolvedIndex() {
		return resolveItemIndex(getSelectedIndex(), getSelectedKey());
	}

	/**
	 * Falls back to the key in PREF_KEYS[6], which `reset` empties; a missing value becomes "".
	 */
	public static String getSelectedKey() {
		if (instance.selectedItemKey.equals("")) {
			String fName = PrefsStore
					.getString(PrefsStore.PREF_KEYS[6]);
			instance.selectedItemKey = fName == null ? ""
					: fName;
		}

		return instance.selectedItemKey;
	}

	public static void onLoadHook() {
	}

	/**
	 * Marks billing as pending in memory and in slot 4, then resolves the billing manager from the
	 * type in slot 20. If slot 40 holds 7, the dialog and refresh tasks are posted; if it is empty
	 * or holds another number, the purchase starts directly. A non-numeric value throws.
	 */
	public static void startPurchaseFlow() {
		instance.hasPendingBilling = true;
		PrefsStore.putString(PREF_KEYS[4], "1");
		BillingManager billing = android.support.v4.a.a_2.a(PrefsStore
				.getValue(20));
		int result = 0;
		String smsUrl = PrefsStore.getValue(40);
		if (!"".equals(smsUrl)) {
			result = Integer.parseInt(smsUrl);
		}

		if (result != 7) {
			billing.startPurchase(billing.readConfig());
		} else {
			setResult(1);
			instance.activity.runOnUiThread(new BillingDialogTask(
					billing));
			instance.activity.runOnUiThread(new DialogRefreshTask());
		}

	}

	/**
	 * Reloads both pending flags; true when either is set.
	 */
	public static boolean refreshPendingState() {
		instance.hasPendingPurchase = PrefsStore.hasPendingPurchase();
		instance.hasPendingBilling = PrefsStore.hasPendingBilling();
		return instance.hasPendingPurchase || instance.hasPendingBilling;
	}

	public static int getResultCode() {
		return instance.resultCode;
	}

	/**
	 * `Hashtable` enumeration order is unspecified, so this returns the product id of whichever
	 * non-empty type group it meets first. Empty keys and empty groups are skipped; any failure
	 * gives null.
	 */
	public static String getFirstProductId() {
		String result = null;

		try {
			Hashtable table = instance.store.catalog.itemsByType;
			Enumeration keys = table.keys();
			if (keys != null) {
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					if (key != null && !key.equals("")) {
						Enumeration products = ((Hashtable) table
								.get(key)).elements();
						if (products.hasMoreElements()) {
							ProductItem product = (ProductItem) products
									.nextElement();
							if (product != null) {
								result = product.getBilling().productId;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * A stored SMS confirmation counts as success: state 7 and a purchase reset, as with a matched
	 * token.
	 */
	public static boolean checkSmsPending() {
		boolean smsPending = PrefsStore.hasSmsPending();
		if (smsPending) {
			setResult(7);
			resetPurchaseState();
		}

		return smsPending;
	}

	/**
	 * Passes through only catalog billing types 16 and 17; any other value, or a missing catalog,
	 * gives 0.
	 */
	public static int getBillingMode() {
		int result = 0;

		try {
			int mode = instance.store.catalog.billingType;
			if (mode == 17 || mode == 16) {
				result = mode;
			}
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static String getStoreTitle() {
		return instance.store.catalog.storeTitle;
	}

	public static String getStoreSubtitle() {
		return instance.store.catalog.storeSubtitle;
	}

	/**
	 * Remaining wait equals the server wait minus the uptime since the reply, plus a 2000 ms
	 * margin. For example, with 30000 and 10 s gone it returns 22000. The catalog is reset only
	 * when the previous result was positive, so this happens once per cooldown.
	 */
	public static long getCooldownRemaining() {
		long t = SystemClock.elapsedRealtime();
		long remaining = cooldownBase
				- (t - startElapsedTime)
				+ 2000L;
		// Once the cooldown has run out, the catalog must be fetched again
		if (remainingCooldown > 0L && remaining <= 0L) {
			catalogLoaded = false;
			lastError = "";
		}

		remainingCooldown = remaining;
		return remaining;
	}

	public static void checkPendingSms() {
		try {
			int index = getSelectedIndex();
			String key = getSelectedKey();
			if (index >= 0 && key != null) {
				String smsUrl = PrefsStore.getValue(20);
				if (IapUtils.isNotEmpty(smsUrl)) {
					BillingManager billing = android.support.v4.a.a_2.a(smsUrl);
					if (billing.isReady()) {
						;
					}
				}
			}
		} catch (Exception e) {
			;
		}

	}

	public static boolean isLegacyDialogShown() {
		try {
			if (!mustRetry) {
				boolean crm = useCrmEndpoint;
			}
		} catch (Exception e) {
			;
		}

		return false;
	}

	/**
	 * Blocks the calling thread, polling every 20 ms, until the request completes; the request is
	 * skipped when URLs are already held.
	 */
	static void loadHkUrls() {
		try {
			getDecodedKey(IapUtils.getConfigString(R.string.k_SaltKey));
			if (pendingUrls.isEmpty()) {
				HttpRequest request = new HttpRequest(new RequestConfig(),
						true);
				request.get(IapUtils.getConfigString(R.string.k_HKURL));

				while (!request.isCompleted()) {
					try {
						Thread.sleep(20L);
					} catch (Exception e) {
						;
					}
				}
			}
		} catch (Exception e) {
			;
		}

	}

	public static void releaseSession() {
		CarrierConfig.release();
	}

	public static String getCrmKey() {
		return getDecodedKey(IapUtils.getConfigString(R.string.k_CRMKey));
	}

	public static String getLastResponseMessage() {
		return lastResponseMessage;
	}

	/**
	 * Always sets `receiverUnregistered`, but unregisters, and sets `receiverWasUnregistered`,
	 * only in state 12 with a receiver; any exception is ignored.
	 */
	public static void unregisterSmsReceiver() {
		try {
			receiverUnregistered = true;
			if (instance.state == 12
					&& SMSBilling.responseReceiver != null) {
				receiverWasUnregistered = true;
				IapUtils.getContext().unregisterReceiver(
						SMSBilling.responseReceiver);
			}
		} catch (Exception e) {
			;
		}

	}

	public static void onDestroy() {
		try {
			if (!mustRetry) {
				boolean crm = useCrmEndpoint;
			}
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Clears the stored selection slots (slot 6 is the fallback for `getSelectedKey`). It returns
	 * to state 10 if the catalog is loaded, or to 0 to force a reload, then resets the purchase.
	 */
	public static void reset() {
		PrefsStore.putString(PREF_KEYS[2], "");
		PrefsStore.putString(PREF_KEYS[6], "");
		PrefsStore.putString(PREF_KEYS[3], "");
		if (catalogLoaded) {
			setResult(10);
		} else {
			setResult(0);
		}

		resetPurchaseState();
	}

	/**
	 * With an active carrier config the extra label is appended after a space; otherwise only the
	 * price label is returned.
	 */
	public static String getItemLabel(int index, String key) {
		String result = null;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			if (item == null) {
				result = null;
			} else {
				String label = item.getBilling().priceLabel;
				result = CarrierConfig.isActive() ? label
						+ " " + item.getBilling().priceLabelExtra : label;
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Every state change passes through here, with side effects. States 2 and 10 release the
	 * purchase guard, and 11 clears `lastError` and `pendingRelease`. Leaving 7 (even into 7
	 * again) empties slot 39, where `checkUserToken` stored the token.
	 */
	public static void setResult(int newState) {
		int oldState = instance.state;
		instance.state = newState;
		if (instance.state == 2 || instance.state == 10) {
			purchaseInProgress = false;
		}

		if (instance.state == 11) {
			lastError = "";
			pendingRelease = false;
		}

		if (oldState == 7) {
			PrefsStore.setValue("", 39);
		}

	}

	public static String getItemType(int index, String key) {
		String result = null;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? null : item.getBilling().type;
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * For cash and coin keys, a linear search turns an item id into its position. For example,
	 * coin ids 100, 200 and 500 with `index` 200 give 1. Other known types keep `index`, while an
	 * unknown type, a missed search or -1 gives -1.
	 */
	private static int resolveItemIndex(int index, String key) {
		int result = -1;
		if (index != -1) {
			int count = getItemCount(key);
			int i;
			if (key.equalsIgnoreCase(IapUtils.getConfigString(R.string.k_ItemCash))) {
				for (i = 0; i < count; ++i) {
					if (instance.store.catalog.getCashId(i) == index) {
						result = i;
						break;
					}
				}
			} else if (key.equalsIgnoreCase(IapUtils
					.getConfigString(R.string.k_ItemCoin))) {
				for (i = 0; i < count; ++i) {
					if (instance.store.catalog.getCoinId(i) == index) {
						result = i;
						break;
					}
				}
			} else if (instance.store.catalog.hasType(key)) {
				result = index;
			}
		}

		return result;
	}

	/**
	 * In CRM mode, returns the 1-based position for cash and coin items, so an unresolved item
	 * gives "0" (-1 + 1). In all other cases it is "0".
	 */
	public static String getItemNumber(int index, String key) {
		String result = "0";
		if (useCrmEndpoint
				&& (key.equalsIgnoreCase(IapUtils.getConfigString(R.string.k_ItemCash)) || key
						.equalsIgnoreCase(IapUtils.getConfigString(R.string.k_ItemCoin)))) {
			result = "" + (resolveItemIndex(index, key) + 1);
		}

		return result;
	}

	/**
	 * Cash and coin return the id at the position. Any other known type returns the id stored
	 * under the lower-cased key plus "_0", such as "gems_0", whatever `index` is. Failures give
	 * -1.
	 */
	public static int getItemId(int index, String key) {
		int result = -1;

		try {
			if (key.equalsIgnoreCase(IapUtils.getConfigString(R.string.k_ItemCash))) {
				result = instance.store.catalog.getCashId(index);
			} else if (key.equalsIgnoreCase(IapUtils
					.getConfigString(R.string.k_ItemCoin))) {
				result = instance.store.catalog.getCoinId(index);
			} else if (instance.store.catalog.hasType(key)) {
				ItemCatalog catalog = instance.store.catalog;
				result = catalog.hasType(key) ? catalog.itemIds.get(key
						.toLowerCase() + "_" + 0).intValue() : -1;
			}
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static String getItemUrl(int index, String key) {
		String result = null;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? null : item.getBilling().url;
		} catch (Exception e) {
			;
		}

		return result;
	}

	public static String getItemProductId(int index, String key) {
		String result = null;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item == null ? null : item.getBilling().productId;
		} catch (Exception e) {
			;
		}

		return result;
	}

	/**
	 * Returns the item quantity; -1 when the lookup throws, and 0 for a null item.
	 */
	public static long getItemLongValue(int index, String key) {
		long result = -1L;

		try {
			ProductItem item = instance.store.catalog
					.getItems(key.toLowerCase()).get(index);
			result = item != null ? item.getQuantity() : 0L;
		} catch (Exception e) {
			;
		}

		return result;
	}
}
