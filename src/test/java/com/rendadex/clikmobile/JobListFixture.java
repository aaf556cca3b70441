package com.rendadex.clikmobile;

import com.rendadex.hacky_job_list.EngineerPlanningListAndAdapterHolder;

import java.lang.reflect.Field;

/** A first-synced device (SyncFixture) with a fresh job-list adapter, as a new app process has. */
final class JobListFixture {
    private JobListFixture() {
    }

    /** The list's adapter is static and keeps the context of the first list screen: drop it. */
    static void freshListAdapter() throws Exception {
        Field holder = EngineerPlanningListAndAdapterHolder.class.getDeclaredField("adapter");
        holder.setAccessible(true);
        holder.set(null, null);
    }

    static void engineer1(AppTestBase test) throws Exception {
        freshListAdapter();
        SyncFixture.loginAndFirstSync(test);
    }

    static void engineer2(AppTestBase test) throws Exception {
        freshListAdapter();
        SyncFixture.firstSync(test, SyncFixture.logIn(test, SyncFixture.pair(test, SyncFixture.PAIR_CODE), "engineer2", "Radiator#2024"));
    }
}
