/*
 * Lets the user view and change call-recording preferences, with each screen action written
 * straight to CustomSharedPreference under keys such as isRecord, recordingCallType,
 * audioOutPutFormat, is_sound_max, audio_source and recording_limit. onCreate sets up the toolbar
 * and then the private findViewById(), which reads isRecord and calls enableAll or disableAll;
 * after that the record switch toggles between those two. enableAll restores the saved selections
 * and wires up the checkbox and both spinners, while onClick treats the call-type options and the
 * format options as two mutually exclusive groups. On API 23 and later, choosing the let-me-choose
 * call type needs overlay permission, and that choice can also be completed in onActivityResult
 * with request code 13.
 */
package com.briravio.callrecorder.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.briravio.callrecorder.R;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.briravio.callrecorder.utils.CustomTypeface;

public class RecordingSettings extends AppCompatActivity implements View.OnClickListener {

    /**
     * These text views act as selectable buttons in two groups: call type (incoming, outgoing,
     * all, choose) and format (MPEG4, 3GP, AMR). A selection is shown only through the background
     * and text colour set by setSelectedTextView and setUnSelectedTextView; no view keeps a
     * selected flag.
     */
    private TextView mTvRecordIncoming;
    private TextView mTvRecordOutgoing;
    private TextView mTvRecordAll;
    private TextView mTvRecordChoose;
    private TextView mTvMPEG4;
    private TextView mTvTHREEGP;
    private TextView mTvAMR;
    private CheckBox chkIncreaseSound;
    private Switch swtRecord;
    private AppCompatSpinner spinnerAudioSource;
    private AppCompatSpinner spinnerRecordingLimit;

    /**
     * Labels for the audio source spinner. The chosen label text itself is stored as audio_source,
     * not its index, and the saved label (default Mic) is matched against this array to find the
     * starting position.
     */
    String[] SPINNERLIST = new String[]{"Mic", "Voice Call", "Voice Communication", "Camcorder", "Voice Recognition", "Voice UpLink", "Voice DownLink"};
    /**
     * Recording limit choices, kept as strings for the adapter. The selected entry is parsed to
     * int before it is stored, and the stored int is turned back into a string to find its
     * position, so every entry must parse as an integer.
     */
    String[] RECORD_LIMIT_LIST = new String[]{"50", "100", "200", "300", "400", "500"};

    /*OnCreate(is called by android) to initialize view and set layout for this activity */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_setting);

        //Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called; the up
        // arrow is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Calling findViewById() method to initialize view
        findViewById();
    }

    /*Initialization view components(textView, checkBox, Switch ) and register click listeners*/
    private void findViewById() {

        // Headings stay local because they only receive a typeface. The option views go into
        // fields because enableAll, disableAll and onClick restyle them later.
        TextView tvRecordCall = (TextView) findViewById(R.id.tvRecordCall);
        TextView tvRecordCallDesc = (TextView) findViewById(R.id.tvRecordCallDesc);
        TextView tvWhenToRecord = (TextView) findViewById(R.id.tvSelectWhenRecording);
        TextView tvRecordFormat = (TextView) findViewById(R.id.tvSelectRecorFormat);
        mTvRecordIncoming = (TextView) findViewById(R.id.tvIncoming);
        mTvRecordOutgoing = (TextView) findViewById(R.id.tvOutgoing);
        mTvRecordChoose = (TextView) findViewById(R.id.tvLetMeChoose);
        mTvTHREEGP = (TextView) findViewById(R.id.tvTHREEGPP);
        mTvMPEG4 = (TextView) findViewById(R.id.tvMPEG4);
        mTvAMR = (TextView) findViewById(R.id.tvAMR);
        mTvRecordAll = (TextView) findViewById(R.id.tvAll);
        TextView tvIncreaseSound = (TextView) findViewById(R.id.tvIncreaseSound);
        TextView tvIncreaseSoundDesc = (TextView) findViewById(R.id.tvIncreaseSoundDesc);
        chkIncreaseSound = (CheckBox) findViewById(R.id.chkIncreaseSound);
        swtRecord = (Switch) findViewById(R.id.swtRecordCall);

        spinnerRecordingLimit = (AppCompatSpinner) findViewById(R.id.spiRecordingLimit);
        spinnerAudioSource = (AppCompatSpinner) findViewById(R.id.android_material_design_spinner);

        // One CustomTypeface instance supplies the same regular typeface to every label below.
        CustomTypeface objCustomTypeface = new CustomTypeface();

        tvRecordCall.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvRecordCallDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvRecordFormat.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvWhenToRecord.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvRecordIncoming.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvRecordOutgoing.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvRecordAll.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvRecordChoose.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvAMR.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvTHREEGP.setTypeface(objCustomTypeface.getRegularTypeface(this));
        mTvMPEG4.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvIncreaseSound.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvIncreaseSoundDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));

        //setClickListeners
        mTvRecordOutgoing.setOnClickListener(this);
        mTvRecordIncoming.setOnClickListener(this);
        mTvRecordAll.setOnClickListener(this);
        mTvRecordChoose.setOnClickListener(this);
        mTvTHREEGP.setOnClickListener(this);
        mTvMPEG4.setOnClickListener(this);
        mTvAMR.setOnClickListener(this);

        //Call recording is ON/OFF ?
        final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
        // isRecord defaults to true, so on first launch every control starts enabled.
        boolean isRecord = objCustomSharedPreference.getBooleanFromPrefs("isRecord", true);

        // This runs before the switch listener is attached, so the setChecked call inside
        // enableAll or disableAll only restores the switch position and does not write isRecord
        // back.
        if (isRecord)
            enableAll();
        else
            disableAll();

        // The listener stores the new state and then restyles the screen. enableAll and disableAll
        // call setChecked with the value the switch already has, and CompoundButton reports only
        // real changes, so the listener is not re-entered.
        swtRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    objCustomSharedPreference.storeBooleanInPrefs("isRecord", true);
                    enableAll();
                } else {
                    objCustomSharedPreference.storeBooleanInPrefs("isRecord", false);
                    disableAll();
                }
            }
        });
    }

    /*Callback method when User turn Off Call recording Preference Switch*/
    private void disableAll() {
        swtRecord.setChecked(false);
        disableTextView(mTvRecordIncoming);
        disableTextView(mTvRecordOutgoing);
        disableTextView(mTvRecordAll);
        disableTextView(mTvRecordChoose);
        disableTextView(mTvMPEG4);
        disableTextView(mTvAMR);
        disableTextView(mTvTHREEGP);
        // The spinners keep their current items and selection while disabled; only their enabled
        // state changes.
        spinnerAudioSource.setEnabled(false);
        spinnerRecordingLimit.setEnabled(false);
        // Every option loses its highlight here, so enableAll has to repaint the saved selections
        // from preferences when recording is switched back on.
        setUnSelectedTextView(mTvMPEG4);
        setUnSelectedTextView(mTvTHREEGP);
        setUnSelectedTextView(mTvAMR);
        setUnSelectedTextView(mTvRecordIncoming);
        setUnSelectedTextView(mTvRecordOutgoing);
        setUnSelectedTextView(mTvRecordAll);
        setUnSelectedTextView(mTvRecordChoose);
    }

    /*Callback method when User tuen On Call recording Preference Switch*/
    private void enableAll() {

        // This runs each time recording is switched on, so the adapters and listeners below are
        // created again on every call rather than once.
        swtRecord.setChecked(true);
        enableTextView(mTvRecordIncoming);
        enableTextView(mTvRecordOutgoing);
        enableTextView(mTvRecordAll);
        enableTextView(mTvRecordChoose);
        enableTextView(mTvMPEG4);
        enableTextView(mTvTHREEGP);
        enableTextView(mTvAMR);
        spinnerAudioSource.setEnabled(true);
        spinnerRecordingLimit.setEnabled(true);

        //get preference setting
        final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);

        //get  recording type to  check all by default if nothing set up to this.
        int recordingCallType = objCustomSharedPreference.getIntegergFromPrefs("recordingCallType", Constants.RECORD_ALL);

        // Call-type codes are 1 for incoming, 2 for outgoing, 3 for all and 4 for let me choose,
        // and the default 3 highlights All. Only the matching view is highlighted; the others keep
        // the unselected look from the layout or from disableAll. A stored value outside 1 to 4
        // leaves the whole group unhighlighted.
        if (recordingCallType == Constants.RECORD_ALL)
            setSelectedTextView(mTvRecordAll);
        else if (recordingCallType == Constants.RECORD_INCOMING)
            setSelectedTextView(mTvRecordIncoming);
        else if (recordingCallType == Constants.RECORD_OUTGOING)
            setSelectedTextView(mTvRecordOutgoing);
        else if (recordingCallType == Constants.RECORD_LET_ME_CHOOSE)
            setSelectedTextView(mTvRecordChoose);

        String outputFormat = objCustomSharedPreference.getStringFromPrefs("audioOutPutFormat", "mpeg_4");

        // Format values are compared ignoring case, and the default mpeg_4 highlights MPEG4. An
        // unrecognised stored string highlights no format.
        if (outputFormat.equalsIgnoreCase("three_gpp"))
            setSelectedTextView(mTvTHREEGP);
        else if (outputFormat.equalsIgnoreCase("amr"))
            setSelectedTextView(mTvAMR);
        else if (outputFormat.equalsIgnoreCase("mpeg_4"))
            setSelectedTextView(mTvMPEG4);

        // The checkbox is set from is_sound_max, which defaults to false.
        boolean isIncreaseSound = objCustomSharedPreference.getBooleanFromPrefs("is_sound_max", false);
        if (isIncreaseSound)
            chkIncreaseSound.setChecked(true);
        else
            chkIncreaseSound.setChecked(false);

        // The listener copies every check change straight into is_sound_max.
        chkIncreaseSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    objCustomSharedPreference.storeBooleanInPrefs("is_sound_max", true);
                else
                    objCustomSharedPreference.storeBooleanInPrefs("is_sound_max", false);
            }
        });

        //ApadeterForAudio Sources
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, SPINNERLIST);
        spinnerAudioSource.setAdapter(arrayAdapter);

        /* Tell Activity which Item to show */
        String selectedAudioSource = objCustomSharedPreference.getStringFromPrefs("audio_source", "Mic");
        // getPosition matches the saved label exactly. For example, a saved Voice Call gives
        // position 1.
        int spinnerPosition = arrayAdapter.getPosition(selectedAudioSource);
        spinnerAudioSource.setSelection(spinnerPosition);

        // The label at the chosen position is stored as it is, so later readers of audio_source
        // receive display text such as Voice Call, not an index.
        spinnerAudioSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String audioSource = parent.getItemAtPosition(position).toString();
                objCustomSharedPreference.storeStringInPrefs("audio_source", audioSource);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Set Record Limit Spinner
        ArrayAdapter<String> limitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, RECORD_LIMIT_LIST);
        spinnerRecordingLimit.setAdapter(limitAdapter);

        /* Tell Activity to show current selected value */
        int recordingLimit = objCustomSharedPreference.getIntegergFromPrefs("recording_limit", Constants.DEFAULT_RECORDING_LIMIT);
        // The stored limit is turned back into its label text. For example, 200 becomes "200" at
        // position 2, and the default 50 gives position 0.
        int recLimitPosition = limitAdapter.getPosition(String.valueOf(recordingLimit));
        spinnerRecordingLimit.setSelection(recLimitPosition);

        spinnerRecordingLimit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // This parse always succeeds because the adapter holds only RECORD_LIMIT_LIST
                // entries.
                int limit = Integer.parseInt(parent.getItemAtPosition(position).toString());
                objCustomSharedPreference.storeIntegerInPrefs("recording_limit", limit);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The unselected look is a white background with black text; it clears the other members of a
     * group when one member is chosen.
     */
    private void setUnSelectedTextView(TextView textView) {

        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.white_background_for_days));
        textView.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Enabling restores black text but leaves the background alone, so any selection highlight has
     * to be applied separately.
     */
    private void enableTextView(TextView textView) {

        textView.setEnabled(true);
        textView.setTextColor(ContextCompat.getColor(this, R.color.black));
    }

    /**
     * Disabled views also take the disabled text colour, so they look inactive as well as ignoring
     * taps.
     */
    private void disableTextView(TextView textView) {

        textView.setEnabled(false);
        textView.setTextColor(ContextCompat.getColor(this, R.color.text_color_days_disable));
    }

    /**
     * The selected look is a blue background with white text.
     */
    private void setSelectedTextView(TextView textView) {

        textView.setBackground(ContextCompat.getDrawable(this, R.drawable.blue_background_for_days));
        textView.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public void onClick(View v) {

        // Each branch highlights the tapped option, stores its code, and clears the other members
        // of the same group; the other group is left as it is.
        int id = v.getId();
        final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);

        switch (id) {
            case R.id.tvIncoming:
                setSelectedTextView(mTvRecordIncoming);
                objCustomSharedPreference.storeIntegerInPrefs("recordingCallType", Constants.RECORD_INCOMING);
                setUnSelectedTextView(mTvRecordAll);
                setUnSelectedTextView(mTvRecordOutgoing);
                setUnSelectedTextView(mTvRecordChoose);
                break;

            case R.id.tvOutgoing:
                setSelectedTextView(mTvRecordOutgoing);
                objCustomSharedPreference.storeIntegerInPrefs("recordingCallType", Constants.RECORD_OUTGOING);
                setUnSelectedTextView(mTvRecordIncoming);
                setUnSelectedTextView(mTvRecordAll);
                setUnSelectedTextView(mTvRecordChoose);
                break;

            case R.id.tvAll:
                setSelectedTextView(mTvRecordAll);
                objCustomSharedPreference.storeIntegerInPrefs("recordingCallType", Constants.RECORD_ALL);
                setUnSelectedTextView(mTvRecordIncoming);
                setUnSelectedTextView(mTvRecordOutgoing);
                setUnSelectedTextView(mTvRecordChoose);
                break;

            case R.id.tvLetMeChoose:
                // Settings.canDrawOverlays exists only from API 23, so on older versions the
                // let-me-choose type is saved at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    if (!Settings.canDrawOverlays(this)) {
                        // Without overlay permission nothing is stored yet. Yes opens the system
                        // overlay screen for this package, and the choice is saved only if
                        // onActivityResult then finds the permission granted. No keeps the
                        // previous call type.
                        AlertDialog.Builder drawAlert = new AlertDialog.Builder(RecordingSettings.this);
                        drawAlert.setMessage("Please enable draw over other apps. This is required because app need to show record button to record runtime");
                        drawAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                // Request code 13 is the value onActivityResult checks for.
                                startActivityForResult(intent, 13);
                            }
                        });

                        drawAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        drawAlert.create().show();
                    } else {
                        setSelectedTextView(mTvRecordChoose);
                        objCustomSharedPreference.storeIntegerInPrefs("recordingCallType", Constants.RECORD_LET_ME_CHOOSE);
                        setUnSelectedTextView(mTvRecordIncoming);
                        setUnSelectedTextView(mTvRecordOutgoing);
                        setUnSelectedTextView(mTvRecordAll);
                    }
                } else {
                    setSelectedTextView(mTvRecordChoose);
                    objCustomSharedPreference.storeIntegerInPrefs("recordingCallType", Constants.RECORD_LET_ME_CHOOSE);
                    setUnSelectedTextView(mTvRecordIncoming);
                    setUnSelectedTextView(mTvRecordOutgoing);
                    setUnSelectedTextView(mTvRecordAll);
                }


                break;

            case R.id.tvTHREEGPP:
                setSelectedTextView(mTvTHREEGP);
                objCustomSharedPreference.storeStringInPrefs("audioOutPutFormat", "three_gpp");
                setUnSelectedTextView(mTvAMR);
                setUnSelectedTextView(mTvMPEG4);
                break;

            case R.id.tvMPEG4:
                setSelectedTextView(mTvMPEG4);
                objCustomSharedPreference.storeStringInPrefs("audioOutPutFormat", "mpeg_4");
                setUnSelectedTextView(mTvAMR);
                setUnSelectedTextView(mTvTHREEGP);
                break;

            case R.id.tvAMR:
                setSelectedTextView(mTvAMR);
                objCustomSharedPreference.storeStringInPrefs("audioOutPutFormat", "amr");
                setUnSelectedTextView(mTvMPEG4);
                setUnSelectedTextView(mTvTHREEGP);
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not used; whether permission was granted is decided only by
        // checking canDrawOverlays again.
        if (requestCode == 13) {

            // Request 13 is started only from the API 23 branch of onClick, where canDrawOverlays
            // exists.
            if (Settings.canDrawOverlays(this)) {

                final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
                setSelectedTextView(mTvRecordChoose);
                objCustomSharedPreference.storeIntegerInPrefs("recordingCallType", Constants.RECORD_LET_ME_CHOOSE);
                setUnSelectedTextView(mTvRecordIncoming);
                setUnSelectedTextView(mTvRecordOutgoing);
                setUnSelectedTextView(mTvRecordAll);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button, and returning true marks the
        // event as handled.
        onBackPressed();
        return true;
    }
}
