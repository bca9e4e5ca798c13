/*
 * Runs the Google Drive upload settings screen, with three settings: the Drive folder name,
 * delete-after-upload, and a daily auto-upload switch. onCreate inflates the layout and then calls
 * findViewById(), which loads each setting from CustomSharedPreference before it attaches the
 * listeners. Turning the switch on creates a GoogleApiClient and connects it. onConnected then
 * saves the flag and schedules a daily alarm aimed at UploadAlarmReceiver. A failed connection
 * opens a resolution screen, and onActivityResult connects again when the user completes it.
 * Turning the switch off, or a suspended connection, clears the flag and cancels the alarm.
 */
package com.briravio.callrecorder.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.briravio.callrecorder.R;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.briravio.callrecorder.utils.CustomTypeface;

import java.util.Calendar;

public class UploadSetting extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private static final String TAG = "UploadSetting";
    private EditText m_txt_folder_name;
    /**
     * Stays null until the auto-upload switch is first turned on. After that the same client is
     * reused for each later toggle, and onDestroy disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The edit button shows while the folder field is locked. Done and close show only while the
     * field is being edited, and onClick swaps the two sets.
     */
    private ImageButton imvEdit, imvDone, imvClose;

    /**
     * Request code for the connection resolution screen; onActivityResult retries the connection
     * only when this code comes back with RESULT_OK.
     */
    private int RESOLVE_CONNECTION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Calls this class's private no-argument overload, not Activity.findViewById(int). It must
        // run after setContentView, or every view lookup inside it returns null.
        findViewById();
    }


    /**
     * Every view is given its saved state before any listener is attached. Because of that order,
     * restoring the stored values does not write them straight back to preferences.
     */
    private void findViewById() {
        TextView tvDelAftUpload = (TextView) findViewById(R.id.tvDelAftUpload);
        TextView tvDelAftUploadDesc = (TextView) findViewById(R.id.tvDelAftUploadDesc);
        TextView tvAutoUpload = (TextView) findViewById(R.id.tvAutoUpload);
        TextView tvAutoUploadDesc = (TextView) findViewById(R.id.tvAutoUploadDesc);
        TextView tvFolderName = (TextView) findViewById(R.id.tvFolderName);
        TextView tvFolderNameDesc = (TextView) findViewById(R.id.tvFolderNameDsc);

        m_txt_folder_name = (EditText) findViewById(R.id.txtFolder);
        imvEdit=(ImageButton)findViewById(R.id.ibEditF);
        imvDone= (ImageButton)findViewById(R.id.ibDoneF);
        imvClose=(ImageButton)findViewById(R.id.ibCloseF);

        imvEdit.setOnClickListener(this);
        imvDone.setOnClickListener(this);
        imvClose.setOnClickListener(this);
        CheckBox chkDelAftUpload = (CheckBox) findViewById(R.id.chkDeleteAfterUpload);
        SwitchCompat swtEnableAutoUpload = (SwitchCompat) findViewById(R.id.swtEnableAutoUpload);

        CustomTypeface objCustomTypeface = new CustomTypeface();
        tvDelAftUpload.setTypeface(objCustomTypeface.getRegularTypeface(UploadSetting.this));
        tvDelAftUploadDesc.setTypeface(objCustomTypeface.getRegularTypeface(UploadSetting.this));
        tvAutoUpload.setTypeface(objCustomTypeface.getRegularTypeface(UploadSetting.this));
        tvAutoUploadDesc.setTypeface(objCustomTypeface.getRegularTypeface(UploadSetting.this));
        tvFolderName.setTypeface(objCustomTypeface.getRegularTypeface(UploadSetting.this));
        tvFolderNameDesc.setTypeface(objCustomTypeface.getRegularTypeface(UploadSetting.this));
        m_txt_folder_name.setTypeface(objCustomTypeface.getRegularTypeface(UploadSetting.this));

        final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(UploadSetting.this);
        // Shows APP_FOLDER_NAME when no Drive folder name has been saved yet.
        String folderName = objCustomSharedPreference.getStringFromPrefs(Constants.PREFS_DRIVE_FOLDER_NAME, Constants.APP_FOLDER_NAME);
        m_txt_folder_name.setText(folderName);

        final boolean isDelAfterUpload = objCustomSharedPreference.getBooleanFromPrefs(Constants.PREFS_IS_DEL_ON_UPLOAD, false);
        if(isDelAfterUpload){
            chkDelAftUpload.setChecked(true);
        }else{
            chkDelAftUpload.setChecked(false);
        }
        // Each tick or untick writes PREFS_IS_DEL_ON_UPLOAD at once, so the stored value always
        // follows the checkbox.
        chkDelAftUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    objCustomSharedPreference.storeBooleanInPrefs(Constants.PREFS_IS_DEL_ON_UPLOAD, true);
                }else{
                    objCustomSharedPreference.storeBooleanInPrefs(Constants.PREFS_IS_DEL_ON_UPLOAD, false);
                }
            }
        });

        boolean isAutoUpload = objCustomSharedPreference.getBooleanFromPrefs(Constants.PREFS_IS_AUTO_UPLOAD, false);
        if(isAutoUpload){
            // This runs before the listener below is attached, so opening the screen with
            // auto-upload on does not start a Drive connection.
            swtEnableAutoUpload.setChecked(true);
        }else{
            swtEnableAutoUpload.setChecked(false);
        }
        swtEnableAutoUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The client is built once, for the Drive API with the per-file scope, and
                    // this activity receives its connect and fail callbacks.
                    if (mGoogleApiClient == null) {
                        mGoogleApiClient = new GoogleApiClient.Builder(UploadSetting.this)
                                .addApi(Drive.API)
                                .addScope(Drive.SCOPE_FILE)
                                .addConnectionCallbacks(UploadSetting.this)
                                .addOnConnectionFailedListener(UploadSetting.this)
                                .build();
                    }
                    // If the client is already connected, onConnected will not fire again, so the
                    // flag is saved and the alarm set here. Otherwise connect() is called, and
                    // onConnected does both. In that case PREFS_IS_AUTO_UPLOAD stays unchanged
                    // until a connection exists.
                    if(mGoogleApiClient.isConnected()){
                        objCustomSharedPreference.storeBooleanInPrefs(Constants.PREFS_IS_AUTO_UPLOAD, true);
                        setAutomaticUpload();
                    }else{
                        mGoogleApiClient.connect();
                    }
                }else{
                    // Turning the switch off leaves the client connected; only the flag and the
                    // alarm are cleared.
                    objCustomSharedPreference.storeBooleanInPrefs(Constants.PREFS_IS_AUTO_UPLOAD, false);
                    cancelUploadService();
                }
            }
        });
    }

    /**
     * Cancels the alarm set by setAutomaticUpload. PendingIntent matching compares the target
     * component and request code 0 and ignores extras, so the missing "ACTION" extra here does not
     * stop the match.
     */
    private void cancelUploadService(){
        Intent intent = new Intent(UploadSetting.this, UploadAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(UploadSetting.this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    private void setAutomaticUpload() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Only hour and minute are replaced. The date, seconds and milliseconds stay as they were
        // when the method ran, so the first trigger is today at 02:10 plus the current seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 10);

        Intent intent = new Intent(UploadSetting.this, UploadAlarmReceiver.class);
        intent.putExtra("ACTION","UPLOAD");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent. Turning the
        // switch on again replaces the existing alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP fires on wall-clock time even while the device sleeps, and the alarm then
        // repeats every INTERVAL_DAY after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client holds this screen as its callbacks, so it is let go with the screen.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act the same as the back button.
        onBackPressed();
        return true;
    }

    private void visibleButton(ImageButton mButton) {
        mButton.setVisibility(View.VISIBLE);
    }

    private void invisibleButton(ImageButton mButton) {
        // GONE also removes the button's space from the layout, so the visible buttons close up in
        // the row.
        mButton.setVisibility(View.GONE);
    }

    private void enableEditText(EditText mEditText){
        mEditText.setEnabled(true);
    }

    private void disableEditText(EditText mEditText){
        mEditText.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        int id= v.getId();
        // Each click opens a new wrapper, which reads and writes the same preference file as the
        // one created in findViewById().
        final CustomSharedPreference mSharedPreference = new CustomSharedPreference(this);
        switch (id){
            case R.id.ibEditF:
                // Edit mode unlocks the field and hides the edit button in favour of done and
                // close.
                enableEditText(m_txt_folder_name);
                visibleButton(imvDone);
                visibleButton(imvClose);
                invisibleButton(imvEdit);
                break;
            case R.id.ibDoneF:
                String folderName = m_txt_folder_name.getText().toString();
                // The length is checked on the trimmed text. For example, "  Calls " trims to 5
                // characters and passes this check, but it then fails isValidFolder because it
                // starts with a space.
                if(folderName.trim().length() > 0 && folderName.trim().length() < 31){
                    if(isValidFolder(folderName)){
                        invisibleButton(imvDone);
                        invisibleButton(imvClose);
                        visibleButton(imvEdit);
                        disableEditText(m_txt_folder_name);
                        // Saves the untrimmed text, locks the field and returns the buttons to
                        // their edit state.
                        mSharedPreference.storeStringInPrefs(Constants.PREFS_DRIVE_FOLDER_NAME, m_txt_folder_name.getText().toString());
                    }else{
                        Toast.makeText(UploadSetting.this, "Do not use special character for folder name", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(UploadSetting.this, "Folder Name length should be between 1 to 30", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ibCloseF:
                // Cancel throws away the typed text and restores the last saved name, or
                // APP_FOLDER_NAME if none was saved.
                invisibleButton(imvDone);
                invisibleButton(imvClose);
                visibleButton(imvEdit);
                disableEditText(m_txt_folder_name);
                m_txt_folder_name.setText(mSharedPreference.getStringFromPrefs(Constants.PREFS_DRIVE_FOLDER_NAME, Constants.APP_FOLDER_NAME));
                break;
        }

    }

    /**
     * The whole string must match: a letter first, then any characters except '.'. For example,
     * "Calls 2" passes, while "2Calls" and "my.calls" fail.
     */
    public boolean isValidFolder(String strFolder) {
        return strFolder.matches("[A-Za-z][^.]*");
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(UploadSetting.this);
        objCustomSharedPreference.storeBooleanInPrefs(Constants.PREFS_IS_AUTO_UPLOAD, true);
        Toast.makeText(UploadSetting.this, "Connected to Google Drive", Toast.LENGTH_SHORT).show();
        setAutomaticUpload();
    }

    @Override
    public void onConnectionSuspended(int i) {
        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(UploadSetting.this);
        objCustomSharedPreference.storeBooleanInPrefs(Constants.PREFS_IS_AUTO_UPLOAD, false);
        Toast.makeText(UploadSetting.this, "unable to connect Google Drive", Toast.LENGTH_SHORT).show();
        cancelUploadService();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "GoogleApiClient connection failed :" + connectionResult.getErrorCode() + " : Error Mesasage : " + connectionResult.getErrorMessage());
        // With no resolution available, a Google Play services error dialog is shown for the error
        // code, and no retry is made.
        if (!connectionResult.hasResolution()) {
            Log.i(TAG, "GoogleApiClient get error dialog");
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
            return;
        }
        try {
            // Opens the screen that resolves the connection problem. Its result comes back to
            // onActivityResult with RESOLVE_CONNECTION_REQUEST_CODE.
            connectionResult.startResolutionForResult(this, RESOLVE_CONNECTION_REQUEST_CODE);
            Log.i(TAG, "GoogleApiClient start resolution");
        } catch (IntentSender.SendIntentException e) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reconnects only if the user completed the resolution, no attempt is in progress and the
        // client is not yet connected. A cancelled resolution is not retried, and two connections
        // are never started at once.
        if (requestCode == RESOLVE_CONNECTION_REQUEST_CODE && resultCode == RESULT_OK && !this.mGoogleApiClient.isConnecting() && !this.mGoogleApiClient.isConnected()) {
            this.mGoogleApiClient.connect();
        }
    }
}
