/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which no registry serves. Only the
 * error dialog that the app shows when a connection fails with no resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

    // Dialog telling the user which error stopped the connection. The request code is not used,
    // because there is no fix-up screen to start from it.
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Google Play services");
        builder.setMessage("Unable to connect to Google Play services (error " + errorCode + ")");
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
