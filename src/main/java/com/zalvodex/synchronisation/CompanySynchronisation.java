/*
 * Pulls company, address, contact, contact item and contact link records from the server into the
 * local ORMLite database, and removes local data the server reports as removed. run() drives the
 * whole pass in a fixed order: deletions first, then addresses, companies, contacts, contact items
 * and contact links, then an optional catch-up pass for addresses and links changed since the last
 * sync. Every download path follows the same shape: a request returns a JSON array of Base64
 * strings, each string is decoded and parsed by gson, stamped with the CLIENT_DB_GUID preference
 * as originator, and saved through SaveFactory in chunks. The methods share the inherited context,
 * gson and finishHandler, and set the static Config.Boolean.COMPANIES_SYNC_SUCCESS flag.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TContact;
import com.zalvodex.models.TContactItem;
import com.zalvodex.models.TContactLink;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TLog;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.util.Config;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Runnable so the whole pass runs on whatever thread executes run(); finishHandler
 * receives -1 when a stop request cuts a batch loop short, and 1 when run() completes outside
 * auto-sync mode.
 */
public class CompanySynchronisation extends SynchronisationBase implements Runnable {

    public static final String TAG = "CompanySynchronisation";

    boolean allCompanies = false;
    boolean noDate = false;

    /**
     * A null finishHandler is replaced by new Handler(), which binds to the Looper of the
     * constructing thread, so that thread must have a Looper or the Android constructor throws.
     */
    public CompanySynchronisation(Context context, Handler finishHandler, HashMap<String, Integer> objectsMap){
        this.context = context;
        if(finishHandler == null) {
            this.finishHandler = new Handler();
        } else {
            this.finishHandler = finishHandler;
        }
        this.objectsMap = objectsMap;
    }

    /**
     * Goes through a list of GUIDs and downloads the corresponding objects
     * from the server
     *
     * @param listGUIDs The list of GUIDs whose objects will be downloaded
     */
    public void syncCompanies(String[] listGUIDs) {
        // Groups the GUIDs into pipe-separated strings using the configured sync batch size, and
        // each string becomes one server request, so the loop below runs once per batch rather
        // than once per record.
        String[] pipeArrayList = Util.createPipeSepGUIDArray(listGUIDs, Util.getSyncBatchSize(context));

        for (String pipeList : pipeArrayList) {
            //Check for stop request from handler
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            // downloadDataFromGuids hands back the server's answer as an array of Base64 strings,
            // one per company; a null or empty array skips the batch without saving anything.
            String[] companyListJson = downloadDataFromGuids(TCompany.CLIK_OBJECT_NAME, pipeList);

            if (!Util.isNullOrEmpty(companyListJson)) {
                Log.e(TAG, "COMPANY LIST SIZE IS: " + companyListJson.length);

                List<TBase> companyList = new ArrayList<TBase>();
                int count = 0;

                for (String comItem : companyListJson) {
                    //Decode string
                    String base64Data = "";
                    try{
                        // An entry that is not valid Base64 is dropped, but count is still
                        // increased so it keeps matching the position in companyListJson that the
                        // flush check below relies on.
                        base64Data = new String(Base64.decode(comItem, Base64.DEFAULT));
                    }catch (Exception ex){
                        count++;
                        continue;
                    }


                    TCompany company = gson.fromJson(base64Data, TCompany.class);

                    //Make sure that the originator DBGUID is set to the current database
                    Preferences prefs = new Preferences();
                    // Overwrites whatever originator the server sent with the local CLIENT_DB_GUID
                    // preference, so every saved company is marked as belonging to this device's
                    // database.
                    company.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));

                    //Add the item to the list
                    companyList.add(company);
                    count++;

                    //Check to save objects. Should save after a certain number of objects have been added to the list
                    //or if we've run out of objects to add
                    if (companyList.size() == 500 || count == companyListJson.length) {
                        if(!SaveFactory.getFactory().save(context, companyList.toArray(new TCompany[0]))){
                            Log.e(TAG, "COMPANY DID NOT SAVE SUCCESSFULLY!");
                        }
                        companyList.clear();
                    }
                }
            }
        }
    }


    /**
     * Fetches companies by numeric server ID through /exportObjectByID, batch by batch. When
     * isLastSync is true a LastSync value from LastSyncTimeManager is sent first in the parameter
     * list; with false it is left out, and the request carries only the object name and the
     * pipe-separated IDs. Server IDs already seen in this call are not saved twice, even across
     * batches.
     */
    public void syncCompaniesByID(String[] listID, boolean isLastSync) {
        // Declared outside the batch loop, so it collects every unique company server ID seen
        // across all batches of this call and is used both for de-duplication and for the final
        // count comparison.
        List<Integer> companyIDList = new ArrayList<Integer>();

        String[] pipeArrayList = Util.createPipeSepGenericArray(listID, Util.getSyncBatchSize(context));

        for (String pipeList : pipeArrayList) {

            //Check for stop request from handler
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            ArrayList<ContentValues> params = new ArrayList<ContentValues>();
            ContentValues valuesObject = new ContentValues();
            ContentValues valuesID = new ContentValues();
            ContentValues lastValue = new ContentValues();

            valuesObject.put("Object", TCompany.CLIK_OBJECT_NAME);
            valuesID.put("ID", pipeList);
            // Only the first company pass in run() passes true; the follow-up pass for companies
            // missing locally passes false.
            if (isLastSync) {
                LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
                lastValue.put("LastSync", (lastSyncTimeManager.GetLocalLastSyncDate(context)));
                params.add(lastValue);
            }
            params.add(valuesObject);
            params.add(valuesID);

            String response = "";
            try {
                // The log entry is built before the request but only written to the TLog table
                // after PostRequest returns, so a failed request leaves no log row and the batch
                // is skipped by the continue below.
                TLog log = new TLog();
                log.setLogType("syncCompaniesByID");
                log.setTimeStamp(new Date().toString());

                response = HttpWrapper.PostRequest(context, "/exportObjectByID", params);

                log.createTBaseFields(context);
                TLog.getREDao(context).create(log);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            // The literal string "error" from HttpWrapper is treated as a failed request and the
            // batch is skipped without touching the database.
            if (response.equals("error")) {
                continue;
            }

            if (!Util.isNullOrEmpty(response)) {
                if (Util.isNullOrEmpty(response) || response.equals("[]")) {
                    continue;
                }
                // The body is a JSON array of strings, each string being one Base64-encoded
                // company JSON object.
                String[] companyListJson = gson.fromJson(response, String[].class);

                if (Util.isNullOrEmpty(companyListJson)) {
                    continue;
                }
                Log.e(TAG, "COMPANY LIST SIZE IS: " + companyListJson.length);

                List<TBase> companyList = new ArrayList<TBase>();
                int count = 0;

                for (String comItem : companyListJson) {
                    //Decode string
                    String base64Data = "";
                    try{
                        base64Data = new String(Base64.decode(comItem, Base64.DEFAULT));
                    }catch (Exception ex){
                        count++;
                        continue;
                    }


                    TCompany company = gson.fromJson(base64Data, TCompany.class);

                    //Make sure that the originator DBGUID is set to the current database
                    Preferences prefs = new Preferences();
                    company.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));


                    //Add the item to the list
                    if (!companyIDList.contains(company.getServerID())) {
                        companyIDList.add(company.getServerID());
                        companyList.add(company);
                    }
                    count++;


                    //Check to save objects. Should save after a certain number of objects have been added to the list
                    //or if we've run out of objects to add
                    if (companyList.size() == 500 || count == companyListJson.length) {
                        if(!SaveFactory.getFactory().save(context, companyList.toArray(new TCompany[0]))){
                            Log.e(TAG, "COMPANY DID NOT SAVE SUCCESSFULLY!");
                        }
                        companyList.clear();
                    }
                }

                // A SQLException while counting is treated as zero rows, which then only matches
                // an ID list that is also empty.
                long _COMPANY_SQLiteCount = 0;
                //check Count of companies
                try {
                    _COMPANY_SQLiteCount = TCompany.getCount(context);
                    Log.e("Count", "I've found..." + _COMPANY_SQLiteCount);
                } catch (SQLException e) {
                    _COMPANY_SQLiteCount = 0;
                }

                //make sure we have downloaded all companies
                if (companyIDList.size() == _COMPANY_SQLiteCount) {
                    Config.Boolean.COMPANIES_SYNC_SUCCESS = true;
                }
            }
        }

        // With no IDs to request there are no batches, and the pass counts as successful straight
        // away.
        if(pipeArrayList.length == 0) {
            Config.Boolean.COMPANIES_SYNC_SUCCESS = true;
        }
    }

    /**
     * Same batched /exportObjectByID flow as syncCompaniesByID but for addresses and without a
     * LastSync parameter; the address count check feeds the same COMPANIES_SYNC_SUCCESS flag that
     * companies use.
     */
    public void syncAddressesByID(String[] listID) {

        // Lives across all batches, so an address returned by two batches is saved once and the
        // final comparison uses the total of unique address IDs.
        List<Integer> addressIDList = new ArrayList<Integer>();

        String[] pipeArrayList = Util.createPipeSepGenericArray(listID, Util.getSyncBatchSize(context));

        for (String pipeList : pipeArrayList) {

            //Check for stop request from handler
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            ArrayList<ContentValues> params = new ArrayList<ContentValues>();
            ContentValues valuesObject = new ContentValues();
            ContentValues valuesID = new ContentValues();

            valuesObject.put("Object", TAddress.CLIK_OBJECT_NAME);
            valuesID.put("ID", pipeList);
            params.add(valuesObject);
            params.add(valuesID);


            String response = "";
            try {
                TLog log = new TLog();
                log.setLogType("syncAddressesByID");
                log.setTimeStamp(new Date().toString());

                response = HttpWrapper.PostRequest(context, "/exportObjectByID", params);

                log.createTBaseFields(context);
                TLog.getREDao(context).create(log);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            if (response.equals("error")) {
                continue;
            }

            if (!Util.isNullOrEmpty(response)) {
                // An empty JSON array means the server had nothing for this batch, so decoding is
                // skipped.
                if (response.equals("[]")) {
                    continue;
                }
                String[] addressListJson = gson.fromJson(response, String[].class);

                if (Util.isNullOrEmpty(addressListJson)) {
                    continue;
                }

                Log.e(TAG, "ADDRESS LIST SIZE IS: " + addressListJson.length);

                List<TBase> addressList = new ArrayList<TBase>();
                int count = 0;

                for (String comItem : addressListJson) {
                    //Decode string
                    String base64Data = "";

                    try{
                        // Undecodable entries are counted and skipped, keeping count in step with
                        // the array length for the final flush.
                        base64Data = new String(Base64.decode(comItem, Base64.DEFAULT));
                    }catch(Exception ex){
                        count++;
                        continue;
                    }

                    TAddress address = gson.fromJson(base64Data, TAddress.class);

                    //Make sure that the originator DBGUID is set to the current database
                    Preferences prefs = new Preferences();
                    address.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));

                    //Add the item to the list

                    if (!addressIDList.contains(address.getServerID())) {
                        addressIDList.add(address.getServerID());
                        addressList.add(address);
                    }
                    count++;


                    //Check to save objects. Should save after a certain number of objects have been added to the list
                    //or if we've run out of objects to add

                    if (addressList.size() == 500 || count == addressListJson.length) {
                        if(!SaveFactory.getFactory().save(context, addressList.toArray(new TAddress[0]))){
                            Log.e(TAG, "ADDRESS DID NOT SAVE SUCCESSFULLY!");
                        }
                        addressList.clear();
                    }
                }

                long _TAddressLocal_SQLiteCount = 0;
                //check count of Address
                try {
                    _TAddressLocal_SQLiteCount = TAddress.getCount(context);
                    Log.e("Count", "I've found..." + _TAddressLocal_SQLiteCount);
                } catch (SQLException e) {
                    _TAddressLocal_SQLiteCount = 0;
                }

                //make sure we have downloaded all addresses
                if (addressIDList.size() == _TAddressLocal_SQLiteCount) {
                    Config.Boolean.COMPANIES_SYNC_SUCCESS = true;
                }
            }
        }

        // An empty ID list produces no batches and sets the success flag directly.
        if(pipeArrayList.length == 0) {
            Config.Boolean.COMPANIES_SYNC_SUCCESS = true;
        }
    }

    /**
     * Asks /getAddressesFromContactSync for the addresses tied to one contact ID in a single
     * request, with no batching and no stop check, and saves them with the same decode, stamp and
     * chunked-save steps as the batch methods.
     */
    public void syncAddressesByContactSync(int contactID) {

        ArrayList<ContentValues> params = new ArrayList<ContentValues>();
        ContentValues valuesObject = new ContentValues();
        ContentValues valuesID = new ContentValues();

        valuesObject.put("Object", TAddress.CLIK_OBJECT_NAME);
        valuesID.put("ContactID", String.valueOf(contactID));
        params.add(valuesObject);
        params.add(valuesID);

        // Local to this call, so de-duplication covers only this one response.
        List<Integer> addressIDList = new ArrayList<Integer>();

        String response = "";
        try {
            TLog log = new TLog();
            log.setLogType("syncAddressesByContactSync");
            log.setTimeStamp(new Date().toString());

            response = HttpWrapper.PostRequest(context, "/getAddressesFromContactSync", params);

            log.createTBaseFields(context);
            TLog.getREDao(context).create(log);
        } catch (Exception e) {
            // On an exception response keeps its initial empty string, which fails the emptiness
            // check below, so nothing is saved.
            e.printStackTrace();
        }

        // The "error" result ends the method before any parsing.
        if (response.equals("error")) {
            return;
        }

        if (!Util.isNullOrEmpty(response)) {
            if (response.equals("[]")) {
                return;
            }
            String[] addressListJson = gson.fromJson(response, String[].class);

            if (Util.isNullOrEmpty(addressListJson)) {
                return;
            }

            Log.e(TAG, "ADDRESS LIST SIZE IS: " + addressListJson.length);

            List<TBase> addressList = new ArrayList<TBase>();
            int count = 0;

            for (String comItem : addressListJson) {
                //Decode string
                String base64Data = "";

                try{
                    base64Data = new String(Base64.decode(comItem, Base64.DEFAULT));
                }catch(Exception ex){
                    count++;
                    continue;
                }

                TAddress address = gson.fromJson(base64Data, TAddress.class);

                //Make sure that the originator DBGUID is set to the current database
                Preferences prefs = new Preferences();
                address.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));

                //Add the item to the list

                if (!addressIDList.contains(address.getServerID())) {
                    addressIDList.add(address.getServerID());
                    addressList.add(address);
                }
                count++;


                //Check to save objects. Should save after a certain number of objects have been added to the list
                //or if we've run out of objects to add

                if (addressList.size() == 500 || count == addressListJson.length) {
                    if(!SaveFactory.getFactory().save(context, addressList.toArray(new TAddress[0]))){
                        Log.e(TAG, "ADDRESS DID NOT SAVE SUCCESSFULLY!");
                    }
                    addressList.clear();
                }
            }
        }
    }

    /**
     * GUID-based counterpart of syncAddressesByID: addresses are fetched through
     * downloadDataFromGuids in batches, with the same de-duplication across batches and the same
     * count check on the success flag.
     */
    public void syncAddresses(String[] listGUIDs) {

        List<Integer> addressIDList = new ArrayList<Integer>();

        String[] pipeArrayList = Util.createPipeSepGUIDArray(listGUIDs, Util.getSyncBatchSize(context));

        for (String pipeList : pipeArrayList) {

            //Check for stop request from handler
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            // Returns the batch as Base64 strings; null or empty means nothing is processed for
            // this batch.
            String[] addressListJson = downloadDataFromGuids(TAddress.CLIK_OBJECT_NAME, pipeList);

            if (!Util.isNullOrEmpty(addressListJson)) {
                Log.e(TAG, "ADDRESS LIST SIZE IS: " + addressListJson.length);

                List<TBase> addressList = new ArrayList<TBase>();
                int count = 0;

                for (String addressItem : addressListJson) {
                    //Decode string
                    String base64Data = "";

                    try{
                        base64Data = new String(Base64.decode(addressItem, Base64.DEFAULT));
                    }catch(Exception ex){
                        count++;
                        continue;
                    }

                    TAddress address = gson.fromJson(base64Data, TAddress.class);

                    //Make sure that the originator DBGUID is set to the current database
                    Preferences prefs = new Preferences();
                    address.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));

                    //Add the item to the list
                    if (!addressIDList.contains(address.getServerID())) {
                        addressIDList.add(address.getServerID());
                        addressList.add(address);
                    }
                    count++;

                    //Check to save objects. Should save after a certain number of objects have been added to the list
                    //or if we've run out of objects to add

                    if (addressList.size() == 500 || count == addressListJson.length) {
                        if(!SaveFactory.getFactory().save(context, addressList.toArray(new TAddress[0]))){
                            Log.e(TAG, "ADDRESS DID NOT SAVE SUCCESSFULLY!");
                        }
                        addressList.clear();
                    }
                }

                long _TAddressLocal_SQLiteCount = 0;
                //check Count of Address
                try {
                    _TAddressLocal_SQLiteCount = TAddress.getCount(context);
                    Log.e("Count", "I've found..." + _TAddressLocal_SQLiteCount);
                } catch (SQLException e) {
                    _TAddressLocal_SQLiteCount = 0;
                }
                //make sure we have downloaded all addresses
                if (addressIDList.size() == _TAddressLocal_SQLiteCount) {
                    Config.Boolean.COMPANIES_SYNC_SUCCESS = true;
                }
                if(pipeArrayList.length == 0) {
                    Config.Boolean.COMPANIES_SYNC_SUCCESS = true;
                }
            }
        }

    }

    /**
     * Downloads contacts by GUID in batches and, unlike the other download methods, saves each
     * contact as soon as it is parsed instead of collecting chunks of 500.
     */
    public void syncContacts(String[] listGUIDs) {
        String[] pipeArrayList = Util.createPipeSepGUIDArray(listGUIDs, Util.getSyncBatchSize(context));

        for (String pipeList : pipeArrayList) {
            //Check for stop request from handler
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            String[] contactListJson = downloadDataFromGuids(TContact.CLIK_OBJECT_NAME, pipeList);

            if (!Util.isNullOrEmpty(contactListJson)) {
                Log.e(TAG, "CONTACT LIST SIZE IS: " + contactListJson.length);

                List<TBase> contactList = new ArrayList<TBase>();

                for (String conItem : contactListJson) {
                    //Decode string
                    String base64Data = "";

                    // No counter is kept here because there is no end-of-array flush; an
                    // undecodable entry is simply skipped.
                    try{
                        base64Data = new String(Base64.decode(conItem, Base64.DEFAULT));
                    }catch(Exception ex){
                        continue;
                    }

                    TContact contact = gson.fromJson(base64Data, TContact.class);

                    //Aggressively set the DBGUID just to be safe
                    Preferences prefs = new Preferences();
                    contact.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));

                    //Add the item to the list
                    contactList.add(contact);

                    //Each contact is saved on its own
                    if(!SaveFactory.getFactory().save(context, new TContact[]{contact})){
                        Log.e(TAG, "CONTACT DID NOT SAVE SUCCESSFULLY!");
                    }
                    contactList.clear();
                }
            }
        }
    }

    /**
     * Downloads contact items for the given GUIDs in batches and saves them in chunks of 500 plus
     * a final flush at the last entry; no de-duplication is applied.
     */
    public void syncContactItems(String[] listGUIDs) {
        String[] pipeArrayList = Util.createPipeSepGUIDArray(listGUIDs, Util.getSyncBatchSize(context));

        for (String pipeList : pipeArrayList) {

            //Check for stop request from handler
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            String[] conItemListJSON = downloadDataFromGuids(TContactItem.CLIK_OBJECT_NAME, pipeList);

            if (!Util.isNullOrEmpty(conItemListJSON)) {
                Log.e(TAG, "CONTACT ITEM LIST SIZE IS: " + conItemListJSON.length);

                List<TBase> conItemList = new ArrayList<TBase>();
                int count = 0;

                // count includes undecodable entries so that reaching conItemListJSON.length still
                // marks the last position.
                for (String conItemJSON : conItemListJSON) {
                    //Decode string
                    String json = "";
                    try{
                        json = new String(Base64.decode(conItemJSON, Base64.DEFAULT));
                    }catch(Exception ex){
                        count++;
                        continue;
                    }


                    TContactItem contactItem = gson.fromJson(json, TContactItem.class);

                    Preferences prefs = new Preferences();
                    // Stamps the local database GUID on each item before it is queued for saving.
                    contactItem.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));
                    //Add the item to the list
                    conItemList.add(contactItem);
                    count++;

                    //Check to save objects. Should save after a certain number of objects have been added to the list
                    //or if we've run out of objects to add
                    if (conItemList.size() == 500 || count == conItemListJSON.length) {
                        if(!SaveFactory.getFactory().save(context, conItemList.toArray(new TContactItem[0]))){
                            Log.e(TAG, "CONTACT ITEM DID NOT SAVE SUCCESSFULLY!");
                        }
                        conItemList.clear();
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // Shared by the two address sections below, then cleared and reused by both company
        // sections.
        List<Integer> idList = new ArrayList<Integer>();

        boolean synCompanies = false, synAddresses = false, syncContacts = false;
        boolean syncContactItems = false, syncContactLinks = false;

        // Deletions are applied before any download in this pass.
        getDeletedCompanies();

        if (getCountForType(TAddress.CLIK_OBJECT_NAME) > 0) {
            synAddresses = true;
            // Collects each distinct location address ID from every stored job; for jobs pointing
            // at addresses 3, 3 and 8 the list becomes [3, 8].
            for (TJob job : TJob.getREDao(context)) {
                if (!idList.contains(job.getLocationAddressID())) {
                    idList.add(job.getLocationAddressID());
                }
            }

            // IDs are turned into strings because syncAddressesByID takes a String array.
            String[] locationArray = new String[idList.size()];
            for (int i = 0; i < locationArray.length; i++) {
                locationArray[i] = idList.get(i) + "";
            }

            syncAddressesByID(locationArray);
            // Also pulls the addresses linked to the user's own contact, read from the
            // USER_CONTACT_ID preference.
            syncAddressesByContactSync(new Preferences().getInt(context, "USER_CONTACT_ID"));
        }

        // Runs when planning or job records are reported, and does not set synAddresses, so on its
        // own it does not count as a section that ran.
        if (getCountForType(TEngineerPlanning.CLIK_OBJECT_NAME) > 0 || getCountForType(TJob.CLIK_OBJECT_NAME) > 0) {

            // idList still holds the IDs from the section above when it ran; the contains check
            // keeps the list free of repeats.
            for (TJob job : TJob.getREDao(context)) {
                if (!idList.contains(job.getLocationAddressID())) {
                    idList.add(job.getLocationAddressID());
                }
            }

            // Only addresses not already stored locally are requested: with job addresses [3, 8,
            // 12] and local server IDs [3, 8], only "12" is sent.
            List<Integer> localIDs = TAddress.getAllServerID(context, TAddress.class);
            List<Integer> remoteIDs = new ArrayList<Integer>();

            for (int id : idList) {
                if (!localIDs.contains(id)) {
                    remoteIDs.add(id);
                }
            }

            String[] locationArray = new String[remoteIDs.size()];
            for (int i = 0; i < locationArray.length; i++) {
                locationArray[i] = remoteIDs.get(i) + "";
            }

            syncAddressesByID(locationArray);
        }

        // Cleared so the company sections start from an empty ID list.
        idList.clear();

        if (getCountForType(TCompany.CLIK_OBJECT_NAME) > 0) {
            synCompanies = true;
            // Addresses whose foreign table is "[Company]" point at a company through their
            // foreign ID, so those IDs are gathered along with each job's location company ID.
            for (TAddress address : TAddress.getREDao(context)) {
                if (address.getForeignTable().equalsIgnoreCase("[Company]")) {
                    if (!idList.contains(address.getForeignID())) {
                        idList.add(address.getForeignID());
                    }
                }
            }

            for (TJob job : TJob.getREDao(context)) {
                if (!idList.contains(job.getLocationCompanyID())) {
                    idList.add(job.getLocationCompanyID());
                }
            }

            String[] locationArray = new String[idList.size()];
            for (int i = 0; i < locationArray.length; i++) {
                locationArray[i] = idList.get(i) + "";
            }

            // true sends the local last sync date so the server can limit the answer to that
            // window.
            syncCompaniesByID(locationArray, true);
        }

        // idList is not cleared after the company section above, so its IDs are carried into this
        // list before the local-presence filter runs.
        if (getCountForType(TEngineerPlanning.CLIK_OBJECT_NAME) > 0 || getCountForType(TJob.CLIK_OBJECT_NAME) > 0) {
            List<Integer> localIDs = TCompany.getAllServerID(context, TCompany.class);
            List<Integer> remoteIDs = new ArrayList<Integer>();

            for (TAddress address : TAddress.getREDao(context)) {
                if (address.getForeignTable().equalsIgnoreCase("[Company]")) {
                    if (!idList.contains(address.getForeignID())) {
                        idList.add(address.getForeignID());
                    }
                }
            }

            for (TJob job : TJob.getREDao(context)) {
                if (!idList.contains(job.getLocationCompanyID())) {
                    idList.add(job.getLocationCompanyID());
                }
            }

            // Keeps only company IDs that have no local row; for IDs [5, 9] with 5 stored locally
            // only "9" is requested, and without a LastSync limit.
            for (int id : idList) {
                if (!localIDs.contains(id)) {
                    remoteIDs.add(id);
                }
            }

            String[] locationArray = new String[remoteIDs.size()];
            for (int i = 0; i < locationArray.length; i++) {
                locationArray[i] = remoteIDs.get(i) + "";
            }
            syncCompaniesByID(locationArray, false);
        }

        if (getCountForType(TContact.CLIK_OBJECT_NAME) > 0) {
            syncContacts = true;
            // Util.getGuids builds the contact GUID list from the contact object name and DAO;
            // syncContacts then downloads them in batches.
            String[] listGUIDs = Util.getGuids(context, TContact.CLIK_OBJECT_NAME, TContact.getREDao(context));
            syncContacts(listGUIDs);
        }

        if (getCountForType(TContactItem.CLIK_OBJECT_NAME) > 0) {
            syncContactItems = true;
            // All local address sync GUIDs go out as one string; the server answers with the
            // contact item GUIDs to fetch.
            String addressGUIDs = TBase.getAllSyncGuidsAsString(context, TAddress.class);
            syncContactItemGuids(addressGUIDs, true);
        }

        if (getCountForType(TContactLink.CLIK_OBJECT_NAME) > 0) {
            syncContactLinks = true;
            // Same address GUID string, this time exchanged for contact link GUIDs.
            String addressGUIDs = TBase.getAllSyncGuidsAsString(context, TAddress.class);
            syncContactLinkGuids(addressGUIDs, true);
        }

        // The catch-up pass runs only when the flag is enabled and a last sync date exists;
        // matches("none") is a whole-string regex match, so only the exact value "none" skips it.
        if (Config.Boolean.USE_EXTRA_SYNC_CATCHER && !(new LastSyncTimeManager()).GetLocalLastSyncDate(context).matches("none")) {
            List<Integer> ids = new ArrayList<Integer>();
            List<TAddress> addresses = TBase.isDateModifiedAfterLastSyncDate(context, TAddress.class);
            List<String> guids = new ArrayList<String>();

            for (TAddress addy : addresses) {
                guids.add(addy.getSyncGUID());
            }
            if (guids.size() > 0) {
                // A batch size of Integer.MAX_VALUE puts every GUID into one pipe-separated
                // string, so index 0 holds the complete list.
                String[] syncGuids = Util.createPipeSepGenericArray(guids.toArray(new String[0]), Integer.MAX_VALUE);

                // false omits LastSync so links and items for recently changed addresses are
                // fetched regardless of date.
                syncContactLinkGuids(syncGuids[0], false);
                syncContactItemGuids(syncGuids[0], false);
            }
            addresses.clear();
            guids.clear();

            // Contact links changed since the last sync may reference contacts that do not exist
            // locally yet.
            List<TContactLink> contactLinks = TBase.isDateModifiedAfterLastSyncDate(context, TContactLink.class);
            List<Integer> localIDs = TContact.getAllServerID(context, TContact.class);

            for (TContactLink cl : contactLinks) {
                ids.add(cl.getContactID());

            }

            // Collects the contact IDs that are missing locally; links to contacts 7 and 9 with 7
            // already stored yield just "9".
            for (int id : ids) {
                if (!localIDs.contains(id)) {
                    guids.add(String.valueOf(id));
                }
            }

            if (guids.size() > 0) {
                String[] syncGuids = Util.createPipeSepGenericArray(guids.toArray(new String[0]), Integer.MAX_VALUE);
                // All missing contact IDs are sent in a single request.
                syncContactsByID(syncGuids[0]);
            }
            contactLinks.clear();
            localIDs.clear();
            guids.clear();
            ids.clear();
        }

        // None of the five sections reported anything to sync, so there was nothing to fail and
        // the pass counts as successful.
        if (!synCompanies && !synAddresses && !syncContacts && !syncContactItems && !syncContactLinks) {
            Config.Boolean.COMPANIES_SYNC_SUCCESS = true;
        }


        // In auto-sync mode no completion message is sent; otherwise 1 signals the pass has
        // finished.
        if (!Config.Boolean.AUTO_SYNC_MODE && (finishHandler != null)) {
            finishHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Exchanges a pipe-separated list of address sync GUIDs for the contact item GUIDs the server
     * holds for them, then downloads those items. isNew adds the local last sync date ahead of the
     * SyncGUID parameter.
     */
    private void syncContactItemGuids(String listGuids, boolean isNew) {
        ArrayList<ContentValues> params = new ArrayList<ContentValues>();
        ContentValues valuesObject = new ContentValues();
        ContentValues valuesLastSync = new ContentValues();

        valuesObject.put("SyncGUID", listGuids);

        String response = "";

        if (isNew) {
            LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
            valuesLastSync.put("LastSync", (lastSyncTimeManager.GetLocalLastSyncDate(context)));

            params.add(valuesLastSync);
        }

        params.add(valuesObject);

        try {
            TLog log = new TLog();
            log.setLogType("syncContactItemGuids");
            log.setTimeStamp(new Date().toString());

            response = HttpWrapper.PostRequest(context, "/getContactItemGUIDs", params);

            log.createTBaseFields(context);
            TLog.getREDao(context).create(log);
        } catch (Exception e) {
            // A failed request leaves response empty, so the check below skips the download.
            e.printStackTrace();
        }

        if (response.equals("error")) {
            return;
        }

        if (!Util.isNullOrEmpty(response)) {
            // The body is a plain JSON array of contact item GUIDs, handed on to syncContactItems,
            // which batches them again.
            String[] guids = gson.fromJson(response, String[].class);

            syncContactItems(guids);
        }
    }

    /**
     * Same exchange as syncContactItemGuids but against /getContactLinkGUIDs; the GUIDs it returns
     * are downloaded through syncContactLinks.
     */
    private void syncContactLinkGuids(String listGuids, boolean isNew) {
        ArrayList<ContentValues> params = new ArrayList<ContentValues>();
        ContentValues valuesObject = new ContentValues();
        ContentValues valuesLastSync = new ContentValues();

        valuesObject.put("SyncGUID", listGuids);
        String response = "";

        if (isNew) {
            LastSyncTimeManager lastSyncTimeManager = new LastSyncTimeManager();
            valuesLastSync.put("LastSync", (lastSyncTimeManager.GetLocalLastSyncDate(context)));
            params.add(valuesLastSync);
        }

        params.add(valuesObject);

        try {
            TLog log = new TLog();
            log.setLogType("syncContactLinkGuids");
            log.setTimeStamp(new Date().toString());

            response = HttpWrapper.PostRequest(context, "/getContactLinkGUIDs", params);

            log.createTBaseFields(context);
            TLog.getREDao(context).create(log);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response.equals("error")) {
            return;
        }

        if (!Util.isNullOrEmpty(response)) {
            // Parsed as a JSON array of contact link GUIDs, which syncContactLinks splits into
            // batches.
            String[] guids = gson.fromJson(response, String[].class);

            syncContactLinks(guids);
        }
    }

    /**
     * Requests contacts for a pipe-separated ID string in one /exportObjectByID call, without
     * batching or a stop check, and saves unique contacts in chunks of 500 plus a final flush.
     */
    public void syncContactsByID(String idList) {

        List<Integer> contactIDList = new ArrayList<Integer>();

        ArrayList<ContentValues> params = new ArrayList<ContentValues>();
        ContentValues valuesObject = new ContentValues();
        ContentValues valuesID = new ContentValues();

        valuesObject.put("Object", TContact.CLIK_OBJECT_NAME);
        valuesID.put("ID", idList);
        params.add(valuesObject);
        params.add(valuesID);

        String response = "";
        try {
            TLog log = new TLog();
            log.setLogType("syncContactsByID");
            log.setTimeStamp(new Date().toString());

            response = HttpWrapper.PostRequest(context, "/exportObjectByID", params);

            log.createTBaseFields(context);
            TLog.getREDao(context).create(log);
        } catch (Exception e) {
            // Unlike the address methods, an exception here ends the method straight away instead
            // of falling through with an empty response.
            e.printStackTrace();
            return;
        }

        if (Util.isNullOrEmpty(response)) {
            return;
        }

        if (!Util.isNullOrEmpty(response)) {
            if (response.equals("[]")) {
                return;
            }
            String[] contactListJson = gson.fromJson(response, String[].class);

            if (Util.isNullOrEmpty(contactListJson)) {
                return;
            }

            Log.e(TAG, "CONTACT LIST SIZE IS: " + contactListJson.length);

            List<TBase> contactBaseList = new ArrayList<TBase>();
            int count = 0;

            for (String conItem : contactListJson) {
                //Decode string
                String base64Data = "";

                try{
                    base64Data = new String(Base64.decode(conItem, Base64.DEFAULT));
                }catch(Exception ex){
                    count++;
                    continue;
                }

                TContact contact = gson.fromJson(base64Data, TContact.class);

                //Make sure that the originator DBGUID is set to the current database
                Preferences prefs = new Preferences();
                contact.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));


                //Add the item to the list
                if (!contactIDList.contains(contact.getServerID())) {
                    contactIDList.add(contact.getServerID());
                    contactBaseList.add(contact);
                }

                count++;

                //Check to save objects. Should save after a certain number of objects have been added to the list
                //or if we've run out of objects to add
                if (contactBaseList.size() == 500 || count == contactListJson.length) {
                    if(!SaveFactory.getFactory().save(context, contactBaseList.toArray(new TContact[0]))){
                        Log.e(TAG, "COMPANY DID NOT SAVE SUCCESSFULLY!");
                    }
                    contactBaseList.clear();
                }
            }
        }
    }

    /**
     * Downloads contact links for the given GUIDs in batches and saves them in chunks of 500 plus
     * a final flush at the last entry.
     */
    private void syncContactLinks(String[] listGUIDs) {
        int count;
        String[] pipeArrayList = Util.createPipeSepGUIDArray(listGUIDs, Util.getSyncBatchSize(context));

        for (String pipeList : pipeArrayList) {

            //Check for stop request from handler
            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            String[] contactLinkListJSON = downloadDataFromGuids(TContactLink.CLIK_OBJECT_NAME, pipeList);

            if (!Util.isNullOrEmpty(contactLinkListJSON)) {
                Log.e(TAG, "CONTACT LINK LIST SIZE IS: " + contactLinkListJSON.length);

                List<TBase> contactLinkList = new ArrayList<TBase>();
                // Reset for every batch so the last-entry comparison is against this batch's array
                // length only.
                count = 0;

                for (String conLinkJSON : contactLinkListJSON) {
                    //Decode string

                    String json = "";
                    try{
                        json = new String(Base64.decode(conLinkJSON, Base64.DEFAULT));
                    }catch (Exception ex){
                        count++;
                        continue;
                    }


                    TContactLink contactLink = gson.fromJson(json, TContactLink.class);

                    //Make sure that the originator DBGUID is set to the current database
                    Preferences prefs = new Preferences();
                    contactLink.setOriginatorDBGUID(prefs.getString(context, "CLIENT_DB_GUID"));

                    //Add the item to the list
                    contactLinkList.add(contactLink);
                    // Counted after queuing, so count equals contactLinkListJSON.length exactly
                    // when the final entry has been handled.
                    count++;

                    //Check to save objects. Should save after a certain number of objects have been added to the list
                    //or if we've run out of objects to add
                    if (contactLinkList.size() == 500 || count == contactLinkListJSON.length) {

                        if(!SaveFactory.getFactory().save(context, contactLinkList.toArray(new TContactLink[0]))){
                            Log.e(TAG, "CONTACT LINK DID NOT SAVE SUCCESSFULLY!");
                        }

                        contactLinkList.clear();
                    }
                }
            }
        }
    }

    /**
     * Asks /getRemovedObjects which address groupings are no longer assigned to the current user's
     * contact, and removes each one locally through deleteCompany.
     */
    private void getDeletedCompanies() {
        ArrayList<ContentValues> params = new ArrayList<ContentValues>();
        ContentValues valuesObject = new ContentValues();
        ContentValues valuesID = new ContentValues();

        valuesObject.put("Object", TAddress.CLIK_OBJECT_NAME);
        // The user contact ID comes from CurrentUser here, whereas run() reads USER_CONTACT_ID
        // from preferences for the contact address sync.
        valuesID.put("ContactID", String.valueOf(CurrentUser.getUserContactID(context)));
        params.add(valuesObject);
        params.add(valuesID);

        String response = "";
        try {
            TLog log = new TLog();
            log.setLogType("getDeletedCompanies");
            log.setTimeStamp(new Date().toString());

            response = HttpWrapper.PostRequest(context, "/getRemovedObjects", params);

            log.createTBaseFields(context);
            TLog.getREDao(context).create(log);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers both an empty answer and a failed request, since the catch above leaves response
        // as the empty string.
        if (Util.isNullOrEmpty(response)) {
            return;
        }

        if (!Util.isNullOrEmpty(response)) {
            if (response.equals("[]")) {
                return;
            }
            // Each entry must be a decimal integer; Integer.valueOf throws NumberFormatException
            // otherwise and nothing in this method catches it.
            String[] addressListJson = gson.fromJson(response, String[].class);

            for (String addID : addressListJson)
                deleteCompany(Integer.valueOf(addID), context);

        }


    }

    /**
     * Treats id as an address grouping: it finds the address for that grouping and, when no job
     * uses it and at most one company does, deletes its contacts, contact links, contact items,
     * unused equipment, the owning company and finally the address. The deletions are not wrapped
     * in a transaction.
     */
    private void deleteCompany(Integer id, Context context) {

        RuntimeExceptionDao<TContactItem, Integer> contactItemDao = DatabaseSingleton.getHelper(context).getGenericREDao(TContactItem.class);
        RuntimeExceptionDao<TContact, Integer> contactDao = DatabaseSingleton.getHelper(context).getGenericREDao(TContact.class);
        RuntimeExceptionDao<TContactLink, Integer> contactLinkDao = DatabaseSingleton.getHelper(context).getGenericREDao(TContactLink.class);
        RuntimeExceptionDao<TCompany, Integer> companyDao = DatabaseSingleton.getHelper(context).getGenericREDao(TCompany.class);
        RuntimeExceptionDao<TAddress, Integer> addressRuntimeExceptionDao = DatabaseSingleton.getHelper(context).getGenericREDao(TAddress.class);
        RuntimeExceptionDao<TEquipment, Integer> equipmentRuntimeExceptionDao = DatabaseSingleton.getHelper(context).getGenericREDao(TEquipment.class);
        RuntimeExceptionDao<TEquipmentLink, Integer> equipmentLinkRuntimeExceptionDao = DatabaseSingleton.getHelper(context).getGenericREDao(TEquipmentLink.class);

        // No address for this grouping means nothing is deleted.
        TAddress removeAddy = TAddress.getAddressByGrouping(context, id, false);

        if (removeAddy != null) {
            try {

                //Only remove the address when no job uses it and no other company shares it
                if ((TJob.getJobCountByAddress(context, id) == 0) && (TAddress.getCompanyCountByAddress(context, id) <= 1)) {
                    List<TContactLink> linksList = TContactLink.getLinksByAddressGrouping(context, id);
                    Integer contactID = 0;
                    // Each link's contact is looked up by server ID and deleted together with the
                    // link itself.
                    for (TContactLink cLink : linksList) {
                        contactID = cLink.getContactID();
                        contactDao.delete(TContact.getContactByServerID(context, contactID, false));
                        contactLinkDao.delete(cLink);


                    }

                    List<TContactItem> itemsList = TContactItem.getItemsByAddressGrouping(context, id);

                    for (TContactItem cItem : itemsList)
                        contactItemDao.delete(cItem);

                    List<TEquipment> removeList = TEquipment.getListByAddressGrouping(context, id);

                    // Equipment is removed as soon as any one of its links points at a foreign ID
                    // with no jobs, and that link goes with it; equipment without any links is
                    // removed outright.
                    for(TEquipment equipment : removeList) {
                        List<TEquipmentLink> equipmentLinkList = TEquipmentLink.getListByEquipmentID(context, equipment.getServerID());
                        for(TEquipmentLink equipmentLink : equipmentLinkList) {
                            if(TJob.getJobCountForEquipment(context, equipmentLink.getForeignID()) == 0) {
                                equipmentLinkRuntimeExceptionDao.delete(equipmentLink);
                                equipmentRuntimeExceptionDao.delete(equipment);
                            }
                        }
                        if(equipmentLinkList.size() == 0)
                            equipmentRuntimeExceptionDao.delete(equipment);
                    }

                    // The company row is deleted only when the address belongs to a company, using
                    // the address's foreign ID as the company server ID.
                    if ("[Company]".equalsIgnoreCase(removeAddy.getForeignTable()))
                        companyDao.delete(TCompany.getCompanyByServerID(context, removeAddy.getForeignID(), false));
                    addressRuntimeExceptionDao.delete(removeAddy);

                }


            } catch (SQLException ex) {
                ex.printStackTrace();
            }


        }


    }

}
