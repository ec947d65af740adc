package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.tracking.Tracker;

public final class GameEngine extends GLLib {
    private static String iapTitle;
    private static String iapDescription;
    private static String[] itemPrices;
    private static int iapItemIndex;
    private static int iapRedeemCode;
    private static String[] itemOldPrices;
    private static float[] itemPriceValues;
    private static float[] itemOldPriceValues;
    private static int[] itemPlusPercents;
    private static int[] itemDiscountPercents;
    private static String[] discountItemPrices;
    private static String[] discountItemOldPrices;
    private static float[] discountItemPriceValues;
    private static Tracker tracker;
    private static float[] discountItemOldPriceValues;
    private static int[] discountPlusPercents;
    private static int[] discountPercents;
    private static boolean itemTimersActive = false;
    private static int lastTimerSecond = 0;
    private static int shopRequestSource = 0;
    private static boolean iapActive;
    private static boolean iapOpenRequested;
    private static boolean iapCloseRequested;
    private static int[][] iapStateData;
    private static int iapItemCount;
    private static String iapCategory;
    private static int iapState;
    private static int iapPreviousState;
    private static boolean silentPurchasePending;
    private static boolean forceRequestSent;
    private static boolean iapEnabledChecked;
    private static boolean iapEnabled;
    private static long itemsCheckTime;
    private static boolean checkItemsAvailable;
    private static boolean purchaseSent;
    private static long gameTimeMillis;
    private static String iapErrorMessage;
    private static int[] itemTimerFlags;
    private static int[] itemTimerCounts;
    private static boolean ccPurchasePending;
    private static int specialFlow;
    private static int missingResourceAmount;
    static int iapLocaleIndex;
    private static String[] formatParams;
    static UiElement[] selectionItems;
    private static String specialCategory;
    private static boolean feedReloadRequested;
    private static String[] discountCategories;
    private static int selectionIndex;
    private static int selectionOffset;

    private static int hexDigitValue(char c) {
        int value = 0;
        switch (c) {
            case '1':
                value = 1;
                break;
            case '2':
                value = 2;
                break;
            case '3':
                value = 3;
                break;
            case '4':
                value = 4;
                break;
            case '5':
                value = 5;
                break;
            case '6':
                value = 6;
                break;
            case '7':
                value = 7;
                break;
            case '8':
                value = 8;
                break;
            case '9':
                value = 9;
                break;
            case 'a':
                value = 10;
                break;
            case 'b':
                value = 11;
                break;
            case 'c':
                value = 12;
                break;
            case 'd':
                value = 13;
                break;
            case 'e':
                value = 14;
                break;
            case 'f':
                value = 15;
                break;
            default:
                break;
        }
        return value;
    }

    private static String formatRemainingTime(long millis) {
        long totalSeconds = millis / 1000L;
        long totalMinutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        long totalHours = totalMinutes / 60L;
        long minutes = totalMinutes % 60L;
        long days = totalHours / 24L;
        long hours = totalHours % 24L;
        String time = new StringBuffer().append(hours).append(":").append(twoDigits(minutes)).append(":")
                .append(twoDigits(seconds)).toString();
        if (days > 0L) {
            String dayFormat = days == 1L ? getString(1177, 0) : getString(1178, 0);
            formatParams[0] = new StringBuffer().append(days).toString();
            time = new StringBuffer().append(formatString(dayFormat, formatParams, '#')).append(" ").append(time)
                    .toString();
        }
        String label = getString(1179, 0);
        formatParams[0] = new StringBuffer().append(label).append(" \\5").append(time).toString();
        return formatString("#", formatParams, '#');
    }

    private static String replaceAll(String source, String target, String replacement) {
        StringBuffer buffer = new StringBuffer();
        int indexOf = source.indexOf(target);
        int start = 0;
        int length = target.length();
        for (; indexOf != -1; indexOf = source.indexOf(target, start)) {
            buffer.append(source.substring(start, indexOf)).append(replacement);
            start = indexOf + length;
        }
        return buffer.append(source.substring(start, source.length())).toString();
    }

    private static void trackValues(int value1, int value2, int value3, int value4, int value5) {
        if (GameEngine.tracker != null) {
            Tracker.sendEvent(44446,
                    new String[]{new StringBuffer("INT:").append(value1).toString(),
                    new StringBuffer("INT:").append(value2).toString(), new StringBuffer("INT:").append(value3).toString(),
                    new StringBuffer("INT:").append(value4).toString(), new StringBuffer("INT:").append(value5).toString()});
        }
    }

    public static void initSelectionItems(UiElement first) {
        (selectionItems = new UiElement[7])[0] = first;
        selectionItems[1] = UiElement.create(0, 0, 10, 15, 6, false, 3, 0, 0, false, -1, -1, false, false, -1);
        selectionItems[2] = UiElement.create(0, 0, 10, 15, 7, false, 3, 0, 0, false, -1, -1, false, false, -1);
        selectionItems[3] = UiElement.create(0, 0, 10, 15, 8, false, 3, 0, 0, false, -1, -1, false, false, -1);
        selectionItems[4] = UiElement.create(0, 0, 10, 15, 9, false, 3, 0, 0, false, -1, -1, false, false, -1);
        selectionItems[1].setEnabled(true);
        selectionItems[2].setEnabled(true);
        selectionItems[3].setEnabled(true);
        selectionItems[4].setEnabled(true);
        showPopup(29, false, false, 0);
        selectionIndex = 0;
        selectionOffset = 0;
    }

    private static void processValues(int[] values, int first, int second) {
        processValuesAt(values, first, second, 0, 0);
    }

    private static boolean hasEnoughResource(int resource, int amount, boolean openShop) {
        new StringBuffer(" unknown resource ").append(resource).toString();
        boolean enough;
        if (getResourceAmount(resource) >= amount) {
            enough = true;
        } else {
            enough = false;
        }
        missingResourceAmount = 0;
        if (!enough && openShop) {
            missingResourceAmount = amount - getResourceAmount(resource);
            shopRequestSource = 1;
            if (resource == 0) {
                if (GloftPSHU.engine.isIapEnabled()) {
                    iapCategory = "Coin";
                    openIap();
                } else {
                    showCurrencyShop(1);
                }
            } else if (GloftPSHU.engine.isIapEnabled()) {
                iapCategory = "Cash";
                openIap();
            } else {
                showCurrencyShop(0);
            }
        }
        if (!enough) {
            playSound(66, false);
        }
        return enough;
    }

    private static void updateItemTimers() {
        int i = 0;
        if (GameEngine.tracker != null) {
            Tracker.update();
        }
        if (itemTimersActive) {
            int second = (int) (gameTimeMillis / 1000L);
            // advance counters once per elapsed second
            if (second == lastTimerSecond + 1) {
                for (; i < itemTimerFlags.length; i++) {
                    if (itemTimerFlags[i] != 0) {
                        new StringBuffer("tu--------------------:").append(itemTimerCounts[i]).toString();
                        itemTimerCounts[i]++;
                    }
                }
            }
            lastTimerSecond = second;
        }
    }

    private static int getIapEntryId() {
        int id = 43695;
        if (shopRequestSource == 1) {
            id = 43699;
        } else if (shopRequestSource == 2) {
            id = 45842;
        } else if (isSpecialPurchase()) {
            id = 164793;
        }
        return id;
    }

    private static void minimizeApp() {
        GLLib.debugLog(" <android_minimizeApp> call... ");
        platformRequest("MIDlet://minimize");
    }

    private static void stayAwake() {
        platformRequest("MIDlet://stayAwake");
    }

    private static void allowSleep() {
        GLLib.debugLog(" <android_allowSleep> call... ");
        platformRequest("MIDlet://allowSleep");
    }

    private static void onExitIapState() {
        switch (iapPreviousState) {
            case 0:
                GLLib.debugLog(" --___---__---  ON EXIT STATE: IAP_REQUEST_NONE --___---__--- ");
                break;
            case 1:
            case 9:
                if (iapState != 12 && !isSpecialPurchase()) {
                    showPopup(16, false, false, 0);
                }
                break;
            case 2:
            case 8:
                closeMenu(19);
                break;
            case 4:
                GLLib.debugLog(" --___---__---  ON EXIT STATE: IAP_REQUEST_NEED_REGION --___---__--- ");
                break;
            case 5:
                GLLib.debugLog(" --___---__---  ON EXIT STATE: IAP_REQUEST_NEED_CARRIER --___---__--- ");
                break;
            case 6:
            case 10:
                openMenu(14, 1, 0);
                break;
            case 7:
                GLLib.debugLog(" --___---__---  ON EXIT STATE: IAP_ITEM_PURCHASED --___---__--- ");
                break;
            case 12:
                GLLib.debugLog(" --___---__---  ON EXIT STATE: IAP_SILENT_READY --___---__--- ");
                showPopup(16, false, false, 0);
                break;
            default:
                break;
        }
    }

    private void updateIap() {
        if (iapOpenRequested) {
            if (!iapActive) {
                iapState = -1;
                iapPreviousState = -1;
                iapTitle = null;
                iapDescription = null;
                iapItemIndex = -1;
                iapRedeemCode = -1;
                if (iapStateData == null) {
                    iapStateData = new int[12][];
                    for (int i = 0; i < 12; i++) {
                        iapStateData[i] = new int[1];
                    }
                }
                loadIapResources();
                suspendGame();
                pauseAudio();
                UiElement.pushLayer(5);
            }
            iapOpenRequested = false;
            iapActive = true;
        } else if (iapCloseRequested) {
            if (iapActive) {
                iapPreviousState = iapState;
                onExitIapState();
                closeMenu(19);
                releaseIapResources();
                resumeGame();
                resumeAudio();
                UiElement.popLayer(5);
            }
            iapCloseRequested = false;
            iapActive = false;
        }
        if (iapActive) {
            if (isIapEnabled()) {
                int state = IapManager.getState();
                if (GloftPSHU.config.getProperty("FORCE_ALWAYS_DISPLAY_SUCCESS_SCREEN") != null
                        && GloftPSHU.config.getProperty("FORCE_ALWAYS_DISPLAY_SUCCESS_SCREEN").equals("1")) {
                    if (state == 2) {
                        grantItem(iapItemIndex);
                        IapManager.reset();
                        ccPurchasePending = false;
                        saveSettings();
                        state = 0;
                    }
                } else if (GloftPSHU.config.getProperty("IAP_FORCE_FAIL_SENT") != null
                        && GloftPSHU.config.getProperty("IAP_FORCE_FAIL_SENT").equals("1")) {
                    if (state == 2) {
                        state = 3;
                        IapManager.reset();
                        ccPurchasePending = false;
                        saveSettings();
                    }
                } else if (GloftPSHU.config.getProperty("IAP_FORCE_FAIL_REDEEM") != null
                        && GloftPSHU.config.getProperty("IAP_FORCE_FAIL_REDEEM").equals("1")) {
                    if (state == 2) {
                        state = 8;
                        showMessage(0, new StringBuffer().append(getString(948, 0)).append(" 12345").toString());
                        IapManager.reset();
                        ccPurchasePending = false;
                        saveSettings();
                    }
                } else if (GloftPSHU.config.getProperty("FORCE_ALWAYS_DISPLAY_WAITING_SCREEN") != null
                        && GloftPSHU.config.getProperty("FORCE_ALWAYS_DISPLAY_WAITING_SCREEN").equals("1")
                        && state == 2) {
                    state = 1;
                }
                iapState = forceRequestSent ? 2 : state;
                if (iapPreviousState != iapState) {
                    StringBuffer buffer = new StringBuffer(" ---...,,,___>>> State: ");
                    String stateName;
                    switch (iapState) {
                        case 0:
                            stateName = "IAP_REQUEST_NONE";
                            break;
                        case 1:
                            stateName = "IAP_REQUEST_WAITING";
                            break;
                        case 2:
                            stateName = "IAP_REQUEST_SENT";
                            break;
                        case 3:
                            stateName = "IAP_REQUEST_FAILED";
                            break;
                        case 4:
                            stateName = "IAP_REQUEST_NEED_REGION";
                            break;
                        case 5:
                            stateName = "IAP_REQUEST_NEED_CARRIER";
                            break;
                        case 6:
                            stateName = "IAP_REQUEST_READY";
                            break;
                        case 7:
                            stateName = "IAP_ITEM_PURCHASED";
                            break;
                        case 8:
                            stateName = "IAP_REDEEM_REQUEST_FAILED";
                            break;
                        case 9:
                            stateName = "IAP_WAITING_FOR_FEED";
                            break;
                        case 10:
                            stateName = "IAP_FEED_READY";
                            break;
                        case 11:
                            stateName = "IAP_FEED_UNAVAILABLE";
                            break;
                        case 12:
                            stateName = "IAP_SILENT_READY";
                            break;
                        default:
                            stateName = "< Unknown State >";
                            break;
                    }
                    GLLib.debugLog(buffer.append(stateName).toString());
                    onExitIapState();
                    // enter the new state
                    switch (iapState) {
                        case 0:
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_REQUEST_NONE --___---__--- ");
                            IapManager.setLocale(getIapLocale(iapLocaleIndex));
                            IapManager.requestFeed();
                            iapItemIndex = -1;
                            break;
                        case 1:
                            showPopup(16, true, false, 0);
                            break;
                        case 2:
                            iapRedeemCode = -1;
                            new StringBuffer("------ last iap state -----------: ").append(iapPreviousState).toString();
                            if (iapPreviousState == 12 && !GLLib.getItemType(0, "Cash").equals("cc_2d")
                                    && !ccPurchasePending) {
                                showPopup(18, true, false, 0);
                                break;
                            }
                            showPopup(19, true, false, 0);
                            break;
                        case 3: {
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_REQUEST_FAILED --___---__--- ");
                            int errorCode = IapManager.getErrorCode();
                            String message = getString(951, 0);
                            if (errorCode == -14) {
                                message = getString(1205, 0);
                            }
                            iapErrorMessage = message == null || message.length() == 0
                                    ? new StringBuffer().append(errorCode).append("(").append(iapState).append(")")
                                            .toString()
                                    : message;
                            showPopup(14, true, false, 0);
                            if (IapManager.isAutoConfirm()) {
                                showPopup(19, true, false, 0);
                            } else {
                                closeIap();
                            }
                            showPopup(11, false, false, 0);
                            break;
                        }
                        case 4:
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_REQUEST_NEED_REGION --___---__--- ");
                            IapManager.requestRegion();
                            break;
                        case 5:
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_REQUEST_NEED_CARRIER --___---__--- ");
                            break;
                        case 6:
                            if (IapManager.isAutoConfirm()) {
                                forceRequestSent = true;
                                break;
                            }
                            if (!isSpecialPurchase()) {
                                showPopup(17, true, false, 0);
                            }
                            break;
                        case 7:
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_ITEM_PURCHASED --___---__--- ");
                            grantItem(IapManager.getPurchasedItem());
                            break;
                        case 8:
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_REDEEM_REQUEST_FAILED --___---__--- ");
                            iapErrorMessage = getString(951, 0);
                            showPopup(15, true, false, 0);
                            if (IapManager.isAutoConfirm()) {
                                showPopup(19, true, false, 0);
                            } else {
                                closeIap();
                            }
                            showPopup(11, false, false, 0);
                            break;
                        case 9:
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_WAITING_FOR_FEED --___---__--- ");
                            showPopup(16, true, false, 0);
                            break;
                        case 10:
                            if (IapManager.isAutoConfirm()) {
                                showPopup(19, true, false, 0);
                                break;
                            }
                            if (feedReloadRequested) {
                                reloadFeed(0);
                            }
                            if (!isSpecialPurchase()) {
                                showPopup(17, true, false, 0);
                            }
                            break;
                        case 11: {
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_FEED_UNAVAILABLE --___---__--- ");
                            int errorCode = IapManager.getErrorCode();
                            String message = getString(errorCode + 961, 0);
                            if (message == null || message.length() == 0) {
                                new StringBuffer().append(errorCode).append("(").append(iapState).append(")")
                                        .toString();
                            }
                            iapErrorMessage = getString(951, 0);
                            showPopup(14, true, false, 0);
                            closeIap();
                            break;
                        }
                        case 12:
                            GLLib.debugLog(" --___---__---  ON ENTER STATE: IAP_SILENT_READY --___---__--- ");
                            silentPurchasePending = false;
                            showPopup(16, true, false, 0);
                            break;
                        default:
                            showMessage(0, new StringBuffer(" Unknown IAP State: ").append(iapState).toString());
                            closeIap();
                            break;
                    }
                }
                // per-frame handling of the current state
                switch (iapState) {
                    case 8:
                        GLLib.debugLog(new StringBuffer("xxxxx s_IapMgr_iStateddd IAP_REDEEM_REQUEST_FAILED=")
                                .append(iapState).toString());
                        // falls through
                    case 2:
                        showPopup(16, false, false, 0);
                        GLLib.debugLog(new StringBuffer("xxxxx s_IapMgr_iStateddd IAP_REQUEST_SENT=").append(iapState)
                                .toString());
                        checkRedeemCode();
                        break;
                    case 4:
                        IapManager.requestRegion();
                        break;
                    case 6:
                        GLLib.debugLog(new StringBuffer("xxxxx s_IapMgr_iStateddd IAP_REQUEST_READY=").append(iapState)
                                .toString());
                        // falls through
                    case 10:
                        if (!feedReloadRequested && isSpecialPurchase()) {
                            closeIap();
                            showPopup(16, false, false, 0);
                            break;
                        }
                        feedReloadRequested = false;
                        if (iapItemIndex >= 0) {
                            if (specialFlow != 0 && specialFlow != 7 && specialFlow != 1 && specialFlow != 6
                                    && specialFlow != 16) {
                                GLLib.debugLog(new StringBuffer(" --___---__---  s_iSpecialflow --___s_iSpecialflow__--- ")
                                        .append(specialFlow).toString());
                                break;
                            }
                            GLLib.debugLog(" --___---__---  SENT --___---__--- ");
                            purchaseSent = true;
                            if (isSpecialPurchase()) {
                                purchaseItem(iapItemIndex, specialCategory);
                            } else {
                                purchaseItem(iapItemIndex, iapCategory);
                            }
                            if (GLLib.getItemType(iapItemIndex, "Cash").equals("cc_2d")) {
                                ccPurchasePending = true;
                                saveSettings();
                            }
                        }
                        break;
                    case 12:
                        if (silentPurchasePending) {
                            purchaseSent = true;
                            silentPurchasePending = false;
                        } else {
                            silentPurchasePending = IapManager.checkSilentPurchase();
                        }
                        purchaseSent = false;
                        break;
                    default:
                        break;
                }
                iapPreviousState = iapState;
            } else {
                GLLib.debugLog(" ---...,,,___>>> IAP disabled due JAD error ");
                closeIap();
            }
        }
    }

    private static void openIap() {
        iapOpenRequested = true;
        iapCloseRequested = false;
    }

    private static void closeIap() {
        iapOpenRequested = false;
        iapCloseRequested = true;
        specialCategory = "";
        iapItemIndex = -1;
    }

    private boolean isIapEnabled() {
        boolean enabled = true;
        if (!iapEnabledChecked) {
            iapEnabledChecked = true;
            GLLib.debugLog(" IAP: IS ANDDROID");
            GLLib.debugLog(" IAP: enabled");
            iapEnabled = GloftPSHU.config.getProperty("IAP-EnableIAP") == null
                    || !GloftPSHU.config.getProperty("IAP-EnableIAP").equals("1")
                    || !IapManager.isSupported() ? false : enabled;
            GLLib.debugLog(new StringBuffer(" IAP: _s_IapMgr_IsIapEnabled = ").append(iapEnabled).toString());
        }
        return iapEnabled;
    }

    private void checkRedeemCode() {
        if (iapRedeemCode >= 0) {
            if (IapManager.redeemCode(iapRedeemCode)) {
                grantItem(IapManager.getPurchasedItem());
                forceRequestSent = false;
                IapManager.reset();
                IapManager.getState();
                ccPurchasePending = false;
                saveSettings();
            } else {
                // pad the code to five digits
                String code;
                for (code = new StringBuffer().append(iapRedeemCode).toString(); code.length() < 5; code = new StringBuffer("0")
                        .append(code).toString()) {}
                showMessage(0, new StringBuffer().append(getString(948, 0)).append(" ").append(code).toString());
                playSound(66, false);
                iapRedeemCode = -1;
            }
        }
    }

    public static void onIapShown() {}

    public static void onIapHidden() {}

    private static void computeDiscountPercents() {
        boolean available = false;
        discountPlusPercents = new int[8];
        discountPercents = new int[8];
        for (int i = 0; i < discountCategories.length; i++) {
            float price = discountItemPriceValues[i];
            float oldPrice = discountItemOldPriceValues[i];
            int plusPercent = oldPrice > 0.0F ? (int) ((price - oldPrice) * 100.0F / oldPrice) : 0;
            int discountPercent = GLLib.getDiscountPercent(0, discountCategories[i]);
            new StringBuffer("=========iDiscountPercent = ").append(discountPercent).toString();
            new StringBuffer("=========iDiscountPercent = ").append(discountPercent).toString();
            discountPlusPercents[i] = plusPercent;
            discountPercents[i] = discountPercent;
            new StringBuffer("=========s_DIapMgr_iPlusPercent = ").append(discountPlusPercents[i]).toString();
            new StringBuffer("=========s_DIapMgr_iDiscountPercent = ").append(discountPercents[i]).toString();
        }
        checkItemsAvailable = itemsCheckTime > 0L ? true : available;
        new StringBuffer("=========s_isCheckItemsAvailable = ").append(checkItemsAvailable).toString();
    }

    private static void initIapData() {
        itemPrices = new String[iapItemCount];
        itemOldPrices = new String[iapItemCount];
        itemPriceValues = new float[iapItemCount];
        itemOldPriceValues = new float[iapItemCount];
        itemPlusPercents = new int[iapItemCount];
        itemDiscountPercents = new int[iapItemCount];
        discountItemPrices = new String[8];
        discountItemOldPrices = new String[8];
        discountItemPriceValues = new float[8];
        discountItemOldPriceValues = new float[8];
        discountPlusPercents = new int[8];
        discountPercents = new int[8];
        for (int i = 0; i < 8; i++) {
            discountItemPrices[i] = null;
            discountItemOldPrices[i] = null;
            discountItemPriceValues[i] = 0.0F;
            discountItemOldPriceValues[i] = 0.0F;
            discountPlusPercents[i] = 0;
            discountPercents[i] = 0;
        }
        for (int i = 0; i < iapItemCount; i++) {
            itemPrices[i] = null;
            itemOldPrices[i] = null;
            itemPriceValues[i] = 0.0F;
            itemOldPriceValues[i] = 0.0F;
            itemPlusPercents[i] = 0;
            itemDiscountPercents[i] = 0;
        }
        IapManager.setLocale(getIapLocale(iapLocaleIndex));
        IapManager.requestFeed();
        iapState = 0;
        iapCategory = "Cash";
    }

    private static void loadItemPrices() {
        for (int i = 0; i < iapItemCount; i++) {
            try {
                itemPrices[i] = GLLib.getPriceText(i + 0, iapCategory);
                itemOldPrices[i] = GLLib.getOldPriceText(i + 0, iapCategory);
                itemPriceValues[i] = GLLib.getPrice(i + 0, iapCategory);
                itemOldPriceValues[i] = GLLib.getOldPrice(i + 0, iapCategory);
            } catch (Exception e) {
                itemPrices[i] = null;
            }
        }
        loadCategory(iapCategory);
        loadDiscountPrices();
    }

    private static void loadDiscountPrices() {
        int i = 0;
        discountItemPrices = new String[discountCategories.length];
        discountItemOldPrices = new String[discountCategories.length];
        discountItemPriceValues = new float[discountCategories.length];
        discountItemOldPriceValues = new float[discountCategories.length];
        for (; i < discountCategories.length; i++) {
            try {
                discountItemPrices[i] = GLLib.getPriceText(0, discountCategories[i]);
                discountItemOldPrices[i] = GLLib.getOldPriceText(0, discountCategories[i]);
                discountItemPriceValues[i] = GLLib.getPrice(0, discountCategories[i]);
                discountItemOldPriceValues[i] = GLLib.getOldPrice(0, discountCategories[i]);
                GLLib.debugLog(new StringBuffer("ddddddddddds_DIapMgr_sItemPrice[").append(i).append("] = ")
                        .append(discountItemPrices[i]).toString());
                GLLib.debugLog(new StringBuffer("s_DIapMgr_sItemPriceOld[").append(i).append("] = ")
                        .append(discountItemOldPrices[i]).toString());
                GLLib.debugLog(new StringBuffer("s_DIapMgr_fItemPrice[").append(i).append("] = ")
                        .append(discountItemPriceValues[i]).toString());
                GLLib.debugLog(new StringBuffer("s_DIapMgr_fItemPriceOld[").append(i).append("] = ")
                        .append(discountItemOldPriceValues[i]).toString());
                GLLib.debugLog(new StringBuffer("i = ").append(i).toString());
            } catch (Exception e) {
                discountItemPrices[i] = null;
            }
        }
        computeDiscountPercents();
    }
}
