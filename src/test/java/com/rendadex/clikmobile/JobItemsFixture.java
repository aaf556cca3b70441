package com.rendadex.clikmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.zalvodex.models.TJob;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;

/** Job 5004 as the job detail's quick menu opens it (J23-J27), and the list gestures its screens take. */
final class JobItemsFixture {
    private JobItemsFixture() {
    }

    /** First sync of engineer1 (SyncFixture); returns the extra JobDetailFragment puts: job 5004's local ID. */
    static int job5004(AppTestBase test) {
        SyncFixture.loginAndFirstSync(test);
        return TJob.getREDao(test.context).queryForEq("ServerID", 5004).get(0).getID();
    }

    static Intent forJob(Context context, Class<?> screen, int jobId) {
        return new Intent(context, screen).putExtra(JobDetailFragment.job_id, jobId);
    }

    /** Lays the list out, as the screen shows it. */
    static ListView shown(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Long-presses a row and picks the context menu entry with that title. */
    static void contextMenu(ListView list, int row, String title) {
        shown(list).getChildAt(row).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    /** The screen comes back to the front after the one it started finished. */
    static void returnTo(Activity screen) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
    }

    /** Taps an action bar item the way the framework does: its own click listener first. */
    static void actionItem(Activity screen, int id) {
        Menu menu = new PopupMenu(screen, null).getMenu();
        screen.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(id, 0);
    }

    /** Presses a button of the latest dialog. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
