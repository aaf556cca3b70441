/*
 * Callback that receives a sync's progress as description, task number, percentage and counts.
 */
package com.zalvodex.synchronisation.interfaces;

public interface IUsefulSyncProgressCallback {
    public void ReportProgress(String Description, int CurrentTask, int PercentComplete, int NumberOfThingsToDo, int NumberOfThingsDone);
}
