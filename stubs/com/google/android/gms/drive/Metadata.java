/*
 * Stand-in for Google Play services' Metadata, which no registry serves. Describes a folder or file
 * of the local drive (see DriveApi); its title is its name on the device.
 */
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {

    private File mFile;

    Metadata(File file) {
        mFile = file;
    }

    public String getTitle() {
        return mFile.getName();
    }

    public DriveId getDriveId() {
        return new DriveId(mFile);
    }
}
