/*
 * Drives the Forgot PIN screen end to end under Robolectric, with a GreenMail SMTP server on a
 * free local port receiving the app's mail and Robolectric's SMS shadow recording outgoing texts.
 * setUp starts the server, points the mail.smtp host and port system properties at it, and stores
 * app lock on, an owner address and the PIN in the app's preferences. tearDown stops the server
 * and clears both properties so no later test inherits them. Each test reaches the screen through
 * recoverPin, then reads the email result through emailStatus, which polls because that result
 * arrives later than the click.
 */
package com.briravio.callrecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ImageButton;

import com.briravio.callrecorder.settings.ForgotPassword;
import com.briravio.callrecorder.utils.Constants;
import com.briravio.callrecorder.utils.CustomSharedPreference;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forgot PIN, reached from the lock screen as the app does: the PIN goes by SMTP mail (to a
 * GreenMail server on this machine) and by SMS, and the screen shows how each went.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private final CustomSharedPreference mPrefs = new CustomSharedPreference(AppRunner.app());
    /**
     * dynamicPort lets the server pick a free port when it starts, so the real port must be read
     * from the running server, as setUp does.
     */
    private final GreenMail mGreenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @Before
    public void setUp() {
        mGreenMail.start();
        // Set only after start, because the port is known only once the server is bound.
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(mGreenMail.getSmtp().getPort()));
        mPrefs.storeBooleanInPrefs(Constants.PREFS_IS_APP_LOCK_ENABLE, true);
        mPrefs.storeStringInPrefs(Constants.PREFS_APP_EMAIL, "owner@example.com");
        // The PIN is stored as an int, so 583 becomes the four-digit 0583 that the mail body and
        // SMS text are expected to carry.
        mPrefs.storeIntegerInPrefs(Constants.PREFS_APP_PASSWORD, 583);
    }

    @After
    public void tearDown() {
        mGreenMail.stop();
        // Cleared so a later test in the same JVM does not send mail to a server that has stopped.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
    }

    // Opens the lock screen from the launcher and taps Forgot PIN, then Recover PIN.
    private Activity recoverPin() {
        Activity passCode = AppRunner.launch();
        assertTrue(passCode instanceof CPassCodeActivity);
        // The click starts ForgotPassword, and AppRunner.follow returns that started activity.
        passCode.findViewById(R.id.btnForgotPin).performClick();
        Activity forgot = AppRunner.follow(passCode);
        assertTrue(forgot instanceof ForgotPassword);
        forgot.findViewById(R.id.btnRecoverPin).performClick();
        // Runs the work the click posted to the main thread, such as toasts and the permission
        // request, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return forgot;
    }

    // Waits for the mail task to set the email status away from pending, and returns its icon.
    private int emailStatus(Activity forgot) throws InterruptedException {
        ImageButton status = forgot.findViewById(R.id.ibEmailStatus);
        // Up to 200 rounds of 50 ms, about ten seconds, idling the main looper each time so a
        // result posted back to it gets applied; if the icon never leaves pending, pending is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int resId = shadowOf(status.getDrawable()).getCreatedFromResId();
            if (resId != R.mipmap.ic_pending) {
                return resId;
            }
            Thread.sleep(50);
        }
        return R.mipmap.ic_pending;
    }

    private ShadowSmsManager sms() {
        // The shadow of the default SmsManager keeps the parameters of the last text sent through
        // it, or null if none was sent.
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void recoverPinSendsThePinByMailAndSms() throws Exception {
        // GreenMail's setUser takes address, login and password; registering the app's account
        // with the stored constants lets its SMTP login succeed.
        mGreenMail.setUser(Constants.CALLRECORDER_MOBAPPSTAGE_GMAIL_COM, Constants.CALLRECORDER_MOBAPPSTAGE_GMAIL_COM, Constants.GMA_SAN_2017);
        mPrefs.storeStringInPrefs(Constants.PREFS_APP_NUMBER, "5551234");
        // Granted beforehand, otherwise the screen asks for SEND_SMS instead of sending, as the
        // second test shows.
        AppRunner.grantPermissions(Manifest.permission.SEND_SMS);
        Activity forgot = recoverPin();

        assertEquals(R.mipmap.ic_check_done, emailStatus(forgot));
        MimeMessage[] mails = mGreenMail.getReceivedMessages();
        assertEquals(1, mails.length);
        assertEquals("owner@example.com", mails[0].getAllRecipients()[0].toString());
        // 0583 is the stored 583 padded to four digits.
        assertTrue(GreenMailUtil.getBody(mails[0]).contains("0583 is your password"));
        assertEquals("5551234", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms().getLastSentTextMessageParams().getText().startsWith("0583 "));
    }

    @Test
    public void recoverPinShowsWhatCouldNotBeSent() throws Exception {
        // The server refuses the app's sign-in, and no number is registered.
        mGreenMail.setUser(Constants.CALLRECORDER_MOBAPPSTAGE_GMAIL_COM, Constants.CALLRECORDER_MOBAPPSTAGE_GMAIL_COM, "wrong");
        Activity forgot = recoverPin();
        // The refused login ends in the failed icon and the toast below.
        assertEquals(R.mipmap.ic_failed, emailStatus(forgot));
        assertTrue(ShadowToast.showedToast("Unable to send email for forgot password"));
        // With no number stored the SMS is skipped and a toast says so.
        assertTrue(ShadowToast.showedToast("Phone Number not registered"));
        assertNull(sms().getLastSentTextMessageParams());

        // No network, and SEND_SMS not yet granted for the registered number.
        mPrefs.storeStringInPrefs(Constants.PREFS_APP_NUMBER, "5551234");
        ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network leaves the screen with no connection, so it sets the failed icon
        // straight away and the icon is read directly rather than through emailStatus.
        shadowOf(cm).setActiveNetworkInfo(null);
        forgot = recoverPin();
        assertEquals(R.mipmap.ic_failed, shadowOf(((ImageButton) forgot.findViewById(R.id.ibEmailStatus)).getDrawable()).getCreatedFromResId());
        assertTrue(ShadowToast.showedToast("Network not present, can not send email"));
        // Without the grant, the screen requests SEND_SMS and sends nothing.
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, shadowOf(forgot).getLastRequestedPermission().requestedPermissions);
        assertNull(sms().getLastSentTextMessageParams());

        // Granted, each tap sends the SMS; one receiver for each result stays until the screen goes.
        AppRunner.grantPermissions(Manifest.permission.SEND_SMS);
        // Built directly with setup, which runs it through create, start and resume, so that its
        // destroy can be driven below.
        ActivityController<ForgotPassword> screen = Robolectric.buildActivity(ForgotPassword.class).setup();
        screen.get().findViewById(R.id.btnRecoverPin).performClick();
        screen.get().findViewById(R.id.btnRecoverPin).performClick();
        // Two taps still leave one receiver per action; a receiver registered for each tap without
        // the old one being removed would make these counts two.
        assertEquals(1, shadowOf(AppRunner.app()).getReceiversForIntent(new Intent("SMS_SENT")).size());
        assertEquals(1, shadowOf(AppRunner.app()).getReceiversForIntent(new Intent("SMS_DELIVERED")).size());
        screen.destroy();
        // After destroy neither action has a receiver left.
        assertFalse(shadowOf(AppRunner.app()).hasReceiverForIntent(new Intent("SMS_SENT")));
        assertFalse(shadowOf(AppRunner.app()).hasReceiverForIntent(new Intent("SMS_DELIVERED")));
    }
}
