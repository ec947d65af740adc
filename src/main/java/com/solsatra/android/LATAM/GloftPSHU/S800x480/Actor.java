/*
 * Keeps every on-screen game object as an Actor in one of six doubly linked layer lists, ordered
 * by depth when each actor is linked, and drives them through three per-frame passes. update
 * advances each actor by its type, paint draws layers 0 to 4 by type, and handleInput offers the
 * pointer to actors from the top layer and last list entry downward. Static factories build each
 * kind through obtain, size the attrs and params arrays to what that type's branches read, and
 * leave the result in lastCreated. Type 1 actors are multi-part characters animated from
 * GameEngine.s_trees and steered by a ten-slot command queue that queueScript fills and
 * updateLayer executes, waiting on readyMask signals. Other types cover dragged items, reward
 * pickups, effects, tile objects and a throw minigame whose stages live in flag bits.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

final class Actor
{
    /**
     * Each factory stores the actor it builds here before filling it in, so it points at the most
     * recently created actor until the next creation; the type 5 and type 6 update branches also
     * overwrite it when they spawn effects.
     */
    private static Actor lastCreated;
    /**
     * First actor of each of the six layer lists, or null for an empty layer; updateLayer and
     * paintLayer walk from here toward the tail, so smaller depths are handled first.
     */
    private static Actor[] listHeads = new Actor[6];
    /**
     * Last actor of each layer list; handleInput starts here and follows prevActor links, so
     * actors drawn last are offered the pointer first.
     */
    private static Actor[] listTails = new Actor[6];
    /**
     * Per-layer bits: 1 stops updateLayer, 4 stops paintLayer and 2 stops handleInput from
     * visiting the layer; disableLayer and enableLayer set or clear all three together.
     */
    private static int[] layerFlags = new int[6];
    /**
     * Animation ids picked at random for idle reactions; createSpawner plays one with priority 3
     * and the idle timer in updateLayer plays one with priority 1, both through playAnim.
     */
    private static int[] idleAnims = {18, 17, 15, 12, 13, 14};
    /**
     * Rest animations, one of which becomes animId through setAnim when an idle reaction fires
     * with attrs[41] equal to 0.
     */
    private static int[] baseAnims = {7, 8, 0};
    /**
     * Animations picked at random for idle reactions when attrs[41] is 1 or 2, paired with rest
     * animation 26.
     */
    private static int[] alertAnims = {29, 30, 31};
    /**
     * Command list queued on the player character when a fed item lands: three times it plays
     * animation 23 facing right (opcode 3 with operands 23 and 0, waiting for the end) and then
     * acts on the source effect, advancing its frame (opcode 14) the first two times and
     * destroying it (opcode 15) the last time.
     */
    private static int[][] pickupScript = {{3, 23, 0, 14, 3, 23, 0, 14, 3, 23, 0, 15}};
    /**
     * Chooses the branch taken in updateLayer, paintLayer and handleInput; -1 makes the next
     * update of its layer destroy the actor, and a type with no branch stays linked but does
     * nothing.
     */
    private int type;
    /**
     * Part sprites of a character; the first partCount entries are animated and painted, and
     * partIndex maps slot numbers onto them.
     */
    private Sprite[] parts;
    /**
     * Index of the playing child animation of GameEngine.s_trees[attrs[0]]; -1 until gotoAnim
     * first runs, and paintLayer draws nothing for a character in that state.
     */
    private int currentAnim;
    /**
     * Row 0 column 0 is the frame counter of the current animation. Row k+1 belongs to part k:
     * columns 0 and 1 are its velocity per step, 3 its next keyframe cursor, 4 and 5 its position
     * in 8.8 fixed point, 6 holds bit 1 that stops keyframes changing its sequence, and 7 and 8
     * are the zoomed, facing-adjusted pixel offsets paint adds to the screen position.
     */
    private int[][] frameData;
    /**
     * Seventeen slots, 0 to 16, mapped to indexes into parts, or -1 when the current animation
     * binds no part to the slot; gotoAnim clears it and keyframe event 105 refills it while the
     * script runs.
     */
    private int[] partIndex;
    /**
     * Number of parts in the current animation, taken from the child count of its node in
     * gotoAnim.
     */
    private int partCount;
    /**
     * Transition animations captured from keyframe event 106: pendingA loops after the current
     * animation ends, pendingB plays when another animation is requested, and pendingSequence is
     * that requested animation, started after pendingB ends.
     */
    private int pendingA;
    private int pendingB;
    private int pendingSequence;
    int kind;
    /**
     * Catch zone for motion state 3: chasing stops when the target is within reachX + 10 pixels
     * horizontally.
     */
    private int reachX;
    /**
     * Release distance for motion state 4: chasing resumes once the target is more than reachY +
     * 10 pixels away horizontally.
     */
    private int reachY;
    Actor linkA;
    Actor linkB;
    /**
     * Compared by insertIntoLayer when other actors are inserted later; this actor's own position
     * in its list was fixed by the depth it had when obtain linked it, so changing depth
     * afterwards does not move it.
     */
    private int depth;
    /**
     * Offset from the pointer's world position to the actor, captured when a drag starts so the
     * item keeps its grip point instead of jumping under the pointer; type 2 effects use these two
     * fields as a fixed screen offset instead.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * For a type 1 character the screen X after its last walking step; for a type 6 feed item the
     * screen X where its flight ends.
     */
    private int lastScreenX;
    /**
     * Per-type values: the screen start of a type 6 flight, elapsed blink time of a type 2 effect
     * in startX, and the launch velocity of the type 12 thrown item.
     */
    private int startX;
    private int startY;
    /**
     * Milliseconds elapsed for most types; for a type 1 character it is the world X that moveTo
     * walks toward.
     */
    private int timer;
    /**
     * World position minus camera, recomputed by updateScreenPos; painting and most hit tests use
     * these coordinates.
     */
    private int screenX;
    private int screenY;
    /**
     * Copy of depth taken when the actor is linked, read only while insertIntoLayer searches for
     * its place.
     */
    private int sortDepth;
    /**
     * Bits shared across types include 0x20000 (not painted), 0x100000 (sprite frames not
     * advanced), 0x40000 (being dragged), 0x200000 (ignored by handleInput), 0x100 (queueScript
     * refuses new lists) and 0x80 (follow mode bound to target); bits 1, 2, 4, 8, 0x10 and 0x20
     * are stage markers whose meaning depends on the type.
     */
    int flags;
    /**
     * Type-specific data sized by the factory; each branch in updateLayer, paintLayer and
     * handleInput reads indexes its own factory allocates, so an actor has to be built through the
     * factory for its type.
     */
    int[] attrs;
    Sprite sprite;
    Sprite sprite2;
    /**
     * Position in the command list at queueHead; -1 means no list is running.
     */
    private int cmdIndex;
    /**
     * Ring indexes over the ten queue slots; head equal to tail means no list is waiting.
     */
    private int queueHead;
    private int queueTail;
    /**
     * Parallel slot arrays holding each queued command list, the actor its commands refer to (its
     * source) and its priority, with -1 marking a free priority slot.
     */
    private int[][] queueCmds;
    private int[] queueDelays;
    private Actor[] queueTargets;
    /**
     * Actor chased in motion states 3 and 4; opcode 5 binds it to the running list's source when
     * it sets bit 0x80.
     */
    private Actor target;
    /**
     * Animation the character returns to at rest; setAnim and resetQueue assign it.
     */
    private int animId;
    /**
     * A running list pauses until readyMask shares a bit with stepMask: 8 means continue at once,
     * 2 waits for the animation to end, 4 for a walk to arrive and 0x10 for the opcode 10
     * countdown to finish.
     */
    private int stepMask;
    private int readyMask;
    /**
     * Updates left for opcode 10; reaching 0 raises readyMask bit 0x10, after which it falls to -1
     * and stays there.
     */
    private int countdown;
    /**
     * Priority of the list currently running, compared with new requests while follow mode is on.
     */
    private int queueWait;
    /**
     * Neighbours in the layer list; both are null while the actor is unlinked.
     */
    private Actor nextActor;
    private Actor prevActor;
    /**
     * World coordinates; subtracting the camera gives screenX and screenY.
     */
    int posX;
    int posY;
    /**
     * Number of 40 ms script steps runScript performs in the current update.
     */
    private int repeatCount = 1;
    /**
     * Milliseconds not yet turned into script steps, carried from frame to frame.
     */
    private int tickAccum = 0;
    /**
     * Animation remembered by event 106 that gotoAnim treats as current, so asking for it again
     * does not restart it.
     */
    private int queuedSequence = -1;
    /**
     * Transition stage: -1 none, 0 event 106 seen, 1 looping pendingA, 2 playing pendingB before
     * pendingSequence, 3 finished.
     */
    private int scriptState = -1;
    /**
     * Index 0 is the walking animation started by moveTo and index 1 the rest animation; restart
     * sets them to 5 and 0.
     */
    private int[] defaultAnims = new int[2];
    /**
     * Milliseconds before the next idle reaction in motion state 0; a new actor waits 5000 ms.
     */
    private int spawnTimer = 5000;
    /**
     * Set by opcode 16; when the running list ends, the next queued list is not started while this
     * is true.
     */
    private boolean paused = false;
    /**
     * Visibility of a blinking type 2 effect, toggled on every third paint call counted by
     * blinkTick.
     */
    private boolean blink = false;
    private long blinkTick = 0L;
    /**
     * Layer the actor is linked into, or -1 while unlinked; insertIntoLayer does nothing when the
     * actor already belongs to the requested layer.
     */
    private int poolIndex = -1;
    /**
     * Type 7 pickup state: 0 reward type, 1 amount, 2 to 7 flight curve points, 8 remaining
     * milliseconds, 9 phase, 11 extra value, 12 and 13 tile, 14 slot, 15 whether income is
     * recorded, 16 id of its saved record.
     */
    int[] params = new int[20];
    /**
     * Reused output of fillBounds: left, top, right and bottom in screen pixels.
     */
    private int[] bounds = new int[4];

    /**
     * Builds a type 1 character on the given layer at depth 0, at half the screen width and
     * height, facing right (attrs[35] 1), idle (attrs[37] 0) and holding nothing (attrs[42] -1).
     * No animation is started, so currentAnim stays -1 and the character is not drawn until
     * gotoAnim or restart runs.
     */
    public static Actor createLevel(final int layer, final int kind) {
        (lastCreated = obtain(1, layer, 0)).attrs = new int[44];
        GLLib.fillArray(lastCreated.attrs, 0);
        lastCreated.attrs[35] = 1;
        lastCreated.attrs[38] = -1;
        lastCreated.attrs[37] = 0;
        lastCreated.attrs[34] = 0;
        lastCreated.attrs[33] = -4;
        lastCreated.attrs[42] = -1;
        lastCreated.attrs[43] = 0;
        lastCreated.posX = Game.getScreenWidth() >> 1;
        lastCreated.posY = Game.getScreenHeight() >> 1;
        lastCreated.kind = kind;
        lastCreated.flags = 0;
        lastCreated.currentAnim = -1;
        lastCreated.partIndex = new int[17];
        lastCreated.queueCmds = new int[10][];
        lastCreated.queueTargets = new Actor[10];
        lastCreated.queueDelays = new int[10];
        // The queue arrays must exist before this call, since resetQueue clears every slot; it
        // also sets animId from defaultAnims[1], still 0 here.
        lastCreated.resetQueue();
        lastCreated.parts = new Sprite[30];
        for (int k = 0; k < lastCreated.parts.length; ++k) {
            lastCreated.parts[k] = new Sprite();
        }
        final Actor created = lastCreated;
        final int[] dimensions = new int[2];
        // attrs[0] is still 0, so animation tree 0 is used; frameData gets one row for the frame
        // counter plus one per part of the tree's first animation, nine columns each, and gotoAnim
        // later refills this same array.
        final ChunkNode animDef = GameEngine.s_trees[lastCreated.attrs[0]];
        dimensions[0] = animDef.children[0].childCount + 1;
        dimensions[1] = 9;
        final int[][] frameData = new int[dimensions[0]][dimensions[1]];
        animDef.fillChildInfo(frameData, 0);
        created.frameData = frameData;
        return lastCreated;
    }

    /**
     * Turns the head part (slot 6) toward a point. The GLLib.w value for the offset from the head
     * to the target, with y inverted, is rounded into one of eight sectors by adding 16 and
     * shifting right 5; facing left mirrors it as 4 - sector. Masked to 0..7 and raised by 2, it
     * selects head sequences 2 to 9: sector 6 while facing left gives (4 - 6) & 7 = 6, sequence 8.
     * A character without a bound head part is left unchanged.
     */
    private void aimHeadAt(final int targetX, final int targetY) {
        if (this.hasPart(6)) {
            final Sprite head = this.parts[this.partIndex[6]];
            int dir;
            if (this.hasPart(6)) {
                final Sprite part = this.parts[this.partIndex[6]];
                final int sector = GLLib.w(targetX - part.posX, part.posY - targetY) + 16 >> 5;
                dir = (this.attrs[35] == -1 ? 4 - sector : sector) & 7;
            }
            else {
                dir = 0;
            }
            dir += 2;
            head.setSequence(dir, -1);
        }
    }

    /**
     * Tests the body and face parts with no margin; returns 0, 1 or -1 exactly as hitTestParts
     * does.
     */
    private int hitTest(final int x, final int y) {
        return this.hitTestParts(x, y, 0);
    }

    /**
     * Uses attrs[attrIdx] as the clip id of the part bound to slot partIdx; slots without a part
     * are skipped.
     */
    private void setPartAnim(final int partIdx, final int attrIdx) {
        if (this.hasPart(partIdx)) {
            this.parts[this.partIndex[partIdx]].clipId = this.attrs[attrIdx];
        }
    }

    /**
     * Creates a type 5 rub item on layer 5 showing animation GameEngine.targetId of sprite set 4;
     * attrs[0] starts at 0 and is the rub total that the type 5 update raises toward 5000.
     */
    public static void createBanner(final int x, final int y) {
        (lastCreated = obtain(5, 5, 0)).posX = x;
        lastCreated.posY = y;
        lastCreated.depth = 1000;
        lastCreated.timer = 0;
        lastCreated.attrs = new int[1];
        lastCreated.attrs[0] = 0;
        lastCreated.sprite = new Sprite(GameEngine.sprites[4], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite.setSequence(GameEngine.targetId, -1);
    }

    /**
     * Creates a type 11 wearable on layer 5 with sprite playing GameEngine.targetId and sprite2
     * playing GameEngine.targetSub from sprite set 312. Clearing bit 1 lets handleInput start a
     * drag on it, and clearing 0x40000 means it does not begin already dragged.
     */
    public static void createButton(final int x, final int y) {
        final Actor created = obtain(11, 5, 0);
        lastCreated = created;
        created.flags &= ~0x40000;
        lastCreated.flags &= ~1;
        lastCreated.timer = 0;
        lastCreated.posX = x;
        lastCreated.posY = y;
        lastCreated.depth = 1000;
        lastCreated.timer = 0;
        lastCreated.attrs = new int[2];
        lastCreated.attrs[1] = 0;
        lastCreated.sprite = new Sprite(GameEngine.sprites[312], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite.setSequence(GameEngine.targetId, -1);
        lastCreated.sprite2 = new Sprite(GameEngine.sprites[312], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite2.setSequence(GameEngine.targetSub, -1);
        // cameraOffset 0, 1 or 2 becomes the clip id of both sprites; any other value leaves their
        // default clips.
        switch (GameEngine.cameraOffset) {
            case 0: {
                lastCreated.sprite.clipId = 0;
                lastCreated.sprite2.clipId = 0;
                break;
            }
            case 1: {
                lastCreated.sprite.clipId = 1;
                lastCreated.sprite2.clipId = 1;
                break;
            }
            case 2: {
                lastCreated.sprite.clipId = 2;
                lastCreated.sprite2.clipId = 2;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates the type 12 throwable on layer 5. Bit 1 marks the first stage, where it is dragged
     * onto the character; 0x100000 freezes its sprite frames; 0x20 starts clear so the landing
     * test waits until the item has been above the ground line. sprite2 is the landing animation,
     * drawn only once bit 0x10 is set.
     */
    public static void createSelector(final int x, final int y) {
        final Actor created = obtain(12, 5, 0);
        lastCreated = created;
        created.flags &= ~0x40000;
        lastCreated.flags |= 1;
        lastCreated.flags &= ~2;
        lastCreated.flags |= 0x100000;
        lastCreated.flags &= ~0x20;
        lastCreated.timer = 0;
        lastCreated.posX = x;
        lastCreated.posY = y;
        lastCreated.depth = 1000;
        lastCreated.attrs = new int[3];
        lastCreated.attrs[0] = 0;
        lastCreated.attrs[1] = 0;
        lastCreated.sprite = new Sprite(GameEngine.sprites[15], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite.setSequence(GameEngine.targetId, -1);
        lastCreated.sprite2 = new Sprite(GameEngine.sprites[313], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite2.setSequence(3, 2);
        // attrs[2] is the number of throws left, decremented at each landing: cameraOffset 0, 1
        // and 2 give 1, 2 and 3 throws, together with the matching clip id.
        switch (GameEngine.cameraOffset) {
            case 0: {
                lastCreated.sprite.clipId = 0;
                lastCreated.attrs[2] = 1;
                break;
            }
            case 1: {
                lastCreated.sprite.clipId = 1;
                lastCreated.attrs[2] = 2;
                break;
            }
            case 2: {
                lastCreated.sprite.clipId = 2;
                lastCreated.attrs[2] = 3;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Lays out markers (type 13, layer 4) in a numRows by numCols grid. Rows start at y 100;
     * columns start at x width - stepX and go right, so width 800 with stepX 60 puts column 0 at
     * 740 and column 1 at 800. Mode 0 marks spawnCount picks of cell index r * numCols + c as kind
     * 1; repeated picks mark fewer cells. Modes 1 and 2 make a cell kind 1 when GLLib.random(0, 100) is
     * below randomSpawn. Any other mode creates nothing.
     */
    static void buildGrid(final int mode, final int unused) {
        int numRows = 0;
        int numCols = 0;
        int stepX = 60;
        int stepY = 60;
        int randomSpawn = -1;
        int spawnCount = 0;
        int[] positions = null;
        switch (mode) {
            case 0: {
                numRows = GameEngine.costTable[44][0];
                numCols = GameEngine.costTable[45][0];
                stepX = GameEngine.costTable[50][0];
                stepY = GameEngine.costTable[51][0];
                spawnCount = GameEngine.costTable[56][0];
                positions = new int[spawnCount];
                // Picks are drawn independently, so two of them can hit the same cell index.
                for (int n = 0; n < spawnCount; ++n) {
                    positions[n] = GLLib.random(0, numRows * numCols);
                }
                break;
            }
            case 1: {
                numRows = GameEngine.costTable[46][0];
                numCols = GameEngine.costTable[47][0];
                stepX = GameEngine.costTable[52][0];
                stepY = GameEngine.costTable[53][0];
                randomSpawn = GameEngine.costTable[57][0];
                break;
            }
            case 2: {
                numRows = GameEngine.costTable[48][0];
                numCols = GameEngine.costTable[49][0];
                stepX = GameEngine.costTable[54][0];
                stepY = GameEngine.costTable[55][0];
                randomSpawn = GameEngine.costTable[58][0];
                break;
            }
            default:
                break;
        }
        final int startX = Game.getScreenWidth() - stepX + 0;
        int r = 0;
        int curY = 100;
        while (r < numRows) {
            int c = 0;
            int curX = startX;
            while (c < numCols) {
                if (mode == 0) {
                    boolean isTarget = false;
                    // Each cell compares its index r * numCols + c with every pick: with 3
                    // columns, the cell at row 1, column 2 has index 5.
                    for (int i = 0; i < spawnCount; ++i) {
                        if (positions[i] == r * numCols + c) {
                            isTarget = true;
                        }
                    }
                    if (isTarget) {
                        createMarker(curX, curY, 1);
                    }
                    else {
                        createMarker(curX, curY, 0);
                    }
                }
                else if (GLLib.random(0, 100) < randomSpawn) {
                    createMarker(curX, curY, 1);
                    ++spawnCount;
                }
                else {
                    createMarker(curX, curY, 0);
                }
                ++c;
                curX += stepX;
            }
            ++r;
            curY += stepY;
        }
    }

    /**
     * Creates an actor of the given type on a layer at depth 0.
     */
    private static Actor allocate(final int type, final int poolSlot) {
        return obtain(type, poolSlot, 0);
    }

    /**
     * Creates a type 8 tile item on layer 0 playing sequence 7 of sprite set 0 once. handleInput
     * reads attrs: 0 item type, 1 and 2 the tile whose node names the owning character, 3 the item
     * id used for the selection.
     */
    public static Actor createAnimatedSprite(final int x, final int y, final int itemType, final int tileX, final int tileY, final int itemId) {
        (lastCreated = obtain(8, 0, 0)).posX = x;
        lastCreated.posY = y;
        lastCreated.attrs = new int[4];
        lastCreated.attrs[0] = itemType;
        lastCreated.attrs[1] = tileX;
        lastCreated.attrs[2] = tileY;
        lastCreated.attrs[3] = itemId;
        lastCreated.sprite = new Sprite(GameEngine.sprites[0], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite.setSequence(7, 1);
        return lastCreated;
    }

    /**
     * Creates a type 7 pickup that waits, flies to its counter and then credits amount. rewardType
     * 0 plays animation 18 (38 with altAnim), 2 plays 21 (37), 3 plays 26 and other types 0. With
     * createRecord a saved record is made so the pickup can be removed from the records when
     * collected, its id kept in params[16]. Sound 16 plays on creation.
     */
    public static Actor createReward(final int layer, final int rewardType, final int amount, final int x, final int y, final int extra, final int tileX, final int tileY, final int slot, final boolean createRecord, final boolean altAnim) {
        (lastCreated = obtain(7, layer, 0)).posX = x;
        lastCreated.posY = y;
        lastCreated.sprite = new Sprite(GameEngine.sprites[4], 0, 0);
        int anim = 0;
        if (rewardType == 0) {
            anim = altAnim ? 38 : 18;
        }
        else if (rewardType == 2) {
            anim = altAnim ? 37 : 21;
        }
        else if (rewardType == 3) {
            anim = 26;
        }
        lastCreated.sprite.setSequence(anim, 1);
        lastCreated.params[0] = rewardType;
        lastCreated.params[1] = amount;
        // Wait before the pickup flies off on its own: 2500 ms when the state node's data[4] is 0
        // or less. Otherwise nextInt() % 1000 keeps the sign of nextInt, so the wait spans 1 to
        // 1999 ms: nextInt -1500 gives -500 + 1000 = 500.
        if (Game.getStateActor().data[4] <= 0) {
            lastCreated.params[8] = 2500;
        }
        else {
            lastCreated.params[8] = GLLib.random.nextInt() % 1000 + 1000;
        }
        lastCreated.params[9] = 0;
        lastCreated.params[11] = extra;
        lastCreated.params[12] = tileX;
        lastCreated.params[13] = tileY;
        lastCreated.params[14] = slot;
        lastCreated.params[10] = 0;
        lastCreated.params[15] = 1;
        // The record stores the same fields as params, including the chosen wait, so the pickup
        // can be rebuilt from it.
        if (createRecord) {
            final ChunkNode record = Game.createRewardRecord(rewardType, amount, x, y, lastCreated.params[11], lastCreated.params[12], lastCreated.params[13], lastCreated.params[14], lastCreated.params[8], lastCreated.params[15]);
            lastCreated.params[16] = record.data[0];
        }
        Game.playSound(16, false);
        return lastCreated;
    }

    /**
     * Same pickup as createReward, but on layer 1 with the caller's lifetime and record flag and
     * no tile or slot; its record gets 0 for the extra value and -1 for tile and slot. rewardType
     * 0, 2 and 3 play animations 18, 21 and 26.
     */
    public static Actor createTimedSprite(final int unusedLayer, final int rewardType, final int amount, final int x, final int y, final int lifetime, final int recordFlag, final boolean createRecord, final boolean unused) {
        (lastCreated = obtain(7, 1, 0)).posX = x;
        lastCreated.posY = y;
        lastCreated.sprite = new Sprite(GameEngine.sprites[4], 0, 0);
        int anim = 0;
        if (rewardType == 0) {
            anim = 18;
        }
        else if (rewardType == 2) {
            anim = 21;
        }
        else if (rewardType == 3) {
            anim = 26;
        }
        lastCreated.sprite.setSequence(anim, 1);
        lastCreated.params[0] = rewardType;
        lastCreated.params[1] = amount;
        lastCreated.params[8] = lifetime;
        lastCreated.params[9] = 0;
        lastCreated.params[10] = 0;
        lastCreated.params[15] = recordFlag;
        if (createRecord) {
            final ChunkNode record = Game.createRewardRecord(rewardType, amount, x, y, 0, -1, -1, -1, lifetime, recordFlag);
            lastCreated.params[16] = record.data[0];
        }
        Game.playSound(16, false);
        return lastCreated;
    }

    /**
     * Creates a rewardType 0 pickup of amount at x, y on layer 1 with a saved record; the other
     * arguments are not read.
     */
    public static Actor createDefault(final int unused1, final int unused2, final int amount, final int x, final int y, final boolean unused3) {
        return createReward(1, 0, amount, x, y, -1, -1, -1, -1, true, false);
    }

    /**
     * Calls createActorFlagged with flag false and lifetime -1 in place of the values given for
     * unusedFlag and unusedLifetime, and with scrollWithCamera true.
     */
    public static Actor createActorDefaults(final int x, final int y, final int depth, final int spriteId, final int anim, final boolean animated, final int layer, final int offsetX, final int offsetY, final boolean unusedFlag, final int extra, final int unusedLifetime, final boolean uiSprite, final boolean removeWhenFinished, final int loops) {
        return createActorFlagged(x, y, depth, spriteId, anim, animated, layer, offsetX, offsetY, false, extra, -1, uiSprite, removeWhenFinished, loops, true);
    }

    /**
     * Calls createActor with blinking off: start and duration -1.
     */
    public static Actor createActorFlagged(final int x, final int y, final int depth, final int spriteId, final int anim, final boolean animated, final int layer, final int offsetX, final int offsetY, final boolean flag, final int extra, final int lifetime, final boolean uiSprite, final boolean removeWhenFinished, final int loops, final boolean scrollWithCamera) {
        return createActor(x, y, depth, spriteId, anim, animated, layer, offsetX, offsetY, flag, extra, lifetime, uiSprite, removeWhenFinished, loops, scrollWithCamera, -1, -1);
    }

    /**
     * Creates a type 2 effect on the given layer. attrs: 0 sprite set, 1 animation or frame, 2
     * flag, 3 animated, 4 lifetime in ms (0 or less means none), 5 uiSprite, 6 extra, 7 remove
     * when the sequence ends, 8 follow the camera, 9 blink duration, 10 blink start value, 11
     * current blink value.
     */
    public static Actor createActor(final int x, final int y, final int depth, final int spriteId, final int anim, final boolean animated, final int layer, final int offsetX, final int offsetY, final boolean flag, final int extra, final int lifetime, final boolean uiSprite, final boolean removeWhenFinished, final int loops, final boolean scrollWithCamera, final int blinkStart, final int blinkDuration) {
        (lastCreated = allocateEffect(layer)).posX = x;
        lastCreated.posY = y;
        lastCreated.depth = depth;
        lastCreated.timer = 0;
        lastCreated.startX = 0;
        lastCreated.attrs = new int[12];
        lastCreated.attrs[2] = flag ? 1 : 0;
        lastCreated.attrs[1] = anim;
        lastCreated.attrs[0] = spriteId;
        lastCreated.attrs[3] = animated ? 1 : 0;
        lastCreated.attrs[4] = lifetime;
        lastCreated.attrs[5] = uiSprite ? 1 : 0;
        lastCreated.attrs[6] = extra;
        lastCreated.attrs[7] = removeWhenFinished ? 1 : 0;
        lastCreated.attrs[8] = scrollWithCamera ? 1 : 0;
        // A Sprite exists only for animated effects; a static effect is drawn by paintLayer as
        // frame attrs[1] of sprite set attrs[0].
        if (lastCreated.attrs[3] > 0) {
            lastCreated.sprite = new Sprite(GameEngine.sprites[spriteId], lastCreated.posX, lastCreated.posY);
            lastCreated.sprite.setSequence(anim, loops);
        }
        lastCreated.dragOffsetX = offsetX;
        lastCreated.dragOffsetY = offsetY;
        // The first screen position is world position plus offset, without the camera; a
        // camera-following effect recomputes it on its first update.
        lastCreated.screenX = lastCreated.posX;
        lastCreated.screenY = lastCreated.posY;
        lastCreated.screenX += lastCreated.dragOffsetX;
        lastCreated.screenY += lastCreated.dragOffsetY;
        // The blink value moves from blinkStart toward 100 over blinkDuration ms during updates,
        // and paint flickers the effect while it is above 0.
        lastCreated.attrs[9] = blinkDuration;
        lastCreated.attrs[10] = blinkStart;
        lastCreated.attrs[11] = lastCreated.attrs[10];
        return lastCreated;
    }

    // Links the actor into the layer's list, kept sorted by depth.
    private static void insertIntoLayer(final Actor actor, final int layer) {
        // An actor already linked into this layer stays where it is; destroy sets poolIndex to -1,
        // which lets the actor be linked again.
        if (actor.poolIndex != layer) {
            actor.poolIndex = layer;
            actor.sortDepth = actor.depth;
            Actor prev = null;
            Actor next;
            // Passes every node whose depth is smaller and stops at the first equal or greater
            // one, so among equal depths the newest actor comes first: inserting depth 0 into
            // depths 0, 0, 1000 puts it at the head.
            for (next = listHeads[layer]; next != null && actor.sortDepth > next.depth; next = next.nextActor) {
                prev = next;
            }
            actor.prevActor = prev;
            actor.nextActor = next;
            // No predecessor makes the actor the new head and no successor the new tail, keeping
            // listHeads and listTails right for both walk directions.
            if (prev == null) {
                listHeads[layer] = actor;
            }
            else {
                prev.nextActor = actor;
            }
            if (next != null) {
                next.prevActor = actor;
            }
            else {
                listTails[layer] = actor;
            }
        }
    }

    /**
     * Stores a command list with its source and priority at queueTail and advances the tail,
     * wrapping from slot 9 back to 0.
     */
    private void enqueue(final int[] commands, final Actor source, final int priority) {
        this.queueCmds[this.queueTail] = commands;
        this.queueTargets[this.queueTail] = source;
        this.queueDelays[this.queueTail] = priority;
        if (++this.queueTail == 10) {
            this.queueTail = 0;
        }
    }

    /**
     * Creates a type 6 feed item on layer 5. Until fed (bit 2 clear) it can be dragged, and bit 1
     * is cleared because handleInput accepts a press on it only then. fromX, toX and flyY are the
     * screen coordinates of the flight it makes after feeding, kept in startX, lastScreenX and
     * startY; 0x100000 holds its sprite on the current frame.
     */
    public static void createFlyer(final int x, final int y, final int fromX, final int toX, final int flyY) {
        final Actor created = obtain(6, 5, 0);
        lastCreated = created;
        created.flags &= ~0x40000;
        lastCreated.flags &= ~2;
        lastCreated.flags &= ~1;
        lastCreated.flags |= 0x100000;
        lastCreated.timer = 0;
        lastCreated.startX = fromX;
        lastCreated.startY = flyY;
        lastCreated.lastScreenX = toX;
        lastCreated.posX = x;
        lastCreated.posY = y;
        lastCreated.depth = 1000;
        lastCreated.timer = 0;
        lastCreated.attrs = new int[2];
        lastCreated.attrs[1] = 0;
        lastCreated.sprite = new Sprite(GameEngine.sprites[4], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite.setSequence(GameEngine.targetId, -1);
    }

    /**
     * Creates a type 10 spawn effect on layer 1 at the tile's position, with sprite, animation and
     * clip from row spawnType of table 3, columns 1 to 3, and pays rewards beside the character
     * GameEngine.sprites2[charIndex].
     */
    public static void createSpawner(final int charIndex, final int slot, final int spawnType, final int unused, final int tileX, final int tileY) {
        lastCreated = obtain(10, 1, 0);
        final int[] xy = Game.getTilePosition(tileX, tileY, 0);
        lastCreated.posX = xy[0];
        lastCreated.posY = xy[1];
        lastCreated.attrs = new int[7];
        lastCreated.attrs[1] = spawnType;
        lastCreated.attrs[2] = charIndex;
        lastCreated.attrs[3] = slot;
        lastCreated.attrs[4] = 0;
        lastCreated.attrs[5] = tileX;
        lastCreated.attrs[6] = tileY;
        lastCreated.depth = 0;
        lastCreated.timer = 0;
        final int spriteId = Game.getTableValue(3, spawnType, 1);
        final int anim = Game.getTableValue(3, spawnType, 2);
        final int clip = Game.getTableValue(3, spawnType, 3);
        lastCreated.sprite = new Sprite(GameEngine.sprites[spriteId], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite.setSequence(anim, 1);
        lastCreated.sprite.clipId = clip;
        // Column 14 is a flat amount paid as reward type 2 to the right of the character; column
        // 15 is a percentage of the tile's data[4] paid as type 3 to the left: data[4] 200 at 15
        // percent gives 30.
        final int coinReward = Game.getTableValue(3, spawnType, 14);
        final int percentReward = Game.getTableValue(3, spawnType, 15);
        final int percentAmount = Game.getTileNode(tileX, tileY, 0).children[0].data[4] * percentReward / 100;
        // nextInt() % 50 spans -49 to 49, so each horizontal offset is 21 to 119 pixels.
        final int offsetRight = GLLib.random.nextInt() % 50 + 70;
        final int offsetLeft = GLLib.random.nextInt() % 50 + 70;
        if (coinReward > 0) {
            createReward(1, 2, coinReward, offsetRight + GameEngine.sprites2[charIndex].posX, GameEngine.sprites2[charIndex].posY + 15, 1, tileX, tileY, slot, true, false);
        }
        if (percentReward > 0) {
            createReward(1, 3, percentAmount, GameEngine.sprites2[charIndex].posX - offsetLeft, GameEngine.sprites2[charIndex].posY + 15, 1, tileX, tileY, slot, true, false);
        }
        // The character returns to idle: reaction kind 0, an idle animation at priority 3, a new
        // idle delay of 5 to 20 seconds and rest animation 8.
        GameEngine.sprites2[charIndex].attrs[41] = 0;
        GameEngine.sprites2[charIndex].playAnim(idleAnims[GLLib.random(0, idleAnims.length)], 3);
        GameEngine.sprites2[charIndex].spawnTimer = GLLib.random(5000, 20000);
        GameEngine.sprites2[charIndex].setAnim(8);
        // The tile's data[5] is set to -10000 once the payout is made.
        Game.getTileNode(tileX, tileY, 0).children[0].data[5] = -10000;
    }

    /**
     * Offers a command list to the character. Lists are refused while bit 0x100 is set or when
     * commands is null.
     */
    private void queueScript(final int[] commands, final Actor source, final int priority) {
        if (commands != null && (this.flags & 0x100) == 0) {
            if (this.cmdIndex >= 0) {
                final int[] current = this.queueCmds[this.queueHead];
                boolean same;
                if (current.length == commands.length) {
                    int i = 0;
                    while (true) {
                        if (i >= current.length) {
                            same = true;
                            break;
                        }
                        if (current[i] != commands[i]) {
                            same = false;
                            break;
                        }
                        i++;
                    }
                }
                else {
                    same = false;
                }
                // A list equal element by element to the running one with the same source is
                // ignored, except one starting with opcode 11, whose pointer target has to be
                // taken again.
                if (same && this.queueTargets[this.queueHead] == source && commands[0] != 11) {
                    return;
                }
            }
            // In follow mode a request below the running priority is dropped; otherwise an entry
            // with no commands for the current target is queued ahead of the new list.
            if ((this.flags & 0x80) != 0) {
                if (priority < this.queueWait) {
                    return;
                }
                final int targetType = this.target.type;
                this.enqueue(null, this.target, this.queueWait);
            }
            else if (this.cmdIndex >= 0) {
                if (priority <= this.queueDelays[this.queueHead]) {
                    if (priority == this.queueDelays[this.queueHead]) {
                        this.enqueue(commands, source, priority);
                    }
                    return;
                }
                this.resetScript();
            }
            // startScript sets cmdIndex to 0 and raises bit 8, so the next type 1 update starts
            // executing the list at queueHead.
            this.enqueue(commands, source, priority);
            this.startScript();
        }
    }

    /**
     * Stops update, paint and input for a layer while keeping its actors linked.
     */
    static void disableLayer(final int which) {
        layerFlags[which] |= 2;
        layerFlags[which] |= 4;
        layerFlags[which] |= 1;
    }

    /**
     * Clears the three bits set by disableLayer.
     */
    static void enableLayer(final int which) {
        layerFlags[which] &= ~2;
        layerFlags[which] &= ~4;
        layerFlags[which] &= ~1;
    }

    /**
     * Runs one frame for each actor of a layer in list order; the actor's sprite advances by
     * GameEngine.frameTime unless bit 0x100000 is set, and then the branch for its type runs.
     */
    static void updateLayer(final int which) {
        if ((layerFlags[which] & 1) == 0) {
            Actor next;
            // next is read before the actor is handled because destroy unlinks it and nulls
            // nextActor; an actor destroyed inside its branch still finishes that branch for this
            // frame.
            for (Actor actor = listHeads[which]; actor != null; actor = next) {
                next = actor.nextActor;
                if (actor.sprite != null && (actor.flags & 0x100000) == 0) {
                    actor.sprite.advanceFrame(GameEngine.frameTime);
                }
                switch (actor.type) {
                    case -1:
                        actor.destroy();
                        break;
                    case 1:
                        // In view mode 1 an off-screen character is frozen entirely, scripts and
                        // timers included.
                        if (!Game.isOnScreen(actor.posX, actor.posY) && Game.getViewMode() == 1) {
                            break;
                        }
                        // Counts whole 40 ms steps in the time carried over before this frame is
                        // added: with 95 ms stored, two steps run and 15 ms remain, to which
                        // frameTime is then added.
                        actor.repeatCount = 0;
                        while (actor.tickAccum - 40 >= 0) {
                            actor.tickAccum -= 40;
                            actor.repeatCount++;
                        }
                        actor.tickAccum += GameEngine.frameTime;
                        actor.runScript();
                        // The countdown decreases each update while non-negative; the update on
                        // which it becomes 0 raises bit 0x10 for opcode 10.
                        if (actor.countdown >= 0) {
                            actor.countdown--;
                        }
                        if (actor.countdown == 0) {
                            actor.readyMask |= 0x10;
                        }
                        // Commands run in a loop while stepMask keeps bit 8; a command that must
                        // wait replaces it with 2, 4 or 0x10, and the list resumes only when
                        // readyMask shows that signal.
                        if (actor.cmdIndex >= 0 && (actor.stepMask & actor.readyMask) != 0) {
                            final int[] cmds = actor.queueCmds[actor.queueHead];
                            actor.queueWait = actor.queueDelays[actor.queueHead];
                            do {
                                // End of a list: the slot is freed and the next queued list
                                // starts, unless the queue is empty or opcode 16 paused the
                                // character, in which case cmdIndex becomes -1.
                                if (actor.cmdIndex >= cmds.length) {
                                    actor.queueCmds[actor.queueHead] = null;
                                    actor.queueTargets[actor.queueHead] = null;
                                    actor.queueWait = actor.queueDelays[actor.queueHead];
                                    actor.queueDelays[actor.queueHead] = -1;
                                    if (++actor.queueHead == 10) {
                                        actor.queueHead = 0;
                                    }
                                    if (actor.queueHead != actor.queueTail && !actor.paused) {
                                        actor.startScript();
                                        break;
                                    }
                                    actor.cmdIndex = -1;
                                    break;
                                }
                                final Actor source = actor.queueTargets[actor.queueHead];
                                actor.stepMask = 8;
                                // Operands follow their opcode and are read by pre-incrementing
                                // cmdIndex; the increment after the switch then moves to the next
                                // opcode.
                                switch (cmds[actor.cmdIndex]) {
                                    case 0: {
                                        // Opcode 0 walks toward the source: operand -1 aims at its
                                        // X, 0 at a point derived from the edge of its bounds
                                        // facing the character (screen bounds turned into world by
                                        // adding the camera), any other value at source X plus
                                        // that offset. It then waits for arrival (4).
                                        final int offset = cmds[++actor.cmdIndex];
                                        switch (offset) {
                                            case -1:
                                                actor.moveTo(source.posX);
                                                break;
                                            case 0: {
                                                final int[] out = new int[4];
                                                source.fillBounds(out);
                                                out[0] += Game.getCameraX();
                                                out[1] += Game.getCameraY();
                                                out[2] += Game.getCameraX();
                                                out[3] += Game.getCameraY();
                                                actor.moveTo((actor.posX < source.posX ? out[0] - actor.posX : out[2] - actor.posX) + source.posX);
                                                break;
                                            }
                                            default:
                                                actor.moveTo(offset + source.posX);
                                                break;
                                        }
                                        actor.stepMask = 4;
                                        break;
                                    }
                                    // Opcodes 1 and 2 set and clear bit 0x100, during which
                                    // queueScript refuses new lists.
                                    case 1:
                                        actor.flags |= 0x100;
                                        break;
                                    case 2:
                                        actor.flags &= ~0x100;
                                        break;
                                    // Opcode 3 reads an animation and a direction (0 faces right,
                                    // any other value left), switches to the animation and waits
                                    // for it to end (2).
                                    case 3: {
                                        final int animIdx = cmds[++actor.cmdIndex];
                                        if (cmds[++actor.cmdIndex] == 0) {
                                            actor.setDirection(false);
                                        }
                                        else {
                                            actor.setDirection(true);
                                        }
                                        actor.gotoAnim(animIdx, false);
                                        actor.stepMask = 2;
                                        break;
                                    }
                                    // Opcode 4 changes the rest animation through setAnim and
                                    // carries on at once.
                                    case 4:
                                        actor.setAnim(cmds[++actor.cmdIndex]);
                                        break;
                                    // Opcodes 5 and 6 set or clear the operand's flag bits;
                                    // setting 0x80 binds target to the list's source and clearing
                                    // it drops target.
                                    case 5:
                                        actor.flags |= cmds[++actor.cmdIndex];
                                        if ((actor.flags & 0x80) != 0) {
                                            actor.target = actor.queueTargets[actor.queueHead];
                                        }
                                        break;
                                    case 6:
                                        actor.flags &= ~cmds[++actor.cmdIndex];
                                        if ((actor.flags & 0x80) == 0) {
                                            actor.target = null;
                                        }
                                        break;
                                    // Opcodes 7 and 8 lock and unlock the head part's sequence
                                    // through setDriving.
                                    case 7:
                                        actor.setDriving(true);
                                        break;
                                    case 8:
                                        actor.setDriving(false);
                                        break;
                                    // Opcode 9 turns head and body toward the source without
                                    // moving.
                                    case 9:
                                        actor.aimHeadAt(source.posX, source.posY);
                                        actor.faceTarget(source.posX);
                                        break;
                                    // Opcode 10 waits the operand's number of updates (0x10).
                                    case 10:
                                        actor.countdown = cmds[++actor.cmdIndex];
                                        actor.stepMask = 16;
                                        break;
                                    // Opcode 11 walks to the world X under the pointer and opcode
                                    // 12 to an absolute X; both wait for arrival (4).
                                    case 11:
                                        actor.moveTo(Game.getPointerX() + Game.getCameraX());
                                        actor.stepMask = 4;
                                        break;
                                    case 12:
                                        actor.moveTo(cmds[++actor.cmdIndex]);
                                        actor.stepMask = 4;
                                        break;
                                    // Opcode 13 destroys the character, 14 moves the source's
                                    // sprite on one frame, 15 destroys the source, and 16 keeps
                                    // the next list from starting after this one.
                                    case 13:
                                        actor.destroy();
                                        break;
                                    case 14: {
                                        source.sprite.resetFrame(source.sprite.frameIndex + 1);
                                        break;
                                    }
                                    case 15:
                                        source.destroy();
                                        break;
                                    case 16:
                                        actor.paused = true;
                                        break;
                                    default:
                                        break;
                                }
                                // readyMask is cleared after every command so a wait cannot be
                                // satisfied by a signal raised before it began.
                                actor.cmdIndex++;
                                actor.readyMask = 0;
                            } while ((actor.stepMask & 8) != 0);
                        }
                        // attrs[37] is the motion state: 0 idle, 1 walking to timer, 2 fast walk
                        // to timer, 3 chasing target, 4 holding near target.
                        switch (actor.attrs[37]) {
                            case 0:
                                // When the idle delay runs out, a new one is drawn between 5 and
                                // 20 seconds times the idle scale, a scale of 0 counting as 1:
                                // scale 2 gives 10 to 40 seconds.
                                actor.spawnTimer -= GameEngine.frameTime;
                                if (actor.spawnTimer < 0) {
                                    int scale;
                                    if (Game.getIdleScale() == 0) {
                                        scale = 1;
                                    }
                                    else {
                                        scale = Game.getIdleScale();
                                    }
                                    actor.spawnTimer = GLLib.random(scale * 5000, scale * 20000);
                                    // attrs[41] chooses the reaction: 0 plays one of three sounds
                                    // and picks a rest and an idle animation, 1 and 2 switch to
                                    // rest animation 26 with an alert animation, and other values
                                    // do nothing.
                                    switch (actor.attrs[41]) {
                                        case 0: {
                                            switch (GLLib.random(0, 3)) {
                                                case 0:
                                                    Game.playSound(48, false);
                                                    break;
                                                case 1:
                                                    Game.playSound(49, false);
                                                    break;
                                                default:
                                                    Game.playSound(50, false);
                                                    break;
                                            }
                                            final int pick = GLLib.random(0, baseAnims.length);
                                            actor.setAnim(baseAnims[pick]);
                                            actor.playAnim(idleAnims[GLLib.random(0, idleAnims.length)], 1);
                                            break;
                                        }
                                        case 1:
                                            actor.setAnim(26);
                                            actor.playAnim(alertAnims[GLLib.random(0, alertAnims.length)], 1);
                                            break;
                                        case 2:
                                            actor.setAnim(26);
                                            actor.playAnim(alertAnims[GLLib.random(0, alertAnims.length)], 1);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 1:
                                // Walking moves the character only once the walk has reached its
                                // looping stage (scriptState 1). Arrival, when the position passes
                                // timer in the facing direction, requests animId; that plays the
                                // stop transition, whose end snaps posX to timer, returns to state
                                // 0 and raises readyMask bit 4.
                                if (actor.scriptState == 1) {
                                    if (actor.attrs[35] == 1 && actor.posX >= actor.timer || actor.attrs[35] == -1 && actor.posX <= actor.timer) {
                                        actor.gotoAnim(actor.animId, false);
                                        break;
                                    }
                                    // Each update moves frameTime * 9 / 32 pixels, capped by the
                                    // distance left so the walk never overshoots: 32 ms gives 9
                                    // pixels.
                                    actor.posX += Math.min(GameEngine.frameTime * 9 >> 5, Math.abs(actor.timer - actor.posX)) * actor.attrs[35];
                                    actor.updateScreenPos();
                                    actor.lastScreenX = actor.screenX;
                                }
                                break;
                            case 2: {
                                // The fast walk uses no transition: on arrival it returns to state
                                // 0, faces right, requests animId and raises bit 4 itself.
                                if (actor.attrs[35] == 1 && actor.posX >= actor.timer || actor.attrs[35] == -1 && actor.posX <= actor.timer) {
                                    actor.attrs[37] = 0;
                                    actor.setDirection(false);
                                    actor.gotoAnim(actor.animId, false);
                                    actor.readyMask |= 4;
                                    break;
                                }
                                // The step is 14 * frameTime / 32 pixels, 14 for a 32 ms frame,
                                // without a cap, so arrival is tested with >= and <= rather than
                                // equality.
                                actor.posX += actor.attrs[35] * 14 * GameEngine.frameTime >> 5;
                                actor.updateScreenPos();
                                actor.lastScreenX = actor.screenX;
                                break;
                            }
                            case 3: {
                                // Chasing: once the target is within reachX + 10 pixels the
                                // character plays animation 15 and holds (state 4); until then it
                                // turns toward the target every update and moves at the fast walk
                                // speed.
                                if (actor.posX + (actor.reachX + 10) >= actor.target.posX && actor.posX - (actor.reachX + 10) <= actor.target.posX) {
                                    actor.gotoAnim(15, false);
                                    actor.attrs[37] = 4;
                                    break;
                                }
                                actor.faceTarget(actor.target.posX);
                                actor.aimHeadAt(actor.target.posX, actor.target.posY);
                                actor.posX += actor.attrs[35] * 14 * GameEngine.frameTime >> 5;
                                actor.updateScreenPos();
                                actor.lastScreenX = actor.screenX;
                                break;
                            }
                            case 4:
                                // Holding: the head keeps following the target, and when the
                                // target gets more than reachY + 10 pixels away the chase resumes
                                // with animation 16.
                                actor.aimHeadAt(actor.target.posX, actor.target.posY);
                                if (actor.posX + (actor.reachY + 10) >= actor.target.posX && actor.posX - (actor.reachY + 10) <= actor.target.posX) {
                                    break;
                                }
                                actor.attrs[37] = 3;
                                actor.faceTarget(actor.target.posX);
                                actor.gotoAnim(16, false);
                                break;
                            default:
                                break;
                        }
                        actor.updateScreenPos();
                        break;
                    case 2: {
                        // An animated effect marked remove-on-finish ends with its sequence;
                        // otherwise a positive lifetime ends it once timer passes it.
                        if (actor.attrs[3] > 0 && actor.attrs[7] > 0) {
                            if (actor.sprite.isSequenceDone()) {
                                actor.destroy();
                            }
                        }
                        else if (actor.attrs[4] > 0) {
                            actor.timer += GameEngine.frameTime;
                            if (actor.timer > actor.attrs[4]) {
                                actor.destroy();
                            }
                        }
                        // Camera-following effects recompute their screen position each update and
                        // add their fixed offset.
                        if (actor.attrs[8] != 0) {
                            actor.updateScreenPos();
                            actor.screenX += actor.dragOffsetX;
                            actor.screenY += actor.dragOffsetY;
                        }
                        if (actor.attrs[3] > 0) {
                            actor.sprite.posX = actor.screenX;
                            actor.sprite.posY = actor.screenY;
                        }
                        // The blink value runs linearly from attrs[10] to 100: start 20, duration
                        // 1000 ms and 500 ms elapsed give 20 + 80 * 500 / 1000 = 60. After the
                        // duration both attrs[11] and attrs[9] become -1 and blinking stops.
                        if (actor.attrs[9] > 0) {
                            actor.attrs[11] = actor.attrs[10] + (100 - actor.attrs[10]) * actor.startX / actor.attrs[9];
                            actor.startX += GameEngine.frameTime;
                            if (actor.startX > actor.attrs[9]) {
                                actor.attrs[11] = -1;
                                actor.attrs[9] = -1;
                            }
                        }
                        break;
                    }
                    case 3:
                        // Unless attrs[0] is 1 the three scenery layers scroll with the camera and
                        // the player sprite is placed 740 pixels right of layer 0's origin.
                        if (actor.attrs[0] != 1) {
                            Game.scrollLayer(0, GameEngine.cameraX, GameEngine.cameraY);
                            Game.scrollLayer(1, GameEngine.cameraX, GameEngine.cameraY);
                            Game.scrollLayer(2, GameEngine.cameraX, GameEngine.cameraY);
                        }
                        Game.updateLayer(0);
                        Game.updateLayer(1);
                        Game.updateLayer(2);
                        if (actor.attrs[0] != 1) {
                            // The player sprite's height comes from layer 1 plus
                            // GameEngine.layerOffsets[1][7].
                            GameEngine.playerSprite.posX = Game.getLayerX(0, -GameEngine.cameraX) + 740;
                            GameEngine.playerSprite.posY = Game.getLayerY(1, -GameEngine.cameraY) + GameEngine.layerOffsets[1][7];
                        }
                        GameEngine.playerSprite.advanceFrame(GameEngine.frameTime);
                        break;
                    case 4: {
                        // One-shot effects unlink themselves when their sequence ends.
                        if (actor.sprite.isSequenceDone()) {
                            actor.destroy();
                        }
                        actor.updateScreenPos();
                        actor.sprite.posX = actor.screenX;
                        actor.sprite.posY = actor.screenY;
                        break;
                    }
                    case 5: {
                        // While dragged (0x40000) the item follows the pointer plus its grip
                        // offset, kept 20 pixels inside the view and below the top quarter of the
                        // screen: with height 480 and camera 0 its Y is at least 140.
                        if ((actor.flags & 0x40000) != 0) {
                            if (Game.isPointerReleased()) {
                                actor.flags &= ~0x40000;
                            }
                            else {
                                // GameEngine.activeSprite, when set, is destroyed on every
                                // dragging update.
                                if (GameEngine.activeSprite != null) {
                                    GameEngine.activeSprite.destroy();
                                }
                                actor.posX = Game.getPointerX() + Game.getCameraX() + actor.dragOffsetX;
                                actor.posY = Game.getPointerY() + Game.getCameraY() + actor.dragOffsetY;
                                if (actor.posX > Game.getScreenWidth() + Game.getCameraX() - 20) {
                                    actor.posX = Game.getScreenWidth() + Game.getCameraX() - 20;
                                }
                                if (actor.posY > Game.getScreenHeight() + Game.getCameraY() - 20) {
                                    actor.posY = Game.getScreenHeight() + Game.getCameraY() - 20;
                                }
                                if (actor.posX < Game.getCameraX() + 0 + 20) {
                                    actor.posX = Game.getCameraX() + 0 + 20;
                                }
                                if (actor.posY < (Game.getScreenHeight() >> 2) + Game.getCameraY() + 20) {
                                    actor.posY = (Game.getScreenHeight() >> 2) + Game.getCameraY() + 20;
                                }
                                actor.timer += GameEngine.frameTime;
                                // The first time the dragged item is over the character's body or
                                // face, onItemApplied runs once (bit 2 records that), bit 1 marks
                                // the item as on the character and the character takes rest
                                // animation 20.
                                if ((actor.flags & 1) == 0) {
                                    if (GameEngine.canvas.hitTest(Game.getPointerX(), Game.getPointerY()) >= 0) {
                                        if ((actor.flags & 2) == 0) {
                                            Game.onItemApplied(actor);
                                            actor.flags |= 2;
                                        }
                                        actor.flags |= 1;
                                        GameEngine.canvas.setAnim(20);
                                    }
                                }
                                else if (GameEngine.canvas.hitTestParts(Game.getPointerX(), Game.getPointerY(), 40) >= 0) {
                                    long amount = (long) (Game.getPointerSpeedX() * Game.getPointerSpeedX() + Game.getPointerSpeedY() * Game.getPointerSpeedY()) * GameEngine.frameTime / 1000L;
                                    if (amount > 200L) {
                                        amount = 200L;
                                    }
                                    actor.attrs[0] = (int) (amount + actor.attrs[0]);
                                    if (actor.attrs[0] >= 5000) {
                                        actor.attrs[0] = 5000;
                                        Game.onScrubFinished();
                                    }
                                    // Every half second of rubbing spawns a one-shot effect (type
                                    // 4 on layer 5) from sprite set 125, sequence cameraOffset
                                    // played three times, with sound 38 or 39.
                                    if (actor.timer > 500) {
                                        final int spawnX = actor.posX;
                                        final int spawnY = actor.posY;
                                        (lastCreated = allocate(4, 5)).posX = spawnX;
                                        lastCreated.posY = spawnY;
                                        lastCreated.depth = 0;
                                        lastCreated.timer = 0;
                                        lastCreated.sprite = new Sprite(GameEngine.sprites[125], lastCreated.posX, lastCreated.posY);
                                        lastCreated.sprite.setSequence(GameEngine.cameraOffset + 0, 3);
                                        if (GameEngine.cameraOffset == 0) {
                                            Game.playSound(38, false);
                                        }
                                        else {
                                            Game.playSound(39, false);
                                        }
                                        actor.timer = 0;
                                    }
                                }
                                else if ((actor.flags & 1) == 1) {
                                    actor.flags &= ~1;
                                    GameEngine.canvas.setAnim(8);
                                }
                            }
                        }
                        actor.updateScreenPos();
                        actor.sprite.posX = actor.screenX;
                        actor.sprite.posY = actor.screenY;
                        break;
                    }
                    case 6: {
                        // Bit 2 clear means the feed item has not been given yet and can be
                        // dragged.
                        if ((actor.flags & 2) == 0) {
                            if ((actor.flags & 0x40000) != 0) {
                                if (Game.isPointerReleased()) {
                                    actor.flags &= ~0x40000;
                                    // Dropped on the character: a type 2 effect is built in place
                                    // with the fields createActor would set (animated,
                                    // camera-following, no lifetime, no blink) 30 pixels below the
                                    // character's position, onItemFed runs and bit 2 is set.
                                    if (GameEngine.canvas.hitTest(Game.getPointerX(), Game.getPointerY()) >= 0) {
                                        final int spawnX = GameEngine.canvas.posX;
                                        final int spawnY = GameEngine.canvas.posY + 30;
                                        final int spawnAnim = GameEngine.targetId;
                                        final Actor effect = allocateEffect(4);
                                        lastCreated = effect;
                                        effect.flags |= 0x100000;
                                        lastCreated.posX = spawnX;
                                        lastCreated.posY = spawnY;
                                        lastCreated.depth = 0;
                                        lastCreated.timer = 0;
                                        lastCreated.startX = 0;
                                        lastCreated.attrs = new int[12];
                                        lastCreated.attrs[2] = 0;
                                        lastCreated.attrs[1] = spawnAnim;
                                        lastCreated.attrs[0] = 4;
                                        lastCreated.attrs[3] = 1;
                                        lastCreated.attrs[4] = -1;
                                        lastCreated.attrs[5] = 1;
                                        lastCreated.attrs[6] = 0;
                                        lastCreated.attrs[7] = 0;
                                        lastCreated.attrs[8] = 1;
                                        if (lastCreated.attrs[3] > 0) {
                                            lastCreated.sprite = new Sprite(GameEngine.sprites[4], lastCreated.posX, lastCreated.posY);
                                            lastCreated.sprite.setSequence(spawnAnim, -1);
                                        }
                                        lastCreated.dragOffsetX = 0;
                                        lastCreated.dragOffsetY = 0;
                                        lastCreated.screenX = lastCreated.posX;
                                        lastCreated.screenY = lastCreated.posY;
                                        lastCreated.screenX += lastCreated.dragOffsetX;
                                        lastCreated.screenY += lastCreated.dragOffsetY;
                                        lastCreated.attrs[9] = -1;
                                        lastCreated.attrs[10] = -1;
                                        lastCreated.attrs[11] = -1;
                                        final Actor spawned = lastCreated;
                                        Game.onItemFed(actor);
                                        actor.flags |= 2;
                                        // pickupScript runs at priority 3 with the new effect as
                                        // source, so its frame steps and final destroy act on that
                                        // effect.
                                        GameEngine.canvas.queueScript(pickupScript[0], spawned, 3);
                                    }
                                }
                                else {
                                    if (GameEngine.activeSprite != null) {
                                        GameEngine.activeSprite.destroy();
                                    }
                                    actor.posX = Game.getPointerX() + Game.getCameraX() + actor.dragOffsetX;
                                    actor.posY = Game.getPointerY() + Game.getCameraY() + actor.dragOffsetY;
                                    if (actor.posX > Game.getScreenWidth() + Game.getCameraX() - 20) {
                                        actor.posX = Game.getScreenWidth() + Game.getCameraX() - 20;
                                    }
                                    if (actor.posY > Game.getScreenHeight() + Game.getCameraY() - 20) {
                                        actor.posY = Game.getScreenHeight() + Game.getCameraY() - 20;
                                    }
                                    if (actor.posX < Game.getCameraX() + 0 + 20) {
                                        actor.posX = Game.getCameraX() + 0 + 20;
                                    }
                                    if (actor.posY < (Game.getScreenHeight() >> 2) + Game.getCameraY() + 20) {
                                        actor.posY = (Game.getScreenHeight() >> 2) + Game.getCameraY() + 20;
                                    }
                                }
                            }
                        }
                        else if (actor.timer < 3000) {
                            actor.timer += GameEngine.frameTime;
                            final int fromX = actor.startX + Game.getCameraX();
                            final int fromY = actor.startY;
                            final int toX = actor.lastScreenX + Game.getCameraX();
                            final int toY = actor.startY;
                            // Progress is in 1/256 steps: 1500 ms gives 128 and puts the item
                            // halfway, the added 128 rounding the shift.
                            final int progress = (actor.timer << 8) / 3000;
                            actor.posX = fromX + ((toX - fromX) * progress + 128 >> 8);
                            actor.posY = ((toY - fromY) * progress + 128 >> 8) + fromY;
                        }
                        else {
                            actor.destroy();
                        }
                        actor.updateScreenPos();
                        actor.sprite.posX = actor.screenX;
                        actor.sprite.posY = actor.screenY;
                        break;
                    }
                    case 7:
                        // Pickups end their handling with continue rather than break; both move on
                        // to the next actor.
                        switch (actor.params[9]) {
                            case 0: {
                                // Phase 0 counts down params[8]; running out, or drifting fully
                                // off screen, starts the flight (phase 1).
                                if (actor.params[8] > 0) {
                                    actor.params[8] -= GameEngine.frameTime;
                                }
                                else {
                                    actor.setRewardPhase(1);
                                }
                                actor.updateScreenPos();
                                actor.fillBounds(actor.bounds);
                                final int left = actor.bounds[0];
                                final int top = actor.bounds[1];
                                final int right = actor.bounds[2];
                                final int bottom = actor.bounds[3];
                                final int width = Game.getScreenWidth();
                                final int height = Game.getScreenHeight();
                                // Off screen means the bounds miss the screen rectangle: a left
                                // edge of 900 on an 800 wide screen counts as off screen.
                                final boolean visible = !(width < left || right < 0 || height < top || bottom < 0);
                                if (!visible) {
                                    actor.setRewardPhase(1);
                                }
                                continue;
                            }
                            case 1: {
                                // The flight takes 800 ms, with progress in 1/256 steps: 400 ms
                                // left gives (400 << 8) / 800 = 128. At 256 the pickup pays out
                                // and unlinks, and the final point is still computed.
                                actor.params[8] -= GameEngine.frameTime;
                                int progress = (800 - actor.params[8] << 8) / 800;
                                if (progress >= 256) {
                                    progress = 256;
                                    actor.setRewardPhase(2);
                                }
                                // params[2..7] are the start, control and end points; the result
                                // is read back from GLLib.bezierOutA and GLLib.bezierOutB.
                                GLLib.quadBezier(actor.params[2], actor.params[3], actor.params[4], actor.params[5], actor.params[6], actor.params[7], progress);
                                actor.screenX = GLLib.bezierOutA;
                                actor.screenY = GLLib.bezierOutB;
                                continue;
                            }
                            default:
                                continue;
                        }
                    case 8: {
                        // Tile items follow the camera each update.
                        actor.updateScreenPos();
                        actor.sprite.posX = actor.screenX;
                        actor.sprite.posY = actor.screenY;
                        break;
                    }
                    case 9: {
                        // When a phase 3 collectible's animation ends, a coin pickup (amount from
                        // table 5 column 14, 10 seconds) is created and the characters on this
                        // tile and the tile below are released: busy flag and reaction kind reset,
                        // rest animation 34, moved back to their tile positions, tile data[5]
                        // cleared, with effects at both old and new spots. The collectible then
                        // returns to phase 1.
                        switch (actor.attrs[5]) {
                            case 3:
                                if (actor.sprite.isSequenceDone()) {
                                    createTimedSprite(1, 0, Game.getTableValue(5, actor.attrs[2], 14), actor.posX, actor.posY, 10000, 0, true, false);
                                    final ChunkNode first = Game.getTileNode(actor.attrs[3], actor.attrs[4], 0).children[0];
                                    final ChunkNode second = Game.getTileNode(actor.attrs[3], actor.attrs[4] + 1, 0).children[0];
                                    final int[] xy = Game.getTilePosition(actor.attrs[3], actor.attrs[4], 0);
                                    final int[] xy2 = Game.getTilePosition(actor.attrs[3], actor.attrs[4] + 1, 0);
                                    final int firstIdx = first.data[2];
                                    final int secondIdx = second.data[2];
                                    final Actor firstChar = GameEngine.sprites2[firstIdx];
                                    final Actor secondChar = GameEngine.sprites2[secondIdx];
                                    firstChar.attrs[43] = 0;
                                    secondChar.attrs[43] = 0;
                                    createActorDefaults(firstChar.posX, firstChar.posY, 10, 136, 5, true, 0, 0, 0, false, -1, -1, false, true, 1);
                                    createActorDefaults(secondChar.posX, secondChar.posY, 10, 136, 5, true, 0, 0, 0, false, -1, -1, false, true, 1);
                                    firstChar.attrs[41] = 0;
                                    secondChar.attrs[41] = 0;
                                    firstChar.setAnim(34);
                                    secondChar.setAnim(34);
                                    firstChar.posX = xy[0];
                                    firstChar.posY = xy[1];
                                    secondChar.posX = xy2[0];
                                    secondChar.posY = xy2[1];
                                    first.data[5] = 0;
                                    second.data[5] = 0;
                                    createActorDefaults(firstChar.posX, firstChar.posY, 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
                                    createActorDefaults(secondChar.posX, secondChar.posY, 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
                                    actor.setPhase(1);
                                }
                                break;
                            default:
                                break;
                        }
                        actor.updateScreenPos();
                        actor.sprite.posX = actor.screenX;
                        actor.sprite.posY = actor.screenY;
                        // sprite2 runs at half speed and is drawn 40 pixels above the collectible.
                        actor.sprite2.advanceFrame(GameEngine.frameTime >> 1);
                        actor.sprite2.posX = actor.screenX;
                        actor.sprite2.posY = actor.screenY - 40;
                        break;
                    }
                    case 10: {
                        actor.updateScreenPos();
                        actor.sprite.posX = actor.screenX;
                        actor.sprite.posY = actor.screenY;
                        // A spawn effect in state 0 unlinks itself when its sequence ends.
                        switch (actor.attrs[4]) {
                            case 0:
                                if (actor.sprite.isSequenceDone()) {
                                    actor.destroy();
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    case 11:
                        actor.updateWearable();
                        break;
                    case 12:
                        // Throw minigame, stage bit 1: the item is dragged toward the character
                        // like other items. Releasing it over the body or face calls onItemThrown,
                        // starts the carry stage (bit 8) with a looping sound and sends the
                        // character walking to x 50.
                        if ((actor.flags & 1) != 0) {
                            if ((actor.flags & 0x40000) != 0) {
                                if (Game.isPointerReleased()) {
                                    actor.flags &= ~0x40000;
                                    if (GameEngine.canvas.hitTest(Game.getPointerX(), Game.getPointerY()) >= 0) {
                                        Game.onItemThrown(actor);
                                        actor.flags &= ~1;
                                        actor.flags |= 8;
                                        Game.playSound(62, true);
                                        GameEngine.canvas.moveTo(50);
                                        // destroy resets poolIndex to -1, which lets
                                        // insertIntoLayer link the item into layer 4 at its
                                        // current sortDepth.
                                        actor.destroy();
                                        insertIntoLayer(actor, 4);
                                    }
                                    break;
                                }
                                if (GameEngine.activeSprite != null) {
                                    GameEngine.activeSprite.destroy();
                                }
                                actor.posX = Game.getPointerX() + Game.getCameraX() + actor.dragOffsetX;
                                actor.posY = Game.getPointerY() + Game.getCameraY() + actor.dragOffsetY;
                                if (actor.posX > Game.getScreenWidth() + Game.getCameraX() - 20) {
                                    actor.posX = Game.getScreenWidth() + Game.getCameraX() - 20;
                                }
                                if (actor.posY > Game.getScreenHeight() + Game.getCameraY() - 20) {
                                    actor.posY = Game.getScreenHeight() + Game.getCameraY() - 20;
                                }
                                if (actor.posX < Game.getCameraX() + 0 + 20) {
                                    actor.posX = Game.getCameraX() + 0 + 20;
                                }
                                if (actor.posY < (Game.getScreenHeight() >> 2) + Game.getCameraY() + 20) {
                                    actor.posY = (Game.getScreenHeight() >> 2) + Game.getCameraY() + 20;
                                }
                            }
                            break;
                        }
                        // Carry stage: the camera follows the character, and the item sits at the
                        // hand part (slot 14) shifted 20 left and 20 down, plus 35 pixels higher
                        // for character kind 19.
                        if ((actor.flags & 8) != 0) {
                            Game.followCamera(GameEngine.canvas.posX, GameEngine.canvas.posY);
                            final int handPart = GameEngine.canvas.partIndex[14];
                            actor.posX = GameEngine.canvas.parts[handPart].posX + Game.getCameraX();
                            actor.posY = GameEngine.canvas.parts[handPart].posY + Game.getCameraY();
                            switch (GameEngine.canvas.kind) {
                                case 19:
                                    actor.posX = actor.posX;
                                    actor.posY -= 35;
                                    break;
                                default:
                                    break;
                            }
                            actor.posX -= 20;
                            actor.posY += 20;
                            // When the character reaches x 50 the aiming stage (bit 4) begins: the
                            // item moves 250 right and 150 up, and the anchor effect in
                            // GameEngine.activeSprite and its companion in actors[5] are created
                            // the first time, or resumed and moved there afterwards.
                            if (GameEngine.canvas.posX <= 50) {
                                actor.flags &= ~8;
                                actor.flags |= 4;
                                Game.setThrowPhase(0);
                                actor.posX += 250;
                                actor.posY -= 150;
                                if (GameEngine.actors[5] == null) {
                                    GameEngine.activeSprite = createActorDefaults(actor.posX, actor.posY, 10, 136, 50, true, 3, 0, 0, false, -1, -1, false, true, -1);
                                    GameEngine.actors[5] = createActorDefaults(actor.posX, actor.posY, 10, 136, 243, false, 3, 0, 0, false, -1, -1, false, false, -1);
                                    break;
                                }
                                GameEngine.activeSprite.setSuspended(false);
                                GameEngine.actors[5].setSuspended(false);
                                GameEngine.activeSprite.posX = actor.posX;
                                GameEngine.activeSprite.posY = actor.posY;
                                GameEngine.actors[5].posX = actor.posX;
                                GameEngine.actors[5].posY = actor.posY;
                            }
                            break;
                        }
                        // Aiming stage: the item is pulled back from the anchor, and sound 62
                        // stops.
                        if ((actor.flags & 4) != 0) {
                            Game.stopSound(62);
                            Game.resetPointerState();
                            if ((actor.flags & 0x40000) != 0) {
                                // Releasing exactly on the anchor throws nothing and sets minigame
                                // state 2. Otherwise the anchor, its companion and the four
                                // trajectory markers are suspended, bit 2 starts the flight, and
                                // the character chases the item with catch zone 20 and release
                                // distance 210.
                                if (Game.isPointerReleased()) {
                                    actor.flags &= ~0x40000;
                                    if (actor.posX == GameEngine.activeSprite.posX && actor.posY == GameEngine.activeSprite.posY) {
                                        Game.setMinigameState(2);
                                        break;
                                    }
                                    GameEngine.activeSprite.setSuspended(true);
                                    GameEngine.actors[5].setSuspended(true);
                                    actor.flags &= ~4;
                                    actor.flags |= 2;
                                    if (GameEngine.cameraOffset == 0) {
                                        Game.playSound(55, false);
                                    }
                                    else {
                                        Game.playSound(56, false);
                                    }
                                    GameEngine.actors[1].setSuspended(true);
                                    GameEngine.actors[2].setSuspended(true);
                                    GameEngine.actors[3].setSuspended(true);
                                    GameEngine.actors[4].setSuspended(true);
                                    // Launch velocity points opposite the pull, 3 times its size
                                    // in X and 4 times in Y: pulled 50 left and 40 down gives 150
                                    // and -160.
                                    actor.startX = (GameEngine.activeSprite.posX - actor.posX) * 3;
                                    actor.startY = GameEngine.activeSprite.posY - actor.posY << 2;
                                    final Actor player = GameEngine.canvas;
                                    player.reachX = 10;
                                    player.reachY = 200;
                                    player.target = actor;
                                    player.attrs[37] = 3;
                                    player.faceTarget(player.target.posX);
                                    player.gotoAnim(16, false);
                                    actor.flags &= ~0x100000;
                                    actor.timer = 0;
                                    break;
                                }
                                // The pull is limited to 200 pixels: when the squared distance
                                // reaches 40000 the item is placed on the 200 pixel circle in the
                                // same direction using sine values scaled by 256.
                                final int dx = Game.getPointerX() + Game.getCameraX() + actor.dragOffsetX - GameEngine.activeSprite.posX;
                                final int dy = Game.getPointerY() + Game.getCameraY() + actor.dragOffsetY - GameEngine.activeSprite.posY;
                                final int distSq = dx * dx + dy * dy;
                                final int angle = GLLib.w(dx, dy);
                                if (distSq >= 40000) {
                                    actor.posX = (GLLib.sin(GLLib.quarterTurn - angle) * 200 + 128 >> 8) + GameEngine.activeSprite.posX;
                                    actor.posY = (GLLib.sin(angle) * 200 + 128 >> 8) + GameEngine.activeSprite.posY;
                                }
                                else {
                                    actor.posX = dx + GameEngine.activeSprite.posX;
                                    actor.posY = GameEngine.activeSprite.posY + dy;
                                }
                                // The item is also kept at or left of the anchor and at or below
                                // it.
                                if (actor.posX > GameEngine.activeSprite.posX) {
                                    actor.posX = GameEngine.activeSprite.posX;
                                }
                                if (actor.posY < GameEngine.activeSprite.posY) {
                                    actor.posY = GameEngine.activeSprite.posY;
                                }
                                final int dx2 = actor.posX - GameEngine.activeSprite.posX;
                                final int dy2 = actor.posY - GameEngine.activeSprite.posY;
                                // With no pull the four markers sit on the anchor; otherwise they
                                // lie opposite the pull at the full, three quarter, half and
                                // quarter distance, 200, 150, 100 and 50 pixels for a 200 pixel
                                // pull.
                                if (dx2 == 0 && dy2 == 0) {
                                    GameEngine.actors[1].posX = GameEngine.activeSprite.posX;
                                    GameEngine.actors[1].posY = GameEngine.activeSprite.posY;
                                    GameEngine.actors[2].posX = GameEngine.activeSprite.posX;
                                    GameEngine.actors[2].posY = GameEngine.activeSprite.posY;
                                    GameEngine.actors[3].posX = GameEngine.activeSprite.posX;
                                    GameEngine.actors[3].posY = GameEngine.activeSprite.posY;
                                    GameEngine.actors[4].posX = GameEngine.activeSprite.posX;
                                    GameEngine.actors[4].posY = GameEngine.activeSprite.posY;
                                    break;
                                }
                                final int angle2 = GLLib.w(dx2, dy2);
                                // dist comes from the unclamped squared distance, so it is capped
                                // at 200 here as well.
                                int dist = GLLib.sqrt(distSq);
                                if (dist > 200) {
                                    dist = 200;
                                }
                                final int c = GLLib.sin(GLLib.quarterTurn - angle2);
                                final int s = GLLib.sin(angle2);
                                GameEngine.actors[1].posX = -(dist * c + 128 >> 8) + GameEngine.activeSprite.posX;
                                GameEngine.actors[1].posY = -(dist * s + 128 >> 8) + GameEngine.activeSprite.posY;
                                GameEngine.actors[2].posX = -(((dist >> 1) + (dist >> 2)) * c + 128 >> 8) + GameEngine.activeSprite.posX;
                                GameEngine.actors[2].posY = -(((dist >> 1) + (dist >> 2)) * s + 128 >> 8) + GameEngine.activeSprite.posY;
                                GameEngine.actors[3].posX = -((dist >> 1) * c + 128 >> 8) + GameEngine.activeSprite.posX;
                                GameEngine.actors[3].posY = -((dist >> 1) * s + 128 >> 8) + GameEngine.activeSprite.posY;
                                GameEngine.actors[4].posX = -(c * (dist >> 2) + 128 >> 8) + GameEngine.activeSprite.posX;
                                GameEngine.actors[4].posY = -((dist >> 2) * s + 128 >> 8) + GameEngine.activeSprite.posY;
                            }
                            break;
                        }
                        // Flight: the time step is frameTime in 1/256 seconds, 10 for 40 ms. X
                        // velocity stays constant, Y velocity grows by the step each update as
                        // gravity, and each move is velocity times step over 256, rounded: X
                        // velocity 300 with step 10 moves 12 pixels.
                        if ((actor.flags & 2) != 0) {
                            actor.posX += actor.startX * ((GameEngine.frameTime << 8) / 1000) + 128 >> 8;
                            actor.startY += (GameEngine.frameTime << 8) / 1000 * 1;
                            actor.posY += actor.startY * ((GameEngine.frameTime << 8) / 1000) + 128 >> 8;
                            // The item lands at y 430 only after bit 0x20 shows it has been at or
                            // above that line, so a launch starting below it is not stopped at
                            // once. Landing freezes the sprite, shows sprite2 (bit 0x10) and uses
                            // one throw from attrs[2].
                            if (actor.posY >= 430 && (actor.flags & 0x20) != 0) {
                                Game.playSound(53, false);
                                actor.flags &= ~2;
                                actor.flags |= 0x10;
                                actor.flags |= 0x100000;
                                actor.timer = 0;
                                actor.posY = 430;
                                actor.attrs[2]--;
                            }
                            else if (actor.posY <= 430 && (actor.flags & 0x20) == 0) {
                                actor.flags |= 0x20;
                            }
                            Game.followCamera(actor.posX, actor.posY);
                            break;
                        }
                        // Landed: once the character holds near the item (state 4) it stands on
                        // the item's X, and after 2000 ms the next throw starts in the carry stage
                        // if throws remain; otherwise the character returns to idle and
                        // onThrowGameFinished runs.
                        if ((actor.flags & 0x10) != 0) {
                            actor.sprite2.advanceFrame(GameEngine.frameTime);
                            if (GameEngine.canvas.attrs[37] == 4) {
                                GameEngine.canvas.posX = actor.posX;
                                actor.timer += GameEngine.frameTime;
                                if (actor.timer >= 2000) {
                                    if (actor.attrs[2] > 0) {
                                        actor.sprite2.setSequence(3, 2);
                                        actor.flags &= ~0x10;
                                        actor.flags |= 8;
                                        Game.playSound(62, true);
                                        GameEngine.canvas.moveTo(50);
                                        break;
                                    }
                                    GameEngine.canvas.attrs[37] = 0;
                                    Game.onThrowGameFinished();
                                    actor.flags &= ~0x10;
                                }
                            }
                        }
                        break;
                    case 13: {
                        // A marker is collected when actors[0] is within 40 pixels on both axes;
                        // kind 0 counts in actors[0].attrs[0] and kind 1 in attrs[1]. The marker
                        // is unlinked before scoring but still finishes this update.
                        if (GameEngine.actors != null && GameEngine.actors[0].posX >= actor.posX - 40 && GameEngine.actors[0].posX <= actor.posX + 40
                                && GameEngine.actors[0].posY >= actor.posY - 40 && GameEngine.actors[0].posY <= actor.posY + 40) {
                            actor.destroy();
                            switch (actor.attrs[0]) {
                                case 0:
                                    Game.playSound(52, false);
                                    GLLib.debugLog("------------FX_FRISBEE_COIN");
                                    GameEngine.actors[0].attrs[0]++;
                                    break;
                                case 1:
                                    Game.playSound(20, false);
                                    GLLib.debugLog("------------FX_COIN_CLICK");
                                    GameEngine.actors[0].attrs[1]++;
                                    break;
                                default:
                                    break;
                            }
                        }
                        actor.updateScreenPos();
                        actor.sprite.posX = actor.screenX;
                        actor.sprite.posY = actor.screenY;
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Draws one layer in list order, so later entries (greater depth) appear on top; actors with
     * bit 0x20000 are skipped, though they are still updated.
     */
    static void paintLayer(final int which) {
        if ((layerFlags[which] & 4) == 0) {
            for (Actor a = listHeads[which]; a != null; a = a.nextActor) {
                if ((a.flags & 0x20000) == 0) {
                    switch (a.type) {
                        case 1: {
                            // Off-screen characters in view mode 1 and characters without an
                            // animation are not drawn.
                            if (!Game.isOnScreen(a.posX, a.posY) && Game.getViewMode() == 1 || a.currentAnim == -1) {
                                break;
                            }
                            // Bit 0x200 draws frame 68 of sprite set 136 20 pixels below the
                            // character before its parts.
                            if ((a.flags & 0x200) != 0) {
                                GameEngine.sprites[136].drawFrame(GLLib.graphics, 68, a.screenX, a.screenY + 20, 0);
                            }
                            for (int k = 0; k < a.partCount; k++) {
                                final Sprite part = a.parts[k];
                                final int[] state = a.frameData[k + 1];
                                // Parts sit at the character's screen position plus their offsets;
                                // a part is skipped when flag 0x800000 is set or its sequence
                                // count is zero, the count read from paletteSlots[0] when format
                                // bit 0x40000000 is set and from paletteCount otherwise.
                                part.posX = a.screenX + state[7];
                                part.posY = state[8] + a.screenY;
                                if ((part.flags & 0x800000) == 0) {
                                    final SpriteMap map = part.sequence;
                                    if (((map.formatFlags & 0x40000000) != 0 ? map.paletteSlots[0] : map.paletteCount) > 0) {
                                        part.paint();
                                    }
                                }
                            }
                            // attrs[42] selects a row of table 4 for the held item: column 15
                            // equal to 1 attaches it to the head part (slot 6) at its first point
                            // pair, otherwise to the face part (slot 1) at the second pair. View
                            // mode 1 draws sprite set and frame from columns 1 and 2, other modes
                            // from columns 16 and 17.
                            final int aim = a.attrs[42];
                            if (aim >= 0) {
                                int partSlot;
                                if (Game.getTableValue(4, aim, 15) == 1) {
                                    partSlot = a.partIndex[6];
                                }
                                else {
                                    partSlot = a.partIndex[1];
                                }
                                int[] rect;
                                if (partSlot >= 0) {
                                    final Sprite part = a.parts[partSlot];
                                    rect = part.sequence.getPartPoints(part.sequenceIndex, part.frameIndex, null, 0, -1);
                                }
                                else {
                                    rect = null;
                                }
                                int offsetY;
                                int offsetX;
                                if (Game.getTableValue(4, aim, 15) == 1) {
                                    offsetX = rect[0];
                                    offsetY = rect[1];
                                }
                                else {
                                    offsetX = rect[2];
                                    offsetY = rect[3];
                                }
                                final int[] state = a.frameData[partSlot + 1];
                                if (Game.getViewMode() == 1) {
                                    GameEngine.sprites[Game.getTableValue(4, aim, 1)]
                                            .drawFrame(GLLib.graphics, Game.getTableValue(4, aim, 2), offsetX + a.screenX + state[7], offsetY + a.screenY + state[8], 0);
                                    break;
                                }
                                GameEngine.sprites[Game.getTableValue(4, aim, 16)]
                                        .drawFrame(GLLib.graphics, Game.getTableValue(4, aim, 17), offsetX + a.screenX + state[7], offsetY + a.screenY + state[8], 0);
                            }
                            break;
                        }
                        case 2:
                            // Effects are drawn only while Game.overlayMode is 0. Animated ones
                            // paint their sprite; static ones draw frame attrs[1] of sprite set
                            // attrs[0], and while the blink value is above 0 they show for three
                            // paint calls and hide for the next three.
                            if (Game.overlayMode == 0) {
                                if (a.attrs[3] > 0) {
                                    a.sprite.posX = a.screenX;
                                    a.sprite.posY = a.screenY;
                                    a.sprite.paint();
                                    break;
                                }
                                final SpriteMap map = a.attrs[5] > 0 ? GameEngine.sprites[a.attrs[0]] : GameEngine.sprites[a.attrs[0]];
                                if (a.attrs[11] > 0) {
                                    a.blinkTick += 1L;
                                    if (a.blinkTick % 3L == 0L) {
                                        a.blink = !a.blink;
                                    }
                                    if (!a.blink) {
                                        break;
                                    }
                                }
                                map.drawFrame(GLLib.graphics, a.attrs[1], a.screenX, a.screenY, 0);
                            }
                            break;
                        case 3:
                            // Draws the three scenery layers and the player sprite; attrs[0] equal
                            // to 1 adds frame 0 of sprite set 310 centred horizontally at y 465.
                            Game.drawLayer(GLLib.graphics, 0);
                            Game.drawLayer(GLLib.graphics, 1);
                            Game.drawLayer(GLLib.graphics, 2);
                            GameEngine.playerSprite.paint();
                            if (a.attrs[0] == 1) {
                                GameEngine.sprites[310].drawFrame(GLLib.graphics, 0, Game.getScreenWidth() >> 1, 465, 0);
                            }
                            break;
                        case 4:
                            a.sprite.paint();
                            break;
                        case 5:
                            a.sprite.paint();
                            break;
                        case 6:
                            a.sprite.paint();
                            break;
                        case 7: {
                            // Pickups are placed from screenX and screenY, which the flight phase
                            // sets directly from the curve.
                            a.sprite.posX = a.screenX;
                            a.sprite.posY = a.screenY;
                            a.sprite.paint();
                            break;
                        }
                        case 8:
                            if (Game.overlayMode == 0) {
                                a.sprite.paint();
                            }
                            break;
                        case 9:
                            // Collectibles and spawn effects are drawn only when their world
                            // position is on screen; the collectible's sprite2 is drawn only in
                            // phase 0.
                            if (Game.isOnScreen(a.posX, a.posY)) {
                                a.sprite.paint();
                                switch (a.attrs[5]) {
                                    case 0:
                                        a.sprite2.paint();
                                        break;
                                    default:
                                        break;
                                }
                            }
                            break;
                        case 10:
                            if (Game.isOnScreen(a.posX, a.posY)) {
                                a.sprite.paint();
                            }
                            break;
                        case 11:
                            // Wearables draw sprite2 beneath sprite.
                            a.sprite2.paint();
                            a.sprite.paint();
                            break;
                        case 12: {
                            // The type 12 update never computes screen position, so it is done
                            // here; sprite2 shows only after landing.
                            a.updateScreenPos();
                            a.sprite.posX = a.screenX;
                            a.sprite.posY = a.screenY;
                            a.sprite.paint();
                            a.sprite2.posX = a.screenX;
                            a.sprite2.posY = a.screenY;
                            if ((a.flags & 0x10) != 0) {
                                a.sprite2.paint();
                            }
                            break;
                        }
                        case 13:
                            a.sprite.paint();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Scans layers 0 to 5, each from head to tail, and returns the first actor of the type, or
     * null.
     */
    static Actor findByType(final int type) {
        for (int i = 0; i < 6; ++i) {
            Actor a = listHeads[i];
            while (true) {
                if (a == null) {
                    a = null;
                    break;
                }
                if (a.type == type) {
                    break;
                }
                a = a.nextActor;
            }
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /**
     * destroy unlinks the head and moves listHeads forward, so the loop ends once the layer is
     * empty.
     */
    static void destroyLayer(final int which) {
        while (listHeads[which] != null) {
            listHeads[which].destroy();
        }
    }

    /**
     * A target at or left of posX turns the character left, one to the right turns it right.
     */
    private void faceTarget(final int targetX) {
        this.setDirection(targetX - this.posX <= 0);
    }

    /**
     * Stores the walk target in timer. A new walk (state 1, walking animation, turn toward the
     * target) starts unless the character is already walking and the target still lies ahead:
     * walking right from 100, a new target of 400 only moves the goal, while 50 restarts the walk
     * facing left.
     */
    private void moveTo(final int targetX) {
        this.timer = targetX;
        if (this.attrs[37] != 1 || (this.posX - targetX) * this.attrs[35] >= 0) {
            this.attrs[37] = 1;
            this.faceTarget(this.timer);
            this.gotoAnim(this.defaultAnims[0], false);
        }
    }

    /**
     * True when the current animation has bound a part to the slot.
     */
    private boolean hasPart(final int slot) {
        return this.partIndex[slot] >= 0;
    }

    /**
     * Creates a type 2 effect on a layer at depth 0.
     */
    private static Actor allocateEffect(final int poolSlot) {
        return obtain(2, poolSlot, 0);
    }

    /**
     * Moves a pickup to another phase; asking for its current phase changes nothing.
     */
    private void setRewardPhase(final int phase) {
        if (phase != this.params[9]) {
            switch (phase) {
                case 1: {
                    final int rewardType = this.params[0];
                    // Flight animation by reward type: 0 uses 8, 2 uses 9, 3 uses 28, others 0.
                    final int anim = rewardType == 0 ? 8 : rewardType == 2 ? 9 : rewardType == 3 ? 28 : 0;
                    this.sprite.setSequence(anim, -1);
                    this.params[8] = 800;
                    this.updateScreenPos();
                    this.params[2] = this.screenX;
                    this.params[3] = this.screenY;
                    // Flight end: type 0 and type 2 fly to positions stored in
                    // GameEngine.cellData, type 3 to 50 pixels above its tile's screen position,
                    // and other types keep the existing params[6] and params[7].
                    if (rewardType == 0) {
                        this.params[6] = GameEngine.cellData[4][6][2];
                        this.params[7] = GameEngine.cellData[4][6][3];
                    }
                    else if (rewardType == 2) {
                        this.params[6] = GameEngine.cellData[4][9][2];
                        this.params[7] = GameEngine.cellData[4][9][3];
                    }
                    else if (rewardType == 3) {
                        final int[] xy = Game.getTilePosition(this.params[12], this.params[13], 0);
                        this.params[6] = Game.toScreenX(xy[0]);
                        this.params[7] = Game.toScreenY(xy[1]) - 50;
                    }
                    final int fromX = this.params[2];
                    final int fromY = this.params[3];
                    final int toX = this.params[6];
                    final int toY = this.params[7];
                    // The control point lies a quarter of the way across in X and three quarters
                    // in Y, bending the path: from (100, 400) to (700, 40) it is (250, 130).
                    this.params[4] = fromX + (toX - fromX >> 2);
                    this.params[5] = fromY + ((toY - fromY) * 3 >> 2);
                    break;
                }
                case 2: {
                    // Nothing is paid when the amount is 0 or less; the record is still removed
                    // and the pickup unlinked.
                    if (this.params[1] > 0) {
                        final int rewardType = this.params[0];
                        int color;
                        if (rewardType == 0) {
                            color = 14;
                        }
                        else if (rewardType == 2) {
                            color = 9;
                        }
                        else if (rewardType == 3) {
                            color = 14;
                        }
                        else {
                            color = 0;
                        }
                        // Types other than 3 show a "+" text and add the amount to the currency;
                        // type 3 shows a "-" text and subtracts from its tile's data[4], which is
                        // set to 10 whenever that leaves it at 0 or below.
                        if (this.params[0] != 3) {
                            Game.showFloatingText("+ " + GLLib.formatAmount(this.params[1], GameEngine.language, "\u00a0"),
                                    1000, 0, this.screenX + 60, this.screenY + 30, 0, -60, GameEngine.backgroundSprite, color);
                            Game.addCurrency(this.params[0], this.params[1]);
                        }
                        else {
                            Game.showFloatingText("- " + Game.formatAmount(this.params[1]), 5000, 0, this.screenX + 60,
                                    this.screenY + 30, 0, -60, GameEngine.backgroundSprite, color);
                            Game.getTileNode(this.params[12], this.params[13], 0).children[0].data[4] -= this.params[1];
                            if (Game.getTileNode(this.params[12], this.params[13], 0).children[0].data[4] <= 0) {
                                Game.getTileNode(this.params[12], this.params[13], 0).children[0].data[4] = 10;
                            }
                        }
                        // A type 2 pickup with params[15] equal to 1 also records income for its
                        // tile and slot.
                        if (this.params[0] == 2 && this.params[15] == 1) {
                            Game.recordTileIncome(this.params[12], this.params[13], this.params[14], this.params[1]);
                        }
                    }
                    // The saved record is found by the id in params[16].
                    Game.getRewardRecords().removeChildByIdAndType(this.params[16], 13);
                    this.destroy();
                    break;
                }
                default:
                    break;
            }
        }
        // Stored after the switch, so a pickup that paid out still ends in phase 2.
        this.params[9] = phase;
    }

    /**
     * Scans layers 0 to 5 for the first type 9 collectible whose attrs[1] equals slot, or returns
     * null.
     */
    static Actor findBySlot(final int slot) {
        for (int i = 0; i < 6; ++i) {
            Actor a = listHeads[i];
            while (true) {
                if (a == null) {
                    a = null;
                    break;
                }
                if (a.type == 9 && a.attrs[1] == slot) {
                    break;
                }
                a = a.nextActor;
            }
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    /**
     * Creates a type 9 collectible on layer 0; tileType 3 gets depth 100 and others -100, so type
     * 3 objects sort after the rest and are drawn over them. attrs: 1 slot, 2 tile type, 3 and 4
     * tile, 5 phase. Sprite comes from table 5 columns 17 to 19; sprite2 is sequence 6 of sprite
     * set 136.
     */
    public static void createCollectible(final int tileX, final int tileY, final int tileType, final int slot, final int phase) {
        if (tileType == 3) {
            lastCreated = obtain(9, 0, 100);
        }
        else {
            lastCreated = obtain(9, 0, -100);
        }
        final int[] xy = Game.getTilePosition(tileX, tileY, 4);
        lastCreated.posX = xy[0];
        lastCreated.posY = xy[1];
        lastCreated.attrs = new int[6];
        lastCreated.attrs[2] = tileType;
        lastCreated.attrs[1] = slot;
        lastCreated.attrs[3] = tileX;
        lastCreated.attrs[4] = tileY;
        lastCreated.attrs[5] = phase;
        lastCreated.timer = 0;
        final int spriteId = Game.getTableValue(5, tileType, 17);
        final int anim = Game.getTableValue(5, tileType, 18);
        final int clip = Game.getTableValue(5, tileType, 19);
        lastCreated.sprite = new Sprite(GameEngine.sprites[spriteId], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite.setSequence(anim, -1);
        lastCreated.sprite.clipId = clip;
        lastCreated.sprite2 = new Sprite(GameEngine.sprites[136], lastCreated.posX, lastCreated.posY);
        lastCreated.sprite2.setSequence(6, -1);
    }

    /**
     * Tests the body part (slot 0), then the face part (slot 1), against the bounds of frame 0 of
     * each part's sequence, widened on every side by half the margin: margin 40 accepts points up
     * to 20 pixels outside. Returns the first slot hit or -1, and an exception during the bounds
     * lookup counts as a miss.
     */
    private int hitTestParts(final int x, final int y, final int margin) {
        final int[] bounds0 = new int[4];
        final int[] bounds1 = new int[4];
        try {
            final int mh = margin >> 1;
            if (this.hasPart(0)) {
                final Sprite p = this.parts[this.partIndex[0]];
                p.sequence.getAnimFrameBounds(bounds0, p.sequenceIndex, 0, p.posX, p.posY, p.flags);
                if (x >= bounds0[0] - mh && x <= bounds0[2] + mh && y >= bounds0[1] - mh && y <= bounds0[3] + mh) {
                    return 0;
                }
            }
            if (this.hasPart(1)) {
                final Sprite p = this.parts[this.partIndex[1]];
                p.sequence.getAnimFrameBounds(bounds1, p.sequenceIndex, 0, p.posX, p.posY, p.flags);
                if (x >= bounds1[0] - mh && x <= bounds1[2] + mh && y >= bounds1[1] - mh && y <= bounds1[3] + mh) {
                    return 1;
                }
            }
        }
        catch (Exception ex) {}
        return -1;
    }

    /**
     * Updates all six layers, 0 to 5.
     */
    static void update() {
        for (int groupId = 0; groupId < 6; ++groupId) {
            updateLayer(groupId);
        }
    }

    /**
     * Paints layers 0 to 4; layer 5 is updated and takes input but is not drawn here.
     */
    static void paint() {
        for (int groupId = 0; groupId < 5; ++groupId) {
            paintLayer(groupId);
        }
    }

    /**
     * Unlinks every actor from all six layers.
     */
    static void clearAll() {
        for (int groupId = 0; groupId < 6; ++groupId) {
            destroyLayer(groupId);
        }
    }

    // Walks the layers from top to bottom and returns the type of the first actor that takes the pointer input, or -1.
    static int handleInput() {
        int type;
        // Layers with bit 2 are skipped; inside a layer the walk runs from tail to head, so the
        // greatest depth is asked first, and the first actor that takes the event ends the search.
        for (int i = 5; i >= 0; --i) {
            Actor a;
            search: {
                if ((layerFlags[i] & 2) == 0) {
                    for (a = listTails[i]; a != null; a = a.prevActor) {
                        boolean handled;
                        // GameEngine.inputLocked or actor flag 0x200000 makes the actor ignore the
                        // pointer.
                        if (!GameEngine.inputLocked && (a.flags & 0x200000) == 0) {
                            check: switch (a.type) {
                                // A tap on an on-screen character's body or face is taken; in view
                                // mode 1, with the character not busy (attrs[43] 0), it also opens
                                // the menu for the group and slot stored by setMenuTarget.
                                case 1:
                                    if (Game.isOnScreen(a.posX, a.posY)) {
                                        if (a.hitTestParts(Game.getPointerX(), Game.getPointerY(), 0) != -1 && Game.isPointerTapped()) {
                                            if (Game.getViewMode() == 1 && a.attrs[43] == 0) {
                                                Game.playSound(18, false);
                                                GameEngine.selectedGroup = a.attrs[39];
                                                GameEngine.selectedSlot = a.attrs[40];
                                                Game.openCharacterMenu(a.kind, GameEngine.selectedGroup, GameEngine.selectedSlot, 0);
                                            }
                                            handled = true;
                                            break;
                                        }
                                        handled = false;
                                        break;
                                    }
                                    handled = false;
                                    break;
                                case 5: {
                                    // Items answer inside an 80 pixel box around their screen
                                    // position. A release inside is taken, a press inside starts a
                                    // drag and stores the grip offset (item at 300 pressed at
                                    // screen 280 with camera 0 keeps offset 20), and holding
                                    // inside is taken.
                                    final boolean inside = Game.getPointerX() >= a.screenX - 40 && Game.getPointerX() <= a.screenX + 40 && Game.getPointerY() >= a.screenY - 40
                                            && Game.getPointerY() <= a.screenY + 40;
                                    if (inside && Game.isPointerReleased()) {
                                        handled = true;
                                        break;
                                    }
                                    if (inside && Game.isPointerPressed()) {
                                        a.flags |= 0x40000;
                                        a.dragOffsetX = a.posX - (Game.getPointerX() + Game.getCameraX());
                                        a.dragOffsetY = a.posY - (Game.getPointerY() + Game.getCameraY());
                                        handled = true;
                                        break;
                                    }
                                    handled = inside && Game.isPointerHeld();
                                    break;
                                }
                                case 6: {
                                    final boolean inside = Game.getPointerX() >= a.screenX - 40 && Game.getPointerX() <= a.screenX + 40 && Game.getPointerY() >= a.screenY - 40
                                            && Game.getPointerY() <= a.screenY + 40;
                                    // Feed items accept presses and releases only while bit 1 is
                                    // clear.
                                    if ((a.flags & 1) == 0) {
                                        if (inside && Game.isPointerReleased()) {
                                            handled = true;
                                            break;
                                        }
                                        if (inside && Game.isPointerPressed()) {
                                            a.flags |= 0x40000;
                                            a.dragOffsetX = a.posX - (Game.getPointerX() + Game.getCameraX());
                                            a.dragOffsetY = a.posY - (Game.getPointerY() + Game.getCameraY());
                                            handled = true;
                                            break;
                                        }
                                    }
                                    handled = false;
                                    break;
                                }
                                case 7:
                                    // A release inside a waiting pickup's bounds starts its flight
                                    // and plays a sound chosen by reward type.
                                    switch (a.params[9]) {
                                        case 0:
                                            a.fillBounds(a.bounds);
                                            if (Game.isPointerReleased() && Game.getPointerX() >= a.bounds[0] && Game.getPointerX() <= a.bounds[2]
                                                    && Game.getPointerY() >= a.bounds[1] && Game.getPointerY() <= a.bounds[3]) {
                                                a.setRewardPhase(1);
                                                switch (a.params[0]) {
                                                    case 0:
                                                        Game.playSound(20, false);
                                                        break;
                                                    case 2:
                                                        Game.playSound(26, false);
                                                        break;
                                                    case 3:
                                                        Game.playSound(20, false);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                handled = true;
                                                break check;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    handled = false;
                                    break;
                                case 8: {
                                    // Tile items: a release inside the box acts only when the
                                    // state node's data[4] is positive and the tile's character is
                                    // not busy; it stores the selection, sets an event code and
                                    // prepares the tile action, item type 3, 2, 1, 0 mapping to
                                    // actions 3, 2, 0, 1. A busy character gets a notice instead,
                                    // and a press inside is taken.
                                    final ChunkNode tile = Game.getTileNode(a.attrs[1], a.attrs[2], 0).children[0];
                                    final Actor owner = GameEngine.sprites2[tile.data[2]];
                                    final boolean inside = Game.getPointerX() >= a.screenX - 40 && Game.getPointerX() <= a.screenX + 40 && Game.getPointerY() >= a.screenY - 40
                                            && Game.getPointerY() <= a.screenY + 40;
                                    if (inside && Game.isPointerReleased()) {
                                        if (Game.getStateActor().data[4] > 0 && owner.attrs[43] != 1) {
                                            Game.playSound(18, false);
                                            GameEngine.selectedGroup = a.attrs[1];
                                            GameEngine.selectedSlot = a.attrs[2];
                                            GameEngine.completedPetId = Game.getItemInfo(GameEngine.playerLevel = a.attrs[3]);
                                            if (a.attrs[0] == 3) {
                                                GameEngine.eventCode = 44651;
                                                Game.prepareTileAction(a.attrs[3], 3);
                                            }
                                            else if (a.attrs[0] == 2) {
                                                GameEngine.eventCode = 44463;
                                                Game.prepareTileAction(a.attrs[3], 2);
                                            }
                                            else if (a.attrs[0] == 1) {
                                                GameEngine.eventCode = 44461;
                                                Game.prepareTileAction(a.attrs[3], 0);
                                            }
                                            else if (a.attrs[0] == 0) {
                                                GameEngine.eventCode = 44462;
                                                Game.prepareTileAction(a.attrs[3], 1);
                                            }
                                            handled = true;
                                            break;
                                        }
                                        if (Game.getStateActor().data[4] > 0) {
                                            Game.showNotice(10, Game.getString(132, 0));
                                        }
                                        handled = false;
                                        break;
                                    }
                                    handled = inside && Game.isPointerPressed();
                                    break;
                                }
                                case 9:
                                    // A tap inside a collectible in phase 0 starts phase 3 with
                                    // sound 63.
                                    a.fillBounds(a.bounds);
                                    if (Game.isPointerTapped() && Game.getPointerX() >= a.bounds[0] && Game.getPointerX() <= a.bounds[2] && Game.getPointerY() >= a.bounds[1]
                                            && Game.getPointerY() <= a.bounds[3]) {
                                        switch (a.attrs[5]) {
                                            case 0:
                                                Game.playSound(63, false);
                                                a.setPhase(3);
                                                handled = true;
                                                break check;
                                            default:
                                                break;
                                        }
                                    }
                                    handled = false;
                                    break;
                                case 10:
                                    // Spawn effects never take the pointer.
                                    a.fillBounds(a.bounds);
                                    if (Game.isPointerTapped() && Game.getPointerX() >= a.bounds[0] && Game.getPointerX() <= a.bounds[2] && Game.getPointerY() >= a.bounds[1]) {
                                        Game.getPointerY();
                                    }
                                    handled = false;
                                    break;
                                case 11: {
                                    final boolean inside = Game.getPointerX() >= a.screenX - 40 && Game.getPointerX() <= a.screenX + 40
                                            && Game.getPointerY() >= a.screenY - 40 && Game.getPointerY() <= a.screenY + 40;
                                    // Wearables start a drag on a press inside while bit 1 is
                                    // clear.
                                    if ((a.flags & 1) == 0 && inside && Game.isPointerPressed()) {
                                        a.flags |= 0x40000;
                                        a.dragOffsetX = a.posX - (Game.getPointerX() + Game.getCameraX());
                                        a.dragOffsetY = a.posY - (Game.getPointerY() + Game.getCameraY());
                                        handled = true;
                                        break;
                                    }
                                    handled = false;
                                    break;
                                }
                                case 12: {
                                    final boolean inside = Game.getPointerX() >= a.screenX - 40 && Game.getPointerX() <= a.screenX + 40 && Game.getPointerY() >= a.screenY - 40
                                            && Game.getPointerY() <= a.screenY + 40;
                                    // The throwable reacts to a press inside its box during the
                                    // drag or aiming stage (bit 1 or 4) by setting 0x40000 and the
                                    // grip offset. In the aiming stage it also plays sound 54,
                                    // anchors the camera, sets minigame state 0 and resumes the
                                    // four trajectory markers. The event is reported as not taken,
                                    // so lower actors still see it.
                                    if ((a.flags & 1) == 0 && (a.flags & 4) == 0 || inside && Game.isPointerReleased() || !inside
                                            || !Game.isPointerPressed()) {
                                        handled = false;
                                        break;
                                    }
                                    a.flags |= 0x40000;
                                    if ((a.flags & 4) != 0) {
                                        Game.playSound(54, false);
                                    }
                                    a.dragOffsetX = a.posX - (Game.getPointerX() + Game.getCameraX());
                                    a.dragOffsetY = a.posY - (Game.getPointerY() + Game.getCameraY());
                                    if ((a.flags & 4) != 0) {
                                        Game.setCameraAnchor(a.posX, a.posY);
                                        Game.setMinigameState(0);
                                        GameEngine.actors[1].setSuspended(false);
                                        GameEngine.actors[2].setSuspended(false);
                                        GameEngine.actors[3].setSuspended(false);
                                        GameEngine.actors[4].setSuspended(false);
                                    }
                                    handled = false;
                                    break;
                                }
                                default:
                                    handled = false;
                                    break;
                            }
                        }
                        else {
                            handled = false;
                        }
                        if (handled) {
                            break search;
                        }
                    }
                }
                a = null;
            }
            if (a != null) {
                type = a.type;
                return type;
            }
        }
        type = -1;
        return type;
    }

    /**
     * Converts world position to screen position with the current camera.
     */
    private void updateScreenPos() {
        this.screenX = this.posX - Game.getCameraX();
        this.screenY = this.posY - Game.getCameraY();
    }

    /**
     * Runs repeatCount script steps; if any step throws, the character is forced back into animId.
     */
    private void runScript() {
        int i = 0;
        try {
            for (; i < this.repeatCount; ++i) {
                this.stepScript();
            }
        }
        catch (Exception ex) {
            this.gotoAnim(this.animId, true);
        }
    }

    /**
     * Advances the current animation one step and returns the new frame number, or -1 when there
     * is no animation.
     */
    private int stepScript() {
        try {
            int newFrame = -1;
            if (this.currentAnim != -1) {
                final ChunkNode anim = GameEngine.s_trees[this.attrs[0]].children[this.currentAnim];
                final int frame = this.frameData[0][0];
                for (int i = 0; i < anim.childCount; ++i) {
                    final int[] state = this.frameData[i + 1];
                    // Each part moves by its velocity in 8.8 units, and its pixel offset is scaled
                    // by Game.zoom (256 is 1:1) and mirrored by the facing: zoom 256 with state[4]
                    // 2560 gives 10, or -10 facing left.
                    state[4] += state[0];
                    state[5] += state[1];
                    state[7] = (int) ((long) Game.zoom * (this.attrs[35] * state[4]) + 128L >> 8) + 128 >> 8;
                    state[8] = (int) ((long) Game.zoom * state[5] + 128L >> 8) + 128 >> 8;
                    // When the frame equals the time stored in the part's next keyframe, that
                    // keyframe's events run and the cursor moves on, wrapping to the first
                    // keyframe after the last.
                    if (state[3] != -1 && frame == anim.children[i].children[state[3]].data[0]) {
                        final ChunkNode keyframe = anim.children[i].children[state[3]];
                        for (int j = 0; j < keyframe.childCount; ++j) {
                            final ChunkNode event = keyframe.children[j];
                            switch (event.data[0]) {
                                // Event 41 sets position and velocity outright; the position is
                                // stored back in 8.8 so later steps continue from it.
                                case 41:
                                    state[7] = Game.zoom * this.attrs[35] * event.data[1] + 128 >> 8;
                                    state[8] = Game.zoom * event.data[2] + 128 >> 8;
                                    state[0] = event.data[3];
                                    state[1] = event.data[4];
                                    state[4] = event.data[1] << 8;
                                    state[5] = event.data[2] << 8;
                                    break;
                                // Event 42 changes the part's sequence unless bit 1 of state[6]
                                // locks it, as setDriving does for the head and slot binding does
                                // for the face and overlays.
                                case 42:
                                    if ((state[6] & 1) == 0) {
                                        this.parts[i].setSequence(event.data[1], -1);
                                    }
                                    break;
                                // Events 43 and 44 set and clear part flags; when facing left the
                                // flip bit is inverted so a mirrored character keeps the opposite
                                // flip.
                                case 43:
                                    this.parts[i].flags |= event.data[1];
                                    if (this.attrs[35] == -1 && (event.data[1] & 1) != 0) {
                                        this.parts[i].flags ^= 1;
                                    }
                                    break;
                                case 44:
                                    this.parts[i].flags &= ~event.data[1];
                                    if (this.attrs[35] == -1 && (event.data[1] & 1) != 0) {
                                        this.parts[i].flags ^= 1;
                                    }
                                    break;
                                // Event 105 binds slot data[1] to this part, carrying over the
                                // clip id of a part previously bound to the slot, and picks the
                                // sprite set from a per-slot base plus an appearance value from
                                // attrs (slot 0 adds attrs[1], slot 2 adds attrs[5], and so on).
                                // Slots 1, 8 and 16 also lock the part's sequence.
                                case 105:
                                    if (event.data[1] != -1) {
                                        if (this.partIndex[event.data[1]] != -1) {
                                            this.parts[i].clipId = this.parts[this.partIndex[event.data[1]]].clipId;
                                        }
                                        this.partIndex[event.data[1]] = i;
                                        int idx;
                                        switch (event.data[1]) {
                                            case 0:
                                                idx = Game.bodySpriteBase + this.attrs[1];
                                                break;
                                            case 1:
                                                idx = Game.faceSpriteBase;
                                                state[6] |= 1;
                                                break;
                                            case 2:
                                                idx = Game.limbSpriteBase + this.attrs[5];
                                                break;
                                            case 3:
                                                idx = Game.limbSpriteBase + this.attrs[7];
                                                break;
                                            case 4:
                                                idx = Game.limbSpriteBase + this.attrs[9];
                                                break;
                                            case 5:
                                                idx = Game.limbSpriteBase + this.attrs[11];
                                                break;
                                            case 6:
                                                idx = Game.headSpriteBase + this.attrs[13];
                                                break;
                                            case 8:
                                            case 16:
                                                idx = Game.overlaySpriteBase;
                                                state[6] |= 1;
                                                break;
                                            case 9:
                                                idx = Game.detailSpriteBase + this.attrs[17];
                                                break;
                                            case 10:
                                                idx = Game.limbSpriteBase + this.attrs[19];
                                                break;
                                            case 11:
                                                idx = Game.limbSpriteBase + this.attrs[21];
                                                break;
                                            case 12:
                                                idx = Game.limbSpriteBase + this.attrs[23];
                                                break;
                                            case 13:
                                                idx = Game.limbSpriteBase + this.attrs[25];
                                                break;
                                            case 14:
                                                idx = Game.tailSpriteBase + this.attrs[27];
                                                break;
                                            case 15:
                                                idx = Game.bodySpriteBase + this.attrs[29];
                                                break;
                                            default:
                                                idx = Game.bodySpriteBase;
                                                break;
                                        }
                                        // The sequence restarts only when the sprite set actually
                                        // changes, so rebinding the same set keeps the part's
                                        // frame.
                                        if (GameEngine.sprites[idx] != this.parts[i].sequence) {
                                            this.parts[i].setSequenceSource(GameEngine.sprites[idx]);
                                            this.parts[i].setSequence(0, -1);
                                        }
                                        // The part's flags are replaced by the flip bit alone when
                                        // facing left, and cleared when facing right.
                                        if (this.attrs[35] == -1) {
                                            this.parts[i].flags = 1;
                                            break;
                                        }
                                        this.parts[i].flags = 0;
                                    }
                                    break;
                                // Event 106 arms a transition: the current animation is remembered
                                // so requesting it again does not restart it, and pendingA and
                                // pendingB wait for the end of this animation.
                                case 106:
                                    this.queuedSequence = this.currentAnim;
                                    this.pendingA = event.data[1];
                                    this.pendingB = event.data[2];
                                    this.scriptState = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The cursor wraps: a part with 3 keyframes goes 0, 1, 2 and back to 0.
                        if (state[3] < anim.children[i].childCount - 1) {
                            state[3]++;
                        }
                        else {
                            state[3] = 0;
                        }
                    }
                    this.parts[i].advanceFrame(GameEngine.frameTime);
                }
                // At frame 0 refreshParts reapplies appearance to the parts bound during this
                // step.
                if (frame == 0) {
                    this.refreshParts();
                }
                finish: {
                    // The last frame is anim.data[3]; reaching it raises readyMask bit 2 and
                    // settles the transition: with none, an idle character goes back to animId;
                    // after event 106 the pendingA loop starts; with a deferred request,
                    // pendingSequence starts after pendingB, and a finished walk also snaps to
                    // timer and raises bit 4.
                    if (frame >= anim.data[3]) {
                        this.readyMask |= 2;
                        switch (this.scriptState) {
                            case -1:
                            case 3:
                                switch (this.attrs[37]) {
                                    case 0:
                                        this.gotoAnim(this.animId, false);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 0:
                                this.scriptState = 1;
                                this.gotoAnim(this.pendingA, true);
                                newFrame = 0;
                                break finish;
                            case 1:
                                newFrame = 0;
                                break finish;
                            case 2:
                                this.scriptState = 3;
                                switch (this.attrs[37]) {
                                    case 1:
                                        if (this.scriptState == 3) {
                                            this.setDirection(false);
                                            this.posX = this.timer;
                                            this.attrs[37] = 0;
                                            this.readyMask |= 4;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                this.gotoAnim(this.pendingSequence, true);
                                newFrame = 0;
                                break finish;
                            default:
                                break;
                        }
                        // Otherwise the frame returns to 0, replaying the current animation.
                        newFrame = 0;
                    }
                    else {
                        newFrame = frame + 1;
                    }
                }
                this.frameData[0][0] = newFrame;
            }
            return newFrame;
        }
        catch (Exception e) {
            throw e;
        }
    }

    /**
     * Mirrors every active part and runs the script once so offsets are recomputed for the new
     * facing.
     */
    private void flipParts() {
        for (int i = 0; i < this.partCount; ++i) {
            this.parts[i].flags ^= 1;
        }
        this.runScript();
    }

    /**
     * Forgets any armed or running transition.
     */
    private void clearPending() {
        this.pendingA = -1;
        this.pendingB = -1;
        this.pendingSequence = -1;
        this.scriptState = -1;
    }

    /**
     * Empties all ten slots, stops any running list, resets animId to the rest animation and
     * clears bits 0x100 and 0x80.
     */
    private void resetQueue() {
        int j = 0;
        this.cmdIndex = -1;
        this.queueTail = 0;
        this.queueHead = 0;
        this.animId = this.defaultAnims[1];
        this.flags &= ~0x180;
        for (; j < 10; ++j) {
            this.queueCmds[j] = null;
            this.queueTargets[j] = null;
            this.queueDelays[j] = -1;
        }
    }

    /**
     * Drops the target, the queue and any transition, returns to idle state 0 and plays the rest
     * animation.
     */
    private void resetScript() {
        this.target = null;
        this.resetQueue();
        this.attrs[37] = 0;
        this.clearPending();
        this.gotoAnim(this.defaultAnims[1], false);
    }

    /**
     * Starts the list at queueHead on the next type 1 update; bit 8 in both masks lets its first
     * command run at once.
     */
    private void startScript() {
        this.cmdIndex = 0;
        this.stepMask = 8;
        this.readyMask = 8;
    }

    /**
     * Moves a type 11 wearable. Before attachment (bit 2 clear) it follows the pointer while
     * dragged, clamped like other items, and a release over the character's body or face calls
     * onItemAttached and attaches it.
     */
    private void updateWearable() {
        int attachY = 0;
        this.sprite2.advanceFrame(GameEngine.frameTime);
        int attachX;
        if ((this.flags & 2) == 0) {
            if ((this.flags & 0x40000) != 0) {
                if (Game.isPointerReleased()) {
                    this.flags &= ~0x40000;
                    if (GameEngine.canvas.hitTestParts(Game.getPointerX(), Game.getPointerY(), 0) >= 0) {
                        Game.onItemAttached(this);
                        this.flags |= 2;
                        attachX = 0;
                    }
                    else {
                        attachX = 0;
                    }
                }
                else {
                    if (GameEngine.activeSprite != null) {
                        GameEngine.activeSprite.destroy();
                    }
                    this.posX = Game.getPointerX() + Game.getCameraX() + this.dragOffsetX;
                    this.posY = Game.getPointerY() + Game.getCameraY() + this.dragOffsetY;
                    if (this.posX > Game.getScreenWidth() + Game.getCameraX() - 20) {
                        this.posX = Game.getScreenWidth() + Game.getCameraX() - 20;
                    }
                    if (this.posY > Game.getScreenHeight() + Game.getCameraY() - 20) {
                        this.posY = Game.getScreenHeight() + Game.getCameraY() - 20;
                    }
                    if (this.posX < Game.getCameraX() + 0 + 20) {
                        this.posX = Game.getCameraX() + 0 + 20;
                    }
                    if (this.posY < (Game.getScreenHeight() >> 2) + Game.getCameraY() + 20) {
                        this.posY = (Game.getScreenHeight() >> 2) + Game.getCameraY() + 20;
                        attachX = 0;
                    }
                    else {
                        attachX = 0;
                    }
                }
            }
            else {
                attachX = 0;
            }
        }
        else {
            // Attached: sprite sits at the part bound to slot 11 and sprite2 at the part bound to
            // slot 10, both passed through world coordinates and back with the camera.
            final int bodyPart = GameEngine.canvas.partIndex[11];
            this.posX = GameEngine.canvas.parts[bodyPart].posX + Game.getCameraX();
            this.posY = GameEngine.canvas.parts[bodyPart].posY + Game.getCameraY();
            final int attachPart = GameEngine.canvas.partIndex[10];
            attachX = GameEngine.canvas.parts[attachPart].posX + Game.getCameraX();
            attachY = GameEngine.canvas.parts[attachPart].posY + Game.getCameraY();
        }
        this.updateScreenPos();
        if ((this.flags & 2) == 0) {
            this.sprite2.posX = this.screenX;
            this.sprite2.posY = this.screenY;
        }
        else {
            this.sprite2.posX = attachX - Game.getCameraX();
            this.sprite2.posY = attachY - Game.getCameraY();
        }
        this.sprite.posX = this.screenX;
        this.sprite.posY = this.screenY;
    }

    /**
     * Creates a type 13 marker on layer 4: kind 0 shows sequence 8 of sprite set 4, kind 1
     * sequence 2 of sprite set 15, and other kinds get no sprite.
     */
    private static void createMarker(final int x, final int y, final int kind) {
        (lastCreated = obtain(13, 4, 0)).timer = 0;
        lastCreated.posX = x;
        lastCreated.posY = y;
        lastCreated.depth = 1000;
        lastCreated.attrs = new int[1];
        lastCreated.attrs[0] = kind;
        if (kind == 0) {
            lastCreated.sprite = new Sprite(GameEngine.sprites[4], lastCreated.posX, lastCreated.posY);
            lastCreated.sprite.setSequence(8, -1);
        }
        if (kind == 1) {
            lastCreated.sprite = new Sprite(GameEngine.sprites[15], lastCreated.posX, lastCreated.posY);
            lastCreated.sprite.setSequence(2, -1);
        }
    }

    /**
     * Switches the character's animation. During a transition (scriptState 0 to 2) a request for
     * anything but pendingA or pendingB is deferred: pendingB plays first and the request waits in
     * pendingSequence until pendingB ends.
     */
    private void gotoAnim(int anim, final boolean force) {
        int j = 0;
        switch (this.scriptState) {
            case -1:
            case 3:
                this.clearPending();
                break;
            default:
                if (anim != this.pendingA && anim != this.pendingB) {
                    this.pendingSequence = anim;
                    anim = this.pendingB;
                    this.scriptState = 2;
                }
                break;
        }
        // A switch happens when the animation differs from both the current one and the one armed
        // by event 106, or when forced.
        if (this.currentAnim != anim && this.queuedSequence != anim || force) {
            this.currentAnim = anim;
            this.queuedSequence = -1;
            this.partCount = GameEngine.s_trees[this.attrs[0]].children[this.currentAnim].childCount;
            for (int i = 0; i < this.partCount; ++i) {
                this.parts[i].reset();
            }
            // frameData is refilled from the tree and slot bindings are cleared for keyframes to
            // rebuild, then one script step runs at once so the first frame is set before paint.
            GameEngine.s_trees[this.attrs[0]].fillChildInfo(this.frameData, anim);
            for (; j < this.partIndex.length; ++j) {
                this.partIndex[j] = -1;
            }
            this.repeatCount = 1;
            this.runScript();
        }
    }

    /**
     * Creates a new actor with the given type and depth and links it into the layer unless layer
     * is negative.
     */
    private static Actor obtain(final int type, final int layer, final int depth) {
        final Actor actor = new Actor();
        actor.type = type;
        actor.depth = depth;
        if (layer >= 0) {
            insertIntoLayer(actor, layer);
        }
        actor.sprite2 = null;
        return actor;
    }

    /**
     * Locks (true) or unlocks the head part's sequence against keyframe changes and sets or clears
     * bit 2; nothing happens when no head part is bound.
     */
    private void setDriving(final boolean b) {
        if (this.hasPart(6)) {
            if (b) {
                this.flags |= 2;
                this.frameData[this.partIndex[6] + 1][6] |= 1;
            }
            else {
                this.flags &= ~2;
                this.frameData[this.partIndex[6] + 1][6] &= ~1;
            }
        }
    }

    /**
     * true faces left (attrs[35] -1) and false faces right; parts are mirrored only when the
     * facing actually changes.
     */
    private void setDirection(final boolean b) {
        if (b) {
            if (this.attrs[35] != -1) {
                this.attrs[35] = -1;
                this.flipParts();
            }
        }
        else if (this.attrs[35] != 1) {
            this.attrs[35] = 1;
            this.flipParts();
        }
    }

    /**
     * Creates the type 3 background on layer 2 and sets up scenery layers 2 and 1; b true stores 1
     * in attrs[0], which stops scrolling and adds the overlay frame in paint.
     */
    public static void createBackground(final boolean b) {
        (lastCreated = obtain(3, 2, 0)).depth = 1000;
        lastCreated.screenX = 0;
        lastCreated.screenY = 0;
        Game.initLayer(2);
        Game.initLayer(1);
        lastCreated.attrs = new int[1];
        lastCreated.attrs[0] = !b ? 0 : 1;
    }

    /**
     * Takes a screen position and stores it as world position by adding the camera.
     */
    public final void setScreenPosition(final int posX, final int posY) {
        this.posX = posX;
        this.posY = posY;
        this.posX += Game.getCameraX();
        this.posY += Game.getCameraY();
    }

    /**
     * Stores the group and slot that a tap on this character passes to the menu.
     */
    public final void setMenuTarget(final int group, final int slot) {
        this.attrs[39] = group;
        this.attrs[40] = slot;
    }

    /**
     * Queues {3, anim, 0}: face right, play anim and wait for it to end, at the given priority.
     */
    public final void playAnim(final int anim, final int priority) {
        this.queueScript(new int[] { 3, anim, 0 }, null, priority);
    }

    /**
     * Replaces the rest animation; an idle character (state 0) switches at once, a moving one
     * picks it up when it stops.
     */
    public final void setAnim(final int animId) {
        if (this.animId != animId) {
            this.animId = animId;
            this.defaultAnims[1] = animId;
            if (this.attrs[37] == 0) {
                this.gotoAnim(this.animId, false);
            }
        }
    }

    /**
     * Stores the held item row read by paint (-1 for none); the HUD icon changes only when zoom is
     * not 256.
     */
    public final void setAimIndex(final int aim) {
        this.attrs[42] = aim;
        if (Game.zoom != 256) {
            if (aim == -1) {
                Game.setHudIcon(47, -1, -1, -1);
            }
            else {
                Game.setHudIcon(47, 1, -1, -1);
            }
        }
    }

    /**
     * Sets a collectible's phase, writes it into its tile node on layer 4 and calls
     * onTileStateChanged. Phases 0 and 1 show the idle sprite from table 5 columns 17 to 19; other
     * phases apart from 3 only record the value.
     */
    public final void setPhase(final int phase) {
        final ChunkNode tile = Game.getTileNode(this.attrs[3], this.attrs[4], 4);
        switch (phase) {
            case 0: {
                final int spriteId = Game.getTableValue(5, this.attrs[2], 17);
                final int anim = Game.getTableValue(5, this.attrs[2], 18);
                final int clip = Game.getTableValue(5, this.attrs[2], 19);
                this.sprite = new Sprite(GameEngine.sprites[spriteId], this.posX, this.posY);
                this.sprite.setSequence(anim, -1);
                this.sprite.clipId = clip;
                break;
            }
            case 1: {
                final int spriteId = Game.getTableValue(5, this.attrs[2], 17);
                final int anim = Game.getTableValue(5, this.attrs[2], 18);
                final int clip = Game.getTableValue(5, this.attrs[2], 19);
                this.sprite = new Sprite(GameEngine.sprites[spriteId], this.posX, this.posY);
                this.sprite.setSequence(anim, -1);
                this.sprite.clipId = clip;
                break;
            }
            // Phase 3 shows the active sprite (columns 20 to 22, loops from column 16) and
            // occupies the characters of this tile and the tile below: both are marked busy, moved
            // to the positions returned for indexes 5 and 6, and posed from column 15, pose 2
            // giving animations 39 and 40, with effects at old and new spots.
            case 3: {
                final int spriteId = Game.getTableValue(5, this.attrs[2], 20);
                final int anim = Game.getTableValue(5, this.attrs[2], 21);
                final int clip = Game.getTableValue(5, this.attrs[2], 22);
                final int loops = Game.getTableValue(5, this.attrs[2], 16);
                this.sprite = new Sprite(GameEngine.sprites[spriteId], this.posX, this.posY);
                this.sprite.setSequence(anim, loops);
                this.sprite.clipId = clip;
                final ChunkNode first = Game.getTileNode(this.attrs[3], this.attrs[4], 0).children[0];
                final ChunkNode second = Game.getTileNode(this.attrs[3], this.attrs[4] + 1, 0).children[0];
                final int[] xy = Game.getTilePosition(this.attrs[3], this.attrs[4], 5);
                final int[] xy2 = Game.getTilePosition(this.attrs[3], this.attrs[4], 6);
                final int firstIdx = first.data[2];
                final int secondIdx = second.data[2];
                final Actor actor = GameEngine.sprites2[firstIdx];
                final Actor actor2 = GameEngine.sprites2[secondIdx];
                actor.attrs[43] = 1;
                actor2.attrs[43] = 1;
                createActorDefaults(actor.posX, actor.posY, 10, 136, 5, true, 0, 0, 0, false, -1, -1, false, true, 1);
                createActorDefaults(actor2.posX, actor2.posY, 10, 136, 5, true, 0, 0, 0, false, -1, -1, false, true, 1);
                actor.posX = xy[0];
                actor.posY = xy[1];
                actor2.posX = xy2[0];
                actor2.posY = xy2[1];
                final int pose = Game.getTableValue(5, this.attrs[2], 15);
                actor.attrs[41] = -1;
                actor2.attrs[41] = -1;
                actor.setAnim((pose << 1) + 35);
                actor2.setAnim((pose << 1) + 36);
                createActorDefaults(actor.posX, actor.posY, 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
                createActorDefaults(actor2.posX, actor2.posY, 10, 136, 15, true, 0, 0, 0, false, -1, -1, false, true, 1);
                // Bit 0x80 of both tiles' data[9] is cleared.
                first.data[9] &= ~0x80;
                second.data[9] &= ~0x80;
                break;
            }
            default:
                break;
        }
        tile.children[0].data[2] = phase;
        this.attrs[5] = phase;
        Game.onTileStateChanged();
    }

    /**
     * Writes the sprite's current frame bounds at the screen position into out; with no sprite or
     * a failing lookup, out keeps its previous contents.
     */
    public final void fillBounds(final int[] out) {
        final int x = this.screenX;
        final int y = this.screenY;
        if (this.sprite != null) {
            try {
                this.sprite.sequence.getAnimFrameBounds(out, this.sprite.sequenceIndex, this.sprite.frameIndex, x, y, this.sprite.flags);
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Unlinks the actor, patching head and tail as needed; on an unlinked actor it does nothing,
     * so repeated calls are harmless, and the object can be linked again later.
     */
    final void destroy() {
        if (this.poolIndex != -1) {
            if (this.prevActor != null) {
                this.prevActor.nextActor = this.nextActor;
            }
            else {
                listHeads[this.poolIndex] = this.nextActor;
            }
            if (this.nextActor != null) {
                this.nextActor.prevActor = this.prevActor;
            }
            else {
                listTails[this.poolIndex] = this.prevActor;
            }
            this.poolIndex = -1;
            this.nextActor = null;
            this.prevActor = null;
        }
    }

    /**
     * Resets the character to walking animation 5 and rest animation 0, forces the rest animation,
     * reapplies appearance and clears the queue.
     */
    public final void restart() {
        this.defaultAnims[0] = 5;
        this.defaultAnims[1] = 0;
        this.gotoAnim(this.defaultAnims[1], true);
        this.refreshParts();
        this.resetScript();
    }

    /**
     * Clears bit 0x400.
     */
    public final void clearFlag() {
        this.flags &= ~0x400;
    }

    /**
     * Reapplies appearance to bound parts: tail (14) and head (6) swap sprite sets while keeping
     * their sequence index, and the face (1) and overlays (8, 16) take sequences from attrs[3],
     * attrs[15] and attrs[31].
     */
    public final void refreshParts() {
        if (this.hasPart(14)) {
            final int currentFrame = this.parts[this.partIndex[14]].sequenceIndex;
            this.parts[this.partIndex[14]].setSequenceSource(GameEngine.sprites[Game.tailSpriteBase + this.attrs[27]]);
            this.parts[this.partIndex[14]].setSequence(currentFrame, -1);
        }
        if (this.hasPart(6)) {
            final int currentFrame = this.parts[this.partIndex[6]].sequenceIndex;
            this.parts[this.partIndex[6]].setSequenceSource(GameEngine.sprites[Game.headSpriteBase + this.attrs[13]]);
            this.parts[this.partIndex[6]].setSequence(currentFrame, -1);
        }
        if (this.hasPart(1)) {
            this.parts[this.partIndex[1]].setSequenceSource(GameEngine.sprites[Game.faceSpriteBase]);
        }
        if (this.hasPart(1)) {
            this.parts[this.partIndex[1]].setSequence(this.attrs[3], -1);
        }
        if (this.hasPart(8)) {
            this.parts[this.partIndex[8]].setSequenceSource(GameEngine.sprites[Game.overlaySpriteBase]);
        }
        if (this.hasPart(8)) {
            this.parts[this.partIndex[8]].setSequence(this.attrs[15], -1);
        }
        if (this.hasPart(16)) {
            this.parts[this.partIndex[16]].setSequenceSource(GameEngine.sprites[Game.overlaySpriteBase]);
        }
        if (this.hasPart(16)) {
            this.parts[this.partIndex[16]].setSequence(this.attrs[31], -1);
        }
        // Clip ids come from the even attrs 2 to 32 in slot order, slot 7 having none: slot 6
        // reads attrs[14] and slot 8 attrs[16].
        this.setPartAnim(0, 2);
        this.setPartAnim(1, 4);
        this.setPartAnim(2, 6);
        this.setPartAnim(3, 8);
        this.setPartAnim(4, 10);
        this.setPartAnim(5, 12);
        this.setPartAnim(6, 14);
        this.setPartAnim(8, 16);
        this.setPartAnim(9, 18);
        this.setPartAnim(10, 20);
        this.setPartAnim(11, 22);
        this.setPartAnim(12, 24);
        this.setPartAnim(13, 26);
        this.setPartAnim(14, 28);
        this.setPartAnim(15, 30);
        this.setPartAnim(16, 32);
    }

    /**
     * Unlinks linkA and linkB along with the actor when linkA is set.
     */
    public final void destroyWithLinks() {
        if (this.linkA != null) {
            this.linkA.destroy();
            this.linkB.destroy();
        }
        this.destroy();
    }

    /**
     * Suspended actors are not painted but keep updating.
     */
    public final void setSuspended(final boolean b) {
        if (b) {
            this.flags |= 0x20000;
        }
        else {
            this.flags &= ~0x20000;
        }
    }
}
