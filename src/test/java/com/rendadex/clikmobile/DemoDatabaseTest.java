/*
 * Opens the setup wizard, chooses its use-demo menu item and confirms the dialog, then checks the
 * result on three levels: the DEMO_MODE preference, the three demo jobs in the database with start
 * dates moved to about now, and the screens that follow. The menu screen launched from the wizard
 * shows a demo job's title, and the job list opened from the menu shows the three demo jobs.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

/** J4: the wizard's "Use demo" switches to the shipped demo database and the job list shows its jobs. */
public class DemoDatabaseTest extends AppTestBase {

    @Test
    public void useDemoOpensTheMenuOnTheDemoDatabaseAndTheJobListShowsItsJobs() throws Exception {
        // With the welcome dialog off, the latest alert dialog is the use-demo confirmation.
        WizardActivity wizard = launch(WizardActivity.class,
                new Intent(context, WizardActivity.class).putExtra("SHOW_WELCOME_DIALOG", false));
        shadowOf(wizard).clickMenuItem(R.id.action_use_demo);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmation posted before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new Preferences().getBoolean(context, "DEMO_MODE"));
        List<TJob> jobs = TJob.getList(context);
        assertEquals(3, jobs.size());
        for (TJob job : jobs) {
            // Each demo job's start date must be within 60000 ms of the current time; the failure
            // message shows the date and title.
            assertTrue(job.getStartDate() + " " + job.getTitle(), Math.abs(job.getStartDate().getTime() - System.currentTimeMillis()) < 60000);
        }
        Intent menuIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());

        MenuActivity menu = launch(MenuActivity.class, menuIntent);
        assertEquals("Job Title: Demo: annual boiler service",
                ((TextView) menu.findViewById(R.id.jobDescriptionLabel)).getText().toString());
        menu.findViewById(R.id.openJobsList).performClick();
        // The holder's adapter field is private and static, so it is set to null by reflection
        // before the list is launched.
        Field holder = EngineerPlanningListAndAdapterHolder.class.getDeclaredField("adapter");
        holder.setAccessible(true);
        holder.set(null, null);
        JobListActivity list = launch(JobListActivity.class, shadowOf(menu).getNextStartedActivity());
        TextView label = list.findViewById(R.id.tbJobsShowing);
        // The wait result is not asserted; the next line checks the final text.
        waitFor(() -> label.getText().toString().startsWith("Showing"));
        assertEquals("Showing 3 Jobs", label.getText().toString());
    }
}
