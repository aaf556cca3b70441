/*
 * Robolectric tests of the action list screens, run against data that ActionListFixture writes
 * before each test. Each test launches screens with explicit intents and follows navigation
 * through the next started activity. It reaches rows of the detail container by child index and
 * checks what the items hold after the save menu item is used.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TJob;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J28-J30: action lists on a job, on its equipment, and comments on their items. */
public class ActionListTest extends AppTestBase {

    /**
     * Runs before every test, so each test starts from the same downloaded data.
     */
    @Before
    public void download() {
        ActionListFixture.download(context, server);
    }

    private Intent intent(Class<?> screen, String key, int value) {
        return new Intent(context, screen).putExtra(key, value);
    }

    /** Picks an answer; the selection reaches the listener once, from layout, as on a device. */
    private static void answer(LinearLayout container, int index, int position) {
        ((SpinnerViewUserValue) container.getChildAt(index)).mSpinner.setSelection(position, false);
        // Runs the queued main-thread work so that the selection listener has fired, and the rows
        // it changes exist, before the caller counts them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the third view inside the first child of the row at the given index. The comment test
     * long-presses the same view.
     */
    private static void tick(LinearLayout container, int index) {
        ((ViewGroup) ((ViewGroup) container.getChildAt(index)).getChildAt(0)).getChildAt(2).performClick();
    }

    @Test
    public void jobActionListsAreListedAndOneOpensToBeFilledIn() {
        // The screen takes the job's local ID, which is read here from job server ID 5001.
        TJob job = TJob.getJobByServerID(context, 5001, false);
        ActionListForJobActivity lists = launch(ActionListForJobActivity.class, intent(ActionListForJobActivity.class, "JOB_ID", job.getID()));
        ListView list = lists.getListView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("BSC", ((TextView) row.findViewById(R.id.shortCodeLabel)).getText().toString());
        assertEquals("Action List In Progress", ((TextView) row.findViewById(R.id.actionListProgressLabel)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(lists).getNextStartedActivity();
        // The extra's default of -1 makes a missing ID fail the comparison with 521.
        assertEquals(521, open.getIntExtra("ACTIONLIST_ID", -1));
        ActionListDetailActivity_UserValues detail = launch(ActionListDetailActivity_UserValues.class, open);
        LinearLayout container = detail.findViewById(R.id.actionListDetailContainer);
        assertEquals(4, container.getChildCount());
    }

    @Test
    public void equipmentActionListFromATemplateIsFilledInAndSaved() throws Exception {
        JobEquipmentActionLists lists = launch(JobEquipmentActionLists.class, intent(JobEquipmentActionLists.class, "SERVER_ID", 5001));
        shadowOf(lists).clickMenuItem(R.id.add_equipment_action_list);
        JobEquipmentActionLists_Selection selection = launch(JobEquipmentActionLists_Selection.class, shadowOf(lists).getNextStartedActivity());
        ListView templates = selection.findViewById(R.id.lstEquipmentActionList);
        assertEquals(1, templates.getAdapter().getCount());
        // The template row is clicked through the view that the adapter returns.
        templates.getAdapter().getView(0, null, templates).performClick();

        // Choosing the template creates a link for job 5001 on equipment 801. Its server ID comes
        // back to the list screen as RECENTLY_ADD_LINK_ID.
        TEquipmentActionListLink link = TEquipmentActionListLink.getList(context, 5001, false).get(0);
        assertEquals(801, link.getEquipmentID());
        Intent back = shadowOf(selection).getNextStartedActivity();
        assertEquals(link.getServerID(), back.getIntExtra("RECENTLY_ADD_LINK_ID", -1));
        lists = launch(JobEquipmentActionLists.class, back);
        ListView rows = lists.findViewById(R.id.lstEquipmentActionList);
        rows.getAdapter().getView(0, null, rows).performClick();

        Intent open = shadowOf(lists).getNextStartedActivity();
        assertEquals(link.getActionListID(), open.getIntExtra("ACTIONLIST_ID", -1));
        ActionListDetailActivity_UserValues detail = launch(ActionListDetailActivity_UserValues.class, open);
        LinearLayout container = detail.findViewById(R.id.actionListDetailContainer);
        // Rows 0 to 2 are ticked, row 3 gets spinner answer 1, and the container then has 6 rows.
        // The new row 4 is ticked as well.
        for (int i = 0; i < 3; i++) {
            tick(container, i);
        }
        answer(container, 3, 1);
        assertEquals(6, container.getChildCount());
        tick(container, 4);
        shadowOf(detail).clickMenuItem(R.id.action_save);

        TActionList saved = TActionList.getREDao(context).queryForEq("ServerID", link.getActionListID()).get(0);
        assertTrue(saved.isActionListComplete());
        ArrayList<TActionListItem> items = TActionListItem.getItemsForActionList(context, saved.getServerID(), false);
        // Five items are saved, and item 4 is the row that the answer "Yes" added.
        assertEquals(5, items.size());
        assertEquals("Yes", items.get(3).getAnswer());
        assertEquals("Issue service certificate to customer", items.get(4).getDescription());
        // The list screen gets RESULT_OK for the detail request, and the row view is rebuilt to
        // show the new state.
        shadowOf(lists).receiveResult(open, Activity.RESULT_OK, null);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Action List Complete", ((TextView) row.findViewById(R.id.actionListPercentComplete)).getText().toString());
    }

    @Test
    public void longPressCommentIsSavedWithTheList() {
        Intent open = intent(ActionListDetailActivity_UserValues.class, "ACTIONLIST_ID", 521);
        ActionListDetailActivity_UserValues detail = launch(ActionListDetailActivity_UserValues.class, open);
        // Row 1 of list 521. Child 2 of its first child takes the long press, and child 0 is
        // checked for visibility once the comment is back.
        ViewGroup tick = (ViewGroup) ((ViewGroup) ((LinearLayout) detail.findViewById(R.id.actionListDetailContainer)).getChildAt(1)).getChildAt(0);
        tick.getChildAt(2).performLongClick();

        // The item travels parcelled, as the system delivers it.
        Intent ask = shadowOf(detail).getNextStartedActivity();
        // The intent is written to a parcel, rewound to position 0 and rebuilt. The test class
        // loader is set so that its extras can be unparcelled.
        Parcel parcel = Parcel.obtain();
        ask.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        delivered.setExtrasClassLoader(getClass().getClassLoader());
        ActionListItemCommentActivity comment = launch(ActionListItemCommentActivity.class, delivered);
        ((EditText) comment.findViewById(R.id.newComment)).setText("  Flue bracket loose ");
        comment.findViewById(R.id.saveCommentButton).performClick();
        // The comment screen's result intent is delivered to the detail screen against the same
        // request intent.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        assertEquals(View.VISIBLE, tick.getChildAt(0).getVisibility());
        shadowOf(detail).clickMenuItem(R.id.action_save);

        TActionListItem item = TActionListItem.getItemsForActionList(context, 521, false).get(1);
        // The typed text had leading and trailing spaces, and the saved comment has none.
        assertEquals("Flue bracket loose", item.getComments());
    }

    @Test
    public void numberDateAndMemoAnswersAreKeptAsTheItemsValues() {
        ActionListDetailActivity_UserValues detail = launch(ActionListDetailActivity_UserValues.class,
                intent(ActionListDetailActivity_UserValues.class, "ACTIONLIST_ID", 522));
        LinearLayout container = detail.findViewById(R.id.actionListDetailContainer);
        tick(container, 0);
        // Spinner answer 1 on row 1 shows a text box inside tbUserValueTextbox, which gets the
        // number 21.5.
        answer(container, 1, 1);
        ((EditText) ((SpinnerViewUserValue) container.getChildAt(1)).tbUserValueTextbox.getChildAt(0)).setText("21.5");
        answer(container, 2, 1);
        ((SpinnerViewUserValue) container.getChildAt(2)).tbUserValueTextbox.getChildAt(0).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March, and the saved answer begins "15/03/2024 ".
        picker.updateDate(2024, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tick(container, 3);
        answer(container, 4, 1);
        ((EditText) ((SpinnerViewUserValue) container.getChildAt(4)).tbUserValueTextbox.getChildAt(0)).setText("Meter sealed");
        shadowOf(detail).clickMenuItem(R.id.action_save);

        ArrayList<TActionListItem> items = TActionListItem.getItemsForActionList(context, 522, false);
        assertEquals(5, items.size());
        assertEquals("21.5", items.get(1).getAnswer());
        // The message argument shows the actual answer if the check fails.
        assertTrue(items.get(2).getAnswer(), items.get(2).getAnswer().startsWith("15/03/2024 "));
        assertEquals("Meter sealed", items.get(4).getAnswer());
        assertTrue(TActionList.getREDao(context).queryForEq("ServerID", 522).get(0).isActionListComplete());
    }

    @Test
    public void aChangedAnswerOnAReopenedListReplacesItsBranch() {
        Intent open = intent(ActionListDetailActivity_UserValues.class, "ACTIONLIST_ID", 521);
        ActionListDetailActivity_UserValues detail = launch(ActionListDetailActivity_UserValues.class, open);
        answer((LinearLayout) detail.findViewById(R.id.actionListDetailContainer), 3, 1);
        // Back shows an alert. Its positive button is clicked, and the looper is idled so that the
        // activity's finish runs.
        detail.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());

        detail = launch(ActionListDetailActivity_UserValues.class, open);
        LinearLayout container = detail.findViewById(R.id.actionListDetailContainer);
        // Reopened, the list shows the 6 rows and the "Yes" answer it was left with.
        assertEquals(6, container.getChildCount());
        assertEquals("Yes", ((SpinnerViewUserValue) container.getChildAt(3)).mSpinner.getSelectedItem().toString());
        // Answer 2, "No", leaves 7 rows in the container.
        answer(container, 3, 2);
        assertEquals(7, container.getChildCount());
        shadowOf(detail).clickMenuItem(R.id.action_save);

        ArrayList<TActionListItem> items = TActionListItem.getItemsForActionList(context, 521, false);
        assertEquals(6, items.size());
        assertEquals("No", items.get(3).getAnswer());
        assertEquals("Isolate appliance and fit warning label", items.get(4).getDescription());
        // With true, 7 items come back, one more than the 6 returned with false.
        assertEquals(7, TActionListItem.getItemsForActionList(context, 521, true).size());
    }

    @Test
    public void selectionLeavesOutTemplatesAlreadyCopiedForTheEquipment() {
        TEquipmentActionListLink template = TEquipmentActionListLink.getREDao(context).queryForEq("ServerID", 561).get(0);
        // Copies template 561 for job 5001 and equipment 801 first. The same data lists one
        // template when no copy exists, and here the selection lists none.
        TEquipmentActionListLink.CreateCopyFromTemplate(context, template, 5001, 801);
        JobEquipmentActionLists_Selection selection = launch(JobEquipmentActionLists_Selection.class,
                intent(JobEquipmentActionLists_Selection.class, "SERVER_ID", 5001));
        assertEquals(0, ((ListView) selection.findViewById(R.id.lstEquipmentActionList)).getAdapter().getCount());
    }
}
