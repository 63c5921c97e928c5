package com.brinofen.msdk.util;

public class CryptoUtils {

    public static byte[] encrypt(int key, String src) {
        byte[] result;
        if (StringUtils.isBlank(src)) {
            result = null;
        } else {
            //得到编码
            byte mask = (byte) (key & 0xff);

            byte[] b1 = src.getBytes();
            result = new byte[b1.length];

            //异或
            result[0] = (byte) (b1[0] ^ mask);
            for (int i = 1; i < b1.length; i++) {
                result[i] = (byte) (b1[i] ^ mask);

                mask = b1[mask % i];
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

            byte[] b1 = new byte[src.length];

            b1[0] = (byte) (src[0] ^ mask);
            for (int i = 1; i < src.length; i++) {
                b1[i] = (byte) (src[i] ^ mask);

                mask = b1[mask % i];
            }
            result = new String(b1);
        }
        return result;
    }

}
