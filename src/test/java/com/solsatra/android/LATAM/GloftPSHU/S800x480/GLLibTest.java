/*
 * Tests of GLLib's static helpers. They cover packs built in memory and read back by entry, saving
 * and loading records, clip intersection, fixed-point sine and square root, number grouping, and
 * little-endian byte encoding. A last test runs one frame of the game loop and checks the pixels
 * it drew into the live view. setUp builds the activity without starting it, stores it in c.aim
 * and passes it to GameWrapper.handleLaunch. The frame test makes the activity visible itself.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.wrapper.GameWrapper;

import java.io.ByteArrayOutputStream;

import javax.microedition.b.o;
import javax.microedition.b.s;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.c;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GLLibTest {

    /** The MIDlet activity, not started: the tests drive the Display themselves. */
    private ActivityController<c> activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(c.class);
        c.aim = activity.get();
        GameWrapper.handleLaunch(c.aim, "");
    }

    /**
     * Ints are encoded through GLLib.writeInt itself, so the packs match what GLLib decodes.
     */
    private static void writeInt(ByteArrayOutputStream out, int v) {
        byte[] b = new byte[4];
        GLLib.writeInt(b, 0, v);
        out.write(b, 0, 4);
    }

    /** A pack of the given entries, each already starting with its type byte. */
    private static byte[] pack(byte[]... entries) {
        // The layout is the entry count, then each entry's start offset within the data area, then
        // the end offset, then the entries back to back. For example, entries of 4 and 17 bytes
        // give count 2, offsets 0 and 4, and end 21.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, entries.length);
        int offset = 0;
        for (byte[] entry : entries) {
            writeInt(out, offset);
            offset += entry.length;
        }
        // This final offset marks where the last entry ends, just as each later start marks where
        // the entry before it ends.
        writeInt(out, offset);
        for (byte[] entry : entries) {
            out.write(entry, 0, entry.length);
        }
        return out.toByteArray();
    }

    /**
     * One type byte (ByteArrayOutputStream.write keeps its low 8 bits), followed by each int as
     * four bytes.
     */
    private static byte[] entry(int type, int... ints) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        for (int v : ints) {
            writeInt(out, v);
        }
        return out.toByteArray();
    }

    @Test
    public void packEntriesReadBackAsStored() {
        // Type 1 stores its int count (3) first. Type 2 stores a row count (2), then each row's
        // length and values. Type 3 holds bytes starting with "RIFF".
        GLLib.usePack(pack(new byte[] {0, 5, -1, 7}, entry(1, 3, 10, -20, 300000),
                entry(2, 2, 1, 42, 2, -1, 7), new byte[] {3, 'R', 'I', 'F', 'F'}, entry(0, 0x01020304, 0xFFFE05)));

        // The type byte is dropped, leaving only the payload.
        assertArrayEquals(new byte[] {5, -1, 7}, GLLib.readPackEntry(0));
        assertArrayEquals(new int[] {10, -20, 300000}, (int[]) GLLib.getPackData(1));
        int[][] table = (int[][]) GLLib.readPackArray(2);
        assertEquals(2, table.length);
        assertArrayEquals(new int[] {42}, table[0]);
        assertArrayEquals(new int[] {-1, 7}, table[1]);
        byte[] raw = GLLib.readPackData(0);
        assertArrayEquals(new byte[] {5, -1, 7}, raw);

        assertArrayEquals("RIFF".getBytes(), GLLib.readPackEntry(3));
        assertEquals("audio/x-wav", GLLib.getMimeType(GLLib.lastMimeType));

        // Entry 4's bytes after the type are 04 03 02 01 05 FE FF 00. The stream yields 4, then
        // 0x0203 from 03 02, then 1, then 0x00FFFE05.
        GLLib.openStream(4);
        assertEquals(4, GLLib.nextByte());
        assertEquals(0x0203, GLLib.nextShort());
        assertEquals(1, GLLib.nextByte());
        assertEquals(0xFFFE05, GLLib.nextInt());
        GLLib.closePack();
    }

    @Test
    public void recordSavedThenLoadedAndNullWhenAbsent() {
        // Nothing is stored under this name yet. The second save replaces the first rather than
        // adding to it.
        assertNull(GLLib.readRecord("GLLibTestRecord", ""));
        GLLib.saveRecord("GLLibTestRecord", new byte[] {1, 2, 3});
        GLLib.saveRecord("GLLibTestRecord", new byte[] {4, 5});
        assertArrayEquals(new byte[] {4, 5}, GLLib.loadRecord("GLLibTestRecord", ""));
    }

    @Test
    public void clipRectNarrowsTheClipToTheIntersection() {
        s g = RasterImage.create(100, 100).getGraphics();
        // The clip runs 10..60 on both axes. Cutting it by x 30..80 and y 0..40 leaves 30..60 by
        // 10..40, which is 30,10 with size 30x30.
        GLLib.setClip(g, 10, 10, 50, 50, true);
        GLLib.clipRect(g, 30, 0, 50, 40, true);
        assertEquals(30, GLLib.getClipX(g, true));
        assertEquals(10, GLLib.getClipY(g, true));
        assertEquals(30, GLLib.getClipWidth(g, true));
        assertEquals(30, GLLib.getClipHeight(g, true));

        // Rectangles that touch only at 10,10 count as intersecting. A start at 11 leaves a gap
        // and does not.
        assertTrue(GLLib.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {10, 10, 20, 20}));
        assertFalse(GLLib.rectsIntersect(new int[] {0, 0, 10, 10}, new int[] {11, 0, 20, 10}));
    }

    @Test
    public void fixedPointSineAngleAndSquareRoot() {
        // A full turn is 256 (128 is half a turn, -64 wraps to 192), and the results are scaled by
        // 256. So sin(32), an eighth of a turn, is 181, about 256·0.7071.
        assertEquals(0, GLLib.sin(0));
        assertEquals(181, GLLib.sin(32));
        assertEquals(256, GLLib.sin(GLLib.quarterTurn));
        assertEquals(0, GLLib.sin(128));
        assertEquals(-256, GLLib.sin(192));
        assertEquals(-256, GLLib.sin(-64));
        assertEquals(0, GLLib.w(5, 0));
        assertEquals(64, GLLib.w(0, 5));
        assertEquals(128, GLLib.w(-5, 0));
        assertEquals(224, GLLib.w(5, -5));

        // The square root truncates: 24 gives 4. The largest int gives 46340, since 46341² is past
        // the int range.
        assertEquals(0, GLLib.sqrt(0));
        assertEquals(4, GLLib.sqrt(24));
        assertEquals(5, GLLib.sqrt(25));
        assertEquals(46340, GLLib.sqrt(Integer.MAX_VALUE));
        assertEquals(5, GLLib.distance(3, -4, 30));
    }

    @Test
    public void numbersAreGroupedWithTheLanguagesSeparator() {
        // 999 is not grouped. With a second argument of 0 the groups are split by commas, with 1
        // by periods, and with 2 by the given string. The sign stays in front, and
        // Integer.MIN_VALUE is formatted without overflow.
        assertEquals("999", GLLib.formatNumber(999, 0, "\u00a0"));
        assertEquals("1,000", GLLib.formatNumber(1000, 0, "\u00a0"));
        assertEquals("1\u00a0234\u00a0567", GLLib.formatNumber(1234567, 2, "\u00a0"));
        assertEquals("-12.345", GLLib.formatGrouped(-12345, 1, "\u00a0"));
        assertEquals("-2,147,483,648", GLLib.formatAmount(Integer.MIN_VALUE, 0, " "));
    }

    @Test
    public void littleEndianRoundTrips() {
        // The buffer holds 1+2+4+8 = 15 bytes. Each write returns the next offset, so the int
        // starts at 3 and the long at 7. b[3] being 0x78 shows the low byte comes first, and
        // readByte gives 255 for -1.
        byte[] b = new byte[15];
        int at = GLLib.writeByte(b, 0, (byte) -1);
        at = GLLib.writeShort(b, at, (short) -2);
        at = GLLib.writeInt(b, at, 0x12345678);
        assertEquals(7, at);
        assertEquals(15, GLLib.writeLong(b, at, -3L));
        assertEquals(0x78, b[3]);
        assertEquals(255, GLLib.readByte(b, 0));
        assertEquals(-2, GLLib.readShort(b, 1));
        assertEquals(0x12345678, GLLib.readInt(b, 3));
        assertEquals(-3L, GLLib.readLong(b, 7));
    }

    /**
     * runFrame counts its calls, keeps the graphics it was given, and paints a red 10x10 square at
     * the origin.
     */
    static class Frames extends GLLib {
        int frames;
        s seen;

        Frames(Object midlet, Object display) {
            super(midlet, display);
        }

        @Override
        public void runFrame() {
            frames++;
            seen = graphics;
            graphics.setColor(0xFF0000);
            fillRect(graphics, 0, 0, 10, 10, true);
        }
    }

    @Test
    public void aFrameOfTheLoopRunsRunFrameWithALiveGraphics() {
        MIDlet midlet = new MIDlet() {
            @Override
            public void cH() {
            }
        };
        o display = o.b(midlet);
        Frames game = new Frames(midlet, display);
        // startGame is called twice, yet the test expects exactly one frame once the looper idles.
        game.startGame();
        game.startGame();
        // The activity becomes visible only after the loop is started. Showing the display and
        // idling the looper then run the frame.
        activity.visible();
        display.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, game.frames);
        assertTrue(game.seen != null && game.seen == GLLib.mainGraphics);
        // The game view is the content frame's first child. Drawing it into a bitmap shows the
        // square as opaque red at 5,5.
        View view = ((ViewGroup) c.aim.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shot = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        assertEquals(0xFFFF0000, shot.getPixel(5, 5));
        // The display is hidden so that no further frames are run.
        display.hide();
    }
}
