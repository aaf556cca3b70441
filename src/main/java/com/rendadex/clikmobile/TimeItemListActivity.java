/*
 * Lists the non-archived time entries of one job and lets the signed-in user add, edit or delete
 * only their own. The job id arrives as the JOB_ID intent extra in onCreate and is kept across
 * recreation through the saved instance state. onResume then uses it to load the job, read the add
 * and delete privileges, query and sort the entries, and install the adapter and click handler.
 * Those privilege flags decide which option and context menu items are shown. Edits and new
 * entries open TimeItemActivity with the job's local id, while deletions archive or remove the
 * entry and mark the job as changed.
 */
package com.rendadex.clikmobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.custom_list_adapters.TimeItemAdapter;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.PermissionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("unused")
public class TimeItemListActivity extends ListActivity
{
    /**
     * Privilege flags start true and are overwritten in onResume once the job loads; the menus
     * read whatever value they hold when they are built.
     */
    boolean     addTime = true;
    boolean     deleteTime = true;
    /**
     * Loaded in onResume; stays null when the id is not positive or no row matches, which
     * addNewTimeItem checks before opening the editor.
     */
    TJob        currentJob;
    int         jobID;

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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);

        setContentView(R.layout.activity_time_item_list);
        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        registerForContextMenu(getListView());

        Intent intent = getIntent();
        // A missing extra gives -1, which the positive-id check in onResume treats as no job, so
        // the list stays empty.
        jobID = intent.getIntExtra("JOB_ID", -1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, so edits made in TimeItemActivity show up when the user comes
        // back, because the list is re-queried and re-sorted.
        if(jobID > 0)
        {
            currentJob = TJob.getREDao(this).queryForId(jobID);
            if(currentJob != null)
            {
                addTime = PermissionUtils.hasPriv(this,"ClikJobsCanAddTimes");
                deleteTime = PermissionUtils.hasPriv(this,"ClikJobsCanDeleteTimes");

                // Tapping an entry opens it for editing only when its contact id equals the
                // signed-in user's; any other entry gets a notice dialog instead.
                getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        TJobItem item = (TJobItem) getListView().getItemAtPosition(position);
                        AlertDialog.Builder builder = new AlertDialog.Builder(TimeItemListActivity.this);

                        // Entries are passed to the editor by their own id, together with the
                        // job's local id rather than its server id.
                        if(item.getContactID() == CurrentUser.getUserContactID(TimeItemListActivity.this))
                        {
                            Intent intent = new Intent(TimeItemListActivity.this, TimeItemActivity.class);
                            intent.putExtra("JOB_ID", currentJob.getID());
                            intent.putExtra("TIME_ITEM_ID", item.getID());
                            startActivity(intent);
                        }
                        else
                        {
                            builder.setCancelable(false);
                            builder.setTitle("Sorry, you do not have permission to edit another engineer's time items");
                            // The single OK item has an empty handler; picking a list item
                            // dismisses the dialog, so this only closes the notice, and since the
                            // dialog is not cancelable that is the only way out.
                            builder.setItems(new String[]{"OK"}, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            builder.show();
                        }
                    }
                });
                ArrayList<TJobItem> items = null;
                try
                {
                    // Matches entries by the job's server id in the JobID column, the item type
                    // Time, and not archived; all three conditions must hold.
                    items = (ArrayList<TJobItem>) TJobItem.getREDao(this).queryBuilder().where().
                    eq("ItemType", Enums.eItemType.Time).and().
                    eq("JobID", currentJob.getServerID()).and().
                    ne("Archived", true).
                    query();
                    // Sorts ascending by item date, then start time, then end time, each compared
                    // with compareNullable so that a missing value comes first.
                    Collections.sort(items, new Comparator<TJobItem>()
                    {
                        @Override
                        public int compare(TJobItem o1, TJobItem o2)
                        {
                            // A missing date or time sorts before a present one, so the order
                            // stays consistent without throwing out of the sort.
                            try
                            {
                                int result = compareNullable(o1.getItemDate(), o2.getItemDate());
                                if (result == 0) {
                                    result = compareNullable(o1.getStartTime(), o2.getStartTime());
                                    if (result == 0) {
                                        result = compareNullable(o1.getEndTime(), o2.getEndTime());
                                    }
                                }
                                return result;
                            } catch (NullPointerException e) {
                                return 0;
                            }
                        }
                    });

                    // The adapter wraps the sorted list itself, which is why deletion can remove
                    // from adapter.items and then notify.
                    TimeItemAdapter adapter = new TimeItemAdapter(this, -1, items);
                    setListAdapter(adapter);

                }
                catch(SQLException e)
                {
                    // A failed query is only printed, so the adapter is not replaced and the list
                    // keeps its earlier contents.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.time_item_list, menu);
        // When the user lacks the add privilege, the add item is hidden instead of being left out
        // of the menu resource.
        if(!addTime)
        {
            MenuItem addTimeItem = menu.findItem(R.id.action_add_time_item);
            addTimeItem.setVisible(false);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        getMenuInflater().inflate(R.menu.time_item_list_context, menu);
        menu.setHeaderTitle("Time Item Options..");
        // Hides delete for users without the delete privilege; edit always stays visible.
        if(!deleteTime)
        {
            MenuItem timeItemDelete = menu.findItem(R.id.time_item_delete);
            timeItemDelete.setVisible(false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menu)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menu.getMenuInfo();
        int position = info.position;
        TJobItem item = (TJobItem) getListView().getItemAtPosition(position);
        // Entries belonging to another contact consume the menu selection and do nothing, so
        // neither edit nor delete applies to them.
        if(item.getContactID() != CurrentUser.getUserContactID(this))
        {
            return true;
        }

        switch(menu.getItemId())
        {
            case R.id.time_item_edit:
                Intent intent = new Intent(this, TimeItemActivity.class);
                intent.putExtra("JOB_ID", currentJob.getID());
                intent.putExtra("TIME_ITEM_ID", item.getID());
                startActivity(intent);

                break;
            case R.id.time_item_delete:

                // A negative server id means the row is deleted from the local table outright;
                // otherwise the archived flag and base fields are saved, and the archived flag
                // keeps it out of the onResume query.
                item.setArchived(true);
                if(item.getServerID() < 0) TJobItem.getREDao(this).delete(item);
                else
                {
                    item.updateTBaseFields(this);
                    TJobItem.getREDao(this).update(item);
                }
                ((TimeItemAdapter)getListAdapter()).items.remove(item);
                ((TimeItemAdapter)getListAdapter()).notifyDataSetChanged();
                // Flags the job as changed and saves it, so the deletion counts as a change to the
                // whole job and not only to the item.
                Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
                currentJob.Update(this);
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == R.id.action_add_time_item)
        {
            addNewTimeItem();
            return true;
        }
        else if(id == android.R.id.home)
        {
            // The up arrow behaves like the back key and simply closes this screen.
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * <>><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><>
     *
     * Purpose:
     *
     * This will start the activity of adding a new time item
     *<>><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><><
     */
    public void addNewTimeItem()
    {
        // Without a loaded job there is no id to hand to the editor, so the user gets a toast
        // instead.
        if(currentJob != null)
        {
            Intent intent = new Intent(this, TimeItemActivity.class);
            intent.putExtra("JOB_ID", currentJob.getID());
            startActivity(intent);
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Cannot currently add time item, job doesn't exist", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Orders nulls before non-null values: two nulls give 0, a null first argument gives -1, a
     * null second argument gives 1, and otherwise the values' own compareTo decides.
     */
    private static <T extends Comparable<? super T>> int compareNullable(T a, T b)
    {
        if(a == null) return (b == null) ? 0 : -1;
        if(b == null) return 1;
        return a.compareTo(b);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Stores the id under JOBID, a different key from the JOB_ID intent extra;
        // onRestoreInstanceState reads this value back.
        outState.putInt("JOBID",this.jobID);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Runs after onCreate and before onResume, so the restored id overrides the intent extra
        // and onResume loads the same job again.
        this.jobID = savedInstanceState.getInt("JOBID");
        super.onRestoreInstanceState(savedInstanceState);
    }
}
