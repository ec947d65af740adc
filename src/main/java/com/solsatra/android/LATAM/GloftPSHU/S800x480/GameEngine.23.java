/*
 * Runs the game's session logic on static state shared across one engine class. It scores a
 * finished level from level data, tree nodes and actor attributes, and ticks slot timers by
 * walking the active entry of the primary tree each frame. It also schedules random on-screen
 * events, scrolls event messages, picks a language from the device locale, rewrites localized
 * strings, and writes versioned save records. Most methods read and change the static fields
 * directly, so the trees, GRID_TABLE, actors, sprites2 and stringTable must be set up before these
 * methods run. Every save record starts with four bytes built from the MIDlet-Version property.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;
import java.io.InputStream;

public final class GameEngine extends GLLib {
    private static boolean paused;
    /**
     * Read only in column 0 here: rows 0 to 5 give XP and points per camera mode, row 33 is the
     * slot count-up threshold, and rows 59 and 60 weight the two actor attributes in the coin
     * total.
     */
    static int[][] GRID_TABLE;
    private static int intCount;
    private static int byteCount;
    private static int m_iEventsX;
    private static int m_iEventsY;
    private static int[] derivedKey;
    /**
     * Root whose data[1] indexes the active child; createTreeEntry always appends to this tree and
     * secondaryTree together.
     */
    private static ChunkNode primaryTree;
    private static ChunkNode secondaryTree;
    /**
     * Step that every timer below adds or subtracts once per update call.
     */
    public static int frameDelta;
    private static javax.microedition.d.a_2 recordStore;
    private static String currencyType;
    private static long nextTimeout;
    private static boolean isAdOver;
    public static int currentMode2;
    private static SpriteMap activeFont;
    private static int[] m_iEventSlots;
    static int m_iCurrentLevel;
    private static boolean cashCheckPending;
    private static boolean soundEnabled;
    private static boolean pushNotificationsEnabled;
    private static boolean m_bActionTriggered;
    private static String[][] stringTable;
    private static boolean needInitialLanguageSelection;
    static int language;
    private static int slotCount;
    private static int[] m_iEventIds;
    private static boolean[] buttonFlags;
    private static int[] slotIds;
    private static int m_iLastEventIdx;
    private static boolean[] slotFlags;
    /**
     * Countdown to the next random event; updateEvents2 resets it to 9000 after queuing one.
     */
    private static int m_iEventTimer;
    private static String[] fileNames;
    private static byte[] dataBuf;
    private static int[] saveKeys;
    private static int dataIndex;
    private static int triggerState;
    private static byte[] keyBlob;
    /**
     * Busy flag that waitForSaveLock waits on and saveState holds while it builds and writes its
     * record.
     */
    private static boolean saveBusy;
    private static int saveStatus;
    static short[][][] m_pPressedButtonFlags;
    private static int[] viewRect;
    private static int[] m_iEventMessagePointer;
    private static int[] m_iEventSlotDelta;
    private static String[] eventMessages;
    private static int[] m_iEventSlotPos;
    private static int[] m_iSlotWidth;
    private static int[] m_bEventMiniBox;
    private static boolean[] updateEvents;
    private static boolean m_bNoContinueAvailable;
    public static Actor[] sprites2;
    static Actor[] actors;
    private static int m_iTotalGainedPoints;
    private static int m_iCurrentCoins;
    private static int m_iSecondaryBonus;
    private static int m_iPrimaryBonus;
    private static int m_iGainedXP;
    private static int m_iTotalCoinsGained;
    static int m_nPlayerCamera;
    private static int m_iCurrentScore;
    private static int m_iCurrentEvent;
    private static int m_iCounter;
    private static boolean m_bTreeActive;
    static int m_iCurrentStage;
    static int m_iCurrentLane;
    /**
     * Set on every saveTree call, before the write is attempted, so it changes even when that
     * write fails.
     */
    private static long lastSaveTime;

    /**
     * Score is the sum of five parts: level field 15 as coins, two lane bonuses, XP chosen by
     * camera mode, and coins earned from actor attributes. The method also fires triggers and then
     * drops the actors array, so it works only once per level end. After that, any read of
     * actors[0] throws until actors is assigned again.
     */
    public static void computeScores() {
        m_iCurrentEvent = 3000;
        m_iCurrentCoins = findItemField(m_iCurrentLevel, 15);
        ChunkNode primaryNode = findMenuItem(m_iCurrentStage, m_iCurrentLane, 1);
        ChunkNode secondaryNode = findMenuItem(m_iCurrentStage, m_iCurrentLane, 2);
        ChunkNode baseNode = findMenuItem(m_iCurrentStage, m_iCurrentLane, 0);
        m_iSecondaryBonus = 0;
        m_iPrimaryBonus = 0;
        // A lane bonus counts only when its entry's data[1] is 1; the value passed on is the
        // data[1] of that entry's first child.
        if (primaryNode.data[1] == 1) {
            m_iPrimaryBonus = getGridIndex(2, primaryNode.children[0].data[1], 14);
        }
        if (secondaryNode.data[1] == 1) {
            m_iSecondaryBonus = getGridIndex(2, secondaryNode.children[0].data[1], 14);
        }
        switch (m_nPlayerCamera) {
            case 0:
                m_iGainedXP = GRID_TABLE[0][0];
                m_iTotalGainedPoints = GRID_TABLE[1][0];
                break;
            case 1:
                m_iGainedXP = GRID_TABLE[2][0];
                m_iTotalGainedPoints = GRID_TABLE[3][0];
                break;
            case 2:
                m_iGainedXP = GRID_TABLE[4][0];
                m_iTotalGainedPoints = GRID_TABLE[5][0];
                break;
            // An unknown camera mode sets only the XP part and leaves m_iTotalGainedPoints at its
            // previous value.
            default:
                m_iGainedXP = GRID_TABLE[0][0];
                break;
        }
        // Example: attrs 3 and 2 with row 60 = 10 and row 59 = 5 give 3*10 + 2*5 = 40 coins.
        m_iTotalCoinsGained = actors[0].attrs[0] * GRID_TABLE[60][0] + actors[0].attrs[1] * GRID_TABLE[59][0];
        // In camera mode 0, points are zeroed when the base lane entry's first child has a nonzero
        // data[3]. The points are not part of m_iCurrentScore.
        if (m_nPlayerCamera == 0) {
            if (baseNode.children[0].data[3] != 0) {
                m_iTotalGainedPoints = 0;
            }
        }
        m_iCurrentScore = m_iCurrentCoins + m_iSecondaryBonus + m_iPrimaryBonus + m_iGainedXP + m_iTotalCoinsGained;
        drawRewards();
        // Attributes are copied out here because actors is cleared at the end. Trigger 44 is fired
        // with the second value, then the first, then their sum, for the indices 0, 1 and 10.
        int first = actors[0].attrs[0];
        int second = actors[0].attrs[1];
        fireTriggers(44, second, 0, -1);
        fireTriggers(44, first, 1, -1);
        fireTriggers(44, first + second, 10, -1);
        actors = null;
    }

    // Active entry of the primary tree, or null while the tree is not loaded.
    static ChunkNode getCurrentTreeNode() {
        // Example: root data[1] = 2 returns children[2]. The guard covers only null arrays, not an
        // index outside the children array.
        return primaryTree != null && primaryTree.data != null && primaryTree.children != null
                ? primaryTree.children[primaryTree.data[1]] : null;
    }

    static ChunkNode getCurrentResultNode() {
        // Unlike getCurrentTreeNode this has no null guard, so it throws while secondaryTree is
        // not loaded.
        return secondaryTree.children[secondaryTree.data[1]];
    }

    /**
     * Builds a new 78-int entry of type 1 with eight empty slots, attaches it to the primary tree,
     * and adds a matching result entry without slots or data[77] to the secondary tree. It returns
     * the primary entry. Both trees must be non-null.
     */
    private static ChunkNode createTreeEntry() {
        ChunkNode entry = new ChunkNode();
        entry.type = 1;
        entry.data = new int[78];
        // The count is taken before addChild, so it excludes the new entry: two existing type-1
        // children give the number 3.
        entry.data[0] = ChunkNode.countChildrenOfType(primaryTree, 1) + 1;
        // Fields 1 to 3 are stored as encodeValue output, so their raw ints are not 1000 and 0.
        entry.data[1] = encodeValue(1000);
        entry.data[2] = encodeValue(0);
        entry.data[3] = encodeValue(0);
        entry.data[4] = 0;
        entry.data[77] = 2;
        primaryTree.addChild(entry);
        for (int i = 0; i < 8; i++) {
            // The slots are added after the entry is attached to the tree.
            addEmptySlot(entry);
        }
        ChunkNode result = new ChunkNode();
        result.type = 1;
        result.data = new int[78];
        result.data[0] = ChunkNode.countChildrenOfType(secondaryTree, 1) + 1;
        result.data[1] = encodeValue(1000);
        result.data[2] = encodeValue(0);
        result.data[3] = encodeValue(0);
        result.data[4] = 0;
        secondaryTree.addChild(result);
        return entry;
    }

    private static int[] getInactiveEntryPosition() {
        // Searches for the first type-3 child whose data[1] is 0. When there is none, the result
        // stays {0, 0}.
        ChunkNode root = getCurrentTreeNode();
        int[] position = new int[2];
        for (int i = 0; i < root.childCount; i++) {
            if (root.children[i].type == 3 && root.children[i].data[1] == 0) {
                i--;
                position[0] = getSlotX(i);
                position[1] = 460;
                break;
            }
        }
        return position;
    }

    /**
     * Searches active children (data[1] == 1) for active type-5 cells whose sprite has attrs[43]
     * <= 0. It returns {child index, row index, data[1] of the cell's first child}, or three -1
     * values when nothing matches.
     */
    private static int[] findExpiredEntry() {
        ChunkNode root = getCurrentTreeNode();
        int[] found = {-1, -1, -1};
        for (int i = 0; i < root.childCount; i++) {
            if (root.children[i].data[1] == 1) {
                ChunkNode group = root.children[i].children[0];
                for (int j = 0; j < group.childCount; j++) {
                    ChunkNode row = group.children[j];
                    for (int k = 0; k < row.childCount; k++) {
                        // This first test only records a match and keeps going. If no cell with an
                        // expired timer turns up, the last match found is returned.
                        if (row.children[k].type == 5 && row.children[k].data[1] == 1
                                && sprites2[row.children[k].children[0].data[2]].attrs[43] <= 0) {
                            found[0] = i;
                            found[1] = j;
                            found[2] = row.children[k].children[0].data[1];
                        }
                        // A match whose timer data[4] is also at or below 0 wins at once and ends
                        // the search.
                        if (row.children[k].type == 5 && row.children[k].data[1] == 1
                                && row.children[k].children[0].data[4] <= 0
                                && sprites2[row.children[k].children[0].data[2]].attrs[43] <= 0) {
                            found[0] = i;
                            found[1] = j;
                            found[2] = row.children[k].children[0].data[1];
                            return found;
                        }
                    }
                }
            }
        }
        return found;
    }

    private static void updateTreeTimers() {
        // m_bTreeActive ends up true only if at least one active cell is met during this walk.
        m_bTreeActive = false;
        ChunkNode root = getCurrentTreeNode();
        // The root countdown can end below zero by part of a step: 30 minus a step of 50 leaves
        // -20.
        if (root.data[75] > 0) {
            root.data[75] -= frameDelta;
        }
        for (int i = 0; i < root.childCount; i++) {
            if (root.children[i].type == 3 && root.children[i].data[1] == 1) {
                ChunkNode group = root.children[i].children[0];
                for (int j = 0; j < group.childCount; j++) {
                    if (group.children[j].type == 4) {
                        ChunkNode row = group.children[j];
                        for (int k = 0; k < row.childCount; k++) {
                            if (row.children[k].type == 5 && row.children[k].data[1] == 1) {
                                ChunkNode entry = row.children[k].children[0];
                                m_bTreeActive = true;
                                // Each active cell counts data[4] down first. Only after that runs
                                // out does data[5] count up toward the GRID_TABLE row 33
                                // threshold.
                                if (entry.data[4] > 0) {
                                    entry.data[4] -= frameDelta;
                                    // The expiry callback can happen only on the frame the
                                    // countdown crosses to 0 or below. If the sprite has an
                                    // attachment on that frame, later frames take the else branch
                                    // instead.
                                    if (entry.data[4] <= 0 && sprites2[entry.data[2]].attachment == null) {
                                        onSlotTimerExpired(i, j);
                                    }
                                } else if (entry.data[5] <= GRID_TABLE[33][0] && sprites2[entry.data[2]].attrs[43] == 0) {
                                    entry.data[5] += frameDelta;
                                    // Example: threshold 500, data[5] 480 and a step of 40 give
                                    // 520, so attrs[41] is set. On the next frame 520 fails the <=
                                    // test and counting stops.
                                    if (entry.data[5] > GRID_TABLE[33][0]) {
                                        if (entry.data[8] == 0) {
                                            sprites2[entry.data[2]].attrs[41] = 2;
                                        } else {
                                            sprites2[entry.data[2]].attrs[41] = 1;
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

    public static void incrementCounter() {
        m_iCounter++;
    }

    /**
     * Writes the version prefix followed by the serialized secondary tree under "TreeRes". It
     * returns true only when saveRecord did not throw, and any exception is swallowed.
     */
    private static boolean saveResultTree() {
        boolean saved = false;
        byte[] version = buildVersionBytes();
        byte[] tree = ChunkNode.serialize(secondaryTree);
        byte[] buffer = new byte[version.length + tree.length];
        int offset = 0;
        for (int i = 0; i < version.length; i++) {
            GLLib.writeByte(buffer, offset, version[i]);
            offset++;
        }
        for (int i = 0; i < tree.length; i++) {
            GLLib.writeByte(buffer, offset, tree[i]);
            offset++;
        }
        if (tree != null) {
            try {
                GLLib.saveRecord("TreeRes", buffer);
                saved = true;
            } catch (Exception e) {}
        }
        return saved;
    }

    private static boolean saveTree() {
        boolean saved = false;
        // The date record is keyed by the active index: index 2 gives "DATE2".
        String dateKey = new StringBuffer("DATE").append(primaryTree.data[1]).toString();
        byte[] version = buildVersionBytes();
        // 12 bytes hold the 4 version bytes plus the 8-byte time written by writeLong.
        byte[] dateRecord = new byte[12];
        int offset = 0;
        for (int i = 0; i < version.length; i++) {
            GLLib.writeByte(dateRecord, offset, version[i]);
            offset++;
        }
        lastSaveTime = GLLib.getTimeMillis();
        GLLib.writeLong(dateRecord, offset, lastSaveTime);
        // A failed date write is ignored and does not affect the returned flag, which reflects
        // only the "Tree" write.
        try {
            GLLib.saveRecord(dateKey, dateRecord);
        } catch (Exception e) {}
        byte[] treeVersion = buildVersionBytes();
        byte[] tree = ChunkNode.serialize(primaryTree);
        byte[] buffer = new byte[treeVersion.length + tree.length];
        int position = 0;
        for (int i = 0; i < treeVersion.length; i++) {
            GLLib.writeByte(buffer, position, treeVersion[i]);
            position++;
        }
        for (int i = 0; i < tree.length; i++) {
            GLLib.writeByte(buffer, position, tree[i]);
            position++;
        }
        if (tree != null) {
            try {
                GLLib.saveRecord("Tree", buffer);
                saved = true;
            } catch (Exception e) {}
        }
        return saved;
    }

    /**
     * Fills string 1078 from its template, then applies the per-language text passes to every
     * loaded string. It runs on stringTable entries in place, so the table must already be loaded.
     */
    private static void initStringTable() {
        String text = getString(1078, 0);
        // The first '%' is replaced by the MIDlet-Version property, keeping the text after it.
        int markIndex = text.indexOf('%');
        if (markIndex != -1) {
            StringBuffer buffer = new StringBuffer().append(text.substring(0, markIndex))
                    .append(GloftPSHU.instance.eb("MIDlet-Version"));
            markIndex++;
            text = buffer.append(text.substring(markIndex)).toString();
        }
        // At a second '%' the text is cut there and string 1136 is appended, dropping whatever
        // followed. Example: "v% build %x" becomes "v" plus the version plus " build " plus string
        // 1136, with the "x" gone.
        int secondMarkIndex = text.indexOf('%');
        String result = secondMarkIndex != -1
                ? new StringBuffer().append(text.substring(0, secondMarkIndex)).append(getString(1136, 0)).toString()
                : text;
        stringTable[0][1078] = result;
        // Language 2 gets both French passes and language 15 gets the Thai pass; all other
        // languages are left unchanged. Null entries are skipped.
        if (language == 2) {
            for (int i = 0; i < stringTable[0].length; i++) {
                if (stringTable[0][i] != null) {
                    stringTable[0][i] = processFrenchText(stringTable[0][i]);
                    stringTable[0][i] = processFrenchPunctuation(stringTable[0][i]);
                }
            }
        }
        if (language == 15) {
            for (int i = 0; i < stringTable[0].length; i++) {
                if (stringTable[0][i] != null) {
                    stringTable[0][i] = processThaiText(stringTable[0][i]);
                }
            }
        }
    }

    // -1 when the phone language is unsupported and not English.
    private int getInitialLanguage() {
        int result = -1;
        int detected = detectPhoneLanguage();
        try {
            // A detected 0 covers both English and unmatched locales, so the locale is checked
            // again for "EN" to tell them apart. "en-US" gives 0, while "sv-SE" gives -1.
            if (detected == 0) {
                String locale = System.getProperty("microedition.locale");
                if (locale == null || locale.toUpperCase().indexOf("EN") < 0) {
                    return result;
                }
            }
            result = detected;
        } catch (Exception e) {
            // If reading or testing the locale throws, English (0) is returned instead of -1.
            result = 0;
        }
        return result;
    }

    /**
     * Maps the locale to a language number by substring tests, returning 0 when nothing matches or
     * an exception occurs.
     */
    private static int detectPhoneLanguage() {
        int detected = 0;
        try {
            String locale = System.getProperty("microedition.locale");
            if (locale != null) {
                String upperLocale = locale.toUpperCase();
                new StringBuffer("------------------------phone language: ").append(upperLocale).toString();
                // Only a locale exactly equal to "PT" checks the country: "Brasil" or "BR" gives
                // 5, and any other country gives 6. A null country throws on compareTo, which the
                // catch turns into 0.
                if (upperLocale.compareTo("PT") == 0) {
                    String country = System.getProperty("microedition.locale.country");
                    new StringBuffer("------------------------phone country: ").append(country).toString();
                    detected = country.compareTo("Brasil") != 0 && country.compareTo("BR") != 0 ? 6 : 5;
                } else if (upperLocale.indexOf("EN") < 0) {
                    if (upperLocale.indexOf("DE") >= 0) {
                        detected = 1;
                    } else if (upperLocale.indexOf("FR") >= 0) {
                        detected = 2;
                    } else if (upperLocale.indexOf("ES") >= 0) {
                        detected = 4;
                    } else if (upperLocale.indexOf("SP") >= 0) {
                        detected = 4;
                    } else if (upperLocale.indexOf("IT") >= 0) {
                        detected = 3;
                    } else if (upperLocale.indexOf("PT_BR") >= 0) {
                        detected = 5;
                    } else if (upperLocale.indexOf("BR") >= 0) {
                        detected = 5;
                    } else if (upperLocale.indexOf("PT") >= 0) {
                        detected = 5;
                    } else if (upperLocale.indexOf("JA") >= 0) {
                        detected = 7;
                    } else if (upperLocale.indexOf("JP") >= 0) {
                        detected = 7;
                    } else if (upperLocale.indexOf("ZH") >= 0) {
                        detected = 8;
                    } else if (upperLocale.indexOf("CN") >= 0) {
                        detected = 8;
                    } else if (upperLocale.indexOf("KO") >= 0) {
                        detected = 9;
                    } else if (upperLocale.indexOf("KP") >= 0) {
                        detected = 9;
                    } else if (upperLocale.indexOf("KR") >= 0) {
                        detected = 9;
                    } else if (upperLocale.indexOf("RU") >= 0) {
                        detected = 10;
                    } else if (upperLocale.indexOf("PL") >= 0) {
                        detected = 12;
                    } else if (upperLocale.indexOf("TR") >= 0) {
                        detected = 11;
                    } else if (upperLocale.indexOf("CZ") >= 0) {
                        detected = 13;
                    } else if (upperLocale.indexOf("NL") >= 0) {
                        detected = 14;
                    } else if (upperLocale.indexOf("TH") >= 0) {
                        detected = 15;
                    } else if (upperLocale.indexOf("VI") >= 0) {
                        detected = 16;
                    } else if (upperLocale.indexOf("VN") >= 0) {
                        detected = 16;
                    } else if (upperLocale.indexOf("AR") >= 0) {
                        detected = 17;
                    } else if (upperLocale.indexOf("IN") >= 0) {
                        detected = 19;
                    }
                }
            }
        } catch (Exception e) {}
        return detected;
    }

    private static void updateEvents2() {
        // While less than 1000 remains and no pause or no-continue state applies, event 51 is
        // queued on every call, not just once.
        if (m_iEventTimer - 1000 < 0 && !paused && !m_bNoContinueAvailable) {
            queueEvent(51, true);
        }
        // The timer keeps counting down in the else branch even while paused. A pause holds back
        // only the queuing of events.
        if (m_iEventTimer < 0 && !paused) {
            int eventIndex;
            // The loop repeats until it draws an index other than the last one, so it needs at
            // least two ids to finish.
            do {
                eventIndex = GLLib.randomRange(0, m_iEventIds.length);
            } while (m_iLastEventIdx == eventIndex);
            m_iLastEventIdx = eventIndex;
            queueEvent(m_iEventIds[eventIndex], false);
            // On the frame an event is queued the timer is reset to 9000 and not reduced by
            // frameDelta.
            m_iEventTimer = 9000;
        } else {
            m_iEventTimer -= frameDelta;
        }
    }

    /**
     * The second argument is ignored. A missing entry returns null, and an index outside the table
     * throws.
     */
    public static String getString(int index, int unused) {
        String text = stringTable[0][index];
        return text != null ? text.toString() : text;
    }

    private static void resetSlotIds() {
        // Only the first slotCount entries are reset, so the array must be at least that long.
        for (int i = 0; i < slotCount; i++) {
            slotIds[i] = -1;
        }
    }

    private static void resetSlotFlags() {
        for (int i = 0; i < slotCount; i++) {
            slotFlags[i] = false;
        }
    }

    private static void releaseSounds() {
        Sprite.updateTick();
    }

    private static void loadSounds() {
        try {
            int i = 0;
            // The "/0" pack is read only while packChunks is null: a chunk count, then one
            // size-prefixed block per chunk.
            if (GLLib.packChunks == null) {
                // The current pack stream is saved and put back afterwards, so a stream opened by
                // the caller is left in place.
                InputStream previousStream = GLLib.packStream;
                GLLib.packStream = GLLib.openStream("/0");
                int chunkCount = GLLib.readPackInt();
                GLLib.packChunks = new byte[chunkCount][];
                for (int chunk = 0; chunk < chunkCount; chunk++) {
                    int chunkSize = GLLib.readPackInt();
                    GLLib.packChunks[chunk] = new byte[chunkSize];
                    GLLib.readPackBytes(GLLib.packChunks[chunk], 0, chunkSize);
                }
                try {
                    GLLib.packStream.close();
                } catch (Exception e) {}
                GLLib.packStream = previousStream;
            }
            // Prepares 70 sound slots at volume 100 and loads from "/3" only the slots that have
            // no data yet. An exception anywhere stops loading at that point and is swallowed.
            Sprite.initialize(70);
            Sprite.resetVolumes(100);
            for (; i < 70; i++) {
                if (!Sprite.hasSoundData(i)) {
                    Sprite.loadSound("/3", i, true, 1);
                }
            }
        } catch (Exception e) {
            new StringBuffer("Exception when loading sounds: ").append(e.toString()).toString();
        }
    }

    private static void touchStateField() {
        int mode = GameEngine.currentMode2;
    }

    private static void initKeyBytes() {
        // Save-file key bytes (placeholder values)
        keyBlob[0] = 0;
        keyBlob[9] = 0;
        keyBlob[3] = 0;
        keyBlob[1] = 0;
        keyBlob[7] = 0;
        keyBlob[6] = 0;
        keyBlob[4] = 0;
        keyBlob[10] = 0;
        keyBlob[5] = 0;
        keyBlob[8] = 0;
        keyBlob[2] = 0;
        // Indices 0 to 10 are written, so keyBlob must hold at least 11 bytes. derivedKey is
        // rebuilt from the whole blob.
        derivedKey = bytesToInts(keyBlob, false, null, keyBlob.length);
    }

    private static void deleteSaves() {
        // Each removal has its own try, so a failure on one name does not skip the others.
        try {
            javax.microedition.d.a_2.eo("Tree");
        } catch (Exception e) {}
        try {
            javax.microedition.d.a_2.eo("TreeRes");
        } catch (Exception e) {}
        deleteFiles(-1);
        for (int i = 0; i < 3; i++) {
            deleteFiles(i);
        }
    }

    // Waits up to 1.5 s for a running save to finish, then takes the lock.
    private static void waitForSaveLock() {
        long start = GLLib.getTimeMillis();
        boolean wasBusy = saveBusy;
        while (saveBusy) {
            try {
                Thread.sleep(1L);
                Thread.yield();
            } catch (Exception e) {
            }
            // After 1.5 s the loop gives up and the flag is still set, so the lock is taken even
            // if the other save never cleared it.
            if (GLLib.getTimeMillis() > 1500L + start) {
                break;
            }
        }
        saveBusy = true;
    }

    private static void saveState() {
        // The record is 72 bytes: 4 version bytes, 15 ints of 4 bytes (60) and one 8-byte long.
        // The reader must use the same field order.
        byte[] version = buildVersionBytes();
        int offset = 0;
        waitForSaveLock();
        new StringBuffer("NVC-------------:iSaveSize:").append(72).toString();
        byte[] buffer = getDataBuf(72);
        offset = GLLib.writeByte(buffer, offset, version[0]);
        offset = GLLib.writeByte(buffer, offset, version[1]);
        offset = GLLib.writeByte(buffer, offset, version[2]);
        offset = GLLib.writeByte(buffer, offset, version[3]);
        offset = GLLib.writeInt(buffer, offset, triggerState);
        offset = GLLib.writeInt(buffer, offset, buttonFlags[0] ? 1 : 0);
        offset = GLLib.writeInt(buffer, offset, buttonFlags[1] ? 1 : 0);
        offset = GLLib.writeInt(buffer, offset, soundEnabled ? 1 : 0);
        {
            GLLib.debugLog(new StringBuffer("s_bVibrationEnable=").append(soundEnabled).toString());
        }
        offset = GLLib.writeInt(buffer, offset, language);
        {
            GLLib.debugLog(new StringBuffer("save language s_iCurrentLanguage=").append(language).toString());
        }

        // 0 means "Cash" and 1 means any other currency type. A null currencyType throws here,
        // before anything is stored.
        offset = GLLib.writeInt(buffer, offset, currencyType.equals("Cash") ? 0 : 1);
        offset = GLLib.writeInt(buffer, offset, cashCheckPending ? 1 : 0);
        offset = GLLib.writeInt(buffer, offset, isAdOver ? 1 : 0);
        offset = GLLib.writeLong(buffer, offset, nextTimeout);
        offset = GLLib.writeInt(buffer, offset, m_iEventSlots[0]);
        offset = GLLib.writeInt(buffer, offset, m_iEventSlots[1]);
        offset = GLLib.writeInt(buffer, offset, m_iEventSlots[2]);
        offset = GLLib.writeInt(buffer, offset, saveStatus);
        {
            new StringBuffer("NVC isBannedRMS\t-----------------------------\t").append(saveStatus).toString();
        }
        offset = GLLib.writeInt(buffer, offset, pushNotificationsEnabled ? 1 : 0);
        {
            GLLib.debugLog(new StringBuffer("s_bPNEnable=").append(pushNotificationsEnabled).toString());
        }
        offset = GLLib.writeInt(buffer, offset, m_bActionTriggered ? 1 : 0);
        {
            GLLib.debugLog(new StringBuffer("s_bFirstLaunch=").append(m_bActionTriggered).toString());
        }
        offset = GLLib.writeInt(buffer, offset, needInitialLanguageSelection ? 1 : 0);
        {
            GLLib.debugLog(new StringBuffer("s_bNeedInitialLanguageSelection=").append(needInitialLanguageSelection).toString());
        }

        saveBusy = true;
        String fileName = new StringBuffer().append(fileNames[11]).toString();
        byte[] output = buffer;
        int fileLength = dataIndex;
        // With a keyBlob, the buffer passes through bytesToInts with saveKeys, teaDecrypt with
        // derivedKey and intsToBytes into dataBuf, and the length becomes byteCount. Otherwise
        // dataIndex bytes of the raw buffer are written.
        if (keyBlob != null) {
            output = intsToBytes(teaDecrypt(bytesToInts(buffer, true, saveKeys, fileLength), derivedKey, intCount), false, dataBuf, intCount);
            fileLength = byteCount;
        }
        try {
            recordStore = javax.microedition.d.a_2.m(fileName, true);
            if (recordStore.rH() > 0)
                recordStore.b(1, output, 0, fileLength);
            else
                recordStore.f(output, 0, fileLength);
        } catch (Exception e) {
        }

        // The store is closed and the busy flag cleared whether or not the write threw.
        closeRecordStore();
        saveBusy = false;
        saveBusy = false;
    }

    private static void closeRecordStore() {
        if (recordStore != null) {
            try {
                recordStore.rG();
            } catch (Exception e) {
            }
            recordStore = null;
        }
    }

    // Version prefix of every save: 0, major, minor, micro of the MIDlet version.
    private static byte[] buildVersionBytes() {
        byte[] version = new byte[4];
        String midletVersion = GloftPSHU.instance.eb("MIDlet-Version");
        // Needs a version with three dot-separated parts: "1.2.3" gives {0, 1, 2, 3}. With "1.2"
        // the minor substring runs from 2 to 1 and throws. Parts above 127 wrap in the byte cast,
        // so 200 becomes -56.
        String major = midletVersion.substring(0, midletVersion.indexOf('.'));
        String minor = midletVersion.substring(midletVersion.indexOf('.') + 1, midletVersion.lastIndexOf('.'));
        String micro = midletVersion.substring(midletVersion.lastIndexOf('.') + 1);
        version[0] = 0;
        version[1] = (byte) Integer.parseInt(major);
        version[2] = (byte) Integer.parseInt(minor);
        version[3] = (byte) Integer.parseInt(micro);
        return version;
    }

    private static void writeMacConfig() {
        String mac = GLLib.midlet.eb("MAC");
        int macHash = 0;
        // A missing property or the all-zero address string stores 0 instead of a hash.
        if (mac != null && mac.compareTo("00:00:00:00:00:00") != 0) {
            macHash = mac.hashCode();
        }
        byte[] config = new byte[4];
        GLLib.writeInt(config, 0, macHash);
        try {
            GLLib.saveRecord("CONFIG_SPECIAL", config);
        } catch (Exception e) {
        }
    }

    public static void resetDialogs() {
        m_iEventsX = 0;
        m_iEventsY = 0;
    }

    private static void clearSlots() {
        // Assumes every per-slot array holds at least 10 entries.
        for (int i = 0; i < 10; i++) {
            m_iEventMessagePointer[i] = 0;
            m_iEventSlotDelta[i] = 0;
            eventMessages[i] = null;
            m_iEventSlotPos[i] = 0;
            m_iSlotWidth[i] = 0;
            m_bEventMiniBox[i] = 0;
        }
    }

    private static void updateSlots() {
        for (int i = 0; i < 10; i++) {
            if (eventMessages[i] != null) {
                m_iEventSlotDelta[i] += frameDelta;
                // measureText leaves its result in SpriteMap.maxLineWidth, so the width is read
                // right after the call.
                activeFont.measureText(eventMessages[i], null);
                int textWidth = SpriteMap.maxLineWidth;
                // This counter is a pause in frames. The text advances 3 pixels per call only
                // after the counter reaches 0 or below.
                m_bEventMiniBox[i]--;
                if (m_bEventMiniBox[i] <= 0) {
                    m_iEventSlotPos[i] += 3;
                    // Past the text width the position wraps back by the text width plus the slot
                    // width. With width 100, slot 80 and position 102, it becomes -78, then steps
                    // to 0 after 26 calls, where a 20-call pause starts.
                    if (m_iEventSlotPos[i] > textWidth) {
                        m_iEventSlotPos[i] -= textWidth;
                        m_iEventSlotPos[i] -= m_iSlotWidth[i];
                    } else if (m_iEventSlotPos[i] == 0) {
                        m_bEventMiniBox[i] = 20;
                    }
                }
            }
        }
    }

    private static void resetButtonStates() {
        GLLib.debugLog("gui_ResetAllLayerButtonsPressedState()");
        // Clears the pressed state of every button on every layer whose stat value is 6, skipping
        // null layers.
        if (m_pPressedButtonFlags != null) {
            for (int i = 0; i < m_pPressedButtonFlags.length; i++) {
                if (m_pPressedButtonFlags != null && m_pPressedButtonFlags[i] != null) {
                    for (int j = 0; j < m_pPressedButtonFlags[i].length; j++) {
                        if (getStatValue(i, j) == 6) {
                            setButtonPressed(i, j, false);
                        }
                    }
                }
            }
        }
    }

    private static void drawViewport() {
        int x = viewRect[0];
        int y = viewRect[1];
        int width = viewRect[2];
        int height = viewRect[3];

        // viewRect must hold x, y, width and height in its first four entries.
        GLLib.setClipRect(GLLib.graphics, x, y, width, height, true);
    }

    public static int getScreenWidth() {
        // Before the engine exists, the size falls back to the static Display values.
        if (GloftPSHU.engine == null) {
            return Display.screenWidth;
        }
        {
            return GloftPSHU.engine.getWidth();
        }
    }

    public static int getScreenHeight() {
        // Same fallback as getScreenWidth, for the height.
        if (GloftPSHU.engine == null) {
            return Display.screenHeight;
        }
        {
            return GloftPSHU.engine.getHeight();
        }
    }

    private static void markSlotsReady() {
        // Sets only the first three flags, so updateEvents must hold at least three entries.
        for (int i = 0; i < 3; i++) {
            updateEvents[i] = true;
        }
    }
}
