package com.onesignal;

import org.json.JSONObject;

/**
 * Stand-in for a OneSignal type (a push service, not rebuilt) that the opened-handler reads.
 */
public class OSNotificationPayload {
    public JSONObject additionalData;
}
