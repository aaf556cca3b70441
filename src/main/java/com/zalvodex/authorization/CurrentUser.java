package com.zalvodex.authorization;

import android.content.Context;

import com.zalvodex.util.Preferences;

public class CurrentUser {

    public static int getUserContactID(Context context){
        return new Preferences().getInt(context, "USER_CONTACT_ID");
    }

    public static int getUserUserID(Context context){
        return new Preferences().getInt(context, "USER_USER_ID");
    }

    /**
     * Run check to see if logged in
     * @param context application context
     * @return boolean based on if logged in
     */
    public static boolean checkLoggedIn(Context context) {
        return !(new Preferences().getString(context, "USERNAME", "#!null!#")
                .equals("#!null!#"));
    }

    /**
     * Log out the current user by removing the stored session details
     * @param context The calling activities context
     */
    public static void logout(Context context) {
        Preferences prefs = new Preferences();
        prefs.deleteKey(context, "USERNAME");
        prefs.deleteKey(context, "PASSWORD");
        prefs.deleteKey(context, "EXPIRY_TIMESTAMP");
        prefs.deleteKey(context, "USER_CONTACT_ID");
        prefs.deleteKey(context, "USER_USER_ID");
        prefs.deleteKey(context, "USER_SKYNET_CLIENT_ID");
    }

    /**
     * Sets the variables during the login process
     * @param context application context
     * @param username username for login
     * @param password plaintext password for login
     * @param timestamp expiry timestamp
     */
    public static void login(Context context, String username, String password, long timestamp, int USER_CONTACT_ID, int USER_USER_ID, int SKYNET_CLIENT_ID) {
        login(context, username, password, timestamp, true, USER_CONTACT_ID, USER_USER_ID, SKYNET_CLIENT_ID);
    }

    /**
     * Sets the variables during the login process
     * @param context application context
     * @param username username for login
     * @param password plaintext password for login
     * @param timestamp expiry timestamp
     * @param rememberMe boolean to indicate if remember me was selected
     */
    public static void login(Context context, String username, String password, Long timestamp,
                             boolean rememberMe, int USER_CONTACT_ID, int USER_USER_ID, int SKYNET_CLIENT_ID) {
        Preferences prefs = new Preferences();
        prefs.putString(context, "USERNAME", username);
        prefs.putString(context, "PASSWORD", password);
        prefs.putLong(context, "EXPIRY_TIMESTAMP", timestamp);
        prefs.putBoolean(context, "REMEMBER_ME", rememberMe);
        prefs.putInt(context, "USER_CONTACT_ID", USER_CONTACT_ID);
        prefs.putInt(context, "USER_USER_ID", USER_USER_ID);
        prefs.putInt(context, "USER_SKYNET_CLIENT_ID", SKYNET_CLIENT_ID);
        prefs.putString(context, "REMEMBERED_USERNAME", rememberMe ? username : "");
    }

}
