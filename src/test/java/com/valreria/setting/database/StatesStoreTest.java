/*
 * Tests StatesStore against the province database, and Address2's lookup of a name by id. setUp
 * deletes any installed copy of the database file before each test. Each test therefore starts
 * from the shipped file, not from what another test saved.
 */
package com.valreria.setting.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.valreria.setting.config.Address2;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** StatesStore on the shipped states.db, which the installer copies to /data/data/<package>/ once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatesStoreTest {
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        File dir = new File("/data/data/" + context.getPackageName());
        dir.mkdirs();
        // With the installed copy gone, the installer copies the shipped file again. Otherwise the
        // two states saved by the other test could remain and break the count of 31.
        new File(dir, StatesDbInstaller.dbName).delete();
    }

    @Test
    public void theShippedProvincesAreFoundByCodeAndName() {
        StatesStore store = new StatesStore(context);
        store.open();
        // An empty selection returns every row: 31 provinces.
        assertEquals(31, store.getStates("").size());
        assertTrue(store.getStateNames("").contains("خراسان رضوی"));
        assertEquals("ESF", store.getStates("name like 'اصفهان'").get(0).getId());
        store.close();
        assertEquals("تهران", Address2.getNameById(context, "THR"));
        // An unknown id gives an empty string, not null.
        assertEquals("", Address2.getNameById(context, "XX"));
    }

    @Test
    public void theStatesOfTheSettingsReplaceTheShippedOnes() {
        StatesStore store = new StatesStore(context);
        store.open();
        // Saving replaces the whole table, so only the two parsed states remain.
        store.saveStates(StateItem.parseStates("{\"states\":[{\"id\":\"QHM\",\"name\":\"قم\"},{\"id\":\"YZD\",\"name\":\"یزد\"}]}"));
        assertEquals(2, store.getStates("").size());
        assertEquals("یزد", store.getStates("id like 'YZD'").get(0).getName());
        store.close();
    }
}
