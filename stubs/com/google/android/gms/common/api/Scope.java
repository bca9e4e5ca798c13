/*
 * Stand-in for Google Play services' Scope, which no registry serves. It only names an OAuth scope
 * that a GoogleApiClient is built with, such as Drive.SCOPE_FILE.
 */
package com.google.android.gms.common.api;

public class Scope {

    private String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }
}
