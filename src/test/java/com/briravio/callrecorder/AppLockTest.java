/*
 * Robolectric tests of the app lock screen, reached as settings row 2 through
 * SettingsTest.openSettingsRow, with stored values read back through SettingsTest.prefs. The first
 * test turns the lock on and runs editField over the PIN, email and phone fields, each with its
 * own edit, done and close buttons, then checks what was saved. The second test checks the dialog
 * that back press raises while email and number are unset, and that a screen reopened with all
 * details stored finishes without one. Dialogs appear only after the main looper is idled.
 */
package com.briravio.callrecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.briravio.callrecorder.settings.AppLockSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.briravio.callrecorder.SettingsTest.click;
import static com.briravio.callrecorder.SettingsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock settings screen, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    /**
     * INVISIBLE and GONE both count as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Edit, a refused Done, an accepted Done, then Edit and Close, on one field. */
    private static void editField(Activity screen, int fieldId, int edit, int done, int close,
                                  String bad, String refusal, String good) {
        EditText field = (EditText) screen.findViewById(fieldId);
        assertFalse(field.isEnabled());
        click(screen, edit);
        // Edit unlocks the field and swaps its own button for Done and Close.
        assertTrue(field.isEnabled() && shown(screen, done) && shown(screen, close) && !shown(screen, edit));
        field.setText(bad);
        click(screen, done);
        // A refused value raises this toast and leaves the field open for editing.
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertTrue(field.isEnabled() && shown(screen, done));
        field.setText(good);
        click(screen, done);
        // An accepted Done locks the field and brings back Edit alone.
        assertTrue(!field.isEnabled() && shown(screen, edit) && !shown(screen, done) && !shown(screen, close));
        click(screen, edit);
        field.setText(bad);
        click(screen, close);
        // Close drops the typed bad value, so the text returns to the last accepted one.
        assertTrue(!field.isEnabled() && shown(screen, edit) && !shown(screen, close));
        assertEquals(good, field.getText().toString());
    }

    @Test
    public void lockSwitchAndPinEmailNumberFields() {
        Activity screen = SettingsTest.openSettingsRow(2);
        assertTrue(screen instanceof AppLockSetting);
        assertFalse(shown(screen, R.id.layoutAppPassword));
        click(screen, R.id.swtEnableAppLock);
        assertTrue(prefs().getBoolean("isAppLockEnable", false));
        assertTrue(shown(screen, R.id.layoutAppPassword));
        // With nothing stored, the PIN field shows 1234.
        assertEquals("1234", ((EditText) screen.findViewById(R.id.txtPassword)).getText().toString());

        // Three digits are refused; a four-digit PIN with a leading zero is accepted.
        editField(screen, R.id.txtPassword, R.id.ibEditP, R.id.ibDoneP, R.id.ibCloseP, "123", "Enter 4 digit pin", "0583");
        editField(screen, R.id.txtEmail, R.id.ibEditE, R.id.ibDoneE, R.id.ibCloseE, "me@mail", "Enter Valid Email Id", "Me@mail.Example-2.com");
        editField(screen, R.id.txtPhoneNumber, R.id.ibEditN, R.id.ibDoneN, R.id.ibCloseN, "12", "Enter Phone Number", "555");
        // The PIN is stored as an int, so 0583 becomes 583; the last step checks that it shows
        // again as 0583.
        assertEquals(583, prefs().getInt("app_password", 0));
        assertEquals("Me@mail.Example-2.com", prefs().getString("app_email", null));
        assertEquals("555", prefs().getString("app_number", null));

        // Turning the lock off stores false and hides the fields; turning it on again shows the
        // stored PIN, not the default.
        click(screen, R.id.swtEnableAppLock);
        assertFalse(prefs().getBoolean("isAppLockEnable", true));
        assertFalse(shown(screen, R.id.layoutAppPassword));
        click(screen, R.id.swtEnableAppLock);
        assertEquals("0583", ((EditText) screen.findViewById(R.id.txtPassword)).getText().toString());
    }

    @Test
    public void leavingWithRecoveryDetailsMissingAsksAndNoTurnsTheLockOff() {
        Activity screen = SettingsTest.openSettingsRow(2);
        click(screen, R.id.swtEnableAppLock);
        screen.onBackPressed();
        // The dialog is posted, so the looper must run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so only its buttons close it.
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button keeps the screen open and the lock on.
        assertFalse(screen.isFinishing());
        assertTrue(prefs().getBoolean("isAppLockEnable", false));

        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the screen and turns the lock off.
        assertTrue(screen.isFinishing());
        assertFalse(prefs().getBoolean("isAppLockEnable", true));

        // commit writes synchronously, so the new activity reads these values at start-up.
        prefs().edit().putBoolean("isAppLockEnable", true).putString("app_email", "me@mail.com")
                .putString("app_number", "555").putInt("app_password", 583).commit();
        // Clears the first screen's dialogs, so the null check below sees only the new screen's.
        ShadowDialog.reset();
        Activity again = AppRunner.start(new Intent(AppRunner.app(), AppLockSetting.class));
        EditText pin = (EditText) again.findViewById(R.id.txtPassword);
        assertEquals("0583", pin.getText().toString());
        pin.setText("");
        // The PIN was cleared without Done; back press puts the stored PIN back and, with email
        // and number stored, finishes without a dialog.
        again.onBackPressed();
        assertEquals("0583", pin.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(again.isFinishing());
    }
}
