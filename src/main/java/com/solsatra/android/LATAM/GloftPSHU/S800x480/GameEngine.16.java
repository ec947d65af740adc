/*
 * Drives the game's screen layers, message boxes, scrolling item list, equipment slots and quest
 * progress, all through static state shared with the GLLib base class. Each layer position i from
 * 0 to keyCount-1 has a type in buttonIds and parallel flag arrays; updateFocus, processLayerInput
 * and releaseLayers walk these arrays and stop at layers whose flag bits block the ones after
 * them. Message boxes wait in a fixed 15-slot queue: showFirstMessage opens the head entry's
 * layer, and pumpQueue pops the entry once that layer is no longer active. Quests move from a
 * waiting list into at most three active slots, and updateQuests advances them through opening,
 * middle and final stages.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.PushNotification.PushNotification;

public final class GameEngine extends GLLib
{

    /**
     * Touch point for the current frame; handleTouch tests it against clipRect2 and shifts it by
     * listOriginX/listOriginY to find the list item under it.
     */
    private static int hitAreaX, hitAreaY;
    /**
     * Drag position passed to the scroll handler's drag and release calls.
     */
    private static int dragStartX, dragStartY;
    /**
     * Elapsed time for the frame; pumpQueue adds it to queueTimer and updateQuests subtracts it
     * from each running quest timer.
     */
    public static int frameDelta;
    public static int currentMode2;

    private static int activeQuest;
    private static int ambientIndex;
    private static int selectedItem;
    /**
     * Key masks given to isKeyHeld: flagsMid alone drives dragging, flagsLow or flagsMid counts as
     * a press, and flagsHigh counts as a release.
     */
    private static int flagsLow, flagsMid, flagsHigh;

    /**
     * canPurchase and canSell are reset at the start of every handleTouch call, so each stays true
     * for one frame only, after a release on an item. isLocked is true while the list is being
     * dragged, which stops a drag from counting as a tap. isAltKey ensures the push notifications
     * are scheduled only once.
     */
    private static boolean currentMode, canPurchase, dialogOpen, isLocked, canSell, isAltKey;

    private static ScrollGrid inputHandler;

    /**
     * List clip area laid out as x, y, width, height; the hit test treats the right and bottom
     * edges as inclusive.
     */
    private static int[] clipRect2;
    private static int listOriginX, listOriginY;
    private static int itemCount;
    /**
     * One entry per list item, valid for indexes below itemCount; itemExpanded and itemLocked are
     * cleared every frame and set again from the current touch.
     */
    private static boolean[] itemExpanded, itemLocked, itemDisabled;

    /**
     * Per-layer state indexed by position, not by layer type. layerPrevActive holds the previous
     * frame's value, so an active-to-inactive edge can be detected.
     */
    private static boolean[] layerActive, layerPrevActive, layerFocused;
    /**
     * flagBits holds per-layer behaviour bits: 4 sets the highest position that can take focus, 8
     * blocks the caller of isNotBlocked, and 2 stops input from reaching later positions.
     * buttonIds maps a position to its layer type.
     */
    private static int[] flags, inventoryTypes, buttonIds, flagBits;
    static int selectedGroup, selectedSlot;
    /**
     * Cell records indexed by layer type, then cell index, then field; field 11 is written only by
     * setLayerFlag.
     */
    static short[][][] cellData;
    public static Entity[] entities;
    private static int maxLayer, bestScore, currentSlot;
    /**
     * Per layer, entries 0 and 1 are the coordinates passed to updateRowObjects and findHitCell.
     */
    private static int[][] buttonStates;
    private static int keyCount;

    private static int msgBoxCount;
    /**
     * One row per queued message box: 0 is the type, 1 turns on the extra cell shown with it, 3 is
     * a subtype, and 5 is the layer the box opened, which pumpQueue watches.
     */
    private static int[][] cellStates;
    private static String titleText;
    private static String currentText2;
    private static String currentHint;
    private static String currentTag;
    private static int queueTimer;
    /**
     * Text for each queued box, kept in step with the rows of cellStates; advanceQueue copies the
     * head entries into titleText, currentText2, currentHint and currentTag.
     */
    private static String[] msgTexts, msgTitles, msgButtonsA, msgButtonsB;

    /**
     * Per quest and stage: 1 is the done flag (0 open, 1 done), 2 is the next step index, 4 marks
     * a repeating stage, and 8 on the final stage means it has been unlocked.
     */
    private static int[][][] questStages;
    private static int[][][][] questStageSteps;
    /**
     * Per quest: 1 is passed to checkTriggers on completion, 2 and 3 are set to 1 and 0 when it
     * completes, 4 counts down as middle stages finish, and a value above 0 in 11 sends it to the
     * reward queue.
     */
    private static int[][] questInfo;
    private static int activeQuestCount;
    private static int[] activeQuestIds;
    private static int[] activeQuestValues;
    /**
     * Indexed by active slot, as activeQuestIds is, not by quest id.
     */
    private static int[] questTimers;
    private static int[] rewardQueue;
    private static int rewardQueueCount;
    /**
     * Free entries hold -1; waitingQuestCount must equal the number of entries that are not -1 for
     * startQueuedQuests to finish.
     */
    private static int[] waitingQuests;
    private static int waitingQuestCount;
    private static int lastCompletedQuest;
    private static int lastCompletedValue = 0;
    private static int questsTotal;
    private static int questsCompleted;
    private static int highlightedQuest;
    private static int pendingAlertCount;
    private static int hudMode;


    /**
     * Enables or disables notifications to match currentMode. Only when they are enabled, not yet
     * scheduled and currentMode2 is not 2 does it queue the same message with five increasing
     * delay values, then set isAltKey so that later calls schedule nothing more.
     */
    public static void scheduleNotifications() {
        PushNotification.setEnabled(currentMode);
        if (currentMode && !isAltKey && currentMode2 != 2) {
            sendPushNotification("Littlest Pet Shop", "launch", getString(1163, 0), "3600");
            sendPushNotification("Littlest Pet Shop", "launch", getString(1163, 0), "21600");
            sendPushNotification("Littlest Pet Shop", "launch", getString(1163, 0), "86400");
            sendPushNotification("Littlest Pet Shop", "launch", getString(1163, 0), "604800");
            sendPushNotification("Littlest Pet Shop", "launch", getString(1163, 0), "1814400");
            isAltKey = true;
        }
    }

    /**
     * iTopFocus starts at the last position, so every active layer can take focus unless some
     * active layer has bit 4. Example: with four layers, layerPrevActive {false, true, true,
     * false} and bit 4 on position 1, iTopFocus becomes 1. Layer 1 gains focus, and layer 2 loses
     * it although it is active.
     */
    private static void updateFocus() {
        int iTopFocus = keyCount - 1;
        for (int i = 0; i < keyCount; i++) {
            if (layerPrevActive[i] && (flagBits[i] & 4) != 0) {
                iTopFocus = i;
                break;
            }
        }
        // Runs from the last position down, and reads last frame's activity, which the loop
        // commits to layerPrevActive only at the end of each pass.
        for (int i = keyCount - 1; i >= 0; i--) {
            int iLayerType = buttonIds[i];
            if (i <= iTopFocus && layerPrevActive[i]) {
                if (!layerFocused[i]) {
                    debugLog(" ____________________ GUI_MESSAGE_GET_FOCUS " + i);
                    layerFocused[i] = true;
                    // Code 9 is sent once when a layer gains focus and code 10 once when it loses
                    // it. Codes 3 and 4 surround the per-frame row update of every focused layer.
                    showShopItem(iLayerType, 9);
                }
                int iLayerType2 = buttonIds[i];
                showShopItem(iLayerType2, 3);
                updateRowObjects(iLayerType2, buttonStates[i][0], buttonStates[i][1]);
                showShopItem(iLayerType2, 4);
            } else if (layerFocused[i]) {
                layerFocused[i] = false;
                showShopItem(iLayerType, 10);
            }
            // On the frame a layer turns inactive, code 1 is sent once for every count left in
            // inventoryTypes, which drains it to zero, and then trigger 32 fires for that layer
            // type.
            if (layerPrevActive[i] && !layerActive[i]) {
                while (inventoryTypes[i] > 0) {
                    inventoryTypes[i]--;
                    showShopItem(iLayerType, 1);
                }
                fireTriggers(32, iLayerType, -1, -1);
            }
            layerPrevActive[i] = layerActive[i];
        }
    }

    /**
     * Returns false as soon as any active layer carries bit 8; with no layers it returns true.
     */
    private static boolean isNotBlocked() {
        for (int i = 0; i < keyCount; i++) {
            if (layerActive[i] && (flagBits[i] & 8) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Disables every cell in state 6 on each layer listed in buttonIds.
     */
    private static void refreshLayers() {
        for (int i = 0; i < buttonIds.length; i++) {
            int iLayerType = buttonIds[i];
            new StringBuffer("iLayerType: ----------").append(iLayerType).toString();
            for (int j = 0; j < cellData[iLayerType].length; j++) {
                if (getCellState(iLayerType, j) == 6) {
                    setCellEnabled(iLayerType, j, false);
                }
            }
        }
    }

    /**
     * Allocates the 15-slot queue arrays only on first use, then empties the queue without
     * clearing the old slot contents; msgBoxCount alone says which slots are live.
     */
    private static void initQueue() {
        if (cellStates == null) {
            cellStates = new int[15][6];
        }
        if (msgTexts == null) {
            msgTexts = new String[15];
        }
        if (msgTitles == null) {
            msgTitles = new String[15];
        }
        if (msgButtonsA == null) {
            msgButtonsA = new String[15];
        }
        if (msgButtonsB == null) {
            msgButtonsB = new String[15];
        }
        titleText = null;
        currentText2 = null;
        currentHint = null;
        currentTag = null;
        msgBoxCount = 0;
        queueTimer = 0;
    }

    /**
     * Pops entries while the head's layer (row 0, field 5) is no longer active, so closing a box
     * lets the next one open on the same frame.
     */
    private static void pumpQueue() {
        while (msgBoxCount > 0 && !layerActive[cellStates[0][5]]) {
            advanceQueue();
        }
        if (msgBoxCount > 0) {
            // The mask keeps the timer in 16 bits, for example 65530 plus 10 wraps to 4.
            queueTimer = (queueTimer + frameDelta) & 65535;
        }
    }

    /**
     * Maps the head entry's type to the layer to open, stores that layer in field 5 for pumpQueue,
     * and shows the extra cell when field 1 is not zero. Types 26 to 31 pass false as
     * refreshSlot's third argument. An unknown type returns without setting field 5, so the field
     * keeps its old value.
     */
    private static void showFirstMessage() {
        int iType = cellStates[0][0];
        int iLayer = cellStates[0][1];
        int iSubType = cellStates[0][3];
        queueTimer = 0;
        clearSelection();
        switch (iType) {
            case 0:
                cellStates[0][5] = 2;
                refreshSlot(2, true, true, 0);
                setCellVisible(7, 4, iLayer != 0);
                return;
            case 1:
                cellStates[0][5] = 3;
                refreshSlot(3, true, true, 0);
                setCellVisible(8, 5, iLayer != 0);
                return;
            case 2:
                cellStates[0][5] = 4;
                refreshSlot(4, true, true, 0);
                setCellVisible(9, 2, iLayer != 0);
                setCellVisible(9, 3, iLayer != 0);
                return;
            case 3:
                cellStates[0][5] = 1;
                refreshSlot(1, true, true, 0);
                setCellVisible(87, 2, iLayer != 0);
                return;
            case 4:
                cellStates[0][5] = 5;
                refreshSlot(5, true, true, 0);
                setCellVisible(83, 3, iLayer != 0);
                return;
            case 5:
                cellStates[0][5] = 6;
                refreshSlot(6, true, true, 0);
                setCellVisible(84, 3, iLayer != 0);
                setCellVisible(84, 4, iLayer != 0);
                return;
            case 9:
                cellStates[0][5] = 2;
                refreshSlot(2, true, true, 0);
                // Types 9 and 10 reuse the layers of types 0 and 1 but also hide the extra cell
                // when the subtype is 1.
                setCellVisible(7, 4, (iSubType == 1 || iLayer == 0) ? false : true);
                return;
            case 10:
                cellStates[0][5] = 3;
                refreshSlot(3, true, true, 0);
                setObjectActive(8, 4, true);
                setCellVisible(8, 5, (iSubType == 1 || iLayer == 0) ? false : true);
                return;
            case 22:
                cellStates[0][5] = 8;
                refreshSlot(8, true, true, 0);
                return;
            case 23:
                cellStates[0][5] = 12;
                refreshSlot(12, true, true, 0);
                return;
            case 24:
                cellStates[0][5] = 13;
                refreshSlot(13, true, true, 0);
                return;
            case 25:
                cellStates[0][5] = 14;
                refreshSlot(14, true, true, 0);
                return;
            case 26:
                cellStates[0][5] = 40;
                refreshSlot(40, true, false, 0);
                return;
            case 27:
                cellStates[0][5] = 24;
                refreshSlot(24, true, false, 0);
                return;
            case 28:
                cellStates[0][5] = 23;
                refreshSlot(23, true, false, 0);
                return;
            case 29:
                cellStates[0][5] = 25;
                refreshSlot(25, true, false, 0);
                return;
            case 30:
                cellStates[0][5] = 20;
                refreshSlot(20, true, false, 0);
                return;
            case 31:
                cellStates[0][5] = 26;
                refreshSlot(26, true, false, 0);
                return;
            case 32:
                cellStates[0][5] = 54;
                refreshSlot(54, true, true, 0);
                setCellVisible(81, 3, iLayer != 0);
                return;
            default:
                return;
        }
    }

    /**
     * Shifts all 15 slots down by one, so slot 14 is left as a copy of slot 13. Once the count
     * reaches zero it undoes the pause and the lock; otherwise it opens the new head. Trigger 4
     * fires whenever the queue ends up empty, even if it was empty on entry.
     */
    private static boolean advanceQueue() {
        if (msgBoxCount > 0) {
            for (int i = 0; i < 14; i++) {
                for (int j = 0; j < 6; j++) {
                    cellStates[i][j] = cellStates[i + 1][j];
                }
                msgTexts[i] = msgTexts[i + 1];
                msgTitles[i] = msgTitles[i + 1];
                msgButtonsA[i] = msgButtonsA[i + 1];
                msgButtonsB[i] = msgButtonsB[i + 1];
            }
            msgBoxCount--;
            titleText = msgTexts[0];
            currentText2 = msgTitles[0];
            currentHint = msgButtonsA[0];
            currentTag = msgButtonsB[0];
            if (msgBoxCount <= 0) {
                popPauseGame();
                popLock();
            } else {
                showFirstMessage();
            }
        }
        boolean nBlock2 = hasQueued();
        if (!nBlock2) {
            fireTriggers(4, -1, -1, -1);
        }
        return msgBoxCount > 0;
    }

    private static boolean hasQueued() {
        return msgBoxCount > 0;
    }

    private static void handleTouch() {
        int minOffset = 0;
        canPurchase = false;
        canSell = false;
        inputHandler.update();
        // The right and bottom edges are inclusive: with x 10 and width 100, touches from 10 to
        // 109 count.
        if (inRect(hitAreaX, hitAreaY, clipRect2[0], clipRect2[1], (clipRect2[0] + clipRect2[2]) - 1, (clipRect2[1] + clipRect2[3]) - 1)) {
            int previousOffset2 = inputHandler.getScrollOffset();
            if (isKeyHeld(flagsMid) && !dialogOpen) {
                inputHandler.drag(dragStartX, dragStartY);
            }
            // A scroll change of 20 or more during this frame marks the gesture as a drag, which
            // stops the press and release below from selecting an item.
            if (Math.abs(previousOffset2 - inputHandler.getScrollOffset()) >= 20) {
                isLocked = true;
            }
            for (int i = 0; i < itemCount; i++) {
                itemExpanded[i] = false;
                itemLocked[i] = false;
            }
            // An item reacts only if its itemDisabled entry is true, ambientIndex is negative or
            // equal to it, and no drag is under way. itemExpanded is set when the touch is more
            // than 60 below the item's top: with the top at 100 and a relative y of 170, 70 > 60
            // gives true.
            if (isKeyHeld(flagsLow | flagsMid)) {
                int hitIndex = inputHandler.getItemAt(hitAreaX - listOriginX, hitAreaY - listOriginY);
                if (hitIndex >= 0 && itemDisabled[hitIndex] && ((ambientIndex < 0 || ambientIndex == hitIndex) && !isLocked)) {
                    itemExpanded[hitIndex] = (hitAreaY - listOriginY) - inputHandler.getItemY(hitIndex) > 60;
                    if (getCurrentTree().data[4] > 0) {
                        itemLocked[hitIndex] = !itemExpanded[hitIndex];
                    }
                }
            }
            // On release the scroll handler gets the release with argument 4 unless a dialog is
            // open, and dragging ends. A release on an expanded item sets canPurchase, and one on
            // a locked item sets canSell. Either case records the index in activeQuest and stops
            // the scroll.
            if (isKeyHeld(flagsHigh)) {
                if (!dialogOpen) {
                    boolean z = isLocked;
                    inputHandler.release(dragStartX, dragStartY, 4);
                }
                isLocked = false;
                int hitIndex2 = inputHandler.getItemAt(hitAreaX - listOriginX, hitAreaY - listOriginY);
                if (hitIndex2 >= 0 && itemDisabled[hitIndex2]) {
                    if (itemExpanded[hitIndex2]) {
                        if (ambientIndex < 0 || ambientIndex == hitIndex2) {
                            activeQuest = hitIndex2;
                            canPurchase = true;
                            inputHandler.stopScroll();
                        }
                    } else if (itemLocked[hitIndex2]) {
                        activeQuest = hitIndex2;
                        canSell = true;
                        inputHandler.stopScroll();
                    }
                }
            }
        } else {
            // Leaving the list area while dragging still sends the release, so the scroll handler
            // does not stay in drag mode.
            if (isLocked) {
                isLocked = false;
                inputHandler.release(dragStartX, dragStartY, 4);
            }
            clearSelection();
        }
        // Keep the scroll offset from going below the lowest allowed value
        if (inputHandler.getLayoutMode() > 1) {
            // Example: 10 items, 3 columns and row height 80 give -5 - 80 * (9 / 3 - 1) = -165.
            // Layout mode 2 keeps minOffset at 0 instead, so the list cannot scroll below zero;
            // only this lower bound is enforced.
            int lowestOffset = -5 - inputHandler.getRowHeight() * ((inputHandler.getItemCount() - 1) / inputHandler.getColumnCount() - 1);
            if (inputHandler.getLayoutMode() != 2) {
                minOffset = lowestOffset;
            }
            if (inputHandler.getScrollOffset() < minOffset) {
                inputHandler.setScrollOffset(minOffset);
            }
        }
    }

    private static void clearSelection() {
        for (int i = 0; i < itemCount; i++) {
            itemExpanded[i] = false;
            itemLocked[i] = false;
        }
    }

    private static void refreshSelection() {
        drawItemList(true);
    }

    /**
     * activeQuest -1 means no item is selected.
     */
    private static void resetItems() {
        itemCount = 0;
        activeQuest = -1;
        inputHandler.clear();
    }

    /**
     * Reads field 3 of the current tree, passes it through unmixValue, and looks up the matching
     * level index.
     */
    private static int getPendingSlot() {
        return findLevelIndex(unmixValue(getCurrentTree().data[3]));
    }

    private static int getFilterLayer() {
        return bestScore;
    }

    private static int getMaxLayer() {
        return maxLayer;
    }

    /**
     * The arrays are sized by keyCount only when first allocated, so keyCount must not grow after
     * the first call. Entry 2 of each buttonStates row is not reset here.
     */
    private static void initLayers() {
        if (layerActive == null) {
            layerActive = new boolean[keyCount];
        }
        if (layerPrevActive == null) {
            layerPrevActive = new boolean[keyCount];
        }
        if (flagBits == null) {
            flagBits = new int[keyCount];
        }
        if (flags == null) {
            flags = new int[keyCount];
        }
        if (layerFocused == null) {
            layerFocused = new boolean[keyCount];
        }
        if (buttonStates == null) {
            buttonStates = new int[keyCount][3];
        }
        if (inventoryTypes == null) {
            inventoryTypes = new int[keyCount];
        }
        for (int i = 0; i < keyCount; i++) {
            layerActive[i] = false;
            layerPrevActive[i] = false;
            flagBits[i] = 0;
            inventoryTypes[i] = 0;
            flags[i] = 0;
            layerFocused[i] = false;
            buttonStates[i][0] = 0;
            buttonStates[i][1] = 0;
        }
        resetAllEntries(false);
    }

    private static void applyMenu() {
        closeSlotById(currentSlot);
    }

    /**
     * The bestScore filter limits handling to one layer type when it is not negative. Event 5 is
     * sent with the hit index even when nothing was hit (-1), and trigger 2 fires only on a real
     * hit.
     */
    private static void processLayerInput() {
        for (int i = 0; i < keyCount; i++) {
            int hitIndex = -1;
            int iLayerType = buttonIds[i];
            if (bestScore < 0 || bestScore == iLayerType) {
                if (layerActive[i] && !isFlagged(i)) {
                    hitIndex = findHitCell(iLayerType, buttonStates[i][0], buttonStates[i][1], maxLayer);
                    if (hitIndex != -1) {
                        fireTriggers(2, iLayerType, hitIndex, -1);
                    }
                    dispatchEvent(iLayerType, 5, hitIndex);
                }
                // The cells listed here do not raise event 18
                if (hitIndex >= 0 && !(iLayerType == 75 && hitIndex == 1 || iLayerType == 75 && hitIndex == 2
                        || iLayerType == 75 && hitIndex == 3 || iLayerType == 75 && hitIndex == 4
                        || iLayerType == 59 && hitIndex == 18 || iLayerType == 59 && hitIndex == 21
                        || iLayerType == 59 && hitIndex == 24 || iLayerType == 30 && hitIndex == 5
                        || iLayerType == 30 && hitIndex == 6 || iLayerType == 30 && hitIndex == 7
                        || iLayerType == 3 && hitIndex == 0 || iLayerType == 3 && hitIndex == 1
                        || iLayerType == 56 && hitIndex == 18 || iLayerType == 13 && hitIndex == 4
                        || iLayerType == 13 && hitIndex == 7 || iLayerType == 17 && hitIndex == 4
                        || iLayerType == 16 && hitIndex == 6 || iLayerType == 14 && hitIndex == 1
                        || iLayerType == 59 && hitIndex == 2 || iLayerType == 60 && hitIndex == 2
                        || iLayerType == 25 && hitIndex == 2 || iLayerType == 41 && hitIndex == 11
                        || iLayerType == 71 && hitIndex == 0 || iLayerType == 58 && hitIndex == 39
                        || iLayerType == 4 && hitIndex == 7 || iLayerType == 38 && hitIndex == 11
                        || iLayerType == 28 && hitIndex == 9 || iLayerType == 63 && hitIndex == 3
                        || iLayerType == 12 && hitIndex == 4 || iLayerType == 7 && hitIndex == 4
                        || iLayerType == 33 && hitIndex == 3 || iLayerType == 33 && hitIndex == 4
                        || iLayerType == 81 && hitIndex == 3 || iLayerType == 83 && hitIndex == 3
                        || iLayerType == 84 && hitIndex == 3 || iLayerType == 82 && hitIndex == 7
                        || iLayerType == 33 && hitIndex == 5)) {
                    // Event 18 is queued for any hit on an active layer except the cells listed
                    // above.
                    queueEvent(18, false);
                }
            }
            // An active layer with bit 2 consumes the input, so positions after it get nothing
            // this frame.
            if (layerActive[i] && (flagBits[i] & 2) != 0) {
                return;
            }
        }
    }

    /**
     * Sends code 2 to each active, unflagged layer, and stops after a layer that was active last
     * frame and carries bit 2.
     */
    private static void releaseLayers() {
        for (int i = 0; i < keyCount; i++) {
            if (layerActive[i] && !isFlagged(i)) {
                dispatchEvent(buttonIds[i], 2, 0);
            }
            if (layerPrevActive[i] && (flagBits[i] & 2) != 0) {
                return;
            }
        }
    }


    private static void setLayerFlag(int iIdGrp, int iId, boolean bFlag) {
        cellData[iIdGrp][iId][11] = (short) (bFlag ? 1 : 0);
    }

    /**
     * Copies the old value to layerPrevActive before writing, so switching a layer off creates the
     * active-to-inactive edge that updateFocus acts on.
     */
    private static void setLayerActive(int iLayer, boolean bState) {
        layerPrevActive[iLayer] = layerActive[iLayer];
        layerActive[iLayer] = bState;
    }

    public static void onShow() {
    }

    /**
     * Field 10 of the slot's first child is the equipped item, with -1 meaning empty, and field 2
     * indexes the entity that displays it. Filling an empty slot queues event 25 and spawns an
     * entity at the cell's position. Either way the entity is updated and play state is reset
     * afterwards.
     */
    private static void equipSelectedItem() {
        int itemId = selectedItem;
        upgradeElement(4, itemId);
        ChunkNode node = findMenuItem(selectedGroup, selectedSlot, 0);
        if (node.children[0].data[10] == -1) {
            node.children[0].data[10] = itemId;
            queueEvent(25, false);
            int[] pos = getCellPosition(selectedGroup, selectedSlot, 0);
            Entity.spawn(pos[0], pos[1], 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
        } else {
            // Give the previously equipped item back before replacing it
            decCounter(4, node.children[0].data[10], 1);
            queueElement(4, node.children[0].data[10]);
            node.children[0].data[10] = itemId;
        }
        entities[node.children[0].data[2]].setItem(node.children[0].data[10]);
        resetPlayState();
    }

    /**
     * Does nothing if the slot is already empty (-1). Otherwise it returns the item through
     * decCounter and queueElement, as equipSelectedItem does when replacing one.
     */
    private static void unequipItem() {
        ChunkNode node = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
        if (node.data[10] != -1) {
            decCounter(4, node.data[10], 1);
            queueElement(4, node.data[10]);
            node.data[10] = -1;
            entities[node.data[2]].setItem(-1);
        }
    }

    /**
     * For each active quest, the stage loops call runQuestStep with the stage's current step index
     * and repeat while it returns true. A stage counts as finished when its step index reaches the
     * number of steps it has. The opening stage unlocks the middle stages, finishing all middle
     * stages unlocks the final one, and finishing the final one completes the quest.
     */
    private static void updateQuests() {
        int t = 0;
        for (int q = 0; q < activeQuestCount; q++) {
            int questId = activeQuestIds[q];
            int lastStage = questStages[questId].length - 1;
            if (questStages[questId][0][1] == 0) {
                // Opening stage: once all its steps are done, unlock the middle stages
                int step;
                for (boolean running = true; running; running = runQuestStep(questId, 0, step, q, questStages[questId][0][4] == 1)) {
                    step = questStages[questId][0][2];
                    if (step >= questStageSteps[questId][0].length) {
                        questStages[questId][0][1] = 1;
                        for (int s = 1; s < questStages[questId].length - 1; s++) {
                            questStages[questId][s][1] = 0;
                        }
                        refreshQuestHud();
                        // Decrementing q makes the outer loop visit this quest again, so its
                        // middle stages can run on the same frame.
                        q--;
                        break;
                    }
                }
            } else {
                if (questStages[questId][lastStage][8] == 1) {
                    // Final stage: once its steps are done, the quest is complete
                    int step;
                    for (boolean running = true; running; running = runQuestStep(questId, lastStage, step, q, questStages[questId][lastStage][4] == 1)) {
                        step = questStages[questId][lastStage][2];
                        if (step >= questStageSteps[questId][lastStage].length) {
                            questStages[questId][lastStage][1] = 1;
                            questInfo[questId][2] = 1;
                            questInfo[questId][3] = 0;
                            lastCompletedQuest = questId;
                            lastCompletedValue = activeQuestValues[q];
                            if (lastCompletedQuest == 0) {
                                logEvent(getStatValue(1) + 5, 5, 1000, sumCosts(1) + sumCosts(4), indexToItemId(lastCompletedQuest), 45698, lastCompletedValue);
                            }
                            // Removes the quest from the active lists by shifting later slots
                            // down; questTimers is not shifted with them.
                            for (int s = q; s < activeQuestCount - 1; s++) {
                                activeQuestIds[s] = activeQuestIds[s + 1];
                                activeQuestValues[s] = activeQuestValues[s + 1];
                            }
                            activeQuestCount--;
                            checkTriggers(20, questInfo[questId][1]);
                            // Quests with a reward (field 11) wait in rewardQueue for
                            // popRewardQuest. The others refresh the items at once, and the
                            // message is shown when this is the last quest of questsTotal to
                            // finish.
                            if (questInfo[questId][11] > 0) {
                                rewardQueue[rewardQueueCount] = questId;
                                rewardQueueCount++;
                            } else {
                                refreshSelectedItems();
                                if (questsCompleted == questsTotal - 1) {
                                    showPopup(10, getString(319, 0), -1);
                                }
                            }
                            questsCompleted++;
                            refreshQuestHud();
                            break;
                        }
                    }
                    continue;
                }
                // Middle stages: the final stage opens once all of them are done
                for (int stage = 1; stage < questStages[questId].length - 1; stage++) {
                    if (questStages[questId][stage][1] != 1) {
                        boolean repeat = questStages[questId][stage][4] == 1;
                        int step;
                        for (boolean running = true; running; running = runQuestStep(questId, stage, step, q, repeat)) {
                            step = questStages[questId][stage][2];
                            if (step >= questStageSteps[questId][stage].length) {
                                questStages[questId][stage][1] = 1;
                                // Field 4 counts the middle stages still open; the scan below
                                // checks the done flags again before unlocking the final stage.
                                questInfo[questId][4]--;
                                int s = 1;
                                int allDone;
                                while (true) {
                                    if (s >= questStages[questId].length - 1) {
                                        allDone = 1;
                                        break;
                                    }
                                    if (questStages[questId][s][1] == 0) {
                                        allDone = 0;
                                        break;
                                    }
                                    s++;
                                }
                                if (allDone != 0) {
                                    questStages[questId][questStages[questId].length - 1][8] = 1;
                                }
                                refreshQuestHud();
                                q--;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Counts each running timer down by frameDelta and fires trigger 1 once, on the frame it
        // reaches zero or below.
        for (; t < activeQuestCount; t++) {
            int questId = activeQuestIds[t];
            if (questTimers[t] > 0) {
                questTimers[t] -= frameDelta;
                if (questTimers[t] <= 0) {
                    fireTriggers(1, questId, -1, -1);
                }
            }
        }
    }

    /**
     * Moves the first waiting quest (the lowest index that is not -1) into play through initSlot
     * and frees its entry. The loop repeats while quests wait and fewer than three are active, so
     * it relies on initSlot raising activeQuestCount.
     */
    private static void startQueuedQuests() {
        while (waitingQuestCount > 0 && activeQuestCount < 3) {
            int index = 0;
            while (true) {
                int questId;
                if (index < waitingQuests.length) {
                    if (waitingQuests[index] == -1) {
                        index++;
                        continue;
                    }
                    questId = waitingQuests[index];
                } else {
                    questId = -1;
                }
                if (questId >= 0) {
                    queueEvent(35, false);
                    for (int i = 0; i < waitingQuests.length; i++) {
                        if (waitingQuests[i] != -1 && waitingQuests[i] == questId) {
                            initSlot(waitingQuests[i]);
                            waitingQuests[i] = -1;
                            waitingQuestCount--;
                            break;
                        }
                    }
                    refreshQuestHud();
                    refreshSelectedItems();
                }
                break;
            }
        }
    }

    /**
     * The HUD is redrawn only while a quest is active or after every quest is complete.
     */
    private static void refreshQuestHud() {
        if (activeQuestCount > 0 || questsCompleted >= questsTotal) {
            redrawQuestHud();
        }
    }

    /**
     * Removes and returns the oldest rewarded quest; callers must make sure rewardQueueCount is
     * above zero first.
     */
    private static int popRewardQuest() {
        int first = rewardQueue[0];
        for (int i = 0; i < rewardQueueCount - 1; i++) {
            rewardQueue[i] = rewardQueue[i + 1];
        }
        rewardQueueCount--;
        return first;
    }

    private static void clearQuestSelection() {
        highlightedQuest = -1;
        // With the HUD mode on, pending alerts are cleared and message 27 is sent with empty text.
        if (hudMode > 0 && pendingAlertCount > 0) {
            pendingAlertCount = 0;
            showMessage(27, "");
        }
    }

    // Replaces each escaped "\\u" sequence followed by four hex digits with its character
    private static String unescapeUnicode(String text, boolean flag) {
        String result = "";
        int pos = 0;
        while (true) {
            // The search text is two backslashes followed by u, so the four hex digits start three
            // characters after the match.
            int escapeStart = text.indexOf("\\\\u", pos);
            if (escapeStart < 0) {
                return result + text.substring(pos, text.length());
            }
            if (escapeStart > pos) {
                result = result + text.substring(pos, escapeStart);
            }
            int digit1 = escapeStart + 3;
            int digit2 = digit1 + 1;
            int value1 = hexDigitValue(text.charAt(digit1)) << 4;
            int digit3 = digit2 + 1;
            // Shifting binds less tightly than addition, so each step computes (previous + digit)
            // << 4. For the digits 0, 0, 4, 1 this gives 0, then 0, then 64, and the final code is
            // 64 + 1 = 65.
            int value2 = value1 + hexDigitValue(text.charAt(digit2)) << 4;
            int digit4 = digit3 + 1;
            int value3 = value2 + hexDigitValue(text.charAt(digit3)) << 4;
            pos = digit4 + 1;
            int code = hexDigitValue(text.charAt(digit4)) + value3;
            result = result + (char) code;
        }
    }
}
