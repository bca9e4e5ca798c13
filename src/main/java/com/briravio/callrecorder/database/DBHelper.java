/*
 * Stores call recordings as rows of a single SQLite table and maps them to and from CallRecord
 * objects. SQLiteOpenHelper creates the table, or upgrades an older version, when the database is
 * first opened. open() must run before any other method, because every query and write goes
 * through the mDb handle it sets, and close() releases that handle. Lists come back newest first
 * by the numeric timestamp. canInsertNewRecord trims the oldest row once a count limit is reached,
 * and the favourite list is filtered in Java from a full scan rather than in SQL.
 */
package com.briravio.callrecorder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briravio.callrecorder.utils.Constants;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper{

    /**
     * These column names are shared by the schema, the writers and the readers. Renaming one needs
     * an upgrade step, because existing databases keep the old names.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_CONTACT_NAME = "contact_name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_DATE_TIME = "dateTime";

    public static final String KEY_IS_UPLOADED = "is_uploaded";

    public static final String KEY_DURATION = "duration";

    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_FILE_PATH = "file_path";

    public static final String KEY_CALL_TYPE = "call_type";
    public static final String KEY_AUDIO_SOURCE = "audio_source";

    public static final String KEY_IS_ARCHIVE = "is_archive";
    public static final String KEY_IS_FAVOURITE = "is_favourite";

    /**
     * Stored as text alongside the numeric dateTime. Every ordering in this class uses the numeric
     * column, not this one.
     */
    public static final String KEY_DATE_TIME_STRING = "dateTimeString";


    public static final String RECORD_TABLE = "record_table";
    /**
     * Every column except the id and contact_name is NOT NULL, so inserting a record with a null
     * number, file name, path, call type, date string or audio source fails. Because the id is an
     * INTEGER PRIMARY KEY, SQLite assigns it when it is left out.
     */
    private static final String CREATE_RECORD_TABLE = "CREATE TABLE "+ RECORD_TABLE
                                                        +"("+KEY_ID+" INTEGER PRIMARY KEY, "+KEY_CONTACT_NAME+" text, "
                                                        +KEY_NUMBER+" text not null, "
                                                        +KEY_DATE_TIME+" long not null, "+KEY_DURATION+" long not null, "
                                                        +KEY_FILE_NAME+" text not null, "+KEY_FILE_PATH+" text not null, "
                                                        +KEY_IS_UPLOADED+" int not null, "+KEY_CALL_TYPE+" text not null, "
                                                        +KEY_IS_ARCHIVE+" int not null, "+KEY_IS_FAVOURITE+" int not null, "
                                                        +KEY_DATE_TIME_STRING+" text not null, "
                                                        +KEY_AUDIO_SOURCE+" text not null)";

    private static final String DB_NAME = "call_record.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, passing the
     * stored version and this one.
     */
    private static final int DB_VERSION = 2;

    /**
     * Set only by open() and null until then. Every query, insert, update and delete below goes
     * through it.
     */
    private SQLiteDatabase mDb;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet. The statement already includes is_favourite,
        // so a fresh install never goes through onUpgrade.
        db.execSQL(CREATE_RECORD_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 tables lack is_favourite, and the default of 0 marks every existing recording
        // as not a favourite. A later version needs its own if-block here, so that databases
        // several versions behind get each step in turn.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + RECORD_TABLE + " ADD COLUMN "+KEY_IS_FAVOURITE+" INTEGER DEFAULT 0");
        }
    }


    /**
     * The id is not put, so SQLite chooses a new one. SQLiteDatabase.insert returns the new row
     * id, or -1 when the insert fails, for example on a null value in a NOT NULL column.
     */
    public long insertRecord(CallRecord callRecord){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTACT_NAME, callRecord.getContactName());
        contentValues.put(KEY_NUMBER, callRecord.getNumber());
        contentValues.put(KEY_FILE_NAME, callRecord.getFileName());
        contentValues.put(KEY_FILE_PATH, callRecord.getFilePath());
        contentValues.put(KEY_DURATION, callRecord.getDuration());
        contentValues.put(KEY_DATE_TIME, callRecord.getDateTime());
        contentValues.put(KEY_AUDIO_SOURCE, callRecord.getAudioSource());
        contentValues.put(KEY_CALL_TYPE, callRecord.getCallType());
        contentValues.put(KEY_IS_UPLOADED, callRecord.getIsUploaded());
        contentValues.put(KEY_IS_ARCHIVE, callRecord.getIsArchive());
        contentValues.put(KEY_IS_FAVOURITE, callRecord.getIsFavourite());
        contentValues.put(KEY_DATE_TIME_STRING, callRecord.getStringDateTime());

        return mDb.insert(RECORD_TABLE, null, contentValues);
    }

    /**
     * Overwrites every stored column of the row whose id matches the record's id. Returns true
     * when at least one row changed, so an id with no matching row gives false.
     */
    public boolean updateRecord(CallRecord callRecord){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_CONTACT_NAME, callRecord.getContactName());
        contentValues.put(KEY_NUMBER, callRecord.getNumber());
        contentValues.put(KEY_FILE_NAME, callRecord.getFileName());
        contentValues.put(KEY_FILE_PATH, callRecord.getFilePath());
        contentValues.put(KEY_DURATION, callRecord.getDuration());
        contentValues.put(KEY_DATE_TIME, callRecord.getDateTime());
        contentValues.put(KEY_AUDIO_SOURCE, callRecord.getAudioSource());
        contentValues.put(KEY_CALL_TYPE, callRecord.getCallType());
        contentValues.put(KEY_IS_UPLOADED, callRecord.getIsUploaded());
        contentValues.put(KEY_IS_ARCHIVE, callRecord.getIsArchive());
        contentValues.put(KEY_IS_FAVOURITE, callRecord.getIsFavourite());
        contentValues.put(KEY_DATE_TIME_STRING, callRecord.getStringDateTime());

        return mDb.update(RECORD_TABLE, contentValues, KEY_ID+"="+callRecord.getId(), null)>0;
    }

    public void open(){
        mDb = getWritableDatabase();
    }

    /**
     * Closes the handle set by open(), so open() must have run first.
     */
    @Override
    public void close(){
        mDb.close();
    }

    /**
     * Reads every row into new CallRecord objects, newest first by the numeric dateTime. An empty
     * table gives an empty list. The finally block closes the cursor even if a column read throws.
     */
    public ArrayList<CallRecord> getRecordList() {
        ArrayList<CallRecord> recordList = new ArrayList<>();
        Cursor cursor = mDb.query(RECORD_TABLE,
                new String[]{KEY_ID, KEY_CONTACT_NAME, KEY_NUMBER, KEY_FILE_NAME,
                            KEY_FILE_PATH, KEY_DURATION, KEY_DATE_TIME,
                            KEY_IS_UPLOADED, KEY_CALL_TYPE, KEY_AUDIO_SOURCE, KEY_IS_ARCHIVE, KEY_IS_FAVOURITE, KEY_DATE_TIME_STRING},
                null,   null,
                null,null, KEY_DATE_TIME+" DESC");

        try {
            while (cursor.moveToNext()) {
                CallRecord objCallRecord = new CallRecord();
                // Columns are looked up by name, so the order of the projection array does not
                // matter.
                objCallRecord.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                objCallRecord.setContactName(cursor.getString(cursor.getColumnIndex(KEY_CONTACT_NAME)));
                objCallRecord.setNumber(cursor.getString(cursor.getColumnIndex(KEY_NUMBER)));
                objCallRecord.setFileName(cursor.getString(cursor.getColumnIndex(KEY_FILE_NAME)));
                objCallRecord.setFilePath(cursor.getString(cursor.getColumnIndex(KEY_FILE_PATH)));
                objCallRecord.setDuration(cursor.getLong(cursor.getColumnIndex(KEY_DURATION)));
                objCallRecord.setDateTime(cursor.getLong(cursor.getColumnIndex(KEY_DATE_TIME)));
                objCallRecord.setIsUploaded(cursor.getInt(cursor.getColumnIndex(KEY_IS_UPLOADED)));
                objCallRecord.setCallType(cursor.getString(cursor.getColumnIndex(KEY_CALL_TYPE)));
                objCallRecord.setAudioSource(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_SOURCE)));
                objCallRecord.setIsArchive(cursor.getInt(cursor.getColumnIndex(KEY_IS_ARCHIVE)));
                objCallRecord.setIsFavourite(cursor.getInt(cursor.getColumnIndex(KEY_IS_FAVOURITE)));
                objCallRecord.setStringDateTime(cursor.getString(cursor.getColumnIndex(KEY_DATE_TIME_STRING)));
                recordList.add(objCallRecord);

            }
        }finally {
            cursor.close();
        }
        return recordList;
    }

    /**
     * Counts rows by loading the full list, and when the count is at or above recordLimit, deletes
     * the single row with the smallest dateTime. With a limit of 50 and 50 rows, one deletion
     * leaves 49 and room for the next insert. With 52 rows only one is removed, leaving 51. The
     * method returns true in every case, so callers use it as a trim step before inserting.
     */
    public boolean canInsertNewRecord(int recordLimit){
        ArrayList<CallRecord> recordList = getRecordList();
        if(recordList.size()>=recordLimit){
            // Delete the oldest record from the database
            Cursor cursor = mDb.query(RECORD_TABLE,
                    new String[]{KEY_ID, KEY_CONTACT_NAME, KEY_NUMBER, KEY_FILE_NAME,
                            KEY_FILE_PATH, KEY_DURATION, KEY_DATE_TIME,
                            KEY_IS_UPLOADED, KEY_CALL_TYPE, KEY_AUDIO_SOURCE, KEY_IS_ARCHIVE, KEY_DATE_TIME_STRING, KEY_IS_FAVOURITE},
                    null,   null,
                    null,null,KEY_DATE_TIME+" ASC LIMIT 1");

            try {
                if (cursor != null){
                    // LIMIT 1 is appended to the order-by text, so the query yields at most the
                    // oldest row. The loop deletes that row and stops at the break.
                    while (cursor.moveToNext()) {
                        int rowToDelete = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                        deleteRecord(rowToDelete);
                        break;
                    }
                }
            } catch(Exception e){
                // A failed read or delete is only printed, and the method still returns true.
                e.printStackTrace();

            }finally {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Returns true when a row with that id existed and was removed.
     */
    public boolean deleteRecord(long record_id) {
        return mDb.delete(RECORD_TABLE, KEY_ID+"="+record_id, null) > 0;
    }


    /**
     * Returns the record with the given id, or null when no row matches. The distinct flag does
     * not change the result, because ids are unique.
     */
    public CallRecord fetchRecords(int record_id) throws SQLException {
        Cursor cursor = mDb.query(true, RECORD_TABLE,
                new String[]{KEY_ID, KEY_NUMBER, KEY_DATE_TIME, KEY_AUDIO_SOURCE,
                        KEY_CALL_TYPE, KEY_CONTACT_NAME, KEY_IS_UPLOADED,
                        KEY_DURATION, KEY_IS_ARCHIVE, KEY_FILE_NAME,
                        KEY_FILE_PATH, KEY_DATE_TIME_STRING, KEY_IS_FAVOURITE}, KEY_ID+ "=" + record_id, null,
                null, null, null, null);

        try {
            // moveToFirst is false for an empty result, which sends control to the null return.
            if (cursor != null && cursor.moveToFirst()) {
                CallRecord objCallRecord = new CallRecord();
                objCallRecord.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                objCallRecord.setContactName(cursor.getString(cursor.getColumnIndex(KEY_CONTACT_NAME)));
                objCallRecord.setNumber(cursor.getString(cursor.getColumnIndex(KEY_NUMBER)));
                objCallRecord.setFileName(cursor.getString(cursor.getColumnIndex(KEY_FILE_NAME)));
                objCallRecord.setFilePath(cursor.getString(cursor.getColumnIndex(KEY_FILE_PATH)));
                objCallRecord.setDuration(cursor.getLong(cursor.getColumnIndex(KEY_DURATION)));
                objCallRecord.setDateTime(cursor.getLong(cursor.getColumnIndex(KEY_DATE_TIME)));
                objCallRecord.setIsUploaded(cursor.getInt(cursor.getColumnIndex(KEY_IS_UPLOADED)));
                objCallRecord.setCallType(cursor.getString(cursor.getColumnIndex(KEY_CALL_TYPE)));
                objCallRecord.setAudioSource(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_SOURCE)));
                objCallRecord.setIsArchive(cursor.getInt(cursor.getColumnIndex(KEY_IS_ARCHIVE)));
                objCallRecord.setIsFavourite(cursor.getInt(cursor.getColumnIndex(KEY_IS_FAVOURITE)));
                objCallRecord.setStringDateTime(cursor.getString(cursor.getColumnIndex(KEY_DATE_TIME_STRING)));
                return objCallRecord;
            }
        } finally {
            // The cursor is closed on both returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Scans all rows newest first and keeps only those whose is_favourite equals 1. An empty
     * table, or one with no favourites, gives an empty list.
     */
    public ArrayList<CallRecord> getFavouriteRecordList(){
        ArrayList<CallRecord> favRecordList = new ArrayList<>();
        Cursor cursor = mDb.query(RECORD_TABLE,
                new String[]{KEY_ID, KEY_CONTACT_NAME, KEY_NUMBER, KEY_FILE_NAME,
                        KEY_FILE_PATH, KEY_DURATION, KEY_DATE_TIME,KEY_IS_UPLOADED,
                        KEY_CALL_TYPE, KEY_AUDIO_SOURCE,KEY_IS_ARCHIVE,KEY_IS_FAVOURITE,KEY_DATE_TIME_STRING},
                null,   null,
                null,null,KEY_DATE_TIME+" DESC");

        try {
            while (cursor.moveToNext()) {
                // A CallRecord is created for every row, but it is only filled and added when the
                // row is a favourite.
                CallRecord objCallRecord = new CallRecord();
                int isFav = cursor.getInt(cursor.getColumnIndex(KEY_IS_FAVOURITE));
                if (isFav == Constants.FAVOURITE) {
                    objCallRecord.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    objCallRecord.setContactName(cursor.getString(cursor.getColumnIndex(KEY_CONTACT_NAME)));
                    objCallRecord.setNumber(cursor.getString(cursor.getColumnIndex(KEY_NUMBER)));
                    objCallRecord.setFileName(cursor.getString(cursor.getColumnIndex(KEY_FILE_NAME)));
                    objCallRecord.setFilePath(cursor.getString(cursor.getColumnIndex(KEY_FILE_PATH)));
                    objCallRecord.setDuration(cursor.getLong(cursor.getColumnIndex(KEY_DURATION)));
                    objCallRecord.setDateTime(cursor.getLong(cursor.getColumnIndex(KEY_DATE_TIME)));
                    objCallRecord.setIsUploaded(cursor.getInt(cursor.getColumnIndex(KEY_IS_UPLOADED)));
                    objCallRecord.setCallType(cursor.getString(cursor.getColumnIndex(KEY_CALL_TYPE)));
                    objCallRecord.setAudioSource(cursor.getString(cursor.getColumnIndex(KEY_AUDIO_SOURCE)));
                    objCallRecord.setIsArchive(cursor.getInt(cursor.getColumnIndex(KEY_IS_ARCHIVE)));
                    objCallRecord.setIsFavourite(cursor.getInt(cursor.getColumnIndex(KEY_IS_FAVOURITE)));
                    objCallRecord.setStringDateTime(cursor.getString(cursor.getColumnIndex(KEY_DATE_TIME_STRING)));
                    favRecordList.add(objCallRecord);
                }
            }
        }finally {
            // The cursor is closed even when reading a column throws partway through the scan.
            cursor.close();
        }
        return favRecordList;
    }
}
