/*
 * Sets the SLA alarm through its receiver, fires the scheduled alarm, and follows the chain by
 * hand. Idling the looper delivers the broadcast. The test then takes the started service intent,
 * runs SLAService on it and checks that JobListActivity was started in a new task.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.rendadex.clikmobile.sla.SLAAlarmReceiver;
import com.rendadex.clikmobile.sla.SLAService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J43: the SLA alarm starts SLAService, which brings the job list up. */
public class SlaAlarmTest extends AppTestBase {

    @Test
    public void alarmBringsUpTheJobList() {
        new SLAAlarmReceiver().setAlarm(context);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // fireAlarm sends the alarm's pending intent, but the receiver does not act until the main
        // looper is idled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SLAService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(SLAService.class, service).create().handleIntent();

        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(JobListActivity.class.getName(), list.getComponent().getClassName());
        // The flag is required because the activity is started from a service context, not from an
        // activity.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
