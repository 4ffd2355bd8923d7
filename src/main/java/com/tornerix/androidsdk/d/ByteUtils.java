package com.tornerix.androidsdk.d;

import java.nio.charset.Charset;

final class ByteUtils {

    public static final Charset utf8 = Charset.forName("UTF-8");

    /** Reverses the endianness of the specified 32-bit int. */
    static public int swapIntBytes(int i) {
        // Example: 0x11223344 becomes 0x44332211. The unsigned shifts keep the top byte from
        // sign-extending.
        return ((i & 0xff) << 24)
                | ((i & 0xff00) << 8)
                | ((i & 0xff0000) >>> 8)
                | ((i & 0xff000000) >>> 24);
    }

    /** Reverses the endianness of the specified 16-bit unsigned short. */
    static public short swapShortBytes(short s) {
        int ushort = s & 0xffff;
        return (short) (((ushort & 0x00ff) << 8) | ((ushort & 0xff00) >>> 8));
    }

    static public void checkBounds(long size, long offset, long byteCount) {
        // ORing offset and byteCount is negative if either one is. Comparing size - offset against
        // byteCount avoids the overflow that offset + byteCount could cause.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    static public void sneakyThrow(Throwable throwable) {
        // Fixing T to Error, which is unchecked, lets any throwable escape without a throws
        // clause.
        ByteUtils.<Error>sneakyThrow2(throwable);
    }

    static private <T extends Throwable> void sneakyThrow2(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Returns true if the bytes at {@code [aOffset..aOffset+len)} in {@code a} equal {@code [bOffset..bOffset+len)} in
     * {@code b}.
     */
    static public boolean rangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int len) {
        for (int i = 0; i < len; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
}
