/*
 * Builds, serializes and parses a tree of typed nodes, each holding an int array and an array of
 * children. buildTree reads a tree of root, layers, second-level nodes, geometries and shape
 * entries from a GLLib stream. toBytes and parseBytes convert any tree to and from a byte layout
 * written in pre-order, where GameEngine.getSizeCode of a node's type picks 1, 2 or 4 bytes for
 * its child count, data length and data values. The counting and max-search helpers walk the tree
 * recursively, skipping null child slots, and addChild fills pre-sized child arrays in order.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

final class ChunkNode {
    /**
     * Returns the largest data[0] among nodes of the given type in root's subtree, or 0 when none
     * match; the search starts at 0, so a negative data[0] never lowers the result.
     */
    public static int getMaxIndexOfType(ChunkNode root, int type)
    {
        int[] maxIndex = { 0 };
        root.findMaxIndexOfType(root, type, maxIndex);
        return maxIndex[0];
    }

    /**
     * Reads one node at pos[0] and then its childCount subtrees in sequence, leaving pos[0] just
     * past the whole subtree. Children are appended with addChild, which fills the null slots
     * readNodeHeader pre-allocated, so they keep stream order.
     */
    private ChunkNode readNode(byte[] src, int[] pos)
    {
        ChunkNode node = new ChunkNode();
        node = readNodeHeader(src, pos);

        // Example for size code 0 with 4 data values at offset p: type at p, count at p+1, length
        // at p+2, values at p+3 to p+6, so pos becomes p + 3 + 1*4 = p + 7.
        int index = pos[0];

        // Size codes 0, 1 and 2 give 1, 2 and 4 bytes per value; any other code leaves 0.
        int bytesPerValue = 0;
        switch (GameEngine.getSizeCode(node.type))
        {
            case 0:
                bytesPerValue = 1;
                break;
            case 1:
                bytesPerValue = 2;
                break;
            case 2:
                bytesPerValue = 4;
        }

        // skip the header: type byte, child count, data length and the data values
        pos[0] = (index + (bytesPerValue * 2 + 1) + bytesPerValue * src[(bytesPerValue + 1 + pos[0])]);

        // Each recursive call consumes a child's whole subtree before the next sibling, matching
        // the pre-order that writeNode produces.
        for (int i = 0; i < node.childCount; i++)
        {
            node.addChild(readNode(src, pos));
        }

        return node;
    }

    /**
     * Pre-order walk that raises maxIndex[0] in place; root here is the current node, and a node
     * of the matching type needs at least one data value.
     */
    private void findMaxIndexOfType(ChunkNode root, int type, int[] maxIndex)
    {
        if ((root.type == type) && (maxIndex[0] <= root.data[0]))
        {
            maxIndex[0] = root.data[0];
        }
        for (int i = 0; i < root.childCount; i++)
        {
            if (root.children[i] != null)
            {
                findMaxIndexOfType(root.children[i], type, maxIndex);
            }
        }
    }

    /**
     * Returns the bytes of ba (null meaning an empty prefix) followed by cn's encoded header, then
     * recurses into each non-null child so the result holds cn's subtree in pre-order. Each level
     * allocates a new array and copies everything written so far.
     */
    private byte[] writeNode(ChunkNode cn, byte[] ba)
    {
        byte[] buffer = null;
        byte[] childBuffer = null;

        int bytesPerValue = 0;
        switch (GameEngine.getSizeCode(cn.type))
            {
            case 0:
                bytesPerValue = 1;
                break;
            case 1:
                bytesPerValue = 2;
                break;
            case 2:
                bytesPerValue = 4;
            }

            // One type byte plus count, length and values, each bytesPerValue wide: size code 1
            // with 3 values gives 1 + 2*(3+2) = 11 bytes.
            buffer = new byte[1 + bytesPerValue * (cn.data.length + 2)];

            int index = 0;

            // Values are narrowed to the field width by casts, so a value outside the byte or
            // short range loses its high bits.
            switch (GameEngine.getSizeCode(cn.type))
            {
            case 0:
                GLLib.writeByte(buffer, index, (byte)cn.type);
                index++;
                GLLib.writeByte(buffer, index, (byte)cn.childCount);
                index++;
                GLLib.writeByte(buffer, index, (byte)cn.data.length);
                index++;
                for (int i = 0; i < cn.data.length; i++)
                {
                    GLLib.writeByte(buffer, index, (byte)cn.data[i]);
                    index++;
                }
                break;
            case 1:
                GLLib.writeByte(buffer, index, (byte)cn.type);
                index++;
                GLLib.writeShort(buffer, index, (short)cn.childCount);
                index += 2;
                GLLib.writeShort(buffer, index, (short)cn.data.length);
                index += 2;
                for (int i = 0; i < cn.data.length; i++)
                {
                    GLLib.writeShort(buffer, index, (short)cn.data[i]);
                    index += 2;
                }
                break;
            case 2:
                GLLib.writeByte(buffer, index, (byte)cn.type);
                index++;
                GLLib.writeInt(buffer, index, cn.childCount);
                index += 4;
                GLLib.writeInt(buffer, index, cn.data.length);
                index += 4;
                for (int i = 0; i < cn.data.length; i++)
                {
                    GLLib.writeInt(buffer, index, cn.data[i]);
                    index += 4;
                }
            }

            // childBuffer is sized for the prefix ba plus this node's header.
            if (ba != null) childBuffer = new byte[buffer.length + ba.length]; else
            childBuffer = new byte[buffer.length];

            if (ba != null) {
                try {
                    GLLib.arraycopy(ba, 0, childBuffer, 0, ba.length);
                }
                catch (Exception ex) {
                }
            }
            try {
                if (ba != null) GLLib.arraycopy(buffer, 0, childBuffer, ba.length, buffer.length); else
                GLLib.arraycopy(buffer, 0, childBuffer, 0, buffer.length);
            }
            catch (Exception ex1) {
            }
            for (int i = 0; i < cn.childCount; i++)
            {
                if (cn.children[i] != null)
                {
                    childBuffer = writeNode(cn.children[i], childBuffer);
                }
            }

            return childBuffer;
    }

    /**
     * Decodes the type, child count and data values at pos[0] without advancing pos; readNode does
     * the advance. After the type byte come count, length and values in the chosen width, at
     * offsets 1, 2, 3 for width 1; 1, 3, 5 for width 2; and 1, 5, 9 for width 4.
     */
    private static ChunkNode readNodeHeader(byte[] src, int[] pos)
    {
        int v_type = 0;
        int v_childCount = 0;
        int[] v_data = null;

        int index = pos[0];

        v_type = GLLib.readByte(src, index);
        switch (GameEngine.getSizeCode(v_type))
        {
            case 0:
                v_childCount = GLLib.readByte(src, index + 1);
                v_data = new int[GLLib.readByte(src, index + 2)];
                for (int i = 0; i < v_data.length; i++)
                {
                    v_data[i] = GLLib.readByte(src, index + 3 + i);
                }
                break;
            case 1:
                v_childCount = GLLib.readShort(src, index + 1);
                v_data = new int[GLLib.readShort(src, index + 3)];
                for (int i = 0; i < v_data.length; i++)
                {
                    v_data[i] = GLLib.readShort(src, index + 5 + i * 2);
                }
                break;
            case 2:
                v_childCount = GLLib.readInt(src, index + 1);
                v_data = new int[GLLib.readInt(src, index + 5)];
                for (int i = 0; i < v_data.length; i++)
                {
                    v_data[i] = GLLib.readInt(src, index + 9 + i * 4);
                }
        }

        // children gets childCount null slots for readNode's addChild calls to fill.
        ChunkNode node = new ChunkNode();
        node.type = v_type;
        node.childCount = v_childCount;
        node.data = new int[v_data == null ? 0 : v_data.length];
        node.children = new ChunkNode[v_childCount];
        for (int i = 0; i < node.childCount; i++)
        {
            node.children[i] = null;
        }
        // For a size code outside 0 to 2, v_data stays null, the length read throws inside this
        // try and is discarded, and data stays empty.
        try
        {
            GLLib.arraycopy(v_data, 0, node.data, 0, v_data.length);
        }
        catch (Exception ex) {
        }
        return node;
    }

    /**
     * Pre-order walk adding one to count[0] for each node of the given type, the starting node
     * included.
     */
    private void countNodesOfType(ChunkNode root, int type, int[] count)
    {
        if (root.type == type)
        {
            count[0] += 1;
        }
        for (int i = 0; i < root.childCount; i++)
        {
            if (root.children[i] != null)
            {
                countNodesOfType(root.children[i], type, count);
            }
        }
    }

    /**
     * Returns how many nodes of the given type are in root's subtree, 0 if none.
     */
    public static int countNodesOfTypeStart(ChunkNode root, int type)
    {
        int[] count = { 0 };
        root.countNodesOfType(root, type, count);
        return count[0];
    }

    /**
     * Serializes node and its subtree by calling writeNode with an empty prefix.
     */
    public static byte[] toBytes(ChunkNode node)
    {
        return node.writeNode(node, null);
    }

    /**
     * Parses one tree starting at offset 0; bytes after the root's subtree are not read.
     */
    public static ChunkNode parseBytes(byte[] src)
    {
        int[] pos = { 0 };
        ChunkNode root = new ChunkNode();
        return root.readNode(src, pos);
    }

    /**
     * Reads the tree from stream map_ID in a fixed order: each next call consumes the following
     * bytes, so the order of reads per node must stay as written. The root gets type 3 and data[0]
     * equal to its layer count, read from the first byte.
     */
    static ChunkNode buildTree(int map_ID)
    {
        ChunkNode root = new ChunkNode();

        int idx_layer = 0;int idx_lv2 = 0;int idx_geometry = 0;int idx_label = 0;

        GLLib.openStream(map_ID);
        root.data = new int[1];
        root.childCount = GLLib.nextByte();
        root.data[0] = root.childCount;
        root.children = new ChunkNode[root.childCount];
        root.type = 3;

        for (idx_layer = 0; idx_layer < root.childCount; idx_layer++)
        {
            ChunkNode nodeLayer = new ChunkNode();
            nodeLayer.parent = root;
            root.children[idx_layer] = nodeLayer;
            // Layer data holds [0] a short, [1] the child count, [2] a second short and [3] the
            // largest geometry data[0] in the layer, set after its children; the stream order is
            // short, byte, short.
            nodeLayer.data = new int[4];
            nodeLayer.data[0] = GLLib.nextShort();

            nodeLayer.childCount = GLLib.nextByte();

            nodeLayer.data[2] = GLLib.nextShort();
            nodeLayer.type = 0;
            // total_label starts at 0, so the stored maximum is never negative.
            int total_label = 0;
            nodeLayer.data[1] = nodeLayer.childCount;
            nodeLayer.children = new ChunkNode[nodeLayer.childCount];

            for (idx_lv2 = 0; idx_lv2 < nodeLayer.childCount; idx_lv2++)
            {
                ChunkNode node_lv2 = new ChunkNode();
                nodeLayer.children[idx_lv2] = node_lv2;
                node_lv2.parent = nodeLayer;
                node_lv2.type = 1;
                int child_count = 0;

                // Only tag 3 carries a body of byte, short and a child-count short; any other tag
                // reads nothing more, gets no children and leaves data null.
                int ltmp = GLLib.nextByte();
                switch (ltmp)
                {
                case 3:
                    node_lv2.data = new int[4];
                    node_lv2.data[0] = ltmp;

                    node_lv2.data[1] = GLLib.nextByte();
                    node_lv2.data[2] = GLLib.nextShort();
                    node_lv2.data[3] = GLLib.nextShort();
                    child_count = node_lv2.data[3];
                }

                node_lv2.childCount = child_count;
                node_lv2.children = new ChunkNode[node_lv2.childCount];
                // root marks that no previous point has been read yet
                ChunkNode node_shape = root;

                for (idx_geometry = 0; idx_geometry < child_count; idx_geometry++)
                {
                    ChunkNode node_geometry = new ChunkNode();
                    node_geometry.type = 2;
                    node_geometry.parent = node_lv2;
                    node_geometry.data = new int[2];

                    // Geometry data holds [0] a short, whose differences between geometries scale
                    // the point steps below, and [1] its child count.
                    node_geometry.data[0] = GLLib.nextShort();

                    node_geometry.childCount = GLLib.nextByte();
                    node_geometry.data[1] = node_geometry.childCount;
                    node_geometry.children = new ChunkNode[node_geometry.childCount];

                    node_lv2.children[idx_geometry] = node_geometry;

                    if (node_geometry.data[0] > total_label) total_label = node_geometry.data[0];

                    for (idx_label = 0; idx_label < node_geometry.childCount; idx_label++)
                    {
                        ChunkNode node_shape2 = new ChunkNode();
                        node_shape2.type = 2;
                        node_shape2.parent = node_geometry;
                        node_shape2.data = new int[2];

                        // Each shape entry starts with a tag byte that decides how many bytes
                        // follow; an unknown tag reads nothing more and keeps data as [tag, 0].
                        int shapeType = GLLib.nextByte();
                        node_shape2.childCount = 0;
                        node_geometry.children[idx_label] = node_shape2;
                        node_shape2.data[1] = 0;
                        switch (shapeType)
                        {
                        // Tag 41 is a point of two signed shorts; its data[3] and data[4] are
                        // filled only when the next tag-41 point under the same second-level node
                        // arrives, so the last point keeps 0 and 0.
                        case 41:
                            node_shape2.data = new int[5];
                            node_shape2.data[0] = shapeType;
                            node_shape2.data[1] = (short)GLLib.nextShort();
                            node_shape2.data[2] = (short)GLLib.nextShort();
                            node_shape2.data[3] = 0;
                            node_shape2.data[4] = 0;
                            if (node_shape != root)
                            {
                                // fixed-point step from the previous point to this one, rounded
                                int scaledSpan = (node_shape2.parent.data[0] - node_shape.parent.data[0]) * 256;
                                // Rounds dx*256/dd to the nearest integer, where dd is the
                                // difference between the two geometries' data[0]. Example: x going
                                // from 10 to 20 with dd 4 gives scaledSpan 1024, and 10*256*256*2/1024 =
                                // 1280, then +1 and >>1 gives 640. The long keeps the extra *256*2
                                // from overflowing int. A dd of 0 throws ArithmeticException.
                                node_shape.data[3] = ((int)((long)((node_shape2.data[1] - node_shape.data[1]) * 256) * 256 * 2 / scaledSpan + 1L) >> 1);
                                // Same rounded step for the second coordinate, data[2].
                                node_shape.data[4] = ((int)((long)((node_shape2.data[2] - node_shape.data[2]) * 256) * 256 * 2 / scaledSpan + 1L) >> 1);
                            }
                            node_shape = node_shape2;
                            break;
                        case 42:
                            node_shape2.data = new int[2];
                            node_shape2.data[1] = GLLib.nextByte();
                            break;
                        case 43:
                            node_shape2.data = new int[2];
                            node_shape2.data[1] = GLLib.nextInt();
                            break;
                        case 44:
                            node_shape2.data = new int[2];
                            node_shape2.data[1] = GLLib.nextInt();
                            break;
                        // Tags 105 and 106 sign-extend their values through the byte and short
                        // casts, while tag 42 keeps nextByte's value as returned.
                        case 105:
                            node_shape2.data = new int[2];
                            node_shape2.data[1] = ((byte)GLLib.nextByte());
                            break;
                        case 106:
                            node_shape2.data = new int[3];
                            node_shape2.data[1] = ((short)GLLib.nextShort());
                            node_shape2.data[2] = ((short)GLLib.nextShort());
                        }
                        // Set after the switch because most cases replace data with a fresh array.
                        node_shape2.data[0] = shapeType;
                    }
                }
            }
            nodeLayer.data[3] = total_label;
        }
        return root;
    }

    /**
     * Fills a table for child index: row 0 holds [0, index], and row i for i from 1 to that
     * child's childCount describes grandchild i-1, with its data[2] in column 2 and -1 in column 3
     * when it has no children, else 0. data needs childCount+1 rows of at least 7 columns, each
     * grandchild needs at least three data values, and columns 4 and 5 keep their values.
     */
    public final void fillChildInfo(int[][] data, int index)
    {
        ChunkNode node_lv2 = this.children[index];
        data[0][0] = 0;
        data[0][1] = index;
        for (int i = 1; i < node_lv2.childCount + 1; i++)
        {
            data[i][0] = 0;
            data[i][1] = 0;
            data[i][2] = node_lv2.children[(i - 1)].data[2];
            if (node_lv2.children[(i - 1)].childCount == 0) data[i][3] = -1; else
            data[i][3] = 0;
            data[i][6] = 0;
        }
    }

    /**
     * Removes the first child whose data[0] equals id and whose type equals type, then shrinks children
     * to the new childCount. Every slot checked before the match must be non-null.
     */
    public final boolean removeChildByIdAndType(int id, int type)
    {
        boolean isDeleted = false;

        int childId = 0;
        int i = 0;
        // The !isDeleted test stops the loop after the first match, leaving i one past it, so i -
        // 1 equals childId.
        for (i = 0; (i < this.childCount) && (!isDeleted); i++)
        {
            if ((this.children[i].data[0] != id) || (this.children[i].type != type)) continue;
            this.children[i] = null;
            isDeleted = true;
            childId = i;
        }

        // Example: childCount 4 and a match at index 1 give a new array of 3, copy children[0],
        // then children[2..3] into slots 1 and 2. A match at 0 skips the first copy and a match at
        // the last slot skips the second.
        if (isDeleted)
        {
            this.childCount -= 1;
            ChunkNode[] tchildren = new ChunkNode[this.childCount];

            if (i - 1 != 0) try
                {
                    GLLib.arraycopy(this.children, 0, tchildren, 0, childId); } catch (Exception e) {
                }
            if (childId != this.childCount) try {
                    GLLib.arraycopy(this.children, childId + 1, tchildren, childId, this.childCount - childId);
                }
                catch (Exception ex) {
                }
            this.children = tchildren;
        }
        return isDeleted;
    }

    /**
     * Sets node's parent to this and puts node in the first null slot, growing children by one
     * only when every slot is filled. When childCount is 0, a new one-slot array replaces children
     * first.
     */
    public final void addChild(ChunkNode node)
    {
        ChunkNode[] tchildren = null;
        node.parent = this;
        if (this.childCount == 0)
        {
            this.childCount = 1;
            this.children = new ChunkNode[this.childCount];
            this.children[0] = null;
        }
        for (int i = 0; i < this.childCount; i++)
        {
            if (this.children[i] == null)
            {
                this.children[i] = node;
                return;
            }
        }
        tchildren = new ChunkNode[this.childCount + 1];
        try
        {
            GLLib.arraycopy(this.children, 0, tchildren, 0, this.childCount); } catch (Exception e) {
        }
        this.children = tchildren;
        this.children[this.childCount] = node;
        this.childCount += 1;
    }

    /**
     * Chooses the byte width through GameEngine.getSizeCode when reading and writing.
     */
    int type;
    /**
     * Set by addChild and buildTree; it is not serialized, so parseBytes sets it only through
     * addChild.
     */
    private ChunkNode parent;
    /**
     * Each method here that resizes children keeps this equal to children.length; loops use it
     * rather than the array length.
     */
    int childCount;
    int[] data;
    ChunkNode[] children;
}
