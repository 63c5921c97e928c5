/*
 * Applies a rolling XOR to a string's bytes. The low byte of key masks the first byte, for example
 * key 0x1234 gives mask 0x34. After each byte the mask becomes an earlier plaintext byte chosen by
 * mask % i. decrypt rebuilds the plaintext as it goes, so it reproduces the same mask sequence
 * when given the same key.
 */
package com.brinofen.msdk.util;

public class CryptoUtils {

    public static byte[] encrypt(int key, String src) {
        byte[] result;
        if (StringUtils.isBlank(src)) {
            result = null;
        } else {
            //得到编码
            byte mask = (byte) (key & 0xff);

            // Both sides use the platform default charset, so the bytes round-trip only under the
            // same default.
            byte[] plain = src.getBytes();
            result = new byte[plain.length];

            //异或
            result[0] = (byte) (plain[0] ^ mask);
            for (int i = 1; i < plain.length; i++) {
                result[i] = (byte) (plain[i] ^ mask);

                // Taken from plaintext, which decrypt has already recovered up to index i-1, so
                // the two loops stay in step.
                mask = plain[mask % i];
            }
        }

        return result;
    }

    public static String decrypt(int key, byte[] src) {
        String result;
        if (src == null || src.length <= 0) {
            result = "";
        } else {
            byte mask = (byte) (key & 0xff);

            byte[] plain = new byte[src.length];

            plain[0] = (byte) (src[0] ^ mask);
            for (int i = 1; i < src.length; i++) {
                plain[i] = (byte) (src[i] ^ mask);

                mask = plain[mask % i];
            }
            result = new String(plain);
        }
        return result;
    }

}
