package com.draderia.makemp3cut.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports one analytics event per user action: the event is named after the action type and
 * carries the item's id and name.
 */
public class ActionLogger {

    public static void log(Context context, ActionType type, String id, String name) {
        Bundle params = new Bundle();
        params.putString("item_id", id);
        params.putString("item_name", name);
        FirebaseAnalytics.getInstance(context).logEvent(type.name().toLowerCase(), params);
    }
}
