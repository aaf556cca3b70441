package com.zalvodex.synchronisation.interfaces;

/*
 * Notified when a sync upgrade is available.
 */
public interface ISyncUpgrade {
    /**
     * Takes no arguments, so the call itself is the whole notification.
     */
    void syncUpgradeAvailable();
}
