/*
 * Checks that a "ledger" push starts a sync service whose run upserts ledger_master and
 * ledger_grp_master rows and removes retired ledgers. Ledger 103 is seeded to be overwritten and
 * 206 to be deleted. The home's service starts are drained first so the start read after the push
 * is the sync's. query is shared with the push message test.
 */
package com.elrinia.avator.services.sync;

import static com.elrinia.avator.fcm.RealBooksFirebaseMessagingServiceTest.message;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.Controller;
import com.elrinia.avator.fcm.RealBooksFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The ledger sync that a "ledger" push starts upserts ledgers and groups and deletes those with status 0 (sent without a group). */
public class LedgerSyncServiceTest extends AppTestBase {

    /** The rows of a query, a line each, columns joined by "|" (also used by the push message test). */
    public static String query(String sql) {
        // Each column is read with getString; an empty result gives an empty string.
        Cursor c = ((Controller) app()).getDbHelper().getReadableDatabase().rawQuery(sql, null);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) out.append(c.getString(i)).append(i < c.getColumnCount() - 1 ? "|" : "\n");
        }
        c.close();
        return out.toString();
    }

    @Test
    public void syncUpsertsLedgersAndGroupsAndDeletesRetiredOnes() {
        openHome();
        SQLiteDatabase db = ((Controller) app()).getDbHelper().getWritableDatabase();
        db.execSQL("insert into ledger_master(ledgerId, companyId, ledgerName, groupId) values (103, '4478', 'Old name', 9)");
        // Ledger 206 is present only so the sync's delete can be seen.
        db.execSQL("insert into ledger_master(ledgerId, companyId, ledgerName, groupId) values (206, '4478', 'Old Transport Ledger', 7)");
        // Drains the home's service starts so the next one read is the sync's.
        while (shadowOf((Application) app()).getNextStartedService() != null) {
            // services the home started
        }
        Robolectric.buildService(RealBooksFirebaseMessagingService.class).create().get()
                .onMessageReceived(message("7", 1765000000000L, "ledger", "Ledgers changed"));
        Intent sync = shadowOf((Application) app()).getNextStartedService();

        Robolectric.buildService(ledgerSyncService.class, sync).create().startCommand(0, 1);
        // The deletion of 206 is used as the sign that the sync has finished.
        waitFor(() -> query("select ledgerId from ledger_master where ledgerId = 206").isEmpty());

        // Twelve rows in total, with 103 rewritten in place rather than added twice.
        assertEquals("12", query("select count(*) from ledger_master").trim());
        // 103 now carries the synced name, group and flags; 303 shows that ledgers of company 4480
        // are stored too.
        assertEquals("103|4478|SUPPLIER : Sharma Packaging|2|1|0|0\n"
                        + "203|4478|HDFC Bank|5|0|0|0\n"
                        + "303|4480|ICICI Bank|5|0|0|0\n",
                query("select ledgerId, companyId, ledgerName, groupId, isBill, isCc, isSystem from ledger_master"
                        + " where ledgerId in (103, 203, 303) order by ledgerId"));
        // Groups are upserted with their nature, keyed by _id.
        assertEquals("1|Sundry Debtors|Asset\n2|Sundry Creditors|Liability\n3|Sales Accounts|Income\n"
                        + "4|Purchase Accounts|Expense\n5|Bank Accounts|Asset\n6|Duties & Taxes|Liability\n"
                        + "7|Indirect Expenses|Expense\n",
                query("select _id, lgName, grpNature from ledger_grp_master order by _id"));
    }
}
