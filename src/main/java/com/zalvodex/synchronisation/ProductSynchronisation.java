/*
 * Brings the local product data in line with the server on a background thread, then reports the
 * outcome through a Handler (1 when finished, -1 when a stop request ends a step early) and the
 * shared Config.Boolean.PRODUCTS_SYNC_SUCCESS flag. run() first deletes the products the server
 * reports as removed, then, only for users with the materials privilege, pulls the changed
 * products and the allocations and categories for the products now stored locally. Each download
 * step posts to an endpoint, reads back a JSON array of Base64 strings that each decode to one
 * model's JSON, drops repeats, and saves each batch through SaveFactory. The remaining public
 * methods sync by SyncGUID batches for other callers.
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
import com.zalvodex.models.TBase;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TProduct;
import com.zalvodex.models.TProductAllocation;
import com.zalvodex.models.TProductCategory;
import com.zalvodex.util.Config;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProductSynchronisation extends SynchronisationBase implements Runnable {

    public static final String TAG = "ProductSynchronisation";


    /**
     * A null Handler is replaced with one built by the no-argument constructor, which binds to the
     * calling thread's Looper, so a caller passing null must construct this object on a thread
     * that has one.
     */
    public ProductSynchronisation(Context context, Handler h, HashMap<String, Integer> objMap) {
        this.context = context;
        this.finishHandler = h != null ? h : new Handler();
        this.objectsMap = objMap;
    }

    @Override
    public void run() {

        // Deletions are applied before the privilege check, so products the server removed are
        // cleared from the device even for users who may not sync products.
        getDeletedProducts();

        // Without the privilege the sync counts as successful and finishes at once, so a caller
        // waiting on the flag or the message is not held up.
        if (!PermissionUtils.hasPriv(context, "ClikJobsCanAddMaterials")) {
            // user does not have permission, don't sync products
            Config.Boolean.PRODUCTS_SYNC_SUCCESS = true;
            if (!Config.Boolean.AUTO_SYNC_MODE) {
                finishHandler.sendEmptyMessage(1);
            }
            return;
        } else {

            // The contact sync must run before the local read below, so the product IDs and
            // category IDs gathered here include the products just downloaded.
            syncProductForContactSync();
            ArrayList<TProduct> localLinks = TProduct.getProduct(context, TProduct.class);
            ArrayList<String> newProductsID = new ArrayList<String>();
            ArrayList<String> prodCatID = new ArrayList<String>();

            // Both lists keep one entry per local product, in the same order; a category ID used
            // by several products appears once per product and is repeated in prodCatID.
            for (TProduct tProduct : localLinks) {
                newProductsID.add(String.valueOf(tProduct.getServerID()));
                prodCatID.add(String.valueOf(tProduct.getProductCategoryID()));
            }

            // Allocations are fetched by product server ID and categories by the category IDs the
            // products point to, so both depend on the product table as it stands after the
            // contact sync.
            syncProductAllocationsByID(newProductsID);
            syncProductCategoryByID(prodCatID);
            // On a stop request the sub-step has already sent -1, so returning here skips setting
            // the success flag and sending the finish message 1.
            if (isStopRequested())
                return;
        }
        // When the product steps end without a stop request, the flag is set here whether or not
        // each save reported success.
        Config.Boolean.PRODUCTS_SYNC_SUCCESS = true;
        if (!Config.Boolean.AUTO_SYNC_MODE) {
            finishHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Asks /getRemovedObjects for the server IDs of product objects removed for the current
     * contact and deletes each matching local row; a failed request leaves the response empty and
     * the method does nothing.
     */
    private void getDeletedProducts() {
        String response = "";
        ArrayList<ContentValues> parameters = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();

        values.put("Object", TProduct.CLIK_OBJECT_NAME);
        values.put("ContactID", String.valueOf(CurrentUser.getUserContactID(context)));
        parameters.add(values);

        try {
            // The log row is written only after PostRequest returns, so a request that throws
            // leaves no TLog entry.
            TLog serviceLog = new TLog();
            serviceLog.setLogType("getDeletedProducts");
            serviceLog.setTimeStamp(new Date().toString());
            response = HttpWrapper.PostRequest(context, "/getRemovedObjects", parameters);
            serviceLog.createTBaseFields(context);
            TLog.getREDao(context).create(serviceLog);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Util.isNullOrEmpty(response))
            return;

        if (Util.isNullOrEmpty(response) || response.equals("[]"))
            return;

        // The response is read as a JSON array of strings, for example ["12","40"], and each entry
        // is one product server ID.
        String[] deletedProducts = gson.fromJson(response, String[].class);

        for (String serverID : deletedProducts) {
            // Integer.valueOf needs a plain decimal integer string; any other entry throws
            // NumberFormatException out of this method.
            Integer prodServerID = Integer.valueOf(serverID);
            deleteProduct(prodServerID, context);
        }
    }


    /**
     * Downloads the products changed for the user's contact since the last local sync, writes them
     * in one save call and sets PRODUCTS_SYNC_SUCCESS when the product table holds as many rows as
     * distinct SyncGUIDs arrived.
     */
    public void syncProductForContactSync() {
        String response = "";
        ArrayList<ContentValues> parameters = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();

        // Checked before any request, so a stop sends -1 to the finish handler and leaves the
        // product table untouched.
        if (isStopRequested()) {
            finishHandler.sendEmptyMessage(-1);
            return;
        }
        values.put("ContactID", String.valueOf(new Preferences().getInt(context, "USER_CONTACT_ID")));
        // LastSync limits the server's answer to changes since the locally stored sync time, so an
        // unchanged catalogue yields "[]" and an early return.
        values.put("LastSync", new LastSyncTimeManager().GetLocalLastSyncDate(context));
        parameters.add(values);
        try {
            TLog serviceLog = new TLog();
            serviceLog.setLogType("syncProductForContactSync");
            serviceLog.setTimeStamp(new Date().toString());
            response = HttpWrapper.PostRequest(context, "/getProductsFromContactSync", parameters);
            serviceLog.createTBaseFields(context);
            TLog.getREDao(context).create(serviceLog);
        } catch (Exception e) {
            // A failed request ends the method silently; no message is sent and the success flag
            // is not touched.
            return;
        }

        // The server's literal "error" reply is treated as an answer with nothing to save.
        if (response.equals("error"))
            return;

        if (Util.isNullOrEmpty(response))
            return;

        if (Util.isNullOrEmpty(response) || response.equals("[]"))
            return;

        String[] list = gson.fromJson(response, String[].class);

        if (Util.isNullOrEmpty(list))
            return;
        Log.e(TAG, "PRODUCT LIST SIZE IS: " + list.length);

        DatabaseSingleton.getHelper(context).getGenericREDao(TProduct.class);
        ArrayList<String> synchedList = new ArrayList<String>();
        ArrayList<TBase> products = new ArrayList<TBase>();
        for (int i = 0; i < list.length; i++) {
            String prodResponse = list[i];
            String decodedJson;
            try {
                // An entry that is not valid Base64 is skipped and the others are still saved.
                decodedJson = new String(Base64.decode(prodResponse, Base64.DEFAULT));
            } catch (Exception e) {
                continue;
            }

            TProduct product = gson.fromJson(decodedJson, TProduct.class);

            if (Util.isNullOrEmpty(product))
                continue;

            // The first product seen for a SyncGUID wins; later copies in the same response are
            // dropped, and every kept product is stamped with this device's CLIENT_DB_GUID as its
            // originator.
            if (!synchedList.contains(product.getSyncGUID())) {
                synchedList.add(product.getSyncGUID());
                product.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                products.add(product);

            }
        }

        // One save call writes the whole response; a failed save is only logged and the count
        // check below still runs.
        if (!SaveFactory.getFactory().save(context, products.toArray(new TProduct[0])))
            Log.e(TAG, "PRODUCTS DID NOT SAVE SUCCESSFULLY!");
        products.clear();
        long count = 0;
        try {
            count = TProduct.getCount(context);
            Log.e("COUNT", "I'm Expecting..." + synchedList.size());
            Log.e("Count", "I've found..." + count);
        } catch (SQLException e) {

        }
        // Success means the table count equals the distinct SyncGUIDs in this response: 3 products
        // received and 3 rows stored sets the flag, while 3 received with 5 rows stored does not.
        // A failed count query leaves count at 0, which matches only an empty list.
        if (synchedList.size() == count)
            Config.Boolean.PRODUCTS_SYNC_SUCCESS = true;

    }

    /**
     * Fetches products by SyncGUID in batches from /exportObjectByGUID, saving and checking each
     * batch on its own.
     */
    public void syncProducts(String[] syncGuids) {
        String response = "";
        ArrayList<ContentValues> parameters = new ArrayList<ContentValues>();
        ContentValues values = new ContentValues();

        // The GUIDs are regrouped into one request string per batch, sized by the configured sync
        // batch size, so the loop runs once per batch rather than once per GUID.
        syncGuids = Util.createPipeSepGUIDArray(syncGuids, Util.getSyncBatchSize(context));

        for (String sync : syncGuids) {

            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }
            // The same ContentValues is reused; put replaces the previous batch's Object and
            // SyncGUID, so each request carries only the current batch.
            values.put("Object", TProduct.CLIK_OBJECT_NAME);
            values.put("SyncGUID", sync);
            parameters.clear();
            parameters.add(values);

            try {
                response = HttpWrapper.PostRequest(context, "/exportObjectByGUID", parameters);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            if (response.equals("error"))
                continue;

            if (Util.isNullOrEmpty(response))
                continue;

            if (Util.isNullOrEmpty(response) || response.equals("[]"))
                continue;

            String[] list = gson.fromJson(response, String[].class);

            if (Util.isNullOrEmpty(list))
                continue;
            Log.e(TAG, "PRODUCT LIST SIZE IS: " + list.length);

            DatabaseSingleton.getHelper(context).getGenericREDao(TProduct.class);
            // The repeat check and the count comparison start fresh for each batch, so the flag is
            // judged on the last batch that got this far.
            ArrayList<String> synchedList = new ArrayList<String>();
            ArrayList<TBase> products = new ArrayList<TBase>();
            for (int i = 0; i < list.length; i++) {
                String prodResponse = list[i];
                String decodedJson;
                try {
                    decodedJson = new String(Base64.decode(prodResponse, Base64.DEFAULT));
                } catch (Exception e) {
                    continue;
                }

                TProduct product = gson.fromJson(decodedJson, TProduct.class);

                if (Util.isNullOrEmpty(product))
                    continue;

                if (!synchedList.contains(product.getSyncGUID())) {
                    synchedList.add(product.getSyncGUID());
                    product.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                    products.add(product);
                }
            }

            if (!SaveFactory.getFactory().save(context, products.toArray(new TProduct[0])))
                Log.e(TAG, "PRODUCTS DID NOT SAVE SUCCESSFULLY!");
            products.clear();
            long count = 0;
            try {
                count = TProduct.getCount(context);
                Log.e("COUNT", "I'm Expecting..." + synchedList.size());
                Log.e("Count", "I've found..." + count);
            } catch (SQLException e) {

            }
            if (synchedList.size() == count)
                Config.Boolean.PRODUCTS_SYNC_SUCCESS = true;
        }

        // With no GUIDs there is nothing to fetch, so the sync counts as successful.
        if (syncGuids.length == 0)
            Config.Boolean.PRODUCTS_SYNC_SUCCESS = true;
    }

    /**
     * Fetches product allocations by SyncGUID batches through the base class download helper and
     * saves each batch; it sets no success flag.
     */
    public void productAllocation(String[] synkGuids) {
        // Declared outside the batch loop, so an allocation whose SyncGUID appeared in an earlier
        // batch is not saved again.
        ArrayList<String> synchedList = new ArrayList<String>();
        synkGuids = Util.createPipeSepGUIDArray(synkGuids, Util.getSyncBatchSize(context));
        DatabaseSingleton.getHelper(context).getGenericREDao(TProductAllocation.class);

        for (String sync : synkGuids) {

            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            String[] allocArray = downloadDataFromGuids("Clik.Data.TProductAllocation", sync);
            if (!Util.isNullOrEmpty(allocArray)) {

                Log.e(TAG, "PRODUCT ALLOCATION LIST SIZE IS: " + allocArray.length);
                ArrayList<TBase> allocations = new ArrayList<TBase>();

                for (int i = 0; i < allocArray.length; i++) {
                    String alloc = allocArray[i];
                    String decodedJson;
                    try {
                        decodedJson = new String(Base64.decode(alloc, Base64.DEFAULT));
                    } catch (Exception e) {
                        continue;
                    }
                    TProductAllocation productAllocation = gson.fromJson(decodedJson, TProductAllocation.class);

                    if (!synchedList.contains(productAllocation.getSyncGUID())) {
                        synchedList.add(productAllocation.getSyncGUID());
                        productAllocation.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                        allocations.add(productAllocation);

                    }
                }

                if (!SaveFactory.getFactory().save(context, allocations.toArray(new TProductAllocation[0])))
                    Log.e(TAG, "PRODUCT ALLOCATION DID NOT SAVE SUCCESSFULLY!");
                allocations.clear();
            }
        }
    }

    /**
     * Fetches the allocations of the given product server IDs, batch by batch, and saves each
     * batch's new allocations.
     */
    public void syncProductAllocationsByID(ArrayList<String> guids) {

        // Repeats are detected by allocation server ID across all batches, and allocationList is
        // cleared after each save so a batch writes only its own rows.
        ArrayList<Integer> synchedList = new ArrayList<Integer>();
        ArrayList<TBase> allocationList = new ArrayList<TBase>();
        String[] guidsArray = guids.toArray(new String[0]);
        guidsArray = Util.createPipeSepGUIDArray(guidsArray, Util.getSyncBatchSize(context));

        for (String sync : guidsArray) {

            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            String[] list = downloadDataFromIds("Clik.Data.TProductAllocation", sync);
            if (!Util.isNullOrEmpty(list)) {

                Log.e(TAG, "ALLOCATION LIST SIZE IS: " + list.length);
                for (int i = 0; i < list.length; i++) {
                    String prodResponse = list[i];
                    String decodedJson;
                    try {
                        decodedJson = new String(Base64.decode(prodResponse, Base64.DEFAULT));
                    } catch (Exception e) {
                        continue;
                    }
                    TProductAllocation allocation = gson.fromJson(decodedJson, TProductAllocation.class);
                    // The originator stamp is set before the repeat check, so it applies to every
                    // decoded allocation, including dropped copies.
                    allocation.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

                    if (!synchedList.contains(allocation.getServerID())) {
                        synchedList.add(allocation.getServerID());
                        allocationList.add(allocation);  //Add the allocation to the list to be saved
                    }
                }

                if (!SaveFactory.getFactory().save(context, allocationList.toArray(new TProductAllocation[0])))
                    Log.e(TAG, "ALLOCATION DID NOT SAVE SUCCESSFULLY!");
                allocationList.clear();
            }
        }
    }

    /**
     * Fetches product categories by server ID in batches and saves those not yet seen in an
     * earlier batch.
     */
    public void syncProductCategoryByID(ArrayList<String> guids) {
        ArrayList<Integer> synchedList = new ArrayList<Integer>();
        ArrayList<TBase> catList = new ArrayList<TBase>();
        // Repeated category IDs in the input stay in the request strings; only downloaded
        // categories are filtered for repeats.
        String[] guidsArray = guids.toArray(new String[0]);
        guidsArray = Util.createPipeSepGUIDArray(guidsArray, Util.getSyncBatchSize(context));

        for (String sync : guidsArray) {

            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }
            String[] list = downloadDataFromIds(TProductCategory.CLIK_OBJECT_NAME, sync);
            if (!Util.isNullOrEmpty(list)) {

                Log.e(TAG, "ALLOCATION LIST SIZE IS: " + list.length);
                for (int i = 0; i < list.length; i++) {
                    String prodResponse = list[i];
                    String decodedJson;
                    try {
                        decodedJson = new String(Base64.decode(prodResponse, Base64.DEFAULT));
                    } catch (Exception e) {
                        continue;
                    }
                    TProductCategory category = gson.fromJson(decodedJson, TProductCategory.class);
                    category.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

                    if (!synchedList.contains(category.getServerID())) {
                        synchedList.add(category.getServerID());
                        catList.add(category);  //Add the category to the list to be saved
                    }
                }

                if (!SaveFactory.getFactory().save(context, catList.toArray(new TProductCategory[0])))
                    Log.e(TAG, "ALLOCATION DID NOT SAVE SUCCESSFULLY!");
                catList.clear();
            }
        }
    }


    /**
     * Fetches product categories by SyncGUID batches and sets PRODUCTS_SYNC_SUCCESS when the
     * category table count matches the distinct categories received.
     */
    public void syncProductCategories(String[] synkGuids) {
        String response = "";
        ArrayList<ContentValues> parameters = new ArrayList<ContentValues>();
        // Unlike in syncProducts, this list lives across batches, so the count it is compared with
        // grows with every batch: after two batches of 4 and 6 new categories the flag needs 10
        // rows.
        ArrayList<Integer> synchedList = new ArrayList<Integer>();
        synkGuids = Util.createPipeSepGUIDArray(synkGuids, Util.getSyncBatchSize(context));

        for (String sync : synkGuids) {

            if (isStopRequested()) {
                finishHandler.sendEmptyMessage(-1);
                return;
            }

            // Each batch gets its own ContentValues, and the parameters list holds only the
            // current batch's.
            ContentValues values = new ContentValues();
            values.put("Object", TProductCategory.CLIK_OBJECT_NAME);
            values.put("SyncGUID", sync);
            parameters.clear();
            parameters.add(values);

            try {
                TLog serviceLog = new TLog();
                serviceLog.setLogType("syncProductCategories");
                serviceLog.setTimeStamp(new Date().toString());
                response = HttpWrapper.PostRequest(context, "/exportObjectByGUID", parameters);
                serviceLog.createTBaseFields(context);
                TLog.getREDao(context).create(serviceLog);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            if (response.equals("error"))
                continue;

            if (Util.isNullOrEmpty(response))
                continue;

            if (Util.isNullOrEmpty(response) || response.equals("[]"))
                continue;

            String[] list = gson.fromJson(response, String[].class);

            if (Util.isNullOrEmpty(list))
                continue;
            Log.e(TAG, "PRODUCT CATEGORY LIST SIZE IS: " + list.length);

            DatabaseSingleton.getHelper(context).getGenericREDao(TProductCategory.class);
            ArrayList<TBase> prodCat = new ArrayList<TBase>();

            for (int i = 0; i < list.length; i++) {
                String prodResponse = list[i];
                String decodedJson;
                try {
                    decodedJson = new String(Base64.decode(prodResponse, Base64.DEFAULT));
                } catch (Exception e) {
                    continue;
                }
                TProductCategory category = gson.fromJson(decodedJson, TProductCategory.class);

                if (Util.isNullOrEmpty(category))
                    continue;

                // Categories are told apart by server ID here, not SyncGUID, so two records
                // sharing a server ID keep only the first.
                if (!synchedList.contains(category.getServerID())) {
                    synchedList.add(category.getServerID());
                    category.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                    prodCat.add(category);
                }
            }

            if (!SaveFactory.getFactory().save(context, prodCat.toArray(new TProductCategory[0])))
                Log.e(TAG, "PRODUCT CATEGORY DID NOT SAVE SUCCESSFULLY!");
            prodCat.clear();
            long count = 0;
            try {
                count = TProductCategory.getCount(context);
                Log.e("Count", "I've found..." + count);
            } catch (SQLException e) {

            }
            if (synchedList.size() == count)
                Config.Boolean.PRODUCTS_SYNC_SUCCESS = true;
        }
        // No GUIDs means nothing to sync, which counts as success.
        if (synkGuids.length == 0)
            Config.Boolean.PRODUCTS_SYNC_SUCCESS = true;
    }

    /**
     * Deletes the local product with this server ID; an ID with no local row is ignored.
     */
    private void deleteProduct(Integer serverID, Context context) {
        final RuntimeExceptionDao<TProduct, Integer> productDao = DatabaseSingleton.getHelper(context).getGenericREDao(TProduct.class);
        TProduct product = TProduct.getProductByServerID(context, serverID, false);

        if (product != null)
            productDao.delete(product);
    }

}
