package com.rendadex.clikmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rendadex.clikmobile.CJBugTracker.ExceptionHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** J44: ExceptionHandler.BugUpload reports the throwable to Crashlytics. */
public class CrashReportTest extends AppTestBase {

    @Test
    public void bugUploadRecordsTheExceptionWithCrashlytics() {
        IllegalStateException fault = new IllegalStateException("job 5001 has no site");
        ExceptionHandler.BugUpload(fault, context, 17);

        List<ShadowLog.LogItem> reports = ShadowLog.getLogsForTag(FirebaseCrashlytics.TAG);
        assertEquals(1, reports.size());
        assertSame(fault, reports.get(0).throwable);
    }
}
