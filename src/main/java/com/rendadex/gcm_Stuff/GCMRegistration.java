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
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Obtains a GCM registration id, caches it with the app version code, and posts it to the server.
 */
public class GCMRegistration {

	/**
	 * Returns true only when Play services is usable. A recoverable error shows the dialog with
	 * request code 532, and any other error finishes the activity.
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
		// Must be done on a background thread

		 new AsyncTask<Void, Void, String>() {
			@Override
            protected String doInBackground(Void... params) {
				GoogleCloudMessaging gcm;

				gcm = GoogleCloudMessaging.getInstance(activity);

                String regid = "";
                // Allows up to 10 attempts. Each failure is followed by a 5 s pause, so ten
                // failures spend 50 s sleeping.
                for (int i = 0; i < 10; ++i) {
                    try {
                        regid = gcm.register("YOUR_GCM_SENDER_ID");
                        break;
                    } catch (IOException ex) {
                        // If there is an error during GCM_Stuff, simply wait 5 seconds before the next attempt.
                        Log.e("GCMRegistration", "failed to register app:" + ex.getMessage());
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
                    }
                }


				if(regid=="")
				{
					return "";
				}

                
                /* Persist the regID - no need to register again. */

                /// Stores the application version into shared preferences - we will check again whether the application has updated later
                Preferences prefs = new Preferences();
                // The version code is saved with the id so getRegistrationID can discard the id
                // after an app update.
                prefs.putString(activity, "GCM_REG_ID", regid);
                prefs.putInt(activity, "GCM_REG_APP_VERSION", getAppVersion(activity));
                
                // Keep trying to send your registration id to skynet in case of transient errors.
                for (int i = 0; i < 10; ++i) {

                    // The post retries on the same 10-try, 5 s pattern. After ten failures the id
                    // remains stored locally but unsent.
                    try {
                        registerWithSkynet(activity, regid);
                        break;
                    } catch (IOException ex) {
                        // If there is an error during GCM_Stuff, simply wait 5 seconds before the next attempt.

						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
                    }
                }

                return "";
            }
        }.execute(null, null, null);
    }

    /**
     * Keep trying to send the registration id to skynet, in case of transient network/server errors.
     *
     */
    public void renewRegistrationWithSkynet(Context context) {
    	// Blocks the caller for up to 50 s of sleeps, so it must not run on the main thread. If no
    	// id is stored, it returns at once without posting.
    	for (int i = 0; i < 10; ++i) {
            try {
                registerWithSkynet(context, new Preferences().getString(context, "GCM_REG_ID"));
                break;
            } catch (IOException ex) {
                // If there is an error during GCM_Stuff, simply wait 5 seconds before the next attempt.
				
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
            }
        }
    }

    /**
     * Sends the registration ID to your server over HTTP, so it can use GCM/HTTP to
     * send messages to your app.  The request should be made within an async task
     * but this method can be invoked from a synchronous context.
     *
     */
    private void registerWithSkynet(Context context, String regid) throws IOException {

    	// A missing or empty id returns without an exception, so the callers' retry loops stop
    	// after one pass.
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
            	// Every HTTP failure becomes an IOException so the callers' retry loops catch it
            	// and try again.
            	throw new IOException();
            }

			Log.e("GCMRegistration", "RESULT IS: " + result);
    }

    /**
     * @return Registration ID.  An empty string is returned if registration ID is not found or the application has been updated
     */
    public String getRegistrationID(Context context) {
        // An empty result tells the caller to register again. That happens when no id is stored or
        // when the id was stored under a different version code.
        String registrationId = new Preferences().getString(context, "GCM_REG_ID", "");

        if (registrationId.isEmpty()) {
            return "";
        }
        /* Check version of the app and register again if the app is updated. */
        int registeredVersion = new Preferences().getInt(context, "GCM_REG_APP_VERSION", 0);
        // A missing stored version reads as 0.
        if (registeredVersion != getAppVersion(context)) {
            Log.i("GCMRegistration", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public void unregister(Activity activity) {
		// Must be done on a background thread

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);

				// Up to 10 unregister attempts, 5 s apart. The stored id and version code are not
				// cleared here.
				for (int i = 0; i < 10; i++) {
					try {
						gcm.unregister();
						Log.e("GCMRegistration", "Device successfully unregistered");
						break;
					} catch (IOException e) {
						e.printStackTrace();

						// If there is an error during GCM_Stuff, simply wait 5 seconds before the next attempt.
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}

				return "";
			}
		}.execute(null, null, null);
	}

}
