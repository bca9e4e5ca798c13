/*
 * Stand-in for Google Play services' PendingResult, which no registry serves. The local calls
 * finish before they return, so it holds the finished result and hands it over at once, on the
 * calling thread.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
