/*
 * Computes the MD5 digest of a byte array and renders it as lowercase hex. Any exception during
 * hashing yields null.
 */
package com.lordero.bus.utils;

import java.security.MessageDigest;

/**
 * MD5摘要工具(微信支付签名用)
 */
public class MD5 {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 计算字节数组的MD5, 返回32位小写十六进制字符串; 失败返回null
     */
    public static String getMessageDigest(byte[] buffer) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buffer);
            byte[] md = digest.digest();
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                // Each byte becomes two characters, high nibble first; masking after the shift
                // keeps negative bytes in range, e.g. byte 0xA5 gives 'a' then '5', so a 16-byte
                // digest gives 32 characters.
                str[k++] = HEX_DIGITS[(b >>> 4) & 0x0f];
                str[k++] = HEX_DIGITS[b & 0x0f];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
