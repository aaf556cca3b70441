/*
 * Maps a row of the EngineerPlanning table, an appointment with start and end dates linked through
 * ForeignID and ForeignTable to a parent record, and offers static queries over those rows. The
 * list and lookup queries turn any exception into an empty list or null, and most of them skip
 * rows whose Archived or Deleted value is true. The two incomplete-planning searches walk rows
 * ordered by StartDate and look up each planning's job through TJob.getJobByServerID with
 * ForeignID, skipping plannings whose job is missing or archived. writeToParcel and the private
 * Parcel constructor must keep the same field order.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "EngineerPlanning")
public class TEngineerPlanning extends TBase implements Parcelable {

    public static String CLIK_OBJECT_NAME = "Clik.Data.TEngineerPlanning";

    // The table column names used in ORMLite

    public static final String COLUMN_FOREIGN_ID = "ForeignID";
    /**
     * These constants name the columns both in the field annotations below and in the queries, so
     * a rename here keeps the two in step.
     */
    public static final String COLUMN_FOREIGN_TABLE = "ForeignTable";
    public static final String COLUMN_CONTACT_ID = "ContactID";
    public static final String COLUMN_START_DATE = "StartDate";
    public static final String COLUMN_END_DATE = "EndDate";
    public static final String COLUMN_ALL_DAY = "AllDay";

    public static RuntimeExceptionDao<TEngineerPlanning, Integer> getREDao(Context ctx) {
        return getREDao(ctx, TEngineerPlanning.class);
    }

    /**
     * Returns plannings for one parent job and one contact: not archived, not deleted, ForeignID
     * equal to foreignID, ForeignTable equal to the literal "[Job]" and ContactID equal to
     * contractID. Any exception yields an empty list, so callers cannot tell a failure from no
     * matches.
     */
    public static List<TEngineerPlanning> getPlanningsByContactID(Context ctx, final int foreignID, final int contractID) {
        try {
            RuntimeExceptionDao<TEngineerPlanning, Integer> dao = getREDao(ctx);
            Where<TEngineerPlanning, Integer> w = dao.queryBuilder().where();
            w.ne("Archived", true);
            w.and();
            w.ne("Deleted", true);
            w.and();
            w.eq(COLUMN_FOREIGN_ID, foreignID);
            w.and();
            w.eq(COLUMN_FOREIGN_TABLE, "[Job]");
            w.and();
            w.eq(COLUMN_CONTACT_ID, contractID);
            return w.query();
        } catch (Exception e) {
            return new ArrayList<TEngineerPlanning>();
        }
    }

    /**
     * Same job filter as getPlanningsByContactID without the contact test, but keeps only rows
     * whose ServerID is zero or less. Any exception, whether from the query or from the cast of
     * its result to ArrayList, returns an empty list.
     */
    public static ArrayList<TEngineerPlanning> getPlannings(Context ctx, final int foreignID) {
        try {
            Where<TEngineerPlanning, Integer> w = getREDao(ctx).queryBuilder().where();
            w.ne("Archived", true);
            w.and();
            w.ne("Deleted", true);
            w.and();
            w.eq(COLUMN_FOREIGN_ID, foreignID);
            w.and();
            w.eq(COLUMN_FOREIGN_TABLE, "[Job]");
            w.and();
            w.le("ServerID", 0);
            return (ArrayList<TEngineerPlanning>) w.query();
        } catch (Exception e) {
            return new ArrayList<TEngineerPlanning>();
        }
    }

    /**
     * Every planning that is not archived and not deleted, in the order the database returns them.
     */
    public static ArrayList<TEngineerPlanning> getList(Context ctx) {
        try {
            Where<TEngineerPlanning, Integer> w = getREDao(ctx).queryBuilder().where();
            w.ne("Archived", true);
            w.and();
            w.ne("Deleted", true);
            return (ArrayList<TEngineerPlanning>) w.query();
        } catch (Exception e) {
            return new ArrayList<TEngineerPlanning>();
        }
    }

    /**
     * Returns the first row whose ServerID equals serverId. With no match list.get(0) throws, and
     * the catch turns that, and any query failure, into null; with several matches the first one
     * the database returns wins.
     */
    public static TEngineerPlanning getEngineerPlanningByServerID(Context ctx, int serverId) {
        try {
            List<TEngineerPlanning> list = getREDao(ctx).queryForEq("ServerID", serverId);
            return list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same first-match-or-null pattern keyed on ForeignID; archived and deleted rows are not
     * filtered out here.
     */
    public static TEngineerPlanning getEngineerPlanningByForeignID(Context ctx, int foreignId) {
        try {
            List<TEngineerPlanning> list = getREDao(ctx).queryForEq(COLUMN_FOREIGN_ID, foreignId);
            return list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the earliest-starting planning that is not archived or deleted, has a StartDate, and
     * whose job, found by treating ForeignID as the job's server ID, exists and is not archived.
     * Rows stream through an iterator, so the scan stops at the first match without loading the
     * rest.
     */
    public static TEngineerPlanning getOldestIncompleteEngineerPlanning(Context ctx) throws SQLException {
        RuntimeExceptionDao<TEngineerPlanning, Integer> dao = getREDao(ctx);

        QueryBuilder<TEngineerPlanning, Integer> b = dao.queryBuilder();
        Where<TEngineerPlanning, Integer> w = b.where();
        w.ne("Archived", true);
        w.and();
        w.ne("Deleted", true);
        w.and();
        w.isNotNull(COLUMN_START_DATE);
        // Ascending order makes the first accepted row the oldest one.
        b.orderBy(COLUMN_START_DATE, true);

        // Skip plannings whose job is missing or archived
        TJob job;
        CloseableIterator<TEngineerPlanning> iterator = b.iterator();
        try {
            while (iterator.hasNext()) {
                TEngineerPlanning planning = iterator.next();
                job = TJob.getJobByServerID(ctx, planning.getForeignID(), false);
                if (job == null) continue;
                if (!job.isArchived()) return planning;
            }
        } finally {
            // closeQuietly in finally releases the database cursor both after an early return and
            // when a job lookup throws.
            iterator.closeQuietly();
        }

        return null;
    }

    /**
     * Returns the earliest planning that starts strictly after startDate and whose job exists and
     * is not archived. Example: start dates 09:00, 11:00 and 14:00 with startDate 10:00 skip
     * 09:00; if the 11:00 job is archived the result is the 14:00 planning. A planning starting
     * exactly at startDate is skipped because after is strict.
     */
    public static TEngineerPlanning getNextIncompleteEngineerPlanning(Context ctx, Date startDate) throws SQLException {
        RuntimeExceptionDao<TEngineerPlanning, Integer> dao = getREDao(ctx);
        List<TEngineerPlanning> data = new ArrayList<TEngineerPlanning>();

        QueryBuilder<TEngineerPlanning, Integer> b = dao.queryBuilder();
        Where<TEngineerPlanning, Integer> w = b.where();
        w.isNotNull(COLUMN_START_DATE);
        w.and();
        w.ne("Archived", true);
        w.and();
        w.ne("Deleted", true);
        b.orderBy(COLUMN_START_DATE, true);

        // Skip plannings whose job is missing or archived
        TJob job;
        CloseableIterator<TEngineerPlanning> iterator = b.iterator();
        // Unlike getOldestIncompleteEngineerPlanning, this loop visits every row and collects all
        // matches; since rows arrive in ascending StartDate, data.get(0) is the earliest match.
        while (iterator.hasNext()) {
            TEngineerPlanning planning = iterator.next();
            // The start-date comparison runs here in Java rather than in the where clause; the
            // isNotNull condition keeps getStartDate from returning null for these rows.
            if (planning.getStartDate().after(startDate)) {
                job = TJob.getJobByServerID(ctx, planning.getForeignID(), false);
                if (job == null) continue;
                if (!job.isArchived()) {
                    data.add(planning);
                }
            }
        }
        // No planning after startDate with an existing, unarchived job gives null.
        if (data.size() == 0) {
            return null;
        }
        return data.get(0);
    }

    public TEngineerPlanning() {

    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch shifts every later
     * value. Job is not in the parcel, so an object rebuilt here has Job null until setJob is
     * called.
     */
    private TEngineerPlanning(Parcel in) {
        this.ForeignID = in.readInt();
        this.ForeignTable = in.readString();
        this.ContactID = in.readInt();
        this.CompanyID = in.readInt();
        long tmpStartDate = in.readLong();
        this.StartDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        this.EndDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        this.AllDay = (Boolean)in.readValue(Boolean.class.getClassLoader());

        this.ID = in.readInt();
        this.ServerID = in.readInt();
        this.Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.Archived = (Boolean)in.readValue(Boolean.class.getClassLoader());
        long tmpDateAdded = in.readLong();
        this.DateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
        long tmpDateModified = in.readLong();
        this.DateModified = tmpDateModified == -1 ? null : new Date(tmpDateModified);
        long tmpDateLastUploaded = in.readLong();
        this.DateLastUploaded = tmpDateLastUploaded == -1 ? null : new Date(tmpDateLastUploaded);
        this.AddedUserID = in.readInt();
        this.ModifiedUserID = in.readInt();
        this.VersionNumber = in.readInt();
        this.CurrentVersion = (Boolean)in.readValue(Boolean.class.getClassLoader());
        this.Grouping = in.readInt();
        this.Queued = (Boolean)in.readValue(Boolean.class.getClassLoader());
        this.SyncGUID = in.readString();
        this.SyncVersionGUID = in.readString();
        this.PreviouslyAllocatedID = in.readInt();
        this.OriginatorDBGUID = in.readString();
    }

    // The current foreign key / parent relationship for this planning
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_ID)
    int ForeignID;
    @DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGN_TABLE)
    String ForeignTable;

    /**
     * ContactID is matched against the contractID argument in getPlanningsByContactID.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_CONTACT_ID)
    int ContactID;
    @DatabaseField(canBeNull = true)
    int CompanyID;

    /**
     * StartDate may be null in the table; both incomplete-planning searches exclude such rows with
     * isNotNull.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_START_DATE)
    Date StartDate;   //< Start Date of the appointment
    @DatabaseField(canBeNull = true, columnName = COLUMN_END_DATE)
    Date EndDate;     //< End Date of the appointment

    /**
     * Defaults to false for new objects; the table column and the parcel can both carry null,
     * which isAllDay returns unchanged.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_ALL_DAY)
    Boolean AllDay = false;      //< Flag for if the appointment runs all day

    // Memory based additional information, may or may not be loaded depending on usage
    public TJob Job;   // Link to the Job object


    public String getForeignTable() {
        return ForeignTable;
    }

    public void setForeignTable(String foreignTable) {
        ForeignTable = foreignTable;
    }

    public int getForeignID() {
        return ForeignID;
    }

    public void setForeignID(int foreignID) {
        ForeignID = foreignID;
    }

    public int getContactID() {
        return ContactID;
    }

    public void setContactID(int contactID) {
        ContactID = contactID;
    }

    public int getCompanyID() {
        return CompanyID;
    }

    public void setCompanyID(int companyID) {
        CompanyID = companyID;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }


    public Boolean isAllDay() {
        return AllDay;
    }

    public void setAllDay(Boolean b) {
        AllDay = b;
    }

    /**
     * Job is filled only through setJob; none of the queries in this class set it.
     */
    public TJob getJob() {
        return Job;
    }

    public void setJob(TJob job) {
        Job = job;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel format; change it together with the private constructor.
        // Null dates are written as -1.
        dest.writeInt(this.ForeignID);
        dest.writeString(this.ForeignTable);
        dest.writeInt(this.ContactID);
        dest.writeInt(this.CompanyID);
        dest.writeLong(this.StartDate != null ? this.StartDate.getTime() : -1);
        dest.writeLong(this.EndDate != null ? this.EndDate.getTime() : -1);
        dest.writeValue(this.AllDay);

        // Fields not declared in this class are written from here on, in the same order the
        // constructor reads them.
        dest.writeInt(this.ID);
        dest.writeInt(this.ServerID);
        dest.writeValue(this.Uploaded);
        dest.writeValue(this.Archived);
        dest.writeLong(this.DateAdded != null ? this.DateAdded.getTime() : -1);
        dest.writeLong(this.DateModified != null ? this.DateModified.getTime() : -1);
        dest.writeLong(this.DateLastUploaded != null ? this.DateLastUploaded.getTime() : -1);
        dest.writeInt(this.AddedUserID);
        dest.writeInt(this.ModifiedUserID);
        dest.writeInt(this.VersionNumber);
        dest.writeValue(this.CurrentVersion);
        dest.writeInt(this.Grouping);
        dest.writeValue(this.Queued);
        dest.writeString(this.SyncGUID);
        dest.writeString(this.SyncVersionGUID);
        dest.writeInt(this.PreviouslyAllocatedID);
        dest.writeString(this.OriginatorDBGUID);
    }

    /**
     * Static CREATOR that Android uses to rebuild plannings and arrays of them from a Parcel,
     * delegating to the private constructor.
     */
    public static Creator<TEngineerPlanning> CREATOR = new Creator<TEngineerPlanning>() {
        @Override
        public TEngineerPlanning createFromParcel(Parcel source) {
            return new TEngineerPlanning(source);
        }

        @Override
        public TEngineerPlanning[] newArray(int size) {
            return new TEngineerPlanning[size];
        }
    };
}
