/*
 * Draws into a 20 by 20 image with native graphics and reads pixels back to check clip
 * intersection and rotated, anchored region drawing.
 */
package javax.microedition.b;

import static org.junit.Assert.assertArrayEquals;

import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
    private static final int W = 0xFFFFFFFF, R = 0xFFFF0000, B = 0xFF0000FF;

    private static int[] pixels(Image image, int x, int y, int w, int h) {
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, x, y, w, h);
        return rgb;
    }

    @Test
    public void fillsStayInTheClipAndRegionsTurnAboutTheirAnchor() {
        Image image = Image.createImage(20, 20);
        s g = image.cU();
        // setClip(4, 4, 3, 3) followed by clipRect(5, 0, 10, 10) leaves only x 5 to 6 open. The
        // row read from x 3 to 7 is therefore white, white, red, red, white.
        g.setClip(4, 4, 3, 3);
        g.clipRect(5, 0, 10, 10);
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 20, 20);
        assertArrayEquals(new int[] {W, W, R, R, W}, pixels(image, 3, 5, 5, 1));

        g.setClip(0, 0, 20, 20);
        // A red-blue pair turned clockwise stands red over blue, its bottom right corner at (10, 10).
        g.drawRegion(Image.createRGBImage(new int[] {R, B, W}, 2, 1, false), 0, 0, 2, 1, s.TRANS_ROT90, 10, 10,
                s.BOTTOM | s.RIGHT);
        // Turned, the 2 by 1 region is 1 wide and 2 tall. Anchored bottom right at (10, 10), it
        // covers x 9 and y 8 to 9, read row by row as R, W, B, W, W, W.
        assertArrayEquals(new int[] {R, W, B, W, W, W}, pixels(image, 9, 8, 2, 3));
    }
}
