/*
 * Stand-in for Google Play services' DriveContents, which no registry serves. It holds in memory
 * the bytes written to its output stream until DriveFolder.createFile stores them.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {

    private ByteArrayOutputStream mOutputStream = new ByteArrayOutputStream();

    DriveContents() {
    }

    public OutputStream getOutputStream() {
        return mOutputStream;
    }

    byte[] getBytes() {
        return mOutputStream.toByteArray();
    }
}
