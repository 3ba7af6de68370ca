/*
 * Reads the saved crash trace into memory as UTF-8 text and passes it to a share chooser as the
 * message body, with a string resource as the subject. One call to sendReport does all the work,
 * and the context is the only state: it is used for the files directory, the strings and starting
 * the chooser.
 */
package com.elrinia.avator.CrashReport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elrinia.avator.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Offers the trace that TopExceptionHandler saved through an ACTION_SEND chooser, then removes the
 * file so a report is offered once. Does nothing when no trace is saved.
 */
public class CrashReportSender {

    private final Context context;

    public CrashReportSender(Context context) {
        this.context = context;
    }

    public void sendReport() {
        // openFileOutput in TopExceptionHandler writes into getFilesDir(), so this path points at
        // the same file.
        File traceFile = new File(context.getFilesDir(), TopExceptionHandler.STACK_TRACE_FILE);
        if (!traceFile.exists()) {
            return;
        }
        String trace;
        try {
            InputStream in = new FileInputStream(traceFile);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1 at end of file; an empty file gives
            // a chooser with an empty body.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            trace = bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e("CrashReportSender", e.toString());
            // A read failure returns before the delete, so the file stays and the next call tries
            // again.
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.start_send_crash_report));
        sendIntent.putExtra(Intent.EXTRA_TEXT, trace);
        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.start_send_crash_report));
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        // The file is deleted as soon as the chooser starts, whether or not the user goes on to
        // send it.
        traceFile.delete();
    }
}
