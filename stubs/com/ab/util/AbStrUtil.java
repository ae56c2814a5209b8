/* Stand-in for AndBase's AbStrUtil (not served): only isEmpty. */
package com.ab.util;

public class AbStrUtil {

    /** True for null or text that is blank after trimming. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
