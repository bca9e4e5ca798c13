package com.briravio.callrecorder;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app from its launcher, as a device would, and prints what the screen shows; the
 * README's start command runs this alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensMainActivityWithTheFirstRunWarning() {
        Activity activity = AppRunner.launch();
        String screen = AppRunner.screenText(activity);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + screen);

        assertTrue(activity instanceof MainActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(screen.contains("Recording call without consent"));
    }
}
