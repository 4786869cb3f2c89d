/*
 * Stand-in for the outside camera SDK's string helpers, written for this project.
 */
package com.yixia.camera.util;

public class StringUtils {

    /** 为 null 或空 */
    public static boolean b(String s) {
        return s == null || s.length() == 0;
    }

    /** 不为 null 且去空白后不为空 */
    public static boolean c(String s) {
        return s != null && s.trim().length() > 0;
    }
}
