/*
 * Settings screen that shows PrefsFragment as its whole content and runs the
 * notification-permission flow. A result for request code 2 decides that flow. RESULT_OK launches
 * the POST_NOTIFICATIONS runtime request, and any other result stores false for the
 * push-notification preference. Granting the permission creates the download-sync, upload-sync and
 * message notification channels and stores true. Refusing it stores false.
 */
package com.rendadex.clikmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clik_jobs_utilities.NotificationUtils;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.clikmobile.prefs_fragment.PrefsFragment;
import com.zalvodex.util.Preferences;

public class ConfigurationActivity extends ComponentActivity {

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

        AnalyticsAPIManager.SetupFlurry(this);

        ExceptionHandler.setupExceptionHandling(this);

        ClikJobsUtil.setupActivity(this);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        // The action-bar up arrow acts like the back button, but the item is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        }

        return super.onOptionsItemSelected (item);
    }

    /**
     * The launcher is registered as a field initialiser so that it exists before the activity
     * starts, which registerForActivityResult requires.
     */
    public final ActivityResultLauncher<String> requestNotificationPermission =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    NotificationUtils.createDownloadSyncNotificationChannel(ConfigurationActivity.this);
                    NotificationUtils.createUploadSyncNotificationChannel(ConfigurationActivity.this);
                    NotificationUtils.createMessageNotificationChannel(ConfigurationActivity.this);

                    Preferences preferences = new Preferences();
                    preferences.putBoolean(this, "checkbox_receive_push_notifications", true);
                } else {
                    Preferences preferences = new Preferences();
                    preferences.putBoolean(this, "checkbox_receive_push_notifications", false);
                }
            });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 is handled here. Results for any other code fall through untouched.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                requestNotificationPermission.launch(android.Manifest.permission.POST_NOTIFICATIONS);
            } else {
                Preferences preferences = new Preferences();
                preferences.putBoolean(this, "checkbox_receive_push_notifications", false);
            }
        }
    }
}
