package com.zalvodex.SaveClasses;

import android.content.Context;
import android.util.Log;

import com.zalvodex.database.DatabaseHelper;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Saves incoming jobs but keeps the stored upload state and respects archive decisions made on the
 * device for rows found under the same SyncGUID.
 */
public class JobSaver implements Saver {
	
	public Context context;
	
	//Checks if the parameter job should be saved to the database
	private boolean shouldSaveJob(TJob job, TJob compareJob) throws ParseException {
		boolean saveJob = true;
		Log.e("JOB SAVER", compareJob.isArchived().toString());
		//JOB HAS NOT BEEN MODIFIED
		if(compareJob.getSyncVersionGUID() == null ? job.getSyncVersionGUID() == null : compareJob.getSyncVersionGUID().equals(job.getSyncVersionGUID())) {
			saveJob = false; 
		} 
		//STORED JOB IS COMPLETE BUT THE INCOMING ONE IS NOT - SAVE
		else if(compareJob.isComplete() && !job.isComplete()){
			
		}
		//STORED JOB IS NOT ARCHIVED - SAVE
		else if(!compareJob.isArchived()) {
			
		} 
		//STORED JOB IS ARCHIVED
		else if(compareJob.isArchived()){
			//ARCHIVED DATE IS UNKNOWN ON DEVICE YET JOB IS MARKED AS ARCHIVED - DO NOT SAVE
			if(compareJob.getArchivedOnDeviceDate() == null) {
				saveJob = false;
			}
			//NORMAL ARCHIVE - SAVE ONLY IF MODIFIED AFTER IT WAS ARCHIVED
			else {
				Date archivedOnDeviceDate = compareJob.getArchivedOnDeviceDate();
				// Equal timestamps keep the stored job. If the job was archived at 10:00 and
				// modified at 10:00, it is not saved. It must be modified at 10:01 or later.
				if(!job.getDateModified().after(archivedOnDeviceDate)) {
					saveJob = false;
				}
			}
		}
		return saveJob;
	}
	
	//Loops through the jobs attached to the Tjob array
	//For each job it will check if it should be saved and if so overwrites it in the database
	public boolean save(final Context context, TBase[] obj) {
		//CONVERT TO JOB[] ARRAY
		final TJob[] jobs = (TJob[]) obj;
		this.context = context;
		
		DatabaseHelper helper = DatabaseSingleton.getHelper(context);
		
		//GET A REFERENCE TO THE TABLE CALLED JOB
		final RuntimeExceptionDao jobDao = helper.getGenericREDao(TJob.class);
		
		//CREATE A CALLABLE TO BATCH THE PROCESS TO THE DATABASE
	    Callable<Void> jobSaveFunc = new Callable<Void>(){
	        public Void call() throws Exception {
	        	// Within this loop, jobs below is the query result list, not the array being
	        	// iterated.
	        	DatabaseHelper helper = DatabaseSingleton.getHelper(context);
	        	Log.e("JOB SAVER", "Amount of jobs: " + jobs.length);
	        	//LOOP THROUGH JOBS
	        	for (final TJob job : jobs){
					Log.e("JOB SAVER", "Job Number: " + job.getJobNumber());
	        		//SEE IF THE JOB EXISTS AND IF SO OVERWRITE - THIS WAY WE ALWAYS GET THE LATEST VERSION 
	        		//Creates a query builder to facilitate making a query
	        		QueryBuilder<TJob, Integer> queryBuilder = jobDao.queryBuilder();
	        		//Custom columns selected for later on
	        		queryBuilder.selectColumns("Uploaded", "DateLastUploaded","Hidden", "Archived","ArchivedOnDeviceDate", "SyncVersionGUID", "Complete", "JobRead", "SyncGUID", "ServerID");
	        		//Get the where object - this is how you typically apply equal to requests
	        		Where where = queryBuilder.where();
	        		//We use our synch guid to find if it exists
	        		where.eq("SyncGUID", job.getSyncGUID());
	        		//QUERY IT AND GET THE LIST
	        		List<TJob> jobs = where.query();
	        		
	        		// Stays 0 when no stored row matches, so engineer planning is only resurrected
	        		// for jobs already held with a nonzero ServerID.
	        		int serverID = 0;
	        		
	        		//IF EXISTS
					if(jobs != null && jobs.size() > 0) {
						//GET THE COMPARE JOB
						TJob compareJob = jobs.get(0);
						// Taken from the stored row, not from the incoming job.
						serverID = compareJob.getServerID();

						//SET UPLOADED VARIABLES TO REFLECT COMPARE JOB UPLOADED INFORMATION
						if(compareJob.isUploaded()) {
							// Uploaded is carried over but never cleared. An incoming true stays
							// true even when the stored row is not uploaded.
							job.setUploaded(true);
						}
						if(compareJob.getDateLastUploaded() != null) {
							job.setDateLastUploaded(compareJob.getDateLastUploaded());
						}

						//CHECK HERE IF WE SHOULD SAVE THIS JOB OVERWRITE THE EXISTING ONE IN DB
						if(shouldSaveJob(job, compareJob)) {
							
						} else {
							// A skipped job keeps its stored row untouched, including its JobRead
							// flag.
							continue;
						}
					}
					//MARK THE JOB AS UNREAD
					job.setJobRead(false);
					//IF IT ALREADY EXISTS WE REMOVE
					jobDao.delete(jobs);
					//Create TBASE Fields for Skynet object
					job.createTBaseFieldsForSkynetObject(context);
                    //CREATE IT IN DB
					jobDao.create(job);
					//finally look for the engineers planning and set them all to !archived
					if(serverID != 0){
						resurrectEngineerPlanning(helper, serverID);
					}
					Log.e("JOB SAVER", "Job Number: " + job.getJobNumber() +  " updated in table");
	        	}
	          return null;
	        }
	      };
	    
	    // Any exception from any job ends the whole batch and is reported as false instead of
	    // being thrown.
	    try {
	    	//BATCH THIS AS ONE TRANSACTION
			jobDao.callBatchTasks(jobSaveFunc);
	    
	    } catch (Exception e) {
	    	return false;
	    	
	    }
	    
		return true;
	}

	/**
	 * Clears Archived on every planning row whose ForeignID equals the job's stored ServerID. A
	 * query failure is only printed, so the job still counts as saved.
	 */
	private void resurrectEngineerPlanning(DatabaseHelper helper, int foreignID) {
		RuntimeExceptionDao planningDao = helper.getGenericREDao(TEngineerPlanning.class);
		try {
			Where where = planningDao.queryBuilder().where();
			where.eq("ForeignID", foreignID);
			List<TEngineerPlanning> planningItems =  where.query();
			if(planningItems != null && planningItems.size() > 0) {
				for(TEngineerPlanning eng : planningItems) {
					eng.setArchived(false);
					planningDao.update(eng);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
