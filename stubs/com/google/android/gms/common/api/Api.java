/*
 * Stand-in for Google Play services' Api, which no registry serves. It only names an API that a
 * GoogleApiClient is built with, such as Drive.API.
 */
package com.google.android.gms.common.api;

public class Api {

    private String mName;

    public Api(String name) {
        mName = name;
    }
}
