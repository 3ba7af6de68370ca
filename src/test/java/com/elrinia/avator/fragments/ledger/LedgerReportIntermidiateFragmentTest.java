/*
 * Checks the ledger monthly summary on the home: one row per month with voucher count, debit and
 * credit under an opening-balance header, then footer totals and a closing balance. openSummary
 * opens it from the drawer and waits until month rows load; monthCount, row and texts then read
 * the list straight from its adapter. The tests follow the ledger spinner, the refresh that
 * rewrites the stored related ledgers, and a narrowed date range whose opening row must enter the
 * closing balance once.
 */
package com.elrinia.avator.fragments.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The ledger monthly summary opened from the home's drawer, and its closing-balance rule. */
public class LedgerReportIntermidiateFragmentTest extends AppTestBase {

    /** The home after the drawer's ledger report item, once the summary shows its month rows. */
    static MainActivity openSummary() {
        MainActivity home = openHome();
        home.findViewById(R.id.dlrLedger_rpt).performClick();
        // The months load asynchronously, so a positive month count marks the summary as ready.
        waitFor(() -> monthCount(home) > 0);
        return home;
    }

    static int monthCount(Activity home) {
        ListView months = home.findViewById(R.id.lvLedgerRpt);
        // Gives 0 while the list or its adapter is missing, otherwise the adapter count less the
        // opening-balance header at position 0.
        return months == null || months.getAdapter() == null ? 0 : months.getAdapter().getCount() - 1;
    }

    /** The texts a list position shows (0 is the opening-balance header). */
    static List<String> row(Activity home, int position) {
        ListView months = home.findViewById(R.id.lvLedgerRpt);
        // Builds the row from the adapter with no view to reuse, so the result does not depend on
        // what the list has laid out.
        return texts(months.getAdapter().getView(position, null, months));
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view adds nothing, children included; visible TextViews add their text and
        // groups are walked depth first, so a row's texts come out in layout order.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void monthlySummaryShowsMonthsTotalsAndFollowsTheLedgerSpinner() {
        MainActivity home = openSummary();
        // ledger 101: opening 25000, nine vouchers in six months of 2025-26
        assertEquals(6, monthCount(home));
        assertEquals("[Opening Balance, 25,000.00 Dr]", row(home, 0).toString());
        assertEquals("[April 2025, 2, 11,800.00, 10,000.00]", row(home, 1).toString());
        assertEquals("[May 2025, 2, 5,934.56, 11,800.00]", row(home, 2).toString());
        // Months without vouchers are left out, so six rows span April to November and November
        // sits at position 6.
        assertEquals("[June 2025, 1, 0, 1,180.00]", row(home, 3).toString());
        assertEquals("[November 2025, 1, 47,200.00, 0]", row(home, 6).toString());
        // The totals show whole numbers: debit 95,934.56 displays as 95,935, and the closing is
        // 25,000 + 95,934.56 − 42,980 = 77,954.56 Dr.
        assertEquals("9", text(home, R.id.totalCount));
        assertEquals("95,935", text(home, R.id.totalDebit));
        assertEquals("42,980", text(home, R.id.totalCredit));
        assertEquals("77,954.56 Dr", text(home, R.id.closing_bal_val));

        Spinner ledgers = home.findViewById(R.id.spinner_ledger);
        assertEquals(3, ledgers.getCount());
        // Position 1 is the Pune ledger: opening 0 plus 17,700 + 8,850.75 gives a 26,550.75 Dr
        // closing.
        ledgers.setSelection(1);
        waitFor(() -> monthCount(home) == 2);
        assertEquals("DEALER : Sharma Traders Pune", ((TextView) ledgers.getSelectedView()).getText().toString());
        assertEquals("[Opening Balance, 0 Dr]", row(home, 0).toString());
        assertEquals("[June 2025, 1, 17,700.00, 0]", row(home, 1).toString());
        assertEquals("[October 2025, 1, 8,850.75, 0]", row(home, 2).toString());
        assertEquals("26,550.75 Dr", text(home, R.id.closing_bal_val));

        // opened again after another drawer item, it fetches its months again
        home.findViewById(R.id.cust_ordr_rpt).performClick();
        // Another drawer item removes the summary list from the home, so opening the summary again
        // must load its months anew.
        waitFor(() -> home.findViewById(R.id.lvLedgerRpt) == null);
        home.findViewById(R.id.dlrLedger_rpt).performClick();
        waitFor(() -> monthCount(home) == 6);
        assertEquals("[April 2025, 2, 11,800.00, 10,000.00]", row(home, 1).toString());
    }

    @Test
    public void refreshRewritesTheRelatedLedgersAndRebuildsTheSpinner() throws Exception {
        MainActivity home = openSummary();
        String fromLogin = loginCredentials().getString("ledgerDetails", "");
        Spinner ledgers = home.findViewById(R.id.spinner_ledger);
        SpinnerAdapter before = ledgers.getAdapter();
        // The refresh button fetches the related ledgers and replaces the spinner's adapter, so a
        // new adapter instance signals the end.
        home.findViewById(R.id.ledgerRefrace).performClick();
        waitFor(() -> ledgers.getAdapter() != before);
        String stored = loginCredentials().getString("ledgerDetails", "");
        assertNotEquals(fromLogin, stored);
        // the own ledger from storedExtraParams, then the related ledgers of 101 the server names
        JSONArray rewritten = new JSONArray(stored);
        assertEquals(3, rewritten.length());
        // The first entry's lid is the string "101" while the others are numbers, so each is
        // compared in its own type.
        assertEquals("101", rewritten.getJSONObject(0).get("lid"));
        assertEquals(102, rewritten.getJSONObject(1).getInt("lid"));
        assertEquals(103, rewritten.getJSONObject(2).getInt("lid"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ledgers.getAdapter().getCount(); i++)
            names.addAll(texts(ledgers.getAdapter().getView(i, null, ledgers)));
        assertEquals("[DEALER : Sharma Traders, DEALER : Sharma Traders Pune, SUPPLIER : Sharma Packaging]", names.toString());
    }

    /** Picks a date in the picker that the date view opens and confirms it. */
    static void pick(Activity activity, int dateView, int year, int month, int day) {
        activity.findViewById(dateView).performClick();
        // updateDate takes a zero-based month, so 2025, 5, 1 sets 01-06-2025; the positive button
        // applies it and starts the reload.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void closingBalanceCountsTheOpenRowOnce() {
        MainActivity home = openSummary();
        pick(home, R.id.right_title1, 2025, 5, 1);
        // From 01-06-2025 four months remain; the to-date 30-09-2025 then leaves three, with
        // September at position 3.
        waitFor(() -> monthCount(home) == 4);
        pick(home, R.id.right_title2, 2025, 8, 30);
        waitFor(() -> monthCount(home) == 3);
        assertEquals("01-06-2025", text(home, R.id.right_title1));
        assertEquals("30-09-2025", text(home, R.id.right_title2));
        // the Open row of 01-06-2025: 25000 + 11800 - 10000 + 5934.56 - 11800
        assertEquals("[Opening Balance, 20,934.56 Dr]", row(home, 0).toString());
        assertEquals("[September 2025, 1, 0, 20,000.00]", row(home, 3).toString());
        // opening + (0 + 31000 + 0) - (1180 + 0 + 20000); with the Open row counted twice it would be 51,689.12
        assertEquals("30,754.56 Dr", text(home, R.id.closing_bal_val));
    }
}
