/*
 * Drives the ledger flow from the monthly summary into LedgerReportActivity. openMonth taps a
 * summary row, checks the request code, builds the started activity from its intent and waits for
 * the voucher list to get an adapter. The tests then check voucher rows, the opening and closing
 * balances, search filtering and its totals, and the share menu's PDF and Excel files, which sent
 * reads back from the external cache. openMonth, openAugust, vouchers and voucherRow are reused by
 * the other tests in this package.
 */
package com.elrinia.avator.fragments.ledger;

import static com.elrinia.avator.fragments.ledger.LedgerReportIntermidiateFragmentTest.openSummary;
import static com.elrinia.avator.fragments.ledger.LedgerReportIntermidiateFragmentTest.text;
import static com.elrinia.avator.fragments.ledger.LedgerReportIntermidiateFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** A month row of the summary opens LedgerReportActivity with the month's vouchers. */
public class LedgerVoucherDtlNew1Test extends AppTestBase {

    /** Taps a month row (list position, 1 = first month) and returns the voucher screen once it has loaded. */
    static LedgerReportActivity openMonth(MainActivity home, int position) {
        ListView months = home.findViewById(R.id.lvLedgerRpt);
        // performItemClick needs a row view; getView with a null convertView inflates a fresh one
        // for that position.
        months.performItemClick(months.getAdapter().getView(position, null, months), position, position);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        // Robolectric only records the start, so the report activity is built by hand from the
        // recorded intent.
        LedgerReportActivity report = Robolectric.buildActivity(LedgerReportActivity.class, started.intent).setup().get();
        // The list is checked before its adapter so the condition never calls getAdapter on null
        // while the vouchers are still loading.
        waitFor(() -> vouchers(report) != null && vouchers(report).getAdapter() != null);
        return report;
    }

    /** August 2025 of ledger 101: vouchers 1009 (SI/0004) and 1010 (JV/0001). */
    static LedgerReportActivity openAugust() {
        // Position 4 is the summary row that the doc comment above names as August.
        return openMonth(openSummary(), 4);
    }

    static ListView vouchers(LedgerReportActivity report) {
        return report.findViewById(R.id.lvCustomList);
    }

    static List<String> voucherRow(LedgerReportActivity report, int position) {
        ListView list = vouchers(report);
        // texts flattens the row's text views into a list, in layout order.
        return texts(list.getAdapter().getView(position, null, list));
    }

    @Test
    public void monthRowListsItsVouchersAndSearchRetotals() {
        LedgerReportActivity report = openAugust();
        assertEquals("01-08-2025 | 31-08-2025", text(report, R.id.right_title));
        // newest first; the counterpart shown is the voucher's largest other line
        assertEquals(2, vouchers(report).getAdapter().getCount());
        assertEquals("[Freight Outward, DEALER : Sharma Traders, Journal, :, JV/0001, :, 31-08-2025, 1,500 Dr.]",
                voucherRow(report, 0).toString());
        assertEquals("[Sales Account, DEALER : Sharma Traders, Sales, :, SI/0004, :, 14-08-2025, 29,500 Dr.]",
                voucherRow(report, 1).toString());
        // balance on 01-08-2025: 25000 + 11800 - 10000 + 5934.56 - 11800 - 1180
        assertEquals("19,754.56 Dr.", text(report, R.id.openingBal));
        // Closing balance is the opening balance plus both debit vouchers: 19,754.56 + 1,500 +
        // 29,500 = 50,754.56.
        assertEquals("50,754.56 Dr.", text(report, R.id.status_right));
        assertEquals("2 Voucher(s)", text(report, R.id.status_left));

        ((EditText) report.findViewById(R.id.search_text)).setText("freight");
        waitFor(() -> vouchers(report).getAdapter().getCount() == 1);
        // Advances the main looper clock by 250 ms so delayed UI updates after the filter run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("Freight Outward", voucherRow(report, 0).get(0));
        // The opening balance row is hidden while a search filter is applied.
        assertEquals(View.GONE, report.findViewById(R.id.openingBalLayout).getVisibility());
        assertEquals("1 Count(s)", text(report, R.id.status_left));
        // The filtered total still starts from the opening balance: 19,754.56 + 1,500 for the
        // freight voucher alone = 21,254.56.
        assertEquals("21,254.56 Dr.", text(report, R.id.status_right));
    }

    /** Chooses the share menu's selected period, then the file type, and returns the chooser started. */
    static Intent share(LedgerReportActivity report, int type) {
        // starts are recorded for the whole application: drop the ones that led here
        while (shadowOf(report).getNextStartedActivity() != null) ;
        // Opens the share menu item; the dialog it shows lists the file types, 0 for PDF and 1 for
        // Excel as the test uses them.
        shadowOf(report).clickMenuItem(R.id.pdf_rpt);
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(type);
        // The file is written in the background; peek waits for the start without consuming it, so
        // the next line can take it.
        waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        return shadowOf(report).getNextStartedActivity();
    }

    static String sent(LedgerReportActivity report, Intent chooser, String mime, String name) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(mime, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared as a content URI through the app's provider authority rather than as
        // a file path.
        assertEquals("com.elrinia.avator.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(name));
        // The URI only proves the name, so the content is read straight from the external cache
        // folder the export writes to.
        File file = new File(report.getExternalCacheDir(), "Avator/abc/" + name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void shareMenuSendsTheLedgerAsPdfAndExcel() throws Exception {
        LedgerReportActivity report = openAugust();
        String pdf = sent(report, share(report, 0), "application/pdf", "DEALER : Sharma Traders_01-08-2025_31-08-2025.pdf");
        assertTrue(pdf.startsWith("%PDF"));
        assertTrue(pdf.contains("Period: 01-08-2025 to 31-08-2025"));
        // Inside the PDF the closing balance appears without grouping commas.
        assertTrue(pdf.contains("50754.56 Dr"));
        String xls = sent(report, share(report, 1), "application/vnd.ms-excel", "DEALER : Sharma Traders_01-08-2025_31-08-2025.xls");
        // The Excel export is SpreadsheetML XML with a worksheet named Ledger.
        assertTrue(xls.contains("<Worksheet ss:Name=\"Ledger\">"));
        assertTrue(xls.contains("JV/0001") && xls.contains("SI/0004"));
    }
}
