package com.draderia.makemp3cut;

import android.content.Context;
import android.support.e.a;
import android.support.e.b;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.bs;
import com.draderia.makemp3cut.util.AppConfigProvider;
import com.draderia.makemp3cut.notification.NotificationHandler;

import io.realm.f;

public class MyApplication extends b {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs only after super.attachBaseContext, because the base context is not set on this
        // instance before that call.
        a.a(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        f.a(this);
        MobileAds.initialize(this, getString(R.string.ads_app_id));
        FirebaseAnalytics.getInstance(this);
        // Called for its side effect of creating the Ringroid directory at startup; the returned
        // File is discarded.
        AppConfigProvider.getAppDirectory();

        bs.b(this).a(bs.n.Notification).a(true).a(new NotificationHandler(this)).a();
    }
}
