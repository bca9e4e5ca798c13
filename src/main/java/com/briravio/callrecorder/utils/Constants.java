/*
 * Holds the app-wide shared names: the preference file name, the keys stored in it, default
 * values, date patterns and the integer codes stored on call records. UploadSetting, BackupService
 * and CustomSharedPreference read these values, so a key changed here must match the key any
 * existing stored data was saved under. Most PREFS_ keys are read with a default supplied by the
 * caller, and APP_FOLDER_NAME serves as the default for both the phone and Drive folder names.
 */
package com.briravio.callrecorder.utils;

public class Constants {

    /**
     * Names the one private preference file that CustomSharedPreference opens.
     */
    public static final String CALL_RECORD_PREFS = "CallRecordPrefs";

    public static final String APP_FOLDER_NAME = "CallRecorder Pro";

    public static final String OUTGOING = "Outgoing";
    public static final String INCOMING = "Incoming";
    /**
     * In a SimpleDateFormat pattern, two single quotes print one apostrophe, so the year shows as
     * an apostrophe followed by its last two digits.
     */
    public static final String DateFormatToShow = "MMM d, ''yy h:mm a";

    public static final String FORGOT_PIN_MAIL_SUBJECT = "Call Recorder - Forgot Password Pin";

    // SHARED PREFERENCES VARIABLES
    public static final String PREFS_IS_SEPARATE_FOLDER = "isSeparateFolder";
    public static final String PREFS_IS_WARNING_SHOWN = "is_warning_shown";
    public static final String PREFS_IS_SOUND_MAX = "is_sound_max";
    public static final String PREFS_DRIVE_FOLDER_NAME = "drive_folder_name";
    public static final String PREFS_APP_PASSWORD = "app_password";
    public static final String PREFS_IS_DEL_ON_BACKUP = "is_del_on_backup";
    public static final String PREFS_BACKUP_BEFORE_DELETE = "backup_before_delete";
    public static final String PREF_RECORDING_CALL_TYPE = "recordingCallType";

    /**
     * Codes that select which calls get recorded. They are stored under PREF_RECORDING_CALL_TYPE.
     */
    public static final int RECORD_INCOMING = 1;
    public static final int RECORD_OUTGOING = 2;
    public static final int RECORD_ALL = 3;
    public static final int RECORD_LET_ME_CHOOSE = 4;
    /**
     * Flag pairs stored on call records. BackupService copies only records whose upload flag
     * equals NOT_UPLOAD and sets ARCHIVE on each one it keeps.
     */
    public static final int FAVOURITE = 1;
    public static final int NOT_FAVOURITE = 0;
    public static final int NOT_ARCHIVE = 0;
    public static final int ARCHIVE = 1;
    public static final int NOT_UPLOAD = 0;
    public static final int UPLOADED = 1;
    public static final String PREFS_AUDIO_SOURCE = "audio_source";
    public static final String PREFS_IS_DEL_ON_UPLOAD = "is_del_on_upload";
    public static final String PREFS_IS_AUTO_UPLOAD = "is_auto_upload";
    public static final String CALLRECORDER_MOBAPPSTAGE_GMAIL_COM = "support@mailer.example";
    public static final String GMA_SAN_2017 = "YOUR_MAIL_PASSWORD";
    public static final String ENTER_EMAIL_ID_HERE = "Enter Email Id Here";
    public static final String PREFS_APP_EMAIL = "app_email";
    public static final String ENTER_PHONE_NUMBER_HERE = "Enter Phone Number Here";
    public static final String PREFS_APP_NUMBER = "app_number";
    /**
     * Output-format names that BackupService compares, ignoring case, to pick the ".amr", ".3gp"
     * or ".mp4" extension.
     */
    public static final String AMR = "amr";
    public static final String THREE_GPP = "three_gpp";
    public static final String MPEG_4 = "mpeg_4";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * A compact 12-digit pattern of two-digit year through seconds, with no separators.
     */
    public static final String YY_MM_DD_HH_MM_SS = "yyMMddHHmmss";
    public static final String AUDIO_SOURCE_MIC = "Mic";
    public static final String AUDIO_SOURCE_VR = "Voice Recognition";
    public static final String AUDIO_SOURCE_VD = "Voice DownLink";
    public static final String AUDIO_SOURCE_VU = "Voice UpLink";
    public static final String AUDIO_SOURCE_V_CALL = "Voice Call";
    public static final String AUDIO_SOURCE_CC = "Camcorder";
    public static final String AUDIO_SOURCE_V_COMM = "Voice Communication";
    public static final String PREFS_AUDIO_OUTPUT_FORMAT = "audioOutPutFormat";
    public static final String DEFAULT_AUDIO_DURATION = "0.00";
    public static final int DEFAULT_PASSWORD = 1234;
    public static final int DEFAULT_RECORDING_LIMIT = 50;
    public static final String PREFS_RECORDING_LIMIT = "recording_limit";
    public static final String PREFS_IS_APP_LOCK_ENABLE = "isAppLockEnable";
    public static final String PREFS_PHONE_FOLDER_NAME = "phone_folder_name";
    public static final String PREFS_IS_AUTO_BACKUP = "is_auto_backup";
    public static final String PREFS_IS_RECORD = "isRecord";
}
