/*
 * Stand-in for Google Play services' DriveApi, which no registry serves and which needs a signed-in
 * Google account these machines lack. The drive is kept on the device: its root is the folder
 * GoogleDrive in getFilesDir() of the context the GoogleApiClient was built with, and its folders
 * and files are real folders and files under it. Every call does its work before it returns.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DriveApi {

    public static class MetadataBufferResult implements Result {

        private Status mStatus;
        private MetadataBuffer mMetadataBuffer;

        MetadataBufferResult(Status status, MetadataBuffer metadataBuffer) {
            mStatus = status;
            mMetadataBuffer = metadataBuffer;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public MetadataBuffer getMetadataBuffer() {
            return mMetadataBuffer;
        }
    }

    public static class DriveContentsResult implements Result {

        private Status mStatus;
        private DriveContents mDriveContents;

        DriveContentsResult(Status status, DriveContents driveContents) {
            mStatus = status;
            mDriveContents = driveContents;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        public DriveContents getDriveContents() {
            return mDriveContents;
        }
    }

    DriveApi() {
    }

    // Everything in the drive, at any depth, that matches the query
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> listOfMetadata = new ArrayList<>();
        addMatches(getRootDir(client), query, listOfMetadata);
        return new PendingResult<>(new MetadataBufferResult(new Status(true), new MetadataBuffer(listOfMetadata)));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(getRootDir(client));
    }

    // The bytes stay in memory until DriveFolder.createFile stores them
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(new Status(true), new DriveContents()));
    }

    private File getRootDir(GoogleApiClient client) {
        File rootDir = new File(client.getContext().getFilesDir(), "GoogleDrive");
        rootDir.mkdirs();
        return rootDir;
    }

    private void addMatches(File folder, Query query, List<Metadata> listOfMetadata) {
        for (File file : folder.listFiles()) {
            Metadata objMetadata = new Metadata(file);
            if (query.matches(objMetadata)) {
                listOfMetadata.add(objMetadata);
            }
            if (file.isDirectory()) {
                addMatches(file, query, listOfMetadata);
            }
        }
    }
}
