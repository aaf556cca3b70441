/*
 * Builds the settings screen from the preferences XML and wires click and change listeners to
 * individual preferences. Most listeners mirror the new state into the app's Preferences store.
 * Push notifications go through a permission check first and are stored as on only once permission
 * is granted; onResume unticks the box when the stored value is off. The clear-last-sync option
 * exists only for companies whose sync version is below 4. The host must be a
 * ConfigurationActivity, because the permission request is launched through it.
 */
package com.rendadex.clikmobile.prefs_fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.rendadex.clikmobile.ConfigurationActivity;
import com.rendadex.clikmobile.ApiModelHelper;
import com.rendadex.clikmobile.NotificationRequestActivity;
import com.rendadex.clikmobile.R;
import com.rendadex.clikmobile.broadcast_stuff.AlarmImpl;
import com.zalvodex.util.Config;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;

import java.util.List;

public class PrefsFragment extends PreferenceFragment {
    List<CheckBoxPreference> checkBoxes;
    int PERMISSION_ALL = 1;
    /**
     * Makes the boxes in checkBoxes behave like a radio group: the changed box is ticked and every
     * other box is unticked. Returning newValue accepts a tick but rejects an untick, so one box
     * stays ticked.
     */
    Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            for (CheckBoxPreference checkBox : PrefsFragment.this.checkBoxes) {
                if (checkBox == preference) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
            return ((Boolean) newValue).booleanValue();
        }
    };
    /**
     * The new time is saved under job_daily_sync_time before AlarmImpl.setAlarm is called with
     * force set to true.
     */
    Preference.OnPreferenceChangeListener sync_time_change_listener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            new Preferences().putString(PrefsFragment.this.getActivity(), "job_daily_sync_time", (String) newValue);
            AlarmImpl.setAlarm(PrefsFragment.this.getActivity(), true);
            return true;
        }
    };
    Preference.OnPreferenceClickListener automaticDatabaseCleanup = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            return true;
        }
    };
    Preference.OnPreferenceClickListener clearLastSyncListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            new LastSyncTimeManager().ClearLocalLastSyncDate(PrefsFragment.this.getActivity());
            Toaster.makeToast(PrefsFragment.this.getActivity(), "Done");
            return true;
        }
    };
    /**
     * Click listeners run after the checkbox has already toggled, so isChecked here is the new
     * state, and it is copied into use_ssl.
     */
    Preference.OnPreferenceClickListener ssl_listener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (((CheckBoxPreference) preference).isChecked()) {
                new Preferences().putBoolean(PrefsFragment.this.getActivity(), "use_ssl", true);
            } else {
                new Preferences().putBoolean(PrefsFragment.this.getActivity(), "use_ssl", false);
            }
            return true;
        }
    };
    /**
     * Ticking does not store true directly. checkNotificationAccess stores true only when
     * permission is already granted. Unticking stores false at once.
     */
    Preference.OnPreferenceClickListener pushNotificationListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (((CheckBoxPreference) preference).isChecked()) {
                PrefsFragment.this.checkNotificationAccess();
            } else {
                new Preferences().putBoolean(PrefsFragment.this.getActivity(), "checkbox_receive_push_notifications", false);
            }
            return true;
        }
    };
    Preference.OnPreferenceClickListener appNotificationSettings = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 26 the settings screen reads the package from the standard extra; older
            // releases read app_package and app_uid instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", PrefsFragment.this.getActivity().getPackageName());
            } else {
                intent.putExtra("app_package", PrefsFragment.this.getActivity().getPackageName());
                intent.putExtra("app_uid", PrefsFragment.this.getActivity().getApplicationInfo().uid);
            }
            PrefsFragment.this.startActivity(intent);
            return true;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Unticks the box when the stored flag is off. For example, after a denied permission
        // request the box was left ticked by the click, and it is unticked here on return.
        if (!new Preferences().getBoolean(getActivity(), "checkbox_receive_push_notifications", false)) {
            ((CheckBoxPreference) findPreference("checkbox_receive_push_notifications")).setChecked(false);
        }
    }

    /**
     * Stores true when notifications are allowed. Otherwise it either opens
     * NotificationRequestActivity through the host with request code 2, so the result arrives at
     * the host, when a rationale should be shown, or launches the host's notification permission
     * request.
     */
    private void checkNotificationAccess() {
        boolean allowed = true;
        // The permission exists from API 33; below that, notifications are allowed without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(getActivity(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            allowed = false;
        }
        if (allowed) {
            new Preferences().putBoolean(getActivity(), "checkbox_receive_push_notifications", true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ((ConfigurationActivity) getActivity()).requestNotificationPermission.launch("android.permission.POST_NOTIFICATIONS");
        } else if (ApiModelHelper.shouldShowRationale(this, "android.permission.POST_NOTIFICATIONS")) {
            Intent intent = new Intent(getActivity(), NotificationRequestActivity.class);
            getActivity().startActivityForResult(intent, 2);
        } else {
            ((ConfigurationActivity) getActivity()).requestNotificationPermission.launch("android.permission.POST_NOTIFICATIONS");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsAPIManager.SetupFlurry(getActivity());
        ExceptionHandler.setupExceptionHandling(getActivity());
        // The preferences must be inflated first, because findPreference only finds preferences
        // that have been added.
        addPreferencesFromResource(R.xml.preferences);
        Preference clearLastSyncPref = null;
        // When the number taken from the stored company sync version is 4.0 or more, the clear
        // option is removed from syncCategory; otherwise it gets its click listener.
        if (Util.getDigitsFromString(new Preferences().getString(getActivity(), Config.Prefs.COMPANY_SYNC_VERSION)) >= 4.0d) {
            clearLastSyncPref = findPreference("clear_last_sync_date");
            ((PreferenceCategory) findPreference("syncCategory")).removePreference(clearLastSyncPref);
        } else {
            findPreference("clear_last_sync_date").setOnPreferenceClickListener(this.clearLastSyncListener);
        }
        findPreference("checkbox_receive_push_notifications").setOnPreferenceClickListener(this.pushNotificationListener);
        findPreference("use_ssl").setOnPreferenceClickListener(this.ssl_listener);
        findPreference("view_app_notification_settings").setOnPreferenceClickListener(this.appNotificationSettings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
    }

    /**
     * Returns true below API 23, when context or permissions is null, or for an empty list.
     * Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
