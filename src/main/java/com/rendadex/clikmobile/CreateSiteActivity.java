/*
 * Android screen for creating or editing a company's site address, stored through ORMLite data
 * access objects. onCreate binds the form fields and loads the company named by the COMPANY_ID
 * extra. When a SITE_ID extra names a stored address, onCreate also fills the form from that
 * address. Choosing save from the menu calls done. done reads the form and adjusts the main and
 * invoice flags on the company's stored addresses. It then builds one-line and multi-line forms of
 * the address, saves the site and closes the screen. Without SITE_ID (-1), done creates a new
 * address and links it to the company after the first save.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TCompany;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CreateSiteActivity extends Activity{

    EditText mDescriptionEditText;
    EditText mSiteReferenceEditText;
    EditText mAddressLineOneEditText;
    EditText mAddressLineTwoEditText;
    EditText mAddressLineThreeEditText;
    EditText mTownEditText;
    EditText mPostcodeEditText;
    EditText mCountyEditText;

    CheckBox mMainSiteCheckBox;
    CheckBox mInvoiceAddressCheckBox;
    /**
     * Company row ID from the intent, or -1 when the extra is absent; done uses it again to
     * re-read the company when linking a new site.
     */
    private int companyID;
    /**
     * Loaded once in onCreate; done reads its server ID to find the company's existing addresses.
     */
    TCompany company;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override protected void onStop()
    {
        // Ends the analytics session started in onCreate before the activity stops.
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAPIManager.SetupFlurry(this);
        ExceptionHandler.setupExceptionHandling(this);
        setContentView(R.layout.activity_create_site);

        mDescriptionEditText = (EditText) findViewById(R.id.descriptionEditText);
        mSiteReferenceEditText = (EditText) findViewById(R.id.siteReferenceEditText);
        mAddressLineOneEditText = (EditText) findViewById(R.id.addressLineOneEditText);
        mAddressLineTwoEditText = (EditText) findViewById(R.id.addressLineTwoEditText);
        mAddressLineThreeEditText = (EditText) findViewById(R.id.addressLineThreeEditText);
        mTownEditText = (EditText) findViewById(R.id.townEditText);
        mPostcodeEditText = (EditText) findViewById(R.id.postcodeEditText);
        mCountyEditText = (EditText) findViewById(R.id.countyEditText);
        mMainSiteCheckBox = (CheckBox) findViewById(R.id.mainSiteCheckBox);
        mInvoiceAddressCheckBox = (CheckBox) findViewById(R.id.invoiceAddressCheckBox);


        ClikJobsUtil.setupActivity(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // done dereferences the company loaded here, so the caller has to pass the ID of a stored
        // company.
        companyID = getIntent().getIntExtra("COMPANY_ID", -1);
        company = TCompany.getREDao(this).queryForId(companyID);

        populateFromExisting();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_site, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The action bar's up arrow acts like back; returning true stops further handling of
            // the item.
            onBackPressed();
            return true;
        }
        // Save does not return here, so after done has called finish the item still goes to the
        // superclass handler.
        if(id == R.id.action_save_site){
            done();
        }
        return super.onOptionsItemSelected(item);
    }

    public void populateFromExisting(){

        // -1 means a new site, so the form stays blank.
        int siteID = getIntent().getIntExtra("SITE_ID", -1);

        if(siteID == -1){
            return;
        }

        TAddress site = TAddress.getREDao(this).queryForId(siteID);

        // An ID with no stored row also leaves the form blank.
        if(site == null){
            return;
        }

        mDescriptionEditText.setText(site.getAddressDescription());
        mSiteReferenceEditText.setText(site.getReference());
        mAddressLineOneEditText.setText(site.getLine1());
        mAddressLineTwoEditText.setText(site.getLine2());
        mAddressLineThreeEditText.setText(site.getLine3());
        mTownEditText.setText(site.getTown());
        mPostcodeEditText.setText(site.getPostcode());
        mCountyEditText.setText(site.getCounty());

        mMainSiteCheckBox.setChecked(site.isMainAddress());
        mInvoiceAddressCheckBox.setChecked(site.isInvoiceAddress());

    }

    /**
     * Reads the form, updates the company's other addresses, saves the site and finishes the
     * activity.
     */
    public void done(){

        String description = mDescriptionEditText.getText().toString();
        String siteReference = mSiteReferenceEditText.getText().toString();
        String addressLineOne = mAddressLineOneEditText.getText().toString();
        String addressLineTwo = mAddressLineTwoEditText.getText().toString();
        String addressLineThree = mAddressLineThreeEditText.getText().toString();
        String town = mTownEditText.getText().toString();
        String postcode = mPostcodeEditText.getText().toString();
        String county = mCountyEditText.getText().toString();

        boolean isMain = mMainSiteCheckBox.isChecked();
        boolean isInvoice = mInvoiceAddressCheckBox.isChecked();

        RuntimeExceptionDao<TAddress, Integer> addressDao = TAddress.getREDao(this);

        // Read from the intent again rather than kept in a field; -1 marks a new site.
        int siteID = getIntent().getIntExtra("SITE_ID", -1);

        TAddress site = addressDao.queryForId(siteID);

        if(site == null){
            site = new TAddress();
        }

        List<TAddress> otherPrimaryAddress = new ArrayList<TAddress>();
        // Matches addresses linked to this company by the same ForeignID and "[Company]"
        // ForeignTable values that a new site receives further down.
        Where<TAddress, Integer> w = addressDao.queryBuilder().where();
        try {
            w.eq("ForeignID", company.getServerID());
            w.and();
            w.eq("ForeignTable", "[Company]");
            otherPrimaryAddress.addAll(w.query());
        } catch (SQLException e) {
            // On a query failure the list stays empty, so the else branch below marks this site as
            // main.
            e.printStackTrace();
        }

        // Each matching address loses its main flag when this site is main and its invoice flag
        // when this site is invoice, so the saved site takes over those roles; every row is still
        // updated, which also refreshes its base fields.
        if(!Util.isNullOrEmpty(otherPrimaryAddress)){
            for(TAddress a : otherPrimaryAddress){
                if(isMain){
                    a.setMainAddress(false);
                }
                if(isInvoice){
                    a.setInvoiceAddress(false);
                }

                a.updateTBaseFields(this);
                addressDao.update(a);
            }
        }
        else{
            // A company with no linked addresses gets this site as its main address, whatever the
            // checkbox says.
            isMain = true;
        }

        //single line form: line1, line2, line3, town, county, postcode
        String addressOneLine = String.format("%s%s%s%s%s%s",
                Util.isNullOrEmpty(addressLineOne) ? "" : addressLineOne + ", ",
                Util.isNullOrEmpty(addressLineTwo) ? "" : addressLineTwo + ", ",
                Util.isNullOrEmpty(addressLineThree) ? "" : addressLineThree + ", ",
                Util.isNullOrEmpty(town) ? "" : town + ", ",
                Util.isNullOrEmpty(county) ? "" : county + ", ",
                Util.isNullOrEmpty(postcode) ? "" : postcode);

        // Same order as the one-line form, but parts are joined by a newline followed by a space.
        String addressMultiLine = String.format("%s%s%s%s%s%s",
                Util.isNullOrEmpty(addressLineOne) ? "" : addressLineOne + "\n ",
                Util.isNullOrEmpty(addressLineTwo) ? "" : addressLineTwo + "\n ",
                Util.isNullOrEmpty(addressLineThree) ? "" : addressLineThree + "\n ",
                Util.isNullOrEmpty(town) ? "" : town + "\n ",
                Util.isNullOrEmpty(county) ? "" : county + "\n ",
                Util.isNullOrEmpty(postcode) ? "" : postcode);

        //remove trailing comma and space if neccessary
        addressOneLine = addressOneLine.endsWith(", ") ? addressOneLine.substring(0, addressOneLine.length() - 2) : addressOneLine;
        // Trims the separator left by the last non-empty part; for example, line one "1 High St",
        // town "Leeds" and an empty postcode give "1 High St, Leeds" and "1 High St\n Leeds".
        addressMultiLine = addressMultiLine.endsWith("\n ") ? addressMultiLine.substring(0, addressMultiLine.length() - 2) : addressMultiLine;

        // Typed text is stored as it is, and any null value becomes an empty string.
        site.setAddressDescription(description != null ? description : "");
        site.setReference(siteReference != null ? siteReference : "");
        site.setLine1(addressLineOne != null ? addressLineOne : "");
        site.setLine2(addressLineTwo != null ? addressLineTwo : "");
        site.setLine3(addressLineThree != null ? addressLineThree : "");
        site.setTown(town != null ? town : "");
        site.setPostcode(postcode != null ? postcode : "");
        site.setCounty(county != null ? county : "");
        site.setAddressOneLine(addressOneLine);
        site.setAddressMultiLine(addressMultiLine);
        site.setMainAddress(isMain);
        site.setInvoiceAddress(isInvoice);

        // A new site gets its base fields and a server ID from ClikJobsUtil.getNextServerID before
        // its first save; an existing one only has its base fields updated.
        if(siteID == -1){
            site.createTBaseFields(this);
        
            //Update the TBase ID.
            site.setServerID(ClikJobsUtil.getNextServerID(this, TAddress.CLIK_OBJECT_NAME, TAddress.class));
        } else {
            site.updateTBaseFields(this);
        }

        // Inserts a new site or updates an existing one by its row ID.
        addressDao.createOrUpdate(site);
        
        // Only a new site is linked to the company; an edited site keeps its current link.
        if(siteID == -1){

            // The company is fetched again by companyID, and its server ID, read after
            // createTBaseFields, becomes the site's ForeignID.
            TCompany c = TCompany.getREDao(this).queryForId(companyID);

            c.createTBaseFields(this);

            site.setForeignTable("[Company]");
            site.setForeignID(c.getServerID());

            // Second write that stores the link on the row just created.
            addressDao.update(site);
        }

        // Closes the screen and returns to the caller.
        finish();


    }
}
