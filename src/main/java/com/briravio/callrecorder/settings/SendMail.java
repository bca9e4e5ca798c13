package com.briravio.callrecorder.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.briravio.callrecorder.utils.Constants;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends one mail by SMTP off the main thread, signed in with the app's sender address, and tells
 * the listener how it went. The server is read from the system properties mail.smtp.host and
 * mail.smtp.port, which default to the mail provider's, so that a run can point them elsewhere.
 */
public class SendMail extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "SendMail";

    /**
     * Called from the background thread, so the listener moves to the UI thread itself.
     */
    public interface TrackEmailSend {
        void onSuccess();

        void onFailure();
    }

    private String mEmail;
    private String mSubject;
    private String mMessage;
    private TrackEmailSend mTrackEmailSend;

    // The context is the sending screen's; the mail itself needs none of it.
    public SendMail(Context context, String email, String subject, String message, TrackEmailSend trackEmailSend) {
        mEmail = email;
        mSubject = subject;
        mMessage = message;
        mTrackEmailSend = trackEmailSend;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        Session session = Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(Constants.CALLRECORDER_MOBAPPSTAGE_GMAIL_COM, Constants.GMA_SAN_2017);
            }
        });

        try {
            MimeMessage mimeMessage = new MimeMessage(session);
            mimeMessage.setFrom(new InternetAddress(Constants.CALLRECORDER_MOBAPPSTAGE_GMAIL_COM));
            mimeMessage.addRecipient(Message.RecipientType.TO, new InternetAddress(mEmail));
            mimeMessage.setSubject(mSubject);
            mimeMessage.setText(mMessage);
            Transport.send(mimeMessage);
            mTrackEmailSend.onSuccess();
        } catch (Exception e) {
            Log.e(TAG, "Error while sending email : " + e);
            mTrackEmailSend.onFailure();
        }
        return null;
    }
}
