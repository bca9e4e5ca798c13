/*
 * One call recording as DBHelper stores it: who was called, when and for how long, where the file
 * is, its format (kept under audioSource) and the uploaded, archive and favourite flags, each 0 or 1.
 */
package com.briravio.callrecorder.database;

public class CallRecord {

    /**
     * Database row id; zero until setId is called, because the full constructor does not take it;
     * UploadService deletes rows by it.
     */
    private int id;
    private String contactName;
    private String number;
    /**
     * Epoch milliseconds of the recording start, as TService fills it from
     * System.currentTimeMillis().
     */
    private long dateTime;
    /**
     * Milliseconds from the recording start until the call went idle.
     */
    private long duration;
    /**
     * Constants.NOT_UPLOAD until UploadService has created the Drive file, then
     * Constants.UPLOADED.
     */
    private int isUploaded;
    /**
     * The name prefix without the random part or the extension; UploadService adds the extension
     * to build the Drive title.
     */
    private String fileName;
    /**
     * Absolute path of the real file on disk, used to read it for upload and to delete it.
     */
    private String filePath;
    /**
     * Constants.INCOMING or Constants.OUTGOING.
     */
    private String callType;
    /**
     * Compared case-insensitively with the 3GP and MPEG-4 labels; any other value is uploaded as
     * AMR.
     */
    private String audioSource;
    private int isArchive;
    /**
     * The same instant as dateTime, already formatted for display.
     */
    private String stringDateTime;
    private int isFavourite;

    /**
     * Leaves every field at its default, null or 0, for the setters to fill.
     */
    public CallRecord() {
    }

    /**
     * The id is not taken here; a record built this way gets its id only through setId.
     */
    public CallRecord(String contactName, String number, long dateTime, long duration, int isUploaded,
                      String fileName, String filePath, String callType, String audioSource,
                      int isArchive, String stringDateTime, int isFavourite) {
        this.contactName = contactName;
        this.number = number;
        this.dateTime = dateTime;
        this.duration = duration;
        this.isUploaded = isUploaded;
        this.fileName = fileName;
        this.filePath = filePath;
        this.callType = callType;
        this.audioSource = audioSource;
        this.isArchive = isArchive;
        this.stringDateTime = stringDateTime;
        this.isFavourite = isFavourite;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(String audioSource) {
        this.audioSource = audioSource;
    }

    public int getIsArchive() {
        return isArchive;
    }

    public void setIsArchive(int isArchive) {
        this.isArchive = isArchive;
    }

    public String getStringDateTime() {
        return stringDateTime;
    }

    public void setStringDateTime(String stringDateTime) {
        this.stringDateTime = stringDateTime;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }
}
