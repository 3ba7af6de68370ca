/*
 * Shows one ledger voucher inside a vertical container: its debit and credit lines, the narration,
 * approval tasks and attached document images. onCreate reads the voucher id from the arguments
 * and login values from shared preferences. onCreateView calls initVoucherView, which parses the
 * voucher JSON stored in the local voucher table or, when there is none or parsing throws,
 * requests it from the server through Volley. Both paths build the same parameter map and pass it
 * to initLRScreen2Detail, which renders the lines, then shows tasks from the stored task object or
 * loads them with VoucherTaskLoader, then starts DocLoader for documents. Document replies are
 * cached as JSON text files under the external cache directory, keyed by ledger id and voucher id,
 * and a refresh service is started when a cached copy is older than the stored cache time.
 */
package com.elrinia.avator.fragments.ledger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elrinia.avator.Controller;
import com.elrinia.avator.CustomWidgets.ScaleImageView2;
import com.elrinia.avator.Global;
import com.elrinia.avator.Pojo.VourcherListScreen3POJO;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;
import com.elrinia.avator.services.DocumentRefreshService;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment showing the detail of a single voucher inside the ledger report.
 */
public class VoucherChooserFragment extends Fragment {
    /**
     * Log tag for this class, taken at runtime from the simple class name.
     */
    private String LOG_DBG = getClass().getSimpleName();
    /**
     * Starts as the id from the arguments. initLRScreen2Detail replaces it with the vid of the
     * parsed voucher, and VoucherTaskLoader overwrites it with the id it was executed with. The
     * document click handler reads this field at click time, so it sees whichever of these
     * assignments ran last.
     */
    private String voucherId;
    /**
     * Login values loaded once in onCreate and sent in the body of the voucher request. Defaults
     * are "0" for key code, company and segment, and an empty string for email and device id.
     */
    String tempKeyCode, emailId, companyId, segId, deviceId;
    /**
     * Cost category names from preferences, passed unchanged to both rcptListAdapter calls when
     * the lines are rendered.
     */
    String CostCatNames = "";

    /**
     * Must run before onCreateView, because initVoucherView reads voucherId and the login fields
     * set here. getArguments() must hold a voucherId, which newInstance supplies. The device id is
     * kept in a separate preference file from the login values.
     */
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        voucherId = getArguments().getString("voucherId");
        SharedPreferences sPref = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        CostCatNames = sPref.getString("storedCostCatNames", "");
        tempKeyCode = sPref.getString("storedKeyCode", "0");
        emailId = sPref.getString("storedEmailId", "");
        companyId = sPref.getString("storedCompanyId", "0");
        segId = sPref.getString("storedSegId", "0");
        // The same variable is reused for the second preference file, from which only the device
        // id is read.
        sPref = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);
        deviceId = sPref.getString("storedDeviceId", "");
    }

    /**
     * Creates the fragment for the given page and voucher.
     *
     * @param pageNo    page number
     * @param voucherId voucher to show
     * @return the new fragment
     */
    public static VoucherChooserFragment newInstance(int pageNo, String voucherId) {
        // Values go into the arguments bundle rather than fields, so the framework can restore
        // them when it re-creates the fragment.
        VoucherChooserFragment voucherChooser = new VoucherChooserFragment();
        Bundle args = new Bundle();
        args.putInt("PageNo", pageNo);
        args.putString("voucherId", voucherId);
        voucherChooser.setArguments(args);
        return voucherChooser;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState) {
        View rootView;
        // The progress bar is shown and the title separator hidden until a voucher is rendered;
        // both are switched back either in initLRScreen2Detail or in the Volley callbacks of
        // fetchVoucherByTxnId.
        rootView = inflater.inflate(R.layout.fragment_ledgerreportscreen2_detail, container, false);
        rootView.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.title_seperator).setVisibility(View.GONE);
        initVoucherView(rootView);
        return rootView;
    }

    /**
     * Looks up the voucher in the local database first and renders it synchronously when found.
     * When there is no row, or any field the parsing needs is missing or has the wrong type, the
     * same voucher is requested from the server and rendered when the reply arrives.
     */
    private void initVoucherView(View rootView) {
        SQLiteDatabase db = ((Controller) getActivity().getApplication()).getDbHelper().getReadableDatabase();
        String voucherJson = null;
        // Parameterised by vid. If several rows share the vid, the loop leaves the JSON of the
        // last row in voucherJson; with no rows it stays null.
        Cursor cursor = db.rawQuery("select voucher_json from voucher where vid = ?", new String[]{voucherId});
        if (cursor.moveToFirst()) {
            do {
                voucherJson = cursor.getString(cursor.getColumnIndexOrThrow("voucher_json"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The database is closed after the read, before any network call starts.
        if (db.isOpen()) {
            db.close();
        }
        // No local row means the server is asked. If parsing a stored row throws, the error is
        // logged and the server is asked too.
        if (voucherJson == null) {
            fetchVoucherByTxnId(rootView, emailId, companyId, segId, tempKeyCode, deviceId, voucherId);
        } else {
            try {
                JSONObject jobj_voucher = new JSONObject(voucherJson);
                ArrayList<VourcherListScreen3POJO> voucherList = new ArrayList<VourcherListScreen3POJO>();
                JSONArray jarray_vd = null;
                // A null or missing vd gives an empty array, so a voucher with no lines still
                // renders its title, narration, tasks and documents.
                if (jobj_voucher.isNull("vd")) {
                    jarray_vd = new JSONArray();
                } else {
                    jarray_vd = jobj_voucher.getJSONArray("vd");
                }
                for (int i = 0; i < jarray_vd.length(); i++) {
                    JSONObject jobj_temp = jarray_vd.getJSONObject(i);
                    String amount = "";
                    VourcherListScreen3POJO dbRefDetails = new VourcherListScreen3POJO();
                    // Every line carries both cr and dr; a credit of zero marks the line as a
                    // debit. Example: cr 0 and dr "250.00" give amount "250.00" tagged Dr; cr 100
                    // gives amount "100" tagged Cr whatever dr holds. The amount is kept as the
                    // raw string, not as a number.
                    if (jobj_temp.getDouble("cr") == 0) {
                        amount = jobj_temp.getString("dr");
                        dbRefDetails.crdr = "Dr";
                    } else {
                        amount = jobj_temp.getString("cr");
                        dbRefDetails.crdr = "Cr";
                    }
                    // cc and vbill are read with getJSONArray, so a line lacking either throws and
                    // the whole voucher falls back to the server fetch.
                    JSONArray jarray_costcentre = jobj_temp.getJSONArray("cc");
                    JSONArray vBill = jobj_temp.getJSONArray("vbill");
                    String vdNarration = "";
                    if (!jobj_temp.isNull("vdNarration")) {
                        vdNarration = jobj_temp.getString("vdNarration");
                    }

                    dbRefDetails.setLedgerName(jobj_temp.getString("ledgerName"));
                    dbRefDetails.setStatus(jobj_temp.getInt("status"));
                    dbRefDetails.setAmount(amount);
                    dbRefDetails.setVc(jarray_costcentre);
                    dbRefDetails.setVb(vBill);
                    // Only lines whose narration equals r1@0, ignoring case, get the inventory
                    // detail attached: the voucher-level invVoucherJson.invVdetail array, or an
                    // empty array when invVoucherJson is null.
                    if (vdNarration.equalsIgnoreCase("r1@0")) {
                        JSONArray jarray_vdetail;
                        if (jobj_voucher.isNull("invVoucherJson")) {
                            jarray_vdetail = new JSONArray();
                        } else {
                            JSONObject jobj_invVoucherJson = jobj_voucher.getJSONObject("invVoucherJson");
                            jarray_vdetail = jobj_invVoucherJson.getJSONArray("invVdetail");
                        }
                        dbRefDetails.setPurchase(jarray_vdetail);
                    }
                    voucherList.add(dbRefDetails);
                }
                // These keys are the contract with initLRScreen2Detail. The string values use
                // getString, so a missing narration, vtypeName, dt, vid, isDoc, isAcc or vnum
                // throws here and sends the voucher to the server fetch.
                HashMap<String, Object> params = new HashMap<>();
                params.put("mainDesc", jobj_voucher.getString("narration"));
                // itemInfo holds invVoucherJson as text, or an empty string when it is null.
                params.put("itemInfo", (!jobj_voucher.isNull("invVoucherJson") ? jobj_voucher.getString("invVoucherJson") : ""));
                String taskObj;
                if (jobj_voucher.isNull("taskObj")) {
                    // With no taskObj the text "{}" is stored. It has no type key, so the task
                    // parse in initLRScreen2Detail throws and tasks are then loaded online.
                    taskObj = "{}";
                } else {
                    taskObj = jobj_voucher.getString("taskObj");
                }
                params.put("taskObj", taskObj);
                params.put("status1", jobj_voucher.getString("vtypeName"));
                params.put("dateOfVoucher", jobj_voucher.getString("dt"));
                params.put("voucherId", jobj_voucher.getString("vid"));
                params.put("noOfDocs", jobj_voucher.getString("isDoc"));
                params.put("voucherList", voucherList);
                params.put("approvedFlag", jobj_voucher.getString("isAcc"));
                params.put("status_Vnum", jobj_voucher.getString("vnum"));

                initLRScreen2Detail(rootView, params);
            } catch (Exception e) {
                // The parse error is logged before retrying from the server, so a stored row that
                // cannot be read is not fatal.
                Log.e(LOG_DBG, e.getLocalizedMessage());
                fetchVoucherByTxnId(rootView, emailId, companyId, segId, tempKeyCode, deviceId, voucherId);
            }
        }
    }

    // Instantiate the RequestQueue.
    RequestQueue requestQueue;

    /**
     * API Call : post:voucherId ---> dv_txnNw/
     * to fetch the voucher detail from server.
     *
     * @param rootView  passing the view
     * @param email     login email address
     * @param companyId current company id
     * @param segId     current segment id
     * @param secretKey login secret Key
     * @param deviceId  generated devide id
     * @param voucherId selected voucher id
     */
    void fetchVoucherByTxnId(final View rootView, String email, String companyId, String segId, String secretKey, String deviceId, String voucherId) {
        // The URL is the controller's domain and port followed by company, segment and voucher id
        // as path segments; the credentials travel in the POST body instead.
        String url = ((Controller) getActivity().getApplication()).getDomainport() + "/AMSSERVICE/api/txn/dv_txnNw/" + companyId + "/" + segId + "/" + voucherId;

        try {
            // Instantiate the RequestQueue.
            if (requestQueue == null)
                requestQueue = ((Controller) getActivity().getApplication()).getRequestQueue();

            // Request for string response.
            JSONObject jsonbody = new JSONObject();
            // Body fields identify the session. The response handler distinguishes a type of
            // success, autherror, or anything else.
            jsonbody.put("emailid", email);
            jsonbody.put("secretKey", secretKey);
            jsonbody.put("deviceId", deviceId);
            jsonbody.put("deviceOs", "Android");

            // Volley delivers these callbacks on the main thread by default, which is why they
            // change views directly.
            JsonObjectRequest voucherRequest = new JsonObjectRequest(Request.Method.POST, url, jsonbody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject_response) {
                    try {
                        // The loading state is cleared before the type check, so it ends for every
                        // outcome and not just for success.
                        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        rootView.findViewById(R.id.title_seperator).setVisibility(View.VISIBLE);
                        // The parsing below mirrors initVoucherView, reading the voucher from the
                        // data object instead of the stored row; both copies need to change
                        // together if the voucher format changes.
                        if (jsonObject_response.getString("type").equalsIgnoreCase("success")) {
                            ArrayList<VourcherListScreen3POJO> voucherList = new ArrayList<VourcherListScreen3POJO>();
                            JSONObject jobj_curVoucher;
                            jobj_curVoucher = jsonObject_response.getJSONObject("data");
                            JSONArray jarray_vd;
                            if (jobj_curVoucher.isNull("vd")) {
                                jarray_vd = new JSONArray();
                            } else {
                                jarray_vd = jobj_curVoucher.getJSONArray("vd");
                            }
                            for (int i = 0; i < jarray_vd.length(); i++) {
                                JSONObject jobj_temp = jarray_vd.getJSONObject(i);
                                String amount = "";
                                VourcherListScreen3POJO dbRefDetails = new VourcherListScreen3POJO();
                                if (jobj_temp.getDouble("cr") == 0) {
                                    amount = jobj_temp.getString("dr");
                                    dbRefDetails.crdr = "Dr";
                                } else {
                                    amount = jobj_temp.getString("cr");
                                    dbRefDetails.crdr = "Cr";
                                }
                                JSONArray jarray_costcentre = jobj_temp.getJSONArray("cc");
                                JSONArray vBill = jobj_temp.getJSONArray("vbill");
                                String vdNarration = "";
                                if (!jobj_temp.isNull("vdNarration")) {
                                    vdNarration = jobj_temp.getString("vdNarration");
                                }

                                dbRefDetails.setLedgerName(jobj_temp.getString("ledgerName"));
                                dbRefDetails.setStatus(jobj_temp.getInt("status"));
                                dbRefDetails.setAmount(amount);
                                dbRefDetails.setVc(jarray_costcentre);
                                dbRefDetails.setVb(vBill);
                                if (vdNarration.equalsIgnoreCase("r1@0")) {
                                    JSONArray jarray_vdetail;
                                    if (jobj_curVoucher.isNull("invVoucherJson")) {
                                        jarray_vdetail = new JSONArray();
                                    } else {
                                        JSONObject jobj_invVoucherJson = jobj_curVoucher.getJSONObject("invVoucherJson");
                                        jarray_vdetail = jobj_invVoucherJson.getJSONArray("invVdetail");
                                    }
                                    dbRefDetails.setPurchase(jarray_vdetail);
                                }
                                voucherList.add(dbRefDetails);
                            }
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("mainDesc", jobj_curVoucher.getString("narration"));
                            params.put("itemInfo", (!jobj_curVoucher.isNull("invVoucherJson") ? jobj_curVoucher.getString("invVoucherJson") : ""));
                            String taskObj;
                            if (jobj_curVoucher.isNull("taskObj")) {
                                taskObj = "{}";
                            } else {
                                taskObj = jobj_curVoucher.getString("taskObj");
                            }
                            params.put("taskObj", taskObj);
                            params.put("status1", jobj_curVoucher.getString("vtypeName"));
                            params.put("dateOfVoucher", jobj_curVoucher.getString("dt"));
                            params.put("voucherId", jobj_curVoucher.getString("vid"));
                            params.put("noOfDocs", jobj_curVoucher.getString("isDoc"));
                            params.put("voucherList", voucherList);
                            params.put("approvedFlag", jobj_curVoucher.getString("isAcc"));
                            params.put("status_Vnum", jobj_curVoucher.getString("vnum"));

                            initLRScreen2Detail(rootView, params);

                        } else if (jsonObject_response.getString("type").equalsIgnoreCase("autherror")) {
                            // On autherror a toast is shown and the hosting activity is finished
                            // with RESULT_OK.
                            Toast.makeText(getActivity(), "Session Expired.Relogin to continue", Toast.LENGTH_SHORT).show();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            // Any other type shows only a toast; the progress bar is already
                            // hidden and no lines are rendered.
                            Toast.makeText(getContext(), getResources().getString(R.string.UnableToConnectServer), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse failures here are only logged, leaving the view with the loader
                        // hidden and no lines.
                        Log.e(LOG_DBG, e.getLocalizedMessage());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
                        rootView.findViewById(R.id.title_seperator).setVisibility(View.VISIBLE);
                        // If RealBooksHelper.isNetworkAvailable returns true the serverUnreachable
                        // view is shown, otherwise internetUnreachable; the snackbar follows in
                        // either case.
                        if (RealBooksHelper.isNetworkAvailable(getActivity()))
                            rootView.findViewById(R.id.serverUnreachable).setVisibility(View.VISIBLE);
                        else
                            rootView.findViewById(R.id.internetUnreachable).setVisibility(View.VISIBLE);

                        Snackbar.make(rootView.findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Headers for this request are whatever RealBooksHelper.ApiHader returns for
                    // the current context.
                    return RealBooksHelper.ApiHader(getContext());
                }
            };

            // A timeout of 300000 ms, five minutes, per attempt, with Volley's default retry count
            // and backoff multiplier.
            voucherRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is added to the shared queue; the listeners above run when it completes
            // or fails.
            requestQueue.add(voucherRequest);
        } catch (Exception e) {
        }
    }


    /**
     * Renders the voucher detail from the parsed voucher parameters.
     *
     * @param rootView view.
     * @param params   parsed voucher parameters
     */
    void initLRScreen2Detail(View rootView, HashMap<String, Object> params) {
        // Reached from both the local and the server path, on the main thread, so the loading
        // indicators are reset here as well.
        rootView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        rootView.findViewById(R.id.title_seperator).setVisibility(View.VISIBLE);
        TextView screenTitle = rootView.findViewById(R.id.screenTitle);
        TextView rightTitle1 = rootView.findViewById(R.id.right_title1);
        TextView rightTitle2 = rootView.findViewById(R.id.right_title2);
        if (params != null) {
            // Only an approvedFlag whose text is exactly "1" shows Approved in green. "0", any
            // other value or a missing key shows Unapproved in red.
            if (params.get("approvedFlag") != null) {
                if (params.get("approvedFlag").toString().equals("1")) {
                    rightTitle2.setText("Approved");
                    rightTitle2.setTextColor(ContextCompat.getColor(getActivity(), R.color.approvalGreen));
                } else {
                    rightTitle2.setText("Unapproved");
                    rightTitle2.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
                }
            } else {
                rightTitle2.setText("Unapproved");
                rightTitle2.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
            }
        } else {
            rightTitle2.setText("Unapproved");
            rightTitle2.setTextColor(ContextCompat.getColor(getActivity(), R.color.red));
        }
        // voucherId is replaced by the parsed vid, so the task and document loads below use the
        // voucher's own id.
        voucherId = params.get("voucherId").toString();
        // The title is the voucher type name, a colon and the voucher number, for example "Payment
        // : 12".
        screenTitle.setText(params.get("status1").toString() + " : " + params.get("status_Vnum").toString());
        LinearLayout container = rootView.findViewById(R.id.listContainer);
        voucherId = params.get("voucherId").toString();
        // The voucher date is converted with RealBooksHelper.formatDate using the pattern text
        // given here.
        rightTitle1.setText(RealBooksHelper.formatDate(params.get("dateOfVoucher").toString(), "DD-MM-YYYY to DD MMM YYYY"));
        ArrayList<VourcherListScreen3POJO> allVouchers = (ArrayList<VourcherListScreen3POJO>) params.get("voucherList");
        ArrayList<VourcherListScreen3POJO> creditList = new ArrayList<VourcherListScreen3POJO>();
        ArrayList<VourcherListScreen3POJO> debitList = new ArrayList<VourcherListScreen3POJO>();
        // Lines with status 0 are skipped. The rest go to creditList or debitList by their Cr or
        // Dr tag, ignoring case; a tag matching neither is dropped.
        for (VourcherListScreen3POJO temp : allVouchers) {
            if (temp.getStatus() == 0)
                continue;
            if (temp.crdr.equalsIgnoreCase("Cr"))
                creditList.add(temp);
            else if (temp.crdr.equalsIgnoreCase("Dr"))
                debitList.add(temp);
        }

        // Debits are added to the container before credits, and each call gets its own title and a
        // boolean that differs between the two.
        RealBooksHelper.rcptListAdapter(getActivity(), container, debitList, "Debit", CostCatNames, true);
        RealBooksHelper.rcptListAdapter(getActivity(), container, creditList, "Credit", CostCatNames, false);

        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_container_header, null);
        TextView label = header.findViewById(R.id.titleDebitCredit);
        label.setText("Narration");

        // A blank or whitespace-only narration is replaced by a red placeholder text.
        TextView narrationLabel = new TextView(getActivity());
        String narrationStr = params.get("mainDesc").toString();
        if (narrationStr.trim().equals("")) {
            narrationLabel.setTextColor(Color.RED);
            narrationStr = "No narration found";
        }
        narrationLabel.setText(narrationStr);
        // 10 dp converted to pixels, used for all four paddings.
        int padding = RealBooksHelper.dpAsPixels(getActivity(), 10);
        narrationLabel.setPadding(padding, padding, padding, padding);

        container.addView(header);
        container.addView(narrationLabel);


        //fetching tasks
        {
            // tasksLayout is added to the container first, so the online loader has a fixed slot
            // right after the narration even though it finishes after the documents section has
            // been added.
            final ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
            LinearLayout tasksLayout = new LinearLayout(getActivity());
            tasksLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            tasksLayout.setOrientation(LinearLayout.VERTICAL);
            container.addView(tasksLayout);
            try {

                // The stored task object is used only when its type is success. Any other type
                // throws on purpose, and a missing type, a missing field or malformed JSON throws
                // too; each case clears the list and starts VoucherTaskLoader.
                JSONObject jsonObject_approvalTasks = new JSONObject(params.get("taskObj").toString());
                if (jsonObject_approvalTasks.getString("type").equalsIgnoreCase("success")) {
                    JSONArray jarray_tasks = jsonObject_approvalTasks.getJSONArray("tskList");
                    for (int i = 0; i < jarray_tasks.length(); i++) {
                        HashMap<String, String> temp = new HashMap<String, String>();
                        JSONObject jobj_temp = jarray_tasks.getJSONObject(i);
                        // pending "0" maps to selectedFlag "0", "-1" to "-1", and any other value
                        // to "1"; approvalTaskAdapter picks the approved, rejected or unapproved
                        // icon from it.
                        if (jobj_temp.getString("pending").equals("0")) {
                            temp.put("selectedFlag", "0");
                        } else if (jobj_temp.getString("pending").equals("-1")) {
                            temp.put("selectedFlag", "-1");
                        } else
                            temp.put("selectedFlag", "1");
                        temp.put("taskName", jobj_temp.getString("name"));
                        temp.put("userName", jobj_temp.getString("userName"));
                        // Comments of type sys are dropped, ignoring case. Example: three comments
                        // of which one is sys leave commentCount "2" and a two-element comments
                        // array.
                        JSONArray jarray_temp = jobj_temp.getJSONArray("tskComm");
                        JSONArray jarray_keep = new JSONArray();
                        for (int j = 0; j < jarray_temp.length(); j++) {
                            JSONObject jobj_comment = jarray_temp.getJSONObject(j);
                            if (!jobj_comment.getString("type").equalsIgnoreCase("sys")) {
                                jarray_keep.put(jobj_comment);
                            }
                        }
                        temp.put("commentCount", "" + jarray_keep.length());
                        temp.put("comments", jarray_keep.toString());
                        myList.add(temp);
                    }
                    // On this path the rows go straight into container after tasksLayout, which
                    // stays empty.
                    approvalTaskAdapter(getActivity(), container, myList, jsonObject_approvalTasks.toString(), "Approval Tasks");
                } else throw new Exception("Type error");
            } catch (Exception e) {
                Log.e(LOG_DBG, "Fetching task from Online");
                myList.clear();
                // The loader renders into tasksLayout rather than container, so its rows keep
                // their slot above the documents section.
                VoucherTaskLoader taskLoader = new VoucherTaskLoader(getActivity(), myList, tasksLayout);
                taskLoader.execute(voucherId);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View listheader = inflater.inflate(R.layout.list_container_header, null);
        ((TextView) listheader.findViewById(R.id.titleDebitCredit)).setText("Documents");
        // The header's total view doubles as the document status label, updated by loadDocuments
        // and by DocLoader.
        final TextView headerStatusView = listheader.findViewById(R.id.totalDebitCredit);
        headerStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The loader view holds txtLoading, whose text drives whether loadDocuments does anything.
        final View docLoaderView = inflater.inflate(R.layout.view_document_loader, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The clicked view, docLoaderView, is passed as the root in which loadDocuments
                // and DocLoader look up txtLoading and img_preset.
                loadDocuments(v, headerStatusView, container, voucherId, params.get("noOfDocs").toString());
            }
        };
        docLoaderView.setOnClickListener(onClickListener);
        container.addView(listheader);
        container.addView(docLoaderView);
        // Clicked programmatically so documents start loading as soon as the detail is shown;
        // later clicks do nothing once the label has left "Load images".
        docLoaderView.performClick();

    }

    /**
     * If no document present then show "No document present"
     * else ---> DOcLoader
     *
     * @param rootView         current View
     * @param headerStatusView Text status view
     * @param container        Container
     * @param vid              Voucher id
     * @param noOfDoc          no of document associate with this voucher
     */
    private void loadDocuments(View rootView, TextView headerStatusView, LinearLayout container, String vid, String noOfDoc) {
        // Builds the dv_docNw link from the controller's domain and port and the stored company
        // and segment ids, then either reports that there are no documents or hands the link to
        // DocLoader.
        String domainport = ((Controller) getActivity().getApplication()).getDomainport();
        SharedPreferences sharedPreferences_credentials = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        String link = domainport + "/AMSSERVICE/api/txn/dv_docNw/" + sharedPreferences_credentials.getString("storedCompanyId", "") + "/" + sharedPreferences_credentials.getString("storedSegId", "") + "/" + vid;
        String deviceId = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE).getString("storedDeviceId", "");
        // Calling async task to get json
        TextView txtLoading = rootView.findViewById(R.id.txtLoading);
        // This guard makes loading start once: the branch immediately changes the label away from
        // "Load images", and DocLoader only sets other texts afterwards.
        if (txtLoading.getText().toString().equals("Load images")) {
            headerStatusView.setText("Loading...");
            headerStatusView.setTextColor(Color.parseColor("#d95340"));
            txtLoading.setText("Loading...");
            txtLoading.setTextColor(Color.parseColor("#d95340"));
            // noOfDoc comes from the voucher's isDoc. The exact text "0", ignoring case, skips the
            // network entirely and shows the empty message.
            if (noOfDoc.equalsIgnoreCase("0")) {
                headerStatusView.setText("No documents present");
                headerStatusView.setTextColor(Color.RED);
                txtLoading.setText("No documents present");
                txtLoading.setTextColor(Color.RED);
            } else {
                // ledgerId is read from the arguments and names the cache subfolder used by
                // DocLoader and by the refresh service.
                String ledgerId = getArguments().getString("ledgerId");
                Log.e("test", ledgerId == null ? "LedgerId is null" : "Null problem resolved");
                new DocLoader(getActivity(), rootView, headerStatusView, container, ledgerId, vid, deviceId).execute(link);
            }
        }
    }

    /**
     * Internal class associaetd with fetching data
     * from the server.
     */
    private class DocLoader extends AsyncTask<String, Void, String> {
        /**
         * Values captured at construction. onPostExecute uses them on the main thread to update
         * the status views and append image rows to the container.
         */
        View view;
        Context context;
        TextView headerStatusView;
        LinearLayout container;
        String vid, ledgerId;
        String deviceId;

        DocLoader(Context context, View view, TextView headerStatusView, LinearLayout container, String ledgerId, String vid, String deviceId) {
            this.context = context;
            this.view = view;
            this.headerStatusView = headerStatusView;
            this.container = container;
            this.vid = vid;
            this.deviceId = deviceId;
            this.ledgerId = ledgerId;
        }

        @Override
        protected String doInBackground(String[] links) {

            String tempStr = "Exception: ";
            try {
                // Cache lookup reads LedgerRptDoc/<ledgerId>/<vid>.txt, the file fetchFromServer
                // writes. If the folder or file is missing, the server is asked and the reply is
                // saved; any exception ends up as text starting with "Exception: ".
                File cacheDir = new File(getActivity().getExternalCacheDir() + "/Avator/LedgerRptDoc/");
                if (cacheDir.exists()) {
                    // This path is the folder fetchFromServer creates plus vid.txt, so a saved
                    // reply is found here on the next load.
                    File myFile = new File(cacheDir, ledgerId + "/" + vid + ".txt");
                    if (myFile.exists()) {
                        StringBuilder text = new StringBuilder();
                        BufferedReader br = new BufferedReader(new FileReader(myFile));
                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append('\n');
                        }
                        br.close();
                        JSONObject jsonObject = new JSONObject(text.toString());

                        // cacheTime is read from cacheTime.txt in the LedgerRptDoc folder as a
                        // millisecond count; if the file is missing or its first line does not
                        // parse as a long, it stays 0.
                        Date date = new Date();
                        long cacheTime = 0L;
                        try {
                            File tmpFile = new File(cacheDir, "cacheTime.txt");
                            if (tmpFile.exists()) {
                                BufferedReader timeReader = new BufferedReader(new FileReader(tmpFile));
                                long parsedTime = Long.parseLong(timeReader.readLine());
                                timeReader.close();
                                cacheTime = parsedTime;
                            }
                        } catch (Exception ignored) {
                        }
                        // The cached text is returned at once either way; when it is stale, a
                        // refresh service is also started. Example: saved with timeStamp 1000, now
                        // 5000 and cacheTime 3000 gives 4000 >= 3000, so the service starts. With
                        // cacheTime 0, any cached copy triggers a refresh.
                        if (date.getTime() - jsonObject.getLong("timeStamp") >= cacheTime) {
                            Intent intent = new Intent(getActivity(), DocumentRefreshService.class);
                            intent.putExtra("vid", vid);
                            intent.putExtra("ledgerId", ledgerId);
                            intent.putExtra("link", links[0]);
                            intent.putExtra("deviceId", deviceId);
                            getActivity().startService(intent);
                        }
                        return text.toString();
                    } else {
                        return fetchFromServer(links[0], deviceId, ledgerId);
                    }
                } else {
                    return fetchFromServer(links[0], deviceId, ledgerId);
                }
            } catch (Exception e) {
                // Failures become a string result. onPostExecute does not inspect it and decides
                // by what it finds on disk.
                tempStr += e.getMessage();
                return tempStr;
            }
        }

        /**
         * Its a API call with url ---> dv_docNw/
         * The response is cached on external storage.
         *
         * @param link     originial Document Links
         * @param deviceId current device Id
         * @param ledgerId Current Ledger Id
         * @return an empty string
         * @throws Exception if the request fails
         */
        String fetchFromServer(String link, String deviceId, String ledgerId) throws Exception {
            // Posts the stored credentials to the document link, then saves the reply as
            // LedgerRptDoc/<ledgerId>/<vid>.txt with a timeStamp added. The value to the caller is
            // the file, not the return value.
            SharedPreferences sharedPreferences_credentials = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
            String secretKey = sharedPreferences_credentials.getString("storedKeyCode", "0");
            String emailId = sharedPreferences_credentials.getString("storedEmailId", "");
            String domain = sharedPreferences_credentials.getString("domain", "0");
            JSONObject jsonbody = new JSONObject();
            jsonbody.put("secretKey", secretKey);
            jsonbody.put("emailid", emailId);
            jsonbody.put("deviceId", deviceId);
            jsonbody.put("deviceOs", "Android");

            URL url = new URL(link);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // The accountName header carries the stored domain, which defaults to "0".
            urlConnection.setRequestProperty("accountName", domain);
            urlConnection.setDoOutput(true);
            // Only the connect timeout is set here, to 300000 ms.
            urlConnection.setConnectTimeout(300000);
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
            os.write(jsonbody.toString().getBytes("utf-8"));
            os.flush();
            os.close();


            // getInputStream throws for error status codes, so a failed request reaches
            // doInBackground as an exception and nothing is written.
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                // Lines are joined without separators, which does not affect JSON parsing.
                total.append(line);
            }
            r.close();
            urlConnection.disconnect();
            try {
                boolean result = true;
                // The folder LedgerRptDoc/<ledgerId> is created on demand; if mkdirs fails, the
                // reply is dropped with a log entry.
                File tmpDir = new File(getActivity().getExternalCacheDir() + "/Avator/LedgerRptDoc/" + ledgerId);
                if (!tmpDir.exists()) {
                    result = tmpDir.mkdirs();
                }
                if (result) {
                    File myFile = new File(tmpDir, vid + ".txt");
                    if (!myFile.exists()) {
                        myFile.createNewFile();
                    }
                    if (myFile.exists()) {
                        try {
                            FileOutputStream f = new FileOutputStream(myFile, false);
                            OutputStreamWriter myOutWriter =
                                    new OutputStreamWriter(f);
                            BufferedWriter bw = new BufferedWriter(myOutWriter);
                            // The reply must parse as a JSON object. The current time in
                            // milliseconds is added as timeStamp so doInBackground can judge its
                            // age later. A reply that is not JSON throws here and is caught by the
                            // outer handler.
                            JSONObject jsonObject = new JSONObject(total.toString());
                            jsonObject.put("timeStamp", new Date().getTime());
                            bw.append(jsonObject.toString());
                            bw.newLine();
                            bw.close();
                            myOutWriter.close();
                            f.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e("Directery Error: ", result + "");
                }
            } catch (Exception e) {
                Log.e("Res in bkg Error: ", e.toString());
            }
            // Always empty; the document data reaches onPostExecute through the cache file.
            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            TextView txtLoading = view.findViewById(R.id.txtLoading);
            boolean noDocumentsPresent = true;
            String type = "";
            String resStr = "";
            try {

                // Reads back the file at the same path. A missing folder, a missing file, or JSON
                // that cannot be read all set type to error.
                File cacheDir = new File(getActivity().getExternalCacheDir() + "/Avator/LedgerRptDoc/" + ledgerId);
                if (cacheDir.exists()) {
                    File myFile = new File(cacheDir, vid + ".txt");
                    if (myFile.exists()) {
                        StringBuilder text = new StringBuilder();
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(myFile));
                            String line;
                            while ((line = br.readLine()) != null) {
                                text.append(line);
                                text.append('\n');
                            }
                            br.close();
                        } catch (Exception e) {
                            Log.e("Buffer Doc Save error", e.toString());
                        }
                        // If reading stopped partway, the partial text is still parsed; a parse
                        // error lands in the outer catch as error.
                        JSONObject json_documents = new JSONObject(text.toString());
                        resStr = text.toString();
                        type = json_documents.getString("type");
                        // An empty fdList leaves noDocumentsPresent true; any entry makes it
                        // false.
                        if (json_documents.getJSONArray("fdList").length() == 0) {
                        } else
                            noDocumentsPresent = false;
                    } else {
                        type = "error";
                    }
                } else {
                    type = "error";
                }
            } catch (Exception e) {
                Log.e("Doc Throw error", e.toString());
                type = "error";
            }


            // Error is checked first, then the empty case, then images. When the view has no
            // txtLoading, none of the status texts change.
            if (type.equals("error")) {
                if (txtLoading != null) {
                    Log.e("API Response ", type);
                    headerStatusView.setText(R.string.UnableToConnectServer);
                    headerStatusView.setTextColor(Color.RED);
                    txtLoading.setText(R.string.UnableToConnectServer);
                    txtLoading.setTextColor(Color.RED);
                }
            } else if (noDocumentsPresent) {
                if (txtLoading != null) {
                    headerStatusView.setText("No documents present");
                    headerStatusView.setTextColor(Color.RED);
                    txtLoading.setText("No documents present");
                    txtLoading.setTextColor(Color.RED);
                }
            } else {
                if (txtLoading == null) {
                    return;
                }
                txtLoading.setText("Documents are present");
                txtLoading.setTextColor(Color.BLUE);
                ArrayList<String> encodedImages = new ArrayList<>();
                try {
                    JSONObject res = new JSONObject(resStr);
                    JSONArray jsonArray = res.getJSONArray("fdList");

                    // Each fdList entry may carry several fUpload items, and every fileData string
                    // is collected in order. Example: two entries with one and two uploads give
                    // three images and the header "3 Document(s)".
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONArray tempArray = jsonArray.getJSONObject(i).getJSONArray("fUpload");
                        for (int j = 0; j < tempArray.length(); ++j) {
                            encodedImages.add(tempArray.getJSONObject(j).getString("fileData"));
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_DBG, e.getLocalizedMessage());
                }
                headerStatusView.setText(encodedImages.size() + " Document(s)");
                headerStatusView.setTextColor(Color.BLUE);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                for (int i = 0; i < encodedImages.size(); ++i) {
                    Bitmap bitmap = null;
                    View tempV = inflater.inflate(R.layout.layout_image_view, null);
                    ScaleImageView2 img = tempV.findViewById(R.id.img_doc);
                    try {
                        // fileData is Base64 text decoded to bytes and then to a bitmap; an entry
                        // that throws is printed and its row is not added.
                        byte[] decodedString = Base64.decode(encodedImages.get(i), Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        img.setImageBitmap(bitmap);

                        // The placeholder img_preset is hidden as soon as an image row is added.
                        view.findViewById(R.id.img_preset).setVisibility(View.GONE);
                        container.addView(tempV);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The bitmap, or null if decoding threw, is added for every index, so
                    // positions in bitmaps line up with itemPos.
                    bitmaps.add(bitmap);
                    int itemPos = i;
                    // Each click publishes the whole bitmaps list through Global.setImages and
                    // opens ZoomableImageViewerActivity at this image's index.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ZoomableImageViewerActivity.class);
                            intent.putExtra("itemPos", itemPos);
                            Global.setImages(bitmaps);
                            startActivity(intent);
                        }
                    });
                }

            }
        }
    }

    /**
     * Internal Task function which loads task from the server.
     * API call used : dv_tskNw/
     */
    private class VoucherTaskLoader extends AsyncTask<String, Void, String> {
        /**
         * container is the tasksLayout slot from initLRScreen2Detail; myList arrives empty and is
         * filled in onPostExecute.
         */
        LinearLayout container;
        Activity context;
        ArrayList<HashMap<String, String>> myList;

        VoucherTaskLoader(Activity context, ArrayList<HashMap<String, String>> myList, LinearLayout container) {
            this.context = context;
            this.myList = myList;
            this.container = container;
        }

        @Override
        protected String doInBackground(String[] vids) {

            String tempStr = "Exception: ";
            InputStream is = null;
            HttpURLConnection urlConnection = null;
            try {

                SharedPreferences sharedPreferences_credentials = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                String companyId = sharedPreferences_credentials.getString("storedCompanyId", "");
                String segId = sharedPreferences_credentials.getString("storedSegId", "");
                String secretKey = sharedPreferences_credentials.getString("storedKeyCode", "0");
                String emailId = sharedPreferences_credentials.getString("storedEmailId", "");

                String domainport = ((Controller) getActivity().getApplication()).getDomainport();
                // The assignment inside the concatenation also stores vids[0] in the fragment's
                // voucherId field.
                String url = domainport + "/AMSSERVICE/api/txn/dv_tskNw/" + companyId + "/" + segId + "/" + (voucherId = vids[0]);
                String deviceId = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE).getString("storedDeviceId", "");

                String domain = sharedPreferences_credentials.getString("domain", "0");

                JSONObject jsonbody = new JSONObject();
                jsonbody.put("secretKey", secretKey);
                jsonbody.put("emailid", emailId);
                jsonbody.put("deviceId", deviceId);
                jsonbody.put("deviceOs", "Android");

                URL urlp = new URL(url);
                urlConnection = (HttpURLConnection) urlp.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("accountName", domain);
                urlConnection.setDoOutput(true);
                urlConnection.setConnectTimeout(300000);
                OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
                os.write(jsonbody.toString().getBytes("utf-8"));
                os.flush();
                os.close();

                is = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
                return total.toString();
            } catch (Exception e) {
                tempStr += e.getMessage();
                return tempStr;
            } finally {
                // The connection is disconnected in finally, for both success and failure.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            JSONObject jsonObject_approvalTasks = null;
            try {
                jsonObject_approvalTasks = new JSONObject(jsonStr);
                // Unlike the stored-object path, the reply's type is not checked; tasks are read
                // from tskList directly.
                JSONArray jarray_tasks = jsonObject_approvalTasks.getJSONArray("tskList");
                for (int i = 0; i < jarray_tasks.length(); i++) {
                    HashMap<String, String> temp = new HashMap<String, String>();
                    JSONObject jobj_temp = jarray_tasks.getJSONObject(i);
                    if (jobj_temp.getString("pending").equals("0")) {
                        temp.put("selectedFlag", "0");
                    } else if (jobj_temp.getString("pending").equals("-1")) {
                        temp.put("selectedFlag", "-1");
                    } else
                        temp.put("selectedFlag", "1");
                    temp.put("taskName", jobj_temp.getString("name"));
                    temp.put("userName", jobj_temp.getString("userName"));
                    JSONArray jarray_temp = jobj_temp.getJSONArray("tskComm");
                    JSONArray jarray_keep = new JSONArray();
                    for (int j = 0; j < jarray_temp.length(); j++) {
                        JSONObject jobj_comment = jarray_temp.getJSONObject(j);
                        if (!jobj_comment.getString("type").equalsIgnoreCase("sys")) {
                            jarray_keep.put(jobj_comment);
                        }
                    }
                    temp.put("commentCount", "" + jarray_keep.length());
                    temp.put("comments", jarray_keep.toString());
                    myList.add(temp);
                }
            } catch (Exception e) {
                try {
                    Log.e(LOG_DBG, e.getLocalizedMessage());
                    // On any parse failure the list is set to null before the adapter call.
                    myList = null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
            }
            try {
                // The raw reply is passed as jsonStr, which every row forwards to
                // LedgerApprovalScreen. Exceptions from rendering are printed, not propagated.
                approvalTaskAdapter(getActivity(), container, myList, jsonStr, "Approval Tasks");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends one row per task map to container and returns that same container. A header with
     * headerTitle is added when the title is not null; only when it is null and the list is empty
     * does a red "No task to show" appear instead. Every map must hold selectedFlag, userName,
     * taskName, commentCount and comments.
     */
    public static LinearLayout approvalTaskAdapter(final Activity context, LinearLayout container, ArrayList<HashMap<String, String>> myList, final String jsonStr, String headerTitle) {
        LayoutInflater mInflater = LayoutInflater.from(context);

        if (headerTitle != null) {
            View listheader = mInflater.inflate(R.layout.list_container_header, null);

            ((TextView) listheader.findViewById(R.id.titleDebitCredit)).setText(headerTitle);
            ((TextView) listheader.findViewById(R.id.totalDebitCredit)).setText("");
            container.addView(listheader);
        } else if (myList.size() == 0) {
            TextView t = new TextView(context);
            t.setText("No task to show");
            t.setTextColor(Color.RED);
            int padding = RealBooksHelper.dpAsPixels(context, 10);
            t.setPadding(padding, padding, padding, padding);
            container.addView(t);
        }

        for (final HashMap<String, String> temp : myList) {

            // Each task gets a fresh row inflated without a parent and is added to the container
            // at the end of the loop.
            final View tempV = mInflater.inflate(R.layout.layout_list_approvalscreen, null);

            TextView userName = tempV.findViewById(R.id.userName);
            TextView taskName = tempV.findViewById(R.id.taskName);
            TextView commentCount = tempV.findViewById(R.id.comment_count);
            View comment_view = tempV.findViewById(R.id.comment_view);

            ImageView isApprovedView = tempV.findViewById(R.id.isApproved);
            ImageView isUnApprovedView = tempV.findViewById(R.id.isUnApproved);
            ImageView isRejectedView = tempV.findViewById(R.id.isRejected);

            // selectedFlag "0" shows isApproved, "-1" shows isRejected, and anything else shows
            // isUnApproved; the other two icons keep their layout visibility.
            if (temp.get("selectedFlag").equals("0")) {
                isApprovedView.setVisibility(View.VISIBLE);
            } else if (temp.get("selectedFlag").equals("-1")) {
                isRejectedView.setVisibility(View.VISIBLE);
            } else
                isUnApprovedView.setVisibility(View.VISIBLE);

            userName.setText(temp.get("userName"));
            taskName.setText(temp.get("taskName"));
            commentCount.setText(temp.get("commentCount"));
            // This task's comments JSON is stored as the tag of the comment view.
            comment_view.setTag(temp.get("comments"));

            tempV.findViewById(R.id.imgMore).setVisibility(View.VISIBLE);

            // Opens LedgerApprovalScreen with the whole jsonStr passed to this method, not just
            // this row, sliding in from below.
            comment_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(context, LedgerApprovalScreen.class);
                        intent.putExtra("approvalJson", jsonStr);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.slide_in_up, R.anim.nothing);
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), e.getLocalizedMessage());
                    }
                }
            });
            // A tap anywhere on the row is forwarded to the comment view's click handler.
            tempV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tempV.findViewById(R.id.comment_view).performClick();
                }
            });


            container.addView(tempV);
        }
        // The returned layout is the container passed in, now holding the added rows.
        return container;

    }


}
