/*
 * The running game as the actors see it. Each member hands on to GameEngine, where the game's state
 * and code are (the camera, the pointer, the trees and tables, sounds, scene layers, the minigames'
 * screens); the few things GameEngine has no member for are kept here.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

final class Game {
    /**
     * Sprite sets of the characters' parts (pack /5): a part takes the set at its base plus the
     * character's variant of that part.
     */
    static final int bodySpriteBase = 120;
    static final int faceSpriteBase = 124;
    static final int limbSpriteBase = 257;
    static final int headSpriteBase = 137;
    static final int tailSpriteBase = 243;
    static final int overlaySpriteBase = 250;
    static final int detailSpriteBase = 251;
    /** Scale of the characters' part layout, 256 = 1.0. */
    static int zoom = 256;
    /** Non-zero hides the effects and item icons laid over the world. */
    static int overlayMode;

    private Game() {
    }

    static int getScreenWidth() {
        return GameEngine.getScreenWidth();
    }

    static int getScreenHeight() {
        return GameEngine.getScreenHeight();
    }

    static int getTableValue(int table, int row, int column) {
        return GameEngine.getTableValue(table, row, column);
    }

    static String getString(int id, int bank) {
        return GameEngine.getString(id, bank);
    }

    // ---- camera and pointer: GameEngine's view and input state

    static int getCameraX() {
        return GameEngine.getViewX();
    }

    static int getCameraY() {
        return GameEngine.getViewY();
    }

    static int toScreenX(int x) {
        return GameEngine.relativeX(x);
    }

    static int toScreenY(int y) {
        return GameEngine.relativeY(y);
    }

    static boolean isOnScreen(int x, int y) {
        return GameEngine.isInsideArea(x, y);
    }

    /** Centres the view on a world point at once. */
    static void followCamera(int x, int y) {
        GameEngine.scrollToCenter(x, y);
    }

    /** Glides the view until it is centred on a world point. */
    static void setCameraAnchor(int x, int y) {
        GameEngine.startDrag(x, y);
    }

    static int getPointerX() {
        return GameEngine.getCursorX();
    }

    static int getPointerY() {
        return GameEngine.getCursorY();
    }

    /** The pointer's movement since the previous frame. */
    static int getPointerSpeedX() {
        return GameEngine.getDragX();
    }

    static int getPointerSpeedY() {
        return GameEngine.getDragY();
    }

    static boolean isPointerPressed() {
        return GameEngine.isKeyLeftHeld();
    }

    static boolean isPointerHeld() {
        return GameEngine.isKeyRightHeld();
    }

    static boolean isPointerReleased() {
        return GameEngine.isKeyFireHeld();
    }

    static boolean isPointerTapped() {
        return GameEngine.isTapped();
    }

    /** This frame's pointer movement no longer pans the view. */
    static void resetPointerState() {
        GameEngine.dragStartX = 0;
        GameEngine.dragStartY = 0;
    }

    // ---- sounds

    static void playSound(int id, boolean loop) {
        GameEngine.playSfx(id, loop);
    }

    static void stopSound(int id) {
        Sprite.stopSoundChannels(id, 0);
    }

    // ---- the world: groups and their slots, scene layers

    static int getViewMode() {
        return GameEngine.getCurrentState();
    }

    /** The node of kind kind of slot slot of group group (findMenuItem). */
    static ChunkNode getTileNode(int group, int slot, int kind) {
        return GameEngine.findMenuItem(group, slot, kind);
    }

    static int[] getTilePosition(int group, int slot, int point) {
        return GameEngine.getCellPosition(group, slot, point);
    }

    /** The current player's tree; its data[4] is set once the game has started. */
    static ChunkNode getStateActor() {
        return GameEngine.getCurrentTree();
    }

    /** Idle actions come less often the more characters are in view. */
    static int getIdleScale() {
        return GameEngine.countVisibleSprites();
    }

    static void initLayer(int layer) {
        Sprite.resetTileCache(layer);
    }

    static void scrollLayer(int layer, int x, int y) {
        GameEngine.refreshCell(layer, x, y);
    }

    static void updateLayer(int layer) {
        GameEngine.unloadImage(layer);
    }

    static void drawLayer(javax.microedition.b.s g, int layer) {
        GameEngine.drawLayer(g, layer);
    }

    static int getLayerX(int layer, int x) {
        return GameEngine.scaleX(layer, x);
    }

    static int getLayerY(int layer, int y) {
        return GameEngine.scaleY(layer, y);
    }

    // ---- rewards, currency and the HUD

    static void addCurrency(int stat, int amount) {
        GameEngine.applyStatChange(stat, amount, true);
    }

    static String formatAmount(int value) {
        return GLLib.formatAmount(value, GameEngine.language, "\u00a0");
    }

    static void showFloatingText(String text, int time, int delay, int x, int y, int dx, int dy, SpriteMap font, int color) {
        GameEngine.addFloatingText(text, time, delay, x, y, dx, dy, font, color);
    }

    static void showNotice(int type, String text) {
        GameEngine.showNotice(type, text, -1);
    }

    /** Shows (shown >= 0) or hides a HUD slot. */
    static void setHudIcon(int slot, int shown, int unused1, int unused2) {
        GameEngine.refreshSlot(slot, shown >= 0, false, 0);
    }

    /** A schedule entry (type 13) that remembers a reward until it is collected. */
    static ChunkNode createRewardRecord(int type, int amount, int x, int y, int extra, int group, int slot, int item, int time, int flag) {
        return GameEngine.addScheduleEntry(type, amount, x, y, extra, group, slot, item, time, flag);
    }

    static ChunkNode getRewardRecords() {
        return GameEngine.getScheduleNode();
    }

    static void recordTileIncome(int group, int slot, int item, int amount) {
        GameEngine.addPetExperience(group, slot, item, amount);
    }

    static int getItemInfo(int item) {
        return GameEngine.findItemRow(item);
    }

    static void prepareTileAction(int item, int roomType) {
        GameEngine.enterShop(item, roomType);
    }

    static void openCharacterMenu(int pet, int group, int slot, int showGift) {
        GameEngine.onPetComplete(pet, group, slot, showGift);
    }

    static void onTileStateChanged() {
        GameEngine.commitChanges();
    }

    // ---- the care room's minigames

    /** The scrubbing item touched the pet: the scrub screen with its progress bar starts. */
    static void onItemApplied(Actor item) {
        GameEngine.setupInputFields(item);
    }

    static void onScrubFinished() {
        GameEngine.calculateRewards();
    }

    /** The pet took the food: its flight through the zones starts. */
    static void onItemFed(Actor item) {
        GameEngine.initScreen2(item);
    }

    /**
     * The toy is on the pet: the four-button stage (slot 32, layer 75) starts in place of the care
     * activity (slot 29), as the other items' screens do; the toy counts the rows passed (attrs[1]).
     */
    static void onItemAttached(Actor item) {
        GameEngine.actors = new Actor[] {item};
        GameEngine.openScreen(29, false);
        GameEngine.openScreen(32, true);
    }

    /** The pet took the throw item: the sling's band points are made. */
    static void onItemThrown(Actor item) {
        GameEngine.initSelectionItems(item);
    }

    /** The camera mode once the item lies in the sling (0, fixed). */
    static void setThrowPhase(int mode) {
        GameEngine.setPendingCmd(mode);
    }

    /** The camera mode while aiming (0, fixed) and after (2, dragged by the pointer). */
    static void setMinigameState(int state) {
        GameEngine.setPendingCmd(state);
    }

    static void onThrowGameFinished() {
        GameEngine.computeScores();
    }
}
