package com.rendadex.clikmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.custom_widgets.DatePickerTextView;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.Toaster;

import java.util.Date;

/**
 * Adds a misc item (a TJobItem of type Misc) to the job given by JOB_ID. MiscItemsForJob shows
 * it when the user returns there.
 */
public class CreateMiscItemActivity extends Activity {

    EditText mMiscItemDescEditText;
    EditText mQuantityEditText;
    EditText mCostEachEditText;
    DatePickerTextView mItemDateDatePicker;
    int jobID = -1;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);
        setContentView(R.layout.activity_create_misc_item);

        mMiscItemDescEditText = (EditText) findViewById(R.id.miscItemDescEditText);
        mQuantityEditText = (EditText) findViewById(R.id.quantityEditText);
        mCostEachEditText = (EditText) findViewById(R.id.costEachEditText);
        mItemDateDatePicker = (DatePickerTextView) findViewById(R.id.itemDateDatePicker);

        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        jobID = getIntent().getIntExtra("JOB_ID", -1);

        // The item is dated today unless the user picks another day.
        mItemDateDatePicker.setDate(new Date());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_misc_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_save) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void done() {
        double quantity;
        double costEach;
        try {
            quantity = Double.parseDouble(mQuantityEditText.getText().toString());
            costEach = Double.parseDouble(mCostEachEditText.getText().toString());
        } catch (NumberFormatException e) {
            Toaster.makeToast(this, "Not a number.");
            return;
        }

        TJob job = TJob.getREDao(this).queryForId(jobID);
        if (job == null) {
            Toaster.makeToast(this, "Error saving misc item, cannot retrieve job");
            return;
        }

        TJobItem jobItem = new TJobItem();
        jobItem.createTBaseFields(this);
        jobItem.setServerID(ClikJobsUtil.getNextServerID(this, TJobItem.CLIK_OBJECT_NAME, TJobItem.class));
        jobItem.setPreviouslyAllocatedID(jobItem.getServerID());
        jobItem.setItemType(Enums.eItemType.Misc);
        // Items are stored against the job's server ID, not its local ID.
        jobItem.setJobID(job.getServerID());
        jobItem.setDescription_PlainText(mMiscItemDescEditText.getText().toString());
        jobItem.setQuantity(quantity);
        jobItem.setCostEach(costEach);
        jobItem.setItemDate(mItemDateDatePicker.getDate());
        TJobItem.getREDao(this).create(jobItem);

        Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
        job.Update(this);

        finish();
    }
}
