/*
 * Maps rows of the EquipmentActionListLink table, each tying an equipment server ID to an action
 * list or an action list template, optionally scoped to a job through ForeignTable '[Job]' and
 * ForeignID. Instance getters resolve the linked equipment, action list or template by ServerID
 * and skip archived rows. Static queries count or list links by job, template flag or equipment
 * IDs, and every one of them excludes archived rows. CreateCopyFromTemplate turns a template link
 * into a job-specific link plus a new non-template action list, allocating both server IDs through
 * TServerID before either row is written.
 */
package com.zalvodex.models;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * Stores an Equipment ID and ActionList or ActionList Template ID. 
 *
 */
@DatabaseTable(tableName = "EquipmentActionListLink")
public class TEquipmentActionListLink extends TBase {

	public int getEquipmentID() {
		return EquipmentID;
	}

	public void setEquipmentID(int equipmentID) {
		EquipmentID = equipmentID;
	}

	public int getActionListID() {
		return ActionListID;
	}

	public void setActionListID(int actionListID) {
		ActionListID = actionListID;
	}

	public int getActionListTemplateID() {
		return ActionListTemplateID;
	}

	public void setActionListTemplateID(int actionListTemplateID) {
		ActionListTemplateID = actionListTemplateID;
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

	public Boolean getIsTemplate() {
		return IsTemplate;
	}

	public void setIsTemplate(Boolean isTemplate) {
		IsTemplate = isTemplate;
	}

	public String getTemplateGUID() {
		return TemplateGUID;
	}

	public void setTemplateGUID(String templateGUID) {
		TemplateGUID = templateGUID;
	}

	public Boolean getAutoApply() {
		return AutoApply;
	}

	public void setAutoApply(Boolean autoApply) {
		AutoApply = autoApply;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	/**
	 * Returned by getObjectName and used by CreateCopyFromTemplate as the key for allocating the
	 * next link server ID from TServerID.
	 */
	public static String CLIK_OBJECT_NAME = "Clik.Data.TEquipmentActionListLink";

	@Override
	public String getObjectName() {
		return CLIK_OBJECT_NAME;
	}

	/*DB Columns*/

	public static final String COLUMN_EQUIPMENT_ID                = "EquipmentID";
	public static final String COLUMN_ACTIONLIST_ID               = "ActionListID";
	public static final String COLUMN_ACTIONLISTTEMPLATE_ID       = "ActionListTemplateID";
	public static final String COLUMN_FOREIGNID_ID                = "ForeignID";
	public static final String COLUMN_FOREIGNTABLE_ID             = "ForeignTable";
	public static final String COLUMN_ISTEMPLATE_ID               = "IsTemplate";
	public static final String COLUMN_TEMPLATEGUID_ID             = "TemplateGUID";
	public static final String COLUMN_AUTOAPPLY_ID                = "AutoApply";
	public static final String COLUMN_KEY_ID                = "Key";

	@DatabaseField(canBeNull = true, columnName = COLUMN_EQUIPMENT_ID)
	private int EquipmentID;

	@DatabaseField(canBeNull = true, columnName = COLUMN_ACTIONLIST_ID)
	private int ActionListID;                  // Filled if IsTemplate = false.

	@DatabaseField(canBeNull = true, columnName = COLUMN_ACTIONLISTTEMPLATE_ID)
	private int ActionListTemplateID;

	@DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGNID_ID)
	private int ForeignID;

	@DatabaseField(canBeNull = true, columnName = COLUMN_FOREIGNTABLE_ID)
	private String ForeignTable;          // Job = '[Job]'.

	@DatabaseField(canBeNull = true, columnName = COLUMN_ISTEMPLATE_ID)
	private Boolean IsTemplate;

	@DatabaseField(canBeNull = true, columnName = COLUMN_TEMPLATEGUID_ID)
	private String TemplateGUID;

	@DatabaseField(canBeNull = true, columnName = COLUMN_AUTOAPPLY_ID)
	private Boolean AutoApply;

	@DatabaseField(canBeNull = true, columnName = COLUMN_KEY_ID)
	public String Key;

	/**
	 * ORMLite needs this no-argument constructor to build instances from query results.
	 */
	public TEquipmentActionListLink() { }

	//** STATIC METHODS **//


	public static RuntimeExceptionDao<TEquipmentActionListLink,Integer> getREDao(Context context) {
		return TBase.getREDao(context, TEquipmentActionListLink.class);
	}

	/**
	 * Returns the Equipment associated with a Equipment Action List Link
	 */
	public TEquipment getEquipment(Context context) throws SQLException
	{
		//Get the equipment that links to this Action list
		RuntimeExceptionDao<TEquipment, Integer> EquipmentDAO = TEquipment.getREDao(context);

		//Query where ServerID is this link's EquipmentID
		Where<TEquipment, Integer> equipmentQueryWhere = EquipmentDAO.queryBuilder().where();
		// The match is on the equipment's ServerID, not its local ID, and archived equipment is
		// skipped. queryForFirst yields null when no row matches, so callers must handle null.
		equipmentQueryWhere.eq("ServerID", getEquipmentID());
		equipmentQueryWhere.and();
		equipmentQueryWhere.ne("Archived", true);

		//Return the results
		return equipmentQueryWhere.queryForFirst();
	}

	/**
	 * Returns the Actionlist associated with a Equipment Action List Link
	 */
	public TActionList getActionlist(Context context) throws SQLException
	{
		//Get the actionlist that links to this Action list
		RuntimeExceptionDao<TActionList, Integer> ActionListDAO = TActionList.getREDao(context);

		//Query where ServerID is this link's ActionListID
		Where<TActionList, Integer> actionlistQueryWhere = ActionListDAO.queryBuilder().where();
		// getActionlist and getActionlistTemplate query the same TActionList table. They differ
		// only in whether ActionListID or ActionListTemplateID is matched against ServerID.
		actionlistQueryWhere.eq("ServerID", getActionListID());
		actionlistQueryWhere.and();
		actionlistQueryWhere.ne("Archived", true);

		//Return the results
		return actionlistQueryWhere.queryForFirst();
	}
	/**
	 * Returns the Actionlist Template associated with a Equipment Action List Link
	 */
	public TActionList getActionlistTemplate(Context context) throws SQLException
	{
		//Get the actionlist that links to this Action list
		RuntimeExceptionDao<TActionList, Integer> ActionListTemplateDAO = TActionList.getREDao(context);

		//Query where ServerID is this link's ActionListTemplateID
		Where<TActionList, Integer> actionlistTemplateQueryWhere = ActionListTemplateDAO.queryBuilder().where();
		// A null result here is how CreateCopyFromTemplate decides to create nothing.
		actionlistTemplateQueryWhere.eq("ServerID", getActionListTemplateID());
		actionlistTemplateQueryWhere.and();
		actionlistTemplateQueryWhere.ne("Archived", true);

		//Return the results
		return actionlistTemplateQueryWhere.queryForFirst();
	}

	public static final long getCountForJob(Context context, int JobID) throws SQLException
	{
		QueryBuilder<TEquipmentActionListLink, Integer> queryBuilder = getREDao(context).queryBuilder();
		// With setCountOf set, the builder issues a count query, so countOf returns a number of
		// rows rather than the rows themselves.
		queryBuilder.setCountOf(true);

		// Only non-template links of the job are counted. Template links attached to the same job
		// are left out, so this total matches the size of getList with IsTemplate false.
		Where<TEquipmentActionListLink, Integer> where = queryBuilder.where();

		where.eq(COLUMN_FOREIGNTABLE_ID, "[Job]");
		where.and();
		where.eq(COLUMN_FOREIGNID_ID, JobID);
		where.and();
		where.eq(COLUMN_ISTEMPLATE_ID, false);
		where.and();
		where.ne("Archived", true);

		return where.countOf();
	}


	public static List<TEquipmentActionListLink> getList(Context context, int JobID, boolean IsTemplate) throws SQLException {

		RuntimeExceptionDao<TEquipmentActionListLink,Integer> dao = getREDao(context);

		QueryBuilder<TEquipmentActionListLink, Integer> qb = dao.queryBuilder();
		Where<TEquipmentActionListLink, Integer> where = qb.where();

		where.eq(COLUMN_FOREIGNTABLE_ID, "[Job]");
		where.and();
		where.eq(COLUMN_FOREIGNID_ID, JobID);
		// The flag picks exactly one kind. For example, JobID 12 with IsTemplate true returns only
		// the template links of job 12, so getting both kinds takes two calls.
		if(!IsTemplate)
		{
			where.and();
			where.eq(COLUMN_ISTEMPLATE_ID, false);
		}
		else
		{
			where.and();
			where.eq(COLUMN_ISTEMPLATE_ID, true);
		}
		where.and();
		where.ne("Archived", true);

		return where.query();
	}

	public static List<TEquipmentActionListLink> getList(Context context) throws SQLException
	{
		RuntimeExceptionDao<TEquipmentActionListLink, Integer> dao = getREDao(context);

		QueryBuilder<TEquipmentActionListLink, Integer> qb = dao.queryBuilder();
		Where<TEquipmentActionListLink, Integer> where = qb.where();

		where.ne("Archived", true);

		// Returns every unarchived link, whatever its job, equipment or template flag.
		return where.query();
	}

	public static List<TEquipmentActionListLink> getListOfTemplates(Context context) throws SQLException
	{
		RuntimeExceptionDao<TEquipmentActionListLink, Integer> dao = getREDao(context);

		QueryBuilder<TEquipmentActionListLink, Integer> qb = dao.queryBuilder();
		Where<TEquipmentActionListLink, Integer> where = qb.where();

		where.eq(COLUMN_ISTEMPLATE_ID, true);
		where.and();
		where.ne("Archived", true);

		return where.query();
	}

	/**
	 * The equipment IDs go into an IN clause, and no job filter is applied. Only templates with
	 * AutoApply false are returned, so auto-apply templates never appear in this list.
	 */
	public static List<TEquipmentActionListLink> getListOfTemplates(Context context, List<Integer> EquipmentIDs) throws SQLException
	{
		RuntimeExceptionDao<TEquipmentActionListLink, Integer> dao = getREDao(context);

		QueryBuilder<TEquipmentActionListLink, Integer> qb = dao.queryBuilder();
		Where<TEquipmentActionListLink, Integer> where = qb.where();

		where.eq(COLUMN_ISTEMPLATE_ID, true);
		where.and();
		where.ne("Archived", true);
		where.and();
		where.in(COLUMN_EQUIPMENT_ID, EquipmentIDs);
		where.and();
		where.eq(COLUMN_AUTOAPPLY_ID, false);

		return where.query();
	}

	/**
	 * Returns the template links attached directly to one job. Passing autoapplyonly false returns
	 * both auto-apply and manual templates; passing true keeps only the auto-apply ones.
	 */
	public static List<TEquipmentActionListLink> getListOfTemplates_JobOverride(Context context, int JobID, boolean autoapplyonly) throws SQLException
	{
		RuntimeExceptionDao<TEquipmentActionListLink, Integer> dao = getREDao(context);

		QueryBuilder<TEquipmentActionListLink, Integer> qb = dao.queryBuilder();
		Where<TEquipmentActionListLink, Integer> where = qb.where();

		where.eq(COLUMN_ISTEMPLATE_ID, true);
		where.and();
		where.eq("Archived", false);
		where.and();
		where.eq(COLUMN_FOREIGNID_ID, JobID);
		where.and();
		where.eq(COLUMN_FOREIGNTABLE_ID, "[Job]");

		if(autoapplyonly)
		{
			where.and();
			where.eq(COLUMN_AUTOAPPLY_ID, true);
		}

		return where.query();
	}

	/**
	 * Builds a concrete, job-scoped copy of a template link together with its own new action list.
	 * It returns the new link, or null when nothing was created.
	 */
	public static TEquipmentActionListLink CreateCopyFromTemplate(Context context, TEquipmentActionListLink template, int JobTargetServerID, int EquipmentTargetServerID)
	{
		RuntimeExceptionDao<TEquipmentActionListLink, Integer> dao = getREDao(context);
		RuntimeExceptionDao<TActionList, Integer> daoActionList = TActionList.getREDao(context);

		TActionList templateactionlist = new TActionList();

		TEquipmentActionListLink equipment_actionlist_link = null;
		TActionList parent_actionlist_template = null;

		try
		{
			// If the template's action list template is missing, archived, or its lookup throws,
			// parent_actionlist_template stays null. The method then writes nothing and returns
			// null.
			parent_actionlist_template = template.getActionlistTemplate(context);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		if(parent_actionlist_template != null)
		{
			// Both IDs are allocated before any row is written because each row refers to the
			// other: the action list's ForeignID must hold the link's server ID, and the link's
			// ActionListID must hold the action list's server ID.
			int actionListServerID = TServerID.getNextServerID(context, TActionList.CLIK_OBJECT_NAME, TActionList.class);
			int equipmentActionListLinkServerID = TServerID.getNextServerID(context, TEquipmentActionListLink.CLIK_OBJECT_NAME, TEquipmentActionListLink.class);

			templateactionlist.setTemplateID(template.getActionListTemplateID());
			templateactionlist.setDescription(parent_actionlist_template.getDescription());
			templateactionlist.setShortCode(parent_actionlist_template.getShortCode());
			templateactionlist.setIsTemplate(false);
			templateactionlist.setServerID(actionListServerID);
			templateactionlist.setPreviouslyAllocatedID(actionListServerID);
			// This back-reference ties the new action list to the link created below, not to the
			// job.
			templateactionlist.setForeignID(equipmentActionListLinkServerID);
			templateactionlist.setForeignTable("[EquipmentActionListLink]");
			templateactionlist.createTBaseFields(context);

			// The action list is written first. RuntimeExceptionDao rethrows database errors as
			// runtime exceptions, so a failure here stops the method before the link row is
			// written.
			daoActionList.create(templateactionlist);

			equipment_actionlist_link = new TEquipmentActionListLink();
			equipment_actionlist_link.setEquipmentID(EquipmentTargetServerID);
			equipment_actionlist_link.setActionListID(templateactionlist.getServerID());
			equipment_actionlist_link.setForeignID(JobTargetServerID);
			equipment_actionlist_link.setForeignTable("[Job]");
			// Each copy gets a fresh random Key, so copies made from the same template never share
			// one.
			equipment_actionlist_link.setKey(UUID.randomUUID().toString());
			// With AutoApply and IsTemplate both false, the copy counts as a concrete job link. It
			// is included by getCountForJob and by getList with IsTemplate false, and excluded
			// from all template queries.
			equipment_actionlist_link.setAutoApply(false);
			equipment_actionlist_link.setActionListTemplateID(template.getActionListTemplateID());
			equipment_actionlist_link.setIsTemplate(false);
			equipment_actionlist_link.setServerID(equipmentActionListLinkServerID);
			equipment_actionlist_link.setPreviouslyAllocatedID(equipmentActionListLinkServerID);
			equipment_actionlist_link.createTBaseFields(context);

			dao.create(equipment_actionlist_link);
		}

		return equipment_actionlist_link;
	}

	public static TEquipmentActionListLink CreateCopyFromTemplate(Context context, TEquipmentActionListLink template, TJob job, TEquipment equipment)
	{
		// Unwraps the server IDs of the job and the equipment and delegates to the integer
		// overload.
		return CreateCopyFromTemplate(context, template, job.getServerID(), equipment.getServerID());
	}
}
