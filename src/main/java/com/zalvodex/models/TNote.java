/*
 * Maps a note row of the Note table through ORMLite and ties it to a record in another table by
 * ForeignTable text (bracketed names such as "[Job]" or "[Equipment]"), ForeignID and, optionally,
 * PropertyName. Static helpers work through the runtime-exception DAO from getREDao: they count
 * notes, list the notes of one record and collect sync-version GUIDs, while deleteNotes removes
 * notes whose job or equipment server ID no longer exists. The class also flattens itself,
 * inherited TBase state included, into an Android Parcel, so writeToParcel and the private Parcel
 * constructor must keep the same field order.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.Enums;
import com.zalvodex.util.LastSyncTimeManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "Note")
public class TNote extends TBase implements Parcelable 
{
	public static String CLIK_OBJECT_NAME = "Clik.Data.TNote";
	@Override
	public String getObjectName() {
		return CLIK_OBJECT_NAME;
	}

	@DatabaseField(canBeNull = true)
	String Notes;

	@DatabaseField(canBeNull = true)
	String Notes_PlainText;
	
	@DatabaseField(canBeNull = true)
	String NoteCreatedBy;
	
	@DatabaseField(canBeNull = true)
	String NoteModifiedBy;

	@DatabaseField(canBeNull = true)
	Enums.eNoteType NoteType;

	/**
	 * The COLUMN_ constants fix the column names, so the query helpers below can use them without
	 * depending on the Java field names.
	 */
	public static final String COLUMN_PROPERTY_NAME = "PropertyName";
	@DatabaseField(canBeNull = true, columnName=TNote.COLUMN_PROPERTY_NAME)
	String PropertyName;

	public static final String COLUMN_FOREIGN_ID = "ForeignID";
	@DatabaseField(canBeNull = true, columnName=TNote.COLUMN_FOREIGN_ID)
	int ForeignID;

	public static final String COLUMN_FOREIGN_TABLE = "ForeignTable";
	@DatabaseField(canBeNull = true, columnName=TNote.COLUMN_FOREIGN_TABLE)
	String ForeignTable;

	public String getPropertyName() {
		return PropertyName;
	}

	public void setPropertyName(String propertyName) {
		PropertyName = propertyName;
	}

	public int getForeignID() {
		return ForeignID;
	}

	public void setForeignID(int foreignId) {
		ForeignID = foreignId;
	}

	public String getForeignTable() {
		return ForeignTable;
	}

	public void setForeignTable(String foreignTable) {
		ForeignTable = foreignTable;
	}


	public String getNotes() {
		return Notes;
	}

	public void setNotes(String notes) {
		Notes = notes;
	}

	public String getNotes_PlainText() {
		return Notes_PlainText;
	}

	public void setNotes_PlainText(String notes_PlainText) {
		Notes_PlainText = notes_PlainText;
	}

	public String getNoteCreatedBy() {
		return NoteCreatedBy;
	}

	public void setNoteCreatedBy(String noteCreatedBy) {
		NoteCreatedBy = noteCreatedBy;
	}

	public String getNoteModifiedBy() {
		return NoteModifiedBy;
	}

	public void setNoteModifiedBy(String noteModifiedBy) {
		NoteModifiedBy = noteModifiedBy;
	}
 
	public Enums.eNoteType getNoteType() {
		return NoteType;
	}

	public void setNoteType(Enums.eNoteType noteType) {
		NoteType = noteType;
	}

	public TNote() 
	{
	}

	
    /**
     * Rebuilds a note by reading values in exactly the order writeToParcel wrote them; a change on
     * one side must be mirrored on the other, or every later field reads the wrong value.
     */
    private TNote(Parcel source)
    {
    	ForeignID = source.readInt();
    	ForeignTable = source.readString();
    	Notes = source.readString();
    	Notes_PlainText = source.readString();
    	NoteCreatedBy = source.readString();
    	NoteModifiedBy = source.readString();
    	
    	// -1 marks a null NoteType; any other value indexes values(), so the order of the enum
    	// constants is part of the parcel format.
    	int ordinal = source.readInt();
    	NoteType = ordinal == -1 ? null : Enums.eNoteType.values()[ordinal];

    	PropertyName = source.readString();

    	ID = source.readInt();
    	ServerID = source.readInt();
		
    	// readValue keeps the null, true and false cases of the Boolean fields apart, which a
    	// plain int or byte read could not.
    	Uploaded = (Boolean) source.readValue(Boolean.class.getClassLoader());
    	Archived = (Boolean) source.readValue(Boolean.class.getClassLoader());
		
		// -1 is the marker writeToParcel uses for a null date, so a real timestamp of -1 ms would
		// also come back as null.
		long date = source.readLong();
		DateAdded = date == -1 ? null : new Date(date);

		date = source.readLong();
		DateModified = date == -1 ? null : new Date(date);

		date = source.readLong();
		DateLastUploaded = date == -1 ? null : new Date(date);

		AddedUserID = source.readInt();
		ModifiedUserID = source.readInt();
		VersionNumber = source.readInt();
		CurrentVersion = (Boolean) source.readValue(Boolean.class.getClassLoader());
		Grouping = source.readInt();
		Queued = (Boolean) source.readValue(Boolean.class.getClassLoader());  
		SyncGUID = source.readString(); 
		SyncVersionGUID = source.readString();
		PreviouslyAllocatedID = source.readInt(); 
		OriginatorDBGUID = source.readString();
    }
    
	public static RuntimeExceptionDao<TNote, Integer> getREDao(Context context)
	{
	    return getREDao(context,TNote.class);
	}

	/**
	 * Removes orphaned notes: a "[Job]" note whose ForeignID is not among the TJob server IDs, or
	 * an "[Equipment]" note whose ForeignID is not among the TEquipment server IDs; with job
	 * server IDs {4, 9}, a job note with ForeignID 7 is deleted. All queries run before the first
	 * delete, so an SQLException while gathering IDs or querying is printed and nothing is
	 * deleted.
	 */
	public void deleteNotes(Context context)
	{
		RuntimeExceptionDao<TNote, Integer> dao = getREDao(context);
		QueryBuilder<TNote, Integer> qb = dao.queryBuilder();
		List<TNote> notes = null;
		try {
			ArrayList<Integer> serverJobIDs = TJob.getAllServerID(context, TJob.class);
			ArrayList<Integer> equipIDs = TEquipment.getAllServerID(context, TEquipment.class);
			
			notes = qb.where().eq(COLUMN_FOREIGN_TABLE, "[Job]").and().notIn(COLUMN_FOREIGN_ID, serverJobIDs).query();
			// Calling where() again on the same builder starts a fresh clause, so this query sees
			// only the equipment conditions; its rows are appended to the job list before the
			// delete loop.
			notes.addAll(qb.where().eq(COLUMN_FOREIGN_TABLE, "[Equipment]").and().notIn(COLUMN_FOREIGN_ID, equipIDs).query());
			for (TNote note : notes) {
				dao.delete(note);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Collects the SyncVersionGUIDs of job notes (isJobNotes true) or equipment notes, each mapped
	 * to true, so callers can use the map as a set. Only three columns are loaded, so other fields
	 * of the loaded notes stay unset. Matching is a substring test, so "[Job]" contains "Job".
	 * Each loaded row needs a non-null ForeignTable and SyncVersionGUID, because contains and
	 * Hashtable.put throw NullPointerException on null. With no rows or on SQLException the map is
	 * empty.
	 */
	public static Map<String, Boolean> getMapForAllSyncVersionGuids(Context context, boolean isJobNotes)
	{
		RuntimeExceptionDao<TNote, Integer> dao = getREDao(context);
		QueryBuilder<TNote, Integer> qb = dao.queryBuilder();
		Map<String, Boolean> SyncVersionGuids = new Hashtable<String, Boolean>(); 
		
		String searchTerm = isJobNotes ? "Job" : "Equipment";
		
		List<TNote> notes = null;
		try {
			notes = qb.selectColumns("SyncVersionGUID", "DateModified" ,"ForeignTable").query();

			if (notes != null && notes.size() > 0)
			{
				for (TNote note : notes)
				{				
					if (note.getForeignTable().contains(searchTerm))
						SyncVersionGuids.put(note.getSyncVersionGUID(), true);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return SyncVersionGuids;
	}

	
	// counts notes modified since the last sync, or all notes if there was no sync yet
	public static long getCount(Context context) throws SQLException
	{
		// The stored sync time is read in this pattern, down to milliseconds.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		LastSyncTimeManager timeManager = new LastSyncTimeManager();
		String lastSyncDate = timeManager.GetLocalLastSyncDate(context);
		// Any stored value containing "none" means no sync has happened yet.
		if (!lastSyncDate.contains("none"))
		{

			Date date = null;
			try {

				date = df.parse(lastSyncDate );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			RuntimeExceptionDao<TNote, Integer> dao = getREDao(context);
		    QueryBuilder<TNote, Integer> qb = dao.queryBuilder();
		    // setCountOf(true) turns the prepared statement into a COUNT query, which dao.countOf
		    // needs.
		    qb.setCountOf(true);
		    // The clause becomes ID IS NOT NULL AND DateModified > sync time; gt is strict, so a
		    // note modified at exactly the sync instant is not counted.
		    Where<TNote, Integer> where = qb.where();
		    where.isNotNull("ID");
		    where.and();
			where.gt("DateModified", date);
		    return dao.countOf(where.prepare());
		}
		else
		{
			RuntimeExceptionDao<TNote, Integer> dao = getREDao(context);
		    QueryBuilder<TNote, Integer> qb = dao.queryBuilder();
		    qb.setCountOf(true);
		    Where<TNote, Integer> where = qb.where();
		    where.isNotNull("ID");
		    return dao.countOf(where.prepare());
		}
	}

	/**
	 * Returns every note attached to one record, archived ones included; (12, "[Job]") matches
	 * rows with ForeignID 12 and ForeignTable "[Job]". An SQLException is printed and yields an
	 * empty list.
	 */
	public static ArrayList<TNote> getList(Context context, int id, String foreignTable)
	{
		ArrayList<TNote> notes = new ArrayList<TNote>();
		
		try 
		{
			RuntimeExceptionDao<TNote, Integer> dao = getREDao(context);
			QueryBuilder<TNote, Integer> qb = dao.queryBuilder();
			Where<TNote, Integer> where = qb.where();
			where.eq(COLUMN_FOREIGN_ID, id);
			where.and();
			where.eq(COLUMN_FOREIGN_TABLE, foreignTable);
			notes = (ArrayList<TNote>) where.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return notes;
	}
	
	/**
	 * Narrows the match to one PropertyName and drops archived notes; in SQL a row whose Archived
	 * is NULL also fails the <> test and is left out. The result is a new ArrayList holding the
	 * query rows, or an empty one after a printed SQLException.
	 */
	public static ArrayList<TNote> getList(Context context, int id, String foreignTable, String fieldName)
	{
		RuntimeExceptionDao<TNote, Integer> dao = getREDao(context);
		QueryBuilder<TNote, Integer> qb = dao.queryBuilder();
		Where<TNote, Integer> where = qb.where();

		try 
		{
			where.eq(COLUMN_FOREIGN_ID, id);
			where.and();
			where.eq(COLUMN_FOREIGN_TABLE, foreignTable);
			where.and();
			where.eq(COLUMN_PROPERTY_NAME, fieldName);
			where.and();
			where.ne( "Archived", true );
			return new ArrayList<TNote>(where.query());
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<TNote>();
		}

	}
		
	/**
	 * Counts non-archived notes with one PropertyName on one job; ForeignTable is fixed to
	 * "[Job]", so equipment notes never count. Unlike the list helpers, SQLException goes to the
	 * caller.
	 */
	public static long getCountForJob(Context context, int jobId, String callStatusNoteName) throws SQLException
	{
		RuntimeExceptionDao<TNote, Integer> dao = getREDao(context);
	    QueryBuilder<TNote, Integer> qb = dao.queryBuilder();
	    qb.setCountOf(true);
	    Where<TNote, Integer> where = qb.where();
	    where.eq(COLUMN_PROPERTY_NAME, callStatusNoteName);
	    where.and();
	    where.eq(COLUMN_FOREIGN_ID, jobId);
	    where.and();
	    where.eq(COLUMN_FOREIGN_TABLE, "[Job]");
	    where.and();
	    where.ne( "Archived", true );
	    return where.countOf();
	}
	
 	/**
 	 * Android looks up this static CREATOR field to rebuild single notes and note arrays from a
 	 * Parcel.
 	 */
 	public static Parcelable.Creator<TNote> CREATOR = new Parcelable.Creator<TNote>() 
 	{
        public TNote createFromParcel(Parcel source) 
		{
            return new TNote(source);
        }

        public TNote[] newArray(int size) 
        {
            return new TNote[size];
        }
    };
    
	/**
	 * Null dates and a null NoteType are written as -1, and Booleans go through writeValue, so the
	 * constructor can restore nulls; the order of writes here defines the format.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(ForeignID);
		dest.writeString(ForeignTable);

		dest.writeString(Notes);
		dest.writeString(Notes_PlainText);

		dest.writeString(NoteCreatedBy);
		dest.writeString(NoteModifiedBy);

		dest.writeInt(NoteType == null ? -1 : NoteType.ordinal());
	
		dest.writeString(PropertyName);

		dest.writeInt(ID);
		dest.writeInt(ServerID);
		dest.writeValue(Uploaded);
		dest.writeValue(Archived);
		
		dest.writeLong(DateAdded == null ? -1 : DateAdded.getTime());
		dest.writeLong(DateModified == null ? -1 : DateModified.getTime());
		dest.writeLong(DateLastUploaded == null ? -1 : DateLastUploaded.getTime());
		dest.writeInt(AddedUserID);
		dest.writeInt(ModifiedUserID);
		dest.writeInt(VersionNumber);
		dest.writeValue(CurrentVersion);
		dest.writeInt(Grouping);
		dest.writeValue(Queued);
		dest.writeString(SyncGUID);
		dest.writeString(SyncVersionGUID);
		dest.writeInt(PreviouslyAllocatedID);
		dest.writeString(OriginatorDBGUID);
	}

	/**
	 * 0 means the parcel holds no special objects such as file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

}
