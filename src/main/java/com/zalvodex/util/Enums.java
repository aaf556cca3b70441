/*
 * Holds the app's enums as static members of one class: FGas transaction and correction kinds,
 * auto-sync settings, note, item and contact kinds, and classification tables, types and formats.
 * All of them except eActionListLinkType rely only on declaration order. eActionListLinkType
 * carries an explicit int code and a reverse lookup from that code.
 */
package com.zalvodex.util;

public class Enums
{

	public static enum eCorrectionReason
	{
		None,
		InputError,
		Atmosphere,
		Other
	}

	public static enum eFGasTransactionGroupingType
	{
		Simple,
		LeakTest,
		CylinderTransfer,
		CylinderRefill,
		InitialCharge,
		Correction
	}

	public static enum eFGasTransactionType
	{
		Addition,
		Removal
	}

	public static enum eValidationObject
	{
		TJob
	}

	public static enum eAutoSyncCharging
	{
		yes, no
	}
	public static enum eAutoSyncData
	{
		mobileData, wifi, both
	}

	public static enum eAutoSyncFrequency
	{
		halfHourly, hourly, fewHours, Daily
	}

	public static enum eActionListLinkType
	{
		ActionListItem(0),
		LinkedActionList(1),
		Question(2),
		Answer(3),
		UserValue_DateTime(4),
		UserValue_Numeric(5),
		UserValue_Memo(6),
		UserValue_None(7);

		/**
		 * Each constant's integer code is set explicitly in its constructor call. Here it equals
		 * the declaration index, 0 to 7.
		 */
		private final int value;

		eActionListLinkType(int value)
		{
			this.value = value;
		}

		public static eActionListLinkType getValue(int i)
		{
            for (eActionListLinkType e : values()) {
            	if (e.getValue() == i) {
            		return e;
            	}
            }

            // Any unmatched code falls back to ActionListItem. So getValue(9) and getValue(0) both
            // give ActionListItem, and a caller cannot tell an unknown code from code 0.
            return eActionListLinkType.ActionListItem;
        }

		public int getValue()
		{
			return value;
		}
	}

	public static enum eNoteType
	{
		CustomerTechNotes, JobsheetNote, SiteNotes, CustomerNotes, Note, CustomerProductNotes, CustomerJobNotes, EquipmentNotes
	}

	public static enum eItemType
	{
		Unknown, Time, Material, Misc, All
	}

	public static enum eContactMethod
	{
		Unknown, Telephone, Mobile, Fax, Email, URL, Facebook, Twitter, LinkedIn
	}

	public static enum eClassificationTableName
	{
		UNKNOWN, Company, Contact, JobSheet, Invoice, Quote, PurchaseOrder, PurchaseInvoice, Equipment, IncidentItem, Address, Contract, SalesOrder, Product
		
	}
	
	public static enum eClassificationFreeNumberFormat
	{
		Currency, Decimal, WholeNumber
	}
	
	public static enum eClassificationFreeType
	{
		Text, Number, YesNo, DateTime, MemoText
	}
	
	public static enum eClassificationType
	{
		Single, Multi, Free, FreeSingle, NA
	}

}
