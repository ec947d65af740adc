/*
 * Manages a level tree of ChunkNode objects: type-3 groups become occupied (data[1] set to 1) once
 * buildNewLevelNode attaches a type-2 node whose type-4 rows hold cells of types 5, 6, 7 and 11.
 * Each tap handler clears layer flags 5 and 6, walks the occupied groups, and hit-tests each cell
 * at its world position minus cameraX/cameraY. It records per-row hits and, on a hit, stores
 * selectedGroup/selectedSlot before acting. handleScroll sets flags 5 and 6 again for off-screen
 * cells whose timers decayTimers has run down. Achievement counters, bits and queues are reset
 * from pack data, shown by updateAchievementFlags and written by saveAchievementData, one of the
 * saves saveStatusData chains.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

// Achievement bookkeeping, cell taps on the level tree, scrolling,
// building new level nodes and saving state.
public final class GameEngine extends GLLib {

    static int modeArg;
    /**
     * Slot picked for the next build or upgrade; resetPlayState sets it to -1, so each completed
     * tap action uses up the choice.
     */
    private static int chosenSlot;
    /**
     * Index of the tree child (group) last hit by a tap handler; read again through
     * findMenuItem(selectedGroup, selectedSlot, 0).
     */
    static int selectedGroup;
    static int selectedSlot;
    private static int pendingTarget2;

    /**
     * Group and row of the last unoccupied type-5 cell hit in handleScroll; pendingTarget2 is set
     * to 1 at the same moment.
     */
    private static int hoverRow;
    private static int hoverCol;

    /**
     * Per-row hit results, indexed by row j: an entry holds j when the cell fits the hit area and
     * -1 otherwise. A is used by handleCellTapPlace, B by handleScroll, C by the type-5 "six" tap,
     * D by the build tap, E by type-7 cells and F by type-6 cells.
     */
    private static int[] hitRowsA;
    private static int[] hitRowsB;
    private static int[] hitRowsC;
    private static int[] hitRowsD;
    private static int[] hitRowsE;
    private static int[] hitRowsF;
    /**
     * Set to true by the tap handlers on any fit. While it is true, a row that fits in none of its
     * cells keeps its earlier value unless that value was already -1.
     */
    private static boolean anyHit;
    /**
     * When both are non-negative, handleCellTapPlace acts only on the cell in group lastRow, row
     * lastCol.
     */
    private static int lastRow;
    private static int lastCol;
    /**
     * Element 2 is the starting right-hand scroll bound in handleScroll.
     */
    private static int[] savedTable;
    /**
     * Left and right scroll bounds, rebuilt on each handleScroll pass from off-screen occupied
     * cells.
     */
    private static int scrollMinX;
    private static int scrollMaxX;
    private static boolean drawEnabled;
    private static boolean modeFirst;
    private static boolean modeSecond;
    private static int modeCounter;

    /**
     * Rows of bytes written by saveStatusData, each prefixed with its length.
     */
    private static byte[][] itemTable;
    /**
     * Per-slot rows: element 1 picks an entry of sprites and element 2 a frame; their outline
     * point counts decide how many rows and cells a new level node gets.
     */
    private static int[][] achievementRows0;
    /**
     * Root tree; data[1] is appended to the names of saved records, and getMaxIndexOfType on it
     * gives fresh node ids.
     */
    private static ChunkNode primaryTree;
    private static int[][] friendStats;
    private static int[][] bonusValues;
    /**
     * Created on the first buildNewLevelNode and then reused, with only spawnX[0] moved on later
     * builds.
     */
    private static ParticleEmitter player;
    private static int emitterTicks;
    /**
     * Four ints per entry, all set to -1 on reset and saved in order 0 to 3.
     */
    private static int[][] achievementSlots;
    private static int achievementCount;
    private static boolean iapEnabled;
    static Sprite[] sprites;
    static int cameraX;
    static int cameraY;
    private static boolean saveBusy;
    private static boolean[] dirtyFlags2;
    /**
     * Actors indexed by data[2] of a cell's first child, which links tree cells to their on-screen
     * objects.
     */
    public static Actor[] sprites2;
    /**
     * FIFO queues shifted left by pollQueueB and pollQueueA; their counts track how many entries
     * are live.
     */
    private static int[] achievTypeQueue;
    private static int[] achievBitQueue;
    private static int achievTypeCount;
    private static int achievBitCount;
    /**
     * Bit i (0 to 11) marks achievement i as earned, as read by updateAchievementFlags.
     */
    private static int achievBits;
    private static int achvStepP;
    private static int achvStepQ;
    private static int achvStepR;
    private static int achvStepS;
    private static int achvStepT;
    private static int achvStepU;
    private static int achvStepV;
    private static int achvStepW;
    private static int achvStepX;
    private static int achvStepY;
    private static int achvStepZ;
    private static int achvStepA2;
    private static int achvStepB2;
    private static int loadCount;
    private static long lastTimestamp;

    /**
     * Counts non-null actors whose world position passes isInsideArea; null slots in sprites2 are
     * skipped, so an empty array gives 0.
     */
    public static int countVisibleSprites() {
        int count = 0;
        for (int i = 0; i < sprites2.length; i++) {
            if (sprites2[i] != null && isInsideArea(sprites2[i].posX, sprites2[i].posY)) {
                count++;
            }
        }
        return count;
    }

    // Subtracts the time elapsed since lastTimestamp from the tree's pending timers.
    private static void decayTimers() {
        // Milliseconds since lastTimestamp; zero or negative differences leave every timer
        // unchanged.
        long diff = GLLib.getCurrentTime() - lastTimestamp;
        ChunkNode tree = getCurrentTree();
        if (tree == null) return;
        // Root timer data[75]. A gap above 2147000000 ms, too large to subtract safely as an int,
        // clears the timer to 0 instead; for example, a 5000 ms gap takes 12000 down to 7000.
        if (diff > 0) {
            if (diff > 2147000000L) {
                tree.data[75] = 0;
            } else {
                tree.data[75] = (int) (tree.data[75] - diff);
            }
        }
        // Walks occupied groups (type 3, data[1] 1) through their type-2 node to each row, and
        // decays timer data[4] on the first child of each occupied type-5 cell; handleScroll
        // treats a value of 0 or less as run down.
        for (int i = 0; i < tree.childCount; i++) {
            if (tree.children[i].type == 3 && tree.children[i].data[1] == 1) {
                ChunkNode t3 = tree.children[i].children[0];
                for (int j = 0; j < t3.childCount; j++) {
                    if (t3.children[j].type == 4) {
                        ChunkNode t4 = t3.children[j];
                        for (int k = 0; k < t4.childCount; k++) {
                            if (t4.children[k].type == 5 && t4.children[k].data[1] == 1) {
                                ChunkNode t5 = t4.children[k].children[0];
                                if (diff > 0) {
                                    if (diff > 2147000000L) {
                                        t5.data[4] = 0;
                                    } else {
                                        t5.data[4] = (int) (t5.data[4] - diff);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void saveStatusData() {
        // The three tree writes run before the status record is built, so itemTable and the trees
        // are saved in a consistent state.
        prepareStatusSave();
        writeTrees();
        writeSecondaryTree();

        // The record name is keyed by the root's data[1], for example "PETSTATUS2" when it is 2.
        String s = new StringBuffer("PETSTATUS").append(primaryTree.data[1]).toString();

        byte[] buffer = null;

        byte[] version = buildVersionBytes();
        // Size is 1 for the count byte plus 2 for each element, plus 4 more when the buffer is
        // allocated; two rows of 3 give 13, so the buffer has 17 bytes.
        int length = 1;
        int i;
        int j;

        for (i = 0; i < itemTable.length; i++) {
            length += itemTable[i].length;
            for (j = 0; j < itemTable[i].length; j++) {
                length++;
            }
        }

        buffer = new byte[length + 4];

        int pos = 0;

        // Layout: the version bytes, then the row count, then for each row its length byte
        // followed by its bytes. pos is advanced before each write, so the count byte sits at the
        // position right after the version.
        for (i = 0; i < version.length; i++) {
            GLLib.writeByte(buffer, pos, version[i]);
            pos++;
        }

        // Counts and lengths are cast to byte, so values above 127 are stored negative and values
        // above 255 lose their high bits.
        GLLib.writeByte(buffer, pos, (byte) itemTable.length);

        for (i = 0; i < itemTable.length; i++) {
            pos++;
            GLLib.writeByte(buffer, pos, (byte) itemTable[i].length);
            for (j = 0; j < itemTable[i].length; j++) {
                pos++;
                GLLib.writeByte(buffer, pos, itemTable[i][j]);
            }
        }
        // A failed save is ignored, and the remaining saves below still run.
        try {
            GLLib.saveRecord(s, buffer);
        } catch (Exception e) { /*empty*/ }

        saveProfileData();
        saveOptionsData();
        saveProgressData();
        saveAchievementData();
        saveState();
    }

    /**
     * Tap handler for occupied type-5 cells using hit area 74. The scan does not stop after a hit,
     * so every matching cell in one pass is handled.
     */
    private static void handleCellTapSix() {
        setLayerFlag(3, 6, false);
        setLayerFlag(3, 5, false);
        int i2;
        int[] pos = null;
        ChunkNode tree = getCurrentTree();
        for (int i = 0; i < tree.childCount; i++) {
            ChunkNode t2 = tree.children[i];
            if (t2.data[1] == 1) {
                ChunkNode t3 = t2.children[0];
                for (int j = 0; j < t3.childCount; j++) {
                    ChunkNode t4 = t3.children[j];
                    for (int k = 0; k < t4.childCount; k++) {
                        if (t4.children[k].type == 5 && t4.children[k].data[1] == 1) {
                            pos = getCellPosition(i, j, 0);
                            // The fit test only fills hitRowsC; the action depends on findHitCell
                            // returning a non-negative index.
                            if (checkCellFit(74, 0, pos[0] - cameraX, pos[1] - cameraY)) {
                                hitRowsC[j] = j;
                                anyHit = true;
                            } else {
                                if (!anyHit || hitRowsC[j] == -1) {
                                    hitRowsC[j] = -1;
                                }
                            }
                            i2 = findHitCell(74, pos[0] - cameraX, pos[1] - cameraY, -1);
                            if (i2 >= 0) {
                                selectedGroup = i;
                                selectedSlot = j;
                                fireTriggers(30, i, j, -1);
                                ChunkNode t5 = t4.children[k];
                                int[] data = t5.children[0].data;
                                // data[10] of -1 on the cell's first child lets placeItem run; any
                                // other value shows message 148 with sub-message 140 instead.
                                if (data[10] == -1) {
                                    placeItem();
                                } else {
                                    showMessageWithSub(2, getString(148, 0), 40, getString(140, 0));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Build tap on occupied type-5 cells using hit area 73. It upgrades element 3 for chosenSlot,
     * spawns from the selected cell's data, adds an effect actor at that actor's position, and
     * finishes with resetPlayState.
     */
    private static void handleCellTapBuild() {
        setLayerFlag(3, 6, false);
        setLayerFlag(3, 5, false);
        int[] pos = null;
        int i2;
        ChunkNode tree = getCurrentTree();
        for (int i = 0; i < tree.childCount; i++) {
            ChunkNode t2 = tree.children[i];
            if (t2.data[1] == 1) {
                ChunkNode t3 = t2.children[0];
                for (int j = 0; j < t3.childCount; j++) {
                    ChunkNode t4 = t3.children[j];
                    for (int k = 0; k < t4.childCount; k++) {
                        if (t4.children[k].type == 5 && t4.children[k].data[1] == 1) {
                            pos = getCellPosition(i, j, 0);
                            if (checkCellFit(73, 0, pos[0] - cameraX, pos[1] - cameraY)) {
                                hitRowsD[j] = j;
                                anyHit = true;
                            } else {
                                if (!anyHit || hitRowsD[j] == -1) {
                                    hitRowsD[j] = -1;
                                }
                            }
                            i2 = findHitCell(73, pos[0] - cameraX, pos[1] - cameraY, -1);
                            if (i2 >= 0) {
                                selectedGroup = i;
                                selectedSlot = j;
                                fireTriggers(30, i, j, -1);
                                // Copied once so that upgradeElement, createSpawner and the
                                // trigger grid index all use the same slot; resetPlayState later
                                // clears chosenSlot.
                                int slot = chosenSlot;
                                upgradeElement(3, slot);
                                // Re-fetched through selectedGroup/selectedSlot. data[2] is the
                                // actor index and data[1] is passed on to createSpawner.
                                ChunkNode t5 = findMenuItem(selectedGroup, selectedSlot, 0);
                                t5 = t5.children[0];
                                int[] data = t5.data;
                                Actor.createSpawner(data[2], data[1], slot, 0, selectedGroup, selectedSlot);
                                queueEvent(25, false);
                                Actor object2 = sprites2[data[2]];

                                int posX = object2.posX;
                                int posY = object2.posY;

                                Actor.createActorDefaults(posX, posY, 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
                                checkAchievement(5, 0);
                                fireTriggers(38, 3, getGridIndex(3, slot, 15), -1);
                                resetPlayState();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tap handler for type-7 and type-6 cells in rows whose first type-5 item (findMenuItem(i, j,
     * 0)) is occupied. Type 7 uses position kind 1 and type 6 uses kind 2, both with hit area 72.
     */
    private static void handleCellTapAction() {
        setLayerFlag(3, 6, false);
        setLayerFlag(3, 5, false);
        int[] pos = null;
        int i2;
        ChunkNode tree = getCurrentTree();
        for (int i = 0; i < tree.childCount; i++) {
            ChunkNode t2 = tree.children[i];
            if (t2.data[1] == 1) {
                ChunkNode t3 = t2.children[0];
                for (int j = 0; j < t3.childCount; j++) {
                    ChunkNode t4 = t3.children[j];
                    ChunkNode t5 = findMenuItem(i, j, 0);
                    for (int k = 0; k < t4.childCount; k++) {
                        // The occupancy test reads t5, the row's menu item, not the cell itself;
                        // the cell's own data[1] decides below between building (0) and the
                        // message.
                        if (t4.children[k].type == 7 && t5.data[1] == 1) {
                            pos = getCellPosition(i, j, 1);
                            if (checkCellFit(72, 0, pos[0] - cameraX, pos[1] - cameraY)) {
                                hitRowsE[j] = j;
                                anyHit = true;
                            } else {
                                if (!anyHit || hitRowsE[j] == -1) {
                                    hitRowsE[j] = -1;
                                }
                            }
                            i2 = findHitCell(72, pos[0] - cameraX, pos[1] - cameraY, -1);
                            if (i2 >= 0) {
                                selectedGroup = i;
                                selectedSlot = j;
                                fireTriggers(30, i, j, -1);
                                if (t4.children[k].data[1] == 0) {
                                    buildTypeSevenItem();
                                } else {
                                    showMessageWithSub(2, getString(147, 0), 38, getString(139, 0));
                                }
                            }
                        } else {
                            // Type-6 cells follow the same pattern with hitRowsF and message id
                            // 39, and buildTypeSixItem builds them.
                            if (t4.children[k].type == 6 && t5.data[1] == 1) {
                                pos = getCellPosition(i, j, 2);
                                if (checkCellFit(72, 0, pos[0] - cameraX, pos[1] - cameraY)) {
                                    hitRowsF[j] = j;
                                    anyHit = true;
                                } else {
                                    if (!anyHit || hitRowsF[j] == -1) {
                                        hitRowsF[j] = -1;
                                    }
                                }
                                i2 = findHitCell(72, pos[0] - cameraX, pos[1] - cameraY, -1);
                                if (i2 >= 0) {
                                    selectedGroup = i;
                                    selectedSlot = j;
                                    fireTriggers(30, i, j, -1);
                                    if (t4.children[k].data[1] == 0) {
                                        buildTypeSixItem();
                                    } else {
                                        showMessageWithSub(2, getString(147, 0), 39, getString(139, 0));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Place tap for every type-5 cell, occupied or not, using hit area 42. Occupied cells are
     * tested 70 pixels to the right of their position.
     */
    private static void handleCellTapPlace() {
        setLayerFlag(3, 6, false);
        setLayerFlag(3, 5, false);
        int[] pos = null;
        int i2, offset;
        ChunkNode tree = getCurrentTree();
        for (int i = 0; i < tree.childCount; i++) {
            ChunkNode t2 = tree.children[i];
            if (t2.data[1] == 1) {
                ChunkNode t3 = t2.children[0];
                for (int j = 0; j < t3.childCount; j++) {
                    ChunkNode t4 = t3.children[j];
                    for (int k = 0; k < t4.childCount; k++) {
                        // offset is 0 for an empty cell and 70 for an occupied one (data[1] 1).
                        // The same offset feeds both checkCellFit and findHitCell, so the recorded
                        // hits match the action.
                        if (t4.children[k].type == 5) {
                            offset = 0;
                            if (t4.children[k].data[1] == 1) {
                                offset = 70;
                            }
                            pos = getCellPosition(i, j, 0);
                            if (checkCellFit(42, 0, pos[0] - cameraX + offset, pos[1] - cameraY)) {
                                hitRowsA[j] = j;
                                anyHit = true;
                            } else {
                                if (!anyHit || hitRowsA[j] == -1) {
                                    hitRowsA[j] = -1;
                                }
                            }
                            i2 = findHitCell(42, offset + (pos[0] - cameraX), pos[1] - cameraY, -1);
                            if (i2 >= 0) {
                                selectedGroup = i;
                                selectedSlot = j;
                                // If a previous cell is on record, only a tap on that same group
                                // and row acts; with no record (either value negative), the first
                                // hit acts at once.
                                if (lastRow >= 0 && lastCol >= 0) {
                                    if (lastRow == i && lastCol == j) {
                                        fireTriggers(30, i, j, -1);
                                        // Empty cell: build and request state 500. Occupied cell:
                                        // build only when its actor's attrs[43] is 0, after
                                        // queueing message 1140 and requesting state 4000;
                                        // otherwise show message 131.
                                        if (t4.children[k].data[1] == 0) {
                                            buildTypeFiveItem();
                                            requestState(500);
                                        } else {
                                            ChunkNode t5 = findMenuItem(selectedGroup, selectedSlot, 0);
                                            Actor object2 = sprites2[t5.children[0].data[2]];
                                            if (object2.attrs[43] == 0) {
                                                queueMessage(getString(1140, 0), true);

                                                requestState(4000);

                                                buildTypeFiveItem();
                                            } else {
                                                showMessage(0, getString(131, 0));
                                            }
                                        }
                                    }
                                } else {
                                    fireTriggers(30, i, j, -1);
                                    if (t4.children[k].data[1] == 0) {
                                        buildTypeFiveItem();
                                        requestState(500);
                                    } else {
                                        ChunkNode t5 = findMenuItem(selectedGroup, selectedSlot, 0);
                                        Actor object2 = sprites2[t5.children[0].data[2]];
                                        if (object2.attrs[43] == 0) {
                                            queueMessage(getString(1140, 0), true);

                                            requestState(4000);

                                            buildTypeFiveItem();
                                        } else {
                                            showMessage(0, getString(131, 0));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only for the first group with data[1] 0 and then returns. It upgrades element 0 for
     * chosenSlot and attaches a new type-2 node to the first free type-3 child. It then resets
     * scrolling, fires the emitter near a spawn position, checks achievement 4 and resets play
     * state.
     */
    private static void buildNewLevelNode() {
        setLayerFlag(3, 6, false);
        setLayerFlag(3, 5, false);
        int i2;

        ChunkNode matched;
        ChunkNode t3, t4;
        ChunkNode tree = getCurrentTree();
        for (int i = 0; i < tree.childCount; i++) {
            ChunkNode t2 = tree.children[i];
            if (t2.data[1] == 0) {
                int slot = chosenSlot;
                upgradeElement(0, slot);
                getCurrentTree();
                ChunkNode treeces = getCurrentTree();
                matched = null;
                for (i2 = 0; i2 < treeces.childCount; i2++) {
                    // matched stays null when no free type-3 child exists; the node build is then
                    // skipped, but scrolling, the emitter and the reset still run.
                    if (treeces.children[i2].type == 3 && treeces.children[i2].data[1] == 0) {
                        matched = treeces.children[i2];
                        break;
                    }
                }
                if (matched != null) {
                    t3 = new ChunkNode();
                    t3.type = 2;
                    t3.data = new int[2];
                    // Ids are one above the current maximum of that type in primaryTree, so they
                    // stay unique as long as each new node is added to the tree before the next
                    // call.
                    t3.data[0] = ChunkNode.getMaxIndexOfType(primaryTree, 2) + 1;
                    t3.data[1] = slot;
                    matched.addChild(t3);
                    matched.data[1] = 1;

                    // one type-4 row with a type-5 cell per outline point of kind 0
                    int[] data = achievementRows0[slot];
                    int state = data[1];
                    int frame = data[2];

                    // getPartOutline returns x,y pairs, so halving the length gives the point
                    // count; 6 ints give 3 rows.
                    int count = sprites[state].getPartOutline(frame, null, 0, 0).length >> 1;

                    for (int i3 = 0; i3 < count; i3++) {
                        ChunkNode t4a = new ChunkNode();
                        t4a.type = 4;
                        t4a.data = new int[1];
                        t4a.data[0] = ChunkNode.getMaxIndexOfType(primaryTree, 4) + 1;
                        t3.addChild(t4a);
                    }
                    // Kind-0 points also place one empty type-5 cell on each new row.
                    for (int i3 = 0; i3 < count; i3++) {
                        t4 = t3.children[i3];
                        ChunkNode t5 = new ChunkNode();
                        t5.type = 5;
                        t5.data = new int[2];
                        t5.data[0] = ChunkNode.getMaxIndexOfType(primaryTree, 5) + 1;
                        t5.data[1] = 0;
                        t4.addChild(t5);
                    }

                    data = achievementRows0[slot];

                    int state1 = data[1];
                    frame = data[2];

                    // Kind 1 gives type-7 cells and, below, kind 2 gives type-6 cells. They go on
                    // rows 0 to count-1, so those rows must already exist from the kind-0 count.
                    count = sprites[state1].getPartOutline(frame, null, 0, 1).length >> 1;
                    for (int i3 = 0; i3 < count; i3++) {
                        t4 = t3.children[i3];
                        ChunkNode child = new ChunkNode();
                        child.type = 7;
                        child.data = new int[2];
                        child.data[0] = ChunkNode.getMaxIndexOfType(primaryTree, 7) + 1;
                        child.data[1] = 0;
                        t4.addChild(child);
                    }

                    data = achievementRows0[slot];

                    int state2 = data[1];
                    frame = data[2];

                    count = sprites[state2].getPartOutline(frame, null, 0, 2).length >> 1;
                    for (int i3 = 0; i3 < count; i3++) {
                        t4 = t3.children[i3];
                        ChunkNode t5 = new ChunkNode();
                        t5.type = 6;
                        t5.data = new int[2];
                        t5.data[0] = ChunkNode.getMaxIndexOfType(primaryTree, 6) + 1;
                        t5.data[1] = 0;
                        t4.addChild(t5);
                    }

                    data = achievementRows0[slot];

                    int state3 = data[1];
                    frame = data[2];

                    // type-11 cells go on every second row
                    count = sprites[state3].getPartOutline(frame, null, 0, 4).length >> 1;
                    for (int i3 = 0; i3 < count; i3++) {
                        // Index i3 << 1 puts cells on rows 0, 2, 4 and so on; 2 points need at
                        // least 3 rows from kind 0.
                        t4 = t3.children[i3 << 1];
                        ChunkNode child = new ChunkNode();
                        child.type = 11;
                        child.data = new int[2];
                        child.data[0] = ChunkNode.getMaxIndexOfType(primaryTree, 11) + 1;
                        child.data[1] = 0;
                        t4.addChild(child);
                    }
                    // Refreshed only after all cells are added, so the layout sees the full node.
                    refreshCellLayout();
                }
                // Scroll width is recomputed now that one more item may count as ready.
                resetScroll();
                queueEvent(17, false);

                int[] freeSlot = findSpawnPosition();
                emitterTicks = 0;
                if (player == null) {
                    // The spawn x is converted to screen space by subtracting cameraX, and y is
                    // fixed at 450.
                    player = ParticleEmitter.create(5, 1500, 10000, freeSlot[0] - cameraX, 450, -25600, 25600, 0, 0, 0, 0, -1, -1, 1);
                } else {
                    player.spawnX[0] = freeSlot[0] - cameraX;
                }
                player.activate();

                checkAchievement(4, 0);
                resetPlayState();
                return;
            }
        }
    }

    /**
     * Rebuilds scroll arrows and hover state. Occupied type-5 cells that are off screen with a
     * run-down timer (data[4] <= 0) turn on flag 5 if at or left of cameraX, or flag 6 if to the
     * right. Empty cells on screen are hover-tested with area 80.
     */
    private static void handleScroll() {
        setLayerFlag(3, 6, false);
        setLayerFlag(3, 5, false);
        // The bounds start at 0 and savedTable[2] and are narrowed to getCellX(i) of qualifying
        // cells during the scan.
        scrollMinX = 0;
        scrollMaxX = savedTable[2];
        int[] pos = null;
        int i2;
        ChunkNode tree = getCurrentTree();
        for (int i = 0; i < tree.childCount; i++) {
            ChunkNode t2 = tree.children[i];
            if (t2.data[1] == 1) {
                ChunkNode t3 = t2.children[0];
                for (int j = 0; j < t3.childCount; j++) {
                    ChunkNode t4 = t3.children[j];
                    for (int k = 0; k < t4.childCount; k++) {
                        if (t4.children[k].type == 5 && t4.children[k].data[1] == 1) {
                            pos = getCellPosition(i, j, 0);
                            // Cells that are on screen, or whose timer is still positive, add no
                            // arrow.
                            if (!isInsideArea(pos[0], pos[1]) && t4.children[k].children[0].data[4] <= 0) {
                                if (pos[0] <= cameraX) {
                                    if (pos[0] > scrollMinX) {
                                        scrollMinX = getCellX(i);
                                    }
                                    setLayerFlag(3, 5, true);
                                } else {
                                    if (pos[0] < scrollMaxX) {
                                        scrollMaxX = getCellX(i);
                                    }
                                    setLayerFlag(3, 6, true);
                                }
                            }
                        } else if (t4.children[k].type == 5) {
                            pos = getCellPosition(i, j, 0);
                            if (isInsideArea(pos[0], pos[1])) {
                                pos = getCellPosition(i, j, 0);
                                if (checkCellFit(80, 0, pos[0] - cameraX, pos[1] - cameraY)) {
                                    hitRowsB[j] = j;
                                } else {
                                    hitRowsB[j] = -1;
                                }
                                // A hover hit records the cell, sets pendingTarget2, refreshes
                                // slot 44 and queues event 18.
                                i2 = findHitCell(80, pos[0] - cameraX, pos[1] - cameraY, -1);
                                if (i2 >= 0) {
                                    hoverRow = i;
                                    hoverCol = j;
                                    pendingTarget2 = 1;
                                    refreshSlot(44, true, false, 0);

                                    queueEvent(18, false);
                                }
                            }
                        }
                    }
                }
            } else {
                // Unoccupied groups are hit-tested with area 29 at the group's x and a fixed y of
                // 330; a hit refreshes slot 44 and queues event 18 without recording a cell.
                int placeX = getCellX(i);
                i2 = findHitCell(29, placeX - cameraX, 330 - cameraY, -1);
                if (i2 >= 0) {
                    refreshSlot(44, true, false, 0);

                    queueEvent(18, false);
                }
            }
        }
    }

    private static void resetScroll() {
        // Width is 800 per ready item plus one, capped at 6400: 2 ready items give 2400, and 7 or
        // more give the cap.
        int topX = Math.min((countReadyItems(0) + 1) * 800, 6400);
        int bottomY = getScreenHeight();
        setViewRect(0, 0, topX, bottomY);
    }

    private static void drawSceneBufferA() {
        // Both buffers clear the full screen only while drawEnabled is set; otherwise nothing is
        // drawn.
        if (drawEnabled) {
            int width = getScreenWidth();
            int height = getScreenHeight();
            GLLib.paintArea(GLLib.graphics, 0, 0, width, height, true);
        }
    }

    private static void drawSceneBufferB() {
        if (drawEnabled) {
            int width = getScreenWidth();
            int height = getScreenHeight();
            GLLib.paintArea(GLLib.graphics, 0, 0, width, height, true);
        }
    }

    private static void setFlagsTrue() {
        dirtyFlags2[2] = true;
        dirtyFlags2[1] = true;
    }

    /**
     * Shows or hides objects 4/0 and 4/1 by whether the tree's data[4] is positive, and clears the
     * mode, chosen slot and IAP flag. It ends by opening the first panel.
     */
    private static void resetPlayState() {
        setCellVisible(29, 0, true);
        setObjectVisible(4, 1, getCurrentTree().data[4] > 0);
        setObjectVisible(4, 0, getCurrentTree().data[4] > 0);
        modeArg = 0;
        chosenSlot = -1;
        iapEnabled = false;
        markSlotsReady();
        setCellVisible(4, 7, false);
        openFirstPanel();
    }

    private static void setModeFirst() {
        // Only the first mode resets modeCounter; switching to the second mode leaves it as it
        // was.
        modeFirst = true;
        modeSecond = false;
        modeCounter = 0;
    }

    private static void setModeSecond() {
        modeFirst = false;
        modeSecond = true;
    }

    private static void updateAchievementFlags() {
        // For each of the 12 achievements, row i + 4 of object 56 gets field 7 set to 156, or 166
        // if bit i is set. Field 8 gets 2 when earned and 1 when not, and field 21 gets 1 or 0.
        for (int i = 0; i < 12; i++) {
            setObjectField(56, i + 4, 7, 156);
            new StringBuffer(" param error iAchievType ").append(i).toString();
            int j;
            boolean flag;
            flag = (((1 << i)) & achievBits) != 0;
            if (flag) {
                j = 2;
                setObjectField(56, i + 4, 7, 166);
            } else {
                j = 1;
            }
            setObjectField(56, (i + 4), 8, j);
            setObjectField(56, i + 4, 21, j - 1);
        }
    }

    /**
     * Removes the head by shifting every entry left one place. The last slot keeps its old value,
     * and achievBitCount is lowered without a check for an empty queue.
     */
    private static int pollQueueA() {
        int result = achievBitQueue[0];
        for (int i = 1; i < achievBitQueue.length; i++) {
            achievBitQueue[i - 1] = achievBitQueue[i];
        }
        achievBitCount--;
        return result;
    }

    private static int pollQueueB() {
        int j = achievTypeQueue[0];
        for (int i = 1; i < achievTypeQueue.length; i++) {
            achievTypeQueue[i - 1] = achievTypeQueue[i];
        }
        achievTypeCount--;
        return j;
    }

    /**
     * Pack data is loaded first, then every counter is zeroed and the queues and slots are filled
     * with -1 to mark them empty.
     */
    private static void resetAchievementState() {
        loadAchievementData();
        achievBits = 0;
        achvStepP = 0;
        achvStepQ = 0;
        achvStepR = 0;
        achvStepS = 0;
        achvStepT = 0;
        achvStepU = 0;
        achvStepV = 0;
        achvStepW = 0;
        achvStepX = 0;
        achvStepY = 0;
        achvStepZ = 0;
        achvStepA2 = 0;
        achvStepB2 = 0;
        achievTypeCount = 0;
        achievBitCount = 0;
        achievementCount = 0;
        for (int i = 0; i < achievTypeQueue.length; i++) {
            achievTypeQueue[i] = -1;
        }
        for (int i = 0; i < achievBitQueue.length; i++) {
            achievBitQueue[i] = -1;
        }
        for (int i = 0; i < achievementSlots.length; i++) {
            for (int j = 0; j < achievementSlots[i].length; j++) {
                achievementSlots[i][j] = -1;
            }
        }
        bumpLoadCount();
    }

    private static void loadAchievementData() {
        // The pack must be open for the two reads and is closed afterwards. removeDisabledRows
        // filters each table before it is stored.
        GLLib.openPack("/" + 7);

        friendStats = ((int[][]) GLLib.readPackData(10));
        bonusValues = ((int[][]) GLLib.readPackData(17));

        friendStats = removeDisabledRows(friendStats);
        bonusValues = removeDisabledRows(bonusValues);

        GLLib.closePack();
    }

    private static void bumpLoadCount() {
        loadCount++;
    }

    private static void saveAchievementData() {
        byte[] version = buildVersionBytes();
        waitForSaveLock();
        // Size: 4 version bytes plus 17 ints (68 bytes) make the 72, then 4 bytes per queue entry
        // and 16 per slot. With 5 entries in each queue and 3 slots, that is 72 + 20 + 20 + 48 =
        // 160.
        byte[] buffer = getDataBuf((achievTypeQueue.length << 2) + 72 + (achievBitQueue.length << 2) + (achievementSlots.length << 4));

        int offset = 0;
        // writeByte and writeInt return the next offset, which is fed into the following write.
        offset = GLLib.writeByte(buffer, offset, version[0]);
        offset = GLLib.writeByte(buffer, offset, version[1]);
        offset = GLLib.writeByte(buffer, offset, version[2]);
        offset = GLLib.writeByte(buffer, offset, version[3]);
        offset = GLLib.writeInt(buffer, offset, achievBits);
        offset = GLLib.writeInt(buffer, offset, achvStepP);
        offset = GLLib.writeInt(buffer, offset, achvStepQ);
        offset = GLLib.writeInt(buffer, offset, achvStepR);
        offset = GLLib.writeInt(buffer, offset, achvStepS);
        offset = GLLib.writeInt(buffer, offset, achvStepT);
        offset = GLLib.writeInt(buffer, offset, achvStepU);
        offset = GLLib.writeInt(buffer, offset, achvStepV);
        offset = GLLib.writeInt(buffer, offset, achvStepW);
        offset = GLLib.writeInt(buffer, offset, achvStepX);
        offset = GLLib.writeInt(buffer, offset, achvStepY);
        offset = GLLib.writeInt(buffer, offset, achvStepZ);
        // achvStepB2 is written before achvStepA2, and any loader must read the fields in this
        // same order.
        offset = GLLib.writeInt(buffer, offset, achvStepB2);
        offset = GLLib.writeInt(buffer, offset, achvStepA2);
        offset = GLLib.writeInt(buffer, offset, achievTypeCount);
        offset = GLLib.writeInt(buffer, offset, achievBitCount);
        offset = GLLib.writeInt(buffer, offset, achievementCount);
        for (int i = 0; i < achievTypeQueue.length; i++) {
            offset = GLLib.writeInt(buffer, offset, achievTypeQueue[i]);
        }
        for (int i = 0; i < achievBitQueue.length; i++) {
            offset = GLLib.writeInt(buffer, offset, achievBitQueue[i]);
        }
        for (int i = 0; i < achievementSlots.length; i++) {
            offset = GLLib.writeInt(buffer, offset, achievementSlots[i][0]);
            offset = GLLib.writeInt(buffer, offset, achievementSlots[i][1]);
            offset = GLLib.writeInt(buffer, offset, achievementSlots[i][2]);
            offset = GLLib.writeInt(buffer, offset, achievementSlots[i][3]);
        }

        // Named like the status record, for example "PETACHIVEMENTS2" when the root's data[1] is
        // 2.
        String name = new StringBuffer("PETACHIVEMENTS").append(primaryTree.data[1]).toString();
        try {
            GLLib.saveRecord(name, buffer);
        } catch (Exception e) {
            //empty
        }
        // Cleared even when saveRecord throws, since the exception is caught above.
        saveBusy = false;
    }
}
