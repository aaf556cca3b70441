package com.zalvodex.playServicesUtils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServiceUtils 
{
	/**
	 * This request code is handed back to the activity's onActivityResult when the user leaves the
	 * resolution dialog.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	
	/*
	 * De methode checkPlayServices() controleert of Google Play Services beschikbaar is. Is dit niet het geval wordt er een dialoog getoond die
	 * probeert dit op te lossen. In het geval van een niet ondersteund device wordt een 'Toast' getoond. false + (eventueel) een dialoog wordt
	 * teruggegeven. In het geval van een blanco melding wordt true terug gegevens.
	 */	 
	public static boolean checkPlayServices(Activity activity) 
	{
	    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
	    int result = googleAPI.isGooglePlayServicesAvailable(activity);
	    if (result != ConnectionResult.SUCCESS) 
	    {
	        if(googleAPI.isUserResolvableError(result)) 
	        {
	        	Dialog dialog = googleAPI.getErrorDialog(activity, result, PLAY_SERVICES_RESOLUTION_REQUEST);
	            dialog.show();
	        }
	        else 
	        {
                Toast.makeText(activity, "This device is not supported. (Unable to access 'Google Play Service')",  Toast.LENGTH_LONG).show();
	        }
	        // The method returns false both when a resolution dialog is shown and when only the
	        // Toast appears. Callers have to retry after the dialog closes.
	        return false;
	    }
	    return true;
	}
}
