/*
 * Handles a broadcast that carries an ACTION extra and starts either the backup service or the
 * upload service after checking what each one needs: write access to storage for BACKUP, and a
 * connected active network for UPLOAD. If a check fails, it posts a notification instead of
 * starting the service. showNotification builds that notification, and tapping it opens
 * MainActivity.
 */
package com.briravio.callrecorder.settings;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.briravio.callrecorder.MainActivity;
import com.briravio.callrecorder.R;
import com.briravio.callrecorder.utils.BackupService;
import com.briravio.callrecorder.utils.UploadService;

public class UploadAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        // An intent without ACTION, or with any value other than BACKUP or UPLOAD (compared
        // ignoring case), starts nothing; only the log line at the end runs.
        if (intent.hasExtra("ACTION")) {
            if (intent.getExtras().getString("ACTION").equalsIgnoreCase("BACKUP")) {
                //Storage permission can be revoked at runtime, so check it before making backup of files and notify the user if it is missing.
                int writeStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (writeStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    Intent serviceIntent = new Intent(context, BackupService.class);
                    context.startService(serviceIntent);
                } else {
                    String title = "Records Backup Failed";
                    String message = "Call Recorder unable to perform backup to phone storage because WRITE_EXTERNAL_STORAGE permission is not granted";
                    showNotification(context, title, message);
                }

            } else if (intent.getExtras().getString("ACTION").equalsIgnoreCase("UPLOAD")) {
                //Upload only when a network connection is available, otherwise notify the user.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                // getActiveNetworkInfo returns null when no network is active, so null is treated
                // the same as no connection.
                if (networkInfo != null && networkInfo.isConnected()) {
                    Intent serviceIntent = new Intent(context, UploadService.class);
                    context.startService(serviceIntent);
                } else {
                    String title = "Call Records Upload Failed";
                    String message = "Call Recorder unable to perform scheduled upload to Google Drive due to data connection un-availability";
                    showNotification(context, title, message);
                }


            }
        }
        // This line is logged for every broadcast, whatever the outcome above.
        Log.d("UploadAlarmReceiver", "in UploadAlarmReceiver");
    }

    /*Build and show notification with given title and body*/
    private void showNotification(Context context, String title, String body) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification once the user taps it.
        mBuilder.setAutoCancel(true);
        mBuilder.setContentTitle(title);
        // BigTextStyle shows the full failure message when the notification is expanded, while the
        // content text is what appears in the collapsed form.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        mBuilder.setContentText(body);
        mBuilder.setSmallIcon(R.mipmap.ic_stat_notification);                                       /*Status bar icon for notification*/
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));     /*Launcher icon of app as large icon*/
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call
        // instead of creating a new one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        // The fixed id 0 means a later failure notice replaces an earlier one that is still
        // showing, so at most one of these notifications is visible at a time.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
