/*
 * Stand-in for Google Play services' ConnectionResult, which no registry serves. Written from the
 * app's onConnectionFailed handlers: an error code and message, and the resolution screen to start
 * when there is one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

    private int mErrorCode;
    private String mErrorMessage;
    private PendingIntent mResolution;

    public ConnectionResult(int errorCode, String errorMessage, PendingIntent resolution) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    // Start the resolution screen, its result comes back to the activity's onActivityResult
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
