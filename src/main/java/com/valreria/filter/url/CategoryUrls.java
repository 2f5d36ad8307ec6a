package com.valreria.filter.url;

import android.content.Context;

import com.valreria.setting.api.RequestBuilder;

/**
 * Endpoint of the filter plugin: the filterable features of a category ("all_product" for all).
 */
public class CategoryUrls {

    public static String buildUrl(Context context, String slug) {
        // The slug is appended without URL encoding, so characters such as & or a space pass into
        // the query as they are.
        return RequestBuilder.getBaseUrl(context) + "/valreria/?plugin_filter&slug=" + slug;
    }
}
