package com.elrinia.avator;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elrinia.avator.sql.RealBooksDbHelper;

/**
 * The application: holds the server address, the one Volley queue and the one database helper
 * that the screens and services share, and ends a session.
 */
public class Controller extends Application {

    private RequestQueue mRequestQueue;
    private RealBooksDbHelper mDbHelper;

    /**
     * Base address of the server, e.g. "http://127.0.0.1:18089"; every call appends
     * "/AMSSERVICE/api/...". Set by the string resource domain_port.
     */
    public String getDomainport() {
        return getString(R.string.domain_port);
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public synchronized RealBooksDbHelper getDbHelper() {
        if (mDbHelper == null) {
            mDbHelper = new RealBooksDbHelper(getApplicationContext());
        }
        return mDbHelper;
    }

    /**
     * Called after loginCredentials is cleared, with the values it held. Pending requests are
     * cancelled and the email is kept as storedLastEmailId: the next login compares it with the
     * number entered and deletes Dealer.db for another user, so the shared database is closed
     * here too and reopens on the new file.
     */
    public void clearSession(String email, String keyCode, String companyId, String segId) {
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        synchronized (this) {
            if (mDbHelper != null) {
                mDbHelper.close();
            }
        }
        SharedPreferences.Editor editor = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE).edit();
        editor.putString("storedLastEmailId", email);
        editor.commit();
    }
}
