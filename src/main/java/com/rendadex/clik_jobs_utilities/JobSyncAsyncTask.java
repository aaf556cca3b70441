/*
 * Runs a background download sync that fetches jobs and related records from a server and reports
 * progress and results through a notification and a shared Handler. doInBackground asks the server
 * for its sync version, compares it with the version stored in preferences, and then runs the
 * older stage-by-stage flow (oldSync), the newer generic flow (sync2), or only signals that an
 * upgrade is available (switchSync). These flows record their outcome in the instance flags
 * synchronising, authenticationFailure and connectionError. onPostExecute reads those flags on the
 * UI thread to choose the final notification, the message sent to the static handler and, for
 * scheduled syncs, the retry alarm. The inner JobSynchronisationInternal, which oldSync runs,
 * removes deleted jobs, saves engineer plannings, then downloads the jobs those plannings
 * reference and their job items.
 */
package com.rendadex.clik_jobs_utilities;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.rendadex.clikmobile.R;
import com.rendadex.clikmobile.automatic_synchronisation.AutomaticSyncAlarmReceiver;
import com.zalvodex.SaveClasses.SaveFactory;
import com.zalvodex.WebService.LoginService;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TActionList;
import com.zalvodex.models.TActionListItem;
import com.zalvodex.models.TActionListItemLink;
import com.zalvodex.models.TAndroidBackgroundSyncConfig;
import com.zalvodex.models.TClassificationLink;
import com.zalvodex.models.TDeletedJobs;
import com.zalvodex.models.TDocument;
import com.zalvodex.models.TEngineerPlanning;
import com.zalvodex.models.TEquipment;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TJobItem;
import com.zalvodex.models.TLog;
import com.zalvodex.models.TNote;
import com.zalvodex.models.TSignature;
import com.zalvodex.models.TSignatureInstance;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.models.link_tables.TEquipmentLink;
import com.zalvodex.synchronisation.ActionListSynchronisation;
import com.zalvodex.synchronisation.ClassificationSynchronisation;
import com.zalvodex.synchronisation.CompanySynchronisation;
import com.zalvodex.synchronisation.EquipmentSynchronisation;
import com.zalvodex.synchronisation.GenericSynchronisation;
import com.zalvodex.synchronisation.MiscSynchronisation;
import com.zalvodex.synchronisation.PrivilegeSynchronisation;
import com.zalvodex.synchronisation.ProductSynchronisation;
import com.zalvodex.synchronisation.SynchronisationBase;
import com.zalvodex.synchronisation.UserSettingSynchronisation;
import com.zalvodex.synchronisation.interfaces.ISyncResult;
import com.zalvodex.synchronisation.interfaces.ISyncUpgrade;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.KeyValue;
import com.zalvodex.util.LastSyncTimeManager;
import com.zalvodex.util.NetworkUtility;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * This task synchronises newer Jobs and JobSheets
 */
public class JobSyncAsyncTask extends AsyncTask<Void, Message, Void> implements ISyncResult {
    /**
     * Set to true only at the end of a flow that reached its last step; onPostExecute checks this
     * first and treats true as success, ignoring the other flags.
     */
    public boolean synchronising = false;
    /**
     * Set when the login call returns a response of exactly two quote characters; onPostExecute
     * checks it before connectionError.
     */
    public boolean authenticationFailure = false;
    /**
     * Set when a server call answers "error" or throws at certain steps; onPostExecute uses it to
     * show the connection failure and, for scheduled syncs, to count the failure and set the retry
     * alarm.
     */
    public boolean connectionError = false;
    /**
     * Reset to true in onPreExecute and cleared by getIDsFromEngineerPlannings when the planning
     * response is "error" or empty; oldSync stops after the job stage when it is false.
     */
    public boolean engineerPlanningOK = false;
    /**
     * Taken from the PRIMARY_DEVICE preference in some v2 branches of doInBackground and forced to
     * true by primary().
     */
    public boolean primary_device;
    /**
     * The same instance caches the server's last-sync date before downloading and saves it in
     * onPostExecute, so both calls must go through this one object.
     */
    LastSyncTimeManager lastSyncTimeManager;

    /**
     * Becomes true as soon as any count in the modified-objects response is above zero and is
     * never reset for this task, so a task instance is meant to run once.
     */
    boolean hasAnythingChanged = false;

    /**
     * startms, endms and elapsedms measure the download time in milliseconds that is reported to
     * the /Goodbye endpoint.
     */
    long startms;
    long endms;
    long elapsedms;

    private Context context;
    /**
     * Static, so every instance and every caller of setHandler share one handler; the last one
     * assigned receives the result messages sent from onPostExecute.
     */
    private static Handler handler;
    /**
     * Created in onPreExecute and handed to every synchronisation stage so their messages reach
     * onProgressUpdate.
     */
    private Handler internalHandler;
    private String LastSyncDateCached = "none";
    /**
     * Filled by objectsModifiedSinceLastSync for the v2 flow and passed to GenericSynchronisation;
     * it stays null when the response is empty or unparseable. oldSync uses its own local map
     * instead.
     */
    private HashMap<String, Integer> objMap;
    private NotificationManager mNotifcationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Told about an available upgrade by switchSync; may be null, in which case nothing is
     * notified.
     */
    private ISyncUpgrade iSyncUpgrade;

    /**
     * Static UI flag shared by all instances: set in onPreExecute and cleared by the failure paths
     * and by onPostExecute on success, so screens can tell whether a sync is in progress.
     */
    public static boolean synchronisingUI;

    /**
     * Replaces the shared handler for all instances, including a task already running, so the
     * result goes to whoever set it last.
     */
    public static void setHandler(Handler handler)
    {
        JobSyncAsyncTask.handler = handler;
    }

    /**
     * Prepares the notification before execute() is called; the builder uses the channel ID from
     * resources, which has to match the channel that createDownloadSyncNotificationChannel
     * creates.
     */
    public JobSyncAsyncTask(Context context, Handler handler, ISyncUpgrade iSyncUpgrade)
    {
        JobSyncAsyncTask.handler = handler;
        this.context = context;
        this.iSyncUpgrade = iSyncUpgrade;

        mNotifcationManager = NotificationUtils.createDownloadSyncNotificationChannel(context);
        mBuilder = new NotificationCompat.Builder(context, context.getString(R.string.syncNotificationChannelID));


        // A fresh LastSyncTimeManager per task keeps the cached date of one run separate from any
        // other run.
        this.lastSyncTimeManager = new LastSyncTimeManager();
    }

    /**
     * AsyncTask calls this on the thread that called execute(), before doInBackground, so the
     * notification is visible and the flags are reset before any network work starts.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        mBuilder.setContentTitle("Synchronising Jobs");
        mBuilder.setContentText("Job sync in progress");
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        mBuilder.setTicker(context.getString(R.string.notification_ticker_download));
        // Max 100, progress 0 and indeterminate true gives a spinning bar instead of a percentage.
        mBuilder.setProgress(100, 0, true);
        mNotifcationManager.notify(0, mBuilder.build());

        synchronisingUI = true;
        // Clearing synchronising and setting engineerPlanningOK here means a reused instance
        // starts from a known state for these two flags; authenticationFailure and connectionError
        // are not reset.
        synchronising = false;
        engineerPlanningOK = true;

        // Created here rather than in doInBackground because a Handler created with no arguments
        // binds to the looper of the creating thread, which the background thread of an AsyncTask
        // does not provide.
        internalHandler = new Handler()
        {
            // Runs on the looper thread this handler was created on, so onProgressUpdate is called
            // there and not on the background thread.
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Both branches forward message code -53 to the progress handler
                if (msg.what == -53)
                {
                    onProgressUpdate(msg);
                } else if (msg.what == -53)
                {
                    onProgressUpdate(msg);
                }
            }
        };
    }

    /**
     * Carries the raw version response and whether the request completed; Success starts true, so
     * only an exception in whatVersionOfSync marks it false.
     */
    class SkynetResponse
    {
        String Response;
        boolean Success = true;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // A failed version request returns with no flag set, which sends onPostExecute into its
        // generic "Synchronising Failed" branch.
        SkynetResponse verResponse = whatVersionOfSync();
        if (!verResponse.Success)
            return null;


        String skyverop = verResponse.Response;
        String skyver;

        // An empty response is treated as the version string "v1".
        if (skyverop.length() == 0)
            skyver = "v1";
        else {
            // Drops the first and last characters to strip the JSON quotes, so a response of
            // "\"v2\"" becomes v2.
            skyver = skyverop.substring(1, skyverop.length() - 1);
        }
        // The version the device last synchronised with; empty when none has been stored yet.
        String syncversion = new Preferences().getString(context, Config.Prefs.COMPANY_SYNC_VERSION, "");

        // Both strings go through the same parser, so the server and local values can be compared
        // numerically.
        int serverversion = GenericSynchronisation.GetSyncVerisonFromSkynetstring(skyver);
        int localversion = GenericSynchronisation.GetSyncVerisonFromSkynetstring(syncversion);

        // When both sides parse to 2 or more, the server's version string is stored and sync2 runs
        // even if the two strings differ.
        if (serverversion >= 2 && localversion >= 2)
        {
            new Preferences().putString(context, Config.Prefs.COMPANY_SYNC_VERSION, skyver);
            return sync2(serverversion);
        } else
        {

            // String.matches treats the stored version as a regular expression; for letters and
            // digits such as v1 this behaves as an exact comparison, and an empty pattern matches
            // only an empty string.
            if (skyver.matches(syncversion))
            {
                // Same version on both sides: v1 or empty keeps the old flow, anything else uses
                // sync2 with the primary flag read from preferences.
                if ((skyver.matches("v1") || skyver.matches("")))
                {
                    new Preferences().putString(context, Config.Prefs.COMPANY_SYNC_VERSION, skyver);
                    return oldSync();
                } else {
                    new Preferences().putString(context, Config.Prefs.COMPANY_SYNC_VERSION, skyver);
                    primary_device = new Preferences().getBoolean(context, Config.Prefs.PRIMARY_DEVICE);
                    return sync2(serverversion);
                }
            } else if ((syncversion.matches("v1") && !(skyver.matches("v1") || skyver.matches(""))))
            {
                return switchSync();
            } else if (syncversion.matches(""))
            {
                if ((skyver.matches("v1") || skyver.matches("")))
                {
                    new Preferences().putString(context, Config.Prefs.COMPANY_SYNC_VERSION, skyver);
                    return oldSync();
                } else {
                    if (new Preferences().getBoolean(context, Config.Prefs.SYNC_V2))
                    {
                        new Preferences().putString(context, Config.Prefs.COMPANY_SYNC_VERSION, skyver);
                        primary_device = new Preferences().getBoolean(context, Config.Prefs.PRIMARY_DEVICE);
                        return sync2(serverversion);
                    } else
                    {
                        return switchSync();
                    }
                }
            } else {
                // Any other combination, for example a stored version other than v1 with a
                // different server version below 2, does nothing and leaves all flags false, so
                // onPostExecute shows the generic failure.
                return null;
            }
        }
    }


    /**
     * Besides the normal publishProgress path, oldSync and internalHandler call this directly, so
     * it runs on whichever thread calls it and each call posts the notification itself.
     */
    @Override
    protected void onProgressUpdate(Message... values) {
        super.onProgressUpdate(values);

        // Only the first message is used; any others passed in are ignored.
        Message msg = values[0];

        // -55 carries a status text for the notification
        if (msg.what == -55) {
            Bundle info = msg.getData();
            // A missing "Message" entry sets empty content text rather than failing.
            String message = info.getString("Message", "");
            mBuilder.setContentText(message);
            // Switches the bar to indeterminate because the stages report no numeric progress.
            mBuilder.setProgress(0, 0, true);
            mNotifcationManager.notify(0, mBuilder.build());
        }
    }

    /**
     * Runs on the UI thread after doInBackground returns; the checks go synchronising, then
     * authenticationFailure, then connectionError, and the final else covers every other outcome,
     * including a flow that returned without setting any flag.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (synchronising) {
            mBuilder.setProgress(0, 0, false);

            // Compares the static Config field itself, not a stored preference, as a regular
            // expression that must match "ScheduledSync" exactly.
            if (Config.Prefs.AUTO_OR_MANUAL_SYNC.matches("ScheduledSync")) {
                Date now = new Date();
                // Records the completion time on the loaded background-sync configuration object.
                TAndroidBackgroundSyncConfig syncConfig = TAndroidBackgroundSyncConfig.getSyncConfig(context);
                syncConfig.setLastSyncDateTime(now.toString());

                mBuilder.setContentTitle("Sync Complete");
                // The job count comes from the preference that getJobsByID updates after each
                // saved batch.
                mBuilder.setContentText("Automatic Job sync is complete " + new Preferences().getString(context, Config.Prefs.NUMBER_OF_JOBS_DOWNLOADED) + " Job(s) downloaded.");
                mBuilder.setSmallIcon(R.drawable.tick);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            } else {
                mBuilder.setContentTitle("Sync Complete");
                mBuilder.setContentText(new Preferences().getString(context, Config.Prefs.NUMBER_OF_JOBS_DOWNLOADED) + " Job(s) downloaded.");
                mBuilder.setSmallIcon(R.drawable.tick);
            }
            // Replaces the tick icon set in either branch above, so the posted notification always
            // shows the white tick.
            mBuilder.setSmallIcon(R.drawable.tick_white);
            mNotifcationManager.notify(0, mBuilder.build());

            // The shared handler may never have been set; message 1 is sent on success and any
            // exception from sending is ignored.
            try {
                if (handler != null)
                    handler.sendEmptyMessage(1);
            }catch (Exception e){

            }


            // The cached server date is persisted only on this success branch, so every failure
            // branch leaves the previously saved last-sync date in place.
            lastSyncTimeManager.SaveLastSyncDateCached(context);
            LastSyncTimeManager time = new LastSyncTimeManager();
            String last = time.GetLocalLastSyncDate(context);
            // Resets the downloaded-job count once it has been shown so the next run's
            // notification starts from zero.
            new Preferences().putString(context, Config.Prefs.NUMBER_OF_JOBS_DOWNLOADED, String.valueOf(0));
            Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = true;
            synchronisingUI = false;
        } else {
            if (authenticationFailure) {
                // The sync is over, so the list may start another once the user has logged in again.
                synchronisingUI = false;
                mBuilder.setContentTitle("Synchronising Jobs Failed");
                if (Config.Prefs.AUTO_OR_MANUAL_SYNC.matches("ScheduledSync")) {
                    mBuilder.setContentText("Automatic Sync Authentication Failed");
                } else {
                    mBuilder.setContentText("Authentication Failed");
                }

                mBuilder.setSmallIcon(R.drawable.cross_white);
                mBuilder.setProgress(0, 0, false);
                mNotifcationManager.notify(0, mBuilder.build());

                try {
                    // Authentication failure is the one outcome that sends message 2 instead of 1.
                    if (handler != null)
                        handler.sendEmptyMessage(2);
                } catch (Exception e)
                {

                }
            } else if (connectionError) {
                // For scheduled syncs each connection failure increments the stored fail counter,
                // writes it back through the DAO and sets the retry alarm with true as its second
                // argument.
                if (Config.Prefs.AUTO_OR_MANUAL_SYNC.matches("ScheduledSync")) {
                    TAndroidBackgroundSyncConfig syncConfig = TAndroidBackgroundSyncConfig.getSyncConfig(context);
                    int counter = syncConfig.getSyncFailCounter();
                    counter++;
                    syncConfig.setSyncFailCounter(counter);
                    TAndroidBackgroundSyncConfig.getREDao(context).update(syncConfig);

                    AutomaticSyncAlarmReceiver alarm = new AutomaticSyncAlarmReceiver();
                    alarm.setAlarm(context, true);
                }

                mBuilder.setContentTitle("Synchronising Jobs Failed");
                mBuilder.setContentText("Error connecting to Clik Cloud");
                mBuilder.setSmallIcon(R.drawable.cross_white);
                mBuilder.setProgress(0, 0, false);
                mNotifcationManager.notify(0, mBuilder.build());

                try {
                    if (handler != null)
                        handler.sendEmptyMessage(1);
                } catch (Exception e)
                {

                }
            } else {
                // The generic failure branch counts the failure and sets the alarm the same way as
                // a connection error.
                if (Config.Prefs.AUTO_OR_MANUAL_SYNC.matches("ScheduledSync")) {
                    TAndroidBackgroundSyncConfig syncConfig = TAndroidBackgroundSyncConfig.getSyncConfig(context);
                    int counter = syncConfig.getSyncFailCounter();
                    counter++;
                    syncConfig.setSyncFailCounter(counter);
                    TAndroidBackgroundSyncConfig.getREDao(context).update(syncConfig);

                    AutomaticSyncAlarmReceiver alarm = new AutomaticSyncAlarmReceiver();
                    alarm.setAlarm(context, true);
                }

                // Cleared here because this branch is also reached when doInBackground returned
                // without touching synchronisingUI, for example after a failed version request.
                synchronisingUI = false;

                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentTitle("Synchronising Failed");
                mBuilder.setContentText("Please try again");
                mBuilder.setSmallIcon(R.drawable.cross_white);
                mNotifcationManager.notify(0, mBuilder.build());

                try {
                    if (handler != null)
                        handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    // Only this branch logs an exception from sending the handler message; the
                    // other branches ignore it.
                    Log.e("something", e.toString());
                }
            }
        }
    }

    /**
     * The v1 flow: log the start, authenticate, say hello, cache the server's last-sync date, ask
     * which object types changed, then either finish at once or run each stage in a fixed order
     * with a connectivity check before most of them, and finish with /ClikSyncStatus and /Goodbye.
     * Each early return clears synchronisingUI; most also set connectionError.
     */
    private Void oldSync() {
        // One TLog object is reused for the start entry and both kinds of finish entry, with its
        // fields overwritten before each create call.
        TLog log = new TLog();
        log.setLogType("Sync Initialised");
        log.setTimeStamp(new Date().toString());
        log.setResult("Sync started");
        log.createTBaseFields(context);
        TLog.getREDao(context).create(log);

        startms = Calendar.getInstance().getTimeInMillis();

        String authResponse = "";
        // Authentication is attempted only when a password is stored; with none, authResponse
        // stays empty, matches neither check below, and the sync continues.
        if (!"".equals(new Preferences().getString(context, "PASSWORD"))) {
            final LoginService service;
            service = new LoginService();
            service.setContext(context);
            authResponse = service.doCall(new Preferences().getString(context, "USERNAME"), new Preferences().getString(context, "PASSWORD"), "/authenticateUser");
        }
        // A response of exactly two quote characters means the login was rejected.
        if (authResponse.equals("\"\"")) {
            synchronisingUI = false;
            authenticationFailure = true;
            return null;
        } else if (authResponse.matches("error")) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        // A manual sync clears AUTO_SYNC_MODE, which JobSynchronisationInternal.run reads to
        // decide whether to send message 1 to its finish handler.
        String syncType = Config.Prefs.AUTO_OR_MANUAL_SYNC;
        if (syncType.matches("ManualSync")) {
            Config.Boolean.AUTO_SYNC_MODE = false;
        }
        // Produces values such as "ManualSync - Download" for the /Hello call.
        syncType = syncType + " - Download";

        ArrayList<ContentValues> params = new ArrayList<>();
        ContentValues nvPairs;
        ContentValues nvPairs2;
        nvPairs = new ContentValues();
        nvPairs2 = new ContentValues();
        // The v1 hello sends Version and SyncType as two separate ContentValues entries, while
        // hello() in the v2 flow puts both keys into one.
        nvPairs.put("Version", Util.getVersionCredentials(context));
        nvPairs2.put("SyncType", syncType);
        params.add(nvPairs);
        params.add(nvPairs2);
        try {
            // The response is not inspected; only an exception stops the sync, and because
            // connectionError stays false onPostExecute shows the generic failure.
            String helloResponse = HttpWrapper.PostRequest(context, "/Hello", params);
        } catch (Exception e) {
            synchronisingUI = false;
            return null;
        }

        params.clear();

        // The server's last-sync date is cached before the download so that onPostExecute can save
        // it only after the run succeeds.
        lastSyncTimeManager.CacheLastSyncDateFromServer(context);

        nvPairs = new ContentValues();
        nvPairs2 = new ContentValues();
        nvPairs.put("AppVersion", Util.getVersionCredentials(context));
        // The server uses this date to count what changed since the previous successful run.
        nvPairs2.put("LastSync", lastSyncTimeManager.GetLocalLastSyncDate(context));
        params.add(nvPairs);
        params.add(nvPairs2);

        String objectsModifiedSinceLastSync;

        try {
            objectsModifiedSinceLastSync = HttpWrapper.PostRequest(context, "/thingsModifiedSinceLastSync", params);
        } catch (Exception e) {
            synchronisingUI = false;
            return null;
        }


        // A null response skips both the error check and the parse, leaving the counts list empty,
        // so the run takes the nothing-changed path.
        if (objectsModifiedSinceLastSync != null && objectsModifiedSinceLastSync.matches("error")) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        final Type listType = new TypeToken<ArrayList<KeyValue>>() {
        }.getType();
        ArrayList<KeyValue> modifiedObjectCounts = new ArrayList<>();

        if (objectsModifiedSinceLastSync != null) {
            // Gson returns null for an empty body, which leaves objMap null and hasAnythingChanged
            // false.
            modifiedObjectCounts = Util.getInitialisedGson().fromJson(objectsModifiedSinceLastSync, listType);
        }

        // This local map shadows the objMap field, so the v1 flow never writes the field.
        HashMap<String, Integer> objMap = null;
        if (modifiedObjectCounts != null) {
            objMap = new HashMap<>();
            // For a response of [{"Key":"X","Value":0},{"Key":"Y","Value":3}] the map becomes
            // {X=0, Y=3} and hasAnythingChanged turns true because of Y; a repeated key keeps its
            // last value.
            for (KeyValue s : modifiedObjectCounts) {
                if (s.Value > 0)
                    hasAnythingChanged = true;
                objMap.put(s.Key, s.Value);
            }
        }

        // Nothing changed on the server: write the finish log, send a GOODBYE debug message, and
        // count the run as a success so the cached date is saved.
        if (!hasAnythingChanged) {
            log.setLogType("Sync Finished");
            log.setTimeStamp(new Date().toString());
            log.setResult("Nothing changed - Sync goodbye called");
            log.createTBaseFields(context);
            TLog.getREDao(context).create(log);
            nvPairs = new ContentValues();
            nvPairs2 = new ContentValues();
            nvPairs.clear();
            params.clear();
            nvPairs.put("LogMessage", "GOODBYE");
            nvPairs2.put("details", "Download");
            params.add(nvPairs);
            params.add(nvPairs2);
            try {
                String logToDebugResponse = HttpWrapper.PostRequest(context, "/LogToDebug", params);
            } catch (Exception e) {
                synchronisingUI = false;
                connectionError = true;
                return null;
            }
            // Marks success even though no stage ran, so onPostExecute shows the completed
            // notification and persists the cached last-sync date.
            synchronising = true;
            return null;
        }

        // Connectivity is checked before most stages; losing the connection between stages stops
        // the run with connectionError instead of continuing.
        NetworkUtility net = new NetworkUtility(context);
        if (!net.connectedToInternet()) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        // Each stage's run() is called directly, so the stages execute one after another on this
        // background thread.
        PrivilegeSynchronisation privSync = new PrivilegeSynchronisation(context, internalHandler, objMap);
        privSync.run();


        if (!net.connectedToInternet()) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        UserSettingSynchronisation userSettingsSync = new UserSettingSynchronisation(context, internalHandler, objMap);
        userSettingsSync.run();

        // These two settings are read after the user-setting stage has run and decide later
        // whether the equipment and classification stages run.
        TUserSetting equipSync = TUserSetting.getSync(context, "EquipmentSync");
        TUserSetting classificationSync = TUserSetting.getSync(context, "ClassificationSync");

        if (!net.connectedToInternet()) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        // The job stage throws a RuntimeException when a batch of jobs or job items fails to save;
        // catching it ends the run with no connectionError, so the generic failure is shown.
        JobSynchronisationInternal jobSync = new JobSynchronisationInternal(context, internalHandler, objMap);
        try {
            jobSync.run();
        } catch (RuntimeException e) {
            synchronisingUI = false;
            return null;
        }

        // Set false by getIDsFromEngineerPlannings when the planning request answered "error" or
        // nothing.
        if (!engineerPlanningOK) {
            synchronisingUI = false;
            return null;
        }

        // One Bundle and one Message with code -55 are reused for every stage's status text; each
        // putString overwrites the previous "Message" value before the next update.
        Bundle messageData = new Bundle();
        Message postmessage = new Message();
        postmessage.what = -55;


        net = new NetworkUtility(context);
        if (!net.connectedToInternet()) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        messageData.putString("Message", "Synchronising sites");
        postmessage.setData(messageData);
        // Called directly on the background thread rather than through publishProgress.
        onProgressUpdate(postmessage);

        CompanySynchronisation companySync = new CompanySynchronisation(context, internalHandler, objMap);
        companySync.run();

        // The equipment stage is skipped only when the EquipmentSync setting exists and its value
        // is exactly "0"; a missing setting runs it.
        if (equipSync == null || !equipSync.getValue().matches("0")) {

            net = new NetworkUtility(context);
            if (!net.connectedToInternet()) {
                synchronisingUI = false;
                connectionError = true;
                return null;
            }


            messageData.putString("Message", "Synchronising equipment");
            postmessage.setData(messageData);
            onProgressUpdate(postmessage);

            EquipmentSynchronisation equipmentSync = new EquipmentSynchronisation(context, internalHandler, objMap);
            equipmentSync.run();
        }

        net = new NetworkUtility(context);
        if (!net.connectedToInternet()) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }


        messageData.putString("Message", "Synchronising notes");
        postmessage.setData(messageData);
        onProgressUpdate(postmessage);

        MiscSynchronisation miscSync = new MiscSynchronisation(context, internalHandler, objMap);
        miscSync.run();

        net = new NetworkUtility(context);
        if (!net.connectedToInternet()) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        messageData.putString("Message", "Synchronising products");
        postmessage.setData(messageData);
        onProgressUpdate(postmessage);

        ProductSynchronisation productSync = new ProductSynchronisation(context, internalHandler, objMap);
        productSync.run();

        // Same rule as for equipment: only a ClassificationSync setting with the value "0" skips
        // this stage.
        if (classificationSync == null || !classificationSync.getValue().matches("0")) {

            net = new NetworkUtility(context);
            if (!net.connectedToInternet()) {
                synchronisingUI = false;
                connectionError = true;
                return null;
            }

            messageData.putString("Message", "Synchronising classifications");
            postmessage.setData(messageData);
            onProgressUpdate(postmessage);

            ClassificationSynchronisation classSync = new ClassificationSynchronisation(context, internalHandler, objMap);
            classSync.run();


        }

        net = new NetworkUtility(context);
        if (!net.connectedToInternet()) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        messageData.putString("Message", "Synchronising Action Lists");
        postmessage.setData(messageData);
        onProgressUpdate(postmessage);

        ActionListSynchronisation actionListSync = new ActionListSynchronisation(context, internalHandler, objMap);
        actionListSync.run();

        // /ClikSyncStatus is posted with an empty parameter list; the new nvPairs created here is
        // reused later for the Goodbye parameters.
        params.clear();
        nvPairs = new ContentValues();
        String clikSyncStatusresponse;

        try {
            clikSyncStatusresponse = HttpWrapper.PostRequest(context, "/ClikSyncStatus", params);
        } catch (Exception e) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        // The response is expected as a flag and a date separated by a pipe; only when the part
        // before the first pipe contains "True" is a date extracted, stripped of backslashes and
        // pipes, and cached as the server's last-sync date.
        if (!Util.isNullOrEmpty(clikSyncStatusresponse) && !clikSyncStatusresponse.matches("")) {
            if (clikSyncStatusresponse.contains("|")) {
                int indexOfPipe = clikSyncStatusresponse.indexOf("|");
                String isSyncVar = clikSyncStatusresponse.substring(0, indexOfPipe);
                String lastSync = clikSyncStatusresponse.substring(indexOfPipe + 1, clikSyncStatusresponse.length());
                if (isSyncVar.contains("True")) {
                    String serverLastSync = lastSync.substring(indexOfPipe, lastSync.length());
                    serverLastSync = serverLastSync.replace("\\", "");
                    serverLastSync = serverLastSync.replace("|", "");
                    lastSyncTimeManager.CacheLastSyncDateFromClikSyncStatus(context, serverLastSync);
                    params.clear();

                    nvPairs = new ContentValues();
                    nvPairs.put("LogMessage", "CacheLastSyncDateFromClikSyncStatus");
                    params.add(nvPairs);
                    try {
                        String logToDebugResponse = HttpWrapper.PostRequest(context, "/LogToDebug", params);
                    } catch (Exception e) {
                        // A failed debug post here returns without setting any flag, so
                        // onPostExecute shows the generic failure.
                        return null;
                    }
                    params.clear();
                }
            }
        }

        // Elapsed time is measured from startms, set before authentication, so it covers the whole
        // run.
        endms = Calendar.getInstance().getTimeInMillis();
        long timeInms = endms - startms;
        elapsedms = timeInms;

        // nvPairs and nvPairs2 are cleared and refilled so the Goodbye call carries only the
        // message and the elapsed milliseconds.
        params.clear();
        nvPairs.clear();
        nvPairs2.clear();
        nvPairs.put("message", "Download Finished -  " + Util.getVersionCredentials(context));
        nvPairs2.put("ms", String.valueOf(timeInms));
        params.add(nvPairs);
        params.add(nvPairs2);

        try {
            // A failed Goodbye still stops the run before the finish log and success flag are
            // written.
            String goodbyeResponse = HttpWrapper.PostRequest(context, "/Goodbye", params);
        } catch (Exception e) {
            synchronisingUI = false;
            connectionError = true;
            return null;
        }

        log.setLogType("Sync Finished");
        log.setTimeStamp(new Date().toString());
        log.setResult("Sync goodbye called");
        log.createTBaseFields(context);
        TLog.getREDao(context).create(log);

        // Reached only when every stage and the closing calls completed.
        synchronising = true;


        return null;
    }

    /**
     * This is the v2 flow. The helpers record failures in flags and do not throw, so the later
     * steps still run after a failed hello. A failed authentication, or an exception reaching the
     * catch below, ends the sequence.
     */
    private Void sync2(int vers) {
        // startms is set here so that clikSyncStatus can compute the elapsed time later.
        startms = Calendar.getInstance().getTimeInMillis();
        try {
            // authenticateUser only sets flags; the return right after it is the one check on its
            // result.
            authenticateUser();
            if (authenticationFailure)
                return null;
            hello();
            // primary() stores the PRIMARY_DEVICE preference, which is read when
            // GenericSynchronisation is built below, so it has to run first.
            primary();
            // The connection description, WiFi or not, is only sent to the server's debug log.
            String ctype = getNetworkConnection();
            sendDebugToSkynet(ctype);

            // Must run before objectsModifiedSinceLastSync, which sends the local last-sync date,
            // and before onPostExecute saves the cached date.
            lastSyncTimeManager.CacheLastSyncDateFromServer(context);

            // Fills the objMap field and sets hasAnythingChanged, which decide the branch below.
            objectsModifiedSinceLastSync();

            // objMap may still be null here when the modified-objects response was empty or
            // failed.
            GenericSynchronisation genericSync = new GenericSynchronisation(context, internalHandler, objMap, new Preferences().getBoolean(context, Config.Prefs.PRIMARY_DEVICE), false, 2000, vers);

            // Even when nothing changed, deleted objects are still fetched before the goodbye so
            // local removals happen on every run.
            if (!hasAnythingChanged) {
                nothingHasChanged();

                genericSync.getDeletedObjects();
                goodbye();
                synchronising = true;
                return null;
            }

            // The full generic sync runs only when something changed; clikSyncStatus then finishes
            // the run and sets synchronising.
            genericSync.run();
            clikSyncStatus();
            return null;
        } catch (Exception e) {
            // Any exception from the steps ends the flow here; flags already set by earlier steps
            // still decide what onPostExecute shows.
            synchronising = false;
        }

        return null;
    }

    /**
     * Uses the same response rules as the v1 flow, but clears synchronising rather than
     * synchronisingUI; with no stored password no call is made and no flag changes.
     */
    private void authenticateUser() {
        String authResponse = "";
        if (!"".equals(new Preferences().getString(context, "PASSWORD"))) {
            final LoginService service;
            service = new LoginService();
            service.setContext(context);
            authResponse = service.doCall(new Preferences().getString(context, "USERNAME"), new Preferences().getString(context, "PASSWORD"), "/authenticateUser");
        }
        if (authResponse.equals("\"\"")) {
            synchronising = false;
            authenticationFailure = true;
        } else if (authResponse.matches("error")) {
            synchronising = false;
            connectionError = true;
        }
    }

    /**
     * Announces the sync to the server; the response is ignored and a failure only clears
     * synchronising, so sync2 carries on.
     */
    private void hello() {
        String syncType = Config.Prefs.AUTO_OR_MANUAL_SYNC;
        if (syncType.matches("ManualSync")) {
            Config.Boolean.AUTO_SYNC_MODE = false;
        }
        syncType = syncType + " - Download";

        ArrayList<ContentValues> params = new ArrayList<>();
        ContentValues nvPairs;
        nvPairs = new ContentValues();
        nvPairs.put("Version", Util.getVersionCredentials(context));
        // Both keys go into one ContentValues, unlike the two entries the v1 hello sends.
        nvPairs.put("SyncType", syncType);
        params.add(nvPairs);

        try {
            String helloResponse = HttpWrapper.PostRequest(context, "/Hello", params);
        } catch (Exception e) {
            synchronising = false;
        }

        params.clear();
    }

    /**
     * Asks the v2 endpoint for per-type change counts and turns them into objMap; an exception
     * becomes an empty response, which leaves objMap as it was and hasAnythingChanged false.
     */
    private void objectsModifiedSinceLastSync() {
        ArrayList<ContentValues> params;
        ContentValues nvPairs;
        String objectsModifiedSinceLastSync;

        params = new ArrayList<>();
        nvPairs = new ContentValues();
        nvPairs.put("ContactID", String.valueOf(CurrentUser.getUserContactID(context)));
        nvPairs.put("LastSync", lastSyncTimeManager.GetLocalLastSyncDate(context));
        // Primary and FirstTime are sent as booleans, ContactID and LastSync as strings.
        nvPairs.put("Primary", new Preferences().getBoolean(context, Config.Prefs.PRIMARY_DEVICE));
        nvPairs.put("FirstTime", false);
        params.add(nvPairs);

        try {
            objectsModifiedSinceLastSync = HttpWrapper.PostRequest(context, "/v2ObjectsModifiedSinceLastSync", params);
        } catch (Exception e) {
            objectsModifiedSinceLastSync = "";
            synchronising = false;
        }

        // An exact "error" response marks a connection error but does not return; the parse below
        // then runs on that text.
        if (objectsModifiedSinceLastSync.matches("error")) {
            synchronising = false;
            connectionError = true;
        }

        final Type listType = new TypeToken<ArrayList<KeyValue>>() {
        }.getType();
        ArrayList<KeyValue> modifiedObjectCounts = new ArrayList<>();

        if (!Util.isNullOrEmpty(objectsModifiedSinceLastSync)) {
            modifiedObjectCounts = Util.getInitialisedGson().fromJson(objectsModifiedSinceLastSync, listType);
        }

        // The map is built only when the parse produced at least one entry, so an empty array
        // leaves objMap unchanged.
        if (!Util.isNullOrEmpty(modifiedObjectCounts)) {
            objMap = new HashMap<>();
            for (KeyValue s : modifiedObjectCounts) {
                if (s.Value > 0)
                    hasAnythingChanged = true;
                objMap.put(s.Key, s.Value);
            }
        }
    }

    /**
     * Sends the finish message with elapsedms as it stands; in sync2's nothing-changed path
     * clikSyncStatus has not run, so this is the field's value from earlier, zero for a new task.
     */
    private void goodbye()
    {
        ArrayList<ContentValues> params = new ArrayList<>();
        ContentValues nvPairs = new ContentValues();
        ContentValues nvPairs2 = new ContentValues();
        nvPairs.put("message", "Download Finished -  " + Util.getVersionCredentials(context));
        nvPairs2.put("ms", String.valueOf(elapsedms));
        params.add(nvPairs);
        params.add(nvPairs2);

        // A failed post sets connectionError and clears synchronisingUI, then returns without
        // further work.
        try { String goodbyeResponse = HttpWrapper.PostRequest(context, "/Goodbye", params); } catch (Exception e) { synchronisingUI = false; connectionError = true; return; }
        params.clear();
    }

    /**
     * Writes only a local log entry; nothing is sent to the server.
     */
    private void nothingHasChanged() {
        TLog log = new TLog();
        log.setLogType("Sync Finished");
        log.setTimeStamp(new Date().toString());
        log.setResult("Nothing changed - Sync goodbye called");
        log.createTBaseFields(context);
        TLog.getREDao(context).create(log);
    }

    /**
     * Finishes the v2 download: caches the server's last-sync date when the status says so, sends
     * the elapsed time to /Goodbye, writes the finish log and sets synchronising. Request failures
     * set connectionError but do not stop the later steps.
     */
    private void clikSyncStatus() {
        ArrayList<ContentValues> params = new ArrayList<>();
        ContentValues nvPairs = new ContentValues();
        String clikSyncStatusresponse = "";

        // The log is created up front but only filled and saved at the end.
        TLog log = new TLog();

        try {
            clikSyncStatusresponse = HttpWrapper.PostRequest(context, "/ClikSyncStatus", params);
        } catch (Exception e) {
            synchronising = false;
            connectionError = true;
        }

        // Parses the same flag-and-date format as the v1 flow; a response without a pipe, or whose
        // first part lacks "True", caches nothing.
        if (!Util.isNullOrEmpty(clikSyncStatusresponse) && !clikSyncStatusresponse.matches("")) {
            if (clikSyncStatusresponse.contains("|")) {
                int indexOfPipe = clikSyncStatusresponse.indexOf("|");
                String isSyncVar = clikSyncStatusresponse.substring(0, indexOfPipe);
                String lastSync = clikSyncStatusresponse.substring(indexOfPipe + 1, clikSyncStatusresponse.length());
                if (isSyncVar.contains("True")) {
                    String serverLastSync = lastSync.substring(indexOfPipe, lastSync.length());
                    serverLastSync = serverLastSync.replace("\\", "");
                    serverLastSync = serverLastSync.replace("|", "");
                    lastSyncTimeManager.CacheLastSyncDateFromClikSyncStatus(context, serverLastSync);
                    params.clear();

                    nvPairs.put("LogMessage", "CacheLastSyncDateFromClikSyncStatus");
                    params.add(nvPairs);
                    try {
                        String logToDebugResponse = HttpWrapper.PostRequest(context, "/LogToDebug", params);
                    } catch (Exception e) {

                    }
                    params.clear();
                }
            }
        }

        // Elapsed time runs from the startms set at the beginning of sync2.
        endms = Calendar.getInstance().getTimeInMillis();
        long timeInms = endms - startms;
        elapsedms = timeInms;

        params.clear();
        nvPairs.clear();
        // Unlike goodbye(), message and ms go in a single ContentValues entry.
        nvPairs.put("message", "Download Finished -  " + Util.getVersionCredentials(context));
        nvPairs.put("ms", String.valueOf(elapsedms));
        params.add(nvPairs);

        try {
            String goodbyeResponse = HttpWrapper.PostRequest(context, "/Goodbye", params);
        } catch (Exception e) {
            synchronising = false;
            connectionError = true;
        }

        log.setLogType("Sync Finished");
        log.setTimeStamp(new Date().toString());
        log.setResult("Sync goodbye called");
        log.createTBaseFields(context);
        TLog.getREDao(context).create(log);

        // Set whatever happened above; because onPostExecute checks synchronising before
        // connectionError, the run is reported as completed once this point is reached.
        synchronising = true;
    }

    /*Describes the connection type for the debug log*/
    private String getNetworkConnection() {
        // Anything that is not WIRELESS, including no connection, is reported as "NON WiFI".
        NetworkUtility net = new NetworkUtility(context);
        String connection = "";
        if (net.getConnectionType() == NetworkUtility.ConnectionType.WIRELESS)
        {
            connection = "Network Connection: WiFi";
        } else {
            connection = "Network Connection: NON WiFI";
        }
        return connection;
    }

    /**
     * Best-effort debug logging to the server; failures are only printed and never change the sync
     * flags.
     */
    private void sendDebugToSkynet(String message) {
            ArrayList<ContentValues> params = new ArrayList<>();
            ContentValues nvPairs;
            nvPairs = new ContentValues();
            nvPairs.put("LogMessage", message);
            params.add(nvPairs);

            try { String logToDebugResponse = HttpWrapper.PostRequest(context, "/LogToDebug", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    /**
     * Callback from ISyncResult: a failure clears both progress flags, while success changes
     * nothing and leaves the flow to set synchronising itself.
     */
    @Override
    public void SyncResult(boolean success)
    {
        if (!success)
        {
            synchronisingUI = false;
            synchronising = false;
        }
    }

    /**
     * Asks the server whether this device is primary; only an exact "true" or "false" answer
     * updates the stored PRIMARY_DEVICE preference, and any other answer or an exception leaves it
     * as it was.
     */
    private void primary()
    {
        ArrayList<ContentValues> params = new ArrayList<>();
        // The field is set to true whatever the server answers; only the stored preference
        // reflects the answer.
        primary_device = true;
        params.clear();

        String primResponse;
        try {
            primResponse = HttpWrapper.PostRequest(context, "/AmIPrimary", params);
            if (primResponse.equals("true"))
            {
                new Preferences().putBoolean(context, Config.Prefs.PRIMARY_DEVICE, true);
            }
            else if (primResponse.equals("false"))
            {
                new Preferences().putBoolean(context, Config.Prefs.PRIMARY_DEVICE, false);
            }

        } catch (Exception e) {
        }

    }

    /**
     * Runs no sync at all; with every flag left false, onPostExecute shows the generic failure
     * notification and, for scheduled syncs, counts it as a failure.
     */
    private Void switchSync()
    {
        if (iSyncUpgrade != null)
            iSyncUpgrade.syncUpgradeAvailable();

        return null;
    }

    /**
     * Asks /WhatVersionOfSync with no parameters; Success is false only when the request throws,
     * and Response holds whatever the request returned.
     */
    private SkynetResponse whatVersionOfSync() {
        ArrayList<ContentValues> params = new ArrayList<>();
        String response;
        SkynetResponse skyResponse = new SkynetResponse();
        try {
            response = HttpWrapper.PostRequest(context, "/WhatVersionOfSync", params);
            skyResponse.Response = response;
        } catch (Exception e) {
            skyResponse.Success = false;
        }
        return skyResponse;
    }

    /**
     * Non-static inner class: it reads the outer task's context through its constructor and clears
     * the outer engineerPlanningOK flag directly. context, finishHandler, stopRequested,
     * objectsMap and gson come from SynchronisationBase.
     */
    public class JobSynchronisationInternal extends SynchronisationBase implements Runnable {
        public final String TAG = "JobSynchronisation";

        public JobSynchronisationInternal(Context context, Handler finishHandler, HashMap<String, Integer> objectsMap) {
            this.context = context;
            // A null handler is replaced by a Handler bound to the constructing thread's looper.
            this.finishHandler = (finishHandler != null) ? finishHandler : new Handler();
            this.stopRequested = false;
            this.objectsMap = objectsMap;
        }

        /**
         * Downloads engineer plannings, saves each by ServerID, and returns the foreign IDs of
         * those linked to the "[Job]" table. It returns null when stopped, when the request
         * throws, or when the response is "error", empty, "[]", ["ERROR"] or decodes to nothing;
         * only "error" and empty also clear engineerPlanningOK.
         */
        public String[] getIDsFromEngineerPlannings()
        {
            if (isStopRequested())
            {
                // -1 is sent to the finish handler whenever a stop request is seen, here and in
                // the job and item loops.
                finishHandler.sendEmptyMessage(-1);
                return null;
            }

            ArrayList<ContentValues> postValues = new ArrayList<ContentValues>();
            ContentValues epList = new ContentValues();
            epList.put("Object", TEngineerPlanning.CLIK_OBJECT_NAME);

            // The LastSync filter is added only when getClikVersion has enabled dated planning and
            // the FIRST_TIME_SYNC_AFTER_UPDATE_11869 preference is already set; that preference is
            // written at the end of run, so the first run without it fetches plannings without a
            // date.
            if ((Config.Boolean.INCLUDE_DATE_ENGINEER_PLANNING) && (new Preferences().getBoolean(context, Config.Prefs.FIRST_TIME_SYNC_AFTER_UPDATE_11869))) {
                LastSyncTimeManager syncTimeManager = new LastSyncTimeManager();
                epList.put("LastSync", syncTimeManager.GetLocalLastSyncDate(context));
            }
            postValues.add(epList);

            String JSON = "";
            TLog log;
            // The local log row is written only when the request returns without throwing.
            try {
                log = new TLog();
                log.setLogType("getIDsFromEngineerPlannings");
                log.setTimeStamp(new Date().toString());

                JSON = HttpWrapper.PostRequest(context, "/getEngineerPlanning", postValues);

                log.createTBaseFields(context);
                TLog.getREDao(context).create(log);


            } catch (Exception ex) {
                String message = "Engineer Planning(1): " + ex.toString();
                sendDebugToSkynet(message);
                ex.printStackTrace();
                return null;
            }

            if (JSON.equals("error")) {
                String message = "Engineer Planning(2): Issue, received this: error";
                sendDebugToSkynet(message);
                JobSyncAsyncTask.this.engineerPlanningOK = false;
                return null;
            }


            if (Util.isNullOrEmpty(JSON))
            {
                JobSyncAsyncTask.this.engineerPlanningOK = false;
                return null;
            }

            // After the empty check above, only "[]" can match here.
            if (Util.isNullOrEmpty(JSON) || (JSON.equals("[]")))
            {
                String message = "Engineer Planning(4): Issue, received this: " + JSON;
                sendDebugToSkynet(message);
                return null;
            } else {
                if (JSON.equals("[\"ERROR\"]"))
                {
                    String message = "Engineer Planning(5): Issue, received this: " + JSON;
                    sendDebugToSkynet(message);
                    return null;
                }
            }

            //Deserialise what we got and process
            String[] planningArray = gson.fromJson(JSON, String[].class);

            // A body such as "null" makes Gson return null, which is treated the same as an empty
            // array.
            if (Util.isNullOrEmpty(planningArray)) {
                String message = "Engineer Planning(6): Not de-json-ised";
                sendDebugToSkynet(message);
                return null;
            }

            {
                String message = "Engineer Planning(7): Received ok";
                sendDebugToSkynet(message);
            }

            // The list size goes to the error log stream so it shows at that level.
            Log.e(TAG, "ENGINEER PLANNING LIST SIZE IS: " + planningArray.length);

            RuntimeExceptionDao<TEngineerPlanning, Integer> epDao = TEngineerPlanning.getREDao(context);

            String decJSON;
            TEngineerPlanning engineerPlanning;

            ArrayList<String> jobIDs = new ArrayList<String>();

            // Each entry is Base64-encoded JSON for one planning; entries that fail to decode are
            // skipped without being counted or logged.
            for (String encJSON : planningArray) {
                try
                {
                    decJSON = new String(Base64.decode(encJSON, Base64.DEFAULT));
                } catch (Exception ex)
                {
                    continue;
                }

                engineerPlanning = gson.fromJson(decJSON, TEngineerPlanning.class);
                // Every saved planning is stamped with this device's CLIENT_DB_GUID preference.
                engineerPlanning.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                // Upsert by ServerID: with no local row the planning is created; otherwise it
                // takes the local ID of the first match and updates it, so if ServerID 42 is
                // stored under local ID 7 the incoming planning is saved as row 7.
                List<TEngineerPlanning> epFromDB = epDao.queryForEq("ServerID", engineerPlanning.getServerID());

                if ((epFromDB == null) || (epFromDB.size() == 0))
                {
                    epDao.create(engineerPlanning);
                } else if (epFromDB.size() != 0) {
                    engineerPlanning.setID(epFromDB.get(0).getID());
                    epDao.update(engineerPlanning);
                }

                // Only plannings whose foreign table is "[Job]", in any letter case, contribute a
                // job ID to the result.
                if (engineerPlanning.getForeignTable().equalsIgnoreCase("[Job]")) {
                    jobIDs.add(String.valueOf(engineerPlanning.getForeignID()));
                }
            }
            sendDebugToSkynet("Saved Engineer Planning. Received: " + String.valueOf(planningArray.length));
            // An array of plannings with no job links returns an empty array rather than null, so
            // run continues with no jobs to fetch.
            return jobIDs.toArray(new String[0]);
        }


        /**
         * The order matters: deleted jobs are removed and recorded first so getJobsByID can skip
         * them, and getClikVersion sets the flag that getIDsFromEngineerPlannings and getJobsByID
         * read. A null planning result returns early, which skips job items and leaves the
         * FIRST_TIME_SYNC_AFTER_UPDATE_11869 preference unset.
         */
        @Override
        public void run() {
            getDeletedJobs();
            getClikVersion();
            String[] epRefs = getIDsFromEngineerPlannings();
            if (epRefs == null) {
                sendDebugToSkynet("Engineer Planning to Job: JobIDs are null");
                return;
            }


            ArrayList<String> jobGuids = getJobsByID(epRefs);
            syncJobItems(jobGuids);

            // AUTO_SYNC_MODE is cleared by the v1 flow for manual syncs, so message 1 is sent only
            // for other sync types.
            if (Config.Boolean.AUTO_SYNC_MODE)
            {
                finishHandler.sendEmptyMessage(1);
            }

            // Written only after a full run, and it switches on the LastSync filters in the next
            // run.
            new Preferences().putBoolean(context, Config.Prefs.FIRST_TIME_SYNC_AFTER_UPDATE_11869, true);

        }

        /**
         * Requests the given jobs in batches from /exportObjectByID, decodes each Base64 JSON job,
         * skips completed jobs recorded as deleted, and saves the rest in chunks. It returns the
         * SyncGUIDs of every decoded job, skipped ones included, and throws RuntimeException when
         * a save fails.
         */
        public ArrayList<String> getJobsByID(String[] JobIDs) {
            // The deleted-job list is loaded once before the loop, so it reflects what
            // getDeletedJobs recorded at the start of run.
            ArrayList<TDeletedJobs> deletedJobs = TDeletedJobs.getList(context, TDeletedJobs.class);
            ArrayList<Integer> jobNumbers = new ArrayList<>();
            ArrayList<ContentValues> postValues = new ArrayList<>();
            ContentValues jIDs;
            // Util.createPipeSepGenericArray builds the request strings from the IDs, with 50 as
            // its size argument; each string is one request.
            String[] SplitArray = Util.createPipeSepGenericArray(JobIDs, 50);
            ArrayList<String> jobGuids = new ArrayList<String>();
            // Running total of saved jobs across all batches, written to the
            // NUMBER_OF_JOBS_DOWNLOADED preference after each successful save.
            int savedJobs = 0;
            sendDebugToSkynet("Jobs: Asking for jobs");
            //Ask for the IDs, returning the encjsons
            for (String jobID : SplitArray) {
                if (isStopRequested()) {
                    finishHandler.sendEmptyMessage(-1);
                    return new ArrayList<>();
                }

                postValues.clear();
                jIDs = new ContentValues();
                jIDs.put("Object", TJob.CLIK_OBJECT_NAME);
                jIDs.put("ID", jobID);

                // This is the opposite INCLUDE_DATE_ENGINEER_PLANNING test from the planning
                // request, so once the preference is set the last-sync date filter is applied at
                // exactly one of the two stages. A local date of "none" also asks only for
                // incomplete jobs.
                if ((!Config.Boolean.INCLUDE_DATE_ENGINEER_PLANNING) && (new Preferences().getBoolean(context, Config.Prefs.FIRST_TIME_SYNC_AFTER_UPDATE_11869))) {
                    LastSyncTimeManager syncTimeManager = new LastSyncTimeManager();
                    String lastSyncDate = syncTimeManager.GetLocalLastSyncDate(context);
                    jIDs.put("LastSync", lastSyncDate);
                    if (lastSyncDate.matches("none")) {
                        jIDs.put("IncompleteJobsOnly", "true");
                    }
                }

                postValues.add(jIDs);
                String JSON = "";

                try {
                    TLog log = new TLog();
                    log.setLogType("getJobsByID");
                    log.setTimeStamp(new Date().toString());

                    JSON = HttpWrapper.PostRequest(context, "/exportObjectByID", postValues);
                    log.createTBaseFields(context);
                    TLog.getREDao(context).create(log);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                if (JSON.equals("error")) {
                    String message = "Jobs: " + "error";
                    sendDebugToSkynet(message);
                    continue;
                }

                if (Util.isNullOrEmpty(JSON)) {
                    String message = "Jobs: " + "response is empty or null";
                    sendDebugToSkynet(message);
                    continue;
                }

                // After the empty check above, only "[]" can match here.
                if (Util.isNullOrEmpty(JSON) || JSON.equals("[]")) {
                    String message = "Jobs: response is: " + JSON;
                    sendDebugToSkynet(message);
                    continue;
                }

                //Deserialise what we got and process
                String[] decArray = gson.fromJson(JSON, String[].class);

                if (Util.isNullOrEmpty(decArray)) {
                    continue;
                }

                String message = "Jobs: Received " + String.valueOf(decArray.length);
                sendDebugToSkynet(message);

                Log.e(TAG, "JOB LIST SIZE IS: " + decArray.length);


                TJob job;
                ArrayList<TJob> toSave = new ArrayList<>();
                int count = 0;

                // count includes entries that fail to decode, but the continue skips the save
                // check for them; if the final entry fails, the jobs still held are saved by the
                // block after the loop.
                for (String encJSON : decArray) {
                    String decJSON = "";
                    try {
                        decJSON = new String(Base64.decode(encJSON, Base64.DEFAULT));
                        job = gson.fromJson(decJSON, TJob.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG, "CRASHED WITH JSON: " + decJSON);
                        count++;
                        continue;
                    }

                    job.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));
                    // The GUID is collected before the deleted-job check, so items for jobs
                    // skipped below are still requested by syncJobItems.
                    jobGuids.add(job.getSyncGUID());

                    // Collects distinct job numbers across all batches for the count comparison
                    // after each batch.
                    if (!jobNumbers.contains(job.getJobNumber())) {
                        jobNumbers.add(job.getJobNumber());
                    }

                    //if the job is Complete AND it is in our deleted list, do NOT save it down EVER!
                    boolean ignoreUs = false;
                    // Checks the decoded JSON text for exactly Complete":true with no space, not a
                    // parsed field.
                    if (decJSON.contains("Complete\":true")) {
                        //The job is finished, check to see if it's in our deleted list, if it is, ignore it
                        for (TDeletedJobs delJob : deletedJobs) {
                            // String.matches uses the stored deleted GUID as a regular expression;
                            // any match marks the job to be skipped.
                            if (job.getSyncGUID().matches(delJob.getDeletedJobsGuid()))
                                ignoreUs = true;
                        }
                        if (!ignoreUs) {
                            TJob j = null;
                            try {
                                // A NullPointerException from the lookup is swallowed and treated
                                // as no local copy.
                                j = TJob.getJobByServerID(context, job.getServerID(), false);
                            } catch (NullPointerException ex) {

                            }

                            if (j != null) {
                                // An archived state is kept if either the server's JSON or the
                                // existing local copy says archived.
                                if (decJSON.contains("Archived\":true") || j.isArchived()) {
                                    job.setArchived(true);
                                }
                            }
                        }
                    }

                    // Every decoded job gets one log row, either "Job Download" or "Job Not
                    // Download".
                    TLog log = new TLog();


                    if (!ignoreUs) {
                        log.setLogType("Job Download");
                        log.setServerID(job.getServerID());
                        log.setLogID(job.getJobNumber());
                        log.setServerID(job.getServerID());
                        log.setTimeStamp(new Date().toString());
                        log.setResult("Downloaded - No Error");
                        log.createTBaseFields(context);
                        TLog.getREDao(context).create(log);
                        toSave.add(job);
                    } else {
                        log.setLogType("Job Not Download");
                        log.setServerID(job.getServerID());
                        log.setLogID(job.getJobNumber());
                        log.setServerID(job.getServerID());
                        log.setTimeStamp(new Date().toString());
                        log.setResult("Downloaded - DID NOT SAVE");
                        log.createTBaseFields(context);
                        TLog.getREDao(context).create(log);
                    }

                    count++;
                    // Saves when 500 jobs are held or the last entry has been handled; for 1200
                    // jobs in one response the saves happen at 500, 1000 and then 200 at count
                    // 1200.
                    if (toSave.size() == 500 || count == decArray.length) {
                        //If the toSave array is full, save them down
                        SaveFactory factory = SaveFactory.getFactory();
                        // A failed save marks this job's log row as failed and throws, which
                        // oldSync catches to end the run.
                        if (!factory.save(context, toSave.toArray(new TJob[]{}))) {
                            log.setResult("Download Failed - Error");
                            TLog.getREDao(context).update(log);
                            throw new RuntimeException("JOB DID NOT SAVE!");
                        } else {
                            // Each successful save stores the running total of jobs saved in this
                            // run. For 1200 jobs the value left is 1200.
                            savedJobs += toSave.size();
                            new Preferences().putString(context, Config.Prefs.NUMBER_OF_JOBS_DOWNLOADED, String.valueOf(savedJobs));
                        }
                        toSave.clear();
                    }
                }

                // Saves jobs left over when the last entries failed to decode and the in-loop
                // trigger never fired.
                if (!toSave.isEmpty()) {
                    if (!SaveFactory.getFactory().save(context, toSave.toArray(new TJob[]{}))) {
                        throw new RuntimeException("JOB DID NOT SAVE!");
                    }
                    savedJobs += toSave.size();
                    new Preferences().putString(context, Config.Prefs.NUMBER_OF_JOBS_DOWNLOADED, String.valueOf(savedJobs));
                    toSave.clear();
                }

                long countjobs = 0;
                try {
                    // An SQLException leaves the count at 0.
                    countjobs = TJob.getCount(context);
                    Log.e("Count", "I've found..." + countjobs);
                } catch (SQLException ex) {
                }

                // JOB_SYNC_SUCCESS is set when the distinct job numbers received so far equal the
                // local job count; it is never set back to false here.
                if (jobNumbers.size() == countjobs) {
                    Config.Boolean.JOB_SYNC_SUCCESS = true;
                }
            }
            // No batches at all, for example an empty ID list, also counts as success.
            if (SplitArray.length == 0) {
                Config.Boolean.JOB_SYNC_SUCCESS = true;
            }
            return jobGuids;
        }

        /**
         * Requests job items for the given job GUIDs in batches from /getJobItems, replaces any
         * local item with the same SyncGUID, and saves in chunks of 500; a failed save throws
         * RuntimeException.
         */
        public void syncJobItems(ArrayList<String> jobGuids)  {
            ArrayList<ContentValues> postValues = new ArrayList<ContentValues>();

            // The batch size comes from Util.getSyncBatchSize rather than the fixed 50 used for
            // jobs.
            String[] SplitArray = Util.createPipeSepGenericArray(jobGuids.toArray(new String[0]), Util.getSyncBatchSize(context));
            // One ContentValues is reused for every batch; the put calls overwrite the same two
            // keys each time.
            ContentValues jIDs = new ContentValues();
            List<TJobItem> existingItems;

            for (String batch : SplitArray) {
                if (isStopRequested()) {
                    finishHandler.sendEmptyMessage(-1);
                    return;
                }

                postValues.clear();
                jIDs.put("Object", TJobItem.CLIK_OBJECT_NAME);
                jIDs.put("SyncGUID", batch);

                postValues.add(jIDs);
                String JSON = "";
                try {
                    TLog log = new TLog();
                    log.setLogType("syncJobItems");
                    log.setTimeStamp(new Date().toString());

                    JSON = HttpWrapper.PostRequest(context, "/getJobItems", postValues);
                    log.createTBaseFields(context);
                    TLog.getREDao(context).create(log);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // Failed, empty or "[]" responses skip the batch without any debug message.
                if (JSON.equals("error") || Util.isNullOrEmpty(JSON) || Util.isNullOrEmpty(JSON) || JSON.equals("[]")) {
                    continue;
                }

                //Deserialise what we got and process
                String[] decArray = gson.fromJson(JSON, String[].class);

                if (Util.isNullOrEmpty(decArray)) {
                    continue;
                }


                Log.e(TAG, "JOBITEM LIST SIZE IS: " + decArray.length);


                String decJSON;
                TJobItem jobItem;
                List<TJobItem> toSave = new ArrayList<>();
                int count = 0;

                for (String encJSON : decArray) {
                    try {
                        // Entries that fail to decode still count, so the count-based save trigger
                        // stays in step with the array length.
                        decJSON = new String(Base64.decode(encJSON, Base64.DEFAULT));
                    } catch (Exception ex) {
                        count++;
                        continue;
                    }

                    jobItem = gson.fromJson(decJSON, TJobItem.class);
                    jobItem.setOriginatorDBGUID(new Preferences().getString(context, "CLIENT_DB_GUID"));

                    RuntimeExceptionDao<TJobItem, Integer> jiDao = TJobItem.getREDao(context);

                    // The first local item with the same SyncGUID is deleted so saving the new
                    // copy replaces it; a second local match would be left in place.
                    existingItems = jiDao.queryForEq("SyncGUID", jobItem.getSyncGUID());

                    if ((existingItems != null) && (existingItems.size() > 0)) {
                        //Delete the existing item
                        TJobItem existingItem = existingItems.get(0);
                        jiDao.delete(existingItem);
                    }

                    toSave.add(jobItem);

                    count++;

                    // For 1200 items the saves happen at 500, 1000 and then 200; the size test is
                    // checked after clear(), so each chunk holds at most 500.
                    if (toSave.size() == 500 || count == decArray.length) {
                        //If the toSave array is full, save them down
                        try {
                            SaveFactory factory = SaveFactory.getFactory();
                            if (!factory.save(context, toSave.toArray(new TJobItem[]{}))) {
                                throw new Exception();
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "JOBITEM DID NOT SAVE SUCCESSFULLY!");
                            throw new RuntimeException("JOB DID NOT SAVE!");
                        }
                        toSave.clear();
                    }
                }
                // Saves items left over when the final entries failed to decode.
                if (!toSave.isEmpty() && !SaveFactory.getFactory().save(context, toSave.toArray(new TJobItem[]{}))) {
                    Log.e(TAG, "JOBITEM DID NOT SAVE SUCCESSFULLY!");
                    throw new RuntimeException("JOB DID NOT SAVE!");
                }
            }
        }

        /**
         * Asks /getRemovedObjects for the jobs removed for this contact and deletes each one
         * locally; a request failure leaves the body empty and nothing is deleted.
         */
        private void getDeletedJobs() {
            String JSON = "";
            ArrayList<ContentValues> postVals = new ArrayList<ContentValues>();
            ContentValues cv = new ContentValues();
            TLog log;
            cv.put("Object", TJob.CLIK_OBJECT_NAME);
            cv.put("ContactID", String.valueOf(CurrentUser.getUserContactID(context)));
            postVals.add(cv);
            try {
                log = new TLog();
                log.setLogType("getDeletedJobs");
                log.setTimeStamp(new Date().toString());
                JSON = HttpWrapper.PostRequest(context, "/getRemovedObjects", postVals);
                log.createTBaseFields(context);
                TLog.getREDao(context).create(log);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (Util.isNullOrEmpty(JSON))
                return;

            if (!JSON.equals("[]")) {
                // The body is a JSON array of ID strings; each is converted with Integer.valueOf,
                // so a non-numeric entry throws NumberFormatException out of run.
                String[] removedObjects = gson.fromJson(JSON, String[].class);
                for (String remove : removedObjects) {
                    deleteJob(Integer.valueOf(remove), context);
                }
            }
        }

        /**
         * Only acts when a local job has this ServerID. It first records the job's SyncGUID in
         * TDeletedJobs so getJobsByID will skip a completed copy of it later, then gathers the
         * rows linked to the job and deletes them before deleting the job.
         */
        private void deleteJob(int id, Context context)
        {
            TEngineerPlanning engineerPlanning = TEngineerPlanning.getEngineerPlanningByForeignID(context, id);
            TJob job = TJob.getJobByServerID(context, id, false);
            if (job != null) {
                RuntimeExceptionDao<TDeletedJobs, Integer> deletedJobsRuntimeExceptionDao = DatabaseSingleton.getHelper(context).getGenericREDao(TDeletedJobs.class);
                TDeletedJobs delJob = new TDeletedJobs();
                delJob.setDeletedJobsGuid(job.getSyncGUID());
                delJob.createTBaseFields(context);
                // createOrUpdate lets the same job be recorded again without failing.
                deletedJobsRuntimeExceptionDao.createOrUpdate(delJob);
                ArrayList<TNote> notes = TNote.getList(context, job.getServerID(), "[Job]");
                List<TEquipmentLink> equipmentLinks = TEquipmentLink.getList(context, job);
                ArrayList<TSignatureInstance> signatureInstances = TSignatureInstance.getList(context, job.getServerID());
                ArrayList<TSignature> signatures = TSignature.getList(context, job.getServerID());

                long docCount = 0;
                ArrayList<TDocument> documentList = null;
                try {
                    docCount = TDocument.getCountForJob(context, job.getJobNumber());
                    documentList = TDocument.getList(context, job.getJobNumber());
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                ArrayList<TNote> workToBeDone = job.WorkToBeDone;
                ArrayList<TNote> actualWorkDone = job.ActualWorkDone;

                ArrayList<TClassificationLink> classificationLink = TClassificationLink.getList(context, job.getServerID(), Enums.eClassificationTableName.JobSheet);
                ArrayList<TJobItem> jobItems = new ArrayList<>();
                // Items are collected for every item type so none of the job's items are left
                // behind.
                for (Enums.eItemType itemType : Enums.eItemType.values()) {
                    jobItems.addAll(TJobItem.getList(context, job, itemType));
                }

                ArrayList<TActionList> actionLists = TActionList.getActionListForJob(context, job.getServerID());
                ArrayList<TActionListItemLink> itemLinks = new ArrayList<>();
                for (TActionList aList : actionLists) {
                    itemLinks.addAll(TActionListItemLink.getList(context, aList));
                }
                ArrayList<Integer> actionListItemids = new ArrayList<>();
                for (TActionListItemLink i : itemLinks) {
                    actionListItemids.add(i.getActionListItemID());
                }
                ArrayList<TActionListItem> actionListItems = TActionListItem.getListByID(context, actionListItemids);
                // All logs are loaded and then filtered by ServerID in the loop below.
                ArrayList<TLog> logs = TLog.getList(context, TLog.class);
                RuntimeExceptionDao<TJob, Integer> jobDao = DatabaseSingleton.getHelper(context).getGenericREDao(TJob.class);
                RuntimeExceptionDao<TEngineerPlanning, Integer> epDao = DatabaseSingleton.getHelper(context).getGenericREDao(TEngineerPlanning.class);
                RuntimeExceptionDao<TNote, Integer> noteDao = DatabaseSingleton.getHelper(context).getGenericREDao(TNote.class);
                RuntimeExceptionDao<TEquipment, Integer> equipDao = DatabaseSingleton.getHelper(context).getGenericREDao(TEquipment.class);
                RuntimeExceptionDao<TEquipmentLink, Integer> equipLinkDao = DatabaseSingleton.getHelper(context).getGenericREDao(TEquipmentLink.class);
                RuntimeExceptionDao<TClassificationLink, Integer> classLinkDao = DatabaseSingleton.getHelper(context).getGenericREDao(TClassificationLink.class);
                RuntimeExceptionDao<TJobItem, Integer> jiDao = DatabaseSingleton.getHelper(context).getGenericREDao(TJobItem.class);
                RuntimeExceptionDao<TSignatureInstance, Integer> sigInstanceDao = DatabaseSingleton.getHelper(context).getGenericREDao(TSignatureInstance.class);
                RuntimeExceptionDao<TDocument, Integer> docDao = DatabaseSingleton.getHelper(context).getGenericREDao(TDocument.class);
                RuntimeExceptionDao<TSignature, Integer> sigDao = DatabaseSingleton.getHelper(context).getGenericREDao(TSignature.class);
                RuntimeExceptionDao<TActionList, Integer> actionListDao = DatabaseSingleton.getHelper(context).getGenericREDao(TActionList.class);
                RuntimeExceptionDao<TActionListItemLink, Integer> actionListItemLinkDao = DatabaseSingleton.getHelper(context).getGenericREDao(TActionListItemLink.class);
                RuntimeExceptionDao<TActionListItem, Integer> actionListItemDao = DatabaseSingleton.getHelper(context).getGenericREDao(TActionListItem.class);
                RuntimeExceptionDao<TLog, Integer> logDao = DatabaseSingleton.getHelper(context).getGenericREDao(TLog.class);

                // Linked rows are deleted before the job row itself.
                epDao.delete(engineerPlanning);
                for (TNote n : notes) {
                    noteDao.delete(n);
                }
                noteDao.delete(workToBeDone);
                noteDao.delete(actualWorkDone);
                for (TSignatureInstance s : signatureInstances) {
                    sigInstanceDao.delete(s);
                }
                for (TSignature s : signatures) {
                    sigDao.delete(s);
                }
                for (TEquipmentLink e : equipmentLinks) {
                    equipLinkDao.delete(e);
                }
                for (TClassificationLink c : classificationLink) {
                    classLinkDao.delete(c);
                }
                for (TJobItem t : jobItems) {
                    jiDao.delete(t);
                }
                for (int i = 0; i < docCount; i++) {
                    docDao.delete(documentList);
                }

                // Action list items go before their links, and the links before the action lists.
                for (TActionListItem i : actionListItems) {
                    actionListItemDao.delete(i);
                }
                for (TActionListItemLink i : itemLinks) {
                    actionListItemLinkDao.delete(i);
                }
                for (TActionList a : actionLists) {
                    actionListDao.delete(a);
                }
                for (TLog l : logs) {
                    if (l.getServerID() == job.getServerID())
                        logDao.delete(l);
                }
                jobDao.delete(job);
                epDao.delete(engineerPlanning);
            }
        }

        /**
         * Same best-effort debug post as the outer method, but using this object's own context.
         */
        private void sendDebugToSkynet(String message) {
            ArrayList<ContentValues> params = new ArrayList<ContentValues>();
            ContentValues nvPairs;
            nvPairs = new ContentValues();

            nvPairs.put("LogMessage", message);
            params.add(nvPairs);

            try {
                String logToDebugResponse = HttpWrapper.PostRequest(context, "/LogToDebug", params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Posts a message with a fixed Linenumber value to /logToDebug2; failures are only
         * printed.
         */
        private void sendEPIssueToSkynet(String message) {
            ArrayList<ContentValues> params = new ArrayList<>();
            ContentValues message1;
            message1 = new ContentValues();

            message1.put("Message", message);
            message1.put("Linenumber", String.valueOf(123));
            params.add(message1);

            String logToDebugResponse = "";
            try {
                logToDebugResponse = HttpWrapper.PostRequest(context, "/logToDebug2", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Asks /configuration for the EPUpdate option; a quoted "true" answer turns
         * INCLUDE_DATE_ENGINEER_PLANNING on, and nothing here ever turns it off.
         */
        private void getClikVersion() {
            ArrayList<ContentValues> params = new ArrayList<>();
            ContentValues option;
            option = new ContentValues();
            String JSON = "";

            option.put("option", "EPUpdate");
            params.add(option);
            try {
                JSON = HttpWrapper.PostRequest(context, "/configuration", params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The response is a quoted value; strip the quotes before comparing
            if (!JSON.matches("error") && JSON.length() >= 2) {
                // A response of "\"true\"" becomes true; a failed request leaves an empty string,
                // which fails the length check and changes nothing.
                JSON = JSON.substring(1, JSON.length() - 1);

                if (JSON.equals("true"))
                    Config.Boolean.INCLUDE_DATE_ENGINEER_PLANNING = true;
            }
            params.clear();
        }

        /**
         * Returns the active network info, which may be null when no network is connected.
         */
        private NetworkInfo getNetworkInfo() {
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            return netInfo;
        }

        /**
         * Describes WiFi or the mobile network type, for example LTE gives "Network Connection:
         * 4G"; any network type not listed gives "Network Connection: " with an empty name.
         */
        private String getNetworkConnection() {
            String connectionType = "";

            if (new NetworkUtility(context).getConnectionType() == NetworkUtility.ConnectionType.WIRELESS) {
                connectionType = "Network Connection: WiFi";
            } else {
                TelephonyManager teleMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int network = teleMan.getNetworkType();
                String type = "";
                switch (network) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        type = "CDMA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        type = "EDGE";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        type = "EVDO rev. 0";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        type = "EVDO rev. A";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        type = "EVDO rev. B";
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = "GPRS";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        type = "HSDPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        type = "HSPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        type = "HSUPA";
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        type = "iDen";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        type = "3G";
                        break;
                    case (TelephonyManager.NETWORK_TYPE_EHRPD):
                        type = "eHRPD";
                        break;
                    case (TelephonyManager.NETWORK_TYPE_HSPAP):
                        type = "HSPA+";
                        break;
                    case (TelephonyManager.NETWORK_TYPE_LTE):
                        type = "4G";
                        break;
                    case (TelephonyManager.NETWORK_TYPE_UNKNOWN):
                        type = "Unknown";
                        break;
                    case (TelephonyManager.NETWORK_TYPE_1xRTT):
                        type = "1xRTT";
                        break;
                    default:
                        type = "";

                }
                connectionType = "Network Connection: " + type;

            }
            return connectionType;
        }
    }
}
