/*
 * Builds a new find-job adapter on each call, either from the archived jobs read through TJob or
 * from a list the caller supplies, and keeps the latest one in a static field.
 */
package com.rendadex.hacky_job_list;

import android.content.Context;

import com.rendadex.custom_list_adapters.FindJobAdapter;
import com.zalvodex.models.TJob;

import java.sql.SQLException;
import java.util.ArrayList;

public class JobListAndAdapterHolder {

	public static ArrayList<TJob> completeJobList = new ArrayList<TJob>();
	
	private static FindJobAdapter adapter;

	/**
	 * Loads archived jobs. If the query throws SQLException, the adapter is built with an empty
	 * list.
	 */
	public static FindJobAdapter getAdapter(Context c) {

		ArrayList<TJob> jobList = null;

		try {
			// The query result is copied into a new ArrayList, the list type the second overload
			// requires.
			jobList = new ArrayList<TJob>(TJob.getArchivedJobs(c));
		} catch (SQLException e) {
			e.printStackTrace();
			jobList = new ArrayList<TJob>();
		}

		return getAdapter(c, jobList);
	}

	public static FindJobAdapter getAdapter(Context c, ArrayList<TJob> jobList) {

		adapter = new FindJobAdapter(c, 0, jobList);
		return adapter;
	}
	
}
