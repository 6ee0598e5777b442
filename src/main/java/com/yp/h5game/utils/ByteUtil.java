/*
 * Turns bytes into two-hex-digit text through DecryptUtil.byte2hex, and parses such text back pair
 * by pair.
 */
package com.yp.h5game.utils;

/**
 * DecryptUtil 压缩结果的文本形式：每个字节两位十六进制
 */
public class ByteUtil {
    public static String ByteToString(byte[] b) {
        return DecryptUtil.byte2hex(b);
    }

    public static byte[] StringToByte(String s) {
        // An odd-length string drops its last character, since length / 2 rounds down.
        byte[] b = new byte[s.length() / 2];
        for (int n = 0; n < b.length; n++) {
            b[n] = (byte) Integer.parseInt(s.substring(2 * n, 2 * n + 2), 16);
        }
        return b;
    }
}
