// Stand-in for play-services-gcm, which is not served here: only the member this app calls.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
