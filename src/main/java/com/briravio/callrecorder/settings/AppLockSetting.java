/*
 * Settings screen for an app lock. A switch turns a stored flag on or off, and three fields hold a
 * four-digit PIN, a recovery email and a recovery phone number, all kept in
 * CustomSharedPreference. Each field has Edit, Done and Close buttons, all handled by one onClick:
 * Edit unlocks the field, Done validates and saves, and Close restores the stored value.
 * Placeholder strings serve both as defaults and as markers that a value was never set. Leaving by
 * the back key or the toolbar up arrow reloads the stored values. If the lock is on but recovery
 * details are missing, the user must either set them or have the lock turned off.
 */
package com.briravio.callrecorder.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.callrecorder.R;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.briravio.callrecorder.utils.CustomTypeface;

/**
 * Registered as the click listener for all nine image buttons, so onClick dispatches on the
 * clicked view's id.
 */
public class AppLockSetting extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as fields because onClick and onBackPressed read and reset them long after setup.
     */
    private EditText txtPassword,txtEmail, txtPhoneNumber;
    /**
     * There is one set of three buttons per field: the P set drives txtPassword, E drives txtEmail
     * and N drives txtPhoneNumber. While editing, Done and Close are shown and Edit is hidden;
     * otherwise only Edit is shown.
     */
    private ImageButton ibCloseP,ibDoneP,ibEditP,ibCloseE,ibDoneE,ibEditE,ibCloseN,ibDoneN,ibEditN;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must run after setContentView, because every lookup inside searches the inflated layout.
        // This no-argument overload is the class's own method, not the View lookup.
        findViewById();
    }

    private void findViewById() {

        final LinearLayout appLockLayout = (LinearLayout) findViewById(R.id.layoutAppPassword);
        TextView tvDefaultPassword = (TextView) findViewById(R.id.tvDefaultPass);
        TextView tvDefaultEmail = (TextView) findViewById(R.id.tvDefaultEmail);
        TextView tvDefaultNumber = (TextView) findViewById(R.id.tvDefaultNumber);

        Switch swtEnableAppLock = (Switch) findViewById(R.id.swtEnableAppLock);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPhoneNumber = (EditText) findViewById(R.id.txtPhoneNumber);

        ibCloseP = (ImageButton) findViewById(R.id.ibCloseP);
        ibDoneP = (ImageButton) findViewById(R.id.ibDoneP);
        ibEditP = (ImageButton) findViewById(R.id.ibEditP);

        ibCloseE = (ImageButton) findViewById(R.id.ibCloseE);
        ibDoneE = (ImageButton) findViewById(R.id.ibDoneE);
        ibEditE = (ImageButton) findViewById(R.id.ibEditE);

        ibCloseN = (ImageButton) findViewById(R.id.ibCloseN);
        ibDoneN = (ImageButton) findViewById(R.id.ibDoneN);
        ibEditN = (ImageButton) findViewById(R.id.ibEditN);

        ibCloseP.setOnClickListener(this);
        ibDoneP.setOnClickListener(this);
        ibEditP.setOnClickListener(this);

        ibCloseE.setOnClickListener(this);
        ibDoneE.setOnClickListener(this);
        ibEditE.setOnClickListener(this);

        ibCloseN.setOnClickListener(this);
        ibDoneN.setOnClickListener(this);
        ibEditN.setOnClickListener(this);

        CustomTypeface objCustomTypeface = new CustomTypeface();
        txtPassword.setTypeface(objCustomTypeface.getRegularTypeface(this));
        txtEmail.setTypeface(objCustomTypeface.getRegularTypeface(this));
        txtPhoneNumber.setTypeface(objCustomTypeface.getRegularTypeface(this));

        tvDefaultEmail.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvDefaultNumber.setTypeface(objCustomTypeface.getRegularTypeface(this));
        tvDefaultPassword.setTypeface(objCustomTypeface.getRegularTypeface(this));

        // Final so that the anonymous switch listener below can capture and reuse it.
        final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);

        // Defaults to false, so the lock stays off until the switch has been turned on once.
        boolean isAppLockEnabled = objCustomSharedPreference.getBooleanFromPrefs("isAppLockEnable",false);

        // The initial state is applied before the listener is attached below, so this setChecked
        // neither writes the flag back nor runs the listener.
        if(isAppLockEnabled){
            swtEnableAppLock.setChecked(true);
            appLockLayout.setVisibility(View.VISIBLE);
            // The PIN is stored as an int and shown as its four digits; 1234 comes back when no PIN
            // has been saved.
            int appPassword = objCustomSharedPreference.getIntegergFromPrefs("app_password",Constants.DEFAULT_PASSWORD);
            txtPassword.setText(String.format("%04d", appPassword));
            // The placeholder is both the default and the marker for "no email saved". ibEditE and
            // onBackPressed compare against this exact text, so the strings must stay identical.
            String emailId = objCustomSharedPreference.getStringFromPrefs("app_email","Enter Email Id Here");
            txtEmail.setText(emailId);
            String number = objCustomSharedPreference.getStringFromPrefs("app_number","Enter Phone Number Here");
            txtPhoneNumber.setText(number);
        }else {
            swtEnableAppLock.setChecked(false);
            appLockLayout.setVisibility(View.GONE);
        }

        // Every toggle writes the flag at once. Turning the lock on reloads the three stored
        // values into the fields. Turning it off only hides them and leaves the stored PIN, email
        // and number untouched.
        swtEnableAppLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    objCustomSharedPreference.storeBooleanInPrefs("isAppLockEnable", true);
                    appLockLayout.setVisibility(View.VISIBLE);
                    int appPassword = objCustomSharedPreference.getIntegergFromPrefs("app_password",Constants.DEFAULT_PASSWORD);
                    txtPassword.setText(String.format("%04d", appPassword));
                    String emailId = objCustomSharedPreference.getStringFromPrefs("app_email","Enter Email Id Here");
                    txtEmail.setText(emailId);
                    String number = objCustomSharedPreference.getStringFromPrefs("app_number","Enter Phone Number Here");
                    txtPhoneNumber.setText(number);

                }else {
                    objCustomSharedPreference.storeBooleanInPrefs("isAppLockEnable", false);
                    appLockLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no layout space.
     */
    private void visibleButton(ImageButton b){
        b.setVisibility(View.VISIBLE);
    }

    private void invisibleButton(ImageButton b){
        b.setVisibility(View.GONE);
    }

    /**
     * A disabled field still shows its value but cannot be typed into; only the Edit cases enable
     * one.
     */
    private void enableEditText(EditText e){
        e.setEnabled(true);
    }

    private void disableEditText(EditText e){
        e.setEnabled(false);
    }

    /**
     * A fresh CustomSharedPreference is built on every click. Each field moves between view mode,
     * where only Edit is shown, and edit mode, where Done and Close are shown.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        final CustomSharedPreference mSharedPreference = new CustomSharedPreference(this);
        switch (id){
            case R.id.ibEditP :
                enableEditText(txtPassword);
                visibleButton(ibDoneP);
                visibleButton(ibCloseP);
                invisibleButton(ibEditP);
                break;

            case R.id.ibDoneP:
                // Only the trimmed length is checked. For example, "4321" is saved, while "123" or
                // "12345" shows the toast and the field stays editable.
                if(txtPassword.getText().toString().trim().length()==4){
                    invisibleButton(ibDoneP);
                    invisibleButton(ibCloseP);
                    visibleButton(ibEditP);
                    disableEditText(txtPassword);
                    // Parsed to an int so the PIN is saved in the same type that
                    // getIntegergFromPrefs reads back.
                    mSharedPreference.storeIntegerInPrefs("app_password",Integer.parseInt(txtPassword.getText().toString()));
                }else
                    Toast.makeText(this,"Enter 4 digit pin",Toast.LENGTH_SHORT).show();

                break;

            case R.id.ibCloseP:
                invisibleButton(ibDoneP);
                invisibleButton(ibCloseP);
                visibleButton(ibEditP);
                disableEditText(txtPassword);
                // Throws away the typed text by reloading the saved PIN, or 1234 if none was
                // saved.
                txtPassword.setText(String.format("%04d", mSharedPreference.getIntegergFromPrefs("app_password",Constants.DEFAULT_PASSWORD)));
                break;


            case R.id.ibEditE:
                enableEditText(txtEmail);
                String emailId = mSharedPreference.getStringFromPrefs("app_email","Enter Email Id Here");
                // Clears the placeholder so the user types into an empty field; a real saved email
                // is left in place for editing.
                if (emailId.equalsIgnoreCase("Enter Email Id Here")) {
                    txtEmail.setText("");
                }
                visibleButton(ibDoneE);
                visibleButton(ibCloseE);
                invisibleButton(ibEditE);
                break;

            case R.id.ibDoneE:
                String email = txtEmail.getText().toString();
                String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
                if(email.trim().length()>0 && email.matches(emailPattern)) {
                    invisibleButton(ibDoneE);
                    invisibleButton(ibCloseE);
                    visibleButton(ibEditE);
                    disableEditText(txtEmail);
                    // The email is saved only after the pattern passes; on failure the field stays
                    // in edit mode with the typed text.
                    mSharedPreference.storeStringInPrefs("app_email",txtEmail.getText().toString());

                }else {
                    Toast.makeText(this,"Enter Valid Email Id",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ibCloseE:
                invisibleButton(ibDoneE);
                invisibleButton(ibCloseE);
                visibleButton(ibEditE);
                disableEditText(txtEmail);
                // Restores the saved email, or the placeholder if none was saved; the placeholder
                // is cleared again the next time Edit is pressed.
                txtEmail.setText(mSharedPreference.getStringFromPrefs("app_email","Enter Email Id Here"));
                break;

            case R.id.ibEditN:
                enableEditText(txtPhoneNumber);
                String phoneNumber = mSharedPreference.getStringFromPrefs("app_number","Enter Phone Number Here");
                // Same placeholder clearing as for the email, so editing starts from an empty
                // field.
                if (phoneNumber.equalsIgnoreCase("Enter Phone Number Here")) {
                    txtPhoneNumber.setText("");
                }
                visibleButton(ibDoneN);
                visibleButton(ibCloseN);
                invisibleButton(ibEditN);
                break;

            case R.id.ibDoneN:
                // Any trimmed length of three or more is accepted and the characters themselves
                // are not checked. For example, "123" and "abc" are saved, while "12" shows the
                // toast.
                if(txtPhoneNumber.getText().toString().trim().length()>2){
                    invisibleButton(ibDoneN);
                    invisibleButton(ibCloseN);
                    visibleButton(ibEditN);
                    disableEditText(txtPhoneNumber);
                    mSharedPreference.storeStringInPrefs("app_number",txtPhoneNumber.getText().toString());

                }else {
                    Toast.makeText(this,"Enter Phone Number",Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ibCloseN:
                invisibleButton(ibDoneN);
                invisibleButton(ibCloseN);
                visibleButton(ibEditN);
                disableEditText(txtPhoneNumber);
                // Restores the saved number, or the placeholder if none was saved.
                txtPhoneNumber.setText(mSharedPreference.getStringFromPrefs("app_number","Enter Phone Number Here"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        final CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
        boolean isAppLockEnabled = objCustomSharedPreference.getBooleanFromPrefs("isAppLockEnable",false);
        if(isAppLockEnabled){
            int appPassword = objCustomSharedPreference.getIntegergFromPrefs("app_password",Constants.DEFAULT_PASSWORD);
            txtPassword.setText(String.format("%04d", appPassword));
            String emailId = objCustomSharedPreference.getStringFromPrefs("app_email","Enter Email Id Here");
            txtEmail.setText(emailId);
            String number = objCustomSharedPreference.getStringFromPrefs("app_number","Enter Phone Number Here");
            txtPhoneNumber.setText(number);
            // Any one of the four conditions means recovery details are missing: a placeholder
            // (compared ignoring case) or blank text. For example, a saved email with the number
            // still at its placeholder shows the dialog.
            if (emailId.equalsIgnoreCase("Enter Email Id Here") || number.equalsIgnoreCase("Enter Phone Number Here") || number.trim().length()==0 || emailId.trim().length()==0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the user must pick Yes or No; the back key and taps outside
                // do not dismiss it.
                builder.setCancelable(false);
                builder.setMessage("You enable app lock but did not set recovery email or number. " +
                        "On clicking NO, we will disable app lock feature. Please set");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Stay on this screen so the recovery details can be set.
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Writes the flag off before finishing, so the lock is disabled while the
                        // stored PIN, email and number remain.
                        objCustomSharedPreference.storeBooleanInPrefs("isAppLockEnable",false);
                        dialog.cancel();
                        AppLockSetting.this.finish();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }else {
                // Recovery details are present, so the normal back behaviour closes the screen.
                super.onBackPressed();
            }

        }else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar up arrow through the same recovery check as the back key; returning
        // true marks the navigation as handled.
        onBackPressed();
        return true;

    }


}
