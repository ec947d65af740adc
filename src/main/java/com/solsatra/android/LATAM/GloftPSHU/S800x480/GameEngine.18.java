/*
 * Runs the per-frame logic of a timed four-button choice stage, and fills in the shop item list,
 * price and stats labels, saved pet status and floating combo points. Every timed handler adds
 * frameDelta to the shared countdownMs and compares it with fixed limits or with cells of
 * costTable. When a limit is reached, the handler calls changeState. The stage handlers read the
 * same stageLayout row, picked by purchaseCount, and walk its entries with selectedIndex.
 * frameDelta must hold the elapsed milliseconds before any handler runs, because all timers,
 * sprite animations and combo movement advance by it.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import android.os.Build;

import com.solsatra.android2d.web.WebLauncher;

/**
 * Stage, shop, pet and combo update logic of the game engine.
 */
public final class GameEngine extends GLLib
{
    // Static persistent state

    public static int frameDelta;

    /**
     * Set once the current stageLayout entry has been resolved, so advanceStage does not call
     * resetShopState twice for the same entry; it is cleared when selectedIndex moves on.
     */
    private static boolean isConfirmed;

    /**
     * mapLayer counts milliseconds since the last button press in runChoiceStage; delayCounter and
     * delayTarget drive the release timeout in updateTimeout.
     */
    private static int mapLayer, delayCounter, delayTarget;

    private static boolean hintShown, isDelayed;

    private static int achievementCount;

    /**
     * Indexed tuning cells; costTable[61][0] is the advanceStage length and costTable[62][0] the
     * runChoiceStage length, both in the same milliseconds as countdownMs.
     */
    static int[][] costTable;

    private static ParticleEmitter pendingPet;

    private static String[] itemNames;

    private static int[][] cellFlags;

    private static int[] levelIds;

    /**
     * Each row holds entries of three ints: start time, hover time and a choice index from 0 to 3;
     * the number of entries is length / 3.
     */
    private static int[][] stageLayout;

    private static int purchaseCount;

    /**
     * countdownMs is the shared stage clock; the map fields hold the current entry's values, which
     * advanceStage reloads from stageLayout on every call.
     */
    private static int mapCursorX, mapCursorY, mapTargetX, mapTargetY, countdownMs;

    static Actor[] actors;

    static short[][][] cellData;

    static int language;

    // Static persistent state

    private static int tileHover;

    /**
     * choice1Active to choice4Active keep a lane's effects drawn by updateLaneEffects after
     * advanceStage activates it, even when its button is not held.
     */
    private static boolean choiceMade, choice1Active, choice2Active, choice3Active, choice4Active;

    private static boolean hasPendingPet;

    private static Sprite laneOneGlow;

    private static Sprite laneTwoGlow;

    private static Sprite laneThreeGlow;

    private static Sprite laneFourGlow;

    private static Sprite equipSlot0;

    private static Sprite equipSlot1;

    private static Sprite equipSlot2;

    private static Sprite equipSlot3;

    private static Sprite comboBar;

    private static boolean btn1Down, btn1WasDown, btn2Down, btn2WasDown, btn3Down, btn3WasDown, btn4Down, btn4WasDown;

    /**
     * Parallel arrays for 30 floating combo points; comboActive is a remaining lifetime in
     * milliseconds and counts as live while above zero.
     */
    private static int[] comboActive, comboDelay, comboX, comboY, comboDx, comboDy;

    /**
     * firstAffordable is the first shop row whose count exceeds pendingCost; refreshItemRows sets
     * it at most once, and it needs firstAffordable at -1 and pendingCost non-zero first.
     */
    private static int firstAffordable, pendingCost, affordableCount;

    private static int[] rowPositions;

    private static int[][] achievementSlots;

    private static int modeFlag;

    private static int activeLayer;

    private static int selectedIndex;

    private static int[][] achievementRows1;

    private static int playerSide;

    private static int[][] countTable;

    private static ChunkNode primaryTree;

    private static byte[][] itemTable;

    private static boolean billingPending;

    private static int billingStatus;

    private static String currencyType;
    private static String[] formatArgs;

    private static int[] coinPrices;

    private static int[][] priceTable;

    /**
     * Plays the current entry in sequence: inside its window the entry's button is activated once,
     * then after hovering for the entry's hover time the shop state is reset for that choice.
     */
    private static void advanceStage()
    {
        countdownMs += frameDelta;
        // Once the whole stage time has passed, the current entry's choice, shifted to the range 1
        // to 4, resets the shop state and the state moves on to 2.
        if (countdownMs >= costTable[61][0])
        {
            mapTargetX = stageLayout[purchaseCount][selectedIndex * 3 + 2] + 1;
            resetShopState(mapTargetX);
            isConfirmed = true;
            changeState(2);
            return;
        }
        mapCursorX = stageLayout[purchaseCount][selectedIndex * 3];
        mapCursorY = stageLayout[purchaseCount][selectedIndex * 3 + 1];
        mapTargetX = stageLayout[purchaseCount][selectedIndex * 3 + 2];

        // The window of an entry ends at the next entry's start time, or at the stage end for the
        // last entry. For example, with entries {0,400,2} and {900,300,0}, entry 0 lasts from 0 to
        // 900 ms.
        if (selectedIndex < stageLayout[purchaseCount].length / 3 - 1)
        {
            mapTargetY = stageLayout[purchaseCount][(selectedIndex + 1) * 3];
        }
        else
        {
            mapTargetY = costTable[61][0];
        }

        if (mapCursorX <= countdownMs && mapTargetY > countdownMs)
        {
            // Equivalent to choiceMade || isConfirmed; while neither is set, the else branch
            // activates a lane instead of timing the hover.
            if (!(!choiceMade && !isConfirmed))
            {
                tileHover += frameDelta;
                if (tileHover >= mapCursorY && !isConfirmed)
                {
                    // Incrementing here does not accumulate, because mapTargetX is reloaded from
                    // the table at the start of every call.
                    mapTargetX++;
                    resetShopState(mapTargetX);
                    isConfirmed = true;
                }
            }
            else
            {
                // Turns the 0-based choice into the 1-based object id, so choice 2 enables object
                // 3 of group 75 and queues event 60.
                int choice = ++mapTargetX;
                cancelPending(0);
                setObjectVisible(75, choice, true);
                setObjectEnabled(75, choice, true);
                switch (choice)
                {
                case 1:
                    queueEvent(58, false);
                    choiceMade = true;
                    choice1Active = true;
                    break;

                case 2:
                    queueEvent(59, false);
                    choiceMade = true;
                    choice2Active = true;
                    break;

                case 3:
                    queueEvent(60, false);
                    choiceMade = true;
                    choice3Active = true;
                    break;

                case 4:
                    queueEvent(61, false);
                    choiceMade = true;
                    choice4Active = true;
                    break;
                }
                tileHover = 0;
            }
        }

        // When the clock passes the window end, the next entry becomes current, and isConfirmed is
        // cleared so that entry can be resolved.
        if (mapTargetY <= countdownMs)
        {
            selectedIndex++;
            isConfirmed = false;
        }
    }

    /**
     * Waits only 10 ms of accumulated frame time before moving to state 3.
     */
    private static void waitBeforeStart()
    {
        countdownMs += frameDelta;
        if (countdownMs >= 10)
        {
            changeState(3);
        }
    }

    /**
     * The player must release the button that matches the current entry's choice. A correct
     * release queues that lane's event and advances the entry, a wrong one switches to state 6,
     * and a timeout decides from the buttons still held.
     */
    private static void runChoiceStage()
    {
        boolean gotoNext = false;
        boolean gotoNextSub = false;

        countdownMs += frameDelta;

        // The label shows the remaining time, costTable[62][0] minus the elapsed time.
        setLevelText(75, 8, formatTime(costTable[62][0] - countdownMs));

        if (countdownMs >= 1500)
        {
            setObjectActive(75, 6, false);
            setLayerFlag(75, 5, false);
        }

        // Runs before the buttons are sampled so that an expired delay is cancelled in this frame.
        updateTimeout();

        btn1Down = isLocked(75, 1);
        btn2Down = isLocked(75, 2);
        btn3Down = isLocked(75, 3);
        btn4Down = isLocked(75, 4);

        // Press and release are found by comparing each button with its value from the previous
        // frame. A press restarts mapLayer at zero, and a release counts only if the button was
        // held for at least 30 ms.
        if (btn1Down && !btn1WasDown)
        {
            mapLayer = 0;
            setDelay(1);
        }

        if (btn1WasDown && !btn1Down)
        {
            if (mapLayer >= 30)
            {
                mapTargetX = stageLayout[purchaseCount][selectedIndex * 3 + 2];
                if (mapTargetX == 0)
                {
                    queueEvent(58, false);
                    gotoNext = true;
                }
                else
                {
                    gotoNextSub = true;
                }
            }
        }

        if (btn2Down && !btn2WasDown)
        {
            mapLayer = 0;
            setDelay(2);
        }

        if (btn2WasDown && !btn2Down)
        {
            if (mapLayer >= 30)
            {
                mapTargetX = stageLayout[purchaseCount][selectedIndex * 3 + 2];
                if (mapTargetX == 1)
                {
                    queueEvent(59, false);
                    gotoNext = true;
                }
                else
                {
                    gotoNextSub = true;
                }
            }
        }

        if (btn3Down && !btn3WasDown)
        {
            mapLayer = 0;
            setDelay(3);
        }

        if (btn3WasDown && !btn3Down)
        {
            if (mapLayer >= 30)
            {
                mapTargetX = stageLayout[purchaseCount][selectedIndex * 3 + 2];
                if (mapTargetX == 2)
                {
                    queueEvent(60, false);
                    gotoNext = true;
                }
                else
                {
                    gotoNextSub = true;
                }
            }
        }

        if (btn4Down && !btn4WasDown)
        {
            mapLayer = 0;
            setDelay(4);
        }

        if (btn4WasDown && !btn4Down)
        {
            if (mapLayer >= 30)
            {
                mapTargetX = stageLayout[purchaseCount][selectedIndex * 3 + 2];
                if (mapTargetX == 3)
                {
                    queueEvent(61, false);
                    gotoNext = true;
                }
                else
                {
                    gotoNextSub = true;
                }
            }
        }

        // The hold timer advances after the release checks, so a release on the frame right after
        // a press sees the time accumulated by then.
        mapLayer += frameDelta;

        btn1WasDown = btn1Down;
        btn2WasDown = btn2Down;
        btn3WasDown = btn3Down;
        btn4WasDown = btn4Down;

        // State 6 is requested first. If the same frame also finishes the last entry, the state 5
        // request comes after it.
        if (gotoNextSub)
        {
            changeState(6);
        }
        // Thanks to the short-circuit &&, selectedIndex only advances on a correct release.
        // Passing the last entry counts a completion in actors[0].attrs[1] and fires trigger 45
        // with the level id plus one.
        if (gotoNext && ++selectedIndex >= stageLayout[purchaseCount].length / 3)
        {
            actors[0].attrs[1]++;
            fireTriggers(45, levelIds[purchaseCount] + 1, -1, -1);
            changeState(5);
        }

        if (countdownMs >= costTable[62][0])
        {
            mapTargetX = stageLayout[purchaseCount][selectedIndex * 3 + 2];
            // At timeout, the stage counts as won only when the button for the current entry's
            // choice is still held and that entry is the last one; any other case goes to state 6.
            if ((mapTargetX == 0 && btn1Down && selectedIndex + 1 >= stageLayout[purchaseCount].length / 3) || (mapTargetX == 1
                    && btn2Down && selectedIndex + 1 >= stageLayout[purchaseCount].length / 3) || (mapTargetX == 2 && btn3Down
                    && selectedIndex + 1 >= stageLayout[purchaseCount].length / 3) || (mapTargetX == 3 && btn4Down
                    && selectedIndex + 1 >= stageLayout[purchaseCount].length / 3))
            {
                actors[0].attrs[1]++;
                fireTriggers(45, levelIds[purchaseCount] + 1, -1, -1);
                changeState(5);
            }
            else
            {
                changeState(6);
            }
        }
    }

    /**
     * Shows the combo bar animation, queues hint event 21 once after one second, and after two
     * seconds goes to state 4 when every stageLayout row has been used or back to state 0
     * otherwise.
     */
    private static void runTimedStage()
    {
        countdownMs += frameDelta;
        comboBar.advanceFrame(frameDelta);
        updateTimeout();

        if (countdownMs >= 1000)
        {
            // hintShown keeps the event from being queued again on later frames past 1000 ms.
            if (!hintShown)
            {
                hintShown = true;
                queueEvent(21, false);
            }
        }

        if (countdownMs >= 2000)
        {
            if (purchaseCount == stageLayout.length)
            {
                changeState(4);
            }
            else
            {
                changeState(0);
            }
        }
    }

    /**
     * Same end-of-stage branch as runTimedStage, after 1500 ms and with no hint or bar animation.
     */
    private static void runTimedEnd()
    {
        countdownMs += frameDelta;
        updateTimeout();

        if (countdownMs >= 1500)
        {
            if (purchaseCount == stageLayout.length)
            {
                changeState(4);
            }
            else
            {
                changeState(0);
            }
        }
    }

    /**
     * Draws the glow and equipment sprites for each lane whose button is held or which
     * advanceStage marked active. The animation advances before painting, so frames match the
     * elapsed time.
     */
    private static void updateLaneEffects()
    {
        if (isLocked(75, 1) || choice1Active)
        {
            laneOneGlow.advanceFrame(frameDelta);
            equipSlot0.advanceFrame(frameDelta);
            laneOneGlow.paint();
            equipSlot0.paint();
        }
        if (isLocked(75, 2) || choice2Active)
        {
            laneTwoGlow.advanceFrame(frameDelta);
            equipSlot1.advanceFrame(frameDelta);
            laneTwoGlow.paint();
            equipSlot1.paint();
        }
        if (isLocked(75, 3) || choice3Active)
        {
            laneThreeGlow.advanceFrame(frameDelta);
            equipSlot2.advanceFrame(frameDelta);
            laneThreeGlow.paint();
            equipSlot2.paint();
        }
        if (isLocked(75, 4) || choice4Active)
        {
            laneFourGlow.advanceFrame(frameDelta);
            equipSlot3.advanceFrame(frameDelta);
            laneFourGlow.paint();
            equipSlot3.paint();
        }
    }

    private static void updateTimeout()
    {
        // Because of short-circuit evaluation, delayCounter grows only while a delay is pending.
        // The pending action is cancelled once more than 1000 ms have passed and the button for
        // delayTarget is no longer held.
        if (isDelayed && (delayCounter += frameDelta) > 1000 && !isLocked(75, delayTarget))
        {
            cancelPending(0);
            isDelayed = false;
        }
    }

    /**
     * Returns a copy of the first four values of the front queue row, taken before the shift,
     * because the shift replaces row 0's reference.
     */
    private static int[] popComboQueue()
    {
        int[] slot = {achievementSlots[0][0], achievementSlots[0][1], achievementSlots[0][2], achievementSlots[0][3]};
        // Rows move forward by reference; achievementCount is decremented without checking for
        // zero.
        for (int i = 1; i < achievementSlots.length; i++)
        {
            achievementSlots[i - 1] = achievementSlots[i];
        }
        achievementCount--;
        return slot;
    }

    private static void clearMessage()
    {
        showMessage(30, "");
    }

    /**
     * Clears slot 22, the layer flag in cell 9 and the pending pet together, so no pet reference
     * outlives its flag.
     */
    private static void resetPending()
    {
        refreshSlot(22, false, false, 0);
        cellFlags[activeLayer][9] = 0;
        hasPendingPet = false;
        pendingPet = null;
    }

    /**
     * Fills the stats and price labels of group 25. playerSide 0 uses price rows 0 and 1; any
     * other value uses rows 2 and 3 and swaps the images and texts. For side 1, the left row is 2,
     * the cash image is 0 and the texts are 43 and 44.
     */
    private static void updatePriceLabels()
    {
        int leftIdx = playerSide == 0 ? 0 : 2;
        int rightIdx = playerSide == 0 ? 1 : 3;
        int cashImg = playerSide == 0 ? 2 : 0;

        int cashTextAbove = playerSide == 0 ? 45 : 43;
        int cashTextBelow = playerSide == 0 ? 46 : 44;

        String titleText = getString(playerSide == 0 ? 72 : 74, 0);
        String descText = getString(playerSide == 0 ? 74 : 72, 0);

        int cposLeft = playerSide == 0 ? 1 : 0;
        int cposRight = playerSide == 0 ? 0 : 1;

        // Column 1 of a price row goes to the left label and column 0 to the right one, each
        // formatted for its side's position.
        String str_pclh = formatCountLabel(priceTable[leftIdx][1], cposLeft);
        String str_pcrh = formatCountLabel(priceTable[leftIdx][0], cposRight);
        String str_wclh = formatCountLabel(priceTable[rightIdx][1], cposLeft);
        String str_wcrh = formatCountLabel(priceTable[rightIdx][0], cposRight);

        setLevelText(25, 5, formatNumber(getStatValue(0), language, "\u00a0"));
        setLevelText(25, 8, formatNumber(getStatValue(1), language, "\u00a0"));
        setObjectState(25, 10, cashImg);
        setLevelText(25, 11, descText);
        setLevelText(25, 15, str_pclh);
        setObjectState(25, 16, cashTextAbove);
        setLevelText(25, 17, str_pcrh);
        setLevelText(25, 19, str_wclh);
        setObjectState(25, 20, cashTextBelow);
        setLevelText(25, 21, str_wcrh);
    }

    private static void showResults()
    {
        refreshSlot(38, false, false, 0);
    }

    /**
     * Counts the shop rows that can be shown and fills up to six on-screen rows. Each row uses 13
     * consecutive element ids starting at 3 + 13 * i, so row 2 starts at element 29.
     */
    private static void refreshItemRows()
    {
        affordableCount = 0;
        for (int i = 0; i < itemNames.length; i++)
        {
            // Items without a name only count when the cash setting is "cc_2d"
            if (!(isEmptyString(itemNames[i]) || itemNames[i].equals(" "))
                    || ((GloftPSHU.engine.readValue(0, "Cash") != null) && (GloftPSHU.engine.readValue(0, "Cash").equals("cc_2d"))))
            {
                // countTable has six rows for each currency: coin rows start at 0 and the other
                // currency's rows at 6. A row counts only if its amount is positive.
                if (countTable[currencyType == "Coin" ? i : i + 6][0] > 0)
                {
                    affordableCount++;
                }
            }
            rowPositions[i] = 3 + i * 13;
        }

        if ((GloftPSHU.engine.readValue(0, currencyType) != null) && (GloftPSHU.engine.readValue(0, currencyType).equals("cc_2d")))
        {
            // With the cc_2d setting for this currency, the last cell of layer 14 is hidden.
            setCellVisible(14, cellData[14].length - 1, false);
        }

        for (int i = 0; i < 6; ++i)
        {
            // Only the first affordableCount rows are visible; the data for on-screen row i comes
            // from findPageIndex(i), not from i itself.
            boolean v = i < affordableCount;
            setLayerFlag(14, 3 + 13 * i, v);
            setCellVisible(14, 9 + 13 * i, v);
            setLayerFlag(14, 4 + 13 * i, v);
            setLayerFlag(14, 8 + 13 * i, v);
            setObjectActive(14, 5 + 13 * i, v);
            setObjectActive(14, 6 + 13 * i, v);
            setObjectActive(14, 10 + 13 * i, true);
            if (v)
            {
                int pageIdx = findPageIndex(i);
                String cacheKey = currencyType;
                setLevelText(14, 5 + 13 * i, com.solsatra.android2d.iap.IapManager.getItemName(com.solsatra.android2d.iap.IapManager.getItemId(pageIdx, cacheKey),
                        cacheKey));

                if (currencyType == "Coin")
                {
                    setObjectState(14, 4 + 13 * i, coinPrices[pageIdx]);
                    setObjectState(14, 8 + 13 * i, 0);
                }
                else
                {
                    // coinPrices is split in half: the first half holds coin price states and the
                    // second half those of the other currency, indexed by the same page.
                    setObjectState(14, 4 + 13 * i, coinPrices[coinPrices.length / 2 + pageIdx]);
                    setObjectState(14, 8 + 13 * i, 2);
                }

                int i11 = 0;
                if (currencyType == "Coin")
                {
                    i11 = 0;
                }
                else
                {
                    i11 = 6;
                }

                formatArgs[0] = new StringBuffer().append(countTable[i11 + pageIdx][0]).toString();
                // Records the first row whose amount is greater than pendingCost and then zeroes
                // pendingCost so later rows are skipped. With pendingCost 150 and amounts 100 then
                // 200, row 1 is chosen.
                if ((firstAffordable == -1) && (pendingCost != 0) && (pendingCost < countTable[i11 + pageIdx][0]))
                {
                    firstAffordable = i;
                    pendingCost = 0;
                }
                setLevelText(14, 6 + 13 * i, replaceTokens("%", formatArgs, '%'));

                // Without the cc_2d setting, modeFlag chooses the suffix: 1 adds spacing and
                // string 1143, 2 or 5 adds string 1149, and other values add nothing. Line breaks
                // in the page name are always removed.
                if (((GloftPSHU.engine.readValue(0, currencyType) == null) || !(GloftPSHU.engine.readValue(0, currencyType).equals("cc_2d"))))
                {
                    if (modeFlag == 1)
                    {
                        setLevelText(14, 10 + 13 * i,
                                new StringBuffer().append(replaceAll(getPageName(i), "\n", "")).append("     ").append(getString(1143, 0)).toString());
                    }
                    else
                    {
                        if ((modeFlag == 2) || (modeFlag == 5))
                        {
                            String strCash = "";
                            {
                                if ((modeFlag == 2) || (modeFlag == 5)) strCash = new StringBuffer().append(strCash).append(getString(1149, 0))
                                        .toString();
                            }
                            setLevelText(14, 10 + 13 * i, new StringBuffer().append(replaceAll(getPageName(i), "\n", "")).append(strCash).toString());
                        }
                        else
                        {
                            setLevelText(14, 10 + 13 * i, replaceAll(getPageName(i), "\n", ""));
                        }
                    }
                }
                else
                {
                    setLevelText(14, 10 + 13 * i, replaceAll(getPageName(i), "\n", ""));
                }
            }
        }
    }

    /**
     * Builds one default row per achievementRows1 entry except one, each holding a 1-based id and
     * two zeros; with four entries, the ids are 1, 2 and 3.
     */
    private static void initPetTable()
    {
        itemTable = new byte[achievementRows1.length - 1][];
        for (int i = 0; i < itemTable.length; ++i)
        {
            itemTable[i] = new byte[3];
            itemTable[i][0] = (byte) (i + 1);
            itemTable[i][1] = 0;
            itemTable[i][2] = 0;
        }
    }

    /**
     * The record key is PETSTATUS followed by primaryTree.data[1]. If the record is absent or the
     * current tree's data[4] is not positive, default rows are built instead.
     */
    private static void loadPetStatus()
    {
        byte[] data = loadRecord(new StringBuffer("PETSTATUS").append(primaryTree.data[1]).toString(), "");
        if ((data == null) || !((getCurrentTree().data[4] > 0)))
        {
            initPetTable();
        }
        else
        {
            // Row count at byte 4, then each row as a length byte followed by its values
            itemTable = new byte[data[4]][];
            // Because idx is pre-incremented, the first row length is read from data[5]. With
            // data[4]=2 and data[5]=3, row 0 takes data[6..8] and row 1's length is at data[9].
            int idx = 4;
            for (int i = 0; i < itemTable.length; ++i)
            {
                itemTable[i] = new byte[data[++idx]];
                for (int j = 0; j < itemTable[i].length; ++j)
                {
                    itemTable[i][j] = data[++idx];
                }
            }
        }
    }

    private static void updateStatsLabels()
    {
        ChunkNode sub = getCurrentTree();
        // Stored values go through unmixValue before being formatted with the current language and
        // non-breaking space separators.
        setLevelText(4, 3, formatNumber(unmixValue(sub.data[1]), language, "\u00a0"));
        setLevelText(4, 4, formatNumber(unmixValue(sub.data[2]), language, "\u00a0"));
    }

    /**
     * Only lifetimes are cleared, which is enough to make every point inactive; positions and
     * velocities keep their old values until reused.
     */
    private static void initComboPoints()
    {
        debugLog("Initializating Floating Combo Points");
        for (int i = 0; i < 30; ++i)
        {
            comboActive[i] = 0;
        }
    }

    private static void updateComboPoints()
    {
        for (int i = 0; i < 30; ++i)
        {
            if (comboActive[i] > 0)
            {
                // A point waits out its start delay before its lifetime starts running and it
                // begins to move.
                if (comboDelay[i] > 0)
                {
                    comboDelay[i] -= frameDelta;
                }
                else
                {
                    comboActive[i] -= frameDelta;
                    // The velocity is per second and is scaled by 256 through the shift. With
                    // comboDx 10 and frameDelta 50, comboX grows by 10 * 12800 / 1000 = 128.
                    int v = comboDx[i] * (frameDelta << 8) / 1000 + comboX[i];
                    comboX[i] = v;
                    v = comboDy[i] * (frameDelta << 8) / 1000 + comboY[i];
                    comboY[i] = v;
                }
            }
        }
    }

    /**
     * Skipped while billingPending is set. The API_NUMBER token in the configured URL becomes the
     * device SDK level, so SDK 30 gives "30". The call then blocks the current thread for three
     * seconds, and any exception from the request or the sleep is ignored.
     */
    private static void checkUpdateUrl()
    {
        if (!billingPending)
        {
            billingStatus = 0;
            String updateUrl = replaceText(GloftPSHU.instance.getConfig("URL-UPDATE"), "API_NUMBER",
                    new StringBuffer().append(Build.VERSION.SDK_INT).toString());
            try
            {
                WebLauncher.request(updateUrl);
                Thread.sleep(3000L);
            }
            catch (Exception _e)
            {
            }
        }
    }
}
