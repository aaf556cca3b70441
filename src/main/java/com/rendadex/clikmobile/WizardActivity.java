/*
 * A two-page setup wizard in which page one sends a pair code to the server to get a database
 * GUID, and page two logs in with a username and password, stores the returned user and starts the
 * first sync. The current page lives in pageNumber, which indexes the ViewFlipper's children and
 * is saved across recreation along with the welcome-dialog and sync flags. next dispatches to the
 * processor for the current page. Each processor validates on the UI thread, does its network work
 * on a background thread and posts UI changes back through runOnUiThread. A menu item lets the
 * user leave the wizard for a demo database instead.
 */
package com.rendadex.clikmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rendadex.clik_jobs_utilities.AnalyticsAPIManager;
import com.rendadex.clik_jobs_utilities.ClikJobsUtil;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;
import com.zalvodex.WebService.LoginService;
import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.custom_widgets.CustomFontButton;
import com.zalvodex.custom_widgets.QuicksandTextView;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.http.HttpWrapper;
import com.zalvodex.models.TUser;
import com.zalvodex.util.Config;
import com.zalvodex.util.NetworkUtility;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Toaster;
import com.zalvodex.util.Util;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

public class WizardActivity extends Activity {

    ViewFlipper mContainer;
    QuicksandTextView mFirstRunLabel;
    QuicksandTextView mPageXOfYLabel;
    CustomFontButton mBackButton;
    CustomFontButton mNextButton;

    // ATTENTION: Increase if adding more pages.
    final int NUM_PAGES = 2;

    /**
     * Zero-based index of the shown wizard page; the label shows it plus one. Only the page
     * processors, back, onActivityResult and the saved-state restore change it.
     */
    int pageNumber = 0;

    EditText mPairCodeEditText;

    EditText mUsernameEditText;
    EditText mPasswordEditText;

    /**
     * Restored from the saved bundle so that the welcome message is not shown again when the
     * activity is recreated.
     */
    boolean shownDialog = false;

    /**
     * Starts from the DO_SYNC intent extra (true when absent) and is carried through saved state
     * under the key "doSync".
     */
    boolean doSync = true;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Pairs with SetupFlurry in onCreate.
        AnalyticsAPIManager.KillFlurry(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wizard_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Asks for confirmation first; only the OK button switches to the dummy database. The
        // wizard is not finished, so it stays beneath MenuActivity.
        if (id == R.id.action_use_demo) {
            AlertDialog.Builder builder = Util
                    .createDialog(
                            this,
                            "Are you sure you wish to leave the wizard and use the demo database instead?",
                            "Use demo database?", null);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.e("Beginning", "Database switch");
                    ClikJobsUtil.setupDummyDatabase(WizardActivity.this);
                    Log.e("Ending", "Database switch");

                    // Set before MenuActivity starts so that the static first-run flag is already
                    // in place when the job screens read it.
                    Config.JobActivitySettings.JOB_ACTIVITY_FIRST_RUN = true;

                    Intent intent = new Intent(WizardActivity.this,
                            MenuActivity.class);
                    startActivity(intent);
                }
            });
            builder.create().show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsAPIManager.SetupFlurry(this);
        // Standard exception handling
        ExceptionHandler.setupExceptionHandling(this);
        ClikJobsUtil.setupActivity(this);

        // Both extras default to true, so a plain launch syncs and shows the welcome message.
        doSync = getIntent().getBooleanExtra("DO_SYNC", true);
        boolean showWelcomeDialog = getIntent()
                .getBooleanExtra("SHOW_WELCOME_DIALOG", true);

        setContentView(R.layout.activity_wizard2);

        mFirstRunLabel = (QuicksandTextView) findViewById(R.id.firstRunLabel);
        mPageXOfYLabel = (QuicksandTextView) findViewById(R.id.pageXOfYLabel);
        // Setup page 1.
        mPairCodeEditText = (EditText) findViewById(
                R.id.pairCodeEditText);
        // Setup page 2.
        mUsernameEditText = (EditText) findViewById(
                R.id.usernameEditText);
        mPasswordEditText = (EditText) findViewById(
                R.id.passwordEditText);
        mContainer = (ViewFlipper) findViewById(R.id.container);
        mBackButton = (CustomFontButton) findViewById(R.id.backButton);
        mNextButton = (CustomFontButton) findViewById(R.id.nextButton);
        // Restored values override the extra-derived doSync. The flipper is moved to match,
        // because it does not restore its displayed child by itself here.
        if (savedInstanceState != null) {
            pageNumber = savedInstanceState
                    .getInt("PAGE_NUM");
            shownDialog = savedInstanceState.getBoolean("shownDialog");
            doSync = savedInstanceState.getBoolean("doSync");
            mContainer.setDisplayedChild(pageNumber);
        }

        // Both conditions must hold: the message has not been shown in this activity's saved-state
        // chain, and the launching intent allows it.
        if (!shownDialog && showWelcomeDialog) {
            // Show a generic message box.
            Util.showGenericMessageBox(
                    this,
                    "Welcome to Clik Jobs! This wizard will now ask you to enter some basic information in order to quickly get you up and running with the app. If you'd like to just try the app out then hit the 'use demo' button",
                    null);
            shownDialog = true;
        }

        // ATTENTION: Add listeners when adding another page to wizard.
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The IME Done action behaves like pressing Next. The listener returns true for
                // every action, so it consumes them all.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    next(null);
                }
                return true;
            }
        };
        // Only the pair-code field and the password field, the last field on each page, get the
        // Done handler.
        mPairCodeEditText.setOnEditorActionListener(editorActionListener);
        mPasswordEditText.setOnEditorActionListener(editorActionListener);

        // A saved DB_GUID means the pair code was accepted before, so the wizard jumps to page two
        // and prefills any stored credentials. This runs after the state restore, so it forces
        // page two even when page one was saved.
        if (!(new Preferences()).getString(WizardActivity.this, "DB_GUID").isEmpty()) {
            String username = (new Preferences()).getString(
                    WizardActivity.this, "USERNAME");
            if (!username.isEmpty())
                mUsernameEditText.setText(username);
            String password = (new Preferences()).getString(
                    WizardActivity.this, "PASSWORD");
            if (!password.isEmpty())
                mPasswordEditText.setText(password);

            pageNumber = 1;
            mContainer.setDisplayedChild(pageNumber);
        }

        setPageLabel();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putInt("PAGE_NUM", pageNumber);
        outState.putBoolean("shownDialog", shownDialog);
        outState.putBoolean("doSync", doSync);

        super.onSaveInstanceState(outState);
    }

    // Sets the page label properly.
    public void setPageLabel() {
        // For example, pageNumber 1 with NUM_PAGES 2 gives "Page 2 of 2" and turns Next into
        // Finish. This method never sets the text back to Next; back and next do that.
        mPageXOfYLabel.setText(String.format("Page %d of %d", pageNumber + 1,
                NUM_PAGES));
        if (pageNumber + 1 == NUM_PAGES) {
            mNextButton.setText("Finish");
        }

        // The Back button is hidden on the first page because there is nothing to go back to.
        if (pageNumber == 0) {
            mBackButton.setVisibility(View.GONE);
        } else {
            mBackButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page the key is swallowed: super is not called, so the system back key
        // cannot leave the wizard from page one.
        if (pageNumber > 0) {
            back(null);
        }
    }

    /**
     * Sets the forward slide animations but does not advance the page itself. The page processors
     * move pageNumber and the flipper only when their step succeeds.
     */
    public void next(View v) {
        mContainer.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_in_right));
        mContainer.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_out_left));

        // The text is chosen from the page before processing: page index 0 gives "Next" and index
        // 1 gives "Finish".
        if (pageNumber + 1 == NUM_PAGES) {
            mNextButton.setText("Finish");
        } else {
            mNextButton.setText("Next");
        }

        // ATTENTION: Add a case here when you add more pages.
        switch (pageNumber) {
            case 0:
                processPageOne();
                break;
            case 1:
                processPageTwo();
                break;
            // An index with no processor is stepped back by one.
            default:
                // ERROR
                pageNumber--;
                break;
        }
    }

    public void back(View v) {
        mNextButton.setText("Next");

        mContainer.setInAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_in_left));

        mContainer.setOutAnimation(AnimationUtils.loadAnimation(this,
                R.anim.slide_out_right));
        // Don't touch back button, make it look as it should, be simple.
        if (pageNumber >= 1) {
            // Decrementing and showPrevious happen together so that pageNumber and the flipper's
            // child stay in step.
            pageNumber--;
            mContainer.showPrevious();
            setPageLabel();
        } else {
            // With pageNumber at 0, onBackPressed does nothing, so this cannot recurse back into
            // back; only the label is refreshed.
            onBackPressed();
            setPageLabel();

        }
    }

    /**
     * Returning true only means the check was started or validation passed. The outcome arrives
     * asynchronously, so callers cannot learn from it whether the pin was valid.
     */
    public boolean processPageOne() {
        // Take care of validation here first.
        if (Util.isNullOrEmpty(mPairCodeEditText.getText().toString())) {
            Toaster.makeToast(this, "Pin cannot be empty.");
            return false;
        }
        // Not cancelable, so the user cannot act on the page while the request is running; every
        // path below dismisses or cancels it.
        final ProgressDialog dlg = new ProgressDialog(WizardActivity.this);
        dlg.setMessage("Checking Pin Code..");
        dlg.setCancelable(false);
        dlg.show();
        new Thread() {
            @Override
            public void run() {
                final String pairCode = mPairCodeEditText.getText().toString();
                ContentValues params = new ContentValues();
                params.put("PairCode", pairCode);
                ArrayList<ContentValues> list = new ArrayList<ContentValues>();
                list.add(params);
                String clientDbGuid = "";

                //Call service to fetch db GUID.
				try {
                    (new Preferences()).putBoolean(WizardActivity.this, "use_test_skynet", false);
					// The first attempt runs with use_test_skynet false. A reply of "error" or a
					// quoted empty string ("\"\"") sets the flag to true and retries once, and the
					// flag stays as it was last set.
					clientDbGuid = HttpWrapper.PostRequest(WizardActivity.this,
							"/exportDatabaseGUID", list);
                    if (clientDbGuid.equals("error") || clientDbGuid.equals("\"\"")) {
                        (new Preferences()).putBoolean(WizardActivity.this, "use_test_skynet", true);
                        clientDbGuid = HttpWrapper.PostRequest(WizardActivity.this,
                                "/exportDatabaseGUID", list);
                    }
                    // A final copy is needed for the inner Runnable.
                    final String result = clientDbGuid;
                    // Do processing, need to run on ui thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stop showing loading dialog
                            dlg.dismiss();
                            // Check network connection
                            if (new NetworkUtility(getBaseContext())
                                    .connectedToInternet()) {
                                // The GUID comes back as a JSON-quoted string. Trimming and
                                // dropping the first and last characters turns "\"abc\"" into abc.
                                if(!Util.isNullOrEmpty(result) && !result.equals("\"\"")){
                                    // Pair code seems to be valid
                                    String resultString = result.trim().substring(1,
                                            result.trim().length()-1);
                                    // Save it to preferences so we can re-use in the future
                                    (new Preferences()).putString(
                                            WizardActivity.this, "DB_GUID",
                                            resultString);
                                    // Jumps straight to page index 1 rather than calling showNext,
                                    // then refreshes the label and the buttons.
                                    pageNumber = 1;
                                    mContainer.setDisplayedChild(pageNumber);
                                    setPageLabel();
                                } else {
                                    // The literal "error" reply means the server could not be
                                    // reached; any other empty-looking reply is treated as a wrong
                                    // pin.
                                    if(result.equals("error")) {
                                        Toaster.makeLongToast(WizardActivity.this, "Error connecting to Clik Cloud");
                                    } else {
                                        Toaster.makeLongToast(WizardActivity.this, "Incorrect pin code, please try again");
                                    }
                                }
                            } else {
                                // No network
                                Toaster.makeLongToast(WizardActivity.this, "No Internet Connection");
                            }
                        }
                    });
				} catch (Exception e) {
                    // Any exception from the requests ends the attempt here; the dialog is
                    // cancelled and the user may press Next again.
                    Toaster.makeLongToast(WizardActivity.this, "Connection failed. " +
                            "Please try again later");
                    dlg.cancel();
				}
            }
        }.start();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 starts MainSyncActivity with request code 2. When code 2 returns without
        // DONE_FIRST_SYNC set, the wizard goes back to the login page. resultCode is not checked
        // in either case.
        if (requestCode == 1) {
            //try and sync now we have logged in
            Intent intent = new Intent(WizardActivity.this,
                    MainSyncActivity.class);
            startActivityForResult(intent, 2, null);
        } else if (requestCode == 2) {
            boolean syncSuccess = (new Preferences()).getBoolean(WizardActivity.this, "DONE_FIRST_SYNC", false);
            if (!syncSuccess) {
                pageNumber = 1;
                mContainer.setDisplayedChild(pageNumber);
                setPageLabel();
            }
        }
    }

    public boolean processPageTwo() {
        // The trimmed values are used both for validation and for the login call.
        final String username = mUsernameEditText.getText().toString().trim();
        final String password = mPasswordEditText.getText().toString().trim();
        if (Util.isNullOrEmpty(username)) {
            Toaster.makeToast(this, "Username cannot be empty.");
            return false;
        }

        if (Util.isNullOrEmpty(password)) {
            Toaster.makeToast(this, "Password cannot be empty.");
            return false;
        }
        // The connection is checked before the request, whereas page one checks it only after its
        // request returns.
        NetworkUtility netConn = new NetworkUtility(this);

        if (!netConn.connectedToInternet()) {
            Toaster.makeToast(this,
                    "You must be connected to the Internet to do that.");
            return false;
        }
        final ProgressDialog dlg = new ProgressDialog(this);
        dlg.setMessage("Logging in..");
        dlg.setCancelable(false);
        dlg.show();

        // Each attempt stores a fresh random CLIENT_DB_GUID before authenticating, and doCall
        // blocks this thread until the server answers.
        new Thread() {
            @Override
            public void run() {
                (new Preferences()).putString(WizardActivity.this, "CLIENT_DB_GUID",
                        UUID.randomUUID().toString());

                LoginService loginService = new LoginService();

                loginService.setContext(WizardActivity.this);

                final String str = loginService.doCall(username, password,
                        "/authenticateUser");

                // Stop the progress bar from spinning
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the reply is examined, so it closes on
                        // success and on failure alike.
                        dlg.dismiss();
                    }
                });
                // Connection issues or bad login
                if (str == null || str.equals("\"\"") || str.equals("") || str.equals("[]")) {
                    // A null, empty, quoted-empty ("\"\"") or empty-array ("[]") reply counts as a
                    // failed login, and the thread ends here.
                    Toaster.makeToast(WizardActivity.this,
                            "Incorrect login");
                    return;
                }
                TUser tuser;
                // The body is Base64 text wrapping JSON for a TUser. Any RuntimeException from
                // decoding or parsing leaves tuser null, which is then reported as a failed login.
                try {
                    // Response is Base64 encoded
                    byte[] data = Base64.decode(str, Base64.DEFAULT);
                    String json = new String(data);
                    // Get json and build TUser
                    tuser = Util.getInitialisedGson().fromJson(json, TUser.class);
                } catch (RuntimeException e) {
                    tuser = null;
                }
                // Login with TUser
                if (tuser != null) {
                    // The database is switched first so that the helper fetched below clears and
                    // fills the TUser table of the switched database.
                    DatabaseSingleton.switchDatabase(WizardActivity.this);
                    try {
                        // Replace any stored user
                        TableUtils.clearTable(DatabaseSingleton.getHelper(WizardActivity.this).getConnectionSource(), TUser.class);
                        // Clearing the table before the insert leaves exactly this user stored. A
                        // SQLException is only printed, and the login still goes ahead.
                        TUser.getREDao(WizardActivity.this).create(tuser);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Records the session using the entered credentials and the IDs carried in the
                    // server's TUser.
                    CurrentUser.login(WizardActivity.this, username,
                            password, 999999999L, tuser.getForeignID(),
                            tuser.getServerID(), tuser.getSKYNETClientID());
                } else {
                    Toaster.makeToast(WizardActivity.this,
                            "Incorrect login or server error, please try again");
                    return;
                }

                // On success demo mode is turned off, the first sync starts and the wizard
                // finishes, so the back key does not return to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        (new Preferences()).putBoolean(WizardActivity.this,
                                "DEMO_MODE", false);
                        // Start the first sync.
                        Intent intent = new Intent(WizardActivity.this,
                                MainSyncActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
           }
       }.start();

       // As with page one, true only means the login thread was started.
       return true;
   }

}
