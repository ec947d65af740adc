/*
 * Drives several menu screens and the helpers they use, all as static methods over shared static
 * state. Each update method is a message handler: msg 0 sets up, 2 updates per frame, 3 advances
 * animation, 4 paints, 5 handles input on the element whose id arrives in the second argument, and
 * 1 tears down. The shop screen picks one of three tiers, stores it in petTarget and opens screen
 * 41. The level screen reads petTarget, fills a gauge as the player drags around a ring, rolls a
 * reward from that tier's drop table, grants it and reports it to analytics. The menuButton
 * sprites are shared, so paint and update messages assume the same screen ran its setup first.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.PushNotification.PushNotification;
import com.solsatra.android2d.tracking.Tracker;
import java.util.Hashtable;

public final class GameEngine extends GLLib
{
    /**
     * Ten sprites arranged around an anchor cell; whichever screen ran its setup most recently
     * owns them, and both screens recreate them.
     */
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
    /**
     * Set once the gauge reaches 300; from then on updateLevelScreen stops reading drags and
     * counts the gauge down to the reward roll.
     */
    private static boolean spinFinished;
    /**
     * Looked up by node.data[1] in drawItemSprite: column 1 is a sprites index and column 2 a
     * frame id.
     */
    private static int[][] achievementRows2;
    /**
     * Rows 36 to 41 are read as single values: per-tier fallback amounts, the tier-0 cooldown, and
     * the two first-spin rewards.
     */
    static int[][] costTable;
    /**
     * Drop tables for tiers 0, 1 and 2. Each row is {reward, lowest roll}, sorted by ascending
     * bound.
     */
    private static int[][] dropTable0;
    private static int[][] dropTable1;
    private static int[][] dropTable2;
    /**
     * Current pointer position; the previous position is this minus the drag delta.
     */
    private static int pointerX;
    private static int pointerY;
    private static int dragDeltaX;
    private static int dragDeltaY;
    public static int frameDelta;
    private static Tracker analytics;
    private static Hashtable pushParams;
    private static boolean actorFlag8;
    private static boolean actorFlag0;
    private static boolean actorFlag1;
    private static boolean actorFlag2;
    private static boolean actorFlag3;
    private static boolean actorFlag4;
    private static boolean actorFlag5;
    private static boolean actorFlag6;
    private static boolean actorFlag7;
    private static boolean pauseRequested;
    private static int nextGameState;
    private static boolean fadeIn;
    private static boolean fadeOut;
    public static SpriteMap fontMedium;
    private static int comboCount2;
    private static int bestScore;
    private static int maxLayer;
    private static boolean bonusActive;
    private static int currentSlot;
    private static ScrollGrid inputHandler;
    private static int activeType;
    private static int[] clipRect2;
    private static int listOriginX;
    private static int listOriginY;
    private static int listItemCount;
    private static int holdCount;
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
    private static int menuCursor;
    private static int petTarget;
    private static int[] spinSelection;
    /**
     * Spin gauge, clamped to 0..300 on every update; it also scales the wheel animation speed.
     */
    private static int gaugeValue;
    private static boolean iapEnabled;
    private static int pendingItemId;
    private static int lastItemId;
    private static int[] comboActive;
    private static int[] comboDelay;
    private static String[] floatText;
    /**
     * Floating text positions in fixed point with 8 fractional bits.
     */
    private static int[] comboX;
    private static int[] comboY;
    private static SpriteMap[] floatPainter;
    private static int[] floatColor;
    static SpriteMap[] sprites;
    static int cameraX;
    static int cameraY;
    private static int flagsMid;
    private static int frameReleased;
    static int language;
    static short[][][] cellData;
    private static short[][] itemFlags;
    private static String[][] cellText;
    private static int[] hitRect;
    public static int[][] frameRects;
    static Actor[] actors;
    private static int[][] inventorySlots;
    private static int matchCount;
    /**
     * Holds the value set by the shop branch that was chosen; updateLevelScreen uses it to split
     * the spent cost between gold and gems and reports it as the source.
     */
    private static int phase;
    private static int lastTarget;
    private static int countdownMs;
    private static int collected;

    /**
     * Handles messages for the three-tier shop on layer 59. Element pairs 18/19, 21/22 and 24/25
     * belong to tiers 0, 1 and 2, and the tier-0 price is replaced by a countdown while data[75]
     * is positive.
     */
    private static void updateShopScreen(int msg, int dummy) {
        int i;
        if(msg == 0)
        {
            setSlotVisible(indexOfSlot(currentSlot), true);
            setFlagBit2(indexOfSlot(currentSlot), true);
            clearMessageQueue();
            initMessageQueue();
            // Paired with popDepth in the msg 1 branch; both must run for the depth stack to stay
            // balanced.
            pushDepth();

            // Each tier object shows state 0 when the tier has no icon and state 2 otherwise.
            setObjectState(59, 19, getTierIcon(0)==0 ? 0 : 2);
            setObjectState(59, 22, getTierIcon(1)==0 ? 0 : 2);
            setObjectState(59, 25, getTierIcon(2)==0 ? 0 : 2);

            // A zero tier-0 price hides the price icon and shows string 292 in place of a number.
            if (getTierIconAlt(0) == 0) {
                setLayerFlag(59, 19, false);
                setLabel(59, 18, getString(292, 0));
            } else {
                setLabel(59, 18, formatNumber(getTierIconAlt(0)));
            }
            setLabel(59, 21, formatNumber(getTierIconAlt(1)));
            setLabel(59, 24, formatNumber(getTierIconAlt(2)));

            // The sprites are placed relative to cell 17, starting 30 pixels above it; each one
            // plays its own sequence, 39 to 48, looping.
            short rx = cellData[59][17][2];
            int ry = cellData[59][17][3] - 30;
            menuButton0 = new Sprite(sprites[136], rx, ry);
            menuButton0.setSequence(39, -1);
            menuButton1 = new Sprite(sprites[136], rx - 50, ry - 80);
            menuButton1.setSequence(40, -1);
            menuButton2 = new Sprite(sprites[136], rx + 50, ry - 80);
            menuButton2.setSequence(41, -1);
            menuButton3 = new Sprite(sprites[136], rx - 40, ry + 60);
            menuButton3.setSequence(42, -1);
            menuButton4 = new Sprite(sprites[136], rx, ry - 140);
            menuButton4.setSequence(43, -1);
            menuButton5 = new Sprite(sprites[136], rx + 45, ry + 140);
            menuButton5.setSequence(44, -1);
            menuButton6 = new Sprite(sprites[136], rx - 45, ry + 70);
            menuButton6.setSequence(45, -1);
            menuButton7 = new Sprite(sprites[136], rx + 30, ry + 90);
            menuButton7.setSequence(46, -1);
            menuButton8 = new Sprite(sprites[136], rx - 30, ry + 90);
            menuButton8.setSequence(47, -1);
            menuButton9 = new Sprite(sprites[136], rx + 60, ry + 60);
            menuButton9.setSequence(48, -1);

        }
        if(msg == 2)
        {
            menuButton0.advanceFrame(frameDelta);
            menuButton1.advanceFrame(frameDelta);
            menuButton2.advanceFrame(frameDelta);
            menuButton3.advanceFrame(frameDelta);
            menuButton4.advanceFrame(frameDelta);
            menuButton5.advanceFrame(frameDelta);

            ChunkNode ms = getCurrentTree();

            // data[75] holds milliseconds, shown as [h:][mm:]ss
            if (ms.data[75] > 0) {
                int scd = ms.data[75];
                int sh = scd / (1000 * 60 * 60);
                scd -= (sh * 1000 * 60 * 60);
                int sm = scd / (1000 * 60);
                scd -= (sm * 1000 * 60);
                int ss = scd / 1000;

                String sh_s = new StringBuffer().append(sh).toString();
                String sm_s = sm >= 10 ?
                        new StringBuffer().append(sm).toString() :
                        new StringBuffer().append("0").append(sm).toString();
                String ss_s = ss >= 10 ?
                        new StringBuffer().append(ss).toString() :
                        new StringBuffer().append("0").append(ss).toString();

                String scd_s = "";
                if (sh > 0) {
                    scd_s = new StringBuffer().append(scd_s).append(sh_s).append(":").toString();
                }
                if (sm > 0) {
                    scd_s = new StringBuffer().append(scd_s).append(sm_s).append(":").toString();
                }
                if (ss >= 0) {
                    scd_s = new StringBuffer().append(scd_s).append(ss_s).toString();
                }
                // During the countdown the price label shows the time and its icon stays hidden;
                // once data[75] is no longer positive the else branch restores the normal price.
                setLabel(59, 18,scd_s);
                setLayerFlag(59, 19, false);
            } else {
                if (getTierIconAlt(0) == 0) {
                    setLayerFlag(59, 19, false);
                    setLabel(59, 18, getString(292, 0));
                } else {
                    setLayerFlag(59, 19, true);
                    setLabel(59, 18, new StringBuffer().append(getTierIconAlt(0)).toString());
                }
            }
        }

        if(msg == 4)
        {
            menuButton0.paint();
            menuButton1.paint();
            menuButton2.paint();
            menuButton3.paint();
            menuButton4.paint();
            menuButton5.paint();

            ChunkNode ms = getCurrentTree();

            if (ms.data[75] > 0) {
                // Offset 9 is switched off only around the countdown overlay objects 3 to 7 and
                // restored right after.
                GLLib.setOffset(9, false);
                drawObject(59, 3, 0, 0);
                drawObject(59, 4, 0, 0);
                drawObject(59, 5, 0, 0);
                drawObject(59, 6, 0, 0);
                drawObject(59, 7, 0, 0);
                GLLib.resetOffset(9, false);
            }
        }
        if(msg == 5)
        {
            // Key 256 is treated exactly like a tap on element 2, the close action.
            if(isKeyPressed(256))
            {
                dummy = 2;
                frameReleased = 0;
            }
            switch(dummy)
            {
                case 2:
                    queueEvent(19, false);
                    applyMenu();
                    break;

                case 18:
                    // phase is set before the purchase check, so it changes even when
                    // ensureResource refuses the purchase.
                    phase = 52001;
                    ChunkNode ms = getCurrentTree();
                    // While the tier-0 countdown runs, a tap only queues event 19 and opens
                    // nothing.
                    if (ms.data[75] > 0) {
                        queueEvent(19, false);
                    } else {
                        i = getTierIcon(0);
                        boolean flag = ensureResource(i, getTierIconAlt(0), true);
                        if(flag)
                        {
                            applyMenu();
                            // petTarget must be set before openScreen so that updateLevelScreen
                            // picks the matching layout and drop table.
                            petTarget = 0;
                            openScreen(41, true);
                            queueEvent(27, false);
                        }
                    }

                    break;

                case 21:
                    phase = 44459;
                    i = getTierIcon(1);
                    if(ensureResource(i, getTierIconAlt(1), true))
                    {
                        applyMenu();
                        petTarget = 1;
                        openScreen(41, true);
                        queueEvent(40, false);
                    }
                    break;

                case 24:
                    phase = 44460;
                    i = getTierIcon(2);
                    if(ensureResource(i, getTierIconAlt(2), true))
                    {
                        applyMenu();
                        petTarget = 2;
                        openScreen(41, true);
                        queueEvent(40, false);
                    }
                    break;

                case 28:
                    // Elements 28 to 30 only show informational messages with strings 915 to 917.
                    showMessage(1, getString(915, 0), -1);
                    break;

                case 29:
                    showMessage(1, getString(916, 0), -1);
                    break;

                case 30:
                    showMessage(1, getString(917, 0), -1);
                    break;
            }
        }
        if(msg == 1)
        {
            popPauseGame();
            popLock();
            popDepth();
        }
    }

    /**
     * Handles messages for the spin screen on layer 60. The player drags in a ring around object 8
     * to fill gaugeValue to 300; the gauge then drains by 10 per update and, on the update where
     * it reaches exactly 0, the reward is rolled and granted.
     */
    private static void updateLevelScreen(int msg, int dummy) {
        int i = 0;
        if(msg == 0)
        {
            setSlotVisible(indexOfSlot(currentSlot), true);
            setFlagBit2(indexOfSlot(currentSlot), true);
            clearMessageQueue();
            initMessageQueue();
            pushDepth();
            spinFinished = false;
            resetLayerItems(60);
            // Copies tier data from layer 59 into objects 3 to 7; for example, petTarget 2 and i 0
            // give mi 3 and si 13. An object's state is copied only when it has no item id yet.
            for (i = 0; i < 5; i++) {
                int mi = 3 + i;
                int si = mi + petTarget * 5;
                if (getItemId(60, mi) < 0) {
                    setObjectState(60, mi, getBarX(59, si));
                }
                setObjectField(60, mi, 3, cellData[59][si][3]);
                setCellStatus(60, mi, getBarY(59, si));
            }
            // The wheel centre object 8 takes its y from object 6, and loadLevel-style drag checks
            // later measure from object 8.
            setObjectField(60, 8, 3, cellData[60][6][3]);
            setLayerFlag(60, 8, true);
            // Both spin selections start as -1, meaning none.
            spinSelection[0] = -1;
            spinSelection[1] = -1;
            initComboPoints();

            switch (petTarget) {
                case 0:
                    setObjectField(60, 4, 8, 0);
                    break;
                case 1:
                    setObjectField(60, 4, 8, 0);
                    break;
                case 2:
                    // Only tier 2 gets the extra sprite ring, so the paint and update branches
                    // also draw and advance it only for tier 2.
                    setObjectField(60, 4, 8, 12);
                    short rx = cellData[60][7][2];
                    int ry = cellData[60][7][3] - 30;
                    menuButton0 = new Sprite(sprites[136], rx, ry);
                    menuButton0.setSequence(40, -1);
                    menuButton1 = new Sprite(sprites[136], rx - 50, ry - 80);
                    menuButton1.setSequence(41, -1);
                    menuButton2 = new Sprite(sprites[136], rx + 50, ry - 80);
                    menuButton2.setSequence(42, -1);
                    menuButton3 = new Sprite(sprites[136], rx - 40, ry + 60);
                    menuButton3.setSequence(43, -1);
                    menuButton4 = new Sprite(sprites[136], rx + 40, ry + 60);
                    menuButton4.setSequence(44, -1);
                    menuButton5 = new Sprite(sprites[136], rx + 45, ry + 70);
                    menuButton5.setSequence(45, -1);
                    menuButton6 = new Sprite(sprites[136], rx - 45, ry + 70);
                    menuButton6.setSequence(46, -1);
                    menuButton7 = new Sprite(sprites[136], rx + 30, ry + 90);
                    menuButton7.setSequence(47, -1);
                    menuButton8 = new Sprite(sprites[136], rx - 30, ry + 90);
                    menuButton8.setSequence(48, -1);
                    menuButton9 = new Sprite(sprites[136], rx + 60, ry + 60);
                    menuButton9.setSequence(49, -1);
                    break;
            }

        }
        if (msg == 1) {
            popPauseGame();
            popLock();
            popDepth();
        }
        if(msg == 4)
        {
            switch(petTarget)
            {
                case 2:
                    menuButton0.paint();
                    menuButton1.paint();
                    menuButton2.paint();
                    menuButton3.paint();
                    menuButton4.paint();
                    menuButton5.paint();

                    break;
            }
        }
        if(msg == 2)
        {
            switch(petTarget)
            {
                case 2:
                    menuButton0.advanceFrame(frameDelta);
                    menuButton1.advanceFrame(frameDelta);
                    menuButton2.advanceFrame(frameDelta);
                    menuButton3.advanceFrame(frameDelta);
                    menuButton4.advanceFrame(frameDelta);
                    menuButton5.advanceFrame(frameDelta);
                    break;
            }
            // Draining by 10 per update means a full gauge of 300 reaches exactly 0 after 30
            // updates. The next update takes it to -10, which fails the == 0 test and is clamped
            // back to 0, so the reward is granted only once.
            gaugeValue -= 10;
            if(spinFinished)
            {
                if(gaugeValue == 0)
                {
                    int rnd = GLLib.randomInt(0, 100);
                    int tt = petTarget + 0;
                    int[][] rews = null;
                    switch (tt)
                    {
                        case 0: rews = dropTable0; break;
                        case 1: rews = dropTable1; break;
                        case 2: rews = dropTable2; break;
                    }
                    // each row is {reward, lowest roll}; the last row takes every roll from its bound up
                    int rew = -1;
                    for (i = 0; i < rews.length; i++) {
                        if (i == rews.length - 1) {
                            if(rnd >= rews[i][1])
                            {
                                rew = rews[i][0];
                                break;
                            }
                            continue;
                        }
                        if (rnd >= rews[i][1] && rnd < rews[i + 1][1]) {
                            rew = rews[i][0];
                            break;
                        }
                    }
                    int itemRow = findItemRow(rew);
                    ChunkNode ms = getCurrentTree();
                    // the first spin gives one of two fixed rewards
                    if (ms.data[76] == 0) {
                        ms.data[76] = 1;
                        int tmp = GLLib.randomInt(0,2);
                        if (tmp == 0) {
                            rew = costTable[40][0];
                            itemRow = findItemRow(costTable[40][0]);
                        } else {
                            rew = costTable[41][0];
                            itemRow = findItemRow(costTable[41][0]);
                        }
                    }

                    // The tier's cost is charged here, after the reward is known and before it is
                    // granted.
                    loadResource(
                            getTierIcon(petTarget),
                            getTierIconAlt(petTarget),
                            false);
                    boolean isReward = false;
                    // An item that is already active or pending is not granted again: the tier's
                    // fallback amount from costTable row petTarget+36 is paid out, shown as
                    // floating "+ amount" text, and isReward is set.
                    if (isActive(1, itemRow) || hasPending(1, itemRow)) {
                        pendingItemId = -1;
                        postEvent(26, "");
                        int itemId = costTable[petTarget + 36][0];
                        applyStatChange(2, itemId, false);
                        addFloatingText(
                                new StringBuffer().append("+ ").append(
                                        GLLib.formatAmount(itemId, language, "\u00a0"))
                                        .toString(), 1000, 800, cellData[64][17][2],
                                cellData[64][17][3], 0, -60, fontMedium, 2);
                        fireTriggers(40,100,-1,-1);
                        isReward = true;
                    } else {
                        pendingItemId = rew;
                        postEvent(26, "");
                        boolean armorOpen = false;
                        // A maxed item has its flag cleared and is recorded in inventorySlots[0]
                        // as {1, row} before event 29 is posted.
                        if (isMaxed(1, itemRow)) {
                            clearMaxFlag(1, itemRow);
                            inventorySlots[0][0] = 1;
                            inventorySlots[0][1] = itemRow;
                            armorOpen = true;
                        }
                        if (armorOpen) {
                            matchCount = 1;
                            lastItemId = itemRow;
                            postEvent(29, "");
                        }

                        queueElement(1, itemRow);

                        checkAchievement(10, rew);
                        fireTriggers(40, rew, -1, -1);

                        lastTarget = itemRow;
                        iapEnabled = true;
                        enterMode(2,itemRow);
                    }

                    // Cost split example: after the tier-0 branch of the shop set phase, the tier
                    // price is reported as gems and gold is 0; any other phase reports it as gold.
                    int code2 = getStatValue(1);
                    int ch_gold = phase == 52001 ? 0 : getTierIconAlt(petTarget);
                    int ch_gems = phase == 52001 ? getTierIconAlt(petTarget) : 0;
                    int rr = isReward ? 163932 : getDefId(2, itemRow);
                    int source = phase;
                    int spent = sumCosts(1) + sumCosts(4);
                    int result = isReward ? 163928 : 44551;

                    // Tracker.sendEvent is static, but it is only called when the analytics
                    // instance exists; every value is sent as an "INT:"-prefixed string.
                    if(analytics != null)
                    {
                        Tracker.sendEvent(44437, new String[]{
                                new StringBuffer("INT:").append(code2).toString(),
                                new StringBuffer("INT:").append(0).toString(),
                                new StringBuffer("INT:").append(ch_gold).toString(),
                                new StringBuffer("INT:").append(0).toString(),
                                new StringBuffer("INT:").append(ch_gems).toString(),
                                new StringBuffer("INT:").append(rr).toString(),
                                new StringBuffer("INT:").append(source).toString(),
                                new StringBuffer("INT:").append(spent).toString(),
                                new StringBuffer("INT:").append(result).toString()});
                    }
                    // Only tier 0 starts the cooldown that the shop screen counts down in
                    // data[75].
                    if (petTarget == 0) {
                        getCurrentTree().data[75] = costTable[39][0];
                    }
                    // Hides the spin controls so that the finished wheel cannot be used again.
                    setCellVisible(60, 2, false);
                    setLayerFlag(60, 9, false);
                    setObjectActive(60, 10, false);
                }
            } else if (isKeyHeld(flagsMid)) {
                queueEvent(31, false);

                int crystalCenter[] = new int[2];
                int lastPos[] = new int[2];
                int cntrPos[] = new int[2];
                cntrPos[0] = cellData[60][8][2];
                cntrPos[1] = cellData[60][8][3];
                lastPos[0] = pointerX;
                lastPos[1] = pointerY;
                // The previous pointer position is rebuilt as the current one minus the drag
                // delta, and lastVtr points from the wheel centre to it.
                crystalCenter[0] = lastPos[0] - dragDeltaX;
                crystalCenter[1] = lastPos[1] - dragDeltaY;
                int lastVtr[] = new int[2];
                lastVtr[0] = crystalCenter[0] - cntrPos[0];
                lastVtr[1] = crystalCenter[1] - cntrPos[1];
                int sq = 1;
                // Each loop multiplies the component twice, giving its square.
                for (i = 0; i < 2; i++) {
                    sq *= lastVtr[0];
                }
                int sq2 = 1;
                for (i = 0; i < 2; i++) {
                    sq2 *= lastVtr[1];
                }
                int rq2 = sq + sq2;

                // only drags inside the ring around the centre, turning one way, fill the gauge
                if (rq2 >= 70 * 70 && rq2 <= 160 * 160) {
                    int curVtrY = lastPos[1] - cntrPos[1];
                    // The expression reduces to -lastVtr[0] * dragDeltaY, so it is negative when
                    // the previous point is right of centre and moving down, or left of centre and
                    // moving up.
                    int vp = lastVtr[1] * lastVtr[0] - lastVtr[0] * curVtrY;
                    if (vp < 0) {
                        int sq3 = 1;
                        int drx = dragDeltaX;
                        for (i = 0; i < 2; i++) {
                            sq3 *= drx;
                        }
                        int sq4 = 1;
                        int dry = dragDeltaY;
                        for (i = 0; i < 2; i++) {
                            sq4 *= dry;
                        }
                        // Adds the drag step's length; a step of (3,4) adds GLLib.sqrt(25).
                        gaugeValue += GLLib.sqrt(sq3 + sq4);
                    }
                }

            }
            gaugeValue = gaugeValue < 0 ? 0 : gaugeValue > 300 ? 300 : gaugeValue;
            if (gaugeValue >= 300) {
                setLayerFlag(60, 8, false);
                spinFinished = true;
            }
        }
        if(msg == 3)
        {
            // The wheel speed scales with the gauge: 150 of 300 gives half of frameDelta.
            advanceAnimation(60, 4, frameDelta * gaugeValue / 300);
            advanceAnimation(60, 8, frameDelta / 8);
        }
        if(msg == 5)
        {
            // On this screen, key 256 or element 2 asks for confirmation via message string 31
            // rather than closing directly.
            if(isKeyPressed(256))
            {
                dummy = 2;
            }
            switch(dummy)
            {

                case 2:
                    queueEvent(19, false);
                    showMessage(2, getString(31, 0), 34);
                    break;

            }
        }
    }

    /**
     * Handles a small menu: element 1 or 2 closes the current slot and opens slot 45 or 43, and
     * element 3 or key 256 only closes it.
     */
    private static void updateMenuScreen(int msg, int dummy) {
        if(msg == 0)
        {
            setSlotVisible(indexOfSlot(currentSlot), true);
            clearMessageQueue();
            initMessageQueue();
        }
        if(msg == 5)
        {
            if(isKeyPressed(256))
            {
                dummy = 3;
                frameReleased = 0;
            }
            switch(dummy)
            {
                case 1:
                    closeSlotById(currentSlot);
                    refreshSlot(45, true, false, 0);
                    break;

                case 2:
                    closeSlotById(currentSlot);
                    refreshSlot(43, true, false, 0);
                    break;

                case 3:
                    closeSlotById(currentSlot);
                    break;
            }
        }
        if(msg == 1)
        {
            popPauseGame();
            popLock();
        }
    }

    /**
     * Builds a SpriteMap from resource spriteId. Each set bit i of mask selects palette i for the
     * chosen alpha filter (1 uses paletteIndex, 2 uses the alpha channel) and, with keepFrames,
     * for frame caching. For example, mask 5 (binary 101) handles palettes 0 and 2. Caches are
     * cleared only when both keepFrames and dbCache are set.
     */
    private static SpriteMap loadSprite(int spriteId, int mask, boolean keepFrames, boolean dbCache, boolean caching, int cacheSlot, int filterType, int paletteIndex) {
        GLLib.debugLog(
                new StringBuffer().append("<_LoadSprite> ").append(spriteId)
                        .append("; ").append(mask).append("; ")
                        .append(keepFrames).append("; ").append(dbCache).append(
                        "; ").append(caching).append("; ").append(cacheSlot)
                        .append("; ").append(filterType).append("; ").append(
                        paletteIndex).append("; ").toString());

        SpriteMap sm = new SpriteMap();
        sm.loadData(GLLib.getResourceData(spriteId), 0);
        // A negative cacheSlot leaves the sprite's default slot unchanged.
        if (cacheSlot >= 0) {
            sm.setCacheSlot(cacheSlot);
        }
        if (caching) {
            sm.enableCaching(true);
        }
        for (int i = 0; mask >> i != 0; i++) {
            if (((mask >> i) & 1) != 0) {
                if (filterType != 0) {
                    if (filterType == 1) {
                        sm.applyPaletteAlpha(i, paletteIndex);
                    } else if (filterType == 2) {
                        sm.applyAlphaChannel(i);
                    }
                }
                if (keepFrames) {
                    sm.cacheFrameRange(i, 0, -1, -1);
                }
            }
        }
        if (keepFrames && dbCache) {
            sm.clearCaches(true);
        }
        return sm;
    }

    /**
     * Replaces the first '#' (character code 35) in format with num, formatted for the current
     * language with a non-breaking space separator. For example, "Win #" with 1500 gives "Win "
     * followed by the formatted 1500. Without a '#' the format is returned unchanged.
     */
    private static String insertNumber(String format, int num, char flag) {
        int index = format.indexOf(35);
        if (index != -1) {
            format = new StringBuffer().append(format.substring(0, index))
                    .append(GLLib.formatAmount(num, language, "\u00a0")).append(
                            format.substring(index + 1)).toString();
        }
        return format;
    }

    /**
     * Sends analytics event 44432 with seven "INT:"-prefixed values in argument order, only when
     * the tracker exists.
     */
    private static void logEvent(int code, int code2, int type, int type2, int id, int type3, int type4) {
        if (analytics != null) {
            Tracker.sendEvent(44432, new String[]{
                    new StringBuffer("INT:").append(code).toString(),
                    new StringBuffer("INT:").append(code2).toString(),
                    new StringBuffer("INT:").append(type).toString(),
                    new StringBuffer("INT:").append(type2).toString(),
                    new StringBuffer("INT:").append(id).toString(),
                    new StringBuffer("INT:").append(type3).toString(),
                    new StringBuffer("INT:").append(type4).toString()});
        }
    }

    /**
     * Configures inputHandler as a scrolling grid for the layer. The arguments are stored into the
     * static fields first, even when the layer turns out not to be a grid. The first type-6 cell
     * after cell 0 marks the first item, the number of type-6 cells from there gives the item
     * count, and cell 0 supplies the clip rectangle, row spacing and wrap flags.
     */
    private static void loadLevel(
            int layer,
            int rx,
            int ry,
            int ax,
            int ay,
            int left,
            int right,
            int top,
            int bottom,
            int sep,
            int ext,
            int srcRectId,
            int dstRectId,
            int flags) {
        cellLayer = rx;
        cellSlot = ry;
        characterGold = top;
        characterGems = ax;
        buttonLayer = ay;
        characterMaxHp = left;
        bodyTextSlot = right;
        characterMaxEnergy = bottom;
        offsetX = sep;
        badgeSlot = ext;
        availableLabelId = srcRectId;
        bonusLabelId = dstRectId;
        clinicIndex = flags;
        // Only layers whose cell 0 has type 8 are set up as grids.
        if (getCellType(layer, 0) != 8) {
            return;
        }
        resetItems();
        activeType = layer;
        // Clip position is cell 0's position plus its offset at indices 6 and 7; the size comes
        // from indices 8 and 9.
        clipRect2[0] = cellData[layer][0][2] + cellData[layer][0][6];
        clipRect2[1] = cellData[layer][0][3] + cellData[layer][0][7];
        clipRect2[2] = cellData[layer][0][8];
        clipRect2[3] = cellData[layer][0][9];
        holdCount = -1;
        for (int i = 1; i < cellData[layer].length; i++) {
            if (getCellType(layer, i) == 6) {
                holdCount = i;
                break;
            }
        }
        int count = 0;
        for (int j = holdCount; j < cellData[layer].length; j++) {
            if (getCellType(layer, j) == 6) {
                count++;
            }
        }
        fillInts(hitRect, activeType, holdCount);
        int rw = hitRect[2] - hitRect[0] + 1;
        int rh = hitRect[3] - hitRect[1] + 1;
        int hsep = cellData[layer][0][10];
        int indexLast = findNthType6(count - 1);
        int lastCellX = cellData[layer][indexLast][2];
        int indexFirst = findNthType6(0);
        // Horizontal step is the span between the first and last item cells divided by the gaps;
        // for example, first x 100, last x 400 and 4 items give 100.
        int hstep = (lastCellX - cellData[layer][indexFirst][2]) / (count - 1);
        inputHandler.reset();
        inputHandler.setItemCount(count);
        inputHandler.setCellWidth(rw);
        inputHandler.setCellHeight(rh);
        inputHandler.setStepX(hstep);
        // Vertical step is the row spacing from cell 0 index 10 plus the item cell height.
        inputHandler.setStepY(hsep + rh);
        listOriginX = hitRect[0] + cellData[layer][findNthType6(0)][2];
        listOriginY = hitRect[1] + cellData[layer][findNthType6(0)][3];
        inputHandler.setWrapX(cellData[layer][0][11] != 0);
        inputHandler.setWrapY(cellData[layer][0][12] != 0);
        listItemCount = 0;
        // Counts the cells after the first item up to and including the next type-6 cell; type-6
        // cells at 3 and 6 give 3. With no later type-6 cell, every remaining cell is counted.
        for (int i = holdCount + 1; i < cellData[layer].length; i++) {
            listItemCount++;
            if (getCellType(layer, i) == 6) {
                return;
            }
        }
    }

    /**
     * Draws the item picked by node.data[1] at the frame position of cell frameIdx. With outline
     * set it draws into buffers 2 and 1, each shifted by that buffer's origin from frameRects.
     * Otherwise it draws straight to GLLib.graphics relative to the camera, between the two scene
     * buffer calls.
     */
    private static void drawItemSprite(int atlasIdx, int frameIdx, ChunkNode node, boolean outline) {
        int animIdx = node.data[1];
        int spriteIdx = achievementRows2[animIdx][1];
        int frameId = achievementRows2[animIdx][2];
        int[] pos = getCellPosition(atlasIdx, frameIdx, 2);
        if (outline) {
            drawSprite(2, sprites[spriteIdx], frameId,
                    pos[0] - frameRects[2][6], pos[1] - frameRects[2][7]);
            drawSprite(1, sprites[spriteIdx], frameId,
                    pos[0] - frameRects[1][6], pos[1] - frameRects[1][7]);
        } else {
            drawSceneBufferA();
            sprites[spriteIdx].drawElements(GLLib.graphics, frameId,
                    pos[0] - cameraX, pos[1] - cameraY, 0);
            drawSceneBufferB();
        }
    }

    private static void setLevelText(int tableRow, int rowIndex, String text) {
        cellText[tableRow][rowIndex] = text;
    }

    /**
     * Records the row and column and clears bonusActive; the cell is shown only when neither value
     * is -1.
     */
    private static void selectRow(int row, int col, boolean b) {
        bestScore = row;
        maxLayer = col;
        bonusActive = false;
        if (bestScore != -1 && maxLayer != -1) {
            setCellVisible(bestScore, maxLayer, true);
        }
    }

    /**
     * Queues a change to state; the in argument is stored in fadeOut and the out argument in
     * fadeIn. pauseRequested is set and dialogs are reset right away.
     */
    private static void startTransition(int state, boolean in, boolean out) {
        GLLib.beginStateChange();
        nextGameState = state;
        fadeIn = out;
        fadeOut = in;
        pauseRequested = true;
        resetDialogs();
    }

    /**
     * Replaces the actor list with this single actor, refreshes slots 30 and 29, and resets the
     * counters, the menu cursor and all nine actor flags.
     */
    public static void initScreen2(Actor actor) {
        actors = new Actor[1];
        actors[0] = actor;
        refreshSlot(30, true, false, 0);
        refreshSlot(29, false, false, 0);
        countdownMs = 0;
        collected = 0;
        menuCursor = 0;
        actorFlag0 = false;
        actorFlag1 = false;
        actorFlag2 = false;
        actorFlag3 = false;
        actorFlag4 = false;
        actorFlag5 = false;
        actorFlag6 = false;
        actorFlag7 = false;
        actorFlag8 = false;
    }

    /**
     * Builds a new parameter table on each call, so earlier parameters are not kept, and schedules
     * a notification under key with a fixed sound and limit_time "1".
     */
    private static void sendPushNotification(String subject, String type, String body, String key) {
        pushParams = new Hashtable();
        pushParams.put("subject", subject);
        pushParams.put("type", type);
        pushParams.put("body", body);
        pushParams.put("sound", "sfx_pet_sounds_02");
        pushParams.put("limit_time", "1");
        PushNotification.schedule(pushParams, key, "0", true);
    }


    private static void drawSprites(javax.microedition.b.s g) {
        // Floating texts are skipped entirely while comboCount2 is 2.
        if (comboCount2 != 2) {
            for (int i = 0; i < 30; i++) {
                // A slot is drawn only while it is active and its start delay has run out.
                if (comboActive[i] > 0 && comboDelay[i] <= 0) {
                    SpriteMap sprite = floatPainter[i];
                    // Rounds fixed point to whole pixels, since + binds before >>; for example,
                    // 1000 gives (1000+128)>>8 = 4.
                    int scr_x = comboX[i] + 128 >> 8;
                    int scr_y = comboY[i] + 128 >> 8;

                    // The sprite map may be shared with other text, so its palette is restored
                    // after drawing.
                    int prev_pl = sprite.getActivePalette();
                    sprite.selectPalette(floatColor[i]);
                    sprite.drawStringDefault(g, floatText[i], scr_x, scr_y, 1);
                    sprite.selectPalette(prev_pl);
                }
            }
        }
    }

    /**
     * Computes the screen bounds of one cell's sprite frame into buffer without drawing. Flag bit
     * 2 takes priority and uses frame index 13 unless it is -1, in which case index 7 is used;
     * otherwise bit 0 picks index 9 and a clear bit picks index 7. A null sprite leaves buffer
     * unchanged.
     */
    private static void drawTile(
            int[] buffer, int row, int col, int scrX, int scrY) {
        boolean mirrorX = (itemFlags[row][col] & 1) != 0;
        boolean hasBackup = (itemFlags[row][col] & 4) != 0;

        short[] cell = cellData[row][col];
        int spriteIdx = cell[6];
        int frameIdx = hasBackup ?
                (cell[13] != -1 ? cell[13] : cell[7]) :
                (mirrorX ? cell[9] : cell[7]);
        SpriteMap map = sprites[spriteIdx];
        if (map != null) {
            map.computePartBounds(buffer, frameIdx, scrX, scrY, 0, false, true);
        }
    }


}
