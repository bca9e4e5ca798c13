package com.briravio.callrecorder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.database.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the app from its launcher as a device would, follows the activities it
 * starts, reads back what the screen shows, and makes recordings for the tests to work on.
 */
public class AppRunner {

    public static final String[] PERMISSIONS = {
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.PROCESS_OUTGOING_CALLS
    };

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantPermissions(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** Resolves the launcher activity from the manifest and starts it. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return follow(start(intent));
    }

    /** Starts the activity that the intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the activities that each one starts, as the system would, to the last one. */
    public static Activity follow(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app().getPackageName())) {
            activity = start(next);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    /** The texts that the screen shows: the open dialog's first, then the activity's. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), text);
        }
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** Writes a recording file with the given bytes and inserts its row, as the recorder does. */
    public static CallRecord addRecording(Context context, String name, String number, String callType,
                                          String format, long dateTime, byte[] bytes) throws IOException {
        File dir = new File(context.getFilesDir(), "RecordCallPro");
        dir.mkdirs();
        String fileName = (name != null ? name : number).replace("+", "") + "_" + dateTime;
        File file = new File(dir, fileName + ".rec");
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        CallRecord record = new CallRecord(name, number, dateTime, 65000, 0, fileName, file.getAbsolutePath(),
                callType, format, 0, "", 0);
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.open();
        record.setId((int) dbHelper.insertRecord(record));
        dbHelper.close();
        return record;
    }

    public static ArrayList<CallRecord> records(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        dbHelper.open();
        ArrayList<CallRecord> list = dbHelper.getRecordList();
        dbHelper.close();
        return list;
    }

    /** Taps the list's row at the position, as a finger would (no popup showing: a tap then closes it),
     * and returns the popup's content view. */
    public static View openPopup(MainActivity activity, int position) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.record_recycle_list);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }
}
