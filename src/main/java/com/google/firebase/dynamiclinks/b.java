package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.internal.measurement.zzts;
import com.google.android.gms.tasks.Task;
import com.google.firebase.b_2;

import java.lang.ref.WeakReference;

import javax.annotation.concurrent.GuardedBy;

/**
 * The entry point of the Dynamic Links API.
 */
public abstract class b {

    /**
     * Cached instance; only a weak reference is kept, so it may be collected between calls.
     */
    @GuardedBy("FirebaseDynamicLinks.class")
    private static WeakReference<b> zzbty;

    /**
     * Returns the cached instance, creating it from {@link b_2#d()} when none is held.
     */
    public static synchronized b getInstance() {
        // A new instance is created when nothing was cached or the cached one was collected, so
        // callers may get different objects over time.
        b links = null;
        if (zzbty != null) {
            links = zzbty.get();
        }

        if (links == null) {
            // Unlike a.a_2, this assumes b_2.d() is non-null.
            links = new zzts(
                    b_2.d().a());
            zzbty = new WeakReference<>(links);
        }

        return links;
    }


    /**
     * Get the Dynamic Link data that is associated with an {@link Intent}.
     */
    public abstract Task<c> getDynamicLink(Intent intent);

    /**
     * Get the Dynamic Link data that is associated with an Uri.
     */
    public abstract Task<c> getDynamicLink(Uri dynamicLinkUri);


    public abstract a.a_2 createDynamicLink();
}
