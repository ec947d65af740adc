/*
 * Runs several menu screens and the map helpers they share. Each screen handler is called with a
 * phase j and a command k: phase 0 sets the screen up, 2 refreshes it each update, 5 reacts to
 * command k, and 1 leaves it. The purchase screens pass state to each other through statics such
 * as modeFlag, buyingItem, confirmPending and currencyType, and they talk to IapManager and GLLib
 * for prices and amounts. The camera helpers keep cameraX/cameraY and the drag offsets inside the
 * rectangle held in savedTable. The trigger and event helpers walk the cellFlags, endNodes,
 * eventState and eventData tables to decide when a step or trigger completes.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android2d.iap.IapManager;

// Screen-flow handlers for the in-app purchase, language, purchase-confirm and help screens,
// together with the camera, scroll, balance, event-trigger and item-table helpers they use.
public final class GameEngine extends GLLib {
	// ----- State -----
	private static byte[][] itemTable;
	private static int[][] achievementRows1;
	private static int[][] costTable;
	static int[][] itemRefTable;
	private static String[] itemNames;
	private static int buyingItem;
	private static float[] itemPrices;
	private static int[] coinBonus;
	private static int[] cashBonus;
	private static boolean crashed;
	private static int[][] cellStates;
	/**
	 * Per event [i][k]: index 2 is the current step, 5 the target count, 6 the running counter and
	 * 9 the count stored by condition -15.
	 */
	private static int[][][] eventState;
	/**
	 * Steps of event [i][k]: column 0 picks the condition kind, column 1 == 1 marks a counted
	 * step, and a non-zero column 6 keeps the condition from ever being met.
	 */
	private static int[][][][] eventData;
	private static int[][] cellFlags;
	/**
	 * Conditions of each trigger slot: [0] condition type, [1] met flag, [2] compare value.
	 */
	private static int[][][] endNodes;
	private static javax.microedition.b.a_2 connection;
	private static float balance = 0.0F;
	private static int[][] countTable;
	private static int currencyCount;
	private static String currencyType;
	private static int iapState;
	private static String confirmMessage;
	private static long availableUntil;
	private static boolean billingChanged;
	private static boolean adShown;
	private static String errorMessage;
	private static long elapsedMillis;
	private static String titleText;
	private static int maxSlots;
	/**
	 * A value of -1 marks a free entry; checkTriggers fills the first free one.
	 */
	private static int[] activeTriggers;
	private static int activeTriggerCount;
	private static String currencySuffix;
	private static int modeFlag;
	private static int firstAffordable;
	private static int lastSecond;
	private static int affordableCount;
	private static int[] rowPositions;
	private static int textRow;
	private static boolean confirmPending;
	/**
	 * Bounds rectangle as {x, y, width, height}; the camera and drag offsets are clamped to it.
	 */
	private static int[] savedTable;
	static int cameraX;
	static int cameraY;
	private static boolean isDragging;
	private static int dragScaleX;
	private static int dragScaleY;
	private static int dragOffsetX;
	private static int dragOffsetY;
	private static int pressedKeys;
	static int g_LanguageID;
	public static Actor[] sprites2;

	private static void handleIapFlow(int j, int k) {
	//IAP Install
		if (j == 0) {
			// With firstAffordable at -1, phase 2 returns before the blink code until something
			// sets it.
			buyingItem = -1;
			firstAffordable = -1;
			try {
				// The special flow is only queried in state 10; otherwise modeFlag keeps its
				// earlier value, and an exception resets it to 0.
				if (iapState == 10) {
					modeFlag = IapManager.getSpecialFlow();
				}
				debugLog("dddddddddd s_iSpecialflow-----------" + (modeFlag));
			} catch (Exception ex) {
				modeFlag = 0;
				debugLog("Exception s_iSpecialflow-----------" + (modeFlag));
			}
			debugLog("s_iSpecialflow-----------" + (modeFlag));
			IapManager.setLanguage(languageCode(g_LanguageID));
			setScreenVisible(17, true);
			setFlagBit2(17, true);
			loadItemData();

			// A set state on cell (4, 12) is cleared once, adShown is raised, and the change is
			// saved at once.
			if (hasCellState(4, 12)) {
				setCellState(4, 12, 7, 0);
				adShown = true;
				saveState();
			}
			// Outside modes 2 and 5, each name is broken once: at the second or a later space, if
			// the next character is not a digit, a newline goes before that space. For example,
			// "500 Gold Coins" becomes "500 Gold\n Coins", while "1 000 000 gems" skips the
			// digit-led spaces and breaks before " gems".
			if (modeFlag != 2 && modeFlag != 5) {
				for (int iloop = 0; iloop < itemNames.length; iloop++) {
					if (itemNames[iloop] == null) {
						continue;
					}
					String sChk = itemNames[iloop];
					int nCount = 0;
					for (int i = 0; i < sChk.length(); i++) {
						if (sChk.charAt(i) != ' ') {
							continue;
						}
						nCount++;
						if (nCount >= 2) {
							if ((i + 1) < sChk.length()) {
								// Subtracting 48 maps '0'..'9' to 0..9, so any result outside that
								// range is not an ASCII digit.
								if (sChk.charAt(i + 1) - 48 > 9|| sChk.charAt(i + 1) - 48 < 0) {
									itemNames[iloop] = sChk
											.substring(0, i)
											+ "\n"
											+ sChk.substring(i,
													sChk.length());
									break;
								}
							}
						}
					}
				}
			}

			resetItems(14);
			int k1;
			// Coin amounts fill countTable rows 0-5; any other currency fills rows 6-11.
			if (currencyType == "Coin") {
				k1 = 0;
			} else {
				k1 = 6;
			}
			for (int m = 0; m < 6; m++) {
				countTable[k1 + m][0] = (int) GLLib.getAmount(m + 0, currencyType);
				if (currencyType == "Coin") {
					debugLog(" Virtual Currency coin : " + m + " : "
							+ countTable[k1 + m][0]);
				} else {
					debugLog(" Virtual Currency cash : " + m + " : "
							+ countTable[k1 + m][0]);
				}
			}
			// Item 2 of screen 14 is shown only when the Cash item at index 2 has non-empty text.
			String sMessage = IapManager.getItemText(IapManager
					.getItemIndex(2, "Cash"), "Cash", 5);
			if (sMessage != null && !sMessage.equals("")) {
				setItemText(14, 2, sMessage);
				setItemEnabled(14, 2, true);
			} else {
				setItemEnabled(14, 2, false);
			}
			refreshItemRows();
			if (modeFlag == 16) {
				setItemCaption(14, textRow,
						getString(1173, 0));
			} else {
				setItemCaption(14, textRow,
						getString(980, 0));
			}
			try {
				// The textRow cell is hidden only when the billing type of item 0 is "cc_2d"; an
				// exception leaves its visibility unchanged.
				if (GLLib.getBillingType(0, "Cash") != null) {
					if (GLLib.getBillingType(0, "Cash").equals(
							"cc_2d")) {
						setCellVisible(14, textRow, false);
					} else {
						setCellVisible(14, textRow, true);
					}

				} else {
					setCellVisible(14, textRow, true);
				}
			} catch (Exception e) {

			}
			// When no timed discount applies to item n, the bonus is measured against item 0's
			// rate. d is the amount item n would give at item 0's amount per price. With prices
			// 1.0 and 5.0 and countTable[6][0] = 100, d = 500; an actual countTable[7][0] of 600
			// gives (600 - 500) / 500 * 100 = 20%.
			for (int n = 1; n < affordableCount; n++) {
				boolean discoutExist = false;
				if (availableUntil > 0) {
					if (coinBonus[n] != 0) {
						discoutExist = true;
					}
				}

				if (!discoutExist) {
					float d = (itemPrices[n] * countTable[6][0])
							/ itemPrices[0];
					int percent = (int) (((float) ((countTable[n + 6][0] - d) / d)) * 100f);
					debugLog("1111bef apercent = " + percent);
					// This smooths off-by-one results of float truncation, e.g. 19 to 20 and 21 to
					// 20. Java keeps the sign of a remainder, so negative percents are not
					// touched.
					if (percent % 10 == 9) {
						percent++;
					}
					if (percent % 10 == 1) {
						percent--;
					}

					debugLog("1111percent = " + percent);

					String sMessage1 = getString(1187, 0);

					// The label for item n goes on item n + 83, and the percent is always shown
					// with a "+" sign and its absolute value.
					setItemEnabled(14, (n + 84)
							- 1, true);
					setItemText(14, (n + 84)
							- 1, "+"
							+ (percent > 0 ? percent : -percent)
							+ "% " + sMessage1);
				}
			}
		}

		if (j == 2) {
			updateSlots();
			if (availableUntil > 0) {
				setItemText(14, 82, formatDuration(availableUntil));
				debugLog(">>>>>>>>>>>>>>>>>>>>>>"+formatDuration(availableUntil));
			}
			if (billingChanged) {
				drawRewardSummary();
			}
			if (firstAffordable == -1) {
				return;
			}
			// The blink only toggles when the whole-second counter moved by exactly one since the
			// last call. Cell row firstAffordable*13+9 then gets state 2 on odd seconds and 0 on
			// even ones. Larger jumps skip the toggle but still update lastSecond.
			int sec = (int) (elapsedMillis / 1000);
			boolean bSelected = false;
			if (sec == lastSecond + 1)
				bSelected = true;
			if (bSelected) {
				setCellState(14,
						firstAffordable * 13 + 9, 8, (sec % 2 == 1) ? 2 : 0);
			}
			lastSecond = sec;
		}

		if (j == 5) {
			int buy = -1;
			// Key 256 is treated as command 1 (close), and pressedKeys is cleared so the key press
			// is used only once.
			if (isKeyPressed(256)) {
				k = 1;
				pressedKeys = 0;
			}
			if (k == 1) {
				setCommandVisible(19, false);
				closeScreen(14, 1);
				cancelIap();
			} else {
				if (k == 83) {
					openScreen(23, null, -1);
				} else {
					// Command k selects row a when k == rowPositions[a] + 6; for example, with
					// rowPositions[2] = 40, k = 46 buys item 2.
					for (int a = 0; a < 6; a++) {
						if (k == rowPositions[a]
								+ 9 - 3) {
							buy = a;
							break;
						}
					}
					if (buy >= 0) {
						int nPage = findPageIndex(buy);
						// The page name without newlines is kept in currencySuffix, and the item's
						// price is stored in balance before buyItem runs.
						currencySuffix = GLLib.replaceString(getPageName(buy), "\n", "");
						IapManager.selectItem(IapManager.getItemIndex(nPage,
								currencyType), currencyType);
						balance = GLLib.getPriceValue(nPage, currencyType);
						buyItem(nPage);
					}
				}
			}
		}

		if (j == 1) {
			setScreenFocus(17, false);
		}
	}

	private static void handleLanguageScreen(int j, int k) {
	//IAP Install
		if (j == 0) {
			setScreenVisible(12, true);

			setFlagBit2(12, true);

			IapManager.setLanguage(languageCode(g_LanguageID));
			debugLog("ssss langauge=" + g_LanguageID);

			String sMessage = null;
			int i = 0;
			// The loop scans Cash items in order and stops at the first description that
			// isEmptyString rejects and that is not a single space. It also stops after
			// itemNames.length items, in which case the last fetched text is used.
			do {
				if (i >= itemNames.length) {
					break;
				}

				if (!isEmptyString(sMessage) && !sMessage.equals(" ")) {
					break;
				}

				sMessage = IapManager.getItemDescription(IapManager
						.getItemIndex(i + 0, "Cash"), "Cash");

				i++;
			} while (true);
			debugLog("xcxxxxxxxx sMessage=" + sMessage);
			setItemText(22, 3, sMessage);
			setCommandVisible(18, false);
		}

		if (j == 5) {
			if (isKeyPressed(256)) {
				k = 4;
				pressedKeys = 0;
			}

			switch (k) {
			case 4:
				// If a purchase confirm is pending in mode 2 or 5 with an item chosen, the flag is
				// cleared and the confirm message screen 24 is shown again. Otherwise the menu
				// closes, the queue advances and input is reset.
				if ((modeFlag != 2 && modeFlag != 5) || !confirmPending
						|| buyingItem < 0) {
					applyMenu();
					advanceQueue();
					resetInputState();
				} else {
					confirmPending = false;
					applyMenu();
					showMessageScreen(24, confirmMessage);
				}
				break;
			}
		}
	}

	private static void handlePurchaseConfirm(int j, int k) {
	//IAP C Q J
		if (j == 0) {
			setScreenVisible(13, true);
			setItemText(13, 2, titleText);
			setItemText(13, 3, " ");
			setCommandVisible(18, false);
		if (modeFlag != 2 && modeFlag != 5) {
				if (modeFlag == 4){
				  String yes = getString(1152, 0);
				  String msg1 = getString(1148, 0);
				  setItemText(13, 3, msg1);
				  setItemText(13, 5, yes);
				  setCellVisible(13, 5, true);
				  setCellVisible(13, 8, true);
				  setCellVisible(13, 6, false);
			      setCellVisible(13, 4, false);
			      setCellVisible(13, 7, false);
				}else{
					if(modeFlag == 3)
					{
						setCellVisible(13, 8, true);
						setCellVisible(13, 6, false);
						setCellVisible(13, 5, false);
					}else{
						setCellVisible(13, 5, false);
						setCellVisible(13, 6, false);
						setCellVisible(13, 4, true);
						setCellVisible(13, 7, true);
						setCellVisible(13, 8, false);
					}
					setCellVisible(13, 8, false);

				}
			} else {
			  String yes = getString(1157, 0);
			  String msg = getString(1158, 0);
			  setCellVisible(13, 4, false);
			  setItemText(13, 5, yes);
			  setItemText(13, 6, msg);
			  setCellVisible(13, 5, true);
			  setCellVisible(13, 6, true);
			  setCellVisible(13, 7, false);
			  setCellVisible(13, 8, true);
			}
		}
		//IAP C Q J
		if (j == 5) {
			debugLog("--------------------------------------------- request buy param0_="
					+ k);
			if (isKeyPressed(256)) {
				k = 8;
				pressedKeys = 0;
			}
			// Command 6 raises confirmPending, which the language screen reads back on its command
			// 4; command 5 sends the purchase right away.
			switch (k) {
			default:
				break;

			case 6:
				applyMenu();
				confirmPending = true;
				debugLog("termconditional");
				openScreen(23, null, -1);
				break;

			case 5:
				confirmPending = false;
				applyMenu();
				debugLog("sent request buy s_IapMgr_iSelectedPricePoint="
						+ buyingItem);
				debugLog("sent request buy s_IapMgr_sSelectedCurrency  ="
						+ currencyType);
				GloftPSHU.engine.requestPurchase(buyingItem,
						currencyType);
				break;

			case 4:
			case 7:
				setCommandVisible(19, false);
				debugLog("k_IAP_Confirmation_Button_No yes");
				applyMenu();
				confirmPending = false;
				// When modeFlag is non-zero, 4 requests the purchase and 7 resets IapManager. In
				// mode 0 the choice is applied only if cellStates[0][2] is non-negative, and the
				// queue advances either way.
				if (modeFlag != 0) {
					if (k == 4) {
						debugLog("k_IAP_Confirmation_Button_Yes yes");
						GloftPSHU.engine.requestPurchase(buyingItem,
								currencyType);
					} else {
						debugLog("k_IAP_Confirmation_Button_Yes no");
						IapManager.reset();
					}

				} else {
					if (cellStates[0][2] >= 0)
						applyConfirmation(k == 4);
					advanceQueue();
					resetInputState();
				}
				break;

			// Command 8, also reached through key 256, drops the pending IAP request.
			case 8:
				applyMenu();
				IapManager.reset();
				break;
			}
		}
	}

	private static void handleHelpScreen(int j, int k) {
		if (j == 0) {
			setScreenVisible(11, true);
			setScreenVisible(42, false);
			setFlagBit2(11, true);
			setItemText(23, 6, getString(
					1000, 0));
			setItemText(23, 7, getString(
					1001, 0));
			setItemText(23, 2,
					getString(1003, 0));
			setItemText(23, 3, getString(
					1002, 0));
		}

		if (j == 5) {
			// Key 256 builds a connection from string 1141; any exception while doing so is
			// ignored.
			if (isKeyPressed(256)) {
				try {
					connection = new javax.microedition.b.a_2(
							getString(1141, 0));
				} catch (Exception ae) {
				}
				pressedKeys = 0;
			}
			switch (k) {
			default:
				break;

			case 4:
				refreshSlot(11, false, false, 0);
				break;

			case 5:
				showPopup(2,
						getString(1004, 0), 29, true);
				refreshSlot(11, true, false, 0);
				break;
			}
		}
	}
	// Sets column 1 of every itemTable row whose id matches
	private static void setFlag1(int id, int flag_data) {
		// Stored values are narrowed to byte, so anything above 127 wraps.
		for (int i = 0;i < itemTable.length;i++) {
			if (itemTable[i][0] == id) {
				itemTable[i][1] = (byte) flag_data;
			}
		}
	}
	// Sets column 2 of every itemTable row whose id matches
	private static void setFlag2(int id, int flag_data) {
		for (int i = 0;i < itemTable.length;i++) {
			if (itemTable[i][0] == id) {
				itemTable[i][2] = (byte) flag_data;
			}
		}
	}
	// Builds the two linked actors of the sprite for cell (x, y), chosen by column 8 of its data
	private static void placeSprite(int x, int y) {
		ChunkNode frame = findMenuItem(x, y, 0);
		int[] position = getCellPosition(x, y, 3);

		// data[2] of the first child picks the sprites2 slot and data[8] picks the look; any value
		// other than 0, 1 or 2 uses the last variant.
		if (frame.children[0].data[8] == 0) {
			sprites2[frame.children[0].data[2]].linkA =
				Actor.createActorDefaults(position[0],position[1], 0, 4, 7, true, 0, 0, 0, false, 0, -1, true, false, -1);
			sprites2[frame.children[0].data[2]].linkB =
				Actor.createIcon(position[0],position[1], 1, x, y, frame.children[0].data[1]);
		} else if (frame.children[0].data[8] == 1) {
			sprites2[frame.children[0].data[2]].linkA =
				Actor.createActorDefaults(position[0],position[1], 0, 4, 6, true, 0, 0, 0, false, 0, -1, true, false, -1);
			sprites2[frame.children[0].data[2]].linkB =
				Actor.createIcon(position[0],position[1], 0, x, y, frame.children[0].data[1]);
		} else if (frame.children[0].data[8] == 2) {
			sprites2[frame.children[0].data[2]].linkA =
				Actor.createActorDefaults(position[0],position[1], 0, 312, 0, true, 0, 0, 0, false, 0, -1, true, false, -1);
			sprites2[frame.children[0].data[2]].linkB =
				Actor.createIcon(position[0],position[1], 2, x, y, frame.children[0].data[1]);
		} else {
			sprites2[frame.children[0].data[2]].linkA =
				Actor.createActorDefaults(position[0],position[1], 0, 4, 29, true, 0, 0, 0, false, 0, -1, true, false, -1);
			sprites2[frame.children[0].data[2]].linkB =
				Actor.createIcon(position[0],position[1], 3, x, y, frame.children[0].data[1]);
		}
	}
	// Returns the given column of the first row whose column 14 equals id, or -1
	private static int findItemField(int id, int field) {
		for (int i = 0;i < achievementRows1.length;i++) {
			if (achievementRows1[i][14] == id) {
				return achievementRows1[i][field];
			}
		}
		return -1;
	}
	static void startDrag(int x, int y) {
		isDragging = true;
		// These always evaluate to 2 and 0.
		dragScaleX = Math.max(2, 1);
		dragScaleY = Math.max(0, 0);

		// The offset centres the viewport on (x, y) and is then clamped so the view stays inside
		// savedTable. For bounds {0, 0, 1000, 600} and an 800-wide viewport, x = 950 gives 550,
		// which is clamped to 200.
		dragOffsetX = x - Viewport.width / 2;
		dragOffsetY = y - Viewport.height / 2;

		dragOffsetX = dragOffsetX < savedTable[0] ? savedTable[0]
				: (dragOffsetX > savedTable[0] + savedTable[2] - Viewport.width ? savedTable[0] + savedTable[2]
						- Viewport.width : dragOffsetX);
		dragOffsetY = dragOffsetY < savedTable[1] ? savedTable[1]
				: (dragOffsetY > savedTable[1] + savedTable[3] - Viewport.height ? savedTable[1] + savedTable[3]
						- Viewport.height : dragOffsetY);
	}

	private static void scrollBy(int dx, int dy) {

		scrollTo(cameraX + dx, cameraY + dy);
	}

	private static void scrollTo(int x, int y) {

		cameraX = x;
		cameraY = y;

		// The left and top edges are clamped first, then any overflow past the right or bottom
		// edge is pulled back. For example, with width 1000 and an 800-wide viewport, x = 300
		// overflows by 100 and ends at 200. If the bounds are narrower than the viewport, the
		// pull-back runs last and wins.
		cameraX = Math.max(cameraX, savedTable[0]);
		cameraY = Math.max(cameraY, savedTable[1]);

		int w = cameraX - savedTable[0] + Viewport.width;
		int h = cameraY - savedTable[1] + Viewport.height;

		int overW = w - savedTable[2];
		int overH = h - savedTable[3];

		if (overW > 0) {
			cameraX -= overW;
		}

		if (overH > 0) {
			cameraY -= overH;
		}
	}

	private static void sendMessage(String msg){
		try {
			// A failure is not rethrown; it sets crashed and keeps the message and exception text
			// in errorMessage.
			GloftPSHU.instance.handleMessage(msg);
		} catch (Exception e) {
			crashed = true;
			errorMessage = msg + e.toString();
		}
	}
	//moves Screen so the central position be the position we provide
	static void scrollToCenter(int x, int y) {
		scrollTo(x - (Viewport.width >> 1), y - (Viewport.height >> 1));
	}

	private static void updateCurrencyPercents(String currencyType) {
		boolean discoutExist = false;
		// Bonus percent = (amount - base) * 100 / base in integer math; for example, 120 over 100
		// gives 20, and a base of 0 gives 0.
		for (int i = 0; i < currencyCount; i++) {
			long price = GLLib.getAmount(i,
					currencyType);
			long priceBonus = GLLib.getBaseAmount(i,
					currencyType);
			int per = 0;
			if (priceBonus > 0) {
				per = (int) (((price-priceBonus)*100)/priceBonus);
			}
			int cash = GLLib.getCashAmount(i,
					currencyType);
			coinBonus[i] = per;
			cashBonus[i] = cash;
		}

		// billingChanged depends only on a running timed offer, not on the percents computed
		// above.
		if (availableUntil > 0) {
			discoutExist = true;
		}
		billingChanged = discoutExist;
	}

	public static void updateItem(int column, int layer) {
		// Always passes true as the third argument.
		applyStatChange(column,layer,true);
	}

	/* Adds value to attribute varNum (0 or 1) of the node from getPlayerNode(),
	 * then reports the change and refreshes labels and layout.
	 */
	private static void adjustBalance(int varNum,int value) {
		ChunkNode kQ = getPlayerNode(); //queried data
		switch (varNum) {
		case 1:
			// Values are stored mixed: the value is unmixed, the amount added, then it is mixed
			// again. Only attribute 0 fires trigger 34 and the achievement check, with the value
			// negated.
			kQ.data[2] = rotateMix(unmixValue(kQ.data[2]) + value);
			break;
		case 0:
			kQ.data[1] = rotateMix(unmixValue(kQ.data[1]) + value);
			fireTriggers(34, -value, -1 , -1);
			checkAchievement(0,-value);
			break;
		default:
			break;
		}
		// The value goes in the first or second slot depending on varNum; 100080 tags an
		// adjustment, and setBalance uses 100081 for an absolute set.
		reportIntParams(getReportId(1), varNum == 1 ? value : 0, 100080,
				varNum == 1 ? 0 : value, getStatCount(1) + getStatCount(4));
		updateStatsLabels();
		updateCellLayout();
	}
	/* Sets attribute varNum (0 or 1) of the node from getPlayerNode() to value,
	 * then reports the change and refreshes labels and layout.
	 */
	private static void setBalance(int varNum,int value) {
		ChunkNode kQ = getPlayerNode(); //queried data
		switch (varNum) {
		case 1:
			kQ.data[2] = rotateMix(value);
			break;
		case 0:
				kQ.data[1] = rotateMix(value);
				fireTriggers(34, -value, -1 , -1);
				checkAchievement(0,-value);
			break;
		default:
			break;
		}
		reportIntParams(getReportId(1), varNum == 1 ? value : 0, 100081,
				varNum == 1 ? 0 : value, getStatCount(1) + getStatCount(4));
		updateStatsLabels();
		updateCellLayout();
	}
	/*
	 * Moves event (i, k) on to its next step; counted steps advance once the counter reaches its target
	 */
  private static boolean advanceEvent(int i,int k) {
    // For a counted step with target eState[5] = 3, the first two calls only raise counter
    // eState[6], and the third moves the step on. The counter is not reset here, and the method
    // always returns true.
    int[]  eState  = eventState[i][k];
    int    cStep   = eState[2];
    if (eventData[i][k][cStep][1] == 1) {
      eState[6]++;
      if (eState[6] >= eState[5]) {
        eState[2]++;
      }
    } else {
        eState[2]++;
    }
    maybeFinish();
    return true;
  }
  /*
   * @details Checks all the triggers present in the map against the input value(type and data)
   */
  private static void checkTriggers(int type,int data) {
    outer:
    for (int iT = 0; iT < maxSlots; iT++) {
      int    triggered    = 1;
      int[]  trgEvent     = cellFlags[iT];
      if ((trgEvent[2] == 0) && (trgEvent[3] == 0)) {
        int[][] tState = endNodes[iT];
        triggered      = tState.length > 0 ? 1 : 0;
        for (int iC = 0; iC < endNodes[iT].length; iC++) {
          // Type 20 needs an exact data match and type 21 needs data at or above [2]; a miss
          // clears triggered even if the condition was met before. Other matching types change
          // nothing. A condition of another type blocks the trigger until its met flag is set.
          if ((type == endNodes[iT][iC][0])) {
            switch (type) {
            case 20:
                if (endNodes[iT][iC][2] == data) {
									endNodes[iT][iC][1] = 1;
									continue;
                }
                triggered = 0;
								continue;

            case 21:
							if (data >= endNodes[iT][iC][2]) {
								endNodes[iT][iC][1] = 1;
								continue;
							}
							break;

            default:
							continue;
			  	  }
			       	triggered = 0;
          } else if (endNodes[iT][iC][1] == 0) {
		         triggered = 0;
          }
        }
       	// A slot already in activeTriggers is skipped. Otherwise it takes the first -1 entry; if
       	// there is none it is not stored, but refreshTriggers still runs.
       	if (triggered != 0) {
	      	for (int iA = 0;iA < activeTriggers.length; iA++) {
	          if (activeTriggers[iA] == iT) {
	             continue outer;
            }
          }
	        for (int iA = 0; iA < activeTriggers.length; iA++) {
	        	if (activeTriggers[iA] == -1) {
            	      activeTriggers[iA] = iT;
	                  activeTriggerCount++;
	                  break;
			    }
		    }
	        refreshTriggers();
        }
      }
    }
  }	
  /*
   * Checks whether the current step of event (i, k) is met; if so the step advances
   * and column 11 of cellFlags[i] is cleared
   */
  private static boolean checkEventCondition(int i, int k) {
    boolean yes       = false;
    // The current step comes from eventState[i][k][2]; a non-zero column 6 means the condition is
    // never met.
    int[]   evCurrent = eventData[i][k][eventState[i][k][2]];
    if(evCurrent[6] != 0){
    	yes = false;
    }else{
	    switch (evCurrent[0]) {
	    case -15: {
	      // Counts type-5 children with data[1] == 1 and a first child whose data[10] is not -1,
	      // under root children with data[1] == 1. The count is stored in evState[9] and compared
	      // with evCurrent[2].
	      if (evCurrent[1] > 0) {
	        int[] evState = eventState[i][k];
	        ChunkNode root = getPlayerNode();
	        int count = 0;
	        for (int iA = 0; iA < root.childCount; iA++) {
	          if (root.children[iA].data[1] == 1) {
	            ChunkNode group = root.children[iA].children[0];
	            for (int iB = 0; iB < group.childCount; iB++) {
	              ChunkNode cell = group.children[iB];
	              for (int iC = 0; iC < cell.childCount; iC++) {
	                if (cell.children[iC].type == 5 && cell.children[iC].data[1] == 1
	                    && cell.children[iC].children[0].data[10] != -1) {
	                  count++;
	                }
	              }
	            }
	          }
	        }
	        evState[9] = count;
	        if (evCurrent[2] <= eventState[i][k][9]) {
	          yes = true;
	        }
	      }
	      break;
	    }

	    case -9:
	    	    // This case never sets yes; when evCurrent[3] is not positive, it unlocks the
	    	    // items named in itemRefTable rows 29-32.
	    	    if(evCurrent[1] > 0){        		
	    	    	if(evCurrent[3] > 0){
			    if((countReadyItems(1) + eventState[i][k][5])>(achievementRows1.length-1)){
					                
			    }         		
	    	    	}else{
	        	    for(int idx=0;idx < 4;idx++){
	        	    	unlockItem(1, findItemRow(itemRefTable[idx + 29][0]));
	        	    }
	    	    }
	      }
	    	    break;

	    case -1:
	      if (evCurrent[1] > 0) {
	        // Column 3 picks the category to count: 50 adds categories 2 and 3, and 255 passes -1.
	        // An unlisted value leaves the counter as it was before the comparison.
	        if (evCurrent[2] == 255) {
	          if (evCurrent[3] == 255) {
	        	  eventState[i][k][6] = countUnlocked(-1);
	          } else if (evCurrent[3] == 1) {
	            eventState[i][k][6] = countUnlocked(1);
	          } else if (evCurrent[3] == 3) {
	            eventState[i][k][6] = countUnlocked(3);
	          } else if (evCurrent[3] == 2) {
	            eventState[i][k][6] = countUnlocked(2);
	          } else if (evCurrent[3] == 50) {
	            eventState[i][k][6] = countUnlocked(2) + countUnlocked(3);
	          } else if (evCurrent[3] == 4) {
	            eventState[i][k][6] = countUnlocked(4);
	          } else if (evCurrent[3] == 0) {
	            eventState[i][k][6] = countUnlocked(0);
	          }
	          if (eventState[i][k][6] >= eventState[i][k][5]) {
	            yes = true;
	          }
	        }
	      }
	      break;

	    case 118:
	      if (evCurrent[1] > 0) {
	        if (evCurrent[2] == 1) {
	          // Met once the ready items plus the stored offset exceed the table size less the
	          // reserved rows.
	          if (countReadyItems(1) + eventState[i][k][5] > (achievementRows1.length - 1 - 4)) {
	            yes = true;
	          }
	        } else if (evCurrent[2] == 0) {
	          if (countReadyItems(0) + eventState[i][k][5] > costTable.length) {
	            yes = true;
	          }
	        }
	      }
	      break;

	    // 122 counts owned items of kinds 1 and 2; 123 counts kind 2 only.
	    case 122:
	      if (evCurrent[2] == 255 && evCurrent[1] > 0) {
	    	eventState[i][k][6] = countOwnedItems(1) + countOwnedItems(2);
	        if (eventState[i][k][6] >= eventState[i][k][5]) {
	          yes = true;
	        }
	      }
	      break;

	    case 123:
      		if (evCurrent[2] == 255 && evCurrent[1] > 0) {
      			eventState[i][k][6] = countOwnedItems(2);
      			if (eventState[i][k][6] >= eventState[i][k][5]) {
      				yes = true;
      			}
      		}
	      break;

	    default:
	      break;
	    }
	    // Unlike advanceEvent, a met condition here moves the step on without calling maybeFinish.
	    if (yes) {
	      eventState[i][k][2]++;
	      cellFlags[i][11] = -1;
	    }
	}
    return yes;
  }

}
