/*
 * Drives WizardActivity through SyncFixture's pair and logIn helpers. On the success path, pairing
 * must store the server's database GUID. Login must then start MainSyncActivity, finish the
 * wizard, store one user with server id 11, and save the current user's ids and username. On the
 * failure path, a wrong pair code is refused on page one after a retry against the test service. A
 * wrong password then returns no intent, leaves nobody logged in and stores no users.
 */
package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ViewFlipper;

import com.zalvodex.authorization.CurrentUser;
import com.zalvodex.models.TBase;
import com.zalvodex.models.TUser;
import com.zalvodex.util.Preferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J3: pairing and login in WizardActivity. */
public class WizardTest extends AppTestBase {

    @Test
    public void pairCodeAndLoginStoreTheDatabaseAndUserThenStartTheFirstSync() {
        WizardActivity wizard = SyncFixture.pair(this, SyncFixture.PAIR_CODE);
        assertEquals(server.databaseGuid(), new Preferences().getString(context, "DB_GUID"));

        Intent sync = SyncFixture.logIn(this, wizard, SyncFixture.USERNAME, SyncFixture.PASSWORD);

        assertEquals(MainSyncActivity.class.getName(), sync.getComponent().getClassName());
        assertTrue(wizard.isFinishing());
        List<TUser> users = TBase.getList(context, TUser.class);
        assertEquals(1, users.size());
        assertEquals(11, users.get(0).getServerID());
        assertEquals(1042, CurrentUser.getUserContactID(context));
        assertEquals(11, CurrentUser.getUserUserID(context));
        assertEquals(SyncFixture.USERNAME, new Preferences().getString(context, "USERNAME"));
    }

    @Test
    public void aWrongPairCodeTriesTheTestServiceAndAWrongPasswordIsRefused() {
        WizardActivity wizard = SyncFixture.pair(this, "111111");
        assertEquals("Incorrect pin code, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewFlipper) wizard.findViewById(R.id.container)).getDisplayedChild());
        // The second exportDatabaseGUID request is the retry. Its Host header shows it went to the
        // test service, and use_test_skynet records that switch.
        List<skynet.SkynetServer.Request> asked = server.requests("/exportDatabaseGUID");
        assertEquals("jobs-api-test.service.example", asked.get(1).headers.get("Host"));
        assertTrue(new Preferences().getBoolean(context, "use_test_skynet"));

        // pair's wait also ends on any toast. Clearing the refusal toast makes it wait for page
        // two instead.
        ShadowToast.reset();
        wizard = SyncFixture.pair(this, SyncFixture.PAIR_CODE);
        // logIn returns null when the wizard started no activity, which is how a refused login
        // shows up.
        assertNull(SyncFixture.logIn(this, wizard, SyncFixture.USERNAME, "Boiler#2025"));
        assertEquals("Incorrect login", ShadowToast.getTextOfLatestToast());
        assertFalse(CurrentUser.checkLoggedIn(context));
        assertTrue(TBase.getList(context, TUser.class).isEmpty());
    }
}
