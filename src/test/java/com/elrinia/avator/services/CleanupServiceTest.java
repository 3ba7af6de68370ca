/*
 * Seeds approved vouchers, notifications and an offline document file, then runs the
 * CleanupService that opening the dashboard starts, and checks what remains. left lists the
 * remaining ids of approval, voucher and notification followed by whether the LedgerRptDoc folder
 * still exists; seed writes matching rows into approval, setting_approved, voucher and
 * notification for company 4478. The first test keeps the default thresholds; the second sets them
 * in SettingsActivity and reopens the dashboard so the service is started again.
 */
package com.elrinia.avator.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.Controller;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** The dashboard's CleanupService prunes by the settings' thresholds. */
public class CleanupServiceTest extends AppTestBase {
    /**
     * One day in milliseconds; notification ages and approval days are built from it.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** The ids left in approval, voucher and notification, and whether the offline doc folder is left. */
    private static String left() {
        StringBuilder out = new StringBuilder();
        for (String sql : new String[]{"select _id from approval", "select vid from voucher", "select _id from notification"}) {
            Cursor c = ((Controller) app()).getDbHelper().getReadableDatabase().rawQuery(sql, null);
            while (c.moveToNext()) out.append(c.getString(0)).append(' ');
            c.close();
        }
        return out.append(new File(app().getExternalCacheDir(), "Avator/LedgerRptDoc").exists()).toString();
    }

    /** Approved vouchers, each approved the given days ago, two notifications of the given ages, and a cached doc. */
    private static void seed(int[] vids, int[] approvedDaysAgo, int[] notes, long[] notesAgo) throws IOException {
        SQLiteDatabase db = ((Controller) app()).getDbHelper().getWritableDatabase();
        for (int i = 0; i < vids.length; i++) {
            // Only the day of approval is stored, so approvals are compared by whole days.
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(System.currentTimeMillis() - approvedDaysAgo[i] * DAY);
            db.execSQL("insert into approval(_id, cid, pending) values (?, 4478, 0)", new Object[]{vids[i]});
            db.execSQL("insert into setting_approved(vid, cid, approveDt) values (?, 4478, ?)", new Object[]{vids[i], day});
            db.execSQL("insert into voucher(vid, cid, voucher_json) values (?, '4478', '{}')", new Object[]{vids[i]});
            db.execSQL("insert into notification(_id, cid, dt, type, data, readStatus) values (?, 4478, ?, 'approval', 'm', 0)",
                    new Object[]{notes[i], System.currentTimeMillis() - notesAgo[i]});
        }
        File doc = new File(app().getExternalCacheDir(), "Avator/LedgerRptDoc/101/1001.txt");
        doc.getParentFile().mkdirs();
        new FileWriter(doc).append("{}").close();
    }

    /** Runs the CleanupService the dashboard started, on its own thread, until the old notification is gone. */
    private static void runCleanup(String oldNotification) {
        Intent cleanup;
        do {
            cleanup = shadowOf((Application) app()).getNextStartedService();
        } while (!CleanupService.class.getName().equals(cleanup.getComponent().getClassName()));
        Robolectric.buildService(CleanupService.class, cleanup).create().startCommand(0, 1);
        // The surrounding spaces keep the id from matching inside a longer id such as 121.
        waitFor(() -> !left().contains(" " + oldNotification + " "));
    }

    @Test
    public void dashboardCleanupRemovesOldApprovalsVouchersNotificationsAndDocs() throws IOException {
        openHome();
        // Voucher 11 was approved 10 days ago and 12 two days ago; notification 21 is 40 days old
        // and 22 five days old.
        seed(new int[]{11, 12}, new int[]{10, 2}, new int[]{21, 22}, new long[]{40 * DAY, 5 * DAY});
        runCleanup("21");
        // Only the newer rows remain, and the offline document folder was removed.
        assertEquals("12 12 22 false", left());
    }

    @Test
    public void thresholdsFromSettingsSeparateRowsJustOlderFromNewer() throws IOException {
        MainActivity home = openHome();
        home.findViewById(R.id.item_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((Spinner) settings.findViewById(R.id.settings_approval_days)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.settings_notification_days)).setSelection(3);
        ((CheckBox) settings.findViewById(R.id.settings_offline_doc)).setChecked(true);
        // Running the main looper lets the settings listeners write their preferences before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, loginCredentials().getInt("storedApprovalDeleteThreshhold", 0));
        assertEquals(15, loginCredentials().getInt("storedNotificationDeleteThreshhold", 0));

        // approved 3 days ago is due (on or before the cut-off day), 2 days ago is not; notifications a minute past 15 days
        // and an hour short of it
        seed(new int[]{31, 32}, new int[]{3, 2}, new int[]{41, 42}, new long[]{15 * DAY + 60000, 15 * DAY - 3600000});
        // Drains the starts of the first dashboard so runCleanup picks up the one from reopening
        // it.
        while (shadowOf((Application) app()).getNextStartedService() != null) {
            // what the first dashboard started
        }
        home.findViewById(R.id.item_dashboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runCleanup("41");
        // Approval 31 at exactly 3 days is removed and 32 kept; notification 41 is removed and 42
        // kept; the document folder stays because offline documents are on.
        assertEquals("32 32 42 true", left());
    }
}
