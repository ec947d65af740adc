/*
 * Holds the static state behind a cell-based screen layer. Each screen row is an array of cells
 * with short fields in `cellData`, and `objectRegion` keeps a base copy of those fields.
 * `drawCells` walks a row and hands each cell to `drawObject`, which draws it by type. A clip cell
 * there can change the clip, and `drawCells` restores it afterwards. `updateCellAnimation` moves
 * frame timers forward. Pet flow runs through `addPetExperience`, which raises a pet's stage and
 * saves it, and `onPetComplete`, which fills row 38 for screen 36. Achievements are restored from
 * a saved record, sounds are gated by two button flags, and gift responses are parsed into item
 * entries with reset gifts first.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;
import com.solsatra.android2d.tracking.TrackingManager;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Every member is static, so all callers share one set of screen, sound and achievement state.
 */
public final class GameEngine extends GLLib {
    /**
     * Both emitters are created only in the gift branch of `onPetComplete`. They are placed at the
     * position of cell 2 of row 38.
     */
    private static ParticleEmitter particleEmitter;
    private static ParticleEmitter burstEmitter;
    /**
     * Set by `transitionTo` together with `lastIndex` when a transition starts.
     */
    private static boolean isActive;
    /**
     * `data[1]` is appended to the record name in `loadAchievements`, so each tree reads its own
     * achievement record.
     */
    private static ChunkNode primaryTree;
    private static TrackingManager tracker;
    /**
     * Set by `drawObject` to the cell it is dispatching, before any drawing happens.
     */
    private static int currentRow;
    private static int currentCol;
    /**
     * Searched front to back by `setFlagBitById`, so with duplicate ids the first match wins.
     */
    private static int[] buttonIds;
    /**
     * `placeIconAtCorner` uses entries 0 and 1 of each element as the x and y offset added to the
     * computed icon point.
     */
    private static int[][] buttonStates;
    private static int[] flagBits;
    /**
     * Holds the item id passed to `onPetComplete`. It is the key for every `findItemField` lookup
     * there.
     */
    static int playerLevel;
    private static int giftSlot;
    private static int go_p_id;
    /**
     * Each slot holds four ints, which are restored in order from the achievement record.
     */
    private static int[][] achievementSlots;
    private static int achievementCount;
    /**
     * Incremented on every `addPetExperience` call, whether or not the pet item qualified.
     */
    private static int progressUpdateCount;
    private static int lastIndex;
    static SpriteMap[] sprites;
    /**
     * Scratch rectangle overwritten by `getFrameRect`. `placeIconAtCorner` reads index 0 and 2 as
     * left and right edges, and index 1 and 3 as top and bottom edges.
     */
    private static int[] clipRect;
    private static int[] savedTable;
    private static int slotCount;
    /**
     * Entry 2 of the row found by `findSlot` is passed as the last argument of `Sprite.play`.
     */
    private static int[][] fieldTable;
    /**
     * Index 0 gates sounds that are not options, and index 1 gates option sounds in `playSfx`.
     * Changing either marks `dirtyFlags[11]`.
     */
    private static boolean[] buttonFlags;
    /**
     * Indexed by the channel returned from `Sprite.play`. Only channels in the range 0 to
     * `slotCount`-1 are recorded.
     */
    private static int[] pendingIds;
    private static boolean[] pendingFlags;
    private static boolean[] dirtyFlags;
    /**
     * Indexed as [row][cell][field]. Field 0 is the cell type and fields 2 and 3 are the position.
     * Fields 6 and 7 are the sprite and frame, or the width and height for rectangles. Field 8 is
     * the animation, 9 the palette, 11 a draw flag, 13 an elapsed-time counter and 19 an enabled
     * flag.
     */
    static short[][][] cellData;
    /**
     * Same layout as `cellData`. It holds base values that `restoreCellField` and the type 403
     * drawing path read back.
     */
    private static short[][][] objectRegion;
    /**
     * Bit 4 of each entry marks a stage as disabled. `setStageEnabled` sets and clears it.
     */
    private static short[][] objStages;
    /**
     * Text per cell. A type 2 cell draws it only when its field 19 is nonzero.
     */
    private static String[][] objectActions;
    public static SpriteMap[] animations;
    /**
     * Multiplies every frame duration read from a sprite before it is compared with the elapsed
     * counter.
     */
    private static int frameScale;
    /**
     * Filled by `updateHitRect` as x, y, width and height. Type 403 cells clip their animation to
     * it.
     */
    private static int[] hitRect;
    private static int[] achievTypeQueue;
    private static int[] achievBitQueue;
    private static int achievTypeCount;
    private static int achievBitCount;
    private static int achievBits;
    /**
     * These step counters are read from the achievement record in declaration order, except that
     * B2 comes before A2.
     */
    private static int achvStepP;
    private static int achvStepQ;
    private static int achvStepR;
    private static int achvStepS;
    private static int achvStepT;
    private static int achvStepU;
    private static int achvStepV;
    private static int achvStepW;
    private static int achvStepX;
    private static int achvStepY;
    private static int achvStepZ;
    private static int achvStepA2;
    private static int achvStepB2;
    /**
     * Row found for the item in `onPetComplete`. `addPetExperience` reads it back when it reports
     * an evolution.
     */
    public static int completedPetId;

	private static void loadAchievements() {
        loadAchievementData();
        // The record name is the fixed prefix plus the tree's `data[1]` value. A null result means
        // nothing was saved for that tree.
        byte [] apdata = GLLib.loadRecord(new StringBuffer("PETACHIVEMENTS").append(primaryTree.data[1]).toString(), "");

        // State is reset instead of loaded when the record is missing or the current tree's
        // `data[4]` is zero or negative.
        if((apdata==null) || (getCurrentTree().data[4]<=0)){
            resetAchievementState();
        }else{
            // the first int of the record is skipped
            int apdatacnt=4;
            // Seventeen ints follow the skipped header, so the offset reaches 72 after
            // `achievementCount`. The record stores `achvStepB2` before `achvStepA2`, and any
            // writer of this record must keep that order.
            achievBits=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepP=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepQ=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepR=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepS=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepT=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepU=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepV=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepW=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepX=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepY=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepZ=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepB2=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achvStepA2=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achievTypeCount=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achievBitCount=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            achievementCount=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;

            // The loops use the lengths of the arrays already allocated, not the counts just read.
            // For example, two queues of 5 and 3 slots need 72+20+20+48 = 160 bytes.
            for (int i = 0; i < achievTypeQueue.length; i++) {
                achievTypeQueue[i]=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            }
            for (int i = 0; i < achievBitQueue.length; i++) {
                achievBitQueue[i]=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            }
            for (int i = 0; i < achievementSlots.length; i++) {
                achievementSlots[i][0]=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
                achievementSlots[i][1]=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
                achievementSlots[i][2]=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
                achievementSlots[i][3]=GLLib.readInt(apdata,apdatacnt); apdatacnt=apdatacnt+4;
            }
        }
	}

    /**
     * Picks a point a quarter of the way in from the frame's centre towards one corner, then adds
     * the button's offset. With `clipRect` {0,0,40,20}, the centre is (20,10) and the quarters are
     * 10 and 5. Corner 0 gives (10,5), corner 1 gives (10,15), corner 2 gives (30,15) and corner 3
     * gives (30,5).
     */
    private static void placeIconAtCorner(int row, int col, int corner) {
        int icony0 = 0;
        short spriteIdx = cellData[row][col][6];
        short frame = cellData[row][col][7];
        short cellX = cellData[row][col][2];
        short cellY = cellData[row][col][3];
        // The button's offset comes from the `buttonStates` entry found for this row. The frame
        // rectangle comes from the cell's own sprite and position.
        int imgidx = indexOfSlot(row);//find button
        int iconx = buttonStates[imgidx][0];
        int icony = buttonStates[imgidx][1];
        sprites[spriteIdx].getFrameRect(clipRect, frame, cellX, cellY, 0, false, false);
        int iconx0;
        switch (corner) {
        case 0:
          iconx0 = (clipRect[0] + clipRect[2]) / 2 - (clipRect[2] - clipRect[0]) / 4;
          icony0 = (clipRect[3] + clipRect[1]) / 2 - (clipRect[3] - clipRect[1]) / 4;
          break;
        case 1:
          iconx0 = (clipRect[0] + clipRect[2]) / 2 - (clipRect[2] - clipRect[0]) / 4;
          icony0 = (clipRect[3] + clipRect[1]) / 2 + (clipRect[3] - clipRect[1]) / 4;
          break;
        case 2:
            iconx0 = (clipRect[0] + clipRect[2]) / 2 + (clipRect[2] - clipRect[0]) / 4;
            icony0 = (clipRect[3] + clipRect[1]) / 2 + (clipRect[3] - clipRect[1]) / 4;
          break;
        case 3:
            iconx0 = (clipRect[0] + clipRect[2]) / 2 + (clipRect[2] - clipRect[0]) / 4;
            icony0 = (clipRect[3] + clipRect[1]) / 2 - (clipRect[3] - clipRect[1]) / 4;
          break;
        // Any other corner leaves both values at 0, so the icon lands exactly at the button's
        // offset.
        default:
            iconx0 = 0;
            break;
        }
        showCornerIcon(corner, iconx0 + iconx, icony0 + icony);
    }

    /**
     * Stores the item and gift flag, opens screen 36 and fills row 38 of `cellData`. The pet's
     * stage (`children[0].data[3]`) and progress (`children[0].data[7]`) choose labels, fields,
     * bar visibility and frames. With `showGift` equal to 1 it also plays a sound and starts the
     * particle effects.
     */
    static void onPetComplete(int itemID, int row, int col, int showGift) {
        playerLevel = itemID;
        giftSlot = showGift;
        showScreen(36, true, false, 0);
        int itemTypeStats = findItemField(playerLevel,1) ;
        int lvl = findItemField(playerLevel,2) ;
        int itemActor = findItemField(playerLevel,3);
        int itemNameID = findItemField(playerLevel, 0);
        // `completedPetId` is kept in shared state because `addPetExperience` reads it later when
        // it reports an evolution.
        completedPetId = findItemRow(playerLevel);
        GLLib.log(new StringBuffer("----s_ID_Pet_complete------:").append(completedPetId).toString());
        // Row 38 is also written with the literal 38 further down. Both refer to the same row.
        final int item_complete_actor=38;
        setCellSprite(item_complete_actor, 3, itemTypeStats);
        setCellFrame(item_complete_actor, 3, lvl);
        setCellPalette(item_complete_actor, 3, itemActor);
        setCellText(item_complete_actor, 13, getString(itemNameID, 0));

        ChunkNode menuItem = findMenuItem(row,col,0);
        String statStr;
        // Stages 0, 1 and 2 map to strings 120, 121 and 122. Any other stage shows the literal
        // `NOTMATCH`.
        switch (menuItem.children[0].data[3]) {
            case 0:
          statStr = getString(120, 0);
          break;
            case 1:
          statStr = getString(121, 0);
          break;
            case 2:
          statStr = getString(122, 0);
          break;
            default:
          statStr = "NOTMATCH";
          break;
        }
        setCellText(item_complete_actor, 14, statStr);
        switch (menuItem.children[0].data[3]) {
            case 0:
                setCellField(38, 2, 6, 6);
                setCellField(38, 2, 7, 0);
                setCellField(38, 2, 9, 0);
                setCellField(38, 16, 11, 0);
                setCellField(38, 10, 9, 0);
          break;
            case 1:
                setCellField(38, 2, 6, 6);
                setCellField(38, 2, 7, 1);
                setCellField(38, 2, 9, 0);
                setCellField(38, 16, 11, 0);
                setCellField(38, 10, 9, 0);
          break;
            case 2:
                setCellField(38, 2, 6, 6);
                setCellField(38, 2, 7, 2);
                setCellField(38, 2, 9, 0);
                setCellField(38, 16, 11, 1);
                setCellField(38, 10, 9, 2);
          break;
            default:
          break;
        }
        int goldFrame;
        // Item field 17 is the threshold that `addPetExperience` compares progress against. Here
        // it chooses the gold frame offset and how many of cells 4, 6 and 8 are shown. Unlisted
        // thresholds use the same settings as 30.
        switch (findItemField(playerLevel,17)) {
            case 10:
                goldFrame = menuItem.children[0].data[7] + 192;
                showCell(38, 4, true);
                showCell(38, 6, false);
                showCell(38, 8, false);
            break;
            case 15:
                goldFrame = menuItem.children[0].data[7] + 203;
                showCell(38, 4, true);
                showCell(38, 6, true);
                showCell(38, 8, false);
            break;
            case 20:
                goldFrame = menuItem.children[0].data[7] + 219;
                showCell(38, 4, true);
                showCell(38, 6, true);
                showCell(38, 8, false);
            break;
            case 25:
                goldFrame = menuItem.children[0].data[7] + 240;
                showCell(38, 4, true);
                showCell(38, 6, true);
                showCell(38, 8, true);
            break;
            case 30:
                goldFrame = menuItem.children[0].data[7] + 266;
                showCell(38, 4, true);
                showCell(38, 6, true);
                showCell(38, 8, true);
            break;
            default:
                goldFrame = menuItem.children[0].data[7] + 266;
                showCell(38, 4, true);
                showCell(38, 6, true);
                showCell(38, 8, true);
            break;
        }
        findItemField(playerLevel,17);
        int petTypeID = menuItem.children[0].data[7];
        // Each bar covers ten progress points scaled to a percentage, and only the upper bound is
        // clamped. For progress 14, p1 = 140, clamped to 100, p2 = 40 and p3 = -60. p3 is never
        // applied because 14 is not above 20.
        int p1 = petTypeID * 100 / 10;
        int p2 = (petTypeID - 10) * 100 / 10;
        int p3 = (petTypeID - 20) * 100 / 10;
        if (p1 > 100) {
            p1 = 100;
        }
        if (p2 > 100) {
            p2 = 100;
        }
        if (p3 > 100) {
            p3 = 100;
        }
        setCellProgress(item_complete_actor, 5, p1);
        if (petTypeID > 10) {
            setCellProgress(item_complete_actor, 7, p2);
        }
        if (petTypeID > 20) {
            setCellProgress(item_complete_actor, 9, p3);
        }
        // Cell 15 is shown when `data[10]` is zero or more. The gift branch below hides it again
        // regardless.
        setCellVisible(item_complete_actor, 15, menuItem.children[0].data[10] >= 0);
        setCellFrame(item_complete_actor, 10, goldFrame);
        // In the gift branch, stage 1 plays sound 46 and the other stages play 47. Cells 11, 12
        // and 15 are then hidden.
        if (giftSlot == 1) {
          if (menuItem.children[0].data[3] == 1) {
              playSfx(46, false);
          } else {
              playSfx(47, false);
          }
            setCellVisible(item_complete_actor, 11, false);
            setCellVisible(item_complete_actor, 12, false);
            setCellVisible(item_complete_actor, 15, false);
            go_p_id = 0;
            short ue = cellData[38][2][2];
            short wt = cellData[38][2][3];
            // Both emitters start at the position of cell 2 of row 38. The first uses a count of 1
            // and the second a count of 20.
            particleEmitter = ParticleEmitter.create(1, 1000, 1000, ue, wt, -5120, 5120, 0, 0, 0, 0, -1, -1, 1);
            burstEmitter = ParticleEmitter.create(20, 800, 10000, ue, wt, -25600, 25600, 0, 0, 0, 0, -1, -1, 1);
            // Only stage 2 resets field 11 of cell 16 and spawns an actor at that cell's position.
            if (menuItem.children[0].data[3] == 2) {
                setCellField(38, 16, 11, 0);
                Actor.createActor(cellData[38][16][2], cellData[38][16][3], 0, 4, 297, false, 5, 0, 0, false, -1, 3100, false, false, -1, false, 400, 800);
            }
        }
    }

    /**
     * Inverts the flag and delegates, so disabling sets bit 4 of `objStages` and enabling clears
     * it.
     */
    private static void setStageDisabled(int r, int c, boolean flag) {
        setStageEnabled(r, c, !flag);
    }

    /**
     * Sets bit 4 of `flagBits[r]`.
     */
    private static void markButtonDisabled(int r, boolean flag) {
        flagBits[r] |= 4;
    }

    /**
     * Copies one field back from the base copy in `objectRegion`, undoing an earlier
     * `setCellField` on that field.
     */
    private static void restoreCellField(int r, int c, int member) {
        cellData[r][c][member] = objectRegion[r][c][member];
    }

    /**
     * Applies only when the menu item's `data[1]` is 1. Progress is added unless the pet is at
     * stage 2, and at most one stage change happens per call because of the else-if. With
     * threshold 20, stage 0 and progress 15, adding 8 gives 23, so the stage becomes 1 and the
     * progress keeps the remainder 3. At stage 1, 18+5 = 23 raises the stage to 2 and sets the
     * progress to exactly 20, with no carry.
     */
    public static void addPetExperience(int row, int col, int itemID, int amount) {
        ChunkNode menuItem = findMenuItem(row, col, 0);
        if (menuItem.data[1] == 1) {
            if (menuItem.children[0].data[3] != 2) {
                menuItem.children[0].data[7] += amount;
            }
            int evolved;
            if (menuItem.children[0].data[3] == 0 && menuItem.children[0].data[7] >= findItemField(itemID, 17)) {
                menuItem.children[0].data[3] = 1;
                menuItem.children[0].data[7] = menuItem.children[0].data[7] - findItemField(itemID, 17);
                refreshPet(itemID, row, col, 1);
                raiseEvent(21, itemID, -1, -1);
                recordAchievement(2, 0);
                evolved = 1;
            } else if (menuItem.children[0].data[3] == 1 && menuItem.children[0].data[7] >= findItemField(itemID, 17)) {
                menuItem.children[0].data[3] = 2;
                menuItem.children[0].data[7] = findItemField(itemID, 17);
                refreshPet(itemID, row, col, 1);
                raiseEvent(12, itemID, -1, -1);
                recordAchievement(3, 0);
                evolved = 1;
            } else {
                evolved = 0;
            }
            // The tracking event is sent only after an evolution and only when a tracker exists.
            // It carries the pet value and the sum of counters 1 and 4, each as an `INT:`-prefixed
            // string.
            if (evolved != 0) {
                int petValue = getPetValue(2, completedPetId);
                int total = getCounter(1) + getCounter(4);
                if (tracker != null) {
                    TrackingManager.addEvent(50234,
                            new String[]{new StringBuffer("INT:").append(petValue).toString(),
                            new StringBuffer("INT:").append(total).toString()});
                }
                new StringBuffer(">>>>>>>>>>>>>>>>>>>>>jdoe>>>>>>>").append(getPetValue(2, completedPetId)).toString();
            }
            // Stage and progress are saved even when nothing changed, so the saved values always
            // match the item after the call.
            savePetStage(itemID, menuItem.children[0].data[3]);
            savePetProgress(itemID, menuItem.children[0].data[7]);
        }
        // Runs for every call, including items whose `data[1]` is not 1.
        progressUpdateCount++;
        saveProgress();
    }

    private static void setStageEnabled(int r, int c, boolean flag) {
        if (flag) {
            objStages[r][c] &= ~4;
        } else {
            objStages[r][c] |= 4;
        }
    }

    private static void openScreen(int i, boolean flag) {
        showScreen(i, flag, false, 0);
    }

    /**
     * Makes two passes over the same field array, since `di` and `gw` refer to the same cell, so
     * the second pass sees the first pass's frame and timer. A frame advances once elapsed time
     * reaches the frame's duration times `frameScale`. For example, duration 3, `frameScale` 2 and
     * timer 5 with `ds` 1 gives 6, which is at least 6, so the frame steps forward and the timer
     * restarts.
     */
    private static void updateCellAnimation(int r, int c, int ds) {
        int xa = 0;
        short[] di = cellData[r][c];

        if (di[0] == 1) {
            short acd1 = di[8];
            // Bits 0x600 are mode flags and the rest is the animation index. A negative field 8
            // stays negative after masking, so the `anim >= 0` check skips it.
            int acd2 = acd1 & 0x600;
            int anim = acd1 & ~0x600;
            short fi = di[7];

            if (anim >= 0) {
                short ui = di[6];
                SpriteMap animation = sprites[ui];

                if (animation != null) {
                    int de = di[13] + ds;
                    int colsFrameset = animation.getGroupId(anim);

                    // When the mode bits equal exactly 512, the first pass never advances the
                    // frame, though its timer still accumulates.
                    if (de >= animation.getRegionYAt(anim, fi) * frameScale && acd2 != 512) {
                        // The modulo wraps back to frame 0 after the last frame. The frame group
                        // must hold at least one frame for the division to succeed.
                        di[7] = (short) ((fi + 1) % colsFrameset);
                        de = 0;
                    }
                    di[13] = (short) de;
                }
            }
        }
        short[] gw = cellData[r][c];

        if (gw[0] == 1) {
            short ue = gw[6];
            SpriteMap animation = animations[ue];
            short sc = gw[7];
            short ef = gw[8];

            if ((ef >= 0) && (animation != null)) {
                int elapsed = gw[13] + ds;

                // With any mode bit set, the frame stops on the last frame instead of wrapping.
                // The timer keeps accumulating `ds` from then on.
                if ((ef & 0x600) != 0) {
                    int anim = ef & ~0x600;
                    int colsFrameset = animation.getGroupId(anim);

                    if (sc >= colsFrameset - 1) {
                        gw[13] = 1;
                        xa = elapsed;
                    } else if (elapsed >= animation.getRegionYAt(anim, sc) * frameScale) {
                        // Advancing leaves `xa` at 0, so the timer restarts. Otherwise the elapsed
                        // value is kept for the next call.
                        gw[7] = (short) ((sc + 1) % colsFrameset);
                    } else {
                        xa = elapsed;
                    }
                } else {
                    int colsFrameset = animation.getGroupId(ef);

                    if (elapsed >= animation.getRegionYAt(ef, sc) * frameScale) {
                        gw[7] = (short) ((sc + 1) % colsFrameset);
                    } else {
                        xa = elapsed;
                    }
                }
                gw[13] = (short) xa;
            }
        }
    }

    /**
     * Slots 0 and 1 are zeroed, and `i4` and `me` go into slots 2 and 3.
     */
    private static void setSavedSize(int c, int r, int i4, int me) {
        savedTable[0] = 0;
        savedTable[1] = 0;
        savedTable[2] = i4;
        savedTable[3] = me;
    }

    private static void setCellEnabled(int r, int c, boolean flag) {
        // Field 19 holds 1 or 0. `drawObject` draws a type 2 cell's text only while it is nonzero.
        cellData[r][c][19] = (short) (flag ? 1 : 0);
    }

    /**
     * A negative id refreshes every entry. Otherwise a linear search finds the slot, and an id
     * that is not found passes -1 to `setFlagBit`.
     */
    private static void setFlagBitById(int i, boolean flag) {
        if (i >= 0) {
            int hn = -1;

            for (int g4 = 0; g4 < buttonIds.length; g4++) {
                if (buttonIds[g4] == i) {
                    hn = g4;

                    break;
                }
            }
            setFlagBit(hn, flag);
        } else {
            refreshAllEntries(flag);
        }
    }

    /**
     * `m8` and `content` are the x and y offsets handed to every cell. Only a type 7 cell makes
     * `drawObject` return true. The clip is restored once after the whole row, using the saved
     * origin and the screen size.
     */
    private static void drawCells(int r, int m8, int content) {
        boolean needsRedraw = false;
        int savedClipX = GLLib.graphics.getClipX();
        int savedClipY = GLLib.graphics.getClipY();
        int savedClipWidth = getScreenWidth();
        int savedClipHeight = getScreenHeight();

        for (int x8 = 0; x8 < cellData[r].length; x8++) {
            needsRedraw |= drawObject(r, x8, m8, content);
        }

        if (needsRedraw) {
            GLLib.setClip(GLLib.graphics, savedClipX, savedClipY, savedClipWidth, savedClipHeight, true);
        }
    }

    private static void setCellField(int r, int c, int member, int content) {
        // The narrowing cast wraps values outside the short range. For example, 40000 is stored as
        // -25536.
        cellData[r][c][member] = (short) content;
    }

    private static void transitionTo(int i, boolean flag) {
        // The transition starts before the target index and flag are recorded.
        startTransition(1, true, true);

        lastIndex = i;
        isActive = flag;
    }

    private static void setCellPalette(int r, int c, int content) {
        cellData[r][c][9] = (short) content;
    }

    private static void setButtonFlag(int i, boolean flag) {
        buttonFlags[i] = flag;
        // Marks `dirtyFlags[11]` on every change, whatever the value.
        dirtyFlags[11] = true;
    }

    /** Draws one cell; returns true when the cell changed the clip. */
    private static boolean drawObject(int r, int c, int dx, int dy) {
        // The cell being drawn is recorded in shared state before the type dispatch.
        currentRow = r;
        currentCol = c;
        short cellType = cellData[r][c][0];

        // Types 1, 2 and 6 draw only when their flag field is set. Otherwise they fall through to
        // the final `return false`, as do unknown types.
        switch (cellType) {
            case 1:
                if (cellData[r][c][11] != 0) {
                    drawStaticCell(r, c, dx, dy);
                    return false;
                }
                break;
            case 2:
                if (objectActions[r][c] != null && cellData[r][c][19] != 0) {
                    drawCellText(objectActions[r][c], r, c, dx, dy);
                    return false;
                }
                break;
            case 4: {
                // filled rectangle, colour bytes at 8..11 (alpha, red, green, blue)
                short[] cellRegion = cellData[r][c];
                // The position is shifted by the offsets. Fields 6 and 7 serve as width and height
                // here.
                int x = cellRegion[2] + dx;
                int y = cellRegion[3] + dy;
                short w = cellRegion[6];
                short h = cellRegion[7];
                int red = cellRegion[9] & 0xFF;
                int green = cellRegion[10] & 0xFF;
                int blue = cellRegion[11] & 0xFF;
                int alpha = cellRegion[8] & 0xFF;

                // Packed as ARGB. For example, alpha 128, red 255, green 0 and blue 0 gives
                // 0x80FF0000.
                int argb = (red << 16) | (alpha << 24) | (green << 8) | blue;
                // A fully opaque colour uses a plain fill, a partly transparent one uses an alpha
                // fill, and alpha 0 draws nothing.
                if (alpha == 255) {
                    GLLib.graphics.setColor(argb);
                    GLLib.fillRect(GLLib.graphics, x, y, w, h, true);
                    return false;
                }
                if (alpha > 0) {
                    GLLib.setAlphaColor(argb);
                    GLLib.fillAlphaRect(GLLib.graphics, x, y, w, h);
                }
                return false;
            }
            case 5:
                // gradient rectangle
                if (cellData[r][c][8] != 0) {
                    short[] cellRegion = cellData[r][c];
                    int x = cellRegion[2] + dx;
                    int y = cellRegion[3] + dy;
                    short w = cellRegion[6];
                    short h = cellRegion[7];
                    int color1Alpha = cellRegion[10] & 0xFF;
                    // Both colours use the same ARGB packing, from fields 10 to 13 and fields 14
                    // to 17.
                    int color1 = ((cellRegion[11] & 0xFF) << 16) | (color1Alpha << 24) | ((cellRegion[12] & 0xFF) << 8) | (cellRegion[13] & 0xFF);
                    int color2Alpha = cellRegion[14] & 0xFF;
                    int color2 = ((cellRegion[15] & 0xFF) << 16) | (color2Alpha << 24) | ((cellRegion[16] & 0xFF) << 8) | (cellRegion[17] & 0xFF);
                    int alphamode = 16;

                    // Field 9 values 0 to 3 map to modes 16, 32, 4 and 8. Any other value keeps
                    // 16.
                    switch (cellRegion[9]) {
                        case 0:
                            alphamode = 16;
                            break;

                        case 1:
                            alphamode = 32;
                            break;

                        case 2:
                            alphamode = 4;
                            break;

                        case 3:
                            alphamode = 8;
                            break;

                        default:
                            break;
                    }

                    // The plain gradient is used only when both ends are fully opaque. Otherwise
                    // the alpha version is used.
                    if ((color1Alpha == 255) && (color2Alpha == 255)) {
                        GLLib.fillGradient(GLLib.graphics, x, y, w, h, color1, color2, alphamode);
                        return false;
                    }
                    GLLib.fillAlphaGradient(GLLib.graphics, x, y, w, h, color1, color2, alphamode);
                    return false;
                }
                break;
            case 6:
                if (cellData[r][c][11] != 0) {
                    drawCell(GLLib.graphics, r, c, dx, dy);
                    return false;
                }
                break;
            case 7: {
                // sets the clip to the cell's rectangle
                short[] cellRegion = cellData[r][c];
                // The clip uses the cell's raw position without the draw offsets. Returning true
                // tells `drawCells` to restore the clip after the row.
                short x0 = cellRegion[2];
                short y0 = cellRegion[3];
                short w = cellRegion[6];
                short h = cellRegion[7];

                GLLib.setClip(GLLib.graphics, x0, y0, w, h, true);
                return true;
            }
            case 403: {
                // animation clipped to its hit rectangle
                short[] cellRegion = cellData[r][c];
                short[] cellRegion0 = objectRegion[r][c];
                // The current clip is saved so it can be restored once the clipped animation has
                // been painted.
                int[] clipRegion = {GLLib.graphics.getClipX(), GLLib.graphics.getClipY(),
                        getScreenWidth(),
                        getScreenHeight()};
                SpriteMap animation = animations[cellRegion[6]];
                animation.setAnimation(cellRegion[8]);

                // The position is rebuilt each time from the base copy plus the offsets, so
                // repeated draws never accumulate the offsets.
                cellRegion[2] = (short) (cellRegion0[2] + dx);
                cellRegion[3] = (short) (cellRegion0[3] + dy);
                updateHitRect(r, c);

                int visibleClipX0 = GLLib.graphics.getClipX();
                int visibleClipY0 = GLLib.graphics.getClipY();
                // Both rectangles use inclusive last pixels. For example, a hit rectangle of
                // {10,10,20,20} spans x 10 to 29.
                int visibleClipX1 = GLLib.graphics.getClipX() + getScreenWidth() - 1;
                int visibleClipY1 = GLLib.graphics.getClipY() + getScreenHeight() - 1;
                int activeClipX0 = hitRect[0];
                int activeClipY0 = hitRect[1];
                int activeClipX1 = hitRect[0] + hitRect[2] - 1;
                int activeClipY1 = hitRect[1] + hitRect[3] - 1;

                // The cell paints only when its hit rectangle overlaps the visible area. The clip
                // is narrowed to the hit rectangle and then put back.
                if ((activeClipX1 >= visibleClipX0) && (activeClipX0 <= visibleClipX1) && (activeClipY1 >= visibleClipY0) && (activeClipY0 <= visibleClipY1)) {
                    GLLib.setClip(GLLib.graphics, hitRect[0], hitRect[1], hitRect[2], hitRect[3], true);
                    animation.paintFrame(GLLib.graphics, cellRegion[7], cellRegion[2], cellRegion[3], 0);
                    GLLib.setClip(GLLib.graphics, clipRegion[0], clipRegion[1], clipRegion[2], clipRegion[3], true);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    private static void setCellSprite(int r, int c, int w) {
        setCellField(r, c, 6, w);
    }

    private static void drawStaticCell(int r, int c, int dx, int dy) {
        paintStaticCell(GLLib.graphics, r, c, dx, dy);
    }

    static void sendRequest(int opc, String json) {
        // Fills the remaining `postRequest` arguments with -1, true, -1, null and two empty
        // strings.
        postRequest(opc, json, -1, true, -1, null, "", "");
    }

    /**
     * Ids in the listed set first trigger sound 100, even when the flags then block the sound
     * itself. Option sounds need `buttonFlags[1]` and other sounds need `buttonFlags[0]`.
     */
    public static void playSfx(int i, boolean flag) {
        int loop = 0;
        int i10 = flag ? 0 : 1;
        boolean z4 = ((i == 32) || (i == 21) || (i == 15) || (i == 26) || (i == 16) || (i == 17) || (i == 22) ||
                (i == 25) || (i == 33) || (i == 36) || (i == 35) || (i == 40)
        );

        if (z4) {
            playSound(100);
        }
        boolean isOption = isOptionOn(i);

        // An option sound first cancels pending entry 1. Sound 51 is skipped while `isPendingDone`
        // reports it and always passes loop 0. Other sounds pass 0 when `flag` is true and 1 when
        // it is false.
        if ((!isOption || buttonFlags[1]) && (isOption || buttonFlags[0])) {
            if (isOption) {
                cancelPending(1);
            }
            if (i == 51) {
                if (isPendingDone(i)) {
                    return;
                }
            } else {
                loop = i10;
            }
            int channel = Sprite.play(i, loop, 100, fieldTable[findSlot(i)][2]);

            // A channel outside 0 to `slotCount`-1, such as a negative failure value, is not
            // recorded.
            if ((channel >= 0) && (channel < slotCount)) {
                pendingIds[channel] = i;
                pendingFlags[channel] = true;
            }
        }
    }

    private static void setCellFrame(int r, int c, int w) {
        setCellField(r, c, 7, w);
    }

    /**
     * Draws the sprite cell when its field 11 is set, then draws each following cell until one
     * whose stat value is 6 or the end of the row. Clip changes returned by `drawObject` are not
     * restored here.
     */
    private static void drawCellGroup(int r, int c, int member, int content) {
        if (cellData[r][c][11] != 0) {
            drawCell(GLLib.graphics, r, c, member, content);
        }
        int x8 = c + 1;

        // draws the following cells up to the next sprite cell
        while ((x8 < cellData[r].length) && (getStatValue(r, x8) != 6)) {
            drawObject(r, x8, member, content);
            x8++;
        }
    }

    private static void onRequestResponse(int type, String json) {
        try {

            // Only gift responses are parsed. The messages sit in an array under `json`, and an
            // empty `[]` or a null body skips all of them.
            if (type == RequestCodes.REQUEST_GIFTS) {
                if (!"[]".equals(json) && json != null) {
                    JsonObject[] jgifts = new JsonObject(json).getArray("json");
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    for (int i = 0; i < jgifts.length; i++) {
                        String sd = jgifts[i].getString("created");
                        String receiver = jgifts[i].getString("to");
                        jgifts[i].getString("to_deliver_on");
                        String type_mess = jgifts[i].getString("type");
                        String msg_id = jgifts[i].getString("id");

                        // A creation date that fails to parse is ignored, and the message is still
                        // processed.
                        try {
                            dateFormat.parse(sd).getTime();
                        } catch (Exception e) {
                        }
                        if (type_mess.equals("gift")) {
                            String body = jgifts[i].getString("body");
                            // The body is formatted and unescaped, and any remaining backslashes
                            // are stripped before it is parsed as JSON.
                            body = formatText(body, true);
                            body = unescapeQuotes(body);
                            body = unescapeBackslashes(body);

                            GLLib.log(new StringBuffer("------- add gift ----------- giftlistJsons = ")
                                    .append(jgifts.length).append(" ---------").toString());
                            body = GLLib.replaceAll(body, "\\", "");
                            GLLib.log(new StringBuffer("------- body = ").append(body)
                                    .append(" ---------").toString());
                            JsonObject jbody = new JsonObject(body);
                            JsonObject[] gifts = jbody.getArray("gifts");
                            for (int k = 0; k < gifts.length; k++) {
                                String name = gifts[k].getString("name");
                                int value = gifts[k].getInt("value");
                                // The message comes from the body, so every gift in one message
                                // shares it.
                                String message = jbody.getString("message");
                                // Each gift id is the message id followed by the gift's position.
                                // For example, message `abc` at position 2 gives `abc2`.
                                String uid2 = msg_id + k;
                                ItemInfo iteminfo = new ItemInfo(name, value, message, uid2, msg_id, receiver);
                                // Gifts whose names are `reset_cash`, `reset_coin` or `reset_age`
                                // go through `addUnique` in this pass. The next pass adds every
                                // other gift.
                                if (("reset_cash".equals(name)) || ("reset_coin".equals(name)) || ("reset_age".equals(name))) {
                                    addUnique(iteminfo);
                                }
                            }
                            // reset gifts are added before all other gifts
                            for (int k = 0; k < gifts.length; k++) {
                                String name = gifts[k].getString("name");
                                int value = gifts[k].getInt("value");
                                String message = jbody.getString("message");
                                String uid2 = msg_id + k;
                                ItemInfo iteminfo = new ItemInfo(name, value, message, uid2, msg_id, receiver);
                                if (!"reset_cash".equals(name) && !"reset_coin".equals(name) && !"reset_age".equals(name)) {
                                    addUnique(iteminfo);
                                }
                            }
                        }
                    }
                }
            } else if (type != RequestCodes.REQUEST_GAME_COMPLETE) {
                int sendDataCode = RequestCodes.REQUEST_SEND_DATA;
            }
            if (type != RequestCodes.REQUEST_SEND_DATA && json != null) {
                "[]".equals(json);
            }
        } catch (Exception e) {
        }
    }
}
