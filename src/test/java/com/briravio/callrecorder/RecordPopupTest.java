/*
 * Exercises the popup opened by tapping a recording row in MainActivity. setUp adds an AMR
 * recording for Alice from a minute ago and a three_gpp recording with no name from now, skips the
 * warning, turns backup_before_delete off and grants permissions. Rows run newest first, so row 0
 * is the three_gpp recording and row 1 is Alice. Playback runs on ShadowMediaPlayer with 20-second
 * media registered for each file path, and assertPlayer advances the main looper's clock to move
 * the player and the popup's display.
 */
package com.briravio.callrecorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briravio.callrecorder.database.CallRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The popup of a tapped recording: play, share, favourite and delete. */
@RunWith(RobolectricTestRunner.class)
public class RecordPopupTest {

    private static final byte[] AUDIO = {1, 2, 3};
    private CallRecord alice;
    private CallRecord bob;

    @Before
    public void setUp() throws IOException {
        // Alice is a minute older, which puts her in row 1.
        long now = System.currentTimeMillis();
        alice = AppRunner.addRecording(AppRunner.app(), "Alice", "+111", "Incoming", "amr", now - 60000, AUDIO);
        bob = AppRunner.addRecording(AppRunner.app(), null, "+222", "Outgoing", "three_gpp", now, AUDIO);
        AppRunner.app().getSharedPreferences("CallRecordPrefs", 0).edit()
                .putBoolean("is_warning_shown", true).putBoolean("backup_before_delete", false).commit();
        AppRunner.grantPermissions(AppRunner.PERMISSIONS);
    }

    @Test
    public void playPausesResumesSeeksAndPlaysAgain() {
        // MediaInfo(20000, 0) gives each file a length of 20 s and no preparation delay, so
        // tvDuration reads 0:20.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(alice.getFilePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bob.getFilePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        MainActivity activity = (MainActivity) AppRunner.launch();
        View popup = AppRunner.openPopup(activity, 1);
        ImageView play = (ImageView) popup.findViewById(R.id.imvPlay);

        play.performClick();
        // Progress is a percentage of 20 s: 25 is 5 s, the same whole second that 0:05 shows.
        assertPlayer(popup, 5500, "0:05", 25, R.mipmap.ic_pause_white);
        play.performClick();
        // Paused for 3 more seconds, the display stays at 0:05 and 25.
        assertPlayer(popup, 3000, "0:05", 25, R.mipmap.ic_play_white);
        // Dragged while paused, play goes on from the dragged 75 %.
        drag((SeekBar) popup.findViewById(R.id.seekBar), 0.75f);
        play.performClick();
        assertPlayer(popup, 100, "0:15", 75, R.mipmap.ic_pause_white);
        // 6 more seconds from 0:15 pass the 20 s end, which shows 0:20, fills the bar and turns
        // the icon back to play.
        assertPlayer(popup, 6000, "0:20", 100, R.mipmap.ic_play_white);
        play.performClick();
        // Play after the end starts again from zero, showing 0:01 and 5 after 1.5 s.
        assertPlayer(popup, 1500, "0:01", 5, R.mipmap.ic_pause_white);
        drag((SeekBar) popup.findViewById(R.id.seekBar), 0.75f);
        // Dragging while playing also seeks, and playback goes on.
        assertPlayer(popup, 100, "0:15", 75, R.mipmap.ic_pause_white);

        // Paused, then closed by tapping its row: another row's popup plays on the first tap.
        play.performClick();
        // Tapping row 1 again closes its popup.
        AppRunner.openPopup(activity, 1);
        View other = AppRunner.openPopup(activity, 0);
        other.findViewById(R.id.imvPlay).performClick();
        assertPlayer(other, 1500, "0:01", 5, R.mipmap.ic_pause_white);
    }

    @Test
    public void shareSendsACopyWithItsExtensionAndAudioType() throws IOException {
        MainActivity activity = (MainActivity) AppRunner.launch();
        // Shared copies are written to this folder on external storage.
        File temp = new File(Environment.getExternalStorageDirectory(), "RecordProTemp");

        AppRunner.openPopup(activity, 1).findViewById(R.id.imvShare).performClick();
        // The amr format gets a .amr copy sent as audio/amr.
        assertShared(activity, new File(temp, alice.getFileName() + ".amr"), "audio/amr");
        activity.onBackPressed();
        AppRunner.openPopup(activity, 0).findViewById(R.id.imvShare).performClick();
        // three_gpp gets a .3gp copy sent as audio/3gp.
        assertShared(activity, new File(temp, bob.getFileName() + ".3gp"), "audio/3gp");
        // One file is left after two shares, so each share leaves a single copy in the folder.
        assertEquals(1, temp.list().length);
    }

    @Test
    public void favouriteTurnsOnAndOffInDatabaseRowAndLabel() {
        MainActivity activity = (MainActivity) AppRunner.launch();
        View popup = AppRunner.openPopup(activity, 1);
        TextView label = (TextView) popup.findViewById(R.id.tvFavourite);
        assertEquals("Add To Favorite", label.getText().toString());

        popup.findViewById(R.id.imvFavourite).performClick();
        assertEquals("Remove Favourite", label.getText().toString());
        assertFavourite(activity, 1, R.mipmap.ic_favourite);
        popup.findViewById(R.id.imvFavourite).performClick();
        assertEquals("Add To Favourite", label.getText().toString());
        assertFavourite(activity, 0, R.mipmap.ic_not_favourite);
    }

    @Test
    public void deleteRemovesFileRowAndListEntryOrSaysItCannot() throws IOException {
        MainActivity activity = (MainActivity) AppRunner.launch();
        File bobFile = new File(bob.getFilePath());
        bobFile.delete();
        // A non-empty directory in place of the file makes File.delete return false, which drives
        // the failure path.
        bobFile.mkdir();
        new File(bobFile, "busy").createNewFile();

        AppRunner.openPopup(activity, 0).findViewById(R.id.imvDelete).performClick();
        assertEquals("Unable to delete record", ShadowToast.getTextOfLatestToast());
        // The failed delete leaves both records in the database.
        assertEquals(2, AppRunner.records(activity).size());
        activity.onBackPressed();

        AppRunner.openPopup(activity, 1).findViewById(R.id.imvDelete).performClick();
        assertFalse(new File(alice.getFilePath()).exists());
        assertEquals(1, AppRunner.records(activity).size());
        // Deleting Alice removes her file, her record and her row.
        assertEquals(1, list(activity).getAdapter().getItemCount());

        // Emptied, the directory can be deleted, so the last record goes and the empty-state image
        // shows.
        new File(bobFile, "busy").delete();
        AppRunner.openPopup(activity, 0).findViewById(R.id.imvDelete).performClick();
        assertTrue(AppRunner.records(activity).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backgroundImage).getVisibility());
    }

    private static void assertPlayer(View popup, long playMs, String current, int progress, int icon) {
        // idleFor advances Robolectric's clock by playMs and runs what falls due, which moves the
        // shadow player's position and the popup's display.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMs));
        assertEquals(current, ((TextView) popup.findViewById(R.id.tvCurrentDuration)).getText().toString());
        assertEquals("0:20", ((TextView) popup.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals(progress, ((SeekBar) popup.findViewById(R.id.seekBar)).getProgress());
        assertEquals(icon, shadowOf(((ImageView) popup.findViewById(R.id.imvPlay)).getDrawable()).getCreatedFromResId());
    }

    /** Drags the seek bar's thumb to the given share of its track and lets go. */
    private static void drag(SeekBar seekBar, float share) {
        // Maps the share onto the track between the paddings; 0.75 lands three quarters of the way
        // along it.
        float x = seekBar.getPaddingLeft() + share * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        float y = seekBar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, with no move between them.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void assertShared(MainActivity activity, File copy, String type) throws IOException {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Android's own check as the intent leaves the app, which Robolectric's startActivity skips.
        StrictMode.initVmDefaults(activity.getApplicationInfo());
        // Moves the EXTRA_STREAM Uri into the intent's ClipData, as a real start would.
        chooser.migrateExtraStreamToClipData(activity);
        chooser.prepareToLeaveProcess(activity);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(type, share.getType());
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The copy must hold the recording's bytes unchanged.
        assertArrayEquals(AUDIO, Files.readAllBytes(copy.toPath()));
    }

    private static void assertFavourite(MainActivity activity, int favourite, int icon) {
        // Row 1 and records index 1 are both Alice.
        assertEquals(favourite, AppRunner.records(activity).get(1).getIsFavourite());
        // Idled so the list rebinds before its icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView row = (ImageView) list(activity).getChildAt(1).findViewById(R.id.imvFavourite);
        assertEquals(icon, shadowOf(row.getDrawable()).getCreatedFromResId());
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.record_recycle_list);
    }
}
