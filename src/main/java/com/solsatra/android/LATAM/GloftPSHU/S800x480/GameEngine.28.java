/*
 * Runs the game's per-frame loop on top of GLLib. It collects touch and key input from the
 * platform callbacks into pending fields, and runFrame turns them into per-frame edges and drag
 * deltas. runFrame then applies queued state changes and sends init, update and paint events
 * through handleEvent, all inside a lock shared with pause and resume. It also handles online
 * sign-in, reconnects and profile refresh, a timed ban screen, billing cooldown tracking and a
 * permanent error screen once an exception escapes a frame. Request results from onRequestComplete
 * feed the ban and login flags that runFrame later reads.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import android.support.v4.misc.a_2;
import com.solsatra.android.wrapper.AppPackage;
import com.solsatra.android.wrapper.GameWrapper;
import com.solsatra.android2d.PushNotification.PushNotification;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.tracking.Tracker;

public final class GameEngine extends GLLib {
	/**
	 * Per-object frame table: column 1 is read as a sprite index and column 2 as a frame index
	 * within that sprite.
	 */
	private static int[][] objectFrameInfo;
	private static int releaseX;
	private static int releaseY;
	private static int touchX;
	private static int touchY;
	private static int touchDeltaX;
	private static int touchDeltaY;
	private static int touchState;
	private static int prevTouchState;
	private static int prevTouchX;
	private static int prevTouchY;
	private static int prevPressX;
	private static int prevPressY;
	private static int prevMoveX;
	private static int prevMoveY;
	private static int prevReleaseX;
	private static int prevReleaseY;
	private static int dragX;
	private static int dragY;
	/**
	 * Holds only the kind of the most recent pointer event, replaced on each callback rather than
	 * accumulated.
	 */
	private static int touchEventMask;
	private static int pressX;
	private static int pressY;
	private static int moveX;
	private static int moveY;
	/**
	 * Per-type item counts; counts of 1000 or more are never decremented.
	 */
	private static short[][] itemCounts;
	private static long lastSaveTime;
	private static long currentTimeValue;
	/**
	 * Milliseconds between frames, clamped each frame to the range 0 to 1000.
	 */
	public static int deltaTime;
	private static long lastTimeValue;
	private static int timeSinceStart;
	private static Tracker analytics;
	private static boolean crashed;
	private static boolean trackingStarted = false;
	private static long lastHideTime = 0L;
	private static long lastShowTime = 0L;
	/**
	 * Billing cooldown remaining this frame, clamped at zero.
	 */
	private static long billingLockEndTime;
	/**
	 * Cooldown value from the previous frame, compared with billingLockEndTime to detect a
	 * cooldown starting or ending.
	 */
	private static long billingLockTimeLeft;
	private static boolean billingExpired;
	private static boolean shouldSavePurchases;
	private static boolean adShown;
	private static boolean stateInitPending;
	/**
	 * Set together with nextGameState to request a state switch; runFrame applies it at the start
	 * of the next locked section.
	 */
	private static boolean stateChangePending;
	public static int gameState;
	private static int previousGameState;
	private static int nextGameState;
	private static int stateFrames;
	private static boolean sendStateInit;
	private static boolean sendStateExit;
	private static boolean inputLocked;
	private static boolean paused;
	/**
	 * While positive, each frame skips Sprite.updateChannels and counts down by one.
	 */
	private static int soundSkipFrames;
	private static String errorMessage;
	private static String errorDetail;
	private static long frameStartTime;
	private static long startTime;
	private static long frameElapsedMs;
	/**
	 * Zero while no ban condition holds; otherwise the time the ban condition was first seen.
	 */
	private static long banScreenStartTime;
	private static String[] hudLabels;
	private static long timeNow;
	private static boolean popupEnabled;
	private static Popup activePopup;
	private static boolean popupOpened;
	static SpriteMap[] sprites;
	private static int sceneStep;
	private static int sceneSub;
	private static int sceneFrame;
	private static int touchPressedBit;
	private static int touchHeldBit;
	private static int touchReleasedBit;
	private static long lastTouchTime;
	/**
	 * Key press and release bits gathered by the key callbacks between frames; runFrame copies and
	 * clears them once per frame.
	 */
	private static int pendingPressed;
	private static int pendingReleased;
	/**
	 * Held key bits; unlike the pressed and released bits, these persist across frames until a
	 * release clears them.
	 */
	private static int pendingHeld;
	private static int frameReleased;
	private static int repeatCount;
	private static int lastKey;
	private static boolean optionEnabled;
	static int language;
	private static boolean[] settingsChanged;
	public static boolean isHidden;
	private static int bannedFlag;
	static short[][][] cellData;
	private static int tickCounter;
	private static boolean onlineSignedIn;
	private static boolean onlineReady;
	static boolean onlineBusy;
	private static boolean couponShown;
	private static long lastNetTime;
	private static String banCheckKey;
	private static String banResult;
	private static boolean banPending;
	private static boolean forceRefresh;
	private static boolean loginDenied;
	private static int loginStatus;
	private static boolean savePendingPurchases;

	// Returns the screen position of an anchor point of the object in the given slot, or null
	static int[] getAnchorPosition(int slot, int pointIndex, int mode) {
		// Stays null when the slot's object has no data (data[1] is 0) or its first child's level
		// is below pointIndex.
		int[] result = null;
		TreeNode node = getWorldRoot().children[slot];
		int[] position = new int[2];
		if (node.data[1] != 0) {
			TreeNode child = node.children[0];
			if (child.level >= pointIndex) {
				int spriteId = objectFrameInfo[child.data[1]][1];
				int frameId = objectFrameInfo[child.data[1]][2];
				switch (mode) {
				case 0: {
					int[] points = sprites[spriteId].getFramePoints(frameId, null, 0, 0);
					// Modes 0 to 3 store points as x,y pairs, so pointIndex 2 reads points[4] and
					// points[5].
					position[0] = points[pointIndex << 1];
					position[1] = points[(pointIndex << 1) + 1];
					break;
				}
				case 1: {
					int[] points = sprites[spriteId].getFramePoints(frameId, null, 0, 1);
					position[0] = points[pointIndex << 1];
					position[1] = points[(pointIndex << 1) + 1];
					break;
				}
				case 2: {
					int[] points = sprites[spriteId].getFramePoints(frameId, null, 0, 2);
					position[0] = points[pointIndex << 1];
					position[1] = points[(pointIndex << 1) + 1];
					break;
				}
				case 3: {
					int[] points = sprites[spriteId].getFramePoints(frameId, null, 0, 3);
					position[0] = points[pointIndex << 1];
					position[1] = points[(pointIndex << 1) + 1];
					break;
				}
				case 4: {
					int[] points = sprites[spriteId].getFramePoints(frameId, null, 0, 4);
					// Modes 4 to 6 index the array directly and only accept even indices:
					// pointIndex 2 reads points[2] and points[3], while pointIndex 3 leaves the
					// position at 0,0.
					if (pointIndex % 2 == 0) {
						position[0] = points[pointIndex];
						position[1] = points[pointIndex + 1];
					}
					break;
				}
				case 5: {
					int[] points = sprites[spriteId].getFramePoints(frameId, null, 0, 5);
					if (pointIndex % 2 == 0) {
						position[0] = points[pointIndex];
						position[1] = points[pointIndex + 1];
					}
					break;
				}
				case 6: {
					int[] points = sprites[spriteId].getFramePoints(frameId, null, 0, 6);
					if (pointIndex % 2 == 0) {
						position[0] = points[pointIndex];
						position[1] = points[pointIndex + 1];
					}
					break;
				}
				default:
					break;
				}
				// The offsets are added for every mode, so an unmatched mode or odd index still
				// returns the slot offset with 460 added to y.
				position[0] += getSlotOffsetX(slot);
				position[1] += 460;
				result = position;
			}
		}
		return result;
	}

	/**
	 * Lowers a count by one, and only while it is below 1000, then notifies listeners of the
	 * change.
	 */
	private static void decrementItemCount(int type, int index, int amount) {
		if (itemCounts[type][index] < 1000) {
			itemCounts[type][index]--;
			onItemsChanged();
		}
	}

	/**
	 * Clears any active popup and sets whether popups may appear.
	 */
	private static void resetPopup(boolean enabled) {
		GameEngine.popupEnabled = enabled;
		activePopup = null;
		popupOpened = false;
	}

	static int getTableValue(int table, int row, int column) {
		return getTable(table)[row][column];
	}

	/**
	 * Disabling also deselects elements 1 to 4 of element group 75, so no button is left selected
	 * while it cannot be used.
	 */
	private static void setOptionButtonsEnabled(boolean enabled) {
		if (!enabled) {
			setElementSelected(75, 1, false);
			setElementSelected(75, 2, false);
			setElementSelected(75, 3, false);
			setElementSelected(75, 4, false);
		}
		setElementEnabled(75, 1, enabled);
		setElementEnabled(75, 2, enabled);
		setElementEnabled(75, 3, enabled);
		setElementEnabled(75, 4, enabled);
	}

	/**
	 * Marks setting 11 as changed so the new value is picked up wherever settingsChanged is read.
	 */
	private static void setOptionEnabled(boolean enabled) {
		optionEnabled = enabled;
		settingsChanged[11] = true;
	}

	/**
	 * Sorts network replies by request id: non-profile replies update the gift list and the
	 * reconnect timer, and ban replies are stored or parsed for text. Login and access replies
	 * update the login and ban flags that runFrame uses for the ban screen.
	 */
	@Override
	public final void onRequestComplete(int requestId, String content, String requestName,
			int httpResponseCode, String httpResponseMessage, Exception httpException) {

		new StringBuffer("co. requestId==").append(requestId)
				.append(" result==").append(content)
				.append(", httpResponseCode== ").append(httpResponseCode)
				.append(", httpResponseMessage== ").append(httpResponseMessage)
				.append(", httpException==").append(httpException).toString();

		if (requestId != RequestCodes.meRequest) {
			processGiftList(requestId, content);
			lastNetTime = System.currentTimeMillis();
		}

		boolean requestFailed;
		String normalizedLang;

		// Any code other than 200, or any exception, counts as a failure.
		requestFailed = (httpResponseCode != 200 || httpException != null);

		GLLib.log("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK--AT1 ");

		ProfileManager instance = ProfileManager.getInstance();

		GLLib.log("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK--AT2 " + NetworkClient.isConnected()
				+ " " + (!instance.isReady()));

		if (requestId == RequestCodes.meRequest) {
			GLLib.log("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK--AT3 "
					+ NetworkClient.isConnected());
			// Profile replies set up the profile manager before the shared result is stored for
			// runFrame to collect.
			instance.setup("me", "1523");
		}
		ProfileManager.storeResult(requestId, content, requestName, httpResponseCode,
				httpException);
		if (requestId == RequestCodes.banListRequest) {
			if (!requestFailed && requestName.equals("ban")) {
				NetworkClient.storeResponse(content, "ban");
			}
		} else {
			if (requestId == RequestCodes.banTextRequest) {
				if (!requestFailed && requestName.equals("ban")) {
					JsonData json = new JsonData();
					json.parse(content);
					try {
						// The ban text is nested under banCheckKey and keyed by lower-case
						// language code; any parse or lookup failure is swallowed and leaves
						// banResult unchanged.
						json.parse(json.getString(banCheckKey));
						normalizedLang = languageCode(language);
						// BR is looked up under the pt key, since the text is keyed by language
						// rather than region.
						if (normalizedLang.equals("BR")) {
							normalizedLang = "PT";
						}
						new StringBuffer("ban------:").append(normalizedLang)
								.toString();
						banResult = unescapeJson(json
								.getString(normalizedLang.toLowerCase()));
						new StringBuffer("ban------:").append(banResult)
								.toString();
					} catch (Exception e) {
					}
				}
			}
		}
		// A successful login sets loginStatus to 1, and a successful access check clears both ban
		// flags and saves.
		if (httpResponseCode == 200) {
			if (requestId == RequestCodes.loginRequest) {
				loginStatus = 1;
			} else {
				if (requestId == RequestCodes.accessRequest) {
					loginDenied = false;
					bannedFlag = 0;
					saveState();
				}
			}
		} else if (httpResponseCode == 403) {
			if (requestId == RequestCodes.loginRequest) {
				loginStatus = 0;
			} else {
				// An access 403 marks the player banned only after a successful login, because
				// loginStatus must be 1.
				if (requestId == RequestCodes.accessRequest && loginStatus == 1) {
					loginDenied = true;
					bannedFlag = 1;
					saveState();
				}
			}
		} else {
			if (requestId == RequestCodes.loginRequest) {
				loginStatus = 0;
			} else {
				// Any other access response after login clears the ban flags instead of setting
				// them.
				if (requestId == RequestCodes.accessRequest && loginStatus == 1) {
					loginDenied = false;
					bannedFlag = 0;
					saveState();
				}
			}
		}
	}

	/**
	 * Each press resets the release counter and records both a press edge and a held bit for this
	 * key.
	 */
	@Override
	protected final void keyPressed(int paramInt) {
		repeatCount = 0;
		lastKey = paramInt;
		int i = getVKeyMask(paramInt);
		pendingPressed |= i;
		pendingHeld = pendingHeld | i;
		super.keyPressed(paramInt);
	}

	@Override
	protected final void keyReleased(int paramInt) {
		// Only the first release after a press is recorded; repeated releases before the next
		// press are ignored.
		repeatCount += 1;
		if (repeatCount <= 1) {
			int i = getVKeyMask(paramInt);
			pendingReleased |= i;
			// XOR with all ones is the bitwise complement, so only this key's held bit is cleared.
			pendingHeld = (pendingHeld & (i ^ 0xFFFFFFFF));
			super.keyReleased(paramInt);
		}
	}

	/**
	 * Runs one frame; the order of steps matters, because input edges are taken before the state
	 * update and paint consume them.
	 */
	@Override
	public final void runFrame() {
		final boolean hasCooldown = false;

		// The onlineReady guard makes the data loader thread start at most once per run.
		if (NetworkClient.isEnabled() && a_2.i()
				&& !onlineReady) {
			onlineReady = true;
			new Thread(new FbDataLoader()).start();
		}

		if (NetworkClient.isEnabled() && a_2.i()
				&& a_2.j() != null
				&& !"".equals(a_2.j().getId())
				&& !onlineSignedIn && onlineBusy) {
			// Sign-in runs once, needs a non-empty account id and onlineBusy, and uses the literal
			// UID when the device has none.
			onlineSignedIn = true;
			if (GLLib.getDeviceUid() == null) {
				NetworkClient.setUserId("UID", true);
			} else {
				NetworkClient.setUserId(GLLib.getDeviceUid(), true);
			}
			NetworkClient.setAccountId(a_2
					.j().getId());
			NetworkClient.setAccountPassword(a_2
					.getPassword());
			NetworkClient.setAnonymous(false);
			NetworkClient.setAccountType("facebook");
			PushNotification.register(a_2.j().getId(),
					a_2.getPassword(), "facebook");
			// Forces a profile refresh on the next connected frame regardless of the five-minute
			// timer.
			forceRefresh = true;

			new StringBuffer("co. check ").append(a_2.i())
					.append("  ").append(a_2.j())
					.toString();
			new StringBuffer("co. SocialNetwork.getUser().getId() ")
					.append(a_2.j().getId()).toString();
		}

		// Reconnects when more than 6000 ms have passed since the last non-profile reply, no
		// coupon is shown and no request is pending.
		if (NetworkClient.isEnabled()
				&& System.currentTimeMillis() - lastNetTime > 6000L
				&& !couponShown
				&& getPendingRequestCount() == 0) {
			NetworkClient.connect(true);
		}

		// Setup runs on a frame that finds startTime at -1; the tracker is created only if none
		// exists yet.
		if (startTime == -1L) {
			startTime = GLLib.getTime();

			if (analytics == null) {
				String gameCodeIGP = GloftPSHU.instance
						.getAppProperty("IAP-GameCodeIGP");
				String requester = new StringBuffer("anonymous:")
						.append(NetworkClient.getDeviceId()).toString();
				analytics = Tracker.create(
						NetworkClient.getProductId(), gameCodeIGP,
						requester, a_2.e());
			}

			lastShowTime = GLLib.getTime();
			trackingStarted = true;
		}

		GLLib.getTime();
		final long stamp2 = frameStartTime;
		frameStartTime = GLLib.getTime();

		frameElapsedMs = frameStartTime - startTime;

		// After a crash every frame only draws the error text and the HUD labels, then returns, so
		// no update or paint runs again.
		if (crashed) {
			// Error screen
			GLLib.graphics.setColor(0, 0, 0);
			GLLib.graphics.fillRect(0, 0, getScreenHeight(), getScreenWidth());
			GLLib.graphics.setColor(255, 255, 255);

			GLLib.graphics.setFont(javax.microedition.b.r.A(0, 0, 8));
			GLLib.graphics.drawString(errorMessage, 0, getScreenHeight() / 2 - 70, 20);
			GLLib.graphics.drawString(errorDetail, 0, getScreenHeight() / 2 - 35, 20);

			for (int j = 0; j < hudLabels.length; j++) {
				GLLib.graphics.drawString(j + ": " + hudLabels[j], 0, getScreenHeight() / 2 + 110 + j * 20, 20);
			}
			return;
		}
		try {
			try {
				dragExtend();

				prevTouchState = touchState;
				// Strips the press and release edges from the latest event mask, keeping only the
				// held bit.
				touchState = touchEventMask & ~(touchPressedBit | touchReleasedBit);

				int x = touchX;
				int y = touchY;

				// On a press frame the drag is the delta stored by the pointer callback; while
				// held or on release it is the movement since last frame, so moving from x 100 to
				// 130 gives dragX 30.
				if (isKeyHeld(touchPressedBit)) {
					dragX = touchDeltaX;
					dragY = touchDeltaY;
				} else if (isKeyHeld(touchHeldBit | touchReleasedBit)) {
					dragX = x - prevTouchX;
					dragY = y - prevTouchY;
				} else {
					dragX = 0;
					dragY = 0;
				}

				prevTouchX = x;
				prevTouchY = y;
				prevPressX = pressX;
				prevPressY = pressY;
				prevMoveX = moveX;
				prevMoveY = moveY;
				prevReleaseX = releaseX;
				prevReleaseY = releaseY;

				if (pendingPressed == 0 && pendingReleased != 0) {
				}

				// Take the key edges gathered since the last frame
				int mk = pendingPressed;
				// Released and pressed edges last exactly one frame because the pending fields are
				// cleared right after being copied.
				frameReleased = pendingReleased;
				int mh = pendingHeld;

				pendingPressed = 0;
				pendingReleased = 0;

				if (NetworkClient.isConnected()) {
					ProfileManager.getInstance();
					int result = ProfileManager.takeResult();

					// Result 0 triggers an update only when status is 0; result 1 always triggers
					// one and clears forceRefresh.
					if (result == 0) {
						ProfileManager.getInstance();
						if (ProfileManager.getStatus() == 0) {
							onProfileUpdated();
						}
					} else if (result == 1) {
						onProfileUpdated();

						if (forceRefresh) {
							forceRefresh = false;
						}
					}

					// Refreshes the profile every 300000 ms (five minutes) or when forced.
					if (GLLib.getTime() - lastSaveTime > 300000L || forceRefresh) {
						lastSaveTime = GLLib.getTime();
						ProfileManager.getInstance().refreshAsync();
					}
				}

				// The ban screen applies only when gameState is above 3, and the 10 second timer
				// starts from the first such frame.
				if ((banPending || bannedFlag == 1 || loginDenied)
						&& gameState > 3) {

					if (banScreenStartTime == 0L) {
						banScreenStartTime = GLLib.getTime();
					}
					// Ban screen is shown once the state has lasted 10 seconds
					if (GLLib.getTime() - banScreenStartTime > 10000L) {
						// Fill background
						GLLib.graphics.setColor(0);
						GLLib.drawRect(GLLib.graphics, 0, 0, getScreenWidth(), getScreenHeight(), true);

						// Falls back to string 1189 when no ban text arrived from the server.
						if (banResult == null || banResult.equals("")) {
							banResult = getString(1189, 0);
						}

						// Background elements
						drawElement(85, 0, 0, 0);
						drawElement(85, 1, 0, 0);
						drawElement(85, 2, 0, 0);
						drawElement(85, 3, 0, 0);

						// Ban text
						drawElementText(banResult, 85, 6);

						// Button
						setElementText(85, 5, getString(67, 0));
						drawButton(85, 5, 0, 0);

						// While the ban screen shows, the frame returns early, so state updates
						// and painting never run.
						if (isKeyPressed(256)) {
							openStatusPage();
							GLLib.lastKeyCode = -1;
						}

						// Button hit area
						short resBackId = cellData[85][5][6];
						short resClosePressFrameId = cellData[85][5][7];
						SpriteMap backSprite = sprites[resBackId];

						int w = backSprite
								.getPartWidth(resClosePressFrameId);
						int h = backSprite
								.getPartHeight(resClosePressFrameId);

						// The button's hit box is centered on its cell position: a part 100 wide
						// centered at x 400 spans 350 to 450.
						int x1 = cellData[85][5][2] - w / 2;
						int y1 = cellData[85][5][3] - h / 2;
						int x2 = x1 + w;
						int y2 = y1 + h;
						new StringBuffer("w: ").append(w).append(", h: ")
								.append(h).append(", x1: ").append(x1)
								.append(", y1: ").append(y1).append(", x2: ")
								.append(x2).append(", y2: ").append(y2)
								.toString();
						if (GLLib.isTouchReleased(0)
								&& inRect(prevTouchX, prevTouchY, x1, y1, x2, y2)) {
							openStatusPage();
						}
						return;
					}
				} else {
					banScreenStartTime = 0L;
				}

				// The lock is shared with pause and resume, so a state switch or update never
				// overlaps them.
				synchronized (this) {
					preUpdate();

					final long stamp5 = GLLib.getTime();

					tickCounter += 2;

					if (stateChangePending) {
						// The exit event goes to the old state before gameState changes, and the
						// init event goes to the new state after it.
						if (sendStateExit) {
							handleEvent(3);
						}

						stateChangePending = false;
						stateInitPending = true;
						previousGameState = gameState;
						gameState = nextGameState;
						nextGameState = -1;
					}

					if (stateInitPending) {
						stateInitPending = false;
						stateFrames = 0;

						if (sendStateInit) {
							handleEvent(0);
						}
					}

					// Re-arming both flags every frame means a false value only affects the
					// transition handled in that same frame.
					sendStateInit = true;
					sendStateExit = true;

					long stamp1 = timeNow;
					timeNow = stamp5;

					try {
						// Send MESSAGE_UPDATE
						handleEvent(1);
					} catch (Exception exception) {
						GLLib.log("EXCEPTION in UPDATE!!!");
						GLLib.log(new StringBuffer().append(exception.toString()).toString());
						GLLib.log(new StringBuffer().append(exception.getMessage()).toString());
					}

					GLLib.getTime();
					GLLib.getTime();

					try {
						// Send MESSAGE_PAINT
						handleEvent(2);
					} catch (Exception exception) {
						GLLib.log("EXCEPTION in PAINT!!!");
						GLLib.log(new StringBuffer().append(exception.toString()).toString());
						GLLib.log(new StringBuffer().append(exception.getMessage()).toString());
					}

					GLLib.getTime();

					if (soundSkipFrames <= 0) {
						Sprite.updateChannels();
					} else {
						soundSkipFrames--;
					}

					GLLib.getTime();
				}

				// Long.parseLong throws on a missing or non-numeric property, which the outer
				// catch turns into the error screen.
				currentTimeValue = Long.parseLong(GloftPSHU.instance
						.getAppProperty("timemillis"));
				deltaTime = ((int) (currentTimeValue - lastTimeValue));

				// Clamping keeps a clock jump from moving timers: last 5000 and current 5250 gives
				// 250, while a 3000 ms gap gives 1000.
				if (deltaTime < 0) {
					deltaTime = 0;
				}

				if (deltaTime > 1000) {
					deltaTime = 1000;
				}

				lastTimeValue = currentTimeValue;

				timeSinceStart += deltaTime;

				if (gameState > 2) {
					billingLockEndTime = IapManager
							.getCooldownRemaining();
					if (billingLockEndTime < 0L) {
						billingLockEndTime = 0L;
					}

					// A cooldown that starts from zero clears adShown.
					if (billingLockEndTime != 0L && billingLockTimeLeft == 0L) {
						adShown = false;
					}

					// True only when the cooldown moves between zero and non-zero, in either
					// direction; otherwise it takes hasCooldown, which is false.
					billingExpired = (billingLockTimeLeft == 0L || billingLockEndTime == 0L)
							&& billingLockTimeLeft != billingLockEndTime ? true : hasCooldown;

					billingLockTimeLeft = billingLockEndTime;

					if (billingExpired) {
						shouldSavePurchases = true;
					}

					long lockEndTime = billingLockEndTime;

					// Pending purchase restores wait until gameState is above 2, then run once and
					// clear the flag.
					if (savePendingPurchases) {
						restorePurchases();
						savePendingPurchases = false;
					}
				}
				if (gameState > 2 && savePendingPurchases) {
					restorePurchases();
					savePendingPurchases = false;
				}
			} catch (Exception exception2) {
				crashed = true;
				errorMessage = new StringBuffer()
						.append(exception2.toString()).toString();
				errorDetail = new StringBuffer()
						.append(exception2.getMessage()).toString();
			}
		} catch (OutOfMemoryError error) {
			crashed = true;
			errorMessage = "OutOfMemory!!! OutOfMemory!!!";
			errorDetail = "OutOfMemory!!! OutOfMemory!!!";
		}
	}

	@Override
	public final void pause() {
		final long now = GLLib.getTime();

		GLLib.log("+++++++++++++ Pause");

		synchronized (this) {
			paused = true;

			try {
				super.pause();
				Sprite.updateTick();
				resetInputState();

				GLLib
						.log("BEFORE RESETALLLAYERBUTTONSPRESSEDSTATE");
				resetButtonStates();

				if (gameState == 5) {
					if (!inputLocked) {
						saveStatusData();
					}
				}

				GLLib.log("Sending MESSAGE_HIDENOTIFY");
				handleEvent(4);
				GLLib.log("...sent MESSAGE_HIDENOTIFY");
			} catch (Exception exception) {
				GLLib.log("Exception sending hideNotify()");
				GLLib.log(exception.toString());
			}
		}
	}

	@Override
	public final void resume() {
		final long now = GLLib.getTime();

		GLLib.log("+++++++++++++ Resume");

		synchronized (this) {
			soundSkipFrames = 0;

			try {
				super.resume();
				resetSlotIds();
				resetInputState();

				resetButtonStates();

				sceneStep = 0;
				sceneSub = 0;
				sceneFrame = 0;
				setFlagsTrue();
				decayTimers();

				GLLib.log("Sending MESSAGE_SHOWNOTIFY");
				handleEvent(5);
				GLLib.log("...sent MESSAGE_SHOWNOTIFY");
			} catch (Exception exception) {
				GLLib.log("Exception sending showNotify()");
				GLLib.log(exception.toString());
			}
		}
	}

	@Override
	public final void hideNotify() {
		final long ms = GLLib.getTime();

		// A hide is recorded only when its time is later than both the last hide and the last
		// show, so duplicates at the same moment are ignored.
		if (ms > lastHideTime && ms > lastShowTime) {
			lastHideTime = ms;
			if (analytics != null) {
				Tracker.onPause();
			}
		}

		GLLib.log("++++++++++++ hideNotify()");

		pause();
	}

	@Override
	public final void showNotify() {
		final long ms = GLLib.getTime();

		// The same time check as hideNotify gates the resume tracking and the event that reports
		// dex size, package size and free memory.
		if (ms > lastHideTime && ms > lastShowTime) {
			if (analytics != null) {
				Tracker.onResume();
			}

			long temps = lastHideTime;
			lastShowTime = ms;

			if (analytics != null) {
				AppPackage wrapperAdapter = AppPackage
						.getInstance();
				long l2 = wrapperAdapter.getFileSize("classes.dex");
				long l3 = wrapperAdapter.getPackageSize();
				long l4 = GameWrapper.getAvailableMemory();
				// Builds a pipe-separated string: 0, 0, dex size, package size and available
				// memory.
				String str2 = new StringBuffer().append(0L).append("|0")
						.append("|").append(l2).append("|").append(l3)
						.append("|").append(l4).toString();
				Tracker.sendEvent(168904, new String[] { str2 });
			}
		}

		GLLib.log("------------- showNotify()");

		resume();
		// Push credentials are sent again on every show until registration succeeds.
		if (!isPushRegistered()) {
			sendPushCredentials(true);
		}
		GameEngine engine = GloftPSHU.gameEngine;
		isHidden = false;
	}

	@Override
	public final void sizeChanged(int x, int y) {
		// Screen dimensions are queried only when the width is at least the height.
		if (x >= y) {
			getScreenWidth();
			getScreenHeight();
		}
	}

	@Override
	public final void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);

		// The delta from the last touch point becomes the frame's drag if the release lands on a
		// press frame.
		touchDeltaX = x - touchX;
		touchDeltaY = y - touchY;

		touchX = x;
		touchY = y;
		releaseX = x;
		releaseY = y;
		touchEventMask = touchReleasedBit;
		touchState |= touchEventMask;
	}

	@Override
	public final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);

		lastTouchTime = GLLib.getTime();
		touchX = x;
		touchY = y;
		pressX = x;
		pressY = y;
		moveX = x;
		moveY = y;
		// A press marks both the press edge and the held bit, and sets the press, move and touch
		// points to the same spot.
		touchEventMask = touchPressedBit | touchHeldBit;
		touchState |= touchEventMask;
	}

	@Override
	public final void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);

		// Each drag stores only the delta from the previous callback, and runFrame uses it only
		// when a press edge is present.
		touchDeltaX = x - touchX;
		touchDeltaY = y - touchY;

		touchX = x;
		touchY = y;
		moveX = x;
		moveY = y;
		touchEventMask = touchHeldBit;
		touchState |= touchEventMask;
	}

}
