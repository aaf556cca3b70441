/*
 * Walks the job-creation wizard and the company and site screens as a user would, by clicking
 * views and menu items. Robolectric does not start the next activity or return results by itself,
 * so each started intent is taken from the launching activity's shadow, launched with launch, and
 * its result handed back with receiveResult. openWizard logs in, presses the job list's add button
 * and opens the wizard from the intent that press started, keeping the list and that intent in
 * fields so the first test can later return the wizard's result to the list. Companies, sites and
 * ids such as 202, 303 and 1042 come from the server's seed data.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvodex.models.TAddress;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;

import org.junit.Test;

/** J18 (create a job through the wizard) and J19 (create a company with its site from the wizard). */
public class CreateJobTest extends AppTestBase {
    /**
     * Held so the first test can hand the wizard's result back to this list and check its label
     * afterwards.
     */
    private JobListActivity list;
    /**
     * The wizard's launch intent; it carries the JOB_ID that the first test reads back.
     */
    private Intent create;

    /** The job list's addButton: a new job row, then the wizard with its JOB_ID. */
    private CreateJobWizard openWizard() throws Exception {
        // Logs in before the list is launched.
        JobWorkFixture.logIn(context);
        list = launch(JobListActivity.class);
        list.findViewById(R.id.addButton).performClick();
        // getNextStartedActivity consumes the intent the add button started; it is also the
        // wizard's getIntent.
        create = shadowOf(list).getNextStartedActivity();
        return launch(CreateJobWizard.class, create);
    }

    /**
     * Clicks the first row whose toString contains the text, with position and id both equal to
     * the row index and no view; an AssertionError names the text when no row matches.
     */
    private static void pick(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().contains(text)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void companyNotListedFetchesCompaniesAndFinishCreatesThePlannedJob() throws Exception {
        CreateJobWizard wizard = openWizard();
        ListView companies = wizard.findViewById(R.id.customerListView);
        // The button loads companies in the background, so the test polls until all three seeded
        // companies are listed.
        wizard.findViewById(R.id.companyNotListedButton).performClick();
        assertTrue(waitFor(() -> companies.getCount() == 3));

        pick(companies, "Greenfield Primary School");
        ListView sites = wizard.findViewById(R.id.siteListView);
        // Picking a company loads its sites; the seeded company has exactly one.
        assertTrue(waitFor(() -> sites.getCount() == 1));
        pick(sites, "Park Lane");

        ViewFlipper pages = wizard.findViewById(R.id.switcheroo);
        // Picking the site moves the flipper to its third page, index 2.
        assertEquals(2, pages.getDisplayedChild());
        // Add equipment: EquipmentActivity passes straight through to the equipment picker, where a new boiler is made.
        wizard.addEquipment(null);
        Intent equipment = shadowOf(wizard).getNextStartedActivity();
        EquipmentActivity passThrough = launch(EquipmentActivity.class, equipment);
        Intent picker = shadowOf(passThrough).getNextStartedActivity();
        EquipmentListActivity existing = launch(EquipmentListActivity.class, picker);
        // From the picker, the create menu item starts the new-equipment screen.
        shadowOf(existing).clickMenuItem(R.id.create_new_equipment);
        Intent make = shadowOf(existing).getNextStartedActivity();
        CreateNewEquipmentActivity boiler = launch(CreateNewEquipmentActivity.class, make);
        ((EditText) boiler.findViewById(R.id.makeEditText)).setText("Vaillant");
        shadowOf(boiler).clickMenuItem(R.id.action_save_new_equipment);
        // The boiler's own result code and intent go back to the picker, as the system would
        // return them.
        shadowOf(existing).receiveResult(make, shadowOf(boiler).getResultCode(), shadowOf(boiler).getResultIntent());
        // The picker's result reaches the pass-through with no data, and that alone must make it
        // finish.
        shadowOf(passThrough).receiveResult(picker, shadowOf(existing).getResultCode(), null);
        assertTrue(passThrough.isFinishing());
        // The wizard gets only the pass-through's result code, yet must list the new boiler from
        // the database.
        shadowOf(wizard).receiveResult(equipment, shadowOf(passThrough).getResultCode(), null);
        ListView onJob = wizard.findViewById(R.id.equipList);
        assertEquals(1, onJob.getCount());
        assertEquals("Vaillant", ((TEquipment) onJob.getItemAtPosition(0)).getMake());
        // Moves on from the equipment page to the page holding the title field and finish button.
        wizard.next(null);

        ((EditText) wizard.findViewById(R.id.jobTitleEditText)).setText("Boiler lockout in plant room");
        wizard.findViewById(R.id.finishButton).performClick();
        assertTrue(wizard.isFinishing());

        // JOB_ID is read from the wizard's launch intent; the -1 default would find no row and
        // fail on the next line.
        TJob job = TJob.getREDao(context).queryForId(wizard.getIntent().getIntExtra("JOB_ID", -1));
        assertEquals("Boiler lockout in plant room", job.getTitle());
        assertFalse(job.isArchived());
        // Company 202 and site 303 are the ids of the seeded company and site picked above.
        assertEquals(202, job.getCompanyID());
        assertEquals(303, job.getLocationAddressID());
        // The planning row is found by the job's server id stored in ForeignID; its contact must
        // be 1042.
        TEngineerPlanning plan = TEngineerPlanning.getREDao(context).queryForEq("ForeignID", job.getServerID()).get(0);
        assertEquals(1042, plan.getContactID());

        // Even with RESULT_CANCELED the list must come to show the new job.
        shadowOf(list).receiveResult(create, Activity.RESULT_CANCELED, null);
        TextView label = list.findViewById(R.id.tbJobsShowing);
        assertTrue(waitFor(() -> label.getText().toString().equals("Showing 1 Jobs")));
    }

    @Test
    public void aCompanyMadeFromTheWizardMenuIsTakenWithItsSite() throws Exception {
        CreateJobWizard wizard = openWizard();
        // This local create shadows the field and is used only within this test.
        shadowOf(wizard).clickMenuItem(R.id.subaction_add_new);
        Intent create = shadowOf(wizard).getNextStartedActivity();
        CreateCompanyActivity company = launch(CreateCompanyActivity.class, create);
        company.findViewById(R.id.companyCheckbox).performClick();
        ((EditText) company.findViewById(R.id.companyNameEditText)).setText("Riverside Dental");

        shadowOf(company).clickMenuItem(R.id.action_save_company);
        // Saving with a name but no site keeps the screen open.
        assertFalse("a company needs a site", company.isFinishing());

        company.addSiteToCompany(null);
        CreateSiteActivity site = launch(CreateSiteActivity.class, shadowOf(company).getNextStartedActivity());
        ((EditText) site.findViewById(R.id.addressLineOneEditText)).setText("4 Mill Lane");
        ((EditText) site.findViewById(R.id.townEditText)).setText("Bath");
        shadowOf(site).clickMenuItem(R.id.action_save_site);
        assertTrue(site.isFinishing());
        // Resuming the company screen by hand makes it redraw its site rows after the site screen
        // finished, which nothing else in the test triggers.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(company);
        assertEquals(1, ((android.view.ViewGroup) company.findViewById(R.id.sitesLayout)).getChildCount());

        shadowOf(company).clickMenuItem(R.id.action_save_company);
        assertTrue(company.isFinishing());
        Intent result = shadowOf(company).getResultIntent();
        TCompany saved = TCompany.getREDao(context).queryForId(result.getIntExtra("COMPANY_ID", -1));
        assertEquals("Riverside Dental", saved.getCompanyName());
        assertFalse(saved.isArchived());

        // The company id travels back in the result intent's COMPANY_ID extra, so the wizard can
        // load the new company's sites.
        shadowOf(wizard).receiveResult(create, Activity.RESULT_OK, result);
        ListView sites = wizard.findViewById(R.id.siteListView);
        assertTrue(waitFor(() -> sites.getCount() == 1));
        TAddress address = (TAddress) sites.getItemAtPosition(0);
        // The one-line address joins line one and town with a comma and space.
        assertEquals("4 Mill Lane, Bath", address.getAddressOneLine());
        assertTrue(address.isMainAddress());
        // Taking the new company moves the flipper to index 1, the site page, listing the new
        // site.
        assertEquals(1, ((ViewFlipper) wizard.findViewById(R.id.switcheroo)).getDisplayedChild());
    }

    @Test
    public void aSiteEditedFromItsCompanyKeepsItsServerId() throws Exception {
        CreateJobWizard wizard = openWizard();
        shadowOf(wizard).clickMenuItem(R.id.subaction_add_new);
        CreateCompanyActivity company = launch(CreateCompanyActivity.class, shadowOf(wizard).getNextStartedActivity());
        company.addSiteToCompany(null);
        CreateSiteActivity site = launch(CreateSiteActivity.class, shadowOf(company).getNextStartedActivity());
        ((EditText) site.findViewById(R.id.addressLineOneEditText)).setText("4 Mill Lane");
        shadowOf(site).clickMenuItem(R.id.action_save_site);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(company);

        // Each site row's tag holds the TAddress it shows, and clicking the row opens that site
        // for editing.
        android.view.View row = ((android.view.ViewGroup) company.findViewById(R.id.sitesLayout)).getChildAt(0);
        TAddress created = (TAddress) row.getTag();
        row.performClick();
        CreateSiteActivity edit = launch(CreateSiteActivity.class, shadowOf(company).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.townEditText)).setText("Bath");
        shadowOf(edit).clickMenuItem(R.id.action_save_site);

        // Reloaded by local id, so the edited row is the same row created above, not a new one.
        TAddress edited = TAddress.getREDao(context).queryForId(created.getID());
        assertEquals("4 Mill Lane, Bath", edited.getAddressOneLine());
        // Editing must keep the server id set when the site was created.
        assertEquals(created.getServerID(), edited.getServerID());
    }
}
