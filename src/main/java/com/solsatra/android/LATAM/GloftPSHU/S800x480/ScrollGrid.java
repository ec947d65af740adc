/*
 * Tracks a grid of count cells laid out in columns and scrolled by a non-positive offset. scroll
 * clamps that offset so the content stops at its first and last row and column; indexAt maps a
 * point back to a cell index, getX and getY map an index to its position, and draw paints a
 * vertical scroll bar. fling stores a velocity, and each update shrinks it by (smoothing - 1) /
 * smoothing and passes the result to scroll. update also sets the static moved flag, shared by all
 * grids, when the offset changed since the previous update.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

final class ScrollGrid {
    /**
     * Static, so shared by every ScrollGrid; set by update and cleared by reset and stopScroll.
     */
    private static boolean moved = false;
    private int count = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;
    private int columns = 0;
    private int itemWidth = 0;
    private int itemHeight = 0;
    private boolean lockX = false;
    private boolean lockY = false;
    private int offsetX = 0;
    private int offsetY = 0;
    private int prevOffsetX = 0;
    private int prevOffsetY = 0;
    /**
     * Divisor for fling decay; starts at 2 and becomes 4 once fling is called.
     */
    private int smoothing = 2;
    /**
     * Remaining fling velocity per axis; update applies it and shrinks it on each call.
     */
    private int flingX = 0;
    private int flingY = 0;

    /**
     * Rows are rounded up: count 7 in 3 columns is (7 + 2) / 3 = 3 rows.
     */
    private int getContentHeight() {
        return cellHeight * ((count + (columns - 1)) / columns);
    }

    public static boolean isMoved() {
        return moved;
    }

    public final void setLockX(boolean lock) {
        lockX = lock;
    }

    public final void setLockY(boolean lock) {
        lockY = lock;
    }

    // The arguments are ignored; a fixed default layout is used.
    public ScrollGrid(int gapX, int rows, int width, int height, int gapY) {
        // One column keeps the divisions and remainders by columns away from zero until setColumns
        // is called.
        columns = 1;
        itemWidth = 50;
        itemHeight = 50;
        cellWidth = 100;
        cellHeight = 100;
    }

    public final void scroll(int deltaX, int deltaY) {
        // A locked axis ignores its delta, so scrolling and flinging move only the free axis.
        int dx = lockX ? 0 : deltaX;
        int dy = lockY ? 0 : deltaY;
        offsetX += dx;
        offsetY += dy;
        // The lowest offset lifts the last row to the top: count 7, columns 3 and cellHeight 100
        // give -200; count 0 gives 0, which pins the grid in place.
        int minOffsetY = -cellHeight * ((-1 + count) / columns);
        if(offsetY > 0)
            offsetY = 0;
        else
        if(offsetY < minOffsetY)
            offsetY = minOffsetY;
        // With one column the range is 0, so the horizontal offset stays at 0.
        int minOffsetX = -cellWidth * (-1 + columns);
        if(offsetX > 0)
            offsetX = 0;
        else
        if(offsetX < minOffsetX)
            offsetX = minOffsetX;
    }

    /**
     * Returns -1 for a point in a gap between items, past the last item or outside the grid.
     */
    public final int indexAt(int x, int y) {
        int result = -1;
        int localX = x - offsetX;
        int localY = y - offsetY;
        int column = localX / cellWidth;
        int row = localY / cellHeight;
        // The tests on localX and localY are strict, so a point exactly on the grid's top or left
        // edge misses.
        boolean hit = localX > 0 && column < columns && localY > 0 && row < 1 + count / columns;
        if(hit) {
            // Only the first itemWidth by itemHeight of each cell is a hit: with 100 cells and 50
            // items, x 130 hits column 1 but x 160 falls in the gap.
            hit = localX % cellWidth < itemWidth && localY % cellHeight < itemHeight;
            if(hit) {
                int index = row * columns + column;
                // Filters out the empty cells of a partly filled last row.
                if(index < count)
                    result = index;
            }
        }
        return result;
    }

    public final void reset() {
        offsetX = 0;
        offsetY = 0;
        moved = false;
        flingX = 0;
        flingY = 0;
    }

    public final void setCount(int i) {
        count = i;
    }

    public final void setColumns(int i) {
        columns = i;
    }

    public final void setItemWidth(int i) {
        itemWidth = i;
    }

    public final void setItemHeight(int i) {
        itemHeight = i;
    }

    public final void setCellWidth(int i) {
        cellWidth = i;
    }

    public final void setCellHeight(int i) {
        cellHeight = i;
    }

    public final void setOffsetY(int i) {
        offsetY = i;
    }

    public final int getX(int i) {
        return offsetX + (i % columns) * cellWidth;
    }

    public final int getY(int i) {
        return offsetY + (i / columns) * cellHeight;
    }

    // Draws the vertical scroll bar.
    public final void draw(javax.microedition.b.s g, int viewX, int viewY, int x, int y, int viewWidth, int height, int visibleHeight) {
        // Saves the current clip and restores it at the end, so the bar's clip does not leak to
        // the caller.
        int clipX = GLLib.getClipX(GLLib.graphics, true);
        int clipY = GLLib.getClipY(GLLib.graphics, true);
        int clipW = GLLib.getClipWidth(GLLib.graphics, true);
        int clipH = GLLib.getClipHeight(GLLib.graphics, true);
        GLLib.setClip(GLLib.graphics, x, y, 7, height, true);
        int colorBorder = GLLib.convertColor(0x3d259d);
        GLLib.graphics.setColor(colorBorder);
        GLLib.fillRect(g, x, y, 7, height, true);
        int colorFill = GLLib.convertColor(0x8de0ff);
        GLLib.graphics.setColor(colorFill);
        // Thumb position and length scale with the content: content 1000, height 200,
        // visibleHeight 250 and offsetY -500 give a thumb starting at y + 101 and 49 long.
        GLLib.fillRect(g, (-offsetX * 7) / (cellWidth * columns) + x + 1, (-offsetY * height) / getContentHeight() + y + 1, 5, (visibleHeight * height) / getContentHeight() + 1 - 2, true);
        GLLib.setClip(GLLib.graphics, clipX, clipY, clipW, clipH, true);
    }

    public final int getRowCount() {
        // Rounds up like getContentHeight, but count 0 gives 1 because (-1) / columns truncates to
        // 0.
        return 1 + (-1 + count) / columns;
    }

    public final int getCount() {
        return count;
    }

    public final int getColumns() {
        return columns;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final int getCellHeight() {
        return cellHeight;
    }

    /**
     * With smoothing 4, a fling of 100 scrolls 75, then 56, then 42, and reaches 0 after finitely
     * many calls because integer division truncates toward zero.
     */
    public final void update() {
        int dx = 0;
        if(flingX != 0)
        {
            dx = flingX * (-1 + smoothing) / smoothing;
            flingX = dx;
        }
        int dy = 0;
        if(flingY != 0)
        {
            dy = flingY * (-1 + smoothing) / smoothing;
            flingY = dy;
        }
        scroll(dx, dy);
        // Compares with the offset saved on the previous update, so direct scroll calls made
        // between updates also count as movement.
        moved = prevOffsetX != offsetX || prevOffsetY != offsetY;
        prevOffsetX = offsetX;
        prevOffsetY = offsetY;
    }

    public final void stopScroll() {
        flingX = 0;
        flingY = 0;
        moved = false;
    }

    /**
     * duration is not used.
     */
    public final void fling(int velocityX, int velocityY, int duration) {
        flingX = velocityX;
        flingY = velocityY;
        smoothing = 4;
    }

}
