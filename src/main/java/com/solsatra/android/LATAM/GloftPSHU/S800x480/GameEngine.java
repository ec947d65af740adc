/*
 * Declares one final class, extending GLLib, whose body is a large block of state: sprites,
 * particle emitters, game objects, sprite maps, primitive tables of one to four dimensions,
 * strings, counters and flags. Nearly every field is static, so there is one copy shared by all
 * instances and by every class that can reach it, and it lives for as long as the class stays
 * loaded. No field here is given an object or array, so every reference starts null and every
 * number or flag starts at 0 or false. Anything that dereferences a field has to assign it first,
 * or it gets a NullPointerException.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Marked final, so no class can extend it. It inherits GLLib's accessible members, and that
 * superclass is initialized before this class's static initializer runs.
 */
public final class GameEngine extends GLLib {
    /**
     * Like every static field below that has no initializer, this starts at 0 and keeps whatever
     * was last written until the class is unloaded.
     */
    private static int questStep;
    private static Sprite menuButton0;
    private static Sprite menuButton1;
    private static Sprite menuButton2;
    private static Sprite menuButton3;
    private static Sprite menuButton4;
    private static Sprite menuButton5;
    private static Sprite menuButton6;
    private static Sprite menuButton7;
    private static Sprite menuButton8;
    private static Sprite menuButton9;
    private static boolean spinFinished;
    private static Sprite comboBar;
    private static Sprite laneOneGlow;
    private static Sprite laneTwoGlow;
    private static Sprite laneThreeGlow;
    private static Sprite laneFourGlow;
    private static Sprite equipSlot0;
    private static Sprite equipSlot1;
    private static Sprite equipSlot2;
    private static Sprite equipSlot3;
    /**
     * A static reference, so whatever emitter is stored here is shared by every instance and stays
     * reachable until the field is cleared or overwritten.
     */
    private static ParticleEmitter effectFirst;
    private static ParticleEmitter effectSecond;
    private static boolean hasPendingPet;
    private static ParticleEmitter pendingPet;
    /**
     * A two-dimensional array in Java is an array of separate row arrays, so the rows can differ
     * in length and each row can be null even after the outer array exists.
     */
    private static byte[][] itemTable;
    private static int billingStatus;
    private static boolean billingPending;
    private static int[] layerIds;
    private static int[][] achievementRows1;
    private static GameObject roomView;
    private static int pendingTarget;
    private static int pendingMode;
    private static int bounceTimer;
    private static int loadProgress;
    private static boolean isActive;
    private static RasterImage backBuffer;
    private static javax.microedition.b.s backBufferImage;
    private static boolean paused;
    private static int pageIndexA;
    private static int pageIndexB;
    private static int loadProgress2;
    private static int loadTotal;
    private static int[][] achievementRows3;
    private static int[][] achievementRows2;
    private static int[][] achievementRows0;
    private static int[][] fourthTable;
    private static int[][] fifthTable;
    private static int[][] sixthTable;
    private static int[][] seventhTable;
    /**
     * Has package-private visibility, so any class in this package can replace or modify the table
     * directly. Its contents can therefore change without passing through code in this class.
     */
    static int[][] costTable;
    private static int[][] dropTable0;
    private static int[][] dropTable1;
    private static int[][] dropTable2;
    private static int[][] twelfthTable;
    private static int[][] achievementRows4;
    private static int[][] fourteenthTable;
    private static int[][] fifteenthTable;
    private static int[][] levelCosts;
    private static int[][] needTimeTable;
    /**
     * Public and static, so code in any package can read or reassign this array reference. It
     * stays null until something assigns it.
     */
    public static ChunkNode[] trees;
    private static int screenTimer;
    private static int screenMode;
    private static int loadTotal2;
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
    private static int intCount;
    private static int byteCount;
    private static String currentText;
    private static int eventCount;
    private static int eventSlot;
    private static int[] derivedKey;
    private static int currentMap;
    private static int selCol;
    private static int leftItem;
    private static int rightItem;
    private static int focusItem;
    private static int[][] priceTable;
    private static int[][] adData;
    /**
     * Package-private, unlike most fields here, so classes in the same package can read and write
     * this value directly.
     */
    static int spriteBaseMain;
    private static boolean selIsSpecial;
    private static int effectCount;
    private static int listCount;
    private static int firstSlot;
    private static int centerY;
    private static int centerX;
    private static int itemTop;
    private static int itemBottom;
    private static int itemLeft;
    private static int itemRight;
    private static int selValueA;
    private static int selValueB;
    static int spriteBaseTitle;
    static int spriteBaseSlot;
    static int spriteBaseIcon;
    static int spriteBaseBadge;
    static int spriteBaseFrame;
    static int spriteBaseBanner;
    /**
     * A public static reference that is shared across the whole program. Reassigning it changes
     * what every reader sees from then on.
     */
    public static GameObject canvas;
    private static ChunkNode primaryTree;
    private static ChunkNode secondaryTree;
    /**
     * The elements are shorts, so each holds values from -32768 to 32767. Storing a wider int into
     * one needs a cast, which keeps only the low 16 bits and so wraps out-of-range values.
     */
    private static short[][] counters;
    private static short[][] elementPending;
    private static byte[][][] itemData;
    /**
     * Vector synchronizes each of its own methods. A sequence of separate calls, such as a size
     * check followed by a removal, is still not atomic as a whole.
     */
    private static Vector giftQueue;
    private static javax.microedition.b.r scrollText;
    private static int scrollOffset;
    private static ParticleEmitter effectA;
    private static ParticleEmitter effectB;
    private static int[][] friendStats;
    private static int[][] bonusValues;
    private static String labelText;
    /**
     * Declared long rather than int, so it can hold values beyond the int limit of 2147483647,
     * such as millisecond counts.
     */
    private static long lastSaveTime;
    private static long serverTime;
    /**
     * Public and static, so any class can read or overwrite this value. It starts at 0 until
     * something assigns it.
     */
    public static int frameDelta;
    private static long prevServerTime;
    private static int elapsedTime;
    private static javax.microedition.d.a_2 recordStore;
    private static String requestRegion;
    private static String requestCarrier;
    private static String[] itemNames;
    private static int buyingItem;
    private static int enteredAmount;
    private static String[] itemCodes;
    /**
     * The elements are binary floats, so decimal amounts such as 0.1 are stored inexactly. Sums of
     * many such values can drift slightly from the exact decimal result.
     */
    private static float[] itemPrices;
    private static float[] itemBasePrices;
    private static int[] coinBonus;
    private static int[] cashBonus;
    private static String[] itemPriceTexts;
    private static String[] itemNames2;
    private static float[] itemPriceValues;
    private static com.solsatra.android2d.b.b analytics;
    private static boolean crashed;
    private static float[] itemOldPriceValues;
    private static int[] itemBonusPercent;
    private static int[] itemDiscountPercent;
    private static int currentRow;
    private static int currentCol;
    private static int[][] cellStates;
    private static String[] msgTexts;
    private static String[] msgTitles;
    private static String[] msgButtonsA;
    private static String[] msgButtonsB;
    private static int msgBoxCount;
    private static int queueTimer;
    /**
     * A three-level array in which the outer array and each inner level are created separately.
     * Each inner level stays null until its own allocation.
     */
    private static int[][][] eventState;
    /**
     * At four dimensions, indexing fails with a NullPointerException at the first level that has
     * not been allocated. An index beyond any level's length throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[][][][] eventData;
    private static int[] branchCounts;
    private static int[][] opCounts;
    private static int[] choiceCounts;
    private static int[] lineCounts;
    private static byte[] questBytes;
    private static SpriteMap pageSprite;
    private static Sprite sceneRunner;
    /**
     * Hashtable rejects null keys and null values with a NullPointerException, so every entry put
     * into this table must be non-null.
     */
    private static Hashtable pushParams;
    private static int activeCount;
    private static int activeLayer;
    private static int[][] cellFlags;
    private static int[][][] endNodes;
    private static int[][][] effectTable;
    private static boolean redrawPending;
    private static int lastState;
    private static int[] levelIds;
    private static int[][] stageLayout;
    private static int bannerHeight;
    private static javax.microedition.b.a_2 connection;
    private static ParticleEmitter player;
    private static boolean popupVisible;
    private static boolean popupLocked;
    private static boolean tutorialShown;
    private static boolean tutorialSkipped;
    private static boolean saveQueued;
    private static boolean musicQueued;
    private static boolean effectQueued;
    private static boolean hintQueued;
    /**
     * These explicit initializers repeat the defaults Java already gives static fields. They are
     * assigned in textual order during class initialization.
     */
    private static boolean timerRunning = false;
    private static int lastTickSecond = 0;
    private static int lastEvent = 0;
    private static long lastHideTime = 0;
    private static long lastShowTime = 0;
    private static int payStage = 0;
    /**
     * The int literal 0 is widened to 0.0f for this float field.
     */
    private static float balance = 0;
    private static int[] coinPrices;
    private static boolean iapActive;
    private static boolean iapEnterPending;
    private static boolean dialogClosed;
    private static int[][] countTable;
    private static int currencyCount;
    private static String currencyType;
    private static int iapState;
    private static int lastIapState;
    private static boolean touchHeld;
    private static boolean buttonPressed;
    private static String confirmMessage;
    private static boolean iapChecked;
    private static boolean iapEnabled2;
    private static long availableUntil;
    private static long elapsedMs;
    private static boolean billingChanged;
    private static boolean billingNotify;
    private static boolean adShown;
    private static int[][] selectableCells;
    private static boolean initPending;
    private static boolean pauseRequested;
    /**
     * Public and static, so code in any package can change this value. Its default is 0.
     */
    public static int mode;
    private static int currentCmd;
    private static int nextGameState;
    private static int stateFrames;
    private static int fadeTarget;
    private static boolean fadeIn;
    private static boolean fadeOut;
    private static boolean inputLocked;
    private static boolean cameraMoved;
    private static int cameraX2;
    private static int[][] loadQueue;
    private static int loadQueueHead;
    private static int mapHeight;
    private static boolean loadQueueFull;
    private static int loadQueueCount;
    private static SpriteMap[] spriteArray;
    private static SpriteMap currentSprite2;
    private static SpriteMap backgroundSprite;
    public static SpriteMap fontMedium;
    private static SpriteMap fontBold;
    private static SpriteMap activeFont;
    private static SpriteMap cursorSprite;
    /**
     * Declared short while the neighbouring fields are int, so an int result assigned here needs
     * an explicit cast and is truncated to 16 bits.
     */
    private static short fontIndexGiant;
    private static short fontIndexSmall;
    private static int fontIndexBig;
    private static int fontSubIndexBig;
    private static int fontIndexMid;
    private static int fontSubIndexMid;
    private static String errorMessage;
    private static String errorDetail;
    private static long frameStartTime;
    private static long deadlineMs;
    private static long elapsedMillis;
    private static long lastLoadMs;
    private static String[] hudLabels;
    private static long frameStartMs;
    private static int currentMode;
    private static int comboCount2;
    private static int livesLeft;
    private static int bestScore;
    private static int maxLayer;
    private static boolean bonusActive;
    private static int currentSlot;
    private static int maxPixels;
    private static int[] buttonIds;
    private static int keyCount;
    private static boolean[] layerActive;
    private static boolean[] layerPrevActive;
    private static boolean[] layerFocused;
    private static int[] flags;
    private static int[][] buttonStates;
    private static int[] flagBits;
    private static int[] inventoryTypes;
    private static String titleText;
    private static String currentText2;
    private static String currentHint;
    private static String currentTag;
    private static boolean gridToggle;
    private static int[][] buttonRects;
    private static int gridIndex;
    private static int lastGridIndex;
    private static ScrollGrid inputHandler;
    private static int activeType;
    private static int[] clipRect2;
    private static int listOriginX;
    private static int listOriginY;
    private static int listItemCount;
    private static int holdCount;
    private static int itemCount;
    private static boolean[] itemExpanded;
    private static boolean[] itemDisabled;
    private static int[] questTimers;
    private static int[] itemTypes;
    private static int[] itemIds;
    private static boolean[] itemLocked;
    private static int activeQuest;
    private static boolean canPurchase;
    private static boolean canSell;
    private static boolean dialogOpen;
    private static boolean confirmOpen;
    private static int ambientIndex;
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
    private static boolean autoSaveEnabled;
    private static int maxSlots;
    private static int completedCount;
    private static int[] activeIds;
    private static int[] pendingIds2;
    private static int[] eventSlots;
    private static int activeToast;
    private static int pendingCount;
    private static int itemIndex;
    private static int[] activeTriggers;
    private static int activeTriggerCount;
    private static int[] eventTimers;
    private static boolean musicAllowed;
    private static boolean loading;
    private static int lastMenuItem;
    private static int curNode;
    private static int curChild;
    private static int curItem;
    private static int curEnd;
    private static int curLine;
    private static int comboTimer;
    private static int comboStep;
    private static boolean gameOver;
    private static GameObject activeDialog;
    private static int dialogPage;
    private static int dialogLine;
    private static boolean dialogDone;
    private static int cutsceneTimer;
    private static int cutsceneStep;
    private static int cutsceneIndex;
    private static boolean cutsceneSkipped;
    private static ParticleEmitter cameraConfig;
    private static boolean cameraFollow;
    private static int followTarget;
    private static int heartsPerLevel;
    private static int progressLevel;
    private static int scrollY;
    private static int pendingTarget2;
    private static int[] categoryCounts;
    private static boolean clipDirty;
    private static int menuScroll;
    private static int menuCursor;
    private static int[] hitPoint;
    private static int[] hitRect2;
    private static boolean btn1Down;
    private static boolean btn1WasDown;
    private static boolean btn2Down;
    private static boolean btn2WasDown;
    private static boolean btn3Down;
    private static boolean btn3WasDown;
    private static boolean btn4Down;
    private static boolean btn4WasDown;
    private static int purchaseCount;
    private static int selectedIndex;
    private static int tileHover;
    private static int mapCursorX;
    private static int mapCursorY;
    private static int mapTargetX;
    private static int mapTargetY;
    private static boolean choiceMade;
    private static boolean choice1Active;
    private static boolean choice2Active;
    private static boolean choice3Active;
    private static boolean choice4Active;
    private static boolean isConfirmed;
    private static int mapLayer;
    private static boolean hintShown;
    private static boolean isDelayed;
    private static int delayCounter;
    private static int delayTarget;
    /**
     * Package-private and static, so other classes in this package share one value and can update
     * it directly.
     */
    static int playerLevel;
    private static int giftSlot;
    private static int giftTarget;
    private static int[][] achievementSlots;
    private static int achievementCount;
    private static int changeCount;
    private static int decorationSelected;
    private static int decorationHover;
    private static int petTarget;
    private static int[] petStats;
    private static int gaugeValue;
    private static boolean iapEnabled;
    private static int pageType;
    private static int pageIndex;
    private static int pendingItemId;
    private static Sprite achievementHead;
    private static Sprite achievementTail;
    private static Sprite achievementNext;
    private static Sprite achievementPrev;
    private static int jumpHeight;
    private static int gravityLimit;
    private static int maxVelocity;
    private static int minBoundX;
    private static int maxBoundX;
    private static int minBoundY;
    private static int maxBoundY;
    private static int clampOffset;
    private static int scaleFactor;
    private static SpriteMap currentSprite;
    private static int currentFrame;
    private static ParticleEmitter animator;
    private static boolean jumpLocked;
    private static int bonusIndex;
    private static int lastItemId;
    private static int inputCount;
    private static int[] inputDigits;
    private static boolean cashCheckPending;
    private static String currencySuffix;
    private static int modeFlag;
    private static int firstAffordable;
    private static int lastSecond;
    private static int pendingCost;
    private static int affordableCount;
    private static int[] rowPositions;
    private static int textRow;
    private static boolean confirmPending;
    private static int updateCount;
    private static boolean statusChecked;
    private static boolean soundEnabled;
    private static boolean altMode;
    private static boolean firstLaunch;
    private static int[] comboActive;
    private static int[] comboDelay;
    private static String[] floatText;
    private static int[] comboX;
    private static int[] comboY;
    private static int[] comboDx;
    private static int[] comboDy;
    private static SpriteMap[] floatPainter;
    private static int[] floatColor;
    private static int lastIndex;
    /**
     * Package-private, so classes in the package can replace this array or its elements. Each
     * element is null until it is assigned.
     */
    static SpriteMap[] sprites;
    private static int[][] script;
    private static boolean suppressInput;
    private static boolean ready;
    private static int loadIndex;
    private static int subStep;
    private static boolean downloadDone;
    private static int[] keepIds;
    private static boolean isRestoring;
    private static int lastSecond2;
    private static int secondCounter;
    private static int idleFrame;
    private static boolean canInteract;
    private static int depth;
    private static int holdTimer;
    private static int[] clipRect;
    private static int tabIndex;
    private static int savedCmdA;
    private static int savedCmdB;
    private static int savedCmdC;
    private static int actionState;
    private static int[] savedTable;
    /**
     * A public static reference, so code anywhere can replace the Sprite that every other reader
     * sees.
     */
    public static Sprite playerSprite;
    private static int cameraLimitX;
    private static int cameraLimitY;
    /**
     * Both coordinates are package-private statics, so other classes in the package read and write
     * the same pair of values.
     */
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
    private static int[] savedValues;
    private static int savedLevelA;
    private static int savedLevelB;
    private static int savedLevelC;
    private static int flagsLow;
    private static int flagsMid;
    private static int flagsHigh;
    private static long lastTouchTime;
    private static int pendingPressed;
    private static int pendingReleased;
    private static int pendingHeld;
    private static int frameReleased;
    private static int repeatCount;
    private static int lastKey;
    private static int pendingArg;
    private static String[][] stringTable;
    private static boolean flagDirty;
    /**
     * Package-private, with a default of 0 until it is assigned.
     */
    static int language;
    private static int pendingLanguage;
    private static String[] formatArgs;
    private static int slotCount;
    private static boolean needsRefresh;
    private static int[] eventIds;
    private static int[][] fieldTable;
    private static boolean[] buttonFlags;
    private static int[] pendingIds;
    private static int lastEventIndex;
    private static boolean[] pendingFlags;
    private static int eventTimer;
    private static boolean soundOn;
    private static String[] fileNames;
    private static byte[] dataBuf;
    private static int[] saveKeys;
    private static byte[] saveBuf;
    private static int dataIndex;
    private static boolean[] dirtyFlags;
    private static int lastSelection;
    private static int lastVersion;
    private static boolean showHelp;
    public static boolean notifyShown;
    private static byte[] keyBlob;
    private static boolean hasConfig;
    private static boolean saveBusy;
    private static long lastSaveStamp;
    private static int savedMac;
    private static int bannedFlag;
    private static boolean pendingSave;
    /**
     * A three-level short array exposed to the package, so both the structure and the individual
     * values can be changed from outside this class.
     */
    static short[][][] cellData;
    private static short[][][] animOrigins;
    private static int[] itemDirty;
    private static short[][] itemFlags;
    private static String[][] cellText;
    private static int lastActiveCell;
    private static int activeCell;
    /**
     * Public, so code anywhere can replace the whole array or any element in it.
     */
    public static SpriteMap[] animations;
    private static int frameScale;
    private static int[] hitRect;
    private static int[] viewRect;
    private static RasterImage scratchImage;
    private static int[] entryTimer;
    private static int[] entryHold;
    private static String[] entryNames;
    private static int[] entryOffset;
    private static int[] entryWidth;
    private static int[] entryLife;
    private static int tickCounter;
    private static int textWidth;
    /**
     * Public and two-dimensional, so external code can replace individual rows as well as the
     * outer array.
     */
    public static int[][] frameRects;
    private static int frameIndex;
    private static byte[][] imgData0;
    private static byte[][] imgData1;
    private static byte[][] imgData2;
    private static boolean[] dirtyFlags2;
    private static boolean[] frameVisible;
    private static boolean imagesLoaded;
    private static int[] cellCodes;
    private static int[] itemIndices;
    private static int[] effectArgA;
    private static int[] effectArgB;
    private static int[] effectArgC;
    private static int[] slotIndexes;
    private static int menuId;
    private static boolean demoMode;
    private static boolean hasCoin;
    private static int lockDepth;
    private static boolean active;
    private static boolean initialized;
    private static int[] rowSlots;
    private static int selIndex;
    private static boolean returnToGame;
    private static int playerSide;
    private static int sideOffset;
    /**
     * A public array of GameObject references. Like every object array here, its elements are null
     * until assigned.
     */
    public static GameObject[] sprites2;
    static int sceneShift;
    /**
     * Package-private, so classes in this package share and can modify the same actors array.
     */
    static GameObject[] actors;
    private static int bonusC;
    private static int baseScore;
    private static int bonusA;
    private static int bonusB;
    private static int basePoints;
    private static int percentBonus;
    private static int percentValue;
    /**
     * Package-private static shared across the package, with a default of 0.
     */
    static int cameraOffset;
    private static int totalScore;
    /**
     * These two values are package-private, so classes in the package can read and write them
     * directly.
     */
    static int targetId;
    static int targetSub;
    private static int careRoomType;
    private static int timeLimit;
    private static int careRoomId;
    private static boolean petCareNotified;
    private static int tickCount;
    private static boolean hasActiveItem;
    /**
     * Visible to the package, with a default of 0.
     */
    static int modeArg;
    private static int chosenSlot;
    /**
     * Both are package-private statics that other classes in the package can set directly.
     */
    static int selectedGroup;
    static int selectedSlot;
    private static int hoverRow;
    private static int hoverCol;
    private static int[] hitRowsA;
    private static int[] hitRowsB;
    private static int[] hitRowsC;
    private static int[] hitRowsD;
    private static int[] hitRowsE;
    private static int[] hitRowsF;
    private static boolean anyHit;
    private static boolean bannerQueued;
    private static int lastRow;
    private static int lastCol;
    private static int[] hitRect3;
    private static int scrollMinX;
    private static int scrollMaxX;
    private static int listScrollOffset;
    private static boolean drawEnabled;
    private static boolean dialogShown;
    private static int dialogX;
    private static int dialogY;
    private static boolean achievementsOpen;
    private static boolean modeFirst;
    private static boolean modeSecond;
    private static int friendIndex;
    private static int modeCounter;
    private static int achievementTimer;
    private static int[] achievTypeQueue;
    private static int[] achievBitQueue;
    private static int achievTypeCount;
    private static int achievBitCount;
    private static int achievNewBits;
    private static int achievBits;
    private static int achievFeedCount;
    private static int achievWashCount;
    private static int achievPlayCount;
    private static int achievSleepCount;
    private static int achievHealCount;
    private static int achievGiftCount;
    private static int achievVisitCount;
    private static int achievBuyCount;
    private static int achievSellCount;
    private static int achievLevelCount;
    private static int achievDecorCount;
    private static int achievFriendCount;
    private static int achievQuestCount;
    private static int loadCount;
    private static int[][] inventorySlots;
    private static int matchCount;
    private static int unlockIndex;
    private static int actionCounter;
    private static int pendingListRefresh;
    private static int pendingItemRefresh;
    private static long dateStamp;
    private static boolean dateValid;
    private static int[] slotIds;
    private static boolean onlineSignedIn;
    private static boolean onlineReady;
    /**
     * Package-private static flag that starts false until something sets it.
     */
    static boolean onlineBusy;
    private static boolean couponShown;
    private static long lastNetTime;
    private static int couponType;
    private static String couponLabel;
    private static String couponText;
    private static String banCheckKey;
    private static String banResult;
    private static boolean banPending;
    private static boolean forceRefresh;
    private static boolean loginDenied;
    private static int loginStatus;
    private static int rotateBits;
    private static int couponIndex;
    /**
     * Public and static, with a default of 0, so code in any package can read or set it.
     */
    public static int completedPetId;
    private static boolean isLocked;
    private static int petAlt;
    /**
     * Public and static, with a default of 0.
     */
    public static int eventCode;
    private static int comboCount;
    private static int phase;
    private static int lastTarget;
    private static String[] names;
    private static String dialogTitle;
    private static int diapMode;
    private static int diapSlot;
    private static int diapDefId;
    private static boolean needsReload;
    private static boolean needsRetry;
    private static String[] itemKeys;
    private static int countdownMs;
    private static int collected;
    /**
     * Public static flag that starts false.
     */
    public static boolean flagB;
    /**
     * A public static reference that starts null, shared by all readers until it is reassigned.
     */
    public static GameObject activeSprite;
    /**
     * The only non-static field, so each instance has its own copy starting at 0, while all other
     * state is shared across instances.
     */
    private int instanceIndex = 0;
}
