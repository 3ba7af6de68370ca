/*
 * Tests the bill-wise outstanding report from the home's drawer. Opening the report immediately
 * starts BillWiseFilterActivityDlr. The filter returns its fields as extras, and loadReport passes
 * them back to the home with the paused, stopped and restarted lifecycle of a covering activity.
 * The tests check the filter's defaults and result extras, the per-party rows with ageing buckets
 * split by the three breakpoints, the party's bill list, and the rule that breakpoints must rise.
 * texts and pickDate are shared with other report tests.
 */
package com.elrinia.avator.fragments.BillWiseReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.StringJoiner;

/** Bill-wise filter, outstanding per party, a party's bills, and the rising breakpoints. */
public class BillWiseReportTest extends AppTestBase {

    /** The texts of the views, joined by "|" (also used by the order status and confirmation tests). */
    public static String texts(View root, int... ids) {
        StringJoiner out = new StringJoiner("|");
        // Throws NullPointerException for a missing id and ClassCastException for a view that is
        // not a TextView.
        for (int id : ids) out.add(((TextView) root.findViewById(id)).getText());
        return out.toString();
    }

    /** Opens the date picker, sets the date and taps OK. */
    public static void pickDate(View opener, int year, int month, int day) {
        opener.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Callers pass a 1-based month; DatePicker counts from 0, so month 9 becomes 8.
        dialog.getDatePicker().updateDate(year, month - 1, day);
        // The positive button runs the dialog's date listener, which writes the picked date into
        // the filter; the idle flushes what that listener posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Enters the breakpoints and taps OK. */
    private static void ok(Activity filter, int p1, int p2, int p3) {
        ((TextView) filter.findViewById(R.id.ageingParam1)).setText(String.valueOf(p1));
        ((TextView) filter.findViewById(R.id.ageingParam2)).setText(String.valueOf(p2));
        ((TextView) filter.findViewById(R.id.ageingParam3)).setText(String.valueOf(p3));
        // clickMenuItem invokes the activity's options-menu handler for OK, with no visible
        // toolbar needed.
        shadowOf(filter).clickMenuItem(R.id.buttonOk);
    }

    /** The drawer's bill-wise item: the report opens its filter at once; returns that intent. */
    private static Intent openReport(MainActivity home) {
        home.findViewById(R.id.dlr_billWise_lay).performClick();
        // The idle lets the newly shown report fragment run the code that starts the filter.
        shadowOf(Looper.getMainLooper()).idle();
        Intent filter = shadowOf(home).getNextStartedActivity();
        assertEquals(BillWiseFilterActivityDlr.class.getName(), filter.getComponent().getClassName());
        return filter;
    }

    private static BillWiseFilterActivityDlr filter(Intent intent) {
        return Robolectric.buildActivity(BillWiseFilterActivityDlr.class, intent).setup().get();
    }

    /** Filters as on 30-09-2025 with the breakpoints and hands the result back to the home; returns the party rows. */
    private static LinearLayout loadReport(ActivityController<MainActivity> home, int p1, int p2, int p3) {
        Intent filterIntent = openReport(home.get());
        // The home is paused and stopped as it would be while the filter covers it.
        home.pause().stop();
        BillWiseFilterActivityDlr filter = filter(filterIntent);
        pickDate(filter.findViewById(R.id.asOnDt), 2025, 9, 30);
        ok(filter, p1, p2, p3);
        // The filter's own result code and extras are handed to the home, and the home is then
        // restarted and resumed.
        shadowOf(home.get()).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        home.restart().resume();
        LinearLayout rows = home.get().findViewById(R.id.lvBillStatusRpt);
        // Party rows are filled asynchronously, so the helper waits until at least one row exists.
        waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void filterReturnsDateCategoryAndBreakpoints() {
        BillWiseFilterActivityDlr filter = filter(openReport(openHome()));
        // The filter opens with the session's ledger name as its title and breakpoints of 30, 60
        // and 90.
        assertEquals("DEALER : Sharma Traders|30|60|90", texts(filter.getWindow().getDecorView(),
                R.id.titleSearchParty, R.id.ageingParam1, R.id.ageingParam2, R.id.ageingParam3));
        assertTrue(((RadioButton) filter.findViewById(R.id.buyer_rdo)).isChecked());

        filter.findViewById(R.id.supplier_rdo).performClick();
        pickDate(filter.findViewById(R.id.asOnDt), 2025, 9, 30);
        ok(filter, 15, 45, 120);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        Intent r = shadowOf(filter).getResultIntent();
        // The result carries a from-date beside the picked date, the ledger id as partyNames, the
        // category in lower case, and the three breakpoints as ints.
        assertEquals("01-09-2025 30-09-2025 101 supplier 15 45 120", r.getStringExtra("fromDate") + " " + r.getStringExtra("tillDate")
                + " " + r.getStringExtra("partyNames") + " " + r.getStringExtra("category") + " " + r.getIntExtra("ageingParam1", 0)
                + " " + r.getIntExtra("ageingParam2", 0) + " " + r.getIntExtra("ageingParam3", 0));
    }

    @Test
    public void outstandingShowsARowPerPartyWithAgeing() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, logInAndPickCompany()).setup();
        LinearLayout rows = loadReport(home, 20, 50, 100);
        assertEquals(2, rows.getChildCount());
        // totalCount equals the number of party rows.
        assertEquals("2", texts(home.get().getWindow().getDecorView(), R.id.totalCount));
        View traders = rows.getChildAt(0);
        // The party's due of 30,754.56 equals the sum of its four buckets below (14,500 + 1,500 +
        // 4,754.56 + 10,000). It also equals bills of 61,934.56 minus payments of 31,180.00.
        assertEquals("Sharma Traders|Dealer|30,754.56|4",
                texts(traders, R.id.partyName, R.id.partySubName, R.id.amountVal, R.id.tvBillCount));
        // With breakpoints of 20, 50 and 100, this party's whole 17,700.00 falls in the third
        // bucket.
        assertEquals("Sharma Traders Pune|17,700.00|1|17,700.00",
                texts(rows.getChildAt(1), R.id.partyName, R.id.amountVal, R.id.tvBillCount, R.id.valAgingRow3));

        // The detail group starts hidden; a tap on the main row shows it.
        assertEquals(View.GONE, traders.findViewById(R.id.detail_group).getVisibility());
        traders.findViewById(R.id.main_list).performClick();
        assertEquals(View.VISIBLE, traders.findViewById(R.id.detail_group).getVisibility());
        assertEquals("61,934.56|31,180.00", texts(traders, R.id.billAmt, R.id.paidAmt));
        // Bucket titles come from the breakpoints: below p1, p1+1 to p2, p2+1 to p3, and above p3.
        assertEquals("Less than 20|Between 21 and 50|Between 51 and 100|Greater than 100",
                texts(traders, R.id.titleAgingRow1, R.id.titleAgingRow2, R.id.titleAgingRow3, R.id.titleAgingRow4));
        // SI/0004 not yet due; JV/0001 30 days, SI/0002 96 days, OB/2425-17 169 days past due
        assertEquals("14,500.00|1,500.00|4,754.56|10,000.00",
                texts(traders, R.id.valAgingRow1, R.id.valAgingRow2, R.id.valAgingRow3, R.id.valAgingRow4));
    }

    @Test
    public void detailGroupOpensThePartysBills() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, logInAndPickCompany()).setup();
        // The 30/60/90 breakpoints put the bill exactly 30 days past due in the first bucket, next
        // to the bill not yet due.
        View traders = loadReport(home, 30, 60, 90).getChildAt(0);
        traders.findViewById(R.id.main_list).performClick();
        traders.findViewById(R.id.detail_group).performClick();
        // The detail group fetches the bills before starting the bill screen, so the test polls
        // with peek, leaving the intent in the queue.
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);

        ViewBillActivityDlr bills = Robolectric.buildActivity(ViewBillActivityDlr.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        assertEquals("DEALER : Sharma Traders", bills.getSupportActionBar().getTitle().toString());
        // The subtitle shows the same due as the party row, followed by the currency.
        assertEquals("Due: 30,754.56 INR", bills.getSupportActionBar().getSubtitle().toString());
        LinearLayout list = bills.findViewById(R.id.billList);
        String[] expected = {"OB/2425-17|14-04-2025|10,000.00|0|10,000.00", "SI/0002|26-06-2025|4,754.56|0|4,754.56",
                "SI/0004|13-10-2025|14,500.00|14,500.00|0", "JV/0001|31-08-2025|1,500.00|1,500.00|0"};
        assertEquals(expected.length, list.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            // Each row is read as bill number, bill date, amount, first-bucket value and
            // fourth-bucket value; with 30/60/90 the bills 169 and 96 days past due land in the
            // fourth bucket.
            assertEquals(expected[i], texts(list.getChildAt(i), R.id.partyName, R.id.partySubName, R.id.amountVal,
                    R.id.valAgingRow1, R.id.valAgingRow4));
        }
    }

    @Test
    public void breakpointsMustRise() {
        BillWiseFilterActivityDlr filter = filter(openReport(openHome()));
        View root = filter.getWindow().getDecorView();
        // Here p1 is greater than p2: the filter stays open, clears only the first field and shows
        // a toast.
        ok(filter, 60, 30, 90);
        assertFalse(filter.isFinishing());
        assertEquals("|30|90", texts(root, R.id.ageingParam1, R.id.ageingParam2, R.id.ageingParam3));
        assertEquals("1st breakup value cannot be greater than 2nd or 3rd", ShadowToast.getTextOfLatestToast());

        // Here p2 is greater than p3: the second field is cleared instead, with its own message.
        ok(filter, 30, 90, 60);
        assertFalse(filter.isFinishing());
        assertEquals("30||60", texts(root, R.id.ageingParam1, R.id.ageingParam2, R.id.ageingParam3));
        assertEquals("2nd breakup value cannot be greater than 3rd", ShadowToast.getTextOfLatestToast());

        // Rising values pass both checks, so the filter finishes with RESULT_OK and the third
        // breakpoint in its extras.
        ok(filter, 30, 60, 90);
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals(90, shadowOf(filter).getResultIntent().getIntExtra("ageingParam3", 0));
    }
}
