// Stand-in for the OneSignal SDK, which is not served here: only the members this app calls.
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType { Opened, ActionTaken }

    public ActionType type;
    public String actionID;
}
