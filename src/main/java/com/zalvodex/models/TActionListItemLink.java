/*
 * Stores and queries links between action lists and their items in the ActionListItemLink table,
 * using ORMLite, and carries them between Android components as a Parcelable. Each static finder
 * builds a query on the DAO from getREDao, then filters the rows again in memory. A SQLException
 * is printed and the finder returns what it has: an empty list, null, or a blank link. Links form
 * a tree through ParentID, which holds a parent link's ServerID. The since-last-sync finders and
 * getCount compare DateModified with a cached or local last-sync time read from
 * LastSyncTimeManager. writeToParcel and the Parcel constructor must keep exactly the same field
 * order.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.Enums.eActionListLinkType;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Util;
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

/**
 * Maps to the ActionListItemLink table. ID, ServerID, Archived, the dates and the sync GUIDs come
 * from TBase, and the query builders here filter on those columns by name.
 */
@DatabaseTable(tableName = "ActionListItemLink")
public class TActionListItemLink extends TBase implements Parcelable {

	/**
	 * The name that getObjectName returns for this type. It is static but not final, so any code
	 * can reassign it.
	 */
	public static String CLIK_OBJECT_NAME = "Clik.Data.TActionListItemLink";

    /**
     * The field is called ParentItemID, but its column is ParentID, and queries must use that
     * column name, as getListByOrder and getAnswerToQuestion do.
     */
    public static final String COLUMN_PARENT_ITEM_ID = "ParentID";
    public static final String COLUMN_ORDER = "Order";
    public static final String COLUMN_ACTION_LIST_ITEM_ID = "ActionListItemID";
    public static final String COLUMN_LINK_TYPE = "LinkType";
    public static final String COLUMN_LINKED_ACTION_LIST_ID = "LinkedActionListID";
    public static final String COLUMN_ACTION_LIST_ID = "ActionListID";
    public static final String COLUMN_QUESTION_TEXT = "QuestionText";
    /**
     * All seven column names this class declares itself, without the inherited TBase columns.
     */
    public static final String[] SELECTABLE_COLUMNS = {COLUMN_ACTION_LIST_ITEM_ID, COLUMN_ORDER, COLUMN_PARENT_ITEM_ID, COLUMN_LINK_TYPE, COLUMN_LINKED_ACTION_LIST_ID, COLUMN_QUESTION_TEXT, COLUMN_ACTION_LIST_ID};

	@DatabaseField(columnName = COLUMN_ACTION_LIST_ID, canBeNull = true)
	int ActionListID;

	@DatabaseField(columnName = COLUMN_QUESTION_TEXT, canBeNull = true)
	String QuestionText;

	@DatabaseField(columnName = COLUMN_LINKED_ACTION_LIST_ID, canBeNull = true)
	int LinkedActionListID;

	@DatabaseField(columnName = COLUMN_LINK_TYPE, canBeNull = true)
	eActionListLinkType LinkType;

	@DatabaseField(columnName = COLUMN_PARENT_ITEM_ID, canBeNull = true)
	int ParentItemID;

	@DatabaseField(columnName = COLUMN_ORDER, canBeNull = true)
	int Order;

	@DatabaseField(columnName = COLUMN_ACTION_LIST_ITEM_ID, canBeNull = true)
	int ActionListItemID;

	public TActionListItemLink children[];

	/**
	 * Filled on first use by getActionListItem and then kept for the life of this object.
	 */
	private TActionListItem mActionListItem = null;

	/**
	 * Loads the item once by its server ID and returns the cached copy on later calls. Changing
	 * ActionListItemID afterwards with the setter does not reload it, so the old item is still
	 * returned.
	 */
	public TActionListItem getActionListItem(Context c) throws Exception {
        if (mActionListItem == null) {
        	mActionListItem = TActionListItem.getActionListItemFromServerID(c, getActionListItemID());
        }
        return mActionListItem;
    }

	/**
	 * Returns the first non-archived link with this ServerID, or null when there is none or the
	 * query fails.
	 */
	public static TActionListItemLink get(Context pContext, int serverId) {

        RuntimeExceptionDao<TActionListItemLink, Integer> ActionListItemLinkDao = getREDao(pContext);

        try {
        	QueryBuilder<TActionListItemLink, Integer> queryBuilder = ActionListItemLinkDao.queryBuilder();

            Where<TActionListItemLink, Integer> where = queryBuilder.where();
            where.eq("ServerID", serverId);
            where.and();
            where.ne("Archived", true);
            PreparedQuery<TActionListItemLink> preparedQuery = queryBuilder.prepare();
            List<TActionListItemLink> ActionListItemLinkList = ActionListItemLinkDao.query(preparedQuery);
            if (ActionListItemLinkList.size() > 0)
            	return ActionListItemLinkList.get(0);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

	/**
	 * Shortcut for the typed DAO that every finder here uses.
	 */
	public static RuntimeExceptionDao<TActionListItemLink, Integer> getREDao(Context c) {
        return TBase.getREDao(c, TActionListItemLink.class);
    }

	/**
	 * Returns the non-archived links of one action list, in ascending Order. Rows that
	 * Util.isNullOrEmpty flags are dropped after the query.
	 */
	public static ArrayList<TActionListItemLink> getList(Context pContext, TActionList pActionList) {
        ArrayList<TActionListItemLink> ActionListItemLinks = new ArrayList<TActionListItemLink>();
        RuntimeExceptionDao<TActionListItemLink, Integer> iD = getREDao(pContext);
        // The Order sort is set on this builder, and the where clause below is attached to it, so
        // the result comes back in Order sequence.
        QueryBuilder<TActionListItemLink, Integer> queryBuilder = iD.queryBuilder().orderBy("Order", true);
        PreparedQuery<TActionListItemLink> preparedQuery = null;
        List<TActionListItemLink> ActionListItemLinkList = new ArrayList<TActionListItemLink>();
        try {

        	iD.queryBuilder().orderBy("ServerID", true);
        	Where<TActionListItemLink, Integer> chainedQueryBuilder = queryBuilder.where();
            chainedQueryBuilder.eq("ActionListID", pActionList.getServerID());
            chainedQueryBuilder.and();
            chainedQueryBuilder.ne("Archived", true);
            preparedQuery = chainedQueryBuilder.prepare();

            ActionListItemLinkList = iD.query(preparedQuery);
            for (TActionListItemLink l : ActionListItemLinkList) {
            	// Repeats the SQL archived filter in memory and also applies the
            	// Util.isNullOrEmpty check, which SQL cannot express.
            	if (!l.isArchived() && !Util.isNullOrEmpty(l))
            		ActionListItemLinks.add(l);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ActionListItemLinks;
    }

	/**
	 * Unlike getList, there is no archived condition in SQL. Archived links still go into the
	 * upload list so the server learns of the archiving, as long as they have a ServerID.
	 * Non-archived links only have to pass Util.isNullOrEmpty.
	 */
	public static ArrayList<TActionListItemLink> getListForUpload(Context pContext, TActionList pActionList) {
        ArrayList<TActionListItemLink> ActionListItemLinks = new ArrayList<TActionListItemLink>();
        RuntimeExceptionDao<TActionListItemLink, Integer> iD = getREDao(pContext);
        QueryBuilder<TActionListItemLink, Integer> queryBuilder = iD.queryBuilder().orderBy("Order", true);
        PreparedQuery<TActionListItemLink> preparedQuery = null;
        List<TActionListItemLink> ActionListItemLinkList = new ArrayList<TActionListItemLink>();
        try {

        	iD.queryBuilder().orderBy("ServerID", true);
        	Where<TActionListItemLink, Integer> chainedQueryBuilder = queryBuilder.where();
            chainedQueryBuilder.eq("ActionListID", pActionList.getServerID());
            preparedQuery = chainedQueryBuilder.prepare();

            ActionListItemLinkList = iD.query(preparedQuery);
            for (TActionListItemLink l : ActionListItemLinkList) {
            	if (l.isArchived()) {
            		// archived links that never reached the server are skipped entirely
            		if(l.getServerID() <= 0)
            			continue;
            		// Reached only for archived links with ServerID > 0. Example: an archived link
            		// with ServerID 12 is added, while one with ServerID 0 was skipped above.
            		ActionListItemLinks.add(l);
            	} else if (!Util.isNullOrEmpty(l))
            		ActionListItemLinks.add(l);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ActionListItemLinks;
    }

	/**
	 * Finds a link by SyncGUID among non-archived rows sorted by ServerID, and returns the first
	 * one that passes the in-memory checks, or null.
	 */
	public static TActionListItemLink getActionListItemFromSyncGuid(Context context,
			String syncGuid) {
		RuntimeExceptionDao<TActionListItemLink, Integer> iD = getREDao(context);
        QueryBuilder<TActionListItemLink, Integer> queryBuilder = iD.queryBuilder().orderBy("ServerID", true);
        PreparedQuery<TActionListItemLink> preparedQuery = null;
        List<TActionListItemLink> ActionListItemLinkList = new ArrayList<TActionListItemLink>();
        try {

        	iD.queryBuilder().orderBy("ServerID", true);
        	Where<TActionListItemLink, Integer> chainedQueryBuilder = queryBuilder.where();
            chainedQueryBuilder.eq("SyncGUID", syncGuid);
            chainedQueryBuilder.and();
            chainedQueryBuilder.ne("Archived", true);
            preparedQuery = chainedQueryBuilder.prepare();


        	ActionListItemLinkList = iD.query(preparedQuery);
	        for (TActionListItemLink l : ActionListItemLinkList) {
	        	if (!l.isArchived() && !Util.isNullOrEmpty(l))
	        		return l;
	        }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
	}

	/**
	 * Returns the ServerIDs of all non-archived links whose ActionListItemID is not in the given
	 * list. Example: with list [5, 7], a link to item 5 is skipped, and a link to item 9 with
	 * ServerID 40 adds 40. The int ID is boxed to Integer, so contains compares values.
	 */
	public static ArrayList<Integer> getLinks(Context context, ArrayList<Integer> list) {
		RuntimeExceptionDao<TActionListItemLink, Integer> iD = getREDao(context);
		ArrayList<Integer> ActionListItemLinks = new ArrayList<Integer>();
        QueryBuilder<TActionListItemLink, Integer> queryBuilder = iD.queryBuilder().orderBy("ServerID", true);
        PreparedQuery<TActionListItemLink> preparedQuery = null;
        List<TActionListItemLink> ActionListItemLinkList = new ArrayList<TActionListItemLink>();
        try {

        	iD.queryBuilder().orderBy("ServerID", true);
        	Where<TActionListItemLink, Integer> chainedQueryBuilder = queryBuilder.where();
            chainedQueryBuilder.ne("Archived", true);
            preparedQuery = chainedQueryBuilder.prepare();


        	ActionListItemLinkList = iD.query(preparedQuery);
	        for (TActionListItemLink l : ActionListItemLinkList) {
	        	if (!l.isArchived() && !Util.isNullOrEmpty(l)) {
	        		// The match is by ActionListItemID, but the value added is the link's
	        		// ServerID, so the result holds link IDs, not item IDs.
	        		if (!list.contains(l.getActionListItemID())) {
	        			ActionListItemLinks.add(l.getServerID());
	        		}
	        	}
	        }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ActionListItemLinks;
	}

	/**
	 * Same filtering as getList, but takes the action list's server ID directly instead of a
	 * TActionList, and returns a plain List.
	 */
	public static List<TActionListItemLink> getLinksByOrder(Context context, int actionListId) {
		List<TActionListItemLink> arrayLinkList = new ArrayList<TActionListItemLink>();
		RuntimeExceptionDao<TActionListItemLink, Integer> iD = getREDao(context);
        QueryBuilder<TActionListItemLink, Integer> queryBuilder = iD.queryBuilder().orderBy("Order", true);
        PreparedQuery<TActionListItemLink> preparedQuery = null;
        List<TActionListItemLink> ActionListItemLinkList = new ArrayList<TActionListItemLink>();
        try {

        	iD.queryBuilder().orderBy("ServerID", true);
        	Where<TActionListItemLink, Integer> chainedQueryBuilder = queryBuilder.where();
        	chainedQueryBuilder.eq("ActionListID", actionListId);
            chainedQueryBuilder.and();
            chainedQueryBuilder.ne("Archived", true);
            preparedQuery = chainedQueryBuilder.prepare();


        	ActionListItemLinkList = iD.query(preparedQuery);
	        for (TActionListItemLink l : ActionListItemLinkList) {

	        	if (!l.isArchived() && !Util.isNullOrEmpty(l)) {
	        		arrayLinkList.add(l);
	        	}
	        }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayLinkList;
	}

	/**
	 * Narrows getLinksByOrder to the direct children of one parent link, in ascending Order.
	 * Top-level links are found by passing the ParentID value those rows carry.
	 */
	public static List<TActionListItemLink> getListByOrder(Context context,
			int actionListID, int actionListParentID) {

		List<TActionListItemLink> arrayLinkList = new ArrayList<TActionListItemLink>();
		RuntimeExceptionDao<TActionListItemLink, Integer> iD = getREDao(context);
        QueryBuilder<TActionListItemLink, Integer> queryBuilder = iD.queryBuilder().orderBy("Order", true);
        PreparedQuery<TActionListItemLink> preparedQuery = null;
        List<TActionListItemLink> ActionListItemLinkList = new ArrayList<TActionListItemLink>();
        try {

        	iD.queryBuilder().orderBy("ServerID", true);
        	Where<TActionListItemLink, Integer> chainedQueryBuilder = queryBuilder.where();
        	chainedQueryBuilder.eq("ActionListID", actionListID);
            chainedQueryBuilder.and();
            chainedQueryBuilder.eq("ParentID", actionListParentID);
            chainedQueryBuilder.and();
            chainedQueryBuilder.ne("Archived", true);
            preparedQuery = chainedQueryBuilder.prepare();


        	ActionListItemLinkList = iD.query(preparedQuery);
	        for (TActionListItemLink l : ActionListItemLinkList) {
	        	if (!l.isArchived() && !Util.isNullOrEmpty(l)) {
		        	arrayLinkList.add(l);
	        	}
	        }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return arrayLinkList;

	}

	/**
	 * Never returns null. When no non-archived link matches, or the query fails, a new unsaved
	 * link with default field values is returned, so callers cannot use null to test for a match.
	 */
	public static TActionListItemLink getLinkFromTemplate(Context context,
			int serverID) {
		TActionListItemLink ActionListItemLink = new TActionListItemLink();
		RuntimeExceptionDao<TActionListItemLink, Integer> iD = getREDao(context);
        QueryBuilder<TActionListItemLink, Integer> queryBuilder = iD.queryBuilder().orderBy("ServerID", true);
        PreparedQuery<TActionListItemLink> preparedQuery = null;
        List<TActionListItemLink> ActionListItemLinkList = new ArrayList<TActionListItemLink>();
        try {

	        	Where<TActionListItemLink, Integer> chainedQueryBuilder = queryBuilder.where();
	            chainedQueryBuilder.eq("ServerID", serverID);
	            chainedQueryBuilder.and();
	            chainedQueryBuilder.ne("Archived", true);
	            preparedQuery = chainedQueryBuilder.prepare();


        	ActionListItemLinkList = iD.query(preparedQuery);
	        for (TActionListItemLink l : ActionListItemLinkList) {
	        	if (!l.isArchived() && !Util.isNullOrEmpty(l))
	        		return l;
	        }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ActionListItemLink;
	}

	/**
	 * Returns the links whose ParentID equals the given link's ServerID, in ascending Order, which
	 * gives the answers listed under a question link. A link with ServerID 0 matches only rows
	 * whose ParentID is 0.
	 */
	public static ArrayList<TActionListItemLink> getAnswerToQuestion(
			Context context, TActionListItemLink actionListItemLink) {
		ArrayList<TActionListItemLink> ActionListItemLinks = new ArrayList<TActionListItemLink>();
		RuntimeExceptionDao<TActionListItemLink, Integer> iD = getREDao(context);
        QueryBuilder<TActionListItemLink, Integer> queryBuilder = iD.queryBuilder().orderBy("Order", true);
        PreparedQuery<TActionListItemLink> preparedQuery = null;
        List<TActionListItemLink> ActionListItemLinkList = new ArrayList<TActionListItemLink>();
        try {

        	Where<TActionListItemLink, Integer> chainedQueryBuilder = queryBuilder.where();
        	// The parent's ServerID is used, not its local ID, so a link not yet synced is matched
        	// by a ServerID of 0.
        	chainedQueryBuilder.eq("ParentID", actionListItemLink.getServerID());
            chainedQueryBuilder.and();
            chainedQueryBuilder.ne("Archived", true);
            preparedQuery = chainedQueryBuilder.prepare();


        	ActionListItemLinkList = iD.query(preparedQuery);
	        for (TActionListItemLink l : ActionListItemLinkList) {
	        	if (!l.isArchived() && !Util.isNullOrEmpty(l))
	        		ActionListItemLinks.add(l);
	        }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ActionListItemLinks;
	}

	/**
	 * Returns every distinct ActionListItemID in the table as a string, archived rows included. It
	 * returns null only when the Context is null, and an empty list when there are no rows or the
	 * query fails.
	 */
	public static List<String> getActionListItemID(Context c)
			throws SQLException {
		if (c == null)
			return null;

		List<String> idList = new ArrayList<String>();
		RuntimeExceptionDao<TActionListItemLink, Integer> dao = getREDao(c);
		QueryBuilder<TActionListItemLink, Integer> queryBuilder = dao
				.queryBuilder();
		try {
			// Only the ActionListItemID column is selected, so the other fields of these objects
			// keep their default values and must not be read.
			List<TActionListItemLink> pActionListItemLinkList = queryBuilder
					.selectColumns(COLUMN_ACTION_LIST_ITEM_ID).query();
			if (pActionListItemLinkList != null
					&& pActionListItemLinkList.size() > 0) {

				for (TActionListItemLink s : pActionListItemLinkList) {
					Integer iD = s.getActionListItemID();
					// Duplicates are removed with a linear contains on the strings. Example: IDs
					// 3, 3, 4 give ["3", "4"].
					if (!idList.contains(iD.toString()))
						idList.add(iD.toString());
				}

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return idList;
	}

	/**
	 * Picks item IDs to refresh, based on the cached last-sync time. Without a cached time, or
	 * with one containing "none", it returns all distinct item IDs. Otherwise it returns the item
	 * IDs of synced links modified after that time.
	 */
	public static List<String> getItemIDSinceLastSync(Context p_Context) {

		List<String> idList = new ArrayList<String>();
		RuntimeExceptionDao<TActionListItemLink, Integer> dao = getREDao(
				p_Context, TActionListItemLink.class);
		QueryBuilder<TActionListItemLink, Integer> queryBuilder = dao
				.queryBuilder();
		// This pattern must match the string form LastSyncTimeManager stores, including
		// milliseconds. Otherwise parse fails, and lastSyncDate stays null for the comparison
		// below.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date lastSyncDate = null;
		LastSyncTimeManager lastSyncManager = new LastSyncTimeManager();
		String cachedSyncTime = lastSyncManager
				.GetCachedLastSyncDate(p_Context);

		// "No previous sync" takes the full-table path, so archived links and links without a
		// ServerID are included here.
		if (cachedSyncTime == null || cachedSyncTime.contains("none")) {
			try {
				List<TActionListItemLink> pActionListItemLinkList = queryBuilder
						.selectColumns(COLUMN_ACTION_LIST_ITEM_ID).query();
				if (pActionListItemLinkList != null
						&& pActionListItemLinkList.size() > 0) {

					for (TActionListItemLink s : pActionListItemLinkList) {
						Integer iD = s.getActionListItemID();
						if (!idList.contains(iD.toString()))
							idList.add(iD.toString());
					}

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return idList;
		}

		try {
			lastSyncDate = fmt.parse(cachedSyncTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			List<TActionListItemLink> actionListItemLinkList = new ArrayList<TActionListItemLink>();
			// Only links already known to the server, ServerID > 0, are considered once a sync
			// time exists.
			actionListItemLinkList = queryBuilder.where().gt("ServerID", 0)
					.query();
			if (actionListItemLinkList != null
					&& actionListItemLinkList.size() > 0) {

				for (TActionListItemLink l : actionListItemLinkList) {
					if (l.getDateModified().after(lastSyncDate)) {
						// No duplicate check in this branch, so two changed links to the same item
						// add its ID twice.
						idList.add(String.valueOf(l.getActionListItemID()));

					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return idList;
	}

	/**
	 * Returns whole link objects that have ServerID > 0, archived ones included. Without a local
	 * last-sync time it returns all of them; otherwise only those modified strictly after that
	 * time. Unlike getItemIDSinceLastSync, it reads GetLocalLastSyncDate instead of
	 * GetCachedLastSyncDate.
	 */
	public static ArrayList<TActionListItemLink> getLinkSinceLastSync(
			Context p_Context) {

		RuntimeExceptionDao<TActionListItemLink, Integer> dao = getREDao(
				p_Context, TActionListItemLink.class);
		QueryBuilder<TActionListItemLink, Integer> queryBuilder = dao
				.queryBuilder();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date lastSyncDate = null;
		LastSyncTimeManager lastSyncManager = new LastSyncTimeManager();
		String cachedSyncTime = lastSyncManager
				.GetLocalLastSyncDate(p_Context);

		if (cachedSyncTime == null || cachedSyncTime.contains("none")) {
			ArrayList<TActionListItemLink> actionListItemLinkList = new ArrayList<TActionListItemLink>();
			try {
			     // Copies every row with ServerID > 0 into a new ArrayList, so the return type is
			     // ArrayList whatever List the query returned.
			     List<TActionListItemLink> pActionListItemLinkList = queryBuilder.where()
			                         .gt("ServerID", 0).query();
				if (pActionListItemLinkList != null
						&& pActionListItemLinkList.size() > 0) {

					for (TActionListItemLink s : pActionListItemLinkList) {
						actionListItemLinkList.add(s);
					}

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return actionListItemLinkList;
		}

		try {
			lastSyncDate = fmt.parse(cachedSyncTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		ArrayList<TActionListItemLink> actionListItemLinkList = new ArrayList<TActionListItemLink>();
		try {
			List<TActionListItemLink> actionListItemLinks = queryBuilder.where().gt("ServerID", 0).query();
			if (actionListItemLinks != null
					&& actionListItemLinks.size() > 0) {

				for (TActionListItemLink l : actionListItemLinks) {
					// Compares milliseconds, so a link modified at exactly the last-sync instant
					// is not included.
					if (l.getDateModified().getTime() > lastSyncDate.getTime()) {
						actionListItemLinkList.add(l);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return actionListItemLinkList;

	}

	/**
	 * Counts rows with a non-null ID, restricted to DateModified after the local last-sync time
	 * when one is available. Archived rows are counted too. Unlike the finders above, SQLException
	 * from prepare is thrown to the caller, not caught.
	 */
	public static long getCount(Context p_Context) throws SQLException {

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date lastSyncDate = null;
		LastSyncTimeManager lastSyncManager = new LastSyncTimeManager();
		String cachedSyncTime = lastSyncManager
				.GetLocalLastSyncDate(p_Context);
		long countSinceLastSync = 0;
		RuntimeExceptionDao<TActionListItemLink, Integer> iD = null;
		QueryBuilder<TActionListItemLink, Integer> queryBuilder = null;
		Where<TActionListItemLink, Integer> chainedQueryBuilder = null;

		// A null cachedSyncTime is treated like "none", as in the two methods above.
		if (cachedSyncTime != null && !cachedSyncTime.contains("none")) {

			try {
				// A parse failure is only printed, and lastSyncDate then stays null in the
				// DateModified comparison.
				lastSyncDate = fmt.parse(cachedSyncTime);

			} catch (Exception e) {
				e.printStackTrace();
			}

			iD = getREDao(p_Context);
			queryBuilder = iD.queryBuilder();
			// setCountOf makes the prepared query select COUNT(*), which countOf needs.
			queryBuilder.setCountOf(true);
			chainedQueryBuilder = queryBuilder.where();
			chainedQueryBuilder.isNotNull("ID");
			chainedQueryBuilder.and();
			chainedQueryBuilder.gt("DateModified", lastSyncDate);

			countSinceLastSync = iD.countOf(chainedQueryBuilder
					.prepare());

		} else {
			iD = getREDao(p_Context);
			queryBuilder = iD.queryBuilder();
			queryBuilder.setCountOf(true);
			chainedQueryBuilder = queryBuilder.where();
			chainedQueryBuilder.isNotNull("ID");

			countSinceLastSync = iD.countOf(chainedQueryBuilder
					.prepare());
		}
		return countSinceLastSync;

	}

	/**
	 * Shows the question text, so this returns null for a link that has none.
	 */
	public String toString() {
		return QuestionText;
	}

	public int getActionListID() {
		return ActionListID;
	}

	public void setActionListID(int pActionListID) {
		this.ActionListID = pActionListID;
	}

	public String getQuestionText() {
		return QuestionText;
	}

	public void setQuestionText(String pQuestionText) {
		this.QuestionText = pQuestionText;
	}

	public int getLinkedActionListID() {
		return LinkedActionListID;
	}

	public void setLinkedActionListID(int pLinkedActionListID) {
		this.LinkedActionListID = pLinkedActionListID;
	}

	public eActionListLinkType getLinkType() {
		return LinkType;
	}

	public void setLinkType(eActionListLinkType pLinkType) {
		this.LinkType = pLinkType;
	}

	public int getParentItemID() {
		return ParentItemID;
	}

	public void setParentItemID(int pParentItemID) {
		this.ParentItemID = pParentItemID;
	}

	public int getOrder() {
		return Order;
	}

	public void setOrder(int pOrder) {
		this.Order = pOrder;
	}

	public int getActionListItemID() {
		return ActionListItemID;
	}

	public void setActionListItemID(int pActionListItemID) {
		this.ActionListItemID = pActionListItemID;
	}

	/**
	 * No file descriptors are written, so the flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the reads in the Parcel constructor field for field.
	 * Inserting or moving one write shifts every later value.
	 */
	@Override
	  public void writeToParcel(Parcel dest, int flags) {
	    dest.writeInt(this.ID);
	    dest.writeInt(this.ActionListItemID);
	    dest.writeInt(this.Order);
	    dest.writeInt(this.ParentItemID);
	    // The enum is stored by ordinal, with -1 for null. Reordering the constants of
	    // eActionListLinkType changes what earlier parcels decode to.
	    dest.writeInt(this.LinkType == null ? -1 : this.LinkType.ordinal());
	    dest.writeInt(this.LinkedActionListID);
	    dest.writeInt(this.ActionListID);
	    dest.writeString(this.QuestionText);

		dest.writeInt(this.ServerID);
		// writeValue stores a type tag, so a null Boolean survives the trip and reads back as
		// null.
		dest.writeValue(this.Uploaded);
		dest.writeValue(this.Archived);
		// A null date is written as -1. A real date at exactly -1 ms since the epoch would also
		// come back as null.
		dest.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
		dest.writeLong(DateModified != null ? DateModified.getTime() : -1);
		dest.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);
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
	   * Android looks up this public static field by the name CREATOR to rebuild links from a
	   * Parcel.
	   */
	  public static Parcelable.Creator<TActionListItemLink> CREATOR = new Parcelable.Creator<TActionListItemLink>() {
	    public TActionListItemLink createFromParcel(Parcel in) {
	      return new TActionListItemLink(in);
	    }

	    public TActionListItemLink[] newArray(int size) {
	      return new TActionListItemLink[size];
	    }
	  };

	  /**
	   * Reads fields in exactly the order writeToParcel wrote them. children and the cached action
	   * list item are not transferred, so they are null afterwards.
	   */
	  private TActionListItemLink(Parcel in) {
	    this.ID = in.readInt();
	    this.ActionListItemID = in.readInt();
	    this.Order = in.readInt();
	    this.ParentItemID = in.readInt();
	    int tmpLinkType = in.readInt();
	    // Turns -1 back into null, and any other value into the enum constant at that ordinal.
	    this.LinkType = tmpLinkType == -1 ? null : eActionListLinkType.values()[tmpLinkType];
	    this.LinkedActionListID = in.readInt();
	    this.ActionListID = in.readInt();
	    this.QuestionText = in.readString();
	    this.ServerID = in.readInt();
	    this.Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
	    this.Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());

	    long tmp = in.readLong();
		this.DateAdded = tmp == -1 ? null : new Date(tmp);
		tmp = in.readLong();
		this.DateModified = tmp == -1 ? null : new Date(tmp);
		tmp = in.readLong();
		this.DateLastUploaded = tmp == -1 ? null : new Date(tmp);
		this.AddedUserID = in.readInt();
		this.ModifiedUserID = in.readInt();
		this.VersionNumber = in.readInt();
		this.CurrentVersion = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.Grouping = in.readInt();
		this.Queued = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.SyncGUID = in.readString();
		this.SyncVersionGUID = in.readString();
		this.PreviouslyAllocatedID = in.readInt();
		this.OriginatorDBGUID = in.readString();
	  }

	/**
	 * ORMLite needs a no-argument constructor to build objects from query rows;
	 * getLinkFromTemplate also uses it for its blank result.
	 */
	public TActionListItemLink() {
		super();
	}

	/**
	 * Returns CLIK_OBJECT_NAME, so a reassignment of that static field shows up here.
	 */
	@Override
	public String getObjectName() {
		return CLIK_OBJECT_NAME;
	}

}
