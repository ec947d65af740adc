/*
 * Checks Base32Encoder on bytes taken one char per byte (ISO-8859-1).
 */
package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base32EncoderTest {

    private static String encode(String text) {
        return new String(new Base32Encoder().encode(text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)));
    }

    @Test
    public void encodesWholeGroupsAndPadsEachShortTail() {
        assertEquals("", encode(""));
        assertEquals("D1JPRV3F", encode("hello"));
        // Every 5 bytes give 8 chars, and a shorter tail is padded with = to 8. For hello!, 5
        // bytes give 8 chars, then the 1 byte left gives 2 chars and 6 =.
        assertEquals("D1JPRV3F44======", encode("hello!"));
        assertEquals("C5H66S0=", encode("abcd"));
        assertEquals("C5H66===", encode("abc"));
        assertEquals("C5H0====", encode("ab"));
        assertEquals("ZW======", encode("\u00ff"));
    }
}
