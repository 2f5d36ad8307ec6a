/*
 * Makes sure the bundled SQLite blog database exists on device storage before BlogDao opens it.
 * ensureDatabase calls checkDatabase, which deletes the file once, guarded by a stored version
 * number, then sets the shared static databasePath and reports whether the file opens read-write.
 * When it does not open, copyDatabase writes the asset of the same name to that path. BlogDao.open
 * then reads databasePath, so ensureDatabase must run first.
 */
package com.valreria.setting.blog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.valreria.setting.pref.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {

    public static String databaseName = "blog.db";
    /**
     * Null until checkDatabase assigns it; copyDatabase and BlogDao.open build their file paths
     * from it.
     */
    public static String databasePath;
    Context context;




    /**
     * @param context DatabaseHelper is used to create instance in BlogDao
     *
     */
    public DatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * ensureDatabase copies the blog database from assets when it cannot be opened
     *
     */
    public void ensureDatabase() throws IOException {

        boolean dbExist = checkDatabase();
        if (!dbExist) {
            try {
                copyDatabase();
            } catch (IOException e) {
                // A copy failure leaves as an unchecked Error, not as the declared IOException.
                throw new Error(e);
            }
        }

    }
    /**
     * checkDatabase is used to check previous blog database
     *
     */
    public boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        AppPreferences pref = new AppPreferences(context);

        long version = pref.getLong2("version_db_post",0);
        // Storing version 1 first means the old file is deleted only once; the failed open below
        // then forces a fresh copy from assets.
        if((int) version < 1){
            pref.putLong2("version_db_post",1);

            //delete old
            databasePath = "/data/data/" + context.getApplicationContext().getPackageName() + "/";
            String dbfile =  databasePath + databaseName;
            File d = new File(dbfile);
            d.delete();

        }




        try {
            databasePath = "/data/data/" + context.getApplicationContext().getPackageName() + "/";
            String myPath = databasePath + databaseName;
            checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            Log.i("hami", "SQLiteException: " + e);
        }

        if (checkDB != null) {
            checkDB.close();
        }

        // True only when the read-write open succeeded; the handle is closed because only the
        // check matters.
        return checkDB != null;
    }

    /**
     * copyDatabase is used to copy blog database
     *
     */
    private void copyDatabase() throws IOException {

        InputStream mInput = context.getAssets().open(databaseName);
        String outFileName = databasePath + databaseName;
        OutputStream mOutput = new FileOutputStream(outFileName, false);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // read returns -1 at end of stream; each pass writes only the bytes just read, at most
        // 1024.
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }

        mOutput.flush();
        mOutput.close();
        mInput.close();

    }
}
