/*
 * Shows the About screen, filling in the installed package's version name and build code from the
 * package manager. A long press on the hidden trap-door layout opens a one-choice dialog, and
 * picking that choice starts FindJobActivity, the route to archived jobs. onCreate must look up
 * the views before setupClickHandlers runs, because the listener is attached to the trap-door
 * view.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.zalvodex.custom_widgets.QuicksandTextView;

public class ViewAboutActivity extends Activity {

	QuicksandTextView mAppVersion, mUpdate;
	LinearLayout mAboutTrapDoor;

    /**
     * Holds the single entry in the long-press dialog, so any choice made there leads to
     * findArchivedJob.
     */
    private static String[] contextMenuActions = { "OK" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle("About");
		ClikJobsUtil.setupActivity(this);
		
		mAppVersion = (QuicksandTextView) findViewById(R.id.appVersion);
		mUpdate = (QuicksandTextView) findViewById(R.id.update);
		mAboutTrapDoor = (LinearLayout) findViewById(R.id.aboutTrapDoor);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setupClickHandlers();
		
		try
		{
		    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    String version = pInfo.versionName;
		    int versionNumber = pInfo.versionCode;

		    // Shows the version name followed by the build code, for example a versionName of 2.1
		    // and a versionCode of 57 read as "2.1 build 57".
		    mAppVersion.setText(version + " build " + versionNumber);
		}
		catch(PackageManager.NameNotFoundException e)
		{
		    // can't happen, my package name is always there
		    throw new RuntimeException("Could not get package name: " + e);
		}
		// The update field is always set to the literal text "1" and is not read from the package.
		mUpdate.setText("1");
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    if(item.getItemId() == android.R.id.home)
	    {
	        onBackPressed();
	        return true;
	    }
		return super.onOptionsItemSelected(item);
	}
	
	public void setupClickHandlers()
	{
		// Long-click listeners fire only on long-clickable views, so the layout is made
		// long-clickable first.
		mAboutTrapDoor.setLongClickable(true);
		mAboutTrapDoor.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View view)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ViewAboutActivity.this);
				builder.setItems(contextMenuActions, new DialogInterface.OnClickListener()
	    		{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ViewAboutActivity.this.findArchivedJob();
					}
				});
	    		builder.setTitle("Go to archived jobs...");
	    		AlertDialog alert = builder.create();

				// The dialog can be dismissed with back or by touching outside it, so nothing
				// happens unless the item is tapped.
				alert.setCancelable(true);
				alert.setCanceledOnTouchOutside(true);
	    		alert.show();

				// Returning true consumes the long press, so no ordinary click handling follows
				// it.
				return true;
			}
		});
	}
	
	private void findArchivedJob()
    {
        Intent intent = new Intent(this, FindJobActivity.class);
        startActivity(intent);
    }
}
