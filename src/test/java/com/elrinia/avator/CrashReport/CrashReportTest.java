/*
 * Checks that once the app's screens are up, the default uncaught exception handler is a
 * TopExceptionHandler. That handler writes the trace file and passes the exception on to the
 * handler that was set before it. The test then checks that the ledger report's crash report entry
 * offers the trace as a plain text send inside a chooser and deletes the file, so a second tap
 * starts nothing. The handler found when the test began is restored after each test.
 */
package com.elrinia.avator.CrashReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.HomeTest;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.fragments.ledger.LedgerReportActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/** An uncaught exception's trace is kept, and the ledger report's crash report entry sends it once. */
public class CrashReportTest extends AppTestBase {
    /**
     * This is captured when the test instance is created, before openHome puts the app's handler
     * in place.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void uncaughtTraceIsSavedHandedOnAndSentThroughAChooser() {
        final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        // A recording handler set before login becomes the one the app's handler hands on to,
        // which the handedOn check confirms.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        MainActivity home = openHome();
        Intent monthIntent = HomeTest.openFirstMonth(home).intent;
        LedgerReportActivity ledgerReport = Robolectric.buildActivity(LedgerReportActivity.class, monthIntent).setup().get();

        // The handler is read after the screens are set up, by which point the app's handler has
        // replaced the recording one.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof TopExceptionHandler);
        IllegalStateException crash = new IllegalStateException("closing balance mismatch");
        // The handler is called directly with a named thread instead of a real throw, so the test
        // keeps running and the thread name can be checked in the sent text.
        handler.uncaughtException(new Thread("voucher-loader"), crash);
        assertTrue(handedOn.contains(crash));
        File trace = new File(app().getFilesDir(), TopExceptionHandler.STACK_TRACE_FILE);
        assertTrue(trace.exists());

        // This clears the intents started during setup, so the next intent read is the one the
        // crash report entry starts.
        shadowOf(ledgerReport).clearNextStartedActivities();
        ledgerReport.onCrashReportClick(null);
        Intent chooser = shadowOf(ledgerReport).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Thread: voucher-loader"));
        assertTrue(text.contains("java.lang.IllegalStateException: closing balance mismatch"));
        assertTrue(text.contains("at com.elrinia.avator.CrashReport.CrashReportTest"));
        // The trace file is gone once its text has been handed to the send intent.
        assertFalse(trace.exists());

        // Sent once: with the file gone nothing more is offered.
        ledgerReport.onCrashReportClick(null);
        assertEquals(null, shadowOf(ledgerReport).getNextStartedActivity());
    }
}
