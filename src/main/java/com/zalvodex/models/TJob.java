/*
 * Maps one row of the ORMLite table "Job" and carries it between Android components as a
 * Parcelable. Static helpers open a RuntimeExceptionDao for this class and run filtered lists,
 * counts and id lookups. Callers that need the related companies, address, contact, items,
 * equipment, notes, classification links and plannings pass childObjects, or call populateDeepJob,
 * which fills the unstored fields after the row is loaded. Several setters raise
 * HasSomethingChanged when the value differs, and Update marks the row ChangedOnDevice before
 * saving it. writeToParcel and the private Parcel constructor must keep the same field order,
 * because the parcel carries no field names.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.util.Enums;
import com.zalvodex.util.LastSyncTimeManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "Job")
public class TJob extends TBase implements Parcelable {
	
	// Job List DAD
	@DatabaseField(canBeNull = true)
	Date ArchivedOnDeviceDate;
	
	// End Job List DAD
	
	public ArrayList<TEquipment> Equipment = new ArrayList<TEquipment>();

	/**
	 * Child collections start empty and are replaced only by populateDeepJob or by the Parcel
	 * constructor, so a job loaded without childObjects keeps them empty.
	 */
	public ArrayList<TClassificationLink> ClassificationLinks = new ArrayList<TClassificationLink>();
	
	public ArrayList<TJobItem> TimeItems = new ArrayList<TJobItem>();

	public ArrayList<TJobItem> MaterialItems = new ArrayList<TJobItem>();

	public ArrayList<TNote> Notes = new ArrayList<TNote>();

	public ArrayList<TNote> ActualWorkDone = new ArrayList<TNote>();

	public ArrayList<TNote> WorkToBeDone = new ArrayList<TNote>();

	public ArrayList<TEngineerPlanning> engineerPlannings = new ArrayList<TEngineerPlanning>();
	
	/**
	 * Foreign reference: ORMLite stores only the related row's id in this table, refreshes the
	 * object when the job is read, and creates the related row on insert when it has no id yet.
	 * populateDeepJob and populateShallowJob overwrite it with a lookup by CompanyID.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public TCompany Company;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public TCompany InvoiceCompany;

	@DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public TCompany LocationCompany;

	@DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public TAddress LocationAddress;
	
	@DatabaseField(canBeNull = true, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	public TContact ResponsibleContact;

	public static String CLIK_OBJECT_NAME = "Clik.Data.TJob";

	@Override
	public String getObjectName()
	{
		return CLIK_OBJECT_NAME;
	}
	public static final String COLUMN_START_DATE = "StartDate";
	public static final String COLUMN_END_DATE = "EndDate";
	public static final String COLUMN_ALLDAY = "AllDay";
	public static final String COLUMN_COMPLETE = "Complete";
	public static final String COLUMN_HIDDEN = "Hidden";
	public static final String COLUMN_LOCATION_ADDRESS_ID="LocationAddressID";
	public static final String COLUMN_JOB_READ = "JobRead";
	public static final String COLUMN_CHANGED_ON_DEVICE = "ChangedOnDevice";
	public static final String COLUMN_SLA_END_DATE_TIME = "ServiceLevelAgreementEndDateTime";
	public static final String COLUMN_ACTION_LIST_PROG = "ActionListsCompleteStored";
	public static final String COLUMN_TITLE="Title";
	public static final String COLUMN_PREFIX="Prefix";
	public static final String COLUMN_JOB_NUM="JobNumber";
	public static final String COLUMN_COMPANY_ID="CompanyID";
	public static final String COLUMN_ADDRESS_CONTACTID="AddressContactID";
	public static final String COLUMN_JOB_ATTACHMENT_UPLOAD_FAILED = "JobAttachmentUploadFailed";
	public static final String COLUMN_OVERRIDE_EQUIPMENT_ACTION_LIST = "OverrideEquipmentActionListLinks";

	/**
	 * Server id of the job's company. It is read by getListOfCompanyID, getJobCountForCompany and
	 * populateDeepJob, and setCompanyID raises HasSomethingChanged when it changes.
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_COMPANY_ID)
	int CompanyID;
	
	/**
	 * Returns the primitive field declared further down, so this getter cannot yield null.
	 */
	public boolean getOverrideEquipmentActionListLinks()
	{
        return OverrideEquipmentActionListLinks;
	}
	
	/**
	 * Set true by Update and copied from setHasSomethingChanged. The Parcel carries it with
	 * writeValue, so a null value comes back as null.
	 */
	@DatabaseField(columnName = COLUMN_CHANGED_ON_DEVICE)
	Boolean ChangedOnDevice;

	public Boolean getChangedOnDevice() {
		return ChangedOnDevice;
	}
	public void  setChangedOnDevice( Boolean value  ) {
		ChangedOnDevice = value;
	}

	@DatabaseField(canBeNull = true, columnName = COLUMN_LOCATION_ADDRESS_ID)
	int LocationAddressID;

	@DatabaseField(canBeNull = true)
	int InvoiceCompanyID;

	@DatabaseField(canBeNull = true)
	int LocationCompanyID;

	@DatabaseField(canBeNull = true)
	double Total;

	@DatabaseField(canBeNull = true)
	double Callout;

	@DatabaseField(canBeNull = true)
	double Carriage;

	/**
	 * Declared not null. As an int it holds 0 until it is set.
	 */
	@DatabaseField(canBeNull = false, columnName = COLUMN_JOB_NUM)
	int JobNumber;

	@DatabaseField(canBeNull = true, columnName = COLUMN_PREFIX)
	String Prefix;

	@DatabaseField(canBeNull = true, columnName = COLUMN_TITLE)
	String Title;
	
	/**
	 * Declared not null, and both constructors set it to false so a new row never inserts null
	 * here.
	 */
	@DatabaseField(canBeNull = false, columnName = COLUMN_JOB_READ)
	Boolean JobRead;
	
	/**
	 * In-memory edit flag with no column and no parcel slot. Every load or unparcel starts it at
	 * false, and the tracked setters raise it.
	 */
	public Boolean HasSomethingChanged = false;

	@DatabaseField(canBeNull = true, columnName = COLUMN_START_DATE)
	Date StartDate;
	/**
	 * Day part of the start, kept apart from StartDate and not stored. The Parcel constructor
	 * rebuilds it as midnight of StartDate's day in the default time zone.
	 */
	Date SDate;
	public Date getsDate() {
		return SDate;
	}
	/**
	 * Raises the change flag only when an earlier value exists and the new one differs. before or
	 * after is true for any different millisecond. Example: old 09:00:00.000 and new 09:00:00.000
	 * give neither, so no flag; new 09:00:00.001 gives before, so the flag is raised. The first
	 * assignment never flags, and setHasSomethingChanged also sets ChangedOnDevice.
	 */
	public void setsDate(Date sDate) {
		if(SDate != null) {
			if(SDate.before(sDate) || SDate.after(sDate)) {
				this.setHasSomethingChanged(true);
			}
		}
		SDate = sDate;
	}

	Date STime;
	public Date getsTime() {
		return STime;
	}
	/**
	 * Same comparison rule as setsDate, applied to the start time part.
	 */
	public void setsTime(Date sTime) {
		if(STime != null) {
			if(STime.before(sTime) || STime.after(sTime)) {
				this.setHasSomethingChanged(true);
			}
		}
		STime = sTime;
	}
	
	/**
	 * Day part of the end. Unlike SDate, the Parcel constructor does not rebuild it, so it stays
	 * null after unparcelling until seteDate is called.
	 */
	Date EDate;
	public Date geteDate() {
		return EDate;
	}
	/**
	 * Same comparison rule as setsDate, applied to EDate.
	 */
	public void seteDate(Date eDate) {
		if(EDate != null) {
			if(EDate.before(eDate) || EDate.after(eDate)) {
				this.setHasSomethingChanged(true);
			}
		}
		EDate = eDate;
	}
	/**
	 * Time part of the end, which the Parcel constructor also leaves null.
	 */
	Date ETime;
	public Date geteTime() {
		return ETime;
	}
	public void seteTime(Date eTime) {
		if(ETime != null) {
			if(ETime.before(eTime) || ETime.after(eTime)) {
				this.setHasSomethingChanged(true);
			}
		}
		ETime = eTime;
	}
	
	
	/**
	 * End instant; setEndDate raises the change flag only when the calendar day changes.
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_END_DATE)
	Date EndDate;

	@DatabaseField(columnName = COLUMN_SLA_END_DATE_TIME)
	Date ServiceLevelAgreementEndDateTime;

	@DatabaseField(canBeNull = true, columnName = COLUMN_ALLDAY)
	Boolean AllDay;

	@DatabaseField(canBeNull = true)
	Date CallDate;

	@DatabaseField(canBeNull = true)
	String OrderRef;

	@DatabaseField(canBeNull = true)
	String JobRef;

	@DatabaseField(canBeNull = true, columnName = COLUMN_COMPLETE)
	Boolean Complete;

	@DatabaseField(canBeNull = true)
	Date CompleteDate;

	@DatabaseField(canBeNull = true)
	int CurrencyID;

	@DatabaseField(canBeNull = true)
	double ExchangeRate;

	@DatabaseField(canBeNull = true)
	Date ExchangeRateDate;

	@DatabaseField(canBeNull = true)
	int StatusClassificationID;

	@DatabaseField(canBeNull = true)
	int FaultCodeClassificationID;

	@DatabaseField(canBeNull = true)
	int CategoryClassificationID;

	/**
	 * Starts as false here and in both constructors, so rows created through this class give the
	 * Hidden <> true filters a value rather than NULL.
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_HIDDEN)
	Boolean Hidden = false;

	@DatabaseField(canBeNull = true)
	int CarriageTaxCodeID;

	@DatabaseField(canBeNull = true)
	double CarriageTaxRate;

	@DatabaseField(canBeNull = true)
	double CarriageTaxAmount;

	@DatabaseField(canBeNull = true)
	double CarriageTaxAmountNotRounded;

	@DatabaseField(canBeNull = true)
	int CalloutTaxCodeID;

	@DatabaseField(canBeNull = true)
	double CalloutTaxRate;

	@DatabaseField(canBeNull = true)
	double CalloutTaxAmount;

	@DatabaseField(canBeNull = true)
	double CalloutTaxAmountNotRounded;

	@DatabaseField(canBeNull = true)
	Boolean TravelAtWorkRates;

	@DatabaseField(canBeNull = true)
	Boolean IsSLATriggered;

	@DatabaseField(canBeNull = true)
	Boolean IsTemplate;

	@DatabaseField(canBeNull = true)
	String TemplateGUID;

	@DatabaseField(canBeNull = true)
	Boolean RoundItemTax;

	@DatabaseField(canBeNull = true)
	double Cost;

	@DatabaseField(canBeNull = true)
	int CreatedByContactID;

	@DatabaseField(canBeNull = true, columnName = COLUMN_ACTION_LIST_PROG)
	int ActionListsCompleteStored;

	@DatabaseField(canBeNull = true)
	Boolean AutoAllocateStock;

	@DatabaseField(canBeNull = true)
	int NewLocationAddressID;

	@DatabaseField(canBeNull = true)
	int ResponsibleContactID;

	@DatabaseField(canBeNull = true, columnName = COLUMN_ADDRESS_CONTACTID)
	int AddressContactID;

	@DatabaseField(canBeNull = true)
	String v3Address;

	@DatabaseField(canBeNull = true)
	Boolean IsChargeable;

	@DatabaseField(canBeNull = true)
	Boolean GroupedView;

	@DatabaseField(canBeNull = true)
	Boolean Cost_INVALIDATED;

	@DatabaseField(canBeNull = true, columnName = COLUMN_JOB_ATTACHMENT_UPLOAD_FAILED)
	Boolean JobAttachmentUploadFailed;
	
	/**
	 * Primitive, so it reads false until set. The Parcel stores it boxed with writeValue and
	 * unboxes it on read.
	 */
	@DatabaseField(columnName = COLUMN_OVERRIDE_EQUIPMENT_ACTION_LIST)
	boolean OverrideEquipmentActionListLinks;

	public Boolean getJobAttachmentUploadFailed() {
		return JobAttachmentUploadFailed;
	}
	public void setJobAttachmentUploadFailed(Boolean jobAttachmentUploadFailed) {
		JobAttachmentUploadFailed = jobAttachmentUploadFailed;
	}

	/**
	 * ORMLite uses this constructor when it loads rows. The not-null JobRead column and the Hidden
	 * and Complete filters therefore start with false rather than null.
	 */
	public TJob() {
		HasSomethingChanged = false;
		AllDay = false;
		Complete = false;
		Hidden = false;
		JobRead = false;
	}

	public Boolean isJobRead() {
		return JobRead;
	}

	public void setJobRead(Boolean jobRead) {
		JobRead = jobRead;
	}

	/**
	 * Typed shortcut to getREDao(context, TJob.class); every static helper below starts from it.
	 */
	public static RuntimeExceptionDao<TJob, Integer> getREDao(Context context) {
		return getREDao(context, TJob.class);
	}

	/**
	 * Returns every job row, including archived and hidden ones, without child objects. The list
	 * is raw-typed but holds TJob.
	 */
	public static List getList(Context context) {
		RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);
		return jobRED.queryForAll();
	}
	/**
	 * Loads only the ServerID column, so the TJob objects are partial and only getServerID is
	 * meaningful. Duplicates are dropped with contains, keeping first-seen order: ServerIDs 5, 5,
	 * 7 give [5, 7]. On SQLException the trace is printed and an empty list is returned, because
	 * the query throws before the loop runs.
	 */
	public static ArrayList<Integer> getListOfServerID(Context context) {
		ArrayList<Integer> serverIDs = new ArrayList<Integer>();
		RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);
		QueryBuilder<TJob, Integer> jobQB;
		jobQB = jobRED.queryBuilder();
		try {
			List<TJob> jobs = jobQB.selectColumns("ServerID").query();
			if(jobs != null && jobs.size() > 0) {
				for (TJob job : jobs) {
					int sId = job.getServerID();
					if(!serverIDs.contains(sId)) {
						serverIDs.add(sId);
					}
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return serverIDs;
	}
	

	/**
	 * Same pattern as getListOfServerID, over LocationAddressID: distinct values in first-seen
	 * order, or an empty list on SQLException.
	 */
	public static ArrayList<Integer> getListOfLocationAddressID(Context context) {
		ArrayList<Integer> locationAddressctIDs = new ArrayList<Integer>();
		RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);
		QueryBuilder<TJob, Integer> jobQB;
		jobQB = jobRED.queryBuilder();
		try {
			List<TJob> jobs = jobQB.selectColumns(COLUMN_LOCATION_ADDRESS_ID).query();
			if(jobs != null && jobs.size() > 0) {
				for (TJob job : jobs) {
					int sId = job.getLocationAddressID();
					if(!locationAddressctIDs.contains(sId)) {
						locationAddressctIDs.add(sId);
					}
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return locationAddressctIDs;
	}

	/**
	 * Same pattern as getListOfServerID, over CompanyID.
	 */
	public static ArrayList<Integer> getListOfCompanyID(Context context) {
		ArrayList<Integer> companyIDs = new ArrayList<Integer>();
		RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);
		QueryBuilder<TJob, Integer> jobQB;
		jobQB = jobRED.queryBuilder();
		try {
			List<TJob> jobs = jobQB.selectColumns(COLUMN_COMPANY_ID).query();
			if(jobs != null && jobs.size() > 0) {
				for (TJob job : jobs) {
					int sId = job.getCompanyID();
					if(!companyIDs.contains(sId)) {
						companyIDs.add(sId);
					}
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return companyIDs;
	}

	/**
	 * Lists archived jobs with the earliest StartDate first, without child objects. The orderBy is
	 * set on the same QueryBuilder after the where clause and still applies, because where.query()
	 * runs that builder.
	 */
	public static ArrayList<TJob> getArchivedJobs(Context context) throws SQLException {

		RuntimeExceptionDao<TJob, Integer> jobDAO = getREDao(context);

		QueryBuilder<TJob, Integer> jobQB;

		jobQB = jobDAO.queryBuilder();

		Where<TJob, Integer> where = jobQB.where();
		where.eq("Archived", true);

		jobQB.orderBy("StartDate", true);

		return (ArrayList<TJob>) where.query();
	}

	public Date getSLAEndDateTime()
	{
		return this.ServiceLevelAgreementEndDateTime;
	}
	
	public void setSLAEndDateTime(Date slaEndDateTime)
	{
		this.ServiceLevelAgreementEndDateTime = slaEndDateTime;
	}
	
	
	/**
	 * Like getArchivedJobs, but keeps only jobs whose DateModified is strictly before jobListDate.
	 * where.and() with no arguments joins the clauses on either side of it.
	 */
	public static ArrayList<TJob> getArchivedJobsWithDate(Context context, Date jobListDate) throws SQLException {

		RuntimeExceptionDao<TJob, Integer> jobDAO = getREDao(context);

		QueryBuilder<TJob, Integer> jobQB;

		jobQB = jobDAO.queryBuilder();

		Where<TJob, Integer> where = jobQB.where();
		where.eq("Archived", true);


		where.and();
		where.lt("DateModified", jobListDate);

		jobQB.orderBy("StartDate", true);

		return (ArrayList<TJob>) where.query();
	}

	/**
	 * Clears Archived for one row with raw SQL keyed on the local id column, not on ServerID. The
	 * id is an int, so the concatenated text is only a number. Any TJob already in memory keeps
	 * its old Archived value until it is loaded again.
	 */
	public static void restoreJob(Context context, int jobID) throws SQLException {
		getREDao(context).executeRawNoArgs(
				"update job set archived = 0 where job.id = "+ jobID
		);
	}




	/**
	 * Counts jobs that are neither archived nor hidden, which is the filter getListNotDAD pages
	 * over. setCountOf turns the prepared query into a SELECT COUNT. A NULL column fails an SQL <>
	 * test, so rows whose Archived or Hidden is NULL are not counted.
	 */
	public static long getCountNotDAD(Context context) throws SQLException {
		RuntimeExceptionDao<TJob, Integer> dao = getREDao(context);
		QueryBuilder<TJob, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.setCountOf(true);
		Where<TJob, Integer> where = queryBuilder.where();
		where.ne("Archived", true);
		where.and();
		where.ne(COLUMN_HIDDEN, true);
		PreparedQuery<TJob> preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery);
	}

	/**
	 * Counts jobs at one location address id, limited to rows with a JobNumber. Archived and
	 * hidden jobs are included.
	 */
	public static long getJobCountForAddress(Context context, int addressId) throws SQLException {
		RuntimeExceptionDao<TJob, Integer> dao = getREDao(context);
		QueryBuilder<TJob, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.setCountOf(true);
		// where the column is equal to some value
		Where<TJob, Integer> where = queryBuilder.where();
		where.eq(TJob.COLUMN_LOCATION_ADDRESS_ID, addressId);
		where.and();
		where.isNotNull("JobNumber");
		PreparedQuery<TJob> preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery);
	}

	/**
	 * Same count as getJobCountForAddress, keyed on CompanyID.
	 */
	public static long getJobCountForCompany(Context context, int companyID) throws SQLException {
		RuntimeExceptionDao<TJob, Integer> dao = getREDao(context);
		QueryBuilder<TJob, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.setCountOf(true);
		// where the column is equal to some value
		Where<TJob, Integer> where = queryBuilder.where();
		where.eq(TJob.COLUMN_COMPANY_ID, companyID);
		where.and();
		where.isNotNull("JobNumber");
		PreparedQuery<TJob> preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery);
	}

	/**
	 * Counts numbered jobs, limited to those modified since the last local sync when one is
	 * recorded. LastSyncTimeManager supplies the sync time as a string, and text containing "none"
	 * means no sync has happened yet. Otherwise the text is parsed as yyyy-MM-dd HH:mm:ss.SSS. If
	 * parsing fails, the trace is printed, syncDate stays null, and that null is passed to gt
	 * unchanged.
	 */
	public static long getCount(Context context) throws SQLException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date syncDate = null;
		LastSyncTimeManager syncManager = new LastSyncTimeManager();
		String lastSync = syncManager.GetLocalLastSyncDate(context);
		if (!lastSync.contains("none")) {
			try {
				syncDate = simpleDateFormat.parse(lastSync);
			} catch (Exception e) {
				e.printStackTrace();
			}

			RuntimeExceptionDao<TJob, Integer> dao = getREDao(context);
			QueryBuilder<TJob, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.setCountOf(true);
			Where<TJob, Integer> where = queryBuilder.where();
			where.isNotNull("JobNumber");
			where.and();
			where.gt("DateModified", syncDate);
			PreparedQuery<TJob> preparedQuery = queryBuilder.prepare();
			return dao.countOf(preparedQuery);
		} else {
			// No sync is recorded, so the same count runs without the DateModified limit.
			RuntimeExceptionDao<TJob, Integer> dao = getREDao(context);
			QueryBuilder<TJob, Integer> queryBuilder = dao.queryBuilder();
			queryBuilder.setCountOf(true);
			Where<TJob, Integer> where = queryBuilder.where();
			where.isNotNull("JobNumber");
			PreparedQuery<TJob> preparedQuery = queryBuilder.prepare();
			return dao.countOf(preparedQuery);
		}
	}
	
	/**
	 * Counts numbered jobs that are not archived. Unlike getCountNotDAD, hidden jobs are included.
	 */
	public static long getJobCount(Context context) throws SQLException {
		RuntimeExceptionDao<TJob, Integer> dao = getREDao(context);
		QueryBuilder<TJob, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.setCountOf(true);
		Where<TJob, Integer> where = queryBuilder.where();
		where.ne("Archived", true);
		where.and();
		where.isNotNull("JobNumber");
		PreparedQuery<TJob> preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery);
	}
	
	/**
	 * Matches the job's own ServerID column against the given value, together with not archived
	 * and a JobNumber. No equipment table is joined.
	 */
	public static long getJobCountForEquipment(Context context, int serverID) throws SQLException {
		RuntimeExceptionDao<TJob, Integer> dao = getREDao(context);
		QueryBuilder<TJob, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.setCountOf(true);
		// where the column is equal to some value
		Where<TJob, Integer> where = queryBuilder.where();
		where.eq("ServerID", serverID);
		where.and();
		where.ne("Archived", true);
		where.and();
		where.isNotNull("JobNumber");
		PreparedQuery<TJob> preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery);
	}
	
	/**
	 * Counts every job at the given location address, with no archived, hidden or JobNumber
	 * filter.
	 */
	public static long getJobCountByAddress(Context context, Integer locationAddressID)
			throws SQLException {
		RuntimeExceptionDao<TJob, Integer> dao = getREDao(context);
		QueryBuilder<TJob, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.setCountOf(true);
		// where the column is equal to some value
		Where<TJob, Integer> where = queryBuilder.where();
		where.eq(COLUMN_LOCATION_ADDRESS_ID, locationAddressID);
		PreparedQuery<TJob> preparedQuery = queryBuilder.prepare();
		return dao.countOf(preparedQuery);
	}
	

	/**
	 * Returns one page of jobs that are neither archived nor hidden. offset skips rows and limit
	 * caps the page, so offset 20 and limit 10 give rows 21 to 30 of the filtered result. No
	 * orderBy is set, so page boundaries follow the database's row order. With childObjects each
	 * job runs its own set of populateDeepJob lookups.
	 */
	public static List getListNotDAD(Context context, Boolean childObjects, long offset, long limit) throws SQLException {
		RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);
		QueryBuilder<TJob, Integer> jobQB;
		jobQB = jobRED.queryBuilder();

		Where<TJob, Integer> where = jobQB.where();
		where.ne("Archived", true);
		where.and();
		where.ne(COLUMN_HIDDEN, true);

		jobQB.offset(offset).limit(limit);

		ArrayList<TJob> jobs = (ArrayList<TJob>) where.query();

		// Finally, populate the details of each job
		if(childObjects) {
			// populateDeepJob fills the object it is given, so the list already holds the
			// populated jobs without any reassignment.
			for (TJob job : jobs) {
				populateDeepJob(context, job);
			}
		}
		
		
		return jobs;
	}
	
	/**
	 * Returns the whole filtered list: offset 0 and a limit of Long.MAX_VALUE let every row
	 * through.
	 */
	public static List getListNotDAD(Context context, Boolean childObjects) throws SQLException {
		return getListNotDAD(context, childObjects, 0, Long.MAX_VALUE);
	}
	
	/**
	 * Returns the non-archived jobs whose ServerID is in serverIDs, without child objects.
	 * Archived is matched with eq false, so rows whose Archived is NULL are left out.
	 */
	public static ArrayList<TJob> GetList(Context context, ArrayList<Integer> serverIDs) throws SQLException {
		
		RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);
		QueryBuilder<TJob, Integer> jobQB;
		jobQB = jobRED.queryBuilder();

		Where<TJob, Integer> where = jobQB.where();
		
		//getting values from SQLITE!!
		where.in("ServerID", serverIDs);
		where.and();
		where.eq("Archived", false);
		
		String statement = where.getStatement();
		String prepareStatement = jobQB.prepareStatementString();
		ArrayList<TJob> jobs = (ArrayList<TJob>) where.query();
		return jobs;
	}
	
	/**
	 * returns the oldest incomplete job by start date (date AND time)
	 * 
	 * @param context
	 * @param childObjects
	 *            - populates the job's child objects
	 * @return the oldest job or null
	 * @throws SQLException
	 */
	public static TJob getOldestIncompleteJob(Context context, Boolean childObjects) throws SQLException {
		// Drops archived, hidden and complete jobs and any job without a StartDate, then sorts by
		// StartDate ascending so the first row is the oldest. queryForFirst fetches only that row,
		// or null if nothing matches.
		RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);
		QueryBuilder<TJob, Integer> jobQB;
		jobQB = jobRED.queryBuilder();

		// the actual query
		Where<TJob, Integer> where = jobQB.where();

		where.ne("Archived", true);
		where.and();
		where.ne(COLUMN_HIDDEN, true);
		where.and();
		where.ne(COLUMN_COMPLETE, true);
		where.and();
		where.isNotNull("StartDate");

		jobQB.orderBy("StartDate", true);

		TJob job = jobQB.queryForFirst();

		if (job == null)
			return null;

		TJob result;
		// With childObjects the job is filled in place; populateDeepJob returns the same object.
		if(childObjects) {
			result = populateDeepJob(context, job);
		} else {
			result = job;
		}
			
		
		return result;
	}

	
	/**
	 * Takes the first row whose ServerID matches, or null when none does. Any exception, from the
	 * query or from populateDeepJob, is swallowed and also returns null, so null cannot tell a
	 * missing job from a failed lookup.
	 */
	public static TJob getJobByServerID(Context context, int serverID, Boolean childObjects) {

		try {
			RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);	
			List<TJob> jobs = jobRED.queryForEq("ServerID", serverID);
			
			TJob job = null;
			if(jobs.size() > 0)
				job = jobs.get(0);
			if(childObjects && job != null 
					) {
				job = populateDeepJob(context, job);
			}
			
			return job;
		}catch(Exception e ){
		return null;
		}
	}

	/**
	 * Looks the job up by its local primary key through queryForId. No match gives null, and any
	 * exception also gives null, as in getJobByServerID.
	 */
	public static TJob getJobByID(Context context, int jobID, Boolean childObjects) {

		try{
			RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);	
			TJob job = jobRED.queryForId(jobID);

			if(childObjects && job != null 
				) {
				job = populateDeepJob(context, job);
			}
			return job;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Fills the job's related objects and child lists in place and returns the same job, or null
	 * for a null job. Companies, address and contact are looked up by the stored id fields,
	 * replacing whatever the foreign fields held. Plannings are limited to this job's ServerID and
	 * the current user's contact id. Notes use the label "[Job]" with one field name per list, and
	 * classification links use the JobSheet table.
	 */
	public static TJob populateDeepJob(Context context, TJob job) {
		if (job == null)
			return null;

		job.LocationAddress = TAddress.getAddressByServerID(context,
				job.getLocationAddressID(), true);
		
		job.LocationCompany = TCompany.getCompanyByServerID(context, job.getLocationCompanyID(), true);
		job.InvoiceCompany = TCompany.getCompanyByServerID(context, job.getInvoiceCompanyID(), true);
		
		List<TEngineerPlanning> plannings = TEngineerPlanning.getPlanningsByContactID(context, job.getServerID(), CurrentUser.getUserContactID(context));
		job.engineerPlannings =  new ArrayList<TEngineerPlanning>(plannings);
		
		job.Company = TCompany.getCompanyByServerID(context, job.getCompanyID(), true);
		
		// A NullPointerException from either item query is dropped. If the time query succeeds and
		// the material query throws, TimeItems holds the new list and MaterialItems keeps its
		// earlier value, which is empty for a freshly loaded job.
		try {
			job.TimeItems = TJobItem.getList(context, job, Enums.eItemType.Time);
			job.MaterialItems = TJobItem.getList(context, job, Enums.eItemType.Material);
		} catch (NullPointerException e) {
		}
				// This line and the lookups after it sit outside the try, so their exceptions
				// reach the caller.
				job.Equipment = TEquipment.getList(context, job);
		job.Notes = TNote.getList(context, job.getServerID(), "[Job]",
				"Notes");
		job.ActualWorkDone = TNote.getList(context, job.getServerID(),
				"[Job]", "ActualWorkDone");
		job.WorkToBeDone = TNote.getList(context, job.getServerID(),
				"[Job]", "WorkToBeDone");
		job.ClassificationLinks = TClassificationLink.getList(context,
				job.getServerID(), Enums.eClassificationTableName.JobSheet);
		
		job.ResponsibleContact = TContact.getContactByServerID(context, job.getResponsibleContactID(), true);
		
		return job;
	}

	/**
	 * Fills only the address and the three companies, using the same lookups as populateDeepJob.
	 * Child lists, plannings and the responsible contact keep their current values.
	 */
	public static TJob populateShallowJob(Context context, TJob job) {
		if (job == null)
			return null;

		job.LocationAddress = TAddress.getAddressByServerID(context,
				job.getLocationAddressID(), true);
		
		job.LocationCompany = TCompany.getCompanyByServerID(context, job.getLocationCompanyID(), true);
		job.InvoiceCompany = TCompany.getCompanyByServerID(context, job.getInvoiceCompanyID(), true);
		
		job.Company = TCompany.getCompanyByServerID(context, job.getCompanyID(), true);
		
		return job;
	}

	/**
	 * Saves this job's current fields to its row. ChangedOnDevice is set first, and
	 * updateTBaseFields runs before update, so whatever it changes is written in the same update.
	 * HasSomethingChanged is left as it was.
	 */
	public void Update(Context context) {
		setChangedOnDevice(true);

		this.updateTBaseFields(context);
		RuntimeExceptionDao<TJob, Integer> jobRED = getREDao(context);
		jobRED.update(this);
	}

	/**
	 * @return the hasSomethingChanged
	 */
	public boolean getHasSomethingChanged() {
		return HasSomethingChanged;
	}

	/**
	 * @param hasSomethingChanged
	 *            the hasSomethingChanged to set
	 */
	public void setHasSomethingChanged(boolean hasSomethingChanged) {
		// Writes both flags together, so raising or clearing this flag also sets ChangedOnDevice.
		// Setters that assign HasSomethingChanged directly, such as setCompanyID or setTitle,
		// leave ChangedOnDevice untouched.
		HasSomethingChanged = hasSomethingChanged;
		setChangedOnDevice(hasSomethingChanged);
	}

	public int getCompanyID() {
		return CompanyID;
	}

	/**
	 * Flags any different id, including the first assignment from 0, such as 0 to 12. It sets only
	 * HasSomethingChanged, not ChangedOnDevice.
	 */
	public void setCompanyID(int companyID) {
		if (CompanyID != companyID) {
			this.HasSomethingChanged = true;
		}
		CompanyID = companyID;
	}

	public int getLocationAddressID() {
		return LocationAddressID;
	}

	public void setLocationAddressID(int LocationAddressID) {
		this.LocationAddressID = LocationAddressID;
	}
	
	public Date getArchivedOnDeviceDate() {
		return ArchivedOnDeviceDate;
	}
	public void setArchivedOnDeviceDate(Date archivedOnDeviceDate) {
		ArchivedOnDeviceDate = archivedOnDeviceDate;
	}

	public int getInvoiceCompanyID() {
		return InvoiceCompanyID;
	}

	public void setInvoiceCompanyID(int InvoiceCompanyID) {
		this.InvoiceCompanyID = InvoiceCompanyID;
	}

	public int getLocationCompanyID() {
		return LocationCompanyID;
	}

	public void setLocationCompanyID(int LocationCompanyID) {
		this.LocationCompanyID = LocationCompanyID;
	}

	public double getTotal() {
		return Total;
	}

	public void setTotal(double Total) {
		this.Total = Total;
	}

	public double getCallout() {
		return Callout;
	}

	public void setCallout(double Callout) {
		this.Callout = Callout;
	}

	public double getCarriage() {
		return Carriage;
	}

	public void setCarriage(double Carriage) {
		this.Carriage = Carriage;
	}

	public int getJobNumber() {
		return JobNumber;
	}

	public void setJobNumber(int JobNumber) {
		this.JobNumber = JobNumber;
	}

	public String getPrefix() {
		return Prefix;
	}

	public void setPrefix(String Prefix) {
		this.Prefix = Prefix;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String Title) {
		// A null current title never flags, so setting a title for the first time does not count
		// as a change. Replacing a non-null title with null does flag, since equals(null) is
		// false.
		if(this.Title != null && !this.Title.equals(Title)){
			HasSomethingChanged = true;
		}
		this.Title = Title;
	}

	public Date getStartDate() {
		return StartDate;
	}

	/**
	 * Compares by calendar day only. The 00:00:00 in the pattern holds no pattern letters, so it
	 * is copied literally and the hour is dropped. 09:00 and 15:30 on the same day give equal
	 * strings and no flag, while any time on the next day flags. With no earlier StartDate the old
	 * string is empty, so the first date always flags. startDate must be non-null because it is
	 * formatted first.
	 */
	public void setStartDate(Date startDate) {
		
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd 00:00:00 zzz yyyy");
		String newDateString = format.format(startDate);
		String oldDateString = "";
		if(this.StartDate != null){
			oldDateString  = format.format(this.StartDate) ;
		}
		
		if(!oldDateString.equals(newDateString)){
			HasSomethingChanged = true;
		}
		this.StartDate = startDate;
	}

	public Date getEndDate() {
		return EndDate;
	}

	/**
	 * Same day-only comparison as setStartDate, applied to EndDate, so endDate must be non-null as
	 * well.
	 */
	public void setEndDate(Date endDate) {
		
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd 00:00:00 zzz yyyy");
		String newDateString = format.format(endDate);
		String oldDateString = "";
		if(this.EndDate != null){
			oldDateString  = format.format(this.EndDate) ;
		}

		if(!oldDateString.equals(newDateString)){
			HasSomethingChanged = true;
		}
		this.EndDate = endDate;
	}

	public Boolean isAllDay() {
		return AllDay;
	}

	/**
	 * Flags only when a previous non-null value differs. The constructors start AllDay at false,
	 * so switching it to true flags. setOrderRef, setJobRef and setComplete follow the same rule.
	 */
	public void setAllDay(Boolean AllDay) {
		if(this.AllDay != null && !this.AllDay.equals(AllDay)){
			HasSomethingChanged = true;
		}
		this.AllDay = AllDay;
	}

	public Date getCallDate() {
		return CallDate;
	}

	public void setCallDate(Date CallDate) {
		this.CallDate = CallDate;
	}

	public String getOrderRef() {
		return OrderRef;
	}

	public void setOrderRef(String OrderRef) {
		if(this.OrderRef != null && !this.OrderRef.equals(OrderRef)){
			HasSomethingChanged = true;
		}
		this.OrderRef = OrderRef;
	}

	public String getJobRef() {
		return JobRef;
	}

	public void setJobRef(String JobRef) {
		if(this.JobRef != null && !this.JobRef.equals(JobRef)){
			HasSomethingChanged = true;
		}
		this.JobRef = JobRef;
	}

	public Boolean isComplete() {
		return Complete;
	}

	public void setComplete(Boolean complete) {
		if(this.Complete != null && !this.Complete.equals(complete)){
			HasSomethingChanged = true;
		}
		this.Complete = complete;
	}

	public Date getCompleteDate() {
		return CompleteDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.CompleteDate = completeDate;
	}

	public int getCurrencyID() {
		return CurrencyID;
	}

	public void setCurrencyID(int CurrencyID) {
		this.CurrencyID = CurrencyID;
	}

	public double getExchangeRate() {
		return ExchangeRate;
	}

	public void setExchangeRate(double ExchangeRate) {
		this.ExchangeRate = ExchangeRate;
	}

	public Date getExchangeRateDate() {
		return ExchangeRateDate;
	}

	public void setExchangeRateDate(Date ExchangeRateDate) {
		this.ExchangeRateDate = ExchangeRateDate;
	}

	public int getStatusClassificationID() {
		return StatusClassificationID;
	}

	/**
	 * Unlike the neighbouring classification setters, this one calls setHasSomethingChanged, so a
	 * different id also sets ChangedOnDevice.
	 */
	public void setStatusClassificationID(int StatusClassificationID) {
		if (this.StatusClassificationID != StatusClassificationID)
			setHasSomethingChanged(true);
		this.StatusClassificationID = StatusClassificationID;
	}

	public int getFaultCodeClassificationID() {
		return FaultCodeClassificationID;
	}

	public void setFaultCodeClassificationID(int FaultCodeClassificationID) {
		if(this.FaultCodeClassificationID != FaultCodeClassificationID) {
			HasSomethingChanged = true;
		}
		this.FaultCodeClassificationID = FaultCodeClassificationID;
	}

	public int getCategoryClassificationID() {
		return CategoryClassificationID;
	}

	public void setCategoryClassificationID(int CategoryClassificationID) {
		if(this.CategoryClassificationID != CategoryClassificationID) {
			HasSomethingChanged = true;
		}
		this.CategoryClassificationID = CategoryClassificationID;
	}

	public Boolean isHidden() {
		return Hidden;
	}

	/**
	 * Assigns without any change flag. The column is read by getCountNotDAD, getListNotDAD and
	 * getOldestIncompleteJob.
	 */
	public void setHidden(Boolean Hidden) {
		this.Hidden = Hidden;
	}

	public int getCarriageTaxCodeID() {
		return CarriageTaxCodeID;
	}

	public void setCarriageTaxCodeID(int CarriageTaxCodeID) {
		this.CarriageTaxCodeID = CarriageTaxCodeID;
	}

	public double getCarriageTaxRate() {
		return CarriageTaxRate;
	}

	public void setCarriageTaxRate(double CarriageTaxRate) {
		this.CarriageTaxRate = CarriageTaxRate;
	}

	public double getCarriageTaxAmount() {
		return CarriageTaxAmount;
	}

	public void setCarriageTaxAmount(double CarriageTaxAmount) {
		this.CarriageTaxAmount = CarriageTaxAmount;
	}

	public double getCarriageTaxAmountNotRounded() {
		return CarriageTaxAmountNotRounded;
	}

	public void setCarriageTaxAmountNotRounded(
			double CarriageTaxAmountNotRounded) {
		this.CarriageTaxAmountNotRounded = CarriageTaxAmountNotRounded;
	}

	public int getCalloutTaxCodeID() {
		return CalloutTaxCodeID;
	}

	public void setCalloutTaxCodeID(int CalloutTaxCodeID) {
		this.CalloutTaxCodeID = CalloutTaxCodeID;
	}

	public double getCalloutTaxRate() {
		return CalloutTaxRate;
	}

	public void setCalloutTaxRate(double CalloutTaxRate) {
		this.CalloutTaxRate = CalloutTaxRate;
	}

	public double getCalloutTaxAmount() {
		return CalloutTaxAmount;
	}

	public void setCalloutTaxAmount(double CalloutTaxAmount) {
		this.CalloutTaxAmount = CalloutTaxAmount;
	}

	public double getCalloutTaxAmountNotRounded() {
		return CalloutTaxAmountNotRounded;
	}

	public void setCalloutTaxAmountNotRounded(
			double CalloutTaxAmountNotRounded) {
		this.CalloutTaxAmountNotRounded = CalloutTaxAmountNotRounded;
	}

	public Boolean isTravelAtWorkRates() {
		return TravelAtWorkRates;
	}

	public void setTravelAtWorkRates(Boolean TravelAtWorkRates) {
		this.TravelAtWorkRates = TravelAtWorkRates;
	}

	public Boolean isIsSLATriggered() {
		return IsSLATriggered;
	}

	public void setIsSLATriggered(Boolean IsSLATriggered) {
		this.IsSLATriggered = IsSLATriggered;
	}

	public Boolean isIsTemplate() {
		return IsTemplate;
	}

	public void setIsTemplate(Boolean IsTemplate) {
		this.IsTemplate = IsTemplate;
	}

	public String getTemplateGUID() {
		return TemplateGUID;
	}

	public void setTemplateGUID(String TemplateGUID) {
		this.TemplateGUID = TemplateGUID;
	}

	public Boolean isRoundItemTax() {
		return RoundItemTax;
	}

	public void setRoundItemTax(Boolean RoundItemTax) {
		this.RoundItemTax = RoundItemTax;
	}

	public double getCost() {
		return Cost;
	}

	public void setCost(double Cost) {
		this.Cost = Cost;
	}

	public int getCreatedByContactID() {
		return CreatedByContactID;
	}

	public void setCreatedByContactID(int CreatedByContactID) {
		this.CreatedByContactID = CreatedByContactID;
	}

	public int getActionListsCompleteStored() {
		return ActionListsCompleteStored;
	}

	public void setActionListsCompleteStored(int ActionListsCompleteStored) {
		this.ActionListsCompleteStored = ActionListsCompleteStored;
	}

	public Boolean isAutoAllocateStock() {
		return AutoAllocateStock;
	}

	public void setAutoAllocateStock(Boolean AutoAllocateStock) {
		this.AutoAllocateStock = AutoAllocateStock;
	}

	public int getNewLocationAddressID() {
		return NewLocationAddressID;
	}

	public void setNewLocationAddressID(int NewLocationAddressID) {
		this.NewLocationAddressID = NewLocationAddressID;
	}

	public int getResponsibleContactID() {
		return ResponsibleContactID;
	}

	public void setResponsibleContactID(int ResponsibleContactID) {
		this.ResponsibleContactID = ResponsibleContactID;
	}

	public int getAddressContactID() {
		return AddressContactID;
	}

	public void setAddressContactID(int AddressContactID) {
		this.AddressContactID = AddressContactID;
	}

	public String getV3Address() {
		return v3Address;
	}

	public void setV3Address(String v3Address) {
		this.v3Address = v3Address;
	}

	public Boolean isIsChargeable() {
		return IsChargeable;
	}

	public void setIsChargeable(Boolean IsChargeable) {
		this.IsChargeable = IsChargeable;
	}

	public Boolean isGroupedView() {
		return GroupedView;
	}

	public void setGroupedView(Boolean GroupedView) {
		this.GroupedView = GroupedView;
	}

	public Boolean isCost_INVALIDATED() {
		return Cost_INVALIDATED;
	}

	public void setCost_INVALIDATED(Boolean Cost_INVALIDATED) {
		this.Cost_INVALIDATED = Cost_INVALIDATED;
	}

	/**
	 * Builds "Title - dd/MM/yyyy" from StartDate, so StartDate must be non-null. A null Title
	 * prints as "null".
	 */
	@Override
	public String toString() {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s - %s", this.Title, format.format(this.getStartDate())));
		return sb.toString();
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
	 * reordering a field in one method but not the other shifts every later read onto the wrong
	 * value. Each date arrives as a long with -1 for null, so a Date exactly one millisecond
	 * before the epoch comes back as null.
	 */
	private TJob(Parcel parcel) {
		super();
		
		// Same defaults as the public constructor. The reads below overwrite all of them except
		// HasSomethingChanged, which stays false.
		this.HasSomethingChanged = false;
		this.AllDay = false;
		this.Complete = false;
		this.Hidden = false;
		this.JobRead = false;
		
		// Each nested Parcelable is read with its own class's loader so the Parcel can instantiate
		// it. A null written by writeParcelable comes back as null.
		this.Company = parcel.readParcelable(TCompany.class.getClassLoader());
		this.InvoiceCompany = parcel.readParcelable(TCompany.class.getClassLoader());
		this.LocationCompany = parcel.readParcelable(TCompany.class.getClassLoader());
		this.LocationAddress = parcel.readParcelable(TAddress.class.getClassLoader());
		this.ResponsibleContact = parcel.readParcelable(TContact.class.getClassLoader());
		// Each list is Java-serialized as a whole, so every element must be Serializable for the
		// write to succeed. The cast back is unchecked.
		this.Equipment = (ArrayList<TEquipment>) parcel.readSerializable();
		this.ClassificationLinks = (ArrayList<TClassificationLink>) parcel.readSerializable();
		this.TimeItems = (ArrayList<TJobItem>) parcel.readSerializable();
		this.MaterialItems = (ArrayList<TJobItem>) parcel.readSerializable();
		this.Notes = (ArrayList<TNote>) parcel.readSerializable();
		this.ActualWorkDone = (ArrayList<TNote>) parcel.readSerializable();
		this.WorkToBeDone = (ArrayList<TNote>) parcel.readSerializable();
		this.engineerPlannings = (ArrayList<TEngineerPlanning>) parcel.readSerializable();

		this.CompanyID = parcel.readInt();
		this.LocationAddressID = parcel.readInt();
		this.InvoiceCompanyID = parcel.readInt();
		this.LocationCompanyID = parcel.readInt();
		this.Total = parcel.readDouble();
		this.Callout = parcel.readDouble();
		this.Carriage = parcel.readDouble();
		this.JobNumber = parcel.readInt();
		this.Prefix = parcel.readString();
		this.Title = parcel.readString();
		// readValue returns the boxed Boolean that writeValue wrote, including null.
		this.JobRead = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		
		this.ChangedOnDevice = (Boolean) parcel.readValue(Boolean.class.getClassLoader());

		
		// Rebuilds the split start values. The date format keeps only the day with a literal
		// midnight, and the time format keeps hour, minute and second. Parsing "HH:mm:ss" alone
		// lands on the epoch day and drops milliseconds. A start at 14:05:30.250 gives STime
		// 14:05:30 on the epoch day and SDate at midnight of the start's day.
		SimpleDateFormat simpleDateformat = new SimpleDateFormat(
				"EEE MMM dd 00:00:00 zzz yyyy");
		SimpleDateFormat simpleTimeformat = new SimpleDateFormat(
				"HH:mm:ss");
		
		// This is the start instant written from StartDate. It fills StartDate, SDate and STime.
		long startDateLong = parcel.readLong();
		this.StartDate = (startDateLong == -1) ? null : new Date(startDateLong);
		if (this.StartDate != null) {
			String sDate = simpleDateformat.format(new Date(startDateLong));
			try {
				// A ParseException is printed and leaves the field null; the same holds for STime
				// below.
				this.SDate = simpleDateformat.parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			String sTime = simpleTimeformat.format(new Date(startDateLong));
			try {
				this.STime = simpleTimeformat.parse(sTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		
		// EDate and ETime are not derived here, unlike SDate and STime.
		long endDateLong = parcel.readLong();
		this.EndDate = (endDateLong == -1) ? null : new Date(endDateLong);
		
		long SLAEndDateLong = parcel.readLong();
		this.ServiceLevelAgreementEndDateTime = (SLAEndDateLong == -1) ? null : new Date(SLAEndDateLong);
		
		
		this.AllDay = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		
		long callDateLong = parcel.readLong();
		this.CallDate = (callDateLong == -1) ? null : new Date(callDateLong);
		
		this.OrderRef = parcel.readString();
		this.JobRef = parcel.readString();
		this.Complete = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		
		long completeDateLong = parcel.readLong();
		this.CompleteDate = (completeDateLong == -1) ? null : new Date(completeDateLong);
		
		this.CurrencyID = parcel.readInt();
		this.ExchangeRate = parcel.readDouble();
		
		long exchangeRateDateLong = parcel.readLong();
		this.ExchangeRateDate = (exchangeRateDateLong == -1) ? null : new Date(exchangeRateDateLong);
		
		this.StatusClassificationID = parcel.readInt();
		this.FaultCodeClassificationID = parcel.readInt();
		this.CategoryClassificationID = parcel.readInt();
		this.CarriageTaxCodeID = parcel.readInt();
		this.CarriageTaxRate = parcel.readDouble();
		this.CarriageTaxAmount = parcel.readDouble();
		this.CarriageTaxAmountNotRounded = parcel.readDouble();
		this.CalloutTaxCodeID = parcel.readInt();
		this.CalloutTaxRate = parcel.readDouble();
		this.CalloutTaxAmount = parcel.readDouble();
		this.CalloutTaxAmountNotRounded = parcel.readDouble();
		
		this.TravelAtWorkRates = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.IsSLATriggered = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.IsTemplate = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.TemplateGUID = parcel.readString();
		this.RoundItemTax = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		
		this.Cost = parcel.readDouble();
		this.CreatedByContactID = parcel.readInt();
		this.ActionListsCompleteStored = parcel.readInt();
		this.AutoAllocateStock = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.NewLocationAddressID = parcel.readInt();
		this.ResponsibleContactID = parcel.readInt();
		this.AddressContactID = parcel.readInt();
		this.v3Address = parcel.readString();
		this.IsChargeable = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.GroupedView = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.Cost_INVALIDATED = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.Hidden = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		
		// Row bookkeeping fields follow: ids, upload and archive flags, added and modified dates,
		// and sync identifiers, in writeToParcel's order.
		this.ID = parcel.readInt();
		this.ServerID = parcel.readInt();
		this.Uploaded = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.UploadFailed = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.Archived = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		
		long dateAddedLong = parcel.readLong();
		this.DateAdded = (dateAddedLong == -1) ? null : new Date(dateAddedLong);
		
		long dateModifiedLong = parcel.readLong();
		this.DateModified = (dateModifiedLong == -1) ? null : new Date(dateModifiedLong);
		
		long DateLastUploadedLong = parcel.readLong();
		this.DateLastUploaded = (DateLastUploadedLong == -1) ? null : new Date(DateLastUploadedLong);
		
		long DateUploadFailedLong = parcel.readLong();
		this.DateUploadFailed = (DateUploadFailedLong == -1) ? null : new Date(DateUploadFailedLong);
		
		
		this.AddedUserID = parcel.readInt();
		this.ModifiedUserID = parcel.readInt();
		this.VersionNumber = parcel.readInt();
		this.CurrentVersion = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.Grouping = parcel.readInt();
		this.Queued = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		this.SyncGUID = parcel.readString();
		this.SyncVersionGUID = parcel.readString();
		this.PreviouslyAllocatedID = parcel.readInt();
		this.OriginatorDBGUID = parcel.readString();
		// Cast to Boolean, then unboxed into the primitive field. writeToParcel boxes a primitive
		// here, so null cannot reach the unboxing.
		this.OverrideEquipmentActionListLinks = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
		long archivedOnDeviceDateLong = parcel.readLong();
		this.ArchivedOnDeviceDate = (archivedOnDeviceDateLong == -1) ? null : new Date(archivedOnDeviceDateLong);
		this.JobAttachmentUploadFailed = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
	}

	/**
	 * Reports no special contents, such as file descriptors, in the parcel.
	 */
	@Override
	public int describeContents() {		
		return 0;
	}
	/**
	 * The flags argument is not used, and nested Parcelables are written with flag 0. Every write
	 * here has a matching read at the same position in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// Each nested object is written with its own class name, which readParcelable needs in
		// order to rebuild it.
		parcel.writeParcelable(this.Company, 0);
		parcel.writeParcelable(this.InvoiceCompany, 0);
		parcel.writeParcelable(this.LocationCompany, 0);
		parcel.writeParcelable(this.LocationAddress, 0);
		parcel.writeParcelable(this.ResponsibleContact, 0);
		parcel.writeSerializable(this.Equipment);
		parcel.writeSerializable(this.ClassificationLinks);
		parcel.writeSerializable(this.TimeItems);
		parcel.writeSerializable(this.MaterialItems);
		parcel.writeSerializable(this.Notes);
		parcel.writeSerializable(this.ActualWorkDone);
		parcel.writeSerializable(this.WorkToBeDone);
		parcel.writeSerializable(this.engineerPlannings);
		parcel.writeInt(CompanyID);
		parcel.writeInt(LocationAddressID);
		parcel.writeInt(InvoiceCompanyID);
		parcel.writeInt(LocationCompanyID);
		parcel.writeDouble(Total);
		parcel.writeDouble(Callout);
		parcel.writeDouble(Carriage);
		parcel.writeInt(JobNumber);
		parcel.writeString(Prefix);
		parcel.writeString(Title);
		parcel.writeValue(this.JobRead);
		parcel.writeValue(this.ChangedOnDevice);
		// Dates are written as epoch milliseconds, with -1 standing for null. SDate, STime, EDate
		// and ETime are not written; StartDate alone supplies the split start values on read.
		parcel.writeLong((this.StartDate != null) ? this.StartDate.getTime() : -1);
		parcel.writeLong((this.EndDate != null) ? this.EndDate.getTime() : -1);
		parcel.writeLong((this.ServiceLevelAgreementEndDateTime != null) ? this.ServiceLevelAgreementEndDateTime.getTime() : -1);
		parcel.writeValue(this.AllDay);
		parcel.writeLong((this.CallDate != null) ? this.CallDate.getTime() : -1);
		parcel.writeString(this.OrderRef);
		parcel.writeString(this.JobRef);
		parcel.writeValue(this.Complete);
		parcel.writeLong((this.CompleteDate != null) ? this.CompleteDate.getTime() : -1);
		parcel.writeInt(this.CurrencyID);
		parcel.writeDouble(this.ExchangeRate);
		parcel.writeLong((this.ExchangeRateDate != null) ? this.ExchangeRateDate.getTime() : -1);
		parcel.writeInt(this.StatusClassificationID);
		parcel.writeInt(this.FaultCodeClassificationID);
		parcel.writeInt(this.CategoryClassificationID);
		parcel.writeInt(this.CarriageTaxCodeID);
		parcel.writeDouble(this.CarriageTaxRate);
		parcel.writeDouble(this.CarriageTaxAmount);
		parcel.writeDouble(this.CarriageTaxAmountNotRounded);
		parcel.writeInt(this.CalloutTaxCodeID);
		parcel.writeDouble(this.CalloutTaxRate);
		parcel.writeDouble(this.CalloutTaxAmount);
		parcel.writeDouble(this.CalloutTaxAmountNotRounded);
		parcel.writeValue(this.TravelAtWorkRates);
		parcel.writeValue(this.IsSLATriggered);
		parcel.writeValue(this.IsTemplate);
		parcel.writeString(this.TemplateGUID);
		parcel.writeValue(this.RoundItemTax);
		parcel.writeDouble(this.Cost);
		parcel.writeInt(this.CreatedByContactID);
		parcel.writeInt(this.ActionListsCompleteStored);
		parcel.writeValue(this.AutoAllocateStock);
		parcel.writeInt(this.NewLocationAddressID);
		parcel.writeInt(this.ResponsibleContactID);
		parcel.writeInt(this.AddressContactID);
		parcel.writeString(this.v3Address);
		parcel.writeValue(this.IsChargeable);
		parcel.writeValue(this.GroupedView);
		parcel.writeValue(this.Cost_INVALIDATED);
		parcel.writeValue(this.Hidden);
		
		// Row bookkeeping fields follow the job's own fields. Their order must match the last
		// block of the Parcel constructor.
		parcel.writeInt(this.ID);
		parcel.writeInt(this.ServerID);
		parcel.writeValue(this.Uploaded);
		parcel.writeValue(this.UploadFailed);
		parcel.writeValue(this.Archived);

		
		parcel.writeLong(( this.DateAdded != null ) ? this.DateAdded.getTime() : -1);
		parcel.writeLong(( this.DateModified != null ) ? this.DateModified.getTime() : -1);
		parcel.writeLong(( this.DateLastUploaded != null ) ? this.DateLastUploaded.getTime() : -1);
		parcel.writeLong(( this.DateUploadFailed != null ) ? this.DateUploadFailed.getTime() : -1);
		
		parcel.writeInt(this.AddedUserID);
		parcel.writeInt(this.ModifiedUserID);
		parcel.writeInt(this.VersionNumber);
		parcel.writeValue(this.CurrentVersion);
		parcel.writeInt(this.Grouping);
		parcel.writeValue(this.Queued);
		parcel.writeString(this.SyncGUID);
		parcel.writeString(this.SyncVersionGUID);
		parcel.writeInt(this.PreviouslyAllocatedID);
		parcel.writeString(this.OriginatorDBGUID);
		parcel.writeValue(this.OverrideEquipmentActionListLinks);
		parcel.writeLong((this.ArchivedOnDeviceDate != null) ? this.ArchivedOnDeviceDate.getTime() : -1);
		parcel.writeValue(this.JobAttachmentUploadFailed);
	}

	
	/**
	 * Android finds this static field by its name to rebuild TJob objects from a Parcel through
	 * the private constructor.
	 */
	public static Parcelable.Creator<TJob> CREATOR = new Parcelable.Creator<TJob>() {
		@Override
		public TJob createFromParcel(Parcel parcelIn) {
			// We just need to copy data from parcelIn
			return new TJob(parcelIn);
		}
		@Override
		public TJob[] newArray(int parcelSize) {
			// Allocates an array of nulls of the requested size, as Parcelable arrays require.
			return new TJob[parcelSize];
		}
	};
}
