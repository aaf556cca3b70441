/*
 * Writes TProductCategory objects to their table in one ORMLite batch. Rows are matched by
 * ServerID, and each item's TBase fields are filled before insertion.
 */
package com.zalvodex.SaveClasses;

import android.content.Context;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TProductCategory;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.concurrent.Callable;

public class ProductCategorySaver implements Saver {
	public boolean save(final Context context, TBase[] obj) {
		final TProductCategory[] prodCategories = (TProductCategory[]) obj;
		
		final DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		final RuntimeExceptionDao productCategoryDao = helper.getGenericREDao(TProductCategory.class);
		
		// For each category the order is deleteDuplicate with its ServerID, then
		// createTBaseFieldsForSkynetObject, then create. A RuntimeException from the DAO stops the
		// loop and escapes save, so true means every category was inserted.
		productCategoryDao.callBatchTasks(new Callable<Void>() {
		        public Void call() throws Exception {
		        	for (final TProductCategory item : prodCategories){
		            	helper.deleteDuplicate(item.getServerID(), productCategoryDao);
		            	item.createTBaseFieldsForSkynetObject(context);
		            	productCategoryDao.create(item);
		        	}
		          return null;
		        }
		      });
		return true;
	}
}
