/*
 * Counts launches in a private preferences file and shows a rate-the-app dialog once the count
 * reaches seven and three days have passed since the first recorded launch. checkAndShowRateDialog
 * updates both stored values on every call, then passes the same preferences to showRateDialog.
 * The dialog's buttons write back to those preferences. Rate now and No, thanks set the stop flag,
 * which ends all later checks. Remind me later resets only the count, so the prompt returns after
 * seven more launches.
 */
package com.dornenex.nightvision;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app once it has been launched often enough over enough days.
 */
public class AppRater {

    private final static int LAUNCHES_UNTIL_PROMPT = 7;
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static String PREFS = "apprater";
    private final static String DONT_SHOW_AGAIN = "dont_show_again";
    private final static String LAUNCH_COUNT = "launch_count";
    private final static String FIRST_LAUNCH = "date_first_launch";

    public static void checkAndShowRateDialog(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        // The stored count plus this call, so the very first call counts as 1.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // A stored 0 means no first launch has been recorded yet, so this call records it; later
        // calls keep that earliest time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // Both values are written before the threshold check, so the launch that shows the dialog
        // is counted too.
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();

        // Three days is 3*24*60*60 = 259,200 s, times 1000L = 259,200,000 ms, computed as long.
        // For example, a tenth launch within the first day shows nothing, but the next launch
        // after day three does.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getString(R.string.app_name))
                .setMessage("If you enjoy " + context.getString(R.string.app_name)
                        + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the store is opened, so the prompt stays off even
                        // if neither intent can be started.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        String id = context.getPackageName();
                        // The market: scheme needs an installed app that handles it; when none
                        // does, the web page for the same package id is opened instead.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first-launch time stays, so after this only the seven-launch
                        // threshold has to be met again.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
