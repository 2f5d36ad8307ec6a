/*
 * Launches the startup downloads and tells a SyncCallback when the tracked steps are done. The
 * downloads are product categories, blog categories and app settings, plus the registration form
 * and shop hours when those features are enabled. Only the settings and shop-hours requests report
 * to onStepDone; the others just write their results to preferences or databases. catsLoaded and
 * registerFormLoaded start true, and timesLoaded is set directly when shop hours are disabled, so
 * completion waits on settings and, if enabled, shop hours. setCallback must be called before
 * sync, since onStepDone uses the callback without a null check.
 */
package com.mivanix.Api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valreria.module_shoptime.ShopTimeChecker;
import com.valreria.module_submitorder.model.FormField;
import com.valreria.module_submitorder.util.SubmitOrderApi;
import com.valreria.setting.api.UrlFetchTask;
import com.valreria.setting.api.RequestBuilder;
import com.valreria.setting.api.ResponseParser;
import com.valreria.setting.blog.BlogDao;
import com.valreria.setting.config.FeatureFlags;
import com.valreria.setting.database.StateItem;
import com.valreria.setting.database.StatesStore;
import com.valreria.setting.model.Category;
import com.valreria.setting.model.ProductStore;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SyncManager {
    boolean settingsLoaded = false;
    /**
     * Starts true and is never cleared, since syncRegisterForm does not report to onStepDone.
     */
    boolean registerFormLoaded = true;
    /**
     * Starts true; syncCategories does not report either, so category sync never holds back
     * completion.
     */
    boolean catsLoaded = true;
    boolean timesLoaded = false;
    /**
     * Once set, it stays set for the life of this object.
     */
    boolean syncFailed = false;
    SyncCallback callback;

    Context context;
    AppPreferences settingsStore;

    /**
     * String codes; onStepDone switches on int values and does not read these constants.
     */
    public static String SETTINGS_TYPE = "1";
    public static String TIMES_TYPE = "4";
    public static String CATS_TYPE = "3";
    public static String REGISTER_TYPE = "5";
    public static String ERROR_TYPE = "6";

    public SyncManager(Context context) {
        this.context = context;
        this.settingsStore = new AppPreferences(context);
    }

    public void setCallback(SyncCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests are started one after another without waiting for any of them, so their callbacks
     * can arrive in any order.
     */
    public void sync() {
        syncCategories();

        syncLocations();

        syncSettings();

        // FeatureFlags are rebuilt from BaseApplication.moduleJsonString for each check. With
        // profile registration disabled, the stored form is cleared to an empty string.
        if (new FeatureFlags(BaseApplication.moduleJsonString).getProfRegister()) {
            syncRegisterForm();
        } else
            settingsStore.putString2("pref_register_frm", "");
        // With shop hours disabled, timesLoaded is set here instead of by a callback, after the
        // other requests have already been started.
        if (new FeatureFlags(BaseApplication.moduleJsonString).getShopTime()) {
            syncShopTimes();
        } else
            timesLoaded = true;

    }

    /**
     * Type 1 is settings, 2 register form, 3 categories, 4 shop hours and 5 any failure. After the
     * step is marked, completion wins over failure: onComplete fires when all four flags are true,
     * otherwise onError if a failure was seen. Example: shop hours succeed (4) while settings is
     * pending, so nothing is reported; settings then fails (5), settingsLoaded is still false, so
     * onError(null) is called. Because syncFailed is never cleared, a later successful step that
     * still leaves a flag false calls onError again.
     */
    private void onStepDone(int type, int requestId) {
        switch (type) {
            case 1:
                settingsLoaded = true;
                break;
            case 2:
                registerFormLoaded = true;
                break;
            case 3:
                catsLoaded = true;
                break;
            case 4:
                timesLoaded = true;
                break;
            case 5:
                syncFailed = true;
                break;
        }
        if (registerFormLoaded && settingsLoaded && catsLoaded && timesLoaded) {
            // requestId is whatever the finishing step passed: the settings task's id, or 0 when
            // shop hours finish last.
            callback.onComplete(requestId);
        } else if (syncFailed)
            callback.onError(null);
    }

    private void syncCategories() {
        // Marks category sync as running; it is cleared only after a successful save, so a failed
        // request leaves it true.
        settingsStore.putBoolean2("is_sync_cats", true);
        UrlFetchTask task = new UrlFetchTask(context, RequestBuilder.getCategoriesUrl(context));
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(final String result, int requestId) {
                // Parsing and the database write run on a new thread; if parsing throws, the empty
                // list is still passed to saveWooCategories.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<Category> catList = new ArrayList<Category>();
                        try {
                            catList = ResponseParser.parseCategories(context, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ProductStore store = new ProductStore(context);
                        store.open();
                        store.saveWooCategories(catList);
                        store.close();
                        settingsStore.putBoolean2("is_sync_cats", false);
                        // Sent after the store is closed, so receivers of "update_cat" find the
                        // categories already saved.
                        context.sendBroadcast(new Intent("update_cat"));
                    }
                }).start();
            }

            @Override
            public void onError(Exception error, int requestId) {

            }
        });
        task.start();
    }

    private void syncShopTimes() {
        Log.i("Place", "updateTimes");
        // Success and failure both report with requestId 0.
        ShopTimeChecker timer = new ShopTimeChecker(context);
        timer.callback = new ShopTimeChecker.ShopTimeCallback() {
            @Override
            public void onSuccess() {

                onStepDone(4, 0);
            }

            @Override
            public void onError(Exception error) {
                onStepDone(5, 0);
            }
        };
        timer.fetch();
    }

    /**
     * Does not call onStepDone; the result only decides what is stored under pref_register_frm.
     */
    private void syncRegisterForm() {
        UrlFetchTask task = new UrlFetchTask(context, SubmitOrderApi.getRegisterFormUrl(context));
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int requestId) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray filedsJson = json.getJSONArray("register_form");
                    // Parsing the "register_form" array acts as validation: the list is discarded,
                    // and the raw response is stored only if this call and the lookup above do not
                    // throw; otherwise an empty string is stored.
                    FormField.listFromJson(filedsJson);
                    settingsStore.putString2("pref_register_frm", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    settingsStore.putString2("pref_register_frm", "");
                }
            }

            @Override
            public void onError(Exception error, int requestId) {
                settingsStore.putString2("pref_register_frm", "");
            }
        });
        task.start();
    }


    /**
     * Settings is the step whose requestId reaches onComplete. On success the raw JSON is kept
     * under pref_jsonsetting, and the states parsed from it are saved before the step is reported;
     * on failure step 5 is reported with id 0.
     */
    private void syncSettings() {
        // Settings url of the application
        String url = RequestBuilder.getSettingUrl(context);
        UrlFetchTask task = new UrlFetchTask(context, url);
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int requestId) {
                settingsStore.putString2("pref_jsonsetting", result);
                StatesStore store = new StatesStore(context);
                store.open();
                store.saveStates(StateItem.parseStates(result));
                store.close();

                onStepDone(1, requestId);
            }

            @Override
            public void onError(Exception error, int requestId) {
                onStepDone(5, 0);
            }
        });
        task.start();
    }

    /**
     * Downloads blog post categories into BlogDao; errors are ignored and completion is not
     * reported. Unlike syncCategories, the database write happens directly in the callback rather
     * than on a new thread, and a parse failure saves an empty list.
     */
    private void syncLocations() {
        UrlFetchTask task = new UrlFetchTask(context, RequestBuilder.getPostCategoriesUrl(context));
        task.setCallback(new UrlFetchTask.UrlFetchCallback() {
            @Override
            public void onSuccess(String result, int requestId) {

                List<com.valreria.setting.blog.Category> catList = new ArrayList<com.valreria.setting.blog.Category>();
                try {
                    catList = ResponseParser.parseTerms(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BlogDao store = new BlogDao(context);
                store.open();
                store.saveCategories(catList);
                store.close();
            }

            @Override
            public void onError(Exception error, int requestId) {

            }
        });
        task.start();
    }

    /**
     * onError always receives null from this class.
     */
    public interface SyncCallback {
        public void onComplete(int type);

        public void onError(Exception error);
    }
}
