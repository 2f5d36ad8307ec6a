/*
 * Reads and replaces rows of the states table in the database file that StatesDbInstaller
 * prepares. open must be called first: it installs the file if needed, then opens it read-write.
 * Every query and write uses that handle until close.
 */
package com.valreria.setting.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StatesStore {

    SQLiteDatabase database;
    StatesDbInstaller installer;

    public StatesStore(Context context){
        installer = new StatesDbInstaller(context);
    }

    public void open() {
        try {
            installer.installDb();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is built from the installer's static fields, which are valid only because
        // installDb ran just above.
        database = SQLiteDatabase.openDatabase(installer.dbPath + installer.dbName, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        database.close();
    }

    /**
     * selectQuery is a WHERE clause without the keyword and is passed straight to query, so null
     * returns every row. Column 0 becomes the id and column 1 the name, both read as strings.
     */
    public List<StateItem> getStates(String selectQuery) {
        String[] colName = new String[]{"id", "name"};
        List<StateItem> list = new ArrayList<>();
        Cursor res = database.query("states", colName, selectQuery, null, null, null, null);
        res.moveToFirst();
        while ( ! res.isAfterLast()) {
            Log.i("Place","DATA");
            list.add(new StateItem(
                    res.getString(0),
                    res.getString(1)
            ));
            res.moveToNext();
        }
        res.close();
        return list;
    }


    /**
     * The empty where clause deletes every row of states. Each item is then inserted in list order
     * through StateItem.toContentValues, with no transaction around the two steps.
     */
    public void saveStates(List<StateItem> cats) {
        database.delete("states", "", null);
        for (StateItem item : cats){
            database.insert("states", null, StateItem.toContentValues(item));
        }
    }

    /**
     * Runs the same query as getStates but keeps only column 1, the name.
     */
    public List<String> getStateNames(String selectQuery) {
        String[] colName = new String[]{"id", "name"};
        List<String> list = new ArrayList<>();
        Cursor res = database.query("states", colName, selectQuery, null, null, null, null);
        res.moveToFirst();
        while ( ! res.isAfterLast()) {
            Log.i("Place","DATA");
            list.add(res.getString(1));
            res.moveToNext();
        }
        res.close();
        return list;
    }
}
