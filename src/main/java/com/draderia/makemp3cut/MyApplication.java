/*
 * Sets up process-wide services when the app starts: attachBaseContext installs multidex before
 * onCreate runs, then onCreate initializes Realm, the Mobile Ads SDK with the app id from
 * resources, Firebase Analytics and OneSignal push handling, whose opened notifications go to
 * NotificationHandler.
 */
package com.draderia.makemp3cut;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.draderia.makemp3cut.util.AppConfigProvider;
import com.draderia.makemp3cut.notification.NotificationHandler;

import io.realm.Realm;

public class MyApplication extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        MobileAds.initialize(this, getString(R.string.ads_app_id));
        FirebaseAnalytics.getInstance(this);
        // Called only for its side effect of creating the app folder on external storage when
        // missing; the returned File is discarded.
        AppConfigProvider.getAppDirectory();

        // Notifications that arrive while the app is in the foreground are shown as regular
        // notifications.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new NotificationHandler(this))
                .init();
    }
}
