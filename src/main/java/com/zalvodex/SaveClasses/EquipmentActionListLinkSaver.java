/*
 * Saves equipment action list links in one ORMLite batch. deleteDuplicate receives each link's
 * sync GUID and the link DAO, and then create inserts the link, with no
 * createTBaseFieldsForSkynetObject call.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TEquipmentActionListLink;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class EquipmentActionListLinkSaver implements Saver {
	
	@Override
	public boolean save(Context context, final TBase[] s) {
		// The runtime array type must be TEquipmentActionListLink[]; a null array passes the cast
		// but throws once the loop starts.
		final TEquipmentActionListLink[] equipmentActionListLinks = (TEquipmentActionListLink[]) s;

		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);

		final RuntimeExceptionDao equipmentActionListLinkDao = helper.getGenericREDao(TEquipmentActionListLink.class);

		equipmentActionListLinkDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {

				for (TEquipmentActionListLink equipmentActionListLink : equipmentActionListLinks) {

					//this deletes it if it already exists!!!
					helper.deleteDuplicate(equipmentActionListLink.getSyncGUID(), equipmentActionListLinkDao);

					equipmentActionListLinkDao.create(equipmentActionListLink);
				}

				return null;
			}
		});
		
		// true means callBatchTasks returned without a loop exception.
		return true;
	}

}
