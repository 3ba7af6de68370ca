/*
 * Fetches the company list from the cmplist endpoint at the domain and port held by the
 * application, using credentials from the loginCredentials and FirstTimeCredentials preferences.
 * The response listener replaces the whole company_master table in one transaction, storing each
 * company's id and its raw JSON. Both the response and error listeners end by broadcasting
 * companyRefreshDone, so a receiver hears back whether the refresh worked or not.
 */
package com.elrinia.avator.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elrinia.avator.Controller;
import com.elrinia.avator.helper.RealBooksHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class companyRefreshService extends IntentService {

    final String LOG_DBG=this.getClass().getSimpleName();

    public companyRefreshService() {
        super("companyRefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String IPPORT=((Controller)this.getApplication()).getDomainport();
        SharedPreferences loginCredentialsSP = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        String storedEmailID = loginCredentialsSP.getString("storedEmailId", "");
        SharedPreferences firstTimeCredentialsSP = getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);

        String url = IPPORT + "/AMSSERVICE/api/auth/cmplist";
        String deviceId = firstTimeCredentialsSP.getString("storedDeviceId", "");
        String secretKey = loginCredentialsSP.getString("storedKeyCode", "0");
        // The request is only queued here; the table is rewritten later, in the listener.
        performCompanyRefresh(url,secretKey,storedEmailID,deviceId);
    }

    public void performCompanyRefresh(String url, final String secretKey, String emailId, String deviceId) {

        RequestQueue queue = ((Controller) getApplication()).getRequestQueue();
        try {

            JSONObject credentials = new JSONObject();
            credentials.put("emailid", emailId);
            credentials.put("secretKey", secretKey);
            credentials.put("deviceId", deviceId);
            credentials.put("deviceOs", "Android");

            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (JsonObjectRequest.Method.POST, url, credentials, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The database comes from the application's shared helper, not from a
                        // helper opened by this service.
                        SQLiteDatabase db = ((Controller) getApplication()).getDbHelper().getWritableDatabase();

                        try {
                            // The delete and all the inserts commit together; if "data" is missing
                            // or not an array, setTransactionSuccessful is skipped and
                            // endTransaction rolls back the delete, so the old companies stay.
                            db.beginTransaction();

                            //DELETE Previous
                            db.delete("company_master", null, null);
                            JSONArray dataList = response.getJSONArray("data");
                            for(int i=0;i<dataList.length();i++){
                                // A single bad entry, such as one without an integer id, is
                                // skipped, and the other entries are still inserted.
                                try {
                                    JSONObject cmp = dataList.getJSONObject(i);
                                    int id = cmp.getInt("id");
                                    ContentValues values = new ContentValues();
                                    values.put("cid",id);
                                    values.put("data",cmp.toString());
                                    // With CONFLICT_REPLACE, if two entries share an id, the later
                                    // one wins.
                                    db.insertWithOnConflict("company_master", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                }catch(Exception e){

                                }
                            }
                            db.setTransactionSuccessful();
                        }catch(Exception e){
                        }finally {
                            db.endTransaction();
                            // The handle is closed after every response, whether the transaction
                            // committed or not.
                            if(db.isOpen()){
                                db.close();
                            }
                            // The broadcast is sent in finally, so it fires after a commit and
                            // after a rollback alike.
                            Intent intent = new Intent();
                            intent.setAction("com.elrinia.realbooks.companyRefreshDone");
                            sendBroadcast(intent);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("onErrorResponse :",error.toString());
                        // The failure path sends the same action, so receivers can't tell success
                        // from failure by the action alone.
                        Intent intent = new Intent();
                        intent.setAction("com.elrinia.realbooks.companyRefreshDone");
                        sendBroadcast(intent);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return RealBooksHelper.ApiHader(getApplicationContext());
                    }
                };
            // DefaultRetryPolicy adds the timeout times the multiplier on each retry, so the first
            // attempt waits 30000 ms and the single retry waits 30000 + 30000 × 1 = 60000 ms.
            int socketTimeout = 30000;//30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
            jsObjRequest.setRetryPolicy(policy);
            queue.add(jsObjRequest);
        }catch(Exception e){
            Log.e("Error Company Sync :",e.toString());
        }
    }
}
