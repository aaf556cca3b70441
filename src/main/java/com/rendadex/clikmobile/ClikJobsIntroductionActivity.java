/*
 * First-run introduction screen with two buttons. One opens a web page in the browser. The other
 * sets the FIRST_RUN preference to false and hands over to WizardActivity. Analytics starts in
 * onCreate and stops in onStop.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.custom_widgets.CustomFontButton;
import com.zalvodex.util.Preferences;

public class ClikJobsIntroductionActivity extends Activity {

  CustomFontButton mLearnAboutClikJobs;
  CustomFontButton mEnterClikJobsURL;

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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      AnalyticsAPIManager.SetupFlurry(this);

      ExceptionHandler.setupExceptionHandling(this);

      setContentView(R.layout.introduction);

      mLearnAboutClikJobs = (CustomFontButton) findViewById(R.id.learnAboutClikJobs);
      mEnterClikJobsURL = (CustomFontButton) findViewById(R.id.enterClikJobsURL);

      // The shared setup runs after the layout is set and the buttons are found, so it can work on
      // the inflated views.
      ClikJobsUtil.setupActivity(this);

      mLearnAboutClikJobs.setOnClickListener(new View.OnClickListener() {
        @Override
            public void onClick(View v) {

                Intent CliksoftwareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(CliksoftwareIntent);
            }
        });

        mEnterClikJobsURL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              Preferences preferences = new Preferences();
                // Clearing the flag before leaving means this screen is treated as already seen on
                // the next launch.
                preferences.putBoolean(ClikJobsIntroductionActivity.this, "FIRST_RUN", false);

                Intent wizardIntent = new Intent(ClikJobsIntroductionActivity.this, WizardActivity.class);
                startActivity(wizardIntent);
                // Finishing removes this screen from the back stack, so pressing back in the
                // wizard does not return here.
                finish();
            }
        });

  }

}
