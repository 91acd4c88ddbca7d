/*
 * Turns a JSON report into a 128-bit hex identifier. The report's text is encoded as UTF-8 and
 * hashed in three stages: first whole 16-byte blocks, then the 0–15 leftover bytes, then the byte
 * count. Both 64-bit halves are finished with fmix64, and the public method joins them as hex.
 */
package divi.powerTrims.internal.metrics.core;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 *
 * Utility helpers for producing a MurmurHash3-like hex identifier.
 *
 * This is a small, self-contained implementation.
 */
final class MurmurHash3 {

    /**
     * Long.toHexString drops leading zeros, so the length of the result varies up to 32
     * characters; halves 0x1 and 0xab give "1ab".
     */
    public static String hash(final JsonObject report) {
        final long[] hash = hash(report.toString());
        return Long.toHexString(hash[0]) + Long.toHexString(hash[1]);
    }

    /**
     * Internal murmurhash3-like routine that consumes the input string bytes
     * and returns a 2-long array representing a 128-bit hash.
     *
     * This is an implementation modeled after MurmurHash3.
     */
    private static long[] hash(final String string) {
        final byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        long h1 = 0;
        long h2 = 0;
        final int C1 = (int)0x87c37b91114253d5L;
        final int C2 = (int)0x4cf5ad432745937fL;
        final int C3 = 0x52dce729;
        final int C4 = 0x38495ab5;

        final int R1 = 31;
        final int R2 = 33;
        final int R3 = 27;
        final int R4 = 31;
        final int M = 5;
        // Each pass reads four ints from block i, starting at i << 4 (i * 16); a 37-byte input
        // runs two passes, at offsets 0 and 16, and leaves 5 tail bytes.
        for(int i = 0; i < bytes.length / 16; i++) {
            int k1 = getInt(bytes, i << 4);
            int k2 = getInt(bytes, (i << 4) + 4);
            int k3 = getInt(bytes, (i << 4) + 8);
            int k4 = getInt(bytes, (i << 4) + 12);

            k1 *= C1;
            k2 *= C2;
            k3 *= C3;
            k4 *= C4;

            k1 = Integer.rotateLeft(k1, R1);
            k2 = Integer.rotateLeft(k2, R2);
            k3 = Integer.rotateLeft(k3, R3);
            k4 = Integer.rotateLeft(k4, R4);

            // Each int product is sign-extended to long before it is xored into h1 or h2.
            h1 ^= k1 * C2; h2 ^= k2 * C1;
            h1 ^= k3 * C4; h2 ^= k4 * C3;
            h1 = Long.rotateLeft(h1, R3); h1 += h2; h1 = h1 * M + C3;
            h2 = Long.rotateLeft(h2, R4); h2 += h1; h2 = h2 * M + C4;
        }

        int k1 = 0;
        int k2 = 0;
        int k3 = 0;
        int k4 = 0;
        // i is the number of whole blocks, so i << 4 is where the tail starts; for 37 bytes that
        // is 32.
        int i = bytes.length / 16;

        // The cases have no break, so a tail of n bytes runs every case from n down to 1. With 5
        // bytes, case 5 puts byte 36 into k2 and mixes it, then cases 4 to 1 build k1 from bytes
        // 35 down to 32.
        switch(bytes.length & 15) {
        case 15: k4  = (bytes[(i<<4)+14] & 0xff) << 16;
        case 14: k4 ^= (bytes[(i<<4)+13] & 0xff) << 8;
        case 13: k4 ^= (bytes[(i<<4)+12] & 0xff);
                 k4 *= C2;
                 k4 = Integer.rotateLeft(k4, R2);
                 k4 *= C1;
                 h2 ^= k4;

        case 12: k3  = (bytes[(i<<4)+11] & 0xff) << 24;
        case 11: k3 ^= (bytes[(i<<4)+10] & 0xff) << 16;
        case 10: k3 ^= (bytes[(i<<4)+ 9] & 0xff) << 8;
        case  9: k3 ^= (bytes[(i<<4)+ 8] & 0xff);
                 k3 *= C1;
                 k3 = Integer.rotateLeft(k3, R1);
                 k3 *= C2;
                 h1 ^= k3;

        case  8: k2  = (bytes[(i<<4)+ 7] & 0xff) << 24;
        case  7: k2 ^= (bytes[(i<<4)+ 6] & 0xff) << 16;
        case  6: k2 ^= (bytes[(i<<4)+ 5] & 0xff) << 8;
        case  5: k2 ^= (bytes[(i<<4)+ 4] & 0xff);
                 k2 *= C2;
                 k2 = Integer.rotateLeft(k2, R2);
                 k2 *= C1;
                 h2 ^= k2;

        case  4: k1  = (bytes[(i<<4)+ 3] & 0xff) << 24;
        case  3: k1 ^= (bytes[(i<<4)+ 2] & 0xff) << 16;
        case  2: k1 ^= (bytes[(i<<4)+ 1] & 0xff) << 8;
        case  1: k1 ^= (bytes[(i<<4)   ] & 0xff);
                 k1 *= C1;
                 k1 = Integer.rotateLeft(k1, R1);
                 k1 *= C2;
                 h1 ^= k1;
        }

        h1 ^= bytes.length; h2 ^= bytes.length;

        h1 += h2;
        h2 += h1;

        h1 = fmix64(h1);
        h2 = fmix64(h2);

        h1 += h2;
        h2 += h1;

        return new long[] {h1, h2};
    }

    private static long fmix64(long k) {
        k ^= k >>> 33;
        k *= 0xff51afd7ed558ccdL;
        k ^= k >>> 33;
        k *= 0xc4ceb9fe1a85ec53L;
        k ^= k >>> 33;
        return k;
    }

    /**
     * Reads four bytes little-endian; & 0xff stops negative bytes from sign-extending, and bytes
     * 01 02 03 04 give 0x04030201.
     */
    private static int getInt(final byte[] bytes, final int offset) {
        return (bytes[offset] & 0xff)
            | ((bytes[offset + 1] & 0xff) << 8)
            | ((bytes[offset + 2] & 0xff) << 16)
            | ((bytes[offset + 3] & 0xff) << 24);
    }

}
