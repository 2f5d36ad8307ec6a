/*
 * Checks Order's date formatting in the Persian calendar and the status labels it takes from app
 * resources. The three Comment cases straddle a Persian new year. They show the year changing and
 * a 30th day in the last month of 1403.
 */
package com.valreria.setting.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderTest {

    @Test
    public void datesShowInThePersianCalendarAndTimesOnTheTwentyFourHourClock() {
        Calendar time = Calendar.getInstance();
        // Calendar.set leaves the milliseconds untouched, but formatting to the minute hides them.
        time.set(2024, Calendar.MARCH, 20, 14, 30, 0);
        // The millisecond form and the string form of the same local moment both give 1403/01/01.
        assertEquals("1403/01/01 14:30", Order.formatDateTime(time.getTimeInMillis()));
        assertEquals("1403/01/01 12:05", Order.formatDateTime("2024-03-20 12:05:00"));
        // formatDate gives the Gregorian date instead of the Persian one.
        assertEquals("2024-03-20", Order.formatDate(time.getTimeInMillis()));
        assertEquals("1402/12/29", new Comment(1, 1, "a", "2024-03-19 10:00:00", "", 0).getFormattedDate());
        assertEquals("1403/12/30", new Comment(1, 1, "a", "2025-03-20 10:00:00", "", 0).getFormattedDate());
        assertEquals("1404/01/01", new Comment(1, 1, "a", "2025-03-21 10:00:00", "", 0).getFormattedDate());
    }

    @Test
    public void statusesHavePersianLabels() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("در انتظار بررسی", Order.getStatusLabel(app, "on-hold"));
        assertEquals("تکمیل شده", Order.getStatusLabel(app, "completed"));
        // An unknown status gives an empty label.
        assertEquals("", Order.getStatusLabel(app, "draft"));
    }
}
