package com.google.firebase.dynamiclinks;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzts;
import com.google.firebase.b_2;

/**
 * Container for the link builder type a_2.
 */
public final class a {

    /**
     * Holds the link parameters for one link being built.
     */
    public static final class a_2 {

        // Base params of the link, with "apiKey" when an app instance is available.
        private final Bundle b;
        // Nested "parameters" bundle of the link.
        private final Bundle c;
        private final zzts a;

        public a_2(zzts client) {
            this.a = client;
            b = new Bundle();

            // When b_2.d() returns null, apiKey is left out and the builder is still created.
            if (b_2.d() != null) {
                b.putString("apiKey", b_2.d().c().a());
            }

            c = new Bundle();
            // The parameters bundle is created and attached here, once per builder.
            b.putBundle("parameters", c);
        }


    }
}
