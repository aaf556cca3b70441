/*
 * Maps one row of the JobItem table through ORMLite, and lets the same object travel between
 * Android components as a Parcelable. The static helpers get a RuntimeExceptionDao from
 * TBase.getREDao and build queries on it: a list filtered by job and item type, a count of
 * non-archived rows by job and type, and a count by product allocation. Update first refreshes the
 * inherited TBase fields and then writes the whole row back. The private Parcel constructor and
 * writeToParcel form a pair. They must read and write the same fields, both declared and
 * inherited, in the same order, and they carry a null date or a null item type as -1.
 */
package com.zalvodex.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvodex.util.Enums;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Represents a job item
 */
@DatabaseTable(tableName = "JobItem")
public class TJobItem extends TBase implements Parcelable {
	/**
	 * getObjectName returns this as the type's identifier. It is static but not final, so any code
	 * that assigns it changes the name that every instance reports.
	 */
	public static String CLIK_OBJECT_NAME = "Clik.Data.TJobItem";

	/**
	 * Database Column Constants
	 */
	public static final String COLUMN_JOB_ID = "JobID";
	/**
	 * The two column constants feed the where clauses in getList and getCountForJob. This ties the
	 * names used in those queries to the columnName values on the annotated fields, so renaming
	 * either column means changing only its constant.
	 */
	public static final String COLUMN_ITEM_TYPE = "ItemType";

	/**
	 * getList compares this column with the job's server ID, while getCountForJob compares it with
	 * whatever ID the caller passes in.
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_JOB_ID)
	int JobID;

	/**
	 * A field with no columnName uses its field name as the column name. That is why
	 * getCountForProducts can filter on the literal "ProductAllocationID", and why renaming such a
	 * field also renames its column.
	 */
	@DatabaseField(canBeNull = true)
	int LocationID;

	/**
	 * In a Parcel this travels as its ordinal, with -1 for null, so the encoding depends on the
	 * declaration order of the eItemType constants.
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_ITEM_TYPE)
	Enums.eItemType ItemType;

	@DatabaseField(canBeNull = true)
	Date ItemDate;

	@DatabaseField(canBeNull = true)
	double ItemOrder;

	@DatabaseField(canBeNull = true)
	int ContactID;

	@DatabaseField(canBeNull = true)
	int ContactCompanyID;

	@DatabaseField(canBeNull = true)
	int ProductAllocationID;

	@DatabaseField(canBeNull = true)
	double Quantity;

	@DatabaseField(canBeNull = true)
	double QuantityDispatched;

	@DatabaseField(canBeNull = true)
	double Price;

	@DatabaseField(canBeNull = true)
	double Markup;

	@DatabaseField(canBeNull = true)
	String PartRef;

	@DatabaseField(canBeNull = true)
	String Description_PlainText;

	@DatabaseField(canBeNull = true)
	Date StartTime;

	@DatabaseField(canBeNull = true)
	Date EndTime;

	@DatabaseField(canBeNull = true)
	double TravelTime;

	@DatabaseField(canBeNull = true)
	double Mileage;

	@DatabaseField(canBeNull = true)
	double CostEach;

	@DatabaseField(canBeNull = true)
	double CostRate;

	@DatabaseField(canBeNull = true)
	double CostTotal;

	@DatabaseField(canBeNull = true)
	int UnitOfSale;

	@DatabaseField(canBeNull = true)
	double Total;

	@DatabaseField(canBeNull = true)
	int TaxCodeID;

	@DatabaseField(canBeNull = true)
	double TaxRate;

	/**
	 * This class only stores TaxAmount, TaxAmountNotRounded and TaxRate. Nothing in it derives one
	 * of them from another.
	 */
	@DatabaseField(canBeNull = true)
	double TaxAmount;

	@DatabaseField(canBeNull = true)
	double TaxAmountNotRounded;

	/**
	 * Six rate groups follow: charge-out, cost, mileage charge-out, mileage cost, travel
	 * charge-out and travel cost. Each group has a Description, FirstX, FirstXRate and Rate. They
	 * are plain stored values that the Parcel code reads and writes in this same grouped order.
	 */
	@DatabaseField(canBeNull = true)
	String ChargeOutRate_Description;

	@DatabaseField(canBeNull = true)
	double ChargeOutRate_FirstX;

	@DatabaseField(canBeNull = true)
	double ChargeOutRate_FirstXRate;

	@DatabaseField(canBeNull = true)
	double ChargeOutRate_Rate;

	@DatabaseField(canBeNull = true)
	String CostRate_Description;

	@DatabaseField(canBeNull = true)
	double CostRate_FirstX;

	@DatabaseField(canBeNull = true)
	double CostRate_FirstXRate;

	@DatabaseField(canBeNull = true)
	double CostRate_Rate;

	@DatabaseField(canBeNull = true)
	String MileageChargeOutRate_Description;

	@DatabaseField(canBeNull = true)
	double MileageChargeOutRate_FirstX;

	@DatabaseField(canBeNull = true)
	double MileageChargeOutRate_FirstXRate;

	@DatabaseField(canBeNull = true)
	double MileageChargeOutRate_Rate;

	@DatabaseField(canBeNull = true)
	String MileageCostRate_Description;

	@DatabaseField(canBeNull = true)
	double MileageCostRate_FirstX;

	@DatabaseField(canBeNull = true)
	double MileageCostRate_FirstXRate;

	@DatabaseField(canBeNull = true)
	double MileageCostRate_Rate;

	@DatabaseField(canBeNull = true)
	String TravelChargeOutRate_Description;

	@DatabaseField(canBeNull = true)
	double TravelChargeOutRate_FirstX;

	@DatabaseField(canBeNull = true)
	double TravelChargeOutRate_FirstXRate;

	@DatabaseField(canBeNull = true)
	double TravelChargeOutRate_Rate;

	@DatabaseField(canBeNull = true)
	String TravelCostRate_Description;

	@DatabaseField(canBeNull = true)
	double TravelCostRate_FirstX;

	@DatabaseField(canBeNull = true)
	double TravelCostRate_FirstXRate;

	@DatabaseField(canBeNull = true)
	double TravelCostRate_Rate;

	/**
	 * Stored next to Total, but nothing in this class relates the two values.
	 */
	@DatabaseField(canBeNull = true)
	double v3Total;

	/**
	 * This is the only public instance field declared here, so callers can read or set it directly
	 * as well as through its accessors.
	 */
	@DatabaseField(canBeNull = true)
	public int StatusClassificationID;

	@DatabaseField(canBeNull = true)
	double HoursDurationDecimal;

	/**
	 * Each of these travel dates and times is sent through a Parcel as epoch milliseconds, with -1
	 * for null, in the order declared here.
	 */
	@DatabaseField(canBeNull = true)
	Date OutwardTravelStartTime;

	@DatabaseField(canBeNull = true)
	Date OutwardTravelEndTime;

	@DatabaseField(canBeNull = true)
	Date ReturnTravelStartTime;

	@DatabaseField(canBeNull = true)
	Date ReturnTravelEndTime;

	@DatabaseField(canBeNull = true)
	Date OutwardTravelDate;

	@DatabaseField(canBeNull = true)
	Date ReturnTravelDate;

	@DatabaseField(canBeNull = true)
	int GroupID;

	/**
	 * This defaults to false on a new instance, but it can still hold null when a row or a Parcel
	 * supplies null. The same holds for TravelAtWorkRates below.
	 */
	@DatabaseField(canBeNull = true)
	Boolean CostFromPOItem = false;

	@DatabaseField(canBeNull = true)
	Boolean TravelAtWorkRates = false;

	/**
	 * ORMLite uses this no-argument constructor to create instances when it reads rows. Fields
	 * keep their declared defaults until they are set.
	 */
	public TJobItem() {
		super();
	}

	/**
	 * Rebuilds an item from a Parcel written by writeToParcel, reading values strictly in the
	 * order they were written. One read out of step with the writer misaligns every field read
	 * after it. Only CREATOR calls this.
	 */
	private TJobItem(Parcel in) {
		JobID = in.readInt();
		LocationID = in.readInt();
		int tmpItemType = in.readInt();
		// -1 marks a null type. Any other value indexes values(), so 2 becomes the third constant.
		// A value outside the enum's range throws ArrayIndexOutOfBoundsException.
		ItemType = tmpItemType == -1 ? null : Enums.eItemType.values()[tmpItemType];
		long tmpItemDate = in.readLong();
		// The writer stores a null date as -1, so -1 is read back as null. A Date whose time was
		// exactly -1 milliseconds also comes back as null.
		ItemDate = tmpItemDate == -1 ? null : new Date(tmpItemDate);
		ItemOrder = in.readDouble();
		ContactID = in.readInt();
		ContactCompanyID = in.readInt();
		ProductAllocationID = in.readInt();
		Quantity = in.readDouble();
		QuantityDispatched = in.readDouble();
		Price = in.readDouble();
		Markup = in.readDouble();
		PartRef = in.readString();
		Description_PlainText = in.readString();
		long tmpStartTime = in.readLong();
		StartTime = tmpStartTime == -1 ? null : new Date(tmpStartTime);
		long tmpEndTime = in.readLong();
		EndTime = tmpEndTime == -1 ? null : new Date(tmpEndTime);
		TravelTime = in.readDouble();
		// TravelAtWorkRates is read here, right after TravelTime, rather than where it is
		// declared, because writeToParcel writes it at this point. readValue restores a null
		// Boolean as null.
		TravelAtWorkRates = (Boolean) in.readValue(Boolean.class.getClassLoader());
		Mileage = in.readDouble();
		CostEach = in.readDouble();
		CostRate = in.readDouble();
		CostTotal = in.readDouble();
		UnitOfSale = in.readInt();
		Total = in.readDouble();
		TaxCodeID = in.readInt();
		TaxRate = in.readDouble();
		TaxAmount = in.readDouble();
		TaxAmountNotRounded = in.readDouble();
		// CostFromPOItem is read here, after TaxAmountNotRounded, to match where the writer places
		// it.
		CostFromPOItem = (Boolean) in.readValue(Boolean.class.getClassLoader());
		ChargeOutRate_Description = in.readString();
		ChargeOutRate_FirstX = in.readDouble();
		ChargeOutRate_FirstXRate = in.readDouble();
		ChargeOutRate_Rate = in.readDouble();
		CostRate_Description = in.readString();
		CostRate_FirstX = in.readDouble();
		CostRate_FirstXRate = in.readDouble();
		CostRate_Rate = in.readDouble();
		MileageChargeOutRate_Description = in.readString();
		MileageChargeOutRate_FirstX = in.readDouble();
		MileageChargeOutRate_FirstXRate = in.readDouble();
		MileageChargeOutRate_Rate = in.readDouble();
		MileageCostRate_Description = in.readString();
		MileageCostRate_FirstX = in.readDouble();
		MileageCostRate_FirstXRate = in.readDouble();
		MileageCostRate_Rate = in.readDouble();
		TravelChargeOutRate_Description = in.readString();
		TravelChargeOutRate_FirstX = in.readDouble();
		TravelChargeOutRate_FirstXRate = in.readDouble();
		TravelChargeOutRate_Rate = in.readDouble();
		TravelCostRate_Description = in.readString();
		TravelCostRate_FirstX = in.readDouble();
		TravelCostRate_FirstXRate = in.readDouble();
		TravelCostRate_Rate = in.readDouble();
		v3Total = in.readDouble();
		StatusClassificationID = in.readInt();
		HoursDurationDecimal = in.readDouble();
		long tmpOutwardTravelStartTime = in.readLong();
		OutwardTravelStartTime = tmpOutwardTravelStartTime == -1 ? null : new Date(tmpOutwardTravelStartTime);
		long tmpOutwardTravelEndTime = in.readLong();
		OutwardTravelEndTime = tmpOutwardTravelEndTime == -1 ? null : new Date(tmpOutwardTravelEndTime);
		long tmpReturnTravelStartTime = in.readLong();
		ReturnTravelStartTime = tmpReturnTravelStartTime == -1 ? null : new Date(tmpReturnTravelStartTime);
		long tmpReturnTravelEndTime = in.readLong();
		ReturnTravelEndTime = tmpReturnTravelEndTime == -1 ? null : new Date(tmpReturnTravelEndTime);
		long tmpOutwardTravelDate = in.readLong();
		OutwardTravelDate = tmpOutwardTravelDate == -1 ? null : new Date(tmpOutwardTravelDate);
		long tmpReturnTravelDate = in.readLong();
		ReturnTravelDate = tmpReturnTravelDate == -1 ? null : new Date(tmpReturnTravelDate);
		GroupID = in.readInt();
		// The fields from here on are inherited from TBase. They are read last because
		// writeToParcel writes them after GroupID.
		ID = in.readInt();
		ServerID = in.readInt();
		// Like the other boxed flags, these go through readValue, so a null written by writeValue
		// comes back as null rather than false.
		Uploaded = (Boolean) in.readValue(Boolean.class.getClassLoader());
		Archived = (Boolean) in.readValue(Boolean.class.getClassLoader());
		long tmpDateAdded = in.readLong();
		DateAdded = tmpDateAdded == -1 ? null : new Date(tmpDateAdded);
		long tmpDateModified = in.readLong();
		DateModified = tmpDateModified == -1 ? null : new Date(tmpDateModified);
		long tmpDateLastUploaded = in.readLong();
		DateLastUploaded = tmpDateLastUploaded == -1 ? null : new Date(tmpDateLastUploaded);
		AddedUserID = in.readInt();
		ModifiedUserID = in.readInt();
		VersionNumber = in.readInt();
		CurrentVersion = (Boolean) in.readValue(Boolean.class.getClassLoader());
		Grouping = in.readInt();
		Queued = (Boolean) in.readValue(Boolean.class.getClassLoader());
		// readString returns null for a string that was written as null, so these GUID fields keep
		// their null state.
		SyncGUID = in.readString();
		SyncVersionGUID = in.readString();
		PreviouslyAllocatedID = in.readInt();
		OriginatorDBGUID = in.readString();
	}

	/**
	 * Typed shortcut to TBase.getREDao for this class. Every query and update here goes through
	 * the DAO it returns, and that DAO's own methods throw RuntimeException instead of
	 * SQLException.
	 */
	public static RuntimeExceptionDao<TJobItem, Integer> getREDao(Context context) {
		return TBase.getREDao(context, TJobItem.class);
	}

	/**
	 * Get a list of TJobItem objects for a job based on a type of item
	 * 
	 * @return The list of TJobItem objects returned
	 */
	public static ArrayList<TJobItem> getList(Context context, com.zalvodex.models.TJob job, Enums.eItemType type) {
		// Matches rows whose JobID equals job.getServerID() and whose ItemType equals type.
		// Archived rows are not excluded here, unlike in getCountForJob. A null job throws
		// NullPointerException before any query runs.
		try {
			// queryBuilder() on a RuntimeExceptionDao still returns an ordinary QueryBuilder, and
			// its where-clause and query methods declare SQLException, which is why this call sits
			// in a try.
			return (ArrayList<TJobItem>) getREDao(context).queryBuilder().where().eq(COLUMN_JOB_ID, job.getServerID()).and()
					.eq(COLUMN_ITEM_TYPE, type).query();
		} catch (java.sql.SQLException e) {
			// A query failure is rethrown unchecked, as RuntimeExceptionDao does, so callers can
			// tell a database error from a job with no items of that type.
			throw new RuntimeException(e);
		}

	}

	/**
	 * Return the number of non-archived items added to a job of a specific type
	 */
	public static long getCountForJob(Context context, int jobID, Enums.eItemType type) throws SQLException {
		// Fetch from the database
		QueryBuilder<TJobItem, Integer> qb = getREDao(context).queryBuilder();
		// Makes the built statement a COUNT query instead of one that returns rows.
		qb.setCountOf(true);

		// The and() calls join three conditions: the type equals type, JobID equals jobID, and
		// Archived is not true. For example, job 12 with three rows of the given type, one of them
		// archived, returns 2. In SQL a NULL Archived compared with true is unknown, so rows with
		// Archived NULL are left out of the count as well.
		Where<TJobItem, Integer> where = qb.where();
		where.eq(COLUMN_ITEM_TYPE, type);
		where.and();
		where.eq(COLUMN_JOB_ID, jobID);
		where.and();
		where.ne("Archived", true);
		// Runs the count. Any SQLException propagates to the caller as declared, not wrapped.
		return where.countOf();
	}

	/**
	 * Return the total number of items added for a given product
	 */
	public static long getCountForProducts(Context context, int ProductId) throws SQLException {
		// Fetch from the database
		QueryBuilder<TJobItem, Integer> qb = getREDao(context).queryBuilder();
		// Same counting setup as getCountForJob, with a single condition.
		qb.setCountOf(true);

		// Filters only on ProductAllocationID, so rows of every job and type are counted, archived
		// rows included. For example, two live items and one archived item allocated to 7 give 3.
		Where<TJobItem, Integer> where = qb.where();
		where.eq("ProductAllocationID", ProductId);
		return where.countOf();
	}

	/**
	 * Calls updateTBaseFields before the write, so whatever it changes on the inherited fields is
	 * saved in the same update. The DAO update matches the row by its id and wraps any
	 * SQLException in a RuntimeException. The returned row count is not checked.
	 */
	public void Update(Context context) {
		updateTBaseFields(context);
		getREDao(context).update(this);
	}

	@Override
	public String getObjectName() {
		return CLIK_OBJECT_NAME;
	}

	public int getJobID() {
		return JobID;
	}

	public void setJobID(int jobID) {
		this.JobID = jobID;
	}

	public int getLocationID() {
		return LocationID;
	}

	public void setLocationID(int locationID) {
		this.LocationID = locationID;
	}

	/**
	 * Can return null, both for a new item and when a Parcel carried -1.
	 */
	public Enums.eItemType getItemType() {
		return ItemType;
	}

	public void setItemType(Enums.eItemType itemType) {
		this.ItemType = itemType;
	}

	public Date getItemDate() {
		return ItemDate;
	}

	/**
	 * Stores the caller's Date object itself, not a copy, so later changes to that Date show up in
	 * this item and in what Update saves. The other Date setters behave the same way.
	 */
	public void setItemDate(Date itemDate) {
		this.ItemDate = itemDate;
	}

	public double getItemOrder() {
		return ItemOrder;
	}

	public void setItemOrder(double itemOrder) {
		this.ItemOrder = itemOrder;
	}

	public int getContactID() {
		return ContactID;
	}

	public void setContactID(int contactID) {
		this.ContactID = contactID;
	}

	public int getContactCompanyID() {
		return ContactCompanyID;
	}

	public void setContactCompanyID(int contactCompanyID) {
		this.ContactCompanyID = contactCompanyID;
	}

	public int getProductAllocationID() {
		return ProductAllocationID;
	}

	public void setProductAllocationID(int productAllocationID) {
		this.ProductAllocationID = productAllocationID;
	}

	public double getQuantity() {
		return Quantity;
	}

	public void setQuantity(double quantity) {
		this.Quantity = quantity;
	}

	public double getQuantityDispatched() {
		return QuantityDispatched;
	}

	public void setQuantityDispatched(double quantityDispatched) {
		this.QuantityDispatched = quantityDispatched;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		this.Price = price;
	}

	public double getMarkup() {
		return Markup;
	}

	public void setMarkup(double markup) {
		this.Markup = markup;
	}

	public String getPartRef() {
		return PartRef;
	}

	public void setPartRef(String partRef) {
		this.PartRef = partRef;
	}

	public String getDescription_PlainText() {
		return Description_PlainText;
	}

	public void setDescription_PlainText(String description_PlainText) {
		this.Description_PlainText = description_PlainText;
	}

	public Date getStartTime() {
		return StartTime;
	}

	public void setStartTime(Date startTime) {
		this.StartTime = startTime;
	}

	public Date getEndTime() {
		return EndTime;
	}

	public void setEndTime(Date endTime) {
		this.EndTime = endTime;
	}

	public double getTravelTime() {
		return TravelTime;
	}

	public void setTravelTime(double travelTime) {
		this.TravelTime = travelTime;
	}

	/**
	 * Returns the boxed field, which is null when a row or Parcel carried null. Using it directly
	 * in a condition unboxes it and throws NullPointerException in that case.
	 */
	public Boolean isTravelAtWorkRates() {
		return TravelAtWorkRates;
	}

	public void setTravelAtWorkRates(Boolean travelAtWorkRates) {
		this.TravelAtWorkRates = travelAtWorkRates;
	}

	public double getMileage() {
		return Mileage;
	}

	public void setMileage(double mileage) {
		this.Mileage = mileage;
	}

	public double getCostEach() {
		return CostEach;
	}

	public void setCostEach(double costEach) {
		this.CostEach = costEach;
	}

	public double getCostRate() {
		return CostRate;
	}

	public void setCostRate(double costRate) {
		this.CostRate = costRate;
	}

	public double getCostTotal() {
		return CostTotal;
	}

	public void setCostTotal(double costTotal) {
		this.CostTotal = costTotal;
	}

	public int getUnitOfSale() {
		return UnitOfSale;
	}

	public void setUnitOfSale(int unitOfSale) {
		this.UnitOfSale = unitOfSale;
	}

	public double getTotal() {
		return Total;
	}

	public void setTotal(double total) {
		this.Total = total;
	}

	public int getTaxCodeID() {
		return TaxCodeID;
	}

	public void setTaxCodeID(int taxCodeID) {
		this.TaxCodeID = taxCodeID;
	}

	public double getTaxRate() {
		return TaxRate;
	}

	public void setTaxRate(double taxRate) {
		this.TaxRate = taxRate;
	}

	public double getTaxAmount() {
		return TaxAmount;
	}

	public void setTaxAmount(double taxAmount) {
		this.TaxAmount = taxAmount;
	}

	public double getTaxAmountNotRounded() {
		return TaxAmountNotRounded;
	}

	public void setTaxAmountNotRounded(double taxAmountNotRounded) {
		this.TaxAmountNotRounded = taxAmountNotRounded;
	}

	/**
	 * Same boxed-null behaviour as isTravelAtWorkRates.
	 */
	public Boolean isCostFromPOItem() {
		return CostFromPOItem;
	}

	public void setCostFromPOItem(Boolean costFromPOItem) {
		this.CostFromPOItem = costFromPOItem;
	}

	public String getChargeOutRate_Description() {
		return ChargeOutRate_Description;
	}

	public void setChargeOutRate_Description(String chargeOutRate_Description) {
		this.ChargeOutRate_Description = chargeOutRate_Description;
	}

	public double getChargeOutRate_FirstX() {
		return ChargeOutRate_FirstX;
	}

	public void setChargeOutRate_FirstX(double chargeOutRate_FirstX) {
		this.ChargeOutRate_FirstX = chargeOutRate_FirstX;
	}

	public double getChargeOutRate_FirstXRate() {
		return ChargeOutRate_FirstXRate;
	}

	public void setChargeOutRate_FirstXRate(double chargeOutRate_FirstXRate) {
		this.ChargeOutRate_FirstXRate = chargeOutRate_FirstXRate;
	}

	public double getChargeOutRate_Rate() {
		return ChargeOutRate_Rate;
	}

	public void setChargeOutRate_Rate(double chargeOutRate_Rate) {
		this.ChargeOutRate_Rate = chargeOutRate_Rate;
	}

	public String getCostRate_Description() {
		return CostRate_Description;
	}

	public void setCostRate_Description(String costRate_Description) {
		this.CostRate_Description = costRate_Description;
	}

	public double getCostRate_FirstX() {
		return CostRate_FirstX;
	}

	public void setCostRate_FirstX(double costRate_FirstX) {
		this.CostRate_FirstX = costRate_FirstX;
	}

	public double getCostRate_FirstXRate() {
		return CostRate_FirstXRate;
	}

	public void setCostRate_FirstXRate(double costRate_FirstXRate) {
		this.CostRate_FirstXRate = costRate_FirstXRate;
	}

	public double getCostRate_Rate() {
		return CostRate_Rate;
	}

	public void setCostRate_Rate(double costRate_Rate) {
		this.CostRate_Rate = costRate_Rate;
	}

	public String getMileageChargeOutRate_Description() {
		return MileageChargeOutRate_Description;
	}

	public void setMileageChargeOutRate_Description(String mileageChargeOutRate_Description) {
		this.MileageChargeOutRate_Description = mileageChargeOutRate_Description;
	}

	public double getMileageChargeOutRate_FirstX() {
		return MileageChargeOutRate_FirstX;
	}

	public void setMileageChargeOutRate_FirstX(double mileageChargeOutRate_FirstX) {
		this.MileageChargeOutRate_FirstX = mileageChargeOutRate_FirstX;
	}

	public double getMileageChargeOutRate_FirstXRate() {
		return MileageChargeOutRate_FirstXRate;
	}

	public void setMileageChargeOutRate_FirstXRate(double mileageChargeOutRate_FirstXRate) {
		this.MileageChargeOutRate_FirstXRate = mileageChargeOutRate_FirstXRate;
	}

	public double getMileageChargeOutRate_Rate() {
		return MileageChargeOutRate_Rate;
	}

	public void setMileageChargeOutRate_Rate(double mileageChargeOutRate_Rate) {
		this.MileageChargeOutRate_Rate = mileageChargeOutRate_Rate;
	}

	public String getMileageCostRate_Description() {
		return MileageCostRate_Description;
	}

	public void setMileageCostRate_Description(String mileageCostRate_Description) {
		this.MileageCostRate_Description = mileageCostRate_Description;
	}

	public double getMileageCostRate_FirstX() {
		return MileageCostRate_FirstX;
	}

	public void setMileageCostRate_FirstX(double mileageCostRate_FirstX) {
		this.MileageCostRate_FirstX = mileageCostRate_FirstX;
	}

	public double getMileageCostRate_FirstXRate() {
		return MileageCostRate_FirstXRate;
	}

	public void setMileageCostRate_FirstXRate(double mileageCostRate_FirstXRate) {
		this.MileageCostRate_FirstXRate = mileageCostRate_FirstXRate;
	}

	public double getMileageCostRate_Rate() {
		return MileageCostRate_Rate;
	}

	public void setMileageCostRate_Rate(double mileageCostRate_Rate) {
		this.MileageCostRate_Rate = mileageCostRate_Rate;
	}

	public String getTravelChargeOutRate_Description() {
		return TravelChargeOutRate_Description;
	}

	public void setTravelChargeOutRate_Description(String travelChargeOutRate_Description) {
		this.TravelChargeOutRate_Description = travelChargeOutRate_Description;
	}

	public double getTravelChargeOutRate_FirstX() {
		return TravelChargeOutRate_FirstX;
	}

	public void setTravelChargeOutRate_FirstX(double travelChargeOutRate_FirstX) {
		this.TravelChargeOutRate_FirstX = travelChargeOutRate_FirstX;
	}

	public double getTravelChargeOutRate_FirstXRate() {
		return TravelChargeOutRate_FirstXRate;
	}

	public void setTravelChargeOutRate_FirstXRate(double travelChargeOutRate_FirstXRate) {
		this.TravelChargeOutRate_FirstXRate = travelChargeOutRate_FirstXRate;
	}

	public double getTravelChargeOutRate_Rate() {
		return TravelChargeOutRate_Rate;
	}

	public void setTravelChargeOutRate_Rate(double travelChargeOutRate_Rate) {
		this.TravelChargeOutRate_Rate = travelChargeOutRate_Rate;
	}

	public String getTravelCostRate_Description() {
		return TravelCostRate_Description;
	}

	public void setTravelCostRate_Description(String travelCostRate_Description) {
		this.TravelCostRate_Description = travelCostRate_Description;
	}

	public double getTravelCostRate_FirstX() {
		return TravelCostRate_FirstX;
	}

	public void setTravelCostRate_FirstX(double travelCostRate_FirstX) {
		this.TravelCostRate_FirstX = travelCostRate_FirstX;
	}

	public double getTravelCostRate_FirstXRate() {
		return TravelCostRate_FirstXRate;
	}

	public void setTravelCostRate_FirstXRate(double travelCostRate_FirstXRate) {
		this.TravelCostRate_FirstXRate = travelCostRate_FirstXRate;
	}

	public double getTravelCostRate_Rate() {
		return TravelCostRate_Rate;
	}

	public void setTravelCostRate_Rate(double travelCostRate_Rate) {
		this.TravelCostRate_Rate = travelCostRate_Rate;
	}

	public double getV3Total() {
		return v3Total;
	}

	public void setV3Total(double v3Total) {
		this.v3Total = v3Total;
	}

	/**
	 * Returns the same value that callers can also read directly from the public field.
	 */
	public int getStatusClassificationID() {
		return StatusClassificationID;
	}

	public void setStatusClassificationID(int statusClassificationID) {
		this.StatusClassificationID = statusClassificationID;
	}

	public double getHoursDurationDecimal() {
		return HoursDurationDecimal;
	}

	public void setHoursDurationDecimal(double hoursDurationDecimal) {
		this.HoursDurationDecimal = hoursDurationDecimal;
	}

	public Date getOutwardTravelStartTime() {
		return OutwardTravelStartTime;
	}

	public void setOutwardTravelStartTime(Date outwardTravelStartTime) {
		this.OutwardTravelStartTime = outwardTravelStartTime;
	}

	public Date getOutwardTravelEndTime() {
		return OutwardTravelEndTime;
	}

	public void setOutwardTravelEndTime(Date outwardTravelEndTime) {
		this.OutwardTravelEndTime = outwardTravelEndTime;
	}

	public Date getReturnTravelStartTime() {
		return ReturnTravelStartTime;
	}

	public void setReturnTravelStartTime(Date returnTravelStartTime) {
		this.ReturnTravelStartTime = returnTravelStartTime;
	}

	public Date getReturnTravelEndTime() {
		return ReturnTravelEndTime;
	}

	public void setReturnTravelEndTime(Date returnTravelEndTime) {
		this.ReturnTravelEndTime = returnTravelEndTime;
	}

	public Date getOutwardTravelDate() {
		return OutwardTravelDate;
	}

	public void setOutwardTravelDate(Date outwardTravelDate) {
		this.OutwardTravelDate = outwardTravelDate;
	}

	public Date getReturnTravelDate() {
		return ReturnTravelDate;
	}

	public void setReturnTravelDate(Date returnTravelDate) {
		this.ReturnTravelDate = returnTravelDate;
	}

	public int getGroupID() {
		return GroupID;
	}

	public void setGroupID(int groupID) {
		this.GroupID = groupID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(JobID);
		dest.writeInt(LocationID);
		// Writes -1 for null, otherwise the ordinal. The third constant, for example, goes out as
		// 2.
		dest.writeInt(ItemType == null ? -1 : ItemType.ordinal());
		// Dates go out as epoch milliseconds from getTime(), with -1 for null.
		dest.writeLong(ItemDate != null ? ItemDate.getTime() : -1);
		dest.writeDouble(ItemOrder);
		dest.writeInt(ContactID);
		dest.writeInt(ContactCompanyID);
		dest.writeInt(ProductAllocationID);
		dest.writeDouble(Quantity);
		dest.writeDouble(QuantityDispatched);
		dest.writeDouble(Price);
		dest.writeDouble(Markup);
		dest.writeString(PartRef);
		dest.writeString(Description_PlainText);
		dest.writeLong(StartTime != null ? StartTime.getTime() : -1);
		dest.writeLong(EndTime != null ? EndTime.getTime() : -1);
		dest.writeDouble(TravelTime);
		// writeValue tags the value with its type, so a null Boolean survives the round trip. It
		// is written here, after TravelTime, to match the reader.
		dest.writeValue(TravelAtWorkRates);
		dest.writeDouble(Mileage);
		dest.writeDouble(CostEach);
		dest.writeDouble(CostRate);
		dest.writeDouble(CostTotal);
		dest.writeInt(UnitOfSale);
		dest.writeDouble(Total);
		dest.writeInt(TaxCodeID);
		dest.writeDouble(TaxRate);
		dest.writeDouble(TaxAmount);
		dest.writeDouble(TaxAmountNotRounded);
		dest.writeValue(CostFromPOItem);
		dest.writeString(ChargeOutRate_Description);
		dest.writeDouble(ChargeOutRate_FirstX);
		dest.writeDouble(ChargeOutRate_FirstXRate);
		dest.writeDouble(ChargeOutRate_Rate);
		dest.writeString(CostRate_Description);
		dest.writeDouble(CostRate_FirstX);
		dest.writeDouble(CostRate_FirstXRate);
		dest.writeDouble(CostRate_Rate);
		dest.writeString(MileageChargeOutRate_Description);
		dest.writeDouble(MileageChargeOutRate_FirstX);
		dest.writeDouble(MileageChargeOutRate_FirstXRate);
		dest.writeDouble(MileageChargeOutRate_Rate);
		dest.writeString(MileageCostRate_Description);
		dest.writeDouble(MileageCostRate_FirstX);
		dest.writeDouble(MileageCostRate_FirstXRate);
		dest.writeDouble(MileageCostRate_Rate);
		dest.writeString(TravelChargeOutRate_Description);
		dest.writeDouble(TravelChargeOutRate_FirstX);
		dest.writeDouble(TravelChargeOutRate_FirstXRate);
		dest.writeDouble(TravelChargeOutRate_Rate);
		dest.writeString(TravelCostRate_Description);
		dest.writeDouble(TravelCostRate_FirstX);
		dest.writeDouble(TravelCostRate_FirstXRate);
		dest.writeDouble(TravelCostRate_Rate);
		dest.writeDouble(v3Total);
		dest.writeInt(StatusClassificationID);
		dest.writeDouble(HoursDurationDecimal);
		dest.writeLong(OutwardTravelStartTime != null ? OutwardTravelStartTime.getTime() : -1);
		dest.writeLong(OutwardTravelEndTime != null ? OutwardTravelEndTime.getTime() : -1);
		dest.writeLong(ReturnTravelStartTime != null ? ReturnTravelStartTime.getTime() : -1);
		dest.writeLong(ReturnTravelEndTime != null ? ReturnTravelEndTime.getTime() : -1);
		dest.writeLong(OutwardTravelDate != null ? OutwardTravelDate.getTime() : -1);
		dest.writeLong(ReturnTravelDate != null ? ReturnTravelDate.getTime() : -1);
		dest.writeInt(GroupID);
		// The inherited TBase fields start here, and their order must match the block the
		// constructor reads after GroupID.
		dest.writeInt(ID);
		dest.writeInt(ServerID);
		dest.writeValue(Uploaded);
		dest.writeValue(Archived);
		dest.writeLong(DateAdded != null ? DateAdded.getTime() : -1);
		dest.writeLong(DateModified != null ? DateModified.getTime() : -1);
		dest.writeLong(DateLastUploaded != null ? DateLastUploaded.getTime() : -1);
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
	 * Android finds this static field by name to unparcel TJobItem objects. createFromParcel
	 * delegates to the private constructor.
	 */
	public static Parcelable.Creator<TJobItem> CREATOR = new Parcelable.Creator<TJobItem>() {
		@Override
		public TJobItem createFromParcel(Parcel in) {
			return new TJobItem(in);
		}

		@Override
		public TJobItem[] newArray(int size) {
			// Returns an array of nulls, sized for a typed array read.
			return new TJobItem[size];
		}
	};
}
