/*
 * Turns screen events into game actions. dispatchEvent takes a screen id, an event type and the id
 * of the pressed item, and first stores the screen id in currentSlot. Some screens are handled
 * inline: the hub, the resource HUD, the two sliding panels, the care room, the results screen,
 * the zone walk, the reward popup and the staged mini-game. All other screens are forwarded to a
 * dedicated handler. The inline screens share state through static fields: countdownMs is one
 * timer that several screens reset on init, buttonStates holds panel slide positions, and
 * careRoomType together with the score fields carries a choice made in the care room into the
 * results screen. frameDelta drives every timer and animation, and each case runs inside its own
 * try/catch, so an exception ends only that one dispatch.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.tracking.Tracker;

public final class GameEngine extends GLLib {
    /**
     * Painted only during paint events of screen 75 while that screen is in stage 5.
     */
    private static Sprite comboBar;
    /**
     * nextMenuPage and nextMenuMode are set to 0 and 3 just before resetPlayState when button 7 of
     * screen 4 is pressed.
     */
    private static int nextMenuPage;
    private static int nextMenuMode;
    /**
     * Only column 0 is read here. Rows 9 and 10 are the prices of care options 5 and 6: each is
     * checked with ensureResource and then charged with applyStatChange. Rows 0 to 5 appear as "+"
     * labels on screen 30.
     */
    static int[][] costTable;
    /**
     * Elapsed time of the current frame. It is added to countdownMs and subtracted from
     * followTarget, and it scales the panel slide speed and the bar fill step, so every animation
     * here is time-based rather than frame-based.
     */
    public static int frameDelta;
    /**
     * Only tested for null. The call itself goes through the static Tracker.sendEvent, so screen
     * 32 sends its event only while this field is set.
     */
    private static Tracker tracker;
    /**
     * When zero, button 1 of screen 3 shows string 319 as a message instead of opening panel 53.
     */
    private static int activeCount;
    /**
     * Written from activeIds when one of buttons 2 to 4 on screen 6 is pressed, just before screen
     * 22 opens.
     */
    private static int selectedActiveId;
    /**
     * Indexed by itemIndex on screen 39. Column 1 decides whether the string id in column 7 is
     * shown or the label is blanked; the string id in column 8 is always shown.
     */
    private static int[][] cellFlags;
    /**
     * Holds one list of effect rows per item. A row whose entry 0 is 10 carries base amounts in
     * columns 1 to 3 and extra amounts in columns 4 to 6.
     */
    private static int[][][] effectTable;
    private static boolean thirdZoneMarked;
    /**
     * Current stage of screen 75. Each update runs the step for this stage; stage 4 and unknown
     * stages do nothing.
     */
    private static int lastState;
    /**
     * Panel 53 rests open at y = 321 - bannerHeight and counts as closed at y = 321. For example,
     * with bannerHeight 120 it slides between 201 and 321.
     */
    private static int bannerHeight;
    /**
     * Entered and Left flags for the three zones of screen 33. An Entered flag is set when the
     * actor's frame rect first overlaps the zone rect. The matching Left flag is set when the
     * rects stop overlapping afterwards.
     */
    private static boolean firstZoneEntered;
    private static boolean firstZoneLeft;
    private static boolean secondZoneEntered;
    private static boolean secondZoneLeft;
    private static boolean thirdZoneEntered;
    private static boolean thirdZoneLeft;
    /**
     * Each Marked flag suppresses setObjectParam9 for a zone that has been left. While it is
     * false, the mark is rewritten on every update.
     */
    private static boolean firstZoneMarked;
    private static boolean secondZoneMarked;
    /**
     * Passed as the last argument of logEvent when screen 39 opens.
     */
    private static int lastEventValue = 0;
    /**
     * Reset to 0 whenever button 0 or 1 of screen 4 is pressed.
     */
    private static int payStage = 0;
    /**
     * Set to "Cash" by button 0 or "Coin" by button 1 of screen 4, just before startIap.
     */
    private static String currencyType;
    /**
     * A value of 11 makes buttons 0 and 1 of screen 4 call GLLib.clearPendingState. Button 0 sets
     * it to 0 after startIap returns.
     */
    private static int iapState;
    /**
     * Layer 12 on screen 4 is enabled only while this is positive and hasAnyReward is true.
     */
    private static long rewardTimer;
    /**
     * Set on screen 4 init so that exactly one following update recomputes layer 12; it is cleared
     * right after, so the check does not repeat every frame.
     */
    private static boolean needsReload;
    /**
     * While true, field 7 of object 12 on screen 4 stops blinking.
     */
    private static boolean blinkSuppressed;
    /**
     * Written at the start of every dispatch, so refreshAll(currentSlot) and the handlers see the
     * screen that is currently being served.
     */
    private static int currentSlot;
    /**
     * Per panel slot, the state passed to setState once a panel has finished sliding in.
     */
    private static int[] buttonIds;
    /**
     * Per panel slot: index 2 is the slide position in 1/256 pixel units, and index 1 is that
     * value rounded to whole pixels.
     */
    private static int[][] buttonStates;
    /**
     * Buttons 2, 3 and 4 of screen 6 map to indices 0, 1 and 2.
     */
    private static int[] activeIds;
    /**
     * Converted by indexToItemId and logged when screen 39 opens.
     */
    private static int activeToast;
    /**
     * Selects the row of cellFlags and effectTable shown by screen 39.
     */
    private static int itemIndex;
    /**
     * Particle effect shown over the screen 4 progress bar. It is initialized once the bar has
     * been still for followTarget time, then updated and drawn each frame.
     */
    private static ParticleEmitter cameraConfig;
    /**
     * True while the particles run. It is cleared when the bar has no range (max value 1 or less).
     */
    private static boolean cameraFollow;
    /**
     * Countdown, in frameDelta units, that restarts at 500 whenever the bar value differs from its
     * target. Particles start when it reaches 0.
     */
    private static int followTarget;
    /**
     * Factor that turns getLevelDelta into a bar value. For example, a delta of 3 with 20 hearts
     * per level gives 60.
     */
    private static int heartsPerLevel;
    /**
     * Last level index seen by screen 4. A change triggers showNextLevelHearts and may show the
     * threshold messages.
     */
    private static int progressLevel;
    /**
     * Scratch rectangle for screen 33, filled by drawSpriteFrameTo with a zone's rect and tested
     * against hitRect2.
     */
    private static int[] hitPoint;
    /**
     * Scratch rectangle for screen 33, filled with actor 0's current frame rect in view
     * coordinates.
     */
    private static int[] hitRect2;
    /**
     * When true, button 7 of screen 4 also shows string 102 as a message.
     */
    private static boolean iapEnabled;
    static SpriteMap[] sprites;
    static int languageIndex;
    /**
     * Reused argument buffer for replaceTokens. Slot 0 receives the formatted percent bonus on
     * screen 32.
     */
    private static String[] tokenArgs;
    static short[][][] cellData;
    /**
     * Screen 4 draws its particles at x = left + width - 1 and y = top of this rect, which is the
     * right end of the bar area.
     */
    private static int[] hitRect;
    /**
     * Screen 33 reads actors[0] and screen 34 removes actors[1]. Each of these screens sets the
     * array to null when it finishes, so later access needs it to be rebuilt.
     */
    static Actor[] actors;
    /**
     * bonusC, baseScore, bonusA, bonusB, basePoints, percentBonus, percentValue and totalScore are
     * the values listed on the results screen 32. bonusA and bonusB appear summed on one line.
     */
    private static int bonusC;
    private static int baseScore;
    private static int bonusA;
    private static int bonusB;
    private static int basePoints;
    private static int percentBonus;
    private static int percentValue;
    /**
     * Records which care option was used: 0 for the free one (button 4), 1 and 2 for the paid ones
     * (buttons 5 and 6).
     */
    static int cameraOffset;
    private static int totalScore;
    /**
     * targetId, and targetSub for room type 2, are set from the room type and option before screen
     * 29 opens.
     */
    static int targetId;
    static int targetSub;
    /**
     * Room type 0 to 3. It chooses the labels and icon fields of screen 30, the tracking code in
     * eventCode, the targetId values and the dialog opened after a choice.
     */
    private static int careRoomType;
    /**
     * Set to 3000 right before computeBaseRewards when the zone walk ends.
     */
    private static int timeLimit;
    /**
     * While no timer runs, screen 30 shows label 4 with the action string only if this is true.
     */
    private static boolean hasActiveItem;
    static int levelBadgeState;
    static int selectedGroup;
    /**
     * selectedGroup and selectedSlot locate, via findMenuItem, the node whose first child holds
     * the care data: index 3, the timer at index 4, the kind at index 8 and flags at index 9.
     */
    static int selectedSlot;
    /**
     * scrollMinX and scrollMaxX are the targets of startDrag when cells 5 or 6 of screen 3 report
     * canPlaceItem.
     */
    private static int scrollMinX;
    private static int scrollMaxX;
    public static int completedPetId;
    /**
     * Set when care option 4 is chosen. Screen 32 passes it to getPushRequestCode to build the
     * tracking data.
     */
    private static boolean isLocked;
    /**
     * 1 or 2 depending on which paid care option was pressed, set before the resource check.
     */
    private static int paidOption;
    /**
     * Tracking code chosen from careRoomType on any button of screen 30. Screen 32 later sends it
     * as the first value of its tracking event.
     */
    public static int eventCode;
    /**
     * Set only by button 5 of panel 52, before screen 44 opens.
     */
    private static int purchaseEventCode;
    /**
     * Set by button 1 of screen 3, even when no active items exist and only a message is shown.
     */
    private static boolean sideMenuOpened;
    /**
     * Timer shared by screens 32, 33, 34, 39 and 75. Each of these resets it when it is set up, so
     * a value left by one screen does not carry into the next.
     */
    private static int countdownMs;
    /**
     * Number of zones left on screen 33, capped per zone so it never exceeds 1, 2 and 3 after the
     * first, second and third zones.
     */
    private static int collected;
    /**
     * Marker actor created when a zone is entered and removed when the zone is left.
     */
    public static Actor activeSprite;

    // Routes an event of the given type (0 init, 1 exit, 2 update, 4 paint, 5 button, ...) to the given screen.
    private static void dispatchEvent(int screenId, int eventType, int itemId) {
        currentSlot = screenId;
        // Receives the exception from whichever case throws. The catch then breaks out of the
        // switch, the method ends, and e is not read again.
        Exception e;
        switch (screenId) {
            case 3:
                try {
                    // Init event: refreshSelectedItems updates the hub's item display before it is
                    // first shown.
                    if (eventType == 0) {
                        refreshSelectedItems();
                    }
                    if (eventType == 2) {
                        // Hides cell 8 on every update, so any other code that makes it visible is
                        // overridden the next frame.
                        setCellVisible(3, 8, false);
                        // The two checks are independent. If both cells accept in the same frame,
                        // two drags start and the one toward scrollMaxX is issued last.
                        if (canPlaceItem(3, 5)) {
                            queueEvent(37, false);
                            startDrag(scrollMinX, 0);
                            // Clears input after the drag starts, so the same touch is not handled
                            // again on the next frame.
                            resetInputState();
                        }
                        if (canPlaceItem(3, 6)) {
                            queueEvent(37, false);
                            startDrag(scrollMaxX, 0);
                            resetInputState();
                        }
                    }
                    if (eventType == 5) {
                        switch (itemId) {
                            case 0:
                                // Toggles panel 52. If it is unlocked and its icon state is not 2,
                                // it is closed with sound event 64; otherwise it is opened with
                                // sound event 65.
                                if (isItemUnlocked(52) && getIconId(52) != 2) {
                                    queueEvent(64, false);
                                    showScreen(52, false, true);
                                    break;
                                }
                                queueEvent(65, false);
                                showScreen(52, true, true);
                                break;
                            case 1:
                                sideMenuOpened = true;
                                // Panel 53 lists active items, so it opens or closes only when
                                // there is at least one; otherwise a message explains instead.
                                if (activeCount != 0) {
                                    if (isItemUnlocked(53) && getIconId(53) != 2) {
                                        queueEvent(64, false);
                                        showScreen(53, false, true);
                                        break;
                                    }
                                    queueEvent(65, false);
                                    showScreen(53, true, true);
                                    break;
                                }
                                showMessage(10, getString(319, 0), -1);
                                break;
                            case 8:
                                showScreen(39, true, false);
                                break;
                            case 9:
                                // Opens a link selected by indexOfId(languageIndex), so the
                                // destination follows the current language.
                                GLLib.launchLink(indexOfId(languageIndex), false, false);
                                break;
                        }
                    }
                    if (eventType == 3) {
                        // Event 3 redraws every element of this screen through refreshAll.
                        refreshAll(currentSlot);
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 4:
                try {
                    if (eventType == 0) {
                        // Init order matters: labels and hearts are set up, then the bar is set
                        // straight to the pending slot's target, so it does not animate from zero
                        // on entry.
                        updateStatsLabels();
                        setObjectVisible(4, 2, false);
                        showNextLevelHearts();
                        clampCellValue(4, 8, getLevelDelta(getPendingSlot()) * heartsPerLevel);
                        // The badge cell is visible whenever levelBadgeState is nonzero.
                        setCellVisible(4, 7, levelBadgeState != 0);
                        needsReload = true;
                    }
                    if (eventType == 2) {
                        int currentLevel;
                        int targetPercent;
                        int step;
                        if (needsReload) {
                            setLayerFlag(4, 12, hasAnyReward() && rewardTimer > 0L);
                            needsReload = false;
                        }
                        if (hasSpecial(4, 12) && !blinkSuppressed) {
                            // Bit 0x100 of the frame time flips every 256 time units, so field 7
                            // alternates between 7 and 0 with a period of 512 while the special
                            // flag is set.
                            setObjectField(4, 12, 7, (GLLib.getFrameTime() & 0x100L) != 0L ? 7 : 0);
                        }
                        // When index 4 of the current tree is 0 or less, objects 0 and 1 are
                        // hidden on every update.
                        if (getCurrentTree().data[4] <= 0) {
                            setObjectVisible(4, 1, false);
                            setObjectVisible(4, 0, false);
                        }
                        currentLevel = findLevelIndex(getStatValue(2));
                        targetPercent = getLevelDelta(currentLevel) * heartsPerLevel;
                        // The fill speed is proportional to the bar range, so a full sweep takes
                        // 4000 time units. For example, a max of 1000 with frameDelta 40 gives a
                        // step of 10 per frame.
                        step = frameDelta * getMaxValue(4, 8) / 4000;
                        if (currentLevel != progressLevel) {
                            // Shows strings 1133 and 1134 only when the level crosses from a known
                            // level below 49 to 49 or higher. A first reading (progressLevel 0)
                            // never triggers them.
                            if (!(progressLevel == 0 || progressLevel >= 49 || currentLevel < 49)) {
                                showMessage(0, getString(1133, 0));
                                showMessage(0, getString(1134, 0));
                            }
                            progressLevel = currentLevel;
                            showNextLevelHearts();
                        }
                        // A bar whose max is 1 or less has no usable range. It is pinned at 0,
                        // object 11 is activated and the particles are stopped.
                        if (getMaxValue(4, 8) <= 1) {
                            setLastCellValue(4, 8, 0, 1);
                            clampCellValue(4, 8, 0);
                            setObjectActive(4, 11, true);
                            cameraFollow = false;
                        } else {
                            setObjectActive(4, 11, false);
                            // Below the target, the value grows by at most step per frame and
                            // stops at the target. Otherwise it is set straight to the target. For
                            // example, from 40 toward 60 with step 8, the values go 48, 56, 60.
                            if (getValueAt(4, 8) < targetPercent) {
                                int current = getValueAt(4, 8);
                                if (current > targetPercent) {
                                    current = Math.max(current - step, targetPercent);
                                } else if (current < targetPercent) {
                                    current = Math.min(current + step, targetPercent);
                                }
                                clampCellValue(4, 8, current);
                            } else {
                                clampCellValue(4, 8, targetPercent);
                            }
                            // Shows the level as a 1-based number, so level index 0 reads "1".
                            setLevelText(4, 10, new StringBuffer().append(currentLevel + 1).toString());
                            // The countdown restarts at 500 while the bar is still moving. It only
                            // counts down once the bar has reached its target, so particles appear
                            // after the bar settles.
                            if (targetPercent != getValueAt(4, 8)) {
                                GLLib.log(new StringBuffer(" PARTICLES ------> Set timer ; playerLevelProgress ").append(targetPercent).append(", barprog ").append(getValueAt(4, 8)).toString());
                                followTarget = 500;
                            } else if (followTarget > 0) {
                                followTarget -= frameDelta;
                                if (followTarget <= 0) {
                                    GLLib.log(" PARTICLES ------> Initialize particles  ");
                                    cameraFollow = true;
                                    cameraConfig.initialize();
                                }
                            }
                            if (cameraFollow) {
                                cameraConfig.update(frameDelta);
                            }
                        }
                    }
                    if (eventType == 3) {
                        refreshAll(currentSlot);
                    }
                    if (eventType == 4 && cameraFollow) {
                        paintProgressBar(4, 8);
                        // The emitter scale is unitSize / 16, and it is drawn only after the bar
                        // has been painted, so the particles appear on top of it.
                        cameraConfig.draw(GLLib.graphics, sprites[4], 42, (hitRect[0] + hitRect[2]) - 1, hitRect[1], false, ScreenConfig.unitSize / 16);
                    }
                    if (eventType == 5) {
                        switch (itemId) {
                            case 0:
                                payStage = 0;
                                // With the store available, the button starts an in-app purchase
                                // for "Cash". Without it, the button falls back to selectItem(0).
                                if (GloftPSHU.gameEngine.isStoreAvailable()) {
                                    GLLib.log("aaaaaaa k_HUD_Resources_Button_Add_Sparkles IapMgr_Enable ");
                                    if (iapState == 11) {
                                        GLLib.clearPendingState();
                                    }
                                    currencyType = "Cash";
                                    startIap();
                                    iapState = 0;
                                    break;
                                }
                                selectItem(0);
                                break;
                            case 1:
                                payStage = 0;
                                // Unlike button 0, the pending state is cleared before the store
                                // check, so it is cleared even when selectItem(1) is used instead.
                                if (iapState == 11) {
                                    GLLib.clearPendingState();
                                }
                                if (GloftPSHU.gameEngine.isStoreAvailable()) {
                                    currencyType = "Coin";
                                    startIap();
                                    break;
                                }
                                selectItem(1);
                                break;
                            case 7:
                                // Sound event 19 plays before the menu target is set and play
                                // state is reset.
                                queueEvent(19, false);
                                if (iapEnabled) {
                                    showMessage(10, getString(102, 0), -1);
                                }
                                nextMenuMode = 3;
                                nextMenuPage = 0;
                                resetPlayState();
                                break;
                        }
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 5:
                try {
                    if (eventType == 2) {
                        // Slide of panel 52, with the position kept in 1/256 pixel units. The
                        // speed is 179200 / 256 = 700 pixels per 1000 time units. For example,
                        // frameDelta 16 moves it 2867 units, about 11 pixels.
                        switch (getIconId(52)) {
                            case 1:
                                buttonStates[52][2] = buttonStates[52][2] + ((-179200) * frameDelta) / 1000;
                                // Adding 128 before shifting right by 8 rounds to the nearest
                                // pixel. For example, 76800 + 128 becomes 300.
                                buttonStates[52][1] = (buttonStates[52][2] + 128) >> 8;
                                // Sliding in ends at 0. The position is clamped, the slot byte is
                                // reset to 0, and the panel's button state becomes active.
                                if (buttonStates[52][1] <= 0) {
                                    buttonStates[52][1] = 0;
                                    setSlotByte(52, (byte) 0);
                                    setState(buttonIds[52]);
                                }
                                break;
                            case 2:
                                buttonStates[52][2] = buttonStates[52][2] + (frameDelta * 179200) / 1000;
                                buttonStates[52][1] = (buttonStates[52][2] + 128) >> 8;
                                // Sliding out ends at 300 pixels, where the panel is hidden
                                // without animation.
                                if (buttonStates[52][1] >= 300) {
                                    showScreen(52, false, false);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (eventType == 5) {
                        switch (itemId) {
                            case -2:
                                // Button -2 closes the panel only when it is at rest (icon state
                                // 0), so presses during a slide are ignored.
                                if (getIconId(52) == 0) {
                                    showScreen(52, false, true);
                                }
                                break;
                            case 2:
                                openScreen(43, true);
                                showScreen(52, false, false);
                                break;
                            case 4:
                                openScreen(37, true);
                                showScreen(52, false, false);
                                break;
                            case 5:
                                purchaseEventCode = 43687;
                                openScreen(44, true);
                                showScreen(52, false, false);
                                break;
                            case 6:
                                setModeFirst();
                                showScreen(52, false, false);
                                break;
                            default:
                                break;
                        }
                    }
                    if (eventType == 6) {
                        setSlotByte(52, (byte) 1);
                        // Event 6 starts the slide in from 300 pixels (76800 = 300 << 8). Event 7
                        // starts the slide out from 0.
                        buttonStates[52][2] = 76800;
                    }
                    if (eventType == 7) {
                        setSlotByte(52, (byte) 2);
                        buttonStates[52][2] = 0;
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 6:
                try {
                    if (eventType == 2) {
                        switch (getIconId(53)) {
                            case 1:
                                buttonStates[53][2] = buttonStates[53][2] + ((-179200) * frameDelta) / 1000;
                                buttonStates[53][1] = (buttonStates[53][2] + 128) >> 8;
                                // Panel 53 uses the same speed and rounding as panel 52, but it
                                // rests at 321 - bannerHeight and hides at 321.
                                if (buttonStates[53][1] <= 321 - bannerHeight) {
                                    buttonStates[53][1] = 321 - bannerHeight;
                                    setSlotByte(53, (byte) 0);
                                    setState(buttonIds[53]);
                                }
                                break;
                            case 2:
                                buttonStates[53][2] = buttonStates[53][2] + (frameDelta * 179200) / 1000;
                                buttonStates[53][1] = (buttonStates[53][2] + 128) >> 8;
                                if (buttonStates[53][1] >= 321) {
                                    showScreen(53, false, false);
                                }
                                break;
                            default:
                                break;
                        }
                        // Redraws screen 6 on every update so its contents follow the slide
                        // position.
                        refreshAll(6);
                    }
                    if (eventType == 5) {
                        switch (itemId) {
                            case -2:
                                if (getIconId(53) == 0) {
                                    showScreen(53, false, true);
                                }
                                break;
                            case 2:
                            case 3:
                            case 4:
                                showScreen(53, false, false);
                                // Buttons 2 to 4 choose entries 0 to 2 of activeIds. The panel
                                // closes first, then screen 22 opens for the chosen entry.
                                selectedActiveId = activeIds[itemId - 2];
                                openScreen(22, true);
                                break;
                            default:
                                break;
                        }
                    }
                    if (eventType == 6) {
                        refreshStatsPanel();
                    }
                    if (eventType == 7) {
                        setSlotByte(53, (byte) 2);
                        // The slide out starts from the open position 321 - bannerHeight, in 1/256
                        // units.
                        buttonStates[53][2] = (321 - bannerHeight) << 8;
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 7:
                try {
                    onHouseStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 8:
                try {
                    onDecorStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 9:
                try {
                    onRewardStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 10:
                try {
                    onTimedStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 13:
                try {
                    handlePurchaseConfirm(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 14:
                try {
                    handleIapFlow(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 15:
                try {
                    onLoadEvent(eventType);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 16:
                try {
                    handleExitEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 17:
                try {
                    handleHelpEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 19:
                try {
                    handleCurrencyEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 22:
                try {
                    handleLanguageScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 23:
                try {
                    handleHelpScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 24:
                try {
                    handleCheatEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 25:
                try {
                    handleMainMenuEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 30:
                try {
                    if (eventType == 0) {
                        // The care data is the first child of the selected menu item. It is looked
                        // up again for each event, so it reflects the current selection.
                        ChunkNode levelNode = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
                        setLabel(30, 4, getString(292, 0));
                        setLabel(30, 5, new StringBuffer().append(costTable[9][0]).toString());
                        setLabel(30, 6, new StringBuffer().append(costTable[10][0]).toString());
                        // Label 15 shows a bonus only when index 3 of the node is 0; otherwise
                        // field 11 of object 24 is set to 0.
                        if (levelNode.data[3] == 0) {
                            setLevelText(30, 15, new StringBuffer("+").append(costTable[1][0]).toString());
                        } else {
                            setObjectField(30, 24, 11, 0);
                        }
                        setLevelText(30, 16, new StringBuffer("+").append(costTable[3][0]).toString());
                        setLevelText(30, 17, new StringBuffer("+").append(costTable[5][0]).toString());
                        setLevelText(30, 18, new StringBuffer("+").append(costTable[0][0]).toString());
                        setLevelText(30, 19, new StringBuffer("+").append(costTable[2][0]).toString());
                        setLevelText(30, 20, new StringBuffer("+").append(costTable[4][0]).toString());
                        // Each room type fills title 8 and fields 20 to 22 of objects 4 to 6 (the
                        // three option buttons) with its own values. Room type 2 also sets field
                        // 19 on all three.
                        switch (careRoomType) {
                            case 0:
                                setLevelText(30, 8, getString(275, 0));
                                setObjectField(30, 4, 20, 5);
                                setObjectField(30, 5, 20, 6);
                                setObjectField(30, 6, 20, 7);
                                break;
                            case 1:
                                setLevelText(30, 8, getString(274, 0));
                                setObjectField(30, 4, 20, 13);
                                setObjectField(30, 5, 20, 14);
                                setObjectField(30, 6, 20, 15);
                                break;
                            case 2:
                                setLevelText(30, 8, getString(294, 0));
                                setObjectField(30, 4, 19, 312);
                                setObjectField(30, 5, 19, 312);
                                setObjectField(30, 6, 19, 312);
                                setObjectField(30, 4, 20, 9);
                                setObjectField(30, 5, 20, 10);
                                setObjectField(30, 6, 20, 11);
                                setObjectField(30, 4, 21, 0);
                                setObjectField(30, 5, 21, 1);
                                setObjectField(30, 6, 21, 2);
                                setObjectField(30, 4, 22, 0);
                                setObjectField(30, 5, 22, 1);
                                setObjectField(30, 6, 22, 2);
                                break;
                            case 3:
                                setLevelText(30, 8, getString(293, 0));
                                setObjectField(30, 4, 20, 136);
                                setObjectField(30, 5, 20, 139);
                                setObjectField(30, 6, 20, 143);
                                setObjectField(30, 4, 21, 0);
                                setObjectField(30, 5, 21, 1);
                                setObjectField(30, 6, 21, 2);
                                setObjectField(30, 4, 22, 0);
                                setObjectField(30, 5, 22, 1);
                                setObjectField(30, 6, 22, 2);
                                break;
                        }
                        // Object 4, the free option, is hidden while the node's timer (index 4) is
                        // positive.
                        if (levelNode.data[4] > 0) {
                            setObjectHidden(30, 4, true);
                        } else {
                            setObjectHidden(30, 4, false);
                        }
                    }
                    if (eventType == 2) {
                        ChunkNode levelNode = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
                        // While the timer runs, label 4 shows the remaining time, formatted with
                        // formatTime, every frame. Once it reaches 0 the option is shown again,
                        // but only if hasActiveItem is true.
                        if (levelNode.data[4] > 0) {
                            setLabel(30, 4, formatTime(levelNode.data[4]));
                            setObjectHidden(30, 4, true);
                        } else if (hasActiveItem) {
                            setObjectHidden(30, 4, false);
                            setLabel(30, 4, new StringBuffer("   ").append(getString(292, 0)).toString());
                        }
                    }
                    if (eventType == 5) {
                        ChunkNode levelNode = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
                        // The tracking code is chosen before the button switch, so every button on
                        // this screen, including 7, sets it.
                        switch (careRoomType) {
                            case 0:
                                eventCode = 44461;
                                break;
                            case 1:
                                eventCode = 44462;
                                break;
                            case 2:
                                eventCode = 44463;
                                break;
                            case 3:
                                eventCode = 44651;
                                break;
                        }
                        switch (itemId) {
                            case 4:
                                // Free option: it is usable only when the timer is 0 or less;
                                // otherwise string pair 301/302 is shown. On use, bits 1 and 128
                                // of index 9 are set before screens 28 and 29 change.
                                isLocked = true;
                                switch (careRoomType) {
                                    case 0:
                                        if (levelNode.data[4] <= 0) {
                                            targetId = 30;
                                            cameraOffset = 0;
                                            onTaskProgress(3, 2);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            openHelpDialog();
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            break;
                                        }
                                        showTitledMessage(0, getString(301, 0), getString(302, 0));
                                        break;
                                    case 1:
                                        if (levelNode.data[4] <= 0) {
                                            targetId = 33;
                                            cameraOffset = 0;
                                            onTaskProgress(1, 16);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            openInfoDialog();
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            break;
                                        }
                                        showTitledMessage(0, getString(301, 0), getString(302, 0));
                                        break;
                                    case 2:
                                        if (levelNode.data[4] <= 0) {
                                            targetId = 1;
                                            targetSub = 2;
                                            cameraOffset = 0;
                                            onTaskProgress(1, 16);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            openDetailDialog();
                                            break;
                                        }
                                        showTitledMessage(0, getString(301, 0), getString(302, 0));
                                        break;
                                    case 3:
                                        if (levelNode.data[4] <= 0) {
                                            targetId = 0;
                                            cameraOffset = 0;
                                            onTaskProgress(1, 16);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            restoreSavedState();
                                            break;
                                        }
                                        showTitledMessage(0, getString(301, 0), getString(302, 0));
                                        break;
                                }
                                break;
                            case 5:
                                paidOption = 1;
                                // Paid options play sound event 40 and record paidOption even if
                                // ensureResource then refuses, in which case nothing else changes.
                                queueEvent(40, false);
                                switch (careRoomType) {
                                    case 0:
                                        if (ensureResource(1, costTable[9][0], true)) {
                                            targetId = 31;
                                            cameraOffset = 1;
                                            // The cost is charged only after ensureResource
                                            // accepts it. The same price is passed to both calls
                                            // so the check and the charge agree.
                                            applyStatChange(1, costTable[9][0]);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            onTaskProgress(3, 4);
                                            openHelpDialog();
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            break;
                                        }
                                        break;
                                    case 1:
                                        if (ensureResource(1, costTable[9][0], true)) {
                                            targetId = 34;
                                            cameraOffset = 1;
                                            applyStatChange(1, costTable[9][0]);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            onTaskProgress(1, 32);
                                            openInfoDialog();
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            break;
                                        }
                                        break;
                                    case 2:
                                        if (ensureResource(1, costTable[9][0], true)) {
                                            cameraOffset = 1;
                                            targetId = 1;
                                            targetSub = 2;
                                            applyStatChange(1, costTable[9][0]);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            openDetailDialog();
                                            break;
                                        }
                                        break;
                                    case 3:
                                        if (ensureResource(1, costTable[9][0], true)) {
                                            targetId = 0;
                                            cameraOffset = 1;
                                            applyStatChange(1, costTable[9][0]);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            restoreSavedState();
                                            break;
                                        }
                                        break;
                                }
                                break;
                            case 6:
                                paidOption = 2;
                                queueEvent(40, false);
                                switch (careRoomType) {
                                    case 0:
                                        if (ensureResource(1, costTable[10][0], true)) {
                                            targetId = 32;
                                            cameraOffset = 2;
                                            applyStatChange(1, costTable[10][0]);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            onTaskProgress(3, 8);
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            openHelpDialog();
                                            break;
                                        }
                                        break;
                                    case 1:
                                        if (ensureResource(1, costTable[10][0], true)) {
                                            targetId = 35;
                                            cameraOffset = 2;
                                            applyStatChange(1, costTable[10][0]);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            onTaskProgress(1, 64);
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            openInfoDialog();
                                            break;
                                        }
                                        break;
                                    case 2:
                                        if (ensureResource(1, costTable[10][0], true)) {
                                            cameraOffset = 2;
                                            targetId = 1;
                                            targetSub = 2;
                                            applyStatChange(1, costTable[10][0]);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            openDetailDialog();
                                            break;
                                        }
                                        break;
                                    case 3:
                                        if (ensureResource(1, costTable[10][0], true)) {
                                            targetId = 0;
                                            cameraOffset = 2;
                                            applyStatChange(1, costTable[10][0]);
                                            levelNode.data[9] = levelNode.data[9] | 1;
                                            levelNode.data[9] = levelNode.data[9] | 128;
                                            openScreen(28, false);
                                            openScreen(29, true);
                                            restoreSavedState();
                                            break;
                                        }
                                        break;
                                }
                                break;
                            case 7:
                                // Button 7 returns to the menu and closes screen 28 without
                                // touching the node.
                                resetToMenu();
                                queueEvent(19, false);
                                openScreen(28, false);
                                break;
                        }
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 32:
                try {
                    if (eventType == 0) {
                        // Clears and sets up the message queue, then pushes a depth level that
                        // popDepth undoes when this screen closes (event 1).
                        clearMessageQueue();
                        initMessageQueue();
                        pushDepth();
                        setFlagBit3(getScreenLayer(currentSlot), true);
                        setFlagBit2(getScreenLayer(currentSlot), true);
                        setObjectActive(32, 6, false);
                        countdownMs = 0;
                        ChunkNode levelNode = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
                        // Numbers are grouped for the current language with a non-breaking space,
                        // so a value such as 12500 stays on one line.
                        setLevelText(32, 8, new StringBuffer("+").append(GLLib.formatGrouped(baseScore, languageIndex, "\u00a0")).toString());
                        setLevelText(32, 17, new StringBuffer("+").append(GLLib.formatGrouped(basePoints, languageIndex, "\u00a0")).toString());
                        setLevelText(32, 9, new StringBuffer("+").append(GLLib.formatGrouped(bonusA + bonusB, languageIndex, "\u00a0")).toString());
                        // When index 8 of the node is not 3, the percent bonus is inserted into
                        // template string 1011 at its '#' token; otherwise the flat percentValue
                        // is shown with a "+".
                        if (levelNode.data[8] != 3) {
                            String percentText = GLLib.formatGrouped(percentBonus, languageIndex, "\u00a0");
                            String template = getString(1011, 0);
                            tokenArgs[0] = percentText;
                            setLevelText(32, 10, replaceTokens(template, tokenArgs, '#'));
                        } else {
                            setLevelText(32, 10, new StringBuffer("+").append(GLLib.formatGrouped(percentValue, languageIndex, "\u00a0")).toString());
                        }
                        setLevelText(32, 11, new StringBuffer("+").append(GLLib.formatGrouped(totalScore, languageIndex, "\u00a0")).toString());
                        setLevelText(32, 20, new StringBuffer("+").append(GLLib.formatGrouped(bonusC, languageIndex, "\u00a0")).toString());
                        // The tracking values are read after updateRecoveryTimers runs. Each value
                        // is sent as a string prefixed "INT:".
                        updateRecoveryTimers();
                        int adReward3 = eventCode;
                        int adReward0 = getPushRequestCode(isLocked);
                        int adReward1 = totalScore;
                        int adReward2 = getDefId(2, completedPetId);
                        int adReward4 = sumCosts(1) + sumCosts(4);
                        if (tracker != null) {
                            Tracker.sendEvent(44435, new String[]{new StringBuffer("INT:").append(adReward3).toString(), new StringBuffer("INT:").append(adReward0).toString(), new StringBuffer("INT:").append(adReward1).toString(), new StringBuffer("INT:").append(adReward2).toString(), new StringBuffer("INT:").append(adReward4).toString()});
                        }
                    }
                    if (eventType == 5) {
                        handleLoadEvent(itemId);
                    }
                    if (eventType == 1) {
                        resetToMenu();
                        popPauseGame();
                        popLock();
                        popDepth();
                        // Room type 3 also restores the view when the results close.
                        if (careRoomType == 3) {
                            restoreView();
                        }
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 33:
                try {
                    // The actor has to pass through three target zones in turn; each is marked once left.
                    if (eventType == 2 && !isPaused()) {
                        if (!firstZoneEntered) {
                            drawSpriteFrameTo(hitPoint, 33, 3);
                            // The actor's frame rect is computed relative to the view (world
                            // position minus the view offset), so it can be compared with the zone
                            // rect in screen space.
                            actors[0].sprite.sequence.computeFrameRect(hitRect2, actors[0].sprite.frameIndex, actors[0].posX - getViewX(), actors[0].posY - getViewY(), 0, false, false);
                            if (GLLib.rectsIntersect(hitPoint, hitRect2)) {
                                firstZoneEntered = true;
                                // On entering zone 3, a marker actor is placed at that zone's
                                // stored position from cellData columns 2 and 3.
                                activeSprite = Actor.createActorFlagged(cellData[33][3][2], cellData[33][3][3], 10, 136, 37, true, 5, 0, 0, false, -1, -1, false, true, -1, false);
                            }
                        }
                        if (firstZoneEntered && !secondZoneEntered) {
                            drawSpriteFrameTo(hitPoint, 33, 3);
                            actors[0].sprite.sequence.computeFrameRect(hitRect2, actors[0].sprite.frameIndex, actors[0].posX - getViewX(), actors[0].posY - getViewY(), 0, false, false);
                            // Once the overlap ends, zone 1 counts as left and its marker is
                            // removed. collected rises to 1 only if it was still 0.
                            if (!GLLib.rectsIntersect(hitPoint, hitRect2) && firstZoneEntered) {
                                firstZoneLeft = true;
                                activeSprite.remove();
                                if (collected <= 0) {
                                    collected++;
                                }
                            }
                        }
                        // Zone 4 is tested only after zone 3 has been left, which enforces the
                        // order.
                        if (!secondZoneEntered && firstZoneLeft) {
                            drawSpriteFrameTo(hitPoint, 33, 4);
                            actors[0].sprite.sequence.computeFrameRect(hitRect2, actors[0].sprite.frameIndex, actors[0].posX - getViewX(), actors[0].posY - getViewY(), 0, false, false);
                            if (GLLib.rectsIntersect(hitPoint, hitRect2)) {
                                secondZoneEntered = true;
                                activeSprite = Actor.createActorFlagged(cellData[33][4][2], cellData[33][4][3], 10, 136, 37, true, 5, 0, 0, false, -1, -1, false, true, -1, false);
                            }
                        }
                        if (secondZoneEntered && !thirdZoneEntered) {
                            drawSpriteFrameTo(hitPoint, 33, 4);
                            actors[0].sprite.sequence.computeFrameRect(hitRect2, actors[0].sprite.frameIndex, actors[0].posX - getViewX(), actors[0].posY - getViewY(), 0, false, false);
                            if (!GLLib.rectsIntersect(hitPoint, hitRect2) && secondZoneEntered) {
                                secondZoneLeft = true;
                                activeSprite.remove();
                                if (collected < 2) {
                                    collected++;
                                }
                            }
                        }
                        // secondZoneLeft is cleared on entering zone 5, so this entry test runs
                        // once and the third marker is created only once.
                        if (secondZoneLeft) {
                            drawSpriteFrameTo(hitPoint, 33, 5);
                            actors[0].sprite.sequence.computeFrameRect(hitRect2, actors[0].sprite.frameIndex, actors[0].posX - getViewX(), actors[0].posY - getViewY(), 0, false, false);
                            if (GLLib.rectsIntersect(hitPoint, hitRect2)) {
                                thirdZoneEntered = true;
                                secondZoneLeft = false;
                                activeSprite = Actor.createActorFlagged(cellData[33][5][2], cellData[33][5][3], 10, 136, 37, true, 5, 0, 0, false, -1, -1, false, true, -1, false);
                            }
                        }
                        if (thirdZoneEntered) {
                            drawSpriteFrameTo(hitPoint, 33, 5);
                            actors[0].sprite.sequence.computeFrameRect(hitRect2, actors[0].sprite.frameIndex, actors[0].posX - getViewX(), actors[0].posY - getViewY(), 0, false, false);
                            if (!GLLib.rectsIntersect(hitPoint, hitRect2) && thirdZoneEntered) {
                                thirdZoneLeft = true;
                                activeSprite.remove();
                                if (collected < 3) {
                                    collected++;
                                }
                            }
                        }
                        // Zones that have been left get parameter 9 set to 3. These marks are
                        // reset to 0 when the walk ends.
                        if (firstZoneLeft && !firstZoneMarked) {
                            setObjectParam9(33, 3, 3);
                        }
                        if (secondZoneLeft && !secondZoneMarked) {
                            setObjectParam9(33, 4, 3);
                        }
                        if (thirdZoneLeft && !thirdZoneMarked) {
                            setObjectParam9(33, 5, 3);
                        }
                        // The walk lasts 3000 time units from when countdownMs was last reset.
                        countdownMs += frameDelta;
                        if (countdownMs >= 3000) {
                            // At the end, the actor is moved 1000 units to the right, rewards are
                            // computed with timeLimit 3000, and screen 30 opens. actors is then
                            // cleared, so the next update of this screen needs new actors.
                            actors[0].posX += 1000;
                            timeLimit = 3000;
                            computeBaseRewards();
                            openScreen(30, false);
                            setObjectParam9(33, 3, 0);
                            setObjectParam9(33, 4, 0);
                            setObjectParam9(33, 5, 0);
                            drawRewards();
                            actors = null;
                            countdownMs = 0;
                        }
                    }
                    if (eventType == 5) {
                        updateProgressBar();
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 34:
                try {
                    if (eventType == 0) {
                        // Screen 34 only resets the timer on init, and each update delegates to
                        // updateActorScene.
                        countdownMs = 0;
                    }
                    if (eventType == 2) {
                        updateActorScene();
                    }
                    if (eventType == 1) {
                        // On exit, actor 1 is removed before the array is dropped.
                        actors[1].remove();
                        actors = null;
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 35:
                try {
                    onHouseListStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 38:
                try {
                    updateMainScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 39:
                try {
                    if (eventType == 0) {
                        // Sets up layer flags and the message queue and pushes a depth level.
                        // These are undone by the pops on event 1.
                        setFlagBit3(getScreenLayer(currentSlot), true);
                        setFlagBit2(getScreenLayer(currentSlot), true);
                        clearMessageQueue();
                        initMessageQueue();
                        pushDepth();
                        queueEvent(36, false);
                        setObjectActive(39, 17, false);
                        // Label 9 shows the string named by column 7 only when column 1 is
                        // nonzero; otherwise it is blanked.
                        if (cellFlags[itemIndex][1] != 0) {
                            setLevelText(39, 9, getStringById(cellFlags[itemIndex][7]));
                        } else {
                            setLevelText(39, 9, "");
                        }
                        setLevelText(39, 20, getStringById(cellFlags[itemIndex][8]));
                        // Layer flag 4 is cleared when the current tree's index 4 is positive.
                        if (getCurrentTree().data[4] > 0) {
                            setLayerFlag(39, 4, false);
                        }
                        for (int i = 0; i < effectTable[itemIndex].length; i++) {
                            int[] effect = effectTable[itemIndex][i];
                            switch (effect[0]) {
                                case 10:
                                    int xpAmount;
                                    int coinAmount;
                                    int cashAmount;
                                    // When the store is available, only the base amounts are
                                    // shown; otherwise the extra columns are added. For example, a
                                    // row of 10, 5, 20, 1, 2, 10, 0 shows +5/+20/+1 with the store
                                    // and +7/+30/+1 without it.
                                    if (GloftPSHU.gameEngine.isStoreAvailable()) {
                                        xpAmount = effect[1];
                                        coinAmount = effect[2];
                                        cashAmount = effect[3];
                                    } else {
                                        xpAmount = effect[1] + effect[4];
                                        coinAmount = effect[2] + effect[5];
                                        cashAmount = effect[3] + effect[6];
                                    }
                                    setLevelText(39, 11, new StringBuffer("+").append(formatNumber(xpAmount)).toString());
                                    setLevelText(39, 12, new StringBuffer("+").append(formatNumber(coinAmount)).toString());
                                    setLevelText(39, 13, new StringBuffer("+").append(formatNumber(cashAmount)).toString());
                                    // Logs the stat 1 value plus the shown amount from column 3,
                                    // together with the other amounts, the cost sum and the item
                                    // id.
                                    logEvent(getStatValue(1) + cashAmount, cashAmount, xpAmount, sumCosts(1) + sumCosts(4), indexToItemId(activeToast), 45699, lastEventValue);
                                    break;
                            }
                        }
                        countdownMs = 0;
                        refreshSelectedItems();
                    }
                    if (eventType == 1) {
                        popPauseGame();
                        popLock();
                        popDepth();
                        resetNotify();
                    }
                    if (eventType == 5) {
                        handleLoadTimeout(itemId);
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 41:
                try {
                    updateQuestScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 43:
                try {
                    onDecorationStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 46:
                try {
                    onGiftStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 49:
                try {
                    updateUnlockScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 51:
                try {
                    onPetStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 55:
                try {
                    updatePetScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 58:
                try {
                    updateStatsPage(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 59:
                try {
                    updateShopScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 60:
                try {
                    updateLevelScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 61:
                try {
                    updateMenuScreen(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 62:
                try {
                    handleRewardEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 63:
                try {
                    onCoinStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 64:
                try {
                    onStateEvent(eventType);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 66:
                try {
                    handleBonusEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 67:
                try {
                    onPurchaseStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 70:
                try {
                    handleFriendEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 71:
                try {
                    onLoadStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 75:
                try {
                    if (eventType == 0) {
                        initStage();
                    }
                    if (eventType == 2) {
                        // Stage 0 waits 1000 time units and then moves to stage 1. Later stages
                        // are advanced by their own step methods.
                        switch (lastState) {
                            case 0:
                                countdownMs += frameDelta;
                                if (countdownMs >= 1000) {
                                    changeState(1);
                                }
                                break;
                            case 1:
                                advanceStage();
                                break;
                            case 2:
                                waitBeforeStart();
                                break;
                            case 3:
                                runChoiceStage();
                                break;
                            case 5:
                                runTimedStage();
                                break;
                            case 6:
                                runTimedEnd();
                                break;
                            default:
                                break;
                        }
                    }
                    if (eventType == 4) {
                        updateLaneEffects();
                        // Lane effects are painted every frame, and the combo bar is drawn over
                        // them only during the timed stage 5.
                        if (lastState == 5) {
                            comboBar.paint();
                        }
                    }
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 76:
                try {
                    handleLevelEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 77:
                try {
                    handleConfirmEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 78:
                try {
                    handleSupportEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 79:
                try {
                    handleSlideAnimation(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 81:
                try {
                    handleEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 83:
                try {
                    handleMenuEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 84:
                try {
                    handleCategoryEvent(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            case 87:
                try {
                    onTreatStateChanged(eventType, itemId);
                    return;
                } catch (Exception ex) {
                    e = ex;
                    break;
                }
            default:
                return;
        }
    }
}
