/*
 * Saves equipment links in one ORMLite batch. For each link, createTBaseFieldsForSkynetObject runs
 * with the context, then the link's sync GUID is passed to deleteDuplicate, and then create
 * inserts it.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class EquipmentLinkSaver implements Saver {

	@Override
	public boolean save(final Context context, final TBase[] e) {
		final TEquipmentLink[] equipmentLinks = (TEquipmentLink[]) e;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);

		final RuntimeExceptionDao equipmentlinkDao = helper.getGenericREDao(TEquipmentLink.class);
		
		equipmentlinkDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TEquipmentLink equipmentlink : equipmentLinks) {

					// The sync GUID used below is read after this call, so swapping the two calls
					// changes which value deleteDuplicate receives whenever this call alters that
					// GUID.
					equipmentlink.createTBaseFieldsForSkynetObject(context);

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(equipmentlink.getSyncGUID(), equipmentlinkDao);

					equipmentlinkDao.create(equipmentlink);
				}
				return null;
			}
		});
		
		return true;
	}

}
