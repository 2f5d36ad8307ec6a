// Stand-in for play-services-iid, which is not served here: only the members this app calls.
// With no push service to ask, a token is made once per sender and scope and kept on the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Never throws, unlike play-services, which throws IOException offline.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope, token = store.getString(key, null);
        if (token == null)
            store.edit().putString(key, token = UUID.randomUUID().toString()).apply();
        return token;
    }
}
