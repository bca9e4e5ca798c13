/*
 * Stand-in for Google Play services' Result, which no registry serves. Every result delivered to a
 * ResultCallback carries its Status.
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
