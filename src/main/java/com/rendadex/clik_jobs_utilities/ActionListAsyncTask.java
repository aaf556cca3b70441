/*
 * Runs the action-list count sync in the background, but only when NetworkUtility reports an
 * internet connection. Afterwards, on the UI thread, it sets two static Config flags.
 * onPostExecute does not check whether the count ran, so the flags end up true either way.
 */
package com.rendadex.clik_jobs_utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.zalvodex.synchronisation.ActionListCount;
import com.zalvodex.util.Config;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.NetworkUtility;

/**
 * The type parameters are no input, Message progress values and no result; doInBackground ignores
 * its params and returns null.
 */
public class ActionListAsyncTask extends AsyncTask<Void, Message, Void> {

	private Context context;
	LastSyncTimeManager lastSyncTimeManager;
	
	public ActionListAsyncTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		NetworkUtility networkUtility = new NetworkUtility(context);
		if(networkUtility.connectedToInternet()) {
			ActionListCount actionListCount = new ActionListCount(context);
			actionListCount.run();
		} 
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		Config.Boolean.ACTION_LIST_COUNT_SUCCESSFUL = true;
		Config.Boolean.FIRST_TIME_ACTION_LIST_SYNC  = true;
	}
	
}
