/*
 * Static helpers shared by the app's screens. They read the default preferences, show one-button
 * and yes/no dialogs, send the user to the store or to a share chooser, check for a connected
 * network, and filter audio files by a search text. No helper keeps state between calls; each
 * works only through the Context or list passed in.
 */
package com.draderia.makemp3cut.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.draderia.makemp3cut.R;
import com.draderia.makemp3cut.model.AudioFile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AppUtils {

    /**
     * Every Context of the app reaches the same default preference file, so a value written from
     * one screen is read back by another.
     */
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A message with one OK button, which calls okListener.
     */
    public static void showDialog(Context context, int title, int message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show();
    }

    /**
     * Yes calls yesListener; No only closes the dialog.
     */
    public static void showConfirmDialog(Context context, int title, int message, DialogInterface.OnClickListener yesListener) {
        showConfirmDialog(context, title, message, yesListener, null);
    }

    /**
     * Yes calls yesListener and No calls noListener; a null listener only closes the dialog.
     */
    public static void showConfirmDialog(Context context, int title, int message,
                                         DialogInterface.OnClickListener yesListener,
                                         DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_yes, yesListener)
                .setNegativeButton(R.string.dialog_no, noListener)
                .show();
    }

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app is there.
     */
    public static void openAppStore(Context context) {
        String packageName = context.getPackageName();
        // A device with a store app handles the market: URI. Without one, startActivity throws
        // ActivityNotFoundException and the catch retries with the web address; a failure of that
        // second start is not caught here.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void shareApp(Context context, String title, String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        // createChooser wraps the send intent in an ACTION_CHOOSER intent, so a receiver finds the
        // subject and text on the inner intent under EXTRA_INTENT. The title doubles as the
        // chooser's heading.
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null check turns
        // that into false.
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The files whose title, artist or album contains the query, in any case, in their order.
     */
    public static List<AudioFile> filter(String query, List<AudioFile> files) {
        List<AudioFile> result = new ArrayList<>();
        // containsIgnoreCase is false for a null field or a null query, so a null query yields an
        // empty list. An empty query matches any non-null field, so it keeps every file that has
        // one. Example: the query "beat" keeps a file titled "Heartbeat". A new list is returned
        // and files is left unchanged.
        for (AudioFile file : files) {
            if (StringUtils.containsIgnoreCase(file.title, query)
                    || StringUtils.containsIgnoreCase(file.artist, query)
                    || StringUtils.containsIgnoreCase(file.album, query)) {
                result.add(file);
            }
        }
        return result;
    }
}
