// Stand-in for the OneSignal SDK, which is not served here: only the members this app calls.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
