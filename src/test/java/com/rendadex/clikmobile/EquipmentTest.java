/*
 * Tests the equipment screens for job 5004, which JobItemsFixture.job5004 prepares and whose local
 * id each test passes in the launching intent. EquipmentActivity lists the job's equipment and
 * starts EquipmentListActivity to attach existing items or CreateNewEquipmentActivity to create or
 * edit one; each started intent-for-result is captured from the shadow, launched, and its result
 * handed back with receiveResult. Outcomes are checked in the database: jobLinks reads the
 * equipment links whose ForeignTable is "[Job]" and ForeignID is 5004, including archived ones,
 * and serial reads a row's serial from the adapter.
 */
package com.rendadex.clikmobile;

import static com.rendadex.clikmobile.JobItemsFixture.contextMenu;
import static com.rendadex.clikmobile.JobItemsFixture.forJob;
import static com.rendadex.clikmobile.JobItemsFixture.press;
import static com.rendadex.clikmobile.JobItemsFixture.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.link_tables.TEquipmentLink;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** J26: the job's equipment, attaching existing and new equipment, editing, sorting and removing it. */
public class EquipmentTest extends AppTestBase {

    @SuppressWarnings("unchecked")
    private List<TEquipmentLink> jobLinks() throws Exception {
        // No archived filter is applied, so removed links still count here.
        return TEquipmentLink.getREDao(context).queryBuilder().where().eq("ForeignTable", "[Job]").and().eq("ForeignID", 5004).query();
    }

    /**
     * Rows are TEquipment objects; a cast failure would show another row type.
     */
    private static String serial(ListAdapter rows, int row) {
        return ((TEquipment) rows.getItem(row)).getSerial();
    }

    @Test
    public void equipmentIsAttachedFromTheCustomersSitesSortedEditedAndRemoved() throws Exception {
        int jobId = JobItemsFixture.job5004(this);
        EquipmentActivity equipment = launch(EquipmentActivity.class, forJob(context, EquipmentActivity.class, jobId));
        waitFor(() -> equipment.getListAdapter() != null);
        // Before anything changes, the job's one seeded item, GF1550-5521, is first in the list.
        assertEquals("GF1550-5521", serial(equipment.getListAdapter(), 0));

        shadowOf(equipment).clickMenuItem(R.id.action_add_equipment);
        IntentForResult add = shadowOf(equipment).getNextStartedActivityForResult();
        EquipmentListActivity list = launch(EquipmentListActivity.class, add.intent);
        waitFor(() -> list.getListAdapter() != null);
        // The picker starts by offering only equipment at the job's site.
        assertEquals(1, list.getListAdapter().getCount());   // the job's site
        list.findViewById(R.id.statusLabel).performClick();
        // Choosing the all-sites option widens the list to all three items from the customer's
        // sites and changes the status label.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(EquipmentListActivity.SHOW_EQUIP_FOR_ALL_SITES);
        waitFor(() -> list.getListAdapter().getCount() == 3);
        assertEquals("Showing equipment for all customer sites", ((TextView) list.findViewById(R.id.statusLabel)).getText().toString());
        ((EditText) list.findViewById(R.id.searchBox)).setText("Megaflo");
        waitFor(() -> list.getListAdapter().getCount() == 1);
        shown(list.getListView()).performItemClick(null, 0, 0);
        shadowOf(list).clickMenuItem(R.id.action_save_equipment);
        waitFor(list::isFinishing);
        // Saving attaches the chosen item, giving two links: the seeded one and the new one.
        assertEquals(2, jobLinks().size());

        // A result code of 0 with no data must still make the screen reload to two rows.
        shadowOf(equipment).receiveResult(add.intent, 0, null);
        waitFor(() -> equipment.getListAdapter().getCount() == 2);
        JobItemsFixture.actionItem(equipment, R.id.action_order_equipment);
        // Ordering by serial puts GF1550-5521 before MF210-2231, since G sorts before M.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(EquipmentActivity.SERIAL_NO);
        assertEquals("GF1550-5521", serial(equipment.getListAdapter(), 0));
        assertEquals("MF210-2231", serial(equipment.getListAdapter(), 1));

        // Row 1, which the sort just made MF210-2231, opens in the editor; its record has server
        // id 802.
        shown(equipment.getListView()).performItemClick(null, 1, 1);
        IntentForResult edit = shadowOf(equipment).getNextStartedActivityForResult();
        CreateNewEquipmentActivity editor = launch(CreateNewEquipmentActivity.class, edit.intent);
        ((EditText) editor.findViewById(R.id.plantLocationEditText)).setText("Airing cupboard");
        shadowOf(editor).clickMenuItem(R.id.action_save_new_equipment);
        TEquipment cylinder = TEquipment.getEquipmentByServerID(context, 802);
        assertEquals("Airing cupboard", cylinder.getPlantLocation());

        // The current adapter is kept so the wait below can spot a new adapter object, showing the
        // list was rebuilt after the edit.
        Object before = equipment.getListAdapter();
        shadowOf(equipment).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> equipment.getListAdapter() != before);
        contextMenu(equipment.getListView(), 0, "Remove From Job");
        press(AlertDialog.BUTTON_POSITIVE);
        // Removing archives link 854 instead of deleting it, and the job's list drops to one row.
        assertTrue(((TEquipmentLink) TEquipmentLink.getREDao(context).queryForEq("ServerID", 854).get(0)).isArchived());
        assertEquals(1, equipment.getListAdapter().getCount());
    }

    @Test
    public void newEquipmentIsPlacedAtTheJobsSiteWithTheJobsAutoAppliedActionLists() throws Exception {
        // A template link for job 5004 with auto-apply set and action list template 502 is added
        // to the server before job5004 runs.
        JsonObject template = new JsonObject();
        template.addProperty("ServerID", 564);
        template.addProperty("EquipmentID", 0);
        template.addProperty("ActionListTemplateID", 502);
        template.addProperty("IsTemplate", true);
        template.addProperty("AutoApply", true);
        template.addProperty("ForeignTable", "[Job]");
        template.addProperty("ForeignID", 5004);
        server.add("Clik.Data.TEquipmentActionListLink", template);
        // The job is also flagged on the server to use its own equipment action list links.
        server.update("Clik.Data.TJob", 5004, "OverrideEquipmentActionListLinks", true);
        int jobId = JobItemsFixture.job5004(this);

        EquipmentListActivity list = launch(EquipmentListActivity.class, forJob(context, EquipmentListActivity.class, jobId));
        waitFor(() -> list.getListAdapter() != null);
        shadowOf(list).clickMenuItem(R.id.create_new_equipment);
        IntentForResult create = shadowOf(list).getNextStartedActivityForResult();
        CreateNewEquipmentActivity editor = launch(CreateNewEquipmentActivity.class, create.intent);
        ((EditText) editor.findViewById(R.id.makeEditText)).setText("Ideal");
        ((EditText) editor.findViewById(R.id.modelEditText)).setText("Logic Combi 24");
        shadowOf(editor).clickMenuItem(R.id.action_save_new_equipment);
        // Passing the editor's result back must make the picker finish, as the next line checks.
        shadowOf(list).receiveResult(create.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertTrue(list.isFinishing());
        TEquipment boiler = TEquipment.getREDao(context).queryForEq("Make", "Ideal").get(0);
        // A record made on the device has a negative server id until the server assigns one.
        assertTrue(boiler.getServerID() < 0);
        // The new boiler is placed at address 302, the job's site.
        assertEquals(302, boiler.getAddressID());
        // The job gains a link whose equipment id is the boiler's server id.
        assertTrue(jobLinks().stream().anyMatch(l -> l.getEquipmentID() == boiler.getServerID()));
        TEquipmentActionListLink applied = TEquipmentActionListLink.getREDao(context).queryBuilder().where()
                .eq("EquipmentID", boiler.getServerID()).queryForFirst();
        // The applied link found for the boiler points at job 5004.
        assertEquals(5004, applied.getForeignID());
        TActionList copy = TActionList.getREDao(context).queryForEq("ServerID", applied.getActionListID()).get(0);
        // The linked action list, found by its server id, must be described as "Gas safety
        // record".
        assertEquals("Gas safety record", copy.getDescription());
    }
}
