package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

/** J11-J13: the job list, its filters and search, deleting a job. */
public class JobListTest extends AppTestBase {

    @Before
    public void seed() throws Exception {
        JobListFixture.engineer1(context, server);
    }

    @Test
    public void showsTheEngineersPlannedJobs() {
        new com.zalvodex.util.Preferences().putInt(context, "SELECTED_FILTER", 0);
        JobListActivity list = launch(JobListActivity.class);
        TextView label = list.findViewById(R.id.tbJobsShowing);
        waitFor(() -> label.getText().toString().startsWith("Showing"));
        assertEquals("Showing 4 Jobs", label.getText().toString());
    }
}
