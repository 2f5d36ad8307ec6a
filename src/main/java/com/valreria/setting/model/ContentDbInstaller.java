/*
 * Installs the bundled content database and replaces it when the stored version mark is older.
 * installDb probes the file with dbExists, which also sets the static dbPath used by
 * copyFromAssets and by ProductStore. It copies from the assets when the file is missing or when
 * the long version_db_product in preferences is below 3. Each copy first clears the saved buy list
 * in pref_jsonbuy to an empty JSON array, and version 3 is recorded only after the copy succeeds.
 */
package com.valreria.setting.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.valreria.setting.pref.AppPreferences;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentDbInstaller {

    public static String dbName = "content.db";
    Context context;
    public static String dbPath;

    public ContentDbInstaller(Context context) {
        this.context = context;
    }

    public void installDb() throws IOException {
        boolean bExist = dbExists();
        AppPreferences preferences = new AppPreferences(context);
        if (bExist) {
            // Example: a stored value of 2, or the default 0 on a device with no record, triggers
            // a fresh copy. A value of 3 or more keeps the existing file and its data.
            if( preferences.getLong2("version_db_product", 0) < 3 ){
                //reset the saved buy list, since the database is replaced
                preferences.putString2("pref_jsonbuy","[]");
                try {
                    copyFromAssets();
                    preferences.putLong2("version_db_product",3);
                } catch (IOException e) {
                    // Copy failures are wrapped in an Error, so they get past the IOException
                    // catch in ProductStore.open.
                    throw new Error(e);
                }
            }
        } else {
            preferences.putString2("pref_jsonbuy","[]");
            try {
                copyFromAssets();
                preferences.putLong2("version_db_product",3);
            } catch (IOException e) {
                throw new Error(e);
            }
        }
    }


    public boolean dbExists() {
        SQLiteDatabase checkDB = null;
        try {
            dbPath = "/data/data/" +
                    context.getApplicationContext().getPackageName() + "/";
            final String path = dbPath + dbName;
            checkDB = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            // A missing or unreadable file lands here and makes dbExists return false.
            Log.i("hami", "SQLiteException: " + e);
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    private void copyFromAssets() throws IOException {
        InputStream assestDB = context.getAssets().open(dbName);
        final String path = dbPath + dbName;
        // append false truncates the old file, so the asset replaces it completely instead of
        // being added to its end.
        OutputStream appDB = new FileOutputStream(path, false);

        byte[] buffer = new byte[1024];
        int length;

        while ((length = assestDB.read(buffer)) > 0) {
            appDB.write(buffer, 0, length);
        }

        appDB.flush();
        appDB.close();
        assestDB.close();
    }

}
