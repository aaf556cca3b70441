/*
 * Carries three counts as longs, one each for addresses, equipment and jobs.
 */
package com.zalvodex.json_wrappers;

public class UserMetric {

    /**
     * These fields are public as well as having setters, so they can be changed either way, and
     * nothing keeps them non-negative.
     */
    public long numAddresses;
    public long numEquipment;
    public long numJobs;

    public long getNumEquipment() {
        return numEquipment;
    }

    public void setNumEquipment(long numEquipment) {
        this.numEquipment = numEquipment;
    }

    public long getNumJobs() {
        return numJobs;
    }

    public void setNumJobs(long numJobs) {
        this.numJobs = numJobs;
    }

    public long getNumAddresses() {
        return numAddresses;
    }

    public void setNumAddresses(long numAddresses) {
        this.numAddresses = numAddresses;
    }
}
