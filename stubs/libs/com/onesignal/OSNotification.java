// Stand-in for the OneSignal SDK, which is not served here: only the members this app calls.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload = new OSNotificationPayload();
}
