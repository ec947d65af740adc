/*
 * Loads saved settings at startup, keeps a device MAC hash in sync with a stored copy, and chooses
 * the language before fonts and text are loaded. After that it runs a small view-state switch and
 * walks the ChunkNode group trees to select groups and find items. It also lays out a hint dialog,
 * fills the reward-bonus panel and queues achievement types and bits. All state is static and
 * shared, so order matters: the font indices must be set before loadFonts runs, and a state change
 * takes effect only when applyPendingState consumes currentMode.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.PushNotification.PushNotification;
import com.solsatra.android2d.igp.IgpManager;

public final class GameEngine extends GLLib {
    /**
     * Achievement tables for categories 0 to 4; countUnfinished picks one by category number. Rows
     * of achievementRows1 also back getRecordData, which matches column 14 and copies columns 18
     * onward.
     */
    private static int[][] achievementRows1;
    private static int[][] achievementRows3;
    private static int[][] achievementRows2;
    private static int[][] achievementRows0;
    /**
     * getLevelOffset uses column 0 of rows 6, 7 and 8 as base values.
     */
    static int[][] costTable;
    private static int[][] achievementRows4;
    /**
     * Per-index rows whose columns 1, 5, 7, 9, 11, 13, 17, 23, 25, 27 and 29 are offsets added to
     * the sprite bases in loadItemSprites.
     */
    private static int[][] adData;
    /**
     * The seven sprite bases are set together by loadItemSprites from sceneShift, and they stay
     * valid only until the next call.
     */
    static int spriteBaseMain;
    static int spriteBaseTitle;
    static int spriteBaseSlot;
    static int spriteBaseIcon;
    static int spriteBaseBadge;
    static int spriteBaseFrame;
    static int spriteBaseBanner;
    /**
     * Actor created and placed when the view enters state 2.
     */
    public static Actor canvas;
    /**
     * Both trees have one child per group, and data[1] of each root holds the selected group (see
     * selectGroup).
     */
    private static ChunkNode primaryTree;
    private static ChunkNode secondaryTree;
    private static long lastSaveTime;
    private static String[] itemCodes;
    /**
     * Per-slot percent bonuses. drawRewardSummary reads indices 0 to 5, so both arrays need at
     * least six entries, and hasAnyReward scans up to currencyCount.
     */
    private static int[] coinBonus;
    private static int[] cashBonus;
    private static int currencyCount;
    /**
     * Set to "Cash" when the stored currency value is 0 and "Coin" for any other value;
     * drawRewardSummary passes it to getBalance.
     */
    private static String currencyType;
    /**
     * A value above zero makes per-slot bonuses visible; any nonzero value enables the summary
     * header.
     */
    private static long availableUntil;
    private static long elapsedMs;
    private static boolean adShown;
    private static boolean initPending;
    private static boolean pauseRequested;
    public static int currentMode2;
    private static int currentCmd;
    private static int nextGameState;
    private static int stateFrames;
    private static SpriteMap currentSprite2;
    private static SpriteMap backgroundSprite;
    public static SpriteMap fontMedium;
    private static SpriteMap fontBold;
    private static SpriteMap activeFont;
    private static short fontIndexGiant;
    private static short fontIndexSmall;
    private static int fontIndexBig;
    private static int fontSubIndexBig;
    private static int fontIndexMid;
    private static int fontSubIndexMid;
    /**
     * Queued view state. applyPendingState consumes it and resets it to 0, so 0 means nothing is
     * queued.
     */
    private static int currentMode;
    /**
     * Current view state, returned by getCurrentState; selectGroup sets it to 1 directly.
     */
    private static int comboCount2;
    /**
     * After a switch in applyPendingState, holds the state that was left.
     */
    private static int livesLeft;
    private static boolean dragging;
    private static int selectedIndex;
    /**
     * Three ints read from the settings record. The array is written by index, so it must be
     * allocated before loadSettings runs.
     */
    private static int[] eventSlots;
    private static boolean cashCheckPending;
    private static boolean firstLaunch;
    static SpriteMap[] sprites;
    private static boolean flagDirty;
    static int language;
    /**
     * Entry 11 is raised whenever a settings record is loaded.
     */
    private static boolean[] dirtyFlags;
    private static int lastSelection;
    private static int lastVersion;
    /**
     * True only when loadSettings found a settings record; when false, the language is detected
     * from the device.
     */
    private static boolean hasConfig;
    /**
     * MAC hash read from the CONFIG_SPECIAL record at offset 0; a value of 0 never triggers a save
     * wipe.
     */
    private static int savedMac;
    private static int bannedFlag;
    /**
     * The four per-item arrays below, together with cellData and animOrigins, have 88 entries and
     * are rebuilt by resetMapCache.
     */
    static short[][][] cellData;
    private static short[][][] animOrigins;
    private static int[] itemDirty;
    private static short[][] itemFlags;
    private static String[][] cellText;
    public static SpriteMap[] animations;
    /**
     * Filled by fillInts with a rectangle; showDialog reads entries 0 to 3 as the two corner
     * coordinates.
     */
    private static int[] hitRect;
    private static int playerSide;
    public static Actor[] sprites2;
    static int sceneShift;
    private static int careRoomType;
    private static int timeLimit;
    private static int careRoomId;
    static int selectedGroup;
    static int selectedSlot;
    private static boolean dialogShown;
    private static int dialogX;
    private static int dialogY;
    /**
     * Both queues grow through their counters with no capacity check, so the array length bounds
     * how many entries fit before the counts are reset.
     */
    private static int[] achievTypeQueue;
    private static int[] achievBitQueue;
    private static int achievTypeCount;
    private static int achievBitCount;
    private static int achievNewBits;
    /**
     * Bitmask of unlocked achievement types built with 1 << type, so only types 0 to 31 map to
     * distinct bits.
     */
    private static int achievBits;
    private static boolean banPending;
    public static boolean actionPending;
    /**
     * Instance field holding the hash of the device MAC; it stays 0 when no usable MAC was read.
     */
    private int macHash = 0;

    /**
     * Sets up score slots and caches, reads the settings record field by field into static state,
     * checks the stored MAC hash, then settles the language and loads fonts and text for it. The
     * language step depends on the record step, because a missing record switches to device
     * detection.
     */
    private void loadSettings() {
        boolean recordFound;

        requestState = 0;
        viewX = baseX;
        viewY = baseY;
        // Only slots 9, 12, 18 and 14 are allocated here; the other entries of the 20-slot table
        // stay null.
        s_ScoreObjects = new int[20][];
        s_ScoreObjects[9] = new int[3];
        initScoreSlot(9);
        s_ScoreObjects[12] = new int[2];
        initScoreSlot(12);
        s_ScoreObjects[18] = new int[10];
        initScoreSlot(18);
        s_ScoreObjects[14] = new int[1];
        initScoreSlot(14);
        i_LocalScoresCount = 0;

        s_allowRefreshScoresFlag = true;
        // Any failure while reading pack "/1" is swallowed, leaving both retry arrays as they were
        // before the call.
        try {
            openPack("/1");

            s_iScoreRetriesObjects = (int[]) getPackData(0);
            s_iScoreReleases = (int[]) getPackData(1);

            closePack();
        } catch (Exception e) {
        }
        SpriteMap.initCaches(2);
        SpriteMap.initCacheSlot(0, 100);
        SpriteMap.initCacheSlot(1, 100);

        // Push credentials are sent only when android.support.v4.a.a_2.i() returns false, inside a
        // begin/end session pair.
        if (!android.support.v4.a.a_2.i()) {
            GameUtil.beginSession();
            sendPushCredentials(true);
            GameUtil.endSession();
        }

        lastSaveTime = getTimeMillis();

        // ---- Settings RMS ----
        log("LOADDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD rms_config_load SFX = ");
        // loadKeyBytes returns null when no settings record exists, and that selects the no-config
        // path below.
        byte[] loadRecord = loadKeyBytes(11 , -1);   // rms_config_load
        log("LOADDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD loadRecord = " + loadRecord);

        if (loadRecord != null) {
            // Values start at byte offset 4
            int pos = 4;

            lastSelection = readInt(loadRecord, pos);
            pos += 4;

            // SFX
            int _sfxVal = readInt(loadRecord, pos);
            pos += 4;
            // Music
            int _musicVal = readInt(loadRecord, pos);
            pos += 4;
            log("LOADDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD SERGIO SFX = " +_sfxVal );
            log("LOADDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD SERGIO MUSIC = " +_musicVal );

            // Stored flags count as on only when equal to 1; any other value turns them off.
            setEnabledFlag(0 , _sfxVal == 1);
            setEnabledFlag(1 , _musicVal == 1);

            setMusicEnabled(readInt(loadRecord, pos) == 1);
            pos += 4;
            log("LOADDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD SERGIO MUSIC = " +_musicVal );

            // Language
            language = readInt(loadRecord, pos);
            pos += 4;
            log("LOADDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD s_iCurrentLanguage = " +language );

            // Currency
            if (readInt(loadRecord, pos) == 0) {
                currencyType = "Cash";
            } else {
                currencyType = "Coin";
            }
            pos += 4;

            cashCheckPending = (readInt(loadRecord, pos) == 1);
            pos += 4;

            adShown = (readInt(loadRecord, pos) == 1);
            pos += 4;

            // long value
            elapsedMs = readLong(loadRecord, pos);
            pos += 8;

            for (int i = 0; i < 3; i++) {
                eventSlots[i] = readInt(loadRecord, pos);
                pos += 4;
            }

            // Banned flag
            bannedFlag = readInt(loadRecord, pos);
            pos += 4;

            new StringBuffer().append("NVC isBannedRMS\t-----------------------------1111\t").append(bannedFlag).toString();
            // banPending is only set here, never cleared, so a banned record keeps it true for the
            // session.
            if (bannedFlag == 1) {
                banPending = true;
            }

            setSfxEnabled(readInt(loadRecord, pos) == 1);
            pos += 4;

            firstLaunch = (readInt(loadRecord, pos) == 1);
            pos += 4;

            dirtyFlags[11] = true;
            setFlagDirty(readInt(loadRecord, pos) == 1);
            pos += 4;

            // lastVersion mirrors the first stored value, so later code can compare the current
            // selection against what was loaded.
            lastVersion = lastSelection;
            new StringBuffer().append("NVC-------------:iLoadBufferPos:").append(pos).toString();
            recordFound = true;
        } else {
            recordFound = false;
        }

        hasConfig = recordFound;

        // ---- MAC comparison ----
        String macAddr = GLLib.deviceInfo.getProperty("MAC");
        // A missing MAC or the all-zero placeholder leaves macHash at 0.
        if (macAddr != null && macAddr.compareTo("00:00:00:00:00:00") != 0) {
            macHash = macAddr.hashCode();
        }

        byte[] specialRecord = readRecord("CONFIG_SPECIAL", "");
        // With no CONFIG_SPECIAL record, writeMacConfig is called and savedMac keeps its previous
        // value.
        if (specialRecord == null) {
            writeMacConfig();
        } else {
            savedMac = readInt(specialRecord, 0);
        }

        new StringBuffer().append("Eros curMAC\t\t-----------------------------\t").append(macHash).toString();
        new StringBuffer().append("Eros s_MACrms\t-----------------------------\t").append(savedMac).toString();

        // Saves are deleted only when a nonzero stored hash differs from the current one. For
        // example, a stored hash of 0 or an equal hash leaves the saves in place.
        if (savedMac != macHash && savedMac != 0) {
            deleteSaves();
            writeMacConfig();
        }

        // ---- Language ----
        if (!hasConfig) {
            log("LANGUAGE: No language found in config, getting from device");
            language = getDefaultLanguage();
            log("LANGUAGE: Autodetected language:" + language);
            savedMac = macHash;
        }

        int lang = language;

        // Only languages 0, 4 and 5 (EN, ES and BR in languageCode) are kept. Any other value
        // falls back to 0 and raises the dirty flag.
        if (!(lang == 4 || lang == 5 || lang == 0)) {
            log("LANGUAGE: Language is not supported. Setting default language");
            language = 0;

            log("LANGUAGE: Multilanguage suport found. Opening language menu after loading");
            flagDirty = true;
            setFlagDirty(true);
        }

        log("LANGUAGE: Loaded language " + language);

        // ---- Load fonts and text ----
        if (activeFont == null) {
            log("LANGUAGE: Load_TextFont " + language);
            loadFonts();
        }

        log("LANGUAGE: loadText " + language);
        loadTextBank(language, 0);

        // The wrapper and push service get the two-letter code, while IgpManager gets the index
        // from indexOfId.
        GameWrapper.setLanguage(languageCode(language));
        PushNotification.setLanguage(languageCode(language));
        IgpManager.setup(indexOfId(language), false, true);
    }

    /**
     * Puts the state machine back to its start (next state 1, no command) and drops all 88
     * per-item caches so they are rebuilt on demand.
     */
    private static void resetMapCache() {
        currentMode2 = 0;
        currentCmd  = -1;
        nextGameState = 1;
        pauseRequested = false;
        initPending = true;
        stateFrames      = 0;

        // Reset sprite references
        animations = sprites;

        cellData = new short[88][][];
        animOrigins = new short[88][][];
        itemDirty = new int[88];
        itemFlags = new short[88][];
        cellText = new String[88][];

        for (int i = 0; i < 88; i++) {
            cellData[i] = null;
            animOrigins[i] = null;
            // Each entry starts one below the current frameCount.
            itemDirty[i] = frameCount - 1;
            itemFlags[i] = null;
            cellText[i] = null;
        }
    }

    // =========================================================================
    // FONT / TEXT RESOURCE LOADING
    // =========================================================================

    private static void loadFonts() {
        log(" Loading  s_sprFontBig sprite...");
        backgroundSprite = loadShopImage(fontIndexBig, fontSubIndexBig);
        log(" Loading  s_sprFontMid sprite...");
        fontMedium = loadShopImage(fontIndexMid, fontSubIndexMid);
        log(" Loading  s_sprFontSmall sprite...");
        currentSprite2 = loadShopImage(0, fontIndexSmall);
        log(" Loading  s_sprFontGiant sprite...");
        openPack("/2");
        fontBold = newSpriteSimple(6, 0, false, false);
        int[] _img = (int[]) getPackData(7);
        fontBold.setData(_img);
        fontBold.spriteMode = 1;
        closePack();
        activeFont = currentSprite2;
        // The active font is the small one, so text drawn right after loading uses it until
        // activeFont is changed.
        activeFont.getPartY(0, 0);
        activeFont.selectPalette(0);
        SpriteMap.resetMarker('|');
    }

    private static void initFontIndices() {
        fontIndexGiant = 0;
        fontIndexSmall = 1;
        fontIndexBig = 2;
        fontSubIndexBig = 3;
        fontIndexMid = 4;
        fontSubIndexMid = 5;
        loadFonts();
    }

    /**
     * Applies a queued view state once. The old comboCount2 moves to livesLeft, the queued value
     * becomes comboCount2, then cleanup runs for the state left and setup for the state entered.
     * Queuing 0 does nothing, because currentMode 0 skips the whole switch.
     */
    private static void applyPendingState() {
        boolean showHud = true;
        if (currentMode != 0) {
            GameEngine.livesLeft = GameEngine.comboCount2;
            GameEngine.comboCount2 = currentMode;
            int prevLevelState = GameEngine.livesLeft;
            switch (prevLevelState) {
                case 0:
                    break;
                // Leaving state 1 refreshes slot 50, and leaving state 2 releases the sprites
                // loaded for it.
                case 1:
                    refreshSlot(50, false, false, 0);
                    break;
                case 2:
                    releaseSprites();
                    break;
                default:
                    new StringBuffer(" Unknown state ").append(prevLevelState).toString();
                    break;
            }
            int newLevelState = GameEngine.comboCount2;
            switch (newLevelState) {
                case 0:
                    break;
                case 1:
                    queueRedraw(1, 1);
                    // Returning from state 2 resets the selected item's actor to animation 7 and
                    // clears attrs[41] and data[5], the same fields state 2 uses.
                    if (GameEngine.livesLeft == 2) {
                        ChunkNode node = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
                        sprites2[node.data[2]].setAnim(7);
                        sprites2[node.data[2]].attrs[41] = 0;
                        node.data[5] = 0;
                    }
                    break;
                case 2:
                    // Entering state 2 redraws type-1 items for careRoomId, enables actor groups 0
                    // and 1, disables groups 2 to 4, and hides the HUD for room type 3.
                    redrawItemsOfType(1, 0, careRoomId);
                    int roomId = careRoomId;
                    int roomType = careRoomType;
                    log(" Enter Care room view ");
                    Actor.enableGroup(0);
                    Actor.enableGroup(1);
                    Actor.disableGroup(2);
                    Actor.disableGroup(3);
                    Actor.disableGroup(4);
                    Actor.createHud(roomType == 3 ? false : showHud);
                    (canvas = createAd(roomId, 3)).restart();
                    // The actor is centred horizontally; on an 800-pixel-wide screen x is 400,
                    // with y at 350, or 410 for room type 3.
                    if (roomType != 3) {
                        canvas.setPosition(getScreenWidth() >> 1, 350);
                    } else {
                        canvas.setPosition(getScreenWidth() >> 1, 410);
                    }
                    canvas.flags |= 512;
                    canvas.attrs[41] = -1;
                    ChunkNode roomNode = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
                    // The aim index comes from data[10] of the selected slot's first child, so
                    // selectedGroup and selectedSlot must already point at a valid item.
                    canvas.setAimIndex(roomNode.data[10]);
                    timeLimit = 0;
                    break;
                default:
                    new StringBuffer(" Unknown state ").append(newLevelState).toString();
            }
        }
        // Reset even when no switch ran, so each queued state is applied at most once.
        currentMode = 0;
    }

    static int getCurrentState() {
        return comboCount2;
    }

    /**
     * Maps a language number to a two-letter code. Numbers with no case, such as 18 or negative
     * values, take the default branch.
     */
    private static String languageCode(int lang) {
        String code;
        switch (lang) {
            case 0:
                code = "EN";
                break;
            case 1:
                code = "DE";
                break;
            case 2:
                code = "FR";
                break;
            case 3:
                code = "IT";
                break;
            case 4:
                code = "ES";
                break;
            case 5:
                code = "BR";
                break;
            case 6:
                code = "PT";
                break;
            case 7:
                code = "JP";
                break;
            case 8:
                code = "ZH";
                break;
            case 9:
                code = "KR";
                break;
            case 10:
                code = "RU";
                break;
            case 11:
                code = "TR";
                break;
            case 12:
                code = "PL";
                break;
            case 13:
                code = "CZ";
                break;
            case 14:
                code = "NL";
                break;
            case 15:
                code = "TH";
                break;
            case 16:
                code = "VI";
                break;
            case 17:
                code = "AR";
                break;
            case 19:
                code = "ID";
                break;
            case 20:
                code = "RO";
                break;
            default:
                code = "";
        }
        return code;
    }

    private static void selectItem(int side) {
        playerSide = side;
        // The side is stored first because the refresh of slot 9 runs right after it.
        refreshSlot(9, true, false, 0);
    }

    /**
     * Scans achievementRows1 for rows whose column 14 equals _cat and copies each match from
     * column 18 to the end. A later match replaces an earlier one, and null means no row matched.
     * For example, a matching 25-wide row yields 7 values.
     */
    private static int[] getRecordData(int _cat) {
        int[] _data = null;
        for (int i = 0; i < achievementRows1.length; i++) {
            if (achievementRows1[i][14] == _cat) {
                _data = new int[achievementRows1[i].length - 18];

                try {
                    // A failed copy is swallowed, leaving the array zero-filled.
                    GLLib.arrayCopy(achievementRows1[i], 18, _data, 0, _data.length);
                } catch (Exception e) {
                }
            }
        }
        return _data;
    }

    /**
     * Picks one of two base sets by sceneShift, where 256 selects the first and any other value
     * the second. Every base in the second set is 126 higher, for example 19 becomes 145. It then
     * makes sure the icon, title and item-specific slots from pack "/5" are loaded.
     */
    private static void loadItemSprites(int index) {
        openPack("/5");
        if (sceneShift == 256) {
            spriteBaseMain = 19;
            spriteBaseTitle = 39;
            spriteBaseSlot = 40;
            spriteBaseIcon = 55;
            spriteBaseBadge = 56;
            spriteBaseFrame = 76;
            spriteBaseBanner = 101;
        } else {
            spriteBaseMain = 145;
            spriteBaseTitle = 165;
            spriteBaseSlot = 166;
            spriteBaseIcon = 181;
            spriteBaseBadge = 182;
            spriteBaseFrame = 202;
            spriteBaseBanner = 227;
        }
        // Every ensureSlot call must happen while pack "/5" is open, which is why all of them sit
        // before closePack.
        ensureSlot(spriteBaseIcon, 0, sprites);
        ensureSlot(spriteBaseTitle, 0, sprites);
        ensureSlot(spriteBaseSlot + adData[index][13], 0, sprites);
        ensureSlot(spriteBaseFrame + adData[index][27], 0, sprites);
        ensureSlot(spriteBaseBanner + adData[index][17], 0, sprites);
        ensureSlot(spriteBaseBadge + adData[index][7], 0, sprites);
        ensureSlot(spriteBaseMain + adData[index][1], 0, sprites);
        ensureSlot(spriteBaseMain + adData[index][29], 0, sprites);
        ensureSlot(spriteBaseBadge + adData[index][5], 0, sprites);
        ensureSlot(spriteBaseBadge + adData[index][25], 0, sprites);
        ensureSlot(spriteBaseBadge + adData[index][23], 0, sprites);
        ensureSlot(spriteBaseBadge + adData[index][11], 0, sprites);
        ensureSlot(spriteBaseBadge + adData[index][9], 0, sprites);
        closePack();
    }

    /**
     * Chooses a cost row from data[3] of the selected item, where 0, 1 and 2 map to rows 6, 7 and
     * 8, and adds 10 per level. For example, a base of 100 at level 3 gives 130; any other data[3]
     * gives 0.
     */
    private static int getLevelOffset(int level) {
        int res = 0;
        ChunkNode node = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
        switch (node.data[3]) {
            case 0:
                res = costTable[6][0] + (level * 10);
                break;
            case 1:
                res = costTable[7][0] + (level * 10);
                break;
            case 2:
                res = costTable[8][0] + (level * 10);
                break;
        }
        return res;
    }

    /**
     * Acts only when group is within the primary tree's child range; otherwise nothing happens. It
     * records the group in both roots and reloads every saved part. If the current tree's data[4]
     * is not above zero, it builds new group nodes; otherwise it restores the selection. It then
     * clears actors and selection and enters state 1 directly, bypassing applyPendingState.
     */
    private static void selectGroup(int group) {
        for (int i = 0; i < primaryTree.childCount; i++) {
            if (i == group) {
                primaryTree.data[1] = group;
                secondaryTree.data[1] = group;
                loadPetStatus();
                loadInventory();
                loadPlayerData();
                loadRecords();
                loadTimers();
                loadAchievements();

                // The started test reads the tree after the loads above, so it reflects the newly
                // selected group's saved data.
                boolean started = (getCurrentTree().data[4] > 0 ? 1 : 0) != 0;
                if (!started) {
                    ChunkNode primaryNode = new ChunkNode();
                    primaryNode.type = 1;
                    primaryNode.data = new int[78];
                    // The new node keeps data[0] from the child it replaces; this must be read
                    // before the child is overwritten below.
                    primaryNode.data[0] = primaryTree.children[i].data[0];
                    primaryNode.data[1] = rotateMix(1000);
                    primaryNode.data[2] = rotateMix(0);
                    primaryNode.data[3] = rotateMix(0);
                    primaryNode.data[4] = 0;
                    primaryNode.data[77] = 2;

                    // Only the primary node gets the eight child nodes and data[77] = 2; the
                    // secondary node keeps just the five header values.
                    for (int jx = 0; jx < 8; jx++) {
                        addChildNode(primaryNode);
                    }
                    primaryTree.children[group] = primaryNode;

                    ChunkNode secondaryNode = new ChunkNode();
                    secondaryNode.type = 1;
                    secondaryNode.data = new int[78];
                    secondaryNode.data[0] = primaryTree.children[i].data[0];
                    secondaryNode.data[1] = rotateMix(1000);
                    secondaryNode.data[2] = rotateMix(0);
                    secondaryNode.data[3] = rotateMix(0);
                    secondaryNode.data[4] = 0;
                    secondaryTree.children[group] = secondaryNode;
                } else {
                    resetSelection();
                }
                updateStatsLabels();
                Actor.clearAll();
                releaseSprites();
                clearSprites();
                actionPending = false;
                dragging = false;
                refreshAllEntries(false);
                setSelection(-1, -1);
                selectRow(-1, -1, false);
                comboCount2 = 1;
                selectedIndex = -1;
                resetPlayState();
                setObjectHidden(80 , 0, false);
            }

        }
    }

    /**
     * True only when every slot in the group has a nonzero data[1] from findMenuItem; a group with
     * no slots also returns true.
     */
    private static boolean isGroupComplete(int group) {
        boolean ret = false;
        ChunkNode groupNode = getCurrentTree().children[group].children[0];
        for( int i = 0 ; i < groupNode.childCount ; i++) {
            if (findMenuItem(group, i, 0).data[1] == 0) return ret;
        }
        ret= true;
        return ret;
    }

    /**
     * Counts the slots under the group's first child in the current tree, the same node
     * isGroupComplete walks.
     */
    private static int getGroupSize(int group) {
        int ret = 0;
        ret = getCurrentTree().children[group].children[0].childCount;
        return ret;
    }

    /**
     * Finds a ready item of the given type; an item whose data[4] is not above zero
     * is returned at once, otherwise the last match found.
     */
    private static int[] findReadyItem(int _tid) {
        ChunkNode _tree = getCurrentTree();
        int[] ret = new int[3];
        ret[0] = -1;
        ret[1] = - 1;
        // All three entries stay -1 when nothing matches; otherwise they hold the group, the slot
        // and data[1] of the matched item's first child.
        ret[2] = -1;

        for (int i = 0; i < _tree.childCount; i++) {
            // Only groups whose data[1] is 1 are searched, and within them only type-5 children
            // with data[1] equal to 1 whose actor attrs[43] is not above zero.
            if (_tree.children[i].data[1] == 1) {
                ChunkNode _wishlistNode = _tree.children[i].children[0];
                for (int q = 0; q < _wishlistNode.childCount; q++) {
                    ChunkNode _slot = _wishlistNode.children[q];
                    for (int k = 0; k < _slot.childCount; k++) {
                        if (_slot.children[k].type == 5 && _slot.children[k].data[1] == 1
                                && _slot.children[k].children[0].data[8] == _tid
                                && sprites2[_slot.children[k].children[0].data[2]].attrs[43] <= 0 ) {
                            ret[0] = i;
                            ret[1] = q;
                            ret[2] = _slot.children[k].children[0].data[1];
                        }

                        // This test adds the data[4] condition to the one above, so any item it
                        // accepts has already been recorded there.
                        if (_slot.children[k].type == 5 && _slot.children[k].data[1] == 1
                               && _slot.children[k].children[0].data[4] <= 0
                               && _slot.children[k].children[0].data[8] == _tid
                               && sprites2[_slot.children[k].children[0].data[2]].attrs[43] <= 0) {
                            ret[0] = i;
                            ret[1] = q;
                            ret[2] = _slot.children[k].children[0].data[1];
                            return ret;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Maps a category number to a kind: 0, 3 to 7, 11 and 12 give 0; 1, 8 and 13 give 2;
     * everything else, including 2, 9, 10 and negative values, gives 1.
     */
    public static int getCategoryKind(int curBoss) {
        switch (curBoss) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
                return 0;
            case 1:
            case 8:
            case 13:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Returns the pixel X of the centre of cell {@code x}.
     */
    private static int getCellX(int x) {
        // Cells are 800 wide, so cell 0 gives 400 and cell 2 gives 2000.
        return x * 800 + 400;
    }

    /**
     * Anchors the hint dialog of layer 57 at the centre of cell _classType in layer 56, offset by
     * the cell's stored position. It fills the title and body from string ids counted from type 4.
     */
    private static void showDialog(int _classType) {
        int cellIndex = _classType;
        fillInts(hitRect, 56, cellIndex);
        short cellX = cellData[56][cellIndex][2];
        short cellY = cellData[56][cellIndex][3];
        int centerX = (hitRect[0] + hitRect[2]) / 2;
        int centerY = (hitRect[1] + hitRect[3]) / 2;

        int anchorX = cellX + centerX;
        int anchorY = cellY + centerY;
        dialogX = anchorX;
        dialogY = anchorY;
        int titleObject;
        int textObject;
        // Show the dialog on the side of the screen the cell is on
        if (anchorX <= getScreenWidth() / 2) {
            setLayerFlag(57, 0, true);
            setObjectActive(57, 1, true);
            setObjectActive(57, 2, true);
            setLayerFlag(57, 3, false);
            setObjectActive(57, 4, false);
            setObjectActive(57, 5, false);
            titleObject = 1;
            textObject = 2;
        } else {
            setLayerFlag(57, 0, false);
            setObjectActive(57, 1, false);
            setObjectActive(57, 2, false);
            setLayerFlag(57, 3, true);
            setObjectActive(57, 4, true);
            setObjectActive(57, 5, true);
            titleObject = 4;
            textObject = 5;
        }
        // Type 4 maps to strings 877 and 889, and type 6 to 879 and 891; the title and body ids
        // stay 12 apart.
        int offset = _classType - 4;
        int titleId = 877 + offset;
        int textId = 889 + offset;
        String title = getString(titleId, 0);
        String text = getString(textId , 0);
        setLevelText(57 , titleObject, title);
        setLevelText(57 , textObject, text);
        dialogShown = true;
    }

    /**
     * Appends without checking for duplicates, so the same type can be queued more than once.
     */
    private static void queueAchievementType(int type) {
        new StringBuffer().append(" param error iAchievType ").append(type).toString();
        achievTypeQueue[achievTypeCount] = type;
        ++achievTypeCount;
    }

    /**
     * Records a type only the first time its bit is set; for example, type 3 sets bit 8, and a
     * second call with 3 leaves the queue unchanged.
     */
    private static void unlockAchievementBit(int type) {
        new StringBuffer().append(" param error iAchievType ").append(type).toString();
        int previousBits = achievBits;
        int bit = 1 << type;
        achievBits |= bit;
        if (previousBits != achievBits) {
            achievNewBits |= bit;
            achievBitQueue[achievBitCount] = type;
            ++achievBitCount;
        }
    }

    /**
     * Shows or hides the bonus panel of layer 14. The header appears when availableUntil is
     * nonzero and any slot up to currencyCount has a bonus. Each of six fixed slots then uses a
     * block of 13 object ids.
     */
    private static void drawRewardSummary() {
        String bonusLabel = getString(1188, 0);
        boolean anyBonus = false;
        int index = 0;

        while (true) {
            if (index < currencyCount) {
                if (availableUntil != 0L && (coinBonus[index] != 0 || cashBonus[index] != 0)) {
                    anyBonus = true;
                    break;
                }

                ++index;
                continue;
            }
            break;
        }

        setLayerFlag(14, 81, anyBonus);
        setObjectActive(14, 82, anyBonus);
        // Slot blocks start at slot * 13; for example, slot 2 uses objects 33 to 41 (offsets 7 to
        // 15).
        for (int slot = 0; slot < 6; slot++) {
            boolean visible = false;
            if (availableUntil > 0L && coinBonus[slot] != 0) {
                visible = true;
            }

            setObjectActive(14, slot * 13 + 7, visible);
            setLayerFlag(14, slot * 13 + 12, visible);
            setObjectActive(14, slot * 13 + 13, visible);
            if (visible) {
                // Positive values get a "+" prefix, negative values keep their minus sign, and a
                // zero hides the text.
                setLevelText(14, slot * 13 + 13, coinBonus[slot] > 0 ? new StringBuffer().append("+").append(coinBonus[slot]).append("% ").append(bonusLabel).toString() : new StringBuffer().append(coinBonus[slot]).append("% ").append(bonusLabel).toString());
                long amount = GLLib.getBalance(slot + 0, currencyType);
                setLevelText(14, slot * 13 + 7, new StringBuffer().append(amount).toString());
            }

            visible = false;
            if (availableUntil > 0L && cashBonus[slot] != 0) {
                visible = true;
            }

            setLayerFlag(14, slot * 13 + 14, visible);
            setObjectActive(14, slot * 13 + 15, visible);
            setObjectActive(14, slot * 13 + 11, visible);
            if (visible) {
                setLevelText(14, slot * 13 + 15, cashBonus[slot] > 0 ? new StringBuffer().append("+").append(cashBonus[slot]).append("%").toString() : new StringBuffer().append(cashBonus[slot]).append("%").toString());
                setLevelText(14, slot * 13 + 11, itemCodes[slot]);
            }

            // Field 11 of the slot's frame object becomes 2 when the cash bonus shows, and 1
            // otherwise.
            setObjectField(14, slot * 13 + 10 , 11, visible ? 2 : 1);
        }
    }

    /**
     * Checks the Coin percents and then, only if none were found, the Cash percents. The arrays
     * are left holding the last currency updated, so later readers see Cash values unless Coin had
     * a bonus.
     */
    private static boolean hasAnyReward() {
        boolean found = false;

        for (int pass = 0; pass < 2 && !found; ++pass) {
            updateCurrencyPercents(pass == 0 ? "Coin" : "Cash");

            for (int index = 0; index < currencyCount; ++index) {
                if (coinBonus[index] != 0 || cashBonus[index] != 0) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Counts the entries of one category's table that isEntryUnlocked reports as locked; an
     * unknown category returns 0.
     */
    private static int countUnfinished(int category) {
        int count = 0;
        switch (category) {
            case 0:
                count = 0;
                for (int i = 0; i < achievementRows0.length; i++) {
                    if (!isEntryUnlocked(0, i)) {
                        count++;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < achievementRows1.length; i++) {
                    if (!isEntryUnlocked(1, i)) {
                        count++;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < achievementRows2.length; i++) {
                    if (!isEntryUnlocked(2, i)) {
                        count++;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < achievementRows3.length; i++) {
                    if (!isEntryUnlocked(3, i)) {
                        count++;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < achievementRows4.length; i++) {
                    if (!isEntryUnlocked(4, i)) {
                        count++;
                    }
                }
                break;
            default:
                break;
        }
        return count;
    }
}
