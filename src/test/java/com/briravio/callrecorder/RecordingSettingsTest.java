/*
 * Checks the recording settings screen, reached as the first row of the settings menu through
 * SettingsTest's helpers. A choice counts as selected when its text is drawn white. The first test
 * stores each choice, reopens the screen to see them shown again, and toggles the record switch to
 * see every control disabled and enabled while the stored choices survive. The second covers the
 * overlay permission that Let Me Choose needs before its value is stored.
 */
package com.briravio.callrecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.briravio.callrecorder.settings.RecordingSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import static com.briravio.callrecorder.SettingsTest.click;
import static com.briravio.callrecorder.SettingsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The recording settings screen, opened from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class RecordingSettingsTest {

    private static boolean selected(Activity activity, int id) {
        // Selection is judged by text colour alone.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void choicesAreStoredAndShownAgainAndRecordingOffDisablesThem() {
        Activity screen = SettingsTest.openSettingsRow(0);
        assertTrue(screen instanceof RecordingSettings);
        // All and MPEG4 are selected before any click.
        assertTrue(selected(screen, R.id.tvAll) && selected(screen, R.id.tvMPEG4));
        click(screen, R.id.tvIncoming);
        click(screen, R.id.tvAMR);
        click(screen, R.id.chkIncreaseSound);
        ((Spinner) screen.findViewById(R.id.android_material_design_spinner)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spiRecordingLimit)).setSelection(2);
        // Runs the spinners' selection callbacks, which are posted to the main thread, before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Incoming is stored as 1.
        assertEquals(1, prefs().getInt("recordingCallType", 0));
        assertEquals("amr", prefs().getString("audioOutPutFormat", null));
        assertTrue(prefs().getBoolean("is_sound_max", false));
        // Spinner position 1 stores Voice Call and position 2 of the limit spinner stores 200.
        assertEquals("Voice Call", prefs().getString("audio_source", null));
        assertEquals(200, prefs().getInt("recording_limit", 0));

        Activity again = AppRunner.start(new Intent(AppRunner.app(), RecordingSettings.class));
        assertTrue(selected(again, R.id.tvIncoming) && !selected(again, R.id.tvAll));
        assertTrue(selected(again, R.id.tvAMR) && !selected(again, R.id.tvMPEG4));
        assertTrue(((CheckBox) again.findViewById(R.id.chkIncreaseSound)).isChecked());
        assertEquals("Voice Call", ((Spinner) again.findViewById(R.id.android_material_design_spinner)).getSelectedItem());
        assertEquals("200", ((Spinner) again.findViewById(R.id.spiRecordingLimit)).getSelectedItem());

        int[] controls = {R.id.tvIncoming, R.id.tvOutgoing, R.id.tvAll, R.id.tvLetMeChoose, R.id.tvMPEG4,
                R.id.tvTHREEGPP, R.id.tvAMR, R.id.android_material_design_spinner, R.id.spiRecordingLimit};
        // The first click turns recording off and disables every control, the second turns it back
        // on; the default passed to getBoolean is the opposite of on, so a missing key fails.
        for (boolean on : new boolean[]{false, true}) {
            click(again, R.id.swtRecordCall);
            assertEquals(on, prefs().getBoolean("isRecord", !on));
            // is_sound_max stays true while the switch is toggled.
            assertTrue(prefs().getBoolean("is_sound_max", false));
            for (int id : controls) {
                assertEquals(on, again.findViewById(id).isEnabled());
            }
        }
        // The two stored choices are still selected after both toggles.
        assertTrue(selected(again, R.id.tvIncoming) && selected(again, R.id.tvAMR));
        // Unticked, the box stays unticked through the record switch.
        click(again, R.id.chkIncreaseSound);
        click(again, R.id.swtRecordCall);
        click(again, R.id.swtRecordCall);
        assertFalse(prefs().getBoolean("is_sound_max", true) || ((CheckBox) again.findViewById(R.id.chkIncreaseSound)).isChecked());
    }

    @Test
    public void letMeChooseAsksForOverlayPermissionFirst() {
        Activity screen = SettingsTest.openSettingsRow(0);
        ShadowSettings.setCanDrawOverlays(false);
        click(screen, R.id.tvLetMeChoose);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the dialog is up, 3 is read back, and 4 is not stored until the permission comes
        // back.
        assertEquals(3, prefs().getInt("recordingCallType", 3));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(13, request.requestCode);

        // A cancelled result with overlays still refused leaves the stored type as it was.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(3, prefs().getInt("recordingCallType", 3));
        ShadowSettings.setCanDrawOverlays(true);
        // With overlays now allowed, the result stores 4 and selects Let Me Choose.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(4, prefs().getInt("recordingCallType", 0));
        assertTrue(selected(screen, R.id.tvLetMeChoose) && !selected(screen, R.id.tvAll));

        click(screen, R.id.tvAll);
        click(screen, R.id.tvLetMeChoose);
        // Once the permission is held, choosing again stores 4 at once, and the latest dialog is
        // still the first one, so no new dialog was shown.
        assertEquals(4, prefs().getInt("recordingCallType", 0));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }
}
