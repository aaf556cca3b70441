/*
 * Backs an Android list of jobs: repopulateList reads non-archived, non-hidden jobs from an
 * ORMLite DAO on a worker thread, attaches each job's address, company and the current user's
 * engineer plannings, keeps every valid job in jobDataHolder, and posts those passing the date
 * filter to the main thread for display. The Filter from getFilter rebuilds jobList from
 * jobDataHolder by text search and date filter, while getView renders each row from jobList as
 * HTML text. Selection is tracked by ID so rows keep their highlight when redrawn, and
 * updateJobInListByPK and removeByPK patch both lists in place without a full reload.
 */
package com.rendadex.custom_list_adapters;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendadex.clikmobile.R;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.list_display_classes.DisplayTJob;
import com.zalvodex.models.TAddress;
import com.zalvodex.models.TCompany;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ListIterator;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

public class JobListAdapter extends ArrayAdapter<DisplayTJob> {

    public static final String TAG = "JobListAdapter";

    private final int MAX_RECORDS = 25;

    ArrayList<TJob> jobArrayList;
    private final Context context;
    private final int layoutResourceID;
    //The objects displayed in the rows of our list
    public ArrayList<DisplayTJob> jobList;
    //Stores all job data retrieved from preload, regardless of filter.
    //Used to restore the list when the search string is cleared
    public ArrayList<DisplayTJob> jobDataHolder;

    //Used as a flag to stop multiple preloads running at the same time
    protected boolean addingItems = false;
    private String lastSearch = "";

    /**
     * Local ID of the highlighted job; -1 means no selection, which resetFilters restores, and
     * getView compares it with each row's getID().
     */
    int selectedID = -1;
    /**
     * eAll skips every date check in filterByUserPref; eOutstandingJob ignores dates but still
     * needs start, end and planning dates to pass.
     */
    public enum DateFilters {
        eAll,
        eToday,
        eTomorrow,
        eThisWeek,
        eNextWeek,
        eThisMonth,
        eCustom,
        eNextMonth,
        eOutstandingJob
    }

    /**
     * The filter that resetFilters restores; currentFilter is read by repopulateList, the Filter
     * and filterByUserPref.
     */
    private DateFilters defaultFilter = DateFilters.eToday;
    public DateFilters currentFilter = defaultFilter;

    /**
     * When null, filterByUserPref uses today instead; start and end may be given in either order
     * because the custom interval is swapped if end precedes start.
     */
    public Date customFilterEndDate = null;
    public Date customFilterStartDate = null;

    /**
     * Built lazily on the first getFilter call and reused afterwards, so its closures always read
     * the adapter's current fields.
     */
    private Filter filter;

    //previously selected job ID
    private int lastSelectedID;

    /**
     * The list passed here becomes jobList and is also the list ArrayAdapter holds, so add() and
     * jobList changes act on the same rows; jobDataHolder starts empty until repopulateList fills
     * it.
     */
    public JobListAdapter(Context context, int layoutResourceID, int textViewResourceID, ArrayList<DisplayTJob> jobObjects) {
        super(context, layoutResourceID, textViewResourceID, jobObjects);
        this.context = context;
        this.layoutResourceID = layoutResourceID;
        jobList = jobObjects;
        jobDataHolder = new ArrayList<DisplayTJob>();
    }

    /**
     * Set together with addingItems when a load starts and cleared when the worker thread ends;
     * while either is true, further repopulateList calls return at once.
     */
    private boolean preloading = false;

    //reloads all non-archived, non-hidden jobs on a background thread, adding matching ones on the main thread
    public synchronized void repopulateList() {
        // The method is synchronized so two callers cannot both see the flags clear and start two
        // loads.
        if (!addingItems && !preloading) {
            addingItems = true;
            preloading = true;
        }
        else
            return;

        new Thread() {
            @Override
            public void run() {

                //clear current list

                Handler handler = new Handler(context.getMainLooper());
                // The clear is posted to the main looper, and the later add() posts go through the
                // same handler, so on the main thread the clear always runs before any of the new
                // rows are added.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        jobList.clear();
                        notifyDataSetChanged();
                    }
                });
                // jobDataHolder is cleared at once on the worker thread, not posted, so it is
                // rebuilt from empty while the visible list is still being cleared.
                jobDataHolder.clear();
                try {
                    // Builds a query of the form Archived <> true AND Hidden <> true ordered by
                    // StartDate ascending, so rows arrive and are displayed earliest first.
                    QueryBuilder<TJob, Integer> builder = TJob.getREDao(getContext()).queryBuilder();
                    Where<TJob, Integer> where = builder.where();
                    where.ne("Archived", true);
                    where.and();
                    where.ne("Hidden", true);
                    builder.orderBy("StartDate", true);

                    //get just the fields we need from each job
                    builder.selectColumns("ID", "ServerID", "CompanyID", "LocationAddressID",
                            "Title", "StartDate", "EndDate", "JobNumber", "Complete",
                            "ActionListsCompleteStored", "Prefix", "Uploaded", "DateLastUploaded", "AllDay", "Hidden",
                            "JobRead");


                    // The iterator reads rows one at a time; the finally block closes it even when
                    // enrichment of a row throws.
                    CloseableIterator<TJob> closeable = builder.iterator();
                    try {
                    while (closeable.hasNext()) {
                        TJob job = closeable.next();
                        // Each row triggers three further lookups: address and company by their
                        // server IDs, and plannings matching both this job's server ID and the
                        // signed-in user's contact ID.
                        job.LocationAddress = TAddress.getAddressByServerID(context, job.getLocationAddressID(), true);
                        job.Company = TCompany.getCompanyByServerID(context, job.getCompanyID(), true);
                        job.engineerPlannings = new ArrayList<>(TEngineerPlanning.getPlanningsByContactID(context, job.getServerID(), CurrentUser.getUserContactID(context)));

                        final DisplayTJob temp = DisplayTJob.createDisplayJobFromTJob(job);

                        // Every valid job goes into jobDataHolder regardless of filter, so later
                        // text searches and filter changes can draw on the full set.
                        if (temp != null) { //if temp is null it is due to an invalid job
                            jobDataHolder.add(temp);

                            //if current filter isn't 'all', then only display items matching filtering options
                            if (currentFilter == DateFilters.eAll || filterByUserPref(temp)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        add(temp);
                                    }
                                });
                            }
                        }
                    }
                    } finally {
                        closeable.close();
                    }
                } catch (Exception e) {
                    // Any exception ends the load; jobs already added stay in both lists.
                    e.printStackTrace();
                }


                // These resets sit after the try/catch, so the flags clear even when the load
                // fails and a new load can start.
                addingItems = false;
                preloading = false;
            }
        }.start();
    }

    public boolean isPreloading() {
        return preloading;
    }

    /**
     * Only clears the flag; the loading loop in repopulateList does not read it.
     */
    public void stopPreload() {
        preloading = false;
    }

    /**
     * View holder stored in each row's tag so findViewById runs once per inflated row, not on
     * every bind; ID and serverID record which job the row last showed.
     */
    public static class JobHolder {
        public TextView jobTitle;
        public TextView jobNum;
        public TextView clientName;
        public ImageView completionStatus;
        public TextView startDate;
        public TextView address;
        public ProgressBar actionListProgress;
        public TextView actionListProgressLabel;
        public TextView uploadedLabel;
        public int ID;
        public int serverID;
        public TextView uploadFailedLabel;
    }

    @Override
    public int getCount() {
        // Counts jobList, which is the same list the base adapter was given.
        return jobList.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        View currentRow = row;
        JobHolder holder;

        // A null row means the list has no view to recycle, so a new one is inflated and its child
        // views are looked up once.
        if (currentRow == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            currentRow = inflater.inflate(layoutResourceID, parent, false);

            //list row has not been initialised
            holder = new JobHolder();
            holder.jobTitle = (TextView) currentRow.findViewById(R.id.jobTitle);
            holder.jobNum = (TextView) currentRow.findViewById(R.id.jobNum);

            holder.clientName = (TextView) currentRow.findViewById(R.id.clientName);
            holder.completionStatus = (ImageView) currentRow.findViewById(R.id.completeImage);
            holder.startDate = (TextView) currentRow.findViewById(R.id.startDate);

            holder.address = (TextView) currentRow.findViewById(R.id.jobAddress);
            holder.actionListProgress = (ProgressBar) currentRow.findViewById(R.id.actionListProgress);
            holder.actionListProgressLabel = (TextView) currentRow.findViewById(R.id.actionListProgressLabel);
            holder.uploadedLabel = (TextView) currentRow.findViewById(R.id.uploadedLabel);
            holder.uploadFailedLabel = (TextView) currentRow.findViewById(R.id.uploadFailedLabel);
            currentRow.setTag(holder);
        } else {
            holder = (JobHolder) currentRow.getTag();
        }

        // Returns the row unfilled when the list is empty or position is past its size.
        if (jobList.size() == 0 || jobList.size() < position)
            return currentRow;

        final DisplayTJob job = jobList.get(position);

        holder.ID = job.getID();
        holder.serverID = job.getServerID();


        //initial population
        String jobTitleTxt = null;
        // Titles that are null or empty show a placeholder; the title is wrapped in a white font
        // tag before Html.fromHtml renders it.
        if (job.getTitle() == null || Util.isNullOrEmpty(job.getTitle()))
            jobTitleTxt = "<font color='white'>" + "No Title Available" + "</font>";
        else
            jobTitleTxt = String.format("<font color='white'>%s</font>", job.getTitle());
        // Renders a bold label followed by the number, e.g. job number 42 gives "Job #: 42".
        String jobNumTxt = String.format("<b>Job #: </b>%d", job.getJobNumber());
        String clientNameTxt = job.getCompanyName();
        String startDateTxt = null;


        SimpleDateFormat dtFormat = null;
        Date startDate = null;
        // With no planning dates the job's own start date shows as day only; otherwise the first
        // planning's start shows with hours and minutes.
        if (Util.isNullOrEmpty(job.getEngineerPlanningDates())) {
            dtFormat = new SimpleDateFormat("dd-MM-yyyy");
            startDate = job.getStartDate();
        } else {
            dtFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");

            Date planningDates[] = job.getEngineerPlanningDates().get(0);
            startDate = planningDates[0];
        }


        // A null date gives "Start: Unspecified", and all-day jobs append "(all day)" after the
        // date or placeholder.
        startDateTxt = String.format("<b>Start:</b> %s %s", (startDate == null ? "Unspecified" : dtFormat.format(startDate)), (job.isAllDay() ? "(all day)" : ""));

        // The prefix is placed before the font tag, so only the title part is coloured white.
        if (!Util.isNullOrEmpty(job.getPrefix())) {
            jobTitleTxt = job.getPrefix() + " / " + jobTitleTxt;
        }

        String uploadedTxt = "";
        String uploadFailedTxt = "";

        // Upload and failure states are handled separately, so a row can show both labels at once.
        if (job.isUploaded()) {
            holder.uploadedLabel.setVisibility(View.VISIBLE);
            Date dateUploaded = job.getDateLastUploaded();
            if (dateUploaded != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String str = sdf.format(dateUploaded);
                uploadedTxt = String.format("<font color='yellow'>(uploaded on %s)</font>", str);
            } else
                uploadedTxt = String.format("<font color='yellow'>(uploaded)</font>");

        } else {
            holder.uploadedLabel.setVisibility(View.GONE);
        }

        if (job.uploadFailed()) {
            holder.uploadFailedLabel.setVisibility(View.VISIBLE);
            Date dateUploadFailed = job.getDateUploadFailed();
            if (dateUploadFailed != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String str = sdf.format(dateUploadFailed);
                uploadFailedTxt = String.format("<font color='#A8A8A8'>(failed to upload on %s)</font>", str);
            } else {
                uploadFailedTxt = String.format("<font color='#A8A8A8'>(failed to upload)</font>");
            }
        } else {
            holder.uploadFailedLabel.setVisibility(View.GONE);
        }

        // Addresses that are null or only whitespace hide the address line instead of showing an
        // empty label.
        if (job.getAddress() != null && !job.getAddress().trim().equals("")) {
            holder.address.setVisibility(View.VISIBLE);
            String addressTxt = String.format("<b>Site address:</b> %s", job.getAddress());
            setTextViewText(holder.address, addressTxt);
        } else {
            holder.address.setVisibility(View.GONE);
        }

        setTextViewText(holder.jobTitle, jobTitleTxt);
        setTextViewText(holder.jobNum, jobNumTxt);
        // Company name is used without a null check here, so getCompanyName must return a non-null
        // string.
        if (!clientNameTxt.equals("")) {
            holder.clientName.setVisibility(View.VISIBLE);
            setTextViewText(holder.clientName, clientNameTxt);
        } else {
            holder.clientName.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the tick's space in the layout, so rows line up whether or not the job
        // is complete.
        if (job.isComplete()) {
            holder.completionStatus.setVisibility(View.VISIBLE);
            holder.completionStatus.setBackgroundResource(R.drawable.tick_white);
        } else {
            holder.completionStatus.setVisibility(View.INVISIBLE);
        }

        setTextViewText(holder.startDate, startDateTxt);

        // Progress of zero or less hides both the bar and its label.
        if (job.getActionListProgress() > 0) {
            holder.actionListProgress.setProgress(job.getActionListProgress());
            holder.actionListProgress.setVisibility(View.VISIBLE);
            String labelText = "<b>Action List progress:</b>";
            setTextViewText(holder.actionListProgressLabel, labelText);
            holder.actionListProgressLabel.setVisibility(View.VISIBLE);
        } else {
            holder.actionListProgressLabel.setVisibility(View.GONE);
            holder.actionListProgress.setVisibility(View.GONE);
        }

        // Background priority: selected first, then uploaded, then normal; every branch sets a
        // background so a recycled row never keeps another job's look.
        if (job.getID() == selectedID) {
            currentRow.setBackgroundResource(R.drawable.row_job_list_selected);
        }else{
            if(job.isUploaded()){
                currentRow.setBackgroundResource(R.drawable.row_job_list_uploaded);
            }else{
                currentRow.setBackgroundResource(R.drawable.row_job_list_normal);
            }

        }

        // Both labels are always set, to empty text when not applicable, so a recycled row drops
        // the previous job's text.
        setTextViewText(holder.uploadedLabel, uploadedTxt);
        setTextViewText(holder.uploadFailedLabel, uploadFailedTxt);

        return currentRow;
    }

    //sets HTML text, ignoring null views or text
    public void setTextViewText(TextView view, String text) {
        try {
            view.setText(Html.fromHtml(text));
        } catch (NullPointerException e) {
            //do nothing.
        }
    }

    @Override
    public Filter getFilter() {
        // create the filter once
        if (filter != null) {
            return filter;
        }
        // performFiltering runs away from the main thread and publishResults on it, as Android's
        // Filter does; results always come from jobDataHolder, not from what is currently shown.
        filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                //If we have entered a filter string
                if (constraint != null && constraint.length() != 0) {
                    lastSearch = constraint.toString();

                    ArrayList<DisplayTJob> temp = new ArrayList<DisplayTJob>();

                    // Text searches run over jobDataHolder, all preloaded jobs, so each search
                    // starts from the full set rather than the rows currently shown.
                    int itemCount = jobDataHolder.size();
                    for (int i = 0; i < itemCount; i++) {
                        DisplayTJob model = jobDataHolder.get(i);

                        if (model != null) {
                            // A job must match the search text and also pass the current date
                            // filter, so searching never shows rows the date filter hides.
                            if (filterByString(model, constraint.toString())) {
                                if (filterByUserPref(model)) {
                                    temp.add(model);
                                }
                            }
                        }
                    }

                    results.count = temp.size();
                    results.values = temp;
                } else {

                    //show all filtered items only
                    ArrayList<DisplayTJob> temp = new ArrayList<DisplayTJob>(jobDataHolder);
                    ListIterator iterator = temp.listIterator();

                    while (iterator.hasNext()) {
                        DisplayTJob model = (DisplayTJob) iterator.next();
                        if (!filterByUserPref(model)) {
                            try {
                                iterator.remove();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    results.values = temp;
                    results.count = temp.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //add the filter items to the jobList
                if (results != null && results.values != null && results.count != 0) {
                    jobList.clear();
                    jobList.addAll((ArrayList<DisplayTJob>) results.values);
                    notifyDataSetChanged();
                } else {
                    jobList.clear();
                    notifyDataSetChanged();
                }
            }

        };

        return filter;

    }

    /**
     * Only records the choice; the visible list changes once repopulateList or the Filter runs
     * again.
     */
    public void setFilter(DateFilters newFilter) {
        currentFilter = newFilter;
    }

    /**
     * Reloads one job by primary key, deep-populates it and swaps the new display object into both
     * lists at the same index; a job in neither list is not added, and the date filter is not
     * re-applied to it.
     */
    public void updateJobInListByPK(int jobPK) {
        TJob job = TJob.getREDao(getContext()).queryForId(jobPK);
        TJob dJob = TJob.populateDeepJob(context, job);
        DisplayTJob dispJob = DisplayTJob.createDisplayJobFromTJob(dJob);

        // If the job no longer loads or fails conversion, both lists are left as they are.
        if (dJob == null || dispJob == null)
            return;

        int index = -1;
        // Locking on each list only coordinates with other code that locks the same list, such as
        // removeByPK.
        synchronized (jobDataHolder) {

            for (int i = 0; i < jobDataHolder.size(); i++) {
                DisplayTJob iterModel = jobDataHolder.get(i);
                if (iterModel.getID() == jobPK) {
                    index = i;
                    break;
                }
            }

            if (index != -1)
                jobDataHolder.set(index, dispJob);

        }
        synchronized (jobList) {

            index = -1;
            for (int i = 0; i < jobList.size(); i++) {
                DisplayTJob iterModel = jobList.get(i);
                if (iterModel.getID() == jobPK) {
                    index = i;
                    break;
                }
            }

            if (index != -1)
                jobList.set(index, dispJob);

            notifyDataSetChanged();
        }
    }

    //update last selection
    public void updateLastSelection() {
        // lastSelectedID holds the ID replaced by the most recent setSelection call, so this
        // refreshes the row that lost its highlight.
        updateJobInListByPK(lastSelectedID);
    }

    //just update current selection
    public void updateCurrentSelection() {
        updateJobInListByPK(selectedID);
    }

    //A job passes if it has start and end dates and engineer plannings, and one of its planning
    //date ranges (or the job's own dates if a planning is unreadable) falls within the range of
    //the current DateFilter; eOutstandingJob passes any incomplete job.
    private boolean filterByUserPref(DisplayTJob model) {

        if (currentFilter == DateFilters.eAll ) {
            return true;
        }

        //only care about date - make sure time is 00:00 so that comparisons work as expected
        DateTime todayStart = new LocalDate().toDateTimeAtStartOfDay();
        DateTime todayEnd = todayStart.plusDays(1);

        DateTime tomorrowStart = todayEnd;
        DateTime tomorrowEnd = tomorrowStart.plusDays(1);

        DateTime thisMonthStart = new LocalDate().withDayOfMonth(1).toDateTimeAtStartOfDay();
        DateTime thisMonthEnd = thisMonthStart.plusMonths(1);

        DateTime nextMonthStart = thisMonthEnd;
        DateTime nextMonthEnd = nextMonthStart.plusMonths(1);

        // Joda weeks run Monday to Sunday, so withDayOfWeek(1) moves any day back to that week's
        // Monday; a Sunday maps to the Monday six days earlier.
        DateTime thisWeekStart = (todayStart.getDayOfWeek() == 1 ? todayStart : todayStart.withDayOfWeek(1)); //1 is value for Monday
        DateTime thisWeekEnd = thisWeekStart.plusWeeks(1); //start of the following Monday, so Sunday is included

        DateTime nextWeekStart = thisWeekStart.plusWeeks(1);
        DateTime nextWeekEnd = thisWeekEnd.plusWeeks(1);


        Interval today = new Interval(todayStart, todayEnd);
        Interval tomorrow = new Interval(tomorrowStart, tomorrowEnd);
        Interval thisMonth = new Interval(thisMonthStart, thisMonthEnd);
        Interval nextMonth = new Interval(nextMonthStart, nextMonthEnd);
        Interval thisWeek = new Interval(thisWeekStart, thisWeekEnd);
        Interval nextWeek = new Interval(nextWeekStart, nextWeekEnd);

        // Custom start and end are cut to whole days; e.g. start on the 10th and end on the 12th
        // give the range from the 10th at midnight up to the 13th at midnight.
        Date customStartDate = customFilterStartDate == null ? new LocalDate().toDate() : customFilterStartDate;
        Date customEndDate = customFilterEndDate == null ? new LocalDate().toDate() : customFilterEndDate;

        LocalDate customLocalDate = LocalDate.fromDateFields(customStartDate);
        LocalDate customLocalEndDate = LocalDate.fromDateFields(customEndDate);

        DateTime customStart = customLocalDate.toDateTimeAtStartOfDay();
        DateTime customEnd = customLocalEndDate.toDateTimeAtStartOfDay();

        Interval custom = customEnd.isBefore(customStart) ? new Interval(customEnd, customStart.plusDays(1)) : new Interval(customStart, customEnd.plusDays(1));

        // A job missing either its own start or end date never passes, even under eOutstandingJob.
        if (model.getStartDate() == null || model.getEndDate() == null)
            return false;

        //jobs without engineer plannings never pass
        if (Util.isNullOrEmpty(model.getEngineerPlanningDates()))
            return false;

        // Checks each planning in turn and returns true on the first one that matches the filter;
        // false only if none does.
        for (int i = 0; i < model.getEngineerPlanningDates().size(); i++) {
            DateTime startDate = null;
            DateTime endDate = null;
            try {
                // Each planning is a start/end date pair cut to midnight, so times are ignored; if
                // reading the pair throws, the job's own start and end dates are used for this
                // planning.
                startDate = LocalDate.fromDateFields(model.getEngineerPlanningDates().get(i)[0]).toDateTimeAtStartOfDay();
                endDate = LocalDate.fromDateFields(model.getEngineerPlanningDates().get(i)[1]).toDateTimeAtStartOfDay();
            }catch (Exception e){
                startDate = LocalDate.fromDateFields(model.getStartDate()).toDateTimeAtStartOfDay();
                endDate = LocalDate.fromDateFields(model.getEndDate()).toDateTimeAtStartOfDay();
            }

            switch (currentFilter) {
                case eToday: {
                    // Only a planning starting or ending today passes; one that began yesterday
                    // and ends tomorrow does not.
                    if ((today.contains(startDate) || today.contains(endDate)))
                        return true;
                }
                break;

                case eTomorrow: {
                    // Tomorrow also passes plannings that span it, e.g. one from yesterday to the
                    // day after tomorrow: neither end lies in tomorrow, but tomorrow's midnight is
                    // after the start and before the end.
                    if (tomorrow.contains(startDate) || tomorrow.contains(endDate) || (tomorrowStart.isAfter(startDate) && tomorrowStart.isBefore(endDate)))
                        return true;

                }
                break;

                case eThisWeek: {
                    if ((thisWeek.contains(startDate) || thisWeek.contains(endDate)))
                        return true;

                }
                break;

                case eNextWeek: {
                    // Next week also passes plannings that begin before next Monday and end after
                    // the following Monday, covering the whole week.
                    if ((nextWeek.contains(startDate) || nextWeek.contains(endDate)) || (nextWeekEnd.isBefore(endDate) && nextWeekStart.isAfter(startDate)) || (nextWeekStart.isAfter(startDate) && nextWeekEnd.isBefore(endDate)))
                        return true;

                }
                break;

                case eThisMonth: {
                    if ((thisMonth.contains(startDate) || thisMonth.contains(endDate)))
                        return true;

                }
                break;

                case eNextMonth: {
                    if ((nextMonth.contains(startDate) || nextMonth.contains(endDate)))
                        return true;
                }
                break;

                case eCustom: {
                    if ((custom.contains(startDate) || custom.contains(endDate)))
                        return true;
                }
                break;

                case eOutstandingJob: {
                    // Incomplete jobs pass regardless of their dates, but only after the date and
                    // planning checks above, so an incomplete job without plannings is still
                    // excluded.
                    if (!model.isComplete())
                        return true;
                }
                break;

                default:
                    break;
            }
        }

        return false;

    }

    //to pass filter, string should appear in title, start date, end date, address or company name, or equal the job number
    public boolean filterByString(DisplayTJob model, String filter) {

        // Dates are compared as dd-MM-yyyy text, so a partial date such as the month and year part
        // matches every job on those days.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

        //put everything to lower case so that capitalisation does not affect search result
        String title = model.getTitle() == null ? "" : model.getTitle().toLowerCase();
        String startDate = model.getStartDate() == null ? "" : sdf.format(model.getStartDate());
        String endDate = model.getEndDate() == null ? "" : sdf.format(model.getEndDate());
        // The job number must equal the whole search text, e.g. searching "104" does not match job
        // 1042 by number.
        int jobNum = model.getJobNumber();
        // Address and company name are lower-cased without null checks, so DisplayTJob must supply
        // non-null strings for both.
        String address = model.getAddress().toLowerCase();
        String companyName = model.getCompanyName().toLowerCase();

        String filterString = filter.toLowerCase();


        if (title.contains(filterString) || startDate.contains(filterString) || endDate.contains(filterString) || address.contains(filterString)
                || companyName.contains(filterString) || filterString.equals(String.valueOf(jobNum))) {
            return true;
        }


        return false;

    }

    /**
     * Removes the job from both the visible list and jobDataHolder, so a later search or filter
     * change cannot bring it back.
     */
    public void removeByPK(int jobPK) {

        int index = -1;
        synchronized (jobList) {
            for (int i = 0; i < jobList.size(); i++) {
                DisplayTJob iterModel = jobList.get(i);
                if (iterModel.getID() == jobPK) {
                    index = i;
                    break;
                }

            }
            if (index != -1)
                jobList.remove(index);

            notifyDataSetChanged();
        }
        synchronized (jobDataHolder) {
            index = -1;
            for (int i = 0; i < jobDataHolder.size(); i++) {
                DisplayTJob iterModel = jobDataHolder.get(i);
                if (iterModel.getID() == jobPK) {
                    index = i;
                    break;
                }
            }
            if (index != -1)
                jobDataHolder.remove(index);

            notifyDataSetChanged();
        }
    }

    //helps us reselect job
    public int getSelection() {
        return selectedID;
    }

    /**
     * The previous selection moves to lastSelectedID so updateLastSelection can refresh it;
     * notifying redraws rows with the new highlight.
     */
    public void setSelection(int pk) {
        lastSelectedID = selectedID;
        selectedID = pk;

        notifyDataSetChanged();
    }

    /**
     * Restores the default date filter and clears the selection but leaves custom dates and the
     * list contents unchanged until the next load or filter.
     */
    public void resetFilters() {
        currentFilter = defaultFilter;
        setSelection(-1);
    }

    public static DisplayTJob tempjob;
}
