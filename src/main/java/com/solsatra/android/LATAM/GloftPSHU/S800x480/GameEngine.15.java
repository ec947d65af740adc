/*
 * Keeps the game's item, achievement and stat state in static tables and a ChunkNode tree, and
 * drives the panels, dialogs and sprite drawing that show it. Stats are stored encoded in the
 * current tree's data array: rotateMix writes them and unmixValue reads them, so every change must
 * go through both. Placement methods read chosenSlot, selectedGroup and selectedSlot, which must
 * be set first. They add or replace child nodes under the selected cell, take the item from
 * inventory and finish with commitPlacement. Panel helpers fill the UI from activeIds, cellFlags
 * and eventState, and the clip helpers choose between a partial redraw and a full-screen one.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import java.util.Vector;

public final class GameEngine extends GLLib {
  private static int[][] achievementRows1;
  /**
   * Set to 1000 by queueMessage each time a message text is placed.
   */
  private static int bounceTimer;
  private static int[][] achievementRows3;
  private static int[][] achievementRows2;
  private static int[][] achievementRows0;
  private static int[][] fourthTable;
  private static int[][] fifthTable;
  private static int[][] sixthTable;
  private static int[][] seventhTable;
  /**
   * Read directly by applyStatChange: rows 42 and 43, column 0, are the stat thresholds that
   * advance tree slot 77.
   */
  static int[][] costTable;
  private static int[][] twelfthTable;
  private static int[][] achievementRows4;
  private static int[][] fourteenthTable;
  private static int[][] levelCosts;
  public static Actor canvas;
  private static ChunkNode primaryTree;
  /**
   * Indexed [group][index]; sumCosts adds its positive entries and skips any equal to 1000.
   */
  private static short[][] counters;
  private static short[][] elementPending;
  /**
   * Indexed [group][index][field]; the last byte of each entry is 1 when the entry counts as
   * unlocked.
   */
  private static byte[][][] itemData;
  private static Vector giftQueue;
  private static int[][][] eventState;
  /**
   * Number of valid leading entries in activeIds; the panel loops read only that many.
   */
  private static int activeCount;
  private static int[][] cellFlags;
  private static int bannerHeight;
  public static int currentMode2;
  private static int[] flags;
  private static int[][] buttonStates;
  private static ScrollGrid inputHandler;
  private static int[] clipRect2;
  private static int itemCount;
  private static int activeQuest;
  private static int maxSlots;
  private static int completedCount;
  private static int[] activeIds;
  private static int heartsPerLevel;
  private static boolean clipDirty;
  private static int changeCount;
  static SpriteMap[] sprites;
  private static int cameraState;
  private static int[] savedTable;
  static int cameraX;
  static int cameraY;
  private static int[] savedValues;
  private static int savedLevelA;
  private static int savedLevelB;
  private static int savedLevelC;
  /**
   * Reused two-slot argument buffer for replaceTokens, overwritten on every row in drawYokeRows.
   */
  private static String[] formatArgs;
  static short[][][] cellData;
  private static short[][] itemFlags;
  public static Actor[] sprites2;
  static int cameraOffset;
  private static int chosenSlot;
  static int selectedGroup;
  static int selectedSlot;
  /**
   * Filled by applyStatChange with {group, index} pairs; only the first matchCount rows belong to
   * the latest pass.
   */
  private static int[][] inventorySlots;
  private static int matchCount;
  private static int[] slotIds;
  /**
   * Shift count shared by rotateMix and unmixValue; both must see the same value or stored stats
   * decode wrongly.
   */
  private static int rotateBits;
  /**
   * XOR mask shared by maskValue, rotateMix and unmixValue.
   */
  private static int couponIndex;
  public static Actor activeSprite;

  /**
   * Counts rows in one achievement group that are active or have a pending entry. Only groups 0 to
   * 4 are scanned; any other value gives 0.
   */
  private static int countReadyItems(int group) {
    int count = 0;
    switch(group) {
    case 0:
      count = 0;

      for(int row = 0; row < achievementRows0.length; ++row) {
        if (isActive(0, row) || hasPending(0, row)) {
          ++count;
        }
      }
      break;
    case 1:
      for(int row = 0; row < achievementRows1.length; ++row) {
        if (isActive(1, row) || hasPending(1, row)) {
          ++count;
        }
      }
      break;
    case 2:
      for(int row = 0; row < achievementRows2.length; ++row) {
        if (isActive(2, row) || hasPending(2, row)) {
          ++count;
        }
      }
      break;
    case 3:
      for(int row = 0; row < achievementRows3.length; ++row) {
        if (isActive(3, row) || hasPending(3, row)) {
          ++count;
        }
      }
      break;
    case 4:
      for(int row = 0; row < achievementRows4.length; ++row) {
        if (isActive(4, row) || hasPending(4, row)) {
          ++count;
        }
      }
      break;
    default:
      break;
    }

    return count;
  }

  /**
   * Maps a kind number to its table: 0 to 4 are the achievement row groups and 5 to 10 the other
   * tables. Kinds outside 0 to 10 return null, so callers must pass a valid kind.
   */
  private static int[][] getResourceGrid(int kind) {
    Object grid = null;
    switch(kind) {
    case 0:
      grid = achievementRows0;
      break;
    case 1:
      grid = achievementRows1;
      break;
    case 2:
      grid = achievementRows2;
      break;
    case 3:
      grid = achievementRows3;
      break;
    case 4:
      grid = achievementRows4;
      break;
    case 5:
      grid = twelfthTable;
      break;
    case 6:
      grid = sixthTable;
      break;
    case 7:
      grid = seventhTable;
      break;
    case 8:
      grid = fifthTable;
      break;
    case 9:
      grid = fourthTable;
      break;
    case 10:
      grid = fourteenthTable;
    }

    return (int[][])grid;
  }

  // Counts unlocked items in one group, or in all groups when group is -1.
  private static int countUnlocked(int group) {
    int count = 0;
    int index = 0;
    int result;
    if (group != -1) {
      count = 0;

      // An entry counts when its last byte equals 1; entries of different lengths are handled
      // because the index is taken per entry.
      for (index = 0; index < itemData[group].length; ++index) {
        if (itemData[group][index][itemData[group][index].length - 1] == 1) {
          ++count;
        }
      }

      result = count;
    } else {
      // The -1 case adds groups 0 to 4, each counted by the single-group branch.
      result = countUnlocked(0) + 0 + countUnlocked(1) + countUnlocked(3) + countUnlocked(2) + countUnlocked(4);
    }

    return result;
  }

  /**
   * Adds the positive entries of both counters[group] and elementPending[group], skipping 1000.
   * For example, counters {5, 1000, -1} and pending {3} give 5 + 3 = 8.
   */
  private static int sumCosts(int group) {
    int total = 0;

    for(int index = 0; index < counters[group].length; ++index) {
      if (counters[group][index] > 0 && counters[group][index] != 1000) {
        total += counters[group][index];
      }
    }

    for(int index = 0; index < elementPending[group].length; ++index) {
      if (elementPending[group][index] > 0 && elementPending[group][index] != 1000) {
        total += elementPending[group][index];
      }
    }

    return total;
  }

  /**
   * Linear search of slotIds for id; when nothing matches it falls back to index 0.
   */
  private static int indexOfId(int id) {
    int index;
    for(index = 0; index < slotIds.length; ++index) {
      if (slotIds[index] == id) {
        return index;
      }
    }

    index = 0;
    return index;
  }

  /**
   * Action 1 calls replaceSlot only once currentMode2 has reached 5. Action 2 reads string 1182
   * and sends it as a message prefixed with "Show_Toast_". Other values do nothing.
   */
  public static void runNativeAction(int action) {
    switch(action) {
    case 1:
      if (currentMode2 >= 5) {
        replaceSlot(1180, 1181);
      }
      break;
    case 2:
      String text = getString(1182, 0);
      GLLib.logDebug(" <android_show_message> call... ");
      sendMessage("Show_Toast_" + text);
    }

  }

  private static void removeFirstGift(int giftIndex) {
    try {
      // Always drops the head of the queue; any exception, such as an empty queue, is caught and
      // only logged.
      giftQueue.removeElementAt(0);
    } catch (Exception e) {
      GLLib.logDebug("===> Exception in RemoveGift");
    }

  }

  /**
   * Plain XOR with couponIndex, so applying it twice gives back the original value.
   */
  public static int maskValue(int value) {
    return value ^ couponIndex;
  }

  // Encodes a stored value: rotates it by rotateBits and XORs it with the mask.
  private static int rotateMix(int value) {
    // Example with rotateBits = 4: value 1 becomes 16 before the XOR.
    return (value << rotateBits | value >> 32 - rotateBits) ^ couponIndex;
  }

  // Decodes a value written by rotateMix.
  private static int unmixValue(int value) {
    value ^= couponIndex;
    // Bits that the right shift pushes out are moved to the top. Continuing the example with
    // rotateBits = 4, after the XOR the value is 16; high is 16 << 28, which overflows to 0, and
    // 16 >> 4 gives 1, so 1 comes back.
    int high = value << 32 - rotateBits;
    value >>= rotateBits;
    return value | high;
  }

  /**
   * Returns a fixed code for kinds 1 to 5 and 0 for any other kind.
   */
  private static int getCodeForKind(int kind) {
    int code = 0;
    switch(kind) {
    case 1:
      code = 44451;
      break;
    case 2:
      code = 44450;
      break;
    case 3:
      code = 163929;
      break;
    case 4:
      code = 163930;
      break;
    case 5:
      code = 163931;
    }

    return code;
  }

  /**
   * Decodes the chosen stat from the current tree, adds amount, stores it encoded again, then
   * fires the stat's events. In the tree, stat 0 is data[1], stat 1 is data[2] and stat 2 is
   * data[3]. Any stat number ends with the label and layout refresh, even when no case matches.
   */
  private static void applyStatChange(int stat, int amount, boolean notify) {
    ChunkNode tree = getCurrentTree();
    switch(stat) {
    case 0:
      tree.data[1] = rotateMix(unmixValue(tree.data[1]) + amount);
      if (amount >= 0) {
        if (notify) {
          queueEvent(20, false);
        }

        // Gains and losses fire different triggers, 33 and 34. Losses pass the positive amount and
        // also update achievement 0.
        fireTriggers(33, amount, -1, -1);
      } else {
        fireTriggers(34, -amount, -1, -1);
        checkAchievement(0, -amount);
      }
      break;
    case 1:
      if (amount >= 0 && notify) {
        queueEvent(20, false);
      }

      tree.data[2] = rotateMix(unmixValue(tree.data[2]) + amount);
      break;
    case 2:
      tree.data[3] = rotateMix(unmixValue(tree.data[3]) + amount);
      checkAchievement(9, 0);
      fireTriggers(36, amount, -1, -1);
      if (notify) {
        queueEvent(26, false);
      }

      int found = 0;

      // After stat 2 rises, each maxed entry whose grid field 7 is now at or below the stat has
      // its flag cleared and is recorded in inventorySlots. The loop assumes inventorySlots has a
      // row for every match.
      for(int group = 0; group < counters.length; ++group) {
        for(int index = 0; index < counters[group].length; ++index) {
          if (isMaxed(group, index) && getStatValue(2) >= getGridIndex(group, index, 7)) {
            clearMaxFlag(group, index);
            inventorySlots[found][0] = group;
            inventorySlots[found][1] = index;
            ++found;
          }
        }
      }

      if (found > 0) {
        matchCount = found;
        ++changeCount;
      }

      int value = getStatValue(2);
      ChunkNode current = getCurrentTree();
      // The two checks run in order, so a large gain can move data[77] from 2 to 3 and then to 4
      // in one call, showing message 31 twice.
      if (value >= costTable[42][0] && current.data[77] == 2) {
        ++current.data[77];
        showMessage(31, "");
      }

      if (value >= costTable[43][0] && current.data[77] == 3) {
        ++current.data[77];
        showMessage(31, "");
      }

      // Passes the decoded stat, not the stored encoded value.
      checkTriggers(21, unmixValue(tree.data[3]));
    }

    updateStatsLabels();
    refreshCellLayout();
  }

  private static void showMessageAt(String text, int x, int y) {
    drawElement(text, x, y, 0, 0);
  }

  private static void queueMessage(String text, boolean unused) {
    setLevelText(79, 1, text);
    bounceTimer = 1000;
  }

  /**
   * Draws one cell's sprite at its stored position plus the offset. The cell fields used are: 2
   * and 3 for position, 6 for sprite index, 7 for frame, 8 for animation and 9 for palette. Flag
   * bits 8 and 16 in itemFlags turn on render states 9 and 12 for this draw only.
   */
  private static void drawSpriteFrame(javax.microedition.b.s graphics, int group, int index, int offsetX, int offsetY) {
    short[] cell = cellData[group][index];
    boolean flag8 = (itemFlags[group][index] & 8) != 0;
    boolean flag16 = (itemFlags[group][index] & 16) != 0;
    short spriteIndex = cell[6];
    short frame = cell[7];
    short anim = cell[8];
    SpriteMap sprite = sprites[spriteIndex];
    if (sprite != null) {
      int palette = 0;
      if (cell[9] > 0) {
        palette = sprite.getActivePalette();
        // Switches to the cell's palette and keeps the old one so it can be restored after
        // drawing.
        sprite.selectPalette(cell[9]);
      }

      if (flag8) {
        GLLib.beginRenderState(9, false);
      }

      if (flag16) {
        GLLib.beginRenderState(12, false);
        // Sets parameter 1 of render state 12 to 64 before the draw.
        GLLib.renderStateParams[12][1] = 64;
      }

      // A negative animation value means a single frame is drawn. Otherwise the frame comes from
      // the animation whose id is the value with bits 512 and 1024 cleared.
      if (anim < 0) {
        sprite.drawElementAt(graphics, frame, cell[2] + offsetX, cell[3] + offsetY, 0, 0);
      } else {
        int animId = anim & -1537;

        try {
          sprite.drawPart(graphics, animId, frame, cell[2] + offsetX, cell[3] + offsetY, 0);
        } catch (Exception e) {
          new StringBuffer("anim=").append(animId).toString();
          new StringBuffer("frameId=").append(frame).toString();
        }
      }

      // Render states are closed in reverse order of opening.
      if (flag16) {
        GLLib.endRenderState(12, false);
      }

      if (flag8) {
        GLLib.endRenderState(9, false);
      }

      if (cell[9] > 0) {
        sprite.selectPalette(palette);
      }
    }

  }

  /**
   * Fills bounds with the area the cell's sprite would cover, using the same cell fields and the
   * same anim mask as drawSpriteFrame. A cell whose sprite is not loaded leaves bounds unchanged.
   */
  private static void drawSpriteFrameTo(int[] bounds, int group, int index) {
    short[] cell = cellData[group][index];
    short spriteIndex = cell[6];
    short frame = cell[7];
    short anim = cell[8];
    SpriteMap sprite = sprites[spriteIndex];
    if (sprite != null) {
      if (anim >= 0) {
        sprite.computeBounds(bounds, anim & -1537, frame, cell[2], cell[3], 0);
      } else {
        sprite.computePartBounds(bounds, frame, cell[2], cell[3], 0, false, true);
      }
    }

  }

  private static void refreshAllSlotsA() {
    setCellVisible(3, 8, false);
    setCellVisible(3, 9, true);
    // Runs only when tree slot 4 is positive. When every slot is complete, activeCount is reset to
    // 0, so the label shows 0 and the scan below is skipped.
    if (getCurrentTree().data[4] > 0) {
      if (completedCount == maxSlots) {
        activeCount = 0;
      }

      setLevelText(3, 4, new StringBuffer().append(activeCount).toString());
      setObjectActive(3, 7, false);
      setLayerFlag(3, 3, false);
      setLayerFlag(3, 2, false);

      // Stops at the first active id whose cellFlags field 9 is 1; that turns layer 3 on.
      for(int i = 0; i < activeCount; ++i) {
        if (cellFlags[activeIds[i]][9] == 1) {
          setObjectActive(3, 7, false);
          setLayerFlag(3, 3, true);
          setLayerFlag(3, 2, false);
          break;
        }
      }

    }
  }

  private static void openFirstPanel() {
    refreshSlot(51, true, false, 0);
    updateStatsLabels();
  }

  private static void closePanels() {
    refreshSlot(51, false, false, 0);
    refreshSlot(52, false, false, 0);
  }

  /**
   * Fills one row for each active id, using cells from index 2 and layers from index 5. The banner
   * grows 61 per row plus 16, so 3 rows give 199.
   */
  private static void refreshStatsPanel() {
    flags[53] = 1;

    for(int i = 0; i < activeCount; ++i) {
      setCellVisible(6, i + 2, true);
      int value = eventState[activeIds[i]][1][7];
      setObjectField(6, i + 2, 7, value);
      setObjectField(6, i + 2, 9, value);
      setLayerFlag(6, i + 5, cellFlags[activeIds[i]][9] == 1);
    }

    bannerHeight = activeCount * 61 + 16;
    buttonStates[53][2] = 82176;
  }

  private static void openSecondPanel() {
    refreshSlot(42, true, false, 0);
    updateStatsLabels();
  }

  /**
   * Shows the heart total needed for the next level: the next level's levelCosts field 1 times
   * heartsPerLevel. The last level gives 0, which is raised to 1. The level number is shown
   * 1-based.
   */
  private static void showNextLevelHearts() {
    int level = findLevelIndex(getStatValue(2));
    getLevelDelta(level);
    int hearts = (level < levelCosts.length - 1 ? levelCosts[level + 1][1] : 0) * heartsPerLevel;
    if (hearts <= 0) {
      hearts = 1;
    }

    setLastCellValue(4, 8, 0, hearts);
    GLLib.logDebug(new StringBuffer(" ------> playerTotalHeartsForNextLevel: ").append(hearts).toString());
    clampCellValue(4, 8, 0);
    setLevelText(4, 10, new StringBuffer().append(level + 1).toString());
  }

  /**
   * The dialog openers share one sequence: place content at 160 left of the canvas actor, create
   * the effect actor in activeSprite, then switch the canvas animation.
   */
  private static void openInfoDialog() {
    short firstX = cellData[33][0][2];
    short firstY = cellData[33][0][3];
    short secondX = cellData[33][1][2];
    int x = canvas.posX - 160;
    int y = canvas.posY;
    Actor.createFlyer(x, y, firstX, secondX, firstY);
    activeSprite = Actor.createActorDefaults(x, y, 10, 136, 37, true, 3, 0, 0, false, -1, -1, false, true, -1);
    canvas.setAnim(7);
    canvas.playAnim(6, 3);
  }

  private static void openHelpDialog() {
    int x = canvas.posX - 160;
    int y = canvas.posY;
    Actor.createBanner(x, y);
    activeSprite = Actor.createActorDefaults(x, y, 10, 136, 37, true, 3, 0, 0, false, -1, -1, false, true, -1);
    canvas.setAnim(7);
    canvas.playAnim(6, 3);
  }

  private static void openDetailDialog() {
    int x = canvas.posX - 160;
    int y = canvas.posY;
    Actor.createDetailPanel(x, y);
    activeSprite = Actor.createActorDefaults(x, y, 10, 136, 37, true, 3, 0, 0, false, -1, -1, false, true, -1);
    canvas.setAnim(7);
    canvas.playAnim(6, 3);
  }

  /**
   * Copies savedTable into savedValues, so savedTable must be at least as long. It also records
   * the camera fields before widening the view and moving the canvas actor.
   */
  private static void restoreSavedState() {
    for(int i = 0; i < savedValues.length; ++i) {
      savedValues[i] = savedTable[i];
    }

    savedLevelA = cameraX;
    savedLevelB = cameraY;
    savedLevelC = cameraState;
    setViewRect(0, 0, 2800, getScreenHeight());
    canvas.posX = 1600;
    int x = canvas.posX - 160;
    int y = canvas.posY;
    Actor.createSelector(x, y);
    Actor.buildGrid(cameraOffset, 0);
    scrollToCenter(canvas.posX, canvas.posY);
    activeSprite = Actor.createActorDefaults(x, y, 10, 136, 37, true, 3, 0, 0, false, -1, -1, false, true, -1);
    canvas.setAnim(7);
    canvas.playAnim(6, 3);
  }

  private static void resetPanels() {
    closeSlotById(71);
    closeAllPanels();
  }

  private static void closeAllPanels() {
    refreshSlot(46, false, false, 0);
    refreshSlot(45, false, false, 0);
    refreshSlot(48, false, false, 0);
    refreshSlot(47, false, false, 0);
    refreshSlot(49, false, false, 0);
  }

  private static void renderClipArea() {
    // The partial clip from clipRect2 is used only when tree slot 4 is positive, ScrollGrid is
    // active and clipDirty is false. Otherwise the full screen is used. clipDirty is cleared
    // either way, so a dirty mark forces just one full redraw.
    if (getCurrentTree().data[4] > 0 && ScrollGrid.isActive() && !clipDirty) {
      GLLib.setClipArea(GLLib.mainGraphics, clipRect2[0], clipRect2[1], clipRect2[2], clipRect2[3], true);
    } else {
      renderFullScreen();
    }

    clipDirty = false;
  }

  private static void renderFullScreen() {
    int width = getScreenWidth();
    int height = getScreenHeight();
    GLLib.setClipArea(GLLib.mainGraphics, 0, 0, width, height, true);
  }

  private static int getTypeFValue() {
    // activeQuest packs row and column: 4 per row here, so quest 6 reads row 1, column 5 + 2 = 7.
    return sixthTable[activeQuest / 4][5 + (activeQuest % 4)];
  }

  private static int getTypeDValue() {
    // Uses 5 per row: quest 7 reads row 1, column 5 + 2 = 7.
    return fourthTable[activeQuest / 5][5 + (activeQuest % 5)];
  }

  private static int getTypeEValue() {
    return fifthTable[activeQuest / 5][5 + (activeQuest % 5)];
  }

  /**
   * Puts inventory item chosenSlot into the kind-2 slot of the selected cell. An empty slot
   * (data[1] == 0) gets a new type-9 node under the cell's type-6 child, which must exist. A
   * filled slot returns its old item to inventory and takes the new one.
   */
  private static void placeItemAtKind2() {
    int item = chosenSlot;
    consumeItem(2, item);
    ChunkNode slot = findMenuItem(selectedGroup, selectedSlot, 2);
    if (slot.data[1] == 0) {
      int group = selectedGroup;
      int index = selectedSlot;
      ChunkNode cell = getCurrentTree().children[group].children[0].children[index];
      ChunkNode holder = null;
      // If several children have type 6, the last one wins.
      for (int i = 0; i < cell.childCount; i++) {
        if (cell.children[i].type == 6) {
          holder = cell.children[i];
        }
      }

      ChunkNode node = new ChunkNode();
      node.type = 9;
      node.data = new int[2];
      // New ids are one above the largest type-9 id found in primaryTree.
      node.data[0] = ChunkNode.getLastIdOfType(primaryTree, 9) + 1;
      node.data[1] = item;
      holder.addChild(node);
      // Marks the holder as filled so a later call takes the replace branch.
      holder.data[1] = 1;
      queueEvent(22, false);
      int[] pos = getCellPosition(selectedGroup, selectedSlot, 2);
      Actor.createActorDefaults(pos[0], pos[1], 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
    } else {
      adjustItemCount(2, slot.children[0].data[1], 1);
      onItemRemoved(2, slot.children[0].data[1]);
      slot.children[0].data[1] = item;
    }

    checkAchievement(6, 0);
    fireTriggers(38, 2, getGridIndex(2, item, 14), -1);
    commitPlacement();
  }

  /**
   * Same flow as placeItemAtKind2 for kind-1 slots, using a type-7 holder and type-10 nodes. It
   * also takes from inventory group 2.
   */
  private static void placeItemAtKind1() {
    int item = chosenSlot;
    consumeItem(2, item);
    ChunkNode slot = findMenuItem(selectedGroup, selectedSlot, 1);
    if (slot.data[1] == 0) {
      int group = selectedGroup;
      int index = selectedSlot;
      ChunkNode cell = getCurrentTree().children[group].children[0].children[index];
      ChunkNode holder = null;
      for (int i = 0; i < cell.childCount; i++) {
        if (cell.children[i].type == 7) {
          holder = cell.children[i];
        }
      }

      ChunkNode node = new ChunkNode();
      node.type = 10;
      node.data = new int[2];
      node.data[0] = ChunkNode.getLastIdOfType(primaryTree, 10) + 1;
      node.data[1] = item;
      holder.addChild(node);
      holder.data[1] = 1;
      queueEvent(22, false);
      int[] pos = getCellPosition(selectedGroup, selectedSlot, 1);
      Actor.createActorDefaults(pos[0], pos[1], 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
    } else {
      adjustItemCount(2, slot.children[0].data[1], 1);
      onItemRemoved(2, slot.children[0].data[1]);
      slot.children[0].data[1] = item;
    }

    checkAchievement(6, 0);
    fireTriggers(38, 2, getGridIndex(2, item, 14), -1);
    commitPlacement();
  }

  private static int getTypeGValue() {
    return seventhTable[activeQuest / 4][5 + (activeQuest % 4)];
  }

  private static boolean hasNodesOfType8() {
    getCurrentTree();
    return ChunkNode.getCountOfType(getCurrentTree(), 8) > 0;
  }

  /**
   * Places the actor for item chosenSlot in the selected cell's kind-0 slot. The actor type comes
   * from achievementRows1 column 14. An empty slot gets a new 11-field type-8 node with a freshly
   * spawned actor. A filled slot returns its old source item, destroys its old actor and spawns a
   * new one into the same node.
   */
  private static void placeActorAtKind0() {
    int item = chosenSlot;
    consumeItem(1, item);
    int group = selectedGroup;
    int index = selectedSlot;
    ChunkNode slot = findMenuItem(group, index, 0);
    queueEvent(25, false);
    if (slot.data[1] == 0) {
      int actorType = achievementRows1[item][14];
      ChunkNode cell = getCurrentTree().children[group].children[0].children[index];
      ChunkNode holder = null;
      for (int i = 0; i < cell.childCount; i++) {
        if (cell.children[i].type == 5) {
          holder = cell.children[i];
        }
      }

      ChunkNode node = new ChunkNode();
      node.type = 8;
      node.data = new int[11];
      node.data[0] = ChunkNode.getLastIdOfType(primaryTree, 8) + 1;
      node.data[1] = actorType;
      // Slot 2 holds the index into sprites2 of the spawned actor; every later actor call goes
      // through it.
      node.data[2] = spawnActor(actorType, 0);
      int[] pos = getCellPosition(group, index, 0);
      sprites2[node.data[2]].posX = pos[0];
      sprites2[node.data[2]].posY = pos[1];
      sprites2[node.data[2]].setGridCell(group, index);
      node.data[3] = getStartState(actorType);
      node.data[4] = -1;
      node.data[5] = 0;
      node.data[6] = getSourceItemId(actorType);
      node.data[7] = getGrowthTime(actorType);
      node.data[8] = 0;
      node.data[9] = 0;
      node.data[10] = -1;
      holder.addChild(node);
      holder.data[1] = 1;
      refreshPlot(group, index);
      sprites2[node.data[2]].setPathIndex(node.data[10]);
      refreshCellLayout();
      sprites2[node.data[2]].playAnim(12, 1);
      int[] effectPos = getCellPosition(group, index, 0);
      Actor.createActorDefaults(effectPos[0], effectPos[1], 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
      // Area features 5 and 6 are unlocked only when an empty slot in a four-slot area gets an
      // actor.
      if (getAreaSize(selectedGroup) == 4) {
        unlockFeature(5, selectedGroup);
        unlockFeature(6, selectedGroup);
      }
    } else {
      adjustItemCount(1, slot.children[0].data[6], 1);
      onItemRemoved(1, slot.children[0].data[6]);
      clearSelection();
      int actorType = achievementRows1[item][14];
      ChunkNode cell = getCurrentTree().children[group].children[0].children[index];
      ChunkNode holder = null;
      for (int i = 0; i < cell.childCount; i++) {
        if (cell.children[i].type == 5) {
          holder = cell.children[i];
        }
      }

      // Replace the actor already standing on this slot.
      ChunkNode node = holder.children[0];
      sprites2[node.data[2]].destroy();
      node.data[1] = actorType;
      node.data[2] = spawnActor(actorType, 0);
      int[] pos = getCellPosition(group, index, 0);
      sprites2[node.data[2]].posX = pos[0];
      sprites2[node.data[2]].posY = pos[1];
      sprites2[node.data[2]].setGridCell(group, index);
      node.data[3] = getStartState(actorType);
      node.data[4] = -1;
      node.data[5] = 0;
      node.data[6] = getSourceItemId(actorType);
      node.data[7] = getGrowthTime(actorType);
      node.data[9] = 0;
      node.data[10] = -1;
      refreshPlot(group, index);
      sprites2[node.data[2]].setPathIndex(node.data[10]);
      refreshCellLayout();
      sprites2[node.data[2]].playAnim(12, 1);
      int[] effectPos = getCellPosition(group, index, 0);
      Actor.createActorDefaults(effectPos[0], effectPos[1], 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
    }

    int area = selectedGroup;
    ChunkNode areaNode = getCurrentTree().children[area].children[0];
    // After placement, each pair of kind-0 slots (0 and 1, plus 2 and 3 in four-slot areas) that
    // are both filled gets a bonus. The bonus is placed only if the pair's kind-4 slot is still
    // empty.
    switch (getAreaSize(area)) {
    case 2: {
      ChunkNode first = findMenuItem(area, 0, 0);
      ChunkNode second = findMenuItem(area, 1, 0);
      if (findMenuItem(area, 0, 4).data[1] == 0 && first.data[1] == 1 && second.data[1] == 1) {
        placeBonus(getGridIndex(0, areaNode.data[1], 14), area, 0);
      }
      break;
    }
    case 4: {
      ChunkNode first = findMenuItem(area, 0, 0);
      ChunkNode second = findMenuItem(area, 1, 0);
      if (findMenuItem(area, 0, 4).data[1] == 0 && first.data[1] == 1 && second.data[1] == 1) {
        placeBonus(getGridIndex(0, areaNode.data[1], 14), area, 0);
      }

      ChunkNode third = findMenuItem(area, 2, 0);
      ChunkNode fourth = findMenuItem(area, 3, 0);
      if (findMenuItem(area, 2, 4).data[1] == 0 && third.data[1] == 1 && fourth.data[1] == 1) {
        placeBonus(getGridIndex(0, areaNode.data[1], 14), area, 2);
      }
      break;
    }
    default:
      break;
    }

    commitPlacement();
  }

  /**
   * Draws one row of table 7 per step of itemCount inside the clipRect2 viewport. For example,
   * with step 3 and itemCount 9 it draws rows 0, 1 and 2. step must be positive or the loop never
   * ends.
   */
  private static void drawYokeRows() {
    saveViewport(clipRect2[0], clipRect2[1], clipRect2[2], clipRect2[3]);
    int step = inputHandler.getRowStep();

    for(int offset = 0; offset < itemCount; offset += step) {
      int rowSlot = inputHandler.getRowSlot(offset);
      int row = offset / step;
      int bonus = getGridIndex(7, row, 4);
      int nameId = getGridIndex(7, row, 0);
      int field6 = getGridIndex(7, row, 1);
      int field7 = getGridIndex(7, row, 2);
      int field9 = getGridIndex(7, row, 3);
      setObjectField(52, 1, 6, field6);
      setObjectField(52, 1, 7, field7);
      setObjectField(52, 1, 9, field9);
      setLevelText(52, 3, getString(nameId, 0));
      // A locked row, whose last byte is 0, shows progress as active count over step, built from
      // template 1007 by replacing '%' tokens.
      if (itemData[1][row][itemData[1][row].length - 1] == 0) {
        String template = getString(1007, 0);
        formatArgs[0] = new StringBuffer().append(countActiveInGroup(7, row)).toString();
        formatArgs[1] = new StringBuffer().append(step).toString();
        String progress = replaceTokens(template, formatArgs, '%');
        setObjectActive(52, 5, true);
        setLayerFlag(52, 11, false);
        setLevelText(52, 5, progress);
        setLevelText(52, 4, getString(134, 0));
      } else {
        setObjectActive(52, 5, false);
        setLayerFlag(52, 11, true);
        setLevelText(52, 4, getString(135, 0));
      }

      setLevelText(52, 6, new StringBuffer("+").append(bonus).toString());
      updateRowObjects(52, 0, rowSlot);
    }

    drawViewport();
  }

  private static int getTypeNValue() {
    // Uses 5 per row, like getTypeDValue.
    return fourteenthTable[activeQuest / 5][5 + (activeQuest % 5)];
  }
}
