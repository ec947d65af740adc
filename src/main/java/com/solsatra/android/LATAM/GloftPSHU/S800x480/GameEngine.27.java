/*
 * Turns pointer input into hits on groups of on-screen cells, draws a clipped, scrolling list of
 * shop-style items, and runs the action tied to a confirmed or declined dialog. Hit tests and list
 * drawing share hitRect: drawTileAt fills it with the bounds of one cell, and inRect compares
 * those bounds with the touch point. findHitCell scans a group's cells from the highest index down
 * and hands each pressable cell to tryPlaceItem, which switches active states and calls clearTouch
 * once a press or release is used. drawItemList calls saveViewport before its rows and
 * drawViewport after them, and only then draws the scroll bar. handleMenuAction reads its action
 * code from cellStates[0][2].
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.download.DownloadLinkHandler;
import com.solsatra.android2d.iap.IapManager;

// Cell and item grid handling, item list drawing, and menu action dispatch.
public final class GameEngine extends GLLib {
    /**
     * Touch position read only by checkCellFit; the other hit tests use hitAreaX and hitAreaY.
     */
    private static int pointerX;
    private static int pointerY;
    private static int heldKeys2;
    /**
     * Touch position compared with cell bounds in findHitCell and tryPlaceItem.
     */
    private static int hitAreaX;
    private static int hitAreaY;
    /**
     * Number of entries appended by addItem; it is both the next free index and the fill level of
     * cellCodes, effectArgA, effectArgB and effectArgC.
     */
    private static int effectCount;
    private static ChunkNode primaryTree;
    /**
     * Per item type and id; values of 1000 or more are shown with 1000 removed in the item list.
     */
    private static short[][] counters;
    /**
     * Per item type and id; the value is formatted into string 1010 for items that have a pending
     * state.
     */
    private static short[][] elementPending;
    /**
     * Row 0 holds the current dialog: index 2 is the action code switched on by handleMenuAction,
     * and index 5 indexes buttonIds for the default case.
     */
    private static int[][] cellStates;
    private static boolean iapEnterPending;
    private static boolean dialogClosed;
    private static boolean buttonPressed;
    private static int[] buttonIds;
    private static int keyCount;
    private static ScrollGrid inputHandler;
    private static int activeType;
    private static int[] clipRect2;
    private static int listOriginX;
    private static int listOriginY;
    private static int listItemCount;
    private static int itemCount;
    /**
     * Parallel per-row arrays of the item list, indexed by slot from 0 to itemCount - 1; every one
     * must be at least itemCount long.
     */
    private static boolean[] itemExpanded;
    private static boolean[] itemDisabled;
    private static int[] itemTypes;
    private static int[] itemIds;
    private static boolean[] itemLocked;
    private static int cellLayer;
    private static int cellSlot;
    private static int characterGold;
    private static int characterGems;
    private static int buttonLayer;
    private static int characterMaxHp;
    private static int bodyTextSlot;
    private static int characterMaxEnergy;
    private static int offsetX;
    private static int badgeSlot;
    private static int availableLabelId;
    private static int bonusLabelId;
    private static int clinicIndex;
    private static boolean cashCheckPending;
    /**
     * Key masks passed to isKeyHeld: flagsMid | flagsLow counts as a press and flagsHigh as a
     * release in the hit tests.
     */
    private static int flagsLow;
    private static int flagsMid;
    private static int flagsHigh;
    private static int pendingArg;
    static int language;
    /**
     * Reused argument array for replaceTokens; only index 0 is written here, before each
     * pending-count text is built.
     */
    private static String[] formatArgs;
    /**
     * Cells indexed by group, then cell. Indexes used here: 0 is a kind tested by
     * applyPendingFlags, 2 and 3 are offsets, 6 and 7 are width and height in hit tests, 7 and 8
     * are also the marker and flag bits of kind-1 cells, and 15 to 17 hold a minimum, maximum and
     * value.
     */
    static short[][][] cellData;
    /**
     * Same shape as cellData; applyPendingFlags works on it instead of cellData when useCurrent is
     * false.
     */
    private static short[][][] animOrigins;
    private static short[][] itemFlags;
    /**
     * Group whose active cell was just dropped; findHitCell returns -2 for it once and then resets
     * this to -1.
     */
    private static int lastActiveCell;
    private static int activeCell;
    /**
     * Scratch bounds filled by drawTileAt as left, top, right, bottom, all inclusive, and
     * overwritten by every hit test and list row.
     */
    private static int[] hitRect;
    /**
     * Holds the two values read from graphics and the screen size, stored by saveViewport before
     * it sets a new clip.
     */
    private static int[] viewRect;
    /**
     * Code column of the effect list; the same index in effectArgA, effectArgB and effectArgC
     * holds its arguments.
     */
    private static int[] cellCodes;
    private static int[] effectArgA;
    private static int[] effectArgB;
    private static int[] effectArgC;
    /**
     * Maps a cell index of group 12 to a position, which tryPlaceItem stores in pendingArg on
     * press.
     */
    private static int[] slotIndexes;
    public static Actor[] sprites2;
    static int sceneShift;
    private static boolean couponShown;
    private static int couponType;

    // Folds a pending -3 / -2 marker of each cell into its flag bits and clears the marker.
    private static void applyPendingFlags(int group, boolean useCurrent) {
        // The loop bound comes from cellData even when animOrigins is read, so animOrigins[group]
        // must hold at least as many cells.
        int cellIndex = 0;

        short[] cell;
        while (cellIndex < cellData[group].length) {
            if (useCurrent) {
                cell = cellData[group][cellIndex];
            } else {
                cell = animOrigins[group][cellIndex];
            }

            if (cell[0] == 1) {
                int flags = cell[8];
                // A negative flag value leaves the marker in cell[7] untouched. Example: cell[7] =
                // -3 and cell[8] = 5 gives cell[8] = 1029 and cell[7] = 0; any other marker value
                // is cleared without adding a bit.
                if (flags >= 0) {
                    switch (cell[7]) {
                        case -3 -> flags |= 1024;
                        case -2 -> flags |= 512;
                    }

                    cell[7] = 0;
                    cell[8] = (short) flags;
                }
            }

            ++cellIndex;
        }

    }

    // Returns the touched cell of the group, -1 for none, -2 once the group's active cell was reset.
    private static int findHitCell(int whom, int type, int data, int objContextIndex) {
        int hitIndex = -1;
        int anyHit;
        int cellCount = cellData[whom].length;
        int checkedButtons;
        // A non-negative objContextIndex tests that one cell only; -1, as passed by findCell,
        // scans the whole group, but only while a press or release key is held.
        if (objContextIndex < 0) {
            if (isKeyHeld(flagsMid | flagsLow | flagsHigh)) {
                checkedButtons = 0;
                anyHit = 0;

                // Higher indexes are tried first, and the first cell that reports a hit stops the
                // scan, so it wins over lower cells that overlap it.
                for (int cell = cellCount - 1; cell >= 0; --cell) {
                    if (hitIndex != -1) {
                        break;
                    }

                    switch (getStatShort(whom, cell)) {
                        // Kind-6 cells are tested through tryPlaceItem, which reports a hit only
                        // on release.
                        case 6:
                            if (tryPlaceItem(whom, cell, type, data)) {
                                hitIndex = cell;
                            }
                            break;
                        // Kind-10 cells are tested only on release. Their bounds are the cell
                        // offset plus the given shift, with inclusive right and bottom: x 100,
                        // width 40 and type 10 give 110 to 149.
                        case 10:
                            if (isKeyHeld(flagsHigh)) {
                                byte hit = 0;
                                // Cells with bit 4 in itemFlags are never hit, but they still
                                // count as checked, so a release over them can still deactivate
                                // the group.
                                if ((itemFlags[whom][cell] & 4) == 0) {
                                    int left = cellData[whom][cell][2] + type;
                                    int top = cellData[whom][cell][3] + data;
                                    int right = left + cellData[whom][cell][6] - 1;
                                    int bottom = top + cellData[whom][cell][7] - 1;
                                    if (inRect(hitAreaX, hitAreaY, left, top, right, bottom)) {
                                        setState(whom);
                                        hit = 1;
                                    }
                                }

                                anyHit = anyHit | hit;
                                checkedButtons = 1;
                            }
                    }
                }

                // A release that checked kind-10 cells and hit none drops the group's active cell,
                // moving it to lastActiveCell so the check at the end of the method returns -2.
                if (checkedButtons != 0 && anyHit == 0) {
                    boolean deactivated = false;
                    if (whom == activeCell) {
                        lastActiveCell = activeCell;
                        activeCell = -1;
                        deactivated = true;
                    }

                    if (deactivated) {
                        clearTouch();
                    }
                }

                // A group that is still active after the scan always consumes the touch.
                if (whom == activeCell) {
                    int heldKeys = heldKeys2;
                    clearTouch();
                }
            }
        } else if (tryPlaceItem(whom, objContextIndex, type, data)) {
            hitIndex = objContextIndex;
        }

        boolean released = false;
        // This -2 replaces any index found above, so a caller sees the deactivation before any new
        // hit.
        if (lastActiveCell == whom) {
            released = true;
        }

        if (released) {
            lastActiveCell = -1;
            hitIndex = -2;
        }

        return hitIndex;
    }

    private static void setCellStatus(int whom, int val, int status) {
        // Writes field 9 of the object through setObjectField.
        setObjectField(whom, val, 9, status);
    }

    private static int findCell(int whom, int type, int data) {
        // Scans the whole group with no fixed cell; see findHitCell for the -1 and -2 results.
        return findHitCell(whom, type, data, -1);
    }

    // Returns true when the cell was touched and released.
    private static boolean tryPlaceItem(int itemIx, int stateIx, int type, int data) {
        boolean needsClear = false;
        boolean released = false;
        // Hidden or invisible cells are skipped completely, so their active state is left as it
        // is.
        if (!isHidden(itemIx, stateIx) && isVisible(itemIx, stateIx)) {
            drawTileAt(hitRect, itemIx, stateIx, type, data);
            // Cells 7 and 8 of group 28 get a larger touch area: bounds 100,100 to 139,139 grow to
            // 60,60 to 169,169.
            if (itemIx == 28 && (stateIx == 7 || stateIx == 8)) {
                hitRect[0] -= 40;
                hitRect[1] -= 40;
                hitRect[2] += 30;
                hitRect[3] += 30;
            }

            if (inRect(hitAreaX, hitAreaY, hitRect[0], hitRect[1], hitRect[2], hitRect[3])) {
                // On press every button state is reset before this cell is made active, so only
                // one cell of the screen is active at a time.
                if (isKeyHeld(flagsMid | flagsLow)) {
                    needsClear = true;
                    resetButtonStates();
                    if (itemIx == 12) {
                        // The first matching position is stored in pendingArg; a cell not in
                        // slotIndexes leaves pendingArg as it was.
                        for (int typeIx = 0; typeIx < slotIndexes.length; ++typeIx) {
                            if (stateIx == slotIndexes[typeIx]) {
                                pendingArg = typeIx;
                                break;
                            }
                        }
                    }

                    setCellActive(itemIx, stateIx, true);
                }

                // The release test runs after the press test, so when both are held in one frame
                // the cell ends inactive; it counts as released only if the low key is no longer
                // held.
                if (isKeyHeld(flagsHigh)) {
                    setCellActive(itemIx, stateIx, false);
                    if (!isKeyHeld(flagsLow)) {
                        released = true;
                    }

                    needsClear = true;
                }

                if (needsClear) {
                    clearTouch();
                }
            } else {
                // Moving the touch off the cell deactivates it without consuming the touch.
                setCellActive(itemIx, stateIx, false);
            }
        }

        return released;
    }

    private static void clampCellValue(int whom, int val, int v) {
        short[] cell = cellData[whom][val];
        // Limits v to the cell's range in index 15 and 16 and stores it in index 17: minimum 0,
        // maximum 10 and v = 14 store 10. The minimum is checked first, so it wins if it exceeds
        // the maximum.
        if (v < cell[15]) {
            v = cell[15];
        } else if (v > cell[16]) {
            v = cell[16];
        }

        cellData[whom][val][17] = (short) v;
    }

    private static boolean checkCellFit(int whom, int type, int data, int objContextIndex) {
        boolean fits = false;
        // Tests pointerX and pointerY against cell 0 of the group, drawn at position data,
        // objContextIndex; false when that cell is hidden or invisible.
        if (!isHidden(whom, 0) && isVisible(whom, 0)) {
            drawTileAt(hitRect, whom, 0, data, objContextIndex);
            fits = inRect(pointerX, pointerY, hitRect[0], hitRect[1], hitRect[2], hitRect[3]);
        }

        return fits;
    }

    public static void refreshCell(int type, int idx, int ix) {
        // Moves the sprite to the given position after it passes through scaleX and scaleY for
        // this sprite type.
        Sprite.setPosition(type, scaleX(type, idx), scaleY(type, ix));
    }

    // Stores the current clip and sets a new one.
    private static void saveViewport(int rect, int valSize, int whom, int val) {
        viewRect[0] = GLLib.graphics.rq();
        viewRect[1] = GLLib.graphics.rr();
        viewRect[2] = getScreenWidth();
        viewRect[3] = getScreenHeight();
        GLLib.setClip(GLLib.graphics, rect, valSize, whom, val, true);
    }

    private static void redrawItemsOfType(int scaleFactor, int bitShift, int type) {
        // Stores scaleFactor times 256 shifted right by bitShift: scaleFactor 3 and bitShift 2
        // give 768 >> 2 = 192.
        sceneShift = scaleFactor << 8 >> bitShift;

        for (int i = 0; i < sprites2.length; ++i) {
            Actor e = sprites2[i];
            // A negative type reloads every actor present; empty slots are skipped.
            if (e != null && (type < 0 || e.kind == type)) {
                loadItemSprites(e.kind);
            }
        }

    }

    private static void setLastCellValue(int itemIx, int stateIx, int type, int data) {
        // Sets the range of cell 8 in group 4 to 0 through data, which clampCellValue then
        // enforces for that cell.
        short[] cell = cellData[4][8];
        cell[16] = (short) data;
        cell[15] = 0;
    }

    private static void resetAllEntries(boolean flag) {
        // Clears the active state of layers 0 to keyCount - 1.
        for (int i = 0; i < keyCount; ++i) {
            setLayerActive(i, false);
        }

    }

    static ChunkNode findMenuItem(int group, int slot, int kind) {
        // The path is group, then child 0, then slot; the tree must already hold those children or
        // this throws.
        ChunkNode entry = getCurrentTree().children[group].children[0].children[slot];
        ChunkNode found = null;
        // Kind 0 looks for child type 5, kind 1 for type 7, kind 2 for type 6 and kind 4 for type
        // 11; kind 3 and any other value return null. The loops do not stop at a match, so the
        // last matching child is returned, and null when there is none.
        switch (kind) {
            case 0:
                for (int i = 0; i < entry.childCount; ++i) {
                    if (entry.children[i].type == 5) {
                        found = entry.children[i];
                    }
                }

                return found;
            case 1:
                for (int i = 0; i < entry.childCount; ++i) {
                    if (entry.children[i].type == 7) {
                        found = entry.children[i];
                    }
                }

                return found;
            case 2:
                for (int i = 0; i < entry.childCount; ++i) {
                    if (entry.children[i].type == 6) {
                        found = entry.children[i];
                    }
                }

                return found;
            case 3:
            default:
                return found;
            case 4:
                for (int i = 0; i < entry.childCount; ++i) {
                    if (entry.children[i].type == 11) {
                        found = entry.children[i];
                    }
                }

                return found;
        }
    }

    private static void addItem(int code, int argA, int argB, int argC) {
        // The caller must keep effectCount below the length of the four arrays, or this store
        // throws ArrayIndexOutOfBoundsException.
        cellCodes[effectCount] = code;
        effectArgA[effectCount] = argA;
        effectArgB[effectCount] = argB;
        effectArgC[effectCount] = argC;
        ++effectCount;
    }

    private static void refreshAllEntries(boolean flag) {
        for (int i = 0; i < keyCount; ++i) {
            // Sets the flag bit of entries 0 to keyCount - 1 to the given value.
            setFlagBit(i, flag);
        }

    }

    private static ChunkNode createMenuItem(int id, int kind, int slot) {
        ChunkNode container = null;
        ChunkNode entry = getCurrentTree().children[kind].children[0].children[slot];
        // The last child of type 11 becomes the container; the entry must have one, because
        // addChild is then called on it.
        for (int i = 0; i < entry.childCount; ++i) {
            if (entry.children[i].type == 11) {
                container = entry.children[i];
            }
        }

        ChunkNode node = new ChunkNode();
        node.type = 12;
        node.data = new int[3];
        // The new node's index is one more than the largest type-12 index in primaryTree, even
        // though the container comes from getCurrentTree: with a largest index of 4 the node gets
        // 5.
        node.data[0] = ChunkNode.getMaxIndexOfType(primaryTree, 12) + 1;
        node.data[1] = id;
        node.data[2] = 0;
        container.addChild(node);
        // Marks the container as holding at least one child node.
        container.data[1] = 1;
        // Creates the matching collectible with the same kind, slot, id and new node index, so the
        // tree node and the actor share that index.
        Actor.createCollectible(kind, slot, id, node.data[0], 0);
        return node;
    }

    // Runs the action of the selected menu entry; confirmed tells whether it was accepted.
    private static void handleMenuAction(boolean confirmed) {
        int action = cellStates[0][2];
        switch (action) {
            case 21:
                // Nearly every case acts only when confirmed; 26 acts either way, and 41, 42 and
                // 44 also act on decline.
                if (confirmed) {
                    buyItem(0);
                }
                break;
            case 22:
                if (confirmed) {
                    buttonPressed = false;
                    GameEngine engine = GloftPSHU.engine;
                    // Records the current frame time in lastFrameTime before the purchase flow
                    // starts.
                    GLLib.lastFrameTime = GLLib.getFrameTime();
                    IapManager.startPurchaseFlow();
                }
                break;
            case 24:
                if (confirmed) {
                    resetState();
                }
                break;
            case 25:
                if (confirmed) {
                    closeSlotById(19);
                    cancelIap();
                }
                break;
            case 26:
                popLock();
                closeSlotById(19);
                cancelIap();
                break;
            case 27:
                if (confirmed) {
                    // Closes slot 17, resets the purchase manager and clears cashCheckPending,
                    // then saves state before the purchase is cancelled.
                    closeSlotById(17);
                    GameEngine engine = GloftPSHU.engine;
                    IapManager.reset();
                    cashCheckPending = false;
                    saveState();
                    GameEngine sameEngine = GloftPSHU.engine;
                    cancelIap();
                }
                break;
            case 29:
                if (confirmed) {
                    resetState();
                }
                break;
            case 30:
                if (confirmed) {
                    // Cases 30 to 33 pair element uses 4, 3, 2 and 1 with the type N, D, E and G
                    // values.
                    applyElementUse(4, getTypeNValue());
                }
                break;
            case 31:
                if (confirmed) {
                    applyElementUse(3, getTypeDValue());
                }
                break;
            case 32:
                if (confirmed) {
                    applyElementUse(2, getTypeEValue());
                }
                break;
            case 33:
                if (confirmed) {
                    applyElementUse(1, getTypeGValue());
                }
                break;
            case 34:
                if (confirmed) {
                    // Cases 34 and 35 each switch off one slot and switch on another through
                    // refreshSlot.
                    refreshSlot(41, false, false, 0);
                    refreshSlot(43, true, false, 0);
                }
                break;
            case 35:
                if (confirmed) {
                    refreshSlot(36, false, false, 0);
                    refreshSlot(35, true, false, 0);
                }
                break;
            case 36:
                if (confirmed) {
                    clearItem();
                    refreshSlot(36, false, false, 0);
                }
                break;
            case 37:
                if (confirmed) {
                    buildTypeFiveItem();
                }
                break;
            case 38:
                if (confirmed) {
                    buildTypeSevenItem();
                }
                break;
            case 39:
                if (confirmed) {
                    buildTypeSixItem();
                }
                break;
            case 40:
                if (confirmed) {
                    placeItem();
                }
                break;
            case 41:
                if (confirmed) {
                    // Sound effects end up on when accepted and off when declined.
                    setSfxEnabled(true);
                } else {
                    setSfxEnabled(false);
                }
                break;
            case 42:
                if (confirmed) {
                    couponShown = false;
                    couponType = 0;
                } else {
                    // Declining the coupon dialog minimizes the app and leaves couponShown and
                    // couponType as they are.
                    minimizeApp();
                }
                break;
            case 43:
                if (confirmed) {
                    // Requests entry to the purchase screen and clears dialogClosed.
                    iapEnterPending = true;
                    dialogClosed = false;
                }
                break;
            case 44:
                if (confirmed) {
                    DownloadLinkHandler.open(DownloadLinkHandler.DownloadLink);
                } else if (DownloadLinkHandler.getStatus() == 2) {
                    resetState();
                }
                break;
            default:
                // Unknown codes are sent to the dialog's button as event 8, with 1 for declined
                // and 0 for accepted.
                int buttonIndex = cellStates[0][5];
                dispatchEvent(buttonIds[buttonIndex], 8, !confirmed ? 1 : 0);
        }

    }

    // Draws the visible entries of the scrolling item list, then its scroll bar.
    private static void drawItemList(boolean scrollable) {
        // clipRect2 holds x, y, width and height; the clip stays set for all rows and is followed
        // by drawViewport after the loop.
        saveViewport(clipRect2[0], clipRect2[1], clipRect2[2], clipRect2[3]);

        for (int slot = 0; slot < GameEngine.itemCount; ++slot) {
            int x = 0;
            int y = 0;
            // For screen type 50 the rows are shifted back by half the difference between screen
            // and base size: a screen width of 800 and a base width of 480 take 160 from x.
            if (GameEngine.activeType == 50) {
                x = (getScreenWidth() - DisplayInfo.baseWidth) / 2;
                y = (getScreenHeight() - DisplayInfo.baseHeight) / 2;
            }

            x = listOriginX + inputHandler.getItemX(slot) - x;
            y = listOriginY + inputHandler.getItemY(slot) - y;
            drawTileAt(hitRect, cellLayer, cellSlot, x, y);
            // Right and bottom clip edges are inclusive: x 0 with width 400 gives 399.
            int clipRight = clipRect2[0] + clipRect2[2] - 1;
            int clipBottom = clipRect2[1] + clipRect2[3] - 1;
            int visible = 1;
            // A row is skipped when its bounds lie wholly left of, right of, above or below the
            // clip; rows cut by the edge are still drawn and clipped.
            if (hitRect[2] < clipRect2[0]) {
                visible = 0;
            } else if (hitRect[0] > clipRight) {
                visible = 0;
            } else if (hitRect[3] < clipRect2[1]) {
                visible = 0;
            } else if (hitRect[1] > clipBottom) {
                visible = 0;
            }

            if (visible != 0) {
                resetItems(activeType);
                int itemType = itemTypes[slot];
                int itemId = itemIds[slot];
                boolean disabled = itemDisabled[slot];
                // Grid indexes 8, 9 and 10 give the icon's sprite, frame and palette, which go
                // into fields 6, 7 and 9 of the characterGems object.
                int iconSprite = getGridIndex(itemType, itemId, 8);
                int iconFrame = getGridIndex(itemType, itemId, 9);
                int iconPalette = getGridIndex(itemType, itemId, 10);
                String name = getString(getGridIndex(itemType, itemId, 0), 0);
                int price = getGridIndex(itemType, itemId, 4);
                int currencyType = getGridIndex(itemType, itemId, 5);
                inputHandler.refresh();
                int listSize = listItemCount;
                setCellActive(cellLayer, cellSlot, itemExpanded[slot]);
                setObjectVisible(cellLayer, cellSlot, disabled);
                // The badge object is set to 2 for locked rows and 0 otherwise; a badgeSlot of -1
                // means the row has no badge.
                if (itemLocked[slot]) {
                    if (badgeSlot != -1) {
                        setObjectParam9(cellLayer, badgeSlot, 2);
                    }
                } else if (badgeSlot != -1) {
                    setObjectParam9(cellLayer, badgeSlot, 0);
                }

                setObjectField(cellLayer, characterGems, 6, iconSprite);
                setObjectField(cellLayer, characterGems, 7, iconFrame);
                setObjectField(cellLayer, characterGems, 9, iconPalette);
                int layer = cellLayer;
                int gemsSlot = characterGems;
                if (!disabled) {
                    // Bit 16 of the icon's item flags is set for enabled rows and cleared for
                    // disabled ones, since -17 is every bit but 16.
                    itemFlags[layer][gemsSlot] |= '\u0010';
                } else {
                    itemFlags[layer][gemsSlot] &= -17;
                }

                setLevelText(cellLayer, characterMaxHp, name);
                int levelIndex;
                int count;
                String text;
                // Only these five screen types show the extra sprite, the counter and the price,
                // pending or level text; the others show just icon and name.
                if (GameEngine.activeType == 36 || GameEngine.activeType == 47 || GameEngine.activeType == 44
                        || GameEngine.activeType == 52 || GameEngine.activeType == 68) {
                    int extraSprite = getGridIndex(itemType, itemId, 11);
                    int extraFrame = getGridIndex(itemType, itemId, 12);
                    int extraPalette = getGridIndex(itemType, itemId, 13);
                    setObjectField(cellLayer, characterGold, 6, extraSprite);
                    setObjectField(cellLayer, characterGold, 7, extraFrame);
                    setObjectField(cellLayer, characterGold, 9, extraPalette);
                    setCellVisible(cellLayer, cellSlot, true);
                    if (!hasPending(itemType, itemId) && !isActive(itemType, itemId)) {
                        setObjectField(cellLayer, offsetX, 11, 0);
                    } else {
                        setObjectField(cellLayer, offsetX, 11, 1);
                    }

                    // Counter values of 1000 or more lose 1000 before display: 1003 shows as 3.
                    count = counters[itemType][itemId];
                    if (count >= 1000) {
                        count -= 1000;
                    }

                    setLevelText(cellLayer, characterMaxEnergy, (new StringBuffer()).append(count).toString());
                    resetObjectField(cellLayer, cellSlot, 10);
                    resetObjectField(cellLayer, cellSlot, 8);
                    // Three cases follow: not pending and not maxed shows the price or a special
                    // entry, not pending but maxed shows a level, and pending shows a pending
                    // count.
                    if (!hasPending(itemType, itemId)) {
                        if (!isMaxed(itemType, itemId)) {
                            setLayerFlag(cellLayer, availableLabelId, false);
                            setObjectActive(cellLayer, bonusLabelId, false);
                            setObjectActive(cellLayer, clinicIndex, false);
                            setObjectVisible(cellLayer, cellSlot, true);
                            setObjectField(cellLayer, bodyTextSlot, 9, 7);
                            setObjectField(cellLayer, characterGems, 11, 1);
                            setObjectField(cellLayer, bodyTextSlot, 19, 1);
                            // For item types 0 and 1 an active item falls to the else branch
                            // below, which hides the cell and drops the price; other types always
                            // show a price.
                            if ((itemType != 1 && itemType != 0) || !isActive(itemType, itemId)) {
                                resetObjectField(cellLayer, cellSlot, 10);
                                setObjectField(cellLayer, buttonLayer, 11, 1);
                                // These seven type and id pairs show a looked-up text instead of a
                                // price; each pair later passes its own number, 1 to 7, to
                                // refreshItemInfo.
                                if ((itemType == 0 && itemId == 7) || (itemType == 1 && itemId == 16)
                                        || (itemType == 1 && itemId == 21) || (itemType == 2 && itemId == 15)
                                        || (itemType == 2 && itemId == 18) || (itemType == 3 && itemId == 16)
                                        || (itemType == 3 && itemId == 19)) {
                                    text = "";
                                    if (itemType == 0 && itemId == 7) {
                                        text = lookupName("Play house");
                                    } else if (itemType == 1 && itemId == 16) {
                                        text = lookupName("Pet 1");
                                    } else if (itemType == 1 && itemId == 21) {
                                        text = lookupName("Pet 2");
                                    } else if (itemType == 2 && itemId == 15) {
                                        text = lookupName("Decoration 1");
                                    } else if (itemType == 2 && itemId == 18) {
                                        text = lookupName("Decoration 2");
                                    } else if (itemType == 3 && itemId == 16) {
                                        text = lookupName("Gift 1");
                                    } else if (itemType == 3 && itemId == 19) {
                                        text = lookupName("Gift 2");
                                    }

                                    // An empty lookup falls back to string 1192 and sets fields 8
                                    // and 10 of the cell to 6.
                                    if (text.equals("")) {
                                        text = getString(1192, 0);
                                        setObjectField(cellLayer, cellSlot, 8, 6);
                                        setObjectField(cellLayer, cellSlot, 10, 6);
                                    }

                                    text = GLLib.replace(text, "\n", "");
                                    setLevelText(cellLayer, bodyTextSlot, text);
                                    setLayerFlag(cellLayer, availableLabelId, false);
                                    setObjectActive(cellLayer, bonusLabelId, false);
                                    setObjectActive(cellLayer, clinicIndex, false);
                                    setObjectField(cellLayer, clinicIndex, 8, 0);
                                    setObjectField(cellLayer, clinicIndex, 9, 2);
                                    setObjectField(cellLayer, cellSlot, 7, 270);
                                    setObjectField(cellLayer, cellSlot, 9, 270);
                                    setObjectField(cellLayer, bodyTextSlot, 8, 0);
                                    setObjectField(cellLayer, bodyTextSlot, 9, 2);
                                    setObjectField(cellLayer, bodyTextSlot, 2, -21);
                                    if (itemType == 0 && itemId == 7) {
                                        refreshItemInfo(3);
                                    }

                                    if (itemType == 1 && itemId == 16) {
                                        refreshItemInfo(1);
                                    }

                                    if (itemType == 1 && itemId == 21) {
                                        refreshItemInfo(2);
                                    }

                                    if (itemType == 2 && itemId == 15) {
                                        refreshItemInfo(4);
                                    }

                                    if (itemType == 2 && itemId == 18) {
                                        refreshItemInfo(5);
                                    }

                                    if (itemType == 3 && itemId == 16) {
                                        refreshItemInfo(6);
                                    }

                                    if (itemType == 3 && itemId == 19) {
                                        refreshItemInfo(7);
                                    }
                                } else {
                                    setLayerFlag(cellLayer, availableLabelId, false);
                                    setObjectActive(cellLayer, bonusLabelId, false);
                                    setObjectActive(cellLayer, clinicIndex, false);
                                    setObjectField(cellLayer, bodyTextSlot, 2, -21);
                                    setObjectField(cellLayer, bodyTextSlot, 10, 1);
                                    setObjectField(cellLayer, bodyTextSlot, 8, 0);
                                    setObjectField(cellLayer, cellSlot, 7, 25);
                                    setObjectField(cellLayer, cellSlot, 9, 25);
                                    setObjectField(cellLayer, clinicIndex, 8, 0);
                                    setObjectField(cellLayer, clinicIndex, 9, 2);
                                    // The price is formatted for the current language with a
                                    // no-break space as the last argument, then line breaks are
                                    // stripped so it fits one line.
                                    text = GLLib.formatNumber(price, language, "\u00a0");
                                    text = GLLib.replace(text, "\n", "");
                                    setLevelText(cellLayer, bodyTextSlot, text);
                                }

                                // Currency type 0 uses frame 0 of the button layer; the seven
                                // special pairs instead turn the button layer's flag off, and all
                                // other currencies use frame 2.
                                if (currencyType == 0) {
                                    setObjectField(cellLayer, buttonLayer, 6, 4);
                                    setObjectField(cellLayer, buttonLayer, 7, 0);
                                } else if ((itemType == 0 && itemId == 7) || (itemType == 1 && itemId == 16)
                                        || (itemType == 1 && itemId == 21) || (itemType == 2 && itemId == 15)
                                        || (itemType == 2 && itemId == 18) || (itemType == 3 && itemId == 16)
                                        || (itemType == 3 && itemId == 19)) {
                                    setLayerFlag(cellLayer, buttonLayer, false);
                                } else {
                                    setObjectField(cellLayer, buttonLayer, 6, 4);
                                    setObjectField(cellLayer, buttonLayer, 7, 2);
                                }
                            } else {
                                setObjectField(cellLayer, buttonLayer, 11, 0);
                                setCellVisible(cellLayer, cellSlot, false);
                                setObjectField(cellLayer, bodyTextSlot, 19, 0);
                                setObjectField(cellLayer, cellSlot, 8, 18);
                                setObjectField(cellLayer, cellSlot, 10, 18);
                                // Active type-1 items that isSpecialItem accepts keep the button
                                // layer on with frame 127.
                                if (itemType == 1 && isSpecialItem(itemId)) {
                                    setObjectField(cellLayer, buttonLayer, 11, 1);
                                    setObjectField(cellLayer, buttonLayer, 6, 4);
                                    setObjectField(cellLayer, buttonLayer, 7, 127);
                                }
                            }

                            // Inactive special type-1 items end up visible with frame 127 and
                            // field 19 of the text cleared, overriding what the price branch set.
                            if (itemType == 1 && isSpecialItem(itemId) && !isActive(itemType, itemId)) {
                                setObjectVisible(cellLayer, cellSlot, true);
                                setObjectField(cellLayer, buttonLayer, 11, 1);
                                setObjectField(cellLayer, buttonLayer, 6, 4);
                                setObjectField(cellLayer, buttonLayer, 7, 127);
                                setObjectField(cellLayer, bodyTextSlot, 19, 0);
                            }
                        } else {
                            setLayerFlag(cellLayer, availableLabelId, false);
                            setObjectActive(cellLayer, bonusLabelId, false);
                            setObjectActive(cellLayer, clinicIndex, false);
                            setObjectField(cellLayer, bodyTextSlot, 2, -21);
                            setObjectField(cellLayer, cellSlot, 9, 25);
                            setObjectField(cellLayer, bodyTextSlot, 10, 1);
                            setObjectField(cellLayer, bodyTextSlot, 8, 0);
                            setObjectField(cellLayer, clinicIndex, 8, 0);
                            setObjectField(cellLayer, clinicIndex, 9, 2);
                            setObjectField(cellLayer, buttonLayer, 11, 1);
                            setObjectVisible(cellLayer, cellSlot, false);
                            setObjectField(cellLayer, buttonLayer, 6, 4);
                            setObjectField(cellLayer, buttonLayer, 7, 120);
                            setObjectField(cellLayer, bodyTextSlot, 9, 9);
                            // The level shown is one more than the index findLevelIndex returns
                            // for grid value 7: index 2 shows string 26 followed by 3.
                            levelIndex = findLevelIndex(getGridIndex(itemType, itemId, 7));
                            text = (new StringBuffer()).append(getString(26, 0)).append(" ").append(levelIndex + 1)
                                    .toString();
                            text = GLLib.replace(text, "\n", "");
                            setLevelText(cellLayer, bodyTextSlot, text);
                            setObjectField(cellLayer, bodyTextSlot, 19, 1);
                        }
                    } else {
                        setObjectVisible(cellLayer, cellSlot, true);
                        setObjectField(cellLayer, buttonLayer, 6, 4);
                        setObjectField(cellLayer, buttonLayer, 7, 135);
                        setObjectField(cellLayer, bodyTextSlot, 9, 6);
                        setObjectField(cellLayer, characterGems, 11, 1);
                        setObjectField(cellLayer, bodyTextSlot, 19, 1);
                        setObjectField(cellLayer, buttonLayer, 11, 1);
                        // The pending count is formatted and put in place of the % token of string
                        // 1010 through formatArgs.
                        String pendingText = GLLib.formatNumber(elementPending[itemType][itemId], language, "\u00a0");
                        String template = getString(1010, 0);
                        formatArgs[0] = pendingText;
                        text = replaceTokens(template, formatArgs, '%');
                        text = GLLib.replace(text, "\n", "");
                        setLevelText(cellLayer, bodyTextSlot, text);
                        setObjectField(cellLayer, cellSlot, 8, 6);
                        setObjectField(cellLayer, cellSlot, 10, 7);
                    }
                }

                isMaxed(itemType, itemId);
                // Applies the row objects set up above at this row's position before the next row
                // changes them again.
                updateRowObjects(cellLayer, x, y);
                isMaxed(itemType, itemId);
            }
        }

        drawViewport();
        // The scroll bar is drawn after drawViewport at the inclusive right edge of the clip, from
        // its top, 7 wide and as tall as the clip.
        if (scrollable) {
            inputHandler.drawScrollBar(GLLib.graphics, 4007325, 9298175,
                    clipRect2[0] + clipRect2[2] - 1, clipRect2[1], 7,
                    clipRect2[3], clipRect2[3]);
        }

    }
}
