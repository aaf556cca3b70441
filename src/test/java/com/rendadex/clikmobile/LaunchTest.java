/*
 * Checks where a fresh install's first launch goes. MainActivity finishes and starts the
 * introduction, whose Enter button clears FIRST_RUN, opens the wizard and finishes. The Learn
 * button only starts a view intent and leaves FIRST_RUN unset.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalvodex.util.Preferences;

import org.junit.Test;

/** J1 (fresh install) and J2: the launcher routes to the introduction, whose Enter opens the wizard. */
public class LaunchTest extends AppTestBase {

    @Test
    public void freshInstallLandsOnTheIntroductionAndEnterOpensTheWizard() {
        MainActivity main = launch(MainActivity.class);
        assertTrue(main.isFinishing());
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(ClikJobsIntroductionActivity.class.getName(), intro.getComponent().getClassName());

        ClikJobsIntroductionActivity introduction = launch(ClikJobsIntroductionActivity.class, intro);
        introduction.findViewById(R.id.enterClikJobsURL).performClick();

        // getBoolean defaults to true here, so false proves Enter wrote the flag.
        assertFalse(new Preferences().getBoolean(context, "FIRST_RUN", true));
        assertEquals(WizardActivity.class.getName(), shadowOf(introduction).getNextStartedActivity().getComponent().getClassName());
        // The introduction closes once the wizard starts.
        assertTrue(introduction.isFinishing());
    }

    @Test
    public void learnSendsABrowserIntent() {
        ClikJobsIntroductionActivity introduction = launch(ClikJobsIntroductionActivity.class);
        introduction.findViewById(R.id.learnAboutClikJobs).performClick();
        Intent browser = shadowOf(introduction).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Learn leaves FIRST_RUN at its default, unlike Enter.
        assertTrue(new Preferences().getBoolean(context, "FIRST_RUN", true));
    }
}
