/*
 * Runs several screens through one handler each, called with an integer state code: state 0 sets
 * the screen up, and the other codes do its per-frame input, update, painting or teardown. The
 * screens are a lottery room with a falling result sprite, a sprite load-queue progress screen,
 * two wrapping text pagers, a language menu and an option menu. The handlers share static fields.
 * pendingItemId and petTarget pick what the lottery shows. jumpLocked and countdownMs order its
 * drop, reveal and prompt. The savedCmd fields hold the command each screen returns to. Input is
 * read as bit masks through isKeyHeld and isKeyPressed.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.iap.IapManager;

public final class GameEngine extends GLLib {

    /**
     * menuButton0 to menuButton4 are built only when petTarget is 2 on lottery entry, and are
     * advanced and painted only in that case.
     */
    private static Sprite menuButton0;
    private static Sprite menuButton1;
    private static Sprite menuButton2;
    private static Sprite menuButton3;
    private static Sprite menuButton4;
    /**
     * Each row holds an item id in column 0, its category in column 1 and its subcategory in
     * column 2; the lookups below scan it in row order.
     */
    private static byte[][] itemTable;
    /**
     * Column 14 of each row holds the item id that findItemRow matches against.
     */
    private static int[][] itemRows;
    private static Actor roomView;                      // animated lottery room actor
    /**
     * Written together with pendingMode by requestState; nothing in these handlers reads either
     * field.
     */
    private static int pendingTarget;
    private static int pendingMode;
    /**
     * Text page shown by onPageEvent, kept in 0..31 by modulo arithmetic.
     */
    private static int pageIndexA;
    /**
     * Slot page shown by onSlotEvent, kept in 0..24 by modulo arithmetic.
     */
    private static int pageIndexB;
    /**
     * Count of queue entries loaded since the load screen opened, capped at loadTotal.
     */
    private static int loadProgress2;
    /**
     * Snapshot of loadQueueCount taken on entry, so the progress bar scale stays fixed while the
     * live count falls.
     */
    private static int loadTotal;
    static int[][] costTable;
    private static int heldKeys2;
    private static int hitAreaX;           // pointer x position
    private static int hitAreaY;           // pointer y position
    /**
     * Indexed by exchange option 0..3: column 0 is the amount spent and column 1 the amount
     * received.
     */
    private static int[][] priceTable;
    /**
     * Time step for the current frame; it advances sprite animations and is subtracted from
     * countdownMs.
     */
    public static int frameDelta;
    private static int elapsedTime;
    private static String[] itemNames;
    private static int[][] levelInfo;
    private static javax.microedition.b.a_2 connection;
    private static int[][] countTable;
    private static String currencyType;
    private static int iapState;
    private static int currentCmd;
    /**
     * Ring of 30 load commands; column 0 is the target sprite index and columns 1 to 7 are the
     * loadSprite arguments.
     */
    private static int[][] loadQueue;
    private static int loadQueueHead;
    private static boolean loadQueueFull;
    private static int loadQueueCount;
    private static int currentSlot;
    private static boolean gridToggle;
    /**
     * Top-left corners of 120 by 120 hit squares; onPageEvent tracks touches through them in array
     * order.
     */
    private static int[][] buttonRects;
    /**
     * Next button in buttonRects that must be touched, or -1 when no touch sequence is running.
     */
    private static int gridIndex;
    private static int lastGridIndex;
    /**
     * Lottery variant 0, 1 or 2; it picks the clip, the prize rows, the landing sound event and
     * the extra sprites.
     */
    private static int petTarget;
    /**
     * Negative when the lottery has no prize item; otherwise the id used for the title text and
     * the room actor.
     */
    private static int pendingItemId;
    private static Sprite achievementHead;
    private static Sprite achievementTail;
    private static Sprite achievementNext;
    private static Sprite achievementPrev;
    private static SpriteMap currentSprite;
    private static int currentFrame;
    private static ParticleEmitter animator; // lottery particle animator
    private static boolean jumpLocked;
    /**
     * Indexed by sprite id; onLoadQueueEvent fills entries in, and the screens draw from them by
     * fixed ids.
     */
    static SpriteMap[] sprites;
    private static int[] clipRect;          // x1, y1, x2, y2
    private static int optionMenuMode;
    private static int savedCmdA;               // caller state for screen-level handlers
    private static int savedCmdB;               // caller state for screen-level handlers
    private static int savedCmdC;               // caller state for screen-level handlers
    private static int actionState;
    static int cameraX;             // map render offset x
    static int cameraY;             // map render offset y
    private static int flagsMid;
    private static int flagsHigh;
    private static int frameReleased;
    private static int pendingArg;
    static int language;
    private static String[] formatArgs;     // template format argument list
    private static int slotCount;
    private static boolean[] toggleStates;
    private static int[] pendingIds;
    private static boolean[] dirtyFlags;
    /**
     * Indexed as [screen][object][field]; fields 2 and 3 are used as an object's x and y, and
     * field 6 as the load bar width.
     */
    static short[][][] cellData;
    private static int currencyMode;
    private static int countdownMs;          // time left before the continue prompt starts blinking

    /**
     * Lottery room handler. State 0 sets up, 1 leaves, 2 updates, 3 refreshes the row, 4 paints
     * and 5 reads input. Entry sets jumpLocked, so updates first drop achievementNext from the
     * top. Once it lands, the prize layers appear and countdownMs counts down after
     * achievementHead finishes its sequence. When the count reaches zero, object 9 blinks, and a
     * flagsHigh hold in state 5 applies the menu.
     */
    private static void onStateEvent(int state) {
        if (state == 0) {
            // --- enter lottery room ---
            setScreenFlag(indexOfSlot(currentSlot), true);

            setFlagBit2(indexOfSlot(currentSlot), true);

            // The message queue is cleared and rebuilt before the slot's items are reset, so no
            // message from an earlier visit survives.
            clearMessageQueue();
            initMessageQueue();
            resetItems(currentSlot);

            // Starts the drop phase; states 2 and 4 branch on this flag until the falling sprite
            // lands.
            jumpLocked = true;

            queueEvent(57, false);

            // Prize layers 3 to 8 stay hidden during the drop and are switched back on where the
            // sprite lands.
            setLayerFlag(64, 3, false);
            setLayerFlag(64, 4, false);
            setLayerFlag(64, 5, false);
            setLayerFlag(64, 6, false);
            setLayerFlag(64, 7, false);
            setLayerFlag(64, 8, false);

            setLayerFlag(64, 17, false);
            setObjectActive(64, 16, false);
            setObjectActive(64, 9, false);
            
            // Armed here, but it only starts falling after landing and once achievementHead
            // reports its sequence done.
            countdownMs = 1000;

            animator.reset();

            // With a prize item, actor groups 0 and 1 are enabled and groups 2 to 4 disabled;
            // state 1 reverses this exactly.
            if(pendingItemId >= 0) {
                int id = pendingItemId;

                GLLib.debugLog(" Enter lottery room view ");

                Actor.enableGroup(0);
                Actor.enableGroup(1);
                Actor.disableGroup(2);
                Actor.disableGroup(3);
                Actor.disableGroup(4);

                redrawItemsOfType(1, 0, -1);
                
                // The room actor is built from the item id and placed at object 17's x and y, the
                // same point every lottery sprite uses.
                roomView = createAd(id, 3);
                roomView.setPosition(cellData[64][17][2], cellData[64][17][3]);
                roomView.restart();

            }
            
            // --- lottery title ---
            setLayerFlag(64, 17, false);

            // Title is string 271, a space, the two characters backslash and '2', then the item's
            // name string. Without an item, string 272 takes the place of the name.
            if(pendingItemId >= 0) {
                findItemField(pendingItemId, 0);
                String item_name = getString(271, 0) + " " + '\\' + '2' + getString(findItemField(pendingItemId, 0), 0);
                setLevelText(64, 16, item_name);
            } else {
                // Without a prize item, object 17 gets fields 6 to 8 set and the slot's pending
                // flags are applied instead.
                setObjectField(64, 17, 6, 4);
                setObjectField(64, 17, 7, -1);
                setObjectField(64, 17, 8, 25);
                
                String item_name = getString(271, 0) + ' ' + '\\' + '2' + getString(272, 0);
                setLevelText(64, 16, item_name);

                applyPendingFlags(currentSlot, true);
            }

            // The head, tail and result sprites are created once and reused; each entry only
            // resets their sequence and position.
            if(achievementHead == null) {
                achievementHead = new Sprite(sprites[136], 0, 0);
            }

            achievementHead.setSequence(18, 1);
            achievementHead.posX = cellData[64][17][2];
            achievementHead.posY = cellData[64][17][3];
            
            if(achievementTail == null) {
                achievementTail = new Sprite(sprites[136], 0, 0);
            }
            
            achievementTail.setSequence(2, 1);
            achievementTail.posX = cellData[64][17][2];
            achievementTail.posY = cellData[64][17][3];
            
            if(achievementNext == null) {
                achievementNext = new Sprite(sprites[271], 0, 0);
            }
            
            // The result sprite starts at y 0 and falls during state 2 until it passes object 17's
            // y.
            achievementNext.setSequence(0, -1);
            achievementNext.posX = cellData[64][17][2];
            achievementNext.posY = 0;
            
            // A petTarget other than 0 to 2 leaves clipId as it was set on an earlier entry.
            switch (petTarget) {
            case 0:
                achievementNext.clipId = 0;
                break;
            case 1:
                achievementNext.clipId = 2;
                break;
            case 2:
                achievementNext.clipId = 3;
                break;
            }
            
            // --- prize list ---
            for (int i = 0; i < 5; i++) {
                if(getItemId(64, 10 + i) < 0) {
                    setObjectState(64, 10 + i, getBarX(59, 3 + petTarget * 5 + i));
                }		
                
                setObjectField(64, 10 + i, 3, cellData[59][3 + petTarget * 5 + i][3]);
                setCellStatus(64, 10 + i, getBarY(59, 3 + petTarget * 5 + i));
            }
            
            // currentSprite and currentFrame are what the particle animator draws with in state 4.
            switch (petTarget) {
            case 0:
                currentFrame = 17;
                currentSprite = sprites[136];
                break;
            case 1:
                currentFrame = 0;
                currentSprite = sprites[311];
                break;
            // Around object 14, raised by 30: if it sits at (400,300), the buttons go to
            // (400,270), (350,190), (450,190), (360,330) and (440,330), and achievementPrev to
            // (400,370). These sprites are rebuilt on every entry.
            case 2: {
                        int x = cellData[64][14][2];
                        int y = cellData[64][14][3] - 30;

                        menuButton0 = new Sprite(sprites[136], x, y);
                        menuButton0.setSequence(40, -1);
                        menuButton1 = new Sprite(sprites[136], x - 50, y - 80);
                        menuButton1.setSequence(41, -1);
                        menuButton2 = new Sprite(sprites[136], x + 50, y - 80);
                        menuButton2.setSequence(42, -1);
                        
                        menuButton3 = new Sprite(sprites[136], x - 40, y + 60);
                        menuButton3.setSequence(43, -1);        
                        menuButton4 = new Sprite(sprites[136], x + 40, y + 60);
                        menuButton4.setSequence(44, -1);

                        currentFrame = 2;
                        currentSprite = sprites[311];
                        
                        achievementPrev = new Sprite(sprites[311], x, y + 100);
                        achievementPrev.setSequence(5, -1);
                    }
                break;
            }
            
            
        }

        // Leaving the room pops the pause and the lock, and resets combo points. With a prize item
        // it also clears groups 2 to 5, restores the group enables and drops roomView.
        if (state == 1) {
            openScreen(41, false);

            popPauseGame();
            popLock();

            initComboPoints();

            if(pendingItemId >= 0) {
                queueRedraw(1, 1);

                Actor.clearGroup(2);
                Actor.clearGroup(3);
                Actor.clearGroup(4);
                Actor.clearGroup(5);

                Actor.disableGroup(0);
                Actor.disableGroup(1);
                Actor.enableGroup(2);
                Actor.enableGroup(3);
                Actor.enableGroup(4);
                
                roomView = null;
            }
        }
        
        if (state == 3) {
             if(!jumpLocked) {
                 // Row refresh runs at a third of the frame step and only after the drop has
                 // landed.
                 refreshRow(currentSlot, frameDelta / 3);
             }
        }

        if (state == 2) {
            
            // The petTarget 2 buttons animate at full rate even while the result sprite is still
            // falling.
            switch (petTarget) {
            case 2:
                menuButton0.advanceFrame(frameDelta);
                menuButton1.advanceFrame(frameDelta);
                menuButton2.advanceFrame(frameDelta);
                menuButton3.advanceFrame(frameDelta);
                menuButton4.advanceFrame(frameDelta);
                
                achievementPrev.advanceFrame(frameDelta);
                break;
            }

            if(jumpLocked) {
                // the result sprite falls until it reaches its resting height
                achievementNext.advanceFrame(frameDelta / 2);
                // The fall is 4 pixels per update, whatever frameDelta is. With a resting y of
                // 240, the sprite passes it on the 61st update at y 244.
                achievementNext.posY += 4;
    
                if(achievementNext.posY > cellData[64][17][3]) {
                    // Events 28, 29 and 30 follow petTarget; event 26 is queued in addition when
                    // there is no prize item.
                    switch (petTarget) {
                    case 0:
                        queueEvent(28, false);
                        break;
                    case 1:
                        queueEvent(29, false);
                        break;
                    case 2:
                        queueEvent(30, false);
                        break;
                    }
    
                    if(pendingItemId < 0) {
                        queueEvent(26, false);
                    }
    
                    jumpLocked = false;
    
                    // Snaps back to the resting point, because the 4-pixel step can overshoot by
                    // up to 3 pixels.
                    achievementNext.setSequence(1, 1);
                    achievementNext.posX = cellData[64][17][2];
                    achievementNext.posY = cellData[64][17][3];

                    setLayerFlag(64, 3, true);
                    setLayerFlag(64, 4, true);
                    setLayerFlag(64, 5, true);
                    setLayerFlag(64, 6, true);
                    setLayerFlag(64, 7, true);
                    setLayerFlag(64, 8, true);

                    // Layer 17 returns only when there is no prize item; with one, the room actor
                    // takes its place.
                    setLayerFlag(64, 17, pendingItemId < 0);

                    setObjectActive(64, 16, true);
                }
            } 

            if(!jumpLocked) {
                // Once the countdown is spent, object 9 is shown while bit 512 of the clock is
                // set, so it blinks on and off in equal spans.
                if(countdownMs > 0) { 
                    if(achievementHead.isSequenceDone()) {
                        countdownMs -= frameDelta;
                    }
                } else {
                    setObjectActive(64, 9, (GLLib.getTime() & 512) != 0);
                }

                animator.update(frameDelta);
    
                updateComboPoints();
    
                // Head and tail animate at a third of the frame step; the result sprite runs at
                // full step.
                achievementHead.advanceFrame(frameDelta / 3);
                achievementTail.advanceFrame(frameDelta / 3);
                achievementNext.advanceFrame(frameDelta);
    
                Actor.updateAll();
            }
        }

        // Paint order matters, because later calls draw over earlier ones. During the drop only
        // the buttons and the falling sprite are drawn. After landing, the actors, tail, head,
        // result sprite, particles and queued sprites follow in that order.
        if (state == 4) {
            switch (petTarget) {
            case 2:
                menuButton0.paint();
                menuButton1.paint();
                menuButton2.paint();
                menuButton3.paint();
                menuButton4.paint();
                
                if(!jumpLocked && pendingItemId >= 0) {
                    achievementPrev.paint();
                }
                break;
            }

            if(jumpLocked) {
                achievementNext.paint();
            } else {
                if(pendingItemId >= 0){
                    Actor.renderAll();
                }
                achievementTail.paint();
                
                    achievementHead.paint();
                    achievementNext.paint();

                  animator.draw(GLLib.graphics, currentSprite, currentFrame, cellData[64][17][2], cellData[64][17][3], false, ScreenConfig.anchor);

                    drawSprites(GLLib.graphics);
            }
        }

        if (state == 5) {
            // On platform 18 a new connection is built from string 1141 on every state-5 call. Any
            // exception from the constructor is dropped and the field keeps its earlier value.
            if (GLLib.getPlatform() == 18) {
                try {
                    connection = new javax.microedition.b.a_2(getString(1141, 0));
                } catch (Exception e) {

                }
            }

            // Input is ignored until the countdown is spent. resetInputState after applyMenu keeps
            // the same hold from being handled twice.
            if(countdownMs <= 0 && isKeyHeld(flagsHigh)) {
                applyMenu();
                resetInputState();
            }
        }
    }

    /**
     * Picks an icon by the row's value in column 1: up to 39, 40 to 63, or 64 and above. These use
     * costTable rows 63, 64 and 65 when IAP is enabled, and 26, 27 and 28 otherwise. For example,
     * 50 gives row 64 or row 27.
     */
    private static int getLevelIconId(int row) {
        if (levelInfo[row][1] <= 39)
            return GloftPSHU.engine.isIapEnabled() ? costTable[63][0] : costTable[26][0];
        else if (levelInfo[row][1] <= 63)
            return GloftPSHU.engine.isIapEnabled() ? costTable[64][0] : costTable[27][0];
        else
            return GloftPSHU.engine.isIapEnabled() ? costTable[65][0] : costTable[28][0];
    }

    /**
     * Returns the category from the first itemTable row with this id, or -1 when no row matches.
     */
    private static int getItemCategory(int itemId) {
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i][0] == itemId) {
                return itemTable[i][1];
            }
        }
        return -1;
    }

    /**
     * Same scan as getItemCategory, but it returns column 2, or -1 when the id is absent.
     */
    private static int getItemSubcategory(int itemId) {
        for (int i = 0; i < itemTable.length; i++) {
            if (itemTable[i][0] == itemId) {
                return itemTable[i][2];
            }
        }
        return -1;
    }
    
    /**
     * Counts itemTable entries of the given category whose item row is active or pending in set 1.
     */
    private static int countOwnedItems(int catId) {
        int n = 0;
        for (int i = 0; i < itemTable.length; i++) {
            if ((isActive(1, findItemRow(itemTable[i][0])) || hasPending(1, findItemRow(itemTable[i][0]))) && itemTable[i][1] == catId) {
                n++;
            }
        }
        return n;
    }

    /**
     * Linear scan that returns the first matching row index, or -1.
     */
    public static int findItemRow(int itemId) {
        for (int i = 0; i < itemRows.length; i++) {
            if (itemRows[i][14] == itemId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tiers 0, 1 and 2 map to costTable rows 11, 12 and 13; any other tier gives -1.
     */
    private static int getTierIcon(int tier) {
        switch (tier) {
            case 0: return costTable[11][0];
            case 1: return costTable[12][0];
            case 2: return costTable[13][0];
        }
        return -1;
    }

    /**
     * Tiers 0, 1 and 2 map to costTable rows 14, 15 and 16; any other tier gives -1.
     */
    private static int getTierBadgeIcon(int tier) {
        switch (tier) {
            case 0: return costTable[14][0];
            case 1: return costTable[15][0];
            case 2: return costTable[16][0];
        }
        return -1;
    }

    /**
     * A row is special when its item id equals column 0 of any costTable row from 29 to 32.
     */
    private static boolean isSpecialItem(int row) {
        int itemId = itemRows[row][14];
        return itemId == costTable[29][0] || itemId == costTable[30][0] || itemId == costTable[31][0] || itemId == costTable[32][0];
    }

    /**
     * Rebuilds menu 11 with preselection 3, then fills it by mode. Mode 0 adds four fixed entries.
     * Mode 1 adds two toggle entries whose strings show the current state, then entry 33. Mode 2
     * adds a title and two entries. Any other mode leaves the list empty. layoutItems must run
     * after the adds.
     */
    private static void showOptionMenu(int mode) {
        resetInputState();
        optionMenuMode = mode;
        resetItems(11);
        selectItem(11, 3);

        switch (optionMenuMode) {
            case 0:
                addItem(8, 0, -1, -1);
                addItem(17, 0, -1, -1);
                addItem(10, 0, -1, -1);
                addItem(15, 0, -1, -1);
                break;
            case 1:
                if (toggleStates[1]) {
                    addItem(57, 0, -1, -1);
                } else {
                    addItem(58, 0, -1, -1);
                }
                if (toggleStates[0]) {
                    addItem(55, 0, -1, -1);
                } else {
                    addItem(56, 0, -1, -1);
                }
                addItem(33, 0, -1, -1);
                break;
            case 2:
                setLevelText(11, 2, getString(29, 0));
                addItem(2, 0, -1, -1);
                addItem(1, 0, -1, -1);
                break;
        }

        layoutItems();
    }


    /**
     * Options 0 and 1 spend stat 0 for stat 1, and options 2 and 3 spend stat 1 for stat 0, only
     * when the balance covers the cost. With priceTable[2] as {100, 5} and stat 1 at 150, stat 1
     * drops to 50 and stat 0 gains 5. An index outside 0 to 3 takes the failure path.
     */
    private static void tryExchange(int index) {
        // The currency name for the failure message is string 72 when currencyMode is 0, and
        // string 74 otherwise.
        int pawId = currencyMode == 0 ? 72 : 74;
        String paw = getString(pawId, 0);
        getString(currencyMode != 0 ? 72 : 74, 0);
        boolean ok = false;

        switch (index) {
            case 0:
            case 1:
                if (getStatValue(0) >= priceTable[index][0]) {
                    applyStatChange(0, -priceTable[index][0], true);
                    applyStatChange(1, priceTable[index][1], true);
                    ok = true;
                }
                break;
            case 2:
            case 3:
                if (getStatValue(1) >= priceTable[index][0]) {
                    applyStatChange(1, -priceTable[index][0], true);
                    applyStatChange(0, priceTable[index][1], true);
                    ok = true;
                }
                break;
        }

        // Success shows string 1009 with the received amount in place of its % token; failure
        // shows string 1008 with the currency name and queues event 66.
        if (ok) {
            int recvId = currencyMode == 0 ? 1 : 0;
            formatArgs[0] = formatCountLabel(priceTable[index][1], recvId);
            formatArgs[1] = "";
            String msg = replaceTokens(getString(1009, 0), formatArgs, '%');
            showNotice(0, msg, -1);
            queueEvent(40, false);
            updatePriceLabels();
        } else {
            formatArgs[0] = paw;
            String msg = replaceTokens(getString(1008, 0), formatArgs, '%');
            queueEvent(66, false);
            showMessage(0, msg);
        }
    }

    /**
     * Only records the request: mode 2 plus the target state.
     */
    private static void requestState(int state) {
        pendingMode = 2;
        pendingTarget = state;
    }

    /**
     * State 0 sets up screen 15, where object 4 is shown unless iapState is 9. State 1 calls
     * setTimeout(-1) on any existing connection. State 5 on platform 18 builds a new connection,
     * and state 3 refreshes row 15.
     */
    private static void onLoadEvent(int state) {
        if (state == 0) {
            setScreenFlag(16, true);
            setScreenFlag(42, false);
            setFlagBit2(16, true);

            setLevelText(15, 3, getString(937, 0));

            if (iapState != 9)
                setObjectActive(15, 4, true);
            else
                setObjectActive(15, 4, false);
        }

        if (state == 1 && connection != null) {
            connection.setTimeout(-1);
        }

        if (state == 5 && GLLib.getPlatform() == 18) {
            try {
                connection = new javax.microedition.b.a_2(getString(1141, 0));
            } catch (Exception e) {

            }
        }

        if (state == 3) {
            refreshRow(15, frameDelta);
        }
    }

    /**
     * Maps a page number to an itemNames entry through findPageIndex; returns null when no entry
     * is found or the index is out of range.
     */
    private static String getPageName(int page) {
        int index = findPageIndex(page);

        if (index < 0 || index >= itemNames.length)
            return null;

        return itemNames[index];
    }

    /**
     * Walks itemNames and counts the entries whose countTable row has a positive value. That row
     * is i for the "Coin" type and i + 6 otherwise. Entries whose time string is "cc_2d" count
     * even with a null name. The count starts at -1, so page 0 is the first counted entry. For
     * example, if only i = 1 and i = 3 qualify, page 1 returns 3. Returns -1 if the page is never
     * reached.
     */
    private static int findPageIndex(int page) {
        int result = -1;
        int n = -1;
        for (int i = 0; i < itemNames.length; i++) {
            if (GloftPSHU.engine.getFormattedTimeRemaining( 0 + i, currencyType).equals("cc_2d")) {
                if (countTable[currencyType == "Coin" ? i : i + 6][0] > 0)
                    n++;
            } else if (itemNames[i] != null && countTable[currencyType == "Coin" ? i : i + 6][0] > 0) {
                n++;
            }
            if (n == page) {
                result = 0 + i;
                break;
            }
        }
        return result;
    }


    /**
     * Text pager. State 0 saves the current command and shows page 0. State 1 handles a hidden
     * touch sequence, page buttons and keys. State 2 updates the screen's objects.
     */
    private static void onPageEvent(int state) {
        if (state == 0) {
            gridIndex = -1;
            resetInputState();
            pageIndexA = 0;
            savedCmdA = currentCmd;
            resetItems(28);

            setObjectActive(28, 10, true);
            setLevelText(28, 3, getString(13, 0));
            showPage(pageIndexA);
            cancelPending(1);
            pendingArg = -1;
        }

        if (state == 1) {
            // While flagsMid is held, the buttons must be touched in array order. Staying on the
            // last matched button or lifting off all buttons keeps progress, and touching a wrong
            // one resets it. With three buttons, touching 0, 1 and 2 brings gridIndex to 3, which
            // flips gridToggle.
            if (isKeyHeld(flagsMid)) {
                if (gridIndex != -1) {
                    int position = 0;
                    while (true) {
                        if (position < buttonRects.length) {
                            int btnx = buttonRects[position][0];
                            int btny = buttonRects[position][1];
                            if (inRect(hitAreaX, hitAreaY, btnx, btny, btnx + 120 - 1, btny + 120 - 1))
                                break;
                        } else {
                            position = -1;
                            break;
                        }
                        position++;
                    }

                    if (position == gridIndex) {
                        lastGridIndex = position;
                        gridIndex++;
                    } else if (position != lastGridIndex) {

                        if (position == -1) {
                            lastGridIndex = -1;
                        } else {
                            gridIndex = -1;
                        }
                    }

                    if (gridIndex == buttonRects.length) {
                        gridToggle = !gridToggle;
                        gridIndex = -1;
                    }
                } else {
                    gridIndex = 0;
                }
            }

            // Hit 9 and key 256 return to the saved command. Hit 8 and key 4 go forward, and hit 7
            // and key 8 go back. Adding 31 before taking the modulo wraps page 0 back to 31.
            int action = findHitCell(28, 0, 0, -1);
            if (action != -1) {
                switch (action) {
                    case 9: queueEvent(19, false); startTransition(savedCmdA, true, false); break;
                    case 8: pageIndexA = (pageIndexA + 1) % 32; queueEvent(18, false); showPage(pageIndexA); break;
                    case 7: pageIndexA = (pageIndexA + 31) % 32; queueEvent(18, false); showPage(pageIndexA); break;
                }
            }

            if (isKeyPressed(256)) {
                queueEvent(19, false);
                startTransition(savedCmdA, true, false);
            }

            if (isKeyPressed(8)) {
                pageIndexA = (pageIndexA + 31) % 32;
                queueEvent(18, false);
                showPage(pageIndexA);
            } else if (isKeyPressed(4)) {
                pageIndexA = (pageIndexA + 1) % 32;
                queueEvent(18, false);
                showPage(pageIndexA);
            }
        }

        if (state == 2) {
            updateRowObjects(28, 0, 0);

            // Fills clipRect with each button's 120 by 120 square in turn, as x1, y1, x2, y2 with
            // inclusive far edges.
            if (gridToggle) {
                for (int i = 0; i < buttonRects.length; i++) {
                    int bx = buttonRects[i][0];
                    int by = buttonRects[i][1];
                    clipRect[0] = bx;
                    clipRect[1] = by;
                    clipRect[2] = bx + 120 - 1;
                    clipRect[3] = by + 120 - 1;
                }
            }
        }
    }

    /**
     * Page text comes from strings 1045 + page and 1012 + page, and the counter shows the page
     * 1-based out of 32.
     */
    private static void showPage(int page) {
        clearSlots();
        
        setLevelText(28, 5, getString(page + 1045, 0));
        setLevelText(28, 10, getString(page + 1012, 0));
        setLevelText(28, 4, new StringBuffer().append(page + 1).append("/32").toString());
    }

    /**
     * Slot pager, built like onPageEvent but with 25 pages. State 1 queues event 0 each frame
     * while no pendingIds entry is 0, including when slotCount is 0. State 3 cancels pending set 1
     * on leaving.
     */
    private static void onSlotEvent(int state) {
        if (state == 0) {
            resetInputState();
            pageIndexB = 0;
            savedCmdB = currentCmd;
            resetItems(28);
            setLevelText(28, 3, getString(14, 0));

            showSlot(pageIndexB);
            cancelPending(1);
            pendingArg = -1;
        }

        if (state == 1) {
            boolean none = true;
            for (int i = 0; i < slotCount; i++) {
                if (pendingIds[i] == 0) {
                    none = false;
                    break;
                }
            }

            if (none)
                queueEvent(0, true);

            int event = findHitCell(28, 0, 0, -1);
            if (event != -1) {
                switch (event) {
                    // Adding 24 before taking the modulo wraps slot 0 back to 24.
                    case 7: pageIndexB = (pageIndexB + 24) % 25; queueEvent(18, false); showSlot(pageIndexB); break;
                    case 8: pageIndexB = (pageIndexB + 1) % 25; queueEvent(18, false); showSlot(pageIndexB); break;
                    case 9: startTransition(savedCmdB, true, false); queueEvent(19, false); break;
                }
            }

            if (isKeyPressed(256)) {
                startTransition(savedCmdB, true, false);
                queueEvent(19, false);
            }

            if (isKeyPressed(8)) {
                pageIndexB = (pageIndexB + 24) % 25;
                queueEvent(18, false);
                showSlot(pageIndexB);
            } else if (isKeyPressed(4)) {
                pageIndexB = (pageIndexB + 1) % 25;
                queueEvent(18, false);
                showSlot(pageIndexB);
            }
        }

        if (state == 2) {
            updateRowObjects(28, 0, 0);
        }

        if (state == 3) {
            cancelPending(1);
        }
    }
    /**
     * Slot text comes from string 1078 + slot, and the counter is 1-based out of 25.
     */
    private static void showSlot(int slot) {
        setLevelText(28, 6, getString(slot + 1078, 0));
        setLevelText(28, 4, new StringBuffer().append(slot + 1).append("/25").toString());
    }

    /**
     * Language menu with entries 1107, 1109 and 1111. Choosing 1107 selects language 0, 1111
     * selects 4 and 1109 selects 5. Any message id that is not -1 reloads fonts, text bank and
     * texts, sets the IAP language code and starts the network task.
     */
    private static void onPurchaseEvent(int state) {
        if (state == 0) {
            resetInputState();
            resetItems(12);
            selectItem(12, 6);
            setCellVisible(12, 4, false);
            setCellVisible(12, 5, false);

            addItem(1107, 0, -1, -1);
            addItem(1109, 0, -1, -1);
            addItem(1111, 0, -1, -1);

            layoutItems();
        }

        if (state == 1) {

            if (isKeyPressed(256))
                connection = new javax.microedition.b.a_2(getString(1141, 0));

            handleCommand(12);

            int m = findHitCell(12, 0, 0, -1);
            if (m != -1)
                handleClick(m);

            int msgid = consumePendingValue(true);
            if (msgid != -1) {
                // The dirty flag is cleared for every message id except 7 and 8.
                if (msgid != 7 && msgid != 8)
                    setFlagDirty(false);

                switch (msgid) {
                    case 1107: language = 0; dirtyFlags[11] = true; break;
                    case 1111: language = 4; dirtyFlags[11] = true; break;
                    case 1109: language = 5; dirtyFlags[11] = true; break;
                }

                initFontIndices();

                loadTextBank(language, 0);

                setPendingScreen(3, false);
                reloadTexts();

                IapManager.setLanguage(languageCode(language));

                IapManager.startNetworkTask();
            }
        }

        if (state == 2) {
            updateRowObjects(12, 0, 0);
        }
    }

    /**
     * Load-queue screen. State 0 opens pack "/5" and state 3 closes it, so the two must pair. Each
     * state 1 call loads at most one queued sprite, and state 2 draws a progress bar scaled to
     * loadTotal.
     */
    private static void onLoadQueueEvent(int state) {
        boolean ok = true;

        if (state == 0) {
            resetInputState();
            savedCmdC = currentCmd;
            resetItems(0);

            // The tip shown is string 110 plus a value from GLLib.random(0, 3).
            setLevelText(0, 4, getString(GLLib.random(0, 3) + 110, 0));
            setObjectActive(0, 11, false);
            loadProgress2 = 0;
            loadTotal = loadQueueCount;

            GLLib.openPack("/5");
        }

        if (state == 3) {
            GLLib.closePack();
        }

        if (state == 1) {
            if (loadProgress2 >= loadTotal && isKeyHeld(flagsHigh))
                startTransition(savedCmdC, true, false);

            GLLib.debugLog("<loadQ_ProcessNextQueueCmd> ");

            // When loadQueueHead is 0, nothing is loaded and progress does not advance.
            if (loadQueueHead == 0) {
                GLLib.debugLog("<loadQ_ProcessNextQueueCmd> returns: false");
                ok = false;
            } else { 
                int spriteIndex = loadQueue[loadQueueHead][0];

                // Yielding on both sides of the sprite load gives other threads time while the
                // load blocks.
                Thread.currentThread(); Thread.yield();

                sprites[spriteIndex] = loadSprite(loadQueue[loadQueueHead][0], loadQueue[loadQueueHead][1], loadQueue[loadQueueHead][2] != 0,
                        loadQueue[loadQueueHead][3] != 0, loadQueue[loadQueueHead][4] != 0, loadQueue[loadQueueHead][5], loadQueue[loadQueueHead][6], loadQueue[loadQueueHead][7]);

                Thread.currentThread(); Thread.yield();

                // The head advances and wraps modulo 30, so 29 becomes 0. The queue is marked not
                // full and its count drops by one.
                loadQueueHead = ++loadQueueHead % 30;
                loadQueueFull = false;
                loadQueueCount--;

                GLLib.debugLog(new StringBuffer(" ---------> s_loadQ_currCmd:     ").append(loadQueueHead).toString());
                GLLib.debugLog(new StringBuffer(" ---------> s_loadQ_nextFreeCmd: ").append(0).toString());
                GLLib.debugLog(new StringBuffer(" ---------> s_loadQ_isQueueFull: ").append(false).toString());
                GLLib.debugLog(new StringBuffer(" ---------> s_loadQ_queueCounter: ").append(loadQueueCount).toString());

                GLLib.debugLog("<loadQ_ProcessNextQueueCmd> returns: true");
            } 

            if (ok) {
                loadProgress2 = Math.min(++loadProgress2, loadTotal);
            }
        }

        if (state == 2) {
            refreshAll(0);

            int barRight = cellData[0][6][6];
            // Fill is progress times full width over total. For example, a 200-pixel bar with 3 of
            // 8 loaded fills 75. With a total of 0 the bar is drawn full.
            int fill = loadTotal > 0 ? loadProgress2 * barRight / loadTotal : barRight;

            setObjectField(0, 6, 6, fill); // drawn width of the progress bar
            // Object 8 follows the fill edge, at the bar's x plus the fill width.
            setObjectField(0, 8, 2, fill + cellData[0][6][2]);
            sprites[2].drawElements(GLLib.graphics, 0, 0, 0, 0);

            layoutMenu(0);

            setObjectField(0, 6, 6, barRight); // restore full bar width after layout

            // blink the prompt once loading finished
            if (loadProgress2 >= loadTotal && (elapsedTime & 128) != 0) {
                showMessageAt(getString(37, 0), 0, 21);
            }
        }
    }

    /**
     * Only stores the state code in actionState.
     */
    static void setPendingCmd(int state) {
        actionState = state;
    }

    /**
     * Converts a map x to screen space by subtracting the camera offset; 500 with cameraX 320
     * gives 180.
     */
    static int relativeX(int a) {
        return a - cameraX;
    }

    static int relativeY(int a) {
        return a - cameraY;
    }

    /**
     * True when any bit of the mask is set in heldKeys2.
     */
    private static boolean isKeyHeld(int mask) {
        return (heldKeys2 & mask) != 0;
    }

    /**
     * True when any bit of the key mask is set in frameReleased for this frame.
     */
    private static boolean isKeyPressed(int key) {
        return (frameReleased& key) != 0;
    }
}
