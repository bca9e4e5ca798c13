/*
 * Stand-in for Google Play services' DriveFolder, which no registry serves. A folder of the local
 * drive (see DriveApi) is a real folder on the device, so new folders and files are made in it
 * directly.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DriveFolder {

    public static class DriveFolderResult implements Result {

        private Status mStatus;
        private DriveFolder mDriveFolder;

        DriveFolderResult(Status status, DriveFolder driveFolder) {
            mStatus = status;
            mDriveFolder = driveFolder;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public DriveFolder getDriveFolder() {
            return mDriveFolder;
        }
    }

    public static class DriveFileResult implements Result {

        private Status mStatus;

        DriveFileResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }

    private File mFolder;

    DriveFolder(File folder) {
        mFolder = folder;
    }

    public DriveId getDriveId() {
        return new DriveId(mFolder);
    }

    // Make a sub-folder named by the change set's title
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File folder = new File(mFolder, changeSet.getTitle());
        folder.mkdir();
        return new PendingResult<>(new DriveFolderResult(new Status(folder.isDirectory()), new DriveFolder(folder)));
    }

    // Store the contents' bytes in a file named by the change set's title
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents driveContents) {
        boolean isStored = true;
        try {
            OutputStream os = new FileOutputStream(new File(mFolder, changeSet.getTitle()));
            os.write(driveContents.getBytes());
            os.close();
        } catch (IOException e) {
            isStored = false;
        }
        return new PendingResult<>(new DriveFileResult(new Status(isStored)));
    }
}
