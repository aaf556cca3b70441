package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * A logged-in, first-synced device the way a user gets there: the wizard's pair code and login
 * pages, then MainSyncActivity against the server stand-in (engineer1 from stubs/seed.json).
 */
public final class SyncFixture {
    public static final String PAIR_CODE = "482915";
    public static final String USERNAME = "engineer1";
    public static final String PASSWORD = "Boiler#2024";

    private SyncFixture() {
    }

    /** AppTestBase.waitFor with a longer bound, for a whole sync on a busy machine. */
    static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 4 && !AppTestBase.waitFor(condition); i++) {
        }
        return condition.getAsBoolean();
    }

    /** Logs engineer1 in and runs the first sync; returns the finished MainSyncActivity. */
    public static MainSyncActivity loginAndFirstSync(AppTestBase test) {
        return firstSync(test, logIn(test, pair(test, PAIR_CODE), USERNAME, PASSWORD));
    }

    /** The wizard as MainActivity opens it, with the pair code entered and Next pressed. */
    public static WizardActivity pair(AppTestBase test, String pairCode) {
        WizardActivity wizard = test.launch(WizardActivity.class,
                new Intent(test.context, WizardActivity.class).putExtra("SHOW_WELCOME_DIALOG", false));
        ((EditText) wizard.findViewById(R.id.pairCodeEditText)).setText(pairCode);
        wizard.findViewById(R.id.nextButton).performClick();
        ViewFlipper pages = wizard.findViewById(R.id.container);
        await(() -> pages.getDisplayedChild() == 1 || ShadowToast.getLatestToast() != null);
        return wizard;
    }

    /** Page 2 of a paired wizard: Finish with the given login; returns the started sync intent, null if refused. */
    public static Intent logIn(AppTestBase test, WizardActivity wizard, String username, String password) {
        assertEquals("wizard page", 1, ((ViewFlipper) wizard.findViewById(R.id.container)).getDisplayedChild());
        ((EditText) wizard.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) wizard.findViewById(R.id.passwordEditText)).setText(password);
        wizard.findViewById(R.id.nextButton).performClick();
        await(() -> shadowOf(wizard).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return shadowOf(wizard).getNextStartedActivity();
    }

    /** MainSyncActivity from the given intent, with the off-WiFi warning continued. */
    public static MainSyncActivity startSync(AppTestBase test, Intent syncIntent) {
        MainSyncActivity sync = test.launch(MainSyncActivity.class, syncIntent);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        if (warning != null && warning.isShowing()) {
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return sync;
    }

    /** MainSyncActivity from the given intent, with the off-WiFi warning continued, run to its end. */
    public static MainSyncActivity firstSync(AppTestBase test, Intent syncIntent) {
        MainSyncActivity sync = startSync(test, syncIntent);
        assertTrue("first sync did not finish", await(sync::isFinishing));
        return sync;
    }
}
