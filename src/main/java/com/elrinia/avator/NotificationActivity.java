/*
 * Shows the push messages stored in the notification table for the company saved under
 * storedCompanyId, newest first, each with its time formatted as dd-MM-yyyy HH:mm. onCreate sets
 * up the toolbar, the list with its empty view, and an intent filter for the newNotification
 * action. onResume registers the receiver and loads the list, and onPause unregisters it, so a
 * broadcast reloads the list only while the screen is in front. Each call to loadNotifications
 * replaces the list's adapter rather than updating the old one.
 */
package com.elrinia.avator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elrinia.avator.sql.RealBooksDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The stored push messages (table notification, written by RealBooksFirebaseMessagingService) of
 * the current company, newest first. A new message's broadcast reloads the list.
 */
public class NotificationActivity extends AppCompatActivity {
    final String LOG_DBG = this.getClass().getSimpleName();
    ListView lvNotification;
    IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = findViewById(R.id.notification_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.start_notifications);
        }

        // The filter matches the same action that the receiver checks. onResume registers it, so
        // it must exist before the first resume.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.elrinia.avator.newNotification");

        lvNotification = findViewById(R.id.notification_list);
        lvNotification.setEmptyView(findViewById(R.id.notification_empty));
    }

    // Rows of the stored company by dt (epoch milliseconds), newest first; the message is the data column.
    void loadNotifications() {
        // The company saved at login becomes the query's cid argument, so rows stored for any
        // other company are never read.
        String companyId = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE).getString("storedCompanyId", "");
        ArrayList<HashMap<String, String>> notificationList = new ArrayList<HashMap<String, String>>();
        // The pattern uses the device locale, and Date formatting uses the device time zone, so
        // the same dt value can read differently on another device.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        SQLiteDatabase db = new RealBooksDbHelper(this).getReadableDatabase();
        Cursor cursor = db.query("notification", new String[]{"dt", "data"}, "cid = ?", new String[]{companyId},
                null, null, "dt DESC");
        // An empty result leaves the list empty, and the empty view set in onCreate is shown in
        // its place.
        while (cursor.moveToNext()) {
            HashMap<String, String> notification = new HashMap<String, String>();
            notification.put("message", cursor.getString(cursor.getColumnIndexOrThrow("data")));
            notification.put("date", sdf.format(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("dt")))));
            notificationList.add(notification);
        }
        cursor.close();
        // A new adapter is set on each load, so a reload after a broadcast replaces the whole
        // list. The message and date keys map to the two text views of each row.
        lvNotification.setAdapter(new SimpleAdapter(this, notificationList, R.layout.layout_notification_item,
                new String[]{"message", "date"}, new int[]{R.id.notification_message, R.id.notification_date}));
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again because onReceive gets every broadcast that matches the
            // registered filter.
            if ("com.elrinia.avator.newNotification".equals(intent.getAction())) {
                loadNotifications();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This registration pairs with the unregister in onPause, so the receiver is registered
        // once for each visible period.
        registerReceiver(mReceiver, mIntentFilter);
        // Loaded on every resume, so messages that came while paused are shown too.
        loadNotifications();
    }

    @Override
    public void onPause() {
        // The receiver is removed before super.onPause, matching the register in onResume, so no
        // broadcast reloads the list of a paused screen.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just closes this screen and returns to whatever is below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
