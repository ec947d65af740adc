/*
 * GameEngine keeps the whole game's state in static fields and drives every screen through one
 * switch on currentMode2, which handleEvent runs with an event code for each lifecycle step. Mode
 * 0 loads settings and moves to the splash (mode 2). The splash runs about 150 updates and then
 * moves to mode 12 or mode 3, and mode 3 moves straight on to mode 5. Mode 1 is a loading screen
 * that reads layer cell data from archive "/8" and builds the ids it will load. Mode 5 is the main
 * play loop. The update event sets flags that the paint event later reads, such as sceneVisible,
 * canInteract and the achievement and effect state, so paint assumes update has run first.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.igp.IgpScreen;
import com.solsatra.android2d.net.NetRequest;
import com.solsatra.android2d.tracking.Tracker;
import java.util.Vector;

/**
 * Every field is static, so a value set while one mode is active is still there after mode
 * switches. Later modes read what earlier ones set, such as backBuffer, sprites and cellData.
 */
public final class GameEngine extends GLLib {

	/**
	 * Set once on entering mode 5 from NetRequest.getStatus(). A value of 1 or 2 makes the next
	 * paint show a message, set billingPending and reset this field to 0.
	 */
	private static int billingStatus;
	private static boolean billingPending;
	/**
	 * Resource ids the loading screen walks through. Its length becomes loadTotal2, and a null
	 * list counts as 0.
	 */
	private static int[] layerIds;
	/**
	 * Progress counter measured against loadTotal2. It drives the bar width in mode 1 paint and
	 * gates the "finished" prompt.
	 */
	private static int loadProgress;
	private static boolean isActive;
	/**
	 * Screen-sized off-screen image created once in mode 1 and reused afterwards. Paused play and
	 * the mode 3 screen draw it as a frozen frame.
	 */
	private static RasterImage backBuffer;
	private static javax.microedition.b.s backBufferImage;
	private static int screenTimer;
	private static int screenMode;
	private static int loadTotal2;
	private static int heldKeys2;
	private static int[][] priceTable;
	private static ChunkNode primaryTree;
	private static ChunkNode secondaryTree;
	private static Vector giftQueue;
	private static ParticleEmitter effectA;
	private static ParticleEmitter effectB;
	private static int[][] friendStats;
	public static int frameDelta;
	private static int blinkCounter;
	private static Tracker analytics;
	private static SpriteMap pageSprite;
	private static Sprite sceneRunner;
	private static int[][] cellFlags;
	private static javax.microedition.b.a_2 connection;
	private static ParticleEmitter player;
	public static int currentMode2;
	private static int currentCmd;
	private static int stateFrames;
	/**
	 * Accumulates frameDelta every play update and is masked to 16 bits.
	 */
	private static int fadeTarget;
	private static boolean cameraMoved;
	private static int scrollOffset;
	private static long elapsedTime;
	private static int comboCount2;
	private static boolean bonusActive;
	private static boolean[] layerPrevActive;
	private static ScrollGrid inputHandler;
	private static boolean dialogOpen;
	private static int ambientIndex;
	private static int maxSlots;
	private static int completedCount;
	private static int pendingCount;
	private static int itemIndex;
	private static boolean notifyPending;
	private static boolean gameOver;
	private static Actor activeDialog;
	private static int dialogPage;
	private static int dialogLine;
	private static boolean dialogDone;
	private static int cutsceneTimer;
	private static int cutsceneStep;
	private static int cutsceneIndex;
	private static boolean canInteract;
	private static int progressLevel;
	private static int effectTime;
	private static int achievementCount;
	private static int changeCount;
	private static int bonusIndex;
	private static boolean statusChecked;
	private static boolean firstLaunch;
	private static int lastIndex;
	static SpriteMap[] sprites;
	private static boolean suppressInput;
	private static boolean ready;
	private static boolean downloadDone;
	private static boolean isRestoring;
	private static int lastSecond2;
	private static int secondCounter;
	public static Sprite playerSprite;
	private static int idleFrame;
	private static boolean sceneVisible;
	private static int depth;
	private static int holdTimer;
	private static int actionState;
	private static int cameraLimitX;
	private static int cameraLimitY;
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
	private static boolean showTutorial;
	static int language;
	private static int pendingLanguage;
	private static int[] stateStack;
	private static boolean soundOn;
	private static boolean[] dirtyFlags;
	private static int lastSelection;
	private static int lastVersion;
	private static boolean showHelp;
	private static boolean hasConfig;
	/**
	 * Indexed by layer, then cell. Each cell array has the same length as its animOrigins entry.
	 */
	static short[][][] cellData;
	/**
	 * Raw cell shorts read from the archive. Index 2 is x, index 3 is y and index 5 is the anchor
	 * code used to shift them for the real screen size.
	 */
	private static short[][][] animOrigins;
	private static short[][] itemFlags;
	private static String[][] cellText;
	public static int[][] layerOffsets;
	private static boolean demoMode;
	private static boolean hasCoin;
	private static int lockDepth;
	private static boolean returnToGame;
	private static int careTimer;
	private static boolean petCareNotified;
	private static int tickCount;
	static int sceneState;
	private static int waveOffset;
	private static boolean dialogShown;
	private static int dialogX;
	private static int dialogY;
	private static boolean achievementsOpen;
	private static boolean modeFirst;
	private static boolean modeSecond;
	private static int friendIndex;
	private static int modeCounter;
	private static int achievementTimer;
	private static int achievTypeCount;
	private static int matchCount;
	private static int loadCount;
	private static int syncCount;
	private static int actionCounter;
	private static int pendingListRefresh;
	private static int pendingItemRefresh;
	private static boolean couponShown;
	private static int couponType;
	private static String couponLabel;
	private static String couponText;
	/**
	 * XOR mask applied to gift quantities before they are used.
	 */
	private static int couponKey;
	public static int completedPetId;
	private static boolean isLocked;
	private static int petAlt;
	public static int eventCode;

	/** Dispatches a screen event (0 init, 1 update, 2 paint, 3 exit, 4 pause, 5 resume) to the current mode. */
	private void handleEvent(int event) {
		// Each case owns one screen. The event codes follow the list in the method's doc comment.
		switch (currentMode2) {
			case 0:
				if (event == 0) {
					android.support.v4.a.a_2.b("YOUR_APP_ID", "");
					// Settings load on init, so they are in place before the first update moves on
					// to the splash.
					loadSettings();
				}
				// The first update after init requests mode 2 straight away, so this mode never
				// paints anything of its own.
				if (event == 1)
					setPendingScreen(2, false);
				break;
			case 1:
				if (event == 0) {
					// Group data is saved and reloaded only when the selection differs from
					// lastVersion. Reopening the same group skips the reload.
					boolean flag = lastSelection != lastVersion;
					ready = (currentCmd == 3);
					lastSelection = lastVersion;
					if (flag) {
						saveStatusData();
						selectGroup(lastSelection);
						reloadGroupData();

						// Setting dirty flag 11 and dropping cellFlags makes later code rebuild
						// them for the new group.
						dirtyFlags[11] = true;
						cellFlags = null;
					}

					// Resets the current save slot. The primary tree child picked by
					// primaryTree.data[1] gets default values and eight fresh children. The
					// secondary tree child gets the same base values and no children. Then every
					// data table is reset. If any step throws, the rest of the reset is skipped,
					// but markFlag11 still runs.
					if (showHelp) {
						try {
							int version = primaryTree.data[1];
							ChunkNode node;
							node = primaryTree.children[version];
							node.data[1] = rotateMix(1000);
							node.data[2] = rotateMix(0);
							node.data[3] = rotateMix(0);
							node.data[4] = 0;

							node.data[75] = 0;
							node.data[76] = 0;
							node.data[77] = 2;

							// Each child is nulled before childCount drops to 0, so the old
							// children are no longer reachable through the array.
							for (int i = 0; i < node.childCount; i++)
								node.children[i] = null;
							node.childCount = 0;

							for (int x = 0; x < 8; x++)
								addChildNode(node);

							node = secondaryTree.children[version];
							node.data[1] = rotateMix(1000);
							node.data[2] = rotateMix(0);
							node.data[3] = rotateMix(0);
							node.data[4] = 0;

							for (int i = 0; i < node.childCount; i++)
								node.children[i] = null;

							node.childCount = 0;

							resetPetData();
							resetItemData();
							resetDecorData();
							resetQuestData();
							resetFriendData();
							resetShopData();
							resetTimerData();
							initPetTable();
							updateStatsLabels();

							releaseSprites();
							Actor.clearAll();
							clearSprites();
							dialogOpen = false;
							refreshAllEntries(false);
							setSelection(-1, -1);
							selectRow(-1, -1, false);

							ambientIndex = -1;
							comboCount2 = 1;
							cellFlags = null;
							resetPlayState();
							setObjectHidden(80, 0, false);
						} catch (Exception err) {
						}
						markFlag11(11);
					}
					// Cleared on every entry, so the reset above runs at most once per request.
					showHelp = false;
					suppressInput = false;
					popDepth();
					screenTimer = 0;
					loadProgress = 0;

					// When active, the loading backdrop is drawn into the back buffer: sprite 10
					// when ready, sprite 2 otherwise.
					if (isActive) {
						setLayerFlag(0, 1, false);
						if (ready)
							sprites[10].drawFrame(backBufferImage, 0, 0, 0, 0);
						else
							sprites[2].drawFrame(backBufferImage, 0, 0, 0, 0);
					}

					// Pending channel 1 is cancelled only when not ready and lastIndex is one of 5
					// to 8.
					if (!ready)
						if ((lastIndex == 5) || lastIndex == 6 || lastIndex == 7
								|| lastIndex == 8)
							cancelPending(1);

					// After a language download, fonts and the text bank for pendingLanguage are
					// reloaded before any strings are fetched below.
					if (downloadDone) {
						downloadDone = false;
						int previousLanguage = language;
						initFontIndices();
						loadTextBank(pendingLanguage, 0);
					}
					// lastIndex chooses the load list. Cases 2 and 3 also parse all 88 layers
					// synchronously here, before the first update.
					switch (lastIndex) {
						case 2:
						case 3:
							screenMode = 0;
							layerIds = new int[] { 1, 2, 10, 16, 17, 0, 8,
									314, 127 };

							openArchive("/8");
							for (int layer = 0; layer < 88; layer++) {
								debugLog("aaaaaaaaaaaaaaaaaaaaaaaaaaaa LoadGameLayerData():: gameLayer = "
										+ layer);
								byte[] rawData = readArchiveEntry(layer);
								// Each cell is an 8-byte header followed by (count + 1) shorts
								int numLayers = 0;
								// The update clause first skips the 8 header bytes, then reads the
								// count at that spot and skips (count + 1) * 2 bytes, because
								// shift binds looser than plus. Example: count 3 gives a 16-byte
								// record.
								for (int i1 = 0; i1 < rawData.length; i1 += 8, i1 += readShort(rawData, i1) + 1 << 1) {
									numLayers++;
								}

								int currentPos = 0;
								cellData[layer] = new short[numLayers][];
								animOrigins[layer] = new short[numLayers][];
								itemFlags[layer] = new short[numLayers];
								cellText[layer] = new String[numLayers];
								// Init cell
								for (int currentCell = 0; currentCell < numLayers; currentCell++) {
									// The +5 covers the four header shorts and the count short
									// itself. Count 3 gives 8 shorts, or 16 bytes, the same stride
									// as the counting loop, so currentPos lands on the next
									// record.
									int initCellData = readShort(rawData, currentPos + 8) + 5;
									animOrigins[layer][currentCell] = new short[initCellData];
									// cellData gets an array of the same length, but this loop
									// does not fill it.
									cellData[layer][currentCell] = new short[initCellData];
									cellText[layer][currentCell] = null;
									short nDataCell[] = animOrigins[layer][currentCell];
									for (int i12 = 0; i12 < initCellData; i12++) {
										nDataCell[i12] = readShort(rawData, currentPos);
										currentPos += 2;
									}

									// u and v are how far the real screen exceeds the reference
									// size. They are negative on a smaller screen.
									int u = getScreenWidth() - Display.referenceWidth;
									int v = getScreenHeight() - Display.referenceHeight;
									// The anchor code at index 5 decides the shift. 0 means no
									// shift, 1 centres horizontally, 2 goes right, 3 goes to the
									// bottom, 4 to bottom-centre, 5 to bottom-right, 6 centres
									// vertically, and 7 or any other value centres both ways.
									// Example: a screen 40 pixels wider than the reference adds 20
									// to x for anchor 1 and 40 for anchor 2.
									switch (animOrigins[layer][currentCell][5]) {
										default:
											animOrigins[layer][currentCell][2] += u / 2;
											animOrigins[layer][currentCell][3] += v / 2;
											break;

										case 0:
											break;

										case 1:
											animOrigins[layer][currentCell][2] += u / 2;
											break;

										case 2:
											animOrigins[layer][currentCell][2] += u;
											break;

										case 3:
											animOrigins[layer][currentCell][3] += v;
											break;

										case 4:
											animOrigins[layer][currentCell][2] += u / 2;
											animOrigins[layer][currentCell][3] += v;
											break;

										case 5:
											animOrigins[layer][currentCell][2] += u;
											animOrigins[layer][currentCell][3] += v;
											break;

										case 6:
											animOrigins[layer][currentCell][3] += v / 2;
											break;

										case 7:
											animOrigins[layer][currentCell][2] += u / 2;
											animOrigins[layer][currentCell][3] += v / 2;
											break;
									}
								}

								// These run only after every cell of the layer has been read, so
								// they see the complete arrays.
								applyPendingFlags(layer, false);
								resetItems(layer);
							}

							GLLib.closeArchive();

							// The buffer is created only once, and its graphics are kept in
							// backBufferImage for later drawFrame calls.
							if (backBuffer == null) {
								backBuffer = RasterImage.create(
										getScreenWidth(), getScreenHeight());
								backBufferImage = backBuffer.getGraphics();
							}
							// For lastIndex 3 the freshly prepared buffer is also copied onto the
							// screen graphics immediately.
							if (lastIndex == 3 || lastIndex == 9)
								drawRaster(graphics, backBuffer, 0, 0, 20, true);
							break;
						case 4:
							screenMode = 1;
							layerIds = (new int[] { 2, 10, 16, 314, 0 });
							break;
						case 5:

							// The main-game load resets layers, the queue and both achievement
							// request flags before building its long id list.
							screenMode = 2;
							initLayers();
							initQueue();
							achievementsOpen = false;
							modeFirst = false;
							modeSecond = false;
							resetItems(0);

							layerIds = (new int[] { 0, 2, 3, 4, 5, 6, 7, 8, 9,
									314, 16, 12, 13, 14, 15, 18, 271, 120, 121,
									122, 123, 128, 129, 130, 131, 132, 133,
									134, 135, 257, 258, 259, 260, 261, 262,
									263, 264, 265, 266, 267, 268, 269, 137,
									138, 139, 140, 141, 142, 143, 144, 243,
									244, 245, 246, 247, 248, 249, 251, 252,
									253, 254, 255, 256, 272, 273, 274, 275,
									276, 277, 278, 279, 280, 281, 282, 283,
									284, 285, 286, 287, 288, 289, 290, 291,
									292, 293, 294, 295, 296, 297, 298, 299,
									300, 301, 302, 303, 304, 305, 306, 307,
									308, 309, 124, 250, 11, 125, 126, 310, 117,
									118, 119, 127, 312, 136, 311, 313, 6, 270 });
							break;
						default:
							break;
					}

					// When ready, layer flags 0, 2 and 3 and objects 10 and 4 are hidden, field 8
					// of cell 12 is zeroed and object 11 is shown. Otherwise a random text from
					// strings starting at 110 fills object 4, and object 11 is hidden.
					if (ready) {
						setLayerFlag(0, 0, false);
						setLayerFlag(0, 2, false);
						setLayerFlag(0, 3, false);

						setObjectActive(0, 10, false);
						cellData[0][12][8] = 0;
						setObjectActive(0, 4, false);
						setObjectActive(0, 11, true);
					} else {
						String txt;
						setLevelText(0, 4,
								txt = getString(randomInt(0, 3) + 110, 0));

						setObjectActive(0, 11, false);
					}

					// Computed after the switch, so it matches whichever list the case left, or
					// the previous list when no case set one.
					loadTotal2 = layerIds == null ? 0 : layerIds.length;

					if (isActive)
						loadProgress = 0;
				}
				if (event == 1) {
					// The back key (256) while restoring resets state instead of leaving.
					if (isRestoring && isKeyPressed(256))
						resetState();
					// On platform 18 a connection to string 1141 is built on every update until
					// restoring starts. A failure is ignored.
					if (GLLib.getPlatformId() == 18 && !isRestoring)
						try {
							connection = new javax.microedition.b.a_2(
									getString(1141, 0));
						} catch (Exception e5) {
						}
					// The back key exits the app only once loading is complete and ready.
					if (isKeyPressed(256) && loadProgress >= loadTotal2
							&& ready) {
						queueEvent(19, false);
						minimizeApp();

					} else if (isKeyPressed(256)) {
					}
					// runStep advances loading unless a pause set suppressInput. Both pending
					// channels are then cancelled every update.
					if (!suppressInput)
						runStep();
					cancelPending(0);
					cancelPending(1);
				}
				// Paint draws the backdrop when not ready, then the progress bar.
				if (event == 2 && isActive) {
					if (!ready) {
						debugLog("da veeeeeeee");
						drawRaster(graphics, backBuffer, 0, 0, 20, true);
					}
					refreshAll(0);
					short off_w;
					// The bar object's full width (field 6 of object 6) is scaled by progress and
					// written back temporarily. Example: width 300 at 3 of 9 gives 100, and object
					// 8 is placed at 100 plus object 6's x.
					int w = loadProgress * (off_w = cellData[0][6][6])
							/ loadTotal2;
					setObjectField(0, 6, 6, w);

					setObjectField(0, 8, 2, w + cellData[0][6][2]);

					layoutMenu(0);
					drawImage(0, 1);
					// The full width is restored, so the next frame scales from the original
					// value, not from the shrunk one.
					setObjectField(0, 6, 6, off_w);

					// The prompt appears only when loading is finished and not ready.
					if (ready || loadProgress < loadTotal2)
						return;
					// Bit 7 of blinkCounter switches the prompt on and off every 128 counts,
					// making it blink.
					if ((blinkCounter & 128) != 0) {
						String txt;
						txt = getString(37, 0);
						showMessageAt(txt, 0, 21);
					}
				}
				// On exit the connection timeout is set to -1, and layerIds is dropped so no stale
				// list survives.
				if (event == 3) {
					isRestoring = false;
					if (connection != null)
						connection.setTimeout(-1);

					layerIds = null;

					int temp = lastIndex;
					isActive = false;
				}
				// Pause and resume only gate input, so loading steps stop while paused.
				if (event == 4)
					suppressInput = true;
				if (event == 5)
					suppressInput = false;
				break;

			case 2:
				if (event == 0) {
					// The frame counter starts at 0 on every splash entry.
					stateFrames = 0;
					suppressInput = false;
					initSplash();
					resetIapData();
				}
				if (event == 1)
					if (!suppressInput) {
						if (isKeyPressed(256))
							resetState();
						// Past 150 updates a switch is requested: mode 12 when showTutorial is
						// set, mode 3 otherwise. stateFrames keeps counting until the switch
						// happens.
						if (stateFrames > 150) {
							if (showTutorial)
								setPendingScreen(12, false);
							else
								setPendingScreen(3, false);
						}
						stateFrames++;
					}
				// Up to frame 75 the first logo is drawn on a filled background. From 76 to 150
				// the second logo and string 109 are drawn. After 150 nothing is drawn.
				if (event == 2)
					if (stateFrames <= 150 && stateFrames > 75) {
						int color = paletteColor(0);
						graphics.setColor(color);
						int screenW = getScreenWidth();
						int screenH = getScreenHeight();
						fillRect(graphics, 0, 0, screenW, screenH, true);

						drawImage(1, 1);
						String msg;
						msg = getString(109, 0);
						showMessageAt(msg, 1, 2);
					} else if (stateFrames <= 75) {
						int color = paletteColor(0);
						graphics.setColor(color);
						int screenW = getScreenWidth();
						int screenH = getScreenHeight();
						fillRect(graphics, 0, 0, screenW, screenH, true);

						drawImage(1, 0);
					}
				// On exit the splash sprite is freed and sounds are loaded. Flags 0 and 1 are
				// enabled only when no config exists.
				if (event == 3) {
					sprites[1] = null;
					loadSounds();
					if (!hasConfig) {
						setEnabledFlag(0, true);
						setEnabledFlag(1, true);
					}
				}
				if (event == 4)
					suppressInput = true;
				if (event == 5)
					suppressInput = false;
				break;

			case 3:
				if (event == 0) {
					resetInput();
					idleFrame = 0;

					// Scroll and camera start at the origin each time this screen opens.
					scrollOffset = 0;
					cameraX = 0;
					cameraY = 0;

					resetSlotIds();
					// Without a saved config, both enable flags follow soundOn together.
					if (!hasConfig) {
						if (!soundOn) {
							setEnabledFlag(1, false);
							setEnabledFlag(0, false);
						} else {
							setEnabledFlag(1, true);
							setEnabledFlag(0, true);
						}
					}
				}
				if (event == 1) {
					// The first update marks restoring and requests mode 5 at once. The true
					// argument differs from the other screens' requests.
					isRestoring = true;
					if (isKeyPressed(256))
						minimizeApp();
					setPendingScreen(5, true);
				}
				if (event == 2) {
					if (backBuffer != null) {
						drawRaster(graphics, backBuffer, 0, 0, 20, true);
						String txt_string = getString(1103, 0);
						showMessageAt(txt_string, 0, 11);

					}
					// Bit 9 of blinkCounter makes this prompt blink four times slower than the
					// loading screen's.
					if ((blinkCounter & 512) != 0) {
						String load;
						load = getString(37, 0);
						showMessageAt(load, 0, 21);
					}
				}
				if (event == 4)
					releaseSounds();
				break;

			case 4:
				if (event == 0) {
					resetInput();
					openMenu(0);

					// Sounds are released unless stateStack[1] is 14.
					if (stateStack[1] != 14) {
						releaseSounds();
						touchStateField();
					}
				}
				if (event == 1)
					handleMenuKey();
				if (event == 2) {
					graphics.setColor(0);
					int screenW = getScreenWidth();
					int screenH = getScreenHeight();
					fillRect(graphics, 0, 0, screenW, screenH, true);

					updateRowObjects(11, 0, 0);

				}
				break;

			case 5:
				// Runs for every event, paint included, and wraps back to 0 each time it reaches a
				// multiple of 100.
				idleFrame++;
				if (idleFrame % 100 == 0)
					idleFrame = 0;
				if (event == 0) {
					keepAwake();
					// The status is queried on each entry until it returns 1 or 2. After that,
					// statusChecked stays true and no further queries are made.
					if (!statusChecked) {
						int status = NetRequest.getStatus();
						if (status == 1)
							billingStatus = 1;
						else if (status == 2)
							billingStatus = 2;
						else
							billingStatus = 0;
						statusChecked = billingStatus != 0;
					}

					progressLevel = getPendingSlot();

					resetInput();

					// pageSprite and its runner are created once from sprites[0] and reused on
					// later entries.
					if (pageSprite == null) {
						pageSprite = sprites[0];
						sceneRunner = new Sprite(pageSprite, 5, -1);
					}

					gameOver = false;
					activeDialog = null;
					dialogPage = 0;
					dialogLine = 0;
					dialogDone = false;
					cutsceneTimer = 0;
					cutsceneStep = 0;
					cutsceneIndex = 0;

					// A slot whose data[4] is 0 or less is treated as empty and initialised as
					// slot 0.
					if (getCurrentTree().data[4] <= 0) {
						initSlot(0);
					}

					popDepth();
					computeTrees();
					initQueue();
					holdTimer = 0;
					setPausedState(false);
					onEnter();
					openArchive("/7");
					// The price table is read from archive "/7" entry 13 and filtered by
					// removeDisabledRows. The archive is closed right after the read.
					priceTable = removeDisabledRows(priceTable = (int[][]) loadArchiveObject(13));

					GLLib.closeArchive();
					actionState = 2;
					// Camera and drag settings are reset on every entry, so a resumed game starts
					// with a centred view.
					cameraLimitX = 50;
					cameraLimitY = 40;
					cameraX = 0;
					cameraY = 0;
					sceneStep = 0;
					sceneSub = 0;
					sceneFrame = 0;
					isDragging = false;
					dragScaleX = 32;
					dragScaleY = 10;
					scrollShift = 8;
					dragOffsetX = 0;
					dragOffsetY = 0;
					markSlotsReady();
					cameraX = 0;
					cameraY = 0;
					setScrollLocked(false);
					releaseSounds();
					touchStateField();
					queueEvent(51, true);

					resetScroll();
					openFirstPanel();
					openSecondPanel();
					setWY(1);

					queueEvent(51, true);
					applyPendingState();
					// The player sprite is built once from sprites[270]. Its sequence is reset on
					// every entry.
					if (playerSprite == null)
						playerSprite = new Sprite(sprites[270], 0, 0);

					playerSprite.setSequence(0, -1);
					if (GloftPSHU.instance.isIapEnabled() && GLLib.hasNetwork()) {
						int[] content = getCurrentTree().data;
					}
				}
				if (event == 1) {
					// temp2 is 1 only when the elapsed whole seconds are exactly one more than
					// lastSecond2. Example: lastSecond2 4 and elapsedTime 5300 give temp 5, so
					// temp2 is 1.
					int temp = (int) (elapsedTime / 1000L);
					int temp2;

					if (temp == lastSecond2 + 1)
						temp2 = 1;
					else
						temp2 = 0;

					// Only on first launch with an existing save. After the first second tick
					// secondCounter reaches 1, string 1195 is shown once and firstLaunch is
					// cleared. lastSecond2 is updated only inside this branch.
					if (firstLaunch && getCurrentTree().data[4] > 0) {
						if (temp2 == 1) {
							String countLog = "count_time+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++" + secondCounter;
							secondCounter++;
						}
						lastSecond2 = temp;
						if (secondCounter == 1) {
							String eat;
							eat = getString(1195, 0);
							showMessageAlt(2, eat, 41, true);

							firstLaunch = false;
						}
					}

					// Demo mode handles menu input and skips all play logic down to the
					// deferred-work checks.
					if (demoMode)
						handleMenuInput();

					if (!demoMode) {
						handleMenuInput();
						if (isRunning()) {
							// Pick 0 pauses, stops both pending channels, queues event 18 and
							// opens menu 0. Any pick other than -1 resets input.
							int pick = pickItem(2);
							switch (pick) {
								case 0:
									setPausedState(true);
									releaseSounds();
									cancelPendingAt(0);
									cancelPendingAt(1);
									queueEvent(18, false);
									buildMenu(0);
									break;

								default:
									break;
							}

							if (pick != -1) {
								resetInputState();

							} else if (!demoMode) {

								// With no pick, key 128 or 256 pauses and opens menu 4, marking
								// that play should resume afterwards.
								if (isKeyPressed(128)
										|| isKeyPressed(256)) {

									setPausedState(true);
									releaseSounds();
									cancelPendingAt(0);
									cancelPendingAt(1);
									queueEvent(18, false);
									returnToGame = true;
									buildMenu(4);
								}

							}
						}

						if (GloftPSHU.instance.isIapEnabled())
							updateIap();

						fadeTarget += frameDelta;
						// The mask keeps the value in 0..65535. Example: 65530 plus 16 wraps to
						// 10.
						fadeTarget &= 0xffff;

						applyPendingState();

						// modeFirst and modeSecond are one-shot requests, cleared here when
						// consumed. Opening pushes depth and closing pops it, so the two must stay
						// paired.
						if (modeFirst) {
							modeFirst = false;
							if (!achievementsOpen) {
								achievementsOpen = true;
								clearMessageQueue();
								initMessageQueue();
								resetItems(56);
								pushDepth();
								dialogShown = false;
								showDialog(4);

								if (modeCounter == 1) {
									achievementTimer = 0;
									// friendIndex is advanced by 4 before indexing, so both the
									// cell looked up and the later showDialog use the new value.
									// That cell's x and y become the origin of both emitters.
									short off_x = cellData[56][friendIndex += 4][2];
									short off_y = cellData[56][friendIndex][3];

									setCellVisible(56, 2, false);

									effectA = ParticleEmitter.create(
											1, 1000,
											1000, off_x, off_y,
											-25600, 25600, 0, 0, 0, 0, -1, -1,
											1);

									effectB = ParticleEmitter.create(
											20, 800,
											10000, off_x, off_y,
											-25600, 25600, 0, 0, 0, 0, -1, -1,
											1);

									setCellVisible(56, 18, false);
									showDialog(friendIndex);
								}
							}
						} else if (modeSecond) {
							modeSecond = false;
							dialogShown = false;
							if (achievementsOpen) {
								achievementsOpen = false;
								popPauseGame();
								closeMessageQueue();
								popDepth();
							}
						}

						// set touch events
						if (achievementsOpen) {
							// Hits are searched in layer 56. Key 128 forces choice 2 and key 256
							// forces 18, which closes the panel.
							int i = findCell(56, 0, 0);

							if (i >= 0)
								debugLog("0: <iPressedButton> "
										+ i);

							if (isKeyFireHeld() && i == -1) {
								dialogShown = false;
							}
							int key = heldKeys2;
							clearTouch();

							if (isKeyPressed(128))
								i = 2;

							if (i >= 0)
								debugLog("1: <iPressedButton> "
										+ i);
							if (isKeyPressed(256)) {
								i = 18;
								clearFrame();
							}
							// 18 closes the achievements. Cells 4 to 15 queue event 18 and open
							// their own dialog.
							switch (i) {
								case 18:

									debugLog(" <Close achievements> ");
									queueEvent(19, false);
									setModeSecond();
									break;
								case 4:
								case 5:
								case 6:
								case 7:
								case 8:
								case 9:
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
									queueEvent(18, false);
									showDialog(i);
									break;
								default:
									break;
							}
						}

						if (achievementsOpen && modeCounter == 1) {
							achievementTimer += frameDelta;
							if (effectA != null)
								effectA.update(GLLib.frameTime);
							if (effectB != null)
								effectB.update(GLLib.frameTime);

							// The celebration closes itself after 5000 ms of frameDelta. Example:
							// at 50 ms per frame it closes on the 101st frame, because the test is
							// strictly greater.
							if (achievementTimer > 5000) {
								debugLog(" <Close achievements> ");
								effectA = null;
								effectB = null;
								setModeSecond();
							}
						}

						updateEvents();
						updateEvents2();
						updateView2();
						updateFocus();
						getMaxLayer();

						int flag12;
						flag12 = getFilterLayer();

						// canInteract defaults to true. With a filter layer set, it follows that
						// slot's layerPrevActive entry, and paint uses it to skip drawing.
						canInteract = true;
						if (inputHandler != null)
							inputHandler.setActive(false);

						if (flag12 >= 0) {
							int delta2 = indexOfSlot(flag12);
							canInteract = layerPrevActive[delta2];
						}
						// A positive holdTimer keeps play paused. Zero or negative values are
						// clamped to 0 and unpause. lockDepth and hasCoin below follow the same
						// pattern.
						if (holdTimer > 0)
							setPausedState(true);
						else {
							holdTimer = 0;
							setPausedState(false);
						}

						// The scene is drawn only while no overlay depth is pushed.
						sceneVisible = depth <= 0;

						if (lockDepth > 0)
							hasCoin = true;
						else {
							lockDepth = 0;
							hasCoin = false;
						}
						// couponShown blocks further gift handling while it stays true. Each
						// handled gift is removed afterwards, whatever its type.
						if (!couponShown && giftQueue != null
								&& removeFirstGift2() != 0) {
							couponShown = true;
							ItemInfo eqItem;
							eqItem = (ItemInfo) (giftQueue == null ? null : giftQueue.size() > 0 ? giftQueue.elementAt(0) : null);

							String coid = eqItem.type;
							String log = "m_quantity " + eqItem.quantity;

							// quantities arrive masked with the coupon key
							int quantity = eqItem.quantity ^ couponKey;
							couponLabel = eqItem.label;

							// "coin" and "cash" add to a balance, clamping to 0 if the sum would
							// go negative. "reset_coin" and "reset_cash" set the balance outright,
							// using 0 for a negative quantity. Each one shows screen 54 with the
							// amount put into its message.
							if ("coin".equals(coid)) {
								int coins = getStatValue(0) + quantity;
								couponType = 1;
								couponText = replace(couponText = getString(1184, 0), "%d", "" + quantity);
								String log_coin = "cooooooo:" + couponText;

								showScreen(54, true, true);

								if (coins < 0) {
									setBalance(0, 0);
								} else {
									adjustBalance(0, quantity);
								}

							} else if ("cash".equals(coid)) {
								int gems = getStatValue(1) + quantity;
								couponType = 2;
								couponText = replace(couponText = getString(1183, 0), "%d", "" + quantity);
								String log_gems = "cooooooo:" + couponText;

								showScreen(54, true, true);

								if (gems < 0) {
									setBalance(1, 0);
								} else {
									adjustBalance(1, quantity);
								}

							} else if ("reset_coin".equals(coid)) {
								couponType = 3;
								couponText = replace(couponText = getString(1185, 0), "%d", "" + quantity);

								showScreen(54, true, true);

								String log_gems = "cooooooo:" + couponText;

								if (quantity < 0) {
									setBalance(0, 0);
								} else {
									setBalance(0, quantity);
								}

							} else if ("reset_cash".equals(coid)) {
								couponType = 4;
								couponText = replace(couponText = getString(1186, 0), "%d", "" + quantity);
								String log_gems = "cooooooo:" + couponText;

								showScreen(54, true, true);

								if (quantity < 0) {
									setBalance(1, 0);
								} else {
									setBalance(1, quantity);
								}

							}

							removeFirstGift(0);

						}
						updateActiveItems();

						if (getCurrentState() == 1)
							updateEvents2Step();
						if (!isPaused()) {
							if (getCurrentState() == 1) {
								if (!isPaused() && achievementCount > 0) {
									int temp4[] = popComboQueue();
									applyCombo(temp4[0], temp4[1], temp4[2], temp4[3]);
								}
								boolean flag11 = false;
								// A new pending slot is taken only when none is active. The
								// message is cleared either way, and notifyPending drops once
								// completedCount reaches maxSlots.
								if (itemIndex < 0 && pendingCount > 0) {
									applyEffects(itemIndex = getPendingSlot2());
									maybeFinish();
									if (cellFlags[itemIndex][1] != 0) {
										if (notifyPending) {
											if (completedCount < maxSlots)
												clearMessage();
											else {
												notifyPending = false;
												clearMessage();
											}
										}
									} else {
										resetNotify();
									}

									checkAchievement(7, 0);
									flag11 = true;
								}
								// Timer slots are refilled only on frames where no pending slot
								// was taken.
								if (!flag11) {
									fillTimerSlots();
								}
								// Columns 0, 1 and 2 of the friend's stats are applied to items 1,
								// 0 and 2, and only positive values are applied. The friend index
								// is then stored for screen 34.
								if (!isPaused() && matchCount > 0) {
									int k1 = pollQueueA();
									int i2 = friendStats[k1][0];
									int i3 = friendStats[k1][1];
									int i4 = friendStats[k1][2];
									if (i3 > 0)
										updateItem(0, i3);
									if (i2 > 0)
										updateItem(1, i2);
									if (i4 > 0)
										updateItem(2, i4);
									friendIndex = k1;
									openScreen(34, true);
									saveAchievementData();
								}
								if (!isPaused() && achievTypeCount > 0) {
									bonusIndex = pollQueueB();
									openScreen(38, true);
									fireTriggers(46, -1, -1, -1);
								}
								updateView();
								int i1 = GLLib.frameCounter / 6;
								// The sine of animTime minus frameCounter/6 is scaled by 1280 and
								// shifted down twice with rounding. Example: 512 gives 2560 after
								// the first shift and 10 after the second.
								waveOffset = (int) (GLLib.sinFixed(GLLib.animTime - i1) * 1280L + 128L >> 8) + 128 >> 8;
								// sceneState selects which activity's update runs this frame.
								// Unknown values do nothing.
								switch (sceneState) {
									case 0:
										updateSceneIdle();
										break;

									case 1:
										updateSceneWalk();
										break;

									case 2:
										updateSceneFeed();
										break;

									case 3:
										updateSceneWash();
										break;

									case 4:
										updateSceneSleep();
										break;

									case 5:
										updateScenePlay();
										break;

									default:
										break;
								}
								refreshCell(0, cameraX, cameraY);
								refreshCell(1, cameraX, cameraY);
								refreshCell(2, cameraX, cameraY);

								unloadImage(0);
								unloadImage(1);
								unloadImage(2);

								Sprite runnerP = playerSprite;
								// The sprite moves opposite to the camera, offset 740 horizontally
								// and by layerOffsets[1][7] vertically.
								int p1 = scaleX(0, -cameraX) + 740;
								int p2 = scaleY(1, -cameraY) + layerOffsets[1][7];
								runnerP.posX = p1;
								runnerP.posY = p2;
								playerSprite.advanceFrame(frameDelta);

								// The emitter runs for 3500 ms of effectTime. params[1] falls
								// linearly from 450 at 0 ms to 100 at 1500 ms and -250 at 3000 ms.
								// Paint uses the same limit.
								if (player != null && effectTime <= 3500) {

									int[] positions = findSpawnPosition();
									effectTime += frameDelta;
									int k = effectTime * -350 / 1500 + 450;
									player.params[1] = k;
									player.setX(positions[0] - getViewX());

									player.update(frameDelta);
								}
							} else if (getCurrentState() == 2 && careTimer > 0) {
								// careTimer counts down by frameDelta. Event 32 is queued once
								// while it is between 750 and 1500.
								if ((careTimer -= frameDelta) < 1500 && careTimer > 750
										&& !petCareNotified) {
									queueEvent(32, false);
									petCareNotified = true;
								}

								// When it runs out, six integer values are tracked as event 44434
								// (only if analytics exists) and screen 27 opens.
								if (careTimer <= 0) {
									debugLog("Caring for Pet Started----------------------");
									int STATE_CARE_PET_RESULT = eventCode;
									int STATE_CARE_PET_STARTED = getCareType(isLocked);
									int PLAYER_GEMS_1 = getStatValue(1);
									int PET_INFO_5 = (isLocked) ? 0
											: petAlt;
									int PLAYER_PET_INFO_12 = getDefId(2, completedPetId);
									int totalCosts = sumCosts(1) + sumCosts(4);

									if (analytics != null)
										Tracker.trackEvent(
												44434,
												new String[] {
														"INT:"
																+ STATE_CARE_PET_RESULT,
														"INT:"
																+ STATE_CARE_PET_STARTED,
														"INT:"
																+ PLAYER_GEMS_1,
														"INT:"
																+ PET_INFO_5,
														"INT:"
																+ PLAYER_PET_INFO_12,
														"INT:"
																+ totalCosts });

									petCareNotified = false;
									openScreen(27, true);
								}
							}
							updateComboPoints();
							int type2 = -1;
							// Actor touches are tested only in scene 0. A hit fires trigger 3 with
							// the actor's index.
							if (sceneState == 0)
								type2 = Actor.handleTouch();
							if (type2 >= 0)
								fireTriggers(3, type2, -1, -1);
							Actor.updateAll();
						}
					}

					// Deferred work runs even in demo mode. Each counter is reset after one call,
					// so several requests in a frame collapse into one.
					if (syncCount > 0 && changeCount > 0) {
						changeCount = 0;
						String help;
						help = "";
						showMessage(27, help);
					}
					if (tickCount > 0) {
						writeTrees();
						writeSecondaryTree();
						tickCount = 0;
					}
					if (actionCounter > 0) {
						refreshFriendList();
						actionCounter = 0;
					}
					if (pendingListRefresh > 0) {
						refreshPendingList();
						pendingListRefresh = 0;
					}

					if (pendingItemRefresh > 0) {
						refreshItemList();
						pendingItemRefresh = 0;
					}
					if (loadCount > 0) {
						loadCount = 0;
						saveAchievementData();
					}

					flushDirtyFlags(false);
				}
				if (event == 2) {
					// The billing message is shown once, then billingStatus returns to 0 and
					// billingPending is set.
					if (billingStatus != 0) {
						if (billingStatus == 1) {
							showMessageAlt(2,
									getString(1194, 0), 44, true);
							NetRequest.setLanguage(languageCode(language));
						} else if (billingStatus == 2) {
							showMessageAlt(2,
									getString(1193, 0), 44, true);
							NetRequest.setLanguage(languageCode(language));
						}
						billingPending = true;
						billingStatus = 0;
					}
					// Nothing else is drawn while an overlay is shown.
					if (!isOverlayShown()) {
						GloftPSHU.instance.isIapEnabled();

						if (demoMode) {
							if (demoMode)
								updateRowObjects(12, 0, 0);

						} else {
							if (getCurrentState() == 1) {
								if (sceneVisible) {
									// While paused, the frozen back buffer replaces the live
									// scene.
									if (isPaused()) {
										drawRaster(graphics, backBuffer, 0, 0, 20, true);
									} else {
										drawCursorArea();
										if (player != null && effectTime <= 3500) {
											player.draw(graphics, sprites[136],
													38, 0, 0, true);
										}

									}
								}
							} else if (getCurrentState() == 2 && sceneVisible) {
								Actor.renderAll();
							}
							drawBackground();
							if (!isPaused())
								drawSprites(graphics);
							if (isNotBlocked()) {
								int from, to;
								to = getMaxLayer();
								from = getFilterLayer();

								if (to >= 0) {
									int start2 = 0, end2 = 0;
									int advance2 = indexOfSlot(from);
									if (advance2 >= 0) {
										start2 = getShopCount(advance2, 0);
										end2 = getShopCount(advance2, 1);
									}
									// When bonusActive is set, the whole screen is filled with the
									// alpha colour before the object chain is drawn.
									if (bonusActive) {
										setAlphaColor(2130706432);
										fillRectAlpha(graphics, 0, 0, getScreenWidth(), getScreenHeight());
									}

									if (canInteract)
										drawObjectChain(from, to, start2,
												end2);
								}

								// The runner is placed at the active dialog actor plus the page
								// and line offsets. It animates every frame but is painted only
								// when canInteract is true.
								if (gameOver) {
									if (activeDialog != null) {
										Sprite runner1 = sceneRunner;
										int p1 = relativeX(activeDialog.posX
												+ dialogPage);
										int p2 = relativeY(activeDialog.posY
												+ dialogLine);
										runner1.posX = p1;
										runner1.posY = p2;

									}

									if (dialogDone) {
										placeIconAtCorner(cutsceneTimer,
												cutsceneStep, cutsceneIndex);
									}
									sceneRunner.advanceFrame(frameDelta);
									if (canInteract)
										sceneRunner.paint();
								}
							}

							if (!isPaused())
								Actor.renderGroup(5);
							if (achievementsOpen) {
								updateAchievementFlags();
								layoutMenu(56);
							}
							if (dialogShown) {
								updateRowObjects(57, dialogX, dialogY);
							}

							// Both emitters are drawn scaled by Display.scale << 2, and only when
							// both exist.
							if (achievementsOpen && modeCounter == 1 && effectA != null
									&& effectB != null) {
								effectA.drawScaled(graphics, sprites[136],
										21, 0, 0, false, Display.scale << 2);
								effectB.drawScaled(graphics, sprites[136],
										6, 0, 0, false, Display.scale << 2);
							}

							if (isRunning()) {
								layoutMenu(2);
							}
						}
					}
				}
				// Exit lets the device sleep, closes the panels, clears actors and saves status.
				if (event == 3) {
					allowSleep();

					closePanels();
					Actor.clearAll();
					saveStatusData();
				}
				if (event == 4) {
					allowSleep();
					// Pausing opens menu 0 unless an overlay is up, the camera moved, demo mode is
					// on or play is not running.
					if (!isOverlayShown() && !cameraMoved && !demoMode && isRunning()) {
						buildMenu(0);
					}
				}
				if (event == 5) {
					keepAwake();
					if (!isOverlayShown()) {
						// If the IGP screen is visible, resume only hides it and leaves without
						// opening the menu.
						if (IgpScreen.isVisible()) {
							IgpScreen.setVisible(false);
							break;
						}
						if (!demoMode && isRunning())
							buildMenu(0);
					}
				}
				break;

			case 9:
				if (event == 0) {
					resetInput();
					// The options screen resets layer 27, selects item 3 and redraws items 1 and 2
					// before initOptions runs.
					resetItems(27);
					selectItem(27, 3);
					redrawItem(2, 0);
					redrawItem(1, 0);

					initOptions();
				}
				if (event == 1)
					toggleSound();
				if (event == 2)
					updateRowObjects(27, 0, 0);
				break;

			// Modes 10 to 13 hand the raw event to their own handlers.
			case 10:
				onPageEvent(event);
				break;

			case 11:
				onSlotEvent(event);
				break;

			case 12:
				onPurchaseEvent(event);
				break;

			case 13:
				onLoadQueueEvent(event);
				break;

			default:
				break;
		}
	}
}
