/*
 * Offers isMobile, which returns true for every input, null included.
 */
package com.sybeto.yidingdong.util;

public class RegexUtils {


    public static boolean isMobile(String mobile) {
        return true;
    }
}
