/*
 * Formats a millisecond timestamp as a 14-digit date-time string in the default time zone, e.g. 0
 * with the device at UTC gives 19700101000000.
 */
package com.dalvitec.tseven.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String getTimeyyyyMMddHHmmss(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(time));
    }
}
