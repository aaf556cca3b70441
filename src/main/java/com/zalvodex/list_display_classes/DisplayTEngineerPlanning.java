/*
 * Builds a list-display view of an engineer planning entry. The static factory copies fields out
 * of a TEngineerPlanning, and the copy constructor copies them out of another view. The linked
 * TJob is loaded lazily: getJob looks it up through the stored context and ForeignID whenever no
 * job is held, then keeps the result.
 */
package com.zalvodex.list_display_classes;

import android.content.Context;

import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TJob;

import java.util.Date;

public class DisplayTEngineerPlanning {

    int ID;
    int ServerID;
    Date StartDate;
    Date EndDate;
    TJob Job;
    int ForeignID;
    String ForeignTable;
    /**
     * AllDay is a boxed Boolean, so on an instance built with the no-argument constructor isAllDay
     * returns null rather than false.
     */
    Boolean AllDay;
    /**
     * Only the factory sets this field, and getJob needs it for its lookup. The copy constructor
     * does not carry it over, so on a copy it stays null unless set.
     */
    Context context;

    public DisplayTEngineerPlanning()
    {

    }

    /**
     * The copy is shallow, so the Date and TJob references are shared with the source. Because it
     * reads the job through getJob(), copying a source that holds no job triggers that source's
     * lookup first.
     */
    public DisplayTEngineerPlanning(DisplayTEngineerPlanning otherTEngineerPlanning)
    {
        this.ID = otherTEngineerPlanning.getID();
        this.ServerID = otherTEngineerPlanning.getServerID();
        this.StartDate = otherTEngineerPlanning.getStartDate();
        this.EndDate = otherTEngineerPlanning.getEndDate();
        this.Job = otherTEngineerPlanning.getJob();
        this.ForeignID = otherTEngineerPlanning.getForeignID();
        this.ForeignTable = otherTEngineerPlanning.getForeignTable();
        this.AllDay = otherTEngineerPlanning.isAllDay();
    }

    public Boolean isAllDay() {
        return AllDay;
    }

    public void setAllDay(Boolean allDay) {
        this.AllDay = allDay;
    }

    public static DisplayTEngineerPlanning createDisplayEngineerPlanningFromTEngineerPlanning(Context applicationContext, TEngineerPlanning tEngineerPlanning) {

        // The instance is created before the null check, but a null planning still returns null
        // and the instance is discarded.
        DisplayTEngineerPlanning d = new DisplayTEngineerPlanning();

        if(tEngineerPlanning == null)
            return null;

        d.setServerID(tEngineerPlanning.getServerID());
        d.setStartDate(tEngineerPlanning.getStartDate());
        d.setEndDate(tEngineerPlanning.getEndDate());
        d.setJob(tEngineerPlanning.getJob());
        d.setForeignID(tEngineerPlanning.getForeignID());
        d.setForeignTable(tEngineerPlanning.getForeignTable());
        d.setID(tEngineerPlanning.getID());
        // The context is kept so that a later getJob call can load the job if the planning gave
        // none.
        d.context = applicationContext;
        d.setAllDay(tEngineerPlanning.isAllDay());

        return d;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getForeignID() {
        return ForeignID;
    }

    public void setForeignID(int foreignID) {
        ForeignID = foreignID;
    }

    public String getForeignTable() {
        return ForeignTable;
    }

    public void setForeignTable(String foreignTable) {
        ForeignTable = foreignTable;
    }

    public int getServerID() {
        return ServerID;
    }

    public void setServerID(int ServerID) {
        this.ServerID = ServerID;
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

    /**
     * If no job is held, the job is fetched with ForeignID as the server ID and cached in Job. If
     * that lookup yields null, it is repeated on every call.
     */
    public TJob getJob() {
        if(this.Job == null)
            this.Job = TJob.getJobByServerID(context, this.ForeignID, true);

        return Job;
    }

    public void setJob(TJob Job) {
        this.Job = Job;
    }
}
