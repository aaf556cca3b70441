/*
 * Intent service that, for each intent it handles, brings JobListActivity to the front in a new
 * task; SLAAlarmReceiver starts it on every alarm.
 */
package com.rendadex.clikmobile.sla;

import android.app.IntentService;
import android.content.Intent;

import com.rendadex.clikmobile.JobListActivity;

public class SLAService extends IntentService {
    public SLAService() {
        // The name given here labels the worker thread that runs onHandleIntent.
        super("SLAService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent back_to_clik = new Intent(this, JobListActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service.
        back_to_clik.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(back_to_clik);
    }
}
