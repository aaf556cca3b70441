package com.rendadex.clikmobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rendadex.custom_list_adapters.EngineerPlanningListAdapter;
import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;
import com.zalvodex.util.Preferences;

import java.lang.reflect.Field;

/** A first-synced device (SyncFixture) with a fresh job-list adapter, as a new app process has. */
final class JobListFixture {
    private JobListFixture() {
    }

    /** The list's adapter is static and keeps the context of the first list screen: drop it. */
    static void freshListAdapter() throws Exception {
        Field holder = EngineerPlanningListAndAdapterHolder.class.getDeclaredField("adapter");
        holder.setAccessible(true);
        holder.set(null, null);
    }

    static void engineer1(AppTestBase test) throws Exception {
        freshListAdapter();
        SyncFixture.loginAndFirstSync(test);
    }

    static void engineer2(AppTestBase test) throws Exception {
        freshListAdapter();
        SyncFixture.firstSync(test, SyncFixture.logIn(test, SyncFixture.pair(test, SyncFixture.PAIR_CODE), "engineer2", "Radiator#2024"));
    }

    /** The job list (all dates) with a tap on a job's row, and the detail screen it starts, loaded. */
    static JobDetailActivity openFromList(AppTestBase test, int jobNumber) {
        new Preferences().putInt(test.context, "SELECTED_FILTER", JobListFragment.ALL);
        JobListActivity list = test.launch(JobListActivity.class);
        TextView label = list.findViewById(R.id.tbJobsShowing);
        AppTestBase.waitFor(() -> label.getText().toString().startsWith("Showing"));
        ListView rows = list.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((EngineerPlanningListAdapter) rows.getAdapter()).engineerPlanningList.get(i).getJob().getJobNumber() == jobNumber) {
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        JobDetailActivity job = test.launch(JobDetailActivity.class, shadowOf(list).getNextStartedActivity());
        ViewFlipper form = job.findViewById(R.id.switcheroo);
        AppTestBase.waitFor(() -> form.getDisplayedChild() == 1);
        return job;
    }
}
