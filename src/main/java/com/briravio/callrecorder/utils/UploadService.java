package com.briravio.callrecorder.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.database.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Uploads recordings that are not yet uploaded into the Drive folder named in the preferences.
 * Afterwards each record is marked uploaded, and with delete-after-upload on its file and row are
 * deleted too. UploadAlarmReceiver starts it for the daily automatic upload.
 */
public class UploadService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private String TAG = getClass().getSimpleName();
    private GoogleApiClient mGoogleApiClient;

    public UploadService() {
        super("UploadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        mGoogleApiClient = new GoogleApiClient.Builder(UploadService.this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(UploadService.this)
                .addOnConnectionFailedListener(UploadService.this)
                .build();
        // onConnected and the Drive callbacks run on this worker thread before connect() returns,
        // so the whole upload is done when the client is disconnected.
        mGoogleApiClient.connect();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        checkFolderExists();
    }

    // Search the upload folder in drive, and create it in the root when it is not there
    private void checkFolderExists() {
        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(UploadService.this);
        final String folderName = objCustomSharedPreference.getStringFromPrefs(Constants.PREFS_DRIVE_FOLDER_NAME, Constants.APP_FOLDER_NAME);
        Query query = new Query.Builder()
                .addFilter(Filters.and(Filters.eq(SearchableField.TITLE, folderName), Filters.eq(SearchableField.TRASHED, false)))
                .build();
        Drive.DriveApi.query(mGoogleApiClient, query)
                .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                    @Override
                    public void onResult(DriveApi.MetadataBufferResult result) {
                        if (!result.getStatus().isSuccess()) {
                            Log.e(TAG, "Error while searching the folder in drive");
                            return;
                        }
                        for (Metadata objMetadata : result.getMetadataBuffer()) {
                            if (objMetadata.getTitle().equals(folderName)) {
                                uploadRecords(objMetadata.getDriveId());
                                return;
                            }
                        }
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(folderName).build();
                        Drive.DriveApi.getRootFolder(mGoogleApiClient)
                                .createFolder(mGoogleApiClient, changeSet)
                                .setResultCallback(new ResultCallback<DriveFolder.DriveFolderResult>() {
                                    @Override
                                    public void onResult(DriveFolder.DriveFolderResult result) {
                                        if (!result.getStatus().isSuccess()) {
                                            Log.e(TAG, "Error while creating the folder in drive");
                                        } else {
                                            uploadRecords(result.getDriveFolder().getDriveId());
                                        }
                                    }
                                });
                    }
                });
    }

    // Upload every record that is not yet uploaded into the given drive folder
    private void uploadRecords(DriveId driveId) {
        DBHelper objDBHelper = new DBHelper(UploadService.this);
        objDBHelper.open();
        ArrayList<CallRecord> recordList = objDBHelper.getRecordList();
        objDBHelper.close();

        for (CallRecord objCallRecord : recordList) {
            if (objCallRecord.getIsUploaded() == Constants.NOT_UPLOAD) {
                createFileInFolder(driveId, objCallRecord);
            }
        }
    }

    // Upload one record into the given drive folder
    private void createFileInFolder(final DriveId driveId, final CallRecord objCallRecord) {
        Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
            @Override
            public void onResult(@NonNull DriveApi.DriveContentsResult driveContentsResult) {
                if (!driveContentsResult.getStatus().isSuccess()) {
                    Log.e(TAG, "Error while creating new file contents");
                    return;
                }
                // Both streams are closed when the copy fails as well.
                try (OutputStream os = driveContentsResult.getDriveContents().getOutputStream();
                     InputStream is = new FileInputStream(new File(objCallRecord.getFilePath()))) {
                    byte[] buff = new byte[8192];
                    int len;
                    while ((len = is.read(buff)) > 0) {
                        os.write(buff, 0, len);
                    }
                } catch (Exception e) {
                    // A record whose file cannot be read is left for the next upload.
                    Log.e(TAG, "Exception while reading record for upload : " + e);
                    return;
                }
                // The title takes the extension and the type that the recording's format gives,
                // AMR when it is neither 3GP nor MPEG-4.
                String outputFormat = objCallRecord.getAudioSource();
                String extension = ".amr";
                String mimeType = "audio/amr";
                if (outputFormat.equalsIgnoreCase(Constants.THREE_GPP)) {
                    extension = ".3gp";
                    mimeType = "audio/3gpp";
                } else if (outputFormat.equalsIgnoreCase(Constants.MPEG_4)) {
                    extension = ".mp4";
                    mimeType = "audio/mp4";
                }
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(objCallRecord.getFileName() + extension)
                        .setMimeType(mimeType)
                        .setStarred(true).build();
                DriveFolder folder = driveId.asDriveFolder();
                folder.createFile(mGoogleApiClient, changeSet, driveContentsResult.getDriveContents())
                        .setResultCallback(new ResultCallback<DriveFolder.DriveFileResult>() {
                            @Override
                            public void onResult(@NonNull DriveFolder.DriveFileResult driveFileResult) {
                                if (!driveFileResult.getStatus().isSuccess()) {
                                    Log.e(TAG, "Error while creating the file in drive");
                                    return;
                                }
                                DBHelper mDbHelper = new DBHelper(UploadService.this);
                                mDbHelper.open();
                                objCallRecord.setIsUploaded(Constants.UPLOADED);
                                mDbHelper.updateRecord(objCallRecord);
                                // With delete after upload on, the row is removed only when the
                                // file delete succeeds.
                                CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(UploadService.this);
                                if (objCustomSharedPreference.getBooleanFromPrefs(Constants.PREFS_IS_DEL_ON_UPLOAD, false)) {
                                    File file = new File(objCallRecord.getFilePath());
                                    if (file.delete()) {
                                        mDbHelper.deleteRecord(objCallRecord.getId());
                                    }
                                }
                                mDbHelper.close();
                            }
                        });
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "GoogleApiClient connection suspended");
    }

    // A service cannot show the resolution screen or the error dialog, so the failure is only logged
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "GoogleApiClient connection failed :" + connectionResult.getErrorCode() + " : Error Message : " + connectionResult.getErrorMessage());
    }
}
