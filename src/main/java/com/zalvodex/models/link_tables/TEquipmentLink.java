/*
 * Maps rows of the EquipmentLink table, each tying an EquipmentID to a foreign row given by
 * ForeignID plus a ForeignTable name, and offers static queries over those rows through the
 * runtime-exception DAO from TBase. Job links are recognised by the table name "[Job]" and address
 * links by TAddress.CLIK_OBJECT_NAME, so both fields must match for a lookup to hit. Only some
 * queries also drop rows whose Archived or Deleted column is true. Most methods catch SQLException
 * themselves and return null, an empty result or a fresh object. deleteEquipmentLinks relies on
 * TJob's server IDs to remove job links whose job is no longer stored.
 */
package com.zalvodex.models.link_tables;

import android.content.Context;

import com.zalvodex.models.TAddress;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TJob;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "EquipmentLink")
/*
 * Hieronder worden de equipmentlink tabellen aangemaakt. Voor iedere tabel staat een ID en dan een ForeignID. Omdat deze laatste later ook een
 * gelinkt element kan bevatten staat daar ook een tabelnaam bij zodat deze te selecteren is. 
 */
public class TEquipmentLink extends TBase 
{	
	/**
	 * Returned by getObjectName as this type's object name.
	 */
	public static String CLIK_OBJECT_NAME = "Clik.Data.TEquipmentLink";
	public static final String COLUMN_NAME_FOREIGNID = "ForeignID";
	public static final String COLUMN_NAME_FOREIGNTABLE = "ForeignTable";
	public static final String COLUMN_NAME_EQUIPMENTID = "EquipmentID";

	/**
	 * Every query below starts from this DAO, which TBase's generic getREDao resolves for this
	 * class.
	 */
	public static RuntimeExceptionDao getREDao(Context context)
	{
		return getREDao(context, TEquipmentLink.class);
	}
	
	@DatabaseField(columnName = "ForeignID", canBeNull=false)
	int ForeignID;
	
	/**
	 * Holds the name of the linked table: "[Job]" (with brackets) for jobs and
	 * TAddress.CLIK_OBJECT_NAME for addresses, compared as exact strings.
	 */
	@DatabaseField(columnName = "ForeignTable", canBeNull=false)
	String ForeignTable;
	
	/**
	 * A null job or context yields an empty list; otherwise the job's server ID is used as the
	 * ForeignID, so a link made with any other job ID will not be found.
	 */
	public static ArrayList<TEquipmentLink> getList(Context context, TJob job)
	{
		if(job == null || context == null)
		{
			return new ArrayList<TEquipmentLink>();
		}
		
		return getList(context, job.getServerID());
	}

	/**
	 * Same job-link lookup as getList(Context, int) but without the Archived/Deleted filters; a
	 * null context gives an empty list, while an SQLException gives null.
	 */
	public static ArrayList<TEquipmentLink> getList_IncludingDeleted(Context context, int jobID)
	{
		if(context == null)
		{
			return new ArrayList<TEquipmentLink>();
		}
		
		ArrayList<TEquipmentLink> result = null;
		RuntimeExceptionDao dao = getREDao(context); 
		QueryBuilder<TEquipmentLink, Integer> qb = dao.queryBuilder();
		
		try 
		{
			Where<TEquipmentLink, Integer> where = qb.where();
			where.eq(COLUMN_NAME_FOREIGNID, jobID);
			// Zorgen voor check op correct tabelnaam
			where.and();
			where.eq(COLUMN_NAME_FOREIGNTABLE, "[Job]");
			result = (ArrayList<TEquipmentLink>)where.query();
		} 
		catch (SQLException e) 
		{
		}
		
		return result;
	}
	
	/**
	 * Returns only job links for jobID that are neither archived nor deleted; the ForeignTable
	 * check keeps a link to an address with the same numeric ID out of the result.
	 */
	public static ArrayList<TEquipmentLink> getList(Context context, int jobID)
	{
		if(context == null)
		{
			return new ArrayList<TEquipmentLink>();
		}
		
		ArrayList<TEquipmentLink> result = null;
		
		RuntimeExceptionDao dao = getREDao(context); 
		
		QueryBuilder<TEquipmentLink, Integer> qb = dao.queryBuilder();
		
		try 
		{
			Where<TEquipmentLink, Integer> where = qb.where();
			where.eq(COLUMN_NAME_FOREIGNID, jobID);
			// zorgen voor check op correcte tabelnaam
			where.and();
			where.eq(COLUMN_NAME_FOREIGNTABLE, "[Job]");
			where.and();
			where.ne("Archived",Boolean.TRUE);
			where.and().ne("Deleted", Boolean.TRUE);
			result = (ArrayList<TEquipmentLink>)where.query();
		} 
		catch (SQLException e) 
		{
		}
		
		return result;
	}
	
	/**
	 * Has no null-context guard and matches the equipment across every foreign table, not only
	 * jobs; an SQLException returns null.
	 */
	public static ArrayList<TEquipmentLink> getListByEquipmentID(Context context, int equipmentID)
	{
		ArrayList<TEquipmentLink> result = null;
		
		RuntimeExceptionDao dao = getREDao(context); 
		
		QueryBuilder<TEquipmentLink, Integer> qb = dao.queryBuilder();
		
		try
		{
			Where<TEquipmentLink, Integer> where = qb.where();
			where.eq(COLUMN_NAME_EQUIPMENTID, equipmentID);
			where.and().ne("Archived", Boolean.TRUE);
			where.and().ne("Deleted", Boolean.TRUE);
			result = (ArrayList<TEquipmentLink>) where.query();
		}
		catch (SQLException e)
		{
		}
		
		return result;
	}
	
	@Override
	public String getObjectName() 
	{
		return CLIK_OBJECT_NAME;
	}
	
	public int getForeignID() 
	{
		return ForeignID;
	}
	
	public void setForeignID(int foreignID) 
	{
		this.ForeignID = foreignID;
	}
		
	public String getForeignTable() 
	{
		return ForeignTable;
	}
	
	public void setForeignTable(String foreignTable)
	{
		ForeignTable = foreignTable;
	}

	@DatabaseField(columnName = "EquipmentID", canBeNull=false)
	int EquipmentID;
	
	public int getEquipmentID() 
	{
		return EquipmentID;
	}
	
	public void setEquipmentID(int equipmentID) 
	{
		this.EquipmentID = equipmentID;
	}
	
	/*
	 * Methode om alle unieke equipment ID's uit de equipmentlinks terug te geven.
	 */
	public static List<String> getEquipmentIDList(Context context) throws SQLException
	{
		// A null context gives null rather than an empty list; the result covers every row,
		// including archived, deleted and non-job links.
		if(context == null)
		{
			return null;
		}
		
		List<String> result = new ArrayList<String>();
		
		QueryBuilder<TEquipmentLink, Integer> qb = getREDao(context).queryBuilder();
		
		try
		{
			// Only the EquipmentID column is loaded, so the other fields of these objects are left
			// unset and must not be read.
			List<TEquipmentLink> elements = qb.selectColumns(COLUMN_NAME_EQUIPMENTID).query();
			
			if(elements != null && elements.size() > 0)
			{
				// Doorlopen van alle elementen
				for (TEquipmentLink element : elements)
				{
					Integer serverID = element.getEquipmentID();
					// Duplicates are removed by comparing strings in the list, a linear check per
					// row; for stored IDs 5, 7, 5 the result is ["5", "7"].
					String serverIDString = serverID.toString();
					if(!result.contains(serverIDString))
					{
						// Id toevoegen aan toe te voegen array
						result.add(serverIDString);
					}
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Same scan as getEquipmentIDList but keeps Integer values; contains compares them by value,
	 * so 5, 7, 5 gives [5, 7].
	 */
	public static ArrayList<Integer> getEquipmentIDArrayList(Context context)
	{
		if(context == null)
		{
			return null;
		}
		
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		QueryBuilder<TEquipmentLink, Integer> qb = getREDao(context).queryBuilder();
		
		try
		{
			List<TEquipmentLink> elements = qb.selectColumns(COLUMN_NAME_EQUIPMENTID).query();
			
			if(elements != null && elements.size() > 0)
			{
				// Doorlopen van alle elementen
				for (TEquipmentLink element : elements)
				{
					Integer serverID = element.getEquipmentID();
					if(!result.contains(serverID))
					{
						// Id toevoegen aan toe te voegen array
						result.add(serverID);
					}
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return result;
	}
	
	/*
	 * Methode om alle georphande equipmentlinks te verwijderen
	 */
	public void deleteEquipmentLinks(Context context)
	{
		RuntimeExceptionDao dao = getREDao(context);
		QueryBuilder<TEquipmentLink, Integer> qbEL = dao.queryBuilder();
		try
		{
			// jobIds holds the server IDs of the stored jobs, the same kind of ID that job links
			// store in ForeignID.
			ArrayList<Integer> jobIds = TJob.getAllServerID(context, TJob.class);
			// Every job link whose ForeignID is not among the job server IDs is removed. Links to
			// other tables are kept.
			List<TEquipmentLink> elements = qbEL.where().notIn(COLUMN_NAME_FOREIGNID, jobIds).and().eq(COLUMN_NAME_FOREIGNTABLE, "[Job]").query();
			for(TEquipmentLink eLinkObject : elements)
			{
				// Rows are deleted one by one through the DAO; an SQLException stops the loop,
				// leaving the links not yet reached in place.
				dao.delete(eLinkObject);
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * Methode om alle equipment ID's terug te geven voor een klant
	 */
	public static ArrayList<TEquipmentLink> getEquipmentIDListForAddress(Context context, int addressID) throws SQLException
	{
		if(context == null)
		{
			return null;
		}

		ArrayList<TEquipmentLink> result;
		
		// Returns whole link objects for the address, including archived and deleted ones; an
		// SQLException gives an empty list instead of propagating.
		QueryBuilder<TEquipmentLink, Integer> qb = getREDao(context).queryBuilder();
		
		try
		{
			Where<TEquipmentLink, Integer> where = qb.where();
			where.eq(COLUMN_NAME_FOREIGNID, addressID);
			// zorgen voor check op correcte tabelnaam
			where.and();
			where.eq(COLUMN_NAME_FOREIGNTABLE, TAddress.CLIK_OBJECT_NAME);
			result = (ArrayList<TEquipmentLink>) where.query();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			result = new ArrayList<TEquipmentLink>();
		}
		
		return result;
	}
	
	/*
	 * Methode om alle equipment ID's terug te geven voor een opdracht
	 */
	public static String[] getEquipmentIDListForJob(Context context, int jobID) throws SQLException
	{
		if(context == null)
		{
			return null;
		}
		
		ArrayList<String> lijst = new ArrayList<String>();
		
		QueryBuilder<TEquipmentLink, Integer> qb = getREDao(context).queryBuilder();
		
		try
		{
			// All links to this job are read regardless of Archived or Deleted, and each
			// EquipmentID is added once as a string.
			List<TEquipmentLink> elements = qb.where().eq(COLUMN_NAME_FOREIGNID, jobID).and().eq(COLUMN_NAME_FOREIGNTABLE, "[Job]").query();
			
			if(elements != null && elements.size() > 0)
			{
				// Doorlopen van alle elementen
				for (TEquipmentLink element : elements)
				{
					Integer serverID = element.getEquipmentID();
					
					if(element.getForeignID() == jobID)
					{
						String serverIDString = serverID.toString();
						if(!lijst.contains(serverIDString))
						{
							// Id toevoegen aan toe te voegen array
							lijst.add(serverIDString);
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
		// A zero-length array lets toArray allocate a String[] of the right size; after an
		// SQLException the result is an empty array.
		String[] result = lijst.toArray(new String[0]);
		return result;
	}
	
	/*
	 * Methode om het aantal actieve equipmentlinks van een opdracht te tellen.
	 */
	public static long getCountForJob(Context context, int jobID) throws SQLException
	{
		// No null-context guard and no catch, so an SQLException reaches the caller; setCountOf
		// makes the query return a row count, counting only active links to this job.
		QueryBuilder<TEquipmentLink, Integer> qb = getREDao(context).queryBuilder();
		qb.setCountOf(true);

		Where<TEquipmentLink, Integer> where = qb.where();
		where.eq("ForeignTable", "[Job]");
		where.and();
		where.eq("ForeignID", jobID);
		where.and();
		where.ne("Archived", Boolean.TRUE);
		where.and();
		where.ne("Deleted", Boolean.TRUE);
		return where.countOf();
	}
	
	/**
	 * Returns the first link matching job and equipment; when none exists or the query fails it
	 * returns a new, unsaved TEquipmentLink, so only a null context yields null.
	 */
	public static TEquipmentLink getEquipmentLinkBaseOnJobAndEquipment(Context context, int jobID, int equipmentID)
	{
		if(context == null)
		{
			return null;
		}

		TEquipmentLink result = null;
		
		RuntimeExceptionDao dao = getREDao(context); 
		QueryBuilder<TEquipmentLink, Integer> qb = dao.queryBuilder();
		
		try 
		{
			Where<TEquipmentLink, Integer> where = qb.where();
			where.eq(COLUMN_NAME_FOREIGNID, jobID);
			// Zorgen voor check op correct tabelnaam
			where.and();
			where.eq(COLUMN_NAME_FOREIGNTABLE, "[Job]");
			where.and();
			where.eq(COLUMN_NAME_EQUIPMENTID, equipmentID);
			ArrayList<TEquipmentLink> resultList = (ArrayList<TEquipmentLink>)where.query();
			if(resultList.size() > 0)
			{
				result = resultList.get(0);
			}
			else
			{
				result = new TEquipmentLink();
			}
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			result = new TEquipmentLink();
		}
		
		return result;
	}
}
