/*
 * Stand-in for Google Play services' drive query Filter, which no registry serves. A condition on
 * one item of the local drive, made by Filters.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {

    boolean matches(Metadata metadata);
}
