package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push service's entry point (a push service, not rebuilt: the real
 * library needs Google Play services). The app starts it with
 * OneSignal.startInit(context).inFocusDisplaying(display).unsubscribeWhenNotificationsAreDisabled(flag)
 * .setNotificationOpenedHandler(handler).init(); it keeps the opened-handler it is given, and the
 * host hands it an opened notification through openNotification.
 */
public class OneSignal {

    /** How a notification shows while the app is in front. */
    public enum OSInFocusDisplayOption {
        Notification
    }

    /** Receives a notification that the user opened. */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /**
     * What the device does when the user opens a notification: hands it, with its additional
     * data, to the handler.
     */
    public static void openNotification(JSONObject additionalData) {
        if (openedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = new OSNotification();
            result.notification.payload = new OSNotificationPayload();
            result.notification.payload.additionalData = additionalData;
            openedHandler.notificationOpened(result);
        }
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption display) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean flag) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Starts the service with the handler. */
        public void init() {
            openedHandler = handler;
        }
    }
}
