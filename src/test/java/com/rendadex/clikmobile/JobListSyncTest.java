/*
 * Tests sync actions started from the job list and checks them against the `server` of
 * AppTestBase. Before each test, seed() pairs engineer1, logs them in and runs a first sync with
 * the shared list adapter dropped, then opens the list on the all-dates filter. A test changes
 * rows on the server, runs the action through andReload, and then checks two things: the requests
 * the server recorded (requests, uploaded) and the local DAOs. andReload blanks the "Showing"
 * label first, so its return means the list was really filled again. last() picks the newest
 * request of a kind, which is the one the action just sent.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rendadex.custom_list_adapters.EngineerPlanningListAdapter;
import com.rendadex.dialogfragments.LoginDialog;
import com.rendadex.gcm_Stuff.FirebaseMessagingService;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TUser;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import skynet.SkynetServer;

/** J6-J9 from the job list: sync, log in again, upload a job, re-download a job and its action lists. */
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class JobListSyncTest extends AppTestBase {
    /**
     * showList sets these on each launch. andReload and title read rows and label, so they must
     * belong to the screen shown now, which is why the last test calls showList again.
     */
    JobListActivity list;
    ListView rows;
    TextView label;

    @Before
    public void seed() throws Exception {
        JobListFixture.engineer1(this);
        list = showList();
    }

    /**
     * Stores the ALL filter before launching, since the list takes its starting filter from
     * SELECTED_FILTER. Then it waits for the "Showing" label, which only appears once the list has
     * loaded.
     */
    JobListActivity showList() {
        new Preferences().putInt(context, "SELECTED_FILTER", JobListFragment.ALL);
        JobListActivity shown = launch(JobListActivity.class);
        rows = shown.findViewById(android.R.id.list);
        label = shown.findViewById(R.id.tbJobsShowing);
        waitFor(() -> label.getText().toString().startsWith("Showing"));
        return shown;
    }

    /** Runs an action of the list and waits until the list has been filled again. */
    void andReload(Runnable action) {
        // Blanking the label first makes the wait mean something: otherwise the old "Showing …"
        // text would pass the check at once, before any reload.
        label.setText("");
        action.run();
        // SyncFixture.await returns a boolean rather than failing, so assertTrue is what fails the
        // test when the list is never filled again.
        assertTrue(SyncFixture.await(() -> label.getText().toString().startsWith("Showing")));
    }

    String title(int position) {
        // Reads the adapter's backing list rather than a row view, so the position is the
        // adapter's order and no child has to be laid out.
        return ((EngineerPlanningListAdapter) rows.getAdapter()).engineerPlanningList.get(position).getJob().getTitle();
    }

    static SkynetServer.Request last(List<SkynetServer.Request> requests) {
        // Takes the newest request of that kind; an empty list throws IndexOutOfBoundsException
        // instead of returning null.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void syncShowsAJobChangedAndAJobRemovedOnTheServer() {
        // 5002 gets a new title and 5003 is dropped on the server before the sync, so the list
        // must reflect both afterwards.
        server.update("Clik.Data.TJob", 5002, "Title", "No hot water in kitchen or staff room");
        server.remove("Clik.Data.TJob", 5003);
        // Keeps a log row from the first sync to check that a later sync leaves it in place; this
        // relies on the first sync having written at least one log.
        TLog log = TLog.getREDao(context).queryForAll().get(0);
        andReload(() -> list.findViewById(R.id.syncButton).performClick());
        // FirstTime "false" shows that the sync button does not send its sync as a first-time
        // sync.
        assertEquals("false", last(server.requests("v2ObjectsModifiedSinceLastSync")).params.get("FirstTime"));
        // Four seeded jobs minus the removed 5003 gives 3.
        assertEquals("Showing 3 Jobs", label.getText().toString());
        // In start order the list is 5004, 5001, 5002, 5003, so once 5003 is gone, 5002 is still
        // at position 2.
        assertEquals("No hot water in kitchen or staff room", title(2));
        // A null lookup shows the removed job was deleted from the device, not merely hidden from
        // the list.
        assertNull(TJob.getJobByServerID(context, 5003, false));
        assertNotNull(TLog.getREDao(context).queryForId(log.getID()));
    }

    @Test
    public void aRefusedLoginDuringSyncAsksToLogInAgain() {
        // Hands the app an FCM token so that, after logging in again, the test can check this
        // token is registered.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("fcm-token-7");
        // A stored password the server refuses makes the sync fail its login, which should bring
        // up the "loginDlg" dialog.
        new Preferences().putString(context, "PASSWORD", "Boiler#2023");
        list.findViewById(R.id.syncButton).performClick();
        assertTrue(SyncFixture.await(() -> list.getSupportFragmentManager().findFragmentByTag("loginDlg") != null));
        LoginDialog login = (LoginDialog) list.getSupportFragmentManager().findFragmentByTag("loginDlg");
        // Idles the main looper so the dialog fragment builds its AlertDialog before getDialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) login.getDialog();
        // The username box is prefilled with the stored user's name.
        assertEquals("engineer1", ((EditText) dialog.findViewById(R.id.usernameEditText)).getText().toString());
        ((EditText) dialog.findViewById(R.id.passwordEditText)).setText("Boiler#2024");
        // Counts registrations before confirming, so the check after it proves that exactly one
        // more was sent.
        int tokens = server.requests("registerDeviceToken").size();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(SyncFixture.await(() -> login.getDialog() == null));

        assertEquals("Boiler#2024", last(server.requests("authenticateUser")).params.get("Password"));
        assertEquals(tokens + 1, server.requests("registerDeviceToken").size());
        assertEquals("fcm-token-7", last(server.requests("registerDeviceToken")).params.get("DeviceToken"));
        // One TUser row with server ID 11 shows that logging in again kept a single user rather
        // than adding a second.
        assertEquals(1, TUser.getREDao(context).countOf());
        assertEquals(11, TUser.getREDao(context).queryForAll().get(0).getServerID());
        assertEquals("Boiler#2024", new Preferences().getString(context, "PASSWORD"));
        assertEquals(1042, new Preferences().getInt(context, "USER_CONTACT_ID"));
        // The next sync goes through.
        andReload(() -> list.findViewById(R.id.syncButton).performClick());
        // Still 4 jobs, because nothing changed on the server.
        assertEquals("Showing 4 Jobs", label.getText().toString());
    }

    @Test
    public void aJobUploadedFromItsScreenAndFromTheListReachesTheServer() {
        // A local note on job 5004's ActualWorkDone, keyed by the job's server ID and "[Job]". It
        // is stored before the screen opens, so uploading the job also carries it.
        TNote note = new TNote();
        note.setForeignID(5004);
        note.setForeignTable("[Job]");
        note.setPropertyName("ActualWorkDone");
        note.setNotes_PlainText("Bled the annex radiators");
        note.createTBaseFields(context);
        TNote.getREDao(context).create(note);
        // Opens 5004's detail screen by tapping its row in the all-dates list.
        JobDetailActivity job = JobListFixture.openFromList(this, 5004);
        ((EditText) job.findViewById(R.id.orderRefLabel)).setText("HH-PO-7791");
        shadowOf(job).clickMenuItem(R.id.action_upload);
        // Waits for both the job upload and the screen finishing, since the upload closes the
        // detail screen.
        assertTrue(SyncFixture.await(() -> !server.uploaded("Clik.Data.TJob").isEmpty() && job.isFinishing()));
        JsonObject uploaded = server.uploaded("Clik.Data.TJob").get(0);
        assertEquals(5004, uploaded.get("ServerID").getAsInt());
        assertEquals("HH-PO-7791", uploaded.get("OrderRef").getAsString());
        assertEquals("Bled the annex radiators", server.uploaded("Clik.Data.TNote").get(0).get("Notes_PlainText").getAsString());
        // The newest importMultiObject request is the TNote one, so the note goes up after the
        // job.
        assertEquals("Clik.Data.TNote", last(server.requests("importMultiObject")).params.get("Object"));
        assertTrue(TJob.getJobByServerID(context, 5004, false).isUploaded());
        assertTrue(TNote.getREDao(context).queryForId(note.getID()).isUploaded());

        // Row 1 is 5001 in the all-dates order. Its upload is the second TJob the server receives,
        // hence index 1 below.
        andReload(() -> JobListTest.contextItem(rows, 1, R.id.action_upload_job));
        assertEquals(5001, server.uploaded("Clik.Data.TJob").get(1).get("ServerID").getAsInt());
        assertTrue(TJob.getJobByServerID(context, 5001, false).isUploaded());
    }

    @Test
    public void aJobUploadFromTheListIsInTheLogs() {
        // Row 3 is 5003, the last job in start order.
        andReload(() -> JobListTest.contextItem(rows, 3, R.id.action_upload_job));
        // Group 0 of the log screen holds this upload as its only child.
        ExpandableListView logs = launch(ViewLogsActivity.class).getExpandableListView();
        ExpandableListAdapter jobSync = logs.getExpandableListAdapter();
        assertEquals(1, jobSync.getChildrenCount(0));
        // A null convertView makes the adapter build a fresh row to read from.
        View row = jobSync.getChildView(0, 0, false, null, logs);
        assertEquals("Job Upload Number: #5003", ((TextView) row.findViewById(R.id.logType)).getText().toString());
        assertEquals("Completed: Uploaded - No Error", ((TextView) row.findViewById(R.id.completed)).getText().toString());
    }

    static void yes() {
        // Confirms the newest alert, which is how both redownload actions ask before they act.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aJobAndItsActionListsAreDownloadedAgain() {
        // The server title changes while the local OrderRef becomes "LOCAL". After the redownload,
        // both fields hold the server's values, so the local row was replaced from the server, not
        // merged.
        server.update("Clik.Data.TJob", 5001, "Title", "Annual boiler service (revised)");
        TJob local = TJob.getJobByServerID(context, 5001, false);
        local.setOrderRef("LOCAL");
        local.Update(context);
        // The context item and its confirmation both run inside andReload, because the list
        // refills only after the download.
        andReload(() -> {
            JobListTest.contextItem(rows, 1, R.id.action_reddownload_job);
            yes();
        });
        assertEquals("Annual boiler service (revised)", TJob.getJobByServerID(context, 5001, false).getTitle());
        assertEquals("HH-PO-7781", TJob.getJobByServerID(context, 5001, false).getOrderRef());

        // Only action list 521's description changes on the server, and the second action
        // downloads that again.
        server.update("Clik.Data.TActionList", 521, "Description", "Boiler service checklist v2");
        andReload(() -> {
            JobListTest.contextItem(rows, 1, R.id.action_redownload_actionlist_job);
            yes();
        });
        assertEquals("Boiler service checklist v2", TActionList.getREDao(context).queryForEq("ServerID", 521).get(0).getDescription());

        // Above sync version 3 the list no longer offers either.
        new Preferences().putString(context, Config.Prefs.COMPANY_SYNC_VERSION, "v4");
        // Launches a new list after storing "v4", so rows and label point at the screen that read
        // the new version.
        list = showList();
        // Long-presses directly rather than using contextItem, which would fail when the item is
        // absent.
        rows.getChildAt(0).performLongClick();
        ListAdapter menu = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // Checks every entry of the menu, so neither redownload id appears anywhere in it.
        for (int i = 0; i < menu.getCount(); i++) {
            int id = ((MenuItem) menu.getItem(i)).getItemId();
            assertFalse(id == R.id.action_reddownload_job || id == R.id.action_redownload_actionlist_job);
        }
    }
}
