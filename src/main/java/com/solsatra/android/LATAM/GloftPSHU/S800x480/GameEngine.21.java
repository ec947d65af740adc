/*
 * Drives a table-based event system and a paged list screen on top of GLLib. fireTriggers takes
 * one game occurrence as a type code plus up to three values. It walks every event of each active
 * group and compares the occurrence with the step that event is on in eventData, calling
 * advanceEvent when the step's condition is met. Partial progress such as counters and bitmasks is
 * kept in the event's eventState row. refreshSlots copies the slot arrays from firstSlot onward
 * into the on-screen cells of currentMap and shows or hides the paging arrows through isAtStart
 * and isAtEnd. Smaller helpers set cell visibility, a flag bit, the caption text and a nested lock
 * counter, and all state is static and shared by every caller.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/**
 * Holds only static fields and static methods, so one copy of the event tables and list-screen
 * state is shared by all callers, and each call sees the others' changes.
 */
public final class GameEngine extends GLLib
{
    /**
     * Read only by the type-40 case of fireTriggers, which compares the incoming value with column
     * 0 of rows 29 to 32, so the table needs at least 33 rows when that case runs.
     */
    static int costTable[][];
    /** 当前显示的界面序号 */
    private static int currentMap;
    /** 左翻页按钮的槽位索引 */
    private static int leftItem;
    /** 右翻页按钮的槽位索引 */
    private static int rightItem;
    /** 总槽位数 */
    private static int effectCount;
    /** 列表可见槽位数 */
    private static int listCount;
    /** 当前页中第一个可见项的索引 */
    private static int firstSlot;
    /** [事件组][事件][进度状态] */
    private static int[][][] eventState;
    /** [事件组][事件][步骤][步骤参数] */
    private static int[][][][] eventData;
    /** 活跃事件组的数量 */
    private static int activeCount;
    /**
     * Public so other code can set it; onEnter compares it with the values 5 to 8.
     */
    public static int pendingMenu;
    /**
     * Each entry is a word of flags, and setFlagBit changes only its bit 0.
     */
    private static int[] flagBits;
    /** 活跃事件组的编号 */
    private static int[] activeIds;
    /**
     * Indexed as [map][cell][field]; field 11 holds the visibility written by setCellVisible as 1
     * or 0, and field 12 is the value refreshSlots passes to getString to fetch a cell's text.
     */
    static short[][][] cellData;
    /**
     * Text per map and cell, reloaded by refreshSlots for every visible slot whose code is not
     * negative.
     */
    private static String[][] cellText;
    /**
     * Code per slot; a negative value leaves the cell's field 12 and text unchanged, and the
     * values 1107 to 1123 (apart from 1120) select a fixed field setup in refreshSlots.
     */
    private static int[] cellCodes;
    /**
     * Maps visible row i, from 0 to listCount minus 1, to the cell index inside currentMap that
     * displays it.
     */
    private static int[] itemIndices;
    /** 每个槽位的标志位（隐藏等） */
    private static int[] effectArgA;
    /**
     * Value per slot that refreshSlots copies into cell field 19 on every refresh.
     */
    private static int[] effectArgB;
    /**
     * Value per slot that refreshSlots copies into cell field 20 on every refresh.
     */
    private static int[] effectArgC;
    /**
     * Read only by isRunning, which reports true while this is false.
     */
    private static boolean hasCoin;
    /** 计数锁 */
    private static int lockDepth;
    /**
     * Set to true by onEnter; nothing here resets it.
     */
    private static boolean initialized;

    /**
     * Writes 1 for visible and 0 for hidden into field 11 of the cell; the map and cell indices
     * are not checked, so they must lie inside cellData.
     */
    private static void setCellVisible(int mapIndex, int cellIndex, boolean visible)
    {
        cellData[mapIndex][cellIndex][11] = (short)(visible ? 1 : 0);
    }

    /**
     * Method to set a bit of a flag value
     * 给flagBits附加单独的标记，保存成单独的flag
     * @param index of flag to set
     * @param value is the specified bit value
     */
    private static void setFlagBit(int index, boolean value)
    {
        // Only bit 0 is touched and all higher bits keep their values. Example: an entry of 6
        // becomes 7 when set and goes back to 6 when cleared.
        if (value)
        {
            flagBits[index] |= 0x1;
        }
        else
        {
            // The mask keeps every bit except bit 0, so an entry of 7 becomes 6.
            flagBits[index] &= 0xFFFFFFFE;
        }
    }

    /**
     * Both branches write to the same level text slot (12, 3). Upper-casing uses
     * String.toUpperCase, which follows the default locale, and a null text throws
     * NullPointerException when upperCase is true.
     */
    private static void setCaption(String text, boolean upperCase)
    {
        if (upperCase)
        {
            setLevelText(12, 3, text.toUpperCase());
        }
        else
        {
            setLevelText(12, 3, text);
        }
    }

    /**
     * Reports one occurrence to every active event and returns true if at least one step condition
     * was met. type picks which step kind may respond, and param2 to param4 carry values whose
     * meaning differs per type. Each event is tested at most once per call, because after
     * advanceEvent the loop moves on to the next event. Several events in different groups can
     * advance from the same call. A step value of 255 in the comparisons below is a wildcard that
     * matches any incoming value.
     */
    static boolean fireTriggers(int type, int param2, int param3, int param4)
    {
        boolean fired = false;


        // Only the first activeCount entries of activeIds are scanned, so activeCount must not
        // exceed activeIds.length.
        for (int i = 0; i < activeCount; i++)
        {
            int id = activeIds[i];

            // eventState[id] and eventData[id] are walked in parallel by event index j, so a group
            // needs the same number of events in both.
            for (int j = 0; j < eventState[id].length; j++)
            {
                // 跳过已完成的
                if (eventState[id][j][1] == 1) continue;
                // 跳过已经走到最后了
                if (eventState[id][j][2] >= eventData[id][j].length) continue;



                // State entry 2 is the event's current step index, which the check above keeps
                // inside eventData[id][j]. Step entry 0 is its kind, and entries 2 to 4 are its
                // arguments.
                int[] param0 = eventData[id][j][eventState[id][j][2]];
                // 获取代码类型
                int t = param0[0];

                // A step whose entry 6 is non-zero is never advanced here, whatever the type.
                if (param0[6] != 0) continue;

                // When a step's kind does not match the case, control reaches break and the event
                // is untouched; an unknown type matches nothing, so the method returns false.
                switch (type)
                {
                    case 30:




                        // Both param2 and param3 must equal step entries 2 and 3 exactly, and this
                        // kind accepts no 255 wildcard. setSelection(-1, -1) runs only after a
                        // successful advance.
                        if (t == 102)
                        {
                            if (param2 == param0[2] && param3 == param0[3])
                            {
                                advanceEvent(id, j);
                                setSelection(-1, -1);


                                fired = true;


                            }
                        }
                        break;
                    case 31:



                        if (t == 103)
                        {
                            // Single-value exact match on entry 2, again without a wildcard.
                            if (param2 == param0[2])
                            {
                                advanceEvent(id, j);


                                setSelection(-1, -1);
                                fired = true;


                            }
                        }
                        break;
                    case 2:



                        if (t == 101)
                        {
                            if (param2 == param0[2] && param3 == param0[3])
                            {
                                advanceEvent(id, j);
                                // Kind 101 calls selectRow rather than setSelection after
                                // advancing.
                                selectRow(-1, -1, false);


                                fired = true;


                            }
                        }
                        break;
                    case 32:


                        if (t == 109)
                        {
                            // A step entry of 255 matches any param2.
                            if (param2 == param0[2] || param0[2] == 255)
                            {
                                advanceEvent(id, j);


                                fired = true;


                            }
                        }
                        break;
                    case 43:



                        // Kind -11 advances on any type-43 call; the parameters are not examined.
                        if (t == -11)
                        {
                            {
                                advanceEvent(id, j);
                                setSelection(-1, -1);


                                fired = true;


                            }
                        }
                        break;
                    case 46:

                        // Fires on any type-46 call and leaves the selection alone.
                        if (t == -14)
                        {
                            advanceEvent(id, j);
                            fired = true;


                        }

                        break;
                    case 4:



                        if (t == 105)
                        {
                            // Advances only while hasQueued() returns false; otherwise the event
                            // stays on this step and is tested again on the next type-4 call.
                            if (!hasQueued())
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 9:




                        // Any type-9 call advances a kind-107 step, whatever its parameters.
                        if (t == 107)
                        {
                            advanceEvent(id, j);
                            fired = true;


                        }
                        break;
                    case 8:

                        if (t == 108)
                        {
                            // An entry 2 of 100 turns the step into a three-part goal. param2
                            // values 1, 2 and 0 set bit values 1, 2 and 4 of state entry 10, each
                            // only once param4 reaches entry 4. Example: qualifying calls with
                            // param2 1 and then 0 give entry 10 the value 5 and a count of 2. A
                            // later qualifying call with param2 2 raises it to 7 and the count to
                            // 3, and the step advances.
                            if (param0[2] == 100)
                            {
                                if ((param3 == param0[3] || param0[3] == 255))
                                {
                                    if (param2 == 1)
                                    {
                                        if (param4 >= param0[4])
                                        {
                                            eventState[id][j][10] = (eventState[id][j][10] | 1);
                                        }
                                    }
                                    else if (param2 == 2)
                                    {
                                        if (param4 >= param0[4])
                                        {
                                            eventState[id][j][10] = (eventState[id][j][10] | 2);
                                        }
                                    }
                                    else if (param2 == 0)
                                    {
                                        if (param4 >= param0[4])
                                        {
                                            eventState[id][j][10] = (eventState[id][j][10] | 4);
                                        }
                                    }

                                    // Entry 9 is recounted from the bits on every matching call,
                                    // so it always equals the number of parts reached; this case
                                    // never clears the bits, so a part once reached stays reached.
                                    eventState[id][j][9] = 0;

                                    if ((eventState[id][j][10]& 1) != 0)
                                    {
                                        eventState[id][j][9] += 1;
                                    }
                                    if ((eventState[id][j][10] & 2) != 0)
                                    {
                                        eventState[id][j][9] +=  1;
                                    }
                                    if ((eventState[id][j][10] & 4) != 0)
                                    {
                                        eventState[id][j][9] +=  1;
                                    }


                                    // All three parts must be set; meeting the threshold again for
                                    // a part already set changes nothing.
                                    if (eventState[id][j][9] == 3)
                                    {
                                        advanceEvent(id, j);
                                        fired = true;


                                    }
                                }
                            }
                            else
                            {
                                // Ordinary form: param2 and param3 must each match entries 2 and 3
                                // or their 255 wildcard, and param4 must be at least entry 4.
                                if (((param2 == param0[2]) || (param0[2] == 255)) && ((param3 == param0[3]) || (param0[3] == 255)))
                                {
                                    if (param4 >= param0[4])
                                    {
                                        advanceEvent(id, j);
                                        fired = true;


                                    }
                                }
                            }
                        }
                        break;
                    case 10:




                        if (t == 112)
                        {
                            if (param2 == param0[2])
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    // Types 0 and 3 share the same exact-match test against kind 106.
                    case 0:
                    case 3:


                        if (t == 106)
                        {
                            if (param2 == param0[2])
                            {
                                advanceEvent(id, j);


                                fired = true;


                            }
                        }
                        break;
                    case 41:

                        if (t == 110)
                        {
                            if (param2 == param0[2] || param0[2] == 255)
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 12:



                        if (t == 123)
                        {
                            if (param2 == param0[2] || param0[2] == 255)
                            {
                                advanceEvent(id, j);


                                fired = true;


                            }
                        }
                        break;
                    case 21:




                        if (t == 122)
                        {
                            if (param2 == param0[2] || param0[2] == 255)
                            {
                                advanceEvent(id, j);


                                fired = true;


                            }
                        }
                        break;
                    case 1:
                        if (t == 104)
                        {
                            // Kind 104 compares param2 with the group's own id rather than with a
                            // step entry, so a call aims at one whole group.
                            if (param2 == id)
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 17:
                        // Entry 2 may match directly or by wildcard. Otherwise the special values
                        // 50 and 51 accept a set of param2 values: 50 takes 3 or 2, and 51 takes 4
                        // or 2. Both still need param3 to match entry 3 or its wildcard.
                        if (t == 118)
                        {
                            if (param2 == param0[2] || param0[2] == 255)
                            {
                                if (param3 == param0[3] || param0[3] == 255)
                                {
                                    advanceEvent(id, j);
                                    fired = true;


                                }
                            }
                            else if (param0[2] == 50)
                            {
                                if ((param2 == 3 || param2 == 2) && (param3 == param0[3] || param0[3] == 255))
                                {
                                    advanceEvent(id, j);


                                    fired = true;


                                }
                            }
                            else if (param0[2] == 51)
                            {
                                if ((param2 == 4 || param2 == 2) && (param3 == param0[3] || param0[3] == 255))
                                {
                                    advanceEvent(id, j);


                                    fired = true;


                                }
                            }
                        }
                        break;
                    case 28:
                        // Kind -1 applies the same special-value idea to param3: after param2
                        // matches entry 2, an entry 3 of 50 also accepts a param3 of 3 or 2.
                        if (t == -1 && (param2 == param0[2] || param0[2] == 255))
                        {
                            // This branch runs when param3 fails the direct and the wildcard
                            // match; any entry 3 other than 50 then rejects the call.
                            if ((param3 != param0[3] && param0[3] != 255))
                            {
                                if (param0[3] == 50)
                                {
                                    if (param3 == 3 || param3 == 2)
                                    {
                                        advanceEvent(id, j);
                                        fired = true;


                                    }
                                }
                            }
                            else
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 33:
                        // Kind -3 is shared by types 33 and 34, which differ only in entry 3 (1
                        // for type 33, 0 for type 34). param2 is added to the counter in state
                        // entry 9 until the counter reaches entry 2; the counter is then cleared
                        // before advancing. Example: with entry 2 of 10, calls with 4, 4 and 3
                        // give 4, 8 and 11, and the third call advances.
                        if (t == -3 && 1 == param0[3])
                        {
                            eventState[id][j][9] += param2;

                            if (eventState[id][j][9] >= param0[2])
                            {
                                eventState[id][j][9] = 0;
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 34:



                        // Same counter rule as type 33, for kind -3 steps whose entry 3 is 0.
                        if (t == -3 && param0[3] == 0)
                        {
                            eventState[id][j][9] += param2;

                            if (eventState[id][j][9] >= param0[2])
                            {
                                eventState[id][j][9] = 0;
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 35:


                        // Kind -4 first needs param3 to match entry 2 or the wildcard. With entry
                        // 3 equal to 1, a single param2 of at least entry 4 is enough. Otherwise
                        // param2 values are summed in state entry 9 until the sum reaches entry 4.
                        // Example: with entry 4 of 50, calls of 20 and 35 sum to 55, and the step
                        // advances on the second call.
                        if (t == -4)
                        {
                            boolean flag = false;

                            if (param3 == param0[2] || param0[2] == 255)
                            {
                                if (param0[3] == 1)
                                {
                                    if (param2 >= param0[4])
                                    {
                                        flag = true;
                                    }
                                }
                                else
                                {
                                    eventState[id][j][9] += param2;

                                    if (eventState[id][j][9] >= param0[4])
                                    {
                                        flag = true;
                                    }
                                }
                            }

                            if (flag)
                            {
                                // Clearing entry 9 before advancing starts the next step's counter
                                // at zero.
                                eventState[id][j][9] = 0;
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 36:



                        if (t == -5)
                        {
                            eventState[id][j][9] += param2;

                            if (eventState[id][j][9] >= param0[2])
                            {
                                eventState[id][j][9] = 0;
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 37:


                        // Kind -6 uses exactly the same single-value or running-sum rule as kind
                        // -4 under type 35.
                        if (t == -6)
                        {
                            boolean flag = false;

                            if (param3 == param0[2] || param0[2] == 255)
                            {
                                if (param0[3] == 1)
                                {
                                    if (param2 >= param0[4])
                                    {
                                        flag = true;
                                    }
                                }
                                else
                                {
                                    eventState[id][j][9] += param2;

                                    if (eventState[id][j][9] >= param0[4])
                                    {
                                        flag = true;
                                    }
                                }
                            }

                            if (flag)
                            {
                                eventState[id][j][9] = 0;
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 38:

                        // Kind -7 keeps up to entry 3 minus 1 earlier param3 values in state
                        // entries 9 onward, with their count in entry 12. Once that many are
                        // stored, each new value is added to them, and the step advances if the
                        // total reaches entry 4.
                        if (t == -7)
                        {
                            if (param2 == param0[2] || param0[2] == 255)
                            {
                                // While fewer than entry 3 minus 1 values are stored, the new
                                // value is only recorded.
                                if (eventState[id][j][12] < param0[3] - 1)
                                {
                                    eventState[id][j][eventState[id][j][12]   + 9] = param3;
                                    eventState[id][j][12] += 1;

                                }
                                else
                                {
                                    // Example: entry 3 of 3, entry 4 of 100 and stored values 30
                                    // and 40. A new 35 gives a total of 105, which clears entries
                                    // 9 to 12 and advances.
                                    int e = param3;

                                    for (int n = 0; n < eventState[id][j][12] ; n++)
                                    {
                                        e += eventState[id][j][n   + 9];
                                    }

                                    if (e >= param0[4])
                                    {
                                        eventState[id][j][9] = 0;
                                        eventState[id][j][10] = 0;
                                        eventState[id][j][11] = 0;
                                        eventState[id][j][12] = 0;
                                        advanceEvent(id, j);
                                        fired = true;


                                    }
                                    else
                                    {
                                        // 用新值替换记录中最小的一项
                                        int idx = 0;
                                        // The scan starts at the first stored value and keeps the
                                        // lowest; on a tie the earlier index wins.
                                        int o = 1;

                                        while (o < eventState[id][j][12] )
                                        {
                                            if (eventState[id][j][idx   + 9] > eventState[id][j][o   + 9])
                                            {
                                                idx = o;
                                            }

                                            o += 1;
                                        }

                                        // Example: stored 30 and 40 with a new 20 give a total of
                                        // 90, short of 100; index 0 holds the lowest value, so the
                                        // stored values become 20 and 40.
                                        eventState[id][j][idx   + 9] = param3;
                                    }
                                }
                            }
                        }
                        break;
                    case 39:
                        // Kind -8 needs param2 to match entry 2 or the wildcard.
                        if (t == -8)
                        {
                            if (param2 == param0[2] || param0[2] == 255)
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 40:

                        if (t == -9)
                        {
                            boolean flag = false;

                            // A positive entry 4 makes the step advance on any type-40 call,
                            // ignoring the parameters.
                            if (param0[4] > 0)
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                            else if ((param2 == param0[2] || param0[2] == 255) && param2 != 100)
                            {
                                // With entry 3 positive, param2 must also equal column 0 of one of
                                // costTable rows 29 to 32; otherwise the match on entry 2 alone is
                                // enough. A param2 of 100 is always rejected in this branch.
                                if (param0[3] > 0)
                                {
                                    if (param2 == costTable[29][0] || param2 == costTable[30][0] || param2 == costTable[31][0] || param2 == costTable[32][0])
                                    {
                                        flag = true;
                                    }
                                }
                                else
                                {
                                    flag = true;
                                }
                            }

                            if (flag)
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 44:


                        // Kind -12 adds param2 to state entry 9 only for calls whose param3 equals
                        // entry 3 exactly, and it advances once the sum reaches entry 2.
                        if (t == -12 && param3 == param0[3])
                        {
                            eventState[id][j][9] += param2;

                            if (eventState[id][j][9] >= param0[2])
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 45:




                        if (t == -13)
                        {
                            // param2 picks one bit of state entry 10. Java uses only the low five
                            // bits of an int shift count, so a param2 of 33 sets the same bit as
                            // 1. Repeating a param2 does not raise the count.
                            eventState[id][j][10] = (eventState[id][j][10] | 1 << param2);
                            int a = 0;
                            int b = 0;

                            // 统计已置位的位数
                            while (b < 32)
                            {
                                if ((eventState[id][j][10] & 1 << b) != 0)
                                {
                                    a += 1;
                                }

                                b += 1;
                            }

                            // The number of distinct bits set is kept in entry 9, and the step
                            // advances when it reaches entry 2. Example: param2 values 0, 3, 0 and
                            // 5 give counts 1, 2, 2 and 3.
                            eventState[id][j][9] = a;

                            if (a >= param0[2])
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 47:




                        if (t == -15)
                        {
                            // Kind -15 adds param2 to entry 9 and advances once the sum is at
                            // least entry 2.
                            eventState[id][j][9] += param2;

                            if (param0[2] <= eventState[id][j][9])
                            {
                                advanceEvent(id, j);
                                fired = true;


                            }
                        }
                        break;
                    case 48:

                        if (t == -16)
                        {
                            // Kind -16 advances on any type-48 call, but this case leaves fired
                            // unchanged, so on its own it does not make the method return true.
                            advanceEvent(id, j);
                        }

                        break;
                    case 29:
                        // Kind -2 advances on any type-29 call.
                        if (t == -2)
                        {
                            advanceEvent(id, j);
                            fired = true;


                        }
                }


            }
        }

        // False when no active event had a matching step.
        return fired;
    }

    /**
     * Any firstSlot of zero or below counts as the first page, so the left arrow is hidden even if
     * firstSlot is negative.
     */
    private static boolean isAtStart()
    {
        return (firstSlot <= 0);
    }

    /**
     * True when the visible window reaches or passes the last slot. Example: with effectCount 10
     * and listCount 4, firstSlot 6 gives 10, the end, while firstSlot 5 gives 9, not yet.
     */
    private static boolean isAtEnd()
    {
        return (firstSlot + listCount >= effectCount);
    }

    /**
     * Fills the listCount visible cells of currentMap from the slot arrays, starting at slot
     * firstSlot, and then updates both paging arrows. firstSlot plus listCount must stay within
     * cellCodes and effectArgA to effectArgC, and itemIndices needs listCount entries. It has to
     * run again after firstSlot, currentMap or any slot array changes, since nothing else here
     * copies them to the cells.
     */
    private static void refreshSlots()
    {
        boolean flag = true;
        int slotIdx = firstSlot;

        for (int i = 0; i < listCount; i++)
        {
            // A negative code skips both the field 12 update and the text reload, leaving whatever
            // the cell showed before.
            if (cellCodes[slotIdx] >= 0)
            {
                setObjectField(currentMap, itemIndices[i], 12, cellCodes[slotIdx]);
                cellText[currentMap][itemIndices[i]] = getString(cellData[currentMap][itemIndices[i]][12], 0);
            }

            // Fields 19 and 20 are rewritten for every visible row, whatever the code.
            setObjectField(currentMap, itemIndices[i], 19, effectArgB[slotIdx]);
            setObjectField(currentMap, itemIndices[i], 20, effectArgC[slotIdx]);

            // effectArgA bits: bit 1 or 2 sets fields 7 and 9 to 19. With both of those clear and
            // bit 0 also clear, fields 7, 8, 9, 10 and 18 are reset. With only bit 0 set, the
            // fields keep their values. Example: 4 takes the first branch, 0 the second, and 1
            // neither.
            if ((effectArgA[slotIdx] & 6) != 0)
            {
                setObjectField(currentMap, itemIndices[i], 7, 19);
                setObjectField(currentMap, itemIndices[i], 9, 19);
            }
            else if ((effectArgA[slotIdx] & 1) == 0)
            {
                resetObjectField(currentMap, itemIndices[i], 7);
                resetObjectField(currentMap, itemIndices[i], 9);
                resetObjectField(currentMap, itemIndices[i], 8);
                resetObjectField(currentMap, itemIndices[i], 10);
                resetObjectField(currentMap, itemIndices[i], 18);
            }

            // Bit 0 alone decides hiding, whichever branch ran above; a value of 5 both sets
            // fields 7 and 9 and hides the cell.
            setObjectHidden(currentMap, itemIndices[i], (effectArgA[slotIdx] & 1) != 0);

            // Known codes are handled after the flag bits, so their values for fields 6 to 10
            // override them. Each sets field 6 to 127, field 8 to 0, field 10 to 1 and fields 7
            // and 9 to one code-specific number, and clears the label. Codes without a case keep
            // the state left by the flag handling.
            switch (cellCodes[slotIdx])
            {
                case 1107:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 8);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 8);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1108:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 8);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 8);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1109:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 14);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 14);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1110:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 10);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 10);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1111:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 11);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 11);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1112:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 9);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 9);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1113:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 12);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 12);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1114:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 17);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 17);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1115:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 16);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 16);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1116:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 15);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 15);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1117:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 18);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 18);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1118:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 19);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 19);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1119:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 13);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 13);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1121:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 20);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 20);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1122:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 21);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 21);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;

                case 1123:
                    setObjectField(currentMap, itemIndices[i], 6, 127);
                    setObjectField(currentMap, itemIndices[i], 7, 22);
                    setObjectField(currentMap, itemIndices[i], 8, 0);
                    setObjectField(currentMap, itemIndices[i], 9, 22);
                    setObjectField(currentMap, itemIndices[i], 10, 1);
                    setLabel(currentMap, itemIndices[i], "");
                    break;
            }

            // Slot and row advance together, so slot firstSlot plus i always lands in row i.
            slotIdx++;
        }

        // A negative leftItem or rightItem means that arrow cell is absent, and it is left alone.
        if (leftItem >= 0)
        {
            // The left arrow is shown whenever firstSlot is above zero.
            setCellVisible(currentMap, leftItem, (isAtStart() == false));
        }

        if (rightItem >= 0)
        {
            // The right arrow is shown while slots remain past the window. Example: with
            // effectCount 10, listCount 4 and firstSlot 6, the left arrow is shown and the right
            // arrow is hidden.
            setCellVisible(currentMap, rightItem, !isAtEnd() && flag);
        }
    }

    /**
     * True exactly while hasCoin is false; nothing in this class changes hasCoin.
     */
    private static boolean isRunning()
    {
        return (hasCoin == false);
    }

    /**
     * Raises the lock depth by one; it pairs with popLock, which lowers it again.
     */
    private static void initMessageQueue()
    {
        lockDepth += 1;
    }

    /**
     * Lowers the depth and clamps it at zero, so extra calls cannot drive it negative. Example:
     * from depth 1, two calls give 0 and then -1, which is clamped back to 0, and one later
     * initMessageQueue brings it to 1.
     */
    private static void popLock()
    {
        lockDepth -= 1;

        if (lockDepth <= 0)
        {
            lockDepth = 0;
        }
    }

    /**
     * Sets initialized and then calls cancelPending(1); pendingMenu is compared but never modified
     * here.
     */
    private static void onEnter()
    {
        initialized = true;
        cancelPending(1);

        if (pendingMenu == 6 || pendingMenu == 7 || pendingMenu == 8 || pendingMenu == 5)
        {
            int menu = pendingMenu;
        }
    }

}
