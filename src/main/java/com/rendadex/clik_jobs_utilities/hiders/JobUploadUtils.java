package com.rendadex.clik_jobs_utilities.hiders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rendadex.clik_jobs_utilities.JobUploadAsyncTask;
import com.rendadex.clikmobile.JobDetailActivity;
import com.rendadex.clikmobile.R;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.models.TJob;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.util.Config;
import com.zalvodex.util.Enums;
import com.zalvodex.util.NetworkUtility;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Validation;

/**
 * Entry point for uploading a job from the UI, with all pre-upload checks and the progress dialog.
 */
public class JobUploadUtils {

    /**
     * A null job does nothing. Checks run in order: validation, demo mode, login, connectivity;
     * the first that fails stops the upload with a dialog or toast.
     */
    public static void uploadJob(final FragmentActivity activity,final TJob job,final Handler.Callback uploadCompleteCallBack){
        if(job!=null) {
            Boolean canUpload = true;
            TUserSetting triggerTypeSetting = TUserSetting.getValidationCheckSetting(activity);
            if (triggerTypeSetting != null) {
                // Validation runs only when the setting is "2" or "3"; any other value, or no
                // setting, allows the upload.
                if (triggerTypeSetting.getValue().equals("2") || triggerTypeSetting.getValue().equals("3")) {
                    canUpload = new Validation().optionValidate(Enums.eValidationObject.TJob, "JobCompletion", activity, job.getServerID());
                }
            }
//            Test to make sure user is allowed to upload all the items in the job.
            if (!canUpload) {
                String errorMessage = null;

                // The message text is read from preferences, where validation is expected to leave
                // it.
                errorMessage = new Preferences().getString(activity, Config.Prefs.VALIDATION_ERROR);


                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(errorMessage);
                builder.setTitle("Cannot upload job");
                // Both buttons only close the dialog; nothing is uploaded.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        return;
                    }
                });
                builder.setCancelable(true);

                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            }else {
                //            Test to make sure demo mode is off
                if (new Preferences().getBoolean(activity, "DEMO_MODE", true)) {
                    Toaster.makeToast(activity, "Job upload is disabled in demo mode!");

                    //            Test to make sure user is logged in
                } else if (!CurrentUser.checkLoggedIn(activity)) {
                    Toaster.makeToast(activity, "You must be logged in to do that.");

                    //            Test to make sure the device is connected to the internet
                } else if (!(new NetworkUtility(activity)).connectedToInternet())
                    Toaster.makeToast(activity, "You must be connected to the Internet to do that.");

                    //            Open a dialog that will be used to update the user about upload progress.
                else {
//             Holder for the upload task so it can be set from within the dialog callbacks.
                    final JobUploadAsyncTask[] jobUploadAsyncTask = new JobUploadAsyncTask[1];

                    //Inflate the dialog with a custom view
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.uploadingJobDialogTheme);
                    LayoutInflater inflater = activity.getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.layout_loading_dialog, null);

//             Change the header text of the dialog to a message that describes the job that is being uploaded.
                    final TextView headerText = dialogView.findViewById(R.id.progressText);
                    headerText.setText("Uploading Job: " + job.getJobNumber());

//             Change the footer text of the dialog to a message that describes the task that is being completed
//             each time the dialog is updated with new message.
                    final TextView subText = dialogView.findViewById(R.id.progressSubText);
                    subText.setText("");

//             Add the text to a button that when clicked will dismiss
//             the dialog but will continue the upload process in the background
                    builder.setCancelable(false);
                    builder.setPositiveButton("Continue in background", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.setView(dialogView);

//             When the dialog is dismissed, leave the job detail activity.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (activity instanceof JobDetailActivity) {
                                activity.onBackPressed();
                            }
                        }
                    });

//          Callbacks that close the dialog on completion and update it on progress.
                    final AlertDialog uploadingJobDialog = builder.create();

                    final Handler.Callback completeCallback = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            // Dismissing also fires the dismiss listener above. If anything
                            // throws, false is returned and uploadCompleteCallBack may be skipped.
                            try {
                                if (uploadingJobDialog != null)
                                    if (uploadingJobDialog.isShowing())
                                        uploadingJobDialog.dismiss();


                                if (uploadCompleteCallBack != null)
                                    uploadCompleteCallBack.handleMessage(msg);

                            } catch (Exception e) {
                                return false;
                            }
                            return true;
                        }
                    };
                    // Reads the bundle keys MESSAGE and SUB_MESSAGE; missing or empty values keep
                    // the current text. Updates are dropped once the dialog is hidden.
                    final Handler.Callback progressChangedCallback = new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            try {
                                if (uploadingJobDialog != null)
                                    if (uploadingJobDialog.isShowing()) {
                                        if (msg.getData() != null) {
                                            String message = msg.getData().getString("MESSAGE");
                                            if (message != null && !message.isEmpty())
                                                headerText.setText(message);
                                            String subMessage = msg.getData().getString("SUB_MESSAGE");
                                            if (subMessage != null && !subMessage.isEmpty())
                                                subText.setText(subMessage);
                                        }
                                    }
                            } catch (Exception e) {
                                return false;
                            }
                            return true;
                        }
                    };

//             If the job is not yet complete, upload without checking user settings for delete preference.
                    if (!job.isComplete()) {
                        doUpload(activity, job, jobUploadAsyncTask, uploadingJobDialog, false, completeCallback, progressChangedCallback);

//             If the job is complete then check user settings in regards to delete preference to determine
//             if the user should be prompted or not if they want to delete the job. Either way the job will be
//             uploaded using the doUpload method here.
                    } else {
                        // Any value other than "YES" or "NO", including the default "PROMPT", asks
                        // the user.
                        String deletePreference = new Preferences().getString(activity, "complete_upload_delete_pref", "PROMPT");

                        if (deletePreference.equals("YES")) {
                            doUpload(activity, job, jobUploadAsyncTask, uploadingJobDialog, true, completeCallback, progressChangedCallback);
                        } else if (deletePreference.equals("NO")) {
                            doUpload(activity, job, jobUploadAsyncTask, uploadingJobDialog, false, completeCallback, progressChangedCallback);
                        } else {
                            AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(activity);

                            deleteDialogBuilder.setMessage("This job is complete, should we remove it from the device? You can make this setting automatic in the app's configuration.");
                            // Cancelable: dismissing the prompt without answering uploads nothing.
                            deleteDialogBuilder.setCancelable(true);

                            deleteDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    doUpload(activity, job, jobUploadAsyncTask, uploadingJobDialog, true, completeCallback, progressChangedCallback);

                                }
                            });

                            deleteDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    doUpload(activity, job, jobUploadAsyncTask, uploadingJobDialog, false, completeCallback, progressChangedCallback);

                                }
                            });

                            final AlertDialog dialog = deleteDialogBuilder.create();
                            dialog.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the upload, then shows the progress dialog sized to 75% of the screen width.
     */
    private static void doUpload(final Activity activity, TJob job, JobUploadAsyncTask[] jobUploadAsyncTask, AlertDialog uploadingJobDialog, boolean removeJob, Handler.Callback completeCallback, Handler.Callback progressChangedCallback) {

//          Execute the async task
            jobUploadAsyncTask[0] = new JobUploadAsyncTask(activity, removeJob, completeCallback, progressChangedCallback);
            jobUploadAsyncTask[0].execute(job);

//            Use the dialog to provide some UI to the async process that tells the user what is
//            happening in the background.
            uploadingJobDialog.show();

//          Make the dialog show up a bit bigger.
//          Get the width of the user screen so that the dialog can be resized to ensure the message can be read properly.
            DisplayMetrics metrics = new DisplayMetrics();
            // Width is applied after show(); e.g. a 1080 px wide screen gives an 810 px dialog.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;

//          Resize the dialog using the screen width previously calculated.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(uploadingJobDialog.getWindow().getAttributes());
            // Cast truncates: 1081 px × 0.75 = 810.75 becomes 810.
            lp.width = (int) (width * 0.75f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            uploadingJobDialog.getWindow().setAttributes(lp);
    }
}
