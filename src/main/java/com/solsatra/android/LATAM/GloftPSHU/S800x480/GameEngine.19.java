/*
 * Loads the game in small steps, one step of work per call to runStep, so the caller can keep
 * drawing a progress screen between steps. script[s_state] lists the step codes for the current
 * state, and s_step is the cursor into it. Most codes run once and move s_step on. Codes 2 and 10
 * spread their work over several calls, keeping their position in static cursors until they
 * finish. The steps run in order: sprite sets are loaded, then the data tables, save trees, quest
 * tables and saved data, and finally the scene is rebuilt. Code 5 ends the sequence by switching
 * to s_nextState.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

public final class GameEngine extends GLLib
{
	/**
	 * Sprite indices the current state needs; step 1 keeps only these, and step 2 loads the ones
	 * still missing, in this order.
	 */
	private static int[] s_tokenImages;
	private static int[][] s_menu_ids;
	/**
	 * Progress counter, raised only while s_has_to_hurry is set and capped at s_iMaxProgress after
	 * every step.
	 */
	private static int s_iRMSProgress;
	private static boolean s_has_to_hurry;
	private static int[][] s_menu_rowItems;
	private static int[][] s_menu_firstlook;
	private static int[][] s_animationBase;
	private static int[][] s_g_pPaintHeroByID;
	private static int[][] s_sinkup;
	private static int[][] s_sound_night;
	private static int[][] s_sound_urbano;
	static int[][] s_top_clip;
	private static int[][] s_drawpriority;
	private static int[][] s_animation_props;
	private static int[][] s_enabled_symbols;
	private static int[][] s_collmap;
	private static int[][] s_routes;
	private static int[][] s_route_table;
	private static int[][] s_wardrobe;
	private static int[][] s_quest_map;
	private static int[][] s_extra_table;
	public static ChunkNode[] s_trees;
	/**
	 * Cursor into script[s_state]; each case advances it when its work is done, so a case that
	 * leaves it unchanged runs again on the next call.
	 */
	private static int s_step;
	private static int s_state;
	private static int s_iMaxProgress;
	private static int[][] s_particles_table;
	private static ChunkNode s_primaryTree;
	private static ChunkNode s_secondaryTree;
	/**
	 * Per quest, one int[14] row per event record, filled in the second quest pass.
	 */
	private static int[][][] s_questEvents;
	/**
	 * Indexed [quest][event][action], each action an int[7]: slot 0 holds the id read by
	 * readByteValue, slot 6 tells which of the two action groups it came from, and the other slots
	 * hold its fields.
	 */
	private static int[][][][] s_iEventData;
	/**
	 * The four count arrays below are filled by the first quest pass and only size the tables for
	 * the second pass; they are set to null once parsing ends.
	 */
	private static int[] s_iGroupsCount;
	private static int[][] s_iEventActionsCount;
	private static int[] s_iTriggersCount;
	private static int[] s_iConditionsCount;
	/**
	 * Raw quest records, read once from pack "/9" and released after the second pass. Each record
	 * starts with an id byte.
	 */
	private static byte[] s_bQuestBuffer;
	private static int s_current_questClosed;
	private static int[][] s_questInfo;
	private static int[][][] s_questTriggers;
	private static int[][][] s_questConditions;
	private static int s_questCount;
	private static int s_questIndex;
	private static int s_num_questsClosed_compl;
	private static int[] s_questsClosed;
	private static int s_num_questsClosed;
	/**
	 * True while the two-pass quest parse spread over several calls to step 10 is still running.
	 */
	private static boolean s_loadingQuest;
	/**
	 * Phase counter for step 10. It starts at -1 and goes up by one on every call. Values below
	 * the buffer length mean the counting pass; bufferLength + 1 starts the parsing pass.
	 */
	private static int s_step_quest;
	/**
	 * Parse cursors for the current quest, event, action, trigger and condition. Each is -1 until
	 * the first record of its kind is seen, so the first ++ gives index 0.
	 */
	private static int s_Qi;
	private static int s_Ei;
	private static int s_Gk;
	private static int s_Lj;
	private static int s_ciok;
	/**
	 * Byte position in s_bQuestBuffer where the next call resumes; both passes move it forward by
	 * about 500 bytes per call.
	 */
	private static int s_ibuffOffset;
	private static int s_current_group;
	private static int s_nextState;
	static SpriteMap[] sprites;
	private static int[][] script;
	private static boolean s_skipWait;
	private static int s_imgSetIndex;
	private static int s_imgSubIndex;
	/**
	 * Sprite indices whose SpriteMap gets caching enabled when step 2 loads them.
	 */
	private static int[] s_setsToCache;
	private static int s_depth;
	private static int s_waitKey;
	private static boolean s_gridInitialized;
	public static Actor[] sprites2;

	/**
	 * Does the work for the step code at script[s_state][s_step]. Afterwards it clamps the
	 * progress values, except when step 5 returns early after changing state.
	 */
	private static void runStep()
	{
		switch (script[s_state][s_step])
		{
		case 0:
			s_step++;
			break;
		case 1:
			// release every sprite that is not part of the current token set
			for (int i = 0; i < sprites.length; i++)
			{
				boolean canDelete = true;
				if (s_tokenImages != null)
				{
					for (int j = 0; j < s_tokenImages.length; j++)
					{
						if (s_tokenImages[j] == i)
						{
							canDelete = false;
							break;
						}
					}
				}
				if (canDelete)
				{
					if (sprites[i] != null)
						sprites[i].clearCaches(true);
					sprites[i] = null;
				}
			}
			s_step++;
			break;
		case 2:
			// Nothing to load, so the step is over in one call without opening a pack.
			if ((s_tokenImages == null ? 0 : s_tokenImages.length) == 0)
			{
				s_step++;
				break;
			}
			// Loads at most three sprites per call. s_imgSetIndex carries over between calls, so a
			// list of 7 takes three calls (3, 3, 1).
			for (int i = 0; i < 3; i++)
			{
				// The pack is opened only when the first image is about to be read, so it stays
				// open across the calls in between.
				if (s_imgSetIndex == 0)
				{
					GLLib.openPack("/5");
				}
				if (s_imgSetIndex < (s_tokenImages == null ? 0 : s_tokenImages.length))
				{
					int iTokenImage = s_tokenImages[s_imgSetIndex];
					// create sprite image only if necessary
					if (sprites[iTokenImage] == null)
					{
						byte[] spriteData = GLLib.readPackData(iTokenImage);
						sprites[iTokenImage] = new SpriteMap();
						sprites[iTokenImage].loadData(spriteData, 0);

						boolean canBeCached = false;
						for (int z = 0; z < s_setsToCache.length; z++)
						{
							if (iTokenImage == s_setsToCache[z])
							{
								canBeCached = true;
								break;
							}
						}
						if (canBeCached)
							sprites[iTokenImage].enableCaching(true);
						else
						{
							boolean isLoading = (iTokenImage == 1 ||
									iTokenImage == 117 ||
									iTokenImage == 118 ||
									iTokenImage == 119);
							if (isLoading)
							{
								// restrict the frame ranges of these sprites before clearing their caches
								SpriteMap sprite = sprites[iTokenImage];
								// The loop count comes from paletteSlots[0] when bit 0x40000000 of
								// formatFlags is set, otherwise from paletteCount. Each slot in
								// that range gets the frame ranges chosen by iTokenImage, and the
								// caches are cleared afterwards.
								int n = (sprite.formatFlags & 0x40000000) != 0 ? sprite.paletteSlots[0] : sprite.paletteCount;
								for (int i1 = 0; i1 < n; i1++)
								{
									switch (iTokenImage)
									{
									case 0:
										sprites[iTokenImage].setFrameRange(i1, 3, 4, -1);
										sprites[iTokenImage].setFrameRange(i1, 16, 17, -1);
										sprites[iTokenImage].setFrameRange(i1, 165, 166, -1);
										sprites[iTokenImage].setFrameRange(i1, 243, 247, -1);
										break;
									case 5:
										sprites[iTokenImage].setFrameRange(i1, 0, 3, -1);
										sprites[iTokenImage].setFrameRange(i1, 24, 25, -1);
										break;
									case 8:
										sprites[iTokenImage].setFrameRange(i1, 14, 20, -1);
										break;
									default:
										sprites[iTokenImage].setFrameRange(i1, 0, -1, -1);
										break;
									}
								}
								sprites[iTokenImage].clearCaches(true);
							}
							else
								sprites[iTokenImage].setCacheSlot(0);
						}
					}
					s_imgSetIndex++;
				}
				// The pack is closed once the last listed image has been read, which pairs it with
				// the open done at index 0.
				if (s_imgSetIndex == (s_tokenImages == null ? 0 : s_tokenImages.length))
				{
					GLLib.closePack();
				}
				if (s_has_to_hurry)
				{
					s_iRMSProgress++;
				}
			}
			// Stays on step 2 until every listed image is loaded; the >= test also moves on at
			// once when the list is empty.
			if (s_imgSetIndex >= (s_tokenImages != null ? s_tokenImages.length : 0))
			{
				s_step++;
			}
			break;
		case 3:
			s_step++;
			break;
		case 4:
			if (!s_gridInitialized)
			{
				// The grid is set up only once, even when this step runs again after a later state
				// change, using 16 by 16 cells over the screen size.
				TileGrid.setup(Screen.width, Screen.height, 16, 16);
				s_gridInitialized = true;
			}
			loadImageSet(0);
			s_step++;
			break;
		case 5:
			// When s_has_to_hurry is set, the step waits here, one call at a time, until
			// s_skipWait is set or s_waitKey is held. Without it, the state changes at once. The
			// image cursors are reset so the next state's load starts from its first image.
			if (s_has_to_hurry && (s_skipWait || isKeyHeld(s_waitKey)))
			{
				changeState(s_nextState, true, true);
				s_imgSetIndex = 0;
				s_imgSubIndex = 0;
				// Returning here skips the progress clamp at the end, since the new state is
				// already in place.
				return;
			}
			if (!s_has_to_hurry)
			{
				changeState(s_nextState, true, true);
				s_imgSetIndex = 0;
				s_imgSubIndex = 0;
				return;
			}
			break;
		case 6:
			GLLib.openPack("/7");
			// The pack entries are read by index and not in table order; each table must come from
			// the entry its later users expect.
			s_menu_ids = (int[][]) GLLib.readPackArray(8);
			s_menu_rowItems = (int[][]) GLLib.readPackArray(2);
			s_menu_firstlook = (int[][]) GLLib.readPackArray(0);
			s_animationBase = (int[][]) GLLib.readPackArray(4);
			s_g_pPaintHeroByID = (int[][]) GLLib.readPackArray(3);
			s_sinkup = (int[][]) GLLib.readPackArray(1);
			s_sound_night = (int[][]) GLLib.readPackArray(5);
			s_sound_urbano = (int[][]) GLLib.readPackArray(6);
			s_top_clip = (int[][]) GLLib.readPackArray(7);
			s_drawpriority = (int[][]) GLLib.readPackArray(11);
			s_animation_props = (int[][]) GLLib.readPackArray(12);
			s_enabled_symbols = (int[][]) GLLib.readPackArray(14);
			s_collmap = (int[][]) GLLib.readPackArray(15);
			s_routes = (int[][]) GLLib.readPackArray(18);
			s_route_table = (int[][]) GLLib.readPackArray(23);
			s_wardrobe = (int[][]) GLLib.readPackArray(19);
			s_quest_map = (int[][]) GLLib.readPackArray(21);
			s_extra_table = (int[][]) GLLib.readPackArray(22);

			// Every table is passed through removeDisabledRows before the pack is closed, so later
			// steps only see the filtered rows.
			s_menu_ids = removeDisabledRows(s_menu_ids);
			s_menu_rowItems = removeDisabledRows(s_menu_rowItems);
			s_menu_firstlook = removeDisabledRows(s_menu_firstlook);
			s_animationBase = removeDisabledRows(s_animationBase);
			s_g_pPaintHeroByID = removeDisabledRows(s_g_pPaintHeroByID);
			s_sinkup = removeDisabledRows(s_sinkup);
			s_sound_night = removeDisabledRows(s_sound_night);
			s_sound_urbano = removeDisabledRows(s_sound_urbano);
			s_top_clip = removeDisabledRows(s_top_clip);
			s_drawpriority = removeDisabledRows(s_drawpriority);
			s_animation_props = removeDisabledRows(s_animation_props);
			s_enabled_symbols = removeDisabledRows(s_enabled_symbols);
			s_collmap = removeDisabledRows(s_collmap);
			s_routes = removeDisabledRows(s_routes);
			s_route_table = removeDisabledRows(s_route_table);
			s_wardrobe = removeDisabledRows(s_wardrobe);
			s_quest_map = removeDisabledRows(s_quest_map);
			s_extra_table = removeDisabledRows(s_extra_table);

			GLLib.closePack();
			s_step++;
			break;
		case 7:
			GLLib.openPack("/12");
			// Two trees are built from pack "/12"; the pack must be open while buildTree runs.
			s_trees = new ChunkNode[2];
			s_trees[0] = ChunkNode.buildTree(0);
			s_trees[1] = ChunkNode.buildTree(1);
			GLLib.closePack();
			s_step++;
			break;
		case 8:
		{
			// A missing "Tree" record means there is no save yet, and the fresh-tree branch below
			// runs.
			byte[] bytes = GLLib.readRecord("Tree", "");
			boolean isNewTree = false;
			if (bytes == null)
			{
				isNewTree = true;
			}
			else
			{
				// process save, skipping the 4-byte record header
				byte[] buf = new byte[bytes.length - 4];
				for (int j = 4; j < bytes.length; j++)
				{
					buf[j - 4] = bytes[j];
				}
				s_primaryTree = ChunkNode.parseBytes(buf);

				byte[] resBytes = GLLib.readRecord("TreeRes", "");
				if (resBytes != null)
				{
					byte[] resBuf = new byte[resBytes.length - 4];
					for (int j = 4; j < resBytes.length; j++)
					{
						resBuf[j - 4] = resBytes[j];
					}
					// When "TreeRes" is missing, s_secondaryTree keeps whatever value it had
					// before.
					s_secondaryTree = ChunkNode.parseBytes(resBuf);
				}
			}
			if (isNewTree)
			{
				// no save yet: build empty root nodes and a first save session
				s_primaryTree = new ChunkNode();
				s_primaryTree.type = 0;
				// root node has id = <max index of its type + 1>
				s_primaryTree.data = new int[2];
				// Computed on the new, childless node, so the id is one more than whatever
				// getMaxIndexOfType returns for that node. data[1] starts at -1.
				s_primaryTree.data[0] = ChunkNode.getMaxIndexOfType(s_primaryTree, 0) + 1;
				s_primaryTree.data[1] = -1;
				s_primaryTree.childCount = 0;

				s_secondaryTree = new ChunkNode();
				s_secondaryTree.type = 0;
				s_secondaryTree.data = new int[2];
				s_secondaryTree.data[0] = ChunkNode.getMaxIndexOfType(s_secondaryTree, 0) + 1;
				s_secondaryTree.data[1] = -1;
				s_secondaryTree.childCount = 0;

				// Three player trees are created, then group 0 is selected and the cell layout
				// rebuilt, so a new game starts with a laid-out first group.
				createPlayerTree();
				createPlayerTree();
				createPlayerTree();

				selectGroup(0);

				refreshCellLayout();
			}
			else
			{
				// For a loaded save, when data[4] of the current tree is 0 or less, the group
				// stored in data[1] of the primary tree is selected again.
				if (!(getCurrentTree().data[4] > 0))
				{
					selectGroup(s_primaryTree.data[1]);
				}
			}
			s_step++;
			break;
		}
		case 9:
			redrawItemsOfType(1, 1, -1);
			try
			{
				// Any exception from decayTimers is ignored, so the load always moves on to the
				// next step.
				decayTimers();
			}
			catch (Exception e)
			{
			}
			s_step++;
			break;
		case 10:
			// Quest data is parsed only once per run; when s_questInfo is already set, the whole
			// block is skipped and the step ends at once.
			if (s_questInfo == null && !s_loadingQuest)
			{
				s_loadingQuest = true;
				s_step_quest = -1;
			}
			if (s_loadingQuest)
			{
				// The first call takes s_step_quest from -1 to 0. This resets the closed-quest
				// bookkeeping before any parsing starts.
				if (++s_step_quest == 0)
				{
					for (int i = 0; i < s_questsClosed.length; i++)
					{
						s_questsClosed[i] = -1;
					}
					s_current_questClosed = 0;
					s_num_questsClosed = 0;
					s_num_questsClosed_compl = 0;
					s_questIndex = 0;
					// Placeholder quest count, replaced by the real count when the counting pass
					// ends.
					s_questCount = 1000;
				}
				if (s_bQuestBuffer == null)
				{
					GLLib.openPack("/9");
					s_bQuestBuffer = GLLib.readPackData(0);
					GLLib.closePack();
				}

				boolean finished = false;
				int bufferLength = s_bQuestBuffer.length;

				// Example with a 1200-byte buffer: calls 1 to 3 count about 500 bytes each, and
				// call 3 sets s_step_quest to 1200. Call 4 reaches 1201 and starts the parsing
				// pass.
				if (s_step_quest < bufferLength)
				{
					// first pass: count events, actions, triggers and conditions per quest
					if (s_step_quest == 0)
					{
						// The counting arrays are sized for at most 80 quests and 10 events per
						// quest; the buffer must not hold more, or the indexing below goes out of
						// range.
						s_iGroupsCount = new int[80];
						s_iTriggersCount = new int[80];
						s_iConditionsCount = new int[80];
						s_iEventActionsCount = new int[80][10];

						s_Qi = -1;
						s_Ei = -1;
						s_Gk = -1;
						s_Lj = -1;
						s_ciok = -1;

						s_ibuffOffset = 0;
						s_current_group = 0;

						s_step_quest++;
					}

					int tmpOffs = s_ibuffOffset + 500;

					new StringBuffer("loading Quest step: ").append(s_step_quest).append(" s_ibuffOffset: ").append(s_ibuffOffset).append(" s_bQuestBuffer.length: ").append(bufferLength).toString();

					if (bufferLength > 0)
					{
						// Record sizes come from getSizeForId, and one more byte is added for the
						// id, so the pass skips whole records without reading their fields.
						while (s_ibuffOffset < tmpOffs && s_ibuffOffset < bufferLength)
						{
							s_current_group = s_bQuestBuffer[s_ibuffOffset];
							s_ibuffOffset += getSizeForId(s_current_group) + 1;

							switch (s_current_group)
							{
							// A quest header (id 1) opens a new quest and resets the event cursor,
							// so the counts that follow belong to it.
							case 1:
								s_Qi++;
								s_Ei = -1;
								s_iGroupsCount[s_Qi] = 0;
								s_iTriggersCount[s_Qi] = 0;
								s_iConditionsCount[s_Qi] = 0;
								break;

							case 2:
								s_Ei++;
								s_iGroupsCount[s_Qi]++;
								s_iEventActionsCount[s_Qi][s_Ei] = 0;
								break;

							case 10:
							case 13:
							case 14:
								s_ciok++;
								s_iConditionsCount[s_Qi]++;
								break;

							case 20:
							case 21:
								s_iTriggersCount[s_Qi]++;
								break;

							case 126:
							case 127:
								break;

							// Any id not matched above counts as an action of the current event;
							// an action before the first quest or event header would index with
							// -1.
							default:
								s_iEventActionsCount[s_Qi][s_Ei]++;
								break;
							}
						}
					}

					// When the end is reached, the phase jumps to bufferLength so the next call
					// enters the parsing pass. The tables are then allocated at the exact sizes
					// counted.
					if (s_ibuffOffset >= bufferLength)
					{
						s_step_quest = bufferLength;
						s_questInfo = new int[s_questCount = s_Qi + 1][];
						s_questEvents = new int[s_questCount][][];
						s_questTriggers = new int[s_questCount][][];
						s_questConditions = new int[s_questCount][][];

						for (int i = 0; i < s_questCount; i++)
						{
							s_questEvents[i] = new int[s_iGroupsCount[i]][];
							s_questTriggers[i] = new int[s_iTriggersCount[i]][];
							s_questConditions[i] = new int[s_iConditionsCount[i]][];
						}

						s_iEventData = new int[s_questCount][][][];

						for (int i = 0; i < s_questCount; i++)
						{
							s_iEventData[i] = new int[s_iGroupsCount[i]][][];
							for (int j = 0; j < s_iGroupsCount[i]; j++)
							{
								s_iEventData[i][j] = new int[s_iEventActionsCount[i][j]][];
							}
						}
					}
				}
				else
				{
					// second pass: parse the quest data into the allocated tables
					if (s_step_quest == bufferLength + 1)
					{
						s_Qi = -1;
						s_Ei = -1;
						s_Gk = -1;
						s_Lj = -1;
						s_ciok = -1;

						s_ibuffOffset = 0;

						s_step_quest++;
					}

					if (s_step_quest >= bufferLength + 1)
					{
						new StringBuffer("loading Quest step: ").append(s_step_quest).append(" s_ibuffOffset: ").append(s_ibuffOffset).append(" s_bQuestBuffer.length: ").append(s_bQuestBuffer.length).toString();

						// When the buffer was used up by the previous call, the parse ends here
						// and the raw buffer and count arrays are released.
						if (s_ibuffOffset >= bufferLength)
						{
							finished = true;

							s_bQuestBuffer = null;
							s_iGroupsCount = null;
							s_iEventActionsCount = null;
							s_iTriggersCount = null;
							s_iConditionsCount = null;
						}
						else
						{
							int tmpOffs = s_ibuffOffset + 500;
							if (bufferLength > 0)
							{
								// No length check in the loop condition, because the test at the
								// top of the body stops the loop at the end of the buffer.
								while (s_ibuffOffset < tmpOffs)
								{
									if (s_ibuffOffset >= bufferLength)
									{
										finished = true;

										s_bQuestBuffer = null;
										s_iGroupsCount = null;
										s_iEventActionsCount = null;
										s_iTriggersCount = null;
										s_iConditionsCount = null;

										break;
									}

									switch (s_current_group = s_bQuestBuffer[s_ibuffOffset])
									{
									case -16:
									case -15:
									case -14:
									case -13:
									case -12:
									case -11:
									case -9:
									case -8:
									case -7:
									case -6:
									case -5:
									case -4:
									case -3:
									case -2:
									case -1:
									case 101:
									case 102:
									case 103:
									case 104:
									case 105:
									case 106:
									case 107:
									case 108:
									case 109:
									case 110:
									case 118:
									case 122:
									case 123:
									{
										// Actions in this group store their id and then an
										// unsigned byte in Qdata[1], and are marked with Qdata[6]
										// = 0. Each sub-case then reads its own mix of fields:
										// bytes masked to 0 to 255, shorts and ints from GLLib.
										// Any field not read is set to -1.
										s_Gk++;
										s_iEventData[s_Qi][s_Ei][s_Gk] = new int[7];
										byte[] buffer = s_bQuestBuffer;
										int[] Qdata = s_iEventData[s_Qi][s_Ei][s_Gk];
										int questIdx = s_Qi;
										int eventIdx = s_Ei;
										int offset = readByteValue(buffer, s_ibuffOffset, Qdata);
										Qdata[6] = 0;
										Qdata[1] = buffer[offset] & 0xFF;
										offset++;

										switch (Qdata[0])
										{
										case -16:
										case -14:
										case -11:
										case -2:
										case 104:
										case 105:
										case 107:
											Qdata[2] = -1;
											Qdata[3] = -1;
											break;

										case -15:
										case -13:
										case -8:
										case 103:
										case 109:
										case 110:
										case 112:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = -1;
											break;

										case -12:
										case -1:
										case 101:
										case 102:
										case 118:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											break;

										case -9:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											Qdata[4] = buffer[offset] & 0xFF;
											offset++;
											break;

										case -7:
										case -6:
										case -4:
										case 108:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											Qdata[4] = GLLib.readShort(buffer, offset);
											offset += 2;
											break;

										case -5:
										case 106:
											Qdata[2] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[3] = -1;
											break;

										case -3:
											Qdata[2] = GLLib.readInt(buffer, offset);
											offset += 4;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											break;

										case 122:
										case 123:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											break;

										default:
											break;
										}

										// For the ids listed here, slot 12 of the owning event
										// receives one of the action's fields; action 108 always
										// sets it to 3.
										switch (Qdata[0])
										{
										case -15:
										case -14:
										case -13:
										case -12:
										case -5:
										case -3:
											s_questEvents[questIdx][eventIdx][12] = Qdata[2];
											break;

										case -6:
										case -4:
											s_questEvents[questIdx][eventIdx][12] = Qdata[4];
											break;

										case 108:
											s_questEvents[questIdx][eventIdx][12] = 3;
											break;

										default:
											break;
										}
										// The offset is written back only after all fields are
										// read, so the next record starts right after this one.
										s_ibuffOffset = offset;
										break;
									}

									case -10:
									case 50:
									case 51:
									case 52:
									case 53:
									case 54:
									case 55:
									case 56:
									case 57:
									case 58:
									case 59:
									case 63:
									case 64:
									case 67:
									case 68:
									case 69:
									case 70:
									case 71:
									case 72:
									case 73:
									case 74:
									{
										s_Gk++;
										s_iEventData[s_Qi][s_Ei][s_Gk] = new int[7];
										byte[] buffer = s_bQuestBuffer;
										int[] Qdata = s_iEventData[s_Qi][s_Ei][s_Gk];
										int offset = readByteValue(buffer, s_ibuffOffset, Qdata);
										// Actions in this group are marked with Qdata[6] = 1 and
										// have no extra byte, so Qdata[1] is 0.
										Qdata[6] = 1;
										Qdata[1] = 0;

										switch (Qdata[0])
										{
										case -10:
											Qdata[2] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											Qdata[4] = buffer[offset] & 0xFF;
											offset++;
											break;

										case 50:
										case 57:
										case 72:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											Qdata[4] = buffer[offset] & 0xFF;
											offset++;
											Qdata[5] = buffer[offset] & 0xFF;
											offset++;
											break;

										case 51:
											Qdata[2] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[3] = -1;
											break;

										case 52:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[4] = GLLib.readShort(buffer, offset);
											offset += 2;
											break;

										case 53:
										case 58:
											Qdata[2] = -1;
											Qdata[3] = -1;
											break;

										case 54:
										case 55:
											Qdata[2] = GLLib.readInt(buffer, offset);
											offset += 4;
											break;

										case 56:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											Qdata[4] = buffer[offset] & 0xFF;
											offset++;
											break;

										case 59:
										case 67:
										case 69:
										case 70:
										case 71:
										case 73:
										case 74:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = -1;
											break;

										case 63:
											Qdata[2] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											break;

										case 64:
											Qdata[2] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[3] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[4] = buffer[offset] & 0xFF;
											offset++;
											break;

										case 68:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											Qdata[4] = buffer[offset] & 0xFF;
											offset++;
											break;

										default:
											break;
										}
										s_ibuffOffset = offset;
										break;
									}

									case 1:
									{
										// A quest header resets the event, action, trigger and
										// condition cursors, so the tables of the new quest are
										// filled from index 0.
										s_Qi++;
										s_Ei = -1;
										s_Gk = -1;
										s_Lj = -1;
										s_ciok = -1;
										s_questInfo[s_Qi] = new int[12];
										byte[] buffer = s_bQuestBuffer;
										int[] Qdata = s_questInfo[s_Qi];
										int offset = readByteValue(buffer, s_ibuffOffset, Qdata);
										Qdata[1] = buffer[offset] & 0xFF;
										offset++;
										Qdata[6] = GLLib.readShort(buffer, offset);
										offset += 2;
										Qdata[7] = GLLib.readShort(buffer, offset);
										offset += 2;
										Qdata[8] = GLLib.readShort(buffer, offset);
										offset += 2;
										Qdata[5] = GLLib.readShort(buffer, offset);
										offset += 2;
										// Read without the 0xFF mask, so a stored byte 0xFF gives
										// -1 here and not 255.
										Qdata[10] = buffer[offset];
										Qdata[3] = 0;
										Qdata[9] = 1;
										Qdata[11] = 1;
										s_ibuffOffset = offset + 1;
										// The counting pass found s_iGroupsCount events for this
										// quest; slot 4 stores that count minus 2, so a quest with
										// 5 events gets 3.
										s_questInfo[s_Qi][4] = s_iGroupsCount[s_Qi] - 2;
										break;
									}

									case 2:
									{
										s_Ei++;
										// Slots not read from the buffer start at 0. Slot 12 can
										// be set later by this event's actions.
										s_questEvents[s_Qi][s_Ei] = new int[14];
										byte[] buffer = s_bQuestBuffer;
										int[] Qdata = s_questEvents[s_Qi][s_Ei];
										int offset = readByteValue(buffer, s_ibuffOffset, Qdata);
										Qdata[5] = GLLib.readShort(buffer, offset);
										offset += 2;
										Qdata[3] = buffer[offset] & 0xFF;
										offset++;
										Qdata[7] = GLLib.readShort(buffer, offset);
										offset += 2;
										Qdata[1] = 0;
										Qdata[2] = 0;
										// Also a signed byte, like Qdata[10] of the quest header.
										Qdata[4] = buffer[offset];
										Qdata[6] = 0;
										Qdata[9] = 0;
										Qdata[10] = 0;
										Qdata[11] = 0;
										Qdata[12] = 0;
										Qdata[13] = 0;
										Qdata[8] = 0;
										s_ibuffOffset = offset + 1;
										// Resetting the action cursor makes the first action of
										// this event fill index 0 of its action array.
										s_Gk = -1;
										break;
									}

									case 10:
									case 13:
									case 14:
									{
										s_ciok++;
										// Condition ids fill consecutive slots of the condition
										// table; id 10 reads two int, short and byte groups, while
										// ids 13 and 14 read two bytes and a short and zero the
										// rest.
										s_questConditions[s_Qi][s_ciok] = new int[7];
										byte[] buffer = s_bQuestBuffer;
										int[] Qdata = s_questConditions[s_Qi][s_ciok];
										int offset = readByteValue(buffer, s_ibuffOffset, Qdata);
										switch (Qdata[0])
										{
										case 10:
											Qdata[1] = GLLib.readInt(buffer, offset);
											offset += 4;
											Qdata[2] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[3] = buffer[offset] & 0xFF;
											offset++;
											Qdata[4] = GLLib.readInt(buffer, offset);
											offset += 4;
											Qdata[5] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[6] = buffer[offset] & 0xFF;
											offset++;
											break;

										case 13:
										case 14:
											Qdata[1] = buffer[offset] & 0xFF;
											offset++;
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = GLLib.readShort(buffer, offset);
											offset += 2;
											Qdata[4] = 0;
											Qdata[5] = 0;
											Qdata[6] = 0;
											break;

										default:
											break;
										}
										s_ibuffOffset = offset;
										break;
									}

									case 20:
									case 21:
									{
										s_Lj++;
										// Trigger rows are int[4]: id, a 0 in slot 1, one byte and
										// -1.
										s_questTriggers[s_Qi][s_Lj] = new int[4];
										byte[] buffer = s_bQuestBuffer;
										int[] Qdata = s_questTriggers[s_Qi][s_Lj];
										int offset = readByteValue(buffer, s_ibuffOffset, Qdata);
										Qdata[1] = 0;
										switch (Qdata[0])
										{
										case 20:
										case 21:
											Qdata[2] = buffer[offset] & 0xFF;
											offset++;
											Qdata[3] = -1;
											break;

										default:
											break;
										}
										s_ibuffOffset = offset;
										break;
									}

									case 126:
									case 127:
										s_ibuffOffset += getSizeForId(s_current_group) + 1;
										break;

									default:
										// Ids 126 and 127, and any id not matched above, are
										// skipped by their size with nothing stored.
										s_ibuffOffset += getSizeForId(s_current_group) + 1;
										break;
									}
								}
							}
						}
					}
				}

				if (finished)
				{
					// When the current tree shows data[4] above 0, the saved quest state is
					// restored only after every quest table exists.
					if (getCurrentTree().data[4] > 0)
					{
						restoreQuestState();
					}

					s_loadingQuest = false;
					s_step++;
				}
				// Without finished, the step stays at 10 and the next call goes on from
				// s_step_quest and s_ibuffOffset.
				break;
			}
			// Reached only when the quest tables are already loaded.
			s_step++;
			break;

		case 11:
			loadSavedStats();
			loadPetStatus();
			loadSavedItems();
			loadSavedProgress();
			loadSavedSettings();
			loadAchievements();
			s_step++;
			break;
		case 12:
			// One row of 33 ints per menu id row, so step 6 must have run first, or s_menu_ids
			// would be null.
			s_particles_table = new int[s_menu_ids.length][33];
			s_step++;
			break;
		case 13:
			loadImageSet(1);
			s_step++;
			break;
		case 14:
			loadImageSet(2);
			s_step++;
			break;
		case 15:
			try
			{
				ChunkNode root = getCurrentTree();
				// Goes through the current tree one level at a time: rows of type 3 with data[1]
				// == 1, the cells of type 4 under their first child, and the items in each cell.
				for (int row = 0; row < root.childCount; row++)
				{
					if (root.children[row].type == 3 && root.children[row].data[1] == 1)
					{
						ChunkNode rowChild = root.children[row].children[0];
						for (int cell = 0; cell < rowChild.childCount; cell++)
						{
							if (rowChild.children[cell].type == 4)
							{
								ChunkNode cellItem = rowChild.children[cell];
								for (int itemNum = 0; itemNum < cellItem.childCount; itemNum++)
								{
									if (cellItem.children[itemNum].type == 5
											&& cellItem.children[itemNum].data[1] == 1)
									{
										// create the item
										ChunkNode selItem = cellItem.children[itemNum].children[0];
										// The slot from allocAdSlot is saved in data[2], and every
										// later use of sprites2 in this block goes through that
										// index.
										selItem.data[2] = allocAdSlot(selItem.data[1], 0);
										int[] dim = getCellPosition(row, cell, 0);
										sprites2[selItem.data[2]].posX = dim[0];
										sprites2[selItem.data[2]].posY = dim[1];
										sprites2[selItem.data[2]].setTargetCell(row, cell);
										sprites2[selItem.data[2]].setAimIndex(selItem.data[10]);
										// placeSprite is called only when data[4] is 0 or less and
										// the sprite has no linkA.
										if (selItem.data[4] <= 0
												&& sprites2[selItem.data[2]].linkA == null)
										{
											placeSprite(row, cell);
										}
										selItem.data[5] = 0;
									}
									if (cellItem.children[itemNum].type == 11
											&& cellItem.children[itemNum].data[1] == 1)
									{
										// simple anim item
										ChunkNode selItem = cellItem.children[itemNum].children[0];
										// A stored value of 3 is passed on as 0 to
										// createCollectible.
										if (selItem.data[2] == 3)
											selItem.data[2] = 0;
										Actor.createCollectible(row, cell,
												selItem.data[1], selItem.data[0], selItem.data[2]);
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			s_step++;
			break;
		case 16:
			try
			{
				ChunkNode cellItem = getCurrentNode();
				for (int itemNum = 0; itemNum < cellItem.childCount; itemNum++)
				{
					ChunkNode item = cellItem.children[itemNum];
					// data[9] == 0 selects the simple creator, which takes fewer fields. Either
					// way the new sprite's params[16] gets data[0] of the item.
					if (item.data[9] == 0)
					{
						Actor.createAnimatedSpriteSimple(
								1,
								item.data[1],
								item.data[2],
								item.data[3],
								item.data[4],
								item.data[8],
								item.data[9],
								false,
								false).params[16] = item.data[0];
					}
					else
					{
						Actor.createAnimatedSprite(
								1,
								item.data[1],
								item.data[2],
								item.data[3],
								item.data[4],
								item.data[5],
								item.data[6],
								item.data[7],
								item.data[10],
								false,
								false).params[16] = item.data[0];
					}
				}
			}
			catch (Exception e)
			{
			}
			s_step++;
			break;
		default:
			break;
		}
		// A zero or negative maximum is raised to 1 so the progress bar never divides by zero, and
		// the counter is capped so it never passes the maximum.
		if (s_iMaxProgress <= 0)
			s_iMaxProgress = 1;

		if (s_iRMSProgress >= s_iMaxProgress)
			s_iRMSProgress = s_iMaxProgress;
	}

	/**
	 * Clears the scene and input and sets the last key to -1, so a key pressed before the reset is
	 * not seen afterwards.
	 */
	private static void resetState()
	{
		clearScene();
		clearInput();
		GLLib.s_lastKey = -1;
	}

	private static void pushDepth()
	{
		s_depth++;
	}

	/**
	 * The count never goes below 0: a pop at depth 0 gives -1, which is reset to 0.
	 */
	private static void popDepth()
	{
		if (--s_depth <= 0)
			s_depth = 0;
	}
}
