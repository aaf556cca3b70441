/*
 * Static helpers for getting a database file off the device and for handling zip archives. The
 * methods share no state. httpPOSTDB sends the file, Base64-encoded, to a backup web service on a
 * worker thread, showing a blocking dialog until it finishes. emailDB gives the file to a chooser
 * as a send attachment. zipDB packs one file into an archive through addFileToZip, which names the
 * entry with getLastPathComponent. unzip extracts every entry of an archive into a directory.
 */
package com.zalvodex.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.zalvodex.http.HttpWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupUtils {

    /**
     * The dialog is shown on the calling thread before the worker starts. On both success and
     * failure, the worker posts back to the UI thread to dismiss it and show a toast, so the
     * method returns before the upload ends.
     */
    public static void httpPOSTDB(final Activity activity, final File db2bup) throws IOException {
        final ProgressDialog dlg = new ProgressDialog(activity);
        dlg.setMessage("Sending Database..");
        dlg.setCancelable(false);
        dlg.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Identity values come from Preferences, with empty-string defaults for the
                    // GUIDs. The contact ID is turned into text by concatenating it with an empty
                    // string.
                    Preferences p = new Preferences();

                    HashMap<String, String> req_params = new HashMap<>();

                    req_params.put("isRest", "true");
                    req_params.put("dbGUID", p.getString(activity, "DB_GUID", ""));
                    req_params.put("ContactID", p.getInt(activity, "USER_CONTACT_ID") + "");
                    req_params.put("Client", "Android Device");
                    req_params.put("ClientGUID", p.getString(activity, "CLIENT_DB_GUID", ""));

                    // The buffer is sized from the file's length at this moment, and one read call
                    // fills it.
                    FileInputStream fis = new FileInputStream(db2bup);
                    int size = (int) db2bup.length();
                    byte[] buffer = new byte[size];
                    try {
                        fis.read(buffer, 0, buffer.length);
                    } finally {
                        fis.close();
                    }

                    HashMap<String, String> file_params = new HashMap<>();
                    // NO_WRAP keeps the encoded database on one line with no inserted line breaks.
                    file_params.put("Base64EncodedSQLiteFile", Base64.encodeToString(buffer, Base64.NO_WRAP));

                    final String resp = HttpWrapper.PostBigData("https://backup-service.example/skynetservice.svc/backupDeviceDatabase", req_params, file_params, null);
                    // An empty or missing reply is turned into an IOException, so it takes the
                    // same error toast as a network failure.
                    if (resp == null || resp.equals("")) {
                        throw new IOException();
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any exception from dismissing the dialog is ignored so that the
                                // success toast is still shown.
                                try { dlg.dismiss(); } catch (Exception ex) {}
                                Toaster.makeToast(activity, "Successfully backed up database.");
                            }
                        });
                    }

                } catch (IOException e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try { dlg.dismiss(); } catch (Exception ex) {}
                            Toaster.makeToast(activity, "Error sending database! Please try again");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Attaches the file only when the app's external files directory is writable. Otherwise it
     * asks for the storage permission and sends nothing; the user must call again after the
     * permission is granted.
     */
    public static void emailDB(Activity activity, File db2bak) {
        if (activity.getExternalFilesDir(null).canWrite()) {
            Preferences p = new Preferences();
            Intent emailIntent0 = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent0.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"backups@company.example"});
            emailIntent0.putExtra(android.content.Intent.EXTRA_SUBJECT, "Database backup.");
            String text = String.format("Database backup from %s with database GUID %s",
                    p.getString(activity, "USERNAME", "Unknown user"),
                    p.getString(activity, "DB_GUID", "Unknown GUID"));
            emailIntent0.putExtra(android.content.Intent.EXTRA_TEXT, text);
            // The authority is the package name plus ".GenericFileProvider", so a provider with
            // that authority must cover the file's location.
            Uri attachment = FileProvider.getUriForFile(activity, activity.getPackageName() + ".GenericFileProvider", db2bak);
            emailIntent0.putExtra(android.content.Intent.EXTRA_STREAM, attachment);
            emailIntent0.setType("application/octet-stream");
            activity.startActivity(Intent.createChooser(emailIntent0, "Send backup.."));
        } else {
            // The permission result comes back to the activity with request code 1.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * The zip file is returned whether or not anything was written. If dbFile does not exist, no
     * archive is created at all.
     */
    public static File zipDB(File dbFile, File zipFile) {
        if (dbFile.exists()) {

            ZipOutputStream zos = null;
            try {
                // If the output cannot be opened, zos stays null and the failure from addFileToZip
                // is recorded to Crashlytics. Neither case throws to the caller.
                zos = new ZipOutputStream(new FileOutputStream(zipFile.getAbsolutePath()));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                addFileToZip(zos, dbFile, dbFile.getName());
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (zos != null) {
                try { zos.close(); } catch (Exception ex) {}
            }
        }
        return zipFile;
    }

    /**
     * Writes one entry by copying the file in 1 KB chunks, and keeps the file's last-modified time
     * on the entry. Any exception is caught and recorded here rather than passed up.
     */
    private static void addFileToZip(ZipOutputStream zipStream, File file, String entryLocationString) throws IOException {

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);

            // Only the last path segment is used, so "a/b/app.db" becomes the entry "app.db" at
            // the archive root.
            ZipEntry entry = new ZipEntry(getLastPathComponent(entryLocationString));
            entry.setTime(file.lastModified());
            zipStream.putNextEntry(entry);
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) >= 0) {
                zipStream.write(buf, 0, len);
            }
            zipStream.closeEntry();
            in.close();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception e) {}
            }
        }
    }

    /**
     * Splits on "/" and takes the last piece: "a/b/c.db" gives "c.db", and "dir/" gives "dir". "/"
     * splits into no segments, so it gives "".
     */
    private static String getLastPathComponent(String filePath) {
        String[] segments = filePath.split("/");
        if (segments.length == 0)
            return "";
        String lastPathComponent = segments[segments.length - 1];
        return lastPathComponent;
    }

    /** Extracts the archive into the directory and returns the file of its last entry. */
    public static File unzip(File zipped_file, File output_directory) throws IOException {
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(zipped_file)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            File unzipped_db = null;
            // The trailing separator keeps sibling paths from passing the prefix check. With
            // /data/out, the path /data/outside/x starts with "/data/out" but not with
            // "/data/out/".
            String outputPath = output_directory.getCanonicalPath() + File.separator;
            while ((ze = zipStream.getNextEntry()) != null) {
                File file = new File(output_directory, ze.getName());
                // Reject entries that would be written outside the output directory
                if (!file.getCanonicalPath().startsWith(outputPath))
                    throw new IOException("Zip entry outside of target directory: " + ze.getName());
                // The entry is recorded before the directory check, so a trailing directory entry
                // is what gets returned. An archive with no entries returns null.
                unzipped_db = file;
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // isDirectory is checked first because mkdirs returns false when the directory
                // already exists.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    while ((count = zipStream.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
            return unzipped_db;
        } finally {
            // Closing the zip stream also closes the buffered and file streams beneath it.
            zipStream.close();
        }
    }
}
