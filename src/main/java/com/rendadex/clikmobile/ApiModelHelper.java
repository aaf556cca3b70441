/*
 * Static wrappers around platform calls: one builds a NotificationChannel from an id, a name and
 * an importance, and the other two ask either a JobListActivity or a PrefsFragment whether a
 * permission rationale should be shown. JobListActivity calls the activity overload only after its
 * own SDK version checks.
 */
package com.rendadex.clikmobile;

import android.app.NotificationChannel;

import com.rendadex.clikmobile.prefs_fragment.PrefsFragment;

public final class ApiModelHelper {

    public static NotificationChannel createNotificationChannel(String channelId,
                                                                CharSequence name,
                                                                int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static boolean shouldShowRationale(JobListActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static boolean shouldShowRationale(PrefsFragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
