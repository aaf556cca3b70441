/*
 * Callback that receives a sync's success flag, failure details and upgrade status.
 */
package com.zalvodex.synchronisation.interfaces;

public interface ISyncCallback {
    void iSync(boolean result, String failReason, String stackTrace, int upgradeStatus);
}
