/*
 * A voucher's link, vid, ledgerId and deviceId extras, together with the stored key code and
 * email, are posted as JSON through the application's shared Volley queue. onHandleIntent returns
 * as soon as the request is queued, and the response listener later does the file writing. Only
 * replies whose type is success are written, with a timeStamp field added. Network errors, replies
 * of any other type and exceptions are all dropped without a retry or notice, so an older cached
 * copy stays in place.
 */
package com.elrinia.avator.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elrinia.avator.Controller;
import com.elrinia.avator.helper.RealBooksHelper;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Downloads the document for one voucher and caches the JSON response as
 * Avator/LedgerRptDoc/<ledgerId>/<vid>.txt in the external cache, where VoucherChooserFragment
 * reads it.
 */
public class DocumentRefreshService extends IntentService {

    public DocumentRefreshService() {
        super("DocumentRefreshService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Expects the extras link, vid, ledgerId and deviceId. If the intent has no extras, the
            // exception is caught and no request is sent.
            String link = intent.getExtras().getString("link");
            String vid = intent.getExtras().getString("vid");
            String deviceId = intent.getExtras().getString("deviceId");
            String ledgerId = intent.getExtras().getString("ledgerId");

            SharedPreferences settings = this.getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
            // If no one is logged in, the request still goes out, with key code "0" and an empty
            // email.
            String keyCode = settings.getString("storedKeyCode", "0");
            String emailId = settings.getString("storedEmailId", "");

            performDownload(link, keyCode, emailId, deviceId, vid, ledgerId);

        } catch (Exception e) {
        }

    }

    /**
     * vid and ledgerId are final because the anonymous listener reads them after this method has
     * returned, on the thread that Volley delivers responses to.
     */
    public void performDownload(String link, String keyCode, String emailId, String deviceId, final String vid, final String ledgerId) {
        RequestQueue queue = ((Controller) this.getApplication()).getRequestQueue();
        try {
            JSONObject requestJSON = new JSONObject();
            requestJSON.put("secretKey", keyCode);
            requestJSON.put("emailid", emailId);
            requestJSON.put("deviceId", deviceId);
            requestJSON.put("deviceOs", "Android");
            JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, link, requestJSON, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply without a "type" field, or with any type other than success
                        // (case ignored), throws into the catch below, so nothing is written.
                        if (response.getString("type").equalsIgnoreCase("success")) {
                            /* ##### Write File ######## */
                            File dir = new File(getExternalCacheDir() + "/Avator/LedgerRptDoc/" + ledgerId);
                            boolean dirExists = true;
                            // mkdirs also creates any missing parent folders; if it fails, the
                            // write is skipped.
                            if (!dir.exists())
                                dirExists = dir.mkdirs();
                            if (dirExists) {
                                File file = new File(dir, vid+".txt");
                                // createNewFile can fail without an exception, so the exists check
                                // below guards the write.
                                if (!file.exists()) {
                                    file.createNewFile();
                                }
                                if (file.exists()) {
                                    try {

                                        // Opening with append set to false truncates the file, so
                                        // each refresh replaces the previous copy instead of
                                        // adding to it.
                                        FileOutputStream fos = new FileOutputStream(file,false);
                                        OutputStreamWriter osw = new OutputStreamWriter(fos);
                                        BufferedWriter bufferedWriter = new BufferedWriter(osw);
                                        // This adds the current time in epoch milliseconds to the
                                        // response object itself, so the cached JSON carries the
                                        // time it was written.
                                        response.put("timeStamp", new Date().getTime());
                                        bufferedWriter.append(response.toString());
                                        bufferedWriter.newLine();
                                        // Closing the BufferedWriter flushes the buffered text and
                                        // closes the underlying streams.
                                        bufferedWriter.close();
                                        osw.close();
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            throw new Exception("Type Error");

                        }
                    } catch (Exception e) {
                        // Error on Response

                    }
                }
            }, new Response.ErrorListener() {
                // Network and HTTP errors are dropped, leaving any earlier cached file as it was.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // The helper supplies the request headers from the application context.
                    return RealBooksHelper.ApiHader(getApplicationContext());
                }
            };
            queue.add(request);
        } catch (Exception e) {
        }
    }


}
