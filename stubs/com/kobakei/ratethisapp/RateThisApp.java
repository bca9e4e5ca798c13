/*
 * Stand-in for the rate-this-app library (com.kobakei.ratethisapp), which no registry here serves.
 * Written from MainActivity's calls: it counts launches in its own preference file and shows the
 * rate dialog once 10 days or 10 launches have passed, until the user rates or opts out.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {

    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    private static final int INSTALL_DAYS = 10;
    private static final int LAUNCH_TIMES = 10;
    private static final long DAY_IN_MILLIS = 1000L * 60 * 60 * 24;

    private static Config sConfig;

    /**
     * String resource ids for the dialog texts.
     */
    public static class Config {

        private int mTitleId;
        private int mMessageId;
        private int mYesButtonId;
        private int mNoButtonId;
        private int mCancelButtonId;

        public Config() {
        }

        public void setTitle(int titleId) {
            mTitleId = titleId;
        }

        public void setMessage(int messageId) {
            mMessageId = messageId;
        }

        public void setYesButtonText(int yesButtonId) {
            mYesButtonId = yesButtonId;
        }

        public void setNoButtonText(int noButtonId) {
            mNoButtonId = noButtonId;
        }

        public void setCancelButtonText(int cancelButtonId) {
            mCancelButtonId = cancelButtonId;
        }
    }

    public static void init(Config config) {
        sConfig = config;
    }

    // Count this launch, and keep the time of the first one
    public static void onCreate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (!pref.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfNeeded(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean(KEY_OPT_OUT, false)) {
            return;
        }
        long days = (System.currentTimeMillis() - pref.getLong(KEY_INSTALL_DATE, System.currentTimeMillis())) / DAY_IN_MILLIS;
        if (days >= INSTALL_DAYS || pref.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES) {
            showRateDialog(context, pref);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences pref) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(sConfig.mTitleId);
        builder.setMessage(sConfig.mMessageId);
        // Yes opens the store page and stops asking
        builder.setPositiveButton(sConfig.mYesButtonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String packageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
            }
        });
        // Later starts the count again, so the dialog comes back after another 10 days or launches
        builder.setNeutralButton(sConfig.mNoButtonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pref.edit()
                        .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                        .putInt(KEY_LAUNCH_TIMES, 0)
                        .apply();
            }
        });
        // No stops asking for good
        builder.setNegativeButton(sConfig.mCancelButtonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pref.edit().putBoolean(KEY_OPT_OUT, true).apply();
            }
        });
        builder.create().show();
    }
}
