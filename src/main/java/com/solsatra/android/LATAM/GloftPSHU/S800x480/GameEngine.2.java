/*
 * Holds the game's global state as static fields that are filled in as the class loads. Static
 * initializers run in source order, so a field computed from another must come after it: keyCount
 * after buttonIds, animator after its physics constants, the panel arrays after panelLayouts. The
 * constructor copies five application properties into GameInfo, then runs initDefaults,
 * initSaveData and initInput, sets gridToggle and calls startGame. Settings changes only mark save
 * sections dirty, and saveDirtySections later writes the CONFIG section. setScreenCacheEnabled
 * redraws the cache when caching goes from off to on, and takePendingEntryValue reads a pending
 * table entry once and clears it.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

public final class GameEngine extends GLLib {

    static {
        (new String[1])[0] = "IT";
    }

    /**
     * Twelve codes in two runs of six, each run in the same pattern: two adjacent values, then two
     * more pairs of adjacent values (14,15 / 69,70 / 73,74 and 16,17 / 71,72 / 75,76).
     */
    private static int[] itemCodesA = {14, 15, 69, 70, 73, 74, 16, 17, 71, 72, 75, 76};

    static {
        int[] itemCodesB = {982, 983, 984, 985, 1164, 1165, 986, 987, 988, 989, 1166, 1167};
    }

    private static boolean iapActive = false;
    private static boolean iapEnterPending = false;
    private static boolean dialogClosed = false;
    private static int[][] countTable = null;
    /**
     * The int is copied from GameConstants.currencyCount once, when the class loads, so a later
     * change to the constant's source field does not reach this copy.
     */
    private static int currencyCount = GameConstants.currencyCount;
    private static String currencyType = "";

    /**
     * Both IAP state fields start at -1, which is outside any state number they are later compared
     * against in this class, so "no state yet" can be told apart from a real one.
     */
    private static int iapState = -1;
    private static int lastIapState = -1;
    private static boolean touchHeld = false;
    private static boolean buttonPressed = false;
    private static String confirmMessage = "";
    private static boolean iapChecked = false;
    private static boolean iapEnabled2 = false;
    private static long availableUntil = 0;
    private static long elapsedMs = 0;
    private static boolean billingChanged = false;
    private static boolean billingNotify = false;
    private static boolean adShown = false;

    /**
     * Seventeen pairs: the first twelve share the first value 14, and their second values step by
     * 13 (7, 20, 33, 46, 59, 72 and 11, 24, 37, 50, 63, 76). The last five pairs differ in both
     * values.
     */
    private static int[][] selectableCells = {
        {14, 7}, {14, 20}, {14, 33}, {14, 46}, {14, 59}, {14, 72},
        {14, 11}, {14, 24}, {14, 37}, {14, 50}, {14, 63}, {14, 76},
        {37, 11}, {45, 11}, {48, 11}, {53, 11}, {41, 24}};

    private static boolean initPending = false;
    private static boolean pauseRequested = false;
    public static int currentMode2 = -1;
    private static int currentCmd = -1;
    private static int nextGameState = -1;
    private static int stateFrames = 0;
    private static int fadeTarget = 0;
    private static boolean fadeIn = true;
    private static boolean fadeOut = true;
    private static boolean inputLocked = false;
    private static boolean cameraMoved = false;
    private static int cameraX2 = 0;
    /**
     * Fixed capacity of 30 entries with 8 ints each, allocated once; the head, count and full
     * fields that follow track how much of it is in use.
     */
    private static int[][] loadQueue = new int[30][8];
    private static int loadQueueHead = 0;
    private static int mapHeight = 0;
    private static boolean loadQueueFull = false;
    private static int loadQueueCount = 0;
    private static SpriteMap[] spriteArray = null;
    private static SpriteMap currentSprite2 = null;
    private static SpriteMap backgroundSprite = null;
    public static SpriteMap fontMedium = null;
    private static SpriteMap fontBold = null;
    private static SpriteMap activeFont = null;
    private static SpriteMap cursorSprite = null;

    static {
        new StringBuffer();
    }

    /**
     * Six font slots numbered 0 to 5; the first two are declared short and the rest int, so code
     * mixing them relies on short widening to int.
     */
    private static short fontIndexGiant = 0;
    private static short fontIndexSmall = 1;
    private static int fontIndexBig = 2;
    private static int fontSubIndexBig = 3;
    private static int fontIndexMid = 4;
    private static int fontSubIndexMid = 5;
    /**
     * Both error fields start as the literal text "noerror" rather than null, so they can be shown
     * or compared without a null check before any error is recorded.
     */
    private static String errorMessage = "noerror";
    private static String errorDetail = "noerror";
    private static long frameStartTime = 0;
    /**
     * Starts at -1, a value no clock reading from GLLib.getTime is expected to equal, so it works
     * as "no deadline set".
     */
    private static long deadlineMs = -1;
    private static long elapsedMillis = 0;
    private static long lastLoadMs = 0;
    private static String[] hudLabels = {"-", "-", "-", "-", "-", "-", "-", "-", "-", "-"};

    static {
        GLLib.getTime();
        GLLib.getTime();
        GLLib.getTime();
    }

    /**
     * Captured when the class is initialized, before the constructor runs, so any elapsed time
     * measured from it includes the constructor's setup work.
     */
    private static long frameStartMs = GLLib.getTime();

    static {
        GLLib.getTime();
    }

    private static int currentMode = 0;
    private static int comboCount2 = 0;
    private static int livesLeft = 0;
    private static int bestScore = -1;
    private static int maxLayer = -1;
    private static boolean bonusActive = false;
    private static int currentSlot = -1;
    private static int maxPixels = 179200;
    /**
     * Fifty-five button ids; keyCount below reads this array's length, so the array must stay
     * declared above it.
     */
    private static int[] buttonIds = {2, 87, 7, 8, 9, 83, 84, 10, 63, 25, 26, 23, 22, 13, 17, 78, 15, 14, 16, 19, 39, 82, 41, 55, 49, 76, 77, 32, 30, 31, 33, 34, 75, 62, 70, 61, 38, 58, 66, 24, 64, 60, 4, 59, 71, 51, 35, 46, 43, 67, 79, 3, 5, 6, 81};
    /**
     * Static fields are initialized in source order, so this yields 55 only because buttonIds is
     * already set; moving the line above buttonIds would throw a NullPointerException at class
     * load.
     */
    private static int keyCount = buttonIds.length;
    private static boolean[] layerActive = null;
    private static boolean[] layerPrevActive = null;
    private static boolean[] layerFocused = null;
    private static int[] flags = null;
    private static int[][] buttonStates = null;
    private static int[] flagBits = null;
    private static int[] inventoryTypes = null;
    private static String titleText = null;
    private static String currentText2 = null;
    private static String currentHint = null;
    private static String currentTag = null;
    private static boolean gridToggle = false;

    static {
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
        getScreenWidth();
        getScreenHeight();
    }

    // Positions of 120-pixel boxes: top-right, top-left, bottom-left, bottom-right, middle-right, center
    private static int[][] buttonRects = {
        {getScreenWidth() - 120, 0},
        {0, 0},
        {0, getScreenHeight() - 120},
        {getScreenWidth() - 120, getScreenHeight() - 120},
        {getScreenWidth() - 120, (getScreenHeight() >> 1) - 60},
        {(getScreenWidth() >> 1) - 60, (getScreenHeight() >> 1) - 60}
    };
    private static int gridIndex = -1;
    private static int lastGridIndex = -1;
    private static ScrollGrid inputHandler = new ScrollGrid(1, 50, 50, 100, 100);
    private static int activeType = -1;
    private static int[] clipRect2 = new int[4];
    private static int listOriginX = 0;
    private static int listOriginY = 0;
    private static int listItemCount = 0;
    private static int holdCount = 0;
    private static int itemCount = 0;
    /**
     * Six parallel arrays of 60 entries share one item index, so an item's index must stay below
     * 60, and adding an item means writing the same index in every array.
     */
    private static boolean[] itemExpanded = new boolean[60];
    private static boolean[] itemDisabled = new boolean[60];
    private static int[] questTimers = new int[60];
    private static int[] itemTypes = new int[60];
    private static int[] itemIds = new int[60];
    private static boolean[] itemLocked = new boolean[60];
    private static int activeQuest = -1;
    private static boolean canPurchase = false;
    private static boolean canSell = false;
    private static boolean dialogOpen = false;
    private static boolean confirmOpen = false;
    private static int ambientIndex = -1;
    private static int cellLayer = -1;
    private static int cellSlot = -1;
    private static int characterGold = -1;
    private static int characterGems = -1;
    private static int buttonLayer = -1;
    private static int characterMaxHp = -1;
    private static int bodyTextSlot = -1;
    private static int characterMaxEnergy = -1;
    private static int offsetX = -1;
    private static int badgeSlot = -1;
    private static int availableLabelId = -1;
    private static int bonusLabelId = -1;
    private static int clinicIndex = -1;
    private static boolean autoSaveEnabled = false;
    private static int maxSlots = 1000;
    private static int completedCount = 0;
    /**
     * The three-slot arrays here and below (pending ids, event slots, triggers, timers) are sized
     * alike, so they can be read with one shared index from 0 to 2.
     */
    private static int[] activeIds = new int[3];
    private static int[] pendingIds2 = new int[3];
    private static int[] eventSlots = new int[3];
    private static int activeToast = -1;
    private static int pendingCount = 0;
    private static int itemIndex = -1;
    private static int[] activeTriggers = new int[3];
    private static int activeTriggerCount = 0;
    private static int[] eventTimers = new int[3];
    private static boolean musicAllowed = true;
    private static boolean loading = false;
    private static int lastMenuItem = -1;
    private static int curNode = -1;
    private static int curChild = -1;
    private static int curItem = -1;
    private static int curEnd = -1;
    private static int curLine = -1;
    private static int comboTimer = 0;
    private static int comboStep = 0;
    private static boolean gameOver = false;
    private static Actor activeDialog = null;
    private static int dialogPage = 0;
    private static int dialogLine = 0;
    private static boolean dialogDone = false;
    private static int cutsceneTimer = 0;
    private static int cutsceneStep = 0;
    private static int cutsceneIndex = 0;
    private static boolean cutsceneSkipped = false;
    private static ParticleEmitter cameraConfig = ParticleEmitter.create(6, 0, 1500, 0, 0, -12800, 12800, -12800, 12800, 0, 12800, -1, -1, 25600);
    private static boolean cameraFollow = false;
    private static int followTarget = -1;
    private static int heartsPerLevel = 100;
    private static int progressLevel = 0;
    private static int scrollY = 0;
    private static int pendingTarget2 = 0;
    private static int[] categoryCounts = {46, 45, 48, 47, 49};
    private static boolean clipDirty = false;
    private static int menuScroll = 0;
    private static int menuCursor = 0;
    private static int[] hitPoint = new int[4];
    private static int[] hitRect2 = new int[4];
    private static boolean btn1Down = false;
    private static boolean btn1WasDown = false;
    private static boolean btn2Down = false;
    private static boolean btn2WasDown = false;
    private static boolean btn3Down = false;
    private static boolean btn3WasDown = false;
    private static boolean btn4Down = false;
    private static boolean btn4WasDown = false;
    private static int purchaseCount = -1;
    private static int selectedIndex = -1;
    private static int tileHover = 0;
    private static int mapCursorX = -1;
    private static int mapCursorY = -1;
    private static int mapTargetX = -1;
    private static int mapTargetY = -1;
    private static boolean choiceMade = false;
    private static boolean choice1Active = false;
    private static boolean choice2Active = false;
    private static boolean choice3Active = false;
    private static boolean choice4Active = false;
    private static boolean isConfirmed = false;
    private static int mapLayer = 0;
    private static boolean hintShown = false;
    private static boolean isDelayed = false;
    private static int delayCounter = -1;
    private static int delayTarget = -1;
    static int playerLevel = -1;
    private static int giftSlot = -1;
    private static int giftTarget = -1;
    private static int[][] achievementSlots = new int[24][4];
    private static int achievementCount = 0;
    private static int changeCount = 0;
    private static int decorationSelected = -1;
    private static int decorationHover = -1;
    private static int petTarget = -1;
    private static int[] petStats = new int[2];
    private static int gaugeValue = 0;
    private static boolean iapEnabled = false;
    private static int pageType = -1;
    private static int pageIndex = -1;
    private static int pendingItemId = -1;
    private static Sprite achievementHead = null;
    private static Sprite achievementTail = null;
    private static Sprite achievementNext = null;
    private static Sprite achievementPrev = null;

    /**
     * These physics constants are passed to ParticleEmitter.create for animator below. They must
     * stay declared above it, because a static field read before its own initializer has run is
     * still 0.
     */
    private static int jumpHeight = 30;
    private static int gravityLimit = 500;
    private static int maxVelocity = 5000;
    private static int minBoundX = -20000;
    private static int maxBoundX = 20000;
    /**
     * Both vertical bounds are negative (-40000 to -10000), so the allowed range lies entirely
     * below zero on that axis.
     */
    private static int minBoundY = -40000;
    private static int maxBoundY = -10000;
    private static int clampOffset = 10000;
    private static int scaleFactor = 2560;

    private static SpriteMap currentSprite = null;
    private static int currentFrame = 17;
    private static ParticleEmitter animator = ParticleEmitter.create(jumpHeight, gravityLimit, maxVelocity, 0, 0, minBoundX, maxBoundX, minBoundY, maxBoundY, 0, clampOffset, -1, -1, scaleFactor);
    private static boolean jumpLocked = false;
    private static int bonusIndex = -1;

    static {
        // Assigns fields of this class that are not declared in the lines above. It runs at this
        // point in the source order, so any getScreenWidth or getScreenHeight call inside it reads
        // the screen size as it is during class loading.
        bonusSlot = -1;
        bonusCount = 0;
        bonusValues = new int[5];
        bonusVisible = false;
        bonusData = null;
        popupTimer = 0;
        popupId = -1;
        popupX = 0;
        popupY = 0;
        popupFrame = 0;
        popupRect = new int[6];
        popupStringId = 83;
        popupVisible = false;
        messageCount = 0;
        messageIds = new int[30];
        messageTypes = new int[30];
        messageTexts = new String[30];
        messageX = new int[30];
        messageY = new int[30];
        messageTimers = new int[30];
        messageColors = new int[30];
        messageSprites = new SpriteMap[30];
        messageFrames = new int[30];
        int[] messageGridSize = {30, 10, 4};
        MemoryPool.reserve(256, 128);
        tutorialDone = false;
        soundOn = false;
        musicOn = false;
        vibrationOn = true;
        difficultyLevel = 2;
        // Room for 315 cached sprites; slots stay null until a sprite is stored there.
        spriteCache = new SpriteMap[315];
        // Five layouts of different lengths (7, 3, 12, 3 and 2 entries), so code walking a layout
        // must use that row's own length.
        menuLayouts = new int[][]{{2, 6, 7, 8, 12, 11, 5}, {1, 2, 5}, {0, 1, 2, 3, 4, 13, 14, 9, 15, 16, 10, 5}, {1, 2, 5},
                {2, 5}};
        menuOpen = false;
        menuEnabled = true;
        menuSelection = 0;
        menuScrollOffset = 0;
        menuChanged = false;
        menuIconIds = new int[]{120, 121, 122, 123, 10, 16, 2, 12, 14, 271};
        hudVisible = false;
        hudTimer = 0;
        hudFrame = 0;
        hudText = null;
        hudOffset = 0;
        hudEnabled = true;
        hudMode = 0;
        touchCount = 0;
        touchRect = new int[4];
        touchStartX = -1;
        touchStartY = -1;
        touchEndX = -1;
        touchEndY = -1;
        viewMode = 0;
        // A full-screen clip rectangle {x, y, width, height}, fixed at class load; a later change
        // in screen size does not update it.
        viewClip = new int[]{0, 0, getScreenWidth(), getScreenHeight()};
        viewMarginX = 50;
        viewMarginY = 40;
        viewX = 0;
        viewY = 0;
        viewTargetX = 0;
        viewTargetY = 0;
        viewSpeed = 0;
        viewLocked = false;
        gridCellSize = 32;
        gridColumns = 10;
        gridRows = 8;
        gridOffsetX = 0;
        gridOffsetY = 0;
        gridClip = new int[]{0, 0, getScreenWidth(), getScreenHeight()};
        drawFlags = 0;
        drawLayer = 0;
        drawMode = 0;
        // The three layer values are distinct single bits (1, 2, 4), so they can be OR-ed into one
        // mask and tested separately, e.g. 1 | 4 = 5 holds back and front but not middle.
        layerBitBack = 1;
        layerBitMiddle = 2;
        layerBitFront = 4;
        lastDrawTime = 0L;
        dragStartX = 0;
        dragStartY = 0;
        dragDeltaX = 0;
        dragDeltaY = 0;
        dragTime = 0;
        dragItem = -1;
        dragTarget = -1;
        dragObject = null;
        dragging = false;
        dragState = 0;
        selectedEntity = -1;
        slotLabels = new String[]{"", "", "", "", "", "", "", "", "", ""};
        // entityTypeCount must be set here, before entityTypeCounts and entityTypeUnlocked are
        // sized from it further down.
        entityTypeCount = GameConstants.entryCount;
        firstLaunch = true;
        int[] defaultLevels = {25, 100, 100, 100};
        shopItemIds = new int[]{44, 45, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 42, 43, 67, 68, 69, 1, 2};
        shopItemInfo = new int[][]{{0, 1, 1}, {1, 1, 1}, {2, 1, 1}, {3, 1, 1}, {4, 1, 1}, {5, 1, 1}, {6, 1, 1}, {7, 1, 1},
                {8, 1, 1}, {9, 1, 1}, {10, 1, 1}, {11, 1, 1}, {12, 1, 1}, {13, 1, 1}, {14, 1, 1}, {15, 0, 2},
                {16, 0, 2}, {17, 0, 4}, {18, 0, 2}, {19, 0, 2}, {20, 0, 3}, {21, 0, 3}, {22, 0, 4}, {23, 0, 2},
                {24, 0, 2}, {25, 0, 3}, {26, 0, 2}, {27, 0, 2}, {28, 0, 2}, {29, 0, 2}, {30, 0, 2}, {31, 0, 4},
                {32, 0, 2}, {33, 0, 4}, {34, 0, 3}, {35, 0, 4}, {36, 0, 2}, {37, 0, 5}, {38, 0, 4}, {39, 0, 4},
                {40, 0, 2}, {41, 0, 5}, {42, 1, 1}, {43, 1, 1}, {67, 1, 1}, {68, 1, 1}, {69, 1, 1}, {44, 1, 1},
                {45, 1, 1}, {46, 0, 3}, {47, 0, 3}, {48, 0, 4}, {49, 0, 4}, {50, 0, 4}, {51, 0, 3}, {52, 0, 3},
                {53, 0, 3}, {54, 0, 3}, {55, 0, 2}, {56, 0, 2}, {57, 0, 4}, {58, 0, 2}, {59, 0, 2}, {60, 0, 2},
                {61, 0, 2}, {62, 0, 3}, {63, 0, 3}, {64, 0, 5}, {65, 0, 5}, {66, 0, 3}};
        shopTabsSeen = new boolean[2];
        entityTypeCounts = new int[entityTypeCount];
        lastEntityType = -1;
        entityTypeUnlocked = new boolean[entityTypeCount];
        autoSaveDelay = 9000;
        saveEnabled = true;
        // Thirteen section names whose positions 0 to 12 line up with the thirteen sectionDirty
        // flags allocated below and with the section loop in saveDirtySections.
        sectionNames = new String[]{"ENTITIES", "TERRAIN", "QUESTS", "INVENTORY", "GAME_STATE", "SHOP", "ACHIEVEMENTS", "CRECHE",
                "COLLECTIONS", "SEASONS", "CLINIC", "CONFIG", "RMS_CONSOLE"};
        entityBuffer = new byte[7000];
        terrainBuffer = new int[1752];
        questBuffer = new byte[2000];
        activeSection = -1;
        sectionDirty = new boolean[13];
        saveCounter = 0;
        loadCounter = 0;
        saving = false;
        restoring = false;
        configBuffer = new byte[11];
        saveFailed = false;
        loadFailed = false;
        // Starting at -1 means the first saveDirtySections call passes its time check for any
        // non-negative clock reading.
        nextSaveTime = -1L;
        entityTableSize = 0;
        entityTableCount = 0;
        entityTablesLoaded = false;
        entityTables = null;
        entityLabels = null;
        entityIcons = null;
        entityStats = null;
        entityPrices = null;
        entityFilter = -1;
        entitySort = -1;
        entityOrder = null;
        entityPageSize = 40;
        entityRect = new int[4];
        entityClip = new int[4];
        entityCursor = null;
        effectIds = new int[10];
        effectTimers = new int[10];
        effectTexts = new String[10];
        effectX = new int[10];
        effectY = new int[10];
        effectColors = new int[10];
        effectCount = 0;
        effectDuration = 250;
        // panelCount is the number of layout rows, 3. In each row the eighth value plus the tenth
        // gives the next row's eighth value (-80 + 256 = 176, 176 + 96 = 272), and the last row's
        // tenth value is the screen height minus 272, so the three rows meet end to start.
        panelCount = (panelLayouts = new int[][]{{0, 2, 1, 117, 51, 0, 0, -80, getScreenWidth(), 256}, {3, 5, 4, 118, 256, 0, 0, 176, getScreenWidth(), 96},
                {6, 8, 7, 119, 256, 0, 0, 272, getScreenWidth(), getScreenHeight() - 272}}).length;
        // The per-panel arrays are sized from panelCount, so they must follow the assignment
        // above.
        panelData = new byte[panelCount][];
        panelMasks = new byte[panelCount][];
        panelCache = new byte[panelCount][];
        panelVisible = new boolean[panelCount];
        panelDirty = new boolean[panelCount];
        panelsReady = false;
        listIds = new int[15];
        listTypes = new int[15];
        listValues = new int[15];
        listX = new int[15];
        listY = new int[15];
        tabIds = new int[]{9, 10, 11, 12, 13, 14};
        currentTab = -1;
        tabChanged = false;
        tabEnabled = true;
        tabScroll = 0;
        tabLocked = false;
        tabHighlight = false;
        tabCounts = new int[3];
        hoveredTab = -1;
        tabsVisible = true;
        pressedTab = -1;
        // Integer division drops the remainder: with an 800-pixel-wide screen this is (800 - 50) /
        // 15 = 50, and with 790 it is 740 / 15 = 49.
        visibleColumns = (getScreenWidth() - 50) / 15;
        actorPool = new Actor[30];
        actorLimit = 256;
        focusActor = null;
        spawnX = 0;
        spawnY = 0;
        spawnCount = 0;
        spawnTimer = 0;
        spawnDelay = 0;
        spawnType = 0;
        spawnFlags = 0;
        spawnTarget = -1;
        spawnIndex = 0;
        targetX = -1;
        targetY = -1;
        moveX = 0;
        moveY = 0;
        moveTarget = -1;
        moving = false;
        pathLength = 0;
        pathFound = false;
        pathIndex = 0;
        pathTarget = -1;
        pathX = 0;
        pathY = 0;
        pathStart = -1;
        pathEnd = -1;
        // Six four-slot arrays indexed together, every entry starting at -1.
        slotActors = new int[]{-1, -1, -1, -1};
        slotTypes = new int[]{-1, -1, -1, -1};
        slotStates = new int[]{-1, -1, -1, -1};
        slotTimers = new int[]{-1, -1, -1, -1};
        slotItems = new int[]{-1, -1, -1, -1};
        slotOwners = new int[]{-1, -1, -1, -1};
        slotsChanged = false;
        slotsLocked = false;
        selectedSlot = -1;
        hoveredSlot = -1;
        slotRect = new int[4];
        feedCount = 0;
        playCount = 0;
        cleanCount = 0;
        careEnabled = true;
        careActive = false;
        careTimer = 0;
        careStep = 0;
        careDone = false;
        careFailed = false;
        carePending = false;
        careTarget = -1;
        careItem = -1;
        careAction = -1;
        weekDays = new int[7];
        weekValues = new int[7];
        statCoins = 0;
        statGems = 0;
        statHearts = 0;
        statXp = 0;
        statLevel = 0;
        statPets = 0;
        statItems = 0;
        statQuests = 0;
        statGifts = 0;
        statVisits = 0;
        statFeeds = 0;
        statPlays = 0;
        statCleans = 0;
        statCures = 0;
        statPurchases = 0;
        statSales = 0;
        statDays = 0;
        statPlayTime = 0;
        historyEntries = new int[20][2];
        historyCount = 0;
        historyIndex = 0;
        historyScroll = 0;
        historyStart = 0;
        historyEnd = 0;
        lastHistoryTime = -1L;
        historyChanged = false;
        rewardTypes = new int[]{0, 4, 5};
        rewardShown = false;
        rewardClaimed = false;
        rewardPending = false;
        rewardReady = false;
        rewardTime = 0L;
        rewardAmount = 0;
        inputText = "";
        inputHint = "";
        statusText = "";
        statusDetail = "";
        onlineChecked = false;
        onlineAvailable = false;
        onlinePending = false;
        requestState = 0;
        requestRetries = 9;
        checksumSeed = -1413816336;
        requestResult = 0;
        requestDone = false;
        codeIndex = 0;
        codeLength = 0;
        codeCursor = 0;
        codeTimer = 0;
        codeState = 0;
        giftNames = new String[8];
        giftMessage = "";
        giftIndex = 0;
        giftCount = 0;
        giftTimer = 0;
        giftsEnabled = true;
        giftOpen = false;
        // Eight category labels, the same count as the giftNames array allocated above.
        giftCategories = new String[]{"quest", "Pet 1", "Pet 2", "Play house", "Decoration 1", "Decoration 2", "Gift 1", "Gift 2"};
        giftScroll = 0;
        giftSelected = 0;
        giftChanged = false;
        giftData = null;
    }

    /**
     * Runs after all static initialization, so every static field above already holds its starting
     * value when the init calls below read it.
     */
    public GameEngine(Object midlet, Object display) {
        super(midlet, display);
        String productId = GLLib.application.getAppProperty("GAME-PRODUCT-ID");
        String ggi = GLLib.application.getAppProperty("GAME-GGI");
        String fedVersion = GLLib.application.getAppProperty("FED-Version");
        String platform = GLLib.application.getAppProperty("GAME-PLATFORM");
        String shop = GLLib.application.getAppProperty("GAME-SHOP");
        // The five properties are joined with ":" between them. StringBuffer.append writes "null"
        // for a null String, so a missing property shows up as the text null in fullId rather than
        // causing an error.
        String fullId = new StringBuffer().append(productId).append(":").append(ggi).append(":").append(fedVersion).append(":").append(platform)
                .append(":").append(shop).toString();
        GameInfo.setProductId(productId);
        GameInfo.setGgi(ggi);
        GameInfo.setFedVersion(fedVersion);
        GameInfo.setPlatform(platform);
        GameInfo.setShop(shop);
        GameInfo.setActive(false);
        GameInfo.setFullId(fullId);
        // initialize is called only after every setter has run, including setActive(false) and
        // setFullId.
        GameInfo.initialize();
        // The null check comes first, so trim is never called on a missing property. The trimmed
        // value is stored back in redeemCode before being compared with "0", so " 0 " counts as
        // "0".
        if ((redeemCode = GloftPSHU.midlet.getAppProperty("REDEEM-CODE")) != null && !(redeemCode = redeemCode.trim()).equals("0")) {
            redeemCode.length();
        }
        // Defaults, then save data, then input are set up in that order. gridToggle is set and
        // startGame is called only after all three.
        initDefaults();
        initSaveData();
        initInput();
        gridToggle = true;
        startGame();
    }

    /**
     * turnedOn is worked out before the field is overwritten, so it is true only on a change from
     * off to on. Calling this again with true while caching is already on does not redraw.
     */
    private static void setScreenCacheEnabled(boolean enabled) {
        boolean turnedOn = !screenCacheEnabled && enabled;
        screenCacheEnabled = enabled;
        // Redraw into the cache graphics when caching is switched on in mode 5
        if (turnedOn && currentMode2 == 5) {
            // GLLib.graphics is pointed at cacheGraphics only while drawCachedScreen runs and is
            // then set back, so later drawing goes to the earlier target again.
            javax.microedition.b.s previousGraphics = GLLib.graphics;
            GLLib.graphics = cacheGraphics;
            GameEngine game = GloftPSHU.game;
            drawCachedScreen();
            GLLib.graphics = previousGraphics;
        }
    }

    // Section 11 of the save data is CONFIG
    private static void setSoundOn(boolean on) {
        soundOn = on;
        // Only the dirty flag is set; the config is written at the next saveDirtySections call
        // whose time check passes, not straight away.
        sectionDirty[11] = true;
    }

    /**
     * Works like setSoundOn: stores the flag and marks section 11 for the next saveDirtySections
     * pass.
     */
    private static void setMusicOn(boolean on) {
        musicOn = on;
        sectionDirty[11] = true;
    }

    /**
     * Of the thirteen sections, only section 11 is written here and has its flag cleared. A dirty
     * flag on any other section stays set and is passed over on every call.
     */
    private static void saveDirtySections(boolean forced) {
        if (GLLib.getTime() >= nextSaveTime) {
            for (int section = 0; section < 13; section++) {
                if (sectionDirty[section]) {
                    switch (section) {
                        case 11:
                            saveConfig();
                            sectionDirty[section] = false;
                            break;
                        default:
                            break;
                    }
                }
            }
            // nextSaveTime is set to the current time, not a later one, so the check above passes
            // on the next call too. For example, with config dirty, nextSaveTime -1 and a clock of
            // 5000, saveConfig runs, the flag clears and nextSaveTime becomes 5000; a second call
            // at 5000 passes the check but finds nothing dirty and writes nothing.
            nextSaveTime = GLLib.getTime();
        }
    }

    /**
     * Returns -1 when no entry is pending. Otherwise it reads the pending entry once and clears
     * the index, so a second call in a row returns -1.
     */
    private static int takePendingEntryValue(boolean flag) {
        short value = -1;
        if (pendingEntryIndex != -1) {
            int tableIndex = currentTableIndex;
            int entryIndex = pendingEntryIndex;
            // Reads element 12 of entry pendingEntryIndex in table currentTableIndex. entityTables
            // starts null in the static block, so it must be loaded, and both indices must be in
            // range, before an entry is marked pending.
            value = entityTables[tableIndex][entryIndex][12];
            // Clearing the index after the read makes each pending entry readable exactly once;
            // the short value widens to int when it is returned.
            pendingEntryIndex = -1;
        }
        return value;
    }
}
