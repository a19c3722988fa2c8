package com.onesignal;

/**
 * Stand-in for a OneSignal type (a push service, not rebuilt) that the opened-handler reads.
 */
public class OSNotificationOpenResult {
    public OSNotification notification;
}
