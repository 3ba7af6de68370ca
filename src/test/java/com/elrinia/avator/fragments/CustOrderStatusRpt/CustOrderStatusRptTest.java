/*
 * Drives the customer order status report end to end under Robolectric, from the home screen
 * through the ledger month summary and LedgerReportActivity, whose result the home turns into the
 * order list fragment. openOrders leaves that list loaded and returns its root view, and reload,
 * select, rows and tap then act on that root. reload and select idle the main looper or wait for
 * the progress bar to hide, because the list reloads asynchronously after each date or filter
 * change. rows and tap read the screen into plain strings, so each assertion compares whole lines
 * of expected text.
 */
package com.elrinia.avator.fragments.CustOrderStatusRpt;

import static com.elrinia.avator.fragments.BillWiseReport.BillWiseReportTest.pickDate;
import static com.elrinia.avator.fragments.BillWiseReport.BillWiseReportTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.fragments.ledger.LedgerReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The order status report and its Open/Close/All filter, on the sale orders of the dealer and its related ledgers. */
public class CustOrderStatusRptTest extends AppTestBase {

    /**
     * Runs the messages already queued on the main looper, so clicks and selections that post work
     * have taken effect before the next read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a date in the picker the view opens, then waits for the reload. */
    private static void reload(View root, int opener, int year, int month, int day) {
        // The month is passed as it appears on screen: 2025, 11, 30 comes back as 30-11-2025 in
        // right_title2.
        pickDate(root.findViewById(opener), year, month, day);
        // The reload is asynchronous; the hidden progress bar marks its end, and reading rows
        // before that would see the old list.
        waitFor(() -> root.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
    }

    /** Home, ledger summary, a month: LedgerReportActivity's order status item answers 0x1A and the home opens the list. */
    private static View openOrders(ActivityController<MainActivity> controller) {
        MainActivity home = controller.get();
        home.findViewById(R.id.dlrLedger_rpt).performClick();
        idle();
        ListView months = home.findViewById(R.id.lvLedgerRpt);
        // More than one item is needed because position 0 of this list is the opening-balance row,
        // so item 1 is the first month.
        waitFor(() -> months.getAdapter() != null && months.getAdapter().getCount() > 1);
        shadowOf(months).populateItems();
        shadowOf(months).performItemClick(1);
        // The month tap starts LedgerReportActivity; its intent is kept so the same intent builds
        // that screen and later carries its result back.
        Intent ledgerIntent = shadowOf(home).getNextStartedActivity();
        // The home is paused and stopped as if covered by the ledger screen, so receiving the
        // result and restarting below follow the normal lifecycle order.
        controller.pause().stop();
        LedgerReportActivity ledger = Robolectric.buildActivity(LedgerReportActivity.class, ledgerIntent).setup().get();
        ledger.findViewById(R.id.cust_ordr_rpt).performClick();
        // The order status item answers with result code 0x1A rather than opening the list itself;
        // the home's handling of that result is what shows the order list.
        assertEquals(0x1A, shadowOf(ledger).getResultCode());
        // The result is delivered against the same intent that started the ledger screen, which is
        // how Robolectric matches it to the home's request.
        shadowOf(home).receiveResult(ledgerIntent, shadowOf(ledger).getResultCode(), shadowOf(ledger).getResultIntent());
        controller.restart().resume();
        idle();
        // The cast fails the test unless the container holds CustOrderStatusRptList, and
        // requireView throws if its view is not yet created.
        View root = ((CustOrderStatusRptList) home.getSupportFragmentManager().findFragmentById(R.id.container)).requireView();
        waitFor(() -> root.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return root;
    }

    /** The shown rows, a line each: order no|status|date|order qty|pending qty. */
    private static String rows(View root) {
        ListView list = root.findViewById(R.id.po_main_listview);
        // populateItems lays out the adapter's rows as children; without it getChildCount would
        // see none.
        shadowOf(list).populateItems();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes one line of the five views' texts joined by '|', as in Order No:
            // SO/0006|Open|12-11-2025|25.00|25.00.
            out.append(texts(list.getChildAt(i), R.id.ordr_noTxt, R.id.statusTxt, R.id.txn_dateTxt, R.id.ordr_qty_txt,
                    R.id.pending_qtyTxt)).append('\n');
        }
        return out.toString();
    }

    /** Taps a shown row; returns the details screen it opens as "party: item rate ...". */
    private static String tap(MainActivity home, View root, int position) {
        ListView list = root.findViewById(R.id.po_main_listview);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        // The tapped row starts CustOrderStatusRptDetails from the home, and building it from that
        // intent shows what the row passes on.
        CustOrderStatusRptDetails details = Robolectric.buildActivity(CustOrderStatusRptDetails.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView lines = details.findViewById(R.id.lvTrialBal);
        shadowOf(lines).populateItems();
        // The details title comes first, so a result reads as the party name, a colon, then one
        // entry per line.
        StringBuilder out = new StringBuilder(texts(details.getWindow().getDecorView(), R.id.screenTitle)).append(':');
        for (int i = 0; i < lines.getChildCount(); i++) {
            // Each line adds its txn_dateTxt and ordr_noTxt texts with the joining '|' turned into
            // a space, giving entries such as DAP 50kg Bag 1,350.00.
            out.append(' ').append(texts(lines.getChildAt(i), R.id.txn_dateTxt, R.id.ordr_noTxt).replace('|', ' '));
        }
        return out.toString();
    }

    /**
     * Position 0 shows Open, 1 Close and 2 All, as the rows and getSelectedItem values below show;
     * idling lets the selection's reload run.
     */
    private static void select(View root, int position) {
        ((Spinner) root.findViewById(R.id.spinner)).setSelection(position);
        idle();
    }

    @Test
    public void orderListShowsOpenOrdersAndOpensTheTappedOne() {
        // logInAndPickCompany yields the intent of a home that already has a session and a
        // company, so the screen opens without the login steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logInAndPickCompany()).setup();
        View root = openOrders(controller);
        // The from-date starts at 01-04-2025 before anything is picked.
        assertEquals("01-04-2025", texts(root, R.id.right_title1));

        reload(root, R.id.right_title2, 2025, 11, 30);
        assertEquals("30-11-2025|Open", texts(root, R.id.right_title2) + "|" + ((Spinner) root.findViewById(R.id.spinner)).getSelectedItem());
        // Only Open orders are listed, newest order date first.
        assertEquals("Order No: SO/0006|Open|12-11-2025|25.00|25.00\n"
                + "Order No: SO/0003|Open|18-06-2025|60.00|40.00\n"
                + "Order No: SO/0002|Open|05-05-2025|120.00|50.00\n", rows(root));
        // The footer sums the shown rows: order quantity 25 + 60 + 120 = 205 and pending 25 + 40 +
        // 50 = 115 over 3 rows.
        assertEquals("3 Count(s)|Order Qty: 205.00\nPending Qty: 115.00", texts(root, R.id.totalCount, R.id.totalVal));

        // Position 2 is SO/0002, the oldest shown order, and its details list two items with their
        // rates.
        assertEquals("DEALER : Sharma Traders: DAP 50kg Bag 1,350.00 Potash 50kg Bag 1,000.00",
                tap(controller.get(), root, 2));
    }

    @Test
    public void openCloseAllFilterShowsAndOpensTheRightOrders() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, logInAndPickCompany()).setup();
        View root = openOrders(controller);

        // Close lists only SO/0004, so the footer's count and sums are that single row's.
        select(root, 1);
        assertEquals("Order No: SO/0004|Close|01-07-2025|50.00|15.00\n", rows(root));
        assertEquals("1 Count(s)|Order Qty: 50.00\nPending Qty: 15.00", texts(root, R.id.totalCount, R.id.totalVal));
        assertEquals("DEALER : Sharma Traders: DAP 50kg Bag 1,340.00", tap(controller.get(), root, 0));

        select(root, 0);
        assertEquals("DEALER : Sharma Traders Pune: Urea 45kg Bag 300.00", tap(controller.get(), root, 1));

        select(root, 2);
        assertEquals("6 Count(s)|Order Qty: 385.00\nPending Qty: 130.00", texts(root, R.id.totalCount, R.id.totalVal));

        // a new from-date reloads under the filter the spinner still shows
        reload(root, R.id.right_title1, 2025, 7, 1);
        // The All selection survives the reload; SO/0004 dated 01-07-2025 is listed, so the
        // from-date is inclusive, and SO/0005 with 0.00 pending shows because All includes closed
        // orders.
        assertEquals("All", ((Spinner) root.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("Order No: SO/0006|Open|12-11-2025|25.00|25.00\n"
                + "Order No: SO/0005|Close|09-09-2025|30.00|0.00\n"
                + "Order No: SO/0004|Close|01-07-2025|50.00|15.00\n", rows(root));
    }
}
