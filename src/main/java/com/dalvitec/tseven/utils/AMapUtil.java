/*
 * Turns integer seconds and metres into compact Chinese labels; callers truncate the route values
 * to int first.
 */
package com.dalvitec.tseven.utils;

/**
 * 路线的时间、距离显示
 */
public class AMapUtil {

    /**
     * Leftover seconds are dropped once minutes show: 3725 gives 1小时2分钟, 125 gives 2分钟 and 45
     * gives 45秒.
     */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            return second / 3600 + "小时" + (second % 3600) / 60 + "分钟";
        }
        if (second >= 60) {
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    /**
     * From 1000 m up the label shows kilometres to one decimal, so 1500 gives 1.5公里; below that it
     * shows whole metres, so 850 gives 850米.
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter >= 1000) {
            return String.format(java.util.Locale.CHINA, "%.1f公里", lenMeter / 1000.0);
        }
        return lenMeter + "米";
    }
}
