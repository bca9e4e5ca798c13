/*
 * Stand-in for Google Play services' Drive entry point, which no registry serves and which needs a
 * signed-in Google account these machines lack. The drive it opens is local: real folders and
 * files under files/GoogleDrive of the client's context (see DriveApi).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {

    public static final Api API = new Api("Drive.API");

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final DriveApi DriveApi = new DriveApi();
}
