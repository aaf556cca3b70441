package com.zalvodex.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class Toaster
{

	/**
	 * One toast is shared across all callers. A new message cancels the previous one if it is
	 * still showing, so rapid messages replace each other instead of queueing.
	 */
	private static Toast	toast;

	/*
	 * Make Toast
	 */

	public static void makeToast(Activity act, String message)
	{
		makeToast(act, message, Toast.LENGTH_SHORT);
	}

	public static void makeToast(Context context, String message)
	{
		makeToast(context, message, Toast.LENGTH_SHORT);
	}

	/*
	 * Make Long Toast
	 */

	public static void makeLongToast(Activity context, String message)
	{
		makeToast(context, message, Toast.LENGTH_LONG);
	}

	public static void makeLongToast(Context context, String message)
	{
		makeToast(context, message, Toast.LENGTH_LONG);
	}

	/*
	 * Main Make Toast functions
	 */

	private static void makeToast(final Activity act, final String message, final int toastLength)
	{
        try {

            // Posting to the UI thread lets callers with an Activity run on any thread. A null
            // Activity is silently ignored through the caught NullPointerException.
            act.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showToast(act, message, toastLength);
                }
            });
        }
        catch (NullPointerException e){}
	}

	/**
	 * This shows the toast directly, so the caller must be on a thread with a Looper, normally the
	 * main thread.
	 */
	private static void makeToast(Context context, String message, int toastLength)
	{
		showToast(context, message, toastLength);
	}

	private static void showToast(Context context, String message, int toastLength)
	{
		dismissToast();
		toast = Toast.makeText(context, message, toastLength);
		toast.show();
	}

	private static void dismissToast()
	{
		try
		{
			if (toast != null)
			{
				// getView() can be null, for example for text toasts on newer platform versions.
				// The previous toast is then cancelled without checking whether it is shown.
				if (toast.getView() == null || toast.getView().isShown())
				{
					toast.cancel();
				}
			}
		}
		catch (Exception e)
		{

		}
	}
}
