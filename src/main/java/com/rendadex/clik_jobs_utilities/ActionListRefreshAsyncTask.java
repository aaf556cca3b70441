/*
 * Refreshes everything tied to one job in a fixed order, off the main thread. It downloads the
 * job's action lists by its sync GUID and syncs the job's template action lists. It then syncs the
 * item links for both template and job action lists, and syncs the action-list items those links
 * point to. Last it rebuilds the job with TJob.populateDeepJob. When it finishes it messages a
 * handler shared by all instances and turns off the calling activity's progress indicator. Each
 * step reads rows written by the step before it, so the order matters.
 */
package com.rendadex.clik_jobs_utilities;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TJob;
import com.zalvodex.synchronisation.ActionListSynchronisation;
import com.zalvodex.synchronisation.JobSynchronisation;
import com.zalvodex.util.Util;

import java.util.ArrayList;

public class ActionListRefreshAsyncTask extends AsyncTask<TJob, Void, Boolean> {

	/**
	 * Static, so it is shared by every instance; both the constructor and setFinishHandler
	 * overwrite it, and the last one set gets the finish message.
	 */
	private static Handler finishHandler = null;
	private final  Context context;
	private final  ActionListSynchronisation actionListSynchronisation;
	private TJob oldJob;
	private TJob newJob;
	
	private JobSynchronisation jobSynchronisation;
	
	public ActionListRefreshAsyncTask(final Context context, final Handler handler) {
		this.context = context;
		finishHandler = handler;
		// Both synchronisers get null for their last two arguments.
		jobSynchronisation = new JobSynchronisation(context, null, null);
		actionListSynchronisation = new ActionListSynchronisation(context, null, null);
	}
	
	public static void setFinishHandler(Handler handler) {
		finishHandler = handler;
	}

	@Override
	protected Boolean doInBackground(TJob... params) {
		
		// The caller must pass at least one job, and it must be non-null; any further jobs are
		// ignored.
		this.oldJob = params[0];
	
		ArrayList<String> jobServerIdOnly = new ArrayList<String>();
		jobServerIdOnly.add(oldJob.getSyncGUID());
		
		String[] jobServerIdOnlyArr = jobServerIdOnly.toArray(new String[jobServerIdOnly.size()]);
		// Only entry 0 of the returned array is passed on, so the single job GUID must end up
		// there.
		String[] tempArrayOfArrays = Util.createPipeSepGenericArray(jobServerIdOnlyArr, Integer.MAX_VALUE);
		
		// This first download has to come before the local TActionList queries below, which read
		// what it stores.
		actionListSynchronisation.downloadActionListGuidsAndSync(tempArrayOfArrays[0], null);
		
		//Get the action lists templates for a job 
		ArrayList<String> templateActionListIDS = TActionList.getTemplateGUIDSForJob(context, oldJob.getServerID());
		
		//Get the actionLists templates for a job and synchronise
		String[] actionListArr = templateActionListIDS.toArray(new String[templateActionListIDS.size()]);
		String[] tempArrayOfArrays2 = Util.createPipeSepGenericArray(actionListArr, Integer.MAX_VALUE);
		actionListSynchronisation.syncActionListTemplates(tempArrayOfArrays2[0], null);
		// Reads the job's own action lists after the template sync, so it sees the rows just
		// stored.
		ArrayList<TActionList> actionListJobList = TActionList.getActionListForJob(context, oldJob.getServerID());
		
		// Adds the job's own action-list server IDs to the template IDs, so the link and item
		// syncs below cover both kinds. For example, templates {5, 7} plus job lists {12} give {5,
		// 7, 12}.
		for(TActionList tAL : actionListJobList) {
			templateActionListIDS.add(String.valueOf(tAL.getServerID()));
		}

		ArrayList<String> templateGUIDS = new ArrayList<String>();
		for(String templateID : templateActionListIDS) {
			// Each ID is parsed back to an int to look up that action list's sync GUID; an ID that
			// is not numeric throws NumberFormatException here.
			templateGUIDS.add(TActionList.getSyncGuidFromActionList(context,Integer.valueOf(templateID)));
		}
		
		String[] actionListArrGUID = templateGUIDS.toArray(new String[templateGUIDS.size()]);
		
		String[] tempArrayOfArrays3 = Util.createPipeSepGenericArray(actionListArrGUID, Integer.MAX_VALUE);
		actionListSynchronisation.downloadActionListItemLinksGuidsAndSync(tempArrayOfArrays3[0], "");
		
		ArrayList<TActionListItemLink> tActionListItemLinkArrayList = new ArrayList<TActionListItemLink>();
		for(String templateID : templateActionListIDS) {
			// Reads the links stored by the link download just above, one action list at a time.
			tActionListItemLinkArrayList.addAll(TActionListItemLink.getLinksByOrder(context, Integer.valueOf(templateID)));
		}
		
		ArrayList<String> tActionListItemIDList = new ArrayList<String>();
		// With no links, the item sync is skipped.
		if(tActionListItemLinkArrayList.size() > 0) {
			for(TActionListItemLink tActionListItemLink : tActionListItemLinkArrayList) {
				// Keeps only links whose action list is among the collected IDs, and gathers their
				// item IDs for one batch sync.
				if(templateActionListIDS.contains(String.valueOf(tActionListItemLink.getActionListID()))) {
					tActionListItemIDList.add(String.valueOf(tActionListItemLink.getActionListItemID()));
				}
			}
			
			String[] tActionListItemIDArr = tActionListItemIDList.toArray(new String[tActionListItemIDList.size()]);
			actionListSynchronisation.syncActionListItemByID(tActionListItemIDArr, "");
		}
		
		
		// The rebuilt job goes into newJob; the Boolean result stays null.
		newJob = TJob.populateDeepJob(context, oldJob);
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		if (finishHandler != null)
			finishHandler.sendEmptyMessage(1);
		// Only an Activity context has a progress indicator to hide; any exception from that call
		// is printed and ignored.
		if (context instanceof Activity) {
			try {
				((Activity) context).setProgressBarIndeterminateVisibility(false);
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}

	
}
