/*
 * Tracks collectible element progress, achievements and menu-driven actions for the game screen,
 * all through static state shared with GLLib helpers. Element counters use values from 1000 upward
 * to carry a maxed state. upgradeElement, applyElementUse and queueElement feed markItemFound,
 * which ticks entries in the per-mode set tables and lets completeSet mark a whole set finished.
 * Completed sets and other events report into checkAchievement, whose progress lives in the
 * achvStep fields and is compared against column 0 of costTable rows. handleAction and enterMode
 * turn a cell's action code into shop, panel or scroll changes, and keep selectedGroup,
 * selectedSlot and playerLevel for later calls.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

public final class GameLogic extends GLLib
{

	static int playerLevel;
	
	
	static int selectedGroup;
	static int selectedSlot;
	private static int decorationSelected;
	private static int decorationHover;
	

	
	private static int currentMode;
	private static int bounceTimer;
	private static int chosenSlot;
	
	private static int[] eventSlots;
	private static int[] eventProgress;
	private static int activeCount;
	static int modeArg;
	
	
	
	private static void setCurrentMode(int mode)
	{
		currentMode = mode;
	}
	private static void enterMode(int mode, int type)
	{
		modeArg = mode;
		setCellVisible(29, 0, false);
		
		switch(mode) {
			case 1:
			{
				// Looks for the first child of type 3 whose values[1] is 0 and scrolls to its cell
				// x at a fixed y of 460. If no child matches, iArr stays {0, 0} and the view
				// scrolls to the origin.
				DataNode mainTree = getCurrentTree();
				int[] iArr = new int[2];
				for (int i2 = 0; i2 < mainTree.childCount; i2++) {
					if (mainTree.children[i2].type == 3 && mainTree.children[i2].values[1] == 0) {
						iArr[0] = getCellX(i2);
						iArr[1] = 460;
						break;
					}
				}
				scrollTo(iArr[0], iArr[1]);
				setCellVisible(4, 7, false);
				break;
			}
			case 2:
			{
				setCellVisible(4, 7, true);
				String pCaption = getString(1139, 0);
				refreshSlot(50, true, false, 0);
				setLevelText(79, 1, pCaption);
				bounceTimer = -1;
				break;
			}
			case 3:
				setCellVisible(4, 7, true);
				break;
			case 4:
				setCellVisible(4, 7, true);
				break;
			case 5:
				setCellVisible(4, 7, true);
				break;
			default:
				break;
		}
		// The steps after the switch run for every mode, unknown ones included. chosenSlot takes
		// the type argument before markSlotsReady runs, and then panels close and objects 4/1 and
		// 4/0 are hidden.
		fireTriggers(43, -1, -1, -1);
		chosenSlot = type;
		markSlotsReady();
		closePanels();
		setObjectVisible(4, 1, false);
		setObjectVisible(4, 0, false);
	}

	
	/**
	 * Nothing happens, not even the load-count bump, unless values[4] of the current tree is
	 * positive. Cases 1 and 3 OR bit masks into values[9] of the selected item's stat node. They
	 * fire once three specific bits have all been collected and then clear those bits, so the next
	 * round starts empty.
	 */
	private static void onTaskProgress(int type, int value) {
		if (getCurrentTree().values[4] > 0) {
			switch (type) {
				case 0:
					// Case 0 fires only when the group is complete and every item whose values[1]
					// is 1 carries bit 1 in values[9]. Bit 1 is then cleared on those items with &
					// -2, so the next round must set it again.
					if (isGroupComplete(value)) {
						DataNode group = getCurrentTree().children[value].children[0];
						boolean ready = true;
						DataNode item;
						for (int j = 0; j < group.childCount; j++) {
							item = findMenuItem(value, j, 0);
							if (item.values[1] == 1 && (item.children[0].values[9] & 1) == 0) {
								ready = false;
								break;
							}
						}
						if (ready) {
							queueAchievementType(type);
							
							group = getCurrentTree().children[value].children[0];
							for (int i = 0; i < group.childCount; i++) {
								item = findMenuItem(value, i, 0);
								if (item.values[1] == 1) {
									item.children[0].values[9] = item.children[0].values[9] & -2;
								}
							}
						}
					}
				break;
				
				case 1:
				{
					DataNode item = findMenuItem(selectedGroup, selectedSlot, 0);
					item.children[0].values[9] = item.children[0].values[9] | value;
					// Example: calls with 16, then 32, then 64 leave 16 | 32 | 64 = 112 set on the
					// third call, which queues the achievement and clears all three bits.
					// Repeating 16 on its own never fires.
					if ((item.children[0].values[9] & 16) != 0 && (item.children[0].values[9] & 32) != 0 && (item.children[0].values[9] & 64) != 0) {
						queueAchievementType(type);
						item.children[0].values[9] = item.children[0].values[9] & -17;
						item.children[0].values[9] = item.children[0].values[9] & -33;
						item.children[0].values[9] = item.children[0].values[9] & -65;
					}
				break;
				}
				
				case 2:
					if (achvStepB2 == 0) {
						achvStepB2 = value;
					} 
					else if (value > achvStepA2) {
						achvStepA2 = value;
						queueAchievementType(type);
					}
				break;
				
				case 3:
				{
					DataNode item = findMenuItem(selectedGroup, selectedSlot, 0);
					item.children[0].values[9] = item.children[0].values[9] | value;
					// Same scheme as case 1, using bits 2, 4 and 8, which together make 14.
					if ((item.children[0].values[9] & 2) != 0 && (item.children[0].values[9] & 4) != 0 && (item.children[0].values[9] & 8) != 0) {
						queueAchievementType(type);
						item.children[0].values[9] = item.children[0].values[9] & -3;
						item.children[0].values[9] = item.children[0].values[9] & -5;
						item.children[0].values[9] = item.children[0].values[9] & -9;
					}
				break;
				}
				
				// Keeps the highest value seen. The first value is only recorded; later ones queue
				// only when larger. For example, 5 records, 7 queues, and 6 is then ignored.
				case 4:
					if (achvStepB2 == 0) {
						achvStepB2 = value;
					} 
					else if (value > achvStepB2) {
						achvStepB2 = value;
						queueAchievementType(type);
					}
				break;
				
				case 5:
					if (isGroupComplete(value)) {
						queueAchievementType(type);
					}
				break;
				
				case 6:
					if (isGroupComplete(value)) {
						DataNode group = getCurrentTree().children[value].children[0];
						// Every matching item has to fall into the same row of seventhTable
						int minValue = -1;
						boolean ok = true;
						for (int i = 0; i < group.childCount; i++) {
							DataNode item = findMenuItem(value, i, 0);
							if (item.values[1] == 1) {
								DataNode objStat = item.children[0];
								int j = 0;
								while (true) {
									if (j >= seventhTable.length) {
										break;
									} else if (objStat.values[6] == seventhTable[j][5] || objStat.values[6] == seventhTable[j][6] || objStat.values[6] == seventhTable[j][7] || objStat.values[6] == seventhTable[j][8]) {
										// minValue holds the row found for the first item, and a
										// different row for any later item stops the scan with ok
										// false. Items whose values[6] appears in none of columns
										// 5 to 8 leave the result unchanged.
										if (minValue != -1 && j != minValue) {
											ok = false;
										}
										minValue = j;
										break;
									} else {
										j++;
									}
								}
								if (!ok) {
									break;
								}
							}
						}
						if (ok) {
							queueAchievementType(type);
						}
					}
				break;
				
				default:
				break;
			}
			bumpLoadCount();
			refreshCellLayout();
		}
	}
	
	
	/**
	 * Each case compares progress against column 0 of one costTable row and calls
	 * unlockAchievementBit when the threshold is reached. bumpLoadCount runs after every call,
	 * unknown types included.
	 */
	private static void checkAchievement(int type, int stat) {
		int itemCount = 0;
		int k = 0;
		switch (type) {
			case 0:
				if (achvStepP < costTable[17][0]) {
					// Adds the stat amount and unlocks when the sum first reaches the threshold;
					// for example, a threshold of 100 is reached by 60 + 50 = 110. After that the
					// guard stops accumulation, so this case unlocks only once.
					achvStepP += stat;

					if (achvStepP >= costTable[17][0]) {
						unlockAchievementBit(type);
					}
				}
			break;
			
			case 1:
				if (stat > costTable[18][0]) {
					unlockAchievementBit(type);
				}
			break;
			
			case 2:
				// Counts one per call and unlocks on the exact call that reaches the threshold;
				// the guard ignores later calls. Cases 3 and 5 to 8 follow the same pattern with
				// their own counters.
				if (achvStepQ < costTable[19][0]) {
					achvStepQ++;

					if (achvStepQ == costTable[19][0]) {
						unlockAchievementBit(type);
					}
				}
			break;
			
			case 3:
				if (achvStepR < costTable[20][0]) {
					achvStepR++;

					if (achvStepR == costTable[20][0]) {
						unlockAchievementBit(type);
					}
				}
			break;
			
			case 4:
				// Unlocks only when every mode-0 element, one per achievementRows0 row, is active.
				// The first inactive element ends the scan with itemCount 0.
				while (true) {
					if (k >= achievementRows0.length) {
						itemCount = 1;
						break;
					} else if (!isActive(0, k)) {
						itemCount = 0;
						break;
					} else {
						k++;
					}
				}
				if (itemCount != 0) {
					unlockAchievementBit(type);
				}
			break;
			
			case 5:
				if (achvStepS < costTable[21][0]) {
					achvStepS++;

					if (achvStepS == costTable[21][0]) {
						unlockAchievementBit(type);
					}
				}
			break;
			
			case 6:
				if (achvStepT < costTable[22][0]) {
					achvStepT++;

					if (achvStepT == costTable[22][0]) {
						unlockAchievementBit(type);
					}
				}
			break;
			
			case 7:
				if (achvStepU < costTable[23][0]) {
					achvStepU++;

					if (achvStepU == costTable[23][0]) {
						unlockAchievementBit(type);
					}
				}
			break;
			
			case 8:
				if (achvStepV < costTable[24][0]) {
					achvStepV++;

					if (achvStepV == costTable[24][0]) {
						unlockAchievementBit(type);
					}
				}
			break;
			
			case 9:
				if (getStatValue(2) >= costTable[25][0]) {
					unlockAchievementBit(type);
				}
			break;
			
			case 10:
				// Each of four costTable values sets its own flag the first time it arrives as
				// stat. The flags persist across calls, so once all four have been seen, in any
				// order, every call to this case unlocks.
				if (costTable[29][0] == stat) {
					achvStepW = 1;
				} else if (costTable[30][0] == stat) {
					achvStepX = 1;
				} else if (costTable[31][0] == stat) {
					achvStepY = 1;
				} else if (costTable[32][0] == stat) {
					achvStepZ = 1;
				}
				if (achvStepW == 1 && achvStepX == 1 && achvStepY == 1 && achvStepZ == 1) {
					unlockAchievementBit(type);
				}
			break;
			
			case 11:
				boolean allStarted = true;
				// Reads the completion flag that completeSet writes into the last entry of each
				// set. The break only leaves the inner loop, but allStarted never turns true
				// again, so one unfinished set anywhere blocks the unlock.
				for (int i = 0; i < itemData.length; i++) {
					for (int j = 0; j < itemData[i].length; j++) {
						if (itemData[i][j][itemData[i][j].length - 1] == 0) {
							allStarted = false;
							break;
						}
					}
				}
				if (allStarted) {
					unlockAchievementBit(type);
				}
			break;
			
			default:
				new StringBuffer(" Unknown type ").append(type).toString();
			break;
		}
		bumpLoadCount();
	}
	/**
	 * Progress counters for checkAchievement and onTaskProgress; W to Z are the four seen-flags of
	 * case 10.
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
	
	private static boolean isItemUnlocked(int i) {
		return layerActive[i];
	}
	
	/**
	 * Pays for the element through ensureResource with grid columns 5 and 4, queues it as pending
	 * and fires trigger 17. actionCounter ends two higher because queueElement increments it too.
	 * The markItemFound call inside queueElement has already set the entries, so the one here
	 * changes nothing new.
	 */
	private static void applyElementUse(int mode, int idx)
	{
		ensureResource(getGridIndex(mode, idx, 5), getGridIndex(mode, idx, 4), false);
		queueElement(mode, idx);
		markItemFound(mode, idx);
		fireTriggers(17, mode, idx, -1);
		actionCounter++;
		markFinalSlotHook();
	}
	
	private static boolean isFlagged(int i)
	{
		return (flagBits[i] & 1) != 0;
	}

	private static int getIconId(int i) {
		return flags[i];
	}

	/**
	 * Raises the element's counter within its band and marks the element found. It then either
	 * spends one pending use or, when none is pending, fires trigger 17; for most elements it also
	 * pays for the element and sends an analytics event.
	 */
	private static void upgradeElement(int mode, int idx)
	{
		GLLib.debugLog(new StringBuilder("====================================================element: ").append(idx)
				.toString());
		// Counters below 1000 and from 1000 up wrap within their own range
		if (counters[mode][idx] < 1000) {
			counters[mode][idx]++;

			if (counters[mode][idx] >= 1000) {
				counters[mode][idx] = 999;
			}
		} else {
			counters[mode][idx]++;

			if (counters[mode][idx] >= 2000) {
				counters[mode][idx] = 1000;
			}
		}
		markItemFound(mode, idx);
		refreshHook();

		int oid = getGridIndex(mode, idx, 5);
		int iid = getGridIndex(mode, idx, 4);
		
		// A pending use queued by queueElement is consumed instead of charging resources or firing
		// the trigger.
		if (hasPending(mode, idx)) {
			if (elementPending[mode][idx] > 0) {
				actionCounter++;
				markFinalSlotHook();
				elementPending[mode][idx]--;
			}
		}
		else
		{
			fireTriggers(17, mode, idx, -1);
			// These mode and index pairs skip payment and analytics: mode 0 index 7, mode 1
			// indexes 16 and 21, mode 2 indexes 15 and 18, and mode 3 indexes 16 and 19.
			if ((mode != 3 || idx != 16 && idx != 19) && (mode != 1 || idx != 16 && idx != 21)
					&& (mode != 0 || idx != 7) && (mode != 2 || idx != 15 && idx != 18)) {
				ensureResource(oid, iid, false);
				// When grid column 5 is 1, the event also carries stat 1 and uses a different
				// event id. Both events report the kind code, the definition id, the summed costs
				// of kinds 1 and 4, and comboCount. Both are skipped when analytics is null.
				if(oid == 1)
				{
					int piid = getStatValue(1);
					int rIdx = getCodeForKind(mode + 1);
					int x = getDefId(mode + 1, idx);
					int cost = sumCosts(1) + sumCosts(4);
					int flags = comboCount;
					
					if (analytics != null) {
	        			analytics.trackEvent(43669, new String[] {
	     	            		"INT:" + piid,
	     	                    "INT:" + iid,
	     	                    "INT:" + rIdx,
	     	                    "INT:" + x,
	     	                    "INT:" + cost,
	     	                    "INT:" + flags});
	        		}
				}
				else
				{
					int rIdx = getCodeForKind(mode + 1);
					int x = getDefId(mode + 1, idx);
					int cost = sumCosts(1) + sumCosts(4);
					int flags = comboCount;
					
					if (analytics != null) {
	        			analytics.trackEvent(43668, new String[] {
	     	            		"INT:" + iid,
	     	                    "INT:" + rIdx,
	     	                    "INT:" + x,
	     	                    "INT:" + cost,
	     	                    "INT:" + flags});
	        		}
				}
			}
		}
	}

	/**
	 * Refreshes only the first button with this id among the first keyCount entries; when there is
	 * no match, nothing happens.
	 */
	private static void closeSlotById(int slotId) {
		for (int i = 0; i < keyCount; i++) {
			if (buttonIds[i] == slotId) {
				refreshSlot(i, false, false, 0);
				break;
			}
		}
	}

	/**
	 * The bounds check returns false for indexes past the mode's counter array instead of
	 * throwing.
	 */
	private static boolean isMaxed(int type, int index) {
		return index < counters[type].length && counters[type][index] >= 1000;
	}

	/**
	 * Linear scan over the first keyCount buttons; returns -1 when none has the id.
	 */
	private static int indexOfSlot(int slotId) {
		int i = 0;
		while (i < keyCount) {
			if (buttonIds[i] != slotId) {
				i++;
			} else {
				return i;
			}
		}
		return -1;
	}

	private static void clearMaxFlag(int type, int index) {
		// Removing the 1000 offset keeps the count, so 1003 becomes 3. Values under 1000 are left
		// alone, and refreshHook is not called for them.
		if (counters[type][index] >= 1000) {
			counters[type][index] -= 1000;
			refreshHook();
		}
	}

	/**
	 * Index 0 is never considered. offset counts matches, so offset 2 returns the third cell of
	 * type 6, and the result is -1 when fewer exist.
	 */
	private static int findNthType6(int offset) {
		for (int i = 1; i < cellData[activeType].length; i++) {
			if (getCellType(activeType, i) == 6) {
				if (offset == 0) {
					return i;
				}
				offset--;
			}
		}
		return -1;
	}

	/**
	 * 1000 acts as the zero of the maxed band. 0 and 1000 are inactive, 1 and 1001 are active, and
	 * negative values are inactive.
	 */
	private static boolean isActive(int mode, int idx)
	{
		boolean active = true;
		if (counters[mode][idx] < 1000) {
			if (counters[mode][idx] <= 0) {
				active = false;
			}
		} else if (counters[mode][idx] <= 1000) {
			active = false;
		}
		return active;
	}
	
	private static int getStatValue(int id)
	{
		// Ids 0 to 2 decode tree values 1 to 3 through unmixValue; any other id yields -1.
		int sVal = -1;
		DataNode tree = getCurrentTree();
		switch(id) {
			case 0:
				sVal = unmixValue(tree.values[1]);
				break;
			case 1:
				sVal = unmixValue(tree.values[2]);
				break;
			case 2:
				sVal = unmixValue(tree.values[3]);
				break;
		}

		return sVal;
	}

	/**
	 * Counts a mode's elements whose grid column 6 equals typeId; modes outside 0 to 4 return 0.
	 */
	private static int countByType(int mode, int typeId) {
		int count = 0;
		int i;
		switch (mode) {
			case 0:
				count = 0;
				for (i = 0; i < achievementRows0.length; i++) {
					if (getGridIndex(0, i, 6) == typeId) {
						count++;
					}
				}
			break;
			case 1:
				for (i = 0; i < achievementRows1.length; i++) {
					if (getGridIndex(1, i, 6) == typeId) {
						count++;
					}
				}
			break;
			case 2:
				for (i = 0; i < achievementRows2.length; i++) {
					if (getGridIndex(2, i, 6) == typeId) {
						count++;
					}
				}
			break;
			case 3:
				for (i = 0; i < achievementRows3.length; i++) {
					if (getGridIndex(3, i, 6) == typeId) {
						count++;
					}
				}
			break;
			case 4:
				for (i = 0; i < achievementRows4.length; i++) {
					if (getGridIndex(4, i, 6) == typeId) {
						count++;
					}
				}
			break;
		}
		return count;
	}

	/**
	 * Scanning from the last row returns the highest row whose threshold is at most player. For
	 * example, thresholds 0, 100, 250 with player 120 give 1, and a player below every threshold
	 * gives -1.
	 */
	private static int findLevelIndex(int player) {
		for (int i = levelCosts.length - 1; i >= 0; i--) {
			if (player >= levelCosts[i][0]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Ids 6 to 10 map to modes 0 to 4 and their set tables, the same pairing markItemFound uses.
	 * Columns from 5 on hold element indexes, and each one counts when active or pending. Other
	 * ids give 0.
	 */
	private static int countActiveInGroup(int id, int group) {
		int cnt = 0;
		int j = 5;
		switch (id) {
			case 6:
				for (; j < sixthTable[group].length; j++) {
					if (isActive(0, sixthTable[group][j]) || hasPending(0, sixthTable[group][j])) {
						cnt++;
					}
				}
			break;
			case 7:
				for (; j < seventhTable[group].length; j++) {
					if (isActive(1, seventhTable[group][j]) || hasPending(1, seventhTable[group][j])) {
						cnt++;
					}
				}
			break;
			case 8:
				for (; j < fifthTable[group].length; j++) {
					if (isActive(2, fifthTable[group][j]) || hasPending(2, fifthTable[group][j])) {
						cnt++;
					}
				}
			break;
			case 9:
				for (; j < fourthTable[group].length; j++) {
					if (isActive(3, fourthTable[group][j]) || hasPending(3, fourthTable[group][j])) {
						cnt++;
					}
				}
			break;
			case 10:
				for (; j < fourteenthTable[group].length; j++) {
					if (isActive(4, fourteenthTable[group][j]) || hasPending(4, fourteenthTable[group][j])) {
						cnt++;
					}
				}
			break;
		}
		return cnt;
	}

	/**
	 * Decoded stat 2 minus column 0 of levelCosts row group; the result is negative while below
	 * that threshold.
	 */
	private static int getLevelDelta(int group) {
		return unmixValue(getCurrentTree().values[3]) - levelCosts[group][0];
	}

	/**
	 * Columns 5 and 4 of the resource row are the same pair that ensureResource receives when the
	 * element is used.
	 */
	private static boolean canPlace(int mode, int idx) {
		int[] res = getResourceGrid(mode)[idx];
		return canAfford(res[5], res[4], true);
	}

	/**
	 * Appends the slot at activeCount and then resets its event rows. The loop marks rows 1 to
	 * length - 2 as waiting with [1] = 1. Rows 0 and 2 are cleared afterwards, so row 2 ends with
	 * [1] = 0, and the last row, used by markFinalSlot, is not touched.
	 */
	private static void initSlot(int slotIndex) {
		eventSlots[activeCount] = slotIndex;
		eventProgress[activeCount] = 0;
		for (int i = 1; i < eventState[slotIndex].length - 1; i++) {
			eventState[slotIndex][i][2] = 0;
			eventState[slotIndex][i][1] = 1;
			eventState[slotIndex][i][6] = 0;
		}
		eventState[slotIndex][0][2] = 0;
		eventState[slotIndex][0][1] = 0;
		eventState[slotIndex][2][2] = 0;
		eventState[slotIndex][2][1] = 0;
		cellFlags[slotIndex][2] = 0;
		cellFlags[slotIndex][3] = 1;
		cellFlags[slotIndex][9] = 1;
		activeCount++;
	}
	
	private static boolean hasPending(int mode, int idx) {
		return elementPending[mode][idx] > 0;
	}

	/**
	 * Dispatches on column 10 of the cell's flags; codes 5 and 7 and unknown codes do nothing.
	 */
	private static void handleAction(int i) {
		int cPos[];
		int level;
		switch (cellFlags[i][10]) {
			case 0:
				refreshSlot(44, true, false, 0);
			break;
			case 1:
				refreshSlot(44, true, false, 0);
				showShopCategory(1);
			break;
			case 2:
				refreshSlot(44, true, false, 0);
				showShopCategory(3);
			break;
			case 3:
				refreshSlot(44, true, false, 0);
				showShopCategory(2);
			break;
			case 4:
			{
				// playerLevel is updated before the -1 check here, whereas in the later cases it
				// changes only on success.
				cPos = findTargetSlot();
				selectedGroup = cPos[0];
				selectedSlot = cPos[1];
				level = cPos[2];
				playerLevel = level;
				if (level == -1) {
					showMessage(10, getString(132, 0));
					break;
				}
				DataNode objectStat = findMenuItem(selectedGroup, selectedSlot, 0).children[0];
				// values[8] of the item's stat node picks shop type 0 to 3; any other value opens
				// nothing.
				if (objectStat.values[8] == 3) {
					enterShop(level, 3);
				} else if (objectStat.values[8] == 2) {
					enterShop(level, 2);
				} else if (objectStat.values[8] == 0) {
					enterShop(level, 0);
				} else if (objectStat.values[8] == 1) {
					enterShop(level, 1);
				}
			break;
			}
			case 6:
				refreshSlot(43, true, false, 0);
			break;
			case 8:
				refreshSlot(37, true, false, 0);
			break;
			case 9:
				// Codes 9, 10, 12 and 13 look for a ready item of kind 1, 0, 3 and 2 respectively
				// and open that shop. When none is found they show a kind-specific message.
				// selectedGroup and selectedSlot are overwritten either way.
				cPos = findReadyItem(1);
				selectedGroup = cPos[0];
				selectedSlot = cPos[1];
				level = cPos[2];
				if (level != -1) {
					playerLevel = level;
					enterShop(level, 1);
				} else {
					showMessage(0, getString(99, 0));
				}
			break;
			case 10:
				cPos = findReadyItem(0);
				selectedGroup = cPos[0];
				selectedSlot = cPos[1];
				level = cPos[2];
				if (level != -1) {
					playerLevel = level;
					enterShop(level, 0);
				} else {
					showMessage(0, getString(98, 0));
				}
			break;
			case 11:
				refreshSlot(44, true, false, 0);
				showShopCategory(4);
			break;
			case 12:
				cPos = findReadyItem(3);
				selectedGroup = cPos[0];
				selectedSlot = cPos[1];
				level = cPos[2];
				if (level != -1) {
					playerLevel = level;
					enterShop(level, 3);
				} else {
					showMessage(0, getString(101, 0));
				}
			break;
			case 13:
				cPos = findReadyItem(2);
				selectedGroup = cPos[0];
				selectedSlot = cPos[1];
				level = cPos[2];
				if (level != -1) {
					playerLevel = level;
					enterShop(level, 2);
				} else {
					showMessage(0, getString(100, 0));
				}
			break;
			default:
			break;
		}
	}

	/**
	 * Each call adds one pending use, which upgradeElement later consumes.
	 */
	private static void queueElement(int mode, int idx) {
		actionCounter++;

		markFinalSlotHook();
		elementPending[mode][idx]++;

		markItemFound(mode, idx);
	}

	private static void markFinalSlot(int type)
	{
		// Flags column 8 of the event's last row, the row that initSlot leaves untouched.
		int iSlot = eventState[type].length - 1;
		eventState[type][iSlot][8] = 1;
	}

	private static void completeSet(int branch, int set)
	{
		// Checks every entry but the last; a set counts as full only when all of them are
		// non-zero.
		boolean full = true;
		for (int i = 0; i < itemData[branch][set].length - 1; i++) {
			if (itemData[branch][set][i] == 0) {
				full = false;
			}
		}
		// The last entry of a set records that the set was completed
		if (full && itemData[branch][set][itemData[branch][set].length - 1] == 0) {
			itemData[branch][set][itemData[branch][set].length - 1] = 1;
			checkAchievement(11, 0);
			fireTriggers(28, set, branch, -1);
			saveItemData();

			// The completed branch and set are stored for the message shown next.
			decorationSelected = branch;
			decorationHover = set;
			showMessage(28, "");
		}
	}

	/**
	 * Only entries with code 10 act. With useBaseValues, the base amounts in columns 1 to 3 are
	 * used; otherwise columns 4 to 6 are added, so base 5 plus 3 gives 8. Only positive totals
	 * change stats: t[1] goes to stat 0, t[3] to stat 1 and t[2] to stat 2.
	 */
	private static void applyEffects(int mode) {
		if (effectTable[mode] != null) {
			for (int i = 0; i < effectTable[mode].length; i++) {
				int[] t = effectTable[mode][i];
				switch (t[0]) {

					case 10:
						int iHP;
						int iBuff;
						int iDebuff;
						if (GloftPSHU.engine.useBaseValues()) {
							iHP = t[1];
							iBuff = t[2];
							iDebuff = t[3];
						} else {
							iHP = t[1] + t[4];
							iBuff = t[2] + t[5];
							iDebuff = t[3] + t[6];
						}

						if (iHP > 0) {
							applyStatChange(0, iHP, true);
						}
						if (iDebuff > 0) {
							applyStatChange(1, iDebuff, true);
						}
						if (iBuff > 0) {
							applyStatChange(2, iBuff, true);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Entries from column 5 of each set row name element indexes, and itemData column j - 5
	 * records whether that entry was found. Each newly found entry is saved and tests its set for
	 * completion. An element listed in several sets marks all of them.
	 */
	private static void markItemFound(int type, int itemId) {
		int i, j;
		switch (type) {
			case 0:
				for (i = 0; i < sixthTable.length; i++) {
					for (j = 5; j < sixthTable[i].length; j++) {
						if (sixthTable[i][j] == itemId && itemData[type][i][j - 5] == 0) {
							itemData[type][i][j - 5] = 1;
							saveItemData();
							completeSet(0, i);
						}
					}
				}
			break;
			case 1:
				for (i = 0; i < seventhTable.length; i++) {
					for (j = 5; j < seventhTable[i].length; j++) {
						if (seventhTable[i][j] == itemId && itemData[type][i][j - 5] == 0) {
							itemData[type][i][j - 5] = 1;
							saveItemData();
							completeSet(1, i);
						}
					}
				}
			break;
			case 2:
				for (i = 0; i < fifthTable.length; i++) {
					for (j = 5; j < fifthTable[i].length; j++) {
						if (fifthTable[i][j] == itemId && itemData[type][i][j - 5] == 0) {
							itemData[type][i][j - 5] = 1;
							saveItemData();
							completeSet(2, i);
						}
					}
				}
			break;
			case 3:
				for (i = 0; i < fourthTable.length; i++) {
					for (j = 5; j < fourthTable[i].length; j++) {
						if (fourthTable[i][j] == itemId && itemData[type][i][j - 5] == 0) {
							itemData[type][i][j - 5] = 1;
							saveItemData();
							completeSet(3, i);
						}
					}
				}
			break;
			
			case 4:
				for (i = 0; i < fourteenthTable.length; i++) {
					for (j = 5; j < fourteenthTable[i].length; j++) {
						if (fourteenthTable[i][j] == itemId && itemData[type][i][j - 5] == 0) {
							itemData[type][i][j - 5] = 1;
							saveItemData();
							completeSet(4, i);
						}
					}
				}
			break;
			default:
			break;
		}
	}
	/**
	 * One row per element of each mode; only the lengths of these arrays are read here.
	 */
	private static int[][] achievementRows0;
	private static int[][] achievementRows1;
	private static int[][] achievementRows2;
	private static int[][] achievementRows3;
	private static int[][] achievementRows4;
	static int[][] costTable;
	private static int[][] effectTable[];
	private static int[] buttonIds;
	private static boolean layerActive[];
	private static int activeType;
	private static int[] flags;
	
	/**
	 * Counts per mode and element. Values from 1000 up carry the maxed state, with the count held
	 * above 1000.
	 */
	private static short[][] counters;
	/**
	 * Pending uses per mode and element, added by queueElement and spent by upgradeElement.
	 */
	private static short elementPending[][];
	private static int[][] cellFlags;
	private static int[] flagBits;
	private static int[][][] eventState;
	private static int keyCount;
	
	private static int actionCounter;
	
	private static int comboCount;
	
	static short cellData[][][];
	/**
	 * Per mode and set row: one found flag for each table entry from column 5, followed by a
	 * completion flag in the last position.
	 */
	private static byte itemData[][][];
	private static int[][] fourthTable;
	private static int[][] fifthTable;

	private static int[][] sixthTable;
	
	private static int[][] seventhTable;
	
	private static int[][] levelCosts;
	private static int[][] fourteenthTable;
	
	private static com.solsatra.android2d.tracking.Tracker analytics;
}
