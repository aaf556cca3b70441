/*
 * Robolectric tests of the options page reached from the menu, the login item that sends the user
 * back through the wizard, the sync-scope screen and the sync-version screen. State is seeded
 * through Preferences and the DAOs, and screens are driven by clicks, menu items and spinner
 * selections. Outcomes are checked in stored preferences, user settings, started intents and the
 * job table.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.zalvodex.models.TJob;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J31 options, J32 re-run wizard, J34 sync scope and J35 sync version screen. */
public class OptionsTest extends AppTestBase {

    @Test
    public void menuOptionsButtonOpensOptionsWhoseRowsLeadToTheirScreens() {
        // The first sync is marked done before the menu opens.
        new Preferences().putBoolean(context, "DONE_FIRST_SYNC", true);
        MenuActivity menu = launch(MenuActivity.class);
        menu.findViewById(R.id.optionsLayout).performClick();
        OptionsActivity options = launch(OptionsActivity.class, shadowOf(menu).getNextStartedActivity());

        // Each pair holds an options row id and the activity that row must start; the rows are
        // clicked in this order on one options screen, and each click's started intent is read
        // before the next click.
        Object[][] rows = {{R.id.rerunWizardBox, WizardActivity.class}, {R.id.performFullSyncBox, MainSyncActivity.class},
                {R.id.syncConfig, SynchronisationConfigActivity.class}, {R.id.syncv2, Syncv2.class},
                {R.id.configurationBox, ConfigurationActivity.class}, {R.id.getLogs, ViewLogsActivity.class},
                {R.id.viewBackups, ViewBackupFilesActivity.class}, {R.id.about, ViewAboutActivity.class}};
        for (Object[] row : rows) {
            options.findViewById((Integer) row[0]).performClick();
            Intent next = shadowOf(options).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void loginItemReRunsTheWizardOnItsLoginPage() {
        Preferences p = new Preferences();
        p.putString(context, "DB_GUID", server.databaseGuid());
        p.putBoolean(context, "FIRST_RUN", false);
        p.putBoolean(context, "COMPLETED_WIZARD", true);
        p.putBoolean(context, "DONE_FIRST_SYNC", true);
        MenuActivity menu = launch(MenuActivity.class);
        shadowOf(menu).clickMenuItem(R.id.action_login_logout);

        // Both reads default to true, so the assertion holds only if the login item stored false
        // for each flag.
        assertFalse(p.getBoolean(context, "COMPLETED_WIZARD", true) || p.getBoolean(context, "DONE_FIRST_SYNC", true));
        Intent wizardIntent = shadowOf(menu).getNextStartedActivity();
        // The wizard must start as a new task that clears the old one, with no other flags set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, wizardIntent.getFlags());
        WizardActivity wizard = launch(WizardActivity.class, wizardIntent);
        // The wizard opens on the second page of its flipper, index 1.
        assertEquals(1, ((ViewFlipper) wizard.findViewById(R.id.container)).getDisplayedChild());
    }

    private Intent fromOptions(int row) {
        OptionsActivity options = launch(OptionsActivity.class);
        options.findViewById(row).performClick();
        return shadowOf(options).getNextStartedActivity();
    }

    @Test
    public void syncScopeIsSavedAsUserSettings() {
        SynchronisationConfigActivity config = launch(SynchronisationConfigActivity.class, fromOptions(R.id.syncConfig));
        Spinner equipment = config.findViewById(R.id.equipmentSpinner);
        Spinner classification = config.findViewById(R.id.classificationSpinner);
        // A fresh screen shows Full sync selected for equipment.
        assertEquals("Full sync", equipment.getSelectedItem());
        equipment.setSelection(0);
        classification.setSelection(1);
        // Runs queued main-thread work so the spinners' selection changes are handled before
        // saving.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(config).clickMenuItem(R.id.action_save_sync_config);

        assertTrue(config.isFinishing());
        // The selected positions are stored as strings, equipment "0" and classification "1", and
        // position 0 reads back as Exclude from sync on a new screen.
        assertEquals("0", TUserSetting.getSync(context, "EquipmentSync").getValue());
        assertEquals("1", TUserSetting.getSync(context, "ClassificationSync").getValue());
        SynchronisationConfigActivity again = launch(SynchronisationConfigActivity.class);
        assertEquals("Exclude from sync", ((Spinner) again.findViewById(R.id.equipmentSpinner)).getSelectedItem());
    }

    @Test
    public void syncVersionScreenSetsSyncV2ShowsThePrimaryDeviceAndClearsTheDatabase() {
        new Preferences().putBoolean(context, Config.Prefs.PRIMARY_DEVICE, true);
        // A job row is created so the later clean has something to delete.
        TJob job = new TJob();
        job.createTBaseFields(context);
        TJob.getREDao(context).create(job);

        Syncv2 screen = launch(Syncv2.class, fromOptions(R.id.syncv2));
        // The primary-device preference set above shows as a checked box.
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBox_prim)).isChecked());
        screen.findViewById(R.id.checkBox).performClick();
        assertTrue(new Preferences().getBoolean(context, Config.Prefs.SYNC_V2));

        screen.findViewById(R.id.cleanDatabase).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed clean is awaited until the job table is empty and the latest dialog no
        // longer shows.
        assertTrue(waitFor(() -> TJob.getREDao(context).countOf() == 0 && !ShadowAlertDialog.getLatestDialog().isShowing()));
    }
}
