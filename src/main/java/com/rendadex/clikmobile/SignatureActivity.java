/*
 * Captures a hand-drawn signature for a job and stores it as PNG bytes in the local ORMLite
 * database, linked to the job through a TSignatureInstance record. onCreate reads the job and
 * signature ids from the launching intent, creates or reuses a TSignature row and starts location
 * updates, then changeStage drives a three-step flow: ask for the signer's name, capture the
 * drawing, preview the saved image. save compresses the drawing off the UI thread into
 * finalBitmapBytes, and done writes those bytes, the date and the last known coordinates, creates
 * or updates the instance row, and returns the signature's local id as the activity result. Stage,
 * signature id and bitmap bytes survive recreation through the saved instance state bundle.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.custom_widgets.SignatureView;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.util.Config;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class SignatureActivity extends Activity implements LocationListener {
	public final static String TAG = SignatureActivity.class.getSimpleName();
	/**
	 * Stage values that changeStage switches on.
	 */
	public final static int STAGE_SPECIFY_NAME = 0, STAGE_SIG_CAPTURE = 1, STAGE_SIG_SAVED = 2;	

    SignatureView mSigView;
    ImageView mImageView;
    Button mDoneButton;
	ViewFlipper mSwitcheroo;
	RelativeLayout mSignatureContainer;

	/**
	 * Starts at the name prompt unless an intent SIG_ID, an engineer name or restored state moves
	 * it on.
	 */
	int stage = STAGE_SPECIFY_NAME;	
	
	int jobID;
	/**
	 * -1 means no stored signature yet; onCreate then creates one and keeps its generated local id
	 * here.
	 */
	int signatureID = -1;
	
	/**
	 * Null until save finishes or saved state restores it; STAGE_SIG_SAVED decodes it for the
	 * preview.
	 */
	private byte[] finalBitmapBytes; // hang on to this so that orientation changes don't kill it.
	
	TSignature currentSignature = null;
	
	/**
	 * Set by onLocationChanged and read by done; they stay 0,0 if no fix arrives or location
	 * permission is denied.
	 */
	double lastLat = 0, lastLong = 0;

	/**
	 * Only read from the intent when a new signature is built; done copies it onto the record.
	 */
	boolean isEngineer = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsAPIManager.SetupFlurry(this);
		ExceptionHandler.setupExceptionHandling(this);
		setContentView(R.layout.activity_signature);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		mSigView = (SignatureView) findViewById(R.id.sigView);
		mImageView = (ImageView) findViewById(R.id.imageView);
		mDoneButton = (Button) findViewById(R.id.doneButton);
		mSwitcheroo = (ViewFlipper) findViewById(R.id.switcheroo);
		mSignatureContainer = (RelativeLayout) findViewById(R.id.signatureContainer);

		jobID = getIntent().getIntExtra("JOB_ID", -1);
		
		signatureID = getIntent().getIntExtra("SIG_ID", -1);
		
		// An existing signature already has a name, so the name prompt is skipped.
		if(signatureID != -1)
		{
			stage = STAGE_SIG_CAPTURE;
		}
		
		PackageManager pm = getApplicationContext().getPackageManager();
		// Location is only requested on devices with GPS; without permission the request is
		// asynchronous and onRequestPermissionsResult registers the listeners instead.
		if(pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
		{
		    if (ContextCompat.checkSelfPermission(this,
		            android.Manifest.permission.ACCESS_FINE_LOCATION)
		            != PackageManager.PERMISSION_GRANTED) {
		        ActivityCompat.requestPermissions(this,
		                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
		                1);
		    } else {
		        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				// Register the listener with the Location Manager to receive location updates
			    mgr.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this);

			    // The network provider is added only when it exists and is enabled; a minimum time
			    // and distance of 0 deliver every update.
			    if(mgr.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			        mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			    }
		    }
		}
		
		// Restored values override the intent ones, so a recreated activity resumes at the same
		// stage on the same row instead of creating another signature.
		if(savedInstanceState != null)
		{
			stage = savedInstanceState.getInt("STAGE", STAGE_SPECIFY_NAME);
			signatureID = savedInstanceState.getInt("SIG_ID", -1);
			
			String base64StringOfBitmap = savedInstanceState.getString("BITMAP_BASE64", "");

			if(!base64StringOfBitmap.equals(""))
			{
				finalBitmapBytes = Base64.decode(base64StringOfBitmap, Base64.DEFAULT);
			}
		}

		if (signatureID == -1) // make a new signature
		{			
			TSignature newSig = new TSignature();
			
			newSig.setServerID(ClikJobsUtil.getNextServerID(this, TSignature.CLIK_OBJECT_NAME, TSignature.class));
			// A new record's previously allocated id starts equal to its freshly allocated server
			// id.
			newSig.setPreviouslyAllocatedID(newSig.getServerID());				
			newSig.setForeignID(jobID);
			newSig.createTBaseFields(this);
			
			if(!Util.isNullOrEmpty(getIntent().getBooleanExtra("IS_ENGINEER", false)))
				isEngineer = getIntent().getBooleanExtra("IS_ENGINEER", false);
			
			// A caller-supplied engineer name fills the name and skips the prompt.
			if(!Util.isNullOrEmpty(getIntent().getStringExtra("ENGINEER_NAME")))
			{
				newSig.setSignatureName(Util.correctNameCase(getIntent().getStringExtra("ENGINEER_NAME")));				
				stage = STAGE_SIG_CAPTURE;
			}
			
			// Reuses an existing signature for the same job and name, so relaunching for job 12
			// with a stored "Smith" returns that row and the newly built one is dropped; a failed
			// query leaves sigs null and the new record is kept.
			if(!Util.isNullOrEmpty(newSig.getSignatureName()))
			{
				List<TSignature> sigs = null;
				try {
					sigs = TSignature.getREDao(this).queryBuilder().where().eq("ForeignID", jobID).and().eq("SignatureName", newSig.getSignatureName()).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				if(!Util.isNullOrEmpty(sigs))
				{
					newSig = sigs.get(0);
				}				
			}
			
			newSig.updateTBaseFields(this);

			// Inserts a new record or updates a reused one; the local id read next is only valid
			// after this write.
			TSignature.getREDao(this).createOrUpdate(newSig);
			
			signatureID = newSig.getID();
			
			Config.Boolean.ANYTHING_CHANGED_ON_JOB = true;
			
			currentSignature = newSig;
		}
		else
		{
			currentSignature = TSignature.getREDao(this).queryForId(signatureID);
			Log.e(TAG, "LAT: " + currentSignature.getLatitudeOfSig() + " LONG: " + currentSignature.getLongitudeOfSig());
		}
			
		changeStage();
	}
	
	/**
	 * Shows a modal name prompt: Cancel finishes the activity, OK with blank text reopens the
	 * prompt with error wording, and a non-blank name is saved before moving to capture.
	 */
	public void getSignatureName(boolean hadError)
	{
		// Any orientation is allowed while typing; landscape is locked only once a name is
		// accepted.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		
		final EditText signatureNameBox = new EditText(this);
		signatureNameBox.setSingleLine(true);
		signatureNameBox.setHint("Enter your name here");
		
		AlertDialog.Builder mustTypeSomethingBuilder = Util.createDialog(this, 
				(hadError ? "Whose signature is this? (cannot not be blank)" : "Whose signature is this?"), 
				"Enter your name", "Cancel", signatureNameBox);
		
		mustTypeSomethingBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		mustTypeSomethingBuilder.setCancelable(false);
		
		mustTypeSomethingBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(Util.isNullOrEmpty(signatureNameBox.getText().toString())) // still no user text entered
				{
					getSignatureName(true);
				}											
				else
				{
					currentSignature.setSignatureName(Util.correctNameCase(signatureNameBox.getText().toString()));				
					stage = STAGE_SIG_CAPTURE;					
					TSignature.getREDao(SignatureActivity.this).update(currentSignature);
					// Landscape gives the drawing pad its widest area.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					changeStage();
				}
			}
		});
		
		Dialog dlg = mustTypeSomethingBuilder.create();
		dlg.setCanceledOnTouchOutside(false);
		mustTypeSomethingBuilder.show();
	}
	
	/**
	 * Renders the current stage; STAGE_SIG_SAVED needs finalBitmapBytes to be non-null.
	 */
	public void changeStage()
	{
		switch(stage)
		{
			case STAGE_SPECIFY_NAME:
					getSignatureName(false);
			break;
			
			case STAGE_SIG_CAPTURE:
					setTitle(Util.correctNameCase(currentSignature.getSignatureName().trim()) + "'s Signature");
					
					Toaster.makeLongToast(SignatureActivity.this, "Draw your signature in the large blank area and tap the save button when you're finished.");
			break;
			
			case STAGE_SIG_SAVED:
					setTitle(Util.correctNameCase(currentSignature.getSignatureName().trim()) + "'s Signature");
					// Child 1 holds the saved image preview; back returns to child 0.
					mSwitcheroo.setDisplayedChild(1);
					
					Bitmap signatureBitmap = BitmapFactory.decodeByteArray(finalBitmapBytes, 0, finalBitmapBytes.length);
					mImageView.setImageBitmap(signatureBitmap);
			break;
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signature, menu);
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
        int itemId = item.getItemId();
		if(itemId == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		else if (itemId == R.id.action_save)
		{
			save();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Asks for confirmation first; only Yes leaves through the default handling, and dismissing
	 * the dialog keeps the activity open.
	 */
	public void onBackPressed() 
    {   
		AlertDialog.Builder backPressDialog = Util.createDialog(this, "Are you sure you wish to leave?", "Confirm action", null);
       	backPressDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
       		public void onClick(DialogInterface dialog, int which) {
       			SignatureActivity.super.onBackPressed();
       		}
       	});
       	
       	AlertDialog dlg = backPressDialog.create();
       	dlg.setCancelable(true);
       	dlg.setCanceledOnTouchOutside(true);
       	dlg.show();
    }
	
	/**
	 * Rejects an empty drawing, blocks input with a progress dialog, compresses on a worker
	 * thread, then on the UI thread dismisses the dialog, recycles both bitmaps and calls done.
	 */
	public void save()
	{
    	if(!mSigView.containsData())
    	{
        	Toaster.makeToast(this, "Please draw a signature first.");
    		return;
    	}
    	
		final ProgressDialog progressDialog = new ProgressDialog(this);
		
		progressDialog.setMessage("Saving signature, please wait..");
		progressDialog.setCancelable(false);
		progressDialog.show();

    	final Bitmap bitmap = mSigView.getImage();
    	// Always 400 by 150 pixels, whatever the drawing's aspect ratio.
    	final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 400, 150, true);
		
        new Thread()
        {
        	public void run()
        	{			        	
	        	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        	// PNG is lossless, so the quality value has no effect here.
	        	scaled.compress(Bitmap.CompressFormat.PNG, 100, bos);
	        	
	        	finalBitmapBytes = bos.toByteArray();
	        	
	        	stage = STAGE_SIG_SAVED;
	
	          	runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						progressDialog.dismiss();
						// Safe to recycle here only because compression has finished and the
						// pixels now live in finalBitmapBytes.
						recycling(bitmap);
						recycling(scaled);
						done(null);
					}				
				});
        	}	
        }.start();			
	}
	
	public void recycling(Bitmap b)
	{		
	    b.recycle();
	}
	
    public void clear(View v)
    {
    	mSigView.clearSig();
    }
    
    /**
     * Runs on a worker thread: fills the signature fields, finds or creates the instance linking
     * it to the job, updates the signature, then returns its local id and finishes.
     */
    public void done(View v)
    {
	   new Thread()
    	{
    		public void run()
    		{
    			currentSignature.setSignatureData(finalBitmapBytes);
    			currentSignature.setSignatureDate(new Date());
    			currentSignature.setLatitudeOfSig(lastLat);
    			currentSignature.setLongitudeOfSig(lastLong);
    			currentSignature.setForeignTable("[Job]");
    			
    			currentSignature.updateTBaseFields(SignatureActivity.this);    			
    			currentSignature.setIsEngineerSignature(isEngineer);
    			
    			RuntimeExceptionDao<TSignatureInstance, Integer> sigInstanceDao = TSignatureInstance.getREDao(SignatureActivity.this);
    			
    			try {
    				// The link matches on the signature's server id, not its local id.
    				TSignatureInstance sigInstance = sigInstanceDao.queryBuilder().where().eq("ForeignID", jobID).and().eq("SignatureID", currentSignature.getServerID()).queryForFirst();
					
    				if(sigInstance == null)
    				{
    					sigInstance = new TSignatureInstance();
    					
						sigInstance.setServerID(ClikJobsUtil.getNextServerID(SignatureActivity.this, TSignatureInstance.CLIK_OBJECT_NAME, TSignatureInstance.class));
						sigInstance.setPreviouslyAllocatedID(sigInstance.getServerID());							
						sigInstance.setForeignID(jobID);
						sigInstance.setSignatureID(currentSignature.getServerID());
						sigInstance.setForeigntable("[Job]");
						sigInstance.setOwnerID(CurrentUser.getUserContactID(SignatureActivity.this));
						sigInstance.setInstanceDate(new Date());
						sigInstance.createTBaseFields(SignatureActivity.this);
    				}
    				
    				sigInstance.setForeigntable("[Job]");					
					sigInstance.updateTBaseFields(SignatureActivity.this); // do update here in case it needs it					
					sigInstanceDao.createOrUpdate(sigInstance);
    			} catch (SQLException e) {
					e.printStackTrace();
				}
    			
    			// A failed instance query is only printed, so the signature is still updated and
    			// the result still reports RESULT_OK.
    			TSignature.getREDao(SignatureActivity.this).update(currentSignature);
    			
    			Intent returnIntent = new Intent();
    			SignatureActivity.this.setResult(Activity.RESULT_OK, returnIntent.putExtra("SIGNATURE_ID", currentSignature.getID()));
    			finish();
    		}
    	}.start();
    }
    
    @Override
    protected void onStart() 
    {
        super.onStart();
    }
    
    @Override
    protected void onStop() 
    {
    	AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }
    
    /**
     * Removes the location listener registered in onCreate or onRequestPermissionsResult.
     */
    @Override
    protected void onDestroy() 
    {
    	((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }
	
    /**
     * Returns from the preview to the drawing pad; finalBitmapBytes stays until the next save
     * overwrites it.
     */
    public void back(View v)
    {
    	stage = STAGE_SIG_CAPTURE;
    	mSwitcheroo.setDisplayedChild(0);
    }
    
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		outState.putInt("STAGE", stage);
		outState.putInt("SIG_ID", signatureID);
		
		// Only non-empty bytes are kept, stored as a Base64 string that onCreate decodes back.
		if(finalBitmapBytes != null && finalBitmapBytes.length != 0)
		{
			outState.putString("BITMAP_BASE64", Base64.encodeToString(finalBitmapBytes, Base64.DEFAULT));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix overwrites the last; done uses whichever fix arrived most recently before it
		// runs.
		lastLat = location.getLatitude();
		lastLong = location.getLongitude();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {		
	}

	@Override
	public void onProviderDisabled(String provider) {		
	}
	
    /**
     * Request code 1 matches the request in onCreate; a grant registers the same providers as
     * onCreate, and a denial leaves coordinates at 0,0.
     */
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			        LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

					// Register the listener with the Location Manager to receive location updates
				    mgr.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this);

				    if(mgr.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) && mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
				        mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
				    }
                } else {
                    Toast.makeText(this, "Permission denied to access your location", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
