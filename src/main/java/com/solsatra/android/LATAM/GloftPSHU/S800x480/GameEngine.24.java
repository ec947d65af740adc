/*
 * Keeps a player's saved progress and selection state in static tables, and moves it to and from
 * storage records whose keys join a fixed prefix with primaryTree.data[1]. Each loader uses a
 * stored record only when one exists and getCurrentTree().data[4] is above zero; otherwise it
 * builds default arrays shaped by the row tables. Each saver writes the header from
 * buildVersionBytes followed by length-prefixed groups, in the layout its loader walks. The row
 * tables and primaryTree must be set before any init, load or save call. The remaining methods lay
 * out selection slots, set flag bits, query a remote session for a ban state, and copy three
 * active scene entries into and out of the current tree's data slots 5 to 74.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;
import java.util.Vector;

// This file is an excerpt of the GameEngine class. It covers the counters, the element and
// item data, the ban check, the saved-state helpers and the scene state copy.
// Members declared elsewhere in the class that this excerpt uses:
//   private static void fillInts(int[] values, int from, int to)
//   private static void setCellVisible(int row, int col, boolean visible)
//   private static void setObjectField(int a, int b, int c, int d)
//   private static void refreshSlots()
//   static ChunkNode getCurrentTree()
//   public static void refreshCellLayout()
//   private static void saveState()
//   private static byte[] buildVersionBytes()
//   static int getGridIndex(int a, int b, int c)
//   by name only: lookupName
public final class GameEngine extends GLLib
{
	private static int[][] achievementRows1;
	private static int[][] achievementRows3;
	private static int[][] achievementRows2;
	private static int[][] achievementRows0;
	private static int[][] fourthTable;
	private static int[][] fifthTable;
	private static int[][] sixthTable;
	private static int[][] seventhTable;
	private static int[][] twelfthTable;
	private static int[][] achievementRows4;
	private static int[][] fourteenthTable;
	private static int currentMap;
	private static boolean selIsSpecial;
	private static int effectCount;
	private static int listCount;
	private static int centerY;
	private static int centerX;
	private static int itemTop;
	private static int itemBottom;
	private static int itemLeft;
	private static int itemRight;
	private static int specialStep;
	private static int selValueB;
	private static ChunkNode primaryTree;
	/**
	 * Six groups of short values, one per row of the matching row table. An entry starts at
	 * MAX_SC_POINTS or 0.
	 */
	private static short[][] counters;
	/**
	 * Same six-group shape as counters, but every entry starts at 0 when no record is stored.
	 */
	private static short[][] elementPending;
	/**
	 * Five groups, with one byte array per table row; the arrays are stored in the PETCOLLECTIONS
	 * record.
	 */
	private static byte[][][] itemData;
	private static Vector giftQueue;
	private static int[][][] eventState;
	private static Sprite sceneRunner;
	private static int activeCount;
	private static int[][] cellFlags;
	/**
	 * Bit 1 (value 2) of each entry is driven by setFlagValue; other bits are kept.
	 */
	private static int[] flagBits;
	private static int maxSlots;
	private static int completedCount;
	private static int[] activeIds;
	private static int[] pendingIds2;
	private static int pendingCount;
	private static int[] activeTriggers;
	private static int activeTriggerCount;
	private static boolean musicAllowed;
	/**
	 * Rows of four ints filled in order by addAchievementSlot; achievementCount is the next free
	 * row.
	 */
	private static int[][] achievementSlots;
	private static int achievementCount;
	private static int bannedFlag;
	/**
	 * Bit 0 of each entry is driven by setItemFlag; other bits are kept.
	 */
	private static short[][] itemFlags;
	private static int[] hitRect;
	private static int[] itemIndices;
	private static int actionCounter;
	private static int pendingListRefresh;
	private static int pendingItemRefresh;
	private static long dateStamp;
	private static String banCheckKey;
	private static boolean banPending;
	private static String[] names;
	private static String dialogTitle;
	private static String[] itemKeys;
	/**
	 * Value that initCounters gives to entries whose getGridIndex(group, i, 6) is 1.
	 */
	private static final short MAX_SC_POINTS = 1000;

	/**
	 * Caps listCount at effectCount, then visits each of the first listCount entries of
	 * itemIndices. Positions are set only in special mode: entries are paired two to a row, left
	 * then right, and every visited cell is made visible. refreshSlots runs last, so it sees the
	 * final positions.
	 */
	private static void layoutSlots()
	{
		int pos = 0;
		// After this clamp the loop never goes past effectCount, even if listCount was set higher.
		listCount = Math.min(effectCount, listCount);
		if (selIsSpecial)
		{
			if (listCount == 0)
			{
				pos = centerX;
			}
			else
			{
				// Runs only in special mode with at least one slot, using the first selected
				// index.
				fillInts(hitRect, currentMap, itemIndices[0]);
				pos = (listCount - 3) * specialStep;
				pos = centerX - pos;
				pos = centerX + pos;
			}
		}
		else if (listCount == 0)
		{
			pos = centerY;
		}
		else
		{
			pos = centerY - (listCount - 3) * selValueB;
			pos = centerY + (listCount - 3) * selValueB;
		}

		// two slots per row, rows spread evenly between itemTop and itemBottom
		int step = (itemBottom - itemTop + 1) / ((listCount - 1) / 2 + 1 + 1);

		// Example with itemTop 100, itemBottom 399 and listCount 5: the divisor is (4 / 2) + 1 + 1
		// = 4, so step is 300 / 4 = 75 and the first row sits at 175. With listCount 0 the divisor
		// is 2 and the loop body never runs.
		pos = itemTop + step;

		// In the example, slots 0 and 1 get 175, slots 2 and 3 get 250, and slot 4 gets 325.
		for (int slot = 0; slot < listCount; ++slot)
		{
			if (selIsSpecial)
			{
				setObjectField(currentMap, itemIndices[slot], 3, pos);
				if (slot % 2 == 0)
				{
					// An odd count leaves the last slot alone on its row, so field 2 gets centerY
					// instead of itemLeft.
					if (slot + 1 == listCount)
					{
						setObjectField(currentMap, itemIndices[slot], 2, centerY);
					}
					else
					{
						setObjectField(currentMap, itemIndices[slot], 2, itemLeft);
					}
				}
				else
				{
					setObjectField(currentMap, itemIndices[slot], 2, itemRight);
					// The row position moves down only after the right-hand slot, so both slots of
					// a pair share one value.
					pos += step;
				}
			}

			// This runs in both modes, so non-special mode only makes the cells visible and leaves
			// their fields unchanged.
			setCellVisible(currentMap, itemIndices[slot], true);
		}

		refreshSlots();
	}

	/**
	 * Starts the given sequence on sceneRunner, passing -1 as the second argument, then places it
	 * at x, y.
	 */
	private static void setScenePosition(int sequence, int x, int y)
	{
		sceneRunner.setSequence(sequence, -1);
		sceneRunner.posX = x;
		sceneRunner.posY = y;
	}

	/**
	 * Appends a row without a bound check, so the caller must keep achievementCount below
	 * achievementSlots.length. Column 3 is always set to 1, whatever value3 holds.
	 */
	private static void addAchievementSlot(int value0, int value1, int value2, int value3)
	{
		achievementSlots[achievementCount][0] = value0;
		achievementSlots[achievementCount][1] = value1;
		achievementSlots[achievementCount][2] = value2;
		achievementSlots[achievementCount][3] = 1;
		++achievementCount;
	}

	/**
	 * -2 is the complement of 1, so clearing drops only bit 0. For example, 7 becomes 6 and 6
	 * stays 6.
	 */
	private static void setItemFlag(int group, int index, boolean set)
	{
		if (set)
		{
			itemFlags[group][index] |= 1;
		}
		else
		{
			itemFlags[group][index] &= -2;
		}
	}

	/**
	 * -3 is the complement of 2, so clearing drops only bit 1. For example, 7 becomes 5.
	 */
	private static void setFlagValue(int index, boolean set)
	{
		if (set)
		{
			flagBits[index] |= 2;
		}
		else
		{
			flagBits[index] &= -3;
		}
	}

	/**
	 * Gives elementPending the same group-to-table mapping as initCounters, so an index means the
	 * same row in both arrays.
	 */
	private static void resetElementPending()
	{
		elementPending = new short[6][];
		elementPending[0] = new short[achievementRows0.length];
		int i = 0;

		int count;
		for (count = achievementRows0.length; i < count; ++i)
		{
			elementPending[0][i] = 0;
		}

		elementPending[3] = new short[achievementRows3.length];
		i = 0;

		for (count = achievementRows3.length; i < count; ++i)
		{
			elementPending[3][i] = 0;
		}

		elementPending[4] = new short[achievementRows4.length];
		i = 0;

		for (count = achievementRows4.length; i < count; ++i)
		{
			elementPending[4][i] = 0;
		}

		elementPending[2] = new short[achievementRows2.length];
		i = 0;

		for (count = achievementRows2.length; i < count; ++i)
		{
			elementPending[2][i] = 0;
		}

		elementPending[1] = new short[achievementRows1.length];
		i = 0;

		for (count = achievementRows1.length; i < count; ++i)
		{
			elementPending[1][i] = 0;
		}

		// Group 5 is sized by twelfthTable, not by a row table.
		elementPending[5] = new short[twelfthTable.length];
		i = 0;

		for (count = twelfthTable.length; i < count; ++i)
		{
			elementPending[5][i] = 0;
		}

	}

	/**
	 * Group g follows achievementRows0 to achievementRows4 for g 0 to 4 and twelfthTable for g 5.
	 * Entries flagged by getGridIndex with value 1 start at 1000 and all others at 0.
	 */
	private static void initCounters()
	{
		counters = new short[6][];
		counters[0] = new short[achievementRows0.length];
		int i = 0;

		int count;
		for (count = achievementRows0.length; i < count; ++i)
		{
			if (getGridIndex(0, i, 6) == 1)
			{
				counters[0][i] = MAX_SC_POINTS;
			}
			else
			{
				counters[0][i] = 0;
			}
		}

		counters[3] = new short[achievementRows3.length];
		i = 0;

		for (count = achievementRows3.length; i < count; ++i)
		{
			if (getGridIndex(3, i, 6) == 1)
			{
				counters[3][i] = MAX_SC_POINTS;
			}
			else
			{
				counters[3][i] = 0;
			}
		}

		counters[4] = new short[achievementRows4.length];
		i = 0;

		for (count = achievementRows4.length; i < count; ++i)
		{
			if (getGridIndex(4, i, 6) == 1)
			{
				counters[4][i] = MAX_SC_POINTS;
			}
			else
			{
				counters[4][i] = 0;
			}
		}

		counters[2] = new short[achievementRows2.length];
		i = 0;

		for (count = achievementRows2.length; i < count; ++i)
		{
			if (getGridIndex(2, i, 6) == 1)
			{
				counters[2][i] = MAX_SC_POINTS;
			}
			else
			{
				counters[2][i] = 0;
			}
		}

		counters[1] = new short[achievementRows1.length];
		i = 0;

		for (count = achievementRows1.length; i < count; ++i)
		{
			if (getGridIndex(1, i, 6) == 1)
			{
				counters[1][i] = MAX_SC_POINTS;
			}
			else
			{
				counters[1][i] = 0;
			}
		}

		counters[5] = new short[twelfthTable.length];
		i = 0;

		for (count = twelfthTable.length; i < count; ++i)
		{
			if (getGridIndex(5, i, 6) == 1)
			{
				counters[5][i] = MAX_SC_POINTS;
			}
			else
			{
				counters[5][i] = 0;
			}
		}

	}

	/**
	 * Restores counters from the PETINVENTORY record, sizing every group from the counts stored in
	 * the record rather than from the current tables.
	 */
	private static void loadCounters()
	{
		byte[] record = readRecord(new StringBuffer().append("PETINVENTORY").append(primaryTree.data[1]).toString(), "");
		boolean hasSave;
		// Both a stored record and a positive data[4] on the current tree are required; without
		// either, defaults are built.
		if (record == null || !(getCurrentTree().data[4] > 0))
		{
			hasSave = false;
		}
		else
		{
			hasSave = true;
		}

		if (hasSave)
		{
			int offset = 0;
			int group = 4;
			// The group count is read at offset 4, which matches saveCounters when
			// buildVersionBytes yields four bytes.
			short value = readShort(record, group);
			counters = new short[value][];
			offset = 4;

			for (group = 0; group < counters.length; ++group)
			{
				// Each step moves by one short. With two groups of 3 and 2 entries, the lengths
				// sit at offsets 6 and 14 and the values at 8, 10, 12, 16 and 18.
				offset += 2;
				value = readShort(record, offset);
				counters[group] = new short[value];

				for (int index = 0; index < counters[group].length; ++index)
				{
					offset += 2;
					value = readShort(record, offset);
					// these entries are never restored as complete
					if (value == MAX_SC_POINTS && (group == 0 && index == 7 || group == 1 && index == 16 || group == 1 && index == 21 || group == 2 && index == 15 || group == 2 && index == 18 || group == 3 && index == 16 || group == 3 && index == 19))
					{
						counters[group][index] = 0;
					}
					else
					{
						counters[group][index] = readShort(record, offset);
					}
				}
			}
		}
		else
		{
			initCounters();
		}

	}

	/**
	 * Stamps the current time from currentTime.
	 */
	private static void resetDateStamp()
	{
		dateStamp = currentTime();
	}

	private static void loadDateStamp()
	{
		// The DATE record is read with the same save condition as the other loaders.
		byte[] record = readRecord(new StringBuffer().append("DATE").append(primaryTree.data[1]).toString(), "");
		boolean hasSave;
		if (record == null || !(getCurrentTree().data[4] > 0))
		{
			hasSave = false;
		}
		else
		{
			hasSave = true;
		}

		if (hasSave)
		{
			// The stamp is a long that follows the four-byte header.
			dateStamp = readLong(record, 4);
		}
		else
		{
			resetDateStamp();
		}

	}

	/**
	 * Mirrors loadCounters for the PETSTORAGE record, but copies every value as stored, with no
	 * per-entry reset.
	 */
	private static void loadElementPending()
	{
		byte[] record = readRecord(new StringBuffer().append("PETSTORAGE").append(primaryTree.data[1]).toString(), "");
		boolean hasSave;
		if (record == null || !(getCurrentTree().data[4] > 0))
		{
			hasSave = false;
		}
		else
		{
			hasSave = true;
		}

		if (hasSave)
		{
			int offset = 0;
			int group = 4;
			short value = readShort(record, group);
			elementPending = new short[value][];
			offset = 4;

			for (group = 0; group < elementPending.length; ++group)
			{
				offset += 2;
				value = readShort(record, offset);
				elementPending[group] = new short[value];

				for (int index = 0; index < elementPending[group].length; ++index)
				{
					offset += 2;
					elementPending[group][index] = readShort(record, offset);
				}
			}
		}
		else
		{
			resetElementPending();
		}

	}

	/**
	 * Walks a byte-packed record: a group count at offset 4, then for each group an entry count,
	 * and for each entry a length followed by that many bytes.
	 */
	private static void loadItemData()
	{
		byte[] record = readRecord(new StringBuffer().append("PETCOLLECTIONS").append(primaryTree.data[1]).toString(), "");
		boolean hasSave;
		if (record == null || !(getCurrentTree().data[4] > 0))
		{
			hasSave = false;
		}
		else
		{
			hasSave = true;
		}

		if (hasSave)
		{
			int offset = 0;
			int group = 4;
			// Every count is a single signed byte, so the layout holds at most 127 groups, entries
			// per group or bytes per entry.
			int length = record[group];
			itemData = new byte[length][][];
			offset = 4;

			for (group = 0; group < itemData.length; ++group)
			{
				++offset;
				length = record[offset];
				itemData[group] = new byte[length][];

				for (int entry = 0; entry < itemData[group].length; ++entry)
				{
					++offset;
					length = record[offset];
					itemData[group][entry] = new byte[length];

					for (int index = 0; index < itemData[group][entry].length; ++index)
					{
						++offset;
						itemData[group][entry][index] = record[offset];
					}
				}
			}
		}
		else
		{
			initItemData();
		}

	}

	/**
	 * Group 0 follows sixthTable, 1 seventhTable, 2 fifthTable, 3 fourthTable and 4
	 * fourteenthTable. All bytes start at 0.
	 */
	private static void initItemData()
	{
		itemData = new byte[5][][];
		itemData[0] = new byte[sixthTable.length][];
		int i = 0;

		int count;
		for (count = itemData[0].length; i < count; ++i)
		{
			// Each array is four shorter than its table row. A row of 9 ints gives 5 bytes, so
			// every row needs at least 4 ints.
			itemData[0][i] = new byte[sixthTable[i].length - 5 + 1];
		}

		itemData[1] = new byte[seventhTable.length][];
		i = 0;

		for (count = itemData[1].length; i < count; ++i)
		{
			itemData[1][i] = new byte[seventhTable[i].length - 5 + 1];
		}

		itemData[2] = new byte[fifthTable.length][];
		i = 0;

		for (count = itemData[2].length; i < count; ++i)
		{
			itemData[2][i] = new byte[fifthTable[i].length - 5 + 1];
		}

		itemData[3] = new byte[fourthTable.length][];
		i = 0;

		for (count = itemData[3].length; i < count; ++i)
		{
			itemData[3][i] = new byte[fourthTable[i].length - 5 + 1];
		}

		itemData[4] = new byte[fourteenthTable.length][];
		i = 0;

		for (count = itemData[4].length; i < count; ++i)
		{
			itemData[4][i] = new byte[fourteenthTable[i].length - 5 + 1];
		}

	}

	private static void incPendingItemRefresh()
	{
		++pendingItemRefresh;
	}

	/**
	 * Writes itemData in the byte layout loadItemData reads, under the PETCOLLECTIONS key.
	 */
	private static void saveItemData()
	{
		String key = new StringBuffer().append("PETCOLLECTIONS").append(primaryTree.data[1]).toString();
		byte[] header = buildVersionBytes();
		// The size adds the header, one group-count byte, an entry-count byte per entry and every
		// data byte.
		int size = header.length + 1;

		int i;
		int offset;
		for (i = 0; i < itemData.length; ++i)
		{
			size += itemData[i].length;

			for (offset = 0; offset < itemData[i].length; ++offset)
			{
				size += itemData[i][offset].length;

				for (int k = 0; k < itemData[i][offset].length; ++k)
				{
					++size;
				}
			}
		}

		byte[] buffer = new byte[size];
		offset = 0;

		for (i = 0; i < header.length; ++i)
		{
			writeByte(buffer, offset, header[i]);
			++offset;
		}

		// Each count is cast to byte, so a count above 127 wraps and cannot be read back with the
		// same value.
		writeByte(buffer, offset, (byte)itemData.length);
		i = 0;

		while (true)
		{
			while (i < itemData.length)
			{
				++offset;
				writeByte(buffer, offset, (byte)itemData[i].length);

				for (int entry = 0; entry < itemData[i].length; ++entry)
				{
					++offset;
					writeByte(buffer, offset, (byte)itemData[i][entry].length);

					for (int index = 0; index < itemData[i][entry].length; ++index)
					{
						++offset;
						writeByte(buffer, offset, itemData[i][entry][index]);
					}
				}

				++i;
			}

			// A failing write is swallowed, so the previous record stays and the caller is not
			// told.
			try
			{
				writeRecord(key, buffer);
			}
			catch (Exception e)
			{
				;
			}

			return;
		}
	}

	private static void incActionCounter()
	{
		++actionCounter;
	}

	private static void incPendingListRefresh()
	{
		++pendingListRefresh;
	}

	/**
	 * Packs counters as shorts under PETINVENTORY: header bytes, group count, then each group's
	 * length followed by its values.
	 */
	private static void saveCounters()
	{
		String key = new StringBuffer().append("PETINVENTORY").append(primaryTree.data[1]).toString();
		byte[] header = buildVersionBytes();
		int size = 1;

		int i;
		int offset;
		for (i = 0; i < counters.length; ++i)
		{
			size += counters[i].length;

			for (offset = 0; offset < counters[i].length; ++offset)
			{
				++size;
			}
		}

		byte[] buffer = new byte[(size << 1) + 4];
		offset = 0;

		for (i = 0; i < header.length; ++i)
		{
			writeByte(buffer, offset, header[i]);
			++offset;
		}

		// The group count sits at offset header.length, which must be 4 for loadCounters to find
		// it.
		writeShort(buffer, offset, (short)counters.length);
		i = 0;

		while (true)
		{
			while (i < counters.length)
			{
				offset += 2;
				writeShort(buffer, offset, (short)counters[i].length);

				for (int index = 0; index < counters[i].length; ++index)
				{
					offset += 2;
					writeShort(buffer, offset, counters[i][index]);
				}

				++i;
			}

			// As in saveItemData, storage errors are dropped silently.
			try
			{
				writeRecord(key, buffer);
			}
			catch (Exception e)
			{
				;
			}

			return;
		}
	}

	/**
	 * Same short layout as saveCounters, written under the PETSTORAGE key for loadElementPending.
	 */
	private static void saveElementPending()
	{
		String key = new StringBuffer().append("PETSTORAGE").append(primaryTree.data[1]).toString();
		byte[] header = buildVersionBytes();
		int size = 1;

		int i;
		int offset;
		for (i = 0; i < elementPending.length; ++i)
		{
			size += elementPending[i].length;

			for (offset = 0; offset < elementPending[i].length; ++offset)
			{
				++size;
			}
		}

		byte[] buffer = new byte[(size << 1) + 4];
		offset = 0;

		for (i = 0; i < header.length; ++i)
		{
			writeByte(buffer, offset, header[i]);
			++offset;
		}

		writeShort(buffer, offset, (short)elementPending.length);
		i = 0;

		while (true)
		{
			while (i < elementPending.length)
			{
				offset += 2;
				writeShort(buffer, offset, (short)elementPending[i].length);

				for (int index = 0; index < elementPending[i].length; ++index)
				{
					offset += 2;
					writeShort(buffer, offset, elementPending[i][index]);
				}

				++i;
			}

			try
			{
				writeRecord(key, buffer);
			}
			catch (Exception e)
			{
				;
			}

			return;
		}
	}

	/**
	 * Always returns false.
	 */
	private static boolean isBannedCheck()
	{
		return false;
	}

	private static boolean isNetworkReady()
	{
		// The second check runs only when NetworkClient reports a connection.
		return NetworkClient.isConnected() ? android.support.v4.a.a_2.i() : false;
	}

	/**
	 * A null queue counts as zero gifts.
	 */
	private static int getGiftCount()
	{
		return giftQueue == null ? 0 : giftQueue.size();
	}

	/**
	 * Asks a ready session for data and reads a ban entry from the response; saveState runs at the
	 * end whether or not the session was ready. Any exception while parsing is caught, so fields
	 * assigned before the throw keep their new values.
	 */
	private static void checkBanStatus()
	{
		if (SessionManager.getInstance().isReady())
		{
			JsonObject response = new JsonObject();
			int result = SessionManager.getInstance().fetchData(response);
			(new StringBuffer()).append("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK--AT7 ").append(result).toString();
			(new StringBuffer()).append("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK--AT8 Jon: ").append(response.toString()).toString();
			// Only a result of 0 leads to parsing; any other result leaves bannedFlag and
			// banPending unchanged.
			if (result == 0)
			{
				try
				{
					if (response.hasKey("banned_from"))
					{
						JsonObject bannedFrom = (JsonObject)response.getObject("banned_from");
						(new StringBuffer()).append("KKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKKK--AT9 ").append(bannedFrom.toString()).toString();
						// banPending records whether banned_from names a game. When it does,
						// bannedFlag becomes 1, with or without a message.
						if (banPending = bannedFrom.hasKey("game"))
						{
							JsonObject game = (JsonObject)bannedFrom.getObject("game");
							if (game.hasKey("message"))
							{
								JsonObject message = (JsonObject)game.getObject("message");
								String assetName = message.getString("asset_name");
								// The text id is kept in banCheckKey before the asset named by
								// asset_name is requested under "ban", and prepare runs first.
								String textId = banCheckKey = message.getString("text_id");
								NetworkClient.prepare();
								NetworkClient.loadAsset(assetName, "ban");
								(new StringBuffer()).append("textId -----------------------------   ").append(textId).toString();
							}

							bannedFlag = 1;
						}
						else
						{
							bannedFlag = 0;
						}
					}
					else if (response.hasKey("_banned_from_game"))
					{
						// The key is removed only from the local response object.
						response.remove("_banned_from_game");
					}
				}
				catch (Exception e)
				{
					;
				}
			}
		}

		// Runs on every call, including when no session was ready or parsing failed.
		saveState();
	}

	private static boolean hasDialogTitle()
	{
		// A null dialogTitle throws here.
		return !dialogTitle.equals("");
	}

	/**
	 * Reads eight strings under the keys in itemKeys; both itemKeys and names must hold at least
	 * eight entries.
	 */
	private static void loadNames()
	{
		String[] loaded = new String[8];

		for (int i = 0; i < 8; ++i)
		{
			loaded[i] = readString(0, itemKeys[i]);
		}

		// Only the first loaded string decides; when it holds text, all eight are copied, nulls
		// included.
		if (loaded[0] != null && !loaded[0].equals(""))
		{
			for (int i = 0; i < 8; ++i)
			{
				names[i] = loaded[i];
			}
		}
		else if (names[0] == null)
		{
			// Blanks are filled in only when names has never been set, so names already held
			// survive a failed read.
			for (int i = 0; i < 8; ++i)
			{
				names[i] = "";
			}
		}

	}

	private static boolean isDialogTitleEmpty()
	{
		// The result depends on lookupName, whose code is not in this part of the class.
		return lookupName(dialogTitle).equals("");
	}

	/**
	 * Copies the three entries in activeIds, with their cellFlags and eventState fields and the
	 * trigger and pending lists, into data slots 5 to 74 of the current tree, then calls
	 * refreshCellLayout. loadSceneState reads the same slots in the same order, so both methods
	 * must change together.
	 */
	private static void saveSceneState()
	{
		int first = activeIds[0];
		int second = activeIds[1];
		int third = activeIds[2];
		ChunkNode tree = getCurrentTree();
		// Each entry in activeIds must be a valid index into cellFlags and eventState.
		tree.data[5] = first;
		tree.data[6] = second;
		tree.data[7] = third;
		tree.data[8] = activeCount;
		// Slots 9 to 17 hold cellFlags columns 3, 4 and 9 for the first, second and third ids in
		// turn.
		tree.data[9] = cellFlags[first][3];
		tree.data[10] = cellFlags[first][4];
		tree.data[11] = cellFlags[first][9];
		tree.data[12] = cellFlags[second][3];
		tree.data[13] = cellFlags[second][4];
		tree.data[14] = cellFlags[second][9];
		tree.data[15] = cellFlags[third][3];
		tree.data[16] = cellFlags[third][4];
		tree.data[17] = cellFlags[third][9];
		// Slots 18 to 41 hold fields 1, 2, 6 and 8 of eventState sub-rows 0 and then 2; each field
		// takes three slots, one per id.
		tree.data[18] = eventState[first][0][1];
		tree.data[19] = eventState[second][0][1];
		tree.data[20] = eventState[third][0][1];
		tree.data[21] = eventState[first][0][2];
		tree.data[22] = eventState[second][0][2];
		tree.data[23] = eventState[third][0][2];
		tree.data[24] = eventState[first][0][6];
		tree.data[25] = eventState[second][0][6];
		tree.data[26] = eventState[third][0][6];
		tree.data[27] = eventState[first][0][8];
		tree.data[28] = eventState[second][0][8];
		tree.data[29] = eventState[third][0][8];
		tree.data[30] = eventState[first][2][1];
		tree.data[31] = eventState[second][2][1];
		tree.data[32] = eventState[third][2][1];
		tree.data[33] = eventState[first][2][2];
		tree.data[34] = eventState[second][2][2];
		tree.data[35] = eventState[third][2][2];
		tree.data[36] = eventState[first][2][6];
		tree.data[37] = eventState[second][2][6];
		tree.data[38] = eventState[third][2][6];
		tree.data[39] = eventState[first][2][8];
		tree.data[40] = eventState[second][2][8];
		tree.data[41] = eventState[third][2][8];
		// Slots 42 to 65 hold eight fields of sub-row 1: 1, 2, 6, 8, 9, 10, 11 and 12.
		tree.data[42] = eventState[first][1][1];
		tree.data[43] = eventState[second][1][1];
		tree.data[44] = eventState[third][1][1];
		tree.data[45] = eventState[first][1][2];
		tree.data[46] = eventState[second][1][2];
		tree.data[47] = eventState[third][1][2];
		tree.data[48] = eventState[first][1][6];
		tree.data[49] = eventState[second][1][6];
		tree.data[50] = eventState[third][1][6];
		tree.data[51] = eventState[first][1][8];
		tree.data[52] = eventState[second][1][8];
		tree.data[53] = eventState[third][1][8];
		tree.data[54] = eventState[first][1][9];
		tree.data[55] = eventState[second][1][9];
		tree.data[56] = eventState[third][1][9];
		tree.data[57] = eventState[first][1][10];
		tree.data[58] = eventState[second][1][10];
		tree.data[59] = eventState[third][1][10];
		tree.data[60] = eventState[first][1][11];
		tree.data[61] = eventState[second][1][11];
		tree.data[62] = eventState[third][1][11];
		tree.data[63] = eventState[first][1][12];
		tree.data[64] = eventState[second][1][12];
		tree.data[65] = eventState[third][1][12];
		// Slots 66 to 74 hold the three triggers and their count, the three pending ids and their
		// count, and completedCount.
		tree.data[66] = activeTriggers[0];
		tree.data[67] = activeTriggers[1];
		tree.data[68] = activeTriggers[2];
		tree.data[69] = activeTriggerCount;
		tree.data[70] = pendingIds2[0];
		tree.data[71] = pendingIds2[1];
		tree.data[72] = pendingIds2[2];
		tree.data[73] = pendingCount;
		tree.data[74] = completedCount;
		// Runs after every slot is written.
		refreshCellLayout();
	}

	/**
	 * Reverses saveSceneState slot by slot. It does nothing unless data[4] on the current tree is
	 * positive, which is the same save condition the record loaders use.
	 */
	private static void loadSceneState()
	{
		if (getCurrentTree().data[4] > 0)
		{
			ChunkNode tree = getCurrentTree();
			// The stored ids are used as indices at once, so they must fall within cellFlags and
			// eventState.
			int first = tree.data[5];
			int second = tree.data[6];
			int third = tree.data[7];
			activeIds[0] = first;
			activeIds[1] = second;
			activeIds[2] = third;
			activeCount = tree.data[8];
			cellFlags[first][3] = tree.data[9];
			cellFlags[first][4] = tree.data[10];
			cellFlags[first][9] = tree.data[11];
			cellFlags[second][3] = tree.data[12];
			cellFlags[second][4] = tree.data[13];
			cellFlags[second][9] = tree.data[14];
			cellFlags[third][3] = tree.data[15];
			cellFlags[third][4] = tree.data[16];
			cellFlags[third][9] = tree.data[17];
			eventState[first][0][1] = tree.data[18];
			eventState[second][0][1] = tree.data[19];
			eventState[third][0][1] = tree.data[20];
			eventState[first][0][2] = tree.data[21];
			eventState[second][0][2] = tree.data[22];
			eventState[third][0][2] = tree.data[23];
			eventState[first][0][6] = tree.data[24];
			eventState[second][0][6] = tree.data[25];
			eventState[third][0][6] = tree.data[26];
			eventState[first][0][8] = tree.data[27];
			eventState[second][0][8] = tree.data[28];
			eventState[third][0][8] = tree.data[29];
			eventState[first][2][1] = tree.data[30];
			eventState[second][2][1] = tree.data[31];
			eventState[third][2][1] = tree.data[32];
			eventState[first][2][2] = tree.data[33];
			eventState[second][2][2] = tree.data[34];
			eventState[third][2][2] = tree.data[35];
			eventState[first][2][6] = tree.data[36];
			eventState[second][2][6] = tree.data[37];
			eventState[third][2][6] = tree.data[38];
			eventState[first][2][8] = tree.data[39];
			eventState[second][2][8] = tree.data[40];
			eventState[third][2][8] = tree.data[41];
			eventState[first][1][1] = tree.data[42];
			eventState[second][1][1] = tree.data[43];
			eventState[third][1][1] = tree.data[44];
			eventState[first][1][2] = tree.data[45];
			eventState[second][1][2] = tree.data[46];
			eventState[third][1][2] = tree.data[47];
			eventState[first][1][6] = tree.data[48];
			eventState[second][1][6] = tree.data[49];
			eventState[third][1][6] = tree.data[50];
			eventState[first][1][8] = tree.data[51];
			eventState[second][1][8] = tree.data[52];
			eventState[third][1][8] = tree.data[53];
			eventState[first][1][9] = tree.data[54];
			eventState[second][1][9] = tree.data[55];
			eventState[third][1][9] = tree.data[56];
			eventState[first][1][10] = tree.data[57];
			eventState[second][1][10] = tree.data[58];
			eventState[third][1][10] = tree.data[59];
			eventState[first][1][11] = tree.data[60];
			eventState[second][1][11] = tree.data[61];
			eventState[third][1][11] = tree.data[62];
			eventState[first][1][12] = tree.data[63];
			eventState[second][1][12] = tree.data[64];
			eventState[third][1][12] = tree.data[65];
			activeTriggers[0] = tree.data[66];
			activeTriggers[1] = tree.data[67];
			activeTriggers[2] = tree.data[68];
			activeTriggerCount = tree.data[69];
			pendingIds2[0] = tree.data[70];
			pendingIds2[1] = tree.data[71];
			pendingIds2[2] = tree.data[72];
			pendingCount = tree.data[73];
			// Music is turned off when every slot is complete. musicAllowed is never set back to
			// true here.
			if ((completedCount = tree.data[74]) == maxSlots)
			{
				musicAllowed = false;
			}
		}

	}
}
