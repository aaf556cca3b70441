/*
 * Checks that Google Play services is usable, then gets the Firebase instance ID token, saves it
 * in Preferences with the app's version code, and posts it as "DeviceToken" to
 * "/registerDeviceToken" through HttpWrapper. registerInBackground starts two paths whose order is
 * not fixed: the token callback, and an AsyncTask that re-posts any token already stored under
 * "GCM_REG_ID". Both paths go through registerWithSkynet, which sends nothing for a null or empty
 * token.
 */
package com.rendadex.gcm_Stuff;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;

public class FCMRegistration {

	/**
	 * Returns true only when Play services reports SUCCESS. Otherwise it shows a resolution dialog
	 * for a recoverable error, or finishes the activity when the error cannot be recovered, and
	 * returns false in either case.
	 */
	public boolean checkAccessToPlaySvcs(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 532).show();
			} else {
				Log.e("MainActivity", "This device is not supported.");
				activity.finish();
			}
			return false;
		}
		return true;
	}

	public void registerInBackground(Activity activity) {

		// This runs asynchronously. The callback stores the token and the current version code and
		// posts the token to the server on a background thread.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
					@Override
					public void onComplete(Task<InstanceIdResult> task) {
						// A failed token fetch stores and posts nothing, but the stored-token task
						// below still runs.
						if (!task.isSuccessful()) {
							return;
						}

						// Get new Instance ID token
						String regid = task.getResult().getToken();
						if(regid=="")
						{
							return;
						}

						// The token and version code are saved before the post, so they stay
						// stored even if the HTTP call fails.
						Preferences prefs = new Preferences();
						prefs.putString(activity, "GCM_REG_ID", regid);
						prefs.putInt(activity, "GCM_REG_APP_VERSION", getAppVersion(activity));

						// The network call runs off the callback's thread. An IOException is only
						// printed, so a failed post is not retried here.
						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... params) {
								try {
									registerWithSkynet(activity, regid);
								} catch (IOException e) {
									e.printStackTrace();
								}
								return "";
							}
						}.execute();
					}
				});

		// Must be done on a background thread
		 new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

				// Reads a token saved by an earlier run, which may be the same one the callback is
				// about to post, so the server can receive it twice.
				String key = new Preferences().getString(activity, "GCM_REG_ID");

				if(!Util.isNullOrEmpty(key))
				{
					try {
						registerWithSkynet(activity, key);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

                return "";
            }
        }.execute(null, null, null);
    }

    /**
     * Posts one row holding "DeviceToken". Any failure from the HTTP call is rethrown as an
     * IOException carrying its cause.
     */
    private void registerWithSkynet(Context context, String regid) throws IOException {

        if (Util.isNullOrEmpty(regid)) {
            return;
        }

        String requestURL = "/registerDeviceToken";
        ArrayList<ContentValues> contentValuesArray = new ArrayList<ContentValues>();
        ContentValues contentValues = new ContentValues();
        contentValues.put("DeviceToken", regid);
        contentValuesArray.add(contentValues);

        String result = "";
        try {
            result = HttpWrapper.PostRequest(context, requestURL, contentValuesArray);
        } catch (Exception e) {
            // Wrapping every exception as an IOException makes it the only checked failure, and
            // both callers catch it.
            throw new IOException(e);
        }

        Log.e("FCMRegistration", "RESULT IS: " + result);
    }

    /**
     * A NameNotFoundException becomes an unchecked exception, which here would propagate out of
     * the completion callback.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
