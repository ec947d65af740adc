/*
 * Static bridge to the purchase wrapper. initIGP loads the component names, setPriceList fills the
 * per-page device codes, the price and legal queries return texts, and buyIGP and getLegalIGP2
 * bring the wrapper activity forward. Each page-based query stores the page code and rebuilds the
 * purchase and URL keys through setIgpKeys before calling Utils.isPurchased, so purchase state is
 * tracked per page. All state lives in public static fields shared with GameState, Start and the
 * wrapper.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.solsatra.android.wrapper.GameWrapper;

public class SMS
{

    public static boolean igpChecked = false;

    // Lines of the profile lists with the SFR scoring, counted by SmsProfileManager.
    public static int sfrProfileCount = 0;


    /**
     * Read from string resources in initIGP; buyIGP, getLegalIGP2 and launchGameActivity build
     * their ComponentName from these, so initIGP has to run before them.
     */
    private static String gamePackage = "";
    private static String wrapperActivity = "";
    private static String gameActivity = "";



    public static String legalIgpText = "";
    public static String priceText = "";


    public static String legalTouchText = "";

    public static boolean igpBlocked = false;
    public static String extraText;


    /**
     * Set true when the wrapper is launched or markWrapperOpen is called; cleared by
     * clearWrapperData2, and by canPurchase when no purchase is in progress or queued.
     */
    public static boolean wrapperOpen = false;


    /**
     * Records which path opened the wrapper: 4 from buyIGP, 3 from getLegalIGP2.
     */
    public static int igpStep = 0;


    public static String gameCode = "";

    public static String pageCode = "";

    public static String gameUrl = "";

    public static String smsServer = "";

    public static int igpRetries = 0;

    static boolean igpPending = false;

    public static boolean igpAvailable = false;

    public static boolean igpFlag = false;

    public static boolean igpSkipped = false;

    /**
     * Chosen in buyIGP from the type string: DIGP gives 0 and DIGP252, WDIGP gives 1 and WDIGP252,
     * WIGP gives 2 and WIGP252. Any other type keeps the previous values, which start as null.
     */
    public static String igpTypeCode = null;
    public static String igpTypeName = null;


    public static String currentGameCode = null;

    /**
     * Set at the start of buyIGP and cleared once its tracking event is sent; igpVariant selects
     * which event id is tracked.
     */
    private static boolean igpPendingStart = false;
    private static boolean igpVariant = false ;


    public static void clearIgpFlag(boolean bGameClosing)
    {


        igpFlag = false;


    }


    /**
     * Stores the purchase parameters, and only for a non-empty pageCode selects the page's device
     * code, brings the wrapper forward, may post a banner and sends a tracking event. Page code,
     * game code and URL are stored even when it returns early.
     */
    public static void buyIGP(String pageCode, String gameCode, String gameURL, String smsServer, String legalDescription, String igpType, boolean qc)
    {
        Utils.log("********* DIGP type : " + igpType);
        if(igpType.equalsIgnoreCase("DIGP")){
            SMS.igpTypeCode = "0";
            SMS.igpTypeName = "DIGP252";
        }else if(igpType.equalsIgnoreCase("WDIGP")){
            SMS.igpTypeCode = "1";
            SMS.igpTypeName = "WDIGP252";
        }
        else if(igpType.equalsIgnoreCase("WIGP"))
        {
            SMS.igpTypeCode = "2";
            SMS.igpTypeName = "WIGP252";
        }

        SMS.igpPendingStart = true ;
        SMS.igpVariant = qc ;

        SMS.smsServer = smsServer;
        SMS.legalIgpText = legalDescription;

        Utils.log("********** SMS: stateBuyIGP() **********");


        Utils.log("********* pageCode : " + pageCode);
        Utils.log("********* gameCode : " + gameCode);
        Utils.log("********* gameURL : " + gameURL);

        Utils.log("********* DIGP_Type : " + SMS.igpTypeCode);

        SMS.pageCode = pageCode;
        SMS.gameCode = gameCode;
        SMS.currentGameCode = gameCode;


        SMS.gameUrl = gameURL;

        // A null or empty pageCode stops here, before any key, device code or activity is touched.
        if(pageCode == null || (pageCode != null && pageCode.equalsIgnoreCase("")))
        {

            return;
        }

        setIgpKeys(SMS.gameCode, SMS.pageCode);
        // pageCode is a 1-based index into the list given to setPriceList, so page "1" selects
        // deviceCodes[0]. A non-numeric code throws NumberFormatException and a page past the list
        // length throws ArrayIndexOutOfBoundsException; neither is caught here.
        IgpState.currentCode = DeviceProfile.deviceCodes[(Integer.parseInt(SMS.pageCode)) - 1];



        SMS.wrapperOpen = true;
        SMS.igpStep = 4;


        ComponentName componentNameAct = new ComponentName(gamePackage, wrapperActivity);

        Intent _launchWrapperActivity = new Intent();
        // SINGLE_TOP with REORDER_TO_FRONT brings an existing wrapper instance to the front
        // instead of stacking a new one.
        _launchWrapperActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        _launchWrapperActivity.setComponent(componentNameAct);

     
        // Starts through c.aim when it is set, otherwise through Start.instance.
        if (javax.microedition.midlet.c.aim != null) {
            Utils.log(" Start activity from Game. ");
            javax.microedition.midlet.c.aim.startActivity(_launchWrapperActivity);
        } else {
            //we are from wrapper
            Utils.log(" Start activity from Wrapper. ");
            Start.instance.startActivity(_launchWrapperActivity);
        }
        // The banner is shown only when c.aim exists, its intent lacks the IS_FULL extra, the
        // banner is not hidden and Start enables banners. It is posted to the main looper because
        // views may only be changed on the UI thread.
        if (javax.microedition.midlet.c.aim != null && !(javax.microedition.midlet.c.aim.getIntent().hasExtra("IS_FULL")))
        {
            if (!GameState.bannerHidden && (Start.bannerEnabled == true))
            {
                Handler uiHandler;
                uiHandler = new Handler(Looper.getMainLooper());

                uiHandler.post(new BuyBannerRunnable());
            }
        }
        GameState.loaderVisible = false;

        // igpPendingStart was set true on entry, so on this path the tracking block always runs
        // and then clears it; qc picks between the two event ids.
        if(igpPendingStart){

             if( com.solsatra.android2d.igp.IgpConfig.trackingEnabled ) {
                 if(igpVariant) {
                     GameBootstrap.trackEvent(444444);
                 }
                 else
                 {
                  
                     GameBootstrap.trackEvent(666666);
                 }

             }

            igpPendingStart = false;
        }
    }

    /**
     * Copies into a new array, so later changes to the caller's array leave
     * DeviceProfile.deviceCodes unchanged; a null list throws NullPointerException.
     */
    public static void setPriceList(String[] priceList)
    {
        DeviceProfile.deviceCodes = new String[priceList.length];
        System.arraycopy(priceList, 0, DeviceProfile.deviceCodes, 0, priceList.length);
    }


    /**
     * Clears wrapperOpen when neither a purchase is in progress nor one is queued, then returns
     * what AppLanguageSettings.isParsingProfile reports.
     */
    public static boolean canPurchase()
    {


        if(!GameState.purchaseInProgress && !GameState.purchaseQueued)
        {
            wrapperOpen = false;
        }
        return AppLanguageSettings.isParsingProfile();
    }


    /**
     * Stores the legal text and returns false only when the game must be started first and has not
     * been; every other path returns true. It opens the wrapper at step 3 only when the page is
     * not yet bought and the active item exists with an available profile. useSecondaryItem
     * decides whether the primary or secondary item is checked.
     */
    public static boolean getLegalIGP2(String strLegalText)
    {
        legalIgpText = strLegalText;
        Utils.log("********** SMS: getLegalIGP() ********** m_strPriceText " + SMS.priceText + " isIGPGameBought() " + Utils.isPurchased(Utils.purchasedKey));

        if (GameState.requiresGameStart && !Start.gameStarted)
            return false;

            if (Utils.isPurchased(Utils.purchasedKey))
            return true;

        if(GameState.itemInfo != null && ((!GameState.useSecondaryItem && GameState.itemInfo.getPrimaryItem() != null && !GameState.isProfileUnavailable(GameState.itemInfo.getPrimaryItem()))
                || (GameState.useSecondaryItem && GameState.itemInfo.getSecondaryItem() != null && !GameState.isProfileUnavailable(GameState.itemInfo.getSecondaryItem()))) )
        {


            SMS.wrapperOpen = true;
            SMS.igpStep = 3;


            ComponentName componentNameAct = new ComponentName(gamePackage, wrapperActivity);

            Intent _launchWrapperActivity = new Intent();
            _launchWrapperActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            _launchWrapperActivity.setComponent(componentNameAct);

            if (javax.microedition.midlet.c.aim != null) {

                javax.microedition.midlet.c.aim.startActivity(_launchWrapperActivity);
            } else {
                //we are from wrapper
                Start.instance.startActivity(_launchWrapperActivity);
            }

            if (javax.microedition.midlet.c.aim != null && !(javax.microedition.midlet.c.aim.getIntent().hasExtra("IS_FULL")))
            {
                if (!GameState.bannerHidden && (Start.bannerEnabled == true))
                {
                    Handler uiHandler;
                    uiHandler = new Handler(Looper.getMainLooper());

                    uiHandler.post(new LegalBannerRunnable());
                }
            }

            GameState.loaderVisible = false;
            return true;
        }


        return true;

    }


    public static String getPriceTextIGP2(String pageCode, String gameCode, String iLanguageCode)
    {
        Utils.log("********** SMS: getPriceTextIGP() **********");
        Utils.log("********* pageCode : " + pageCode);
        Utils.log("********* gameCode : " + gameCode);
        Utils.log("********* language : " + iLanguageCode);
        try{
            if ((com.solsatra.android.wrapper.GameWrapper.getContext() == null) || (com.solsatra.android.wrapper.GameWrapper.getContext().getResources() == null))
                return "" ;



            if (GameState.requiresGameStart && !Start.gameStarted)
                return "";
        }catch (Exception e){
            // Errors in the checks above are only logged, and the lookup below still runs.
            Utils.log("********* getPriceTextIGP: check one click : Exception: " + e);
        }

        try
        {

            SMS.pageCode = pageCode;

            if (pageCode == null || (pageCode != null && pageCode.equalsIgnoreCase("")))
                return "";

            // Points the purchase and URL keys at this page before the purchase check reads them.
            setIgpKeys(gameCode, pageCode);

            if (Utils.isPurchased(Utils.purchasedKey) && !Start.gameStarted)
                return "";


            // itemInfo is read without a null check; the resulting NullPointerException lands in
            // the catch below and yields an empty string.
            if(GameState.useSecondaryItem && (GameState.itemInfo.getSecondaryItem() == null))
                return "";
            if(!GameState.useSecondaryItem && (GameState.itemInfo.getPrimaryItem() == null))
                return "";


            return GameState.getPriceText(iLanguageCode);
        }
        catch (Exception e)
        {
            Utils.log("********* getPriceTextIGP : Exception: " + e);
        }
        return "";

    }


    public static boolean isReady()
    {

        return GameState.isReady();


    }



    public static boolean isGameStarted()
    {
        return Start.gameStarted;
    }

    /**
     * Loads the package and activity names from resources, then runs GameState.initialize once.
     * GameState.initialized is set before initialize is called, so later calls skip it. Returns
     * true whenever it completes.
     */
    public static boolean initIGP()
    {
        Utils.log("********** SMS: stateInitIGP() **********");

      
         Resources resources = GameWrapper.getContext().getResources();
        gamePackage = resources.getString(R.string.config_game_package);
        wrapperActivity = resources.getString(R.string.config_wrapper_activity);
        gameActivity = resources.getString(R.string.config_game_activity);



        if (!GameState.initialized)
        {
            GameState.initialized = true;
            GameState.initialize();


        }




        return true;
    }


    /**
     * Returns null unless MCC and operator code each have at least two characters and a primary
     * item exists; for example, an MCC of "7" gives null. itemInfo must be non-null, because
     * nothing here catches an exception.
     */
    public static String getPriceText()
    {
        if (GameState.MCC == null || (GameState.MCC != null && GameState.MCC.length() <= 1) ||
                GameState.operatorCode == null || (GameState.operatorCode != null && GameState.operatorCode.length() <= 1) ||
                GameState.itemInfo.getPrimaryItem() == null)
            return null;

        return GameState.getPriceString(2);
    }


    /**
     * Resets only wrapperOpen and the legal IGP text; the stored page, game and type codes remain.
     */
    public static void clearWrapperData2()
    {
        Utils.log("********** SMS: clearWrapperData() **********");

        wrapperOpen = false;

        legalIgpText = "";


    }

    /**
     * Uses the key from the last setIgpKeys call, so the answer is for the page code most recently
     * queried.
     */
    public static boolean isIgpBought()
    {
        return Utils.isPurchased(Utils.purchasedKey);
    }


    /**
     * Like isIgpBought, this reads under the key built for the last queried page code.
     */
    public static String getIgpUrl()
    {
        return Utils.getPropertyString(Utils.urlKey);
    }

    /**
     * Starts the game activity only when c.ain is set, which StartGame does in onCreate and
     * onNewIntent; otherwise nothing happens.
     */
    public static void launchGameActivity()
    {
        if (javax.microedition.midlet.c.ain != null) {
            ComponentName componentNameAct = new ComponentName(gamePackage, gameActivity);
            Intent _launchGameActivity = new Intent();
            _launchGameActivity.setComponent(componentNameAct);
            _launchGameActivity.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


            javax.microedition.midlet.c.ain.startActivity(_launchGameActivity);
            return;


        }
    }

    public static boolean isGameFlagSet()
    {

        return GameFlags.flagSet;
    }


    public static void markWrapperOpen()
    {
        wrapperOpen = true;
    }

    /**
     * Returns legalTouchText, or an empty string when the game must start first, the page code is
     * empty or the page is already bought.
     */
    public static String getLegalTouchIGP2(String pageCode, String gameCode)
    {
        Utils.log("********** SMS: getLegalTouchIGP() **********");
        Utils.log("********* pageCode : " + pageCode);
        Utils.log("********* gameCode : " + gameCode);

        if (GameState.requiresGameStart && !Start.gameStarted)
            return "";

        SMS.pageCode = pageCode;

        if (pageCode == null || (pageCode != null && pageCode.equalsIgnoreCase("")))
            return "";

        setIgpKeys(gameCode, pageCode);

        if (Utils.isPurchased(Utils.purchasedKey))
            return "";


        return legalTouchText;

    }


    /**
     * Unlike getLegalTouchIGP2, a bought page still returns the price once the game has started.
     */
    public static String getPriceIGP2(String pageCode, String gameCode)
    {
        Utils.log("********** SMS: getPriceIGP() **********");
        Utils.log("********* pageCode : " + pageCode);
        Utils.log("********* gameCode : " + gameCode);

        if (GameState.requiresGameStart && !Start.gameStarted)
            return "";

        SMS.pageCode = pageCode;

        if (pageCode == null || (pageCode != null && pageCode.equalsIgnoreCase("")))
            return "";

        setIgpKeys(gameCode, pageCode);

        if (Utils.isPurchased(Utils.purchasedKey) && !Start.gameStarted)
            return "";

        return GameState.getPrice();

    }

    /**
     * Each key is its prefix plus the page code, so page "3" reads the purchase flag and URL under
     * prefix + "3"; the game code plays no part in the keys.
     */
    private static void setIgpKeys(String iGameCode, String iPageCode)
    {
        Utils.purchasedKey = Utils.purchasedKeyPrefix + iPageCode;
        Utils.urlKey = Utils.urlKeyPrefix + iPageCode;
    }
}
