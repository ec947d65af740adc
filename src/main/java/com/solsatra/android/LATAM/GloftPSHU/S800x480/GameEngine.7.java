/*
 * Drives the shop, gift, decoration, pet and purchase screens, plus the popups around them. Each
 * handler takes a module code and an event and runs only the branches whose module value matches.
 * Across the grid screens the pattern is the same: one branch loads the level and sprites, another
 * reads touch through handleTouch and then acts on the shared canPurchase and canSell flags,
 * another draws one template row per grid row, and module 1 unloads what module 0 loaded.
 * Purchases go either through startIap, with the diap fields and currencyType filled in first, or
 * through enterMode and the event queue.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/*
 * State handlers for the shop, gift, decoration, pet and purchase screens.
 */
public final class GameEngine extends GLLib {
    /**
     * Public so code elsewhere can set it; the timed handler passes it to updatePageTimer as the
     * amount to advance the page timer this frame.
     */
    public static int frameDelta;
    private static int heldKeys2;
    /**
     * Every handler that turns a press of key mask 256 into a synthetic event sets this to zero in
     * the same step.
     */
    private static int frameReleased;
    /**
     * Touch point that canPlaceItem tests against the rectangle stored in hitRect.
     */
    private static int hitAreaX;
    private static int hitAreaY;
    /**
     * Row and column of a pending drop target, with -1 meaning none; the pet handler uses them to
     * place an item directly, and both the pet handler and the load screen's module 1 reset them
     * to -1.
     */
    private static int hoverRow;
    private static int hoverCol;
    /**
     * Set true when the load screen's module 0 runs; no handler shown here clears it.
     */
    private static boolean needsReload;
    /**
     * When zero, the load screen's module 1 shows the HUD again after unloading the shop
     * resources; any other value leaves it hidden.
     */
    static int modeArg;
    private static int lastTarget;
    /**
     * Set true just before each startIap call from the house, gift, decoration and pet grids; the
     * coin popup's purchase path leaves it unchanged.
     */
    private static boolean needsRetry;
    private static int currentSlot;
    /**
     * The handlers only read entry [0][2], and call handleMenuAction only when that entry is zero
     * or more.
     */
    private static int[][] cellStates;
    /**
     * Total cell count of the current grid; the row loops step through it by the column count, so
     * with 12 cells and 3 columns they visit 0, 3, 6 and 9, one pass per row.
     */
    private static int itemCount;
    private static boolean canSell;

    /**
     * The first index is the grid slot (0 house, 2 decoration, 3 gift, 4 purchase). The last byte
     * of each row chooses the row style: when it is 0 the owned/step count text is shown,
     * otherwise that text is hidden.
     */
    private static byte[][][] itemData;
    /**
     * Set true after each loadLevel call by the grid screens' module 9 branch.
     */
    private static boolean clipDirty;
    /**
     * Supplies the column count used as the loop step and the frame drawn for each row's first
     * cell.
     */
    private static ScrollGrid inputHandler;
    /**
     * Shared buffer with two entries, filled before every replaceTokens call on '%' tokens; each
     * row overwrites it, so its contents are only valid for the row being drawn.
     */
    private static String[] formatArgs;
    private static short[][] itemFlags;
    /**
     * Key masks. canPlaceItem needs any of the three held to start a hover, and only flagsHigh
     * confirms it; the popups and the timed screen also treat flagsHigh as confirm.
     */
    private static int flagsLow;
    private static int flagsMid;
    private static int flagsHigh;
    private static int chosenSlot;
    static int selectedGroup;
    private static String dialogTitle;
    /**
     * When set, the load screen ignores key 256, and on device type 18 the load and grid screens
     * create connection.
     */
    private static boolean gameOver;
    /**
     * Must be true for key 256 to act as a shortcut on the decoration popup and the coin popup.
     */
    private static boolean hasCoin;
    /**
     * Read right after handleTouch in each grid's module 2 branch; canSell is checked only when
     * canPurchase is false.
     */
    private static boolean canPurchase;
    static int selectedSlot;
    /**
     * Its four entries are passed in order to saveViewport before the rows are drawn, and
     * drawViewport closes that pass.
     */
    private static int[] clipRect2;
    static int language;
    private static String currencyType;
    private static boolean billingNotify;
    /**
     * Filled by drawSpriteFrameTo and read back as the four rectangle arguments of inRect.
     */
    private static int[] hitRect;
    /**
     * Category shown when the load screen opens; it is reset to 0 right after, so the next entry
     * starts on category 0 unless it is set again.
     */
    private static int pendingTarget2;
    /**
     * Module 6 of each popup clears one entry: 2 for the house popup, 3 for decoration, and 4 for
     * both the reward and treat popups.
     */
    private static int[] flags;
    /**
     * Describe the in-app purchase being started: grid slot, item definition and mode. The pairs
     * used are house 0/1, pet 1/2, decoration 2/3 and gift 3/4, and each mode equals the enterMode
     * argument that screen uses for a normal purchase.
     */
    private static int diapSlot, diapDefId, diapMode;
    /**
     * Assigned only on device type 18 while gameOver is set; when the constructor throws, the
     * exception is ignored and the old value stays.
     */
    private static javax.microedition.b.a_2 connection;
    /**
     * Set to 1 by the coin popup right before it starts a purchase or opens the purchase screen.
     */
    private static int payStage = 0;
    /**
     * The house popup blinks its label from this value: with fadeTarget % 500 at 200 or more the
     * text shows, so 1234 (remainder 234) shows it and 1150 (remainder 150) hides it, visible 300
     * units out of every 500.
     */
    private static int fadeTarget;
    /**
     * Module 6 of the popups copies these into their level text fields; currentTag is used only by
     * the house and decoration popups.
     */
    private static String titleText;
    private static String currentTag;

    /**
     * Returns true only when object 3/defId has the special flag, one of the three key masks is
     * held, the touch point lies inside the object's drawn frame, and flagsHigh is among the held
     * keys. Any other outcome returns false.
     */
    private static boolean canPlaceItem(int tick, int defId) {
        // If no key is held or the object lacks the special flag, the rectangle test is skipped
        // and the parameter is reset.
        if (hasSpecial(3, defId) && isKeyHeld(flagsMid | flagsLow | flagsHigh)) {
            // hitRect must be refreshed before each test, because the frame's bounds can differ
            // between calls.
            drawSpriteFrameTo(hitRect, 3, defId);
            if (inRect(hitAreaX, hitAreaY, hitRect[0], hitRect[1], hitRect[2], hitRect[3])) {
                // Parameter 9 is set to 2 while the touch hovers over the object, even when the
                // confirm key is not held, so the object shows as hovered before it is confirmed.
                setObjectParam9(3, defId, 2);
                return isKeyHeld(flagsHigh);
            }
            // Leaving the rectangle sets parameter 9 back to 0, so a hover highlight never
            // outlives the touch.
            setObjectParam9(3, defId, 0);
            return false;
        } else {
            setObjectParam9(3, defId, 0);
            return false;
        }
    }

    /**
     * House popup: opens the page for currentSlot, blinks the checkbox label, and on confirm or on
     * key 256 queues a sound event, refreshes slot 2 and advances the queue.
     */
    private static void onHouseStateChanged(int module, int event) {
        if (module == 0) {
            beginPopup();
            showPage(indexOfSlot(currentSlot), true);
        }

        if (module == 2) {
            if (isChecked(7, 3)) {
                // Uses the fadeTarget window described on that field; otherwise the label text is
                // cleared to null.
                if (fadeTarget % 500 >= 200) {
                    setLevelText(7, 3, getString(37, 0));
                } else {
                    setLevelText(7, 3, null);
                }
            }
        }

        if (module == 5) {
            int action;
            // Key 256 is mapped to action 4 while the original event is kept, so the reset check
            // below still looks at the event itself; a key press that arrives with event -1 does
            // not reset input.
            if (isKeyPressed(256)) {
                action = 4;
                frameReleased = 0;
            } else {
                action = event;
            }

            boolean checked = isChecked(7, 3);
            // Confirm happens either on action 4 or when flagsHigh is held while checkbox 7/3 is
            // checked; holding flagsHigh with the box unchecked does nothing.
            if (action == 4 || isKeyHeld(flagsHigh) && checked) {
                // Checked queues event 41 and unchecked queues event 19; only the second can
                // happen here through action 4 alone.
                if (checked) {
                    queueEvent(41, false);
                } else {
                    queueEvent(19, false);
                }

                refreshSlot(2, false, false, 0);
                // handleMenuAction runs only when cellStates[0][2] is zero or more; a negative
                // value skips it but the queue still advances.
                if (cellStates[0][2] >= 0) {
                    handleMenuAction(true);
                }

                advanceQueue();
            }

            if (event >= 0) {
                resetInputState();
            }
        }

        if (module == 6) {
            setLevelText(7, 2, titleText);
            setLevelText(7, 1, currentTag);
            flags[2] = 0;
        }
    }

    /**
     * Decoration popup: works like the house popup, on checkbox 8/4, slot 3 and flags[3], except
     * that key 256 needs hasCoin and the label blink follows the clock.
     */
    private static void onDecorStateChanged(int module, int event) {
        if (module == 0) {
            beginPopup();
            showPage(indexOfSlot(currentSlot), true);
        }

        if (module == 2) {
            if (isChecked(8, 4)) {
                // Tests bit 512 of the current time, so the label shows and hides in alternating
                // spans of 512 time units.
                if ((GLLib.getCurrentTime() & 512L) != 0L) {
                    setLevelText(8, 4, getString(37, 0));
                } else {
                    setLevelText(8, 4, null);
                }
            }
        }

        if (module == 5) {
            int action;
            // Without hasCoin, key 256 is ignored and only the incoming event or the
            // checked-plus-flagsHigh path can confirm.
            if (isKeyPressed(256) && hasCoin) {
                action = 5;
                frameReleased = 0;
            } else {
                action = event;
            }

            boolean checked = isChecked(8, 4);
            if (action == 5 || isKeyHeld(flagsHigh) && checked) {
                // Unlike the house popup, an unchecked confirm queues no sound event at all.
                if (checked) {
                    queueEvent(41, false);
                }

                refreshSlot(3, false, false, 0);
                if (cellStates[0][2] >= 0) {
                    handleMenuAction(true);
                }

                int tempFlags = heldKeys2;
                // Touch state is cleared before advanceQueue, so the touch that confirmed the
                // popup is not seen again by whatever the queue shows next.
                clearTouch();
                advanceQueue();
            }

            if (event >= 0) {
                resetInputState();
            }
        }

        if (module == 6) {
            setLevelText(8, 3, titleText);
            setLevelText(8, 2, currentTag);
            flags[3] = 0;
        }
    }

    /**
     * Reward popup: event 2 accepts and event 3 dismisses, with key 256 acting as event 3. Both
     * close the current slot, optionally call handleMenuAction and advance the queue; module 1
     * refreshes slot 4 and hides page 4.
     */
    private static void onRewardStateChanged(int module, int event) {
        if (module == 0) {
            showPage(indexOfSlot(currentSlot), true);
            beginPopup();
        }

        if (module == 5) {
            if (isKeyPressed(256)) {
                // Overwrites event itself, so the reset check below also sees 3 and fires.
                event = 3;
            }
            if (event == 3) {
                queueEvent(19, false);
                frameReleased = 0;
            } else if (event == 2) {
                queueEvent(41, false);
            }
            // For events 2 and 3 resetInputState runs inside this switch and then again in the
            // check below, because both are zero or more.
            switch (event) {
            case 2:
            case 3:
                closeSlotById(currentSlot);
                if (cellStates[0][2] >= 0) {
                    // The argument is true only for event 2, so a dismiss passes false.
                    handleMenuAction(event == 2);
                }
                advanceQueue();
                resetInputState();
            }
            if (event >= 0) {
                resetInputState();
            }
        }

        if (module == 6) {
            setLevelText(9, 1, titleText);
            flags[4] = 0;
        }

        // Module 1 hides page 4 after refreshing slot 4, the same close sequence the treat popup
        // uses.
        if (module == 1) {
            refreshSlot(4, false, false, 0);
            showPage(4, false);
        }
    }

    /**
     * Treat popup: a single-button version of the reward popup that accepts only event 2 or key
     * 256 and always passes true to handleMenuAction.
     */
    private static void onTreatStateChanged(int module, int event) {
        if (module == 0) {
            showPage(indexOfSlot(currentSlot), true);
            beginPopup();
        }

        if (module == 5) {
            if (isKeyPressed(256)) {
                // Key 256 becomes event 2 here, unlike the reward popup where it maps to the
                // dismiss event.
                event = 2;
            }
            if (event == 2) {
                queueEvent(19, false);
                frameReleased = 0;
            }
            switch (event) {
            case 2:
                closeSlotById(currentSlot);
                if (cellStates[0][2] >= 0) {
                    handleMenuAction(event == 2);
                }
                advanceQueue();
                resetInputState();
            }
            if (event >= 0) {
                resetInputState();
            }
        }

        if (module == 6) {
            // Writes the title into level 87 and clears flags[4], the same entry the reward popup
            // clears.
            setLevelText(87, 1, titleText);
            flags[4] = 0;
        }

        if (module == 1) {
            refreshSlot(4, false, false, 0);
            showPage(4, false);
        }
    }

    /**
     * Coin popup on page 8. Event 2 starts a coin purchase, through startIap when in-app billing
     * is enabled and through showPurchaseScreen(1) otherwise; event 3 or key 256 with hasCoin
     * dismisses it.
     */
    private static void onCoinStateChanged(int module, int event) {
        if (module == 0) {
            showPage(8, true);
            beginPopup();
            setLevelText(63, 1, titleText);
            if (GloftPSHU.engine.isIapEnabled() && !GloftPSHU.engine.isIapEnabled()) {
                itemFlags[63][2] |= 8;
                setObjectVisible(63, 2, false);
            }
        }

        if (module == 5) {
            if (isKeyPressed(256) && hasCoin) {
                event = 3;
                frameReleased = 0;
            }
            switch (event) {
            case 2:
                // payStage is set and the popup is closed and the queue advanced before billing
                // starts, so the purchase flow opens with the popup already gone.
                payStage = 1;
                closeSlotById(currentSlot);
                advanceQueue();
                if (GloftPSHU.engine.isIapEnabled()) {
                    // currencyType is the label handed to the billing flow; the grid screens put
                    // the item's dialog title here instead.
                    currencyType = "Coin";
                    startIap();
                } else {
                    showPurchaseScreen(1);
                }

                // Returns at once so the purchase path never falls through into the dismiss case.
                return;
            case 3:
                // Dismissing queues event 19 before closing, the same event the other popups queue
                // on cancel.
                queueEvent(19, false);
                closeSlotById(currentSlot);
                advanceQueue();
            }
        }

        if (module == 1) {
            // Module 1 closes the slot again, so leaving the popup by any route leaves currentSlot
            // closed.
            closeSlotById(currentSlot);
        }
    }

    /**
     * Timed screen: module 2 advances the page timer of currentSlot by frameDelta, and module 5
     * leaves for state 48 once object 10/3 has the special flag and flagsHigh is held.
     */
    private static void onTimedStateChanged(int module, int event) {
        if (module == 2) {
            updatePageTimer(currentSlot, frameDelta);
        }

        if (module == 5 && hasSpecial(10, 3) && isKeyHeld(flagsHigh)) {
            // The return after the state change keeps this handler from running anything else
            // during this call.
            changeState(48, -1, -1, -1);
            GLLib.debugPrint("cccccccccccccccccccccccccccccccccccccc");
            return;
        }
    }

    /**
     * Shop hub: module 0 loads the shared shop resources, hides the HUD and opens the category in
     * pendingTarget2, and module 1 unloads them. Module 5 maps the button events to categories.
     */
    private static void onLoadStateChanged(int module, int event) {
        if (module == 0) {
            needsReload = true;
            loadShopSprites();
            loadShopFonts();
            loadShopIcons();
            hideHud();
            // Opens the stored category and then clears it, so later entries start on category 0.
            showShopCategory(pendingTarget2);
            pendingTarget2 = 0;
        }

        if (module == 1) {
            unloadShopSprites();
            unloadShopFonts();
            unloadShopIcons();
            if (modeArg == 0) {
                showHud();
            }

            // Clearing the hover row and column makes sure a stale drop target cannot carry over
            // into the pet grid's next purchase.
            setFlagsTrue();
            hoverRow = -1;
            hoverCol = -1;
        }

        if (module == 5) {
            // On device type 18 with gameOver set, a connection object is created from string 1141
            // on every module 5 call; any exception is swallowed.
            if (GLLib.getDeviceType() == 18) {
                if (gameOver) {
                    try {
                        GLLib.debugPrint("ddddddddddd warning message at first");
                        connection = new javax.microedition.b.a_2(getString(1141, 0));
                    }catch (Exception e) {}
                }
            }

            // Key 256 closes the hub like event 0, but not while gameOver is set.
            if (isKeyPressed(256) && !gameOver) {
                event = 0;
                frameReleased = 0;
            }

            // Events 6, 8, 10, 12 and 14 open categories 0 to 4, so the category is (event - 6) /
            // 2; for example event 10 opens category 2. Event 0 queues 19 and resets the panels,
            // and other events do nothing.
            switch (event) {
            case 0:
                queueEvent(19, false);
                resetPanels();
                break;
            case 6:
                showShopCategory(0);
                break;
            case 8:
                showShopCategory(1);
                break;
            case 10:
                showShopCategory(2);
                break;
            case 12:
                showShopCategory(3);
                break;
            case 14:
                showShopCategory(4);
            }
        }
    }

    /**
     * House grid (slot 0, draw table 6, level 36). Each module value runs one phase: 9 builds the
     * level, 10 redraws and refreshes the scroll grid, 0 loads and shows, 2 handles touch and
     * purchase, 3 renders the clip area, 4 draws the rows, and 1 unloads.
     */
    private static void onHouseListStateChanged(int module, int event) {
        if (module == 9) {
            // The long argument list maps layer indices for loadLevel; the other grid screens pass
            // the same list with the first pair and a few middle entries changed.
            loadLevel(36, 37, 2, 1, 5, 3, 4, 0, 7, 8, 6, 9, 10, 11);
            drawResourceRow(6, 0);
            clipDirty = true;
        }

        if (module == 10) {
            renderFullScreen();
            inputHandler.refresh();
        }

        if (module == 0) {
            loadShopSprites();
            loadShopFonts();
            loadShopIcons();
            showPage(indexOfSlot(currentSlot), true);
            enablePage(indexOfSlot(currentSlot), true);
            loadItemPrices();
            // billingNotify lasts for a single frame: module 0 sets it and the first module 2 call
            // clears it.
            billingNotify = true;
        }

        if (module == 2) {
            updateSlots();
            if (GLLib.getDeviceType() == 18) {
                if (gameOver) {
                    try {
                        connection = new javax.microedition.b.a_2(getString(1141, 0));
                    }catch (Exception e) {}
                }
            }

            if (billingNotify) {
                billingNotify = false;
            }

            handleTouch();
            if (canPurchase) {
                // Item definition 7 goes to in-app billing while it is not already active; if a
                // purchase is still running, the title is cleared and event 66 is queued in its
                // place.
                if (getTypeFValue() == 7 && !isActive(0, getTypeFValue())) {
                    dialogTitle = "Play house";
                    if (!isPurchaseInProgress()) {
                        diapMode = 1;
                        diapSlot = 0;
                        diapDefId = getTypeFValue();
                        needsRetry = true;
                        currencyType = dialogTitle;
                        startIap();
                    } else {
                        dialogTitle = "";
                        queueEvent(66, false);
                    }
                } else if (!isMaxed(0, getTypeFValue()) && !isActive(0, getTypeFValue())) {
                    if (canPlace(0, getTypeFValue())) {
                        // Column 5 of the item's row chooses the sound: 1 queues event 40, any
                        // other value queues event 27.
                        if (getGridIndex(0, getTypeFValue(), 5) == 1) {
                            queueEvent(40, false);
                        } else {
                            queueEvent(27, false);
                        }

                        resetPanels();
                        // enterMode(1, ...) hands off to placement mode for house items, after the
                        // panels have been reset.
                        enterMode(1, getTypeFValue());
                    }
                } else {
                    // Maxed or already active items fall through to event 66.
                    queueEvent(66, false);
                }
            }
        }

        if (module == 3) {
            renderClipArea();
        }

        if (module == 4) {
            saveViewport(clipRect2[0], clipRect2[1], clipRect2[2], clipRect2[3]);
            int step = inputHandler.getColumns();
            // Visits only the first cell of each row; row = gridIndex / step indexes both draw
            // table 6 and itemData[0].
            for (int gridIndex = 0; gridIndex < itemCount; gridIndex += step) {
                int itemType = inputHandler.getItemAt(gridIndex);
                // Columns 0 to 4 of each table row hold the label string, sprite, parameter, frame
                // and bonus value.
                int value = getGridIndex(6, gridIndex / step, 4);
                int labelStrId = getGridIndex(6, gridIndex / step, 0);
                int spriteId = getGridIndex(6, gridIndex / step, 1);
                int paramId = getGridIndex(6, gridIndex / step, 2);
                int frameId = getGridIndex(6, gridIndex / step, 3);
                setObjectField(36, 1, 6, spriteId);
                setObjectField(36, 1, 7, paramId);
                setObjectField(36, 1, 9, frameId);
                setLevelText(36, 3, getString(labelStrId, 0));
                // A last byte of 0 shows the owned/step text, for example owned 2 with step 3
                // fills the tokens with "2" and "3", and turns layer 11 off; otherwise the count
                // text is hidden and layer 11 is turned on.
                if (itemData[0][gridIndex / step][itemData[0][gridIndex / step].length - 1] == 0) {
                    String buyText = getString(1007, 0);
                    formatArgs[0] = (new StringBuffer()).append(getCountOfOwned(6, gridIndex / step)).toString();
                    formatArgs[1] = (new StringBuffer()).append(step).toString();
                    buyText = replaceTokens(buyText, formatArgs, '%');
                    setObjectActive(36, 5, true);
                    setLayerFlag(36, 11, false);
                    setLevelText(36, 5, buyText);
                    setLevelText(36, 4, getString(134, 0));
                } else {
                    setObjectActive(36, 5, false);
                    setLayerFlag(36, 11, true);
                    setLevelText(36, 4, getString(135, 0));
                }

                // The bonus is drawn with a leading plus, so a value of 50 shows as "+50".
                setLevelText(36, 6, (new StringBuffer()).append("+").append(value).toString());
                setObjectFrame(36, 0, itemType);
            }

            // drawViewport ends the saveViewport pass begun at the top of this branch.
            drawViewport();
            refreshSelection();
        }

        if (module == 1) {
            applyMenu();
            unloadShopSprites();
            unloadShopFonts();
            unloadShopIcons();
        }
    }

    /**
     * Gift grid (slot 3, draw table 9, level 47): the same phases as the house grid, with selling
     * allowed and a prerequisite check before placement.
     */
    private static void onGiftStateChanged(int module, int event) {
        if (module == 9) {
            loadLevel(47, 48, 2, 1, 4, 3, 5, 0, 7, 8, 6, 9, 10, 11);
            drawResourceRow(9, 3);
            clipDirty = true;
        }

        if (module == 10) {
            renderFullScreen();
            inputHandler.refresh();
        }

        if (module == 0) {
            loadShopSprites();
            loadShopFonts();
            loadShopIcons();
            loadItemPrices();
            billingNotify = true;
            showPage(indexOfSlot(currentSlot), true);
            enablePage(indexOfSlot(currentSlot), true);
        }

        if (module == 2) {
            updateSlots();
            if (billingNotify) {
                billingNotify = false;
            }

            handleTouch();
            if (canPurchase) {
                // Definitions 16 and 19 are sold through in-app billing unless one is already
                // pending; 19 uses the "Gift 2" title and 16 uses "Gift 1".
                if ((getTypeDValue() == 16 || getTypeDValue() == 19) && !hasPending(3, getTypeDValue())) {
                    String title;
                    if (getTypeDValue() == 19) {
                        title = "Gift 2";
                        dialogTitle = title;
                    } else {
                        title = "Gift 1";
                        dialogTitle = title;
                    }

                    if (isPurchaseInProgress()) {
                        dialogTitle = "";
                        queueEvent(66, false);
                    } else {
                        diapMode = 4;
                        diapSlot = 3;
                        diapDefId = getTypeDValue();
                        needsRetry = true;
                        currencyType = dialogTitle;
                        startIap();
                    }
                } else if (hasPending(3, getTypeDValue()) || !isMaxed(3, getTypeDValue())) {
                    if (hasPending(3, getTypeDValue()) || canPlace(3, getTypeDValue())) {
                        // Without a pending reward, a dialog built from strings 143 and 138 is
                        // shown instead of entering placement mode.
                        if (hasPendingReward()) {
                            if (getGridIndex(3, getTypeDValue(), 5) == 1) {
                                queueEvent(40, false);
                            } else {
                                queueEvent(27, false);
                            }

                            resetPanels();
                            enterMode(4, getTypeDValue());
                        } else {
                            showDialog(2, getString(143, 0), 31, getString(138, 0));
                        }
                    }
                } else {
                    queueEvent(66, false);
                }
            } else if (canSell) {
                queueEvent(18, false);
                openPage(3, getTypeDValue());
            }
        }

        if (module == 3) {
            renderClipArea();
        }

        if (module == 4) {
            saveViewport(clipRect2[0], clipRect2[1], clipRect2[2], clipRect2[3]);
            int step = inputHandler.getColumns();
            for (int gridIndex = 0; gridIndex < itemCount; gridIndex += step) {
                int itemType = inputHandler.getItemAt(gridIndex);
                int value = getGridIndex(9, gridIndex / step, 4);
                int labelStrId = getGridIndex(9, gridIndex / step, 0);
                int spriteId = getGridIndex(9, gridIndex / step, 1);
                int paramId = getGridIndex(9, gridIndex / step, 2);
                int frameId = getGridIndex(9, gridIndex / step, 3);
                setObjectField(47, 1, 6, spriteId);
                setObjectField(47, 1, 7, paramId);
                setObjectField(47, 1, 9, frameId);
                setLevelText(47, 3, getString(labelStrId, 0));
                String buyText;
                // Same row rule as the house grid, except that there is no second label and layer
                // 12 is the one switched.
                if (itemData[3][gridIndex / step][itemData[3][gridIndex / step].length - 1] == 0) {
                    buyText = getString(1007, 0);
                    formatArgs[0] = (new StringBuffer()).append(getCountOfOwned(9, gridIndex / step)).toString();
                    formatArgs[1] = (new StringBuffer()).append(step).toString();
                    buyText = replaceTokens(buyText, formatArgs, '%');
                    setObjectActive(47, 4, true);
                    setLevelText(47, 4, buyText);
                    setLayerFlag(47, 12, false);
                } else {
                    setObjectActive(47, 4, false);
                    setLayerFlag(47, 12, true);
                }

                // Unlike the other grids, the bonus is formatted for language with a non-breaking
                // space as the separator.
                setLevelText(47, 5, (new StringBuffer()).append("+").append(GLLib.formatNumber(value, language, "\u00a0")).toString());
                setObjectFrame(47, 0, itemType);
            }

            drawViewport();
            refreshSelection();
        }

        if (module == 1) {
            applyMenu();
            unloadShopSprites();
            unloadShopFonts();
            unloadShopIcons();
        }
    }

    /**
     * Decoration grid (slot 2, draw table 8, level 44): mirrors the gift grid, with definitions 15
     * and 18 sold through in-app billing and dialog strings 145 and 139.
     */
    private static void onDecorationStateChanged(int module, int event) {
        if (module == 9) {
            loadLevel(44, 45, 2, 1, 3, 4, 5, 0, 7, 8, 6, 9, 10, 11);
            drawResourceRow(8, 2);
            clipDirty = true;
        }

        if (module == 10) {
            renderFullScreen();
            inputHandler.refresh();
        }

        if (module == 0) {
            loadShopSprites();
            loadShopFonts();
            loadShopIcons();
            showPage(indexOfSlot(currentSlot), true);
            enablePage(indexOfSlot(currentSlot), true);
            loadItemPrices();
            billingNotify = true;
        }

        if (module == 2) {
            updateSlots();
            if (billingNotify) {
                billingNotify = false;
            }

            handleTouch();
            if (canPurchase) {
                if ((getTypeEValue() == 15 || getTypeEValue() == 18) && !hasPending(2, getTypeEValue())) {
                    String title;
                    if (getTypeEValue() == 18) {
                        title = "Decoration 2";
                        dialogTitle = title;
                    } else {
                        title = "Decoration 1";
                        dialogTitle = title;
                    }

                    // Event 66 is queued before the title is cleared here, the reverse of the gift
                    // grid; each statement stands alone, so the order makes no difference.
                    if (isPurchaseInProgress()) {
                        queueEvent(66, false);
                        dialogTitle = "";
                    } else {
                        diapMode = 3;
                        diapSlot = 2;
                        diapDefId = getTypeEValue();
                        needsRetry = true;
                        currencyType = dialogTitle;
                        startIap();
                    }
                } else if (hasPending(2, getTypeEValue()) || !isMaxed(2, getTypeEValue())) {
                    if (hasPending(2, getTypeEValue()) || canPlace(2, getTypeEValue())) {
                        if (hasPendingReward()) {
                            if (getGridIndex(2, getTypeEValue(), 5) == 1) {
                                queueEvent(40, false);
                            } else {
                                queueEvent(27, false);
                            }

                            resetPanels();
                            // enterMode(3, ...) matches diapMode 3, so a billed purchase and a
                            // normal one use the same mode number.
                            enterMode(3, getTypeEValue());
                        } else {
                            showDialog(2, getString(145, 0), 32, getString(139, 0));
                        }
                    }
                } else {
                    queueEvent(66, false);
                }
            } else if (canSell) {
                queueEvent(18, false);
                openPage(2, getTypeEValue());
            }
        }

        if (module == 3) {
            renderClipArea();
        }

        if (module == 4) {
            saveViewport(clipRect2[0], clipRect2[1], clipRect2[2], clipRect2[3]);
            int step = inputHandler.getColumns();
            for (int gridIndex = 0; gridIndex < itemCount; gridIndex += step) {
                int itemType = inputHandler.getItemAt(gridIndex);
                int value = getGridIndex(8, gridIndex / step, 4);
                int labelStrId = getGridIndex(8, gridIndex / step, 0);
                int spriteId = getGridIndex(8, gridIndex / step, 1);
                int paramId = getGridIndex(8, gridIndex / step, 2);
                int frameId = getGridIndex(8, gridIndex / step, 3);
                setObjectField(44, 1, 6, spriteId);
                setObjectField(44, 1, 7, paramId);
                setObjectField(44, 1, 9, frameId);
                setLevelText(44, 3, getString(labelStrId, 0));
                // Chooses the row style from itemData[2] and, like the house grid, also sets the
                // label text at index 4.
                if (itemData[2][gridIndex / step][itemData[2][gridIndex / step].length - 1] == 0) {
                    String buyText = getString(1007, 0);
                    formatArgs[0] = (new StringBuffer()).append(getCountOfOwned(8, gridIndex / step)).toString();
                    formatArgs[1] = (new StringBuffer()).append(step).toString();
                    buyText = replaceTokens(buyText, formatArgs, '%');
                    setObjectActive(44, 5, true);
                    setLayerFlag(44, 12, false);
                    setLevelText(44, 5, buyText);
                    setLevelText(44, 4, getString(134, 0));
                } else {
                    setObjectActive(44, 5, false);
                    setLayerFlag(44, 12, true);
                    setLevelText(44, 4, getString(135, 0));
                }

                setLevelText(44, 6, (new StringBuffer()).append("+").append(value).toString());
                setObjectFrame(44, 0, itemType);
            }

            drawViewport();
            refreshSelection();
        }

        if (module == 1) {
            applyMenu();
            unloadShopSprites();
            unloadShopFonts();
            unloadShopIcons();
        }
    }

    /**
     * Pet grid (slot 1, draw table 7, level 52). It differs from the others: module 10 does not
     * refresh the scroll grid, module 4 draws through drawYokeRows, and placement needs a tree
     * node of type 2.
     */
    private static void onPetStateChanged(int module, int event) {
        if (module == 9) {
            loadLevel(52, 53, 2, 1, 4, 3, 5, 0, 7, 8, 6, 9, 10, 11);
            drawResourceRow(7, 1);
            clipDirty = true;
        }

        if (module == 10) {
            renderFullScreen();
        }

        if (module == 0) {
            loadShopSprites();
            loadShopFonts();
            loadShopIcons();
            showPage(indexOfSlot(currentSlot), true);
            enablePage(indexOfSlot(currentSlot), true);
            loadItemPrices();
            billingNotify = true;
        }

        if (module == 2) {
            updateSlots();
            if (GLLib.getDeviceType() == 18) {
                if (gameOver) {
                    try {
                        // On device type 18 with gameOver set, the pet grid also resets
                        // frameReleased after creating the connection, even when the constructor
                        // throws.
                        connection = new javax.microedition.b.a_2(getString(1141, 0));
                    }catch (Exception e) {

                    }
                    frameReleased = 0;
                }
            }

            if (billingNotify) {
                billingNotify = false;
            }

            handleTouch();
            if (canPurchase) {
                // Definitions 16 and 21 go to in-app billing only while neither active nor
                // pending; 21 uses "Pet 2" and 16 uses "Pet 1".
                if ((getTypeGValue() == 16 || getTypeGValue() == 21) && !isActive(1, getTypeGValue()) && !hasPending(1, getTypeGValue())) {
                    String title;
                    if (getTypeGValue() == 21) {
                        title = "Pet 2";
                        dialogTitle = title;
                    } else {
                        title = "Pet 1";
                        dialogTitle = title;
                    }

                    if (isPurchaseInProgress()) {
                        dialogTitle = "";
                        queueEvent(66, false);
                    } else {
                        diapMode = 2;
                        diapSlot = 1;
                        diapDefId = getTypeGValue();
                        needsRetry = true;
                        currencyType = dialogTitle;
                        startIap();
                    }
                } else if (!isSpecialItem(getTypeGValue()) || hasPending(1, getTypeGValue()) || isActive(1, getTypeGValue())) {
                    // Without a pending copy, a special, maxed or active pet queues event 66; for
                    // example a special pet that is active but not pending ends here.
                    if (!hasPending(1, getTypeGValue()) && (isSpecialItem(getTypeGValue()) || isMaxed(1, getTypeGValue()) || isActive(1, getTypeGValue()))) {
                        queueEvent(66, false);
                    } else if (hasPending(1, getTypeGValue()) || canPlace(1, getTypeGValue())) {
                        int canPlace = getGridIndex(1, getTypeGValue(), 5);

                        (new StringBuffer()).append("gui_calculatePetDefID() == ").append(getTypeGValue()).toString();
                        if (canPlace == 1) {
                            queueEvent(40, false);
                        } else {
                            queueEvent(27, false);
                        }

                        getCurrentTree();
                        // Placement needs at least one node of type 2 in the current tree;
                        // otherwise a non-pending pet gets the dialog built from strings 142 and
                        // 136, and a pending pet gets nothing.
                        if (ChunkNode.getCountOfType(getCurrentTree(), 2) > 0) {
                            resetPanels();
                            lastTarget = getTypeGValue();
                            // With no hover target (hoverRow < 0) placement mode is entered;
                            // otherwise the hovered row and column are copied into selectedGroup
                            // and selectedSlot, the item is built at once, and the hover is
                            // cleared.
                            if (hoverRow < 0) {
                                enterMode(2, getTypeGValue());
                            } else {
                                int stepTypeFive = getTypeGValue();
                                selectedGroup = hoverRow;
                                selectedSlot = hoverCol;
                                chosenSlot = stepTypeFive;
                                buildTypeFiveItem();
                                hoverRow = -1;
                                hoverCol = -1;
                            }
                        } else if (!hasPending(1, getTypeGValue())) {
                            showDialog(2, getString(142, 0), 33, getString(136, 0));
                        }

                    }
                } else {
                    // A special pet that is neither pending nor active resets the panels, queues
                    // event 27 and refreshes slot 43 instead of being bought.
                    resetPanels();
                    queueEvent(27, false);
                    refreshSlot(43, true, false, 0);
                }
            } else if (canSell) {
                queueEvent(18, false);
                openPage(1, getTypeGValue());
            }
        }

        if (module == 3) {
            renderClipArea();
        }

        if (module == 4) {
            drawYokeRows();
            refreshSelection();
        }

        if (module == 1) {
            // Calls the static setTimeout with -1 when a connection exists, before the usual
            // unload.
            if (connection != null) {
                javax.microedition.b.a_2 current = connection;
                javax.microedition.b.a_2.setTimeout(-1);
            }

            applyMenu();
            unloadShopSprites();
            unloadShopFonts();
            unloadShopIcons();
        }
    }

    /**
     * Purchase grid (slot 4, draw table 10, level 68): like the gift grid without the in-app
     * branch or selling, and without the updateSlots call in module 2.
     */
    private static void onPurchaseStateChanged(int module, int event) {
        if (module == 9) {
            loadLevel(68, 69, 2, 1, 4, 3, 5, 0, 7, 8, 6, 9, 10, 11);
            drawResourceRow(10, 4);
            clipDirty = true;
        }

        if (module == 10) {
            renderFullScreen();
            // This screen calls refreshItems on the scroll grid instead of refresh.
            inputHandler.refreshItems();
        }

        if (module == 0) {
            loadShopSprites();
            loadShopFonts();
            loadShopIcons();
            showPage(indexOfSlot(currentSlot), true);
            enablePage(indexOfSlot(currentSlot), true);
            loadItemPrices();
            billingNotify = true;
        }

        if (module == 2) {
            if (billingNotify) {
                billingNotify = false;
            }

            handleTouch();
            if (canPurchase) {
                // A pending item skips the maxed check, and a non-pending, maxed item queues event
                // 66.
                if (hasPending(4, getTypeNValue()) || !isMaxed(4, getTypeNValue())) {
                    if (hasPending(4, getTypeNValue()) || canPlace(4, getTypeNValue())) {
                        if (hasPendingReward()) {
                            if (getGridIndex(4, getTypeNValue(), 5) == 1) {
                                queueEvent(40, false);
                            } else {
                                queueEvent(27, false);
                            }

                            resetPanels();
                            enterMode(5, getTypeNValue());
                        } else {
                            // With no pending reward, the dialog built from strings 144 and 140 is
                            // shown instead of entering mode 5.
                            showDialog(2, getString(144, 0), 30, getString(140, 0));
                        }
                    }
                } else {
                    queueEvent(66, false);
                }
            }
        }

        if (module == 3) {
            renderClipArea();
        }

        if (module == 4) {
            saveViewport(clipRect2[0], clipRect2[1], clipRect2[2], clipRect2[3]);
            int step = inputHandler.getColumns();
            // One pass per row as in the other grids, using itemData[4] and table 10, with layer
            // 12 switched by the row's last byte.
            for (int i = 0; i < itemCount; i += step) {
                int itemType = inputHandler.getItemAt(i);
                int value = getGridIndex(10, i / step, 4);
                int labelStrId = getGridIndex(10, i / step, 0);
                int spriteId = getGridIndex(10, i / step, 1);
                int paramId = getGridIndex(10, i / step, 2);
                int frameId = getGridIndex(10, i / step, 3);
                setObjectField(68, 1, 6, spriteId);
                setObjectField(68, 1, 7, paramId);
                setObjectField(68, 1, 9, frameId);
                setLevelText(68, 3, getString(labelStrId, 0));
                if (itemData[4][i / step][itemData[4][i / step].length - 1] == 0) {
                    String buyText = getString(1007, 0);
                    formatArgs[0] = (new StringBuffer()).append(getCountOfOwned(10, i / step)).toString();
                    formatArgs[1] = (new StringBuffer()).append(step).toString();
                    buyText = replaceTokens(buyText, formatArgs, '%');
                    setObjectActive(68, 5, true);
                    setLevelText(68, 5, buyText);
                    setLayerFlag(68, 12, false);
                } else {
                    setObjectActive(68, 5, false);
                    setLayerFlag(68, 12, true);
                }

                setLevelText(68, 6, (new StringBuffer()).append("+").append(value).toString());
                setObjectFrame(68, 0, itemType);
            }

            drawViewport();
            refreshSelection();
        }

        if (module == 1) {
            applyMenu();
            unloadShopSprites();
            unloadShopFonts();
            unloadShopIcons();
        }
    }

}
