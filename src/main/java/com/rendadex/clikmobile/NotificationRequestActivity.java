package com.rendadex.clikmobile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvodex.util.Preferences;

/**
 * Explains why the app wants to post notifications before the system prompt is shown. It is
 * started for result with request code 2: RESULT_OK means the user chose to allow, and the caller
 * then launches the system prompt. Any other result leaves push notifications off.
 */
public class NotificationRequestActivity extends Activity {

	Button mAllowButton;
	Button mSkipButton;
	Button mSkipDontShowAgainButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_request);

		this.mAllowButton = (Button) findViewById(R.id.btnAllowNotificationPermission);
		this.mSkipButton = (Button) findViewById(R.id.btnSkipNotificationPermission);
		this.mSkipDontShowAgainButton = (Button) findViewById(R.id.btnSkip_DontShowAgain);

		this.mAllowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		this.mSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// The job list reads this preference before asking again, so the request stops appearing
		// there.
		this.mSkipDontShowAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Preferences().putBoolean(NotificationRequestActivity.this,
						"dont_show_notification_request_again", true);
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
