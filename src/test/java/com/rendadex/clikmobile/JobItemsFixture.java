package com.rendadex.clikmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.models.*;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Array;
import java.util.List;

import skynet.SkynetServer;

/**
 * Job 5004 as the job detail's quick menu opens it (J23-J27): engineer1's synced data plus the
 * products, allocations and user-field tables and links, saved through the app's own Savers.
 */
final class JobItemsFixture {
    private JobItemsFixture() {
    }

    /** Syncs engineer1's data and returns the intent extra JobDetailFragment puts: job 5004's local ID. */
    static int job5004(Context context, SkynetServer server) throws Exception {
        JobListFixture.engineer1(context, server);
        for (Class<? extends TBase> type : new Class[]{TClassificationTable.class, TClassificationLink.class,
                TProductCategory.class, TProduct.class, TProductAllocation.class, TActionList.class, TEquipmentActionListLink.class}) {
            save(context, server, type);
        }
        return TJob.getREDao(context).queryForEq("ServerID", 5004).get(0).getID();
    }

    static Intent forJob(Context context, Class<?> screen, int jobId) {
        return new Intent(context, screen).putExtra(JobDetailFragment.job_id, jobId);
    }

    private static <T extends TBase> void save(Context context, SkynetServer server, Class<T> type) {
        Gson gson = com.zalvodex.util.Util.getInitialisedGson();
        List<JsonObject> objects = server.objects("Clik.Data." + type.getSimpleName());
        @SuppressWarnings("unchecked")
        T[] rows = (T[]) Array.newInstance(type, objects.size());
        for (int i = 0; i < rows.length; i++) {
            rows[i] = gson.fromJson(objects.get(i), type);
        }
        SaveFactory.getFactory().save(context, rows);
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

    /** Presses a button of the latest dialog. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
