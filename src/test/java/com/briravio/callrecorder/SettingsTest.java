/*
 * Drives the app on Robolectric from launch to the settings menu and on to each screen the menu
 * opens. openSettings stores the warning flag and grants permissions before launching, then fires
 * the drawer's Settings item and follows the activity it starts. openSettingsRow builds on
 * openSettings by tapping one row of the menu's list. The test checks the text of all four rows,
 * then taps them in order and checks each started intent and the activity it creates. The static
 * helpers are package-visible.
 */
package com.briravio.callrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.briravio.callrecorder.settings.AppLockSetting;
import com.briravio.callrecorder.settings.BackupSettings;
import com.briravio.callrecorder.settings.RecordingSettings;
import com.briravio.callrecorder.settings.SettingActivity;
import com.briravio.callrecorder.settings.UploadSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu, reached from the main screen's drawer, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The preference file named here is the one the launch reads the warning flag from.
     */
    static SharedPreferences prefs() {
        return AppRunner.app().getSharedPreferences("CallRecordPrefs", Context.MODE_PRIVATE);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining the main looper runs whatever the click posted, so the caller sees its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the launcher through the drawer's Settings item to the settings menu. */
    static Activity openSettings() {
        // commit() writes before it returns, unlike apply(), so the flag is stored before launch()
        // runs.
        prefs().edit().putBoolean("is_warning_shown", true).commit();
        AppRunner.grantPermissions(AppRunner.PERMISSIONS);
        Activity main = AppRunner.launch();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Fires the Settings item as if tapped, without opening the drawer.
        nav.getMenu().performIdentifierAction(R.id.nav_Setting, 0);
        return AppRunner.follow(main);
    }

    /** The settings screen that the menu's row at the position opens. */
    static Activity openSettingsRow(int position) {
        Activity settings = openSettings();
        ListView list = (ListView) settings.findViewById(R.id.settingListView);
        // The position is passed as both position and id; getChildAt only finds rows the list has
        // already laid out.
        list.performItemClick(list.getChildAt(position), position, position);
        return AppRunner.follow(settings);
    }

    @Test
    public void drawerOpensSettingsWhoseRowsOpenTheirScreens() {
        Activity settings = openSettings();
        assertTrue(settings instanceof SettingActivity);

        String screen = AppRunner.screenText(settings);
        assertTrue(screen.contains("Recording Settings\nRecord ON/OFF, Recording format"));
        assertTrue(screen.contains("Uploads Settings\nAutomatic Upload, Delete on Upload"));
        assertTrue(screen.contains("App Lock\nApp Lock ON/OFF, App Lock PIN"));
        assertTrue(screen.contains("Backup Settings\nAutomatic Backup to SD Card"));

        ListView list = (ListView) settings.findViewById(R.id.settingListView);
        // The order must match the rows, since index i is both the tapped position and the
        // expected class.
        Class<?>[] screens = {RecordingSettings.class, UploadSetting.class, AppLockSetting.class, BackupSettings.class};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            // getNextStartedActivity consumes the intent, so each pass sees only what its own tap
            // started.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(screens[i].isInstance(AppRunner.start(next)));
        }
    }
}
