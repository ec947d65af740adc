/*
 * Draws layout-cell text and runs the scripted layer events and the statistics screen for the game
 * screen, all through static state that every method shares. Each text cell is a row of cellData
 * giving position, size, alignment, font, palette and a draw mode; drawElement reads that row and
 * draws plain, wrapped, side-scrolling or auto-scrolling text, then marks selected cells. Event
 * chains live in eventData; runLayerCommand runs one entry and moves the chain cursor kept in
 * eventState. Smaller helpers keep 30 floating-text slots and a name-unique gift queue, and pack
 * int arrays to and from little-endian bytes for an in-place XXTEA routine. The statistics screen
 * turns collection and stage-grade counts into a completion percentage and a set of filled-in
 * strings.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Every member is static, so all callers share one copy of the cursors, slots and scroll state
 * below.
 */
public final class GameEngine extends GLLib
{
    /**
     * The stats screen treats stageRows.length - 1 as the stage count and the lengths of the three
     * type tables as their totals.
     */
    private static int[][] stageRows;
    private static int[][] typeTwoRows;
    private static int[][] typeZeroRows;
    private static int[][] typeFourRows;
    /**
     * Set by bytesToInts only when it reuses a caller's array, to the number of ints it cleared.
     */
    private static int intCount;
    /**
     * Number of bytes the last intsToBytes call wrote, which is always four per int.
     */
    private static int byteCount;
    /**
     * drawElement stores its text here, and the draw calls that follow parseMarkers read this
     * field rather than the argument.
     */
    private static String currentText;
    private static int eventCount; // vertical scroll offset of auto-scrolling text
    private static int eventSlot; // frames waited before auto-scrolling starts
    public static GameObject canvas;
    /**
     * Created on first use by addUnique and holds ItemInfo entries whose names are all different.
     */
    private static Vector giftQueue;
    /**
     * Added to a marquee slot's entryTimer on every draw of that slot.
     */
    public static int frameDelta;
    /**
     * With currentCol, compared against each pair in selectableCells to decide whether drawElement
     * marks the text.
     */
    private static int currentRow;
    private static int currentCol;
    /**
     * Index [layer][chain][2] is the chain's entry cursor, which runLayerCommand increments.
     */
    private static int[][][] eventState;
    /**
     * Each [layer][chain][entry] array is a command: [6] picks wait or execute, [0] is the opcode
     * and [2] to [5] are its arguments.
     */
    private static int[][][][] eventData;
    private static Sprite sceneRunner;
    /**
     * Set by runLayerCommand before it dispatches, so opcode -10 reads cellFlags for the layer
     * that ran it.
     */
    private static int activeLayer;
    /**
     * Column 5 of a layer's row holds an item index that opcode 71 writes and opcodes -10 and 52
     * read.
     */
    private static int[][] cellFlags;
    /**
     * Pairs of {row, col}; a match with currentRow and currentCol gets the red mark.
     */
    private static int[][] selectableCells;
    /**
     * drawElement always leaves this set to cursorSprite when it returns.
     */
    private static SpriteMap activeFont;
    private static SpriteMap cursorSprite;
    /**
     * When this equals 14, scrolling labels are clipped to the saved clip's vertical range and
     * skipped when their baseline falls outside it.
     */
    private static int currentSlot;
    private static boolean dialogOpen;
    private static int ambientIndex;
    private static int[] eventRegisters;
    private static GameObject activeDialog;
    private static int dialogPage;
    private static int dialogLine;
    private static boolean dialogDone;
    private static int cutsceneTimer;
    private static int cutsceneStep;
    private static int cutsceneIndex;
    /**
     * Parallel 30-entry floating-text arrays; a slot is free while comboActive is zero or less,
     * and positions are stored shifted left by 8.
     */
    private static int[] comboActive;
    private static int[] comboDelay;
    private static String[] floatText;
    private static int[] comboX;
    private static int[] comboY;
    private static int[] comboDx;
    private static int[] comboDy;
    private static SpriteMap[] floatPainter;
    private static int[] floatColor;
    /**
     * Filled with the target's bounds by opcode 63.
     */
    private static int[] clipRect;
    private static int actionState;
    static int cameraX;
    static int cameraY;
    private static int selectedOption;
    static int language;
    /**
     * Reused for every replaceTokens call; the stage and type lines need at least two entries.
     */
    private static String[] formatArgs;
    /**
     * Per-cell shorts: [2],[3] position, [6],[7] size, [8] font, [9] palette (negative keeps the
     * current one), [10] horizontal and [11] vertical alignment, [13] draw mode.
     */
    static short[][][] cellData;
    /**
     * The six entry arrays are 10 side-scroll slots keyed by label text, and a slot is found again
     * by string equality.
     */
    private static int[] entryTimer;
    private static int[] entryHold;
    private static String[] entryNames;
    private static int[] entryOffset;
    private static int[] entryWidth;
    private static int[] entryLife;
    /**
     * Entries [6] and [7] of each row are the frame's draw position.
     */
    public static int[][] frameRects;
    private static boolean[] frameVisible;
    private static int statsCounter;
    public static boolean flagB;

    /**
     * Draws text in cell index of group, offset by (offX, offY). Mode 2 wraps, mode 3 side-scrolls
     * wide text, mode 4 auto-scrolls vertically and any other mode draws one line. A null text
     * draws nothing.
     */
    private static void drawElement(String text, int group, int index, int offX, int offY) {
        javax.microedition.b.s g = GLLib.graphics;
        int fontIndex;
        if (text != null) {
            short[] cell = cellData[group][index];
            int x = cell[2] + offX;
            int y = cell[3] + offY;
            short w = cell[6];
            short h = cell[7];
            short vAlign = cell[11];
            short hAlign = cell[10];
            fontIndex = cell[8];
            short palette = cell[9];
            short mode = cell[13];
            if (text == null) return;

            // An alignment value outside 0 to 2 leaves its anchor bit unset and its coordinate at
            // 0.
            int flags = 0;
            int tx = 0;
            int ty = 0;
            switch(vAlign) {
                case 0: flags = 16; ty = y; break; // Align TOP
                case 1: flags = 2; ty = (h >> 1) + y; break; // Align VCENTER
                case 2: flags = 32; ty = y + h; break; // Align BOTTOM
            }
            // For example, x = 100, w = 60 and hAlign 1 give tx = 130 with the horizontal-centre
            // anchor.
            switch(hAlign) {
                case 0: flags |= 4; tx = x; break; // Align LEFT
                case 1: flags |= 1; tx = (w >> 1) + x; break; // Align HCENTER
                case 2: flags |= 8; tx = x + w; break; // Align RIGHT
            }
            currentText = text;
            // Language 8 draws every mode's text 3 pixels lower.
            if (language == 8) ty += 3;
            switchFont(fontIndex);
            // Saved so that the palette picked from cell[9] is undone at the end and does not leak
            // into the next cell.
            int prevActivePalette = activeFont.getActivePalette();
            if (palette >= 0) activeFont.selectPalette(palette);
            if (mode == 2) {
                parseMarkers(w, h);
                short[] wrapped = activeFont.wrapText(currentText, w, false);
                activeFont.drawWrappedText(g, currentText, wrapped, tx, ty, 0, -1, flags, -1);
            } else if (mode == 3) {
                // ScrollText: text wider than its cell scrolls inside a clip
                String activeLabelText = currentText;
                int scrollFlags = 0;
                int xTg = 0;
                int yTg = 0;
                switch (vAlign) {
                    case 0: scrollFlags = 16; yTg = y; break; // TOP
                    case 1: scrollFlags = 2; yTg = y + (h >> 1); break; // VCENTER
                    case 2: scrollFlags = 32; yTg = y + h; break; // BOTTOM
                }
                switch (hAlign) {
                    case 0: scrollFlags |= 4; xTg = x; break;
                    case 1: scrollFlags |= 1; xTg = x + (w >> 1); break;
                    case 2: scrollFlags |= 8; xTg = x + w; break;
                }
                if (language == 8) yTg += 3;
                // Draws with anchor 0 from the top, so the baseline sits half an ascent above the
                // aligned point to look centred.
                int baseY = yTg - (activeFont.getAscent() >> 1);
                activeFont.measureText(activeLabelText, null);
                int textWidth = SpriteMap.maxLineWidth;
                // Only text wider than its cell uses a marquee slot; text that fits is drawn once
                // with the normal anchors.
                if (textWidth > w) {
                    // The saved clip keeps its x and y, but it is restored with full screen width
                    // and height.
                    int prevClipX = GLLib.graphics.rq();
                    int prevClipY = GLLib.graphics.rr();
                    int prevClipW = getScreenWidth();
                    int prevClipH = getScreenHeight();
                    int slot = -1;
                    for (int i = 0; i < 10; i++) {
                        if (entryNames[i] != null && activeLabelText.equals(entryNames[i])) { slot = i; break; }
                    }
                    // New text takes the first free of the 10 slots and is drawn at offset 0; when
                    // all slots are taken, nothing is drawn this frame.
                    if (slot == -1) {
                        int freeSlot = -1;
                        for (int j = 0; j < 10; j++) {
                            if (entryNames[j] == null) { freeSlot = j; break; }
                        }
                        if (freeSlot != -1) {
                            entryTimer[freeSlot] = 0;
                            entryHold[freeSlot] = 0;
                            entryNames[freeSlot] = activeLabelText;
                            entryOffset[freeSlot] = 0;
                            entryWidth[freeSlot] = w;
                            entryLife[freeSlot] = 20;
                            entryTimer[freeSlot] += frameDelta;
                            if (currentSlot == 14) {
                                if (baseY > prevClipY && baseY < prevClipY + prevClipH) {
                                    GLLib.setClip(GLLib.graphics, x, prevClipY, w, prevClipH, true);
                                    activeFont.drawStringDefault(g, activeLabelText, x, baseY, 0);
                                }
                            } else {
                                int fullH = getScreenHeight();
                                GLLib.setClip(GLLib.graphics, x, 0, w, fullH, true);
                                activeFont.drawStringDefault(g, activeLabelText, x, baseY, 0);
                            }
                        }
                    } else {
                        // Known text is shifted left by entryOffset, which this method reads but
                        // never changes.
                        entryTimer[slot] += frameDelta;
                        if (currentSlot == 14) {
                            if (baseY > prevClipY && baseY < prevClipY + prevClipH) {
                                GLLib.setClip(GLLib.graphics, x, prevClipY, w, prevClipH, true);
                                activeFont.drawStringDefault(g, activeLabelText, x - entryOffset[slot], baseY, 0);
                            }
                        } else {
                            int fullH = getScreenHeight();
                            GLLib.setClip(GLLib.graphics, x, 0, w, fullH, true);
                            activeFont.drawStringDefault(g, activeLabelText, x - entryOffset[slot], baseY, 0);
                        }
                    }
                    // Puts the clip back so later drawing is not confined to this cell's width.
                    GLLib.setClip(GLLib.graphics, prevClipX, prevClipY, prevClipW, prevClipH, true);
                } else {
                    activeFont.drawStringDefault(g, currentText, xTg, yTg, scrollFlags);
                }
            } else if (mode == 4) {
                // wrapped[0] is used as the line count, so 5 lines at a line height of 20 give
                // totalHeight 100.
                short[] wrapped = activeFont.wrapText(currentText, w, false);
                int lineHeight = activeFont.getLineAscent() + activeFont.getLineSpacing();
                int totalHeight = wrapped[0] * lineHeight;
                GLLib.setClip(GLLib.graphics, x, y, w, h, true);
                activeFont.drawWrappedText(g, currentText, wrapped, tx, ty - eventCount, 0, -1, flags, -1);
                // Checked before the offset grows. With totalHeight 100, resetDialogs fires on the
                // frame eventCount reaches 99.
                if (eventCount + 1 >= totalHeight) {
                    resetDialogs();
                }
                // Waits 46 frames at the top, then scrolls one pixel per frame, and only when the
                // text is taller than the box.
                if (eventSlot > 45) {
                    if (totalHeight > h) ++eventCount;
                } else {
                    ++eventSlot;
                }
                int screenW = getScreenWidth();
                int screenH = getScreenHeight();
                // Resets the clip to the whole screen, not to the clip that was set before this
                // mode.
                GLLib.setClip(GLLib.graphics, 0, 0, screenW, screenH, true);
            } else {
                parseMarkers(w, h);
                activeFont.drawStringDefault(g, currentText, tx, ty, flags);
            }
            String currentLabelText = currentText;
            boolean isSelectedText = false;
            // Any one matching pair is enough to mark the cell.
            for (int i = 0; i < selectableCells.length; i++) {
                if (currentRow == selectableCells[i][0] && currentCol == selectableCells[i][1]) {
                    isSelectedText = true;
                    break;
                }
            }
            if (isSelectedText) {
                activeFont.measureText(currentLabelText, null);
                int spriteW = SpriteMap.maxLineWidth;
                int spriteH = SpriteMap.totalHeight;
                int cx = x + w / 2;
                int cy = h / 2 + y + 2;
                // The mark is at least 45 pixels wide; with cx = 130 and a width of 40 raised to
                // 45, it runs from x = 106 to 154, rising from lower-left to upper-right.
                if (spriteW < 45) spriteW = 45;
                int lineX1 = cx - spriteW / 2 - 2;
                int lineY1 = spriteH / 2 + cy + 2;
                int lineX2 = spriteW / 2 + cx + 2;
                int lineY2 = cy - spriteH / 2;
                // red mark across the selected text, three pixels thick
                GLLib.graphics.setColor(0xFF0000);
                GLLib.drawLine(GLLib.graphics, lineX1, lineY1, lineX2, lineY2, true);
                GLLib.drawLine(GLLib.graphics, lineX1, lineY1 - 1, lineX2, lineY2 - 1, true);
                GLLib.drawLine(GLLib.graphics, lineX1, lineY1 + 1, lineX2, lineY2 + 1, true);
            }
            activeFont.selectPalette(prevActivePalette);
            // Restoring cursorSprite here means whatever font switchFont chose for this cell does
            // not carry over.
            activeFont = cursorSprite;
            return;
        }
    }

    public static void resetTable(Hashtable table) {
        if (table != null) {
            Hashtable newTable = new Hashtable();
        }
    }

    /**
     * Marks the frame as visible and draws its sprite layer with the clip origin moved to the
     * frame's position from frameRects[frame][6..7], then restores the clip at full screen size.
     */
    public static void drawFrame(javax.microedition.b.s g, int frame) {
        frameVisible[frame] = true;
        int savedClipX = GLLib.graphics.rq();
        int savedClipY = GLLib.graphics.rr();
        int clipW = getScreenWidth();
        int clipH = getScreenHeight();
        int x = frameRects[frame][6];
        int y = frameRects[frame][7];
        GLLib.setClip(GLLib.graphics, x, y, clipW, clipH, true);
        Sprite.drawSpriteLayer(g, frameRects[frame][6], frameRects[frame][7], frame);
        GLLib.setClip(GLLib.graphics, savedClipX, savedClipY, clipW, clipH, true);
    }

    /**
     * Draws a tile at its cell's stored position plus (dx, dy).
     */
    private static void drawTileAt(int[] pixels, int group, int index, int dx, int dy) {
        short[] cell = cellData[group][index];
        drawTile(pixels, group, index, cell[2] + dx, cell[3] + dy);
    }

    // Runs one scripted event entry; returns false when the chain has to wait.
    private static boolean runLayerCommand(int layer, int chain, int entry, int registerIndex, boolean skip) {
        // flagOn stays false except in opcode 68, so opcodes 59 and 67 turn their boolean off
        // whenever cmd[2] is not positive.
        boolean flagOn = false;
        boolean advance = true;
        // Kind 0 is a wait; kind 1 runs its opcode unless skip is set; any other kind returns true
        // without moving the cursor.
        switch (eventData[layer][chain][entry][6]) {
            case 0:
                // When skipping, a wait is passed over by moving the cursor instead of blocking
                // the chain.
                if (skip) ++eventState[layer][chain][2];
                else {
                    waitOnEvent(layer, chain);
                    advance = false;
                }
                break;
            case 1:
                if (!skip) {
                    int[] cmd = eventData[layer][chain][entry];
                    activeLayer = layer;
                    switch (cmd[0]) {
                        case -10:
                            if (skip) break;
                            // cmd[4] == 1 turns slot 7 on and fills object 10's children 1 to 3
                            // from fields of the layer's current item; any other value turns it
                            // off.
                            if (cmd[4] == 1) {
                                int id = cmd[2];
                                boolean flag = cmd[3] > 0;
                                refreshSlot(7, true, false, 0);
                                int itemIdx = cellFlags[activeLayer][5];
                                int v1 = findItemField(itemIdx, 1);
                                int v2 = findItemField(itemIdx, 2);
                                int v3 = findItemField(itemIdx, 3);
                                setObjectFrame(10, 1, v1);
                                setObjectState(10, 1, v2);
                                setObjectParam9(10, 1, v3);
                                setLevelText(10, 2, getString(id, 0));
                                setLayerFlag(10, 3, flag);
                            } else {
                                GLLib.debugLog("Deaxctivate Layer0");
                                refreshSlot(7, false, false, 0);
                            }
                            break;
                        case 50: {
                            int id = cmd[2];
                            int value = cmd[3];
                            // A non-zero cmd[4] locks input and starts a cutscene sequence cmd[5]
                            // before the row is selected; the selection happens either way.
                            if (cmd[4] != 0) {
                                setInputLock(true);
                                int extra = cmd[5];
                                dialogDone = true;
                                cutsceneTimer = id;
                                cutsceneStep = value;
                                cutsceneIndex = extra;
                                sceneRunner.setSequence(extra, -1);
                                setIdFlag(-1, false);
                            }
                            selectRow(id, value, false);
                            break;
                        }
                        case 51:
                            if (!skip) eventRegisters[registerIndex] = cmd[2];
                            break;
                        case 52:
                            if (skip) break;
                            // cmd[4] == -1 means no title string, so only the body from cmd[3] is
                            // shown.
                            if (cmd[4] != -1) showTitledMessage(cmd[2], getString(cmd[3], 0), getString(cmd[4], 0));
                            else showMessage(cmd[2], getString(cmd[3], 0));
                            // Message type 1 also copies the current item's fields into object 8's
                            // children.
                            if (cmd[2] == 1) {
                                int itemIdx = cellFlags[layer][5];
                                int v1 = findItemField(itemIdx, 1);
                                int v2 = findItemField(itemIdx, 2);
                                int v3 = findItemField(itemIdx, 3);
                                setObjectFrame(8, 1, v1);
                                setObjectState(8, 1, v2);
                                setObjectParam9(8, 1, v3);
                            }
                            break;
                        case 53:
                            getCurrentTree().attrs[4] = 1;
                            setObjectVisible(4, 1, true);
                            setObjectVisible(4, 0, true);
                            refreshCellLayout();
                            saveStatusData();
                            break;
                        case 54:
                            if (!skip) canvas.flags |= cmd[2];
                            break;
                        case 55:
                            if (!skip) canvas.flags &= ~cmd[2];
                            break;
                        case 56: {
                            int id = cmd[2];
                            if (cmd[3] != 0) {
                                setInputLock(true);
                                // The pointer goes 50 pixels left and 55 up from the cell in
                                // screen space; the cell's y is fixed at 200 in world space.
                                int px = getCellX(id) - cameraX;
                                int py = 200 - cameraY;
                                showPointer(cmd[4], px - 50, py - 55);
                            }
                            setSelection(id, -1);
                            break;
                        }
                        case 57: {
                            int id = cmd[2];
                            int value = cmd[3];
                            if (cmd[4] != 0) {
                                setInputLock(true);
                                int[] pos = getCellPosition(id, value, 0);
                                int px = pos[0] - cameraX;
                                int py = pos[1] - cameraY;
                                // Pointer offset here is 30 pixels left and 5 up from the cell
                                // position.
                                showPointer(cmd[5], px - 30, py - 5);
                            }
                            setSelection(id, value);
                            break;
                        }
                        case 58:
                            setInputLock(false);
                            break;
                        case 59:
                            dialogOpen = cmd[2] > 0 ? true : flagOn;
                            break;
                        case 63: {
                            GameObject target = GameObject.findByType(cmd[2]);
                            if (target != null) {
                                setInputLock(true);
                                target.fillBounds(clipRect);
                                // Default offset (50, 30); case 0 gives (-50, -30), case 1 (50,
                                // -30), case 3 (-50, 30), and case 2 keeps the default.
                                int py = 30;
                                int px = 50;
                                switch (cmd[3]) {
                                    case 0: px = -50; py = -30; break;
                                    case 1: py = -30; break;
                                    case 3: px = -50; break;
                                }
                                int mode = cmd[3];
                                activeDialog = target;
                                dialogPage = py;
                                dialogLine = px;
                                sceneRunner.setSequence(mode, -1);
                            }
                            break;
                        }
                        case 64:
                            setInputLock(true);
                            showPointer(cmd[4], cmd[2], cmd[3]);
                            break;
                        case 67:
                            flagB = cmd[2] > 0 ? true : flagOn;
                            break;
                        case 68:
                            if (cmd[2] > 0) flagOn = true;
                            // 255 works as a wildcard: a specific object (cmd[3], cmd[4]) is
                            // hidden when cmd[4] is set, otherwise id cmd[3], otherwise every id
                            // (-1).
                            if (cmd[4] != 255) setObjectHidden(cmd[3], cmd[4], flagOn);
                            else if (cmd[3] != 255) setIdFlag(cmd[3], flagOn);
                            else setIdFlag(-1, flagOn);
                            break;
                        case 69:
                            // A positive argument selects the fixed pair (100, 100); otherwise the
                            // selection is cleared to (-1, -1).
                            if (cmd[2] > 0) setSelection(100, 100);
                            else setSelection(-1, -1);
                            break;
                        case 70:
                            if (cmd[2] > 0) actionState = 0;
                            else actionState = 2;
                            break;
                        case 71:
                            cellFlags[layer][5] = cmd[2];
                            break;
                        case 72:
                            addPetProgress(cmd[2], cmd[3], cmd[4], cmd[5]);
                            break;
                        case 73:
                            // 255 maps to -1, which means no ambient index.
                            if (cmd[2] != 255) ambientIndex = cmd[2];
                            else ambientIndex = -1;
                            break;
                        case 74:
                            applyStatChange(2, cmd[2], true);
                            break;
                    }
                }
                // The cursor moves even when skip suppressed the opcode, so a skipped chain still
                // runs to its end.
                ++eventState[layer][chain][2];
                break;
        }
        return advance;
    }

    /**
     * Creates the slot's sprite only when the slot is empty and returns true only when it created
     * one; an existing sprite is kept as it is.
     */
    private static boolean ensureSlot(int slot, int extra, SpriteMap[] slots) {
        boolean created = false;
        if (slots[slot] == null) {
            slots[slot] = createSprite(slot, 0, false, false, false, 0, 0, 0);
            created = true;
        }
        return created;
    }

    /**
     * Returns true only when a non-null item whose name is not yet in the queue was appended.
     */
    private static boolean addUnique(ItemInfo item) {
        boolean added = false;
        if (item != null) {
            if (giftQueue == null) giftQueue = new Vector();
            if (!containsName(giftQueue, item.name)) {
                giftQueue.addElement(item);
                added = true;
            }
        }
        return added;
    }

    /**
     * Uses the first free of 30 slots and returns false when all are busy. For example, x = 100 is
     * stored as 25600, and the slot starts with dx 0 and dy -60 on the same shifted scale.
     */
    static boolean addFloatingText(String text, int active, int delay, int x, int y, int unused1, int unused2, SpriteMap painter, int color) {
        boolean added = false;
        for (int i=0; i<30; i++) {
            if (comboActive[i] <= 0) {
                floatText[i] = text;
                comboActive[i] = active;
                comboDelay[i] = delay;
                comboX[i] = x << 8;
                comboY[i] = y << 8;
                comboDx[i] = 0;
                comboDy[i] = -60;
                floatPainter[i] = painter;
                floatColor[i] = color;
                added = true;
                return added;
            }
        }
        GLLib.debugLog("WARNING: No Space for a new Floating Combo Point Text. Increase FLOATING_TEXT_CONF.MAX_DATA");
        return added;
    }

    /**
     * Scans the whole vector for an exact name match; every element must be an ItemInfo, and a
     * null vector gives false.
     */
    private static boolean containsName(Vector items, String name) {
        boolean found = false;
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                if (((ItemInfo)items.elementAt(i)).name.compareTo(name) == 0) {
                    found = true;
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Writes count ints as 4 * count little-endian bytes; a reused out array must hold that many
     * and is cleared first.
     */
    private static byte[] intsToBytes(int[] values, boolean flag, byte[] out, int count) {
        int byteLen = count << 2;
        if (out == null) out = new byte[byteLen];
        else for (int k = 0; k < byteLen; k++) out[k] = 0;
        byteCount = byteLen;
        for (int i = 0; i < byteLen; i++) {
            // Byte i is bits ((i & 3) * 8) upward of int i / 4, so 0x01020304 becomes 04 03 02 01.
            out[i] = (byte)(values[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    /**
     * Packs length bytes little-endian into ceil(length / 4) ints. With flag set, one extra last
     * int holds length, so length 6 gives three ints with out[2] = 6.
     */
    private static int[] bytesToInts(byte[] bytes, boolean flag, int[] out, int length) {
        int words;
        if ((length & 3) == 0) {
            words = length >>> 2;
        } else {
            words = (length >>> 2) + 1;
        }
        if (flag) {
            if (out == null) out = new int[words + 1];
            else {
                for (int k = 0; k < words + 1; k++) out[k] = 0;
                intCount = words + 1;
            }
            out[words] = length;
        } else {
            if (out == null) out = new int[words];
            else {
                for (int k = 0; k < words; k++) out[k] = 0;
                intCount = words;
            }
        }
        for (int i = 0; i < length; i++) {
            // OR-ing works because a new array starts at zero and a reused one was cleared above.
            out[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
        }
        return out;
    }

    // XXTEA block encryption, in place
    private static int[] teaEncrypt(int[] v, int[] key, int n) {
        int rounds;
        int last = n - 1;
        if (last > 0) {
            // A key shorter than four words is copied into a new padded array, so the caller's key
            // array is not changed.
            if (key.length < 4) {
                int[] padded = new int[4];

                System.arraycopy(key, 0, padded, 0, key.length);
                key = padded;
            }
            int acc = v[last];
            int sum = 0;
            // Uses 6 + 52 / n rounds, so n = 2 gives 32 rounds and n = 4 gives 19.
            rounds = 52 / (last + 1) + 6;
            while (true) {
                int roundsLeft = rounds - 1;
                if (rounds <= 0) return v;

                sum += -1640531527; // TEA delta 0x9E3779B9
                // Bits 2 and 3 of the running sum, XORed with p & 3, choose the key word for each
                // step.
                int e = sum >>> 2 & 3;
                int p = 0;

                while (p < last) {
                    int next = v[p + 1];
                    int sumX = sum ^ next;
                    int cur = v[p];
                    // acc carries the freshly updated previous word into the mix for v[p].
                    acc = (key[p & 3 ^ e] ^ acc) + sumX ^ (acc >>> 5 ^ next << 2) + (next >>> 3 ^ acc << 4);

                    v[p] = (acc += cur);
                    ++p;
                }
                // The last word takes v[0] as its right neighbour, which closes the ring.
                int next = v[0];
                int sumX = sum ^ next;
                int cur = v[last];

                acc = (key[p & 3 ^ e] ^ acc) + sumX ^ (acc >>> 5 ^ next << 2) + (next >>> 3 ^ acc << 4);

                v[last] = acc += cur;
                rounds = roundsLeft;
            }
        }
        return v;
    }

    /**
     * Drops rows whose first value is -1 and returns the same array when none are dropped. Rows
     * must be non-empty and as wide as rows[0]; for example, 5 rows with 2 disabled give a new
     * 3-row array.
     */
    private static int[][] removeDisabledRows(int[][] rows) {
        int disabled = 0;
        for (int r = 0; r < rows.length; r++) {
            if (rows[r][0] == -1) {
                disabled++;
            }
        }
        int[][] result;
        if (disabled > 0) {
            int[] counts = new int[] { rows.length - disabled, rows[0].length };
            result = (int[][])Array.newInstance(Integer.TYPE, counts);
            int dst = 0;
            for (int src = 0; src < rows.length; src++) {
                if (rows[src][0] != -1) {
                    int col = 0;
                    for (int c = 0; c < rows[src].length; c++) {
                        result[dst][col] = rows[src][c];
                        col++;
                    }
                    dst++;
                }
            }
        } else {
            result = rows;
        }
        return result;
    }

    // Statistics screen: 0 opens it and fills in the completion figures, 1 closes it, 5 handles a choice.
    private static void handleStatsScreen(int action, int option) {
        if (action == 0) {
            openScreen(screenForSlot(currentSlot), true);
            openStatsLayer();
            initStatsSprites();
            initStatsData();
            int collected1 = collectedCount(1);
            int collected0 = collectedCount(0);
            int collected4 = collectedCount(4);
            int collected2 = collectedCount(2);
            int max1 = countByType(1, 1);
            int max0 = countByType(0, 1);
            int max4 = countByType(4, 1);
            int max2 = countByType(2, 1);
            int base1 = countByType(1, 0);
            int base0 = countByType(0, 0);
            int base4 = countByType(4, 0);
            int base2 = countByType(2, 0);
            // Each of the stageRows.length - 1 stages can earn 3 points, and every type row can
            // earn 1.
            int total = max1 + max0 + max4 + max2
                    + (typeZeroRows.length + (stageRows.length - 1) * 3 + typeTwoRows.length + typeFourRows.length);
            // Points come from collected counts above each type's base, plus unlocked counts, plus
            // 1, 2 or 3 per stage by grade; integer division truncates, so 45 out of 150 shows 30.
            int percent = (collected1 + collected0 + collected4 + collected2 - (base1 + base0 + base4 + base2)
                    + (unlockedCount(0) + unlockedCount(4) + stagesAtGrade(0) + (stagesAtGrade(1) << 1)
                    + stagesAtGrade(2) * 3 + unlockedCount(2))) * 100 / total;
            setGaugeValue(58, 35, percent);
            String percentText = getString(1010, 0);
            formatArgs[0] = new StringBuffer().append(percent).toString();
            // 'X' tokens in the percent string take formatArgs[0].
            setLevelText(58, 36, replaceTokens(percentText, formatArgs, 'X'));
            String stagesAny = getString(1007, 0);
            formatArgs[0] = new StringBuffer().append(stagesAtGrade(0) + stagesAtGrade(1) + stagesAtGrade(2)).toString();
            formatArgs[1] = new StringBuffer().append(stageRows.length - 1).toString();
            setLevelText(58, 28, replaceTokens(stagesAny, formatArgs, '%'));
            String stagesMid = getString(1007, 0);
            formatArgs[0] = new StringBuffer().append(stagesAtGrade(1) + stagesAtGrade(2)).toString();
            formatArgs[1] = new StringBuffer().append(stageRows.length - 1).toString();
            setLevelText(58, 29, replaceTokens(stagesMid, formatArgs, '%'));
            String stagesTop = getString(1007, 0);
            formatArgs[0] = new StringBuffer().append(stagesAtGrade(2)).toString();
            formatArgs[1] = new StringBuffer().append(stageRows.length - 1).toString();
            setLevelText(58, 30, replaceTokens(stagesTop, formatArgs, '%'));
            String typeZeroText = getString(1007, 0);
            formatArgs[0] = new StringBuffer().append(unlockedCount(0)).toString();
            formatArgs[1] = new StringBuffer().append(typeZeroRows.length).toString();
            setLevelText(58, 31, replaceTokens(typeZeroText, formatArgs, '%'));
            String typeFourText = getString(1007, 0);
            formatArgs[0] = new StringBuffer().append(unlockedCount(4)).toString();
            formatArgs[1] = new StringBuffer().append(typeFourRows.length).toString();
            setLevelText(58, 32, replaceTokens(typeFourText, formatArgs, '%'));
            String typeTwoText = getString(1007, 0);
            formatArgs[0] = new StringBuffer().append(unlockedCount(2)).toString();
            formatArgs[1] = new StringBuffer().append(typeTwoRows.length).toString();
            setLevelText(58, 33, replaceTokens(typeTwoText, formatArgs, '%'));
            statsCounter = 0;
        }
        if (action == 1) {
            setScreenActive(37, false);
            closeStatsLayer();
            freeStatsSprites();
            freeStatsData();
        }
        if (action == 5) {
            // Key mask 256 forces option 39, the exit branch, and resets selectedOption to 0.
            if (isKeyPressed(256)) {
                option = 39;
                selectedOption = 0;
            }
            switch (option) {
                case 38:
                    acceptStatsOption();
                    break;
                case 39:
                    queueEvent(19, false);
                    exitStatsScreen();
                    break;
                default:
                    break;
            }
        }
    }
}
