package com.valreria.setting.database;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One province of the states table: id is the code the shop stores (e.g. THR), name its title.
 */
public class StateItem {
    /**
     * id is kept as text, e.g. THR, not as a number.
     */
    private String id, name;

    public StateItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The keys "id" and "name" are the column names of the states table.
     */
    public static ContentValues toContentValues(StateItem item) {
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("name", item.getName());
        return values;
    }

    /**
     * Reads the "states" array of the settings JSON: [{id, name}]. A JSON error keeps the states
     * read so far.
     */
    public static List<StateItem> parseStates(String settings) {
        List<StateItem> states = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(settings).getJSONArray("states");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                // A state lacking id or name stops reading at that state.
                states.add(new StateItem(o.getString("id"), o.getString("name")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return states;
    }
}
