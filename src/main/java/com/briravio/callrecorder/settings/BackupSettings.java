/*
 * Backup settings screen that mirrors each control into CustomSharedPreference. The controls are a
 * delete-after-backup checkbox, an auto-backup switch, a separate-folder switch, a
 * backup-before-delete switch and an editable folder name. Each control is first set from its
 * stored value and only then given a listener, so opening the screen writes nothing. The
 * auto-backup switch also schedules or cancels a daily RTC_WAKEUP broadcast to
 * UploadAlarmReceiver; both paths use request code 1, which lets the cancel find the scheduled
 * alarm. The folder name follows an Edit, Done and Close cycle in onClick, where Done checks the
 * length and isValidFolder before saving.
 */
package com.briravio.callrecorder.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.callrecorder.R;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.briravio.callrecorder.utils.CustomTypeface;

import java.util.Calendar;

/**
 * Acts as the click listener for the three folder-name buttons only; the checkbox and switches get
 * their own anonymous listeners.
 */
public class BackupSettings extends AppCompatActivity implements View.OnClickListener{

    private final static String TAG = "BackupSettings";
    private EditText m_txt_folder_name;
    /**
     * imvEdit is shown in view mode; imvDone and imvClose are shown together while the folder name
     * is being edited.
     */
    private ImageButton imvEdit,imvDone,imvClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        findViewById();
    }

    /**
     * Takes no arguments and only finds views, sets typefaces, loads stored values and wires
     * listeners; it must run after setContentView.
     */
    private void findViewById(){
        TextView tvDelAftBackup = (TextView) findViewById(R.id.tvDelAftBackup);
        TextView tvDelAftBackupDesc = (TextView) findViewById(R.id.tvDelAftBackupDesc);
        TextView tvAutoBackup = (TextView) findViewById(R.id.tvAutoBackup);
        TextView tvAutoBackupDesc = (TextView) findViewById(R.id.tvAutoBackupDesc);
        TextView tvFolderName = (TextView) findViewById(R.id.tvFolderName);
        TextView tvFolderNameDesc = (TextView) findViewById(R.id.tvFolderNameDsc);
        TextView tvSeparateFolder = (TextView) findViewById(R.id.tvSeparateFolder);
        TextView tvSeparateFolderDesc = (TextView) findViewById(R.id.tvSeparateFolderDesc);
        TextView tvRecycle =(TextView) findViewById(R.id.tvRecycle);
        TextView tvRecycleDesc = (TextView) findViewById(R.id.tvRecycleDesc);

        m_txt_folder_name = (EditText) findViewById(R.id.txtFolder);
        imvEdit = (ImageButton) findViewById(R.id.ibEditF);
        imvDone = (ImageButton) findViewById(R.id.ibDoneF);
        imvClose = (ImageButton) findViewById(R.id.ibCloseF);

        imvEdit.setOnClickListener(this);
        imvDone.setOnClickListener(this);
        imvClose.setOnClickListener(this);

        CheckBox chkDelAftBackup = (CheckBox) findViewById(R.id.chkDeleteAfterBackup);
        SwitchCompat swtEnableAutoBackup = (SwitchCompat) findViewById(R.id.swtEnableAutoBackup);
        Switch swtSeparateFolder = (Switch) findViewById(R.id.swtSeparateFolder);
        Switch swtBackupBeforeDel = (Switch) findViewById(R.id.swtEnableRecycle);

        CustomTypeface objCustomTypeface = new CustomTypeface();
        tvDelAftBackup.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvDelAftBackupDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));

        tvAutoBackup.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvAutoBackupDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));

        tvFolderName.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvFolderNameDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));
        m_txt_folder_name.setTypeface(objCustomTypeface.getRegularTypeface(this));

        tvSeparateFolder.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvSeparateFolderDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));

        tvRecycle.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvRecycleDesc.setTypeface(objCustomTypeface.getRegularTypeface(this));


        final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
        // The default name is shown until a folder name has been saved through ibDoneF.
        String folderName = objCustomSharedPreference.getStringFromPrefs("phone_folder_name","CallRecorder Pro");
        m_txt_folder_name.setText(folderName);

        boolean isDelAfterBackup = objCustomSharedPreference.getBooleanFromPrefs("is_del_on_backup",false);
        // The state is set before the listener is attached, so this setChecked fires no listener
        // and stores nothing.
        if(isDelAfterBackup){
            chkDelAftBackup.setChecked(true);
        }else {
            chkDelAftBackup.setChecked(false);
        }

        chkDelAftBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    objCustomSharedPreference.storeBooleanInPrefs("is_del_on_backup", true);
                }else {
                    objCustomSharedPreference.storeBooleanInPrefs("is_del_on_backup", false);
                }
            }
        });

        boolean isAutoBackUp = objCustomSharedPreference.getBooleanFromPrefs("is_auto_backup",false);
        if(isAutoBackUp){
            swtEnableAutoBackup.setChecked(true);
        }else {
            swtEnableAutoBackup.setChecked(false);
        }

        // Attached after setChecked, so opening the screen with auto backup on does not reschedule
        // the alarm; only a user toggle calls setAutomaticBackup or cancelBackupService.
        swtEnableAutoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    objCustomSharedPreference.storeBooleanInPrefs("is_auto_backup", true);
                    setAutomaticBackup();
                }else {
                    objCustomSharedPreference.storeBooleanInPrefs("is_auto_backup", false);
                    cancelBackupService();
                }
            }
        });

        boolean isSeparateFolder = objCustomSharedPreference.getBooleanFromPrefs("isSeparateFolder",false);
        if(isSeparateFolder)
            swtSeparateFolder.setChecked(true);
        else
            swtSeparateFolder.setChecked(false);

        swtSeparateFolder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    objCustomSharedPreference.storeBooleanInPrefs("isSeparateFolder", true);
                }else {
                    objCustomSharedPreference.storeBooleanInPrefs("isSeparateFolder", false);
                }
            }
        });

        // Unlike the other flags, this one defaults to true, so the switch shows on until the user
        // turns it off.
        boolean isBackUpBeforeDelete = objCustomSharedPreference.getBooleanFromPrefs("backup_before_delete",true);
        if(isBackUpBeforeDelete)
            swtBackupBeforeDel.setChecked(true);
        else
            swtBackupBeforeDel.setChecked(false);

        swtBackupBeforeDel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    objCustomSharedPreference.storeBooleanInPrefs("backup_before_delete", true);
                }else {
                    objCustomSharedPreference.storeBooleanInPrefs("backup_before_delete", false);
                }
            }
        });
    }

    private void cancelBackupService(){
        Intent intent = new Intent(this, UploadAlarmReceiver.class);
        // Same request code as the alarm scheduled in setAutomaticBackup
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,1 , intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Aims the first trigger at 02:02 on the current day. Only hour and minute change, so seconds
     * and milliseconds keep the current clock's values. After 02:02 the start time lies in the
     * past, which AlarmManager treats as already due.
     */
    private void setAutomaticBackup(){
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 2);

        Intent intent = new Intent(this, UploadAlarmReceiver.class);
        // Extra read by UploadAlarmReceiver; FLAG_UPDATE_CURRENT below writes it into an existing
        // PendingIntent with request code 1 as well.
        intent.putExtra("ACTION","BACKUP");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // Repeats every INTERVAL_DAY and wakes the device. Scheduling again with a matching
        // PendingIntent replaces the earlier alarm instead of adding a second one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back key; returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }


    private void visibleButton(ImageButton b){
        b.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no layout space.
     */
    private void invisibleButton(ImageButton b){
        b.setVisibility(View.GONE);
    }

    private void enableEditText(EditText e){
        e.setEnabled(true);
    }

    /**
     * A disabled field still shows the name but cannot be typed into; only ibEditF enables it.
     */
    private void disableEditText(EditText e){
        e.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A fresh CustomSharedPreference is built on every click.
        CustomSharedPreference mSharedPreference = new CustomSharedPreference(this);

        switch (id){
            case R.id.ibEditF :
                enableEditText(m_txt_folder_name);
                visibleButton(imvDone);
                visibleButton(imvClose);
                invisibleButton(imvEdit);
                break;

            case R.id.ibDoneF:
                String folderName = m_txt_folder_name.getText().toString();
                // The trimmed length must be 1 to 30 and is checked before the pattern. For
                // example, an empty name or one of 31 characters gets the length toast.
                if( folderName.trim().length() > 0 && folderName.trim().length() < 31){
                    // The pattern runs on the untrimmed text, so " Calls" passes the length test
                    // but fails here because its first character is a space.
                    if(isValidFolder(folderName)) {
                        invisibleButton(imvDone);
                        invisibleButton(imvClose);
                        visibleButton(imvEdit);
                        disableEditText(m_txt_folder_name);
                        // Saved untrimmed, exactly as typed once both checks pass; on failure the
                        // field stays editable.
                        mSharedPreference.storeStringInPrefs("phone_folder_name", m_txt_folder_name.getText().toString());
                    }else {
                        Toast.makeText(this,"Do not use special character for folder name",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,"Folder Name length should be between 1 to 30",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ibCloseF:
                invisibleButton(imvDone);
                invisibleButton(imvClose);
                visibleButton(imvEdit);
                disableEditText(m_txt_folder_name);
                // Drops the typed text and restores the saved name, or the default if none was
                // saved.
                m_txt_folder_name.setText(mSharedPreference.getStringFromPrefs("phone_folder_name","CallRecorder Pro"));
                break;
            default:
                break;
        }
    }

    /**
     * Matches the whole string: the first character is an ASCII letter and the rest may be
     * anything except a dot. For example, "Calls" and "My Calls 2" pass, while "1Calls", "my.rec"
     * and "" fail.
     */
    public boolean isValidFolder(String folderName){
        return folderName.matches("[A-Za-z][^.]*");
    }
}
