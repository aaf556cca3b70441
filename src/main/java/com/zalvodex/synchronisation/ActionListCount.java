/*
 * Asks the server for a count by posting a one-entry payload whose "LastSync" value is empty to
 * "/ActionListCount" through HttpWrapper, then stores the integer reply in
 * Config.Boolean.ACTION_LIST_COUNT; run delegates so this can go on a thread.
 */
package com.zalvodex.synchronisation;

import android.content.ContentValues;
import android.content.Context;

import com.zalvodex.http.HttpWrapper;
import com.zalvodex.util.Config;

import java.util.ArrayList;

public class ActionListCount extends SynchronisationBase implements Runnable
{
	public ActionListCount(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void run()
	{
		actionListCount();
	}

	public void actionListCount()
	{
		ArrayList<ContentValues> result = new ArrayList<ContentValues>();
		ContentValues content = new ContentValues();
		content.put("LastSync", "");
		result.add(content);
		try 
		{
			String resultMessage = HttpWrapper.PostRequest(context,"/ActionListCount", result);
			if(!resultMessage.equals(""))
			{
				// A non-numeric reply throws NumberFormatException, caught below, and an empty
				// reply is skipped; either way the stored count stays as it was.
				Config.Boolean.ACTION_LIST_COUNT = Integer.valueOf(resultMessage);
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
