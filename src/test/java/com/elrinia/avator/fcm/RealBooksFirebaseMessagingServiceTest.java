/*
 * Sends two messages straight to RealBooksFirebaseMessagingService after the home is open. One
 * posted notification remains, with the later text. The notification table gains one row per
 * message, and each message sends one newNotification broadcast. A "ledger"-type message also
 * starts ledgerSyncService, and no other service is started.
 */
package com.elrinia.avator.fcm;

import static com.elrinia.avator.services.sync.LedgerSyncServiceTest.query;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.services.sync.ledgerSyncService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** A push message is shown, stored and broadcast; a "ledger" message starts the ledger sync. */
public class RealBooksFirebaseMessagingServiceTest extends AppTestBase {

    /** A push message as the server sends it (also used by the ledger sync test). */
    public static RemoteMessage message(String id, long dt, String type, String text) {
        // notifyId and notifyDt become the stored row's _id and dt; id and cid are fixed for every
        // message built here.
        return new RemoteMessage.Builder("avator@fcm").addData("notifyId", id).addData("notifyDt", String.valueOf(dt))
                .addData("id", "1009").addData("cid", "4478").addData("type", type).addData("message", text).build();
    }

    @Test
    public void pushMessagesAreShownStoredAndBroadcast() {
        openHome();
        // The loop drains the services the home started, so the queue later holds only what the
        // messages started.
        while (shadowOf((Application) app()).getNextStartedService() != null) {
            // services the home started
        }
        RealBooksFirebaseMessagingService fcm = Robolectric.buildService(RealBooksFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(message("501", 1765000000000L, "approval", "SI/0004 awaits your approval"));
        // The second message is dated 60000 ms, one minute, after the first, and its type "ledger"
        // is the one that starts the sync.
        fcm.onMessageReceived(message("502", 1765000060000L, "ledger", "Ledger SUPPLIER : Sharma Packaging changed"));

        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Two messages leave a single posted notification, and it carries the later message's
        // text.
        assertEquals(1, shown.size());
        assertEquals("Ledger SUPPLIER : Sharma Packaging changed", shadowOf(shown.get(0)).getContentText());

        // The rows come back pipe-joined with one line each. vPeriodId 21 is not in the message,
        // so it must come from the session, and readStatus starts at 0.
        assertEquals("501|4478|21|1765000000000|approval|SI/0004 awaits your approval|0\n"
                + "502|4478|21|1765000060000|ledger|Ledger SUPPLIER : Sharma Packaging changed|0\n",
                query("select _id, cid, vPeriodId, dt, type, data, readStatus from notification order by _id"));

        int broadcasts = 0;
        for (Intent sent : shadowOf((Application) app()).getBroadcastIntents()) {
            if ("com.elrinia.avator.newNotification".equals(sent.getAction())) broadcasts++;
        }
        // Only broadcasts with the newNotification action are counted: one per message.
        assertEquals(2, broadcasts);

        Intent started = shadowOf((Application) app()).getNextStartedService();
        assertEquals(ledgerSyncService.class.getName(), started.getComponent().getClassName());
        // After ledgerSyncService the queue is empty, so the approval message started no service.
        assertEquals(null, shadowOf((Application) app()).getNextStartedService());
    }
}
