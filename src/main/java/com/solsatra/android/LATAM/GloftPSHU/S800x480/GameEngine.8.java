/*
 * Runs four menu screens, each through one handler that takes an action code and, for action 5, a
 * message code from the screen's buttons. The handlers share static state: the current slot and
 * layer, the per-frame time step, particle emitters, item and decoration tables, and a reusable
 * array of format arguments. Entering a screen makes the slot's layer visible and interactive,
 * resets the message queue and pushes a depth level; leaving pops that depth level again. Entering
 * also fills layout objects through setLayerFlag, setObjectField, setObjectActive and logEvent.
 * Update and paint then read the state set on entry, so enter must run first.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.tracking.Tracker;

public final class GameEngine extends GLLib {
    /**
     * Set to 0 each time the quest screen is entered.
     */
    private static int questStep;
    /**
     * Drawn with frame 21 of sprite 136 while giftSlot is 1. Set to null once giftTarget passes
     * 3000.
     */
    private static ParticleEmitter effectFirst;
    /**
     * Works with effectFirst but is drawn with frame 6. Paint draws the pair only while both
     * emitters are non-null.
     */
    private static ParticleEmitter effectSecond;
    /**
     * Cleared on quest-screen entry, together with pendingPet.
     */
    private static boolean hasPendingPet;
    private static ParticleEmitter pendingPet;
    /**
     * Decoration rows for decorationSelected 3, indexed by decorationHover. Column 0 is a string
     * id for the name, column 4 is the value shown after "+", and columns 5 to 9 are ids passed to
     * getGridIndex.
     */
    private static int[][] fourthTable;
    /**
     * Same layout as fourthTable, used when decorationSelected is 2. Columns 5 to 9 fill five
     * objects.
     */
    private static int[][] fifthTable;
    /**
     * Used when decorationSelected is 0. Only columns 5 to 8 are read, filling four objects.
     */
    private static int[][] sixthTable;
    /**
     * Used when decorationSelected is 1. The leave branch of the pet screen also reads its column
     * 4 as the price reported to the tracker.
     */
    private static int[][] seventhTable;
    /**
     * Used when decorationSelected is 4. It has the same five-object layout as fourthTable and
     * fifthTable.
     */
    private static int[][] fourteenthTable;
    /**
     * Time step of the current frame. It is added to giftTarget and passed to every emitter
     * update.
     */
    public static int frameDelta;
    /**
     * Only entry 0 is read: the item name shown in the quest offer.
     */
    private static String[] itemNames2;
    /**
     * Only checked for null. The tracking call itself is static.
     */
    private static Tracker analytics;
    /**
     * Entry 0 decides whether the quest offer is shown at all. Any nonzero value counts.
     */
    private static int[] itemBonusPercent;
    /**
     * Entry 0 is printed as the offer percentage. A "+" is added only when it is positive.
     */
    private static int[] itemDiscountPercent;
    /**
     * Indexed [layer][1][field]. Field 3 picks the condition text format, field 7 is an object
     * state, and fields 5, 6 and 9 to 12 are the numbers shown in that text.
     */
    private static int[][][] eventState;
    /**
     * Layer whose quest data the quest screen shows and acts on.
     */
    private static int activeLayer;
    /**
     * Indexed [layer][k]. Entries 6, 7 and 8 are string ids, and entry 10 being -1 hides cell 9 of
     * screen 41.
     */
    private static int[][] cellFlags;
    /**
     * Rebuilt on every message when the platform id is 18. If construction throws, the previous
     * value is kept.
     */
    private static javax.microedition.b.a_2 connection;
    /**
     * Copied from dialogTitle just before startIap, so it holds "quest" on that path.
     */
    private static String currencyType;
    /**
     * Must be above 0 before itemBonusPercent is looked at. Otherwise the offer stays hidden.
     */
    private static long availableUntil;
    private static int currentSlot;
    /**
     * Only index 2 is read. It is the width used to center one or two unlocked items.
     */
    private static int[] clipRect2;
    /**
     * Shifted right to center short rows of unlocked items. The shift accumulates, because it is
     * added, not assigned.
     */
    private static int listOriginX;
    /**
     * Set true on entering the unlock screen. Set false once message 12 is handled there.
     */
    private static boolean dialogOpen;
    /**
     * When true, key 256 no longer turns into a back message, and on platform 18 the connection is
     * rebuilt.
     */
    private static boolean gameOver;
    /**
     * Passed unchanged to enterShop as its first argument.
     */
    static int playerLevel;
    /**
     * When 1, the main screen runs and paints the two gift emitters.
     */
    private static int giftSlot;
    /**
     * Accumulates frameDelta while giftSlot is 1. Nothing here lowers it, so after passing 3000
     * the expiry block runs on every later update.
     */
    private static int giftTarget;
    /**
     * Incremented once per extra page of unlocked items, that is, each time the unlock screen has
     * to reopen itself.
     */
    private static int changeCount;
    /**
     * Category that picks which decoration table fills the pet screen, 0 to 4. The leave branch
     * also checks it for 1.
     */
    private static int decorationSelected;
    /**
     * Row index into the table chosen by decorationSelected.
     */
    private static int decorationHover;
    /**
     * Reset on every layout pass of the unlock screen. Updated with frameDelta and painted at cell
     * 9 of screen 49.
     */
    private static ParticleEmitter animator;
    static Sprite[] sprites;
    /**
     * Set to 0 whenever a message is turned into the back action 11.
     */
    private static int frameReleased;
    static int language;
    /**
     * Scratch array reused for every replaceTokens call. The quest conditions write indexes 0 and
     * 1, so it needs at least two entries.
     */
    private static String[] formatArgs;
    /**
     * Read as [screen][cell][k]. Entries 2 and 3 of cell 9 on screen 49 are the x and y used to
     * draw the unlock animator.
     */
    static short[][][] cellData;
    /**
     * When 0, the unlock screen opens the first panel before the second.
     */
    static int modeArg;
    static int selectedGroup;
    static int selectedSlot;
    /**
     * Pairs read at unlockIndex. Elements 0 and 1 are passed to unlockItem.
     */
    private static int[][] inventorySlots;
    /**
     * Number of pending unlocked items. It goes back to 0 once all have been laid out.
     */
    private static int unlockedCount;
    /**
     * Cursor into inventorySlots that survives across pages. It is reset with unlockedCount when
     * the list ends.
     */
    private static int unlockIndex;
    private static int pendingRequest;
    private static int lastTarget;
    /**
     * Set to "quest" before the purchase check and cleared to "" if the purchase is blocked.
     */
    private static String dialogTitle;
    private static boolean needsRetry;
    private static String[] itemKeys;
    /**
     * Reset to 0 when the unlock and pet screens are entered.
     */
    private static int countdownMs;

    // action: 0 enter, 1 leave, 2 update, 4 paint, 5 message
    private static void updateMainScreen(int action, int msgAction) {
        // On entry the slot's layer becomes visible and takes input, the message queue starts
        // empty, and one depth level is pushed. Actor group 5 is cleared so no actors are left
        // from an earlier visit.
        if (action == 0) {
            setLayerVisible(indexOfSlot(currentSlot), true);
            setLayerInteractive(indexOfSlot(currentSlot), true);
            clearMessageQueue();
            initMessageQueue();
            pushDepth();
            Actor.clearGroup(5);
        }

        // The popDepth here balances the pushDepth done on entry. Group 5 still gets one last
        // update while the screen closes.
        if (action == 1) {
            popPauseGame();
            popLock();
            popDepth();
            Actor.updateGroup(5);
        }

        if (action == 2) {
            // The gift timer runs only in slot mode 1. For example, with a frameDelta of 33 it
            // passes 3000 after 91 updates (91 × 33 = 3003).
            if (giftSlot == 1) {
                giftTarget += frameDelta;
                if (effectFirst != null) {
                    effectFirst.update(frameDelta);
                }
                if (effectSecond != null) {
                    effectSecond.update(frameDelta);
                }
                // Dropping both emitters stops the paint branch at the next frame. The slot is
                // refreshed only when data[4] of the current tree is positive.
                if (giftTarget > 3000) {
                    effectFirst = null;
                    effectSecond = null;
                    if (getCurrentTree().data[4] > 0) {
                        refreshSlot(36, false, false, 0);
                    }
                }
            }
            Actor.updateGroup(5);
        }

        if (action == 4) {
            // All three conditions are needed, because update sets the emitters to null after
            // expiry while giftSlot may still be 1. The scale passed is scaleFactor times 4.
            if (giftSlot == 1 && effectFirst != null && effectSecond != null) {
                effectFirst.paint(GLLib.graphicsContext, sprites[136], 21, 0, 0, false, ScreenConfig.scaleFactor << 2);
                effectSecond.paint(GLLib.graphicsContext, sprites[136], 6, 0, 0, false, ScreenConfig.scaleFactor << 2);
            }
            Actor.renderGroup(5);
        }

        if (action == 5) {
            // Key 256 takes priority over the incoming message code. It is turned into the same
            // action 11 as the back button, except when the game is over.
            if (isKeyPressed(256) && !gameOver) {
                msgAction = 11;
                frameReleased = 0;
            }

            // The constructor can throw. The error is dropped, so connection keeps whatever value
            // it had before.
            if (GLLib.getPlatformId() == 18 && gameOver) {
                try {
                    connection =
                            new javax.microedition.b.a_2(getString(1141, 0));
                } catch (Exception exception) {
                    // do nothing
                }
            }

            switch (msgAction) {
            case 11:
                queueEvent(19, false);
                refreshSlot(36, false, false, 0);
                break;
            case 12: {
                // The first child of the selected menu item carries the shop type in data[8].
                // Values 0 to 3 open that shop type; any other value opens nothing but still
                // refreshes slot 36.
                ChunkNode hcBiome = findMenuItem(selectedGroup, selectedSlot, 0).children[0];

                if (hcBiome.data[8] == 3) {
                    enterShop(playerLevel, 3);
                } else if (hcBiome.data[8] == 2) {
                    enterShop(playerLevel, 2);
                } else if (hcBiome.data[8] == 0) {
                    enterShop(playerLevel, 0);
                } else if (hcBiome.data[8] == 1) {
                    enterShop(playerLevel, 1);
                }

                refreshSlot(36, false, false, 0);
                break;
            }
            case 15: {
                ChunkNode hcBiome = findMenuItem(selectedGroup, selectedSlot, 0).children[0];

                // Builds the question from string 93, then the name found through getGridIndex(4,
                // data[10], 0), then "?". The dialog is then shown under code 36.
                showMessage(
                        2,
                        (new StringBuffer()).append(getString(93, 0)).append(getString(getGridIndex(4, hcBiome.data[10], 0), 0)).append("?")
                                .toString(), 36);
                break;
            }
            default:
                break;
            }
        }
    }


    private static void updateUnlockScreen(int action, int msgAction) {
        // Action 9 is a layout pass: the level is loaded, the item list is emptied, and up to
        // three pending unlocked items are added.
        if (action == 9) {
            loadLevel(50, 54, 0, 3, -1, 2, -1, -1, -1, -1, -1, -1, -1, -1);

            resetItems();
            int unlockCount;

            // Stops after three items or when the cursor reaches the end. For example, with 5
            // items the first pass adds 0 to 2 and the second pass adds 3 and 4.
            for (unlockCount = 0; unlockCount < 3 && unlockIndex < unlockedCount; unlockCount++) {
                GLLib.debugLog(" -------> i " + unlockCount + "; s_nUnlockedItemIdx " + unlockIndex + "; s_nUnlocked " + unlockedCount);
                unlockItem(inventorySlots[unlockIndex][0], inventorySlots[unlockIndex][1], true, 0);

                unlockIndex++;
            }

            // Centers a short row. With a clip width of 600, one item moves the origin 200 right
            // and two items move it 100. A full row of three is not moved.
            if (unlockCount == 1) {
                listOriginX += clipRect2[2] / 3;
            } else if (unlockCount == 2) {
                listOriginX += clipRect2[2] / 6;
            }

            // If items remain, the page counter goes up and screen 42 is reopened to lay out the
            // next three. Otherwise the cursor and count go back to 0 for the next batch.
            if (unlockIndex < unlockedCount) {
                GLLib.debugLog(" -------> s_unlockRequest++ ");
                changeCount++;
                closePanels();
                openScreen(42, false);
            } else {
                GLLib.debugLog(" -------> Reset unlocked elements ");
                unlockIndex = 0;
                unlockedCount = 0;
            }

            GLLib.debugLog(" -------> s_unlockRequest " + changeCount);
            animator.reset();
        }

        // Action 10 opens the panels. The first panel opens only when modeArg is 0.
        if (action == 10) {
            if (modeArg == 0) {
                openFirstPanel();
            }
            openSecondPanel();
        }

        if (action == 0) {
            setObjectActive(49, 8, false);
            countdownMs = 0;
            refreshLayers();
            setLayerVisible(indexOfSlot(currentSlot), true);
            setLayerInteractive(indexOfSlot(currentSlot), true);
            showNextLevelHearts();
            // The level index comes from stat 2 and is logged as 1-based. For example, index 4 is
            // shown as "5".
            int lvl = findLevelIndex(getStatValue(2));
            logEvent(49, 10, (new StringBuffer()).append(lvl + 1).toString());
            setObjectActive(49, 8, false);
            queueEvent(33, false);
            // Two depth levels are pushed here, matching the two popDepth calls in the leave
            // branch. Changing one side without the other unbalances the stack.
            pushDepth();
            clearMessageQueue();
            pushDepth();
            initMessageQueue();
            dialogOpen = true;
        }

        if (action == 1) {
            popDepth();
            popPauseGame();
            popDepth();
            popLock();
        }

        if (action == 2) {
            // Touch handling runs before the animator advances by frameDelta.
            handleTouch();
            animator.update(frameDelta);
        }

        if (action == 4) {
            // The item list is drawn first so the animator appears on top of it, at scaleFactor
            // divided by 4.
            drawItemList(false);
            animator.paint(GLLib.graphicsContext, sprites[136], 39, cellData[49][9][2],
                    cellData[49][9][3], false, ScreenConfig.scaleFactor / 4);
        }

        if (action == 5) {
            if (GLLib.getPlatformId() == 18) {
                try {
                    connection =
                            new javax.microedition.b.a_2(getString(1141, 0));
                } catch (Exception exception) {
                    // do nothing
                }
            }
            // Message 12 applies the menu, closes the dialog and queues event 41. When a
            // connection exists, the static setTimeout(-1) on its class is called first.
            if (msgAction == 12) {
                if (connection != null) {
                    javax.microedition.b.a_2.setTimeout(-1);
                }
                applyMenu();
                dialogOpen = false;
                queueEvent(41, false);
            }
        }
    }


    private static void updateQuestScreen(int action, int msgAction) {
        // Entry resets the quest state and then fills screen 41 from the data of the active layer.
        if (action == 0) {
            setLayerVisible(indexOfSlot(currentSlot), true);
            setLayerInteractive(indexOfSlot(currentSlot), true);
            clearMessageQueue();
            initMessageQueue();
            pushDepth();
            questStep = 0;
            hasPendingPet = false;

            // Events are updated first so the state fields read below reflect the current
            // condition.
            if (checkEventCondition(activeLayer, 1)) {
                updateEvents();
            }

            clearCells(41);
            pendingPet = null;
            setObjectActive(41, 7, true);
            setObjectActive(41, 8, true);
            setLayerFlag(41, 13, false);
            setObjectActive(41, 16, false);
            setObjectActive(41, 14, true);
            setObjectActive(41, 15, true);
            setLayerFlag(41, 12, true);
            setCellVisible(41, 10, true);

            // A cellFlags entry of -1 at index 10 means there is nothing to show in cell 9, so it
            // is hidden.
            if (cellFlags[activeLayer][10] != -1) {
                setCellVisible(41, 9, true);
            } else {
                setCellVisible(41, 9, false);
            }


            setObjectState(41, 5, eventState[activeLayer][1][7]);
            setLayerFlag(41, 5, true);
            setLayerFlag(41, 4, true);
            // Entries 7, 6 and 8 of cellFlags are string ids written into text fields 7, 19 and
            // 20. Field 14 receives the level icon id as text.
            logEvent(41, 7, getString(cellFlags[activeLayer][7], 0));
            logEvent(41, 14, (new StringBuffer().append(getLevelIconId(activeLayer))).toString());
            logEvent(41, 19, (new StringBuffer()).append(getString(cellFlags[activeLayer][6], 0)).toString());
            logEvent(41, 20, (new StringBuffer()).append(getString(cellFlags[activeLayer][8], 0)).toString());
            // Icon id 15 switches the screen to an offer layout. The icon text is blanked and flag
            // 12 is turned off.
            if (getLevelIconId(activeLayer) == 15) {

                logEvent(41, 14, "");
                setLayerFlag(41, 12, false);
                String sQuestName = lookupName("quest");
                // Newlines are removed from the looked-up name. If the name is then empty, string
                // 1192 is used instead, and fields 8 and 10 of object 10 are set to 6.
                sQuestName = replaceText(sQuestName, "\n", "");
                if (sQuestName.equals("")) {
                    sQuestName = getString(1192, 0);
                    setObjectField(41, 10, 8, 6);
                    setObjectField(41, 10, 10, 6);
                }
                logEvent(41, 21, sQuestName);
                String szOffer = getString(1188, 0);

                boolean isAvaiItem = false;

                // Both conditions are needed: availableUntil must be positive and the bonus
                // percentage must be nonzero. Otherwise objects 23 and 24 stay hidden.
                if (availableUntil > 0L) {
                    isAvaiItem = (itemBonusPercent[0] != 0);
                }

                GLLib.debugLog("isAvaiItem=" + isAvaiItem);
                GLLib.debugLog("s_DIapMgr_iPlusPercent[3]=" + itemBonusPercent[0]);
                setLayerFlag(41, 22, isAvaiItem);
                setObjectActive(41, 23, isAvaiItem);
                setObjectActive(41, 24, isAvaiItem);

                if (isAvaiItem) {
                    // A positive discount gets a "+" in front, so 20 becomes "+20% " followed by
                    // the offer text. A negative value keeps its own minus sign, and 0 prints as
                    // "0% ".
                    if (itemDiscountPercent[0] > 0) {
                        logEvent(41, 23, "+" + itemDiscountPercent[0] + "% " + szOffer);
                    } else {
                        logEvent(41, 23, itemDiscountPercent[0] + "% " + szOffer);
                    }

                    String szName = itemNames2[0];
                    logEvent(41, 24, szName);
                    // The stored quantity is read only to be logged.
                    long lQuantityOld = GLLib.getStoredQuantity(0, itemKeys[0]);
                    GLLib.debugLog("lQuantityOld=" + lQuantityOld);

                }
            }

            String szConditionTemp;

            // Field 3 of the layer's condition picks how the condition text is built. Numbers are
            // formatted for the current language with a non-breaking space as the group separator.
            switch (eventState[activeLayer][1][3]) {
            case 0:
                szConditionTemp = getString(1007, 0);
                // Template 1007 receives field 6 in its first '%' slot and field 5 in its second.
                String sTextToReplace1 = GLLib.formatNumber(eventState[activeLayer][1][6], language, "\u00a0");
                String sTextToReplace2 = GLLib.formatNumber(eventState[activeLayer][1][5], language, "\u00a0");
                formatArgs[0] = sTextToReplace1;
                formatArgs[1] = sTextToReplace2;
                szConditionTemp = replaceTokens(szConditionTemp, formatArgs, '%');
                logEvent(41, 8, szConditionTemp);
                break;

            case 1:
                szConditionTemp = getString(1007, 0);
                // Uses the same template as case 0, filled from fields 9 and 12 instead.
                String sTextToReplace4 = GLLib.formatNumber(eventState[activeLayer][1][9], language, "\u00a0");
                String sTextToReplace5 = GLLib.formatNumber(eventState[activeLayer][1][12], language, "\u00a0");
                formatArgs[0] = sTextToReplace4;
                formatArgs[1] = sTextToReplace5;
                szConditionTemp = replaceTokens(szConditionTemp, formatArgs, '%');
                logEvent(41, 8, szConditionTemp);
                break;

            case 2:
                szConditionTemp = getString(321, 0);
                // Progress is the sum of fields 9, 10 and 11, formatted into '%' of template 321.
                // The '#' token then gets field 12 and a word: string 125 when field 12 is 1,
                // otherwise string 872, both lowercased.
                int currentObjectiveValue = eventState[activeLayer][1][9] + eventState[activeLayer][1][10] + eventState[activeLayer][1][11];
                String sTextToReplace6 = GLLib.formatNumber(currentObjectiveValue, language, "\u00a0");
                formatArgs[0] = (new StringBuffer()).append(sTextToReplace6).toString();
                szConditionTemp = replaceTokens(szConditionTemp, formatArgs, '%');
                String sTextToReplace8 = ((eventState[activeLayer][1][12] != 1) ?
                        ((new StringBuffer()).append(eventState[activeLayer][1][12]).append(" ").append(getString(872, 0).toLowerCase()).toString())
                        : ((new StringBuffer()).append(eventState[activeLayer][1][12]).append(" ").append(getString(125, 0).toLowerCase()).toString()));
                formatArgs[0] = sTextToReplace8;
                szConditionTemp = replaceTokens(szConditionTemp, formatArgs, '#');
                logEvent(41, 8, szConditionTemp);
                break;

            case 3:
                // Uses nested templates. The raw sum replaces 'X' in string 1010, and that result
                // fills '%' in string 320. Then '#' gets field 12 with string 124 for exactly 1,
                // or 873 otherwise.
                int currentObjectiveValue1 = eventState[activeLayer][1][9] + eventState[activeLayer][1][10] + eventState[activeLayer][1][11];
                szConditionTemp = getString(1010, 0);
                formatArgs[0] = (new StringBuffer()).append(currentObjectiveValue1).toString();
                szConditionTemp = replaceTokens(szConditionTemp, formatArgs, 'X');
                // formatArgs[0] is overwritten before each replaceTokens call, so every
                // substitution sees only the value just stored.
                formatArgs[0] = szConditionTemp;
                szConditionTemp = replaceTokens(getString(320, 0), formatArgs, '%');
                String sTextToReplace10 = ((eventState[activeLayer][1][12] != 1) ?
                        ((new StringBuffer()).append(eventState[activeLayer][1][12]).append(" ").append(getString(873, 0).toLowerCase()).toString())
                        : ((new StringBuffer()).append(eventState[activeLayer][1][12]).append(" ").append(getString(124, 0).toLowerCase()).toString()));
                formatArgs[0] = sTextToReplace10;
                szConditionTemp = replaceTokens(szConditionTemp, formatArgs, '#');
                logEvent(41, 8, szConditionTemp);
                break;

            default:
                break;
            }
        }

        if (action == 1) {
            popPauseGame();
            popLock();
            popDepth();
        }
        if (action == 2) {
            updateSlots();
        }

        // Action 3 refreshes everything tied to the current slot.
        if (action == 3) {
            refreshAll(currentSlot);
        }

        if (action == 5) {
            if (isKeyPressed(256)) {
                msgAction = 11;
                frameReleased = 0;
            }
            switch (msgAction) {
            // Pending state is cleared before the new request code is stored. handleAction then
            // acts on the active layer.
            case 9:
                resetPending();
                pendingRequest = 44457;
                handleAction(activeLayer);
                break;
            case 10:
                GLLib.debugLog("---------hhhhhhhhhhhhh-hhhhhhhhhhhhhhh");
                // Quests with icon 15 go through the purchase path. If the purchase is blocked,
                // the title is cleared, event 66 is queued, and no purchase starts.
                if (getLevelIconId(activeLayer) == 15) {

                    dialogTitle = "quest";
                    if (isPurchaseBlocked()) {
                        dialogTitle = "";
                        queueEvent(66, false);
                        break;
                    }
                    // The retry flag and currency type are set before startIap begins the
                    // purchase.
                    needsRetry = true;
                    currencyType = dialogTitle;
                    startIap();
                    break;
                }

                // Other quests load their resource. Pending state is cleared and the layer's final
                // slot marked only if loading returns true.
                if (loadResource(1, getLevelIconId(activeLayer), true)) {
                    resetPending();
                    markFinalSlot(activeLayer);
                }
                break;
            case 11:
                queueEvent(19, false);
                resetPending();
                refreshSelectedItems();
                break;
            default:
                break;
            }
        }
    }


    private static void updatePetScreen(int action, int msgAction) {
        // Entry fills screen 55 with the decoration chosen by decorationSelected and
        // decorationHover, then queues event 21.
        if (action == 0) {
            setLayerVisible(indexOfSlot(currentSlot), true);
            setLayerInteractive(indexOfSlot(currentSlot), true);
            clearMessageQueue();
            initMessageQueue();
            pushDepth();
            queueEvent(21, false);


            int decorationValue;
            int decoration1;
            int decoration2;
            int decorationCost;

            // Categories 0 and 1 show four entries in objects 14 to 17 and hide objects 9 to 13.
            // Categories 2 to 4 do the reverse with five entries in objects 9 to 13.
            switch (decorationSelected) {
            case 0:
                setLayerFlag(55, 9, false);
                setLayerFlag(55, 10, false);
                setLayerFlag(55, 11, false);
                setLayerFlag(55, 12, false);
                setLayerFlag(55, 13, false);

                setLayerFlag(55, 14, true);
                setLayerFlag(55, 15, true);
                setLayerFlag(55, 16, true);
                setLayerFlag(55, 17, true);
                // Each table column 5 onward gives an id. getGridIndex(category, id, 8, 9 or 10)
                // yields the values written to fields 6, 7 and 9 of one object.
                decoration1 = sixthTable[decorationHover][5];
                decoration2 = getGridIndex(decorationSelected, decoration1, 8);
                decorationValue = getGridIndex(decorationSelected, decoration1, 9);
                decorationCost = getGridIndex(decorationSelected, decoration1, 10);
                setObjectField(55, 14, 6, decoration2);
                setObjectField(55, 14, 7, decorationValue);
                setObjectField(55, 14, 9, decorationCost);
                int odecoration = sixthTable[decorationHover][6];
                int odecoration2 = getGridIndex(decorationSelected, odecoration, 8);
                int odecorationValue = getGridIndex(decorationSelected, odecoration, 9);
                int odecorationCost = getGridIndex(decorationSelected, odecoration, 10);
                setObjectField(55, 15, 6, odecoration2);
                setObjectField(55, 15, 7, odecorationValue);
                setObjectField(55, 15, 9, odecorationCost);
                int cdecoration = sixthTable[decorationHover][7];
                int cdecoration2 = getGridIndex(decorationSelected, cdecoration, 8);
                int cdecorationValue = getGridIndex(decorationSelected, cdecoration, 9);
                int cdecorationCost = getGridIndex(decorationSelected, cdecoration, 10);
                setObjectField(55, 16, 6, cdecoration2);
                setObjectField(55, 16, 7, cdecorationValue);
                setObjectField(55, 16, 9, cdecorationCost);
                int tdecoration = sixthTable[decorationHover][8];
                int tdecoration2 = getGridIndex(decorationSelected, tdecoration, 8);
                int tdecorationValue = getGridIndex(decorationSelected, tdecoration, 9);
                int tdecorationCost = getGridIndex(decorationSelected, tdecoration, 10);
                setObjectField(55, 17, 6, tdecoration2);
                setObjectField(55, 17, 7, tdecorationValue);
                setObjectField(55, 17, 9, tdecorationCost);
                // The heading is string 89 followed by the row's name. Column 4 is shown with a
                // "+" and also passed to updateItem.
                logEvent(55, 4, (new StringBuffer()).append(getString(89, 0)).append(getString(sixthTable[decorationHover][0], 0)).toString());
                logEvent(55, 7, (new StringBuffer()).append("+").append(sixthTable[decorationHover][4]).toString());
                updateItem(2, sixthTable[decorationHover][4]);
                break;
            case 1:
                setLayerFlag(55, 9, false);
                setLayerFlag(55, 10, false);
                setLayerFlag(55, 11, false);
                setLayerFlag(55, 12, false);
                setLayerFlag(55, 13, false);

                setLayerFlag(55, 14, true);
                setLayerFlag(55, 15, true);
                setLayerFlag(55, 16, true);
                setLayerFlag(55, 17, true);
                decoration1 = seventhTable[decorationHover][5];
                decoration2 = getGridIndex(decorationSelected, decoration1, 8);
                decorationValue = getGridIndex(decorationSelected, decoration1, 9);
                decorationCost = getGridIndex(decorationSelected, decoration1, 10);
                setObjectField(55, 14, 6, decoration2);
                setObjectField(55, 14, 7, decorationValue);
                setObjectField(55, 14, 9, decorationCost);
                odecoration = seventhTable[decorationHover][6];
                odecoration2 = getGridIndex(decorationSelected, odecoration, 8);
                odecorationValue = getGridIndex(decorationSelected, odecoration, 9);
                odecorationCost = getGridIndex(decorationSelected, odecoration, 10);
                setObjectField(55, 15, 6, odecoration2);
                setObjectField(55, 15, 7, odecorationValue);
                setObjectField(55, 15, 9, odecorationCost);
                cdecoration = seventhTable[decorationHover][7];
                cdecoration2 = getGridIndex(decorationSelected, cdecoration, 8);
                cdecorationValue = getGridIndex(decorationSelected, cdecoration, 9);
                cdecorationCost = getGridIndex(decorationSelected, cdecoration, 10);
                setObjectField(55, 16, 6, cdecoration2);
                setObjectField(55, 16, 7, cdecorationValue);
                setObjectField(55, 16, 9, cdecorationCost);
                tdecoration = seventhTable[decorationHover][8];
                tdecoration2 = getGridIndex(decorationSelected, tdecoration, 8);
                tdecorationValue = getGridIndex(decorationSelected, tdecoration, 9);
                tdecorationCost = getGridIndex(decorationSelected, tdecoration, 10);
                setObjectField(55, 17, 6, tdecoration2);
                setObjectField(55, 17, 7, tdecorationValue);
                setObjectField(55, 17, 9, tdecorationCost);
                logEvent(55, 4, (new StringBuffer()).append(getString(89, 0)).append(getString(seventhTable[decorationHover][0], 0)).toString());
                logEvent(55, 7, (new StringBuffer()).append("+").append(seventhTable[decorationHover][4]).toString());
                updateItem(2, seventhTable[decorationHover][4]);
                break;
            case 2:
                setLayerFlag(55, 9, true);
                setLayerFlag(55, 10, true);
                setLayerFlag(55, 11, true);
                setLayerFlag(55, 12, true);
                setLayerFlag(55, 13, true);

                setLayerFlag(55, 14, false);
                setLayerFlag(55, 15, false);
                setLayerFlag(55, 16, false);
                setLayerFlag(55, 17, false);
                decoration1 = fifthTable[decorationHover][5];
                decoration2 = getGridIndex(decorationSelected, decoration1, 8);
                decorationValue = getGridIndex(decorationSelected, decoration1, 9);
                decorationCost = getGridIndex(decorationSelected, decoration1, 10);
                setObjectField(55, 9, 6, decoration2);
                setObjectField(55, 9, 7, decorationValue);
                setObjectField(55, 9, 9, decorationCost);
                odecoration = fifthTable[decorationHover][6];
                odecoration2 = getGridIndex(decorationSelected, odecoration, 8);
                odecorationValue = getGridIndex(decorationSelected, odecoration, 9);
                odecorationCost = getGridIndex(decorationSelected, odecoration, 10);
                setObjectField(55, 10, 6, odecoration2);
                setObjectField(55, 10, 7, odecorationValue);
                setObjectField(55, 10, 9, odecorationCost);
                cdecoration = fifthTable[decorationHover][7];
                cdecoration2 = getGridIndex(decorationSelected, cdecoration, 8);
                cdecorationValue = getGridIndex(decorationSelected, cdecoration, 9);
                cdecorationCost = getGridIndex(decorationSelected, cdecoration, 10);
                setObjectField(55, 11, 6, cdecoration2);
                setObjectField(55, 11, 7, cdecorationValue);
                setObjectField(55, 11, 9, cdecorationCost);
                tdecoration = fifthTable[decorationHover][8];
                tdecoration2 = getGridIndex(decorationSelected, tdecoration, 8);
                tdecorationValue = getGridIndex(decorationSelected, tdecoration, 9);
                tdecorationCost = getGridIndex(decorationSelected, tdecoration, 10);
                setObjectField(55, 12, 6, tdecoration2);
                setObjectField(55, 12, 7, tdecorationValue);
                setObjectField(55, 12, 9, tdecorationCost);
                // Five-entry categories also read column 9 into object 13. Four-entry categories
                // stop at column 8.
                int gdecoration = fifthTable[decorationHover][9];
                int gdecoration2 = getGridIndex(decorationSelected, gdecoration, 8);
                int gdecorationValue = getGridIndex(decorationSelected, gdecoration, 9);
                int gdecorationCost = getGridIndex(decorationSelected, gdecoration, 10);
                setObjectField(55, 13, 6, gdecoration2);
                setObjectField(55, 13, 7, gdecorationValue);
                setObjectField(55, 13, 9, gdecorationCost);
                logEvent(55, 4, (new StringBuffer()).append(getString(89, 0)).append(getString(fifthTable[decorationHover][0], 0)).toString());
                logEvent(55, 7, (new StringBuffer()).append("+").append(fifthTable[decorationHover][4]).toString());
                updateItem(2, fifthTable[decorationHover][4]);
                break;
            case 3:
                setLayerFlag(55, 9, true);
                setLayerFlag(55, 10, true);
                setLayerFlag(55, 11, true);
                setLayerFlag(55, 12, true);
                setLayerFlag(55, 13, true);

                setLayerFlag(55, 14, false);
                setLayerFlag(55, 15, false);
                setLayerFlag(55, 16, false);
                setLayerFlag(55, 17, false);
                decoration1 = fourthTable[decorationHover][5];
                decoration2 = getGridIndex(decorationSelected, decoration1, 8);
                decorationValue = getGridIndex(decorationSelected, decoration1, 9);
                decorationCost = getGridIndex(decorationSelected, decoration1, 10);
                setObjectField(55, 9, 6, decoration2);
                setObjectField(55, 9, 7, decorationValue);
                setObjectField(55, 9, 9, decorationCost);
                odecoration = fourthTable[decorationHover][6];
                odecoration2 = getGridIndex(decorationSelected, odecoration, 8);
                odecorationValue = getGridIndex(decorationSelected, odecoration, 9);
                odecorationCost = getGridIndex(decorationSelected, odecoration, 10);
                setObjectField(55, 10, 6, odecoration2);
                setObjectField(55, 10, 7, odecorationValue);
                setObjectField(55, 10, 9, odecorationCost);
                cdecoration = fourthTable[decorationHover][7];
                cdecoration2 = getGridIndex(decorationSelected, cdecoration, 8);
                cdecorationValue = getGridIndex(decorationSelected, cdecoration, 9);
                cdecorationCost = getGridIndex(decorationSelected, cdecoration, 10);
                setObjectField(55, 11, 6, cdecoration2);
                setObjectField(55, 11, 7, cdecorationValue);
                setObjectField(55, 11, 9, cdecorationCost);
                tdecoration = fourthTable[decorationHover][8];
                tdecoration2 = getGridIndex(decorationSelected, tdecoration, 8);
                tdecorationValue = getGridIndex(decorationSelected, tdecoration, 9);
                tdecorationCost = getGridIndex(decorationSelected, tdecoration, 10);
                setObjectField(55, 12, 6, tdecoration2);
                setObjectField(55, 12, 7, tdecorationValue);
                setObjectField(55, 12, 9, tdecorationCost);
                gdecoration = fourthTable[decorationHover][9];
                gdecoration2 = getGridIndex(decorationSelected, gdecoration, 8);
                gdecorationValue = getGridIndex(decorationSelected, gdecoration, 9);
                gdecorationCost = getGridIndex(decorationSelected, gdecoration, 10);
                setObjectField(55, 13, 6, gdecoration2);
                setObjectField(55, 13, 7, gdecorationValue);
                setObjectField(55, 13, 9, gdecorationCost);
                logEvent(55, 4, (new StringBuffer()).append(getString(89, 0)).append(getString(fourthTable[decorationHover][0], 0)).toString());
                logEvent(55, 7, (new StringBuffer()).append("+").append(fourthTable[decorationHover][4]).toString());
                updateItem(2, fourthTable[decorationHover][4]);
                break;
            case 4:
                setLayerFlag(55, 9, true);
                setLayerFlag(55, 10, true);
                setLayerFlag(55, 11, true);
                setLayerFlag(55, 12, true);
                setLayerFlag(55, 13, true);

                setLayerFlag(55, 14, false);
                setLayerFlag(55, 15, false);
                setLayerFlag(55, 16, false);
                setLayerFlag(55, 17, false);
                decoration1 = fourteenthTable[decorationHover][5];
                decoration2 = getGridIndex(decorationSelected, decoration1, 8);
                decorationValue = getGridIndex(decorationSelected, decoration1, 9);
                decorationCost = getGridIndex(decorationSelected, decoration1, 10);
                setObjectField(55, 9, 6, decoration2);
                setObjectField(55, 9, 7, decorationValue);
                setObjectField(55, 9, 9, decorationCost);
                odecoration = fourteenthTable[decorationHover][6];
                odecoration2 = getGridIndex(decorationSelected, odecoration, 8);
                odecorationValue = getGridIndex(decorationSelected, odecoration, 9);
                odecorationCost = getGridIndex(decorationSelected, odecoration, 10);
                setObjectField(55, 10, 6, odecoration2);
                setObjectField(55, 10, 7, odecorationValue);
                setObjectField(55, 10, 9, odecorationCost);
                cdecoration = fourteenthTable[decorationHover][7];
                cdecoration2 = getGridIndex(decorationSelected, cdecoration, 8);
                cdecorationValue = getGridIndex(decorationSelected, cdecoration, 9);
                cdecorationCost = getGridIndex(decorationSelected, cdecoration, 10);
                setObjectField(55, 11, 6, cdecoration2);
                setObjectField(55, 11, 7, cdecorationValue);
                setObjectField(55, 11, 9, cdecorationCost);
                tdecoration = fourteenthTable[decorationHover][8];
                tdecoration2 = getGridIndex(decorationSelected, tdecoration, 8);
                tdecorationValue = getGridIndex(decorationSelected, tdecoration, 9);
                tdecorationCost = getGridIndex(decorationSelected, tdecoration, 10);
                setObjectField(55, 12, 6, tdecoration2);
                setObjectField(55, 12, 7, tdecorationValue);
                setObjectField(55, 12, 9, tdecorationCost);
                gdecoration = fourteenthTable[decorationHover][9];
                gdecoration2 = getGridIndex(decorationSelected, gdecoration, 8);
                gdecorationValue = getGridIndex(decorationSelected, gdecoration, 9);
                gdecorationCost = getGridIndex(decorationSelected, gdecoration, 10);
                setObjectField(55, 13, 6, gdecoration2);
                setObjectField(55, 13, 7, gdecorationValue);
                setObjectField(55, 13, 9, gdecorationCost);
                logEvent(55, 4, (new StringBuffer()).append(getString(89, 0)).append(getString(fourteenthTable[decorationHover][0], 0)).toString());
                logEvent(55, 7, (new StringBuffer()).append("+").append(fourteenthTable[decorationHover][4]).toString());
                updateItem(2, fourteenthTable[decorationHover][4]);
                break;
            default:
                break;
            }
            // Runs for every category, including unknown ones that leave the layout untouched.
            // Object 5 is deactivated and the countdown restarts at 0.
            int obId = 5;
            setObjectActive(55, obId, false);
            countdownMs = 0;
        }

        if (action == 5) {
            if (GLLib.getPlatformId() == 18) {
                try {
                    connection =
                            new javax.microedition.b.a_2(getString(1141, 0));
                } catch (Exception exception) {
                    // do nothing
                }
            }


            // Message 18 queues event 41 before applying the menu.
            if (msgAction == 18) {
                queueEvent(41, false);
                applyMenu();
            }

        }

        if (action == 1) {
            // Screen 23 is opened before the pops below run.
            openScreen(23, false);
            // Only category 1 reports to the tracker. The amount sent is the sum of sumCosts(1)
            // and sumCosts(4), for example 120 + 5 = 125.
            if (decorationSelected == 1) {
                int iPetItemPrice2 = seventhTable[decorationHover][4];
                int iPetId2 = getDefId(2, lastTarget);
                int iGold = sumCosts(1);
                int iGem = sumCosts(4);
                int pets_amount = iGold + iGem;
                new StringBuffer("--dev--pets_amount-----pets_amount-------:").append(pets_amount).toString();
                if (analytics != null) {
                    // Each value is sent as a string with an "INT:" prefix: the row's price, the
                    // definition id for lastTarget, and the combined amount.
                    Tracker.sendEvent(44561,
                            new String[] {
                                (new StringBuffer()).append("INT:").append(iPetItemPrice2).toString(),
                                (new StringBuffer()).append("INT:").append(iPetId2).toString(),
                                (new StringBuffer()).append("INT:").append(pets_amount).toString()
                            });
                }
            }
            // Same three pops as the other screens' leave branches. popDepth balances the single
            // push made on entry.
            popPauseGame();
            popLock();
            popDepth();
        }
    }
}
