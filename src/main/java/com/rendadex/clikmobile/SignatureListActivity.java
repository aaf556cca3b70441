/*
 * Shows one job's signatures: the current user's own (engineer) signature in a fixed image view,
 * and every other signature as a row built at runtime. onCreate loads the job from the JOB_ID
 * extra, then reads the add-signature privilege into addSignature, which decides what is visible,
 * enabled or clickable. resetSignatureFields queries the database on a new thread and posts each
 * view change back with runOnUiThread. Every tap that edits or adds a signature starts
 * SignatureActivity with request code 53, and onActivityResult reloads the lists when it returns
 * RESULT_OK.
 */
package com.rendadex.clikmobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.custom_widgets.CustomFontButton;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.util.PermissionUtils;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;

import java.sql.SQLException;
import java.util.List;

public class SignatureListActivity extends Activity {

    /**
     * Set once in onCreate; every click handler and resetSignatureFields read its server ID, and
     * none of them are wired up if the lookup returns null.
     */
    private TJob currentJob;

    ImageView mEngineerSigImageView;
    LinearLayout mOtherSigsLayout;
    CustomFontButton mAddSignatureButton;
    TextView mEngineerSig;
    TextView mOtherSig;
	/**
	 * Starts true and is overwritten by the privilege check in onCreate; the menu, the fixed
	 * views, each built row and both click handlers branch on it.
	 */
	boolean addSignature = true;
	
	@Override
    protected void onStart()
    {
        super.onStart();
    }

	@Override
    protected void onStop()
    {
        // Pairs with the SetupFlurry call in onCreate and runs on every stop, before the
        // superclass call.
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }
	
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem item)
	{
		// The up arrow enabled in onCreate arrives here and is treated as a back press; the item
		// is still passed on to the superclass.
		if(item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);
		
		ClikJobsUtil.setupActivity(this);
		
	    final ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_signature_list);
		
		mEngineerSigImageView = (ImageView) findViewById(R.id.engineerSigImageView);
		mOtherSigsLayout = (LinearLayout) findViewById(R.id.otherSigsLayout);
		mAddSignatureButton = (CustomFontButton) findViewById(R.id.addSignatureButton);
		mEngineerSig = (TextView) findViewById(R.id.engineerSigTextView);
		mOtherSig = (TextView) findViewById(R.id.otherSigTextView);
		
		final Intent callingIntent = getIntent();
		// A missing extra gives -1, which is passed to the lookup unchanged.
		int jobid = callingIntent.getIntExtra("JOB_ID", -1);
		
		currentJob = TJob.getREDao(this).queryForId(jobid);
		// Returning here keeps every listener and the background load from running with a null
		// job.
		if(currentJob == null)
		{
			Toast.makeText(getApplicationContext(), "Failed to load job for signatures list, please try again", Toast.LENGTH_LONG).show();
			onBackPressed();
			return;
		}
		
		this.addSignature = PermissionUtils.hasPriv(this, "ClikJobsCanAddSignature");
		if(!addSignature)
		{
			mEngineerSig.setVisibility(View.INVISIBLE);
			mOtherSig.setVisibility(View.INVISIBLE);
		}
		// Stays 0 if the count query throws, so a failed count is handled like a job with no
		// engineer signature.
		long engineerSignatureCount = 0;
		try {
			engineerSignatureCount = TSignature.getEngineerSigCount(this, currentJob.getServerID());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	
		if(!addSignature) // user doesn't have add signature permission
		{
			// Without the privilege, an existing engineer signature stays visible but disabled,
			// and a count of 0 hides the image entirely. For example, a count of 2 leaves it
			// shown, while 0 makes it invisible.
			if(engineerSignatureCount > 0)
				mEngineerSigImageView.setEnabled(false);
			else
				mEngineerSigImageView.setVisibility(View.INVISIBLE);
				
			mAddSignatureButton.setVisibility(View.INVISIBLE);
			
			mOtherSigsLayout.setEnabled(false);
		}
		
		// With the privilege, this opens SignatureActivity with the job's server ID, the user's
		// corrected name and IS_ENGINEER set. Without it, an error dialog is shown.
		mEngineerSigImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if(addSignature)
				{
					Intent singatureIntent = new Intent(SignatureListActivity.this, SignatureActivity.class);
		            singatureIntent.putExtra("JOB_ID", currentJob.getServerID());
		            // This is the same corrected USERNAME value that resetSignatureFields matches
		            // against SignatureName to find the engineer signature.
		            singatureIntent.putExtra("ENGINEER_NAME", Util.correctNameCase(new Preferences().getString(SignatureListActivity.this, "USERNAME")));
		            singatureIntent.putExtra("IS_ENGINEER", true);
		            // Request code 53 is shared by every launch in this class; onActivityResult
		            // checks only the result code.
		            startActivityForResult(singatureIntent, 53);
				}
				else
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignatureListActivity.this);
					alertDialogBuilder.setMessage("You do not have the privileges to do that");
					alertDialogBuilder.setTitle("Error");
										
					// The empty handler means OK only closes the dialog.
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
				        @Override
				        public void onClick(DialogInterface arg0, int arg1) {
				        	
				        }
					});
										
					AlertDialog alert = alertDialogBuilder.create();
					
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
			}
		});
		
		// Same branching as the engineer image, but SignatureActivity gets only JOB_ID, with no
		// name or engineer flag.
		mAddSignatureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(addSignature)
				{
		            Intent singatureIntent = new Intent(SignatureListActivity.this, SignatureActivity.class);
		            singatureIntent.putExtra("JOB_ID", currentJob.getServerID());
		            startActivityForResult(singatureIntent, 53);
				}
				else
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignatureListActivity.this);
					alertDialogBuilder.setMessage("You do not have the privileges to do that");
					alertDialogBuilder.setTitle("Error");
										
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
				        @Override
				        public void onClick(DialogInterface arg0, int arg1) {
				        	
				        }
					});
										
					AlertDialog alert = alertDialogBuilder.create();
					
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
			}
		});
		// Runs the first load in the background; the views above are already wired by then.
		resetSignatureFields();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.signature_list, menu);
		// Without the privilege, action_settings is hidden; onOptionsItemSelected consumes it
		// without doing anything else.
		if(!addSignature)
			menu.findItem(R.id.action_settings).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Starts a new thread on each call, from onCreate and after each RESULT_OK. The first query
	 * finds the job's signatures named after the current user and shows the first one in the
	 * engineer image. The second query loads every other signature of the job and rebuilds the
	 * rows from it.
	 */
	private void resetSignatureFields()
	{
	
		Thread initialThread = new Thread() {
			public void run() {
				List<TSignature> signatures;
				final TSignature engineerSignature;
				try {
					signatures = TSignature.getREDao(SignatureListActivity.this).queryBuilder().where().eq("ForeignID", currentJob.getServerID()).and().eq("SignatureName", Util.correctNameCase(new Preferences().getString(SignatureListActivity.this, "USERNAME"))).query();
					// Only the first match is treated as the engineer signature; any other
					// signature with the same name is not excluded below, so it shows up as a row.
					if(!Util.isNullOrEmpty(signatures))
					{
						byte[] bitmastData = signatures.get(0).getSignatureData();
						engineerSignature = signatures.get(0);
						try
						{
							// Reading the length of a null data array throws inside this try and
							// is swallowed, which leaves the image unchanged. engineerSignature is
							// still set, so that signature is still excluded below.
							final Bitmap bitMap = BitmapFactory.decodeByteArray(bitmastData, 0, bitmastData.length);
							
							SignatureListActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mEngineerSigImageView.setImageBitmap(bitMap);
								}
							});
						}
						catch(Exception e)
						{
						}
					}
					else
						engineerSignature = null;
				
				try {
					// Excludes the engineer signature by its ServerID; when there is none, the ne
					// filter compares against -99999999 instead.
					final List<TSignature> finalSigs = TSignature.getREDao(SignatureListActivity.this).queryBuilder().where().eq("ForeignID", currentJob.getServerID()).and().ne("ServerID", Util.isNullOrEmpty(engineerSignature) ? -99999999 : engineerSignature.getServerID()).query();
					
					SignatureListActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LinearLayout rootLayout = mOtherSigsLayout;
							
							// Clears the rows from any earlier load so a reload does not duplicate
							// them.
							rootLayout.removeAllViews();

							for(final TSignature sig : finalSigs)
							{
								// Signatures with an empty name or empty image data get no row at
								// all.
								if(	   !Util.isNullOrEmpty(sig.getSignatureName())
									&& !Util.isNullOrEmpty(sig.getSignatureData()))
								{
									final LinearLayout sigContainer = new LinearLayout(SignatureListActivity.this);
									sigContainer.setOrientation(LinearLayout.HORIZONTAL);

									// Without the privilege, the row and its image are disabled,
									// so the listeners attached below do not receive taps.
									if(!addSignature) {
										sigContainer.setEnabled(false);
									}
									
									LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
									// The 5 dp margin is converted to pixels; the label is 180 dp
									// wide and the image is 128 by 64 dp with 3 dp padding.
									int margin = Util.getPixelsFromDp(SignatureListActivity.this, 5);
									params.setMargins(margin, margin, margin, margin);
									sigContainer.setLayoutParams(params);
									final TextView label = (TextView) getLayoutInflater().inflate(R.layout.view_bold_blue_textview, null);
									label.setLayoutParams(new ViewGroup.LayoutParams(Util.getPixelsFromDp(SignatureListActivity.this, 180),ViewGroup.LayoutParams.MATCH_PARENT));
									label.setText(sig.getSignatureName().trim() + "'s signature: ");
									label.setGravity(Gravity.CENTER_VERTICAL);
									ImageView signatureView = new ImageView(SignatureListActivity.this);
									if(!addSignature) {
										signatureView.setEnabled(false);
									}
									
									LinearLayout.LayoutParams signatureParams = new LinearLayout.LayoutParams(Util.getPixelsFromDp(SignatureListActivity.this, 128), Util.getPixelsFromDp(SignatureListActivity.this, 64));
									signatureParams.setMargins(Util.getPixelsFromDp(SignatureListActivity.this, 5), 0, 0, 0);
									
									signatureView.setLayoutParams(signatureParams);
									signatureView.setImageBitmap(BitmapFactory.decodeByteArray(sig.getSignatureData(), 0, sig.getSignatureData().length));
									signatureView.setBackgroundResource(R.drawable.rounded_white_button_selector);
									int padding = Util.getPixelsFromDp(SignatureListActivity.this, 3);
									signatureView.setPadding(padding, padding, padding, padding);
									
									signatureView.setTag(sig);
									signatureView.setLongClickable(true);
									signatureView.setOnLongClickListener(new View.OnLongClickListener() {
										@Override
										public boolean onLongClick(View view) {
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignatureListActivity.this);
											alertDialogBuilder.setCancelable(true);
																	
											// The index passed to onClick follows this array's
											// order: 0 deletes, 1 modifies, 2 renames, matching
											// the switch below.
											alertDialogBuilder.setItems(new String[] {"Delete", "Modify Signature", "Change Name"}, new DialogInterface.OnClickListener(){
									
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													switch(arg1)
													{
													case 0: // DELETE SIG

														// The server ID is read before the row is deleted,
														// then used to delete that signature's instances.
														// Finally, only this row is removed from the layout,
														// with no reload.
														final int sigID = sig.getServerID();
														TSignature.getREDao(SignatureListActivity.this).delete(sig);
														TSignatureInstance.deleteBySigServerID(SignatureListActivity.this, sigID);
														rootLayout.removeView(sigContainer);
														break;
													case 1: // MODIFY SIG
														
														// Passes the signature's local ID, not its server
														// ID, as SIG_ID; the list reloads if
														// SignatureActivity returns OK.
														Intent singatureIntent = new Intent(SignatureListActivity.this, SignatureActivity.class);
											            singatureIntent.putExtra("JOB_ID", currentJob.getServerID());
											            singatureIntent.putExtra("SIG_ID", sig.getID());
											            startActivityForResult(singatureIntent, 53);
											            
														break;
													case 2:
														changeName(sig, false);
														break;
													}
												}
												
												// Prefills an EditText with the current name, with
												// the cursor at the end. A blank entry reopens this
												// dialog with the "must not be blank" prompt, and a
												// non-blank entry is saved and shown.
												private void changeName(final TSignature targetSignature, boolean isEmpty)
												{
													String signatureName = targetSignature.getSignatureName();
													
													final EditText nameText = new EditText(SignatureListActivity.this);
													nameText.setText(signatureName);
													nameText.setSelection(nameText.getText().length());
													
													AlertDialog.Builder alertDialogBuilder = Util.createDialog(SignatureListActivity.this, isEmpty ? "Enter your desired name (must not be blank)" : "Enter your desired name", "Enter a name", nameText);
													
													alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															if(Util.isNullOrEmpty(nameText.getText().toString()))
															{
																// Each blank OK closes the current dialog and opens
																// a new one, so this repeats until a name is entered
																// or the dialog is dismissed another way.
																changeName(targetSignature, true); // recursively call this again until the user inputs something
																return;
															}
															
															targetSignature.setSignatureName(nameText.getText().toString());
															
															// The name is stored as typed, and the label shows
															// it trimmed. Only this label changes; the list is
															// not reloaded.
															TSignature.getREDao(SignatureListActivity.this).update(targetSignature);
															
															label.setText(targetSignature.getSignatureName().trim() + "'s signature: ");
														}
													});
													
													AlertDialog dialog = alertDialogBuilder.create();
													dialog.show();
												}
											});
										
											Dialog alert = alertDialogBuilder.create();
											
											alert.setCanceledOnTouchOutside(true);
											alert.show();
											// Consuming the long click keeps the tap listener
											// below from also opening SignatureActivity.
											return true;
										}
									});
									// A single tap does the same as the Modify option.
									signatureView.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											Intent singatureIntent = new Intent(SignatureListActivity.this, SignatureActivity.class);
								            singatureIntent.putExtra("JOB_ID", currentJob.getServerID());
								            singatureIntent.putExtra("SIG_ID", sig.getID());
								            startActivityForResult(singatureIntent, 53);
										}
									});
																
									sigContainer.addView(label);
									sigContainer.addView(signatureView);
									
									// Rows are added in the order the query returned them.
									rootLayout.addView(sigContainer);
								}
							}
						}
					});
					
				} catch (SQLException e) {
					// A failure in the second query leaves the rows from the previous load in
					// place.
					e.printStackTrace();
				}
				} catch (SQLException e) {
					// A failure in the first query skips the second one too, so neither the
					// engineer image nor the rows are refreshed.
					e.printStackTrace();
				}
				
				
			} }; initialThread.start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		// reload the signatures when the signature screen returns OK
		if (resultCode == RESULT_OK) {
			// Any request code is reloaded here; every launch in this class uses 53.
			resetSignatureFields();
		}
	}
}
