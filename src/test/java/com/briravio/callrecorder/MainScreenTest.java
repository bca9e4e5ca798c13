/*
 * Launches the app through AppRunner and checks the main screen: the first-run warning, whose
 * negative button finishes MainActivity and whose positive button stores is_warning_shown in the
 * CallRecordPrefs preferences, then the permission panel and its request, then the recordings list
 * once permissions are granted. Recordings are inserted with AppRunner.addRecording and changed
 * through DBHelper before launch, so every launch reads them back from the database. startMain
 * skips the warning and grants every permission, so the list tests start on the list. names
 * rebinds rows through the adapter, assertRow reads laid-out children, and select fires a drawer
 * item and returns what the list then holds.
 */
package com.briravio.callrecorder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.database.DBHelper;
import com.briravio.callrecorder.settings.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen from the launcher: first-run warning, permissions, list rows and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Milliseconds in one hour, used to place recordings in the past.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    /**
     * Bytes written as each recording's file content; nothing in this file asserts on them.
     */
    private static final byte[] AUDIO = {1, 2, 3};

    @Test
    public void startWarnsAsksForPermissionsAndShowsTheListOrTheDialButton() throws IOException {
        Activity activity = AppRunner.launch();
        // Declining the warning finishes MainActivity.
        warning().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity instanceof MainActivity && activity.isFinishing());

        activity = AppRunner.launch();
        warning().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores the flag that later launches check before showing the warning.
        assertTrue(prefs().getBoolean("is_warning_shown", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionLayout).getVisibility());
        activity.findViewById(R.id.btnAllowPermission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The button requests the whole AppRunner.PERMISSIONS set in one call.
        assertArrayEquals(AppRunner.PERMISSIONS, request.requestedPermissions);

        // The user allows all (0 is PERMISSION_GRANTED): the empty list shows the dial button, and the recorder starts.
        AppRunner.grantPermissions(AppRunner.PERMISSIONS);
        // new int[6] is six zeros, each PERMISSION_GRANTED, and grantPermissions above makes the
        // activity's own permission checks agree with these results.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[6]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundImage).getVisibility());
        activity.findViewById(R.id.fab).performClick();
        // With no recordings the floating button opens the dialer.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(TService.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedService().getComponent().getClassName());

        // Next start goes straight to the recordings.
        AppRunner.addRecording(AppRunner.app(), "Alice", "+111", "Incoming", "amr", System.currentTimeMillis(), AUDIO);
        activity = AppRunner.launch();
        // The stored flag keeps the warning from showing again, so the latest dialog is not
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A non-empty list hides the empty-state image.
        assertEquals(View.GONE, activity.findViewById(R.id.backgroundImage).getVisibility());
        assertEquals(Arrays.asList("Alice"), names(activity));
    }

    @Test
    public void rowsShowNameOrNumberTimesAndStatusIcons() throws IOException {
        long now = System.currentTimeMillis();
        // 49 hours back is shown as 2 days ago.
        CallRecord alice = AppRunner.addRecording(AppRunner.app(), "Alice", "+111", "Incoming", "amr", now - 49 * HOUR, AUDIO);
        // A null name makes the row show the number; 3 * HOUR / 2 is 90 minutes back, shown as 1
        // hour ago.
        AppRunner.addRecording(AppRunner.app(), null, "+222", "Outgoing", "amr", now - 3 * HOUR / 2, AUDIO);
        alice.setIsUploaded(1);
        alice.setIsArchive(1);
        alice.setIsFavourite(1);
        // Written to the database before launch so Alice's row shows the uploaded, moved and
        // favourite icons.
        update(alice);
        RecyclerView list = (RecyclerView) startMain().findViewById(R.id.record_recycle_list);

        // The newer recording is row 0, so rows run newest first; icons follow assertRow's order
        // of upload, storage, favourite and call type.
        assertRow(list.getChildAt(0), "+222", now - 3 * HOUR / 2, "1 hour ago", R.mipmap.ic_cloud_not_uploaded,
                R.mipmap.ic_sd_storage, R.mipmap.ic_not_favourite, R.mipmap.ic_outgoing_call);
        assertRow(list.getChildAt(1), "Alice", alice.getDateTime(), "2 days ago", R.mipmap.ic_cloud_uploaded,
                R.mipmap.ic_sd_storage_moved, R.mipmap.ic_favourite, R.mipmap.ic_incoming_call);
    }

    @Test
    public void drawerFiltersTheListAndOpensSettingsShareRateAndFeedback() throws IOException {
        String[] names = {"Today", "Yesterday", "ThreeDays", "LastMonth"};
        CallRecord record = null;
        // Each record is set at noon of a day 0, 1 and 3 days back, and the fourth at noon one
        // month back; after the loop, record holds LastMonth.
        for (int i = 0; i < names.length; i++) {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 12);
            day.add(Calendar.DAY_OF_MONTH, -new int[]{0, 1, 3, 0}[i]);
            day.add(Calendar.MONTH, i == 3 ? -1 : 0);
            record = AppRunner.addRecording(AppRunner.app(), names[i], "+1" + i, "Incoming", "amr", day.getTimeInMillis(), AUDIO);
        }
        // Only LastMonth becomes a favourite, so the favourite filter returns it alone.
        record.setIsFavourite(1);
        update(record);
        MainActivity activity = startMain();

        assertEquals(Arrays.asList("Today"), select(activity, R.id.nav_Today));
        assertEquals(Arrays.asList("Yesterday"), select(activity, R.id.nav_Tomorrow));
        // The item with id nav_Tomorrow is titled Yesterday and filters to the record from one day
        // back.
        assertEquals("Yesterday", ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_Tomorrow).getTitle().toString());
        // The seven-day filter takes the three recent records and leaves out LastMonth.
        assertEquals(Arrays.asList("Today", "Yesterday", "ThreeDays"), select(activity, R.id.nav_SevenDays));
        assertEquals(Arrays.asList("LastMonth"), select(activity, R.id.nav_Favourite));
        // All lists the records in insertion order here.
        assertEquals(Arrays.asList(names), select(activity, R.id.nav_All));

        select(activity, R.id.nav_Setting);
        // Settings is a plain start of SettingActivity, while share and feedback go through a
        // chooser, read by chosen.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.nav_share);
        Intent share = chosen(activity);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.briravio.callrecorder"));
        select(activity, R.id.nav_rateus);
        assertEquals("market://details?id=com.briravio.callrecorder", shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.nav_feedback);
        Intent feedback = chosen(activity);
        // Feedback is addressed to this single address and carries device details in its body.
        assertArrayEquals(new String[]{"feedback@callrecorder.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(feedback.getStringExtra(Intent.EXTRA_TEXT).startsWith("Device Info:"));
    }

    private static AlertDialog warning() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static SharedPreferences prefs() {
        return AppRunner.app().getSharedPreferences("CallRecordPrefs", 0);
    }

    private static MainActivity startMain() {
        // commit writes synchronously, so the flag is in place when the launch reads it.
        prefs().edit().putBoolean("is_warning_shown", true).commit();
        AppRunner.grantPermissions(AppRunner.PERMISSIONS);
        return (MainActivity) AppRunner.launch();
    }

    private static void update(CallRecord record) {
        DBHelper dbHelper = new DBHelper(AppRunner.app());
        dbHelper.open();
        dbHelper.updateRecord(record);
        dbHelper.close();
    }

    /**
     * Fires the drawer item as a tap would, through the menu's performIdentifierAction, then reads
     * back the list.
     */
    private static List<String> select(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        return names(activity);
    }

    /** The names of the list's rows, top to bottom, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    private static List<String> names(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.record_recycle_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // A list that is not visible counts as empty; each row is created and bound afresh, so
        // rows off screen are read too.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            names.add(text(holder.itemView, R.id.tvName));
        }
        return names;
    }

    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent;
    }

    private static void assertRow(View row, String name, long dateTime, String ago, int... icons) {
        assertEquals(name, text(row, R.id.tvName));
        // Every row is expected to show the same duration text.
        assertEquals("1:05", text(row, R.id.tvDuration));
        // Two single quotes in the pattern print one apostrophe before the two-digit year, and
        // Locale.US fixes month names and the AM/PM marker.
        assertEquals(new SimpleDateFormat("MMM d, ''yy h:mm a", Locale.US).format(new Date(dateTime)), text(row, R.id.tvDateTime));
        assertEquals(ago, text(row, R.id.tvTimeAgo));
        // This order of ids fixes the order of icons that callers pass.
        int[] ids = {R.id.imvUpload, R.id.imageView3, R.id.imvFavourite, R.id.imvCallType};
        for (int i = 0; i < ids.length; i++) {
            ImageView image = (ImageView) row.findViewById(ids[i]);
            assertEquals(icons[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
