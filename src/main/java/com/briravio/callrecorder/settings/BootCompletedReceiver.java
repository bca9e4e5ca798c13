/*
 * Reads the stored auto-upload flag and, only when it is true, registers a repeating RTC_WAKEUP
 * broadcast to UploadAlarmReceiver with request code 0. The alarm starts at the next 18:50, today
 * or tomorrow, and repeats every INTERVAL_DAY.
 */
package com.briravio.callrecorder.settings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briravio.callrecorder.utils.CustomSharedPreference;

import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Listens for boot events and, when auto upload is enabled, schedules the daily alarm
     * for UploadAlarmReceiver again, as alarms are lost on device reboots.
     */

    @Override public void onReceive(Context context, Intent intent) {

        CustomSharedPreference objCustomSharedPreference = new CustomSharedPreference(context);
        // Defaults to false, so nothing is scheduled until the flag has been stored as true.
        boolean isAutoUpload = objCustomSharedPreference.getBooleanFromPrefs("is_auto_upload",false);
        if(isAutoUpload){
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            // Only hour and minute change and seconds keep the current clock's values; a boot
            // after 18:50 starts the alarm tomorrow, so no upload runs right after boot.
            calendar.set(Calendar.HOUR_OF_DAY, 18);
            calendar.set(Calendar.MINUTE, 50);
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            Intent alarmIntent = new Intent(context, UploadAlarmReceiver.class);
            // FLAG_UPDATE_CURRENT keeps a single PendingIntent for this intent and request code,
            // so scheduling again replaces the alarm rather than duplicating it. The ACTION extra
            // tells UploadAlarmReceiver to upload, as the alarm set by UploadSetting does.
            alarmIntent.putExtra("ACTION", "UPLOAD");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }

    }

}
