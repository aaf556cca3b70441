/*
 * Lists the material items of one job and lets the user change an item's quantity or status,
 * remove it, or go add new materials. Adding and deleting are allowed only when the matching
 * privilege flags, read in onCreate, are set. Each onResume reloads the job from the JOB_ID extra
 * and queries its non-archived material items on a background thread. It then installs a
 * MaterialAdapter on the UI thread and flips the ViewFlipper to the list or the empty view.
 * Context-menu actions open dialogs whose positive buttons write the TJobItem, and any linked
 * TProductAllocation, through ORMLite DAOs before refreshing the adapter.
 */
package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.ClassificationListAdapter;
import com.rendadex.custom_list_adapters.MaterialAdapter;
import com.zalvodex.models.TClassification;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TProductAllocation;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MaterialsForJobActivity extends ListActivity
{
    ViewFlipper mSwitcheroo;
    /**
     * These are passed to setDisplayedChild, so each value selects the ViewFlipper child at that
     * index.
     */
    private final int STATE_LOADING = 0, STATE_DISPLAYING = 1, STATE_NO_MATERIALS = 2;
    /**
     * Stays -1 when the starting intent has no JOB_ID extra; onResume uses it as the TJob id and
     * forwards it to the add-material screens.
     */
    int jobID = -1;
    /**
     * Both flags start true and are overwritten by privilegeAdd and privilegeDelete in onCreate,
     * before either menu is built.
     */
    boolean addMaterial = true;
    boolean deleteMaterial = true;

    /**
     * Stays null until onResume finds at least one material item, which is why notifyUpdate checks
     * it.
     */
    private MaterialAdapter mMaterialAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);
        setContentView(R.layout.activity_materials_for_job);
        mSwitcheroo = (ViewFlipper) findViewById(R.id.switcheroo);
        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        jobID = getIntent().getIntExtra("JOB_ID", -1);
        // Registering the list view makes a long press on a row open the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(getListView());
        privilegeAdd();
        privilegeDelete();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.setHeaderTitle("Material options..");
        getMenuInflater().inflate(R.menu.materials_for_job_context, menu);
        // The delete entry is hidden rather than removed, so the menu resource is inflated the
        // same way whatever the privilege.
        if (!deleteMaterial)
            menu.findItem(R.id.action_delete_material).setVisible(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The position is the pressed row's index in the list adapter, so the item fetched below
        // is the row the user long-pressed.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        TJobItem tji = (TJobItem) getListAdapter().getItem(listPosition);

        switch (item.getItemId())
        {
            case R.id.action_delete_material:
                deleteMaterial(tji);
                break;
            case R.id.action_edit_quantity:
                changeQuantity(tji);
                break;
            case R.id.action_setItemStatus:
                setItemStatus(tji);
                break;
        }

        // The superclass result is returned even after one of the cases has handled the action.
        return super.onContextItemSelected(item);
    }

    final void notifyUpdate()
    {
        if (mMaterialAdapter != null)
        {
            mMaterialAdapter.notifyDataSetChanged();
        }
    }

    private void setItemStatus(final TJobItem jobItem)
    {
        // The "Job Item Status" classifications are copied into a new list so that a sentinel can
        // be put in front without touching the returned list.
        final List<TClassification> itemStatus = new ArrayList<TClassification>();
        itemStatus.addAll(TClassification.getListByDescription(this, "Job Item Status"));
        TClassification none = new TClassification();
        none.setServerID(-1);
        none.setClassificationDescription("-- none selected --");
        // The sentinel sits at index 0 with server ID -1, so an item whose status ID is -1
        // preselects "-- none selected --", and choosing it writes -1 back.
        itemStatus.add(0, none);
        final Spinner spinner = new Spinner(this);
        spinner.setAdapter(new ClassificationListAdapter(this, android.R.layout.simple_spinner_dropdown_item, itemStatus.toArray(new TClassification[itemStatus.size()])));
        // Walks the list in spinner order to find the item's current status; if no server ID
        // matches, the spinner keeps its default position 0, the sentinel.
        int selectedPosition = 0;
        for (TClassification tClassification : itemStatus)
        {
            if (tClassification.getServerID() == jobItem.StatusClassificationID)
            {
                spinner.setSelection(selectedPosition);
                break;
            }
            selectedPosition++;
        }
        final android.app.AlertDialog.Builder builder = Util.createDialog(this, "Select item status", "Item Status", spinner);
        final MaterialsForJobActivity saveContext = this;
        builder.setPositiveButton("Set", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                int indexSelected = spinner.getSelectedItemPosition();
                // Guards against an invalid spinner position before indexing the list.
                if (indexSelected >= 0 && indexSelected < itemStatus.size())
                {
                    TClassification selectedStatus = itemStatus.get(indexSelected);
                    jobItem.StatusClassificationID = selectedStatus.getServerID();
                    RuntimeExceptionDao<TJobItem, Integer> reDao = TJobItem.getREDao(MaterialsForJobActivity.this);
                    // The base fields are refreshed before update so the stored row carries them
                    // along with the new status ID.
                    jobItem.updateTBaseFields(saveContext);
                    reDao.update(jobItem);
                    dialog.dismiss();
                    notifyUpdate();
                }
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void changeQuantity(final TJobItem jobItem)
    {
        final EditText text = new EditText(this);
        // Concatenating with an empty string turns the double into its text form, e.g. 2.5 becomes
        // "2.5".
        text.setText(jobItem.getQuantity() + "");
        // Number input with a decimal point and no sign flag, so the keyboard offers digits and a
        // decimal point only.
        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Places the cursor after the existing value so the user can edit it straight away.
        text.setSelection(text.length());

        android.app.AlertDialog.Builder builder = Util.createDialog(this, "Enter material quantity", "Enter quantity", text);
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String value = text.getText().toString();
                try
                {
                    // For example, "3.5" parses to 3.5 and is accepted, while "0" is rejected by
                    // the check below and an empty field throws NumberFormatException, which shows
                    // "Not a number.".
                    double d = Double.parseDouble(value);
                    if (d > 0)
                    {
                        jobItem.setQuantity(d);
                        jobItem.updateTBaseFields(MaterialsForJobActivity.this);
                        // A product allocation ID of 0 means the item has no linked allocation, so
                        // only the job item itself is saved.
                        if (jobItem.getProductAllocationID() != 0)
                        {
                            RuntimeExceptionDao<TProductAllocation, Integer> reDao = TProductAllocation.getREDao(MaterialsForJobActivity.this);
                            List<TProductAllocation> prodAllocs = reDao.queryForEq("ServerID", jobItem.getProductAllocationID());
                            // A negative allocation ID changes the quantity of the existing
                            // allocation row in place. A positive one instead creates a new
                            // allocation that copies the product ID of the first match, takes the
                            // new quantity, and is then linked to the job item.
                            if (jobItem.getProductAllocationID() < 0)
                            {
                                if (prodAllocs != null && prodAllocs.size()>0){
                                    TProductAllocation tpa = prodAllocs.get(0);
                                    tpa.setQuantity(d);
                                    tpa.updateTBaseFields(MaterialsForJobActivity.this);
                                    reDao.update(tpa);
                                }
                            }
                            else
                            {
                                if (prodAllocs != null && prodAllocs.size() > 0)
                                {
                                    TProductAllocation newTpa = new TProductAllocation();
                                    // Takes the next server ID for the TProductAllocation type;
                                    // the same value is also stored as the new row's previously
                                    // allocated ID.
                                    newTpa.setServerID(ClikJobsUtil.getNextServerID(MaterialsForJobActivity.this, "Clik.Data.TProductAllocation", TProductAllocation.class));
                                    newTpa.setPreviouslyAllocatedID(newTpa.getServerID());
                                    newTpa.setProductID(prodAllocs.get(0).getProductID());
                                    newTpa.setQuantity(d);
                                    newTpa.createTBaseFields(MaterialsForJobActivity.this);
                                    newTpa.updateTBaseFields(MaterialsForJobActivity.this);
                                    reDao.createOrUpdate(newTpa);
                                    jobItem.setProductAllocationID(newTpa.getServerID());
                                }
                            }
                        }
                        // The job item is saved after the allocation branch so that any newly
                        // assigned allocation ID is stored with it.
                        TJobItem.getREDao(MaterialsForJobActivity.this).update(jobItem);
                        // Process-wide flag recording that the job was edited on this screen.
                        Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
                        ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
                    } else
                        Toaster.makeToast(MaterialsForJobActivity.this, "Quantity must be greater than 0");
                }
                catch (NumberFormatException e)
                {
                    Toaster.makeToast(MaterialsForJobActivity.this, "Not a number.");
                }
            }
        });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Loaded in onResume and null when no job has the given id; the delete handler uses it to
     * update the job.
     */
    private TJob currentJob;

    @SuppressWarnings("unchecked")
    private void deleteMaterial(final TJobItem jobItem)
    {
        android.app.AlertDialog.Builder builder = Util.createDialog(this, "Are you sure you wish to delete this material?", "Remove material from job?", "Cancel", null);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // Job items with a negative server ID are deleted from the local table. All
                    // others are kept and marked archived, which the onResume query filters out.
                    if (jobItem.getServerID() < 0)
                    {
                        TJobItem.getREDao(MaterialsForJobActivity.this).delete(jobItem);
                    }
                    else
                    {
                        jobItem.setArchived(true);
                        jobItem.updateTBaseFields(MaterialsForJobActivity.this);
                        // Only a positive allocation ID is looked up and archived alongside the
                        // job item.
                        if (jobItem.getProductAllocationID() > 0)
                        {
                            TProductAllocation tpa = TProductAllocation.getByAllocationID(MaterialsForJobActivity.this, jobItem.getProductAllocationID());
                            if (tpa != null)
                            {
                                tpa.setArchived(true);
                                tpa.updateTBaseFields(MaterialsForJobActivity.this);
                                RuntimeExceptionDao<TProductAllocation, Integer> prodAllocDao = TProductAllocation.getREDao(MaterialsForJobActivity.this);
                                prodAllocDao.update(tpa);
                            }
                        }

                        TJobItem.getREDao(MaterialsForJobActivity.this).update(jobItem);
                    }
                    // The job-changed flag and the job update are applied only when a job was
                    // loaded.
                    if (currentJob != null)
                    {
                        Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
                        currentJob.Update(MaterialsForJobActivity.this);
                    }
                    ((MaterialAdapter) getListAdapter()).materialList.remove(jobItem);
                    ((ArrayAdapter) getListAdapter()).notifyDataSetInvalidated();
                }
                catch (NullPointerException e)
                {
                }

            }
        });

        builder.create().show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the list reloads after returning from the product or create
        // screens.
        currentJob = TJob.getREDao(this).queryForId(jobID);
        // With no job, the flipper keeps whatever child it already shows and no query runs.
        if (currentJob == null)
            return; // no job to show materials for

        final RuntimeExceptionDao<TJobItem, Integer> jobItemDao = TJobItem.getREDao(this);
        // The loading view is shown before the query starts so the user sees progress while it
        // runs.
        mSwitcheroo.setDisplayedChild(STATE_LOADING);
        new Thread()
        {
            public void run()
            {
                try
                {
                    // Selects items of type Material for this job's server ID whose Archived
                    // column is not true. It runs off the UI thread, and its result is handed back
                    // through runOnUiThread.
                    final List<TJobItem> tJobItemList = jobItemDao.queryBuilder().where().eq("ItemType", Enums.eItemType.Material).and().eq("JobID", currentJob.getServerID()).and().ne("Archived", true).query();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A null or empty result shows the empty view and leaves any earlier
                            // adapter in place.
                            if (!Util.isNullOrEmpty(tJobItemList))
                            {
                                mMaterialAdapter = new MaterialAdapter(MaterialsForJobActivity.this, -1, android.R.layout.simple_list_item_1, tJobItemList);
                                setListAdapter(mMaterialAdapter);
                                mSwitcheroo.setDisplayedChild(STATE_DISPLAYING);
                            }
                            else
                            {
                                mSwitcheroo.setDisplayedChild(STATE_NO_MATERIALS);
                            }
                        }
                    });
                }
                catch (SQLException e)
                {
                    // On a query failure the stack trace is printed and the user gets a toast plus
                    // the empty view instead of the list.
                    e.printStackTrace();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toaster.makeToast(MaterialsForJobActivity.this, "Could not load materials.");
                            mSwitcheroo.setDisplayedChild(STATE_NO_MATERIALS);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.materials_for_job, menu);

        // Only the top-level add action is hidden; its sub-actions check addMaterial again when
        // selected.
        if (!addMaterial)
            menu.findItem(R.id.action_add_material).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.subaction_add_from_products:
                // Opens the product list for this job when allowed; otherwise it shows an error
                // dialog.
                if (addMaterial)
                {
                    Intent i = new Intent(this, ProductListActivity.class);
                    i.putExtra("JOB_ID", jobID);
                    startActivity(i);
                }
                else
                {
                    AlertDialog.Builder builder = Util.createDialog(this, "You do not have the required privileges to do this", "Error", null);
                    // The OK handler is empty because pressing an AlertDialog button already
                    // dismisses the dialog.
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {

                        }
                    });
                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            case R.id.subaction_add_new:
                // Same privilege check as above, but it opens the create-product screen through
                // addNewClicked.
                if (addMaterial)
                    addNewClicked();
                else
                {
                    AlertDialog.Builder builder = Util.createDialog(this, "You do not have the required privileges to do this", "Error", null);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {

                        }
                    });
                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts CreateProductActivity with this screen's job id, so the new material can be attached
     * to the same job.
     */
    public void addNewClicked()
    {
        Intent createProductActivity = new Intent(this, CreateProductActivity.class);
        createProductActivity.putExtra("JOB_ID", jobID);
        startActivity(createProductActivity);
    }

    private boolean privilegeAdd()
    {
        // The assignment stores the privilege result in the field and also returns it.
        return addMaterial = PermissionUtils.hasPriv(this, "ClikJobsCanAddMaterials");
    }

    private boolean privilegeDelete()
    {
        // Stores and returns the delete privilege, which onCreateContextMenu reads to hide the
        // delete action.
        return deleteMaterial = PermissionUtils.hasPriv(this, "ClikJobsCanDeleteMaterials");
    }
}
