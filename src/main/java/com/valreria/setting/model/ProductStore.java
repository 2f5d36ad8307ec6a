/*
 * Reads and writes products and categories in the content database that ContentDbInstaller
 * prepares. open installs or upgrades the file and opens it read-write, and every other method
 * uses that handle, so open must come first and close comes last. Products are kept as JSON text
 * in column 1 of h_product, while categories are stored as separate columns in h_woocats.
 */
package com.valreria.setting.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductStore {

    SQLiteDatabase database;
    ContentDbInstaller installer;
    Context context;

    public ProductStore(Context context){
        installer = new ContentDbInstaller(context);
        this.context = context;
    }

    public void open() {
        try {
            installer.installDb();
        } catch (IOException e) {
            e.printStackTrace();
        }
        database = SQLiteDatabase.openDatabase(installer.dbPath + installer.dbName, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        database.close();
    }

    /**
     * where is a raw SQL condition appended after WHERE and must not be null. An empty string
     * selects every row; for example, a where of a=1 gives select * from h_product where a=1.
     */
    public List<Product> getProducts(String where) {
        String selectQuery = "";
        if( ! where.equals("")){
            selectQuery = "select * from h_product where " + where;
        }else{
            selectQuery = "select * from h_product";
        }

        List<Product> list = new ArrayList<>();
        Cursor res = database.rawQuery(selectQuery, null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            try {
                // A row whose column 1 is not valid JSON is printed and skipped, so the list can
                // be shorter than the number of rows.
                list.add(Product.fromJson(new JSONObject(res.getString(1))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            res.moveToNext();
        }
        res.close();
        return list;
    }


    /**
     * replace inserts the row, or overwrites the existing row when a unique key conflicts. Errors
     * are printed, not thrown.
     */
    public void saveProduct(Product product) {
        try {
            database.replace("h_product", null,  Product.toContentValues(product));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * All products share one try block, so the first failure stops the loop, and rows already
     * written stay in the table.
     */
    public void saveProducts(List<Product> products) {
        try {
            for (Product product : products){
                database.replace("h_product", null,  Product.toContentValues(product));
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * selectQuery is a WHERE clause without the keyword, and rows come back sorted by id_inc.
     * Columns are read by position in colName order, so colName and the Category constructor
     * arguments must stay aligned.
     */
    public List<Category> getCategories(String selectQuery) {
        String[] colName = new String[]{"id_", "name","slug","parent", "description","display","image","count"};
        List<Category> list = new ArrayList<>();
        Cursor res = database.query("h_woocats", colName, selectQuery, null, null, null, "id_inc");
        res.moveToFirst();
        while ( ! res.isAfterLast()) {
            list.add(new  Category(res.getInt(0),
                    res.getString(1),
                    res.getString(2),
                    res.getInt(3),
                    res.getString(4),
                    res.getString(5),
                    res.getString(6),
                    res.getInt(7)
            ));
            res.moveToNext();
        }
        res.close();
        return list;
    }


    public void saveWooCategories(List<Category> cats) {
        // The empty where clause deletes every category before the new list is inserted, without a
        // transaction.
        database.delete("h_woocats", "", null);
        // One ContentValues object is reused, but every key is set again on each pass, so no value
        // carries over from the previous category.
        ContentValues values = new ContentValues();
        for (int i=0 ; i<cats.size() ; i++){
            values.put("id_",cats.get(i).getId());
            values.put("name",cats.get(i).getName());
            values.put("parent",cats.get(i).getParentId());
            values.put("slug",cats.get(i).getSlug());
            values.put("description",cats.get(i).getDescription());
            values.put("display",cats.get(i).getDisplay());
            values.put("image",cats.get(i).getImageUrl());
            values.put("count",cats.get(i).getCount());
            database.insert("h_woocats", null, values);
        }
    }
}
