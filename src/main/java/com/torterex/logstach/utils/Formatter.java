/*
 * Turns a Calendar's instant into text for log file names, dates and times using four
 * SimpleDateFormat instances built once in a static block. SimpleDateFormat is not thread-safe, so
 * each method locks only the formatter it uses.
 */
package com.torterex.logstach.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Formatter {

    /**
     * Only the calendar's instant is used, so every output follows the formatter's own default
     * time zone, not the calendar's zone.
     */
    private static final SimpleDateFormat formatFileNameD;
    private static final SimpleDateFormat formatFileNameDT;
    private static final SimpleDateFormat formatDate;
    private static final SimpleDateFormat formatTime;

    static {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        formatFileNameD = new SimpleDateFormat("yyyyMMdd", symbols);
        formatFileNameDT = new SimpleDateFormat("yyyyMMdd_HHmm", symbols);

        formatDate = new SimpleDateFormat("dd/MM/yyyy", symbols);
        formatTime = new SimpleDateFormat("HH:mm:ss:SSS", symbols);
    }

    /**
     * With time set, the underscore, hours and minutes are appended to the yyyyMMdd stamp.
     */
    public static String fileName(boolean time, Calendar calendar) {
        if (time) {
            synchronized (formatFileNameDT) {
                return formatFileNameDT.format(calendar.getTime());
            }
        } else {
            synchronized (formatFileNameD) {
                return formatFileNameD.format(calendar.getTime());
            }
        }
    }

    public static String date(Calendar calendar) {

        synchronized (formatDate) {
            return formatDate.format(calendar.getTime());
        }
    }

    /**
     * Output has milliseconds as three digits after a colon, not a dot.
     */
    public static String time(Calendar calendar) {

        synchronized (formatTime) {
            return formatTime.format(calendar.getTime());
        }
    }
}
