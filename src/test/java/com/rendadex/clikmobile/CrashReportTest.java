package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** J44: an exception no one catches is reported to Crashlytics through ExceptionHandler.BugUpload. */
public class CrashReportTest extends AppTestBase {

    @Test
    public void anUncaughtExceptionIsRecordedWithCrashlytics() throws InterruptedException {
        launch(ClikJobsIntroductionActivity.class);
        final IllegalStateException fault = new IllegalStateException("job 5001 has no site");
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw fault;
            }
        });
        worker.start();
        worker.join();

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag(FirebaseCrashlytics.TAG);
        assertEquals(1, reports.size());
        assertSame(fault, reports.get(0).throwable);
    }
}
