package com.zalvodex.util;

import android.app.Activity;
import android.database.Cursor;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Copies the open database file into the "Clik Jobs" folder of the app's external files
 * directory, where ViewBackupFilesActivity lists it.
 */
public class DatabaseBackup {

    /**
     * Writes "<database name>_<yyyyMMdd_HHmmss>.sqlite", e.g. "1234-abcd_20240131_142501.sqlite".
     * The ".db" ending is dropped so the name has one dot, which the rename in
     * ViewBackupFilesActivity relies on. With silent false the user is told how it went; callers
     * that back up on the way to something else (trashDatabase) pass true.
     */
    public void exportDB(Activity activity, boolean silent) {
        DatabaseHelper helper = DatabaseSingleton.getHelper(activity);
        String dbName = helper.getCurrentDatabaseName();
        File dbFile = activity.getDatabasePath(dbName);

        // Writes any pages still held in the write-ahead log into the main file before it is
        // copied.
        Cursor cursor = helper.getWritableDatabase().rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();

        File backupFolder = new File(activity.getExternalFilesDir(null), "Clik Jobs");
        backupFolder.mkdirs();

        if (dbName.toLowerCase().endsWith(".db")) {
            dbName = dbName.substring(0, dbName.length() - 3);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File backupFile = new File(backupFolder, dbName + "_" + stamp + ".sqlite");

        try (FileChannel src = new FileInputStream(dbFile).getChannel();
             FileChannel dst = new FileOutputStream(backupFile).getChannel()) {
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
            if (!silent) {
                Toaster.makeToast(activity, "Database backed up to " + backupFile.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!silent) {
                Toaster.makeToast(activity, "Error backing up database!");
            }
        }
    }
}
