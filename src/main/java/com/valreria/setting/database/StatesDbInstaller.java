/*
 * Makes sure a prebuilt SQLite file named by dbName exists in the app's data folder, and copies it
 * from the assets when it cannot be opened there. installDb first calls dbExists, which also sets
 * the static dbPath as a side effect, and only then calls copyFromAssets, which writes to dbPath +
 * dbName. Because of this, dbPath stays null until installDb has run, and StatesStore reads both
 * static fields after calling it.
 */
package com.valreria.setting.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatesDbInstaller {

    public static String dbName = "states.db";
    Context context;
    public static String dbPath;

    public StatesDbInstaller(Context context) {
        this.context = context;
    }

    public void installDb() throws IOException {
        boolean bExist = dbExists();
        if (bExist) {
            Log.i("Place db","db EXIST");
        } else {
            try {
                copyFromAssets();
            } catch (IOException e) {
                Log.i("Place db","db ERROR COPY EXIST");
                // The IOException is turned into an Error, so it passes through callers' catch
                // blocks for IOException, such as the one in StatesStore.open.
                throw new Error("Error copying database");
            }
        }

    }

    /**
     * The database counts as present only if SQLite can open it read-write. Any SQLiteException
     * counts as absent, and a successful probe handle is closed at once.
     */
    private boolean dbExists() {
        SQLiteDatabase checkDB = null;
        try {
            dbPath = "/data/data/" +
                    context.getApplicationContext().getPackageName() + "/";
            final String path = dbPath + dbName;
            checkDB = SQLiteDatabase.openDatabase(path, null,
                    SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    private void copyFromAssets() throws IOException {
        InputStream assestDB = context.getAssets().open(dbName);
        final String path = dbPath + dbName;
        OutputStream appDB = new FileOutputStream(path);

        byte[] buffer = new byte[1024];
        int length;

        // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to 1024
        // bytes is written as soon as it is read.
        while ((length = assestDB.read(buffer)) > 0) {
            appDB.write(buffer, 0, length);
        }

        appDB.flush();
        appDB.close();
        assestDB.close();
        Log.i("Place","Copy Succ!!!");
    }

}
