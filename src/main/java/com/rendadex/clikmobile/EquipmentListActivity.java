/*
 * Lets the user pick equipment from a searchable multi-select list and attach it to the job whose
 * id arrives in the JOB_ID extra. onResume calls fillList, which starts one of three background
 * loaders chosen by selectedOption. Each loader passes its rows to setListAdapterData, which
 * prunes, sorts and installs the adapter on the UI thread while progressSpinnerHandler shows and
 * hides a loading dialog. saveEquipment creates or unarchives job-equipment link rows on a worker
 * thread, auto-applies action-list templates to newly linked equipment, then finishes. Checked
 * rows, mode and search text survive recreation through saved instance state.
 */
package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.MultiSelectEquipmentAdapter;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TEquipmentActionListLink;
import com.zalvodex.models.TJob;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class EquipmentListActivity extends ListActivity
{

    //region Declarations of variables used for displaying equipment (and their respective logic/modes)
    public int selectedOption = 1;
    /**
     * The three mode constants are also the indices of the choice array in showSubset and the
     * values setLabel and fillList switch on, so they must stay 0, 1 and 2; selectedOption starts
     * at 1, site mode.
     */
    public static final int SHOW_ALL_EQUIP = 0;
    public static final int SHOW_EQUIP_FOR_SITE = 1;
    public static final int SHOW_EQUIP_FOR_ALL_SITES = 2;
    //endregion

    TJob currentJob;
    EditText mSearchBox;
    /**
     * Stays -1 when the intent carries no JOB_ID extra; saveEquipment re-reads the job by this id
     * on its worker thread.
     */
    int jobID = -1;
    QuicksandTextView mStatusLabel;

    /**
     * Checked row positions held across recreation or a trip to CreateNewEquipmentActivity;
     * setListAdapterData applies them once to the next adapter it installs and then swaps in an
     * empty list.
     */
    ArrayList<Integer> selectedIndicesPostRotate = null;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with the SetupFlurry call in onCreate.
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SELECTED_OPTION", selectedOption);
        try {
            // Before any adapter is installed getListAdapter returns null, so calling
            // getCheckedIndices throws NullPointerException; it is caught and the indices are
            // simply not saved.
            outState.putIntegerArrayList("SELECTED_INDICES", ((MultiSelectEquipmentAdapter) getListAdapter()).getCheckedIndices());
        } catch (NullPointerException ignored) {
        }
        outState.putCharSequence("SEARCH", mSearchBox.getText());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);
        setContentView(R.layout.activity_equipment_list);//Views can't be initialized, otherwise they're null!
        //init views
        mSearchBox = (EditText) this.findViewById(R.id.searchBox);
        mStatusLabel = (QuicksandTextView) this.findViewById(R.id.statusLabel);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ClikJobsUtil.setupActivity(this);

        jobID = this.getIntent().getIntExtra("JOB_ID", -1);
        // The job is fetched here and, when found, deep-populated;
        // checkAndAutoApplyEquipmentActionLists later reads its override flag and server id from
        // this object.
        currentJob = TJob.getREDao(this).queryForId(jobID);

        if (currentJob != null)
            currentJob = TJob.populateDeepJob(this, currentJob);//populate it with lots of goodies so we can auto-apply equip-settings

//setup edittext to filter
        mSearchBox.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Failures are swallowed, e.g. typing before the first load finishes, when there
                // is no adapter yet; setListAdapterData reapplies the current search text once it
                // installs the adapter, so the filter still takes effect.
                try
                {
                    ((MultiSelectEquipmentAdapter) getListAdapter()).getFilter().filter(s);
                } catch (Exception ignored)
                {
                }//don't crash no matter what

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        //whatever was focused before (button, edittext or whatever), get rid of its focus!
        mSearchBox.clearFocus();
        //This prevents the keyboard from popping up when the activity is created.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void setLabel()
    {
        // Values outside the three modes leave the label text unchanged.
        switch (selectedOption)
        {
            case SHOW_ALL_EQUIP:
                mStatusLabel.setText("Showing all equipment");
                break;
            case SHOW_EQUIP_FOR_SITE:
                mStatusLabel.setText("Showing equipment for current site");
                break;
            case SHOW_EQUIP_FOR_ALL_SITES:
                mStatusLabel.setText("Showing equipment for all customer sites");
                break;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.equipment_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.action_save_equipment:
                saveEquipment();
                return true;
            case R.id.create_new_equipment:
                createNewEquipment();
                return true;
            case android.R.id.home:
                // Routed through onBackPressed so the unsaved-selection prompt still runs.
                onBackPressed();//get rid of this activity, don't start a new one with Intent
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void createNewEquipment()
    {
        Intent intent = new Intent(this, CreateNewEquipmentActivity.class);
        // Checked positions are stashed so that, when creation is cancelled, the onResume reload
        // restores them; a successful creation finishes this activity from onActivityResult
        // instead.
        if (getListAdapter() != null)
            selectedIndicesPostRotate = ((MultiSelectEquipmentAdapter) getListAdapter()).getCheckedIndices();
        // onActivityResult does not check this request code; it acts on any RESULT_OK.
        startActivityForResult(intent, 0);
    }

    public void saveEquipment()
    {
        final ProgressDialog saveEquipProgress = new ProgressDialog(this);
        saveEquipProgress.setMessage("Attaching equipment to job, please wait..");
        // Not cancellable, so the user cannot interact with the list while the worker thread
        // writes links.
        saveEquipProgress.setCancelable(false);
        saveEquipProgress.show();

        Thread saveEquipmentThreaded = new Thread()
        {
            @Override
            public void run()
            {
                // A null adapter gives an empty selection; the job is then still updated and the
                // activity finished.
                MultiSelectEquipmentAdapter selectAdapter = (MultiSelectEquipmentAdapter) getListView().getAdapter();
                List<TEquipment> selected = selectAdapter == null ? new ArrayList<TEquipment>() : selectAdapter.getCheckedItems();
                // Links are keyed by the job's server id, not its local id, so the job is loaded
                // fresh from the database.
                TJob thisJob = TJob.getREDao(EquipmentListActivity.this).queryForId(jobID);
                int thisJobServerId = thisJob.getServerID();
                RuntimeExceptionDao<TEquipmentLink, ?> equipDao = TEquipmentLink.getREDao(EquipmentListActivity.this);
                List<TEquipment> listOfNewlyAddedEquips = new ArrayList<>();
                boolean linkLookupFailed = false;
                for (TEquipment equip : selected)
                {
                    //check if the equipment link table has a link
                    try
                    {
                        // Finds an existing link for this exact job and equipment pair, matching
                        // on job server id, the "[Job]" table tag and equipment server id.
                        List<TEquipmentLink> intersections = equipDao.queryBuilder()
                                .where().eq("ForeignID", thisJobServerId).and().eq("ForeignTable", "[Job]").and().eq("EquipmentID", equip.getServerID()).query();
                        // Only equipment that gets a brand-new link goes into
                        // listOfNewlyAddedEquips, so templates are auto-applied once per pairing
                        // and not again when a link already existed.
                        if (Util.isNullOrEmpty(intersections))
                        {
                            TEquipmentLink intersection = new TEquipmentLink();
                            intersection.createTBaseFields(EquipmentListActivity.this);
                            intersection.setForeignID(thisJobServerId);
                            intersection.setEquipmentID(equip.getServerID());
                            intersection.setForeignTable("[Job]");
                            equipDao.createIfNotExists(intersection);
                            listOfNewlyAddedEquips.add(equip);
                        } else
                        {
                            //tag exists
                            TEquipmentLink curLink = intersections.get(0);

                            // An existing link may be archived; reselecting the equipment revives
                            // it instead of creating a duplicate row.
                            curLink.setArchived(false);

                            curLink.updateTBaseFields(EquipmentListActivity.this);
                            // intersections.get(0) is the same object as curLink, so the
                            // unarchived and touched link is what gets written.
                            equipDao.update(intersections.get(0));
                        }
                    } catch (SQLException e)
                    {
                        e.printStackTrace();
                        // A failed lookup marks the save as partly failed but the loop goes on to
                        // the next equipment.
                        linkLookupFailed = true;
                    }
                }

                checkAndAutoApplyEquipmentActionLists(listOfNewlyAddedEquips);

                thisJob.Update(EquipmentListActivity.this);
                // Copied to a final local so the UI-thread Runnable can read it.
                final boolean linkFailed = linkLookupFailed;

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        saveEquipProgress.dismiss();
                        if (linkFailed)
                            Toast.makeText(EquipmentListActivity.this, "Some equipment could not be attached to the job.", Toast.LENGTH_LONG).show();


                        // Runs after the dialog is dismissed and whether or not any link failed.
                        finish();
                    }
                });
            }
        };

        saveEquipmentThreaded.start();
    }

    Handler progressSpinnerHandler;
    {
        // Created in an instance initializer, so the Handler binds to the looper of the thread
        // constructing the activity, normally the main thread; worker threads can then show and
        // hide the dialog through messages.
        progressSpinnerHandler = new Handler()
        {
            // Created lazily on the first message and reused, so the show and dismiss messages act
            // on the same dialog.
            ProgressDialog dlg;

            @Override
            public void handleMessage(Message msg)
            {
                if (dlg == null)
                    dlg = new ProgressDialog(EquipmentListActivity.this);
                // what == 1 shows the dialog and any other value dismisses it; dismiss errors are
                // ignored.
                if (msg.what == 1)
                {
                    dlg.setMessage("Loading equipment..");
                    dlg.setCancelable(true);
                    dlg.show();
                } else
                {
                    try
                    {
                        dlg.dismiss();
                    } catch (Exception e)
                    {
                    }
                }
            }
        };
    }

    /**
     * Called from the loader threads and edits the given list in place, so the list must support
     * removal through its iterator.
     */
    public void setListAdapterData(List<TEquipment> equipment)
    {
        progressSpinnerHandler.sendEmptyMessage(1);
        ListIterator<TEquipment> listIter = equipment.listIterator();
        //now that we have a list, remove any equipment that has nothing in make, model, serial or description fields
        while (listIter.hasNext())
        {
            TEquipment evalEquip = listIter.next();
            // A row is dropped only when make, model, serial and description are all empty; one
            // with just a description is kept.
            if (Util.isNullOrEmpty(evalEquip.getMake()) && Util.isNullOrEmpty(evalEquip.getModel()) && Util.isNullOrEmpty(evalEquip.getSerial()) && Util.isNullOrEmpty(evalEquip.getEquipmentDescription()))
                listIter.remove();
        }
        //data source now has no empty equipment, sweet!

        //now sort the remaining rows by make
        Collections.sort(equipment, new Comparator<TEquipment>()
        {
            @Override
            public int compare(TEquipment e1, TEquipment e2)
            {
                // A null make sorts as "", so such rows come first, and String.compareTo is
                // case-sensitive: "Zeta" sorts before "alpha".
                return (e1.getMake() == null ? "" : e1.getMake()).compareTo(e2.getMake() == null ? "" : e2.getMake());
            }
        });

        final MultiSelectEquipmentAdapter adapter = new MultiSelectEquipmentAdapter(EquipmentListActivity.this, -1, -1, equipment);
        //set a click listener on the list view that checks the item and updates the adapter so it knows about this checkbox change (check() method)
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getListView returns the ListView associated with this ListActivity
                // getItemAtPosition returns an Object that has overridden toString()
                TEquipment clickedEquip = (TEquipment) getListView().getItemAtPosition(position);
                // Toggling goes through the adapter so getCheckedItems and getCheckedIndices see
                // the change.
                adapter.check(clickedEquip);//update the adapter
            }
        });

        EquipmentListActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Adapter installation and filtering touch views, so they run on the UI thread
                // rather than the loader thread.
                setListAdapter(adapter);
                ((MultiSelectEquipmentAdapter) getListAdapter()).getFilter().filter(mSearchBox.getText());
                // Indices are positions in the newly sorted list, so they match rows only when the
                // reload returns the same rows in the same order.
                if (!Util.isNullOrEmpty(selectedIndicesPostRotate))
                {
                    ((MultiSelectEquipmentAdapter) getListAdapter()).setCheckedIndices(selectedIndicesPostRotate);
                    selectedIndicesPostRotate = new ArrayList<>();//clear them when we're done with them
                }
                // Message 2 hides the spinner shown by message 1.
                progressSpinnerHandler.sendEmptyMessage(2);
            }
        });
    }

    public void fillListAllEquipment()
    {
        progressSpinnerHandler.sendEmptyMessage(1);
        Thread allEquipThread = new Thread()
        {
            @Override
            public void run()
            {
                // Every equipment row, with no site or company restriction; empty rows are pruned
                // later.
                List<TEquipment> allEquipmentEverExisted = TEquipment.getREDao(EquipmentListActivity.this).queryForAll();
                setListAdapterData(allEquipmentEverExisted);
            }
        };
        allEquipThread.start();
    }

    public void fillListForSite()
    {
        progressSpinnerHandler.sendEmptyMessage(1);
        Thread forSiteEquipThread = new Thread()
        {
            @Override
            public void run()
            {
                //set up the Where clause for this method.
                Where<TEquipment, ?> equipWhere = TEquipment.getREDao(EquipmentListActivity.this).queryBuilder().where();

                List<TEquipment> listOfEquip = new ArrayList<>();

                try
                {
                    // Matches equipment sharing the job site's address grouping or its exact
                    // address server id; with no location address both sides compare against -1.
                    equipWhere.eq("AddressGrouping", currentJob.LocationAddress == null ? -1 : currentJob.LocationAddress.getGrouping());
                    equipWhere.or();
                    equipWhere.eq("AddressID", currentJob.LocationAddress == null ? -1 : currentJob.LocationAddress.getServerID());
                    listOfEquip = equipWhere.query();
                } catch (SQLException e)
                {
                    // On a query error the list stays empty and an empty adapter is still
                    // installed, which also hides the spinner.
                    e.printStackTrace();
                }

                setListAdapterData(listOfEquip);
            }
        };
        forSiteEquipThread.start();
    }

    public void fillListForAllSites()
    {
        progressSpinnerHandler.sendEmptyMessage(1);
        Thread forAllSitesThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Loads every address of the job's location company, then the equipment on all
                    // of those addresses.
                    ArrayList<TAddress> sitesForMasterCompany = TAddress.getList(EquipmentListActivity.this, currentJob.getLocationCompanyID());
                    ArrayList<TEquipment> equipmentForAllSites = TEquipment.getList(EquipmentListActivity.this, sitesForMasterCompany);
                    setListAdapterData(equipmentForAllSites);
                } catch (SQLException e)
                {
                    e.printStackTrace();
                    // No adapter is installed on failure, so the previous list stays visible; only
                    // the spinner is dismissed.
                    progressSpinnerHandler.sendEmptyMessage(2);
                }
            }
        };
        forAllSitesThread.start();
    }

    public void fillList()
    {
        // The label is updated before loading, so it shows the new mode while rows are still
        // loading.
        setLabel();
        switch (selectedOption)
        {
            case SHOW_ALL_EQUIP:
                fillListAllEquipment();
                break;
            case SHOW_EQUIP_FOR_SITE:
                fillListForSite();
                break;
            case SHOW_EQUIP_FOR_ALL_SITES:
                fillListForAllSites();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel the activity stays open and onResume reloads the list with the stashed
        // selection.
        if (resultCode != RESULT_OK)
            return;
        //creating a new Equipment always result in a new link between that equipment and the current job.

        //get the server id of the equipment that we need to fetch to this job from db
        int equipServerId = data.getIntExtra("SERVER_ID", -1);
        // Looks up the newly created equipment by the SERVER_ID extra; if no row matches, nothing
        // is linked and the activity stays open.
        ArrayList<TEquipment> equipList = (ArrayList<TEquipment>) TEquipment.getREDao(this).queryForEq("ServerID", equipServerId);
        if (Util.isNullOrEmpty(equipList))
            return;
        TEquipment currentEquipment = equipList.get(0);

        // Moving the new equipment onto the job's site makes it match the site-mode query in
        // fillListForSite.
        if (currentJob.LocationAddress != null)
        {
            //set the current equip's address and grouping to current site's address and grouping
            currentEquipment.setAddressID(currentJob.LocationAddress.getServerID());
            currentEquipment.setAddressGrouping(currentJob.LocationAddress.getGrouping());
            TEquipment.getREDao(this).update(currentEquipment);
        }

        TEquipmentLink joiner = new TEquipmentLink();
        // The originator GUID is set here because this path builds the link itself rather than
        // reusing the saveEquipment code.
        joiner.setOriginatorDBGUID(new Preferences().getString(this, "CLIENT_DB_GUID"));
        joiner.setForeignTable("[Job]");
        joiner.setForeignID(currentJob.getServerID());
        joiner.setEquipmentID(currentEquipment.getServerID());
        joiner.createTBaseFields(this);
        joiner.updateTBaseFields(this);
        // create rather than createIfNotExists, since newly created equipment cannot already be
        // linked.
        TEquipmentLink.getREDao(this).create(joiner);

        // The new equipment counts as newly added, so matching auto-apply templates are copied for
        // it.
        checkAndAutoApplyEquipmentActionLists(Arrays.asList(currentEquipment));
        Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
        currentJob.Update(EquipmentListActivity.this);
        // Finishes without asking about other checked rows, so those selections are not saved.
        finish();
    }

    private void checkAndAutoApplyEquipmentActionLists(List<TEquipment> equipments)
    {
        // Returns at once when nothing was newly linked, avoiding the template query.
        if (equipments.isEmpty())
        {
            return;
        }

        List<TEquipmentActionListLink> allApplicableActionLists = null;
        try
        {
            allApplicableActionLists = new ArrayList<>();

            // Templates are gathered only when the job overrides its equipment action-list links;
            // otherwise the list stays empty and nothing is applied.
            if (currentJob != null && currentJob.getOverrideEquipmentActionListLinks())
                allApplicableActionLists.addAll(TEquipmentActionListLink.getListOfTemplates_JobOverride(getBaseContext(), currentJob.getServerID(), true));

        } catch (SQLException e)
        {
            // On a query error the empty list is kept and the loops below do nothing.
            e.printStackTrace();
        }

        for (TEquipment equip : equipments)
        {
            for (TEquipmentActionListLink actionListLink : allApplicableActionLists)
            {
                // A template applies to a piece of equipment when its EquipmentID equals that
                // equipment's server id or is 0, and only if it is marked auto-apply.
                if (actionListLink.getEquipmentID() == equip.getServerID() || actionListLink.getEquipmentID() == 0)
                    if (actionListLink.getAutoApply())
                        TEquipmentActionListLink.CreateCopyFromTemplate(this, actionListLink, currentJob, equip);//this will copy this link table row and create equip and item links

            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {//there's actually something to restore, so we won't get a null pointer!
            // getInt yields 0, all-equipment mode, if the key is absent.
            selectedOption = savedInstanceState.getInt("SELECTED_OPTION");
            // Setting the text fires the TextWatcher; with no adapter yet the filter call fails
            // silently and is reapplied after loading.
            mSearchBox.setText(savedInstanceState.getCharSequence("SEARCH"));
            // Restore runs before onResume, so fillList's next adapter install picks these indices
            // up.
            selectedIndicesPostRotate = savedInstanceState.getIntegerArrayList("SELECTED_INDICES");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads every time the activity resumes, including the return from
        // CreateNewEquipmentActivity.
        fillList();
    }

    @Override
    public void onBackPressed()
    {
        //save changes to the equipment selection
        MultiSelectEquipmentAdapter adapter = (MultiSelectEquipmentAdapter) getListAdapter();
        List<TEquipment> selectedEquipment = adapter == null ? null : adapter.getCheckedItems();
        // With nothing checked the user leaves without a prompt.
        if (adapter == null || Util.isNullOrEmpty(selectedEquipment))
        {
            super.onBackPressed();
            return;
        }
        final int length = selectedEquipment.size();
        // %d and the "s" suffix give "1 piece" for one item and "3 pieces" for three.
        AlertDialog.Builder dialog = Util.createDialog(this, String.format("You still have %d piece%s of equipment selected, would you like to save?", length, (length > 1) ? "s" : ""), "Save selections before leaving?", null);
        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // saveEquipment finishes the activity itself once the links are written.
                saveEquipment();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Calls the superclass directly so this override does not prompt again.
                EquipmentListActivity.super.onBackPressed();
                return;
            }
        });
        AlertDialog d = dialog.create();
        d.show();
    }

    public void showSubset(View v)
    {
        // Array positions are the mode constants, so the index the dialog returns can be stored
        // straight into selectedOption.
        CharSequence[] items = new CharSequence[3];
        //XXX: programmer: do NOT add more options to this list without considering the impact to the constants at the top of this activity
        items[SHOW_ALL_EQUIP] = "All equipment";
        items[SHOW_EQUIP_FOR_SITE] = "Equipment for current site";
        items[SHOW_EQUIP_FOR_ALL_SITES] = "All of customer's equipment";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Preselects the current mode in the choice list.
        builder.setSingleChoiceItems(items, selectedOption/*current selected item*/, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // The mode is stored before reloading, so a rotation during loading saves the new
                // mode.
                selectedOption = which;
                setLabel();
                if (which == SHOW_ALL_EQUIP)
                {
                    fillListAllEquipment();
                } else if (which == SHOW_EQUIP_FOR_SITE)
                {
                    fillListForSite();
                } else if (which == SHOW_EQUIP_FOR_ALL_SITES)
                {
                    fillListForAllSites();
                }
            }
        });
        AlertDialog d = builder.create();

        d.show();
    }
}
