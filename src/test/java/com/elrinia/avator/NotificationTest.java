/*
 * Checks the notifications screen the home's drawer opens. Rows are written straight into the
 * app's notification table through RealBooksDbHelper, some for the session's company and one for
 * another. The test then expects only the session company's rows, ordered by their dt column with
 * the newest first and the date formatted. A message passed to the messaging service's
 * onMessageReceived must reach the open screen, whose list reloads after the main looper idles.
 */
package com.elrinia.avator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinia.avator.fcm.RealBooksFirebaseMessagingService;
import com.elrinia.avator.sql.RealBooksDbHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The drawer's notifications, the company's stored push messages newest first. */
public class NotificationTest extends AppTestBase {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to space the rows' dt values.
     */
    private static final long DAY = 86400000L;

    /** A row with the columns RealBooksFirebaseMessagingService saves. */
    private static void saveNotification(SQLiteDatabase db, long id, int cid, long dt, String message) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("cid", cid);
        // The period id is fixed at "21", the same value the company selection stores as
        // storedVperiodId.
        values.put("vPeriodId", "21");
        values.put("dt", dt);
        values.put("data", message);
        values.put("type", "approval");
        values.put("readStatus", 0);
        // CONFLICT_REPLACE makes a row with an existing _id overwrite that row instead of failing
        // the insert; readStatus 0 stores the row as unread.
        db.insertWithOnConflict("notification", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String row(ListView list, int i, int id) {
        // Child views exist only after populateItems, so it runs before each getChildAt.
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheCompanysMessagesNewestFirstAndReloadsOnANewOne() {
        MainActivity home = openHome();
        long now = System.currentTimeMillis();
        // The app's own helper is used, so the rows land in the database file that
        // NotificationActivity reads.
        SQLiteDatabase db = new RealBooksDbHelper(app()).getWritableDatabase();
        saveNotification(db, 11, 4478, now - 3 * DAY, "SI/0001 approved by Anita Rao");
        saveNotification(db, 12, 4478, now - DAY, "RC/0002 waiting for bank statement");
        // This row is the newest of the four but belongs to company 4480, so an adapter count of 3
        // shows it was filtered out.
        saveNotification(db, 13, 4480, now, "ES/0001 export consignment approved");
        // Id 14 is inserted last with a dt between ids 11 and 12; the expected order 12, 14, 11
        // shows the sort uses dt, not insertion order or _id.
        saveNotification(db, 14, 4478, now - 2 * DAY, "SI/0004 credit limit exceeded");

        home.findViewById(R.id.item_notification).performClick();
        // Robolectric does not launch started activities, so the screen is built from the intent
        // the home requested.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ListView list = screen.findViewById(R.id.notification_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("RC/0002 waiting for bank statement", row(list, 0, R.id.notification_message));
        assertEquals("SI/0004 credit limit exceeded", row(list, 1, R.id.notification_message));
        assertEquals("SI/0001 approved by Anita Rao", row(list, 2, R.id.notification_message));
        // The date row formats the stored dt in the default locale and time zone, using the same
        // pattern as the expectation.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(new Date(now - DAY)),
                row(list, 0, R.id.notification_date));

        // A push while the screen is open: the service saves it and broadcasts, the list reloads.
        RemoteMessage push = new RemoteMessage.Builder("avator@fcm").addData("notifyId", "15")
                .addData("notifyDt", String.valueOf(now)).addData("id", "1013").addData("cid", "4478")
                .addData("type", "approval").addData("message", "SI/0006 sent for approval").build();
        // The service is created on its own and onMessageReceived is called directly, as if the
        // message had been delivered.
        Robolectric.buildService(RealBooksFirebaseMessagingService.class).create().get().onMessageReceived(push);
        // Idling lets the service's broadcast reach the open screen's receiver and run its reload.
        shadowOf(Looper.getMainLooper()).idle();
        // The count becomes four: the three earlier rows plus the new one for company 4478, whose
        // dt of now puts it at the top.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("SI/0006 sent for approval", row(list, 0, R.id.notification_message));
    }
}
