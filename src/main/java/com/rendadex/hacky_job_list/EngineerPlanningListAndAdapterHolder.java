/*
 * Keeps one engineer planning adapter in a static field, built on the first getAdapter call and
 * handed back on every later call.
 */
package com.rendadex.hacky_job_list;

import android.content.Context;

import com.rendadex.clikmobile.R;
import com.rendadex.custom_list_adapters.EngineerPlanningListAdapter;

public class EngineerPlanningListAndAdapterHolder  {
    
    private static EngineerPlanningListAdapter adapter;

    
    public static EngineerPlanningListAdapter getAdapter(Context c)
    {
        return getAdapter(c, 1);
    }
    
    public static EngineerPlanningListAdapter getAdapter(Context c, int daysToAdd) {
        // After the first call construction is skipped, so the context passed on later calls is
        // not used.
        if (adapter == null) {
            adapter = new EngineerPlanningListAdapter(c, R.layout.row_job_list, 0);
        }
        
        return adapter;
    }

}
