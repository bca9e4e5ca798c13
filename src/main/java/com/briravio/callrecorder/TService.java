/*
 * Follows the phone state through a receiver that lives as long as the service, and keeps one
 * call's details in fields shared by its callbacks: the number and direction first, then the start
 * time, file and format once recording begins. Off hook runs onCallStarted, which reads the
 * preferences and either hands the call to RecordOverlayService or calls startRecording. Idle runs
 * onCallEnded, which stops whichever of the two was begun. A row is written only when
 * startRecording got the recorder running, so off hook followed by idle is what ties a file to its
 * row.
 */
package com.briravio.callrecorder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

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

/**
 * Auto recording service started by MainActivity. While it runs it follows the phone's calls and,
 * as the recording settings say, records each call itself when it goes off hook, or hands it to
 * the floating record button of RecordOverlayService. The recording is saved as one row when the
 * call ends.
 */
public class TService extends Service {
    public final static String TSERVICE = "TService";
    private CallReceiver mCallReceiver;
    private MediaRecorder recorder;
    /**
     * Becomes true only after recorder.start() returns; onCallEnded touches the recorder and saves
     * a row only while it is true, then resets it.
     */
    private boolean recordStarted = false;
    /**
     * Lets idle stop the overlay service that this service started for the current call.
     */
    private boolean overlayStarted = false;
    private boolean isIncoming = false;
    private String phoneNumber;
    /**
     * Starts as idle, so an off hook with no ringing before it counts as outgoing.
     */
    private String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private long start_time;
    private long dateTimeCallStarted;
    private String stringDateTimeStarted;
    /**
     * The prefix handed to createTempFile, not the real file name, which gets a random part and an
     * extension added; the real path is in audiofile.
     */
    private String file_name;
    private String callType;
    /**
     * Holds the output format label from the preferences, not a MediaRecorder source; it is saved
     * in the row and later decides the upload extension.
     */
    private String audioSource;
    private File audiofile;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCallReceiver = new CallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // Registered here and unregistered in onDestroy, so calls are followed exactly while the
        // service exists.
        registerReceiver(mCallReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills it, the service is recreated, and onCreate registers the receiver
        // again; the intent carries nothing it reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mCallReceiver);
    }

    /**
     * Ringing marks the call incoming and gives its number; the outgoing call broadcast gives the
     * dialled number. Off hook after ringing is an answered incoming call, off hook without it an
     * outgoing one.
     */
    private class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                // Returns before lastState is updated, so an outgoing broadcast never disturbs the
                // ringing check.
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                isIncoming = true;
                phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                if (!TelephonyManager.EXTRA_STATE_RINGING.equals(lastState)) {
                    isIncoming = false;
                }
                onCallStarted();
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                // Runs before isIncoming is cleared; callType was already captured at off hook, so
                // the saved row keeps the call's direction.
                onCallEnded();
                isIncoming = false;
            }
            lastState = state;
        }
    }

    // Records, or shows the floating button, as "isRecord" and "recordingCallType" say.
    private void onCallStarted() {
        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
        // Recording is on unless it was turned off; when it is off, even callType stays unset.
        if (!objCustomSharedPreference.getBooleanFromPrefs(Constants.PREFS_IS_RECORD, true)) {
            return;
        }
        callType = isIncoming ? Constants.INCOMING : Constants.OUTGOING;
        int recordingCallType = objCustomSharedPreference.getIntegergFromPrefs(Constants.PREF_RECORDING_CALL_TYPE, Constants.RECORD_ALL);
        if (recordingCallType == Constants.RECORD_LET_ME_CHOOSE) {
            Intent overlayIntent = new Intent(this, RecordOverlayService.class);
            overlayIntent.putExtra("caller_number", phoneNumber);
            overlayIntent.putExtra("call_type", callType);
            startService(overlayIntent);
            // This service records nothing itself in this mode, so recordStarted stays false and
            // onCallEnded writes no row.
            overlayStarted = true;
        } else if (recordingCallType == Constants.RECORD_ALL
                || (recordingCallType == Constants.RECORD_INCOMING && isIncoming)
                || (recordingCallType == Constants.RECORD_OUTGOING && !isIncoming)) {
            // Example: with RECORD_INCOMING, an outgoing call (isIncoming false) matches no
            // branch, so nothing is recorded or saved.
            startRecording(objCustomSharedPreference);
        }
    }

    private void onCallEnded() {
        // The overlay is stopped before the recordStarted check, so it ends even when this service
        // recorded nothing.
        if (overlayStarted) {
            // RecordOverlayService saves what it was recording when it is destroyed.
            stopService(new Intent(this, RecordOverlayService.class));
            overlayStarted = false;
        }
        if (!recordStarted) {
            return;
        }
        try {
            // MediaRecorder.stop() throws a RuntimeException when no audio was captured, for
            // example when the call ends right after it starts; catching it lets the release and
            // the save still happen.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        // Milliseconds from recording start to idle: start_time 1,000,000 and now 1,065,000 give
        // 65,000.
        long callDuration = System.currentTimeMillis() - start_time;

        ContactDetails objContactDetails = new ContactDetails();
        // Null when no contact matches; the row then stores a null name.
        String name = objContactDetails.getContactName(this, phoneNumber);
        // NOT_UPLOAD is what UploadService looks for, so each new row is queued for the next
        // upload.
        CallRecord objCallRecord = new CallRecord(name, phoneNumber, dateTimeCallStarted,
                callDuration, Constants.NOT_UPLOAD, file_name, audiofile.getAbsolutePath(),
                callType, audioSource, Constants.NOT_ARCHIVE, stringDateTimeStarted, Constants.NOT_FAVOURITE);

        DBHelper mDBHelper = new DBHelper(this);
        mDBHelper.open();
        long rowId = mDBHelper.insertRecord(objCallRecord);
        Log.d(TSERVICE, "Record inserted : " + rowId);
        mDBHelper.close();
        recordStarted = false;
    }

    // Starts recording the call the same way as the floating button of RecordOverlayService.
    private void startRecording(CustomSharedPreference objCustomSharedPreference) {
        int recordingLimit = objCustomSharedPreference.getIntegergFromPrefs(Constants.PREFS_RECORDING_LIMIT, Constants.DEFAULT_RECORDING_LIMIT);
        DBHelper objDBHelper = new DBHelper(this);
        objDBHelper.open();
        objDBHelper.canInsertNewRecord(recordingLimit);
        objDBHelper.close();

        if (objCustomSharedPreference.getBooleanFromPrefs(Constants.PREFS_IS_SOUND_MAX, false)) {
            // Flag 0 changes the call volume without showing the volume UI.
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }

        start_time = System.currentTimeMillis();
        // One timestamp feeds the duration, the stored time and both strings, so they always
        // agree.
        dateTimeCallStarted = start_time;
        stringDateTimeStarted = new SimpleDateFormat(Constants.YYYY_MM_DD_HH_MM_SS, Locale.US).format(new Date(start_time));
        // Locale.US keeps the digits ASCII whatever the device language.
        String dateTimeFileName = new SimpleDateFormat(Constants.YY_MM_DD_HH_MM_SS, Locale.US).format(new Date(start_time));

        File dest_dir = new File(getFilesDir(), "RecordCallPro");
        dest_dir.mkdirs();
        String name = new ContactDetails().getContactName(this, phoneNumber);
        // Contact name, or the number when none matches, then "_" and the time: number "+1234"
        // gives "1234_" followed by the time once the next line drops the "+".
        file_name = ((name != null) ? name : phoneNumber) + "_" + dateTimeFileName;
        file_name = file_name.replace("+", "");

        audioSource = objCustomSharedPreference.getStringFromPrefs(Constants.PREFS_AUDIO_OUTPUT_FORMAT, Constants.MPEG_4);
        String selectedAudioSource = objCustomSharedPreference.getStringFromPrefs(Constants.PREFS_AUDIO_SOURCE, Constants.AUDIO_SOURCE_MIC);

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, start.
        recorder.setAudioSource(getAudioSource(selectedAudioSource));
        try {
            if (audioSource.equalsIgnoreCase(Constants.THREE_GPP)) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                // createTempFile adds a random part between prefix and suffix, so two recordings
                // in the same second still get separate files.
                audiofile = File.createTempFile(file_name, ".3gp", dest_dir);
            } else if (audioSource.equalsIgnoreCase(Constants.AMR)) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                audiofile = File.createTempFile(file_name, ".amr", dest_dir);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                audiofile = File.createTempFile(file_name, ".mp4", dest_dir);
            }
            // AMR-NB is the encoder for all three containers.
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audiofile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStarted = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TSERVICE, "Unable to start recording : " + e);
            // recordStarted stays false, so the idle broadcast saves no row for this call.
            recorder.release();
        }
    }

    // Maps the label stored by RecordingSettings to its MediaRecorder source; Mic otherwise.
    private int getAudioSource(String selectedAudioSource) {
        if (selectedAudioSource.equalsIgnoreCase(Constants.AUDIO_SOURCE_V_CALL)) {
            return MediaRecorder.AudioSource.VOICE_CALL;
        } else if (selectedAudioSource.equalsIgnoreCase(Constants.AUDIO_SOURCE_V_COMM)) {
            return MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else if (selectedAudioSource.equalsIgnoreCase(Constants.AUDIO_SOURCE_CC)) {
            return MediaRecorder.AudioSource.CAMCORDER;
        } else if (selectedAudioSource.equalsIgnoreCase(Constants.AUDIO_SOURCE_VR)) {
            return MediaRecorder.AudioSource.VOICE_RECOGNITION;
        } else if (selectedAudioSource.equalsIgnoreCase(Constants.AUDIO_SOURCE_VD)) {
            // VOICE_DOWNLINK captures only the other party and VOICE_UPLINK only this phone's
            // side.
            return MediaRecorder.AudioSource.VOICE_DOWNLINK;
        } else if (selectedAudioSource.equalsIgnoreCase(Constants.AUDIO_SOURCE_VU)) {
            return MediaRecorder.AudioSource.VOICE_UPLINK;
        }
        return MediaRecorder.AudioSource.MIC;
    }
}
