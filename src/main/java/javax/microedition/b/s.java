/*
 * Draws onto a Bitmap through an android.graphics.Canvas. The fill and stroke paints share one
 * colour, and a font's own paint takes that colour only when drawString runs. The clip is kept
 * twice, in the clip fields and as one saved Canvas layer that setClip swaps out, so any new clip
 * replaces the old one instead of nesting in it. drawImage and drawRGB both end in drawRegion,
 * which places the bitmap with a matrix inside its own save and restore.
 */
package javax.microedition.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The J2ME Graphics, drawing on an Image through android.graphics.Canvas. Colours are 0xRRGGBB (the high byte is
 * ignored, as in J2ME); anchors and drawRegion
 * transforms are J2ME's.
 */
public class s {
    /**
     * Anchors are bit flags that are OR-ed together. The TRANS_ values index the maps table in
     * drawRegion, so they must stay 0 to 7.
     */
    public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;
    public static final int TRANS_NONE = 0, TRANS_MIRROR_ROT180 = 1, TRANS_MIRROR = 2, TRANS_ROT180 = 3,
            TRANS_MIRROR_ROT270 = 4, TRANS_ROT90 = 5, TRANS_ROT270 = 6, TRANS_MIRROR_ROT90 = 7;

    private final Canvas canvas;
    private final Paint fill = new Paint();
    private final Paint stroke = new Paint();
    /**
     * Kept without alpha. setFont doesn't colour the font's paint, so drawString sets that colour
     * on each call.
     */
    private int color;
    private r font = r.A(0, 0, 0);
    private int clipX, clipY, clipWidth, clipHeight;
    /**
     * The save count below the current clip. Restoring to it removes that clip and anything saved
     * after it.
     */
    private int clipSave;

    s(Bitmap bitmap) {
        canvas = new Canvas(bitmap);
        fill.setStyle(Paint.Style.FILL);
        stroke.setStyle(Paint.Style.STROKE);
        setColor(0);
        // Saves once before the first setClip, so that restoreToCount in setClip always has a
        // level to go back to.
        clipSave = canvas.save();
        setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
        fill.setColor(0xFF000000 | color);
        stroke.setColor(0xFF000000 | color);
    }

    public void setColor(int red, int green, int blue) {
        setColor((red << 16) | (green << 8) | blue);
    }

    public void setFont(r f) {
        font = f == null ? r.A(0, 0, 0) : f;
    }

    public void setClip(int x, int y, int width, int height) {
        clipX = x;
        clipY = y;
        // A negative size is clamped to 0, which gives an empty clip.
        clipWidth = Math.max(width, 0);
        clipHeight = Math.max(height, 0);
        // Canvas.clipRect can only narrow the clip, so the old clip layer is popped before the new
        // one is saved and applied.
        canvas.restoreToCount(clipSave);
        clipSave = canvas.save();
        canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
    }

    /** Intersects the clip with the rectangle. */
    public void clipRect(int x, int y, int width, int height) {
        // Example: clip 0,0,100,100 and rectangle 50,50,100,100 give left 50, top 50, right 100,
        // bottom 100, so the clip becomes 50 by 50. Disjoint rectangles give a negative size,
        // which setClip clamps to 0.
        int left = Math.max(clipX, x);
        int top = Math.max(clipY, y);
        int right = Math.min(clipX + clipWidth, x + width);
        int bottom = Math.min(clipY + clipHeight, y + height);
        setClip(left, top, right - left, bottom - top);
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    /** The clip's x, for saving it and setting it back. */
    public int rq() {
        return getClipX();
    }

    /** The clip's y, for saving it and setting it back. */
    public int rr() {
        return getClipY();
    }

    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, fill);
    }

    /** The outline covers width + 1 by height + 1 pixels, as in J2ME. */
    public void drawRect(int x, int y, int width, int height) {
        // The half-pixel offset puts the hairline stroke on pixel centres.
        canvas.drawRect(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f, stroke);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, stroke);
        // Paints the end pixel as well, because a J2ME line covers both of its ends.
        canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, stroke);
    }

    /** Angles in degrees, counter-clockwise from three o'clock, as in J2ME. */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // Android measures angles clockwise, so both are negated. Example: start 0 and arc 90
        // sweep from three o'clock up to twelve o'clock.
        canvas.drawArc(new RectF(x, y, x + width, y + height), -startAngle, -arcAngle, true, fill);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        canvas.drawArc(new RectF(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f), -startAngle, -arcAngle,
                false, stroke);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, fill);
    }

    public void drawString(String text, int x, int y, int anchor) {
        Paint paint = font.paint;
        paint.setColor(0xFF000000 | color);
        int width = font.stringWidth(text);
        // Example: width 40, x 100 and HCENTER give x 80.
        x -= (anchor & HCENTER) != 0 ? width / 2 : (anchor & RIGHT) != 0 ? width : 0;
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // ascent is negative. TOP, the default, moves y down by -ascent to reach the baseline;
        // BOTTOM moves it up by descent. For VCENTER, ascent -19 and descent 5 add 7. BASELINE
        // leaves y as it is.
        if ((anchor & BOTTOM) != 0) {
            y -= metrics.descent;
        } else if ((anchor & VCENTER) != 0) {
            y += (-metrics.ascent - metrics.descent) / 2;
        } else if ((anchor & BASELINE) == 0) {
            y -= metrics.ascent;
        }
        canvas.drawText(text, x, y, paint);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), TRANS_NONE, x, y, anchor);
    }

    /** Draws a region of the image turned by one of the TRANS_ transforms, anchored by its transformed box. */
    public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y,
            int anchor) {
        // Transforms 4 to 7 swap the axes, so the box swaps too. Example: a 30 by 10 region under
        // TRANS_ROT90 anchors as 10 by 30.
        boolean turned = transform >= TRANS_MIRROR_ROT270;
        int boxWidth = turned ? height : width;
        int boxHeight = turned ? width : height;
        x -= (anchor & HCENTER) != 0 ? boxWidth / 2 : (anchor & RIGHT) != 0 ? boxWidth : 0;
        y -= (anchor & VCENTER) != 0 ? boxHeight / 2 : (anchor & BOTTOM) != 0 ? boxHeight : 0;
        // Maps the region's box (0..width, 0..height) onto the transformed box: x' = a x + b y + c, y' = d x + e y + f.
        float[][] maps = {
            {1, 0, 0, 0, 1, 0}, {1, 0, 0, 0, -1, height}, {-1, 0, width, 0, 1, 0}, {-1, 0, width, 0, -1, height},
            {0, 1, 0, 1, 0, 0}, {0, -1, height, 1, 0, 0}, {0, 1, 0, -1, 0, width}, {0, -1, height, -1, 0, width}};
        // Example: for TRANS_ROT90, x' = height - y and y' = x. With height 10, the corner (30,10)
        // maps to (0,30).
        float[] m = maps[transform];
        Matrix matrix = new Matrix();
        // Android's matrix values are row-major, 3 by 3; x and y are added to the translation
        // terms.
        matrix.setValues(new float[] {m[0], m[1], m[2] + x, m[3], m[4], m[5] + y, 0, 0, 1});
        // Save and restore keep the matrix off later drawing and leave the clip layer as it was.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(image.bitmap, new Rect(srcX, srcY, srcX + width, srcY + height),
                new Rect(0, 0, width, height), null);
        canvas.restore();
    }

    /** Draws ARGB pixels; without processAlpha every pixel is opaque. */
    public void drawRGB(int[] rgb, int offset, int scanLength, int x, int y, int width, int height,
            boolean processAlpha) {
        // Returns early so that no image is made for an empty size.
        if (width <= 0 || height <= 0) {
            return;
        }
        drawImage(Image.createRGBImage(rgb, offset, scanLength, width, height, processAlpha), x, y, TOP | LEFT);
    }
}
