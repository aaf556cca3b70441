/*
 * Caches app privilege checks per key, and checks or requests the location permissions, choosing
 * which ones by Android version. hasPriv asks Validation once per key until ResetPrivCache clears
 * the static map. On Android 11 and later, location is requested in two steps. Fine location comes
 * first, with request code 1. Background location follows with code 2, on a later call once fine
 * location is granted.
 */
package com.zalvodex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class PermissionUtils {

    /**
     * Shared by all callers for the life of the process. A cached false is returned as readily as
     * true, so a changed privilege is seen only after ResetPrivCache.
     */
    private static  Map<String, Boolean> permissions = new HashMap<String, Boolean>();
    public static String[] ALL_LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    public static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    public static String[] BACKGROUND_LOCATION_PERMISSION = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    public static Boolean hasPriv(Context context, String key) {

        if (permissions != null && permissions.containsKey(key)) {
            return permissions.get(key);
        } else {
            if (permissions == null) {
                permissions = new HashMap<String, Boolean>();
            }
            Boolean privBoolean = new Validation().privilegeValidation(context, key);
            permissions.put(key, privBoolean);
            return privBoolean;
        }
    }
    public static void ResetPrivCache() {
        permissions.clear();
    }
    public static boolean appHasLocationPermissions(Context context) {
        // Before Android 10 there is no separate background location permission, so fine location
        // alone is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return hasPermissions(context, LOCATION_PERMISSIONS);
        }
        // On Android 10, fine and background location must both be granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return hasPermissions(context, ALL_LOCATION_PERMISSIONS);
        } else {
            if (hasPermissions(context, LOCATION_PERMISSIONS)) {
                return hasPermissions(context, BACKGROUND_LOCATION_PERMISSION);
            }
            return false;
        }
    }
    public static void requestLocationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ActivityCompat.requestPermissions(activity, ALL_LOCATION_PERMISSIONS, 1);
            return;
        }
        if (hasPermissions(activity, LOCATION_PERMISSIONS)) {
            if(!hasPermissions(activity, BACKGROUND_LOCATION_PERMISSION))
            {
                // request background location
                ActivityCompat.requestPermissions(activity, BACKGROUND_LOCATION_PERMISSION, 2);
            }
        }
        else
        {
            // only request foreground location
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, 1);
        }
    }
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns true without checking when the context or the permissions array is null, or when
        // running below Android 6.
        if (context != null && permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }
}
