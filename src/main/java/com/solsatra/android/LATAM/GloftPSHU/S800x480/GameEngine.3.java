/*
 * Draws and drives a grid screen built from a tree of DataNode columns, rows and cells, and
 * manages queued message boxes, effect slots, per-element animation state, push-notification
 * credentials and tracking events. All state is static and shared. Element arrays are indexed by
 * element id, the message-box and effect arrays are filled slot by slot up to fixed limits, and
 * cameraX/cameraY turn world positions into screen positions when drawing. drawColumns paints each
 * column's plot sprite and then, depending on viewMode, the items and marker elements for its
 * cells, reading the row-mark arrays and the selection to decide highlight and dimming.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.PushNotification.PushNotification;
import com.solsatra.android2d.tracking.Tracker;
import java.util.Hashtable;

public final class GameEngine extends GLLib {
    /**
     * Rows are chosen by an item's params[1]; column 1 is an index into sprites and column 2 is
     * the frame to paint, as read by drawUpperItem.
     */
    private static int[][] upperSpriteInfo;
    /**
     * Same layout as upperSpriteInfo, but keyed by a column plot's params[1] and used for the plot
     * sprite that drawColumns paints first.
     */
    private static int[][] rowSpriteInfo;
    /**
     * Number of valid entries in selectableIds; handleGridNavigation clamps selectedIndex to
     * 0..selectableCount-1.
     */
    private static int selectableCount;
    private static DataNode dataRoot;
    private static Tracker tracker;
    /**
     * One row per queued box: [0] type, [1] 1 when closable, [2] caller param, [3] 1 for types 9,
     * 10, 14, 16 and 17 and otherwise 0, [4] always set to -1 on insert.
     */
    private static int[][] msgBoxParams;
    private static String[] msgBoxTexts;
    private static String[] msgBoxExtraTexts;
    private static String[] msgBoxFooterTexts;
    private static String[] msgBoxCaptions;
    /**
     * Count of queued message boxes and also the next slot to write; showMessageBox ignores calls
     * once it reaches 14.
     */
    private static int msgBoxCount;
    /**
     * The element arrays below are parallel and indexed by the same element id.
     */
    private static int[] elementAnimIds;
    private static boolean[] elementLooping;
    private static boolean[] elementActive;
    private static int[] elementStyles;
    private static int[][] elementOffsets;
    private static int[] elementTimers;
    private static int[] elementPlayCounts;
    /**
     * These four always mirror slot 0 of the message-box arrays, the box that is shown first.
     */
    private static String currentMsgText;
    private static String currentMsgExtraText;
    private static String currentMsgFooterText;
    private static String currentMsgCaption;
    private static EffectList effectList;
    /**
     * Number of used effect slots and the next slot addEffect writes; it never exceeds 60.
     */
    private static int effectCount;
    private static boolean[] effectFinished;
    private static boolean[] effectEnabled;
    private static int[] effectFrames;
    private static int[] effectOwners;
    private static int[] effectValues;
    private static boolean[] effectPaused;
    /**
     * When false, onPushNotificationResult does nothing.
     */
    private static boolean pushLogEnabled;
    static Sprite[] sprites;
    /**
     * World coordinates minus cameraX/cameraY give screen coordinates; drawColumns also uses them
     * with Screen.width/height to skip off-screen columns.
     */
    static int cameraX;
    static int cameraY;
    private static int selectedIndex;
    static short[][][] layoutData;
    private static String[][] labels;
    public static int[][] layerParams;
    private static int[] selectableIds;
    static InputField[] inputFields;
    /**
     * Selects which branch of drawColumns runs; values 0 to 5 draw something, any other value
     * draws only the plot sprites.
     */
    static int viewMode;
    /**
     * In each row-mark array, -1 means the row is not marked; any other value sets highlightActive
     * before that row's marker is drawn.
     */
    private static int[] rowMarksMode2;
    private static int[] rowMarksMode0;
    private static int[] rowMarksMode5;
    private static int[] rowMarksMode4;
    private static int[] upperMarks;
    private static int[] lowerMarks;
    private static boolean highlightActive;
    /**
     * A negative selectedColumn or selectedRow means no selection; with a selection, markers and
     * the placeholder of other cells are dimmed.
     */
    private static int selectedColumn;
    private static int selectedRow;
    /**
     * Filled by getFrameRect; drawColumns reads [0],[1] as the minimum x,y and [2],[3] as the
     * maximum x,y of the frame in world space.
     */
    private static int[] frameRect;
    /**
     * Extra vertical offset added to marker elements in view modes 2 to 5, but not to element 80
     * in mode 0.
     */
    private static int markerOffsetY;
    private static int inputFocus;

    private static void registerPushUser(boolean flag) {
        String userName = OnlineAccount.getUserName();
        String password = OnlineAccount.makePassword(userName);
        new StringBuffer("KKKKKKKKKKKKKKKKKKKKKKKKKKKK  user  ").append(userName).toString();
        new StringBuffer("KKKKKKKKKKKKKKKKKKKKKKKKKKKK  pass  ").append(password).toString();
        OnlineAccount.setUserName(userName);
        OnlineAccount.setPassword(password);
        OnlineAccount.setNickname("anonymous");
        PushNotification.setCredentials(userName, password, "anonymous");
    }

    /**
     * Walks the columns in order. A non-empty column has its first child treated as the plot: the
     * plot frame is painted at the column's x and world y 460, then viewMode decides which cell
     * items and markers follow. The loop stops at the first empty column, drawing placeholder
     * element 29 there. If every column has children, no placeholder is drawn.
     */
    private static void drawColumns(boolean flag) {
        DataNode columns = getColumnsNode();
        int column = 0;
        while (column < columns.childCount) {
            DataNode columnNode = columns.children[column];
            if (columnNode.childCount > 0) {
                DataNode plot = columnNode.children[0];
                int spriteKey = plot.params[1];
                int spriteId = rowSpriteInfo[spriteKey][1];
                int frame = rowSpriteInfo[spriteKey][2];
                // getFrameRect writes world-space bounds into the shared frameRect, which the
                // visibility test below reads immediately, before any later call can overwrite it.
                sprites[spriteId].getFrameRect(frameRect, frame, getColumnX(column), 460, 0, false, true);
                int[] rect = frameRect;
                // draw only when the frame overlaps the visible screen
                if ((rect == null ? 0
                        : rect[0] > cameraX + Screen.width ? 0 : rect[1] > cameraY + Screen.height ? 0 : rect[2] < cameraX ? 0 : rect[3] < cameraY ? 0 : 1) != 0) {
                    // The clip push/pop brackets each direct paint so that clip changes made while
                    // painting do not leak into later draws.
                    pushClip();
                    sprites[spriteId].paintFrame(GLLib.graphics, frame, getColumnX(column) - cameraX, 460 - cameraY, 0);
                    popClip();
                    switch (viewMode) {
                        case 0:
                            for (int row = 0; row < plot.childCount; row++) {
                                DataNode rowNode = plot.children[row];
                                for (int index = 0; index < rowNode.childCount; index++) {
                                    // highlightActive is recomputed for every child, so it always
                                    // reflects the current row's mark when drawElement runs.
                                    if (rowMarksMode0[row] != -1) {
                                        highlightActive = true;
                                    } else {
                                        highlightActive = false;
                                    }
                                    // Type 7 and type 6 children flagged with params[1]==1 are
                                    // drawn from their own first child; a type 5 child with
                                    // params[1]==0 instead gets element 80 at the cell's slot 0
                                    // position.
                                    if (rowNode.children[index].type == 7 && rowNode.children[index].params[1] == 1) {
                                        drawUpperItem(column, row, rowNode.children[index].children[0], false);
                                    } else if (rowNode.children[index].type == 6 && rowNode.children[index].params[1] == 1) {
                                        drawLowerItem(column, row, rowNode.children[index].children[0], false);
                                    } else if (rowNode.children[index].type == 5 && rowNode.children[index].params[1] == 0) {
                                        int[] position = getCellPosition(column, row, 0);
                                        drawElement(80, position[0] - cameraX, position[1] - cameraY);
                                    }
                                }
                            }
                            break;
                        // Mode 1 draws only the upper and lower items, with no marker elements and
                        // no change to highlightActive.
                        case 1:
                            for (int row = 0; row < plot.childCount; row++) {
                                DataNode rowNode = plot.children[row];
                                for (int index = 0; index < rowNode.childCount; index++) {
                                    if (rowNode.children[index].type == 7 && rowNode.children[index].params[1] == 1) {
                                        drawUpperItem(column, row, rowNode.children[index].children[0], false);
                                    } else if (rowNode.children[index].type == 6 && rowNode.children[index].params[1] == 1) {
                                        drawLowerItem(column, row, rowNode.children[index].children[0], false);
                                    }
                                }
                            }
                            break;
                        case 2:
                            for (int row = 0; row < plot.childCount; row++) {
                                DataNode rowNode = plot.children[row];
                                for (int index = 0; index < rowNode.childCount; index++) {
                                    if (rowNode.children[index].type == 5) {
                                        // Only type 5 cells get marker 42. When a cell is
                                        // selected, every other cell's marker is dimmed; with no
                                        // selection all are drawn normally.
                                        if (selectedColumn >= 0 && selectedRow >= 0 && (selectedColumn != column || selectedRow != row)) {
                                            setElementDimmed(42, 0, true);
                                        } else {
                                            setElementDimmed(42, 0, false);
                                        }
                                        int offsetX;
                                        // All four frame slots of element 42 are rewritten for
                                        // each cell, so a flagged cell's frames and 70 px x shift
                                        // never carry over to the next unflagged cell.
                                        if (rowNode.children[index].params[1] == 1) {
                                            offsetX = 70;
                                            setElementFrame(42, 0, 7, 262);
                                            setElementFrame(42, 0, 9, 263);
                                            setElementFrame(42, 0, 8, 6);
                                            setElementFrame(42, 0, 10, 7);
                                        } else {
                                            setElementFrame(42, 0, 7, 13);
                                            setElementFrame(42, 0, 9, 14);
                                            setElementFrame(42, 0, 8, 0);
                                            setElementFrame(42, 0, 10, 2);
                                            offsetX = 0;
                                        }
                                        int[] position = getCellPosition(column, row, 0);
                                        if (rowMarksMode2[row] != -1) {
                                            highlightActive = true;
                                        } else {
                                            highlightActive = false;
                                        }
                                        drawElement(42, offsetX + (position[0] - cameraX), position[1] - cameraY + markerOffsetY);
                                    }
                                }
                            }
                            break;
                        case 3:
                            for (int row = 0; row < plot.childCount; row++) {
                                DataNode rowNode = plot.children[row];
                                for (int index = 0; index < rowNode.childCount; index++) {
                                    // Only cells whose slot 0 node has params[1]==1 are drawn in
                                    // mode 3; the test does not depend on index, so it gives the
                                    // same answer for every child of the row.
                                    if (getCellNode(column, row, 0).params[1] == 1) {
                                        if (rowNode.children[index].type == 7 && rowNode.children[index].params[1] == 1) {
                                            drawUpperItem(column, row, rowNode.children[index].children[0], false);
                                        } else if (rowNode.children[index].type == 6 && rowNode.children[index].params[1] == 1) {
                                            drawLowerItem(column, row, rowNode.children[index].children[0], false);
                                        }
                                        if (rowNode.children[index].type == 7 || rowNode.children[index].type == 6) {
                                            int[] position;
                                            // An upper item (type 7) places marker 72 at slot 1
                                            // and reads upperMarks; a lower item (type 6) uses
                                            // slot 2 and lowerMarks.
                                            if (rowNode.children[index].type == 7) {
                                                position = getCellPosition(column, row, 1);
                                                if (upperMarks[row] != -1) {
                                                    highlightActive = true;
                                                } else {
                                                    highlightActive = false;
                                                }
                                            } else {
                                                position = getCellPosition(column, row, 2);
                                                if (lowerMarks[row] != -1) {
                                                    highlightActive = true;
                                                } else {
                                                    highlightActive = false;
                                                }
                                            }
                                            drawElement(72, position[0] - cameraX, position[1] - cameraY + markerOffsetY);
                                        }
                                    }
                                }
                            }
                            break;
                        // Modes 4 and 5 differ only in the mark array they read and the marker
                        // element (73 or 74); both draw markers only for type 5 cells with
                        // params[1]==1.
                        case 4:
                            for (int row = 0; row < plot.childCount; row++) {
                                DataNode rowNode = plot.children[row];
                                for (int index = 0; index < rowNode.childCount; index++) {
                                    if (rowNode.children[index].type == 5 && rowNode.children[index].params[1] == 1) {
                                        if (rowMarksMode4[row] != -1) {
                                            highlightActive = true;
                                        } else {
                                            highlightActive = false;
                                        }
                                        int[] position = getCellPosition(column, row, 0);
                                        drawElement(73, position[0] - cameraX, position[1] - cameraY + markerOffsetY);
                                    }
                                }
                            }
                            break;
                        case 5:
                            for (int row = 0; row < plot.childCount; row++) {
                                DataNode rowNode = plot.children[row];
                                for (int index = 0; index < rowNode.childCount; index++) {
                                    if (rowNode.children[index].type == 5 && rowNode.children[index].params[1] == 1) {
                                        if (rowMarksMode5[row] != -1) {
                                            highlightActive = true;
                                        } else {
                                            highlightActive = false;
                                        }
                                        int[] position = getCellPosition(column, row, 0);
                                        drawElement(74, position[0] - cameraX, position[1] - cameraY + markerOffsetY);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                column++;
                continue;
            }
            // first empty column: draw its placeholder and stop
            if (selectedColumn >= 0 && selectedColumn != column) {
                setElementDimmed(29, 0, true);
            } else {
                setElementDimmed(29, 0, false);
            }
            // The placeholder sits at world y 200+130, i.e. 330, before the camera offset is
            // removed.
            drawElement(29, getColumnX(column) - cameraX, 200 - cameraY + 130);
            break;
        }
    }

    /**
     * Returns 49926 when the flag is set and 49928 otherwise.
     */
    private static int getTrackingId(boolean flag) {
        return flag ? 49926 : 49928;
    }

    /**
     * The pack must be open for both the sprite load and packReadData; module data is attached
     * before buildCache so the cache is built from it, and the pack is closed only after both
     * reads.
     */
    private static Sprite loadSpriteWithData(int spriteIndex, int dataIndex) {
        GLLib.packOpen("/2");
        Sprite sprite = loadSprite(spriteIndex, 0, false, false);
        sprite.setModuleData((int[]) GLLib.packReadData(dataIndex));
        sprite.buildCache(1);
        GLLib.packClose();
        return sprite;
    }

    /**
     * Always starts the animation with a third argument of 0.
     */
    private static void startElementAnim(int element, int anim) {
        playElementAnim(element, anim, 0);
    }

    private static int getElementOffset(int element, int axis) {
        return elementOffsets[element][axis];
    }

    /**
     * Clears all effect slots, then adds one effect per table value for the given owner. For shop
     * types 6 to 10 each entry is read from field 5 onward, so an entry of length 8 adds three
     * effects (fields 5, 6 and 7). Once 60 effects exist, addEffect drops the rest.
     */
    private static void addShopEffects(int shopType, int owner) {
        int startColumn = 5;
        resetEffects();
        if (shopType != 6 && shopType != 9 && shopType != 8 && shopType != 7 && shopType != 10) {
            new StringBuffer(" Unknown  iShopRessType_ ").append(shopType).toString();
            startColumn = -1;
        }
        for (int entry = 0; entry < getShopTable(shopType).length; entry++) {
            for (int field = startColumn; field < getShopTable(shopType)[entry].length; field++) {
                addEffect(owner, getShopValue(shopType, entry, field), true, 0);
            }
        }
    }

    private static boolean testElement(int element, int index) {
        return testElement(element, index, false);
    }

    /**
     * Acts only on menu 12 when some direction is pressed, treating selectableIds as a two-wide
     * grid: up/down move by 2, left/right by 1 inside a row. Example with 6 selectables: from 3,
     * up gives 1 and down gives 5; from 4, down is blocked (not < 4) and right gives 5; from 0, up
     * gives -2, clamped back to 0. Up from 1 is blocked outright. With exactly 2 selectables,
     * up/down do nothing. Always returns -1.
     */
    private static int handleGridNavigation(int menuId, boolean up, boolean down, boolean left, boolean right) {
        if ((up || down || left || right) && menuId == 12) {
            if (selectedIndex >= 0 && selectedIndex < selectableCount) {
                // The old cell is un-highlighted only if its index is in range, so a stale index
                // from before the list changed is skipped.
                setElementHighlight(12, selectableIds[selectedIndex], false);
            }
            if (up && selectableCount != 2 && selectedIndex != 1) {
                selectedIndex -= 2;
            }
            if (down && selectableCount != 2 && selectedIndex < 4) {
                selectedIndex += 2;
            }
            if (left && selectedIndex % 2 != 0) {
                selectedIndex--;
            }
            if (right && selectedIndex % 2 == 0) {
                selectedIndex++;
            }
            // Clamping runs after all moves, so combined presses are resolved first and then
            // limited to the valid range.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else if (selectedIndex >= selectableCount) {
                selectedIndex = selectableCount - 1;
            }
            setElementHighlight(12, selectableIds[selectedIndex], true);
        }
        return -1;
    }

    /**
     * Stores the byte sign-extended, so 0xFF becomes -1 in out[0]; returns the offset of the next
     * byte.
     */
    private static int readByte(byte[] data, int offset, int[] out) {
        out[0] = data[offset];
        return offset + 1;
    }

    /**
     * Always forwards palette 0, false flags and transform -1, whatever is passed in.
     */
    private static Sprite loadSprite(int spriteIndex, int palette, boolean cache, boolean flip) {
        return loadSprite(spriteIndex, 0, false, false, false, -1, 0, 0);
    }

    /**
     * The last two values reach createSprite as 0, not the width and height given.
     */
    private static Sprite loadSprite(int spriteIndex, int palette, boolean cache, boolean flip, boolean mirror, int transform, int width, int height) {
        return createSprite(spriteIndex, palette, cache, flip, mirror, transform, 0, 0);
    }

    /**
     * Builds a type 13 node whose params[0] is one more than the current count of type 13 nodes in
     * the tree, e.g. 5 when four exist. Argument order differs from storage order: slot10 is the
     * eighth argument but goes to params[10], while slot8 and slot9 go to params[8] and [9]. The
     * node is appended to the schedule node and commitChanges runs at once.
     */
    static DataNode addScheduleEntry(int slot1, int slot2, int slot3, int slot4, int slot5, int slot6, int slot7, int slot10, int slot8, int slot9) {
        DataNode entry = new DataNode();
        entry.type = 13;
        entry.params = new int[11];
        entry.params[0] = DataNode.countByType(dataRoot, 13) + 1;
        entry.params[1] = slot1;
        entry.params[2] = slot2;
        entry.params[3] = slot3;
        entry.params[4] = slot4;
        entry.params[5] = slot5;
        entry.params[6] = slot6;
        entry.params[7] = slot7;
        entry.params[8] = slot8;
        entry.params[9] = slot9;
        entry.params[10] = slot10;
        getScheduleNode().addChild(entry);
        commitChanges();
        return entry;
    }

    /**
     * Creates a type 3 node numbered one past the existing type 3 count, with params[1] set to 0.
     * Unlike addScheduleEntry it does not call commitChanges.
     */
    private static DataNode addContainerNode(DataNode parent) {
        DataNode node = new DataNode();
        node.type = 3;
        node.params = new int[2];
        node.params[0] = DataNode.countByType(dataRoot, 3) + 1;
        node.params[1] = 0;
        parent.addChild(node);
        return node;
    }

    // replaces each occurrence of the marker char with the next value in order
    private static String replacePlaceholders(String text, String[] values, char marker) {
        // Example: "a#b#" with values {"1","2"} and marker '#' gives "a1b2". Extra values are
        // ignored; more markers than values would index past the array.
        int valueIndex = 0;
        String result = "";
        for (int pos = 0; pos < text.length(); pos++) {
            if (text.charAt(pos) == marker) {
                result = new StringBuffer().append(result).append(values[valueIndex]).toString();
                valueIndex++;
            } else {
                result = new StringBuffer().append(result).append(text.charAt(pos)).toString();
            }
        }
        return result;
    }

    /**
     * The byte is widened to int, so negative style bytes stay negative.
     */
    private static void setElementStyle(int element, byte style) {
        elementStyles[element] = style;
    }

    /**
     * Sends one event only when the tracker field has been set. Integers are sent as "INT:<n>",
     * the float as "FLOAT:<n>", and null texts as "NULL", keeping the array in argument order;
     * e.g. value1 = 3 becomes "INT:3" and amount 1.5f becomes "FLOAT:1.5".
     */
    private static void trackEvent(int value1, int value2, int value3, String text1, int value4, String text2, float amount, int value5) {
        if (GameEngine.tracker != null) {
            String first = text1 == null ? "NULL" : text1;
            String second = text2 == null ? "NULL" : text2;
            Tracker.addEvent(43667,
                    new String[]{new StringBuffer("INT:").append(value1).toString(),
                    new StringBuffer("INT:").append(value2).toString(), new StringBuffer("INT:").append(value3).toString(), first,
                    new StringBuffer("INT:").append(value4).toString(), second, new StringBuffer("FLOAT:").append(amount).toString(),
                    new StringBuffer("INT:").append(value5).toString()});
        }
    }

    /**
     * The layered path hands the sprite to the renderer for layers 2 and 1, each shifted by that
     * layer's params [6] and [7]. The direct path paints at once, relative to the camera.
     * drawColumns always takes the direct path.
     */
    private static void drawUpperItem(int column, int row, DataNode item, boolean layered) {
        int spriteKey = item.params[1];
        int spriteId = upperSpriteInfo[spriteKey][1];
        int frame = upperSpriteInfo[spriteKey][2];
        int[] position = getCellPosition(column, row, 1);
        if (layered) {
            drawSprite(2, sprites[spriteId], frame, position[0] - layerParams[2][6], position[1] - layerParams[2][7]);
            drawSprite(1, sprites[spriteId], frame, position[0] - layerParams[1][6], position[1] - layerParams[1][7]);
        } else {
            pushClip();
            sprites[spriteId].paintFrame(GLLib.graphics, frame, position[0] - cameraX, position[1] - cameraY, 0);
            popClip();
        }
    }

    private static void setLabel(int group, int index, String text) {
        labels[group][index] = text;
    }

    /**
     * A resultCode of 0 counts as success for every request type (0 device register, 1 user
     * register, 2 send, 3 delete). Only the send case reads the request and push ids from the
     * response table.
     */
    public static void onPushNotificationResult(int requestType, int resultCode, Hashtable response) {
        boolean success = true;
        if (pushLogEnabled) {
            switch (requestType) {
                case 0:
                    {
                        new StringBuffer("device (offline) register ").append(resultCode != 0 ? false : success).toString();
                        break;
                    }
                case 1:
                    {
                        new StringBuffer("user (online) register ").append(resultCode != 0 ? false : success).toString();
                        break;
                    }
                case 2:
                    {
                        new StringBuffer("send push ").append(resultCode != 0 ? false : success).toString();
                        response.get("pn_request_id");
                        response.get("pn_push_id");
                        break;
                    }
                case 3:
                    {
                        new StringBuffer("delete push ").append(resultCode != 0 ? false : success).toString();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Appends at the next free slot; the new effect starts enabled, unfinished, unpaused and at
     * frame 0, and the list's count is updated to match. Calls made once 60 slots are used are
     * dropped silently.
     */
    private static void addEffect(int owner, int value, boolean flag, int mode) {
        int slot = GameEngine.effectCount;
        if (GameEngine.effectCount < 60) {
            GameEngine.effectCount++;
            effectList.setCount(GameEngine.effectCount);
            effectFinished[slot] = false;
            effectOwners[slot] = owner;
            effectValues[slot] = value;
            effectEnabled[slot] = true;
            effectFrames[slot] = 0;
            effectPaused[slot] = false;
        }
    }

    /**
     * Forwards to the renderer with a fixed 0 and false for the last two arguments.
     */
    private static void drawSprite(int layer, Sprite sprite, int frame, int x, int y) {
        Renderer.drawSprite(layer, sprite, frame, x, y, 0, false);
    }

    /**
     * Defaults: closable, index -1, and empty caption, extra and footer texts.
     */
    private static void showMessageBox(int type, String text, int param) {
        showMessageBox(type, text, param, true, -1, "", "", "");
    }

    private static void showMessageBox(int type, String text, int param, String caption) {
        showMessageBox(type, text, param, true, -1, caption, "", "");
    }

    private static void showMessageBox(int type, String text, int param, boolean closable) {
        showMessageBox(2, text, param, true, -1, "", "", "");
    }

    /**
     * Queues a box in the next free slot, up to 14. The first box in an empty queue pauses the
     * game and prepares the box UI before its data is written, and only the call that makes the
     * count 1 opens it. Example: with one box showing, a second call fills slot 1, raises the
     * count to 2, and leaves the shown texts and the open box unchanged.
     */
    private static void showMessageBox(int type, String text, int param, boolean closable, int index, String caption, String extraText, String footerText) {
        GLLib.debugLog("Added MSGBOX!");
        if (msgBoxCount < 14) {
            if (msgBoxCount <= 0) {
                pauseForMessageBox();
                prepareMessageBox();
            }
            msgBoxParams[msgBoxCount][0] = type;
            msgBoxParams[msgBoxCount][1] = closable ? 1 : 0;
            msgBoxParams[msgBoxCount][2] = param;
            msgBoxParams[msgBoxCount][4] = -1;
            if ((type != 9 && type != 10 && type != 16 && type != 14 && type != 17 ? 0 : 1) != 0) {
                msgBoxParams[msgBoxCount][3] = 1;
            } else {
                msgBoxParams[msgBoxCount][3] = 0;
            }
            msgBoxTexts[msgBoxCount] = text;
            msgBoxExtraTexts[msgBoxCount] = extraText;
            msgBoxFooterTexts[msgBoxCount] = footerText;
            msgBoxCaptions[msgBoxCount] = caption;
            msgBoxCount++;
            // Re-reading slot 0 each time means a later box never replaces the text that is
            // already on screen.
            currentMsgText = msgBoxTexts[0];
            currentMsgExtraText = msgBoxExtraTexts[0];
            currentMsgFooterText = msgBoxFooterTexts[0];
            currentMsgCaption = msgBoxCaptions[0];
            if (msgBoxCount == 1) {
                openMessageBox();
            }
        }
    }

    /**
     * Same as the main overload with param -1 and the given caption.
     */
    private static void showMessageBox(int type, String text, String caption) {
        showMessageBox(type, text, -1, true, -1, caption, "", "");
    }

    /**
     * Clears the element's timer, then closes it when restart is set or keep is not
     * (restart=false, keep=true is the only case that stays open). A restart also stops the
     * element's animation, zeroes offsets and timer, replays it from 0, counts the play and queues
     * event 41. A looping element with keep then plays anim 6 after a restart or 7 otherwise. A
     * restarted non-looping element is marked inactive.
     */
    private static void resetElement(int element, boolean restart, boolean keep, int mode) {
        refreshElements();
        elementTimers[element] = 0;
        if (restart || !restart && !keep) {
            closeElement(element, restart);
        }
        if (restart) {
            // The animation id is read before stopAnim and clearElementCache so the same animation
            // can be replayed afterwards.
            int animId = elementAnimIds[element];
            clearElementCache();
            stopAnim(elementAnimIds[element]);
            elementOffsets[element][0] = 0;
            elementOffsets[element][1] = 0;
            elementTimers[element] = 0;
            playElementAnim(animId, 0, 0);
            elementPlayCounts[element]++;
            queueEvent(41, element, -1, -1);
        }
        if (keep && elementLooping[element]) {
            int animId = elementAnimIds[element];
            if (restart) {
                playElementAnim(animId, 6, 0);
            } else {
                playElementAnim(animId, 7, 0);
            }
        }
        if (restart && !elementLooping[element]) {
            elementActive[element] = false;
        }
    }

    /**
     * Restarts element 31 and closes element 29, the same id drawColumns uses for its placeholder.
     * It then builds a two-slot field array: slot 0 holds the passed field and slot 1 a new field
     * placed at layoutData[34][1] coordinates [2] and [3]. Focus starts on slot 0.
     */
    public static void setupInputFields(InputField field) {
        resetElement(31, true, false, 0);
        resetElement(29, false, false, 0);
        (inputFields = new InputField[2])[0] = field;
        short x = layoutData[34][1][2];
        short y = layoutData[34][1][3];
        inputFields[1] = InputField.create(x, y, 0, 0, 17, true, 5, -2, 10, false, 0, -1, true, false, -1);
        inputFocus = 0;
    }
}
