/*
 * Robolectric tests of copying recordings into a backup folder on external storage: the Backup
 * Settings switches with their preferences and alarm, the shared folder-name check from
 * DriveUploadTest.checkFolderName, the BACKUP broadcast that UploadAlarmReceiver turns into a
 * BackupService start, and Move to SD and Delete in the list popup. Each test first stores
 * is_warning_shown and grants every permission in AppRunner.PERMISSIONS, then makes recordings
 * through the local addRecording, which also names the folder Backups so that copies land in
 * folder. Copies are compared byte for byte, and records are read back newest first.
 */
package com.briravio.callrecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.settings.BackupSettings;
import com.briravio.callrecorder.settings.UploadAlarmReceiver;
import com.briravio.callrecorder.utils.BackupService;
import com.briravio.callrecorder.utils.CustomSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.briravio.callrecorder.DriveUploadTest.bytes;
import static com.briravio.callrecorder.DriveUploadTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Copying recordings to phone storage, on a schedule and from the list's popup. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Application app = AppRunner.app();
    private final CustomSharedPreference prefs = new CustomSharedPreference(app);
    /**
     * Matches the name that addRecording stores, under the external storage root.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Backups");

    @Before
    public void setUp() {
        prefs.storeBooleanInPrefs("is_warning_shown", true);
        AppRunner.grantPermissions(AppRunner.PERMISSIONS);
    }

    /** A recording, with the backup folder named "Backups" in Backup Settings. */
    private CallRecord addRecording(String name, String number, String format, long dateTime, byte[] bytes) throws Exception {
        // Stored before each recording, so every backup here targets folder unless a test changes
        // the key.
        prefs.storeStringInPrefs("phone_folder_name", "Backups");
        return AppRunner.addRecording(app, name, number, "Incoming", format, dateTime, bytes);
    }

    @Test
    public void backupSettingsStoreTheFlagsAndScheduleTheDailyBackup() {
        Activity settings = AppRunner.start(new Intent(app, BackupSettings.class));
        // The shadow exposes the alarms that the switch schedules and cancels.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        settings.findViewById(R.id.swtEnableAutoBackup).performClick();
        assertTrue(prefs.getBooleanFromPrefs("is_auto_backup", false));
        // The backup alarm uses request code 1 and the same receiver as uploads; only the ACTION
        // extra, BACKUP, marks it.
        ShadowPendingIntent operation = shadowOf(alarms.peekNextScheduledAlarm().operation);
        assertEquals(1, operation.getRequestCode());
        assertEquals(UploadAlarmReceiver.class.getName(), operation.getSavedIntent().getComponent().getClassName());
        assertEquals("BACKUP", operation.getSavedIntent().getStringExtra("ACTION"));
        settings.findViewById(R.id.swtEnableAutoBackup).performClick();
        assertFalse(prefs.getBooleanFromPrefs("is_auto_backup", true));
        // Turning the switch off cancels the alarm, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        settings.findViewById(R.id.chkDeleteAfterBackup).performClick();
        settings.findViewById(R.id.swtSeparateFolder).performClick();
        // One click each: the first two keys become true, while the recycle switch stores
        // backup_before_delete as false.
        settings.findViewById(R.id.swtEnableRecycle).performClick();
        assertTrue(prefs.getBooleanFromPrefs("is_del_on_backup", false));
        assertTrue(prefs.getBooleanFromPrefs("isSeparateFolder", false));
        assertFalse(prefs.getBooleanFromPrefs("backup_before_delete", true));
    }

    @Test
    public void folderNameIsCheckedSavedAndRestored() {
        DriveUploadTest.checkFolderName(AppRunner.start(new Intent(app, BackupSettings.class)), "phone_folder_name");
    }

    @Test
    public void backupAlarmCopiesEachRecordIntoTheFolderThenDeletesOrArchives() throws Exception {
        // The format picks the copy's extension, as the asserts show: three_gpp gives .3gp, amr
        // gives .amr, mpeg_4 gives .mp4. With no name, the number without its plus sign, 15550002,
        // names the per-contact folder.
        CallRecord ann = addRecording("Ann", "+15550001", "three_gpp", 1000L, new byte[]{1});
        CallRecord unknown = addRecording(null, "+15550002", "amr", 2000L, new byte[]{2, 2});
        // Without write permission the receiver starts no service and posts a notification titled
        // Records Backup Failed.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent backup = new Intent(app, UploadAlarmReceiver.class).putExtra("ACTION", "BACKUP");
        app.sendBroadcast(backup);
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Records Backup Failed", DriveUploadTest.notificationTitle());

        // Separate folders on, delete-after-backup at its default (off, as Backup Settings shows it):
        // a folder per contact, and the records are kept as archived.
        AppRunner.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.storeBooleanInPrefs("isSeparateFolder", true);
        runBackupService(backup);
        assertArrayEquals(new byte[]{1}, bytes(new File(folder, "Ann"), ann.getFileName() + ".3gp"));
        assertArrayEquals(new byte[]{2, 2}, bytes(new File(folder, "15550002"), unknown.getFileName() + ".amr"));
        // The source file stays, and Ann's record, second in the newest-first list, is marked
        // archived.
        assertTrue(new File(ann.getFilePath()).exists());
        assertEquals(1, AppRunner.records(app).get(1).getIsArchive());

        // Delete-after-backup on: into the folder itself, then deleted.
        prefs.storeBooleanInPrefs("isSeparateFolder", false);
        prefs.storeBooleanInPrefs("is_del_on_backup", true);
        CallRecord cy = addRecording("Cy", "+15550003", "mpeg_4", 3000L, new byte[]{3, 3, 3});
        // This run copies into folder itself and deletes every record, the two archived by the
        // last run included.
        runBackupService(backup);
        assertArrayEquals(new byte[]{3, 3, 3}, bytes(folder, cy.getFileName() + ".mp4"));
        assertFalse(new File(cy.getFilePath()).exists());
        assertTrue(AppRunner.records(app).isEmpty());
    }

    /**
     * The receiver only starts the service; Robolectric records that start without running it, so
     * the test builds BackupService with the same intent and calls its handler.
     */
    private void runBackupService(Intent backup) {
        app.sendBroadcast(backup);
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(BackupService.class, service).create().handleIntent();
    }

    @Test
    public void moveToSdCopiesTheRecordThenArchivesOrDeletesIt() throws Exception {
        CallRecord ann = addRecording("Ann", "+15550001", "amr", 1000L, new byte[]{1, 2});
        CallRecord unknown = addRecording(null, "+15550002", "three_gpp", 2000L, new byte[]{3});
        // Rows are newest first: row 1 is Ann's recording, row 0 the one with no name.
        MainActivity activity = (MainActivity) AppRunner.launch();

        // With the defaults, Move to SD copies into the folder root, keeps the file and archives
        // the record.
        AppRunner.openPopup(activity, 1).findViewById(R.id.imvMoveToSD).performClick();
        assertArrayEquals(new byte[]{1, 2}, bytes(folder, ann.getFileName() + ".amr"));
        assertTrue(new File(ann.getFilePath()).exists());
        assertEquals(1, AppRunner.records(app).get(1).getIsArchive());

        // Separate folders and delete-after-backup on: into the number's folder, then deleted.
        activity.onBackPressed();
        prefs.storeBooleanInPrefs("isSeparateFolder", true);
        prefs.storeBooleanInPrefs("is_del_on_backup", true);
        AppRunner.openPopup(activity, 0).findViewById(R.id.imvMoveToSD).performClick();
        assertArrayEquals(new byte[]{3}, bytes(new File(folder, "15550002"), unknown.getFileName() + ".3gp"));
        assertFalse(new File(unknown.getFilePath()).exists());
        // Only Ann's archived record is left.
        assertEquals(1, AppRunner.records(app).size());
    }

    @Test
    public void deleteBacksUpFirstUnlessTheRecordIsArchived() throws Exception {
        CallRecord ann = addRecording("Ann", "+15550001", "amr", 1000L, new byte[]{1, 2});
        CallRecord cy = addRecording("Cy", "+15550003", "mpeg_4", 2000L, new byte[]{3});
        MainActivity activity = (MainActivity) AppRunner.launch();

        // A file where the backup folder should be: the backup fails, so the record is kept.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Blocked").createNewFile());
        prefs.storeStringInPrefs("phone_folder_name", "Blocked");
        AppRunner.openPopup(activity, 1).findViewById(R.id.imvDelete).performClick();
        assertEquals("Unable to delete record", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(ann.getFilePath()).exists());
        assertEquals(2, AppRunner.records(app).size());
        activity.onBackPressed();

        prefs.storeStringInPrefs("phone_folder_name", "Backups");
        // Row 1 is still Ann's; with the folder name back to Backups the copy is made before the
        // delete.
        AppRunner.openPopup(activity, 1).findViewById(R.id.imvDelete).performClick();
        assertArrayEquals(new byte[]{1, 2}, bytes(folder, ann.getFileName() + ".amr"));

        // Moved to SD once, the record is archived: deleting it makes no second copy.
        View popup = AppRunner.openPopup(activity, 0);
        popup.findViewById(R.id.imvMoveToSD).performClick();
        File copy = new File(folder, cy.getFileName() + ".mp4");
        assertTrue(copy.delete());
        popup.findViewById(R.id.imvDelete).performClick();
        assertFalse(copy.exists());
    }
}
