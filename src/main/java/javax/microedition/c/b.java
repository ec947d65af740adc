package javax.microedition.c;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** J2ME's Manager: makes the players. */
public class b {
    /** Whether the players made next stream their sound; Android's players all play from the bytes in memory. */
    public static void Y(boolean stream) {
    }

    /** How many players the game keeps at once; Android sets no such limit. */
    public static void ez(int count) {
    }

    /** createPlayer: a player of the sound in the stream (any format Android plays). */
    public static c l(InputStream in) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            for (int n; (n = in.read(chunk)) > 0; ) {
                bytes.write(chunk, 0, n);
            }
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
        return new c(bytes.toByteArray());
    }
}
