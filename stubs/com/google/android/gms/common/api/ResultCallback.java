/*
 * Stand-in for Google Play services' ResultCallback, which no registry serves. PendingResult hands
 * its result to it.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
