/*
 * Builds a flattened view of a TJob for list display, copying scalar fields and formatting the
 * address and company name into strings. The factory also collects the start/end pairs of the
 * job's engineer plannings whose foreign table is "[Job]". getFirstEngineerPlanningDate uses those
 * pairs to pick a start time on a given day. The dates list is created lazily by both addDatesToEP
 * and getEngineerPlanningDates, so neither ever sees it as null.
 */
package com.zalvodex.list_display_classes;

import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DisplayTJob {

    int ID;
    int ServerID;
    String Title;
    Date StartDate;
    Date EndDate;
    String Address;
    String CompanyName;
    int JobNumber;
    boolean Complete;
    int ActionListProgress;
    boolean Uploaded;
    boolean UploadFailed;
    Date DateLastUploaded;
    Date DateUploadFailed;
    String Prefix;
    /**
     * Each element is a two-element array of start then end, kept in the order the pairs were
     * added.
     */
    ArrayList<Date[]> engineerPlanningDates;
    private boolean allDay;

    public DisplayTJob()
    {

    }

    /**
     * engineerPlanningDates is taken through the getter, which creates the source's list if it was
     * null. The copy and the source then share one list, so addDatesToEP on either changes both.
     * Dates are shared references too.
     */
    public DisplayTJob(DisplayTJob otherDisplayTJob)
    {
        this.ID = otherDisplayTJob.getID();
        this.ServerID = otherDisplayTJob.getServerID();
        this.Title = otherDisplayTJob.getTitle();
        this.StartDate = otherDisplayTJob.getStartDate();
        this.EndDate = otherDisplayTJob.getEndDate();
        this.Address = otherDisplayTJob.getAddress();
        this.CompanyName = otherDisplayTJob.getCompanyName();
        this.JobNumber = otherDisplayTJob.getJobNumber();
        this.Complete = otherDisplayTJob.isComplete();
        this.ActionListProgress = otherDisplayTJob.getActionListProgress();
        this.Prefix = otherDisplayTJob.getPrefix();
        this.engineerPlanningDates = otherDisplayTJob.getEngineerPlanningDates();
        this.Uploaded = otherDisplayTJob.isUploaded();
        this.UploadFailed = otherDisplayTJob.uploadFailed();
        this.allDay = otherDisplayTJob.isAllDay();
        this.DateLastUploaded = otherDisplayTJob.getDateLastUploaded();
        this.DateUploadFailed = otherDisplayTJob.getDateUploadFailed();


    }

    public static DisplayTJob createDisplayJobFromTJob(TJob tJob) {

        DisplayTJob d = new DisplayTJob();
        
        // A null job yields null even though an empty instance was already created.
        if(tJob == null)
            return null;

        d.setTitle(tJob.getTitle());
        // For a description "Site office" and a one-line address "1 High St", the result is "Site
        // office, 1 High St". When LocationAddress is null the result is an empty string, not
        // null.
        d.setAddress(tJob.LocationAddress == null ? "" : tJob.LocationAddress.getAddressDescription() + ", " + tJob.LocationAddress.getAddressOneLine());
        d.setActionListProgress(tJob.getActionListsCompleteStored());
        d.setID(tJob.getID());
        d.setServerID(tJob.getServerID());
        d.setComplete(tJob.isComplete());
        d.setJobNumber(tJob.getJobNumber());
        d.setStartDate(tJob.getStartDate());
        d.setEndDate(tJob.getEndDate());
        d.setPrefix(tJob.getPrefix());
        d.setUploaded(tJob.isUploaded());
        d.setUploadFailed(tJob.uploadFailed());
        // The company is shown through its toString(), and is an empty string when no company is
        // set.
        d.setCompanyName(tJob.Company != null ? tJob.Company.toString() : "");
        d.setAllDay(tJob.isAllDay());
        d.setDateLastUploaded(tJob.getDateLastUploaded());
        d.setDateUploadFailed(tJob.getDateUploadFailed());

        // Only plannings whose foreign table equals "[Job]" contribute dates, in the order of
        // engineerPlannings. equals is called on each planning's foreign table, so it must be
        // non-null here.
        if(tJob.engineerPlannings != null)
            for(TEngineerPlanning tEngineerPlanning : tJob.engineerPlannings) {
                if(tEngineerPlanning.getForeignTable().equals("[Job]")) {
                    d.addDatesToEP(tEngineerPlanning.getStartDate(), tEngineerPlanning.getEndDate());
                }
            }

        return d;
    }

    /**
     * Returns the start of the first stored planning pair, in list order, that falls inside the
     * local calendar day of desiredDate. It is not necessarily the earliest such start. When
     * nothing matches, the list is empty or parsing fails, it returns the current time rather than
     * null.
     */
    public Date getFirstEngineerPlanningDate(Date desiredDate) {

        // In these patterns the digits and colons are literal text, so formatting then parsing
        // replaces the time of day. For a desired time of 14:30, startOfDay becomes 00:00:00 and
        // endOfDay 23:59:59 of the same day in the default time zone.
        SimpleDateFormat localDateFormat = new SimpleDateFormat("EEE, d MMM yyyy 00:00:00 Z");
        SimpleDateFormat localDateFormat2 = new SimpleDateFormat("EEE, d MMM yyyy 23:59:59 Z");

        try {

            Date startOfDay = localDateFormat.parse(localDateFormat.format(desiredDate));
            Date endOfDay = localDateFormat2.parse(localDateFormat2.format(desiredDate));

            // The day bounds are computed before this check, so a parse failure also ends in the
            // fallback of the current time.
            if(engineerPlanningDates == null || engineerPlanningDates.size() <= 0)
                return new Date();

            //Go through engineerPlannings and return the first one on the desired day

            for(int i=0; i<engineerPlanningDates.size(); i++) {

                Date nextEPDate = engineerPlanningDates.get(i)[0];

                //check if start is on the same day

                if(nextEPDate.after(startOfDay) && nextEPDate.before(endOfDay))
                    return nextEPDate;
            }

        } catch (ParseException e) {

        }

        return new Date();
    }

    public Date getDateLastUploaded() {
        return DateLastUploaded;
    }

    public void setDateLastUploaded(Date dateLastUploaded) {
        DateLastUploaded = dateLastUploaded;
    }

    public Date getDateUploadFailed() {
        return DateUploadFailed;
    }

    public void setDateUploadFailed(Date dateUploadFailed) {
        DateUploadFailed = dateUploadFailed;
    }

    public boolean isUploaded() {
        return Uploaded;
    }

    public void setUploaded(boolean uploaded) {
        Uploaded = uploaded;
    }

    public void setUploadFailed(boolean uploadFailed) {
        this.UploadFailed = uploadFailed;
    }

    public boolean uploadFailed () {

        return this.UploadFailed;
    }

    /**
     * The pair is stored as given: nothing checks for null dates or that start precedes end.
     */
    public void addDatesToEP(Date start, Date end) {

        if(engineerPlanningDates == null)
            engineerPlanningDates = new ArrayList<>();

        Date[] dates = {start, end};
        engineerPlanningDates.add(dates);
    }

    /**
     * The live list is returned, so changes a caller makes to it change this object's dates.
     */
    public ArrayList<Date[]> getEngineerPlanningDates() {
        if(engineerPlanningDates == null)
            engineerPlanningDates = new ArrayList<>();

        return engineerPlanningDates;

    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getServerID() {
        return ServerID;
    }

    public void setServerID(int ServerID) {
        this.ServerID = ServerID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date StartDate) {
        this.StartDate = StartDate;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date EndDate) {
        this.EndDate = EndDate;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public int getJobNumber() {
        return JobNumber;
    }

    public void setJobNumber(int jobNumber) {
        JobNumber = jobNumber;
    }

    public boolean isComplete() {
        return Complete;
    }

    public void setComplete(boolean complete) {
        Complete = complete;
    }

    public int getActionListProgress() {
        return ActionListProgress;
    }

    public void setActionListProgress(int actionListProgress) {
        ActionListProgress = actionListProgress;
    }

    public String getPrefix() {
        return Prefix;
    }

    public void setPrefix(String prefix) {
        Prefix = prefix;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }
}
