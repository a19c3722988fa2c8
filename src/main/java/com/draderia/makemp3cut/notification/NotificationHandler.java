package com.draderia.makemp3cut.notification;

import android.content.Context;
import android.content.Intent;

import com.draderia.makemp3cut.ui.activity.HomeActivity;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

/**
 * Opens the home screen when the user opens a push notification. A "keyword" in the
 * notification's data goes along as kRingOnlineKeyword, which HomeActivity turns into a search.
 */
public class NotificationHandler implements OneSignal.NotificationOpenedHandler {

    private final Context context;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject additionalData = result.notification.payload.additionalData;
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String keyword = additionalData == null ? "" : additionalData.optString("keyword");
        if (!keyword.isEmpty()) {
            intent.putExtra("kRingOnlineKeyword", keyword);
        }
        context.startActivity(intent);
    }
}
