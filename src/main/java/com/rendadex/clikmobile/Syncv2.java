/*
 * Shows sync options and a way to wipe the local database. onCreate loads the SYNC_V2 and
 * PRIMARY_DEVICE preferences into two checkboxes and writes SYNC_V2 back whenever its box changes.
 * The PRIMARY_DEVICE box is only read here. Tapping the clear-database row asks for confirmation,
 * then runs the wipe on a background thread behind a progress dialog and reports failure with a
 * toast.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;

public class Syncv2 extends Activity {
    CheckBox syncv2, primary;
    LinearLayout ClearDatabase;
    private static String[] contextMenuActions = { "OK" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syncv2);
        setTitle("Sync v2");
        ClikJobsUtil.setupActivity(this);
        syncv2 = (CheckBox) findViewById(R.id.checkBox);
        primary = (CheckBox) findViewById(R.id.checkBox_prim);
        ClearDatabase = (LinearLayout) findViewById(R.id.cleanDatabase);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setupClickHandlers();
        // Both boxes are set from preferences before the change listener is attached, so loading
        // the stored state does not write it back.
        syncv2.setChecked(new Preferences().getBoolean(
                getApplicationContext(), Config.Prefs.SYNC_V2));
        primary.setChecked(new Preferences().getBoolean(
                getApplicationContext(), Config.Prefs.PRIMARY_DEVICE));
        // The whole row acts as the button for the clear action.
        ClearDatabase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearDatabase();
            }
        });
        syncv2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Each toggle is saved at once; this screen has no separate save action.
                new Preferences().putBoolean(getApplicationContext(),
                        Config.Prefs.SYNC_V2, isChecked);
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation behaves like Back.
        if (id == android.R.id.home) {
            Syncv2.this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupClickHandlers() {

    }

    private void clearDatabase() {
        // Builds the confirmation dialog. The wipe starts only from the Yes button added below.
        AlertDialog.Builder dlgAlert = Util
                .createDialog(
                        Syncv2.this,
                        "Please note that if you do this your current database will be cleared. Continue?",
                        "Clear database?",
                        "No",
                        null);

        dlgAlert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final ProgressDialog dlg = new ProgressDialog(
                                Syncv2.this);
                        // The user cannot dismiss the progress dialog, so it stays up until the
                        // background work reports back.
                        dlg.setCancelable(false);
                        dlg.setMessage("Clearing database..");
                        dlg.show();
                        // The wipe runs off the UI thread so the screen keeps responding. Every
                        // dialog and toast call is posted back with runOnUiThread, since views may
                        // only be touched from the UI thread.
                        Thread runner = new Thread() {
                            public void run() {
                                // Clears the local database in the background
                                if (ClikJobsUtil
                                        .softtrashDatabase(Syncv2.this)) {

                                    // On success the progress dialog is dismissed and no message
                                    // is shown.
                                    Syncv2.this
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        dlg.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            });

                                } else {
                                    Syncv2.this
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Any exception from dismiss is ignored, so the
                                                    // failure toast below is still shown.
                                                    try {
                                                        dlg.dismiss();
                                                    } catch (Exception e) {
                                                    }

                                                    // Reached when softtrashDatabase returned false, and
                                                    // the user is asked to retry.
                                                    Toaster.makeToast(
                                                            Syncv2.this,
                                                            "Something went wrong, please try again.");
                                                }
                                            });
                                }
                            }
                        };
                        runner.start();
                    }
                });
        // Only the confirmation dialog is shown now. The progress dialog appears after Yes is
        // tapped.
        AlertDialog dl = dlgAlert.create();
        dl.show();

    }
}
