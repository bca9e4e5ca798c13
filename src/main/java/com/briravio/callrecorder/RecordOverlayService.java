/*
 * Places a floating record button over other apps during a call, records audio on demand and saves
 * each finished recording as a database row. onStartCommand takes the caller number and call type
 * from the intent and, on the main looper, adds the button and a zero-size reference view to the
 * WindowManager. onTouch drags the button using that reference view. onClick switches recording on
 * and off: starting builds a MediaRecorder from saved preferences and a named file, and stopping
 * releases it and inserts a CallRecord. onDestroy runs the same save when the service ends while
 * recording, and recordStarted tells all three which state they are in.
 */
package com.briravio.callrecorder;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.briravio.callrecorder.database.CallRecord;
import com.briravio.callrecorder.database.DBHelper;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.ContactDetails;
import com.briravio.callrecorder.utils.CustomSharedPreference;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RecordOverlayService extends Service implements View.OnTouchListener, View.OnClickListener {
    /**
     * Log tag for this service.
     */
    public final static String RECORD_OVERLAY_SERVICE = "RecordOverlayService";
    private WindowManager wm;
    private View popup;
    /**
     * Becomes true once a drag passes the one-pixel threshold and is reset on every ACTION_DOWN.
     */
    private boolean moving;
    private View topEndView;
    /**
     * Button's screen origin minus the touch point at ACTION_DOWN; adding a later raw touch point
     * gives the button's new top-left corner.
     */
    private float offsetX;
    private float offsetY;
    private int originalXPos;
    private int originalYPos;
    private ImageView imvRecord;
    /**
     * Directory the recording goes into, under the app's internal files directory.
     */
    private File recordingFilePath = null;
    /**
     * Contact name or number plus a timestamp, without the random suffix and extension that
     * createTempFile adds; stored with the record.
     */
    private String file_name;
    /**
     * Wall-clock milliseconds; their difference is the saved duration.
     */
    long start_time, end_time;
    MediaRecorder recorder;
    /**
     * True only between a successful recorder start and the next stop, whether from onClick or
     * onDestroy.
     */
    private boolean recordStarted = false;
    /**
     * Start time as epoch milliseconds, stored with the record.
     */
    private long dateTimeCallStarted;
    private String stringDateTimeStarted;
    private String callType;
    private String audioSource;
    /**
     * Taken from the "caller_number" extra and used both for the contact lookup and as the
     * fallback file name.
     */
    String phoneNumber;
    File audiofile;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The button and the reference view are added together in onStartCommand, so both are
        // removed when popup is set.
        if (popup != null) {
            wm.removeView(popup);
            wm.removeView(topEndView);
            popup = null;
            topEndView = null;
        }

        // Ending the service while recording saves the recording the same way the stop branch of
        // onClick does.
        if (recordStarted) {

            imvRecord.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_stop_recording));

            if (recorder != null) {

                try {
                    // MediaRecorder.stop throws a RuntimeException when no audio was captured, for
                    // example right after start; it is caught so release still runs.
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recorder.release();
            }

            end_time = System.currentTimeMillis();//Getting call end time
            // Milliseconds, e.g. start 1000 and end 61000 give 60000.
            long callDuration = end_time - start_time;

            ContactDetails objContactDetails = new ContactDetails();
            String name = objContactDetails.getContactName(this, phoneNumber);
            Log.d(RECORD_OVERLAY_SERVICE, "File Name123 : " + file_name);
            CallRecord objCallRecord = new CallRecord(name, phoneNumber, dateTimeCallStarted,
                    callDuration, Constants.NOT_UPLOAD, file_name, audiofile.getAbsolutePath(),
                    callType, audioSource, Constants.NOT_ARCHIVE, stringDateTimeStarted, Constants.NOT_FAVOURITE);

            DBHelper mDBHelper = new DBHelper(this);
            // The helper is opened only for this insert and closed right after it; the returned
            // row id is logged.
            mDBHelper.open();
            long rowId = mDBHelper.insertRecord(objCallRecord);
            Log.d(RECORD_OVERLAY_SERVICE, "Record inserted : " + rowId);
            mDBHelper.close();
            recordStarted = false;

        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Records where the button sits and how far the finger is from its corner, e.g. button
            // at (900, 200) and touch at (930, 220) give offsets (-30, -20).
            try {
                float x = event.getRawX();
                float y = event.getRawY();
                moving = false;
                int[] location = new int[2];
                if (location != null && popup != null) {
                    popup.getLocationOnScreen(location);
                    originalXPos = location[0];
                    originalYPos = location[1];
                    offsetX = originalXPos - x;
                    offsetY = originalYPos - y;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int[] topEndLocationOnScreen = new int[2];
            topEndView.getLocationOnScreen(topEndLocationOnScreen);
            float x = event.getRawX();
            float y = event.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
            int newX = (int) (offsetX + x);
            int newY = (int) (offsetY + y);
            // Moves of under a pixel before a drag has begun are left unconsumed by returning
            // false.
            if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1 && !moving) {
                return false;
            }
            // The reference view sits at the top end corner, as the button's gravity counts from
            // there: x is the gap from the button's right edge to that corner, y the drop below it.
            params.x = topEndLocationOnScreen[0] - newX - popup.getWidth();
            params.y = newY - (topEndLocationOnScreen[1]);
            // E.g. reference view at x 1080, button 100 wide and new x 770 give params.x 210; a
            // new y of 280 with the reference at y 0 gives params.y 280.
            wm.updateViewLayout(popup, params);
            moving = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (moving) {
                return true;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.icon) {
            // Stop branch: frees the recorder, measures the length and saves one row for the
            // finished recording.
            if (recordStarted) {

                imvRecord.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_start_recording));

                if (recorder != null) {
                    try {
                        recorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    recorder.release();
                }
                end_time = System.currentTimeMillis();//Getting call end time
                long callDuration = end_time - start_time;

                ContactDetails objContactDetails = new ContactDetails();
                String name = objContactDetails.getContactName(this, phoneNumber);
                Log.d(RECORD_OVERLAY_SERVICE, "File Name123 : " + file_name);
                CallRecord objCallRecord = new CallRecord(name, phoneNumber, dateTimeCallStarted,
                        callDuration, Constants.NOT_UPLOAD, file_name, audiofile.getAbsolutePath(), callType, audioSource,
                        Constants.NOT_ARCHIVE, stringDateTimeStarted, Constants.NOT_FAVOURITE);

                DBHelper mDBHelper = new DBHelper(this);
                mDBHelper.open();
                long rowId = mDBHelper.insertRecord(objCallRecord);
                Log.d(RECORD_OVERLAY_SERVICE, "Record inserted : " + rowId);
                mDBHelper.close();
                // Cleared last, so the next tap takes the start branch.
                recordStarted = false;

            } else {
                // Start branch. The saved "recording_limit", or the default, is passed to
                // canInsertNewRecord before a new recording begins.
                CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
                int recordingLimit = objCustomSharedPreference.getIntegergFromPrefs("recording_limit", Constants.DEFAULT_RECORDING_LIMIT);
                DBHelper objDBHelper = new DBHelper(this);
                objDBHelper.open();
                objDBHelper.canInsertNewRecord(recordingLimit);
                objDBHelper.close();

                boolean isMaxRecordingVolume = objCustomSharedPreference.getBooleanFromPrefs("is_sound_max", false);

                if (isMaxRecordingVolume) {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // When "is_sound_max" is set, the voice-call stream goes to its maximum
                    // volume; flag 0 shows no volume UI.
                    am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                }

                imvRecord.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_stop_recording));
                // Three forms of the start time: milliseconds for the duration, a readable string
                // for the record and a compact twelve-digit stamp for the file name. Locale.US
                // keeps the digits in ASCII whatever the device locale.
                start_time = System.currentTimeMillis();//Getting call start time
                stringDateTimeStarted = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                String dateTimeFileName = new SimpleDateFormat(
                        "yyMMddHHmmss", Locale.US).format(new Date());
                dateTimeCallStarted = new Date().getTime();

                String intStorageDirectory = getFilesDir().toString();
                File dest_dir = new File(intStorageDirectory, "RecordCallPro");
                // A failure here is only logged; if the directory is missing, createTempFile below
                // then fails and audiofile stays null.
                try {
                    createDir(dest_dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ContactDetails objContactDetails = new ContactDetails();
                String name = objContactDetails.getContactName(this, phoneNumber);
                // The contact name is used when the lookup returns one, otherwise the raw number.
                if (name != null) {
                    recordingFilePath = dest_dir;
                    file_name = name + "_" + dateTimeFileName;
                } else {
                    recordingFilePath = dest_dir;
                    file_name = phoneNumber + "_" + dateTimeFileName;
                }

                // Strips "+" from the name, e.g. from the international prefix of a number. The
                // name always carries "_" and twelve digits, so it meets createTempFile's minimum
                // prefix length of three characters.
                file_name=file_name.replace("+","");

                Log.d(RECORD_OVERLAY_SERVICE, "File name while starting record : " + file_name +
                        " stringDateTimeStarted : " + stringDateTimeStarted);

                // Format label from preferences, "mpeg_4" when none is saved.
                String outputFormat = objCustomSharedPreference.getStringFromPrefs("audioOutPutFormat", "mpeg_4");

                recorder = new MediaRecorder();

                // Source label from preferences, compared ignoring case; the default "Mic" selects
                // the microphone.
                String selectedAudioSource = objCustomSharedPreference.getStringFromPrefs("audio_source", "Mic");

                if (selectedAudioSource.equalsIgnoreCase("Mic")) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                } else if (selectedAudioSource.equalsIgnoreCase("Voice Call")) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);

                } else if (selectedAudioSource.equalsIgnoreCase("Voice Communication")) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);

                } else if (selectedAudioSource.equalsIgnoreCase("Camcorder")) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

                } else if (selectedAudioSource.equalsIgnoreCase("Voice Recognition")) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);

                } else if (selectedAudioSource.equalsIgnoreCase("Voice DownLink")) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_DOWNLINK);

                } else if (selectedAudioSource.equalsIgnoreCase("Voice UpLink")) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);

                }

                // Only these three values choose a format and create a file; audiofile stays null
                // when none does or the file can't be made. audioSource receives
                // the format label that is stored with the record. createTempFile adds a random
                // number between the name and the extension, so a repeated name does not overwrite
                // an earlier file.
                audiofile = null;
                if (outputFormat.equalsIgnoreCase("three_gpp")) {
                    audioSource = "three_gpp";
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

                    try {
                        audiofile = File.createTempFile(file_name, ".3gp", recordingFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (outputFormat.equalsIgnoreCase("amr")) {
                    audioSource = "AMR";
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

                    try {
                        audiofile = File.createTempFile(file_name, ".amr", recordingFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (outputFormat.equalsIgnoreCase("mpeg_4")) {
                    audioSource = "MPEG_4";
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

                    try {
                        audiofile = File.createTempFile(file_name, ".mp4", recordingFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // With no file to record into, nothing is recorded and the button shows start again.
                if (audiofile == null) {
                    recorder.release();
                    imvRecord.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_start_recording));
                    return;
                }

                // MediaRecorder must be set up in this order: source, then output format, then
                // encoder and output file, then prepare and start. AMR narrowband samples at 8 kHz
                // and encodes at up to 12.2 kbit/s.
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(audiofile.getAbsolutePath());
                recorder.setAudioEncodingBitRate(12200);
                recorder.setAudioSamplingRate(8000);

                // Logs the full path, which includes the random part createTempFile added.
                Log.d(RECORD_OVERLAY_SERVICE, "audiofile2 : " + audiofile.getPath());
                try {
                    recorder.prepare();
                    recorder.start();
                    // Set once the recorder has started, so the next tap takes the stop branch.
                    recordStarted = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A recorder that failed to start is let go and the button shows start again, so
                // the next tap tries afresh and no row is saved for a recording that never ran.
                if (!recordStarted) {
                    recorder.release();
                    imvRecord.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_start_recording));
                }

            }

        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Without extras no button is shown. A sticky restart after the process is killed delivers
        // a null intent, so this check also skips setup then.
        if (intent != null && intent.getExtras() != null) {

            // The view setup runs later as a task posted to the main looper; the intent is final
            // so the task can read it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    phoneNumber = intent.getExtras().getString("caller_number");
                    callType = intent.getExtras().getString("call_type");

                    wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                    View v = View.inflate(RecordOverlayService.this, R.layout.overlay_record, null);
                    popup = v;

                    imvRecord = (ImageView) v.findViewById(R.id.icon);
                    v.setOnTouchListener(RecordOverlayService.this);
                    imvRecord.setOnClickListener(RecordOverlayService.this);
                    // TYPE_SYSTEM_ALERT draws above other apps; FLAG_NOT_FOCUSABLE leaves key
                    // input to the app behind, and FLAG_NOT_TOUCH_MODAL lets touches outside the
                    // button reach the windows behind it.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    // Anchored to the top end corner, 70 pixels down from the top edge.
                    params.gravity = Gravity.TOP | Gravity.END;
                    params.x = 0;
                    params.y = 70;
                    wm.addView(v, params);
                    // Zero-size reference view at the top end corner, the origin of the button's
                    // gravity, used to turn raw touch positions into layout offsets
                    topEndView = new View(RecordOverlayService.this);
                    WindowManager.LayoutParams topEndParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT);
                    topEndParams.gravity = Gravity.TOP | Gravity.END;
                    topEndParams.x = 0;
                    topEndParams.y = 0;
                    topEndParams.width = 0;
                    topEndParams.height = 0;
                    wm.addView(topEndView, topEndParams);
                }
            });

        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }


    /**
     * Succeeds when the path already is a directory or mkdirs can create it, including missing
     * parents; it throws if a file occupies the path or creation fails.
     */
    public void createDir(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("Can't create directory, a file is in the way");
            }
        } else {
            dir.mkdirs();
            if (!dir.isDirectory()) {
                throw new IOException("Unable to create directory");
            }
        }
    }
}
