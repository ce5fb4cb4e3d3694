package com.lordero.bus.utils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 判断字符串是否为空(null 或 长度为0)
     */
    public static boolean isEmpty(String str) {
        // A string of only whitespace is not empty here.
        return str == null || str.length() == 0;
    }

    /**
     * 格式化字符串: null 返回空串, 否则原样返回
     */
    public static String getStrFormat(String str) {
        return str == null ? "" : str;
    }
}
