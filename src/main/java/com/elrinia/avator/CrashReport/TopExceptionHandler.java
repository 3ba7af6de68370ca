package com.elrinia.avator.CrashReport;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Set as the default uncaught exception handler by the activities. Saves the trace of an uncaught
 * exception to STACK_TRACE_FILE in the app's files directory, for CrashReportSender to offer later,
 * then hands the exception on to the handler that was the default before.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

    static final String STACK_TRACE_FILE = "stack.trace";

    private final Thread.UncaughtExceptionHandler defaultUEH;
    private final Context app;

    public TopExceptionHandler(Activity activity) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Every activity sets a new handler: hand on to the first one's predecessor rather than
        // chaining one handler per activity created.
        if (previous instanceof TopExceptionHandler) {
            previous = ((TopExceptionHandler) previous).defaultUEH;
        }
        this.defaultUEH = previous;
        this.app = activity.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        PrintWriter writer = new PrintWriter(trace);
        writer.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
        writer.println("Thread: " + thread.getName());
        throwable.printStackTrace(writer);
        writer.flush();
        try {
            FileOutputStream out = app.openFileOutput(STACK_TRACE_FILE, Context.MODE_PRIVATE);
            out.write(trace.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e("TopExceptionHandler", e.toString());
        }
        if (defaultUEH != null) {
            defaultUEH.uncaughtException(thread, throwable);
        }
    }
}
