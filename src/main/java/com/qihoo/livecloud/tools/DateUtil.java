package com.qihoo.livecloud.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Today in the given pattern, for example "yyyyMMdd" gives "20261212".
     */
    public static String getCurrentDate(String pattern) {
        // Locale.US keeps the digits ASCII whatever the device locale. The date is in the device's
        // time zone.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
