/*
 * Stand-in for Google Play services' Status, which no registry serves. It says whether the call
 * behind a Result worked.
 */
package com.google.android.gms.common.api;

public class Status {

    private boolean mIsSuccess;

    public Status(boolean isSuccess) {
        mIsSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }
}
