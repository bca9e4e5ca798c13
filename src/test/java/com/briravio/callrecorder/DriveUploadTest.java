/*
 * Robolectric tests of uploads, whose results are read back from a GoogleDrive directory under the
 * app's files dir: the list popup's Upload button, the Upload Settings switches and folder name,
 * the UPLOAD broadcast that UploadAlarmReceiver turns into an UploadService start, the failure
 * notification without a network, and the alarm set again at boot. Recordings come from
 * AppRunner.addRecording, and records are read back newest first. The static helpers idle, bytes,
 * checkFolderName and notificationTitle are shared with BackupTest, which runs the same checks on
 * its own settings screen and broadcast.
 */
package com.briravio.callrecorder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.settings.UploadAlarmReceiver;
import com.briravio.callrecorder.settings.UploadSetting;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.briravio.callrecorder.utils.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Uploading recordings to Google Drive, from the list's popup and on a schedule. */
@RunWith(RobolectricTestRunner.class)
public class DriveUploadTest {

    private final Application app = AppRunner.app();
    private final CustomSharedPreference prefs = new CustomSharedPreference(app);
    private final File drive = new File(app.getFilesDir(), "GoogleDrive");
    /**
     * Shadow of the alarm service, used to read the scheduled upload alarm.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() {
        prefs.storeBooleanInPrefs("is_warning_shown", true);
        AppRunner.grantPermissions(AppRunner.PERMISSIONS);
    }

    /**
     * Runs the tasks posted to the main looper, so broadcasts and posted work finish before the
     * asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads a copied file whole, for byte-for-byte comparison with what the recording held.
     */
    static byte[] bytes(File folder, String name) throws Exception {
        return Files.readAllBytes(new File(folder, name).toPath());
    }

    @Test
    public void uploadFromPopupFillsOneFolderMarksTheRowAndDeletesWhenAsked() throws Exception {
        CallRecord first = AppRunner.addRecording(app, "Ann", "+15550001", "Incoming", "amr", 1000L, new byte[]{1, 2, 3});
        CallRecord second = AppRunner.addRecording(app, null, "+15550002", "Outgoing", "amr", 2000L, new byte[]{4, 5});
        MainActivity activity = (MainActivity) AppRunner.launch();

        // While the second recording's file can't be read, its upload stops: nothing on Drive, no toast.
        File secondFile = new File(second.getFilePath());
        // A directory in place of the file makes its read fail.
        secondFile.delete();
        secondFile.mkdir();
        AppRunner.openPopup(activity, 0).findViewById(R.id.imvUpload).performClick();
        File folder = new File(drive, "CallRecorder Pro");
        // The upload made the default folder but put nothing in it, left the row unmarked and
        // showed no toast.
        assertEquals(0, folder.list().length);
        assertEquals(0, AppRunner.records(app).get(0).getIsUploaded());
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        secondFile.delete();
        // The file is written back with its bytes, for the upload below.
        Files.write(secondFile.toPath(), new byte[]{4, 5});

        // Newest first, so row 1 is the first recording; delete-after-upload is off.
        AppRunner.openPopup(activity, 1).findViewById(R.id.imvUpload).performClick();
        assertArrayEquals(new byte[]{1, 2, 3}, bytes(folder, first.getFileName() + ".amr"));
        activity.onBackPressed();
        // The setting, stored from a separate screen, is read by the popup's next upload.
        AppRunner.start(new Intent(app, UploadSetting.class)).findViewById(R.id.chkDeleteAfterUpload).performClick();
        View popup = AppRunner.openPopup(activity, 0);
        // openPopup has just measured and laid out the list, so the row view at position 1 exists
        // here.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.record_recycle_list);
        ImageView rowIcon = (ImageView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.imvUpload);
        // The uploaded row's icon now comes from ic_cloud_uploaded.
        assertEquals(R.mipmap.ic_cloud_uploaded, shadowOf(rowIcon.getDrawable()).getCreatedFromResId());
        assertEquals(1, AppRunner.records(app).get(1).getIsUploaded());

        // The second upload finds the folder, then deletes the file and its row.
        popup.findViewById(R.id.imvUpload).performClick();
        // Still one entry in drive: the second upload reused the folder made by the first.
        assertEquals(1, drive.list().length);
        assertArrayEquals(new byte[]{4, 5}, bytes(folder, second.getFileName() + ".amr"));
        assertFalse(new File(second.getFilePath()).exists());
        // Only the first recording's row is left.
        assertEquals(1, AppRunner.records(app).size());
    }

    @Test
    public void autoUploadSwitchSchedulesAndCancelsTheUploadAlarm() {
        Activity settings = AppRunner.start(new Intent(app, UploadSetting.class));
        settings.findViewById(R.id.swtEnableAutoUpload).performClick();
        assertTrue(prefs.getBooleanFromPrefs("is_auto_upload", false));
        // The scheduled alarm carries ACTION UPLOAD, the extra the receiver reads.
        assertEquals("UPLOAD", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("ACTION"));

        settings.findViewById(R.id.swtEnableAutoUpload).performClick();
        assertFalse(prefs.getBooleanFromPrefs("is_auto_upload", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void folderNameIsCheckedSavedAndRestored() {
        checkFolderName(AppRunner.start(new Intent(app, UploadSetting.class)), "drive_folder_name");
    }

    /** Edit, Done and Close on a settings screen's folder name, saved under the key. */
    static void checkFolderName(Activity settings, String key) {
        EditText txtFolder = (EditText) settings.findViewById(R.id.txtFolder);
        // With no key stored, the field shows the default name.
        assertEquals("CallRecorder Pro", txtFolder.getText().toString());
        settings.findViewById(R.id.ibEditF).performClick();
        String length = "Folder Name length should be between 1 to 30";
        String special = "Do not use special character for folder name";
        // Each pair is a refused name and its toast: two spaces and 31 characters fail the length
        // rule of 1 to 30; a leading digit and a dot fail the special-character rule.
        String[][] wrongNames = {{"  ", length}, {"A123456789012345678901234567890", length},
                {"1Calls", special}, {"My.Calls", special}};
        for (String[] wrong : wrongNames) {
            txtFolder.setText(wrong[0]);
            settings.findViewById(R.id.ibDoneF).performClick();
            assertEquals(wrong[1], ShadowToast.getTextOfLatestToast());
            assertTrue(txtFolder.isEnabled());
        }
        CustomSharedPreference prefs = new CustomSharedPreference(settings);
        // None of the refused names was saved.
        assertNull(prefs.getStringFromPrefs(key, null));

        // Ten characters with an inner space and a digit pass, are saved under the key and lock
        // the field.
        txtFolder.setText("My Calls 2");
        settings.findViewById(R.id.ibDoneF).performClick();
        assertEquals("My Calls 2", prefs.getStringFromPrefs(key, null));
        assertFalse(txtFolder.isEnabled());
        settings.findViewById(R.id.ibEditF).performClick();
        txtFolder.setText("Other");
        // Close drops the unsaved text and shows the saved name again.
        settings.findViewById(R.id.ibCloseF).performClick();
        assertEquals("My Calls 2", txtFolder.getText().toString());
    }

    @Test
    public void uploadAlarmRunsUploadServiceOrNotifiesWithoutNetwork() throws Exception {
        // A custom folder name, so uploads go to drive/Calls.
        prefs.storeStringInPrefs("drive_folder_name", "Calls");
        CallRecord first = AppRunner.addRecording(app, "Ann", "+15550001", "Incoming", "amr", 1000L, new byte[]{1, 2, 3});
        runUploadAlarm();
        assertArrayEquals(new byte[]{1, 2, 3}, bytes(new File(drive, "Calls"), first.getFileName() + ".amr"));
        // The uploaded record is marked in the database.
        assertEquals(1, AppRunner.records(app).get(0).getIsUploaded());

        // With delete-after-upload on, only the record not yet uploaded goes, then is deleted.
        prefs.storeBooleanInPrefs("is_del_on_upload", true);
        CallRecord second = AppRunner.addRecording(app, null, "+15550002", "Outgoing", "amr", 2000L, new byte[]{4, 5});
        runUploadAlarm();
        assertArrayEquals(new byte[]{4, 5}, bytes(new File(drive, "Calls"), second.getFileName() + ".amr"));
        assertFalse(new File(second.getFilePath()).exists());
        // The first file is kept, since it was already uploaded.
        assertTrue(new File(first.getFilePath()).exists());
        assertEquals(1, AppRunner.records(app).size());

        // With no active network the receiver starts no service and notifies instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(app, UploadAlarmReceiver.class).putExtra("ACTION", "UPLOAD"));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Call Records Upload Failed", notificationTitle());
    }

    /**
     * Reads the title of the notification with id 0, the one both failure checks expect.
     */
    static String notificationTitle() {
        NotificationManager notifications = (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle().toString();
    }

    /**
     * Same pattern as the backup run: the broadcast only starts UploadService, so the test builds
     * it with the started intent and runs its handler.
     */
    private void runUploadAlarm() {
        app.sendBroadcast(new Intent(app, UploadAlarmReceiver.class).putExtra("ACTION", "UPLOAD"));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(UploadService.class, service).create().handleIntent();
    }

    @Test
    public void bootSchedulesTheUploadAlarmOnlyWithAutoUploadOn() {
        // At boot with is_auto_upload unset, no alarm is scheduled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(alarms.peekNextScheduledAlarm());

        prefs.storeBooleanInPrefs("is_auto_upload", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // With auto upload on, boot schedules the UPLOAD alarm for UploadAlarmReceiver.
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(UploadAlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        assertEquals("UPLOAD", alarm.getStringExtra("ACTION"));
    }
}
