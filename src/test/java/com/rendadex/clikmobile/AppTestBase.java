package com.rendadex.clikmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.rendadex.clik_jobs_utilities.JobSyncAsyncTask;
import com.rendadex.clik_jobs_utilities.JobUploadAsyncTask;
import com.rendadex.hacky_job_list.JobListAndAdapterHolder;
import com.zalvodex.database.DatabaseSingleton;
import com.zalvodex.util.Config;
import com.zalvodex.util.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import skynet.SkynetServer;

/**
 * Shared set-up: the web service stand-in on loopback, the service's host names routed to it,
 * use_ssl off, and the app's static state reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static SkynetServer server;
    protected Context context;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Starts a fresh stand-in (seed data only) and routes the service's hosts to it. The routing is
     * installed once per JVM and follows the newest stand-in through a system property, since
     * each Robolectric sandbox has its own copy of this class.
     */
    public static synchronized SkynetServer startServer() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = SkynetServer.start(0);
        System.setProperty("skynet.port", String.valueOf(server.port()));
        if (System.getProperty("skynet.routed") == null) {
            System.setProperty("skynet.routed", "true");
            final ProxySelector direct = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    if (uri.getHost() != null && uri.getHost().endsWith("service.example")) {
                        // A test holds the requests to one path (skynet.hold) to act while the app waits.
                        String hold = System.getProperty("skynet.hold");
                        if (hold != null && uri.getPath().endsWith(hold)) {
                            System.setProperty("skynet.held", hold);
                            for (int i = 0; i < 3000 && hold.equals(System.getProperty("skynet.hold")); i++) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("skynet.port"))));
                    }
                    return direct != null ? direct.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
        }
        return server;
    }

    /** The app's own use_ssl setting off, so the service is called over plain HTTP. */
    public static void useStandIn(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_ssl", false).commit();
    }

    @Before
    public void setUpApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        startServer();
        useStandIn(context);
        // JVM-wide, so shared with other sandboxes (e.g. native graphics tests): ExceptionHandler
        // chains onto whatever handler it finds, and one left by another sandbox reports twice.
        Thread.setDefaultUncaughtExceptionHandler(null);
        resetStatics(Config.Boolean.class);
        resetStatics(Config.JobActivitySettings.class);
        Config.Prefs.AUTO_OR_MANUAL_SYNC = "ManualSync";
        PermissionUtils.ResetPrivCache();
        JobUploadAsyncTask.authenticationFailure = false;
        JobSyncAsyncTask.synchronisingUI = false;
        JobListFragment.LAST_ITEM_SELECTION = -1;
        JobListAndAdapterHolder.completeJobList = new ArrayList<>();
        DatabaseSingleton.switchDatabase(context);
    }

    @After
    public void tearDownApp() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        DatabaseSingleton.getHelper(context).close();
    }

    private static void resetStatics(Class<?> holder) throws IllegalAccessException {
        for (Field f : holder.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                if (f.getType() == boolean.class) {
                    f.setBoolean(null, false);
                } else if (f.getType() == int.class) {
                    f.setInt(null, 0);
                }
            }
        }
    }

    /** Launches an activity through its whole start-up, as the system does. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context, type));
    }

    /** Idles the main looper (and lets background threads run) until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
