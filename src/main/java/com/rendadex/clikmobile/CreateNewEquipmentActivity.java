package com.rendadex.clikmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.custom_widgets.DatePickerTextView;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Config;

/**
 * Creates a new piece of equipment, or edits the one given by EQUIPMENT_ID (its local row id).
 * A new one is saved with a freshly allocated local server ID, which goes back to the caller as
 * SERVER_ID so it can link the equipment to its job.
 */
public class CreateNewEquipmentActivity extends Activity {

    EditText mDescriptionEditText;
    EditText mMakeEditText;
    EditText mModelEditText;
    EditText mSerialEditText;
    EditText mReferenceEditText;
    EditText mPlantLocationEditText;
    DatePickerTextView mInstallDateDatePicker;
    DatePickerTextView mWarrantyExpireDateDatePicker;
    DatePickerTextView mNextServiceDateDatePicker;
    CheckBox mDecommissionCheckBox;
    DatePickerTextView mDecommissionDate;

    /**
     * -1 means create mode: no equipment was passed in.
     */
    int equipmentID = -1;
    int jobID = -1;
    boolean canEdit = true;
    TEquipment equipment;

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
        setContentView(R.layout.activity_create_new_equipment);

        mDescriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        mMakeEditText = (EditText) findViewById(R.id.makeEditText);
        mModelEditText = (EditText) findViewById(R.id.modelEditText);
        mSerialEditText = (EditText) findViewById(R.id.serialEditText);
        mReferenceEditText = (EditText) findViewById(R.id.referenceEditText);
        mPlantLocationEditText = (EditText) findViewById(R.id.plantLocationEditText);
        mInstallDateDatePicker = (DatePickerTextView) findViewById(R.id.installDateDatePicker);
        mWarrantyExpireDateDatePicker = (DatePickerTextView) findViewById(R.id.warrantyExpireDateDatePicker);
        mNextServiceDateDatePicker = (DatePickerTextView) findViewById(R.id.nextServiceDateDatePicker);
        mDecommissionCheckBox = (CheckBox) findViewById(R.id.decommissionCheckBox);
        mDecommissionDate = (DatePickerTextView) findViewById(R.id.decommissionDate);

        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        equipmentID = getIntent().getIntExtra("EQUIPMENT_ID", -1);
        jobID = getIntent().getIntExtra("JOB_ID", -1);
        // Creating is always allowed here; the callers check the add privilege before they open
        // this screen.
        canEdit = getIntent().getBooleanExtra("CAN_EDIT", true);

        populateFromExisting();
    }

    public void populateFromExisting() {
        if (equipmentID == -1) {
            return;
        }

        equipment = TEquipment.getREDao(this).queryForId(equipmentID);

        if (equipment == null) {
            return;
        }

        mDescriptionEditText.setText(equipment.getEquipmentDescription());
        mMakeEditText.setText(equipment.getMake());
        mModelEditText.setText(equipment.getModel());
        mSerialEditText.setText(equipment.getSerial());
        mReferenceEditText.setText(equipment.getRefNo());
        mPlantLocationEditText.setText(equipment.getPlantLocation());
        mInstallDateDatePicker.setDate(equipment.getInstallDate());
        mWarrantyExpireDateDatePicker.setDate(equipment.getWarrantyExpiry());
        mNextServiceDateDatePicker.setDate(equipment.getNextServiceDue());
        // The flag is a Boolean and can be null after a sync, which counts as not decommissioned.
        mDecommissionCheckBox.setChecked(Boolean.TRUE.equals(equipment.isDecommissioned()));
        mDecommissionDate.setDate(equipment.getDecommissionedDate());

        // Without the edit privilege the equipment is shown read-only.
        if (!canEdit) {
            mDescriptionEditText.setEnabled(false);
            mMakeEditText.setEnabled(false);
            mModelEditText.setEnabled(false);
            mSerialEditText.setEnabled(false);
            mReferenceEditText.setEnabled(false);
            mPlantLocationEditText.setEnabled(false);
            mInstallDateDatePicker.setEnabled(false);
            mWarrantyExpireDateDatePicker.setEnabled(false);
            mNextServiceDateDatePicker.setEnabled(false);
            mDecommissionCheckBox.setEnabled(false);
            mDecommissionDate.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_new_equipment, menu);
        if (!canEdit) {
            menu.findItem(R.id.action_save_new_equipment).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_save_new_equipment) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void done() {
        String description = mDescriptionEditText.getText().toString();
        String make = mMakeEditText.getText().toString();
        String model = mModelEditText.getText().toString();
        String serial = mSerialEditText.getText().toString();

        boolean isNew = equipment == null;
        if (isNew) {
            equipment = new TEquipment();
        }

        // getText().toString() gives "" for blank fields, so the sort comparators never meet null.
        equipment.setEquipmentDescription(description);
        equipment.setMake(make);
        equipment.setModel(model);
        equipment.setSerial(serial);
        equipment.setRefNo(mReferenceEditText.getText().toString());
        equipment.setPlantLocation(mPlantLocationEditText.getText().toString());
        equipment.setInstallDate(mInstallDateDatePicker.getDate());
        equipment.setWarrantyExpiry(mWarrantyExpireDateDatePicker.getDate());
        equipment.setNextServiceDue(mNextServiceDateDatePicker.getDate());
        equipment.setDecommissioned(mDecommissionCheckBox.isChecked());
        equipment.setDecommissionedDate(mDecommissionCheckBox.isChecked() ? mDecommissionDate.getDate() : null);

        if (isNew) {
            equipment.createTBaseFields(this);
            // New rows get a local (negative) server ID; links to the job are made on it.
            equipment.setServerID(ClikJobsUtil.getNextServerID(this, TEquipment.CLIK_OBJECT_NAME, TEquipment.class));
            equipment.setPreviouslyAllocatedID(equipment.getServerID());
            TEquipment.getREDao(this).create(equipment);
        }
        else {
            // An edit keeps the server ID, since the job's equipment links point at it.
            equipment.Update(this);

            TJob job = TJob.getREDao(this).queryForId(jobID);
            if (job != null) {
                Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
                job.Update(this);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("SERVER_ID", equipment.getServerID());
        setResult(RESULT_OK, intent);
        finish();
    }
}
