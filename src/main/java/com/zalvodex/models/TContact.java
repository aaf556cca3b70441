/*
 * Maps one row of the "Contact" table through ORMLite and lets the same object move between
 * Android components as a Parcelable. Static helpers get a RuntimeExceptionDao from TBase, look up
 * a contact by server id, and count contacts. When a last local sync time is stored, the count
 * covers only rows modified after it. The columns are the fields below plus bookkeeping fields
 * such as ID, ServerID and DateModified, which are used here but not declared, so they come from
 * TBase. writeToParcel and the private Parcel constructor share one fixed field order, so a field
 * added to or removed from one must change in the other at the same position.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.LastSyncTimeManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "Contact")
public class TContact extends TBase implements Parcelable {
    /**
     * This is the identifier getObjectName returns for every instance; it is a non-final static,
     * so any assignment to it changes what all contacts report.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TContact";

    /**
     * Typed shortcut over TBase.getREDao for this class. The returned DAO rethrows database errors
     * as unchecked exceptions, so the helpers below that use it do not have to catch SQLException
     * from its calls.
     */
    public static RuntimeExceptionDao<TContact, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TContact.class);
    }

    /**
     * Returns the first row whose ServerID column equals serverID, or null when no row matches or
     * the query throws. No ordering is set, so if several rows share a server id, the one returned
     * depends on the database's row order.
     */
    public static TContact getContactByServerID(Context context, int serverID, boolean includeArchived) {
        try {
            // queryForEq returns a list, and get(0) on an empty list throws
            // IndexOutOfBoundsException. The catch below turns that into the same null result as a
            // database failure.
            return getREDao(context).queryForEq("ServerID", serverID).get(0);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Counts contacts whose ID is not null; when a last sync time is stored, only those with a
     * DateModified later than it are counted. For example, with three contacts of which one was
     * edited after the stored time, the result is 1, and with "none" stored it is 3. It declares
     * SQLException because where.prepare() can throw it.
     */
    public static long getCount(Context context) throws SQLException {
        // get last sync date
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The manager returns a text timestamp, or "none" when no sync is recorded. The text must
        // follow the pattern above (year-month-day, 24-hour time, milliseconds) for parse to
        // succeed.
        String lastSyncDateString = new LastSyncTimeManager().GetLocalLastSyncDate(context);
        Date lastSyncDate = null;
        // String.matches treats its argument as a regular expression that must match the whole
        // string, so only exactly "none" skips this branch; "None" or " none" go to the parse path
        // instead.
        if(!lastSyncDateString.matches("none"))
        {// date string is not none, so process lastSyncDateString to lastSyncDate object
            try {
                // SimpleDateFormat parses in the device's default time zone, so the instant
                // produced, and therefore which rows pass the DateModified test, depends on that
                // zone.
                lastSyncDate = sdf.parse(lastSyncDateString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // last sync date could be null if parsing failed

            RuntimeExceptionDao<TContact, Integer> ContactDAO = getREDao(context);
            // queryBuilder returns a new builder on each call, so the count conditions added here
            // do not affect other queries made through the same DAO.
            QueryBuilder<TContact, Integer> queryBuilder = ContactDAO.queryBuilder();
            // setCountOf(true) makes the builder produce a COUNT query instead of selecting rows,
            // which is the form countOf below expects.
            queryBuilder.setCountOf(true);
            // where() starts the clause on this builder and the following calls chain onto it.
            // and() joins the condition before it with the one after it, so isNotNull, and, gt
            // must stay in this order.
            Where<TContact, Integer> where = queryBuilder.where();
            where.isNotNull("ID");
            where.and();
            where.gt("DateModified", lastSyncDate);

            // countOf runs the prepared count query and returns its single numeric result as a
            // long.
            return ContactDAO.countOf(where.prepare());
        }

        {
            // date string is none, so there is no last sync, so just count all contacts that have an id
            RuntimeExceptionDao<TContact, Integer> ContactDAO = getREDao(context);
            // This block is reached only when the stored string is "none", because the branch
            // above always returns. The bare braces just scope local names that repeat those
            // above.
            QueryBuilder<TContact, Integer> queryBuilder = ContactDAO.queryBuilder();
            queryBuilder.setCountOf(true);
            Where<TContact, Integer> where = queryBuilder.where();
            where.isNotNull("ID");

            // Same count as above without the DateModified condition, so every contact row with a
            // non-null ID is counted.
            return ContactDAO.countOf(where.prepare());
        }
    }


    @DatabaseField(canBeNull = true)
    String Salutation;

    @DatabaseField(canBeNull = true)
    String FirstName;

    @DatabaseField(canBeNull = true)
    String Surname;

    @DatabaseField(canBeNull = true)
    String MiddleName;

    @DatabaseField(canBeNull = true)
    String Position;

    /**
     * Boolean, int and double columns are primitives, so a new TContact starts with every flag
     * false and every number at zero until it is set or loaded.
     */
    @DatabaseField(canBeNull = true)
    boolean Engineer;

    @DatabaseField(canBeNull = true)
    boolean NoLongerEmployed;

    @DatabaseField(canBeNull = true)
    boolean Commissioned;

    @DatabaseField(canBeNull = true)
    boolean AccountManager;

    @DatabaseField(canBeNull = true)
    java.util.Date DOB;

    @DatabaseField(canBeNull = true)
    java.util.Date StartDate;

    @DatabaseField(canBeNull = true)
    java.util.Date TrialEnd;

    @DatabaseField(canBeNull = true)
    java.util.Date EndDate;

    @DatabaseField(canBeNull = true)
    double HolidayEntitlement;

    @DatabaseField(canBeNull = true)
    boolean HolidayIncPublic;

    @DatabaseField(canBeNull = true)
    int HolidayPeriodStartDay;

    @DatabaseField(canBeNull = true)
    String HolidayPeriodStartMonth;

    @DatabaseField(canBeNull = true)
    String EmergencyContact;

    @DatabaseField(canBeNull = true)
    String EmergencyContactTelNumber;

    @DatabaseField(canBeNull = true)
    String PassportNo;

    @DatabaseField(canBeNull = true)
    java.util.Date PassortExpiryDate;

    /**
     * LineManagerID and DepartmentID are plain ints, not foreign fields, so loading a contact does
     * not load the related rows.
     */
    @DatabaseField(canBeNull = true)
    int LineManagerID;

    @DatabaseField(canBeNull = true)
    int DepartmentID;

    /**
     * This column is kept as opaque text; nothing in this class parses or builds it.
     */
    @DatabaseField(canBeNull = true)
    String ContactItemDisplaySerialization;

    @DatabaseField(canBeNull = true)
    boolean TravelAtWorkRates;

    @DatabaseField(canBeNull = true)
    String NINumber;

    @DatabaseField(canBeNull = true)
    String PayRollRef;

    @DatabaseField(canBeNull = true)
    int SchedularColour;

    @DatabaseField(canBeNull = true)
    String SalesNominalCode2;

    @DatabaseField(canBeNull = true)
    int ScheduleDisplayOrder;

    @DatabaseField(canBeNull = true)
    String Sage200_CC;

    @DatabaseField(canBeNull = true)
    String Sage200_Dept;

    @DatabaseField(canBeNull = true)
    java.util.Date WorkStartTime;

    @DatabaseField(canBeNull = true)
    java.util.Date WorkEndTime;

    @DatabaseField(canBeNull = true)
    java.util.Date LunchStartTime;

    @DatabaseField(canBeNull = true)
    java.util.Date LunchEndTime;

    @DatabaseField(canBeNull = true)
    boolean WorksMonday;

    @DatabaseField(canBeNull = true)
    boolean WorksTuesday;

    @DatabaseField(canBeNull = true)
    boolean WorksWednesday;

    @DatabaseField(canBeNull = true)
    boolean WorksThursday;

    @DatabaseField(canBeNull = true)
    boolean WorksFriday;

    @DatabaseField(canBeNull = true)
    boolean WorksSaturday;

    @DatabaseField(canBeNull = true)
    boolean WorksSunday;

    @DatabaseField(canBeNull = true)
    boolean PaidLunch;

    @DatabaseField(canBeNull = true)
    boolean PaidAbsentAuthorised;

    @DatabaseField(canBeNull = true)
    boolean PaidAbsentUnauthorised;

    @DatabaseField(canBeNull = true)
    boolean PaidHoliday;

    @DatabaseField(canBeNull = true)
    boolean PaidJobs;

    @DatabaseField(canBeNull = true)
    boolean PaidJobTravelTime;

    @DatabaseField(canBeNull = true)
    boolean PaidBankHoliday;

    /**
     * FullName is its own column and nothing here derives it from FirstName, MiddleName and
     * Surname. Setting those parts therefore leaves FullName unchanged.
     */
    @DatabaseField(canBeNull = true)
    String FullName;

    /**
     * ORMLite creates each queried row through this public no-argument constructor and then fills
     * in the annotated fields.
     */
    public TContact() { }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        this.FullName = fullName;
    }

    public String getSalutation() {
        return Salutation;
    }

    public void setSalutation(String salutation) {
        this.Salutation = salutation;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getSurname() {
        return Surname;
    }

    public void setSurname(String surname) {
        this.Surname = surname;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String middleName) {
        this.MiddleName = middleName;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        this.Position = position;
    }

    public boolean isEngineer() {
        return Engineer;
    }

    public void setEngineer(boolean engineer) {
        this.Engineer = engineer;
    }

    public boolean isNoLongerEmployed() {
        return NoLongerEmployed;
    }

    public void setNoLongerEmployed(boolean noLongerEmployed) {
        this.NoLongerEmployed = noLongerEmployed;
    }

    public boolean isCommissioned() {
        return Commissioned;
    }

    public void setCommissioned(boolean commissioned) {
        this.Commissioned = commissioned;
    }

    public boolean isAccountManager() {
        return AccountManager;
    }

    public void setAccountManager(boolean accountManager) {
        this.AccountManager = accountManager;
    }

    public Date getDOB() {
        return DOB;
    }

    public void setDOB(Date DOB) {
        this.DOB = DOB;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        this.StartDate = startDate;
    }

    public Date getTrialEnd() {
        return TrialEnd;
    }

    public void setTrialEnd(Date trialEnd) {
        this.TrialEnd = trialEnd;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date endDate) {
        this.EndDate = endDate;
    }

    public double getHolidayEntitlement() {
        return HolidayEntitlement;
    }

    public void setHolidayEntitlement(double holidayEntitlement) {
        this.HolidayEntitlement = holidayEntitlement;
    }

    public boolean isHolidayIncPublic() {
        return HolidayIncPublic;
    }

    public void setHolidayIncPublic(boolean holidayIncPublic) {
        this.HolidayIncPublic = holidayIncPublic;
    }

    public int getHolidayPeriodStartDay() {
        return HolidayPeriodStartDay;
    }

    public void setHolidayPeriodStartDay(int holidayPeriodStartDay) {
        this.HolidayPeriodStartDay = holidayPeriodStartDay;
    }

    public String getHolidayPeriodStartMonth() {
        return HolidayPeriodStartMonth;
    }

    public void setHolidayPeriodStartMonth(String holidayPeriodStartMonth) {
        this.HolidayPeriodStartMonth = holidayPeriodStartMonth;
    }

    public String getEmergencyContact() {
        return EmergencyContact;
    }

    public void setEmergencyContact(String emergencyContact) {
        this.EmergencyContact = emergencyContact;
    }

    public String getEmergencyContactTelNumber() {
        return EmergencyContactTelNumber;
    }

    public void setEmergencyContactTelNumber(String emergencyContactTelNumber) {
        this.EmergencyContactTelNumber = emergencyContactTelNumber;
    }

    public String getPassportNo() {
        return PassportNo;
    }

    public void setPassportNo(String passportNo) {
        this.PassportNo = passportNo;
    }

    public Date getPassortExpiryDate() {
        return PassortExpiryDate;
    }

    public void setPassortExpiryDate(Date passortExpiryDate) {
        this.PassortExpiryDate = passortExpiryDate;
    }

    public int getLineManagerID() {
        return LineManagerID;
    }

    public void setLineManagerID(int lineManagerID) {
        this.LineManagerID = lineManagerID;
    }

    public int getDepartmentID() {
        return DepartmentID;
    }

    public void setDepartmentID(int departmentID) {
        this.DepartmentID = departmentID;
    }

    public String getContactItemDisplaySerialization() {
        return ContactItemDisplaySerialization;
    }

    public void setContactItemDisplaySerialization(String contactItemDisplaySerialization) {
        this.ContactItemDisplaySerialization = contactItemDisplaySerialization;
    }

    public boolean isTravelAtWorkRates() {
        return TravelAtWorkRates;
    }

    public void setTravelAtWorkRates(boolean travelAtWorkRates) {
        this.TravelAtWorkRates = travelAtWorkRates;
    }

    public String getNINumber() {
        return NINumber;
    }

    public void setNINumber(String NINumber) {
        this.NINumber = NINumber;
    }

    public String getPayRollRef() {
        return PayRollRef;
    }

    public void setPayRollRef(String payRollRef) {
        this.PayRollRef = payRollRef;
    }

    public int getSchedularColour() {
        return SchedularColour;
    }

    public void setSchedularColour(int schedularColour) {
        this.SchedularColour = schedularColour;
    }

    public String getSalesNominalCode2() {
        return SalesNominalCode2;
    }

    public void setSalesNominalCode2(String salesNominalCode2) {
        this.SalesNominalCode2 = salesNominalCode2;
    }

    public int getScheduleDisplayOrder() {
        return ScheduleDisplayOrder;
    }

    public void setScheduleDisplayOrder(int scheduleDisplayOrder) {
        this.ScheduleDisplayOrder = scheduleDisplayOrder;
    }

    public String getSage200_CC() {
        return Sage200_CC;
    }

    public void setSage200_CC(String sage200_CC) {
        this.Sage200_CC = sage200_CC;
    }

    public String getSage200_Dept() {
        return Sage200_Dept;
    }

    public void setSage200_Dept(String sage200_Dept) {
        this.Sage200_Dept = sage200_Dept;
    }

    public Date getWorkStartTime() {
        return WorkStartTime;
    }

    public void setWorkStartTime(Date workStartTime) {
        this.WorkStartTime = workStartTime;
    }

    public Date getWorkEndTime() {
        return WorkEndTime;
    }

    public void setWorkEndTime(Date workEndTime) {
        this.WorkEndTime = workEndTime;
    }

    public Date getLunchStartTime() {
        return LunchStartTime;
    }

    public void setLunchStartTime(Date lunchStartTime) {
        this.LunchStartTime = lunchStartTime;
    }

    public Date getLunchEndTime() {
        return LunchEndTime;
    }

    public void setLunchEndTime(Date lunchEndTime) {
        this.LunchEndTime = lunchEndTime;
    }

    public boolean isWorksMonday() {
        return WorksMonday;
    }

    public void setWorksMonday(boolean worksMonday) {
        this.WorksMonday = worksMonday;
    }

    public boolean isWorksTuesday() {
        return WorksTuesday;
    }

    public void setWorksTuesday(boolean worksTuesday) {
        this.WorksTuesday = worksTuesday;
    }

    public boolean isWorksWednesday() {
        return WorksWednesday;
    }

    public void setWorksWednesday(boolean worksWednesday) {
        this.WorksWednesday = worksWednesday;
    }

    public boolean isWorksThursday() {
        return WorksThursday;
    }

    public void setWorksThursday(boolean worksThursday) {
        this.WorksThursday = worksThursday;
    }

    public boolean isWorksFriday() {
        return WorksFriday;
    }

    public void setWorksFriday(boolean worksFriday) {
        this.WorksFriday = worksFriday;
    }

    public boolean isWorksSaturday() {
        return WorksSaturday;
    }

    public void setWorksSaturday(boolean worksSaturday) {
        this.WorksSaturday = worksSaturday;
    }

    public boolean isWorksSunday() {
        return WorksSunday;
    }

    public void setWorksSunday(boolean worksSunday) {
        this.WorksSunday = worksSunday;
    }

    public boolean isPaidLunch() {
        return PaidLunch;
    }

    public void setPaidLunch(boolean paidLunch) {
        this.PaidLunch = paidLunch;
    }

    public boolean isPaidAbsentAuthorised() {
        return PaidAbsentAuthorised;
    }

    public void setPaidAbsentAuthorised(boolean paidAbsentAuthorised) {
        this.PaidAbsentAuthorised = paidAbsentAuthorised;
    }

    public boolean isPaidAbsentUnauthorised() {
        return PaidAbsentUnauthorised;
    }

    public void setPaidAbsentUnauthorised(boolean paidAbsentUnauthorised) {
        this.PaidAbsentUnauthorised = paidAbsentUnauthorised;
    }

    public boolean isPaidHoliday() {
        return PaidHoliday;
    }

    public void setPaidHoliday(boolean paidHoliday) {
        this.PaidHoliday = paidHoliday;
    }

    public boolean isPaidJobs() {
        return PaidJobs;
    }

    public void setPaidJobs(boolean paidJobs) {
        this.PaidJobs = paidJobs;
    }

    public boolean isPaidJobTravelTime() {
        return PaidJobTravelTime;
    }

    public void setPaidJobTravelTime(boolean paidJobTravelTime) {
        this.PaidJobTravelTime = paidJobTravelTime;
    }

    public boolean isPaidBankHoliday() {
        return PaidBankHoliday;
    }

    public void setPaidBankHoliday(boolean paidBankHoliday) {
        this.PaidBankHoliday = paidBankHoliday;
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling a TContact, so
     * it must keep that name. createFromParcel hands the parcel to the private constructor.
     */
    public static Creator<TContact> CREATOR = new Creator<TContact>() {
        @Override
        public TContact createFromParcel(Parcel source) {
            return new TContact(source);
        }

        @Override
        public TContact[] newArray(int size) {
            // Only allocates the array; every slot stays null until the caller fills it.
            return new TContact[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }


    /**
     * Writes every column in a fixed order that the Parcel constructor reads back position by
     * position. A parcel carries no field names, so a missing or misplaced write shifts every
     * later read. The flags argument is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString gives null back, so null text
        // fields survive the round trip.
        dest.writeString(Salutation);
        dest.writeString(FirstName);
        dest.writeString(Surname);
        dest.writeString(MiddleName);
        dest.writeString(Position);
        // Each primitive flag goes out as one byte, 1 or 0; the reader treats any nonzero byte as
        // true.
        dest.writeByte(Engineer ? (byte) 1 : (byte) 0);
        dest.writeByte(NoLongerEmployed ? (byte) 1 : (byte) 0);
        dest.writeByte(Commissioned ? (byte) 1 : (byte) 0);
        dest.writeByte(AccountManager ? (byte) 1 : (byte) 0);
        // Each nullable Date takes exactly one long slot whether or not it is null. This keeps the
        // positions of all later fields the same in every parcel.
        dest.writeLong(DOB != null ? DOB.getTime() : -1L);
        dest.writeLong(StartDate != null ? StartDate.getTime() : -1L);
        dest.writeLong(TrialEnd != null ? TrialEnd.getTime() : -1L);
        dest.writeLong(EndDate != null ? EndDate.getTime() : -1L);
        // The double and int writes that follow must be matched by readDouble and readInt at the
        // same positions in the constructor.
        dest.writeDouble(HolidayEntitlement);
        dest.writeByte(HolidayIncPublic ? (byte) 1 : (byte) 0);
        dest.writeInt(HolidayPeriodStartDay);
        dest.writeString(HolidayPeriodStartMonth);
        dest.writeString(EmergencyContact);
        dest.writeString(EmergencyContactTelNumber);
        dest.writeString(PassportNo);
        dest.writeLong(PassortExpiryDate != null ? PassortExpiryDate.getTime() : -1L);
        dest.writeInt(LineManagerID);
        dest.writeInt(DepartmentID);
        dest.writeString(ContactItemDisplaySerialization);
        dest.writeByte(TravelAtWorkRates ? (byte) 1 : (byte) 0);
        dest.writeString(NINumber);
        dest.writeString(PayRollRef);
        dest.writeInt(SchedularColour);
        dest.writeString(SalesNominalCode2);
        dest.writeInt(ScheduleDisplayOrder);
        dest.writeString(Sage200_CC);
        dest.writeString(Sage200_Dept);
        dest.writeLong(WorkStartTime != null ? WorkStartTime.getTime() : -1L);
        dest.writeLong(WorkEndTime != null ? WorkEndTime.getTime() : -1L);
        dest.writeLong(LunchStartTime != null ? LunchStartTime.getTime() : -1L);
        dest.writeLong(LunchEndTime != null ? LunchEndTime.getTime() : -1L);
        dest.writeByte(WorksMonday ? (byte) 1 : (byte) 0);
        dest.writeByte(WorksTuesday ? (byte) 1 : (byte) 0);
        dest.writeByte(WorksWednesday ? (byte) 1 : (byte) 0);
        dest.writeByte(WorksThursday ? (byte) 1 : (byte) 0);
        dest.writeByte(WorksFriday ? (byte) 1 : (byte) 0);
        dest.writeByte(WorksSaturday ? (byte) 1 : (byte) 0);
        dest.writeByte(WorksSunday ? (byte) 1 : (byte) 0);
        dest.writeByte(PaidLunch ? (byte) 1 : (byte) 0);
        dest.writeByte(PaidAbsentAuthorised ? (byte) 1 : (byte) 0);
        dest.writeByte(PaidAbsentUnauthorised ? (byte) 1 : (byte) 0);
        dest.writeByte(PaidHoliday ? (byte) 1 : (byte) 0);
        dest.writeByte(PaidJobs ? (byte) 1 : (byte) 0);
        dest.writeByte(PaidJobTravelTime ? (byte) 1 : (byte) 0);
        dest.writeByte(PaidBankHoliday ? (byte) 1 : (byte) 0);
        dest.writeString(FullName);
        // From here on come the bookkeeping fields not declared in this class. They are written
        // after FullName and read back in the same order.
        dest.writeInt(ID);
        dest.writeInt(ServerID);
        // Uploaded, Archived, CurrentVersion and Queued are written with writeValue, which records
        // a type tag before the value and also accepts null. These fields can therefore come back
        // as a null Boolean, unlike the primitive flags above.
        dest.writeValue(Uploaded);
        dest.writeValue(Archived);
        dest.writeLong(DateAdded != null ? DateAdded.getTime() : -1L);
        dest.writeLong(DateModified != null ? DateModified.getTime() : -1L);
        dest.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1L);
        dest.writeInt(AddedUserID);
        dest.writeInt(ModifiedUserID);
        dest.writeInt(VersionNumber);
        dest.writeValue(CurrentVersion);
        dest.writeInt(Grouping);
        dest.writeValue(Queued);
        // The two sync GUID strings and OriginatorDBGUID go through writeString like the other
        // text, so null is preserved for them too.
        dest.writeString(SyncGUID);
        dest.writeString(SyncVersionGUID);
        dest.writeInt(PreviouslyAllocatedID);
        // This is the last slot written. A new field appended after it must also be read after the
        // final read in the constructor.
        dest.writeString(OriginatorDBGUID);
    }

    /**
     * Rebuilds a contact from a parcel made by writeToParcel, reading in the identical order. It
     * is private, so the only route to it is CREATOR.createFromParcel.
     */
    private TContact(Parcel src) {
        Salutation = src.readString();
        FirstName = src.readString();
        Surname = src.readString();
        MiddleName = src.readString();
        Position = src.readString();
        Engineer = (src.readByte() != 0);
        NoLongerEmployed = (src.readByte() != 0);
        Commissioned = (src.readByte() != 0);
        AccountManager = (src.readByte() != 0);
        // dates are written as millis, -1 meaning null
        long dob = src.readLong();
        // A value of -1 becomes null, and any other value becomes a Date that many milliseconds
        // after the epoch.
        DOB = dob == -1 ? null : new Date(dob);
        long startDate = src.readLong();
        StartDate = startDate == -1 ? null : new Date(startDate);
        long trialEnd = src.readLong();
        TrialEnd = trialEnd == -1 ? null : new Date(trialEnd);
        long endDate = src.readLong();
        EndDate = endDate == -1 ? null : new Date(endDate);
        HolidayEntitlement = src.readDouble();
        HolidayIncPublic = (src.readByte() != 0);
        HolidayPeriodStartDay = src.readInt();
        HolidayPeriodStartMonth = src.readString();
        EmergencyContact = src.readString();
        EmergencyContactTelNumber = src.readString();
        PassportNo = src.readString();
        long passortExpiryDate = src.readLong();
        // The field keeps its spelling as declared; the local variable mirrors it so that this
        // read lines up with the matching write.
        PassortExpiryDate = passortExpiryDate == -1 ? null : new Date(passortExpiryDate);
        LineManagerID = src.readInt();
        DepartmentID = src.readInt();
        ContactItemDisplaySerialization = src.readString();
        TravelAtWorkRates = (src.readByte() != 0);
        NINumber = src.readString();
        PayRollRef = src.readString();
        SchedularColour = src.readInt();
        SalesNominalCode2 = src.readString();
        ScheduleDisplayOrder = src.readInt();
        Sage200_CC = src.readString();
        Sage200_Dept = src.readString();
        long workStartTime = src.readLong();
        WorkStartTime = workStartTime == -1 ? null : new Date(workStartTime);
        long workEndTime = src.readLong();
        WorkEndTime = workEndTime == -1 ? null : new Date(workEndTime);
        long lunchStartTime = src.readLong();
        LunchStartTime = lunchStartTime == -1 ? null : new Date(lunchStartTime);
        long lunchEndTime = src.readLong();
        LunchEndTime = lunchEndTime == -1 ? null : new Date(lunchEndTime);
        WorksMonday = (src.readByte() != 0);
        WorksTuesday = (src.readByte() != 0);
        WorksWednesday = (src.readByte() != 0);
        WorksThursday = (src.readByte() != 0);
        WorksFriday = (src.readByte() != 0);
        WorksSaturday = (src.readByte() != 0);
        WorksSunday = (src.readByte() != 0);
        PaidLunch = (src.readByte() != 0);
        PaidAbsentAuthorised = (src.readByte() != 0);
        PaidAbsentUnauthorised = (src.readByte() != 0);
        PaidHoliday = (src.readByte() != 0);
        PaidJobs = (src.readByte() != 0);
        PaidJobTravelTime = (src.readByte() != 0);
        PaidBankHoliday = (src.readByte() != 0);
        FullName = src.readString();
        // ID and ServerID are read as ints, so a contact passed across keeps both its local and
        // server identifiers. The receiver can then reload the stored row, for example with
        // getContactByServerID.
        ID = src.readInt();
        ServerID = src.readInt();
        // readValue reads the type tag written by writeValue and returns an Object, hence the cast
        // to Boolean; a null written earlier comes back as null.
        Uploaded = (java.lang.Boolean)src.readValue(Boolean.class.getClassLoader());
        Archived = (java.lang.Boolean)src.readValue(Boolean.class.getClassLoader());
        long dateAdded = src.readLong();
        DateAdded = dateAdded == -1 ? null : new Date(dateAdded);
        long dateModified = src.readLong();
        DateModified = dateModified == -1 ? null : new Date(dateModified);
        long dateLastUploaded = src.readLong();
        DateLastUploaded = dateLastUploaded == -1 ? null : new Date(dateLastUploaded);
        AddedUserID = src.readInt();
        ModifiedUserID = src.readInt();
        VersionNumber = src.readInt();
        // CurrentVersion and Queued follow the same readValue pattern and sit at the same
        // positions as their writeValue calls.
        CurrentVersion = (Boolean)src.readValue(Boolean.class.getClassLoader());
        Grouping = src.readInt();
        Queued = (Boolean)src.readValue(Boolean.class.getClassLoader());
        SyncGUID = src.readString();
        SyncVersionGUID = src.readString();
        PreviouslyAllocatedID = src.readInt();
        // Reading ends here, matching the final writeString in writeToParcel; anything placed
        // later in the parcel is left unread.
        OriginatorDBGUID = src.readString();
    }

}
