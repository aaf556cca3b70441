package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;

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

        // Threads left over from earlier tests may report too: look for this one.
        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag(FirebaseCrashlytics.TAG);
        assertEquals(1, reports.stream().filter(r -> r.throwable == fault).count());
    }
}
