package com.rendadex.clikmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;

import java.util.ArrayList;

/**
 * Edits the comment of one action list item, passed as a one-element list under the
 * "TActionListItem" extra. Nothing is written here: the item's ServerID (SERVER_ID) and the
 * comment (COMMENT) go back to the caller, which applies them through
 * ActionListModel.updateActionListComment.
 */
public class ActionListItemCommentActivity extends Activity {
	EditText mNewComment;
	TActionListItem currentItem;

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	@Override
	protected void onStop()
	{
		AnalyticsAPIManager.KillFlurry(ActionListItemCommentActivity.this);
		super.onStop();
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);
		setContentView(R.layout.activity_action_list_item_comment);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ClikJobsUtil.setupActivity(this);

		ArrayList<TActionListItem> items = (ArrayList<TActionListItem>) getIntent().getSerializableExtra("TActionListItem");
		currentItem = items.get(0);

		mNewComment = (EditText) findViewById(R.id.newComment);
		// The text is seeded only on a fresh start; after recreation the EditText restores its own
		// content.
		if(savedInstanceState==null && currentItem.getComments()!=null)
			mNewComment.setText(currentItem.getComments());

		findViewById(R.id.saveCommentButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		findViewById(R.id.dictateCommentButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dictate();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void dictate()
	{
		if(!ClikJobsUtil.startSpeechRecogniserIntent(this, 1234, "Add comment.."))
			Toaster.makeToast(this, "Your device doesn't support voice dictation.");
	}

	/**
	 * Returns the comment with the item's ServerID, the key updateActionListComment matches on.
	 */
	public void save(){
		Intent result = new Intent();
		result.putExtra("SERVER_ID", currentItem.getServerID());
		result.putExtra("COMMENT", mNewComment.getText().toString().trim());
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1234 must match the request code used in dictate().
		if (requestCode == 1234 && resultCode == RESULT_OK) {
	        ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	        // A line break goes in only when the field already has text, so dictation starts on a
	        // new line.
	        if(!Util.isNullOrEmpty(mNewComment.getText().toString()))
	        	mNewComment.append(System.getProperty("line.separator"));
	        for (String line : thingsYouSaid)
			{
				mNewComment.append(line+" ");
			}
	    }
	}
}
