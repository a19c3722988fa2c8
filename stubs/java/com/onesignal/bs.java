package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the OneSignal push service's entry point (a push service, not rebuilt). The app
 * starts it with bs.b(context).a(display).a(flag).a(handler).a(); it keeps the opened-handler it is
 * given, and the host hands it an opened notification through openNotification.
 */
public class bs {

    /** How a notification shows while the app is in front. */
    public enum n {
        Notification
    }

    /** Receives the additional data of a notification that the user opened. */
    public interface OpenedHandler {
        void notificationOpened(JSONObject additionalData);
    }

    private static OpenedHandler openedHandler;

    public static Builder b(Context context) {
        return new Builder();
    }

    /**
     * What the device does when the user opens a notification: hands its data to the handler.
     */
    public static void openNotification(JSONObject additionalData) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(additionalData);
        }
    }

    public static class Builder {
        private OpenedHandler handler;

        public Builder a(n display) {
            return this;
        }

        public Builder a(boolean flag) {
            return this;
        }

        public Builder a(OpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Starts the service with the handler. */
        public void a() {
            openedHandler = handler;
        }
    }
}
