/*
 * Runs the options menu and the reward payout for a finished care task. handleMenuInput latches an
 * input mode, reads a touch zone and a pending option id, then dispatches on menuId to build
 * submenus, toggle audio, open web pages, change language or confirm resets. calculateRewards and
 * computeBaseRewards fill shared static reward fields (baseScore, bonusA, bonusB, basePoints,
 * percentValue, bonusC, totalScore). drawRewards and updateRecoveryTimers then read those fields
 * to spawn reward actors and report progress, so one of the two compute methods has to run first.
 * Every reward method reads its target from selectedGroup, selectedSlot, playerLevel and
 * cameraOffset, which must already be set by the caller.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.iap.IapManager;

/**
 * All state is held in static fields, so every caller in the process shares one menu and reward
 * context.
 */
public final class GameEngine extends GLLib {
    /**
     * Indexed by a node's data[2] in updateRecoveryTimers, which dereferences the entry, so that
     * slot must be filled before the timer code runs.
     */
    public static Actor[] sprites2;
    /**
     * Anchor actor whose position places every reward actor in drawRewards; releaseSprites sets it
     * to null, so drawRewards needs it reassigned after a release.
     */
    public static Actor canvas;
    /**
     * Only column 0 is read: rows 0/1, 2/3 and 4/5 give basePoints and bonusC for cameraOffset 0,
     * 1 and 2, and rows 6 to 8 give the percent bonus for node types 0 to 2.
     */
    static int[][] costTable;
    static int language;
    static int playerLevel;
    /**
     * Set true after every dispatched selection, even when a branch has just cleared it.
     */
    private static boolean needsRefresh;
    /**
     * Copied into lastVersion when a language change is confirmed, then reset to -1.
     */
    private static int lastSelection;
    private static int lastVersion;
    /**
     * Holds 0, 1 or 2 from options 64, 65 and 66, and is copied into lastVersion only when menu 7
     * confirms.
     */
    private static int selIndex;
    /**
     * When true, backing out of menu 4 leaves the menu system instead of returning to menu 0; it
     * is cleared on every back from menu 4.
     */
    private static boolean returnToGame;
    private static int currentMode;
    /**
     * Chooses which per-menu switch interprets the selected option id.
     */
    private static int menuId;
    /**
     * Chosen in menu 9 but applied to language only on confirmation in menu 10, so backing out
     * discards it.
     */
    private static int pendingLanguage;
    private static boolean[] dirtyFlags;
    private static boolean[] dirtyFlags2;
    private static int baseScore;
    private static int bonusA;
    private static int bonusB;
    private static int basePoints;
    private static int percentBonus;
    /**
     * percentBonus percent of the pre-bonus sum, truncated by integer division.
     */
    private static int percentValue;
    private static int totalScore;
    /**
     * Value 0 reports task progress id 4 and value 1 reports id 2; any other value reports
     * neither.
     */
    private static int careRoomType;
    /**
     * Tier from 0 to 2 that picks the costTable rows; in updateRecoveryTimers only 0 rebuilds the
     * timer.
     */
    static int cameraOffset;
    /**
     * Indexed [type][level], with each entry multiplied by 1000 when added to a millisecond timer.
     */
    private static int[][] needTimeTable;
    static int selectedGroup;
    static int selectedSlot;
    private static boolean downloadDone;
    private static boolean resetConfirmed;
    /**
     * actors[0].data[0] is the score compared against 1650, 3300 and 4500 in calculateRewards, and
     * actors[0] is removed right after that read.
     */
    static Actor[] actors;
    private static int bonusC;
    private static boolean banPending;
    private static int timeLimit;
    private static int countdownMs;
    /**
     * In computeBaseRewards, each step above 1 adds 10 percentage points; 0 gives no percent
     * bonus.
     */
    private static int menuCursor;
    /**
     * demoMode is the latched input gate; active and initialized are one-shot requests that switch
     * it on and off.
     */
    private static boolean demoMode;
    private static boolean active;
    private static boolean initialized;
    /**
     * These online fields, with onlineBusy and lastNetTime, are reset together when option 1181 is
     * chosen.
     */
    private static boolean onlineSignedIn;
    private static boolean onlineReady;
    static boolean onlineBusy;
    private static long lastNetTime;
    private static boolean forceRefresh;

    // Handles the options menu input; the confirm sound plays unless the action leads back.
    private static void handleMenuInput() {
        // If both requests are set, active wins this call and initialized stays set, so the next
        // call switches demoMode back off.
        if (active) {
            active = false;
            demoMode = true;
        } else if (initialized) {
            initialized = false;
            demoMode = false;
        }
        // All input, both touch and key, is ignored while demoMode is false.
        if (demoMode) {
            // -1 means no zone of group 12 was hit; zones 4 and 5 are used again below as back and
            // as a shortcut to option 15.
            int touchZone = findTouchRegion(12, 0, 0, -1);
            clearPointedAnim(12);
            if (touchZone != -1) {
                handleClick(touchZone);
            }
            // -1 means nothing to dispatch, and -100 is the shared back code that every menu
            // except 12 treats as back.
            int selectedOption = consumePendingValue(true);
            // In menu 0, key 128 calls onEnter and queues event 18 but leaves selectedOption
            // unchanged, so a pending id is still dispatched below.
            if (isKeyPressed(128) && menuId == 0) {
                onEnter();
                queueEvent(18, false);
            } else if (isKeyPressed(256)) {
                selectedOption = -100;
            }
            // A touch only replaces a missing or back selection, so a real option id read above is
            // never overridden by the touch zone.
            if (selectedOption < 0) {
                if (touchZone == 4) {
                    selectedOption = 33;
                } else if (touchZone == 5) {
                    selectedOption = 15;
                }
            }
            if (selectedOption != -1) {
                // Forward actions keep this true so event 18 is queued once at the end; branches
                // that already queued event 19, or that toggle music, clear it.
                boolean handled = true;
                switch (menuId) {
                    // Root menu: back-type ids leave through exitMenu then onEnter; other ids open
                    // submenus 1 to 4, start transition 11 or open the status page.
                    case 0:
                        switch (selectedOption) {
                            case -100:
                            case 17:
                            case 33:
                                queueEvent(19, false);
                                exitMenu();
                                onEnter();
                                handled = false;
                                break;
                            case 10:
                                buildMenu(2);
                                break;
                            case 14:
                                startTransition(11, false, true);
                                break;
                            case 15:
                                buildMenu(4);
                                break;
                            case 18:
                                buildMenu(3);
                                break;
                            case 20:
                                buildMenu(1);
                                break;
                            case 67:
                                openStatusPage();
                                break;
                            default:
                                break;
                        }
                        break;
                    // Submenu 1 returns to 0 on back and opens 5 or 6.
                    case 1:
                        switch (selectedOption) {
                            case -100:
                            case 33:
                                queueEvent(19, false);
                                buildMenu(0);
                                handled = false;
                                break;
                            case 21:
                                buildMenu(5);
                                break;
                            case 41:
                                buildMenu(6);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Settings submenu, which is also the back target of menu 9.
                    case 2:
                        switch (selectedOption) {
                            case -100:
                            case 33:
                                queueEvent(19, false);
                                buildMenu(0);
                                handled = false;
                                break;
                            case 13:
                                startTransition(10, false, true);
                                break;
                            case 55:
                                needsRefresh = false;
                                enterMenuZero();
                                break;
                            case 56:
                                enterMenuZeroInfo();
                                needsRefresh = false;
                                break;
                            case 57:
                                needsRefresh = false;
                                enterMenuOne();
                                handled = false;
                                break;
                            case 58:
                                enterMenuTwo();
                                needsRefresh = false;
                                handled = false;
                                break;
                            // Each audio toggle swaps its slot id for the opposite id, so the same
                            // button switches back on the next tap.
                            case 1104:
                                setMusicEnabled(false);
                                replaceSlot(1104, 1105);
                                handled = false;
                                break;
                            case 1105:
                                setMusicEnabled(true);
                                replaceSlot(1105, 1104);
                                // Played after music is re-enabled, so the sound can be heard.
                                playSound(300);
                                handled = false;
                                break;
                            case 1106:
                                buildMenu(9);
                                break;
                            // Sound effect toggles keep handled true, so event 18 is queued after
                            // them.
                            case 1161:
                                setSfxEnabled(false);
                                replaceSlot(1161, 1162);
                                break;
                            case 1162:
                                setSfxEnabled(true);
                                replaceSlot(1162, 1161);
                                break;
                            // Each web option builds an address with the current language code,
                            // opens it, then blocks this call for the sleep. Any exception
                            // silently ends the case.
                            case 1168:
                                try {
                                    GloftPSHU.instance.openUrl(new StringBuffer("http://www.publisher.example/privacy-notice/?lang=").append(languageCode(language)).toString());
                                    Thread.sleep(1000L);
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            case 1176:
                                try {
                                    String legalUrl = new StringBuffer("http://www.publisher.example/conditions/?lang=").append(languageCode(language)).toString();
                                    GloftPSHU.instance.openUrl(legalUrl);
                                    Thread.sleep(1000L);
                                    break;
                                } catch (Exception e2) {
                                    break;
                                }
                            // Returns early when online play is disabled or a_2.i() is true; only
                            // otherwise is a_2.f() called, with its exceptions ignored.
                            case 1180:
                                try {
                                    if (!NetworkClient.isOnlineEnabled()) {
                                        GLLib.logDebug("Online disabled");
                                        break;
                                    }
                                    GLLib.logDebug("Online enabled");
                                    if (android.support.v4.a.a_2.i()) {
                                        break;
                                    }
                                } catch (Exception e3) {
                                    break;
                                }
                                try {
                                    android.support.v4.a.a_2.f();
                                } catch (Exception e3) {
                                }
                                break;
                            // Clears the session and every online flag, zeroes lastNetTime,
                            // re-sends push credentials and reconnects. It then swaps the slot
                            // back to 1180; an exception at any step skips the rest.
                            case 1181:
                                try {
                                    android.support.v4.a.a_2.g();
                                    NetworkClient.clearSession();
                                    onlineSignedIn = false;
                                    onlineReady = false;
                                    onlineBusy = false;
                                    lastNetTime = 0L;
                                    NetworkClient.clearSession();
                                    sendPushCredentials(true);
                                    NetworkClient.connect();
                                    forceRefresh = true;
                                    replaceSlot(1181, 1180);
                                    break;
                                } catch (Exception e4) {
                                    break;
                                }
                            case 1216:
                                try {
                                    GloftPSHU.instance.openUrl("http://www.publisher.example/customer-support-contacts/");
                                    Thread.sleep(1000L);
                                    break;
                                } catch (Exception e5) {
                                    break;
                                }
                            case 1217:
                                try {
                                    String url = new StringBuffer("http://www.publisher.example/eula/?lang=").append(languageCode(language)).toString();
                                    GloftPSHU.instance.openUrl(url);
                                    Thread.sleep(500L);
                                    break;
                                } catch (Exception e6) {
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    // Confirmation dialog: 1 sets pending screen 4, while back and 2 return to
                    // menu 0.
                    case 3:
                        switch (selectedOption) {
                            case -100:
                            case 2:
                                queueEvent(19, false);
                                buildMenu(0);
                                handled = false;
                                break;
                            case 1:
                                setPendingScreen(4, true);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Back goes either out of the menus or to menu 0, depending on returnToGame; 1
                    // calls resetState.
                    case 4:
                        switch (selectedOption) {
                            case -100:
                            case 2:
                                queueEvent(19, false);
                                if (returnToGame) {
                                    exitMenu();
                                    onEnter();
                                } else {
                                    buildMenu(0);
                                }
                                returnToGame = false;
                                handled = false;
                                break;
                            case 1:
                                resetState();
                                break;
                            default:
                                break;
                        }
                        break;
                    // For example, option 65 stores selIndex 1 before opening confirmation menu 7.
                    case 5:
                        switch (selectedOption) {
                            case -100:
                            case 33:
                                queueEvent(19, false);
                                buildMenu(1);
                                handled = false;
                                break;
                            case 64:
                            case 65:
                            case 66:
                                switch (selectedOption) {
                                    case 64:
                                        selIndex = 0;
                                        break;
                                    case 65:
                                        selIndex = 1;
                                        break;
                                    case 66:
                                        selIndex = 2;
                                        break;
                                    default:
                                        break;
                                }
                                buildMenu(7);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 6:
                        switch (selectedOption) {
                            case -100:
                            case 2:
                                queueEvent(19, false);
                                buildMenu(1);
                                handled = false;
                                break;
                            case 1:
                                buildMenu(8);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Confirming commits selIndex to lastVersion and schedules screen 5.
                    case 7:
                        switch (selectedOption) {
                            case -100:
                            case 2:
                                queueEvent(19, false);
                                buildMenu(5);
                                handled = false;
                                break;
                            case 1:
                                lastVersion = selIndex;
                                setPendingScreen(5, true);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                        switch (selectedOption) {
                            case -100:
                            case 2:
                                queueEvent(19, false);
                                buildMenu(1);
                                handled = false;
                                break;
                            case 1:
                                buildMenu(11);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Option ids map to language indexes 1107 to 0, 1109 to 5 and 1111 to 4;
                    // nothing is applied until menu 10 confirms.
                    case 9:
                        switch (selectedOption) {
                            case -100:
                            case 33:
                                queueEvent(19, false);
                                buildMenu(2);
                                handled = false;
                                break;
                            case 1107:
                                pendingLanguage = 0;
                                buildMenu(10);
                                break;
                            case 1109:
                                pendingLanguage = 5;
                                buildMenu(10);
                                break;
                            case 1111:
                                pendingLanguage = 4;
                                buildMenu(10);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                        switch (selectedOption) {
                            case -100:
                            case 2:
                                queueEvent(19, false);
                                buildMenu(9);
                                handled = false;
                                break;
                            // Applies the language to the wrapper and marks dirtyFlags[11], then
                            // updates the IAP manager only when purchases are enabled.
                            case 1:
                                downloadDone = true;
                                language = pendingLanguage;
                                GameWrapper.setLanguage(languageCode(language));
                                dirtyFlags[11] = true;
                                if (GloftPSHU.engine.isIapEnabled()) {
                                    if (IapManager.refreshPendingState()) {
                                        postEvent(19, false);
                                    }
                                    IapManager.setLanguage(languageCode(pendingLanguage));
                                    IapManager.startNetworkTask();
                                }
                                // lastSelection is consumed here and marked empty with -1.
                                lastVersion = lastSelection;
                                lastVersion = lastSelection;
                                lastSelection = -1;
                                setPendingScreen(5, true);
                                // Checking for null before equals avoids an exception when the
                                // config key is absent. With both IAP conditions true,
                                // refreshPendingState runs twice and each true result posts event
                                // 19.
                                if (config.getValue("IAP-EnableIAP") != null
                                        && config.getValue("IAP-EnableIAP").equals("1")) {
                                    if (IapManager.refreshPendingState()) {
                                        postEvent(19, false);
                                    }
                                }
                                clearSlots();
                                break;
                            default:
                                break;
                        }
                        break;
                    // Confirming sets resetConfirmed and schedules screen 5; the reset itself is
                    // left to whatever reads that flag.
                    case 11:
                        switch (selectedOption) {
                            case -100:
                            case 2:
                                queueEvent(19, false);
                                buildMenu(1);
                                handled = false;
                                break;
                            case 1:
                                resetConfirmed = true;
                                setPendingScreen(5, true);
                                break;
                            default:
                                break;
                        }
                        break;
                    // Menu 12 has no back handling: any dispatched id ends with pending screen 5,
                    // and only 1 and 2 change the sound effect setting first.
                    case 12:
                        switch (selectedOption) {
                            case 1:
                                setSfxEnabled(true);
                                queueEvent(19, false);
                                break;
                            case 2:
                                setSfxEnabled(false);
                                queueEvent(19, false);
                                break;
                            default:
                                break;
                        }
                        setPendingScreen(5, false);
                        break;
                    default:
                        break;
                }
                if (handled) {
                    queueEvent(18, false);
                }
                needsRefresh = true;
            }
        }
    }

    /**
     * Sends push credentials first when they are not registered. It then builds the status address
     * from buildStatusUrl with a_2.i() and banPending, adds the language code and opens it; any
     * exception leaves nothing opened and nothing reported.
     */
    private static void openStatusPage() {
        try {
            if (!isPushRegistered()) {
                sendPushCredentials(true);
            }
            new StringBuffer("disBannedFromGame =  ").append(banPending).toString();
            String statusParam = GLLib.buildStatusUrl(android.support.v4.a.a_2.i(), banPending, 0, 1);
            String url = new StringBuffer().append(statusParam).append("&lg=").append(languageCode(language)).toString();
            GloftPSHU.instance.openUrl(url);
        } catch (Exception e) {
        }
    }

    /**
     * Nulls every entry but keeps the array length, so indexes stored in nodes stay in range but
     * point to nothing until refilled.
     */
    private static void clearSprites() {
        for (int i = 0; i < sprites2.length; i++) {
            sprites2[i] = null;
        }
    }

    /**
     * The panel is opened before currentMode changes to 1 and event 51 is queued with true.
     */
    private static void resetToMenu() {
        openFirstPanel();
        currentMode = 1;
        queueEvent(51, true);
    }

    /**
     * Rebuilds totalScore from the stored components without recomputing percentValue, so a
     * compute method must have run for this selection.
     */
    private static void updateRecoveryTimers() {
        totalScore = baseScore + bonusA + bonusB + basePoints + percentValue;
        int tCaller = cameraOffset;
        int tMenu = selectedGroup;
        int tButton = selectedSlot;
        int tInstance = playerLevel;
        ChunkNode tNode = findMenuItem(tMenu, tButton, 0);
        // Advances a counter that wraps at the tree's data[77]. For example, with data[77] of 3 it
        // steps 0, 1, 2, 0; data[77] must not be zero.
        tNode.children[0].data[8] = (tNode.children[0].data[8] + 1) % getCurrentTree().data[77];
        // Only tier 0 rebuilds the need timer; the other tiers only act when the timer has already
        // run out.
        if (tCaller == 0) {
            int tHearts = findItemField(tInstance, 17);
            int tType = getItemCost(tInstance);
            int tLevel = getItemSlot(tInstance);
            // Field 16 is in seconds and becomes the base timer in milliseconds, so a value of 5
            // gives 5000.
            tNode.children[0].data[4] = findItemField(tInstance, 16) * 1000;
            GLLib.logDebug(new StringBuffer(" Real Values,  heartsPerLevel: ").append(tHearts).append("; hearts: ").append(tType).append("; status: ").append(tLevel).toString());
            // Clamps hearts and status into the table bounds; for example, type 9 with 4 rows
            // becomes 3.
            if (tType >= needTimeTable.length) {
                tType = needTimeTable.length - 1;
            }
            if (tLevel >= needTimeTable[tType].length) {
                tLevel = needTimeTable[tType].length - 1;
            }
            // Status 2 or above is treated as 1 and switches the row to heartsPerLevel, which is
            // why the bounds are checked again before the loop.
            if (tLevel >= 2) {
                tLevel = 1;
                tType = tHearts;
            }
            GLLib.logDebug(new StringBuffer(" Final Values,  heartsPerLevel: ").append(tHearts).append("; hearts: ").append(tType).append("; status: ").append(tLevel).toString());
            if (getCurrentTree().data[4] > 0 && tType < needTimeTable.length && tLevel < needTimeTable[tType].length) {
                GLLib.logDebug(new StringBuffer(" TIMETONEEDS = ").append(tNode.children[0].data[4]).toString());
                // Adds entries from the current level down to 0, and the row switches to tHearts
                // after the first step. For example, level 1, type 2 and tHearts 0 add
                // needTimeTable[2][1] then needTimeTable[0][0], each times 1000.
                while (tLevel >= 0) {
                    tNode.children[0].data[4] += needTimeTable[tType][tLevel] * 1000;
                    GLLib.logDebug(new StringBuffer(" TIMETONEEDS += ").append(needTimeTable[tType][tLevel] * 1000).append("; ").append(tType).append(", ").append(tLevel).toString());
                    tLevel--;
                    tType = tHearts;
                }
                GLLib.logDebug(new StringBuffer(" TIMETONEEDS = ").append(tNode.children[0].data[4]).toString());
            }
            // Existing linked actors are removed before the sprite may be placed again, so
            // placeSprite does not stack a second pair.
            if (sprites2[tNode.children[0].data[2]].linkA != null) {
                sprites2[tNode.children[0].data[2]].linkA.remove();
                sprites2[tNode.children[0].data[2]].linkB.remove();
                sprites2[tNode.children[0].data[2]].linkA = null;
            }
            // A timer of zero or less means the need is already met, so the sprite is placed at
            // once.
            if (tNode.children[0].data[4] <= 0) {
                placeSprite(tMenu, tButton);
            }
        } else if (tNode.children[0].data[4] <= 0 && sprites2[tNode.children[0].data[2]].linkA != null) {
            sprites2[tNode.children[0].data[2]].linkA.remove();
            sprites2[tNode.children[0].data[2]].linkB.remove();
            placeSprite(tMenu, tButton);
        }
        // dirtyFlags2 entries 1 and 2 are set after every call, whatever branch ran.
        dirtyFlags2[2] = true;
        dirtyFlags2[1] = true;
        int objType = selectedGroup;
        // Slots are checked in pairs with their level 4 node: group size 2 checks slots 0 and 1,
        // and size 4 also checks slots 2 and 3. When all three nodes have data[1] of 1 and both
        // slot nodes carry bit 128 in data[9], the actor of that slot is reset to phase 0.
        switch (getGroupSize(objType)) {
            case 2:
                ChunkNode[] nodelevel1A = {findMenuItem(objType, 0, 0), findMenuItem(objType, 1, 0)};
                ChunkNode test = findMenuItem(objType, 0, 4);
                if (test.data[1] == 1 && nodelevel1A[0].data[1] == 1 && nodelevel1A[1].data[1] == 1 && (nodelevel1A[0].children[0].data[9] & 128) != 0 && (nodelevel1A[1].children[0].data[9] & 128) != 0) {
                    Actor.findBySlot(test.children[0].data[0]).setPhase(0);
                }
                break;
            case 4:
                ChunkNode[] nodelevel1A2 = {findMenuItem(objType, 0, 0), findMenuItem(objType, 1, 0)};
                ChunkNode test2 = findMenuItem(objType, 0, 4);
                if (test2.data[1] == 1 && nodelevel1A2[0].data[1] == 1 && nodelevel1A2[1].data[1] == 1 && (nodelevel1A2[0].children[0].data[9] & 128) != 0 && (nodelevel1A2[1].children[0].data[9] & 128) != 0) {
                    Actor.findBySlot(test2.children[0].data[0]).setPhase(0);
                }
                ChunkNode[] nodelevel1B = {findMenuItem(objType, 2, 0), findMenuItem(objType, 3, 0)};
                ChunkNode test3 = findMenuItem(objType, 2, 4);
                if (test3.data[1] == 1 && nodelevel1B[0].data[1] == 1 && nodelevel1B[1].data[1] == 1 && (nodelevel1B[0].children[0].data[9] & 128) != 0 && (nodelevel1B[1].children[0].data[9] & 128) != 0) {
                    Actor.findBySlot(test3.children[0].data[0]).setPhase(0);
                }
                break;
            default:
                break;
        }
        if (getGroupSize(selectedGroup) == 4) {
            onTaskProgress(0, selectedGroup);
        }
        if (careRoomType == 0) {
            onTaskProgress(4, totalScore);
        } else if (careRoomType == 1) {
            onTaskProgress(2, totalScore);
        }
        // Achievement 1 and trigger 35 get the total score, while trigger 37 gets the bonusC
        // count.
        checkAchievement(1, totalScore);
        checkAchievement(8, 0);
        fireTriggers(35, totalScore, careRoomType, -1);
        fireTriggers(37, bonusC, careRoomType, -1);
        int[] objPos = getCellPosition(selectedGroup, selectedSlot, 0);
        if (totalScore > 0) {
            // The second share takes the odd unit, so a total of 7 gives 3 and 4.
            int tChild1 = totalScore / 2;
            int tChild2 = totalScore - tChild1;
            // random.nextInt() % 50 ranges from -49 to 49, so each offset lands between 21 and 119
            // pixels left of the cell.
            int offsetX = (random.nextInt() % 50) + 70;
            int offsetY = (random.nextInt() % 50) + 70;
            Actor.createDefault(1, 0, tChild1, objPos[0] - offsetX, objPos[1] + 15, false);
            Actor.createDefault(1, 0, tChild2, objPos[0] - offsetY, objPos[1] + 15, false);
        }
        if (bonusC > 0) {
            // One animated sprite is spawned per bonusC unit, each with its own random horizontal
            // offset.
            for (int count2 = bonusC; count2 > 0; count2--) {
                Actor.createAnimatedSprite(1, 2, 1, (random.nextInt() % 50) + 70 + objPos[0], objPos[1] + 15, cameraOffset, selectedGroup, selectedSlot, playerLevel, true, false);
            }
        }
    }

    /**
     * Groups 2 to 5 are emptied and groups 0 and 1 disabled, while groups 2 to 4 are enabled;
     * canvas is then nulled, so drawRewards cannot run until it is set again.
     */
    private static void releaseSprites() {
        setFlagsTrue();
        Actor.clearGroup(2);
        Actor.clearGroup(3);
        Actor.clearGroup(4);
        Actor.clearGroup(5);
        Actor.disableGroup(0);
        Actor.disableGroup(1);
        Actor.enableGroup(2);
        Actor.enableGroup(3);
        Actor.enableGroup(4);
        canvas = null;
    }

    /**
     * Matches calculateRewards, except that the percent bonus depends on menuCursor instead of
     * actors[0] and nothing is drawn or removed.
     */
    private static void computeBaseRewards() {
        baseScore = findItemField(playerLevel, 15);
        ChunkNode node_lvl1A = findMenuItem(selectedGroup, selectedSlot, 1);
        ChunkNode node_lvl1B = findMenuItem(selectedGroup, selectedSlot, 2);
        ChunkNode node_lvl1C = findMenuItem(selectedGroup, selectedSlot, 0);
        bonusA = 0;
        bonusB = 0;
        // Only nodes whose data[1] is 1 contribute; the level 1 node feeds bonusB and the level 2
        // node feeds bonusA.
        if (node_lvl1A.data[1] == 1) {
            bonusB = getGridIndex(2, node_lvl1A.children[0].data[1], 14);
        }
        if (node_lvl1B.data[1] == 1) {
            bonusA = getGridIndex(2, node_lvl1B.children[0].data[1], 14);
        }
        // In the default case bonusC is not assigned, so it keeps the value from an earlier call.
        switch (cameraOffset) {
            case 0:
                basePoints = costTable[0][0];
                bonusC = costTable[1][0];
                break;
            case 1:
                basePoints = costTable[2][0];
                bonusC = costTable[3][0];
                break;
            case 2:
                basePoints = costTable[4][0];
                bonusC = costTable[5][0];
                break;
            default:
                basePoints = costTable[0][0];
                break;
        }
        percentBonus = 0;
        // For example, node type 1 with menuCursor 3 gives costTable[7][0] plus 20.
        if (menuCursor > 0) {
            switch (node_lvl1C.children[0].data[3]) {
                case 0:
                    percentBonus = costTable[6][0] + ((menuCursor - 1) * 10);
                    break;
                case 1:
                    percentBonus = costTable[7][0] + ((menuCursor - 1) * 10);
                    break;
                case 2:
                    percentBonus = costTable[8][0] + ((menuCursor - 1) * 10);
                    break;
                default:
                    percentBonus = 0;
                    break;
            }
        }
        // Integer division truncates: a percentBonus of 15 on a sum of 130 gives 1950 / 100 = 19.
        percentValue = (percentBonus * (basePoints + bonusA + bonusB + baseScore)) / 100;
        // Tier 0 pays bonusC only for node type 0.
        if (cameraOffset == 0 && node_lvl1C.children[0].data[3] != 0) {
            bonusC = 0;
        }
        totalScore = baseScore + bonusA + bonusB + basePoints + percentValue;
    }

    /**
     * Resets countdownMs to 0 and timeLimit to 3000 ms and clears touch input before computing.
     * The actors[0] score must be read before that actor is removed at the end.
     */
    public static void calculateRewards() {
        countdownMs = 0;
        timeLimit = 3000;
        clearTouch();
        baseScore = findItemField(playerLevel, 15);
        ChunkNode node_lvl1A = findMenuItem(selectedGroup, selectedSlot, 1);
        ChunkNode node_lvl1B = findMenuItem(selectedGroup, selectedSlot, 2);
        ChunkNode node_lvl1C = findMenuItem(selectedGroup, selectedSlot, 0);
        bonusA = 0;
        bonusB = 0;
        if (node_lvl1A.data[1] == 1) {
            bonusB = getGridIndex(2, node_lvl1A.children[0].data[1], 14);
        }
        if (node_lvl1B.data[1] == 1) {
            bonusA = getGridIndex(2, node_lvl1B.children[0].data[1], 14);
        }
        switch (cameraOffset) {
            case 0:
                basePoints = costTable[0][0];
                bonusC = costTable[1][0];
                break;
            case 1:
                basePoints = costTable[2][0];
                bonusC = costTable[3][0];
                break;
            case 2:
                basePoints = costTable[4][0];
                bonusC = costTable[5][0];
                break;
            default:
                basePoints = costTable[0][0];
                break;
        }
        percentBonus = 0;
        // A score of exactly 1650 or below gives no percent bonus. For example, 4000 is past 1650
        // and 3300 but below 4500, so it gets the type's base percentage plus 10.
        if (actors[0].data[0] > 1650) {
            switch (node_lvl1C.children[0].data[3]) {
                case 0:
                    if (actors[0].data[0] >= 4500) {
                        percentBonus = costTable[6][0] + 20;
                        break;
                    } else if (actors[0].data[0] >= 3300) {
                        percentBonus = costTable[6][0] + 10;
                        break;
                    } else {
                        percentBonus = costTable[6][0];
                        break;
                    }
                case 1:
                    if (actors[0].data[0] >= 4500) {
                        percentBonus = costTable[7][0] + 20;
                        break;
                    } else if (actors[0].data[0] >= 3300) {
                        percentBonus = costTable[7][0] + 10;
                        break;
                    } else {
                        percentBonus = costTable[7][0];
                        break;
                    }
                case 2:
                    if (actors[0].data[0] >= 4500) {
                        percentBonus = costTable[8][0] + 20;
                        break;
                    } else if (actors[0].data[0] >= 3300) {
                        percentBonus = costTable[8][0] + 10;
                        break;
                    } else {
                        percentBonus = costTable[8][0];
                        break;
                    }
                default:
                    percentBonus = 0;
                    break;
            }
        }
        percentValue = (percentBonus * (basePoints + bonusA + bonusB + baseScore)) / 100;
        if (cameraOffset == 0 && node_lvl1C.children[0].data[3] != 0) {
            bonusC = 0;
        }
        totalScore = baseScore + bonusA + bonusB + basePoints + percentValue;
        // The payout is drawn only after every reward field is final, since drawRewards reads
        // them.
        refreshSlot(31, false, false, 0);
        actors[0].remove();
        drawRewards();
    }

    /**
     * Reads the reward fields and needs canvas to be set; nothing here changes the fields.
     */
    private static void drawRewards() {
        int rand;
        int rand2;
        // Two reward actors stand for the whole non-bonus payout. random.nextInt() % 60 ranges
        // from -59 to 59, so each offset lands between 161 and 279 pixels left of the canvas.
        if (baseScore + bonusA + bonusB + basePoints + percentValue > 0) {
            rand = (random.nextInt() % 60) + 220;
            rand2 = (random.nextInt() % 60) + 220;
            queueEvent(16, false);
            Actor.createActorDefaults(canvas.posX - rand, canvas.posY + 15, 10, 4, 38, true, 3, 0, 0, false, -1, -1, false, false, 1);
            Actor.createActorDefaults(canvas.posX - rand2, canvas.posY + 15, 10, 4, 38, true, 3, 0, 0, false, -1, -1, false, false, 1);
        }
        if (bonusC > 0) {
            // Bonus actors are placed to the right of the canvas, one per bonusC unit.
            for (int count = bonusC; count > 0; count--) {
                rand = (random.nextInt() % 60) + 220;
                Actor.createActorDefaults(rand + canvas.posX, canvas.posY + 15, 10, 4, 37, true, 3, 0, 0, false, -1, -1, false, false, 1);
            }
        }
        // The canvas switches to animation 37 and a final actor is created at its exact position,
        // whether or not any payout actors were spawned.
        canvas.setAnim(37);
        canvas.playAnim(37, 4);
        Actor.createActorDefaults(canvas.posX, canvas.posY, 10, 136, 21, true, 3, 0, 0, false, -1, -1, false, true, 1);
    }
}
