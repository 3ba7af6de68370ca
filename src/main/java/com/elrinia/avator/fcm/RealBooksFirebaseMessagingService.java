/*
 * Handles incoming push data messages. onMessageReceived parses the payload fields and may raise a
 * system notification through sendNotification. It then stores the message in the local
 * notification table through notificationSQliteSave, which broadcasts
 * com.elrinia.avator.newNotification, and finally starts ledgerSyncService for ledger messages.
 * onNewToken keeps the latest push token in the FirstTimeCredentials preferences. Both paths read
 * or write preference files that the dashboard fragment also uses.
 */
package com.elrinia.avator.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elrinia.avator.NotificationActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.services.sync.ledgerSyncService;
import com.elrinia.avator.sql.RealBooksDbHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

    public class RealBooksFirebaseMessagingService extends FirebaseMessagingService {

        final String LOG_DBG = getClass().getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.e(LOG_DBG, "Msg: " + message.getData().toString());

        try {
            // The numeric fields are parsed first. A missing or non-numeric notifyId, notifyDt or
            // cid throws into the outer catch, so the message is dropped with no popup, no stored
            // row and no sync.
            long notifyId = Long.parseLong(message.getData().get("notifyId"));
            long notifyDt = Long.parseLong(message.getData().get("notifyDt"));
            String typeSpecificId = message.getData().get("id");
            int cid = Integer.parseInt(message.getData().get("cid"));
            String type = message.getData().get("type");
            String data = message.getData().get("message");
            // A missing or non-numeric isPopUp value keeps this default of 1, so only an explicit
            // value other than 1 suppresses the popup.
            int isPopup = 1;//Default Popup

            try{
                isPopup = Integer.parseInt(message.getData().get("isPopUp"));
            }catch (Exception e1){
                Log.e(LOG_DBG, e1.getLocalizedMessage());
            }
            //Start Popup
            if(isPopup == 1)
            sendNotification(data);
            //End Popup

            //Save to sqlite db
            try {
                // The row is tagged with storedVperiodId, or "0" when none is stored. A failed
                // save is only logged and does not stop the ledger check below.
                SharedPreferences settings = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE); //0 - for private mode
                String vPeriodId = settings.getString("storedVperiodId", "0");
                notificationSQliteSave(notifyId, cid, vPeriodId, notifyDt, typeSpecificId, type, data, 0);
            }catch (Exception e1){
                Log.e(LOG_DBG, e1.getLocalizedMessage());
            }
            //End of db save

            //Start Service again
            //This for ledger update
            if(type.equalsIgnoreCase("ledger")){
                // Runs after the popup and the save, so a missing type aborts only this step,
                // through the outer catch. The match ignores case, so "Ledger" also starts
                // ledgerSyncService.
                startService(new Intent(this, ledgerSyncService.class));
            }


        }catch (Exception e1){
            Log.e(LOG_DBG, e1.getLocalizedMessage());
        }
    }

    /**
     * A new registration token: LoginFragment sends it as registration_ids at the next login.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored under FirstTimeCredentials rather than loginCredentials, so clearing
        // loginCredentials at logout keeps the token.
        getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE).edit().putString("storedFCMToken", token).apply();
    }

    /**
     * Opens and closes its own database for each message. CONFLICT_REPLACE makes a repeated
     * notifyId overwrite the earlier row, setting readStatus back to 0 from this caller, instead
     * of failing on the _id key.
     */
    private void notificationSQliteSave(long _id, int cid, String vPeriodId, long dt, String typeSpecificId, String type, String data, int readStatus){
        SQLiteDatabase db = new RealBooksDbHelper(this).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_id", _id);
        values.put("cid", cid);
        values.put("vPeriodId", vPeriodId);
        values.put("dt", dt);
        values.put("data", data);
        values.put("typeSpecificId", typeSpecificId);
        values.put("type", type);
        values.put("readStatus", readStatus);
        db.insertWithOnConflict("notification", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();


        // Sent only after the insert has returned without throwing, so receivers that read the
        // notification table can see the new row.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.elrinia.avator.newNotification");
        sendBroadcast(broadcastIntent);
    }

    private void sendNotification(String messageBody) {

        SharedPreferences settings = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE); //0 - for private mode
        String emailId = settings.getString("storedEmailId", "");
        // No popup appears without a stored email, for example after logout cleared
        // loginCredentials; the caller still saves the row.
        if(emailId.equalsIgnoreCase("")){
            return;
        }

        Intent intent = new Intent(this, NotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the pending intent that opens
        // NotificationActivity can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);

        // Before Lollipop only the small icon is set, so the big-text expanded style is not used
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_rb_notify);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_rb_notify));
            notificationBuilder.setStyle(new NotificationCompat
                    .BigTextStyle()
                    .bigText(messageBody));
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_rb_notify);
        }


        notificationBuilder.setContentTitle("RealBooks")
        .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so each new one replaces the previous one and only the
        // latest message stays shown.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
