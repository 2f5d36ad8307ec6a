/*
 * Converts a Gregorian date, read in the device's time zone, to a Persian year, month and day by
 * day-counting arithmetic. It formats that as a zero-padded year/month/day, optionally followed by
 * 24-hour time. Both formatters pass Locale.US so the digits stay ASCII whatever the default
 * locale.
 */
package com.valreria.setting.api;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows dates in the Persian (solar) calendar, e.g. 2024-03-20 as 1403/01/01.
 */
public class DateFormatter {

    public static String format(Date date) {
        int[] j = toPersian(date);
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    public static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.format(Locale.US, "%s %02d:%02d", format(date),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Counts days from a fixed epoch, then takes off 33-year blocks of 12053 days (33 × 365 + 8)
     * and 4-year blocks of 1461 days. For 2024-03-20 the count is 1094997, which gives 90 blocks
     * (jy 1375, rest 10227) and then 7 four-year blocks (jy 1403, rest 0), so month 1, day 1.
     */
    static int[] toPersian(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int gy = calendar.get(Calendar.YEAR), gm = calendar.get(Calendar.MONTH) + 1;
        int[] monthStart = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // Counting leap years up to the next year once March is reached puts this year's 29
        // February into the total.
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + calendar.get(Calendar.DAY_OF_MONTH) + monthStart[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // The first year of each 4-year block has 366 days, so past day 365 one day is taken off
        // before the rest is split into 365-day years.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days each (186 days in all) and the rest 30, so a count of
        // 186 is month 7, day 1.
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return new int[]{jy, jm, jd};
    }
}
