/*
 * Clears out old local data each time an intent is handled, using thresholds read from the
 * "loginCredentials" preferences. Unless offline documents are kept, it first removes the cached
 * ledger report folder. It then deletes approvals, and possibly their vouchers, whose approval
 * date is older than the approval threshold. Last, it deletes notifications older than the
 * notification threshold, all on one database handle that is closed at the end.
 */
package com.elrinia.avator.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrinia.avator.helper.RealBooksHelper;
import com.elrinia.avator.sql.RealBooksDbHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CleanupService extends IntentService {

    String LOG_DBG=this.getClass().getSimpleName();

    public CleanupService() {
        super("CleanupService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences settings = this.getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);

        // **** delete offline Doc Folder ****
        boolean flag = settings.getBoolean("storedOfflineDocFlag", false);
        // The folder is removed only when storedOfflineDocFlag is false or was never stored; a
        // failure is logged and the database cleanup still runs.
        if (flag == false) {
            try {
                RealBooksHelper.deleteRecursive(new File(getExternalCacheDir() + "/Avator/LedgerRptDoc"));
            } catch (Exception e) {
                Log.e(LOG_DBG, e.getLocalizedMessage());
            }
        }

        // The default is 7 days when no threshold has been saved.
        int storedThreadDeleteThreshold = settings.getInt("storedApprovalDeleteThreshhold", 7);

        Calendar cal = Calendar.getInstance();
        // With a threshold of 7, the calendar moves back seven days and is formatted as
        // yyyy-MM-dd; approveDt is compared with this as text, so rows qualify on or before that
        // day only when approveDt uses the same zero-padded form.
        cal.add(Calendar.DATE, storedThreadDeleteThreshold * -1);
        String formatteddate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());

        // All three statements share one subquery, which selects the ids of approvals joined to a
        // setting_approved row dated on or before the cutoff.
        String threadDelete="delete from voucher where vid in (select approval._id from approval,setting_approved where approval._id=setting_approved.vid and setting_approved.approveDt <='"+formatteddate+"')";
        String approvalDelete="delete from approval where _id in (select approval._id from approval,setting_approved where approval._id=setting_approved.vid and setting_approved.approveDt <='"+formatteddate+"')";
        // Counts the txn rows that reference any expiring approval; the result decides whether
        // vouchers may be deleted.
        String txnDelete="select count(*) as countNum from txn where vid in(select approval._id from approval,setting_approved where approval._id=setting_approved.vid and setting_approved.approveDt <='"+formatteddate+"')";
        Cursor idCursor = null;
        int count = 0;


        SQLiteDatabase db = new RealBooksDbHelper(this).getWritableDatabase();
        idCursor =  db.rawQuery(txnDelete, null);
        // An empty result leaves count at 0.
        if(idCursor.moveToFirst()){
         count = idCursor.getInt(idCursor.getColumnIndexOrThrow("countNum"));
        }
        idCursor.close();

        // Vouchers are deleted only when no txn row points at any expiring approval, so a single
        // txn row keeps every voucher in this run.
        if(count == 0){
            db.execSQL(threadDelete);
        }

        // This must come after the voucher delete, because that delete's subquery reads approval
        // rows that this statement removes.
        db.execSQL(approvalDelete);

        // The default is 30 days.
        int storedNotificationDeleteThreshhold = settings.getInt("storedNotificationDeleteThreshhold", 30);
        cal = Calendar.getInstance();
        cal.add(Calendar.DATE, storedNotificationDeleteThreshhold * -1);

        // Unlike the approval date, dt is compared as a number against the cutoff in epoch
        // milliseconds.
        String notificationDelete = "delete from notification where dt<=" + cal.getTime().getTime();
        db.execSQL(notificationDelete);
        db.close();
    }
}
