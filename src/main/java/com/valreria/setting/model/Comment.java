/*
 * Holds one comment with its parent comment id and a count, and formats its stored timestamp for
 * display through DateFormatter.
 */
package com.valreria.setting.model;

import com.valreria.setting.api.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Comment {
    public int id;
    public int parentId;
    public String author;
    public String date;
    public String content;
    public int count;
    /**
     * The constructor does not set it, so it stays null until assigned directly.
     */
    public String tag;

    public Comment(int id, int parentId, String author, String date, String content, int count) {
        this.id = id;
        this.parentId = parentId;
        this.author = author;
        this.date = date;
        this.content = content;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getAuthor() {
        return author;
    }


    /**
     * Formats on every call; the raw date string stays unchanged.
     */
    public String getFormattedDate() {
        return formatDate(date);
    }


    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }


    /**
     * @param date pass a date as string to format and return that
     * @return date in desire format as String
     *
     */
    @SuppressWarnings("deprecation")
    public String formatDate(String date){
        // Parses a 24-hour "HH" timestamp; on failure the current time is shown.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date Cdate  = new Date();
        try
        {
            // A null date also throws here and, being caught as Exception, keeps the current time.
            Cdate = formatter.parse(date);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Cdate.getTime());
        return DateFormatter.format(Cdate);
    }



}
