package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TLog;
import com.zalvodex.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Shared state for the per-entity sync runnables: context, finish handler, Gson and objectsMap,
 * which holds counts keyed by object name.
 */
public class SynchronisationBase<T> {
    protected boolean primary;
    protected boolean alive;
    protected boolean stopRequested;
    protected boolean firstTime;
    protected Handler finishHandler;
    protected Context context;
    protected int batchSize;
    protected Gson gson;

    protected HashMap<String, Integer> objectsMap;


    /**
     * Shared by all download methods and cleared at the start of each. Overlapping calls on one
     * instance would mix their parameters.
     */
    ArrayList<ContentValues> nvps = new ArrayList<ContentValues>();


    /**
     * Subclass constructors call no super constructor explicitly, so this one always runs first
     * and sets gson and alive for them.
     */
    public SynchronisationBase() {
        this.setAlive(true);
        gson = Util.getInitialisedGson();
    }

    public HashMap<String, Integer> getObjectsMap() {
        return objectsMap;
    }

    public void setObjectsMap(HashMap<String, Integer> objectsMap) {
        this.objectsMap = objectsMap;
    }

    public boolean isAlive() {
        return this.alive;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public boolean isStopRequested() {
        return this.stopRequested;
    }

    /**
     * Only sets flags. Subclasses check isStopRequested between batches, so a request already in
     * progress runs to completion.
     */
    public void stop() {
        this.stopRequested = true;
        this.setAlive(false);
    }

    /**
     * POST request to the server with arguement:
     * Object, SyncGUID
     *
     * @param objectName [Clik.Data.TJob, Clik.Data.TSage...]
     * @param itemGuids  [GUID1|GUID2]
     * @return JSON strings for each object
     */
    public String[] downloadDataFromGuids(String objectName, String itemGuids) {
        // The TLog row is stored only after PostRequest returns. If the request throws, nothing is
        // logged and an empty array is returned.
        String url = "/exportObjectByGUID";
        String json = "";
        String[] result;
        nvps.clear();
        ContentValues nvp1 = new ContentValues();
        ContentValues nvp2 = new ContentValues();
        nvp1.put("Object", objectName);
        nvp2.put("SyncGUID", itemGuids);
        nvps.add(nvp1);
        nvps.add(nvp2);

        try {
            TLog logDownloadDataFromGUIDS = new TLog();
            logDownloadDataFromGUIDS.setLogType("downloadDataFromGuids " + objectName);
            logDownloadDataFromGUIDS.setTimeStamp(new Date().toString());
            json = HttpWrapper.PostRequest(context, url, nvps);
            logDownloadDataFromGUIDS.createTBaseFields(context);
            TLog.getREDao(context).create(logDownloadDataFromGUIDS);
        } catch (Exception e) {
            e.printStackTrace();
            result = new String[]{};
            return result;
        }

        //If an error has been returned to json string
        if (json.equals("error") || Util.isNullOrEmpty(json)) {
            result = new String[]{};
            return result;
        }

        //If any other case
        result = new String[]{};
        if (!Util.isNullOrEmpty(json) && !json.equals("[]")) {
            // The reply is a JSON array of strings. Subclasses decode each string as base64 JSON.
            result = gson.fromJson(json, String[].class);
        }
        return result;
    }

    /**
     * POST request to the server for downloading the data from entity, using version guids
     * arguements are Object, VersionGuids
     *
     * @param objectName     [Clik.Data.TJob, Clik.Data.TSage...]
     * @param versionGuidStr [GUID1|GUID2] pipe separated
     * @return JSON array
     */
    public String[] downloadDataFromVersionGuids(String objectName, String versionGuidStr) {

        // Same flow as downloadDataFromGuids, but the GUIDs are sent under the VersionGUID key.
        String url = "/exportObjectByVersionGUID";
        String json = "";
        String[] result;
        nvps.clear();

        ContentValues nvp = new ContentValues();
        ContentValues nvp2 = new ContentValues();

        nvp.put("Object", objectName);
        nvp2.put("VersionGUID", versionGuidStr);

        nvps.add(nvp);
        nvps.add(nvp2);

        try {
            TLog log = new TLog();
            log.setLogType("downloadDataFromVersionGuids " + objectName);
            log.setTimeStamp(new Date().toString());
            json = HttpWrapper.PostRequest(context, url, nvps);
            log.createTBaseFields(context);
            TLog.getREDao(context).create(log);
            //post was successful
        } catch (Exception e) {
            e.printStackTrace();
            result = new String[]{};
            return result;
        }

        //If an error has been returned to json string
        if (json.equals("error") || Util.isNullOrEmpty(json)) {
            result = new String[]{};
            return result;
        }

        //If any other case
        result = new String[]{};
        if (!Util.isNullOrEmpty(json) && !json.equals("[]")) {
            result = gson.fromJson(json, String[].class);
        }
        return result;
    }

    /**
     * POST request to the server with arguments: Object, ID
     *
     * @param objectName [Clik.Data.TJob, Clik.Data.TSage...]
     * @param itemIds    [ID1|ID2] pipe separated
     * @return JSON array
     */
    public String[] downloadDataFromIds(String objectName, String itemIds) {
        // Same request flow, with identifiers sent under the ID key. Empty replies and "[]" give
        // an empty array.
        String url = "/exportObjectByID";
        String json = "";
        String[] result;
        nvps.clear();
        ContentValues nvp = new ContentValues();
        ContentValues nvp2 = new ContentValues();

        nvp.put("Object", objectName);
        nvp2.put("ID", itemIds);

        nvps.add(nvp);
        nvps.add(nvp2);

        try {
            TLog log = new TLog();
            log.setLogType("downloadDataFromIds " + objectName);
            log.setTimeStamp(new Date().toString());
            json = HttpWrapper.PostRequest(context, url, nvps);
            log.createTBaseFields(context);
            TLog.getREDao(context).create(log);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = new String[]{};
            return result;
        }


        if (Util.isNullOrEmpty(json) || json.equals("[]") || json.equals("error")) {
            result = new String[]{};
            return result;
        }

        //If any other case
        result = gson.fromJson(json, String[].class);
        return result;
    }

    /*
     * Gets the object count from the objects map for the given object name
     */
    public int getCountForType(String objectName) {
        // A type present in objectsMap returns its mapped count. An absent type falls through to
        // MAX_VALUE so that callers' "> 0" tests pass.
        if (objectsMap != null && objectsMap.containsKey(objectName)) {
            return objectsMap.get(objectName);
        }
        //This forces the entity classes to sync anyway
        return Integer.MAX_VALUE;
    }
}
