/*
 * Keeps a remote app config in shared preferences and acts on it. init fetches it over HTTP and
 * stores the raw JSON under APP_CONFIG. loadAppConfig parses that stored string with Gson on each
 * call, and showUpdateDialogIfNeeded compares its version number against the installed version
 * name to offer an app store update. getAppDirectory separately makes sure the app's external
 * storage folder exists.
 */
package com.draderia.makemp3cut.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.google.gson.Gson;
import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.listener.ResponseCallback;
import com.draderia.makemp3cut.model.AppConfig;
import com.draderia.makemp3cut.network.HttpClient;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class AppConfigProvider {

    /**
     * Fetches the config from the server and stores its JSON under APP_CONFIG, where loadAppConfig
     * reads it, then shows the new-version dialog if the config asks for it.
     */
    public static void init(final Context context) {
        HttpClient.get(context, "https://audio-service.example/api/config", null, null, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                AppUtils.getPreferences(context).edit().putString("APP_CONFIG", response).apply();
                showUpdateDialogIfNeeded(context);
            }
        });
    }

    /**
     * Returns null until init has stored a non-blank response; otherwise returns a new AppConfig
     * parsed from the stored JSON.
     */
    public static AppConfig loadAppConfig(final Context context) {
        final String json = AppUtils.getPreferences(context).getString("APP_CONFIG", StringUtils.EMPTY);
        if (StringUtils.isNotBlank(json)) {
            return new Gson().fromJson(json, AppConfig.class);
        }
        return null;
    }

    /**
     * Creates the folder under the external storage root when it is missing and returns the File
     * whether or not mkdirs succeeded.
     */
    public static File getAppDirectory() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator, "Ringroid");
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return mediaStorageDir;
    }

    public static void showUpdateDialogIfNeeded(final Context context) {
        // Any failure, such as a version name that does not parse as a number, skips the dialog
        // without notice.
        try {
            final AppConfig config = AppConfigProvider.loadAppConfig(context);
            if (config != null && config.showDialogUpdateVersion) {
                final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Removes the dots so the version name parses as one integer, e.g. 1.2.3 becomes
                // 123, which is then compared with currentVersion.
                final String versionName = pInfo.versionName.replace("\\.", StringUtils.EMPTY).replace(".", StringUtils.EMPTY);
                if (config.currentVersion > Integer.parseInt(versionName)) {
                    AppUtils.showDialog(context, R.string.dialog_hey, R.string.dialog_new_version, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.openAppStore(context);
                            dialog.dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
