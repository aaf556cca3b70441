/*
 * Callback that reports a sync's outcome as whether a resync is required.
 */
package com.zalvodex.synchronisation.interfaces;

public interface ISyncResult {
    public void SyncResult(boolean bReqResync);
}
