/*
 * Runs the screens of a menu-driven game: a shop item detail, a cheat panel, a main menu with
 * exchange buttons, a bonus popup, a friend card, a level result, a confirmation dialog, a sliding
 * panel, a digit-entry currency screen and several purchase or exit prompts. Each handler takes an
 * event code. Code 0 sets a screen up, 5 reacts to a chosen control id in value, 2 advances per
 * frame using frameDelta, and 1 tears down. The handlers share static state such as currentSlot,
 * countdownMs, formatArgs and the cellData layout table. Enter and exit steps come in pairs:
 * setups that call pushDepth are undone by popDepth, popPauseGame and popLock on exit or close.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.iap.IapManager;

// Menu event handlers of GameEngine; the helpers they call are declared in the class's other parts.
public final class GameEngine extends GLLib
{
    /**
     * Rows are written by the cheat "Get all items" action: column 0 holds a 1-based id, column 1
     * holds 2, and column 2 holds that id's field 17 from findItemField, all narrowed to byte.
     */
    private static byte[][] itemTable;
    /**
     * Milliseconds elapsed in the current phase of handleSlideAnimation; in phase 2 it counts down
     * instead.
     */
    private static int pendingTarget;
    /**
     * Phase of handleSlideAnimation: 0 slides in, 1 idles, 2 waits while pendingTarget counts
     * down, 3 slides out.
     */
    private static int pendingMode;
    /**
     * Remaining milliseconds of the vertical bounce in handleSlideAnimation; it only runs while
     * positive.
     */
    private static int bounceTimer;
    private static short[][] counters;
    private static int[][] friendStats;
    private static int[][] bonusValues;
    /**
     * Milliseconds since the previous frame; every per-frame timer here adds or subtracts it.
     */
    public static int frameDelta;
    private static int lastTime;
    private static int enteredAmount;
    /**
     * Rebuilt from string 1141 on the selection path of several handlers, but only when the
     * platform id is 18; a failed construction is ignored, so it may stay null or keep an older
     * value.
     */
    private static javax.microedition.b.a_2 connection;
    /**
     * Column 0 of rows 0 to 5 gets coin amounts and rows 6 to 11 get cash amounts when the
     * currency screen opens.
     */
    private static int[][] countTable;
    private static String currencyType;
    private static int comboCount2;
    private static int currentSlot;
    private static int[] flags;
    private static String titleText;
    private static ScrollGrid inputHandler;
    static int playerLevel;
    private static int pageType;
    private static int pageIndex;
    private static int bonusIndex;
    private static int lastItemId;
    private static int inputCount;
    /**
     * Digits typed on the currency screen; only the first inputCount entries are meaningful, and
     * the array length is the required digit count.
     */
    private static int[] inputDigits;
    private static boolean cashCheckPending;
    private static String currencySuffix;
    private static int actionState;
    private static int frameReleased;
    static int language;
    /**
     * Scratch argument array for replaceTokens; only slot 0 is written here, and it is overwritten
     * before each use.
     */
    private static String[] formatArgs;
    /**
     * Live layout table indexed by screen, cell and attribute; attributes 2 and 3 are written as
     * positions by the animations below.
     */
    static short[][][] cellData;
    /**
     * Resting layout values for the animated cells; handleSlideAnimation reads them as start and
     * end points and copies them back into cellData when a slide or bounce ends.
     */
    private static short[][][] animOrigins;
    private static int playerSide;
    static int selectedGroup;
    static int selectedSlot;
    private static boolean modeFirst;
    private static boolean modeSecond;
    private static int friendIndex;
    private static int modeCounter;
    /**
     * Shared millisecond counter that each screen resets to 0 on entry; only handleBonusEvent
     * advances it, up to 4000.
     */
    private static int countdownMs;

    /**
     * Shows the item at pageType and pageIndex. Event 0 copies grid columns 8, 9 and 10 into
     * fields of object 62 and the name from column 0 into its text, then fills the type-specific
     * rows. Event 5 with value 10 applies the menu, and event 1 opens screen 33.
     */
    private static void handleRewardEvent(int event, int value)
    {
        switch (event) {
            case 0:
                setSlotActive(indexOfSlot(currentSlot), true);
                // Columns 8, 9 and 10 of the item's row feed object fields 6, 7 and 9 below, in
                // that order.
                int itemQuantity = getGridIndex(pageType, pageIndex, 8);
                int cost = getGridIndex(pageType, pageIndex, 9);
                int iconIndex = getGridIndex(pageType, pageIndex, 10);
                int slugId = getGridIndex(pageType, pageIndex, 0);

                setObjectField(62, 1, 6, itemQuantity);
                setObjectField(62, 1, 7, cost);
                setObjectField(62, 1, 9, iconIndex);
                setLevelText(62, 7, getString(slugId, 0));

                // Each page type turns layers 3 to 5 on or off so that only the rows it fills in
                // text 8 and 9 are shown. Any other type leaves the layer flags as they were.
                switch (pageType) {
                    case 1 :
                        setLayerFlag(62, 4, true);
                        setLayerFlag(62, 5, true);
                        setLayerFlag(62, 3, true);

                        int power = getGridIndex(pageType, pageIndex, 15);
                        int duration = getGridIndex(pageType, pageIndex, 16);

                        setLevelText(62, 8, new StringBuffer().append(power).toString());
                        // A negative duration in column 16 falls back to 95 seconds; for example,
                        // -1 becomes 95 and formatTime receives 95000 ms.
                        if(duration < 0) {
                            duration = 95;
                        }

                        setLevelText(62, 9, new StringBuffer().append(formatTime(duration * 1000)).toString());
                        break;
                    case 2 :
                        setLayerFlag(62, 4, true);
                        setLayerFlag(62, 5, false);
                        setLayerFlag(62, 3, false);

                        int count = getGridIndex(pageType, pageIndex, 14);

                        setLevelText(62, 8, new StringBuffer().append(count).toString());
                        break;
                    case 3:
                        // Only type 3 sets field 7 of object 4, to 3, before showing all three
                        // layers.
                        setObjectField(62, 4, 7, 3);
                        setLayerFlag(62, 4, true);
                        setLayerFlag(62, 5, true);
                        setLayerFlag(62, 3, true);

                        int chance = getGridIndex(pageType, pageIndex, 14);
                        int item = getGridIndex(pageType, pageIndex, 15);

                        setLevelText(62, 8, new StringBuffer().append(chance).toString());

                        // The amount from column 15 is grouped with a no-break space as the
                        // separator and placed into template 1010 at its 'X' token, then shown
                        // with a leading minus sign.
                        String priceString = GLLib.formatWithSeparator(item, language, "\u00a0");
                        String format = getString(1010, 0);
                        formatArgs[0] = priceString;
                        String finalPrice = replaceTokens(format, formatArgs, 'X');
                        setLevelText(62, 9, new StringBuffer("-").append(finalPrice).toString());
                        break;

                    case 4 :
                        setLayerFlag(62, 4, true);
                        setLayerFlag(62, 5, false);
                        setLayerFlag(62, 3, false);

                        int chances = getGridIndex(pageType, pageIndex, 14);

                        setLevelText(62, 8, new StringBuffer().append(chances).toString());
                        break;
                }
                setObjectActive(62, 6, false);

                // Clears the shared countdown so no value left by a previous screen carries over.
                countdownMs = 0;
                break;
            case 5:
                if (GLLib.getPlatformId() == 18) {
                    try {
                        // The connection object is only rebuilt on platform 18, and any exception
                        // is swallowed so the selection is still handled.
                        connection = new javax.microedition.b.a_2(getString(1141, 0));
                    } catch (Exception e) {
                    }
                }

                if (value == 10) {
                    applyMenu();
                    queueEvent(41, false);
                }
                break;
            case 1:
                openScreen(33, false);
                break;
        }
    }

    /**
     * Stores the page first so that any later read of pageType and pageIndex, as in
     * handleRewardEvent, sees the new item, then refreshes slot 33.
     */
    private static void openPage(int type, int index)
    {
        pageType = type;
        pageIndex = index;
        refreshSlot(33, true, false, 0);
    }

    /**
     * Debug panel whose event 0 labels the buttons, and whose event 5 maps each button id to a
     * grant. Ids 9 to 17 add fixed amounts to stats 0, 1 and 2, and ids 18, 19 and 22 unlock,
     * queue or upgrade everything. Ids 23 to 26 jump into the shop for the target slot. Event 1
     * refreshes slot 39 and moves actionState from 0 to 2.
     */
    private static void handleCheatEvent(int event, int value)
    {
        switch (event) {
            case 0:
                setSlotActive(indexOfSlot(currentSlot), true);
                // The label cell numbers match the button ids handled below: cells 9, 10 and 11
                // are stat 0 (+100, +1000, +100000), cells 12 to 14 are stat 1, and cells 15 to 17
                // are stat 2.
                setLabel(24, 9, "+100");
                setLabel(24, 12, "+10");
                setLabel(24, 15, "+5");
                setLabel(24, 10, "+1000");
                setLabel(24, 13, "+50");
                setLabel(24, 16, "+20");
                setLabel(24, 11, "+100000");
                setLabel(24, 14, "+1000");
                setLabel(24, 17, "+40");
                setLabel(24, 18, "Unlock all");
                setLabel(24, 19, "Get all items");
                setLabel(24, 22, "MakeAllBestFriend");
                // Resets flag 39 and the message queue so the panel starts with no pending message
                // or action.
                flags[39] = 0;

                clearMessageQueue();
                actionState = 0;
                break;
            case 2:
                refreshRow(currentSlot, frameDelta);
                break;
            case 5:
                switch (value) {
                    case 8:
                        refreshSlot(39, false, false, 0);
                        break;
                    case 9:
                        applyStatChange(0, 100, true);
                        break;
                    case 10:
                        applyStatChange(0, 1000, true);
                        break;
                    case 11:
                        applyStatChange(0, 100000, true);
                        break;
                    case 12:
                        applyStatChange(1, 10, true);
                        break;
                    case 13:
                        applyStatChange(1, 50, true);
                        break;
                    case 14:
                        applyStatChange(1, 1000, true);
                        break;
                    case 15:
                        applyStatChange(2, 5, true);
                        break;
                    case 16:
                        applyStatChange(2, 20, true);
                        break;
                    case 17:
                        applyStatChange(2, 40, true);
                        break;
                    case 18:
                        // Calls clearMaxFlag on every cell of the counters grid, then sets entry
                        // 75 of the current tree's data to 10000.
                        for (int i = 0; i < counters.length; i++) {
                            for (int j = 0; j < counters[i].length; j++) {
                                clearMaxFlag(i, j);
                            }
                        }
                        getCurrentTree().data[75] = 10000;
                        break;
                    case 19:
                        // Queues only the cells that are neither pending nor already active, so
                        // running this twice does not queue anything a second time.
                        for (int i = 0; i < counters.length; i++) {
                            for (int j = 0; j < counters[i].length; j++) {
                                if (!hasPending(i, j) && !isActive(i, j)) {
                                    queueElement(i, j);
                                }
                            }
                        }
                        break;
                    case 22:
                        // Row i gets id i+1, so a table of 3 rows holds ids 1, 2 and 3, each with
                        // state 2 and its field 17 value.
                        for (int i = 0; i < itemTable.length; i++) {
                            itemTable[i][0] = (byte) (i + 1);
                            itemTable[i][1] = 2;
                            itemTable[i][2] = (byte) findItemField(itemTable[i][0], 17);
                        }
                        ChunkNode tree = getCurrentTree();
                        // Walks the tree down four levels: children of type 3 whose data[1] is 1,
                        // then their first child, then that node's type 4 children, then type 5
                        // children whose data[1] is 1. On each match, the first child gets data[3]
                        // = 2 and data[7] set to field 17 of its own data[1].
                        for (int i = 0; i < tree.childCount; i++) {
                            if (tree.children[i].type == 3 && tree.children[i].data[1] == 1) {
                                ChunkNode blueBalloon = tree.children[i].children[0];
                                for (int j = 0; j < blueBalloon.childCount; j++) {
                                    if (blueBalloon.children[j].type == 4) {
                                        ChunkNode inventoryNode = blueBalloon.children[j];
                                        for (int k = 0; k < inventoryNode.childCount; k++) {
                                            if (inventoryNode.children[k].type == 5 && inventoryNode.children[k].data[1] == 1) {
                                                inventoryNode.children[k].children[0].data[3] = 2;
                                                inventoryNode.children[k].children[0].data[7] = findItemField(inventoryNode.children[k].children[0].data[1], 17);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Persists the changed tree and item table; without it the upgrade would
                        // live only in memory.
                        saveStatusData();
                        break;
                    case 23:
                        // Cases 23 to 26 differ only in the last argument to enterShop (3, 2, 1,
                        // 0). Each stores the target's group and slot, and sets playerLevel from
                        // element 2 before entering the shop.
                        int[] p1 = findTargetSlot();
                        selectedGroup = p1[0];
                        selectedSlot = p1[1];
                        enterShop(playerLevel = p1[2], 3);
                        refreshSlot(39, false, false, 0);
                        break;
                    case 24:
                        int[] p2 = findTargetSlot();
                        selectedGroup = p2[0];
                        selectedSlot = p2[1];
                        enterShop(playerLevel = p2[2], 2);
                        refreshSlot(39, false, false, 0);
                        break;
                    case 25:
                        int[] p3 = findTargetSlot();
                        selectedGroup = p3[0];
                        selectedSlot = p3[1];
                        enterShop(playerLevel = p3[2], 1);
                        refreshSlot(39, false, false, 0);
                        break;
                    case 26:
                        int[] p4 = findTargetSlot();
                        selectedGroup = p4[0];
                        selectedSlot = p4[1];
                        enterShop(playerLevel = p4[2], 0);
                        refreshSlot(39, false, false, 0);
                        break;
                }
                break;
            case 1:
                refreshSlot(39, false, false, 0);
                popPauseGame();
                // Moves actionState from 0 to 2 on exit; any other state is kept.
                if (actionState == 0) {
                    actionState = 2;
                    break;
                }
                break;
        }
    }

    /**
     * Main menu. Event 0 cancels pending work, activates the slot, resets the message queue,
     * pushes depth, updates prices, resets the scroll grid and enables actor group 5. Event 1
     * reverses each of these steps.
     */
    private static void handleMainMenuEvent(int event, int value)
    {
        switch (event) {
            case 0:
                cancelPending(0);
                setSlotActive(indexOfSlot(currentSlot), true);
                setFlagBit2(indexOfSlot(currentSlot), true);
                clearMessageQueue();
                initMessageQueue();
                pushDepth();
                updatePriceLabels();
                inputHandler.reset();
                Actor.enableGroup(5);
                break;
            case 5:
                // While key 256 is held, whatever was chosen is treated as control 2, which queues
                // event 19 and closes the menu.
                switch (isKeyPressed(256) ? 2 : value) {
                    case 2:
                        queueEvent(19, false);
                        closeSlotById(currentSlot);
                        break;
                    case 22:
                        // Controls 22 and 23 pick an exchange by side. With playerSide 0 they pass
                        // 0 and 1; with any other side they pass 2 and 3.
                        tryExchange(playerSide != 0 ? 2 : 0);
                        break;
                    case 23:
                        int r = playerSide == 0 ? 1 : 3;
                        tryExchange(r);
                        break;
                }
                break;
            case 1:
                closeSlotById(currentSlot);
                popPauseGame();
                popLock();
                popDepth();
                Actor.disableGroup(5);
                break;
        }
    }

    /**
     * Bonus popup for bonusIndex. Event 0 shows an icon, title and two "+" amounts from
     * bonusValues. Event 2 opens screen 38 after 4000 ms or as soon as comboCount2 is not 1. Event
     * 1 launches coin and cash sprites for the amounts.
     */
    private static void handleBonusEvent(int event, int value)
    {
        switch (event) {
            case 0:
                setSlotActive(indexOfSlot(currentSlot), true);
                setObjectField(66, 2, 6, 7);

                // Maps bonusIndex 0 to 6 to the value written into field 7 of cell 2. Any other
                // index leaves -1; for example, index 3 gives 20.
                int size = -1;
                switch (bonusIndex) {
                    case 0:
                        size = 31;
                        break;
                    case 1:
                        size = 41;
                        break;
                    case 2:
                        size =38;
                        break;
                    case 3:
                        size = 20;
                        break;
                    case 4:
                        size = 39;
                        break;
                    case 5:
                        size = 42;
                        break;
                    case 6:
                        size = 40;
                        break;
                }

                setObjectField(66, 2, 7, size);
                // Title string ids start at 901, so bonusIndex 2 shows string 903. Column 1 of
                // bonusValues is the first amount and column 2 the second.
                setLevelText(66, 1, getString(bonusIndex + 901, 0));
                setLevelText(66, 5, new StringBuffer("+").append(bonusValues[bonusIndex][1]).toString());
                setLevelText(66, 6, new StringBuffer("+").append(bonusValues[bonusIndex][2]).toString());

                countdownMs = 0;
                break;
            case 2:
                // Adds frameDelta until at least 4000 ms have passed. At 60 ms per frame, that
                // takes 67 frames before screen 38 opens.
                if (countdownMs < 4000) {
                    countdownMs += frameDelta;
                } else {
                    openScreen(38, false);
                    resetInputState();
                }
                if (comboCount2 != 1) {
                    openScreen(38, false);
                    resetInputState();
                    break;
                }
                break;
            case 1:
                short x = cellData[66][0][2];
                short y = cellData[66][0][3];

                int coins = bonusValues[bonusIndex][1];
                int cash = bonusValues[bonusIndex][2];

                // Sprites start at the cell-0 position of screen 66, raised 50: coins 100 to the
                // right, cash 100 to the left. A zero or negative amount makes no sprite.
                if (coins > 0) {
                    Actor.createAnimatedSprite(1, 0, coins, x + 100, y - 50, 1000, 0, true, false);
                }

                if (cash > 0) {
                    Actor.createAnimatedSprite(1, 2, cash, x - 100, y - 50, 1000, 0, true, false);
                }
                bumpLoadCount();
                refreshCellLayout();
                break;
        }
    }

    /**
     * Friend card for friendIndex. Event 0 fills name text from string 877+friendIndex and
     * description text from 889+friendIndex, plus two numbers from friendStats columns 2 and 1.
     * Event 5 with value 14 closes the card and starts a mode. Event 1 refreshes slot 34 and pops
     * the pause, lock and depth pushed on entry.
     */
    private static void handleFriendEvent(int event, int value)
    {
        switch (event) {
            case 0:
                setSlotActive(indexOfSlot(currentSlot), true);
                setFlagBit2(indexOfSlot(currentSlot), true);
                clearMessageQueue();
                initMessageQueue();
                pushDepth();
                setLevelText(70, 4, getString(friendIndex + 877, 0));
                int maxEvo = friendStats[friendIndex][1];
                // Text 8 shows column 2 and text 9 shows column 1 of the friend's row, both passed
                // through formatNumber.
                setLevelText(70, 8, formatNumber(friendStats[friendIndex][2]));
                setLevelText(70, 9, formatNumber(maxEvo));
                setLevelText(70, 13, getString(friendIndex + 889, 0));
                setObjectState(70, 12, friendIndex);

                countdownMs = 0;
                break;
            case 5:
                if (GLLib.getPlatformId() == 18) {
                    try {
                        connection = new javax.microedition.b.a_2(getString(1141, 0));
                    } catch (Exception e) {
                    }
                }
                if (value == 14) {
                    // The timeout call is skipped when no connection object exists.
                    if (connection != null)
                        connection.setTimeout(-1);
                    closeSlotById(currentSlot);
                    queueEvent(41, false);
                    int selectedFriend = friendIndex;
                    // Queues events 41 and 15, then sets the mode flags to first on, second off
                    // and counter 1, so the next mode starts from its first step.
                    queueEvent(15, false);
                    modeFirst = true;
                    modeSecond = false;
                    modeCounter = 1;
                }
                break;
            case 1:
                refreshSlot(34, false, false, 0);
                popPauseGame();
                popLock();
                popDepth();
                break;
        }
    }

    /**
     * Level result screen. Here the first argument is the event code and the second is the chosen
     * control. Setup copies grid columns 8, 9 and 10 of page type 1, row lastItemId, into fields
     * 6, 7 and 9 of object 8 on screen 76, then pushes depth.
     */
    private static void handleLevelEvent(int action, int event)
    {
        switch (action) {
            case 0:
                // Object 6 is hidden and the countdown cleared before the layers refresh, so the
                // new screen starts with no leftover timer.
                setObjectActive(76, 6, false);
                countdownMs = 0;
                refreshLayers();

                int soundEffectId = getGridIndex(1, lastItemId, 8);
                int soundVolume = getGridIndex(1, lastItemId, 9);
                int soundPriority = getGridIndex(1, lastItemId, 10);

                setObjectField(76, 8, 6, soundEffectId);
                setObjectField(76, 8, 7, soundVolume);
                setObjectField(76, 8, 9, soundPriority);
                setSlotActive(indexOfSlot(currentSlot), true);
                setFlagBit2(indexOfSlot(currentSlot), true);
                queueEvent(34, false);
                clearMessageQueue();
                initMessageQueue();
                pushDepth();
                break;
            case 1:
                // Exit pops the pause, lock and depth pushed by case 0, then queues event 41.
                popPauseGame();
                popLock();
                popDepth();
                queueEvent(41, false);
                break;
            case 5:
                if (GLLib.getPlatformId() == 18) {
                    try {
                        connection = new javax.microedition.b.a_2(getString(1141, 0));
                    } catch (Exception e) {
                    }
                }
                // Only control 9 closes the slot; other controls are ignored here.
                if (event == 9)
                    closeSlotById(currentSlot);
                break;
        }
    }

    /**
     * Confirmation dialog whose text and icon depend on entry 77 of the current tree's data. Event
     * 0 pushes depth twice, and control 8 on event 5 pops it twice, along with the pause and lock.
     */
    private static void handleConfirmEvent(int event, int value)
    {
        switch (event) {
            case 0:
                queueEvent(33, false);
                refreshLayers();
                setSlotActive(indexOfSlot(currentSlot), true);
                setFlagBit2(indexOfSlot(currentSlot), true);
                queueEvent(33, false);
                pushDepth();
                clearMessageQueue();
                pushDepth();
                initMessageQueue();
                ChunkNode dialogueNode = getCurrentTree();
                // Value 3 selects string 309 and icon 64, value 4 selects string 310 and icon 65;
                // any other value leaves cells 9 and 11 as they were.
                if (dialogueNode.data[77] == 3) {
                    setLevelText(77, 11, getString(309, 0));
                    setObjectField(77, 9, 6, 7);
                    setObjectField(77, 9, 7, 64);
                    setObjectField(77, 9, 9, 1);
                } else if (dialogueNode.data[77] == 4) {
                    setLevelText(77, 11, getString(310, 0));
                    setObjectField(77, 9, 6, 7);
                    setObjectField(77, 9, 7, 65);
                    setObjectField(77, 9, 9, 1);
                }
                break;
            case 5:
                if (GLLib.getPlatformId() == 18) {
                    try {
                        connection = new javax.microedition.b.a_2(getString(1141, 0));
                    } catch (Exception e) {
                    }
                }
                switch (value) {
                    case 8:
                        // Closing pops depth twice to match the two pushDepth calls made on entry;
                        // one pop would leave a level behind.
                        closeSlotById(currentSlot);
                        popDepth();
                        popPauseGame();
                        popDepth();
                        popLock();
                        queueEvent(41, false);
                        resetInputState();
                        break;
                }
                break;
        }
    }

    /**
     * Slides two cells of screen 79 in from 600 pixels to the left over 800 ms. It then idles with
     * an optional bounce, and later slides them back out and refreshes slot 50. Event 0 resets the
     * phase and timer; event 2 advances them.
     */
    private static void handleSlideAnimation(int event, int value)
    {
        if (event == 0) {
            pendingMode = 0;
            pendingTarget = 0;
        }
        if (event == 2) {
            switch (pendingMode) {
                case 0:
                    if (pendingTarget < 800) {
                        // Progress is scaled to 0 to 256; for example, 400 ms gives (400 << 8) /
                        // 800 = 128, halfway. The control point is the midpoint of start and end
                        // at the same height, so the path stays horizontal.
                        int percentage = ((pendingTarget += frameDelta) << 8) / 800;
                        short firstX = animOrigins[79][0][2];
                        int startX = firstX - 600;
                        short firstY = animOrigins[79][0][3];
                        GLLib.quadBezier(startX, firstY, (firstX + startX) / 2, firstY, firstX, firstY, percentage);
                        cellData[79][0][2] = (short) GLLib.bezierOutA;
                        cellData[79][0][3] = (short) GLLib.bezierOutA;

                        short secondX = animOrigins[79][1][2];
                        int startX2 = secondX - 600;
                        short secondY = animOrigins[79][1][3];
                        GLLib.quadBezier(startX2, secondY, (secondX + startX2) / 2, secondY, secondX, secondY, percentage);
                        cellData[79][1][2] = (short) GLLib.bezierOutA;
                        cellData[79][1][3] = (short) GLLib.bezierOutA;
                        return;
                    }
                    // After 800 ms the cells snap exactly to their resting layout and the phase
                    // becomes idle, so no rounding remains from the last curve step.
                    pendingTarget = 0;
                    pendingMode = 1;
                    cellData[79][0][2] = animOrigins[79][0][2];
                    cellData[79][0][3] = animOrigins[79][0][3];
                    cellData[79][1][2] = animOrigins[79][1][2];
                    cellData[79][1][3] = animOrigins[79][1][3];
                    return;
                case 1:
                    break;
                case 2:
                    // Phase 2 counts pendingTarget down by frameDelta; once it drops below 0, the
                    // slide-out phase 3 starts with a fresh timer.
                    if (pendingTarget < 0) {
                        pendingTarget = 0;
                        pendingMode = 3;
                        return;
                    }
                    pendingTarget -= frameDelta;
                    break;
                case 3:
                    if (pendingTarget < 800) {
                        // Mirror of the slide-in: the curve starts at the resting position and
                        // ends 600 pixels to the left, with the same 0 to 256 progress scale.
                        int percentage = ((pendingTarget += frameDelta) << 8) / 800;
                        short firstX = animOrigins[79][0][2];
                        int endX = firstX - 600;
                        short firstY = animOrigins[79][0][3];
                        GLLib.quadBezier(firstX, firstY, (endX + firstX) / 2, firstY, endX, firstY, percentage);
                        cellData[79][0][2] = (short) GLLib.bezierOutB;
                        cellData[79][0][3] = (short) GLLib.bezierOutB;

                        short secondX = animOrigins[79][1][2];
                        int endX2 = secondX - 600;
                        short secondY = animOrigins[79][1][3];
                        GLLib.quadBezier(secondX, secondY, (endX2 + secondX) / 2, secondY, endX2, secondY, percentage);
                        cellData[79][1][2] = (short) GLLib.bezierOutB;
                        cellData[79][1][3] = (short) GLLib.bezierOutB;
                        return;
                    }
                    // When the slide-out finishes, the phase returns to idle and slot 50 is
                    // refreshed.
                    pendingTarget = 0;
                    pendingMode = 1;
                    refreshSlot(50, false, false, 0);
                    return;
                default:
                    return;
            }
            // Offset both sprites vertically while the bounce timer runs.
            if (bounceTimer > 0) {
                bounceTimer -= frameDelta;
                int startTime = GLLib.animStartTime;
                // Scales the wave value by 1280 and divides by 65536 in two rounded steps of 256.
                // For example, a wave value of 256 gives (327680 + 128) >> 8 = 1280, then (1280 +
                // 128) >> 8 = 5 pixels.
                int bounceIt = (int) (GLLib.waveValue(GLLib.animCurrentTime - startTime) * 1280L + 128L >> 8) + 128 >> 8;
                cellData[79][0][3] = (short) (animOrigins[79][0][3] + bounceIt);
                cellData[79][1][3] = (short) (bounceIt + animOrigins[79][1][3]);
                // When the bounce time runs out, cell 0 is put back at its resting position.
                if (bounceTimer < 0) {
                    cellData[79][0][2] = animOrigins[79][0][2];
                    cellData[79][0][3] = animOrigins[79][0][3];
                }
            }
        }
    }

    /**
     * Currency entry screen. Event 0 builds the title, loads coin and cash amounts and clears the
     * digits. Event 2 redraws one text per digit slot. Event 5 handles the digit keys 7 to 16,
     * clear, backspace, submit and the purchase buttons.
     */
    private static void handleCurrencyEvent(int event, int value)
    {
        switch (event) {
            case 0:
                setSlotActive(19, true);
                setFlagBit2(19, true);
                inputCount = 0;
                boolean isCash = currencyType.equals("Cash");

                // When the cash tag of tier 0 equals "cc_2d", or a cash check is pending, label 3
                // shows string 992 and cell 4 is hidden.
                if ((GLLib.getCurrencyTag(0, "Cash") != null && GLLib.getCurrencyTag(0, "Cash").equals("cc_2d")) || cashCheckPending) {
                    setLabel(19, 3, getString(992, 0));
                    setCellVisible(19, 4, false);
                }

                String inputTemplate = getString(932, 0);
                // Slot 0 of the template is string 74 for "Cash" and 72 for any other currency
                // type; '%' marks the token in template 932.
                formatArgs[0] = getString(isCash ? 74 : 72, 0);
                String title = replaceTokens(inputTemplate, formatArgs, '%');
                setLevelText(19, 2, title);
                // Indices 0 to 5 read coin tiers 0 to 5 and indices 6 to 11 read cash tiers 0 to
                // 5; for example, i = 8 stores cash tier 2. The amounts are narrowed to int.
                for (int i = 0; i < 12; i++) {
                    if (i < 6) {
                        countTable[i][0] = (int) GLLib.getCurrencyAmount(i + 0, "Coin");
                        GLLib.debugLog(" Virtual Currency coin : " + i + " : " + countTable[i][0]);
                    } else {
                        countTable[i][0] = (int) GLLib.getCurrencyAmount(i - 6 + 0, "Cash");
                        GLLib.debugLog(" Virtual Currency cash : " + (i - 6) + " : " + countTable[i][0]);
                    }
                }
                break;

            case 2:
                for (int i = 0; i < inputDigits.length; i++) {
                    String s = "-";
                    // Typed slots show their digit and the rest show "-"; for example, three
                    // digits 4, 0 and 7 in a five-slot field show 4, 0, 7, -, -.
                    if (i < inputCount) {
                        s = new StringBuffer().append(inputDigits[i]).toString();
                    }
                    setLevelText(19, i + 24, s);
                }

                // Field 8 of cell 5 is 0 while fewer than five digits are typed and 19 from five
                // on.
                int iconIndex = inputCount < 5 ? 0 : 19;
                setObjectField(19, 5, 8, iconIndex);
                break;

            case 5:
                // Key 256 turns any choice into control 6 and clears frameReleased.
                if (isKeyPressed(256)) {
                    value = 6;
                    frameReleased = 0;
                }

                switch (value) {
                    case 3: {
                        // Without the cash tag and with no pending check, string 935 is shown. In
                        // billing mode 7, string 1155 is shown instead, with currencySuffix in
                        // place of "_PRICE". Otherwise string 993 is shown.
                        if (!(GLLib.getCurrencyTag(0, "Cash") != null && GLLib.getCurrencyTag(0, "Cash").equals("cc_2d"))
                                && !cashCheckPending) {
                            String c = getString(935, 0);
                            String message = IapManager.getBillingMode() == 7
                                    ? replaceText(getString(1155, 0), "_PRICE", currencySuffix) : c;
                            resetDialogs();
                            showMessageAlt(2, message, 22, true);
                            break;
                        }
                        String failedCash = getString(993, 0);
                        resetDialogs();
                        showMessageAlt(2, failedCash, 27, true);
                        break;
                    }
                    case 4: {
                        String failedCash = getString(993, 0);
                        resetDialogs();
                        showMessageAlt(2, failedCash, 27, true);
                        break;
                    }
                    case 5: {
                        // The amount is built only when every digit slot is filled; otherwise
                        // message 971 is shown and event 66 is queued.
                        if (inputCount < inputDigits.length) {
                            showMessage(0, getString(971, 0));
                            queueEvent(66, false);
                            break;
                        }
                        int result = 0;
                        // Builds the number from left to right; for example, digits 3, 0 and 5
                        // give ((0*10+3)*10+0)*10+5 = 305.
                        for (int i = 0; i < inputCount; i++) {
                            result = result * 10 + inputDigits[i];
                        }
                        enteredAmount = result;
                        break;
                    }
                    case 6:
                        showMessageAlt(2, getString(935, 0), 25, true);
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16: {
                        // Controls 7 to 16 stand for digits 0 to 9, so control 12 types 5. Once
                        // the field is full, message 949 is shown instead.
                        int v = value - 7;
                        if (inputCount < inputDigits.length) {
                            inputDigits[inputCount] = v;
                            inputCount++;
                            break;
                        }
                        showMessage(0, getString(949, 0));
                        queueEvent(66, false);
                        break;
                    }
                    case 17:
                        // Clear (17) and backspace (18) work only when at least one digit exists;
                        // on an empty field both show message 950 and queue event 66.
                        if (inputCount > 0) {
                            inputCount = 0;
                            break;
                        }
                        showMessage(0, getString(950, 0));
                        queueEvent(66, false);
                        break;
                    case 18:
                        if (inputCount > 0) {
                            inputCount--;
                            break;
                        }
                        showMessage(0, getString(950, 0));
                        queueEvent(66, false);
                        break;
                }
                break;
        }
    }

    /**
     * Prompt on screen 17 with titleText. Event 0 activates the slot and resets the message queue;
     * event 1 pops the pause and lock. Event 5 handles control 3, which shows message 993, and
     * control 4, which closes the prompt and calls cancelIap.
     */
    private static void handleHelpEvent(int event, int value)
    {
        if (event == 0) {
            setSlotActive(indexOfSlot(currentSlot), true);
            setFlagBit2(indexOfSlot(currentSlot), true);
            setLevelText(17, 2, titleText);
            queueEvent(18, false);
            clearMessageQueue();
            initMessageQueue();
        }
        if (event == 1) {
            popPauseGame();
            popLock();
        }
        if (event == 5) {
            // Key 256 acts as control 4, so backing out always cancels the purchase.
            if (isKeyPressed(256)) {
                value = 4;
                frameReleased = 0;
            }
            switch (value) {
                case 3:
                    refreshSlot(16, false, false, 0);
                    showMessageAlt(2, getString(993, 0), 27, true);
                    break;
                case 4:
                    queueEvent(19, false);
                    closeSlotById(currentSlot);
                    refreshSlot(16, false, false, 0);
                    cancelIap();
                    break;
            }
            // Any non-negative control clears the input state, so one press is not handled twice.
            if (value >= 0) {
                resetInputState();
            }
        }
    }

    /**
     * Same pattern as handleHelpEvent, on screen 78 and with no key 256 override. Control 4
     * returns to slot 19, and control 5 queues event 19 and closes the menu.
     */
    private static void handlePurchaseMenuEvent(int event, int value)
    {
        if (event == 0) {
            setSlotActive(indexOfSlot(currentSlot), true);
            setFlagBit2(indexOfSlot(currentSlot), true);
            setLevelText(78, 2, titleText);
            queueEvent(18, false);
            clearMessageQueue();
            initMessageQueue();
        }
        if (event == 1) {
            popPauseGame();
            popLock();
        }
        if (event == 5) {
            switch (value) {
                case 3:
                    showMessageAlt(2, getString(993, 0), 28, true);
                    break;
                case 4:
                    closeSlotById(currentSlot);
                    refreshSlot(19, true, false, 0);
                    break;
                case 5:
                    queueEvent(19, false);
                    closeSlotById(currentSlot);
                    break;
            }
            if (value >= 0) {
                resetInputState();
            }
        }
    }

    /**
     * Exit prompt. Key 256 counts as control 6, which queues event 19, dispatches event 16 and
     * calls cancelIap. Control 5 sends a minimize request, and control 4 swaps slot 18 for slot
     * 19.
     */
    private static void handleExitEvent(int event, int value)
    {
        if (event == 5) {
            if (isKeyPressed(256)) {
                value = 6;
                frameReleased = 0;
            }
            switch (value) {
                case 4:
                    refreshSlot(18, false, false, 0);
                    refreshSlot(19, true, false, 0);
                    break;
                case 5:
                    sendMessage("MIDlet://minimize");
                    break;
                case 6:
                    queueEvent(19, false);
                    dispatchEvent(16, 1, 0);
                    cancelIap();
                    break;
            }
        }
        // Leaving refreshes slot 18 with its flag off, whichever control was chosen.
        if (event == 1) {
            refreshSlot(18, false, false, 0);
        }
    }

}
