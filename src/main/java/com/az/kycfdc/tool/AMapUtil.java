package com.az.kycfdc.tool;

/** Walking time and distance as the map shows them. */
public class AMapUtil {

    /** 45 → "45秒", 330 → "6分钟", 4000 → "1小时7分钟" (minutes rounded up). */
    public static String getFriendlyTime(int seconds) {
        if (seconds < 60) {
            return seconds + "秒";
        }
        int minutes = (seconds + 59) / 60;
        if (minutes < 60) {
            return minutes + "分钟";
        }
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    /** 850 → "850米", 1234 → "1.2公里", 12500 → "13公里". */
    public static String getFriendlyLength(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        if (meters < 10000) {
            return Math.round(meters / 100.0) / 10.0 + "公里";
        }
        return Math.round(meters / 1000.0) + "公里";
    }
}
