/*
 * Maps the ActionListItem table to an ORMLite entity that can also be passed between Android
 * components as a Parcelable. Static finders build queries through the DAO returned by getREDao.
 * Most of them drop archived rows both in SQL and again in memory, and skip rows that
 * Util.isNullOrEmpty flags. getItemsForActionList instead joins ActionListItemLink in raw SQL. An
 * item's answer is kept as text in Answer: setUserValue turns a number, memo or date into that
 * text according to FreeType, and setAnswer marks the item complete whenever that text is
 * non-empty.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.Enums;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "ActionListItem")
public class TActionListItem extends TBase implements Parcelable {

    /**
     * Some queries below use these constants (COLUMN_LINK_ITEM_ID, COLUMN_TEMPLATE_ID), while
     * others pass literal column names such as "ServerID" and "Archived", so a column rename has
     * to update both.
     */
    public static final String COLUMN_ACTION_LIST_ID = "ActionListID";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_COMPLETE_PERCENT = "CompletePercent" ;
    public static final String COLUMN_COMPLETE = "Complete"  ;
    public static final String COLUMN_TEMPLATE_ID = "TemplateID" ;
    public static final String COLUMN_IS_QUESTION = "IsQuestion"  ;
    public static final String COLUMN_ANSWER = "Answer" ;
    public static final String COLUMN_LINK_ITEM_ID = "LinkItemID" ;
    public static final String COLUMN_QUESTION_ACTION_LIST_TEMPLATE_ID ="QuestionActionListTemplateID"  ;
    public static final String COLUMN_COMPELTE_DATE = "CompleteDate" ;
    public static final String COLUMN_COMMENTS = "Comments" ;
    public static final String COLUMN_PATH = "Path"  ;
    public static final String COLUMN_ANSWER_LINK_ITEM_ID = "AnswerLinkItemID" ;
    public static final String COLUMN_USERVALUE_FreeType = "FreeType" ;

    /**
     * getAnswer reports an Answer equal to exactly this text as "". Used as a regex, none of its
     * characters are special, so matches() behaves as a whole-string equality test.
     */
    public static final String ANSWER_QUESTION = "<Answer Question>" ;

    /**
     * Shared by setUserValue for writing date answers and by getUserValue_Date for reading them
     * back. The pattern stops at minutes, so seconds and milliseconds are lost on a round trip.
     */
    static SimpleDateFormat   sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    @DatabaseField( canBeNull = true, columnName = "ActionListID" )
    int ActionListID;

    @DatabaseField( canBeNull = true, columnName = "Description" )
    String Description;

    /**
     * setComplete keeps this at 100 or 0, but setCompletePercent can store any other value.
     */
    @DatabaseField( canBeNull = true, columnName = "CompletePercent" )
    int CompletePercent;

    @DatabaseField( canBeNull = true, columnName = "Complete" )
    Boolean Complete;

    @DatabaseField( canBeNull = true, columnName = "TemplateID" )
    int TemplateID;

    @DatabaseField( canBeNull = true, columnName = "IsQuestion" )
    Boolean IsQuestion;

    /**
     * Raw stored text. For user-value items it holds String.valueOf of a parsed number, memo text
     * as given, or a date in the sdf pattern. getAnswer is the filtered view of it.
     */
    @DatabaseField( canBeNull = true, columnName = "Answer" )
    String Answer;

    @DatabaseField( canBeNull = true, columnName = "LinkItemID" )
    int LinkItemID;

    @DatabaseField( canBeNull = true, columnName = "QuestionActionListTemplateID" )
    int QuestionActionListTemplateID;

    @DatabaseField( canBeNull = true, columnName = "CompleteDate" )
    Date CompleteDate;

    @DatabaseField( canBeNull = true, columnName = "Comments" )
    String Comments;

    @DatabaseField( canBeNull = true, columnName = "Path" )
    String Path;

    @DatabaseField( canBeNull = true, columnName = "AnswerLinkItemID" )
    public int AnswerLinkItemID;

    /**
     * Stored as an int code. getFreeType converts it through eActionListLinkType.getValue, and
     * setFreeType writes type.getValue().
     */
    @DatabaseField( canBeNull = true, columnName = "FreeType" )
    int FreeType;
    public Enums.eActionListLinkType getFreeType(){
        return Enums.eActionListLinkType.getValue(this.FreeType);
    }

    Object UserValue;


    /**
     * Text to show or store before the user enters anything: "0" for numeric items and "" for
     * every other type.
     */
    public static String getUserValueDefault(Enums.eActionListLinkType freeType) {
        switch (freeType){
            case UserValue_Numeric:
                return "0";
            case UserValue_DateTime:
                return "";
            case UserValue_Memo:
                return "";
        }
        return "";
    }

    /**
     * Membership test against UserValueTypes by enum identity.
     */
    public static boolean IsUserValue(Enums.eActionListLinkType type ){
        for (Enums.eActionListLinkType eAL : UserValueTypes )
            if ( eAL == type ) { return true; }
        return false;
    }

    /**
     * The three link types that setUserValue accepts; any other type reaches its default branch
     * and throws.
     */
    final public static Enums.eActionListLinkType[] UserValueTypes = new Enums.eActionListLinkType [] { Enums.eActionListLinkType.UserValue_Numeric, Enums.eActionListLinkType.UserValue_DateTime, Enums.eActionListLinkType.UserValue_Memo };
    /**
     * Compares each listed type's ordinal() with the stored int and stops at the first match.
     */
    public boolean IsUserValue( ) {
        boolean _isUsr = false;
        for (Enums.eActionListLinkType eAL : UserValueTypes )
            if ( eAL.ordinal() == this.FreeType ) { _isUsr= true; break;   }
        return _isUsr;
    }


    /**
     * On a ParseException, including a null or empty Answer (treated as ""), the trace is printed
     * and the current time is returned instead of a stored value.
     */
    public Date  getUserValue_Date(){ // ensure string to date convert
        try {
            String tmpAns = Answer != null ? Answer : "";
            return sdf.parse(tmpAns);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * A null value is ignored and leaves Answer and completion untouched. Every stored answer goes
     * through setAnswer, so a non-empty result also sets Complete and CompletePercent = 100.
     */
    public void setUserValue(Object value) {
        if ( value != null ) {
            String stringValue = value.toString();
            Enums.eActionListLinkType type = getFreeType();
            switch (type) {
                case UserValue_Numeric: {
                    // Uses the default locale's grouping and decimal symbols. For example, in an
                    // English locale "1,234.5" parses to 1234.5 and is stored as "1234.5". parse
                    // reads from the start and stops at the first unusable character, so "12abc"
                    // is stored as "12".
                    NumberFormat nf = NumberFormat.getNumberInstance();
                    try {
                        Number number = nf.parse(stringValue);
                        setAnswer(String.valueOf(number));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case UserValue_Memo:
                    setAnswer(stringValue);
                    break;
                case UserValue_DateTime:
                    // Only a Date is reformatted into the sdf pattern; any other object is stored
                    // via toString exactly as given.
                    if ( value instanceof Date ) {
                        Date date = (Date)value;
                        String answer = sdf.format(date);
                        setAnswer(answer);
                    } else {
                        setAnswer(stringValue);
                    }
                    break;
                // Any non-user-value type, see UserValueTypes, ends here with an
                // IllegalStateException.
                default:
                    throw new IllegalStateException("Unexpected value: " + getFreeType());
            }

        }
    }

    public TActionListItem() { }

    /**
     * Returned by getObjectName.
     */
    public static String CLIK_OBJECT_NAME = "Clik.Data.TActionListItem"  ;
    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }

    /**
     * Android uses this to rebuild items from a Parcel via the private Parcel constructor, and to
     * allocate typed arrays.
     */
    public static Parcelable.Creator<TActionListItem> CREATOR
            = new Parcelable.Creator<TActionListItem>() {
        public TActionListItem createFromParcel(Parcel in) {
            return new TActionListItem(in);
        }

        public TActionListItem[] newArray(int size) {
            return new TActionListItem[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read.
     */
    private TActionListItem(Parcel in) {
        this.ID = in.readInt();
        this.ActionListID = in.readInt();
        this.Description = in.readString() ;
        this.CompletePercent = in.readInt() ;
        this.Complete = (Boolean) in.readValue(Boolean.class.getClassLoader()) ;
        this.TemplateID = in.readInt() ;
        this.IsQuestion = (Boolean) in.readValue(Boolean.class.getClassLoader()) ;
        this.Answer = in.readString();
        this.LinkItemID = in.readInt();
        this.QuestionActionListTemplateID = in.readInt();
        // writeToParcel encodes a null date as -1, so -1 is turned back into null here.
        long tmpCompleteDate = in.readLong();
        this.CompleteDate = tmpCompleteDate == -1 ? null : new Date(tmpCompleteDate);
        this.Comments = in.readString();
        this.ServerID = in.readInt();
        this.Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader()) ;
        this.Archived = (Boolean) in.readValue(Boolean.class.getClassLoader()) ;
        long tmpDateAdded = in.readLong();
        this.DateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
        long tmpDateModified = in.readLong();
        this.DateModified = tmpDateModified == -1 ? null : new Date(tmpDateModified);
        long tmpDateUploaded = in.readLong();
        this.DateLastUploaded = tmpDateUploaded == -1 ? null : new Date(tmpDateUploaded);
        this.AddedUserID = in.readInt();
        this.ModifiedUserID = in.readInt();
        this.VersionNumber = in.readInt();
        this.CurrentVersion = (Boolean) in.readValue(Boolean.class.getClassLoader()) ;
        this.Grouping = in.readInt() ;
        this.Queued = (Boolean) in.readValue(Boolean.class.getClassLoader()) ;
        this.SyncGUID = in.readString() ;
        this.SyncVersionGUID = in.readString() ;
        this.PreviouslyAllocatedID = in.readInt() ;
        this.OriginatorDBGUID = in.readString() ;
        this.FreeType = in.readInt();
        this.AnswerLinkItemID = in.readInt();
        this.Path = in.readString();
    }

    /**
     * Returns non-archived, non-empty items whose ServerID equals the ActionListItemID of at least
     * one entry in Links. With an empty Links the result is empty. The nested loop costs items ×
     * links comparisons.
     */
    public static ArrayList<TActionListItem> getList(Context context, ArrayList<TActionListItemLink> Links)  {
        ArrayList<TActionListItem> list = new ArrayList<TActionListItem>();
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            QueryBuilder builder = dao.queryBuilder();
            Where where = builder.where();
            where.ne("Archived", true);
            // In SQL, a row whose Archived is NULL also fails the "<> true" test, so it is not
            // returned. The isArchived() check below repeats the filter on the loaded objects.
            listDuplicate = (ArrayList) where.query();
            for (TActionListItem a : listDuplicate)
            {
                if (!a.isArchived()) {
                    if (!Util.isNullOrEmpty(a)) {
                        for (TActionListItemLink link : Links) {
                            if (link.getActionListItemID() == a.getServerID()) {
                                list.add(a);
                                // Stops at the first matching link, so each item is added at most
                                // once even if several links point to it.
                                break;
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        // An SQLException can only come from the query, so after printing its trace the method
        // returns an empty list.
        return list;
    }

    /**
     * Matches each item's ServerID, not its TemplateID field, against the given list. Archived
     * rows are included because the query has no where clause.
     */
    public static ArrayList<TActionListItem> getListByID(Context context, ArrayList<Integer> TemplateIDs)  {
        ArrayList<TActionListItem> list = new ArrayList<TActionListItem>();
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            QueryBuilder builder = dao.queryBuilder();
            // Loads the whole table into memory; each contains() call below is then a linear scan
            // of TemplateIDs, with the int ServerID boxed for the comparison.
            listDuplicate = (ArrayList) builder.query();
            for (TActionListItem a : listDuplicate)
            {
                if (!Util.isNullOrEmpty(a)) {
                    if (TemplateIDs.contains(a.getServerID())) {
                        list.add(a);
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        return list;
    }

    /**
     * Despite the parameter name, templateID is compared with ServerID. The result holds
     * non-archived, non-empty rows with that ServerID.
     */
    public static ArrayList<TActionListItem> getListForLinks(Context context, int templateID)  {
        ArrayList<TActionListItem> list = new ArrayList<TActionListItem>();
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            QueryBuilder builder = dao.queryBuilder();
            Where where = builder.where();
            where.ne("Archived", true);
            where.and();
            where.eq("ServerID", templateID);
            listDuplicate = (ArrayList) where.query();
            // non-archived, non-empty items are added to the returned list
            for (TActionListItem a : listDuplicate) {
                if (!a.isArchived()) {
                    if (!Util.isNullOrEmpty(a)) list.add(a);
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        return list;
    }

    /**
     * Same rows as getListForLinks; only the order of the two where conditions differs.
     */
    public static ArrayList<TActionListItem> getItemsForLink(Context context, int templateID)  {
        ArrayList<TActionListItem> list = new ArrayList<TActionListItem>();
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            QueryBuilder builder = dao.queryBuilder();
            Where where = builder.where();
            where.eq("ServerID", templateID);
            where.and();
            where.ne("Archived", true);
            listDuplicate = (ArrayList) where.query();
            for (TActionListItem a : listDuplicate)
            {
                if (!a.isArchived()) {
                    if (!Util.isNullOrEmpty(a)) {
                        list.add(a);
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        return list;
    }

    //For uploading.
    public static ArrayList<TActionListItem> getItemsForLinkForUpload(Context context, int templateID)  {
        // Unlike the other finders, the query keeps archived rows, so deletions can be sent as
        // well as live items.
        ArrayList<TActionListItem> list = new ArrayList<TActionListItem>();
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            QueryBuilder builder = dao.queryBuilder();
            Where where = builder.where();
            where.eq("ServerID", templateID);
            listDuplicate = (ArrayList) where.query();
            for (TActionListItem a : listDuplicate)
            {
                // An archived row is kept only if it has a positive ServerID, and the
                // isNullOrEmpty test is not applied to it. An archived row with ServerID 0 is
                // dropped.
                if (a.isArchived()) {
                    if (a.getServerID() > 0){
                        list.add(a);
                    }
                }else{
                    if (!Util.isNullOrEmpty(a)) {
                        list.add(a);
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        return list;
    }


    /**
     * Finds items by LinkItemID and returns the first non-archived, non-empty one in query order.
     */
    public static TActionListItem getItemsForLinkItem(Context context, int templateITemID)  {
        ArrayList<TActionListItem> list = new ArrayList<TActionListItem>();
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            QueryBuilder builder = dao.queryBuilder();
            Where where = builder.where();
            where.eq(COLUMN_LINK_ITEM_ID, templateITemID);
            where.and();
            where.ne("Archived", true);
            listDuplicate = (ArrayList) where.query();
            for (TActionListItem a : listDuplicate)
            {
                if (!a.isArchived()) {
                    if (!Util.isNullOrEmpty(a)) {
                        list.add(a);
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        // If nothing matches, or the query throws, the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        return list.get(0);
    }

    /**
     * Counts items changed since the last local sync; before any sync has been recorded it counts
     * every row.
     */
    public static long getCount(Context context ) throws SQLException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        LastSyncTimeManager mgr = new LastSyncTimeManager();
        String mLastSyncTime = mgr.GetLocalLastSyncDate(context);
        Date d = null;
        // A stored sync time containing "none" selects the full count, with the non-null ID
        // condition standing in for all rows.
        if ( mLastSyncTime.contains("none")) {
            RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
            QueryBuilder<TActionListItem, Integer> qbd = dao.queryBuilder();
            qbd.setCountOf(true);
            Where<TActionListItem, Integer> where = qbd.where();
            where.isNotNull("ID");
            return dao.countOf(where.prepare());
        } else {
            try {
                // The stored time must use the yyyy-MM-dd HH:mm:ss.SSS pattern. If parsing fails,
                // the trace is printed and the query below still runs with d left null.
                d = format.parse(mLastSyncTime);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
            QueryBuilder<TActionListItem, Integer> qbd = dao.queryBuilder();
            qbd.setCountOf(true);
            Where<TActionListItem, Integer> where = qbd.where();
            where.isNotNull("ID");
            where.and();
            where.gt("DateModified", d);
            // Counts only rows whose DateModified is strictly later than the sync time; a row
            // modified at exactly that instant is not counted.
            return dao.
                    countOf(where.prepare());
        }
    }

    /**
     * Every finder in this class gets its DAO here; the per-class lookup is done by
     * TBase.getREDao.
     */
    static public RuntimeExceptionDao<TActionListItem, Integer> getREDao(Context context){
        return TBase.getREDao(context, TActionListItem.class  );
    }

    /**
     * Returns the items linked to one action list, in the links' Order column. An item appears
     * once per matching link row, so two links to the same ServerID yield it twice.
     */
    static public ArrayList<TActionListItem> getItemsForActionList(Context context, int ActionListID, boolean isShowAll  )  {
        String selectSql =  "select ActionListItem.* from ActionListItem "+
                "INNER JOIN ActionListItemLink " +
                "ON ActionListItemLink.[ActionListItemID]=ActionListItem.[ServerID] " +
                "WHERE  " +
                "ActionListItemLink.[ActionListID] = "+ ActionListID+" ";

        ArrayList<TActionListItem> list = new ArrayList<TActionListItem>();
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);

        // With isShowAll false, both the link and the item must be neither deleted nor archived.
        // With isShowAll true, archived and deleted rows are returned too.
        if (!isShowAll) {
            selectSql = selectSql +
                            "and [ActionlistItemLink].[Deleted] = 0 " +
                            "and [ActionlistItemLink].[Archived] = 0 " +
                            "and [ActionListItem].Archived = 0 " +
                            "and [ActionListItem].Deleted = 0 ";
        }

        // Each appended fragment relies on the trailing space of the previous one. For example,
        // ActionListID 42 without isShowAll produces "... = 42 Order By
        // [ActionListItemLink].[Order]".
        selectSql = selectSql + "Order By [ActionListItemLink].[Order]";

        // The raw row mapper fills the entity's fields from the ActionListItem.* columns by name.
        GenericRawResults<TActionListItem> rawResults =
                dao.queryRaw(selectSql, dao.getRawRowMapper());
            CloseableIterator<TActionListItem> iterator = rawResults.closeableIterator();
             while (iterator.hasNext()) {
                    TActionListItem instance = iterator.next();
                    try {
                        list.add(instance);
                    } catch (Exception error) {
                        //Dont do anything
                    }
                }
            return list;
    }

    /**
     * Returns the first non-archived, non-empty item with this ServerID, or null if there is none
     * or the query fails.
     */
    static public TActionListItem getActionListItemFromServerID(Context context, int ServerID) {
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        QueryBuilder qb = dao.queryBuilder().orderBy("ServerID", true);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            qb = dao.queryBuilder().orderBy("ServerID", true);
            Where where = qb.where();
            where.eq("ServerID", ServerID);
            where.and();
            where.ne("Archived", true);
            listDuplicate = (ArrayList) where.query();
            for (TActionListItem a : listDuplicate)
            {
                if (!a.isArchived()) {
                    if (!Util.isNullOrEmpty(a)) {
                        return a;
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        return null;
    }

    /**
     * Among items sharing the TemplateID, rows come back in ascending ServerID order. So if
     * ServerIDs 7 and 3 both qualify, the item with 3 is returned. Returns null if none qualifies.
     */
    static public TActionListItem getActionListItemFromTemplateID(Context context, int TemplateID) {
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        QueryBuilder qb = dao.queryBuilder().orderBy("ServerID", true);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            qb = dao.queryBuilder().orderBy("ServerID", true);
            Where where = qb.where();
            where.eq(TActionListItem.COLUMN_TEMPLATE_ID, TemplateID);
            where.and();
            where.ne("Archived", true);
            listDuplicate = (ArrayList) where.query();
            for (TActionListItem a : listDuplicate)
            {
                if (!a.isArchived()) {
                    if (!Util.isNullOrEmpty(a)) {
                        return a;
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        return null;
    }

    /**
     * Returns the first non-archived, non-empty item carrying this SyncGUID, or null.
     */
    static public TActionListItem getActionListItemFromSyncGuid(Context context, String SyncGuid) {
        RuntimeExceptionDao<TActionListItem, Integer> dao = getREDao(context);
        QueryBuilder qb = dao.queryBuilder().orderBy("ServerID", true);
        ArrayList<TActionListItem> listDuplicate = new ArrayList<TActionListItem>();
        try {
            qb = dao.queryBuilder().orderBy("ServerID", true);
            Where where = qb.where();
            where.eq("SyncGUID", SyncGuid);
            where.and();
            where.ne("Archived", true);
            listDuplicate = (ArrayList) where.query();
            for (TActionListItem a : listDuplicate)
            {
                if (!a.isArchived()) {
                    if (!Util.isNullOrEmpty(a)) {
                        return a;
                    }
                }
            }
        } catch (SQLException e) {e.printStackTrace();;}
        return null;
    }

    /**
     * Column-name constants gathered as an array, in the order they are declared above.
     */
    static public final String[] SELECTABLE_COLUMNS = {
            COLUMN_ACTION_LIST_ID ,
            COLUMN_DESCRIPTION ,
            COLUMN_COMPLETE_PERCENT  ,
            COLUMN_COMPLETE  ,
            COLUMN_TEMPLATE_ID  ,
            COLUMN_IS_QUESTION ,
            COLUMN_ANSWER  ,
            COLUMN_LINK_ITEM_ID  ,
            COLUMN_QUESTION_ACTION_LIST_TEMPLATE_ID ,
            COLUMN_COMPELTE_DATE  ,
            COLUMN_COMMENTS  ,
            COLUMN_ANSWER_LINK_ITEM_ID ,
            COLUMN_USERVALUE_FreeType
    };

    public int getActionListID() { return ActionListID; }
    public void setAnswerLinkItemID(int value) { AnswerLinkItemID = value; }
    public void setActionListID(int value) { ActionListID = value; }

    public String getDescription() { return Description; }
    public void setDescription(String value) { Description = value; }

    public int getCompletePercent() { return CompletePercent; }
    public void setCompletePercent(int value) { CompletePercent = value; }

    public Boolean getComplete() { return Complete; }
    /**
     * Overwrites CompletePercent as well: true gives 100 and false gives 0.
     */
    public void setComplete(Boolean value) {
        Complete = value;
        if(Complete){
            CompletePercent = 100;
        }else{
            CompletePercent = 0;
        }
    }

    public int getTemplateID() { return TemplateID; }
    public void setTemplateID(int value) { TemplateID = value; }

    public Boolean getIsQuestion() { return IsQuestion; }
    public void setIsQuestion(Boolean value) { IsQuestion = value; }

    /**
     * Never returns null. A null Answer or the ANSWER_QUESTION placeholder both come back as "".
     */
    public String getAnswer() {
        String tmpAns =  "";
        if(Answer!=null) {
            if (Answer.matches(ANSWER_QUESTION)) {
                tmpAns = "";
            } else {
                tmpAns = Answer;
            }
        }
        return tmpAns;
    }

    /**
     * Completion follows the answer: a non-empty value sets Complete and 100 percent, while null
     * or "" clears it to 0 percent. CompleteDate is not touched.
     */
    public void setAnswer(String value) {
        Answer = value;
        setComplete(value != null && value.length() > 0);
    }

    public int getLinkItemID() { return LinkItemID; }
    public void setLinkItemID(int templateID) { LinkItemID = templateID; }

    public int getQuestionActionListTemplateID() { return QuestionActionListTemplateID; }
    public void setQuestionActionListTemplateID(int value) { QuestionActionListTemplateID = value; }

    public Date getCompleteDate() { return CompleteDate; }
    public void setCompleteDate(Date value) { CompleteDate = value; }

    public String getComments() { return Comments; }
    public void setComments(String value) { Comments = value; }

    public String getPath() { return Path; }
    public void setPath(String value) { Path = value; }

    /**
     * The write order here is the read order in the Parcel constructor. Boolean fields use
     * writeValue so that null survives the trip.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(ID);
        out.writeInt(ActionListID);
        out.writeString(Description);
        out.writeInt(CompletePercent);
        out.writeValue(Complete);
        out.writeInt(TemplateID);
        out.writeValue(IsQuestion);
        out.writeString(Answer);
        out.writeInt(LinkItemID);
        out.writeInt(QuestionActionListTemplateID);
        // A null date is written as -1, which the constructor turns back into null.
        out.writeLong(CompleteDate != null ? CompleteDate.getTime() : -1);
        out.writeString(Comments);
        out.writeInt(ServerID  );
        out.writeValue(Uploaded  );
        out.writeValue(Archived  );
        out.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
        out.writeLong(DateModified != null ? DateModified.getTime() : -1);
        out.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);
        out.writeInt(AddedUserID);
        out.writeInt(ModifiedUserID);
        out.writeInt(VersionNumber);
        out.writeValue(CurrentVersion);
        out.writeInt(Grouping);
        out.writeValue(Queued);
        out.writeString(SyncGUID);
        out.writeString(SyncVersionGUID);
        out.writeInt(PreviouslyAllocatedID);
        out.writeString(OriginatorDBGUID);
        out.writeInt(FreeType);
        out.writeInt(AnswerLinkItemID);
        out.writeString(Path);
    }

    /**
     * A null type leaves the stored FreeType unchanged.
     */
    public void setFreeType(Enums.eActionListLinkType type) {
        if (type != null)
            this.FreeType = type.getValue();
    }
}
