/*
 * Joins a string array with commas and no spaces.
 */
package com.sybeto.common.utils;

public class ArrayUtils {


    public static String array2String(String[] str){
        if (str == null){
            return "";
        }else {
            int iMax = str.length - 1;
            if (iMax == -1)
                return "";
            StringBuilder b = new StringBuilder();
            // Returns from inside the loop at the last index, so no trailing comma is added, e.g.
            // {"a","b"} gives "a,b"; a null element appears as "null".
            for (int i = 0; ; i++) {
                b.append(str[i]);
                if (i == iMax)
                    return b.toString();
                b.append(",");
            }
        }
    }
}
