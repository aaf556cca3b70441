/*
 * Reports whether the active network is connected and, if so, whether it is mobile or Wi-Fi. It
 * uses the ConnectivityManager of the context given at construction.
 */
package com.zalvodex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtility
{
	private Context	context;

	public NetworkUtility(Context context)
	{
		this.context = context;
	}

	public static enum ConnectionType
	{
		NONE, WIRELESS, MOBILE
	};

	public boolean connectedToInternet()
	{
		NetworkInfo networkInfo = getNetworkInfo();
		// A null active network counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public ConnectionType getConnectionType()
	{
		NetworkInfo nInfo = getNetworkInfo();
		ConnectionType connType = ConnectionType.NONE;

		// Any connected network that is neither mobile nor Wi-Fi also yields NONE.
		if (!connectedToInternet())
			connType = ConnectionType.NONE;
		else if (nInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			connType = ConnectionType.MOBILE;
		else if (nInfo.getType() == ConnectivityManager.TYPE_WIFI)
			connType = ConnectionType.WIRELESS;

		return connType;
	}

	private NetworkInfo getNetworkInfo()
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getActiveNetworkInfo();
	}
}
