/*
 * Creates and versions the SQLite database that stores categories, with a single table whose
 * column names come from the constants in Category.
 */
package com.valreria.customcategory.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valreria.customcategory.model.Category;

public class CategoryDbHelper extends SQLiteOpenHelper {
    private final static String DB_Name = "db_cusomcat";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private final static int DB_Version = 1;

    public CategoryDbHelper(Context context) {
        super(context, DB_Name, null, DB_Version);
    }

    // create
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id_ is a local auto-increment key that loadCategories never reads; the category's own id
        // is kept in id_cat.
        String create_tbl_items = "create table "
                + Category.TABLE_NAME + "( "
                + Category.COL__id + " Integer primary key autoincrement,"
                + Category.COL_id_cat + " Integer,"
                + Category.COL_name + " text,"
                + Category.COL_slug + " text,"
                + Category.COL_parent + " Integer,"
                + Category.COL_description + " text,"
                + Category.COL_display + " text,"
                + Category.COL_image + " text,"
                + Category.COL_count + " text,"
                + Category.COL_order + " Integer);";

        db.execSQL(create_tbl_items);
    }

    // onUpgrade
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table along with every cached row and recreates it empty; no data
        // is carried over.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + Category.TABLE_NAME);
            onCreate(db);
        }
    }


}
