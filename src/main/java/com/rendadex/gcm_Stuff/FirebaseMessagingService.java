/*
 * Handles Firebase token refresh: the new token is saved under "GCM_REG_ID" and then posted as
 * "DeviceToken" to "/registerDeviceToken". The post runs synchronously inside onNewToken. Any
 * exception is swallowed and leaves result empty, so a failed upload only shows in the log.
 */
package com.rendadex.gcm_Stuff;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;

import java.util.ArrayList;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {


	@Override
	public void onNewToken(String s) {
		super.onNewToken(s);

		Preferences prefs = new Preferences();
		prefs.putString(getApplicationContext(), "GCM_REG_ID",  s);


		sendRegistrationToServer(s, getBaseContext());
	}

	private void sendRegistrationToServer(String regid, Context mContext){
		// A null or empty token sends no request.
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
			result = HttpWrapper.PostRequest(mContext, requestURL, contentValuesArray);
		} catch (Exception e) {
			// Failures are ignored; the result is only logged
		}



		Log.e("FBMRegistration", "RESULT IS: " + result);
	}
	


}
