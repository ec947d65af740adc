/*
 * Runs the purchase side of the game. It fills a pool of actors built from stored record data,
 * shows or hides an item's bonus label, asks the player to confirm a purchase, maps item indices
 * to numeric ids, and applies a finished purchase. All methods share state through static fields,
 * although handleBoughtItem is itself an instance method. buyItem records the chosen item and
 * shows the confirmation. handleBoughtItem branches on dialogTitle: a non-empty value replays a
 * stored quest or element action, and an empty one credits a pack from countTable. Both branches
 * log a purchase event and cancel the IAP.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.iap.IapManager;

public final class GameEngine extends GLLib
{

    /**
     * Only tested for being greater than zero; together with a nonzero itemBonusPercent entry it
     * decides whether the bonus widgets are shown.
     */
    private static long availableUntil;
    private static int bonusLabelId;
    private static int clinicIndex;
    /**
     * Cleared once a pack purchase has been credited in handleBoughtItem.
     */
    private static boolean cashCheckPending;
    private static int modeFlag;
    /**
     * Fixed-size pool filled by allocAdSlot; an entry stays null until a slot is first taken.
     */
    public static Actor sprites2[];
    private static int careRoomType;
    private static int careRoomId;
    private static int lastRow;
    private static int lastCol;
    private static int diapMode;
    private static int diapSlot;
    private static int diapDefId;
    /**
     * Must hold at least two entries, because handleBoughtItem writes the quantity into index 0
     * and the currency word into index 1 before token replacement.
     */
    private static String formatArgs[];
    private static int cellLayer;
    /**
     * Reported as the price when a pack purchase is logged; it starts at zero.
     */
    private static float balance = 0.0F;
    private static int availableLabelId;
    private static int currentMode;
    /**
     * Built by buyItem from a localized string with the price token replaced by currencySuffix, or
     * set empty for modes without a listed message.
     */
    private static String confirmMessage;
    /**
     * Selects the branch in handleBoughtItem: empty means a pack purchase, "quest" finishes the
     * active layer's quest, and any other value replays the stored element action. It must not be
     * null, since equals is called on it.
     */
    private static String dialogTitle;
    private static int activeLayer;

    // Takes the first empty slot, else reuses a slot whose actor has flag 0x400 set.
    private static int allocAdSlot(int i, int j)
    {
        // k stays -1 only if no slot is null.
        int k = -1;
        for(int l = 0; l < sprites2.length; l++)
            if(sprites2[l] == null && k == -1)
                k = l;

        // If the first pass found no null slot, this pass sets k to index 0 whenever the pool has
        // any entries.
        for(int i1 = 0; i1 < sprites2.length; i1++)
            if(k == -1)
                k = i1;

        // Reached only when sprites2 has no entries, and then the loop below returns -1 at once.
        if(k == -1)
        {
            k = 0;
            do
            {
                if(k >= sprites2.length)
                    return -1;
                if((0x400 & sprites2[k].flags) != 0)
                    break;
                k++;
            } while(true);
            sprites2[k] = createAd(i, 0);
            sprites2[k].restart();
            sprites2[k].clearFlag();
            return k;
        } else
        {
            // Whichever slot is chosen, it gets a newly built actor that is restarted and has its
            // flags cleared before the index is returned.
            sprites2[k] = createAd(i, 0);
            sprites2[k].restart();
            sprites2[k].clearFlag();
            return k;
        }
    }

    /**
     * Builds an actor of type i from stored record data. It returns null for type 0. Otherwise it
     * stages the record into attributeTemplates[i], creates the actor, loads that type's sprites
     * and copies the template into actor.attrs, so that refreshParts rebuilds the parts from them.
     */
    private static Actor createAd(int i, int j)
    {
        Actor actor = null;
        if(i == 0)
            return actor;
        
        int buffer[] = getRecordData(i);        
        // Any exception from the copy is ignored, and the actor is still built from whatever
        // attributeTemplates[i] holds at that point.
        try{GLLib.arrayCopy(buffer, 0, attributeTemplates[i], 0, attributeTemplates[i].length);}catch(Exception e){}

        actor = Actor.createLevel(j, i);
        loadItemSprites(i);

        // Copies exactly the template's length into actor.attrs. An exception here is also
        // ignored, and refreshParts still runs.
        try{GLLib.arrayCopy(attributeTemplates[i], 0, actor.attrs, 0, attributeTemplates[i].length);}catch(Exception e){}

        actor.refreshParts();
        return actor;
    }

    /**
     * Row index is the pack id, plus 6 for Cash purchases; column 0 is the quantity credited.
     */
    private static int[][] countTable;
    /**
     * One attribute buffer per actor type, overwritten from record data each time createAd builds
     * that type.
     */
    private static int[][] attributeTemplates;

    /**
     * Shows or hides the three bonus widgets on cellLayer for item i, and fills in their text when
     * they are shown.
     */
    private static void refreshItemInfo(int i)
    {
        String s = getString(1188, 0);
        boolean flag = false;
        // Example: availableUntil 1 and itemBonusPercent[i] 10 give true; if either is zero, all
        // three widgets are hidden.
        if(availableUntil > 0L && itemBonusPercent[i] != 0)
            flag = true;
        GLLib.debugLog((new StringBuffer()).append("isAvaiItem=").append(flag).toString());
        GLLib.debugLog((new StringBuffer()).append("s_DIapMgr_iPlusPercent[3]=").append(itemBonusPercent[i]).toString());
        setLayerFlag(cellLayer, availableLabelId, flag);
        setObjectActive(cellLayer, bonusLabelId, flag);
        setObjectActive(cellLayer, clinicIndex, flag);
        if(flag)
        {
            String s1 = null;
            // Positive values get an explicit plus sign, negative ones already print their minus,
            // and zero prints "0% ". Example: 15 gives "+15% " followed by string 1188.
            if(itemDiscountPercent[i] > 0)
                s1 = (new StringBuffer()).append("+").append(itemDiscountPercent[i]).append("% ").append(s).toString();
            else
                s1 = (new StringBuffer()).append(itemDiscountPercent[i]).append("% ").append(s).toString();
            setLevelText(cellLayer, bonusLabelId, s1);
            setLevelText(cellLayer, clinicIndex, itemNames2[i]);
            // The quantity is only written to the debug log; nothing else here uses it.
            long l = GLLib.getItemQuantity(0, itemKeys[i]);
            GLLib.debugLog((new StringBuffer()).append("lQuantityOld=").append(l).toString());
        }
    }

    /**
     * Stores the chosen item in buyingItem and shows a confirmation message for any mode other
     * than 0, 1, 7 and 16. It saves state in every mode, whether or not a message was shown.
     */
    private static void buyItem(int itemIndex)
    {
        GLLib.debugLog("------------------IapMgr_BuyItem-------------------");
        buyingItem = itemIndex;
        if(modeFlag != 0 && modeFlag != 7 && modeFlag != 1 && modeFlag != 16)
        {
            // Mode 3 replaces the upper-case token "_PRICE" in string 1144, while modes 2 and 5
            // replace the lower-case "_price" in string 1145. Any other mode gets an empty
            // message.
            if(modeFlag == 3)
                confirmMessage = replaceText(getString(1144, 0), "_PRICE", currencySuffix);
            else
            if(modeFlag == 2)
                confirmMessage = replaceText(getString(1145, 0), "_price", currencySuffix);
            else
            if(modeFlag == 5)
                confirmMessage = replaceText(getString(1145, 0), "_price", currencySuffix);
            else
                confirmMessage = "";
            GLLib.debugLog("------------------IapMgr_BuyItem222222222222222222-------------------");
            (new StringBuffer()).append("s_strMessageSpecialFlowChart=").append(confirmMessage).toString();
            showMessage(24, confirmMessage);
        }
        saveState();
    }

    /**
     * Maps an item index to a numeric id through a fixed table. Indices 13 and 55 keep the
     * starting value, and any unlisted index, including a negative one, returns -1.
     */
    private static int indexToItemId(int i)
    {
        int j = 162796;
        switch(i)
        {
        case 0: // '\0'
            j = 163488;
            break;

        case 1: // '\001'
            j = 162763;
            break;

        case 2: // '\002'
            j = 162764;
            break;

        case 3: // '\003'
            j = 162765;
            break;

        case 40: // '('
            j = 162766;
            break;

        case 41: // ')'
            j = 162767;
            break;

        case 42: // '*'
            j = 162768;
            break;

        case 43: // '+'
            j = 162769;
            break;

        case 4: // '\004'
            j = 162770;
            break;

        case 44: // ','
            j = 162772;
            break;

        case 5: // '\005'
            j = 162773;
            break;

        case 6: // '\006'
            j = 162776;
            break;

        case 7: // '\007'
            j = 162778;
            break;

        case 8: // '\b'
            j = 162781;
            break;

        case 9: // '\t'
            j = 162784;
            break;

        case 10: // '\n'
            j = 162787;
            break;

        case 11: // '\013'
            j = 162790;
            break;

        case 12: // '\f'
            j = 162793;
            break;

        case 13: // '\r'
        case 55: // '7'
            break;

        case 14: // '\016'
            j = 162799;
            break;

        case 15: // '\017'
            j = 162802;
            break;

        case 16: // '\020'
            j = 162805;
            break;

        case 17: // '\021'
            j = 162806;
            break;

        case 18: // '\022'
            j = 162808;
            break;

        case 19: // '\023'
            j = 162810;
            break;

        case 20: // '\024'
            j = 162812;
            break;

        case 21: // '\025'
            j = 162814;
            break;

        case 22: // '\026'
            j = 162816;
            break;

        case 23: // '\027'
            j = 162818;
            break;

        case 24: // '\030'
            j = 162820;
            break;

        case 25: // '\031'
            j = 162822;
            break;

        case 26: // '\032'
            j = 162823;
            break;

        case 27: // '\033'
            j = 162824;
            break;

        case 28: // '\034'
            j = 162825;
            break;

        case 29: // '\035'
            j = 162826;
            break;

        case 30: // '\036'
            j = 162827;
            break;

        case 31: // '\037'
            j = 162828;
            break;

        case 32: // ' '
            j = 162829;
            break;

        case 33: // '!'
            j = 162830;
            break;

        case 34: // '"'
            j = 162831;
            break;

        case 35: // '#'
            j = 162832;
            break;

        case 36: // '$'
            j = 162833;
            break;

        case 37: // '%'
            j = 162834;
            break;

        case 38: // '&'
            j = 162835;
            break;

        case 39: // '\''
            j = 162836;
            break;

        case 45: // '-'
            j = 162775;
            break;

        case 46: // '.'
            j = 162779;
            break;

        case 47: // '/'
            j = 162782;
            break;

        case 48: // '0'
            j = 162785;
            break;

        case 49: // '1'
            j = 162788;
            break;

        case 50: // '2'
            j = 162791;
            break;

        case 51: // '3'
            j = 162794;
            break;

        case 52: // '4'
            j = 162797;
            break;

        case 53: // '5'
            j = 162800;
            break;

        case 54: // '6'
            j = 162803;
            break;

        case 56: // '8'
            j = 162807;
            break;

        case 57: // '9'
            j = 162809;
            break;

        case 58: // ':'
            j = 162811;
            break;

        case 59: // ';'
            j = 162813;
            break;

        case 60: // '<'
            j = 162815;
            break;

        case 61: // '='
            j = 162817;
            break;

        case 62: // '>'
            j = 162819;
            break;

        case 63: // '?'
            j = 162821;
            break;

        case 64: // '@'
            j = 162771;
            break;

        case 65: // 'A'
            j = 162774;
            break;

        case 66: // 'B'
            j = 162777;
            break;

        case 67: // 'C'
            j = 162780;
            break;

        case 68: // 'D'
            j = 162783;
            break;

        case 69: // 'E'
            j = 162786;
            break;

        case 70: // 'F'
            j = 162789;
            break;

        case 71: // 'G'
            j = 162792;
            break;

        case 72: // 'H'
            j = 162795;
            break;

        case 73: // 'I'
            j = 162798;
            break;

        case 74: // 'J'
            j = 162801;
            break;

        case 75: // 'K'
            j = 162804;
            break;

        default:
            j = -1;
            break;
        }
        return j;
    }

    /**
     * Applies a finished purchase. dialogTitle decides which branch runs, and i is used only by
     * the pack branch.
     */
    private void handleBoughtItem(int i)
    {
        if(!dialogTitle.equals(""))
        {
            if(dialogTitle.equals("quest"))
            {
                resetPending();
                markFinalSlot(activeLayer);
            } else
            {
                GLLib.debugLog((new StringBuffer()).append("----------s_DIAP_Mode_purchase---------:").append(diapMode).toString());
                GLLib.debugLog((new StringBuffer()).append("----------s_DIAP_defID_purchase---------:").append(diapDefId).toString());
                // Re-enters the stored mode with the stored definition and resets the panels
                // before the element is applied to diapSlot.
                enterMode(diapMode, diapDefId);
                resetPanels();
                applyElementUse(diapSlot, diapDefId);
            }
            // This branch logs zero amounts and the price looked up for dialogTitle. It then
            // cancels the IAP and returns, so the pack handling below never runs for it.
            int j = getStatValue(1);
            String s1 = GLLib.getItemName(0, dialogTitle);
            int i1 = getStatusCode();
            String s2 = GLLib.getItemCurrency(0, dialogTitle);
            float f = GLLib.getItemPrice(0, dialogTitle);
            int k = sumCosts(1) + sumCosts(4);
            logPurchaseEvent(j, 0, 0, s1, i1, s2, f, k);
            cancelIap();
            return;
        }
        (new StringBuffer()).append(" error  iPurchaedPackId: ").append(i).append(". Should be greather or equal than zero").toString();
        // A Cash purchase shifts the data row by 6. Example: pack 2 bought with Cash reads
        // countTable[8][0]; bought another way it reads countTable[2][0].
        boolean flag = IapManager.getSelectedKey().equals("Cash");
        int j1 = i;
        if(flag)
            j1 = i + 6;
        GLLib.debugLog((new StringBuffer()).append("<_IapMgr_CommonBoughtItemCode> iPurchasedPackId: ").append(i).append("; iDataIdx: ").append(j1).toString());
        int k1 = countTable[j1][0];
        // Credits stat 1 for Cash, otherwise stat 0, by the quantity taken from the table.
        applyStatChange(flag ? 1 : 0, k1, true);
        GLLib.debugLog((new StringBuffer()).append("<_IapMgr_CommonBoughtItemCode> iQuantity: ").append(k1).append("; iDataIdx: ").append(j1).toString());
        String s = IapManager.getSelectedKey();
        int l = getStatValue(1);
        int l1;
        int i2;
        // The log gets the quantity in exactly one of its two amount slots: the first for Cash,
        // the second otherwise.
        if(flag)
            l1 = k1;
        else
            l1 = 0;
        if(flag)
            i2 = 0;
        else
            i2 = k1;
        String s3 = GLLib.getItemName(i, s);
        int j2 = getStatusCode();
        String s4 = GLLib.getItemCurrency(i, s);
        float f1 = balance;
        int k2 = sumCosts(1) + sumCosts(4);
        logPurchaseEvent(l, l1, i2, s3, j2, s4, f1, k2);
        // String 944 has its '%' tokens filled from formatArgs: first the quantity, then the
        // currency word from string 74 for Cash or string 72 otherwise.
        String s5 = getString(944, 0);
        formatArgs[0] = (new StringBuffer()).append(k1).toString();
        String s6;
        if(flag)
            s6 = getString(74, 0);
        else
            s6 = getString(72, 0);
        formatArgs[1] = s6;
        String s7 = replaceTokens(s5, formatArgs, '%');
        // The message queue is reset before the result is shown. After that the IAP is cancelled,
        // IapManager is processed and reset, the pending cash check is cleared and the state is
        // saved.
        initMessageQueue();
        showMessageWithSub(0, s7, 26, null);
        cancelIap();
        IapManager.processState();
        IapManager.reset();
        cashCheckPending = false;
        saveState();
    }

    /**
     * Records the care room id and type, refreshes slot 28, closes the panels, shows the results,
     * cancels pending entry 1 and sets currentMode to 2.
     */
    public static void enterShop(int i, int j)
    {
        careRoomId = i;
        careRoomType = j;
        refreshSlot(28, true, false, 0);
        closePanels();
        showResults();
        cancelPending(1);
        currentMode = 2;
    }

    /**
     * A nonzero entry, together with availableUntil greater than zero, turns on the bonus display
     * for that item.
     */
    private static int[] itemBonusPercent;
    /**
     * Signed percentage shown in the bonus label. It is only read when the item's itemBonusPercent
     * entry is nonzero.
     */
    private static int[] itemDiscountPercent;
    private static int buyingItem;
    private static void setSelection(int i, int j)
    {
        lastRow = i;
        lastCol = j;
    }

    /**
     * Put in place of the price token in buyItem's confirmation message.
     */
    private static String currencySuffix;
    /**
     * Text written into the clinicIndex label when an item's bonus is shown.
     */
    private static String[] itemNames2;
    /**
     * Key used to read an item's quantity in refreshItemInfo.
     */
    private static String[] itemKeys;

}
