/*
 * Loads one engineer's planning entries from an ORMLite database, links each entry to its job and
 * to that job's companies and site address, and shows them as HTML-styled list rows.
 * repopulateList builds a query restricted to the contact ID stored in preferences and, in
 * Optimised mode, to the date range chosen through the selection callback. It appends matching
 * entries to engineerPlanningDataHolder and then copies them into engineerPlanningList. getCount
 * and getView read only engineerPlanningList, and the text filter rebuilds that list from the
 * holder. So the holder keeps the full loaded set while the list holds what is on screen.
 * setSelection records the current and previous selected positions.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.list_display_classes.DisplayTEngineerPlanning;
import com.zalvodex.list_display_classes.DisplayTJob;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class EngineerPlanningListAdapter extends ArrayAdapter<DisplayTEngineerPlanning> {
	public static final String TAG = EngineerPlanningListAdapter.class.getSimpleName();

	private final Context context;
	private final int layoutResourceID;

	/**
	 * Entries currently shown; getCount and getView read it, while repopulateList and the filter
	 * replace its contents.
	 */
	public ArrayList<DisplayTEngineerPlanning> engineerPlanningList;
	private final int MAX_RECORDS = 25;
	public static DisplayTJob tempjob;
	/**
	 * Full set loaded by repopulateList, which the text filter searches; only repopulateList adds
	 * to it and only clearList empties it.
	 */
	public ArrayList<DisplayTEngineerPlanning> engineerPlanningDataHolder;

	private Filter filter;
	/**
	 * Previous value of selectedID, shifted in by setSelection; selectedID starts at -1 before any
	 * selection is made.
	 */
	private int lastSelectedID;
	int selectedID = -1;
	/**
	 * Set again for each row in getView; an unread job has its title, number, client, dates and
	 * address drawn in bold italic.
	 */
	private boolean jobRead = false;
	IGetSelectionDateCallback mDateSelectionCallback;
	/**
	 * Used only for the custom range (selection 7); a null date stands for today, and a reversed
	 * pair is swapped before use.
	 */
	public Date customFilterStartDate;
	public Date customFilterEndDate;
	/**
	 * Optimised bulk-loads jobs, companies and addresses and applies the date filter in SQL;
	 * Original looks up each job separately and applies no date range.
	 */
	public eLoadingMode LoadingMode = eLoadingMode.Optimised;

	public enum eLoadingMode {
		Original, Optimised,
	}

	/**
	 * The base adapter's own item store is not filled here; rows come from engineerPlanningList,
	 * which getCount overrides to use.
	 */
	public EngineerPlanningListAdapter(Context context, int layoutResourceID, int textViewResourceId) {
		super(context, layoutResourceID, textViewResourceId);
		this.context = context;
		this.layoutResourceID = layoutResourceID;
		this.engineerPlanningList = new ArrayList<>();
		this.engineerPlanningDataHolder = new ArrayList<>();
	}

	/**
	 * Queried once at the start of each repopulateList; with no callback the selection stays 0 and
	 * no date range is applied.
	 */
	public void setDateSelectionCallback(IGetSelectionDateCallback dateCallback) {
		this.mDateSelectionCallback = dateCallback;
	}

	/**
	 * Linear scan that returns the first job with the given server ID, or null, which
	 * repopulateList counts as a failed entry.
	 */
	private TJob findJobInList(int serverID, ArrayList<TJob> jobs) {
		for (TJob job : jobs) {
			if (job.getServerID() == serverID) {
				return job;
			}
		}
		return null;
	}

	/**
	 * Resolves the job's customer, invoice and location companies in a single pass over the list,
	 * so one company can fill several roles. The location address is the first address whose
	 * server ID matches. Any ID with no match leaves that link null, and getView then hides the
	 * client or address line.
	 */
	private void populateJobObjects(TJob job, ArrayList<TCompany> companyList, ArrayList<TAddress> addressList) {
		if (job == null) return;
		TCompany company = null;
		TCompany locationCompany = null;
		TCompany invoicecompany = null;
		TAddress locationAddress = null;

		for (TCompany comp : companyList) {
			if (comp.getServerID() == job.getCompanyID()) {
				company = comp;
			}

			if (comp.getServerID() == job.getInvoiceCompanyID()) {
				invoicecompany = comp;
			}

			if (comp.getServerID() == job.getLocationCompanyID()) {
				locationCompany = comp;
			}

			// Stops early only once all three roles are found; if, for example, the invoice
			// company is absent, the whole list is scanned.
			if (company != null && invoicecompany != null && locationCompany != null) break;
		}

		for (TAddress add : addressList) {
			if (add.getServerID() == job.getLocationAddressID()) {
				locationAddress = add;
				break;
			}
		}

		job.Company = company;
		job.LocationCompany = locationCompany;
		job.InvoiceCompany = invoicecompany;
		job.LocationAddress = locationAddress;
	}

	/**
	 * Resets both lists and the base adapter's items, which is needed before repopulateList
	 * because that method appends to the holder.
	 */
	public void clearList() {
		engineerPlanningList.clear();
		engineerPlanningDataHolder.clear();
		this.clear();
	}

	/**
	 * Populates the inital list to be displayed
	 */
	public synchronized void repopulateList() {

		// Start time for the load duration logged in the finally block. This method appends to
		// engineerPlanningDataHolder without clearing it, so call clearList first or rows from an
		// earlier load stay.
		DateTime dt1 = new DateTime();
		int loaded = 0;
		int failed = 0;
		int duplicates = 0;
		int totalReads = 0;
		try {

			// Conditions are stacked on a single Where; the loop below also skips any row flagged
			// archived or deleted, so both checks apply.
			QueryBuilder<TEngineerPlanning, Integer> engPlanqb = TEngineerPlanning.getREDao(context).queryBuilder();
			Where<TEngineerPlanning, Integer> where = engPlanqb.where();
			where.isNotNull("ForeignID");
			where.and(where, where.or(where.eq("Deleted", false), where.eq("Archived", false)));

			// Selection 0 means no date range; the callback supplies the codes listed in
			// fillQueryFilter's switch.
			int userSelection = 0;

			if (mDateSelectionCallback != null) {
				userSelection = mDateSelectionCallback.getSelection();
			}

			if ((LoadingMode == eLoadingMode.Optimised) && (userSelection != 0)) {
				fillQueryFilter(where, userSelection);
			}

			where.and(where, where.eq("ContactID", new Preferences().getInt(context, "USER_CONTACT_ID")));

			// Ascending start date gives the list order; only these columns are read, and the job
			// and its links are attached in memory afterwards.
			engPlanqb.orderBy("StartDate", true);
			engPlanqb.selectColumns("StartDate", "EndDate", "ForeignID", "ForeignTable", "ContactID", "AllDay", "ServerID", "Archived", "Deleted");

			// The contains checks keep each ID once, so GetListIn receives distinct IDs.
			ArrayList<Integer> jobIDs = new ArrayList<Integer>();
			ArrayList<Integer> companyIDs = new ArrayList<Integer>();
			ArrayList<Integer> addressIDs = new ArrayList<Integer>();

			ArrayList<TJob> jobList = null;
			ArrayList<TCompany> companyList = null;
			ArrayList<TAddress> addressList = null;

			if (LoadingMode == eLoadingMode.Optimised) {
				// In Optimised mode the query runs here to collect job IDs and then again through
				// the iterator below.
				List<TEngineerPlanning> engplans = engPlanqb.query();
				for (TEngineerPlanning plan : engplans) {

					if (!jobIDs.contains(plan.getForeignID())) {
						jobIDs.add(plan.getForeignID());
					}
				}

				// Three bulk lookups in total (jobs, then the companies and addresses those jobs
				// reference), however many planning rows there are.
				jobList = TBase.GetListIn(context, jobIDs, TJob.class);

				for (TJob job : jobList) {

					if (!companyIDs.contains(job.getCompanyID())) {
						companyIDs.add(job.getCompanyID());
					}

					if (!companyIDs.contains(job.getInvoiceCompanyID())) {
						companyIDs.add(job.getInvoiceCompanyID());
					}

					if (!companyIDs.contains(job.getLocationCompanyID())) {
						companyIDs.add(job.getLocationCompanyID());
					}

					if (!addressIDs.contains(job.getLocationAddressID())) {
						addressIDs.add(job.getLocationAddressID());
					}
				}

				companyList = TBase.GetListIn(context, companyIDs, TCompany.class);
				addressList = TBase.GetListIn(context, addressIDs, TAddress.class);
			}

			// Planning server IDs already added in this call; a repeat is counted as a duplicate
			// and dropped.
			HashSet<Integer> LoadedPlannings = new HashSet<>();
			CloseableIterator<TEngineerPlanning> iterator = engPlanqb.iterator();
			try {
				while (iterator.hasNext()) {
					totalReads++;
					DisplayTEngineerPlanning displayPitem;
					TEngineerPlanning singleplan = iterator.next();
					// Rows that are archived or deleted are skipped before any job lookup.
					if (singleplan.isArchived() || singleplan.isDeleted()) {
						continue;
					}
					if (LoadingMode == eLoadingMode.Optimised) {
						singleplan.Job = findJobInList(singleplan.getForeignID(), jobList);
						populateJobObjects(singleplan.Job, companyList, addressList);
					} else {
						// Original mode queries each job by server ID and fills its links one row
						// at a time.
						singleplan.Job = TJob.getJobByServerID(context, singleplan.getForeignID(), false);
						singleplan.Job = TJob.populateShallowJob(context, singleplan.Job);

					}
					//make sure there is a valid job associated with this planning item.
					if (singleplan.Job != null) {
						//if we are optimised and have complete filter set, then ignore completed jobs
						if ((LoadingMode == eLoadingMode.Optimised) && (userSelection == 8) && (singleplan.Job.isComplete())) {
							continue;

						} else if (singleplan.Job.isArchived()) {
							continue;
						}
						displayPitem = DisplayTEngineerPlanning.createDisplayEngineerPlanningFromTEngineerPlanning(context, singleplan);
					} else {
						// Counts entries whose job could not be found; they are not shown.
						failed++;
						continue;
					}
					// A null display item is neither loaded nor counted as failed.
					if (displayPitem != null) {
						if (LoadedPlannings.contains(singleplan.getServerID())) {
							duplicates++;
						} else {
							engineerPlanningDataHolder.add(displayPitem);
							LoadedPlannings.add(singleplan.getServerID());
							loaded++;
						}

					}
				}
			} finally {
				// Closes the database cursor even when reading a row throws.
				iterator.close();
			}
		} catch (Exception ignored) {
			// On an exception the holder keeps the rows added before the failure, and the finally
			// block still publishes them.
			ignored.printStackTrace();
		} finally {
			// Runs on success or failure: logs timing and counters, then copies the holder into
			// the shown list.
			DateTime dt2 = new DateTime();
			Duration duration = new Interval(dt1, dt2).toDuration();
			Log.e("JOB LOAD TIME", duration.toString());
			Log.e("MODE", LoadingMode.toString());
			Log.e("Loaded", String.valueOf(loaded));
			Log.e("Failed", String.valueOf(failed));
			Log.e("Duplicates", String.valueOf(duplicates));
			Log.e("Total Planning Reads", String.valueOf(totalReads));
			// A new list, so the filter can clear or refill the shown rows without changing the
			// holder.
			engineerPlanningList = new ArrayList<>(engineerPlanningDataHolder);

			if ((engineerPlanningList.size() == 0) && (engineerPlanningDataHolder.size() != 0)) {
				//we have failed to add any jobs.
				Log.d(TAG, "repopulateList: no jobs loaded");
			}
		}
	}


	/**
	 * Returns 23:59:59 of the given day in the default time zone, used as the inclusive end of a
	 * range's last day.
	 */
	DateTime endOfDay(LocalDate date) {
		// Builds the local date-time at the last whole second of the day; an interval ending here
		// includes times up to 23:59:59 of that day.
		LocalDateTime date2 = new LocalDateTime(date.year().get(), date.monthOfYear().get(), date.getDayOfMonth(), 23, 59, 59);
		return date2.toDateTime();
	}

	/**
	 * Adds a date-range clause for selections 1 to 7; 0 and 8 return with the query unchanged. All
	 * candidate intervals are built on each call, and the switch picks one of them.
	 */
	private void fillQueryFilter(Where where, int userSelection) throws SQLException {
		if ((userSelection == 0)) {
			return;
		}

		if ((userSelection == 8)) {
			//handle complete jobs separtly depending upon mode and user preference
			return;
		}
		// Local midnight today; day and week intervals end at endOfDay, while month intervals end
		// at the next month's midnight.
		DateTime today = new LocalDate().toDateTimeAtStartOfDay();
		DateTime tomorrow = today.plusDays(1);
		DateTime thisMonthStart = new LocalDate().withDayOfMonth(1).toDateTimeAtStartOfDay();
		DateTime nextMonthStart = thisMonthStart.plusMonths(1);
		DateTime nextMonthEnd = nextMonthStart.plusMonths(1);
		DateTime thisWeekStart;
		// Weeks run Monday to Sunday: on a Wednesday, this week spans Monday 00:00 to Sunday
		// 23:59:59 of the same week, and next week is the same span moved seven days on.
		if (today.getDayOfWeek() == DateTimeConstants.MONDAY) {
			thisWeekStart = today;
		} else {
			thisWeekStart = today.withDayOfWeek(DateTimeConstants.MONDAY);
		}

		DateTime thisWeekEnd;
		if (today.getDayOfWeek() == DateTimeConstants.SUNDAY) {
			thisWeekEnd = today;
		} else {
			thisWeekEnd = today.withDayOfWeek(DateTimeConstants.SUNDAY);
		}

		DateTime nextWeekStart = thisWeekStart.plusWeeks(1);
		DateTime nextWeekEnd = thisWeekEnd.plusWeeks(1);

		Interval thisMonthInterval;
		Interval nextMonthInterval;
		Interval thisWeekInterval;
		Interval nextWeekInterval;
		Interval tomorrowInterval;
		Interval todayInterval;
		Interval customInterval;
		DateTime customDateFrom;
		DateTime customDateTo;

		todayInterval = new Interval(today, endOfDay(new LocalDate(today)));
		tomorrowInterval = new Interval(tomorrow, endOfDay(new LocalDate(tomorrow)));
		thisMonthInterval = new Interval(thisMonthStart, nextMonthStart);
		nextMonthInterval = new Interval(nextMonthStart, nextMonthEnd);
		thisWeekInterval = new Interval(thisWeekStart, endOfDay(new LocalDate(thisWeekEnd)));
		nextWeekInterval = new Interval(nextWeekStart, endOfDay(new LocalDate(nextWeekEnd)));

		// A null custom start or end becomes today, so both null gives today's range.
		if (customFilterStartDate == null) {
			customDateFrom = new LocalDate().toDateTimeAtStartOfDay();
		} else {
			LocalDate customStartDate = LocalDate.fromDateFields(customFilterStartDate);
			customDateFrom = customStartDate.toDateTimeAtStartOfDay();
		}

		if (customFilterEndDate == null) {
			customDateTo = new LocalDate().toDateTimeAtStartOfDay();
		} else {
			LocalDate customEndDate = LocalDate.fromDateFields(customFilterEndDate);
			customDateTo = customEndDate.toDateTimeAtStartOfDay();
		}

		// Reversed ranges are swapped: start Friday and end Tuesday of the same week gives Tuesday
		// 00:00 to Friday 23:59:59.
		if (customDateTo.isBefore(customDateFrom)) {
			customInterval = new Interval(customDateTo, endOfDay(new LocalDate(customDateFrom)));
		} else {
			customInterval = new Interval(customDateFrom, endOfDay(new LocalDate(customDateTo)));
		}

		//most of the filtering is handled in prefetch,
		//if a table join is needed then it needs to be done in a postfetch
		//see repopulate list where we pull jobs and line them up to the
		//planning
		Interval queryInterval = null;
		// Maps the selection code to its interval; codes 0 and 8 leave it null, so no range clause
		// is added.
		switch (userSelection) {
			case 0: //"All*""
				break;
			case 1: //Today
				queryInterval = todayInterval;
				break;
			case 2: //Tomorrow
				queryInterval = tomorrowInterval;
				break;
			case 3: //ThisWeek
				queryInterval = thisWeekInterval;
				break;
			case 4: //NextWeek
				queryInterval = nextWeekInterval;
				break;
			case 5: //ThisMonth
				queryInterval = thisMonthInterval;
				break;
			case 6: //NextMonth
				queryInterval = nextMonthInterval;
				break;
			case 7: //Custom
				queryInterval = customInterval;
				break;
			case 8://complete

				break;
		}

		// For Tomorrow, a plan running from the day before to the day after has neither its start
		// nor its end inside the range, so it can match only through the second, spanning clause.
		if (queryInterval != null) {
			//get all jobs where start or end is within the interval,
			// or where the job spans the whole interval
			where.and(where, where.or(
				where.between("StartDate", queryInterval.getStart().toDate(), queryInterval.getEnd().toDate()),
				where.between("EndDate", queryInterval.getStart().toDate(), queryInterval.getEnd().toDate())
			));
			where.or(where, where.and(
				where.lt("StartDate", queryInterval.getStart().toDate()),
				where.gt("EndDate", queryInterval.getEnd().toDate())
			));
		}
	}

	@Override
	public int getCount() {
		// Counts the shown list, not the base adapter's items, and returns 0 if the list is null.
		int count = 0;
		if (engineerPlanningList != null) {
			count = engineerPlanningList.size();
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the child views cached in its Holder tag; a new row is inflated
		// and its views looked up once.
		View row = convertView;
		Holder holder;

		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);

			// If the given layout resource is not found at inflate time, the default job row
			// layout is used.
			try {
				row = inflater.inflate(layoutResourceID, parent, false);
			} catch (Resources.NotFoundException e) {
				row = inflater.inflate(R.layout.row_job_list, parent, false);
			}
			holder = new Holder();
			holder.jobTitle = (TextView) row.findViewById(R.id.jobTitle);
			holder.jobNum = (TextView) row.findViewById(R.id.jobNum);
			holder.clientName = (TextView) row.findViewById(R.id.clientName);
			holder.completionStatus = (ImageView) row.findViewById(R.id.completeImage);
			holder.startDate = (TextView) row.findViewById(R.id.startDate);
			holder.endDate = (TextView) row.findViewById(R.id.endDate);
			holder.address = (TextView) row.findViewById(R.id.jobAddress);
			holder.uploadedLabel = (TextView) row.findViewById(R.id.uploadedLabel);
			holder.uploadFailedLabel = (TextView) row.findViewById(R.id.uploadFailedLabel);
			holder.uploadAttachmentsFailedLabel = (TextView) row.findViewById(R.id.uploadAttachmentsFailedLabel);
			holder.sla = (TextView) row.findViewById(R.id.sla);

			row.setTag(holder);
		} else {
			holder = (Holder) row.getTag();
		}

		// Positions outside the shown list return the row without binding any data.
		if (engineerPlanningList.size() == 0) {
			return row;
		}

		if (engineerPlanningList.size() < position) {
			return row;
		}

		if ((position < 0) || (position >= engineerPlanningList.size())) {
			return row;
		}

		DisplayTEngineerPlanning eng = engineerPlanningList.get(position);

		// The entry's IDs travel with the row through its Holder tag.
		holder.ID = eng.getID();
		holder.serverID = eng.getServerID();

		String jobLocation;
		String jobTitle;
		String jobNum;
		String clientName;
		String uploaded = null;
		String uploadFailed = null;
		String uploadAttachmentsFailed = null;
		String sLAEnded = null;

		// Date-only format for all-day entries, date and time otherwise.
		SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat formatter2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");

		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(System.currentTimeMillis());
		then.add(Calendar.HOUR_OF_DAY, 2);

		// SLA text is built only when the job has an SLA end time; an empty string hides the sla
		// view further down.
		if (eng.getJob().getSLAEndDateTime() != null) {
			sLAEnded = determineSLA(new Date().getTime(), eng.getJob().getSLAEndDateTime().getTime(), eng.getJob().getSLAEndDateTime());
		} else {
			sLAEnded = "";
		}

		// A null read flag counts as read.
		if (eng.getJob().isJobRead() != null) {
			jobRead = eng.getJob().isJobRead();
		} else {
			jobRead = true;
		}

		jobTitle = "<font color='white'>No Title Available</font>";

		if (jobRead) {
			if (!Util.isNullOrEmpty(eng.getJob().getTitle())) {
				jobTitle = String.format("<font color='white'>%s</font>", eng.getJob().getTitle());
			}
		} else {
			if (!Util.isNullOrEmpty(eng.getJob().getTitle())) {
				jobTitle = String.format("<font color='white'><b><i>%s</i></b></font>", eng.getJob().getTitle());
			}
		}

		// The uploaded label is made visible in both branches: a yellow upload time, or an orange
		// not-uploaded notice.
		if (eng.getJob().isUploaded()) {
			holder.uploadedLabel.setVisibility(View.VISIBLE);
			holder.uploadedLabel.setTextColor(Color.YELLOW);

			Date dt = eng.getJob().getDateLastUploaded();

			if (dt != null) {
				uploaded = String.format("<font color='yellow'>(uploaded on %s)</font>", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(dt));
			} else {
				uploaded = String.format("<font color='yellow'>(uploaded)</font>");
			}

		} else {
			holder.uploadedLabel.setVisibility(View.VISIBLE);
			holder.uploadedLabel.setTextColor(Color.CYAN);
			uploaded = String.format("<font color='orange'>(not uploaded)</font>");
		}

		// A null or false failure flag leaves the text empty, and the label is then hidden where
		// the label texts are applied.
		if (eng.getJob().uploadFailed() != null) {
			if (eng.getJob().uploadFailed()) {
				holder.uploadFailedLabel.setVisibility(View.VISIBLE);
				Date dtf = eng.getJob().getDateUploadFailed();

				if (dtf != null) {
					uploadFailed = String.format("<font color='#A8A8A8'>(failed to upload on %s - please try again)</font>", new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(dtf));
				} else {
					uploadFailed = String.format("<font color='#A8A8A8'>(failed to upload - please try again)</font>");
				}

			} else {
				holder.uploadFailedLabel.setVisibility(View.GONE);
				uploadFailed = "";
			}
		} else {
			uploadFailed = "";
		}

		if (eng.getJob().getJobAttachmentUploadFailed() != null) {
			if (eng.getJob().getJobAttachmentUploadFailed()) {
				holder.uploadAttachmentsFailedLabel.setVisibility(View.VISIBLE);
				uploadAttachmentsFailed = String.format("<font color='yellow'>(1 or more attachments failed to upload - please try again in 5 minutes)</font>");
			} else {
				holder.uploadAttachmentsFailedLabel.setVisibility(View.GONE);
				uploadAttachmentsFailed = "";
			}
		} else {
			uploadAttachmentsFailed = "";
		}

		// Job number -9999 marks an empty entry. When unread, the number is blanked here; when
		// read, the text becomes "<b>Job #: </b>-9999", which is matched and blanked below. The
		// row also gets the empty background and is made unclickable.
		if (jobRead) {
			jobNum = String.format("<b>Job #: </b>%d", eng.getJob().getJobNumber());
		} else {
			if (eng.getJob().getJobNumber() == -9999) {
				jobNum = "";
			} else {
				jobNum = String.format("<b><i>Job #: </i></b>%s", String.format("<font color='white'><b><i>%s</i></b></font>", eng.getJob().getJobNumber()));
			}
		}

		// The client view is set here for read jobs and set again below for both cases whenever
		// the name is not empty.
		if (eng.getJob().Company != null) {
			holder.clientName.setVisibility(View.VISIBLE);
			clientName = eng.getJob().Company.getDisplayName();
			if (jobRead) {
				setTextViewText(holder.clientName, clientName);
			} else {
				clientName = String.format("<b><i>%s</i></b>", clientName);
			}
		} else {
			holder.clientName.setVisibility(View.GONE);
			clientName = "";
		}

		SimpleDateFormat fmt;
		Date startDate = null;
		Date endDate = null;

		// All-day entries keep the date-only format even if a date is null, which then shows as
		// Unspecified. Other entries need both dates, or the row reads "No future job found".
		if (eng.isAllDay()) {
			fmt = formatter1;
			startDate = eng.getStartDate();
			endDate = eng.getEndDate();

		} else if ((eng.getStartDate() != null) && (eng.getEndDate() != null)) {
			fmt = formatter2;
			startDate = eng.getStartDate();
			endDate = eng.getEndDate();
		} else {
			startDate = null;
			endDate = null;
			fmt = null;
		}

		if ((startDate == null) && (endDate == null)) {
			setTextViewText(holder.startDate, "<b>No future job found</b>");
			setTextViewText(holder.endDate, "");
		} else {
			if (jobRead) {

				String start = String.format("<b>Start:</b> %s %s", (startDate == null ? "Unspecified" : fmt.format(startDate)), (eng.isAllDay() ? "(all day)" : ""));
				String end = String.format("<b>End:</b> %s %s", (endDate == null ? "Unspecified" : fmt.format(endDate)), (eng.isAllDay() ? "(all day)" : ""));

				setTextViewText(holder.startDate, start);
				setTextViewText(holder.endDate, end);
			} else {
				String start = String.format("<b><i>Start:</i></b> %s %s", (startDate == null ? "Unspecified" : String.format("<b><i>%s</i></b>", fmt.format(startDate))), (eng.isAllDay() ? String.format("<b><i>%s</i></b>", "(all day)") : ""));
				String end = String.format("<b><i>End:</i></b> %s %s", (endDate == null ? "Unspecified" : String.format("<b><i>%s</i></b>", fmt.format(endDate))), (eng.isAllDay() ? String.format("<b><i>%s</i></b>", "(all day)") : ""));

				setTextViewText(holder.startDate, start);
				setTextViewText(holder.endDate, end);
			}
		}

		String prefix = "";


		// A job prefix is put before the title HTML, so prefix AB gives "AB / " followed by the
		// title markup.
		if (!Util.isNullOrEmpty(eng.getJob().getPrefix())) {
			prefix = eng.getJob().getPrefix() + " / ";
			jobTitle = prefix + jobTitle;
		}//default address is here

		if (eng.getJob().LocationAddress != null) {

			// A placeholder description ("<default address>", a single space, or empty) adds
			// nothing; any other description is put before the one-line address, followed by a
			// comma.
			if ("<default address>".equals(eng.getJob().LocationAddress.getAddressDescription()) || " ".equals(eng.getJob().LocationAddress.getAddressDescription()) || Util.isNullOrEmpty(eng.getJob().LocationAddress.getAddressDescription())) {
				prefix = "";
			} else {

				prefix = eng.getJob().LocationAddress.getAddressDescription() + ", ";

			}

			holder.address.setVisibility(View.VISIBLE);

			if (jobRead) {
				jobLocation = String.format("<b>Site address:</b> %s", prefix + eng.getJob().LocationAddress.getAddressOneLine());
			} else {
				jobLocation = String.format("<b>Site address:</b> %s", String.format("<b><i>%s</i></b>", prefix + eng.getJob().LocationAddress.getAddressOneLine()));
			}

			setTextViewText(holder.address, jobLocation);
		} else {
			holder.address.setVisibility(View.GONE);
		}

		setTextViewText(holder.jobTitle, jobTitle);

		if (sLAEnded != null && !sLAEnded.equals("")) {
			holder.sla.setVisibility(View.VISIBLE);
			setTextViewText(holder.sla, sLAEnded);
		} else {
			holder.sla.setVisibility(View.GONE);
		}

		if (jobNum.equals("<b>Job #: </b>-9999")) {
			setTextViewText(holder.jobNum, "");
		} else {
			setTextViewText(holder.jobNum, jobNum);
		}

		if (!clientName.equals("")) {
			holder.clientName.setVisibility(View.VISIBLE);
			setTextViewText(holder.clientName, clientName);
		} else {
			holder.clientName.setVisibility(View.GONE);
		}

		// A completed job shows the white tick; otherwise the image stays INVISIBLE, so the row
		// layout keeps its space.
		if (eng.getJob().isComplete()) {
			holder.completionStatus.setVisibility(View.VISIBLE);
			holder.completionStatus.setBackgroundResource(R.drawable.tick_white);
		} else {
			holder.completionStatus.setVisibility(View.INVISIBLE);
		}

		if (eng.getJob().getJobNumber() == -9999) {
			row.setBackgroundResource(R.drawable.row_job_list_empty);
			row.setClickable(false);
		} else {
			if (eng.getJob().isUploaded()) {
				row.setBackgroundResource(R.drawable.row_job_list_uploaded);
			} else {
				row.setBackgroundResource(R.drawable.row_job_list_normal);
			}
		}

		// Each earlier branch sets uploaded to non-empty text, so this label is always filled.
		if (uploaded != null && !uploaded.equals("")) {
			setTextViewText(holder.uploadedLabel, uploaded);
		} else {
			holder.uploadedLabel.setVisibility(View.GONE);
		}

		if (uploadFailed != null && !uploadFailed.equals("")) {
			setTextViewText(holder.uploadFailedLabel, uploadFailed);
		} else {
			holder.uploadFailedLabel.setVisibility(View.GONE);
		}

		if (uploadAttachmentsFailed != null && !uploadAttachmentsFailed.equals("")) {
			setTextViewText(holder.uploadAttachmentsFailedLabel, uploadAttachmentsFailed);
		} else {
			holder.uploadAttachmentsFailedLabel.setVisibility(View.GONE);
		}

		return row;
	}

	/**
	 * Renders the HTML markup used throughout getView; a null TextView, such as a view id missing
	 * from the inflated layout, is ignored.
	 */
	public void setTextViewText(TextView text, String rawString) {
		try {
			text.setText(Html.fromHtml(rawString));
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Child views of one row, cached on the row's tag so getView looks them up once per inflated
	 * row.
	 */
	public static class Holder {
		public int ID;
		public int serverID;
		public TextView jobTitle;
		public TextView jobNum;
		public TextView clientName;
		public ImageView completionStatus;
		public TextView startDate;
		public TextView endDate;
		public TextView address;
		public TextView uploadedLabel;
		public TextView uploadFailedLabel;
		public TextView uploadAttachmentsFailedLabel;
		public TextView sla;
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused afterwards.
		if (filter != null)
			return filter;

		filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<DisplayTEngineerPlanning> filteredList = new ArrayList<DisplayTEngineerPlanning>();

				// An empty constraint returns the holder itself as the result; publishResults
				// copies it with addAll, so the shown list never becomes the holder.
				if (constraint == null || constraint.length() <= 0) {
					results.values = engineerPlanningDataHolder;
					results.count = engineerPlanningDataHolder.size();
				} else {
					for (DisplayTEngineerPlanning pi : engineerPlanningDataHolder) {
						if (filterByString(pi, constraint.toString()))
							filteredList.add(pi);
					}

					results.values = filteredList;
					results.count = filteredList.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A zero-count result clears the shown list, so a search with no matches shows no
				// rows.
				if (results != null && results.values != null && results.count != 0) {
					engineerPlanningList.clear();
					engineerPlanningList.addAll((ArrayList<DisplayTEngineerPlanning>) results.values);
					notifyDataSetChanged();
				} else {
					engineerPlanningList.clear();
					notifyDataSetChanged();
				}
			}
		};

		return filter;
	}

	public void updateLastSelection() {
		updateJobInListByPK(lastSelectedID);
	}

	public void updateCurrentSelection() {
		updateJobInListByPK(selectedID);
	}

	/**
	 * Case-insensitive substring match against title, start and end dates as dd-MM-yyyy, one-line
	 * address, company name and job number. For example, "03" matches job number 1034 and any date
	 * whose day or month is 03. Missing values become empty strings, so only a blank search
	 * matches them.
	 */
	public boolean filterByString(DisplayTEngineerPlanning pi, String filterString) {
		SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
		String titleFilter = (pi.getJob().getTitle() != null ? pi.getJob().getTitle().toLowerCase() : "");
		String startDateFilter = (pi.getStartDate() != null ? formatter1.format(pi.getStartDate()) : "");
		String endDateFilter = (pi.getEndDate() != null ? formatter1.format(pi.getEndDate()) : "");
		int jobNumberFilter = pi.getJob().getJobNumber();
		String addressFilter = (pi.getJob().LocationAddress != null ? pi.getJob().LocationAddress.getAddressOneLine().toLowerCase() : "");
		String clientNameFilter = (pi.getJob().Company != null ? pi.getJob().Company.getCompanyName().toLowerCase() : "");

		String lower = filterString.toLowerCase();
		String jobNumberString = String.valueOf(jobNumberFilter);

		return titleFilter.contains(lower) || startDateFilter.contains(lower) || endDateFilter.contains(lower) || addressFilter.contains(lower) || clientNameFilter.contains(lower) || jobNumberString.contains(lower) || jobNumberString.equals(lower);
	}

	public int getSelection() {
		return selectedID;
	}

	/**
	 * Moves the current selection into lastSelectedID before storing the new position.
	 */
	public void setSelection(int pos) {
		lastSelectedID = selectedID;
		selectedID = pos;
	}

	private String filterConverstion(String filterSetting) {
		String filter = filterSetting.substring(1).toLowerCase();

		if (filter.equals("nextweek")) filter = "next week";
		else if (filter.equals("thisweek")) filter = "this week";
		else if (filter.equals("thismonth")) filter = "this month";
		else if (filter.equals("nextmonth")) filter = "next month";
		else if (filter.equals("custom")) filter = "the selected custom date range";

		return filter;
	}

	private Date convertFilterToDate(String filter) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		DateTime today = new LocalDate().toDateTimeAtStartOfDay();
		DateTime tomorrow = today.plusDays(1);
		DateTime dayAfterTomorrow = tomorrow.plusDays(1);
		DateTime thisMonthStart = new LocalDate().withDayOfMonth(1).toDateTimeAtStartOfDay();
		DateTime nextMonthStart = thisMonthStart.plusMonths(1);
		DateTime nextMonthEnd = nextMonthStart.plusMonths(1);
		DateTime thisWeekStart;
		if (today.getDayOfWeek() == DateTimeConstants.MONDAY) {
			thisWeekStart = today;
		} else {
			thisWeekStart = today.withDayOfWeek(DateTimeConstants.MONDAY);
		}

		DateTime thisWeekEnd;
		if (today.getDayOfWeek() == DateTimeConstants.SUNDAY) {
			thisWeekEnd = today;
		} else {
			thisWeekEnd = today.withDayOfWeek(DateTimeConstants.SUNDAY);
		}

		DateTime nextWeekStart = thisWeekStart.plusWeeks(1);
		DateTime nextWeekEnd = thisWeekEnd.plusWeeks(1);

		DateTime andAllBackToTheBeginning = tomorrow.minusDays(365);

		DateTime dateViaFilter = (filter.equals("today") ? tomorrow :
			(filter.equals("tomorrow") ? nextWeekStart :
				((filter.equals("next week") || filter.equals("next month")) ? nextMonthStart :
					(filter.equals("this week") ? thisWeekStart :
						(filter.equals("this month") ? thisMonthStart :
							(filter.equals("all") ? andAllBackToTheBeginning : null))))));

		return dateViaFilter.toDate();
	}

	/**
	 * Compares the SLA due time with now in milliseconds. Past due returns "SLA Ended:" with the
	 * due time. Due in under an hour (for example 30 minutes, 1,800,000 ms, which is 0 whole
	 * hours) returns yellow text. Anything later returns plain "SLA:" with the due time.
	 */
	private String determineSLA(Long currentTime, Long slaDueTime, Date originaldate) {
		SimpleDateFormat outSLA = new SimpleDateFormat("00:00:00");
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		String slaDue = formatter.format(originaldate);

		long output = slaDueTime - (currentTime);

		if (output < 0) {
			output = Math.abs(output);

			if (TimeUnit.MILLISECONDS.toHours(output) > 24) {
				String test = String.format("SLA Ended: " + slaDue);
			}

			return String.format("SLA Ended: " + slaDue);

		}

		//Show if SLA is due within the next hour

		if (TimeUnit.MILLISECONDS.toHours(output) < 1) {
			return String.format("<font color='yellow'>SLA: " + slaDue);

		}

		if (TimeUnit.MILLISECONDS.toHours(output) > 24) {
			return String.format("SLA: " + slaDue);
			//occurs the following day or later
		}

		//Show if sla is due in between 1 and 24 hours

		return String.format("SLA: " + slaDue);
	}

	public void updateJobInListByPK(int pk) {
	}


	public void removeByPK(int pk) {
	}

	public void resetFilters() {
	}
}
