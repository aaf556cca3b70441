/*
 * Covers the item screens of job 5004: time items with travel and mileage, materials from the
 * product list or as new products, and misc items. Each test starts from engineer1's first sync,
 * which yields the job's local ID that every launching intent carries. The tests launch a list,
 * click its menu, launch the add or edit screen from the recorded intent and save, then bring the
 * list back with returnTo and read the stored rows through the DAOs. New rows get a negative
 * ServerID, while synced rows keep theirs and, for a deleted time item, are archived rather than
 * removed.
 */
package com.rendadex.clikmobile;

import static com.rendadex.clikmobile.JobItemsFixture.contextMenu;
import static com.rendadex.clikmobile.JobItemsFixture.forJob;
import static com.rendadex.clikmobile.JobItemsFixture.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalvodex.custom_widgets.TimePickerTextView;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TProductAllocation;
import com.zalvodex.util.Enums;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

/** J23-J25: time, travel and mileage; materials; misc items, each from the job's quick menu. */
public class JobItemsTest extends AppTestBase {
    /**
     * The intents carry this local ID, while the saved items report the job's server ID 5004
     * through getJobID.
     */
    int jobId;

    @Before
    public void seed() throws Exception {
        jobId = JobItemsFixture.job5004(this);
    }

    /**
     * Sets the time as "HH:mm" text straight on the picker view, with no dialog.
     */
    private static void time(TimeItemActivity screen, int id, String hhmm) {
        ((TimePickerTextView) screen.findViewById(id)).setTime(hhmm);
    }

    @Test
    public void timeItemIsAddedEditedFromAnyTabAndDeleted() throws Exception {
        TimeItemListActivity list = launch(TimeItemListActivity.class, forJob(context, TimeItemListActivity.class, jobId));
        // Job 5004 starts with one synced time item.
        assertEquals(1, list.getListAdapter().getCount());

        shadowOf(list).clickMenuItem(R.id.action_add_time_item);
        TimeItemActivity add = launch(TimeItemActivity.class, shadowOf(list).getNextStartedActivity());
        // Work runs from 22:00 to 01:30, past midnight; outward travel is 21:15 to 21:45 (0.5 h)
        // and return travel 01:45 to 02:30 (0.75 h), 1.25 h of travel in all.
        time(add, R.id.timeStartTimeTimePicker, "22:00");
        time(add, R.id.timeEndTimeTimePicker, "01:30");
        time(add, R.id.outwardStartTimeTimePicker, "21:15");
        time(add, R.id.outwardEndTimeTimePicker, "21:45");
        time(add, R.id.returnStartTimeTimePicker, "01:45");
        time(add, R.id.returnEndTimeTimePicker, "02:30");
        ((EditText) add.findViewById(R.id.mileageEditText)).setText("24.5");
        shadowOf(add).clickMenuItem(R.id.action_save_new_time_item);

        // A new row's ServerID is negative, so sorting upward puts the item just added ahead of
        // the synced 7001.
        TJobItem added = TJobItem.getREDao(context).queryBuilder().orderBy("ServerID", true).queryForFirst();
        assertTrue(added.getServerID() < 0);
        assertEquals(Enums.eItemType.Time, added.getItemType());
        assertEquals(5004, added.getJobID());
        assertEquals(1042, added.getContactID());
        // 22:00 to 01:30 comes to 3.5 hours only when the end is counted on the next day.
        assertEquals(3.5, added.getHoursDurationDecimal(), 1e-9);   // past midnight
        assertEquals(1.25, added.getTravelTime(), 1e-9);
        assertEquals(24.5, added.getMileage(), 1e-9);
        Calendar end = Calendar.getInstance();
        end.setTime(added.getEndTime());
        assertEquals(1, end.get(Calendar.HOUR_OF_DAY));
        // Integer division makes 3.5 h into 3, and 3 / 3 into 1; an end left on the same day would
        // make the difference negative and fail this check.
        assertEquals(1, (added.getEndTime().getTime() - added.getStartTime().getTime()) / 3600000 / 3);

        // The synced item, edited and saved from the Mileage tab, keeps its ServerID ...
        JobItemsFixture.returnTo(list);
        JobItemsFixture.shown(list.getListView());
        // Row 0 is the synced item 7001, as its description below shows.
        list.getListView().performItemClick(null, 0, 0);
        TimeItemActivity edit = launch(TimeItemActivity.class, shadowOf(list).getNextStartedActivity());
        EditText description = edit.findViewById(R.id.timeDescriptionEditText);
        assertEquals("Traced leak to annex radiator valve", description.getText().toString());
        description.setText("Replaced annex radiator valve");
        // Navigation item 2 is the Mileage tab; saving from there must still keep the description
        // typed on the first tab.
        edit.getActionBar().setSelectedNavigationItem(2);
        shadowOf(edit).clickMenuItem(R.id.action_save_new_time_item);
        TJobItem synced = TJobItem.getREDao(context).queryForEq("ServerID", 7001).get(0);
        assertEquals("Replaced annex radiator valve", synced.getDescription_PlainText());

        // ... so deleting it archives it for the server instead of dropping the row.
        JobItemsFixture.returnTo(list);
        // The list held the synced and the new item; after the delete only one row shows, because
        // the synced row is archived and hidden, not removed.
        contextMenu(list.getListView(), 0, "Delete");
        assertTrue(TJobItem.getREDao(context).queryForId(synced.getID()).isArchived());
        assertEquals(1, list.getListAdapter().getCount());
    }

    private static EditText dialogText() {
        // The latest alert dialog's custom view is cast to EditText, since the quantity dialogs
        // here hold one.
        return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    @Test
    public void materialsAreAddedFromProductsAndAsNewProductsThenChanged() throws Exception {
        MaterialsForJobActivity materials = launch(MaterialsForJobActivity.class, forJob(context, MaterialsForJobActivity.class, jobId));
        // The adapter is set only after loading, so the test polls until it exists and holds the
        // one synced material.
        waitFor(() -> materials.getListAdapter() != null && materials.getListAdapter().getCount() == 1);

        shadowOf(materials).clickMenuItem(R.id.subaction_add_from_products);
        ProductListActivity products = launch(ProductListActivity.class, shadowOf(materials).getNextStartedActivity());
        waitFor(() -> products.getExpandableListAdapter() != null);
        ((EditText) products.findViewById(R.id.searchBox)).setText("PRV-3B");
        // The search for "PRV-3B" should narrow the list to one group.
        waitFor(() -> products.getExpandableListAdapter().getGroupCount() == 1);
        products.getExpandableListView().expandGroup(0);
        // With group 0 expanded, flat position 0 is the group row and 1 is its first child.
        products.getExpandableListView().performItemClick(null, 1, 0);
        dialogText().setText("3");
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the quantity closes the product list.
        assertTrue(products.isFinishing());

        shadowOf(materials).clickMenuItem(R.id.subaction_add_new);
        CreateProductActivity create = launch(CreateProductActivity.class, shadowOf(materials).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.partRefEditText)).setText("FLUX-1");
        ((EditText) create.findViewById(R.id.descriptionEditText)).setText("Flux paste");
        ((EditText) create.findViewById(R.id.quantityEditText)).setText("2");
        ((EditText) create.findViewById(R.id.costEachEditText)).setText("4.5");
        shadowOf(create).clickMenuItem(R.id.action_save);

        JobItemsFixture.returnTo(materials);
        // Three rows: the synced material, the one from a product and the new product.
        waitFor(() -> materials.getListAdapter().getCount() == 3);
        TJobItem fromProduct = TJobItem.getREDao(context).queryForEq("PartRef", "PRV-3B").get(0);
        // The item's allocation ID is looked up as an allocation's ServerID.
        TProductAllocation allocation = TProductAllocation.getREDao(context).queryForEq("ServerID", fromProduct.getProductAllocationID()).get(0);
        assertEquals(404, allocation.getProductID());
        assertEquals(3.0, allocation.getQuantity(), 0);
        // A new product gets no allocation, shown as ID 0.
        assertEquals(0, TJobItem.getREDao(context).queryForEq("PartRef", "FLUX-1").get(0).getProductAllocationID());

        // The synced material's allocation is the server's: a new quantity goes to a new allocation.
        ListView rows = materials.getListView();
        contextMenu(rows, 0, "Edit Quantity");
        dialogText().setText("4");
        press(AlertDialog.BUTTON_POSITIVE);
        contextMenu(rows, 0, "Set Item Status");
        ((Spinner) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setSelection(1);
        press(AlertDialog.BUTTON_POSITIVE);
        TJobItem synced = TJobItem.getREDao(context).queryForEq("ServerID", 7002).get(0);
        assertEquals(4.0, synced.getQuantity(), 0);
        assertEquals(943, synced.StatusClassificationID);   // "Ordered"
        TProductAllocation moved = TProductAllocation.getREDao(context).queryForEq("ServerID", synced.getProductAllocationID()).get(0);
        // The new quantity went to a new allocation for product 403, while the server's allocation
        // 7501 keeps its 2.
        assertEquals(403, moved.getProductID());
        assertEquals(4.0, moved.getQuantity(), 0);
        assertEquals(2.0, TProductAllocation.getREDao(context).queryForEq("ServerID", 7501).get(0).getQuantity(), 0);

        // Row 2 is FLUX-1, which was added last; unlike the synced time item, its row is removed
        // outright.
        contextMenu(rows, 2, "Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TJobItem.getREDao(context).queryForEq("PartRef", "FLUX-1").isEmpty());
        assertEquals(2, materials.getListAdapter().getCount());
    }

    @Test
    public void miscItemIsAddedItsQuantityChangedAndDeleted() {
        MiscItemsForJob misc = launch(MiscItemsForJob.class, forJob(context, MiscItemsForJob.class, jobId));
        shadowOf(misc).clickMenuItem(R.id.action_add_miscitem);
        CreateMiscItemActivity create = launch(CreateMiscItemActivity.class, shadowOf(misc).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.miscItemDescEditText)).setText("Parking permit");
        ((EditText) create.findViewById(R.id.quantityEditText)).setText("1");
        ((EditText) create.findViewById(R.id.costEachEditText)).setText("6.5");
        shadowOf(create).clickMenuItem(R.id.action_save);

        JobItemsFixture.returnTo(misc);
        waitFor(() -> misc.getListAdapter() != null);
        contextMenu(misc.getListView(), 0, "Edit Quantity");
        dialogText().setText("2.5");
        press(AlertDialog.BUTTON_POSITIVE);
        // Looked up by item type, since this is the job's only misc item.
        TJobItem item = TJobItem.getREDao(context).queryForEq("ItemType", Enums.eItemType.Misc).get(0);
        assertEquals(5004, item.getJobID());
        assertEquals("Parking permit", item.getDescription_PlainText());
        assertEquals(2.5, item.getQuantity(), 0);
        assertEquals(6.5, item.getCostEach(), 0);

        // After confirming the delete, no misc row is left, so this item is removed rather than
        // archived.
        contextMenu(misc.getListView(), 0, "Delete");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TJobItem.getREDao(context).queryForEq("ItemType", Enums.eItemType.Misc).isEmpty());
    }
}
