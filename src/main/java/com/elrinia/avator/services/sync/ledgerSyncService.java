/*
 * Fetches ledger changes from the ledgerSync endpoint and applies them one entry at a time to
 * ledger_master and ledger_grp_master. An entry with status 0 deletes a ledger; any other entry
 * upserts the ledger row and then its group row. The writes don't run in a transaction, so each
 * statement commits on its own. A failed entry is logged and skipped. Unlike the company refresh,
 * this sends no broadcast when it finishes.
 */
package com.elrinia.avator.services.sync;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrinia.avator.Controller;
import com.elrinia.avator.helper.RealBooksHelper;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ledgerSyncService extends IntentService {

    final String LOG_DBG=this.getClass().getSimpleName();

    public ledgerSyncService() {
        super("ledgerSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String IPPORT=((Controller)this.getApplication()).getDomainport();
        SharedPreferences settings = this.getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        String url = IPPORT+"/AMSSERVICE/api/sync/ledgerSync";
        // The device id is read from FirstTimeCredentials, while the key code and email come from
        // loginCredentials.
        String deviceId = getSharedPreferences("FirstTimeCredentials",Context.MODE_PRIVATE).getString("storedDeviceId","");
        String keyCode = settings.getString("storedKeyCode","0");
        String emailId = settings.getString("storedEmailId","");
        performLedgerSync(url,keyCode,emailId,deviceId);
    }

    /**
     * Returns once the request is queued; onResponse applies the changes later.
     */
    public void performLedgerSync(String url, final String secretKey, String emailId, String deviceId) {
        RequestQueue queue = ((Controller) this.getApplication()).getRequestQueue();
        try {

            JSONObject credentials = new JSONObject();
            credentials.put("secretKey", secretKey);
            credentials.put("emailid", emailId);
            credentials.put("deviceId", deviceId);
            credentials.put("deviceOs", "Android");

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, credentials, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e(LOG_DBG,response.toString());
                    // With no transaction, an exception partway through leaves the entries before
                    // it applied.
                    SQLiteDatabase db = ((Controller) getApplication()).getDbHelper().getWritableDatabase();
                    try {

                        JSONArray dataList = response.getJSONArray("data");
                        for(int i=0;i<dataList.length();i++){
                            try {
                                JSONObject object = dataList.getJSONObject(i);
                                // A deletion needs no group object; an upsert without one fails
                                // at its first group field.
                                JSONObject groupData = object.optJSONObject("groupId");
                                // A missing or null status counts as an upsert, and only status 0
                                // deletes; for example, {"id":"12","cid":"3","status":0} removes
                                // ledger 12 of company 3.
                                if(!object.isNull("status") && object.getInt("status")==0){
                                    Log.e(LOG_DBG,"Delete being done");
                                    // Matching on both ledgerId and companyId keeps a ledger with
                                    // the same id in another company.
                                    db.delete("ledger_master","ledgerId = ? and companyId = ?",new String[]{object.getString("id"),object.getString("cid")});
                                }else {
                                    ContentValues values = new ContentValues();
                                    try {
                                        values.put("ledgerId", object.getString("id"));
                                        values.put("ledgerName", object.getString("ledgerName"));
                                        values.put("companyId", object.getString("cid"));
                                        // If an entry has no group object, the exception is thrown
                                        // here, before the insert, so nothing is written for that
                                        // entry.
                                        values.put("groupId", groupData.getInt("id"));
                                        values.put("isBill", object.getInt("billApp"));
                                        values.put("isCc", object.getInt("ccApp"));
                                        values.put("isSystem", object.getInt("isSystem"));
                                        values.put("data", object.toString());
                                        // The row is written with favourite 0 every time, so when
                                        // the insert replaces an existing row, a stored favourite
                                        // value isn't carried over.
                                        values.put("favourite",0);
                                        // The ledger row is written before its group is read, so a
                                        // bad group field leaves the ledger saved without a
                                        // matching ledger_grp_master row.
                                        db.insertWithOnConflict("ledger_master", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                                        values = new ContentValues();
                                        values.put("_id", groupData.getInt("id"));
                                        values.put("lgName", groupData.getString("ledgerGroupName"));
                                        values.put("grpNature", groupData.getString("groupNature"));
                                        values.put("isSystem", groupData.getInt("isSystem"));
                                        values.put("data", groupData.toString());
                                        // Ledgers that share a group rewrite the same _id row, and
                                        // the last entry's group data remains.
                                        db.insertWithOnConflict("ledger_grp_master", null, values, SQLiteDatabase.CONFLICT_REPLACE);

                                        if(!object.isNull("party")){
                                            Log.e("party_data",object.getString("party"));
                                            JSONObject party_Data = object.getJSONObject("party");
                                            int partyId = party_Data.getInt("id");
                                            String contactPerson = party_Data.getString("contactPerson");
                                        }




                                    }catch(Exception e){
                                        // This catch confines a failed field read or insert to its
                                        // own entry.
                                        Log.e(LOG_DBG, e.toString());
                                    }
                                }
                            }catch(Exception e){
                                // This catch covers an entry that isn't a JSON object, or a failed
                                // delete, so the loop moves on to the next entry.
                                Log.e(LOG_DBG, e.toString());
                            }
                        }
                        if(db.isOpen()){
                            // The handle is closed only after the loop has finished.
                            db.close();
                        }
                    }catch(Exception e){
                        Log.e(LOG_DBG, e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // networkResponse is null when no response arrived (timeout, no connection)
                    Log.e(LOG_DBG, error.networkResponse != null ? error.networkResponse.toString() : error.toString());
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // The helper supplies the request headers from the application context.
                    return RealBooksHelper.ApiHader(getApplicationContext());
                }
            };
            queue.add(jsObjRequest);
        }catch(Exception e){

        }
    }
}
