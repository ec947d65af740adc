package com.solsatra.android.LATAM.GloftPSHU.S800x480;

/** Memory set aside at the start: blocks of bytes, reserved once. */
final class MemoryPool {
    static byte[][] blocks;

    static void reserve(int count, int size) {
        if (blocks == null) {
            blocks = new byte[count][size];
        }
    }
}
