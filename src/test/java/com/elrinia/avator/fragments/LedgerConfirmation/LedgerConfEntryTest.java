/*
 * Checks the ledger confirmation screen opened from the home: it starts on today, shows the
 * closing balance of the selected ledger on the chosen date, and on confirm reports the confirmed
 * balance in a toast. The balance reloads asynchronously after each date or ledger change, so each
 * check waits for the expected amount text instead of reading it once.
 */
package com.elrinia.avator.fragments.LedgerConfirmation;

import static com.elrinia.avator.fragments.BillWiseReport.BillWiseReportTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The closing balance of a ledger on a date, and its confirmation. */
public class LedgerConfEntryTest extends AppTestBase {

    @Test
    public void showsClosingBalanceForDateAndLedgerAndConfirmsIt() {
        MainActivity home = openHome();
        home.findViewById(R.id.ledgerConf).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        LedgerConfEntry conf = Robolectric.buildActivity(LedgerConfEntry.class, intent).setup().get();
        TextView date = conf.findViewById(R.id.dateTxt);
        TextView amount = conf.findViewById(R.id.amountTxt);
        // The date starts at today in dd-MM-yyyy form, built here with an English locale so the
        // digits match the screen.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()), date.getText().toString());
        // every voucher of DEALER : Sharma Traders up to today, on its opening 25,000 Dr
        waitFor(() -> amount.getText().toString().equals("77,954.56 Dr."));

        pickDate(conf.findViewById(R.id.date_lay), 2025, 9, 30);
        // Leaving out the vouchers after 30-09-2025 lowers the balance from 77,954.56 to 30,754.56
        // Dr, the same closing the ledger summary gives up to that date.
        waitFor(() -> amount.getText().toString().equals("30,754.56 Dr."));
        assertEquals("30-09-2025", date.getText().toString());

        Spinner ledgers = conf.findViewById(R.id.ledgerNameTxt);
        // The spinner holds the three ledgers stored at login, in their stored order.
        assertEquals(3, ledgers.getCount());
        ledgers.setSelection(2);
        // Idling delivers the selection to its listener, which starts the balance reload.
        shadowOf(Looper.getMainLooper()).idle();
        // SUPPLIER : Sharma Packaging: purchase 9,440 Cr less payment 5,000 Dr
        waitFor(() -> amount.getText().toString().equals("4,440.00 Cr."));

        conf.findViewById(R.id.conformBtn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Balance"));
        // The toast writes the amount without grouping and as Cr without the trailing dot, unlike
        // the 4,440.00 Cr. on screen.
        assertEquals("Balance of SUPPLIER : Sharma Packaging as on 30-09-2025 (4440.00 Cr) confirmed",
                ShadowToast.getTextOfLatestToast());
    }
}
