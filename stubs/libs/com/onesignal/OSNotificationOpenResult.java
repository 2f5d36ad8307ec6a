// Stand-in for the OneSignal SDK, which is not served here: only the members this app calls.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification = new OSNotification();
    public OSNotificationAction action = new OSNotificationAction();
}
