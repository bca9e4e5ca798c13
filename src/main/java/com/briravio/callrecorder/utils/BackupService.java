/*
 * Copies call recordings that are not yet uploaded into a folder on external storage, as an
 * IntentService that handles one intent at a time on a worker thread. It reads every record from
 * DBHelper and copies each one whose upload flag is NOT_UPLOAD. The target folder and whether to
 * use per-contact subfolders come from CustomSharedPreference. After each copy, the record is
 * either deleted along with its source file or marked ARCHIVE, depending on
 * PREFS_IS_DEL_ON_BACKUP.
 */
package com.briravio.callrecorder.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.database.DBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BackupService extends IntentService {

    private String TAG = getClass().getSimpleName();

    public BackupService() {
        super("BackupService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        // The database is opened only long enough to load the list. Each later delete or update
        // opens its own DBHelper for that one record.
        DBHelper objDBHelper = new DBHelper(BackupService.this);
        objDBHelper.open();
        ArrayList<CallRecord> recordList = objDBHelper.getRecordList();
        objDBHelper.close();

        for(CallRecord objCallRecord : recordList){
            // Records whose upload flag is not NOT_UPLOAD (0) are skipped without being copied.
            if(objCallRecord.getIsUploaded() == Constants.NOT_UPLOAD){        /* Uploaded = 1 & Archive = 1*/
                String path = objCallRecord.getFilePath();
                String fileName = objCallRecord.getFileName();

                File SDCard = Environment.getExternalStorageDirectory();
                CustomSharedPreference objCustomSharedPreference =  new CustomSharedPreference(BackupService.this);
                // The folder is named by PREFS_PHONE_FOLDER_NAME, defaulting to APP_FOLDER_NAME,
                // and sits under the external storage root. mkdir creates only one level, which
                // works because the root already exists.
                File appFolder = new File(SDCard, objCustomSharedPreference.getStringFromPrefs(Constants.PREFS_PHONE_FOLDER_NAME, Constants.APP_FOLDER_NAME));
                if (!appFolder.exists()){
                    appFolder.mkdir();
                }

                File pathToStore = null;
                if(objCustomSharedPreference.getBooleanFromPrefs(Constants.PREFS_IS_SEPARATE_FOLDER, false)){
                    String name = objCallRecord.getContactName();
                    if(name != null){
                        File nameFolder = new File(appFolder, name);
                        if (!nameFolder.exists()){
                            nameFolder.mkdir();
                        }
                        pathToStore = nameFolder;
                    }else{
                        String number = objCallRecord.getNumber();
                        // With no contact name, the number names the folder with every '+'
                        // removed. For example, "+911234" becomes "911234".
                        File nameFolder = new File(appFolder, number.replace("+",""));
                        if (!nameFolder.exists()){
                            nameFolder.mkdir();
                        }
                        pathToStore = nameFolder;
                    }
                }else{
                    pathToStore = appFolder;
                }

                File fileSrc = new File(path);
                // The record's audio-source field is compared, ignoring case, with the
                // output-format constants. A value that matches none of them leaves the extension
                // empty, so the copy is saved with the bare file name.
                String outputFormat = objCallRecord.getAudioSource();
                String extension = "";
                if(outputFormat.equalsIgnoreCase(Constants.THREE_GPP)){
                    extension = ".3gp";
                }else if(outputFormat.equalsIgnoreCase(Constants.AMR)){
                    extension = ".amr";
                }else if(outputFormat.equalsIgnoreCase(Constants.MPEG_4)){
                    extension = ".mp4";
                }
                File fileDest = new File(pathToStore, fileName+extension);
                // The streams are closed when the copy fails as well.
                try (InputStream is = new FileInputStream(fileSrc);
                     OutputStream os = new FileOutputStream(fileDest)) {

                    byte[] buff = new byte[1024];
                    int len;
                    // Copies the file in 1 KB chunks and writes only the bytes each read returned.
                    while ((len = is.read(buff)) > 0) {
                        os.write(buff, 0, len);
                    }
                    // The default here is false, as Backup Settings shows it, so deleting the
                    // source is off until the user ticks it. The database row is removed only
                    // when the file delete succeeds.
                    if(objCustomSharedPreference.getBooleanFromPrefs(Constants.PREFS_IS_DEL_ON_BACKUP, false)){
                        File file = new File(path);
                        if(file.delete()){
                            DBHelper mDbHelper = new DBHelper(BackupService.this);
                            mDbHelper.open();
                            mDbHelper.deleteRecord(objCallRecord.getId());
                            mDbHelper.close();
                        }
                    }else{
                        // When the source is kept, the record is marked ARCHIVE and saved back to
                        // the database.
                        DBHelper mDbHelper = new DBHelper(BackupService.this);
                        mDbHelper.open();
                        objCallRecord.setIsArchive(Constants.ARCHIVE);
                        mDbHelper.updateRecord(objCallRecord);
                        mDbHelper.close();
                    }
                } catch (Exception e) {
                    // Any failure is logged, and the loop goes on to the next record. The failed
                    // record's database row is left unchanged.
                    Log.e(TAG, "Exception while copying record to SD card : "+e);
                }
            }
        }
    }
}
