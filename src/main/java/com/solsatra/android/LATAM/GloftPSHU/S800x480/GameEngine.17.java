/*
 * Draws and drives one game screen from shared static state. drawCell paints one table cell: its
 * sprite frame, palette, optional overlay and a label that scrolls when too wide. Menu and sound
 * handlers turn a clicked cell and a consumed pending value into screen changes. updateView moves
 * the camera by glide, edge scroll, drag and decaying fling. initStage places lane sprites and
 * picks three random layout rows, after which updateProgressBar runs a 5000 ms countdown and
 * checkHitSlots scores up to three presses against frames of cell group 33.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

public final class GameEngine extends GLLib {
    private static Sprite comboBar;
    private static Sprite laneOneGlow;
    private static Sprite laneTwoGlow;
    private static Sprite laneThreeGlow;
    private static Sprite laneFourGlow;
    private static Sprite equipSlot0;
    private static Sprite equipSlot1;
    private static Sprite equipSlot2;
    private static Sprite equipSlot3;
    private static boolean paused;
    /**
     * Source rows for stageLayout, chosen by GLLib.random with upper bound 15, 22 or 30 depending
     * on selectedIndex; each chosen row must hold at least 12 values.
     */
    private static int[][] fifteenthTable;
    private static int lastPressX;
    private static int lastPressY;
    private static int pointerX;
    private static int pointerY;
    private static int deltaX;
    private static int deltaY;
    private static int heldKeys;
    private static int heldKeys2;
    private static int hitAreaX;
    private static int hitAreaY;
    private static int prevDownX;
    private static int prevDownY;
    private static int prevLastX;
    private static int prevLastY;
    private static int prevPressX;
    private static int prevPressY;
    private static int dragStartX;
    private static int dragStartY;
    private static int pressedKeys;
    private static int downX;
    private static int downY;
    private static int lastX;
    private static int lastY;
    private static String label;
    public static GameObject canvas;
    public static int frameDelta;
    private static boolean thirdZoneHit;
    /**
     * Row indices into fifteenthTable that initStage picked, one per stageLayout row.
     */
    private static int[] levelIds;
    private static int[][] stageLayout;
    private static boolean firstZoneHit;
    private static boolean secondZoneHit;
    public static int currentMode2;
    private static SpriteMap activeFont;
    private static int rewardIndex;
    private static int stageCounter;
    private static int stageTicks;
    static SpriteMap[] sprites;
    public static Sprite playerSprite;
    /**
     * Nesting count of pause requests; popPauseGame clamps it at zero and resumes only when it
     * gets there.
     */
    private static int pauseStack;
    private static int tabIndex;
    private static int actionState;
    private static int[] savedTable;
    private static int cameraLimitX;
    private static int cameraLimitY;
    static int cameraX;
    static int cameraY;
    private static int sceneStep;
    private static int sceneSub;
    private static int sceneFrame;
    private static boolean isDragging;
    private static int dragScaleX;
    private static int dragScaleY;
    private static int scrollShift;
    private static int dragOffsetX;
    private static int dragOffsetY;
    /**
     * restoreView copies all of these into savedTable, so savedTable must be at least this long.
     */
    private static int[] savedValues;
    private static int savedLevelA;
    private static int savedLevelB;
    private static int savedLevelC;
    private static int flagsLow;
    private static int flagsMid;
    private static int flagsHigh;
    private static long lastTouchTime;
    private static int frameReleased;
    static int language;
    private static String[] formatArgs;
    /**
     * toggleSound sets entries 0 and 1 together with soundOn, so the three always agree after a
     * choice.
     */
    private static boolean[] buttonFlags;
    private static boolean soundOn;
    /**
     * Per cell: [2],[3] offset; [6] sprite index; [7]/[9] frame and [8]/[10] palette
     * (base/alternate); [13],[14] actor frame and palette; [15] font; [16],[17] text offset; [18]
     * text palette; [19]-[24] overlay sprite, frame, palettes and offset; [25] bounded-text mode.
     */
    static short[][][] cellData;
    /**
     * Bit flags per cell read in drawCell: 1 alternate look, 4 actor frame and palette, 8 effect
     * 9, 0x10 effect 12, 0x20 icon.
     */
    private static short[][] itemFlags;
    private static String[][] cellText;
    private static int[] hitRect;
    /**
     * Marquee phase for over-wide labels; one full sweep takes 2 * scrollSpan ticks.
     */
    private static int textScrollTick;
    private static int textWidth;
    public static int[][] frameRects;
    static GameObject[] actors;
    static int selectedIndex;
    private static boolean anyHit;
    private static boolean bannerQueued;
    private static boolean drawEnabled;
    private static int countdownMs;
    /**
     * Presses counted by checkHitSlots; only counts 1 to 3 are scored.
     */
    private static int collected;

    private static void drawCell(javax.microedition.b.s gL, int cellType, int cellIdx, int cellX, int cellY) {
        short[] cell = cellData[cellType][cellIdx];
        boolean cached = (itemFlags[cellType][cellIdx] & 1) != 0;
        // For these five cell types the alternate look follows bannerQueued instead of flag bit 1,
        // and anyHit is cleared while a banner is queued.
        if (cellType == 80 || cellType == 42 || cellType == 72 || cellType == 73 || cellType == 74) {
            if (bannerQueued) {
                anyHit = false;
            }
            cached = bannerQueued;
        }
        computeCellRect(hitRect, cellType, cellIdx, cellX, cellY);
        boolean hasIcon = (itemFlags[cellType][cellIdx] & 0x20) != 0;
        boolean doActor = (itemFlags[cellType][cellIdx] & 4) != 0;
        boolean doFlip = (itemFlags[cellType][cellIdx] & 8) != 0;
        boolean doRemap = (itemFlags[cellType][cellIdx] & 0x10) != 0;
        short spriteId = cell[6];
        // Palettes of 0 or below mean keep the sprite's active palette, so the save and restore
        // below are skipped for them.
        short spritePal = cached ? cell[10] : cell[8];
        if (doActor) {
            spritePal = cell[14];
        }
        short spriteFrame;
        if (doActor) {
            // An actor frame of -1 falls back to the base frame in cell[7].
            spriteFrame = cell[13] != -1 ? cell[13] : cell[7];
        } else {
            spriteFrame = cached ? cell[9] : cell[7];
        }
        SpriteMap sprite = sprites[spriteId];
        if (sprite != null) {
            int oldPal = 0;
            // The previous palette is put back after drawing so other cells sharing this SpriteMap
            // keep their own colours.
            if (spritePal > 0) {
                oldPal = sprite.getActivePalette();
                sprite.selectPalette(spritePal);
            }
            if (doFlip) {
                GLLib.enableEffect(9, false);
            }
            if (doRemap) {
                GLLib.enableEffect(12, false);
                GLLib.effectParams[12][1] = 64;
            }
            sprite.drawElementAt(gL, spriteFrame, cellX + cell[2], cellY + cell[3], 0, 0);
            if (spritePal > 0) {
                sprite.selectPalette(oldPal);
            }
            // A non-negative cell[19] names an overlay sprite drawn at the cell offset plus
            // cell[23], cell[24]; its palette is always swapped and restored, even when 0.
            if (cell[19] >= 0) {
                short ovPal = cached ? cell[22] : cell[21];
                SpriteMap ov = sprites[cell[19]];
                int oldOvPal = ov.getActivePalette();
                ov.selectPalette(ovPal);
                ov.drawElementAt(gL, cell[20], cellX + cell[2] + cell[23], cellY + cell[3] + cell[24], 0, 0);
                ov.selectPalette(oldOvPal);
            }
            if (cellText[cellType][cellIdx] != null) {
                label = cellText[cellType][cellIdx];
                // The extra 3 pixels for language 8 move only the label, since cellY changes after
                // the sprites are drawn.
                if (language == 8) {
                    cellY += 3;
                }
                switchFont(cell[15]);
                short txtPal = cell[18];
                int oldTxtPal = 0;
                if (txtPal > 0) {
                    oldTxtPal = activeFont.getActivePalette();
                    activeFont.selectPalette(txtPal);
                }
                // Bounded mode: cell index 5 gets a 130-pixel box shifted 20 right, others 210,
                // then both are capped by the frame's part width; with a 180-wide part, index 3
                // gets 180 and index 5 keeps 130.
                if (cell[25] == 1) {
                    if (cellIdx == 5) {
                        textWidth = 130;
                        cellX += 20;
                    } else {
                        textWidth = 210;
                    }
                    if (textWidth > sprite.getPartWidth(spriteFrame)) {
                        textWidth = sprite.getPartWidth(spriteFrame);
                    }
                    int textX = cellX + cell[2] + cell[16];
                    int textY = cellY + cell[3] + cell[17];
                    int boxWidth = textWidth;
                    // measureText leaves its result in SpriteMap.lastTextWidth, which the next
                    // line reads, so the two must stay in this order.
                    activeFont.measureText(label, null);
                    if (SpriteMap.lastTextWidth <= boxWidth) {
                        activeFont.drawStringDefault(gL, label, textX, textY, 3);
                    } else {
                        // text wider than its box scrolls inside a clip
                        int boxLeft = textX - boxWidth / 2;
                        // Clip to a box boxWidth wide centred on textX and 120 tall around textY,
                        // so the scrolling text shows only inside it.
                        GLLib.setClip(GLLib.graphics, boxLeft, textY - 60, boxWidth, 120, true);
                        int scrollSpan = SpriteMap.lastTextWidth;
                        // Very long text scrolls over 8/10 of its width: text 500 wide in a 200
                        // box exceeds 400, so the span becomes 4000 / 10 = 400.
                        if (scrollSpan > boxWidth * 2) {
                            scrollSpan = (scrollSpan << 3) / 10;
                        }
                        if (language == 17) {
                            // The offset runs from +scrollSpan down to -scrollSpan + 1 and then
                            // jumps back; with span 400, tick 100 and tick 900 both give 300.
                            // Language 17 runs the other way.
                            activeFont.drawStringDefault(gL, label, textX - (scrollSpan - textScrollTick % (scrollSpan * 2)), textY, 3);
                        } else {
                            activeFont.drawStringDefault(gL, label, textX + (scrollSpan - textScrollTick % (scrollSpan * 2)), textY, 3);
                        }
                        int screenW = getScreenWidth();
                        int screenH = getScreenHeight();
                        // The clip must return to the full screen or every later draw this frame
                        // stays cut to the label box.
                        GLLib.setClip(GLLib.graphics, 0, 0, screenW, screenH, true);
                    }
                } else {
                    activeFont.drawStringDefault(gL, label, cellX + cell[2] + cell[16],
                            cellY + cell[3] + cell[17], 3);
                }
                if (txtPal > 0) {
                    activeFont.selectPalette(oldTxtPal);
                }
            }
            // Effects are switched off here, after the label, so the label is drawn with them
            // still on.
            if (doRemap) {
                GLLib.disableEffect(12, false);
            }
            if (doFlip) {
                GLLib.disableEffect(9, false);
            }
            if (hasIcon) {
                int iconX = cell[2] + 200;
                int iconY = cell[3] - ((ImageHolder) null).iconImage.getHeight() / 2;
                GLLib.drawImage(GLLib.graphics, null, iconX, iconY, 20, true);
            }
        }
    }

    /**
     * Each push needs a matching popPauseGame; two pushes need two pops before the game resumes.
     */
    private static void pushPauseGame() {
        pauseStack++;
        GLLib.debugLog(GLLib.logPrefix + " <pushPauseGame> stack: " + pauseStack);
    }

    private static void popPauseGame() {
        pauseStack--;
        GLLib.debugLog(GLLib.logPrefix + " <popPauseGame> stack: " + pauseStack);
        // An extra pop drives the count negative, is clamped back to 0, and still calls
        // resumeGame.
        if (pauseStack <= 0) {
            pauseStack = 0;
            resumeGame();
        }
    }

    private static boolean isPaused() {
        return paused;
    }

    private static void drawCursorArea() {
        // Backdrop tiles use the size of frame 0 of sprite 11; rows sit at frameRects[2][9] minus
        // a tile height, and the layer-1 row is frameRects[1][9] lower.
        int cellW = sprites[11].getPartWidth(0);
        int cellH = sprites[11].getPartHeight(0);
        int baseX = cameraX - cameraX % cellW;
        int baseY = frameRects[2][9] - cellH;
        // Tiling starts one tile left of the tile boundary at or below cameraX and runs one tile
        // past the right edge; cameraX 250, tile 64, width 800 draws from 128 while below 1114.
        int tileX = baseX - cellW;
        for (int endX = cameraX + frameRects[2][8] + cellW; tileX < endX; tileX += cellW) {
            drawLayerTile(2, sprites[11], 0, tileX, baseY);
            drawLayerTile(1, sprites[11], 0, tileX, baseY + frameRects[1][9]);
        }
        // drawShopItems runs three times: before the layers, inside the player's bounding box with
        // drawEnabled false, and again full screen after the clip is reset.
        drawShopItems(false);
        drawLayer(GLLib.graphics, 0);
        drawLayer(GLLib.graphics, 1);
        drawLayer(GLLib.graphics, 2);
        playerSprite.paint();
        Sprite sprite = playerSprite;
        int x = sprite.posX;
        int y = sprite.posY;
        int seqIndex = sprite.sequenceIndex;
        int frameIdx = sprite.frameIndex;
        // Transform bit 2 maps to 1 and bit 1 to 2; when both bits are set, 2 wins.
        boolean flipH = (sprite.getTransformIndex() & 2) != 0;
        boolean flipV = (sprite.getTransformIndex() & 1) != 0;
        int transform = flipH ? 1 : 0;
        if (flipV) {
            transform = 2;
        }
        sprite.sequence.getFrameRect(SpriteMap.getTempPoint(), seqIndex, frameIdx, x, y, transform);
        // With this render flag the frame box is scaled by percent around the player position and
        // grown a pixel each side: a left edge 20 left of x at scale 150 becomes 30, then 31.
        if ((GLLib.renderFlags & 262144) != 0) {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            int left = SpriteMap.getTempPoint()[0] - x;
            int top = SpriteMap.getTempPoint()[1] - y;
            int right = SpriteMap.getTempPoint()[2] - x;
            int bottom = SpriteMap.getTempPoint()[3] - y;
            SpriteMap.getTempPoint()[0] = left * scaleX / 100 + x;
            SpriteMap.getTempPoint()[1] = top * scaleY / 100 + y;
            SpriteMap.getTempPoint()[2] = right * scaleX / 100 + x;
            SpriteMap.getTempPoint()[3] = bottom * scaleY / 100 + y;
            SpriteMap.getTempPoint()[0]--;
            SpriteMap.getTempPoint()[1]--;
            SpriteMap.getTempPoint()[2]++;
            SpriteMap.getTempPoint()[3]++;
        }
        int[] rect = SpriteMap.getTempPoint();
        // The +1 makes the clip include both inclusive corners of the box.
        GLLib.setClip(GLLib.graphics, rect[0], rect[1], rect[2] - rect[0] + 1, rect[3] - rect[1] + 1, true);
        drawEnabled = false;
        drawShopItems(false);
        drawEnabled = true;
        int screenW = getScreenWidth();
        int screenH = getScreenHeight();
        GLLib.setClip(GLLib.graphics, 0, 0, screenW, screenH, true);
        drawShopItems(false);
        GameObject.drawAll();
    }

    private static void handleMenuKey() {
        // A hit on group 11 is passed to handleClick first, so a click and its resulting value can
        // be handled in the same call.
        int cell = findHitCell(11, 0, 0, -1);
        if (cell != -1) {
            handleClick(cell);
        }
        int value = consumePendingValue(true);
        // consumePendingValue returns -1 when nothing is waiting; tabIndex then chooses which
        // value table applies.
        if (value != -1) {
            switch (tabIndex) {
                case 0:
                    switch (value) {
                        // Values 8 and 17 both lead to screen 5.
                        case 8:
                        case 17:
                            setPendingScreen(5, true);
                            break;
                        case 10:
                            enterCategory(1);
                            break;
                        case 15:
                            enterCategory(4);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (value) {
                        case 15:
                            resetState();
                            break;
                        case 33:
                            enterCategory(0);
                            break;
                        // Values 55/56 and 57/58 form pairs, each routed to the method that
                        // toggles the matching enabled flag.
                        case 55:
                            enterMenuZero();
                            break;
                        case 56:
                            enterMenuZeroInfo();
                            break;
                        case 57:
                            enterMenuOne();
                            break;
                        case 58:
                            enterMenuTwo();
                            int previousMode = currentMode2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (value) {
                        case 1:
                            resetState();
                            break;
                        case 2:
                            enterCategory(0);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * enterMenuOne and enterMenuTwo set flag 1 off and on, passing 57/58 to replaceSlot in
     * opposite orders; enterMenuZero and enterMenuZeroInfo do the same with flag 0 and 55/56.
     */
    private static void enterMenuOne() {
        setEnabledFlag(1, false);
        replaceSlot(57, 58);
        cancelPending(1);
    }

    private static void enterMenuTwo() {
        setEnabledFlag(1, true);
        replaceSlot(58, 57);
        queueEvent(9, false);
    }

    private static void enterMenuZero() {
        setEnabledFlag(0, false);
        replaceSlot(55, 56);
        cancelPending(0);
    }

    private static void enterMenuZeroInfo() {
        setEnabledFlag(0, true);
        replaceSlot(56, 55);
        // quietMode is true only for this one cancelPending call and is cleared right after.
        GLLib.quietMode = true;
        cancelPending(0);
        GLLib.quietMode = false;
    }

    private static void toggleSound() {
        // Hit handling mirrors handleMenuKey, and values other than 1 and 2 leave sound state
        // unchanged.
        int cell = findHitCell(27, 0, 0, -1);
        if (cell != -1) {
            handleClick(cell);
        }
        int value = consumePendingValue(true);
        if (value != -1) {
            switch (value) {
                case 1:
                    buttonFlags[1] = true;
                    buttonFlags[0] = true;
                    soundOn = true;
                    setPendingScreen(3, false);
                    break;
                case 2:
                    buttonFlags[1] = false;
                    buttonFlags[0] = false;
                    soundOn = false;
                    setPendingScreen(3, false);
                    break;
            }
        }
    }

    private static void restoreView() {
        // The loop length comes from savedValues, not savedTable; camera position and actionState
        // are restored from the saved fields at the same time.
        int limit = savedValues.length;
        for (int i = 0; i < limit; i++) {
            savedTable[i] = savedValues[i];
        }
        cameraX = savedLevelA;
        cameraY = savedLevelB;
        actionState = savedLevelC;
    }

    static void updateView() {
        int dx;
        int dy;
        // Glide toward dragOffsetX/Y: each call moves a fixed-point fraction of the remaining gap,
        // so the camera eases in.
        if (isDragging) {
            int ddx = dragOffsetX - cameraX;
            int ddy = dragOffsetY - cameraY;
            // With scrollShift 8 and dragScaleX 4, a gap of 100 gives 25600 / 4 = 6400, shifted
            // back to a step of 25.
            dx = (ddx << scrollShift) / dragScaleX;
            dy = (ddy << scrollShift) / dragScaleX;
            int signX = 1 << scrollShift;
            // A positive step under one whole unit still moves 1 pixel; a gap of 2 gives 128,
            // below 256, so it moves 1 instead of 0.
            dx = dx > 0 && dx < signX ? (dx > 0 ? 1 : -1) : dx >> scrollShift;
            int signY = 1 << scrollShift;
            dy = dy > 0 && dy < signY ? (dy > 0 ? 1 : -1) : dy >> scrollShift;
            int targetX = dx != 0 ? cameraX + dx : dragOffsetX;
            int targetY = dy != 0 ? cameraY + dy : dragOffsetY;
            scrollTo(targetX, targetY);
            boolean notReached = cameraX != targetX || cameraY != targetY;
            // The glide ends and snaps to the target when both gaps are within dragScaleY, when no
            // step remains, or when the camera did not land where scrollTo was asked to go.
            if (Math.abs(ddx) <= dragScaleY && Math.abs(ddy) <= dragScaleY || (dx | dy) == 0 || notReached) {
                isDragging = false;
                scrollTo(dragOffsetX, dragOffsetY);
            }
        }
        switch (actionState) {
            // Mode 1 edge scrolling: a held pointer within ed pixels of an edge scrolls up to ld
            // pixels, scaled by depth; screen 800, ed 50, ld 20, x 790 gives (50 - 10) * 20 / 50 =
            // 16.
            case 1:
                if (isKeyHeld(flagsMid)) {
                    int x = hitAreaX;
                    int y = hitAreaY;
                    int ed = cameraLimitX;
                    int ld = cameraLimitY;
                    int screenW = getScreenWidth();
                    dx = x > screenW - ed ? (ed - (screenW - x)) * ld / ed : (x < ed ? -((ed - x) * ld) / ed : 0);
                    int screenH = getScreenHeight();
                    dy = y > screenH - ed ? (ed - (screenH - y)) * ld / ed : (y < ed ? -((ed - y) * ld) / ed : 0);
                    scrollBy(dx, dy);
                    return;
                }
                return;
            case 2:
                // Mode 2 drag: it pans only after more than 10 pixels of combined movement, and
                // the last step is kept as fling speed with sceneFrame as magnitude capped at 40.
                if (isKeyHeld(flagsMid) && Math.abs(dragStartX) + Math.abs(dragStartY) > 10) {
                    dx = -dragStartX;
                    dy = -dragStartY;
                    scrollBy(dx, dy);
                    sceneStep = dx;
                    sceneSub = dy;
                    if (sceneStep != 0 || sceneSub != 0) {
                        sceneFrame = GLLib.magnitude(sceneStep, sceneSub, 30);
                        sceneFrame = Math.min(sceneFrame, 40);
                        return;
                    }
                    return;
                } else if (sceneFrame > 0) {
                    int prevStepX = sceneStep;
                    int prevStepY = sceneSub;
                    int prevFrame = sceneFrame;
                    sceneFrame -= 8;
                    sceneFrame = sceneFrame < 0 ? 0 : sceneFrame;
                    sceneStep = prevStepX * sceneFrame / prevFrame;
                    sceneSub = prevStepY * sceneFrame / prevFrame;
                    scrollBy(sceneStep, sceneSub);
                    return;
                } else {
                    return;
                }
            default:
                break;
        }
    }

    static int getViewX() {
        return cameraX;
    }

    static int getViewY() {
        return cameraY;
    }

    public static int getDragX() {
        return dragStartX;
    }

    public static int getDragY() {
        return dragStartY;
    }

    public static int getCursorX() {
        return hitAreaX;
    }

    public static int getCursorY() {
        return hitAreaY;
    }

    public static boolean isKeyLeftHeld() {
        return isKeyHeld(flagsLow);
    }

    public static boolean isKeyRightHeld() {
        return isKeyHeld(flagsMid);
    }

    public static boolean isKeyFireHeld() {
        return isKeyHeld(flagsHigh);
    }

    public static boolean isTapped() {
        // A tap means under 50 pixels of movement on each axis between the two saved press points,
        // at most 500 ms since lastTouchTime, with the flagsHigh key held.
        int elapsed = (int) (GLLib.getTime() - lastTouchTime);
        int moveX = prevPressX - prevDownX;
        int moveY = prevPressY - prevDownY;
        return Math.abs(moveX) < 50 && Math.abs(moveY) < 50 && elapsed <= 500 && isKeyHeld(flagsHigh);
    }

    private static void resetInput() {
        resetInputState();
    }

    /**
     * Positions reset to -1 to mean none and deltas to 0, while the cursor hit area takes the
     * current pointer instead of being cleared.
     */
    private static void resetInputState() {
        GLLib.debugLog("Input_Reset()");
        pressedKeys = 0;
        downX = -1;
        downY = -1;
        lastX = -1;
        lastY = -1;
        lastPressX = -1;
        lastPressY = -1;
        deltaX = 0;
        deltaY = 0;
        heldKeys = 0;
        heldKeys2 = 0;
        hitAreaX = pointerX;
        hitAreaY = pointerY;
        prevDownX = -1;
        prevDownY = -1;
        prevLastX = -1;
        prevLastY = -1;
        prevPressX = -1;
        prevPressY = -1;
        dragStartX = 0;
        dragStartY = 0;
    }

    private static void clearTouch() {
        // Only key masks are cleared; touch coordinates keep their values.
        pressedKeys = 0;
        heldKeys = 0;
        heldKeys2 = 0;
    }

    private static void clearFrame() {
        frameReleased = 0;
    }

    private static void checkHitSlots() {
        // Each press with the flagsHigh key cancels pending slot 0 and advances collected; a
        // fourth or later press still counts but scores nothing.
        if (isKeyHeld(flagsHigh)) {
            cancelPending(0);
            boolean hit;
            int levelR;
            if (++collected == 1) {
                // Presses 1, 2 and 3 test actor 0's screen position (world minus camera) against
                // frames 3, 4 and 5 of group 33.
                drawSpriteFrameTo(hitRect, 33, 3);
                GLLib.debugLog("X " + (actors[0].posX - cameraX));
                GLLib.debugLog("Y " + (actors[0].posY - cameraY));
                GLLib.debugLog("Rect0 " + hitRect[0]);
                GLLib.debugLog("Rect1 " + hitRect[1]);
                GLLib.debugLog("Rect2 " + hitRect[2]);
                GLLib.debugLog("Rect3 " + hitRect[3]);
                if (inRect(actors[0].posX - cameraX, actors[0].posY - cameraY, hitRect[0], hitRect[1], hitRect[2], hitRect[3])) {
                    hit = true;
                    firstZoneHit = hit;
                    // rewardIndex advances only on a hit, so after hit, miss, hit the two hits use
                    // offsets 0 and 1.
                    levelR = getLevelOffset(rewardIndex++);
                    if (selectedIndex == 0) {
                        queueEvent(23, false);
                    } else {
                        queueEvent(24, false);
                    }
                    String str = getString(1011, 0);
                    // The reward value replaces the '#' token in string 1011 and goes into text
                    // slot 8, 9 or 10 for press 1, 2 or 3.
                    formatArgs[0] = "" + levelR;
                    setLevelText(33, 8, replaceTokens(str, formatArgs, '#'));
                    setObjectParam9(33, 3, 2);
                } else {
                    hit = false;
                    firstZoneHit = hit;
                    // A miss queues event 66 and sets parameter 3 on the frame, where a hit sets
                    // 2.
                    queueEvent(66, false);
                    setObjectParam9(33, 3, 3);
                }
            } else if (collected == 2) {
                drawSpriteFrameTo(hitRect, 33, 4);
                if (inRect(actors[0].posX - cameraX, actors[0].posY - cameraY, hitRect[0], hitRect[1], hitRect[2], hitRect[3])) {
                    hit = true;
                    secondZoneHit = hit;
                    levelR = getLevelOffset(rewardIndex++);
                    if (selectedIndex == 0) {
                        queueEvent(23, false);
                    } else {
                        queueEvent(24, false);
                    }
                    String str = getString(1011, 0);
                    formatArgs[0] = "" + levelR;
                    setLevelText(33, 9, replaceTokens(str, formatArgs, '#'));
                    setObjectParam9(33, 4, 2);
                } else {
                    hit = false;
                    secondZoneHit = hit;
                    queueEvent(66, false);
                    setObjectParam9(33, 4, 3);
                }
            } else if (collected == 3) {
                drawSpriteFrameTo(hitRect, 33, 5);
                if (inRect(actors[0].posX - cameraX, actors[0].posY - cameraY, hitRect[0], hitRect[1], hitRect[2], hitRect[3])) {
                    hit = true;
                    thirdZoneHit = hit;
                    levelR = getLevelOffset(rewardIndex++);
                    if (selectedIndex == 0) {
                        queueEvent(23, false);
                    } else {
                        queueEvent(24, false);
                    }
                    String str = getString(1011, 0);
                    formatArgs[0] = "" + levelR;
                    setLevelText(33, 10, replaceTokens(str, formatArgs, '#'));
                    setObjectParam9(33, 5, 2);
                } else {
                    hit = false;
                    thirdZoneHit = hit;
                    queueEvent(66, false);
                    setObjectParam9(33, 5, 3);
                }
            }
        }
    }

    private static void updateProgressBar() {
        int height = cellData[34][1][10];
        int total = cellData[34][1][16];
        int offset = actors[0].attrs[0];
        // Progress is a percentage of 5000: attrs[0] of 3500 gives 70, which is at least 66 and so
        // shows getLevelOffset(1).
        int levels = offset * 100 / 5000;
        int dx = cellData[34][1][2];
        int dy = cellData[34][1][3];
        dy += height;
        String str = getString(1011, 0);
        if (levels >= 90) {
            formatArgs[0] = "" + getLevelOffset(2);
        } else if (levels >= 66) {
            formatArgs[0] = "" + getLevelOffset(1);
        } else if (levels >= 33) {
            formatArgs[0] = "" + getLevelOffset(0);
        } else {
            formatArgs[0] = "0";
        }
        setLevelText(34, 6, replaceTokens(str, formatArgs, '#'));
        // The bar rises barSize pixels above its base; height 200 with total 100 at 70 percent
        // places actor 1 140 pixels up.
        int barSize = height * levels / total;
        actors[1].posX = dx + cameraX;
        actors[1].posY = dy - barSize;
        clampCellValue(34, 1, levels);
        // The remaining time is shown before frameDelta is added, so the display trails the
        // counter by one frame.
        setLevelText(34, 7, formatTime(5000 - countdownMs));
        countdownMs += frameDelta;
        // calculateRewards runs on every call once the counter reaches 5000.
        if (countdownMs >= 5000) {
            calculateRewards();
        }
    }

    private static void initStage() {
        // Lane positions come from cells 1 to 4 of group 75; glow i and equip slot i share a
        // position, while cell 0 is hidden.
        short laneOneX = cellData[75][1][2];
        short laneOneY = cellData[75][1][3];
        short laneTwoX = cellData[75][2][2];
        short laneTwoY = cellData[75][2][3];
        short laneThreeX = cellData[75][3][2];
        short laneThreeY = cellData[75][3][3];
        short laneFourX = cellData[75][4][2];
        short laneFourY = cellData[75][4][3];
        setObjectHidden(75, 0, true);
        // All sprites start at the canvas position; only comboBar stays there, since the others
        // move to the lanes below.
        comboBar = new Sprite(sprites[136], canvas.posX, canvas.posY);
        laneOneGlow = new Sprite(sprites[313], canvas.posX, canvas.posY);
        laneTwoGlow = new Sprite(sprites[313], canvas.posX, canvas.posY);
        laneThreeGlow = new Sprite(sprites[313], canvas.posX, canvas.posY);
        laneFourGlow = new Sprite(sprites[313], canvas.posX, canvas.posY);
        equipSlot0 = new Sprite(sprites[313], canvas.posX, canvas.posY);
        equipSlot1 = new Sprite(sprites[313], canvas.posX, canvas.posY);
        equipSlot2 = new Sprite(sprites[313], canvas.posX, canvas.posY);
        equipSlot3 = new Sprite(sprites[313], canvas.posX, canvas.posY);
        laneOneGlow.posX = laneOneX;
        laneOneGlow.posY = laneOneY;
        laneTwoGlow.posX = laneTwoX;
        laneTwoGlow.posY = laneTwoY;
        laneThreeGlow.posX = laneThreeX;
        laneThreeGlow.posY = laneThreeY;
        laneFourGlow.posX = laneFourX;
        laneFourGlow.posY = laneFourY;
        equipSlot0.posX = laneOneX;
        equipSlot0.posY = laneOneY;
        equipSlot1.posX = laneTwoX;
        equipSlot1.posY = laneTwoY;
        equipSlot2.posX = laneThreeX;
        equipSlot2.posY = laneThreeY;
        equipSlot3.posX = laneFourX;
        equipSlot3.posY = laneFourY;
        laneOneGlow.setSequence(2, -1);
        laneTwoGlow.setSequence(2, -1);
        laneThreeGlow.setSequence(2, -1);
        laneFourGlow.setSequence(2, -1);
        equipSlot0.setSequence(0, -1);
        equipSlot1.setSequence(0, -1);
        equipSlot2.setSequence(0, -1);
        equipSlot3.setSequence(0, -1);
        // selectedIndex picks the comboBar sequence and the random bound (15, 22 or 30); any other
        // value leaves stageLayout and levelIds as they were.
        switch (selectedIndex) {
            case 0:
                comboBar.setSequence(15, -1);
                stageLayout = new int[3][12];
                levelIds = new int[3];
                // Three rows of 12 values are copied, not shared, so later edits to stageLayout
                // leave fifteenthTable unchanged.
                for (int i = 0; i < stageLayout.length; i++) {
                    int randomLevel = GLLib.random(0, 15);
                    levelIds[i] = randomLevel;
                    for (int j = 0; j < stageLayout[i].length; j++) {
                        stageLayout[i][j] = fifteenthTable[randomLevel][j];
                    }
                }
                break;
            case 1:
                comboBar.setSequence(23, -1);
                stageLayout = new int[3][12];
                levelIds = new int[3];
                for (int i = 0; i < stageLayout.length; i++) {
                    int randomLevel = GLLib.random(0, 22);
                    levelIds[i] = randomLevel;
                    for (int j = 0; j < stageLayout[i].length; j++) {
                        stageLayout[i][j] = fifteenthTable[randomLevel][j];
                    }
                }
                break;
            case 2:
                comboBar.setSequence(21, -1);
                stageLayout = new int[3][12];
                levelIds = new int[3];
                for (int i = 0; i < stageLayout.length; i++) {
                    int randomLevel = GLLib.random(0, 30);
                    levelIds[i] = randomLevel;
                    for (int j = 0; j < stageLayout[i].length; j++) {
                        stageLayout[i][j] = fifteenthTable[randomLevel][j];
                    }
                }
                break;
        }
        // Stage counters are zeroed before changeState(0) so the new state starts from a clean
        // count.
        stageCounter = 0;
        stageTicks = 0;
        changeState(0);
    }
}
