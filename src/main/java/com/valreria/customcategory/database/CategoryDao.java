/*
 * Caches category lists in a local SQLite table and reads them back as Category objects through
 * CategoryDbHelper. open must run before loadCategories, saveCategories or close, because each of
 * them uses the database handle that open assigns. saveCategories replaces the whole table, and
 * loadCategories returns rows sorted by their order column.
 */
package com.valreria.customcategory.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valreria.customcategory.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryDao {

    CategoryDbHelper dbHelper;
    /**
     * Null until open is called, and shared by every query and write below.
     */
    SQLiteDatabase database;

    public CategoryDao(Context context) {
        dbHelper = new CategoryDbHelper(context);
    }

    // open
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    // close
    public void close() {
        database.close();
    }

    // loadCategories
    public List<Category> loadCategories(String whereClause) {
        // The order of these columns fixes the cursor indexes read below, so index 0 is id_cat and
        // index 8 is order_. Reordering one without the other mixes up fields.
        String[] column = new String[]{Category.COL_id_cat, Category.COL_name,
                Category.COL_slug, Category.COL_parent, Category.COL_description, Category.COL_display,
                Category.COL_image, Category.COL_count, Category.COL_order};

        List<Category> categories = new ArrayList<Category>();
        // A null whereClause selects every row. Rows come back in ascending order of the order_
        // column.
        Cursor cursor = database.query(Category.TABLE_NAME, column, whereClause, null,
                null, null, Category.COL_order);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            categories.add(new Category(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2),
                    cursor.getInt(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6),
                    cursor.getInt(7),
                    cursor.getInt(8)
            ));
            cursor.moveToNext();
        }
        cursor.close();
        return categories;
    }

    // save Categories
    public void saveCategories(List<Category> itemlist) {
        // An empty where clause deletes every row, so afterwards the table holds only the given
        // list's rows. id_ is not in the ContentValues, so SQLite assigns it on each insert.
        database.delete(Category.TABLE_NAME, "", null);
        for (Category cat : itemlist) {
            database.insert(Category.TABLE_NAME, null, Category.toContentValues(cat));
        }
    }


}
