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

import com.zalvodex.models.TJob;
import com.zalvodex.models.TUserSetting;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J34 sync scope and J35 sync version screen, each from its row on the options page. */
public class OptionsTest extends AppTestBase {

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
        assertEquals("Full sync", equipment.getSelectedItem());
        equipment.setSelection(0);
        classification.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(config).clickMenuItem(R.id.action_save_sync_config);

        assertTrue(config.isFinishing());
        assertEquals("0", TUserSetting.getSync(context, "EquipmentSync").getValue());
        assertEquals("1", TUserSetting.getSync(context, "ClassificationSync").getValue());
        SynchronisationConfigActivity again = launch(SynchronisationConfigActivity.class);
        assertEquals("Exclude from sync", ((Spinner) again.findViewById(R.id.equipmentSpinner)).getSelectedItem());
    }

    @Test
    public void syncVersionScreenSetsSyncV2ShowsThePrimaryDeviceAndClearsTheDatabase() {
        new Preferences().putBoolean(context, Config.Prefs.PRIMARY_DEVICE, true);
        TJob job = new TJob();
        job.createTBaseFields(context);
        TJob.getREDao(context).create(job);

        Syncv2 screen = launch(Syncv2.class, fromOptions(R.id.syncv2));
        assertTrue(((CheckBox) screen.findViewById(R.id.checkBox_prim)).isChecked());
        screen.findViewById(R.id.checkBox).performClick();
        assertTrue(new Preferences().getBoolean(context, Config.Prefs.SYNC_V2));

        screen.findViewById(R.id.cleanDatabase).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> TJob.getREDao(context).countOf() == 0));
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}
