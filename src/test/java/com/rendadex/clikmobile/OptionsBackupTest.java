/*
 * Robolectric tests of the logs screen and the backup files screen, both reached through their
 * rows on the options page. The log test stores two log rows and checks how the screen groups them
 * and what its mail action sends. The backup test writes a backup from the options page and
 * uploads it over HTTPS to the server the test base provides. It then zips, unzips, renames,
 * deletes and mails files through act, which long-presses a file's row and picks a menu action by
 * id. Each step works on the files the steps before it left behind, so their order matters.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendadex.clikmobile.backup_stuff.BackupFileHolder;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TLog;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

/** J37 logs and J39 backups, each from its row on the options page. */
public class OptionsBackupTest extends AppTestBase {

    /**
     * Clicks an options row and returns the intent it started.
     */
    private Intent fromOptions(int row) {
        OptionsActivity options = launch(OptionsActivity.class);
        options.findViewById(row).performClick();
        return shadowOf(options).getNextStartedActivity();
    }

    @Test
    public void logsShowTheJobLogsByGroupAndMailThem() {
        saveLog("Job Download", 1001, "Downloaded - No Error");
        saveLog("Job Upload", 1002, "Uploaded");
        ViewLogsActivity logs = launch(ViewLogsActivity.class, fromOptions(R.id.getLogs));

        ExpandableListView list = logs.getExpandableListView();
        // Both logs fall into the first of two groups, and the second group stays empty.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
        // A child view is built straight from the adapter to read the first log's text: its type
        // followed by its number.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Job Download Number: #1001", ((TextView) row.findViewById(R.id.logType)).getText().toString());

        shadowOf(logs).clickMenuItem(R.id.action_mail);
        // The started activity is a chooser, and the send intent itself travels in its
        // EXTRA_INTENT extra.
        Intent send = shadowOf(logs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text must name both jobs; the whole text serves as the failure message.
        assertTrue(text, text.contains("Job Number: 1001") && text.contains("Job Number: 1002"));
    }

    private void saveLog(String type, int jobNumber, String result) {
        TLog log = new TLog();
        log.setLogType(type);
        log.setLogID(jobNumber);
        log.setResult(result);
        log.createTBaseFields(context);
        TLog.getREDao(context).create(log);
    }

    /** The upload goes over HTTPS to the stand-in; the JDK's TLS does not start beside Conscrypt. */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void backupIsWrittenListedUploadedZippedUnzippedRenamedDeletedAndMailed() throws Exception {
        // Setting DB_GUID and switching databases makes the backup carry the server's database
        // GUID, both in its file name and in the upload.
        new Preferences().putString(context, "DB_GUID", server.databaseGuid());
        DatabaseSingleton.switchDatabase(context);
        saveLog("Job Download", 1001, "Downloaded - No Error");

        OptionsActivity options = launch(OptionsActivity.class);
        options.findViewById(R.id.backupDatabaseToClik).performClick();
        // Exactly one file is expected in the Clik Jobs folder of the app's external files
        // directory.
        File[] written = new File(context.getExternalFilesDir(null), "Clik Jobs").listFiles();
        assertEquals(1, written.length);
        File backup = written[0];
        // Name pattern: the GUID, an underscore, eight digits, an underscore, six digits, then
        // .sqlite.
        assertTrue(backup.getName(), backup.getName().matches(server.databaseGuid() + "_\\d{8}_\\d{6}\\.sqlite"));

        options.findViewById(R.id.viewBackups).performClick();
        ViewBackupFilesActivity files = launch(ViewBackupFilesActivity.class, shadowOf(options).getNextStartedActivity());
        assertEquals(1, files.mListView.getAdapter().getCount());

        // Later HttpsURLConnections in this JVM that keep the default factory use the server's
        // client SSL context, so the upload's TLS handshake can succeed.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
        act(files, R.id.action_upload_backup, backup);
        // The upload finishes asynchronously, so the test waits until the server holds one backup
        // before comparing its bytes and GUID with the local file.
        assertTrue(waitFor(() -> server.backups().size() == 1));
        assertArrayEquals(Files.readAllBytes(backup.toPath()), server.backups().get(0).data);
        assertEquals(server.databaseGuid(), server.backups().get(0).dbGuid);

        act(files, R.id.action_zip_backup, backup);
        // The zip is expected beside the backup, with .zip in place of .sqlite.
        File zip = new File(backup.getPath().replace(".sqlite", ".zip"));
        act(files, R.id.action_unzip_backup, zip);
        // Unzipping writes to the root of the external files directory rather than the Clik Jobs
        // folder, and the bytes must match the original.
        File unzipped = new File(context.getExternalFilesDir(null), backup.getName());
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(unzipped.toPath()));
        // The list now counts three files, against one before zipping and unzipping.
        assertEquals(3, files.mListView.getAdapter().getCount());

        act(files, R.id.action_rename_backup, backup);
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("before-update");
        // The rename dialog's view is its text field; the new name gets .sqlite added, and the old
        // file must be gone once the main looper has run.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backup.exists());
        File renamed = new File(backup.getParentFile(), "before-update.sqlite");
        assertTrue(renamed.exists());

        act(files, R.id.action_delete_backup, renamed);
        assertFalse(renamed.exists());
        // Deleting the renamed file leaves two listed files.
        assertEquals(2, files.mListView.getAdapter().getCount());

        act(files, R.id.action_email_backup, zip);
        Intent send = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The mail's attached stream URI must end with the zip's file name.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(zip.getName()));
    }

    /** Long-presses the listed file and picks the action from its menu. */
    private static void act(ViewBackupFilesActivity files, int action, File file) {
        // Only laid-out child rows are scanned, after queued main-thread work has run; a matching
        // row is long-pressed, and the latest dialog's items are read as menu items and matched by
        // id. A file in no child row, or an action missing from its menu, fails the test.
        ListView list = files.mListView;
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((BackupFileHolder) list.getItemAtPosition(i)).getFilePath().equals(file.getPath())) {
                list.getChildAt(i).performLongClick();
                ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                for (int k = 0; k < menu.getCount(); k++) {
                    if (((MenuItem) menu.getItemAtPosition(k)).getItemId() == action) {
                        menu.performItemClick(null, k, 0);
                        return;
                    }
                }
                throw new AssertionError("not offered for " + file);
            }
        }
        throw new AssertionError("not listed: " + file);
    }
}
