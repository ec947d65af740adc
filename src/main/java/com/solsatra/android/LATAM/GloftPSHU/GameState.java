package com.solsatra.android.LATAM.GloftPSHU;

import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;

import javax.microedition.control.PauseController;

/**
 * The wrapper's SMS model (SMSModel in the logs): the SIM's carrier, the try-and-buy profiles with
 * their prices and texts, and the flags that the wrapper, the IGP and the language setting share.
 * An instance is the item holder (itemInfo) and the loader screen's owner (Start.gameState).
 */
public final class GameState {
	private static final String PROFILE_FEED_KEY = "PREFERENCES_PROFILE_FEED";
	private static final String DIGP_FEED_KEY = "PREFERENCES_DIGP_FEED";

	// The SIM's carrier: operatorCode is MCC followed by MNC; simError is set while no SIM is ready.
	public static String MCC = "";
	public static String MNC = "";
	public static String operatorCode = "";
	public static String simError = "";

	// Profile lists and their texts.
	public static SmsProfileManager profileManager;
	public static GameState itemInfo;
	public static boolean useTnBPromo = false;
	public static boolean promoSelected = false;
	public static boolean useLocalTnC = true;
	public static boolean localTnCActive = false;
	public static boolean verifyUnlock = false;
	public static boolean useBackupProfile = false;
	public static boolean useSecondaryItem = false;
	public static boolean digpLoadedFromCache = false;
	public static boolean profilesLoaded = false;
	public static int turkeyProfileCount = 0;
	public static int wapProfileCount = 0;
	public static volatile boolean isCancelHTTPRequest = false;
	public static boolean initialized = false;

	// Wrapper screens and purchase.
	public static boolean requiresGameStart = true;
	public static Drawable smsBackground = null;
	public static boolean bannerHidden = false;
	public static boolean loaderVisible = true;
	public static boolean purchaseInProgress = false;
	public static boolean purchaseQueued = false;

	// Language and start-up.
	public static LocaleHelper localeHelper;
	public static String wrapperLanguage;
	public static String deviceId;
	public static String gameShareAgeList;
	public static boolean forceEnglish = false;
	public static boolean allowLocalizedLanguage = false;
	public static volatile boolean isInitingProfile = false;
	public static volatile boolean profileInitStarted = false;
	public static volatile boolean profileReInitRequested = false;
	public static volatile boolean isReInitProfileList = false;
	public static boolean skipBootstrap = false;
	public static boolean disableServices = false;
	public static boolean adsEnabled = false;

	/**
	 * Pauses the game as a phone call does (PhoneCallListener): it gets its pause event, then runs on in its pause
	 * state. Facebook calls it before its permission dialog.
	 */
	public static void pause() {
		PauseController.pauseController.pause();
		PauseController.pauseController.resume();
	}

	/** Reads the SIM and, once, sets up the profile manager with the profile map and texts. */
	public static synchronized void initialize() {
		SimInfo sim = new SimInfo();
		operatorCode = sim.getOperator();
		MCC = operatorCode.length() > 3 ? operatorCode.substring(0, 3) : "";
		MNC = operatorCode.length() > 3 ? operatorCode.substring(3) : "";
		simError = sim.getSimState() == TelephonyManager.SIM_STATE_READY ? "" : "SIM_NOT_READY";
		if (localeHelper == null) {
			localeHelper = new LocaleHelper();
		}
		if (profileManager == null) {
			profileManager = new SmsProfileManager();
			profileManager.parseProfileMap();
			profileManager.parseProfileTexts();
		}
	}

	/**
	 * Loads the profiles: the online feed first, then the cached feed, then the embedded lists, where
	 * the carrier's entry in the profile map (else the first line for its code) becomes current.
	 */
	public static void initProfile() {
		initialize();
		isCancelHTTPRequest = false;
		profileManager.parseProfilesFromOnlineFeed(new SMSXPlayer());
		if (profileManager.getCurrentProfile() == null) {
			String id = profileManager.getCarrierField(MCC, MNC, SmsProfileManager.getPromoState());
			SMSProfile profile = id == null ? null : profileManager.getProfile(id);
			profileManager.setCurrentProfile(profile != null ? profile : SmsProfileManager.loadEmbeddedProfile());
		}
		profilesLoaded = true;
		itemInfo = new GameState();
	}

	/** Shows the loaded profile's price and legal texts in the wrapper's language. */
	public static void onProfileInitFinished() {
		profileReInitRequested = false;
		isReInitProfileList = false;
		if (isReady()) {
			String language = LocaleHelper.getLocale().getLanguage();
			SMS.priceText = getPriceText(language);
			SMS.legalTouchText = getTnCText(language);
		}
	}

	public static boolean isReady() {
		return profilesLoaded && itemInfo != null && getItem() != null;
	}

	/** A profile code lists the MCC+MNC codes it serves; "0" serves every carrier. */
	public static boolean matchesProfileCode(String code) {
		for (String entry : code.split("\\|")) {
			if (entry.equals("0") || entry.equals(operatorCode)) {
				return true;
			}
		}
		return false;
	}

	/** The unlock counts as verified only once its message has really been received. */
	public static boolean isUnlockVerified() {
		return Utils.getPropertyBool("PREFERENCES_GAME_UNLOCKED");
	}

	/** A profile without an SMS number can't be bought. */
	public static boolean isProfileUnavailable(SMSProfile profile) {
		return profile == null || SmsProfileManager.isEmptyString(profile.getProperty(SMSProfile.SMS_NUMBER));
	}

	public static void cacheProfileFeed(String feed) {
		Utils.savePreference(PROFILE_FEED_KEY, feed);
	}

	public static boolean hasCachedProfile() {
		return !SmsProfileManager.isEmptyString(getCachedProfileFeed());
	}

	public static String getCachedProfileFeed() {
		return Utils.getPropertyString(PROFILE_FEED_KEY);
	}

	public static void cacheDigpFeed(String feed) {
		Utils.savePreference(DIGP_FEED_KEY, feed);
	}

	public static boolean hasCachedDigpProfile() {
		return !SmsProfileManager.isEmptyString(getCachedDigpFeed());
	}

	public static String getCachedDigpFeed() {
		return Utils.getPropertyString(DIGP_FEED_KEY);
	}

	/** Puts the price in place of "<formatted_price>" or "%s". */
	public static String formatPrice(String text, String price) {
		if (text == null || price == null) {
			return text;
		}
		return text.replace("<formatted_price>", price).replace("%s", price);
	}

	/** The standard item, or the DIGP one while useSecondaryItem is set. */
	static SMSProfile getItem() {
		return useSecondaryItem ? itemInfo.getSecondaryItem() : itemInfo.getPrimaryItem();
	}

	public static String getPrice() {
		return getItem().getProperty(SMSProfile.PRICE);
	}

	/** An entry of the item's own texts (field 14), with its price. */
	public static String getPriceString(int text) {
		return formatPrice(getItem().getSubProperty(14, text), getPrice());
	}

	/** The buy-screen text of the item in the language, with its price. */
	public static String getPriceText(String language) {
		String id = getItem().getProperty(0);
		String text = localTnCActive ? profileManager.getBuyScreenText(id, language)
				: profileManager.getProfileText(id, "unlock_buy_screen", language);
		return formatPrice(text, getPrice());
	}

	/** The T&C text of the item in the language, with its price. */
	public static String getTnCText(String language) {
		String id = getItem().getProperty(0);
		String text = localTnCActive ? profileManager.getTnCText(id, language)
				: profileManager.getProfileText(id, "unlock_tnc", language);
		return formatPrice(text, getPrice());
	}

	public SMSProfile getPrimaryItem() {
		return profileManager.getCurrentProfile();
	}

	public SMSProfile getSecondaryItem() {
		return profileManager.getDigpProfile();
	}

	/** Shows the layout on the wrapper's loader screen. */
	public void setLoaderLayout(int layout) {
		if (Start.instance != null) {
			Start.instance.setContentView(layout);
		}
	}
}
