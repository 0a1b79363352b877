/*
 * Static helpers that open files in app-private storage through the shared GameActivity, which
 * must be assigned before any call. Names are mapped through getLoadPath or getSavePath, and any
 * failure returns null instead of throwing.
 */
package com.prilanor.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CFileSystem {
    static GameActivity gameActivity;

    public static CFile openFileForReading(String f) {
        try {
            f = gameActivity.getLoadPath(f);

            FileInputStream fis = gameActivity.openFileInput(f);

            CFile file = new CFile();
            file.fis = fis;
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    public static CFile openFileForWriting(String f) {
        try {
            f = gameActivity.getSavePath(f);
            // MODE_PRIVATE replaces an existing file rather than appending to it.
            FileOutputStream fos = gameActivity.openFileOutput(f, Context.MODE_PRIVATE);

            CFile file = new CFile();
            file.fos = fos;
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
