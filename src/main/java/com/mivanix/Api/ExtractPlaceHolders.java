package com.mivanix.Api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valreria.setting.api.RequestBuilder;

/**
 * Takes the site address and the module flags from the manifest meta-data "placeholder" and
 * "module_json" (and the push registry's address from "push_registry") when the application has them, in the encoded form BaseApplication holds; without
 * them BaseApplication's values stay.
 */
public class ExtractPlaceHolders {

    public ExtractPlaceHolders(Context context) {
        try {
            // metaData is null when the application declares no meta-data, and then nothing
            // changes.
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // getString with a default keeps the current value when the key is missing, holds
                // null or holds something other than a string.
                BaseApplication.placeholderString = metaData.getString("placeholder", BaseApplication.placeholderString);
                BaseApplication.moduleJsonString = metaData.getString("module_json", BaseApplication.moduleJsonString);
                RequestBuilder.pushRegistryUrl = metaData.getString("push_registry", RequestBuilder.pushRegistryUrl);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is only logged, and all three values stay as they were.
            e.printStackTrace();
        }
    }
}
