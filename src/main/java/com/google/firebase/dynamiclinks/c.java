package com.google.firebase.dynamiclinks;

import android.os.Bundle;

import com.google.android.gms.common.internal.ShowFirstParty;
import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zztn;

/**
 * Wraps link data that may be absent.
 */
public class c {

    // Wrapped link data; null when there is no link.
    private final zztn a;

    @VisibleForTesting
    public c(zztn linkData) {
        if (linkData == null) {
            this.a = null;
        } else {
            // A click timestamp of 0 counts as unset and is replaced with the current time, so
            // later reads see a non-zero value.
            if (linkData.getClickTimestamp() == 0) {
                linkData
                        .zzax(DefaultClock.getInstance().currentTimeMillis());
            }
            this.a = linkData;
        }
    }


    /**
     * Returns the {@link Bundle} of the wrapped link data, or an empty Bundle when there is no link data.
     *
     * @return A {@link Bundle} object
     */
    @ShowFirstParty
    public final Bundle a() {
        // With no link data, callers get an empty Bundle instead of null.
        if (a == null) {
            return new Bundle();
        }
        return a.zzub();
    }
}
