package icecube.daq.domhub.util;

import java.nio.ByteBuffer;

/**
 * Big-endian unsigned reads and writes on a <code>ByteBuffer</code>, for the
 * DOM message fields. Methods taking an index do not move the position; the
 * others write at the position and advance it. Writes store the low bits of
 * the value.
 */
public final class Unsigned {

    private Unsigned() {
    }

    /** Unsigned byte at index, 0..255. */
    public static short getUnsignedByte(ByteBuffer bb, int index) {
        // The mask undoes sign extension, so byte -1 reads as 255.
        return (short) (bb.get(index) & 0xff);
    }

    /** Unsigned big-endian short at index, 0..65535. */
    public static int getUnsignedShort(ByteBuffer bb, int index) {
        return ((bb.get(index) & 0xff) << 8) | (bb.get(index + 1) & 0xff);
    }

    /** Unsigned big-endian int at index, 0..2^32-1. */
    public static long getUnsignedInt(ByteBuffer bb, int index) {
        // Cast to long before shifting; in int arithmetic a top bit of 1 would come out negative.
        return ((long) getUnsignedShort(bb, index) << 16) | getUnsignedShort(bb, index + 2);
    }

    public static void putUnsignedByte(ByteBuffer bb, int index, int value) {
        bb.put(index, (byte) value);
    }

    public static void putUnsignedShort(ByteBuffer bb, int index, int value) {
        bb.put(index, (byte) (value >>> 8));
        bb.put(index + 1, (byte) value);
    }

    public static void putUnsignedShort(ByteBuffer bb, int value) {
        putUnsignedShort(bb, bb.position(), value);
        // The index write leaves the position alone, so it is moved past the two bytes here.
        bb.position(bb.position() + 2);
    }

    public static void putUnsignedInt(ByteBuffer bb, long value) {
        // High half first for big-endian order; each call advances the position by two.
        putUnsignedShort(bb, (int) (value >>> 16));
        putUnsignedShort(bb, (int) value);
    }
}
