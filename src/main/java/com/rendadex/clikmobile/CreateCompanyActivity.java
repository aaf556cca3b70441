/*
 * Lets the user create a customer record, either a company or a person, and attach sites to it. On
 * a fresh start, onCreate reserves an ID through ClikJobsUtil.getNextServerID and inserts an
 * archived TCompany row, keeping its local ID in allocatedID. Each onResume queries the TAddress
 * rows linked to that row's server ID and rebuilds the site list. Sites are added or edited in
 * CreateSiteActivity, which receives COMPANY_ID. Saving validates the fields, clears the archived
 * flag, and returns the row's ID as the activity result. The chosen record type and allocatedID
 * are kept in the saved instance state.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TCompany;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

public class CreateCompanyActivity extends Activity {

    /**
     * Local database ID of the reserved TCompany row, taken from getID() after insert or restored
     * from the saved state. It stays -1 until one of those runs, and onResume skips all work while
     * it is -1.
     */
    int allocatedID = -1;
    EditText mFirstNameEditText;
    EditText mSurnameEditText;
    EditText mSalutationEditText;
    LinearLayout mPersonLayout;
    RadioButton mPersonCheckbox;
    RadioButton mCompanyCheckbox;
    EditText mCompanyNameEditText;
    LinearLayout mCompanyLayout;
    LinearLayout mSitesLayout;
    LinearLayout mSiteParentLayout;
    /**
     * Its visibility doubles as the "no sites" check when saving, so it must reflect the last
     * address query.
     */
    QuicksandTextView mNoSitesAttachedLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);
        setContentView(R.layout.activity_create_company);

        //retrieve a reference to UI elements
        mPersonCheckbox = (RadioButton) findViewById(R.id.personCheckbox);
        mCompanyCheckbox = (RadioButton) findViewById(R.id.companyCheckbox);
        mSalutationEditText = (EditText) findViewById(R.id.salutationEditText);
        mFirstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        mSurnameEditText = (EditText) findViewById(R.id.surnameEditText);
        mPersonLayout = (LinearLayout) findViewById(R.id.personLayout);
        mCompanyNameEditText = (EditText) findViewById(R.id.companyNameEditText);
        mCompanyLayout = (LinearLayout) findViewById(R.id.companyLayout);
        mNoSitesAttachedLabel = (QuicksandTextView) findViewById(R.id.noSitesAttachedLabel);
        mSitesLayout = (LinearLayout) findViewById(R.id.sitesLayout);
        mSiteParentLayout = (LinearLayout) findViewById(R.id.siteParentLayout);

        ClikJobsUtil.setupActivity(this);

        //show home button
        getActionBar().setDisplayHomeAsUpEnabled(true);

        //set up fonts
        mPersonCheckbox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand/Quicksand-Regular.otf"));
        mCompanyCheckbox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Quicksand/Quicksand-Regular.otf"));

        // When recreated, no new row is inserted and the row reserved earlier is reused through
        // the restored ID.
        if (savedInstanceState != null) {
            //check against booleans to see if any are true, if not, nothing to restore
            if (savedInstanceState.getBoolean("PERSON_VISIBLE", false) || savedInstanceState.getBoolean("COMPANY_VISIBLE", false)) {

                if (savedInstanceState.getBoolean("PERSON_VISIBLE", false)) {
                    mPersonCheckbox.setChecked(true);
                    // The click handlers ignore their View argument, so null reproduces the same
                    // layout change as a real tap.
                    personBoxClicked(null);
                }
                else
                {
                    mCompanyCheckbox.setChecked(true);
                    companyBoxClicked(null);
                }
            }

            //restore the allocatedID so we can finish off the person/company
            allocatedID = savedInstanceState.getInt("COMPANY_ID");
        }
        else {
            // reserve an ID for the new company; it stays archived until it is saved
            int nextLocalID = ClikJobsUtil.getNextServerID(this, TCompany.CLIK_OBJECT_NAME, TCompany.class);
            // The reserved number is stored as both server ID and previously allocated ID. The
            // archived flag stays true until personDone or companyDone clears it.
            TCompany newCompany = new TCompany();
            newCompany.setServerID(nextLocalID);
            newCompany.setPreviouslyAllocatedID(nextLocalID);
            newCompany.setArchived(true);
            newCompany.createTBaseFields(this);

            RuntimeExceptionDao<TCompany, Integer> companyDao = TCompany.getREDao(this);
            // The insert assigns the local ID used for every later lookup, which can differ from
            // the reserved server ID.
            companyDao.create(newCompany);
            allocatedID = newCompany.getID();
        }
    }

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
    protected void onResume() {
        super.onResume();

        if (allocatedID == -1) {
            return;
        }

        //get the newly created company
        TCompany newCompany = TCompany.getREDao(this).queryForId(allocatedID);

        // If no row has that ID, the site list is left as it is.
        if (newCompany == null)
            return;

        ArrayList<TAddress> fetchedAddresses = new ArrayList<TAddress>();

        Where<TAddress, Integer> addressWhere = TAddress.getREDao(this).queryBuilder().where();
        try {
            // Addresses link to the company by its server ID, not its local ID, together with the
            // table name "[Company]". Both conditions must match.
            addressWhere.eq("ForeignID", newCompany.getServerID());
            addressWhere.and();
            addressWhere.eq("ForeignTable", "[Company]");

            fetchedAddresses.addAll(addressWhere.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (Util.isNullOrEmpty(fetchedAddresses)) {
            mNoSitesAttachedLabel.setVisibility(View.VISIBLE);
            mSitesLayout.removeAllViews();
        } else {
            mNoSitesAttachedLabel.setVisibility(View.GONE);
            populateLayoutWithSites(fetchedAddresses);
        }
    }

    private void populateLayoutWithSites(ArrayList<TAddress> addresses) {
        // Clearing first keeps repeated onResume calls from stacking duplicate rows.
        mSitesLayout.removeAllViews();
        for (final TAddress thisAddress : addresses) {
            final LinearLayout container = new LinearLayout(this);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(containerParams);
            container.setOrientation(LinearLayout.HORIZONTAL);

            container.setClickable(true);
            container.setLongClickable(true);
            container.setFocusable(true);

            //link each row to the address it shows
            container.setTag(thisAddress);
            // Each row holds the address text, which takes the remaining width through weight 1,
            // and a main-address checkbox at the end.
            container.setGravity(Gravity.CENTER_VERTICAL);
            container.setBackgroundResource(R.drawable.selector_menu_buttons);

            //Texts
            TextView txtView = (TextView) getLayoutInflater().inflate(R.layout.view_jobsheet_spinner_textview, null);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewParams.weight = 1;

            // Converted from dp so spacing stays the same across screen densities: 10dp padding
            // inside each view and a 5dp gap below each row.
            final int padding = Util.getPixelsFromDp(this, 10);
            final int marginBetweenRows = Util.getPixelsFromDp(this, 5);

            txtView.setLayoutParams(textViewParams);
            txtView.setFocusable(false);
            txtView.setClickable(false);
            txtView.setText(thisAddress.toString());
            txtView.setBackgroundResource(android.R.color.transparent);
            txtView.setPadding(padding, padding, padding, padding);

            container.addView(txtView);

            CheckBox defaultSiteCheckBox = (CheckBox) getLayoutInflater().inflate(R.layout.view_jobsheetcheckbox, null);
            defaultSiteCheckBox.setPadding(padding, padding, padding, padding);
            // The checkbox is display only. It is disabled and not clickable so taps reach the
            // row, and it is checked when the address is the main address.
            defaultSiteCheckBox.setEnabled(false);
            defaultSiteCheckBox.setChecked(thisAddress.isMainAddress());
            defaultSiteCheckBox.setClickable(false);
            defaultSiteCheckBox.setFocusable(false);

            container.addView(defaultSiteCheckBox);

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The address is read back from the row's tag, which was set to the address
                    // this row displays.
                    siteLongClicked((TAddress) container.getTag());
                    return true;
                }
            });

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    siteClicked((TAddress) container.getTag());
                }
            });
            ((LinearLayout.LayoutParams) container.getLayoutParams()).setMargins(0,0,0,marginBetweenRows);
            // The 5dp bottom margin is set on the params object already attached to the row,
            // before the row is added to the list.
            mSitesLayout.addView(container);
        }
    }

    /**
     * Shows a cancelable dialog with two choices. Index 0 detaches the site and index 1 opens it
     * for editing, matching the order of itemTitles.
     */
    public void siteLongClicked(final TAddress thisSite) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //set the title
        builder.setTitle("What would you like to do?");

        //the options to offer
        String[] itemTitles = new String[] { "Remove site from company", "Edit site" };

        //build AlertDialog
        builder.setItems(itemTitles, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    RuntimeExceptionDao<TAddress, Integer> dao = TAddress.getREDao(CreateCompanyActivity.this);
                    // Detaching sets ForeignID to -1, so the address row stays in the database but
                    // no longer matches the onResume query.
                    thisSite.setForeignID(-1);
                    dao.update(thisSite);
                    // onResume is called directly to rerun the address query and rebuild the list,
                    // without a real lifecycle change.
                    CreateCompanyActivity.this.onResume();

                } else if (which == 1){
                    siteClicked(thisSite);
                }
            }
        });
        //set the cancelable to true
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens CreateSiteActivity in edit mode by passing both the company's local ID and the
     * address's ID. When it returns, onResume refreshes the list.
     */
    public void siteClicked(TAddress thisAddress) {
        Intent intent = new Intent(this, CreateSiteActivity.class);
        intent.putExtra("COMPANY_ID", allocatedID);
        intent.putExtra("SITE_ID", thisAddress.getID());
        this.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_company, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The visibility of the two input layouts records which radio button was chosen, because
        // onCreate restores the choice from these flags.
        boolean personVisible = false;
        boolean companyVisible = false;

        if (mPersonLayout.getVisibility() == View.VISIBLE) {
            personVisible = true;
        }

        if (mCompanyLayout.getVisibility() == View.VISIBLE) {
            companyVisible = true;
        }

        outState.putBoolean("PERSON_VISIBLE", personVisible);
        outState.putBoolean("COMPANY_VISIBLE", companyVisible);
        outState.putInt("COMPANY_ID", allocatedID);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The checks run in order: first a type must be chosen, then at least one site must be
        // attached, and only then are the type-specific fields checked.
        if (item.getItemId() == R.id.action_save_company) {

            boolean personVisible = false;
            boolean companyVisible = false;

            if (mPersonLayout.getVisibility() == View.VISIBLE) {
                personVisible = true;
            }

            if (mCompanyLayout.getVisibility() == View.VISIBLE) {
                companyVisible = true;
            }

            if (!personVisible && !companyVisible) {
                Toaster.makeToast(this, "Please select either 'company' or 'person'.");
            }
            else if (mNoSitesAttachedLabel.getVisibility() == View.VISIBLE) {
                Toaster.makeToast(this, "Please add at least one site to the company.");
            } else {
                if (personVisible)
                    personDone();
                else
                    companyDone();
            }
        }

        // After the save branch, control falls through to the superclass's handling of the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The site section stays hidden until a type is chosen. Either choice shows it, so sites can
     * be attached to both kinds of record.
     */
    public void personBoxClicked(View view) {
        mPersonLayout.setVisibility(View.VISIBLE);
        mSiteParentLayout.setVisibility(View.VISIBLE);
        mCompanyLayout.setVisibility(View.GONE);
    }

    public void companyBoxClicked(View view) {
        mPersonLayout.setVisibility(View.GONE);
        mSiteParentLayout.setVisibility(View.VISIBLE);
        mCompanyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Needs a non-empty company name. It updates the reserved row in place rather than inserting a
     * new one, and returns its local ID as COMPANY_ID with RESULT_OK.
     */
    public void companyDone() {
        if (Util.isNullOrEmpty(mCompanyNameEditText.getText().toString())) {
            Toaster.makeToast(this, "Please enter a company name.");
        } else {
            TCompany company = TCompany.getREDao(this).queryForId(allocatedID);
            company.setArchived(false);
            company.setCompanyName(mCompanyNameEditText.getText().toString());
            company.setRecordType("COMPANY");
            company.updateTBaseFields(this);
            TCompany.getREDao(this).update(company);

            Intent intent = new Intent();
            intent.putExtra("COMPANY_ID", company.getID());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

        /**
         * Checks salutation, first name and surname in that order and reports only the first empty
         * one. On success it stores the person fields on the same reserved TCompany row with
         * record type "PERSON".
         */
        public void personDone() {
            String firstName = mFirstNameEditText.getText().toString();
            String surname = mSurnameEditText.getText().toString();

            if (Util.isNullOrEmpty(mSalutationEditText.getText().toString())) {
                Toaster.makeToast(this, "Please enter a salutation.");
            }
            else if (Util.isNullOrEmpty(firstName)) {
                Toaster.makeToast(this, "Please enter a first name.");
            }
            else if (Util.isNullOrEmpty(surname)) {
                Toaster.makeToast(this, "Please enter a surname.");
            }
            else {
                TCompany company = TCompany.getREDao(this).queryForId(allocatedID);
                company.setArchived(false);
                company.setSalutation(mSalutationEditText.getText().toString());
                company.setFirstName(mFirstNameEditText.getText().toString());
                company.setSurname(mSurnameEditText.getText().toString());
                company.setRecordType("PERSON");
                company.updateTBaseFields(this);
                TCompany.getREDao(this).update(company);

                Intent intent = new Intent();
                intent.putExtra("COMPANY_ID", company.getID());
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    /**
     * Unlike siteClicked, no SITE_ID extra is passed here, so CreateSiteActivity gets only the
     * company ID. The new site appears on the next onResume.
     */
    public void addSiteToCompany(View view) {
        Intent intent = new Intent(this, CreateSiteActivity.class);
        intent.putExtra("COMPANY_ID", allocatedID);
        this.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
