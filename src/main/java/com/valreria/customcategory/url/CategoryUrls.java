/*
 * Builds the category endpoint URL by appending a fixed path and query flag to the app's
 * configured base URL.
 */
package com.valreria.customcategory.url;

import android.content.Context;

import com.valreria.setting.api.RequestBuilder;

public class CategoryUrls {

    public static String buildCategoryUrl(Context context) {
        String base_url = RequestBuilder.getBaseUrl(context)
                + "/valreria/?plugin_category";

        return base_url;
    }
}
