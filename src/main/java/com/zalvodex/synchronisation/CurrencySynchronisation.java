/*
 * Downloads currency records by GUID, replaces their local copies and then signals finishHandler.
 * run gets the GUID list, and syncCurrency batches it and decodes each Base64 JSON entry to a
 * TCurrency. For each record, any local row with the same server ID is deleted before the new one
 * is inserted. CURRENCY_SYNC_SUCCESS is set when the distinct SyncGUIDs received match the local
 * row count.
 */
package com.zalvodex.synchronisation;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TCurrency;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class CurrencySynchronisation extends SynchronisationBase implements Runnable{

	public CurrencySynchronisation(Context c, Handler finishHandler,
			HashMap<String, Integer> objectsMap) {
		super();
		this.context = c;
		this.finishHandler = finishHandler != null ? finishHandler : new Handler();
		this.objectsMap = objectsMap;	
	}
	
	public void syncCurrency(String[] guids) {

		String[] commaSepGuids = Util.createPipeSepGUIDArray(guids,
				Util.getSyncBatchSize(context));
		ArrayList<String> guidsAlreadySynced = new ArrayList<String>();
		for (String guidString : commaSepGuids) {

			if (isStopRequested()) {
				// exit out of thread now
				finishHandler.sendEmptyMessage(-1);
				return;
			}

			String[] conversionList = downloadDataFromGuids(TCurrency.CLIK_OBJECT_NAME, guidString);

			if (!Util.isNullOrEmpty(conversionList)) {
				DatabaseHelper databaseHelper = DatabaseSingleton
						.getHelper(context);
				RuntimeExceptionDao<TCurrency, Integer> manufacturerDao = databaseHelper
						.getGenericREDao(TCurrency.class);

				for (String conversion : conversionList) {
					String conversionJson;
					try {
						conversionJson = new String(Base64.decode(conversion,
								Base64.DEFAULT));
					} catch (Exception e) {
						continue;
					}

					// Undecodable, unparsable or null entries are skipped, so one bad record does
					// not stop the batch.
					TCurrency guid;
					try {
						guid = gson.fromJson(conversionJson,
								TCurrency.class);
					} catch (Exception e) {
						continue;
					}
					if (guid == null) {
						continue;
					}
					
					guid.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

					// Deleting by server ID before create keeps a single row per server record
					// across repeated syncs.
					databaseHelper.deleteDuplicate(guid.getServerID(),
							manufacturerDao);
					manufacturerDao.create(guid);
					if (!guidsAlreadySynced.contains(guid.getSyncGUID())) {
						guidsAlreadySynced.add(guid.getSyncGUID());
					}
				}
				long totalCount = 0;
				try {
					totalCount = TCurrency.getCount(context);
				} catch (SQLException e) {
				}

				// Only ever set to true here; for example, 25 distinct SyncGUIDs against 25 local
				// rows sets it.
				if (guidsAlreadySynced.size() == totalCount) {
					Config.Boolean.CURRENCY_SYNC_SUCCESS = true;
				}
			}
		}

		if (commaSepGuids.length == 0) {
			Config.Boolean.CURRENCY_SYNC_SUCCESS = true;
		}
	}
	
	@Override
	public void run() {
		RuntimeExceptionDao<TCurrency, Integer> REDAO = TCurrency
				.getREDao(context);
		String[] guids = Util.getGuids(context, TCurrency.CLIK_OBJECT_NAME,
				REDAO);
		syncCurrency(guids);

		// Sent after syncCurrency returns, including when it returned early after sending -1.
		finishHandler.sendEmptyMessage(1);
	}
}
