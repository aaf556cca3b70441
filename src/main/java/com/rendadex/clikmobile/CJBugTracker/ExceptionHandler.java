/*
 * Installs a process-wide uncaught-exception handler that records each throwable with Firebase
 * Crashlytics, then passes it to the previously installed handler; the static defaultUEH keeps the
 * wrapper so a repeat call can detect it.
 */
package com.rendadex.clikmobile.CJBugTracker;

import android.app.Application;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ExceptionHandler extends Application {
    static int count = 0;
    private static Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Installed once: an uncaught exception is reported through BugUpload, then handed on to the
     * handler that was there before, which ends the app as usual.
     */
    public static void setupExceptionHandling(final Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Skips reinstalling when the wrapper is already the default, so a repeat call never wraps
        // it around itself.
        if (previous != null && previous == defaultUEH) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        defaultUEH = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // The pre-increment numbers the first uncaught exception 1.
                BugUpload(e, appContext, ++count);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
    }

    public static void BugUpload(Throwable e, Context ctx, int bug_code) {
        FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
        // Recording is skipped when no Crashlytics instance is returned.
        if(instance != null) {
            instance.recordException(e);
        }
    }
}
