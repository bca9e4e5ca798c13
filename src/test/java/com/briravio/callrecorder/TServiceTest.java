/*
 * Tests how the recording service follows phone calls, driven by broadcasts on Robolectric.
 * startTService stores the warning flag, grants permissions and launches the main screen, then
 * takes the service intent that launch started and builds the service from it. phoneState sends
 * one phone-state broadcast and drains the main looper, and incomingCall chains ringing, off-hook
 * and idle into one answered call. Settings written through mPrefs between calls steer what the
 * running service does, and rows are read back through AppRunner.records. popupOf finds the
 * floating button's window, and ShadowBusyMediaRecorder makes every recorder start fail.
 */
package com.briravio.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.CustomSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TService, started by MainActivity as the app does, follows calls sent as the phone's broadcasts
 * and records them, or hands them to RecordOverlayService's floating button, as the settings say.
 */
@RunWith(RobolectricTestRunner.class)
public class TServiceTest {
    /**
     * JUnit creates a new instance for each test, so these are set up fresh each time.
     */
    private final Context mContext = AppRunner.app();
    private final CustomSharedPreference mPrefs = new CustomSharedPreference(mContext);

    private void startTService() {
        mPrefs.storeBooleanInPrefs(Constants.PREFS_IS_WARNING_SHOWN, true);
        AppRunner.grantPermissions(AppRunner.PERMISSIONS);
        AppRunner.launch();
        // The assertion confirms that launching started TService; the test then builds the service
        // itself from that same intent.
        Intent intent = shadowOf(AppRunner.app()).getNextStartedService();
        assertEquals(TService.class.getName(), intent.getComponent().getClassName());
        // startCommand takes flags 0 and start id 1.
        Robolectric.buildService(TService.class, intent).create().startCommand(0, 1);
    }

    private void phoneState(String state, String number) {
        // Only the ringing state carries a number; off-hook and idle pass null.
        mContext.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void incomingCall(String number) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // Ringing, off-hook, then idle is an answered incoming call; the recording is saved once
        // idle arrives.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    private void assertRecord(CallRecord record, String number, String callType) {
        assertEquals(number, record.getNumber());
        assertEquals(callType, record.getCallType());
        assertTrue(new File(record.getFilePath()).exists());
    }

    @Test
    public void recordsCallsAsTheSettingsSay() {
        startTService();
        incomingCall("5551234");
        assertEquals(1, AppRunner.records(mContext).size());
        assertRecord(AppRunner.records(mContext).get(0), "5551234", Constants.INCOMING);
        // Launching the main screen again lists the saved call by its number.
        assertTrue(AppRunner.screenText(AppRunner.launch()).contains("5551234"));

        // With recording off, 5550001 is skipped; with only outgoing calls recorded, incoming
        // 5550002 is skipped too, so the count stays at 1.
        mPrefs.storeBooleanInPrefs(Constants.PREFS_IS_RECORD, false);
        incomingCall("5550001");
        mPrefs.storeBooleanInPrefs(Constants.PREFS_IS_RECORD, true);
        mPrefs.storeIntegerInPrefs(Constants.PREF_RECORDING_CALL_TYPE, Constants.RECORD_OUTGOING);
        incomingCall("5550002");
        assertEquals(1, AppRunner.records(mContext).size());

        // An outgoing call gets its number from this broadcast and skips ringing: off-hook then
        // idle.
        mContext.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550003"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        List<CallRecord> records = AppRunner.records(mContext);
        assertEquals(2, records.size());
        // The order of the two rows is not assumed; the one with the outgoing number is picked.
        assertRecord(records.get(0).getNumber().equals("5550003") ? records.get(0) : records.get(1), "5550003", Constants.OUTGOING);
    }

    @Test
    public void letMeChooseHandsTheCallToTheFloatingButton() {
        // Both settings are stored before the service starts.
        mPrefs.storeIntegerInPrefs(Constants.PREF_RECORDING_CALL_TYPE, Constants.RECORD_LET_ME_CHOOSE);
        mPrefs.storeStringInPrefs(Constants.PREFS_AUDIO_OUTPUT_FORMAT, Constants.THREE_GPP);
        startTService();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // At off-hook the service starts the overlay instead of recording, passing the number and
        // call type as extras.
        Intent intent = shadowOf(AppRunner.app()).getNextStartedService();
        assertEquals(RecordOverlayService.class.getName(), intent.getComponent().getClassName());
        assertEquals("5551234", intent.getStringExtra("caller_number"));
        assertEquals(Constants.INCOMING, intent.getStringExtra("call_type"));

        ServiceController<RecordOverlayService> overlay = Robolectric.buildService(RecordOverlayService.class, intent).create().startCommand(0, 1);
        View popup = popupOf(overlay);
        View button = popup.findViewById(R.id.icon);
        // The first tap starts recording and saves nothing; the second stops it and saves one row.
        button.performClick();
        assertEquals(0, AppRunner.records(mContext).size());
        button.performClick();
        List<CallRecord> records = AppRunner.records(mContext);
        assertEquals(1, records.size());
        assertRecord(records.get(0), "5551234", Constants.INCOMING);
        // The row keeps the format stored at the start of the test.
        assertEquals(Constants.THREE_GPP, records.get(0).getAudioSource());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        int x = params.x, y = params.y;
        // Down at (100, 100), then move to (160, 180): the finger moves 60 right and 80 down.
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 180, 0));
        // Dragged right and down: x counts from the end edge, so it falls, and y grows.
        assertTrue(params.x < x && params.y > y);

        // A recording still running when the call ends is saved as the overlay stops.
        button.performClick();
        // This tap started a third recording; idle makes the service stop the overlay while it is
        // still recording.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(RecordOverlayService.class.getName(), shadowOf(AppRunner.app()).getNextStoppedService().getComponent().getClassName());
        // Destroying the overlay service saves the recording still running, bringing the count to
        // 2.
        overlay.destroy();
        assertEquals(2, AppRunner.records(mContext).size());
    }

    // The floating button's window, once the service has added it on the main thread.
    private static View popupOf(ServiceController<RecordOverlayService> overlay) {
        // Idle first so the window the service added on the main thread is in the list.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) overlay.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Takes the next-to-last view the window manager holds, not the last.
        return views.get(views.size() - 2);
    }

    /** A microphone that another app holds: the recorder can't start. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // IllegalStateException is what MediaRecorder.start throws when it cannot start.
            throw new IllegalStateException("microphone in use");
        }
    }

    /**
     * The shadow replaces MediaRecorder for this test only.
     */
    @Test
    @Config(shadows = ShadowBusyMediaRecorder.class)
    public void floatingButtonSavesNothingWhenItCannotRecord() throws Exception {
        // The overlay is started directly with its two extras, with no TService involved.
        Intent intent = new Intent(mContext, RecordOverlayService.class)
                .putExtra("caller_number", "5551234").putExtra("call_type", Constants.INCOMING);
        ImageView button = (ImageView) popupOf(Robolectric.buildService(RecordOverlayService.class, intent).create().startCommand(0, 1)).findViewById(R.id.icon);

        // A file where the recordings folder should be: no file can be made to record into.
        File folder = new File(mContext.getFilesDir(), "RecordCallPro");
        // createNewFile puts a plain file at the folder's path and returns true only if nothing
        // was there, so the folder cannot be created.
        assertTrue(folder.createNewFile());
        button.performClick();
        // With nowhere to record, the tap leaves the start icon in place.
        assertEquals(R.mipmap.ic_start_recording, shadowOf(button.getDrawable()).getCreatedFromResId());

        // The recorder fails to start: the button shows start again and a second tap saves no row.
        assertTrue(folder.delete());
        // The folder path is free again, so the file can be made, but the shadowed start throws.
        button.performClick();
        assertEquals(R.mipmap.ic_start_recording, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Recording never began, so this tap has no recording to stop and no row is saved.
        button.performClick();
        assertEquals(0, AppRunner.records(mContext).size());
    }
}
