/*
 * Checks the lock screen's keypad. launchLocked turns the app lock on in the shared preferences,
 * skips the first-run warning and grants permissions, so the launcher opens CPassCodeActivity.
 * type presses keys spelled out in a string and then idles the main looper, and dots counts the
 * checked radio buttons that show how many digits have been entered.
 */
package com.briravio.callrecorder;

import android.app.Activity;
import android.os.Looper;
import android.widget.RadioButton;

import com.briravio.callrecorder.settings.ForgotPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.briravio.callrecorder.SettingsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN screen that the launcher shows while the app lock is on. */
@RunWith(RobolectricTestRunner.class)
public class PassCodeTest {

    /**
     * Indexed by digit, so DIGITS[c - '0'] is the key for character c.
     */
    private static final int[] DIGITS = {R.id.btnZero, R.id.btnOne, R.id.btnTwo, R.id.btnThree, R.id.btnFour,
            R.id.btnFive, R.id.btnSix, R.id.btnSeven, R.id.btnEight, R.id.btnNine};
    private static final int[] DOTS = {R.id.rbPassCodeOne, R.id.rbPassCodeTwo, R.id.rbPassCodeThree, R.id.rbPassCodeFour};

    private static Activity launchLocked() {
        prefs().edit().putBoolean("isAppLockEnable", true).putBoolean("is_warning_shown", true).commit();
        AppRunner.grantPermissions(AppRunner.PERMISSIONS);
        Activity lock = AppRunner.launch();
        assertTrue(lock instanceof CPassCodeActivity);
        return lock;
    }

    private static void type(Activity lock, String digits) {
        for (char c : digits.toCharArray()) {
            // '<' stands for the delete key.
            lock.findViewById(c == '<' ? R.id.btnDelete : DIGITS[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int dots(Activity lock) {
        int count = 0;
        for (int id : DOTS) {
            count += ((RadioButton) lock.findViewById(id)).isChecked() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void wrongPinClearsTheDotsAndDeleteRemovesTheLastDigit() {
        Activity lock = launchLocked();
        type(lock, "123");
        assertEquals(3, dots(lock));
        type(lock, "5");
        // The fourth digit completes 1235, which is wrong, so all dots clear and a toast says so.
        assertEquals(0, dots(lock));
        assertEquals("Entered password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());

        // Trace: '<' on nothing does nothing, 12 then three deletes leaves nothing, 125 then a
        // delete leaves 12, and 3 makes 123.
        type(lock, "<12<<<125<3");
        assertEquals(3, dots(lock));
        type(lock, "4");
        // With no app_password stored, 1234 opens the app.
        assertTrue(lock.isFinishing());
        assertTrue(AppRunner.follow(lock) instanceof MainActivity);
    }

    @Test
    public void storedPinOpensTheAppAndForgotPinOpensForgotPassword() {
        // App Lock stores PIN 0583 as the int 583.
        prefs().edit().putInt("app_password", 583).commit();
        Activity lock = launchLocked();
        // Once 583 is stored, 1234 is refused.
        type(lock, "1234");
        assertEquals("Entered password is wrong", ShadowToast.getTextOfLatestToast());
        lock.findViewById(R.id.btnForgotPin).performClick();
        assertTrue(AppRunner.follow(lock) instanceof ForgotPassword);

        // Keys still go to the lock activity, and the correct 0583 opens MainActivity.
        type(lock, "0583");
        assertTrue(AppRunner.follow(lock) instanceof MainActivity);
    }
}
