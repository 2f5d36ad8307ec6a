/*
 * Checks that ExtractPlaceHolders leaves the BaseApplication site and module values as they were
 * when the manifest has no meta-data. It also checks that the class copies placeholder and
 * module_json when the meta-data holds them. The static values are saved first and put back at the
 * end because every test in the run shares them.
 */
package com.mivanix.Api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.valreria.setting.api.RequestBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtractPlaceHoldersTest {

    @Test
    public void theManifestMetaDataPointsTheAppAtItsSiteAndModulesAndTheBuiltInValuesStayWithoutIt() {
        Application app = RuntimeEnvironment.getApplication();
        String site = BaseApplication.placeholderString, modules = BaseApplication.moduleJsonString;
        // With no meta-data, constructing the class must change nothing.
        new ExtractPlaceHolders(app);
        assertEquals(site, BaseApplication.placeholderString);
        assertEquals(modules, BaseApplication.moduleJsonString);

        Bundle metaData = new Bundle();
        // The meta-data values are stored encoded by xorTransform; the assertions below show that
        // the static values keep that encoded form rather than the decoded text.
        metaData.putString("placeholder", RequestBuilder.xorTransform("http://127.0.0.1:8080"));
        metaData.putString("module_json", RequestBuilder.xorTransform("{\"woo2app_wallet\":true}"));
        // Robolectric's shadow package manager lets the test set the app's meta-data, which a real
        // manifest would otherwise supply.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        new ExtractPlaceHolders(app);
        assertEquals("http://127.0.0.1:8080", RequestBuilder.xorTransform(BaseApplication.placeholderString));
        assertEquals(RequestBuilder.xorTransform("{\"woo2app_wallet\":true}"), BaseApplication.moduleJsonString);
        BaseApplication.placeholderString = site;
        BaseApplication.moduleJsonString = modules;
    }
}
