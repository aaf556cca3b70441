/*
 * Shows the equipment linked to one job as a list, sorted by a field the user picks and saves in
 * preferences. The list is reloaded on a background thread whenever the screen resumes or a child
 * screen returns. Privileges read in onCreate decide what the menus allow: editing, adding,
 * deleting and viewing. Tapping a row opens the equipment editor. The context and popup menus
 * offer edit, notes, user fields and delete, and delete archives or removes the job's link rows,
 * then marks the job changed. With PASS_THROUGH set, the add screen opens at once and this
 * activity finishes when that screen returns.
 */
package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.EquipmentAdapter;
import com.rendadex.custom_list_adapters.list_adapter_utility_classes.HeaderSubsectionBase;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EquipmentActivity extends ListActivity {
    /**
     * Child 0 is shown while loading, child 1 holds the list, and child 2 is shown when the list
     * is empty or the user lacks the view privilege.
     */
    ViewFlipper mSwitcheroo;
    ProgressBar mProgressBar;
    /**
     * Set from findViewById in onCreate and replaced by the clicked list in onListItemClick;
     * getEquipmentForJob uses it to scroll back after a reload.
     */
    ListView mList;
    QuicksandTextView mTextView;
    /**
     * The adapter is given this same list instance, so sorting it in place and calling
     * notifyDataSetChanged reorders the visible rows without a new adapter.
     */
    ArrayList<TEquipment> equipmentList;
    EquipmentAdapter adapter;
    /**
     * Index into the ordering constants below; it also equals the checked position in the order
     * dialog and the value stored in preferences.
     */
    public int selectedOption;
    /**
     * -1 means no job was passed in; job then stays null and is handed as null to the list query
     * and to deleteLink.
     */
    int jobID = -1;
    /**
     * When true, the activity exists only to run the add-equipment screen and closes once it
     * returns.
     */
    boolean passThrough = false;

    /**
     * These four flags start true but are always overwritten from the user's privileges in
     * onCreate before any menu is built.
     */
    boolean canEditEquip = true;
    boolean canAddEquip = true;
    boolean canDeleteEquip = true;
    boolean viewEquipment = true;

    TJob job;

    /**
     * Row last tapped; after each reload the list smooth-scrolls back to it so the user returns to
     * where they were.
     */
    int listPosition = 0;
    /**
     * These values match the label positions in showEquipmentSubset's array, so a dialog choice
     * can be passed straight to equipmentSorter.
     */
    public static final int DESCRIPTION = 0;
    public static final int MAKE = 1;
    public static final int MODEL = 2;
    public static final int SERIAL_NO = 3;
    public static final int REFERENCE = 4;
    public static final int PLANT_LOCATION = 5;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with SetupFlurry in onCreate so the analytics session opened there is closed when
        // the screen stops.
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);
        jobID = getIntent().getIntExtra("JOB_ID", -1);
        passThrough = getIntent().getBooleanExtra("PASS_THROUGH", false);

        canEditEquip = PermissionUtils.hasPriv(getApplicationContext(),
                "ClikJobsCanEditEquipment");
        canAddEquip = PermissionUtils.hasPriv(getApplicationContext(),
                "ClikJobsCanAddEquipment");
        canDeleteEquip = PermissionUtils.hasPriv(getApplicationContext(),
                "ClikJobsCanDeleteEquipment");
        viewEquipment = PermissionUtils.hasPriv(getApplicationContext(),
                "ClikJobsCanViewEquipment");

        // Launched before the layout is set; the result comes back through onActivityResult with
        // request code 53, which finishes this activity in pass-through mode.
        if(passThrough) {
            addEquipment();
        }
        setContentView(R.layout.activity_equipment_for_job);
        mSwitcheroo = (ViewFlipper) findViewById(R.id.switcheroo);
        mList = (ListView) findViewById(android.R.id.list);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ClikJobsUtil.setupActivity(this);
        registerForContextMenu(getListView());

        Preferences p = new Preferences();
        // Reads the order last saved by showEquipmentSubset, defaulting to "1" (MAKE); a stored
        // value that is not a number makes Integer.valueOf throw.
        int defaultOrderPos = Integer.valueOf(p.getString(this, Config.Prefs.DEFAULT_EQUIPMENT_ORDER_3, "1")); // Get saved ordering
        selectedOption = defaultOrderPos;
        // Only -1 is caught here; any other out-of-range value is kept and simply matches no case
        // in equipmentSorter, leaving the load order.
        if(selectedOption == -1) { // Resort to safety
            selectedOption = MAKE;
        }

        if(jobID != -1) {
            // Loaded on the UI thread because getEquipmentForJob and deleteLink both need the job
            // object, not just its ID.
            job = TJob.getREDao(this).queryForId(jobID);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.equipment_for_job_context, menu);
        menu.setHeaderTitle("Equipment options..");
        // Items are disabled rather than removed, so users without privileges still see the
        // options greyed out.
        if(!canEditEquip) {
            menu.findItem(R.id.action_edit_equipment).setEnabled(false);
            menu.findItem(R.id.action_equipment_notes).setEnabled(false);
            menu.findItem(R.id.action_equipment_user_fields).setEnabled(false);
        }
        if(!canDeleteEquip) {
            menu.findItem(R.id.action_delete_equipment).setEnabled(false);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The cast holds because registerForContextMenu was called on the ListView, whose long
        // presses supply AdapterContextMenuInfo with the row position.
        int itemPos = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
        final TEquipment equipment = (TEquipment) getListAdapter().getItem(itemPos);
        switch (item.getItemId()) {
            case R.id.action_edit_equipment:
                modifyEquipment(equipment, null, -1);
                break;
            case R.id.action_equipment_notes:
                equipmentNotes(equipment, HeaderSubsectionBase.eTag.EquipmentNotes);
                break;
            case R.id.action_delete_equipment:
                AlertDialog.Builder deleteConfDialog = Util.createDialog(this,
                        "Are you sure you want to delete this equipment?",
                        "Delete equipment?", null);
                deleteConfDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The database change comes first, and the row leaves the adapter's
                            // list only if it succeeds; on SQLException the row stays and the
                            // trace is printed.
                            deleteLink(equipment);
                            ((EquipmentAdapter) getListAdapter()).equipmentList.remove(equipment);
                            ((EquipmentAdapter) getListAdapter()).notifyDataSetChanged();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog confirmDelete = deleteConfDialog.create();
                confirmDelete.show();
                break;
            case R.id.action_equipment_user_fields:
                equipmentUserFields(equipment);
                break;
        }
        // Returns true for every item, including unknown IDs, so the selection is always treated
        // as handled.
        return true;
    }

    //Pop Up Menu
    private void setUpPopUpMenu(){
        // Long click response
        mList.setOnItemLongClickListener((parent, view, position, id) -> {
            // The popup is anchored to the pressed row view, so it appears next to the item the
            // user held.
            PopupMenu popupMenu = new PopupMenu(EquipmentActivity.this, view, 5);
            Menu menu = popupMenu.getMenu();
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.equipment_for_job_context, menu);

            final TEquipment equipment = (TEquipment) (mList.getItemAtPosition(position));
            // Same privilege gating as onCreateContextMenu, applied to the popup's own inflated
            // copy of the menu.
            if(menu != null) {
                try{
                    if(!canEditEquip) {
                        menu.findItem(R.id.action_edit_equipment).setEnabled(false);
                        menu.findItem(R.id.action_equipment_notes).setEnabled(false);
                        menu.findItem(R.id.action_equipment_user_fields).setEnabled(false);
                    }
                    if(!canDeleteEquip) {
                        menu.findItem(R.id.action_delete_equipment).setEnabled(false);
                    }
                }catch(NullPointerException e){}
            }


            // Mirrors onContextItemSelected action for action, but takes the equipment from the
            // captured row instead of from menu info.
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_edit_equipment:
                        modifyEquipment(equipment, null, -1);
                        break;
                    case R.id.action_equipment_notes:
                        equipmentNotes(equipment, HeaderSubsectionBase.eTag.EquipmentNotes);
                        break;
                    case R.id.action_delete_equipment:
                        AlertDialog.Builder deleteConfDialog = Util.createDialog(EquipmentActivity.this,
                                "Are you sure you want to delete this equipment?",
                                "Delete equipment?", null);
                        deleteConfDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    deleteLink(equipment);
                                    ((EquipmentAdapter) getListAdapter()).equipmentList.remove(equipment);
                                    ((EquipmentAdapter) getListAdapter()).notifyDataSetChanged();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        AlertDialog confirmDelete = deleteConfDialog.create();
                        confirmDelete.show();
                        break;
                    case R.id.action_equipment_user_fields:
                        equipmentUserFields(equipment);
                        break;
                }
                return true;
            });
            popupMenu.show();
            // Returning true consumes the long press, so the click handler does not also fire for
            // it.
            return true;
        });
    }

    private void equipmentUserFields(TEquipment equipment) {
        Intent i = new Intent(this, UserFieldsActivity.class);
        // User fields are keyed by the equipment's server ID, whereas the editor and notes screens
        // receive its local ID.
        i.putExtra("MODE", UserFieldsActivity.MODE_EQUIPMENT);
        i.putExtra("SERVER_ID", equipment.getServerID());
        i.putExtra("JOB_ID", jobID);
        startActivity(i);
    }

    private void equipmentNotes(TEquipment equipment, HeaderSubsectionBase.eTag tag) {
        Intent i = new Intent(this, NotesActivity.class);
        i.putExtra("MODE", 0);
        // The notes screen receives the local ID, the job ID and the tag that picks which notes
        // section to show.
        i.putExtra("EQUIPMENT_ID", equipment.getID());
        i.putExtra("JOB_ID", jobID);
        i.putExtra("TAG", tag);
        startActivity(i);
    }

    private void deleteLink(TEquipment e) throws SQLException {
        // A null equipment is a no-op, so callers need no check of their own.
        if(e == null)
            return;
        int equipmentSid = e.getServerID();
        // Without a job the query looks for ForeignID -1, so only links stored with that value
        // would match.
        int jobSid = job == null ? -1 : job.getServerID();

        RuntimeExceptionDao<TEquipmentLink, Integer> linkDao = TEquipmentLink.getREDao(this);
        // Selects the links tying this equipment's server ID to the Job table row with this job's
        // server ID; there may be several.
        List<TEquipmentLink> linksToDelete = linkDao.queryBuilder().where().eq("EquipmentID", equipmentSid).
                and().eq("ForeignTable", "[Job]").and().eq("ForeignID", jobSid).query();

        // When nothing matches, it returns before the job-changed flag is set or the job is
        // updated.
        if(Util.isNullOrEmpty(linksToDelete))
            return;

        for(TEquipmentLink link : linksToDelete) {
            // Links with a negative server ID are deleted outright. The others are archived, get
            // their base fields refreshed via updateTBaseFields, and are saved back.
            if(link.getServerID() < 0) {
                linkDao.delete(link);
            }
            else {
                link.setArchived(true);
                link.updateTBaseFields(this);
                linkDao.update(link);
            }
        }
        // After links change, the global flag is raised and the job is updated.
        Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
        job.Update(this);
    }

    @Override
    protected void onListItemClick(final ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Stores the clicked list and row so the reload after the editor returns can scroll back
        // to this position.
        mList = l;
        listPosition = position;
        modifyEquipment((TEquipment) l.getItemAtPosition(position), l, position);
    }

    public void modifyEquipment(TEquipment equipment, ListView l, int position) {
        Intent i = new Intent(this, CreateNewEquipmentActivity.class);
        // POSITION is the tapped row, or -1 when opened from a menu. Request code 0 has no special
        // handling, so any return just triggers a reload.
        i.putExtra("EQUIPMENT_ID", equipment.getID());
        i.putExtra("CAN_EDIT", canEditEquip);
        i.putExtra("JOB_ID", jobID);
        i.putExtra("POSITION",position);
        startActivityForResult(i, 0);
    }

    public void getEquipmentForJob() {
        // Shows the loading child before starting the thread, so the user never sees a stale list
        // while the query runs.
        mSwitcheroo.setDisplayedChild(0);
        Thread t = new Thread() {
            public void run() {
                // The database read runs off the UI thread; only the finished list is handed to
                // the UI thread below.
                final ArrayList<TEquipment> loadedList = TEquipment.getList(EquipmentActivity.this, job);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The field, adapter and sort are replaced together on the UI thread, so
                        // the adapter never sees a half-loaded list.
                        equipmentList = loadedList;
                        adapter = new EquipmentAdapter(EquipmentActivity.this, -1, -1, equipmentList);
                        setListAdapter(adapter);
                        // Must come after the adapter is created, because equipmentSorter calls
                        // notifyDataSetChanged on it.
                        equipmentSorter(selectedOption);

                        if(mList != null) {
                            // Posting defers the scroll until the list has laid out the new
                            // adapter's rows; scrolling earlier would have no rows to move to.
                            mList.post(new Runnable() { // Scroll the list to adapter position
                                @Override
                                public void run() {
                                    mList.smoothScrollToPosition(listPosition);
                                }
                            });
                        }
                        // Chooses between child 2 (empty) and child 1 (list) only after loading,
                        // so child 0 stays up while the thread runs.
                        if(Util.isNullOrEmpty(equipmentList)) {
                            mSwitcheroo.setDisplayedChild(2);
                        }
                        else {
                            mSwitcheroo.setDisplayedChild(1);
                        }
                    }
                });
            }
        };
        t.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.equipment_for_job, menu);
        if(!canAddEquip) {
            // Unlike the context menu's disabled items, the add action is hidden entirely when the
            // user may not add.
            menu.findItem(R.id.action_add_equipment).setVisible(false);
        }
        menu.findItem(R.id.action_order_equipment).
                setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The action view is passed along, but showEquipmentSubset never reads it.
                showEquipmentSubset(item.getActionView());
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back button.
                super.onBackPressed();
                break;
            case R.id.action_add_equipment:
                addEquipment();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public void addEquipment() {
        Intent i = new Intent(this, EquipmentListActivity.class);
        i.putExtra("JOB_ID", jobID);
        // Request code 53 is the value onActivityResult checks to close the activity in
        // pass-through mode.
        startActivityForResult(i, 53);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the view privilege no query is run and the empty view is shown.
        if(viewEquipment) {
            getEquipmentForJob();
        }
        else {
            mSwitcheroo.setDisplayedChild(2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // In pass-through mode, returning from the add screen always finishes, whatever resultCode
        // says. Any other return reloads, because the child screen may have changed the links or
        // the equipment.
        if(requestCode == 53 && passThrough) {
            finish();
            return;
        }
        if(viewEquipment) {
            getEquipmentForJob();
        }
        else {
            mSwitcheroo.setDisplayedChild(2);
        }
    }

    /**
     * Dialog which allows the user to select which fields of equipment to use for ordering
     */
    public void showEquipmentSubset(View v) {
        // Label order must stay in step with DESCRIPTION through PLANT_LOCATION, because the
        // chosen index is used directly as the sort option.
        CharSequence[] subsets = {"Description", "Make", "Model", "Serial No", "Reference", "Plant Location"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Order equipment by...");
        // The current option is pre-checked. Picking an entry closes the dialog, re-sorts in place
        // and saves the index as a string for onCreate to read on the next launch.
        builder.setSingleChoiceItems(subsets, selectedOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Preferences p = new Preferences();
                dialog.dismiss();
                selectedOption = which;
                equipmentSorter(which);
                p.putString(EquipmentActivity.this, Config.Prefs.DEFAULT_EQUIPMENT_ORDER_3, String.valueOf(which));
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each branch sorts equipmentList in place and then notifies the adapter. Collections.sort is
     * stable, so rows that compare equal keep their previous relative order.
     */
    private void equipmentSorter(int option) {
        switch(option) {
            case REFERENCE:
                Collections.sort(equipmentList, new EquipmentReferenceComparator());
                adapter.notifyDataSetChanged();
                break;
            case DESCRIPTION:
                Collections.sort(equipmentList, new EquipmentDescriptionComparator());
                adapter.notifyDataSetChanged();
                break;
            case MAKE:
                Collections.sort(equipmentList, new EquipmentMakeComparator());
                adapter.notifyDataSetChanged();
                break;
            case MODEL:
                Collections.sort(equipmentList, new EquipmentModelComparator());
                adapter.notifyDataSetChanged();
                break;
            case SERIAL_NO:
                Collections.sort(equipmentList, new EquipmentSerialNoComparator());
                adapter.notifyDataSetChanged();
                break;
            case PLANT_LOCATION:
                Collections.sort(equipmentList, new EquipmentPlantLocationComparator());
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Orders by the natural ordering of the description values; every comparator here calls
     * compareTo on the left value, so it needs that value to be non-null.
     */
    class EquipmentDescriptionComparator implements Comparator<TEquipment> {
        @Override
        public int compare(TEquipment lhs, TEquipment rhs) {
            return lhs.getEquipmentDescription().
                    compareTo(rhs.getEquipmentDescription());
        }
    }


    /**
     * Orders by make, then by model when the makes compare equal. For example, ("Acme","B") and
     * ("Acme","A") tie on make, so model decides and the "A" row comes first.
     */
    class EquipmentMakeComparator implements Comparator<TEquipment> {
        @Override
        public int compare(TEquipment lhs, TEquipment rhs) {
            int i = lhs.getMake().compareTo(rhs.getMake());
            if(i != 0) return i;

            i = lhs.getModel().compareTo(rhs.getModel());
            return i;
        }
    }

    /**
     * Compares model only, so equal models keep their order from the previous sort.
     */
    class EquipmentModelComparator implements Comparator<TEquipment> {
        @Override
        public int compare(TEquipment lhs, TEquipment rhs) {
            return lhs.getModel().
                    compareTo(rhs.getModel());
        }
    }

    /**
     * Orders by the serial values' natural ordering; for Strings this compares character by
     * character rather than numerically, putting "10" before "9".
     */
    class EquipmentSerialNoComparator implements Comparator<TEquipment> {
        @Override
        public int compare(TEquipment lhs, TEquipment rhs) {
            return lhs.getSerial().
                    compareTo(rhs.getSerial());
        }
    }

    /**
     * Orders by reference number through the values' own compareTo.
     */
    class EquipmentReferenceComparator implements Comparator<TEquipment> {
        @Override
        public int compare(TEquipment lhs, TEquipment rhs) {
            return lhs.getRefNo().compareTo(rhs.getRefNo());
        }
    }

    /**
     * Orders by plant location through the values' own compareTo; this is the last option, at
     * index 5 in the dialog.
     */
    class EquipmentPlantLocationComparator implements Comparator<TEquipment> {
        @Override
        public int compare(TEquipment lhs, TEquipment rhs) {
            return lhs.getPlantLocation().
                    compareTo(rhs.getPlantLocation());
        }
    }
}
