/*
 * Mutable holder that collects the options for a job sync: which jobs to include and the bounds to
 * filter them by. It only stores values through plain getters and setters, with no checks and no
 * link between fields. Several selection flags can be true at once, and the class does not prefer
 * one over another.
 */
package com.zalvodex.synchronisation.sync_parameters;

public class JobSyncParameters {

    /**
     * Every boolean flag starts false, and both timestamps start at zero, until a setter changes
     * them.
     */
    private boolean syncTodaysJobs = false;
    /**
     * singleJobID and syncSingleJob have no initializer, so they take Java's defaults of 0 and
     * false. The ID is only stored here, whatever the value of the flag.
     */
    private long singleJobID;
    private boolean syncSingleJob;
    private boolean syncAllJobs = false;
    /**
     * The start and end timestamps are stored as given. Nothing checks that the start comes before
     * the end or that the date-range flag is set.
     */
    private long startTimestamp = 0;
    private long endTimestamp = 0;
    private boolean syncByCompleteStatus = false;
    private boolean syncByStartDate = false;
    /**
     * This flag is separate from syncByCompleteStatus; each has its own setter, and setting one
     * does not change the other.
     */
    private boolean completeJobs = false;
    private boolean syncByDateModified = false;
    private boolean syncByDateRange = false;

    public boolean isSyncTodaysJobs() {
        return syncTodaysJobs;
    }

    public void setSyncTodaysJobs(boolean syncTodaysJobs) {
        this.syncTodaysJobs = syncTodaysJobs;
    }

    public long getSingleJobID() {
        return singleJobID;
    }

    public void setSingleJobID(long singleJobID) {
        this.singleJobID = singleJobID;
    }

    public boolean isSyncSingleJob() {
        return syncSingleJob;
    }

    public void setSyncSingleJob(boolean syncSingleJob) {
        this.syncSingleJob = syncSingleJob;
    }

    public boolean isSyncAllJobs() {
        return syncAllJobs;
    }

    public void setSyncAllJobs(boolean syncAllJobs) {
        this.syncAllJobs = syncAllJobs;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public boolean isSyncByCompleteStatus() {
        return syncByCompleteStatus;
    }

    public void setSyncByCompleteStatus(boolean syncByCompleteStatus) {
        this.syncByCompleteStatus = syncByCompleteStatus;
    }

    public boolean isSyncByStartDate() {
        return syncByStartDate;
    }

    public void setSyncByStartDate(boolean syncByStartDate) {
        this.syncByStartDate = syncByStartDate;
    }

    public boolean isCompleteJobs() {
        return completeJobs;
    }

    public void setCompleteJobs(boolean completeJobs) {
        this.completeJobs = completeJobs;
    }

    public boolean isSyncByDateModified() {
        return syncByDateModified;
    }

    public void setSyncByDateModified(boolean syncByDateModified) {
        this.syncByDateModified = syncByDateModified;
    }

    public boolean isSyncByDateRange() {
        return syncByDateRange;
    }

    public void setSyncByDateRange(boolean syncByDateRange) {
        this.syncByDateRange = syncByDateRange;
    }


}
