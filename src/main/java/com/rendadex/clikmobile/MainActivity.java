/*
 * Acts as the launch entry point. It tags crash reports with the stored username, starts analytics
 * and exception handling, and registers for FCM while push notifications are enabled. It runs
 * ActionListAsyncTask once for each raise of VERSION_CODE. Then three stored flags choose the next
 * screen: the introduction, the wizard, the menu with the first sync on top, or the job list after
 * a database cleanup. In each case the activity finishes itself.
 */
package com.rendadex.clikmobile;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.rendadex.clik_jobs_utilities.ActionListAsyncTask;
import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.clikmobile.automatic_db_cleanup.AutomaticDatabaseCleanupAlarm;
import com.rendadex.clikmobile.automatic_db_cleanup.DatabaseCleanup;
import com.rendadex.gcm_Stuff.FCMRegistration;
import com.rendadex.gcm_Stuff.GCMRegistration;
import com.zalvodex.util.Preferences;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MainActivity extends FragmentActivity {
    /**
     * Key in MyPrefs that holds the last VERSION_CODE for which ActionListAsyncTask was started.
     */
    public static final String LAST_VERSION = "LAST_VERSION";
    /**
     * Raising this value makes the task run once more on the next launch, because the stored value
     * is then lower.
     */
    public static final int VERSION_CODE = 4;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if(crashlytics != null) {
            Preferences p = new Preferences();
            String username = p.getString(this, "USERNAME");
            // An empty stored username is replaced with a fixed label, so crash reports always
            // carry a user id.
            if(username.equals("")) {
                username = "unknown user - demo";
            }

            crashlytics.setUserId(username);
            crashlytics.setCustomKey("Clik User", username);
        }

        AnalyticsAPIManager.SetupFlurry(this);

        ExceptionHandler.setupExceptionHandling(this);

        Preferences p = new Preferences();
        // FIRST_RUN defaults to true and the other two flags to false, so a fresh install goes to
        // the introduction screen.
        boolean firstRun = p.getBoolean(this, "FIRST_RUN", true);
        boolean completedWizard = p.getBoolean(this, "COMPLETED_WIZARD", false);
        boolean doneFirstSync = p.getBoolean(this, "DONE_FIRST_SYNC", false);

        SharedPreferences myPrefs = this.getSharedPreferences("MyPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();

        Preferences defPrefs = new Preferences();
        // This defaults to true, so FCM registration is attempted unless the preference has been
        // stored as false.
        boolean checkReceiveNotifications = defPrefs.getBoolean(this, "checkbox_receive_push_notifications", true);
        if (checkReceiveNotifications) {
            FCMRegistration fcmReg = new FCMRegistration();
            if (fcmReg.checkAccessToPlaySvcs(this)) {
                //initialise first
                FirebaseApp.initializeApp(this);
                //then register in background.
                fcmReg.registerInBackground(this);
            }
        }

        // Example: a stored 3, or a missing value read as 0, is below 4, so the task runs and 4 is
        // stored. On the next launch 4 < 4 is false and the task is skipped. If starting the task
        // fails, the error is ignored and 4 is still stored.
        if (myPrefs.getInt(LAST_VERSION, 0) < VERSION_CODE) {
            try {
                new ActionListAsyncTask(this).execute();
            } catch (Exception e) {

            }
            editor.putInt(MainActivity.LAST_VERSION, VERSION_CODE);
            editor.apply();
        }

        if (firstRun) {
            startActivity(new Intent(this, ClikJobsIntroductionActivity.class));
            finish();
        } else if (!completedWizard) {
            Intent wizardIntent = new Intent(this, WizardActivity.class);
            wizardIntent.putExtra("SHOW_WELCOME_DIALOG", false);
            // The wizard is started with SHOW_WELCOME_DIALOG set to false.
            startActivities(new Intent[]{wizardIntent});
            finish();
        } else if (!doneFirstSync) {
            Intent menuIntent = new Intent(this, MenuActivity.class);

            Intent syncIntent = new Intent(this, MainSyncActivity.class);

            // The last intent ends up on top, so the sync screen shows first and MenuActivity sits
            // beneath it.
            startActivities(new Intent[]{menuIntent, syncIntent});
            finish();
        } else {
            GCMRegistration gcmReg = new GCMRegistration();
            gcmReg.checkAccessToPlaySvcs(this);

            Intent go = new Intent(this, AutomaticDatabaseCleanupAlarm.class);
            // Cancels the broadcast PendingIntent for AutomaticDatabaseCleanupAlarm with request
            // code 111. DatabaseCleanup.run() is then called directly, so it runs before the job
            // list is started.
            PendingIntent pending = PendingIntent.getBroadcast(this, 111, go, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            pending.cancel();
            new DatabaseCleanup(this).run();

            startActivities(new Intent[]{new Intent(this, JobListActivity.class)});
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //refresh GCM registration
        GCMRegistration gcmReg = new GCMRegistration();
        // Repeats the Play services check each time the activity resumes.
        gcmReg.checkAccessToPlaySvcs(this);
    }
}
