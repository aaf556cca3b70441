/*
 * Both analytics hooks have empty bodies, so calling them does nothing.
 */
package com.rendadex.clik_jobs_utilities;

import android.content.Context;

public class AnalyticsAPIManager {

	public static void SetupFlurry(Context context) {
	}

	public static void KillFlurry(Context context) {
	}
	
}
