/*
 * Maps the Log table, whose rows carry a log type, message, result, timestamp, user, database GUID
 * and several integer columns. It offers two reads filtered by log type through an ORMLite DAO
 * from TBase. Both list methods build a Where on LogID and LogType, return the matches as a new
 * ArrayList, and fall back to an empty list if the query throws. Parcel support writes and reads
 * the fields declared in this class, in one fixed order that writeToParcel and the private
 * constructor share.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@DatabaseTable(tableName = "Log")
public class TLog extends TBase implements Parcelable {
    /**
     * Returned by getObjectName as this type's object name.
     */
    public static final String CLIK_OBJECT_NAME = "Clik.Data.TLog";
    /**
     * The field annotations and the LIKE and greater-than filters below reuse these column names.
     */
    public static final String LOG_ID = "LogID";
    public static final String LOG_TYPE = "LogType";

    private static SimpleDateFormat sessionDateFormatter;
    /**
     * Required column; both list queries filter on LogID > -1.
     */
    @DatabaseField(canBeNull = false, columnName = LOG_ID)
    int LogID;
    /**
     * Required column; the list queries match it with LIKE against fixed type names.
     */
    @DatabaseField(canBeNull = false, columnName = LOG_TYPE)
    String LogType;
    @DatabaseField
    String Message;
    @DatabaseField
    String Result;
    /**
     * Stored as text rather than a date, so the database compares and sorts it as a string.
     */
    @DatabaseField
    String TimeStamp;
    @DatabaseField
    String User;
    @DatabaseField
    String DatabaseGUID;

    /**
     * Typed shortcut to the TBase DAO for TLog.
     */
    public static RuntimeExceptionDao<TLog, Integer> getREDao(Context context) {
        return TBase.getREDao(context, TLog.class);
    }

    /**
     * No-argument constructor that ORMLite uses when building instances from query results.
     */
    public TLog() {

    }

    /**
     * DeviceToken is declared further down; this getter and setter work on that column.
     */
    public String getDeviceToken() {
        return DeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }

    @DatabaseField
    String LastSync;

    public String getLastSync() {
        return LastSync;
    }

    public void setLastSync(String lastSync) {
        LastSync = lastSync;
    }

    @DatabaseField
    String DeviceToken;


    public String getDatabaseGUID() {
        return DatabaseGUID;
    }

    public void setDatabaseGUID(String databaseGUID) {
        DatabaseGUID = databaseGUID;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String User) {
        this.User = User;
    }


    /**
     * Returns log rows whose type is "Job Upload" or "Job Download". LIKE with no wildcards
     * matches only those exact texts, subject to the database's LIKE case rules. On SQLException
     * the trace is printed and an empty list is returned, so a caller cannot tell a failed query
     * from one that found no rows.
     */
    public static ArrayList<TLog> getListJob(Context context) {
        Where<TLog, Integer> where = TLog.getREDao(context).queryBuilder().where();
        try {
            where.gt(TLog.LOG_ID, -1);
            where.and();
            where.like(TLog.LOG_TYPE, "Job Upload");
            where.or();
            where.like(TLog.LOG_TYPE, "Job Download");
            // Copying into an ArrayList turns the List that query returns into the declared return
            // type.
            return new ArrayList<TLog>(where.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<TLog>();
    }

    /**
     * Same pattern for "Full Sync" entries only: LogID > -1 AND LogType LIKE "Full Sync", with an
     * empty list if the query fails.
     */
    public static ArrayList<TLog> getListFullSync(Context context) {
        Where<TLog, Integer> where = TLog.getREDao(context).queryBuilder().where();
        try {
            where.gt(TLog.LOG_ID, -1);
            where.and();
            where.like(TLog.LOG_TYPE, "Full Sync");
            return new ArrayList<TLog>(where.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<TLog>();
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        this.Result = result;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String msg) {
        Message = msg;
    }

    public String getLogType() {
        return LogType;
    }

    public void setLogType(String logtype) {
        this.LogType = logtype;
    }

    public int getLogID() {
        return LogID;
    }

    public void setLogID(int LogID) {
        this.LogID = LogID;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timestamp) {
        this.TimeStamp = timestamp;
    }

    /**
     * This and the other integer columns below are Java ints, so each defaults to 0 when unset,
     * and each has a plain getter and setter.
     */
    @DatabaseField
    int EngineerPlannings;

    public int getEngineerPlannings() {
        return EngineerPlannings;
    }

    public void setEngineerPlannings(int engineerPlannings) {
        EngineerPlannings = engineerPlannings;
    }

    @DatabaseField
    int TimeItems;

    public int getTimeItems() {
        return TimeItems;
    }

    public void setTimeItems(int timeItems) {
        TimeItems = timeItems;
    }

    @DatabaseField
    int Products;

    public int getProducts() {
        return Products;
    }

    public void setProducts(int products) {
        Products = products;
    }

    @DatabaseField
    int Materials;

    /**
     * The accessor names differ from the column: getMaterialItems and setMaterialItems read and
     * write Materials.
     */
    public int getMaterialItems() {
        return Materials;
    }

    public void setMaterialItems(int materials) {
        Materials = materials;
    }

    @DatabaseField
    int UserFields;

    public int getUserFields() {
        return UserFields;
    }

    public void setUserFields(int userFields) {
        UserFields = userFields;
    }

    @DatabaseField
    int Equipment;

    public int getEquipment() {
        return Equipment;
    }

    public void setEquipment(int equipment) {
        Equipment = equipment;
    }

    @DatabaseField
    int Signatures;

    public int getSignatures() {
        return Signatures;
    }

    public void setSignatures(int signatures) {
        Signatures = signatures;
    }

    @DatabaseField
    int EquipmentLinks;

    public int getEquipmentLinks() {
        return EquipmentLinks;
    }

    public void setEquipmentLinks(int equipmentLinks) {
        EquipmentLinks = equipmentLinks;
    }

    @DatabaseField
    int Notes;

    public int getNotes() {
        return Notes;
    }

    public void setNotes(int notes) {
        Notes = notes;
    }

    @DatabaseField
    int Sites;


    /**
     * getDocuments and setDocuments work on the Docs column declared further down.
     */
    public int getDocuments() {
        return Docs;
    }

    public void setDocuments(int doc) {
        Docs = doc;
    }


    public int getSites() {
        return Sites;
    }

    public void setSites(int site) {
        Sites = site;
    }

    @DatabaseField
    int Companies;


    public int getCompanies() {
        return Companies;
    }

    public void setCompanies(int companies) {
        Companies = companies;
    }

    @DatabaseField
    int Docs;
    /**
     * Reads in exactly the order writeToParcel writes: LogID, then eight strings, then twelve ints
     * ending with Docs. A new field must go at the same position in both methods, or every later
     * value shifts.
     */
    private TLog(Parcel in) {
        LogID = in.readInt();
        LogType = in.readString();
        Message = in.readString();
        Result = in.readString();
        TimeStamp = in.readString();
        User = in.readString();
        DatabaseGUID = in.readString();
        LastSync = in.readString();
        DeviceToken = in.readString();

        EngineerPlannings = in.readInt();
        TimeItems = in.readInt();
        Products = in.readInt();
        Materials = in.readInt();
        UserFields = in.readInt();
        Equipment = in.readInt();
        Signatures = in.readInt();
        EquipmentLinks = in.readInt();
        Notes = in.readInt();
        Sites = in.readInt();
        Companies = in.readInt();
        Docs = in.readInt();
    }

    /**
     * Factory that Android uses to rebuild TLog objects and arrays from a Parcel.
     */
    public static Creator<TLog> CREATOR = new Creator<TLog>() {
        @Override
        public TLog createFromParcel(Parcel in) {
            return new TLog(in);
        }

        @Override
        public TLog[] newArray(int size) {
            return new TLog[size];
        }
    };

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The order here defines the layout the private constructor reads; a null string written here
     * comes back as null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(LogID);
        dest.writeString(LogType);
        dest.writeString(Message);
        dest.writeString(Result);
        dest.writeString(TimeStamp);
        dest.writeString(User);
        dest.writeString(DatabaseGUID);
        dest.writeString(LastSync);
        dest.writeString(DeviceToken);
        dest.writeInt(EngineerPlannings);
        dest.writeInt(TimeItems);
        dest.writeInt(Products);
        dest.writeInt(Materials);
        dest.writeInt(UserFields);
        dest.writeInt(Equipment);
        dest.writeInt(Signatures);
        dest.writeInt(EquipmentLinks);
        dest.writeInt(Notes);
        dest.writeInt(Sites);
        dest.writeInt(Companies);
        dest.writeInt(Docs);
    }
}
