/*
 * Recovers the stored numeric PIN by sending it to the email address and phone number saved in
 * preferences. Those values are read once when the views are bound, and the recover button uses
 * them. Email goes out through SendMail, which reports back through onSuccess or onFailure. SMS
 * needs the SEND_SMS runtime permission; when it is missing, the send is retried from
 * onRequestPermissionsResult. Broadcasts from the SMS system update the SMS status icon, and a
 * failed send also posts a notification.
 */
package com.briravio.callrecorder.settings;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.briravio.callrecorder.CPassCodeActivity;
import com.briravio.callrecorder.R;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.briravio.callrecorder.utils.CustomTypeface;

public class ForgotPassword extends AppCompatActivity implements SendMail.TrackEmailSend {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches on it, so it
     * only has to be distinct among this activity's permission requests.
     */
    private static final int PERMISSIONS_REQUEST_SEND_SMS = 1;
    private EditText txtEmail, txtNumber;
    private ImageButton imbEmailStatus, imbSMSStatus;
    private Button btnRecoverPin;
    /**
     * Hold the placeholder texts set in findViewById when nothing is registered; the click handler
     * compares against those exact strings, ignoring case, so the defaults and the comparisons
     * must change together.
     */
    String phoneNumber, email;
    /**
     * Sent zero-padded to four digits, so 42 goes out as "0042"; falls back to
     * Constants.DEFAULT_PASSWORD when no password is stored.
     */
    int pin;
    // Registered once by the first sendSMS and unregistered when the screen is destroyed.
    private BroadcastReceiver mSmsSentReceiver, mSmsDeliveredReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar has run, so these
        // calls must follow it; the up arrow is handled in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById();
    }

    /**
     * A no-argument overload, separate from Activity's findViewById(int), which it calls; it binds
     * views, applies the typeface, loads the stored contact details and PIN, and wires the recover
     * button.
     */
    private void findViewById() {
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtNumber = (EditText) findViewById(R.id.txtPhoneNumber);
        imbEmailStatus = (ImageButton) findViewById(R.id.ibEmailStatus);
        imbSMSStatus = (ImageButton) findViewById(R.id.ibSMSStatus);
        btnRecoverPin = (Button) findViewById(R.id.btnRecoverPin);

        CustomTypeface objCustomTypeface = new CustomTypeface();
        txtEmail.setTypeface(objCustomTypeface.getRegularTypeface(this));
        txtNumber.setTypeface(objCustomTypeface.getRegularTypeface(this));
        btnRecoverPin.setTypeface(objCustomTypeface.getRegularTypeface(this));

        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(this);
        // The defaults double as "not registered" markers and are also shown in the text fields.
        phoneNumber = objCustomSharedPreference.getStringFromPrefs("app_number", "Enter Phone Number Here");
        email = objCustomSharedPreference.getStringFromPrefs("app_email", "Enter Email Id Here");
        pin = objCustomSharedPreference.getIntegergFromPrefs("app_password", Constants.DEFAULT_PASSWORD);

        txtEmail.setText(email);
        txtNumber.setText(phoneNumber);

        // Email is attempted only with an active connection, while SMS is attempted in both
        // branches because it does not depend on the data network.
        btnRecoverPin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // getActiveNetworkInfo returns null when there is no active network, so the null
                // check must come before isConnected.
                if ((activeNetworkInfo != null) && activeNetworkInfo.isConnected()) {

                    if (email.equalsIgnoreCase("Enter Email Id Here")) {
                        Toast.makeText(ForgotPassword.this, "Email not registered", Toast.LENGTH_SHORT).show();
                    } else {
                        // Returns at once; the outcome arrives later through onSuccess or
                        // onFailure.
                        sendEmail(email, pin);
                    }

                    if (phoneNumber.equalsIgnoreCase("Enter Phone Number Here")) {
                        Toast.makeText(ForgotPassword.this, "Phone Number not registered", Toast.LENGTH_SHORT).show();
                    } else {
                        // If the permission is missing, the send is not lost:
                        // onRequestPermissionsResult calls sendSMS with the same phoneNumber and
                        // pin fields once it is granted.
                        int permissionCheck = ContextCompat.checkSelfPermission(ForgotPassword.this,
                                Manifest.permission.SEND_SMS);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            sendSMS(phoneNumber, pin);
                        } else {
                            ActivityCompat.requestPermissions(ForgotPassword.this,
                                    new String[]{Manifest.permission.SEND_SMS},
                                    PERMISSIONS_REQUEST_SEND_SMS);
                        }

                    }

                } else {
                    // Offline, the email is marked failed straight away without any send attempt.
                    Toast.makeText(ForgotPassword.this, "Network not present, can not send email", Toast.LENGTH_SHORT).show();
                    imbEmailStatus.setImageDrawable(ContextCompat.getDrawable(ForgotPassword.this, R.mipmap.ic_failed));

                    if (phoneNumber.equalsIgnoreCase("Enter Phone Number Here")) {
                        Toast.makeText(ForgotPassword.this, "Phone Number not registered", Toast.LENGTH_SHORT).show();
                    } else {

                        int permissionCheck = ContextCompat.checkSelfPermission(ForgotPassword.this,
                                Manifest.permission.SEND_SMS);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            sendSMS(phoneNumber, pin);
                        } else {
                            ActivityCompat.requestPermissions(ForgotPassword.this,
                                    new String[]{Manifest.permission.SEND_SMS},
                                    PERMISSIONS_REQUEST_SEND_SMS);
                        }

                    }
                }
            }
        });
    }

    private void sendEmail(String email, int pin) {

        // With a pin of 7 the message begins "0007 is your password".
        String emailMessage = "Hi User, \n\n" + String.format("%04d", pin) + " is your password for \"Call Recorder - Record, Hide, upload\". " +
                "Please use this pin to login\n" +
                "\n" +
                "\n" +
                "Thanks,\n" +
                "Team Bluefinch Works";

        SendMail sm = new SendMail(this, email, "Call Recorder - Forgot Password Pin",
                emailMessage, this);
        //Executing sendmail to send email
        sm.execute();
    }

    private void sendSMS(String phoneNumber, int pin) {
        String smsMessage = String.format("%04d", pin) + " is your password for \"Call Recorder - Record, Hide, upload\". " +
                "Please use this pin to login";

        String SMS_SENT = "SMS_SENT";
        String SMS_DELIVERED = "SMS_DELIVERED";

        // Both PendingIntents use request code 0 but carry different actions, so they stay
        // distinct; each action must match the IntentFilter its receiver is registered with below.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(SMS_SENT), 0);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(SMS_DELIVERED), 0);

//---when the SMS has been sent---
        if (mSmsSentReceiver == null) {
            mSmsSentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reads the result code the SMS system attached to the sent broadcast; every
                    // listed error code marks the send failed and posts a notification, and any
                    // other code is ignored.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(context, "SMS sent successfully",
                                    Toast.LENGTH_SHORT).show();
                            imbSMSStatus.setImageDrawable(ContextCompat.getDrawable(ForgotPassword.this, R.mipmap.ic_check_done));
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            showNotification();

                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            showNotification();

                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            showNotification();

                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            showNotification();

                            break;
                    }
                }
            };
            this.registerReceiver(mSmsSentReceiver, new IntentFilter(SMS_SENT));
        }

//---when the SMS has been delivered---
        if (mSmsDeliveredReceiver == null) {
            mSmsDeliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Fires only if a delivery report comes back for the message; RESULT_OK and
                    // RESULT_CANCELED each show a toast, and other codes are ignored.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(getBaseContext(), "SMS delivered",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(getBaseContext(), "SMS not delivered",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
            this.registerReceiver(mSmsDeliveredReceiver, new IntentFilter(SMS_DELIVERED));
        }

        SmsManager smsManager = SmsManager.getDefault();
        // A null service-centre address makes SmsManager use the device default; the two
        // PendingIntents feed the sent and delivered receivers registered above.
        smsManager.sendTextMessage(phoneNumber, null, smsMessage, sentPendingIntent, deliveredPendingIntent);
    }

    /**
     * Marks the SMS status icon as failed, then posts a notification that opens CPassCodeActivity
     * when tapped and clears itself on tap.
     */
    private void showNotification() {

        imbSMSStatus.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_failed));

        NotificationManager mNotificationManager;
        NotificationCompat.Builder notification;
        // A fixed id, so each later failure replaces the earlier notification rather than adding
        // another.
        int uniqueId = 0;

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notification = new NotificationCompat.Builder(this);
        notification.setAutoCancel(true);
        notification.setContentTitle("Sending Message Failed");

        NotificationCompat.BigTextStyle bigTextStyle =
                new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("Call Recorder unable to send sms to your registered number, It could be because of network or less balance");
        notification.setStyle(bigTextStyle);

        notification.setContentText("Call Recorder unable to send sms to your registered number, It could be because of network or less balance");
        notification.setSmallIcon(R.mipmap.ic_stat_notification);
        notification.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.setSound(alarmSound);

        // Creates an explicit intent for an Activity in your app
        Intent notificationIntent = new Intent(this, CPassCodeActivity.class);

        // FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and refreshes its extras
        // instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(pendingIntent);

        // Builds the notification and issues it.

        mNotificationManager.notify(uniqueId, notification.build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the SEND_SMS request is handled; any other request code falls through with nothing
        // done.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_SEND_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes the send the click handler could not finish, using the number and
                    // PIN loaded when the views were bound.
                    sendSMS(phoneNumber, pin);
                } else {
                    // permission denied
                    Toast.makeText(this, "Permission not granted, can not send sms", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public void onSuccess() {
        // Posts to the UI thread so the view and toast updates work whichever thread SendMail
        // calls back from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imbEmailStatus.setImageDrawable(ContextCompat.getDrawable(ForgotPassword.this, R.mipmap.ic_check_done));
                Toast.makeText(ForgotPassword.this, "Email sent with pin, Please check your inbox", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onFailure() {
        // Same threading as onSuccess; the failure toast uses LENGTH_LONG so it stays on screen
        // longer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imbEmailStatus.setImageDrawable(ContextCompat.getDrawable(ForgotPassword.this, R.mipmap.ic_failed));
                Toast.makeText(ForgotPassword.this, "Unable to send email for forgot password", Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are assigned within the same sendSMS call, so a non-null sent receiver
        // implies the delivered one is set too; if no SMS was ever sent, neither is registered and
        // nothing is unregistered.
        if (mSmsSentReceiver != null) {
            unregisterReceiver(mSmsSentReceiver);
            unregisterReceiver(mSmsDeliveredReceiver);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back button; returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
