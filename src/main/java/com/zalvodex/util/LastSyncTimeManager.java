/*
 * Fetches the server's current time and converts it from the dd/MM/yyyy HH:mm:ss form it arrives
 * in to yyyy-MM-dd HH:mm:ss.SSS. It keeps the result both in an in-memory field and in the
 * CACHE_SERVER_TIME_LAST_SYNC preference. SaveLastSyncDateCached later copies the field into
 * SERVER_TIME_LAST_SYNC, so the cached time becomes the last sync date only when a caller asks to
 * save it. The literal "none" marks an unset time throughout.
 */
package com.zalvodex.util;

import android.content.Context;
import android.os.Handler;

import com.zalvodex.http.HttpWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LastSyncTimeManager
{
	/**
	 * Starts as "none", the same sentinel the preference getters return for a missing key. An
	 * instance that never cached a time therefore saves "none".
	 */
	private String					LastSyncDateCached			= "none";

 	SimpleDateFormat				skynetFormatter				= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
 	SimpleDateFormat				clikJobsFormatter				= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");


	public void ClearLocalLastSyncDate(Context context) {
		new Preferences().putString(context, "SERVER_TIME_LAST_SYNC", "none");
	}

	public String getLastSyncDateCached()
	{
		return LastSyncDateCached;
	}

	public void setLastSyncDateCached(String value)
	{
		LastSyncDateCached = value;
	}


	public void SaveLastSyncDateCached(Context context)
	{
		Preferences preferences = new Preferences();
		String previousLastSyncTime = preferences.getString(context, "SERVER_TIME_LAST_SYNC", "none");
		preferences.putString(context, "SERVER_TIME_LAST_SYNC", previousLastSyncTime);
		// The value saved is this instance's field, not the CACHE_SERVER_TIME_LAST_SYNC
		// preference, so a time cached by another instance is not picked up.
		preferences.putString(context, "SERVER_TIME_LAST_SYNC", LastSyncDateCached);
	}

	// Calls the CacheLastSyncDateFromServer in a seperate thread
	public void CacheLastSyncDateFromServerThreaded(final Context context, final Handler handler)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					CacheLastSyncDateFromServer(context);
					// Message 0 is sent whether or not a time was cached, because
					// CacheLastSyncDateFromServer catches its own failures. The receiver must
					// inspect the cached value itself.
					handler.sendEmptyMessage(0);
				}
				catch (Exception e)
				{

				}
			}
		}.start();
	}

	/*
	 * Gets the server time out of skynet and caches it. SaveLastSyncDateCached
	 * stores it as the last sync date.
	 */
	public void CacheLastSyncDateFromServer(Context context)
	{
		String requestResult = "";

		try
		{
			requestResult = HttpWrapper.PostRequest(context, "/serverTime", new ArrayList<>());
		}
		catch (Exception e)
		{
		} // Do not throw the exception
		if (requestResult == null)
		{
			return;
		}
		if (requestResult.equals("error"))
		{
			return;
		}
		try
		{
			// dd/MM/yyyy HH:mm:ss
			// 12/04/2013 12:27:21
			requestResult = requestResult.replace("\\", "");
			requestResult = requestResult.replace("\"", "");
			// Backslashes and quotes are stripped first so that a JSON-quoted time string parses
			// as plain dd/MM/yyyy HH:mm:ss. The reformatted value always ends in .000 because the
			// source carries no milliseconds.
			Date parsedServerDateTime = skynetFormatter.parse(requestResult);
			String formattedServerDateTime = clikJobsFormatter.format(parsedServerDateTime);
			LastSyncDateCached = formattedServerDateTime;
			new Preferences().putString(context, "CACHE_SERVER_TIME_LAST_SYNC", formattedServerDateTime);
		}
		catch (Exception e)
		{

		};
	}

	// Caches the server time reported by the sync status
	public void CacheLastSyncDateFromClikSyncStatus(Context context, String requestResult)
	{
		// Same conversion as CacheLastSyncDateFromServer, applied to a response the caller already
		// holds. Unparseable text leaves both cached copies unchanged.
		if (requestResult == null)
		{
			return;
		}

		if (requestResult.equals("error"))
		{
			return;
		}

		try
		{
			// dd/MM/yyyy HH:mm:ss
			// 12/04/2013 12:27:21
			requestResult = requestResult.replace("\\", "");
			requestResult = requestResult.replace("\"", "");

			Date parsedServerDateTime = skynetFormatter.parse(requestResult);

			String formattedServerDateTime = clikJobsFormatter.format(parsedServerDateTime);

			LastSyncDateCached = formattedServerDateTime;



			new Preferences().putString(context, "CACHE_SERVER_TIME_LAST_SYNC", formattedServerDateTime);
		}
		catch (Exception e)
		{

		};
	}



	public String GetLocalLastSyncDate(Context context)
	{
		return new Preferences().getString(context, "SERVER_TIME_LAST_SYNC", "none");
	}

	public String GetCachedLastSyncDate(Context context)
	{
		return new Preferences().getString(context, "CACHE_SERVER_TIME_LAST_SYNC", "none");
	}

	public String GetPreviousLocalLastSyncDate(Context context)
	{
		return new Preferences().getString(context, "SERVER_TIME_LAST_SYNC", "none");
	}

}
