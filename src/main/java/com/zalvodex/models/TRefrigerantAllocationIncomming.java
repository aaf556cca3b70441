/*
 * Holds a flat copy of a TRefrigerantAllocation, made of its allocation fields plus the TBase
 * bookkeeping fields, which the constructor reads through the source object's getters. It has no
 * ORMLite annotations and reports its own object name through getObjectName.
 * TRefrigerantAllocation.createAllocationIncoming produces it.
 */
package com.zalvodex.models;

public class TRefrigerantAllocationIncomming extends TBase {

    public static String CLIK_OBJECT_NAME = "Clik.Data.TRefrigerentAllocationIncomming";

    String TransactionGUID;
    int TransactionType;
    int TransactionGroupingType;
    int EngineerID;
    int CorrectionReason;
    int RefrigerentTypeID;
    String AllocationNotes;
    int LocationID;
    String LocationForeignTable;
    String DestinationTable;
    int DestinationID;
    int OriginID;
    String OriginTable;
    Float Amount;

    /**
     * The constructor copies every field from oLog once, so later changes to oLog do not show
     * here. A null oLog throws NullPointerException at the first getter, and a null Amount stays
     * null because the Float reference is copied.
     */
    public TRefrigerantAllocationIncomming(TRefrigerantAllocation oLog)
    {
        Amount = oLog.getAmount();
        OriginTable = oLog.getOriginTable();
        OriginID = oLog.getOriginID();
        DestinationTable = oLog.getDestinationTable();
        DestinationID = oLog.getDestinationID();
        TransactionGUID = oLog.getTransactionGUID();
        TransactionType = oLog.getTransactionType();
        TransactionGroupingType = oLog.getTransactionGroupingType();
        EngineerID = oLog.getEngineerID();
        LocationID = oLog.getLocationID();
        LocationForeignTable = oLog.getLocationForeignTable();
        CorrectionReason = oLog.getCorrectionReason();
        RefrigerentTypeID = oLog.getRefrigerantTypeID();
        AllocationNotes = oLog.getAllocationNotes();
        ID = oLog.getID();
        ServerID = oLog.getServerID();
        Uploaded = oLog.isUploaded();
        UploadFailed = oLog.uploadFailed();
        DateLastUploaded = oLog.getDateLastUploaded();
        DateUploadFailed = oLog.getDateUploadFailed();
        Archived = oLog.isArchived();
        DateAdded = oLog.getDateAdded();
        DateModified = oLog.getDateModified();
        AddedUserID = oLog.getAddedUserID();
        ModifiedUserID = oLog.getModifiedUserID();
        ModifiedUserIDNonSystem = oLog.getModifiedUserIDNonSystem();
        VersionNumber = oLog.getVersionNumber();
        Grouping = oLog.getGrouping();
        Queued = oLog.isQueued();
        SyncGUID = oLog.getSyncGUID();
        SyncVersionGUID = oLog.getSyncVersionGUID();
        PreviouslyAllocatedID = oLog.getPreviouslyAllocatedID();
        OriginatorDBGUID = oLog.getOriginatorDBGUID();
        Draft = oLog.getDraft();
        Deleted = oLog.isDeleted();
    }

    @Override
    public String getObjectName() {
        return CLIK_OBJECT_NAME;
    }


}
