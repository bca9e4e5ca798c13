/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.briravio.callrecorder;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.briravio.callrecorder.permission.C2D_MESSAGE";
    }
}
