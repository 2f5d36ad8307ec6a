/*
 * Stores past search texts in a one-table SQLite database, with one row per distinct text. Recency
 * comes from rowid order, because a replaced row is reinserted with a new rowid.
 */
package com.mivanix.searchview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Past searches in their own database, newest first; searching a word again moves it to the top. */
public class SearchHistory extends SQLiteOpenHelper {

    public SearchHistory(Context context) {
        super(context, "search_history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The text itself is the primary key, so the same text is never stored twice.
        db.execSQL("CREATE TABLE history (text TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addItem(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put("text", item.getText());
        // For a repeated text, REPLACE deletes the old row and inserts a new one, which gets a
        // higher rowid and so sorts first in getItems.
        getWritableDatabase().insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<SearchItem> getItems() {
        List<SearchItem> items = new ArrayList<>();
        // Returns the newest first, and an empty table gives an empty list. The list is a new
        // ArrayList, so callers may append to it.
        Cursor cursor = getReadableDatabase().query("history", new String[]{"text"}, null, null, null, null, "rowid DESC");
        while (cursor.moveToNext()) items.add(new SearchItem(cursor.getString(0)));
        cursor.close();
        return items;
    }
}
