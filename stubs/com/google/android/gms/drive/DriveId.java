/*
 * Stand-in for Google Play services' DriveId, which no registry serves. In the local drive (see
 * DriveApi) an item is identified by its place on the device.
 */
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {

    private File mFile;

    DriveId(File file) {
        mFile = file;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(mFile);
    }
}
