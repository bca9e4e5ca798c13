package com.briravio.callrecorder.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

/**
 * Looks a phone number up in the phone's contacts for the name and photo shown with a recording.
 */
public class ContactDetails {

    /**
     * Returns the display name of the contact with this number, or null when none matches.
     */
    public String getContactName(Context mContext, String number) {
        String contactName = null;
        Cursor cursor = lookUp(mContext, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }

    /**
     * Returns a stream of the photo of the contact with this number, or null when there is no
     * such contact or it has no photo.
     */
    public InputStream getContactPhoto(Context mContext, String number) {
        long contactId = -1;
        Cursor cursor = lookUp(mContext, number, ContactsContract.PhoneLookup._ID);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
            }
            cursor.close();
        }
        if (contactId == -1) {
            return null;
        }
        ContentResolver objContentResolver = mContext.getContentResolver();
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return ContactsContract.Contacts.openContactPhotoInputStream(objContentResolver, contactUri);
    }

    // A null cursor means the contacts could not be read, which is treated as no match.
    private Cursor lookUp(Context mContext, String number, String column) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return mContext.getContentResolver().query(uri, new String[]{column}, null, null, null);
    }
}
