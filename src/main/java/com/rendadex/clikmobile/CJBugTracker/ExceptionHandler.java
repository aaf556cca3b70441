package com.rendadex.clikmobile.CJBugTracker;

import android.app.Application;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ExceptionHandler extends Application {
    static int count = 0;
    private static Thread.UncaughtExceptionHandler defaultUEH;

    public static void setupExceptionHandling(final Context context) {
    }

    /**
     * Reports e to Crashlytics as a non-fatal exception; only the throwable is sent, ctx and
     * bug_code are not part of the report.
     */
    public static void BugUpload(Throwable e, Context ctx, int bug_code) {
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        if(instance != null) {
            instance.recordException(e);
        }
    }
}
