/*
 * Shows one ledger's vouchers for a date range, loaded from the server with a POST, and lets the
 * user narrow the list, change the range or export it. onCreate reads the credentials, ids and
 * starting dates from SharedPreferences and the launching intent into fields. onCreateView then
 * wires the date pickers, search box and item clicks, and starts fetchActivity. fetchActivity
 * rebuilds two lists from the report rows and hands both to a new LedgerVoucherAdapternew1; the
 * search box recomputes count and balance from that adapter's filtered rows. The export menu runs
 * reportShareType, then shareLedger, then excelFile, then newGrantPermsionExplicty, which together
 * write the returned document to the cache and offer it to other apps.
 */
package com.elrinia.avator.fragments.ledger;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.elrinia.avator.Controller;
import com.elrinia.avator.CustomWidgets.ScrollInterfacedListView;
import com.elrinia.avator.CustomWidgets.SearchEditText;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state lives in package-private fields shared by the listeners, so a changed fromDt, toDt or
 * openingBalance is seen by the next fetch, search pass or export without being passed around.
 */
public class LedgerVoucherDtlNew1 extends Fragment {
    String LOG_DBG = getClass().getSimpleName();
    /**
     * Application-wide Volley queue taken from Controller; fetchActivity and ledgerConfirmation
     * fetch it again if it is null.
     */
    RequestQueue requestQueue;
    /**
     * Holds cls_bal from the vid "0" row. It is shown as the opening balance and is the base
     * that search totals are added to.
     */
    double openingBalance;
    /**
     * cls_bal of the last rank 1 row met while reading a response, in server order; shown in
     * status_right once loading ends.
     */
    double closingBalfor;
    /**
     * Stored as the tag of the opening balance view when the view is built.
     */
    double openingBalval = 0;
    /**
     * Both date views are looked up in the host activity's layout, not in this fragment's, and
     * open the date pickers when tapped.
     */
    TextView to_dt_text;
    TextView from_dt_text;
    ScrollInterfacedListView listviewC;
    /**
     * One map per voucher, built from its rank 1 row. Each is inserted at index 0, so the list
     * holds vouchers in reverse server order.
     */
    ArrayList<HashMap<String, String>> myList = new ArrayList<>();
    /**
     * Rank 2 rows picked per voucher in the response loop, also inserted at index 0; given to the
     * adapter together with myList.
     */
    ArrayList<HashMap<String, String>> myListLedgerName = new ArrayList<>();
    LedgerVoucherAdapternew1 adapter;
    /**
     * fromDt and toDt are dd-MM-yyyy strings; they go into the report URL path and the export file
     * name. companyId and segId come from the intent, or from preferences when the intent has no
     * company id.
     */
    String ledgerId, deviceId, companyId, segId, vPeriodId, dnsport, isVendor, tempKeyCode, emailId, ldgrNm,fromDt,toDt;
    View rootView, header_OpeningBal;
    /**
     * Shared by refracePageLoadData and shareLedger; each creates a new dialog into this field and
     * its listeners dismiss whichever dialog the field holds at that time.
     */
    ProgressDialog progressDialog;
    TextView status_left, status_right;
    TextView oPenBalTxt;
/**
 * Earliest date either picker allows; worked out in onCreateView from the financial-year bounds.
 */
Date minDt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the export menu to appear.
        setHasOptionsMenu(true);
        // Keeps the fragment instance, and so the chosen dates and loaded lists, across
        // configuration changes.
        setRetainInstance(true);
        // Login values are read once here; the "0" and "" defaults are what gets sent if a key was
        // never saved.
        SharedPreferences prefs = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        tempKeyCode = prefs.getString("storedKeyCode", "0");
        emailId = prefs.getString("storedEmailId", "");
        vPeriodId = prefs.getString("storedVperiodId", "0");
        isVendor = prefs.getString("isVendor", "");
        // Base URL used by shareLedger; fetchActivity and ledgerConfirmation read it from
        // Controller again on each call.
        dnsport = ((Controller) getActivity().getApplication()).getDomainport();
        deviceId = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE).getString("storedDeviceId", "");
        requestQueue = ((Controller) getActivity().getApplication()).getRequestQueue();
        // The launching intent must carry extras: getExtras() returns null otherwise and these
        // chained calls throw.
        ledgerId = getActivity().getIntent().getExtras().getString("ledgerId");
        companyId = getActivity().getIntent().getExtras().getString("companyId");
        segId = getActivity().getIntent().getExtras().getString("segId");
        // Both range ends arrive as epoch milliseconds. A missing key gives 0, which formats as
        // the epoch day.
        Date synced_fromDate=new Date(getActivity().getIntent().getExtras().getLong("synced_fromDate",0));
        Date synced_toDate=new Date(getActivity().getIntent().getExtras().getLong("to_date",0));
        // Locale.ENGLISH keeps the digits ASCII so the strings can go in a URL path and be parsed
        // back by the pickers.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
        fromDt=simpleDateFormat.format(synced_fromDate);
        toDt=simpleDateFormat.format(synced_toDate);
        // Only a missing companyId triggers the fallback, and then segId is also taken from
        // preferences, replacing whatever the intent gave.
        if (companyId == null) {
            companyId = prefs.getString("storedCompanyId", "0");
            segId = prefs.getString("storedSegId", "");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // right_title shows the range as "from | to". Its tags hold the same two strings and
            // the raw synced from-date millis, so the values can be read back from the view.
            TextView dateTxt = getActivity().findViewById(R.id.right_title);
            dateTxt.setText(fromDt+" | "+toDt);
             dateTxt.setTag(R.string.tag_fromDate,fromDt);
            dateTxt.setTag(R.string.tag_toDate,toDt);
            // getLong without a default returns 0 when the extra is absent.
            dateTxt.setTag(R.string.synched_fromDate,getActivity().getIntent().getExtras().getLong("synced_fromDate"));
            TextView screenTitle = getActivity().findViewById(R.id.screenTitle);
            ldgrNm = getActivity().getIntent().getExtras().getString("ledgerName");
            // Any failure here, such as a missing view or missing extras, is swallowed and leaves
            // the title as it was.
            screenTitle.setText(ldgrNm);
        } catch (Exception ignore) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; container only supplies layout params.
        rootView = inflater.inflate(R.layout.fragment_ledgerreportscreen2_master, container, false);
        listviewC =rootView.findViewById(R.id.lvCustomList);
        // These lookups need the host activity's views to exist already; a null result makes the
        // setOnClickListener calls below throw.
        from_dt_text = getActivity().findViewById(R.id.right_title1);
        to_dt_text = getActivity().findViewById(R.id.right_title2);
        SwipyRefreshLayout swipyRefreshLayout = rootView.findViewById(R.id.swipyrefreshlayout);
        // With swipe refresh disabled, the listener below does not fire from a gesture while it
        // stays disabled.
        swipyRefreshLayout.setEnabled(false);
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                fetchActivity();
            }
        });
        header_OpeningBal = rootView.findViewById(R.id.openingBalLayout);
        header_OpeningBal.findViewById(R.id.openingBal).setTag(openingBalval);
        oPenBalTxt = header_OpeningBal.findViewById(R.id.openingBal);
        status_left = rootView.findViewById(R.id.status_left);
        status_right = rootView.findViewById(R.id.status_right);

        // The financial-year bounds are stored as strings of epoch milliseconds; text that is not
        // a number makes Long.parseLong throw here, outside the try below.
        long startDateFY = Long.parseLong(getContext().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE).getString("storedMinDate", "0"));
        long endDateFY = Long.parseLong(getContext().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE).getString("storedMaxDate", "0"));
        // Formatting the year end and parsing it back drops the time of day, so maxDt is midnight
        // at the start of the year-end day.
        String fyEndDate=new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(endDateFY));
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date maxDt=simpleDateFormat.parse(fyEndDate);
            // Once today is past the year end, pickers may reach back to the year's start.
            // Otherwise they reach 1 April of last year: in "01-04-yyyy" the digits are literal
            // text, and only the year comes from the date a year back. For a current year Y the
            // result is 1 April of Y-1.
            if (new Date().after(maxDt)){
                minDt=new Date(startDateFY);
            }
            else{
               Calendar aC= Calendar.getInstance();
                aC.add(Calendar.YEAR,-1);
                Date mindts=aC.getTime();
                String n_minDate=new SimpleDateFormat("01-04-yyyy", Locale.getDefault()).format(mindts);
                minDt=simpleDateFormat.parse(n_minDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        from_dt_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePickerDialog datePickerDialog;
                // The picker opens on the current fromDt; if that cannot be parsed it opens on
                // today.
                Calendar calendar = new GregorianCalendar();
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    Date date = simpleDateFormat.parse(fromDt.toString());
                    calendar.setTime(date);
                } catch (Exception ignore) {
                    calendar.setTime(new Date());
                }
                // No date-set listener is passed, because the OK button handler below reads the
                // picker directly.
                datePickerDialog = new DatePickerDialog(getContext(), null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(minDt.getTime());
                // Dates after today cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String fromDay, fromMonth;
                        int day, month, year;
                        // DatePicker months are 0-based, hence the +1. Both parts are then
                        // zero-padded: day 5 with month index 2 becomes "05-03-" followed by the
                        // year, which matches the dd-MM-yyyy form the fetch and export use.
                        month = datePickerDialog.getDatePicker().getMonth();
                        day = datePickerDialog.getDatePicker().getDayOfMonth();
                        year = datePickerDialog.getDatePicker().getYear();
                        month += 1;
                        if (month < 10) {
                            fromMonth = "0" + month;
                        } else {
                            fromMonth = Integer.toString(month);
                        }
                        if (day < 10) {
                            fromDay = "0" + day;
                        } else {
                            fromDay = Integer.toString(day);
                        }
                        // fromDt is updated before the reload so that fetchActivity builds its URL
                        // with the new date.
                        fromDt = fromDay + "-" + fromMonth + "-" + year;
                       TextView dateTxt = getActivity().findViewById(R.id.right_title);
                       dateTxt.setText(fromDt+" | "+toDt);
                        refracePageLoadData();

                    }
                });
                // Cancel leaves fromDt and the list unchanged.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                datePickerDialog.show();
            }
        });

        // Works like the from-date picker, but the result goes to toDt.
        to_dt_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePickerDialog datePickerDialog;
                Calendar calendar = new GregorianCalendar();
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    Date date = simpleDateFormat.parse(toDt.toString());
                    calendar.setTime(date);
                } catch (Exception ignore) {
                    calendar.setTime(new Date());
                }
                datePickerDialog = new DatePickerDialog(getContext(), null, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(minDt.getTime());
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String toDay, toMonth;
                        int day, month, year;
                        // Same 0-based month handling and padding as in the from-date picker.
                        month = datePickerDialog.getDatePicker().getMonth();
                        day = datePickerDialog.getDatePicker().getDayOfMonth();
                        year = datePickerDialog.getDatePicker().getYear();
                        month += 1;
                        if (month < 10) {
                            toMonth = "0" + month;
                        } else {
                            toMonth = Integer.toString(month);
                        }
                        if (day < 10) {
                            toDay = "0" + day;
                        } else {
                            toDay = Integer.toString(day);
                        }
                        // toDt is set before refracePageLoadData, so the new end date is in the
                        // request URL.
                        toDt = toDay + "-" + toMonth + "-" + year;
                        TextView dateTxt = getActivity().findViewById(R.id.right_title);
                        dateTxt.setText(fromDt+" | "+toDt);
                        refracePageLoadData();

                    }
                });
                // Cancel keeps the current toDt.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                datePickerDialog.show();
            }
        });

        SearchEditText search = rootView.findViewById(R.id.search_text);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs asynchronously, so the totals are worked out in afterTextChanged
                // after a delay rather than here.
                if (adapter != null) adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The opening balance header shows only while the search is empty, because
                // filtered totals below are still based on openingBalance.
                if (s.toString().equals("")) {
                    if (header_OpeningBal.getVisibility() != View.VISIBLE) {
                        header_OpeningBal.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header_OpeningBal.getVisibility() != View.GONE) {
                        header_OpeningBal.setVisibility(View.GONE);
                    }
                }

                // Recalculate totals once the filter has been applied
                Handler handler = new Handler();
                // The 200 ms delay lets the filter publish before adapter.myListTemp, which holds
                // the rows that pass the filter, is read. For example, an opening balance of 1000
                // with filtered rows of Dr. 300 and Cr. 500 gives d = -200 and a balance of 800,
                // shown as "800 Dr.".
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The adapter field is read back from the list view, so the totals use
                            // the adapter currently shown.
                            adapter = (LedgerVoucherAdapternew1) listviewC.getAdapter();
                            status_left.setText(String.format(Locale.ENGLISH, "%d %s", adapter.getCount(), "Count(s)"));
                            double drst = 0, crst = 0, currentBal = 0;
                            for (HashMap<String, String> data : adapter.myListTemp) {
                                // Only "Cr." counts as credit. A row with neither dr nor cr has
                                // amtType "" and amount 0.0, so it adds nothing to debit. A map
                                // left empty by a parse failure throws on equals, and the catch
                                // below then leaves the status texts as they were.
                                if (data.get("amtType").equals("Cr.")) {
                                    crst += Double.parseDouble(data.get("amount"));
                                } else {
                                    drst += Double.parseDouble(data.get("amount"));
                                }
                            }
                            double d = drst - crst;
                            if (d > 0) {
                                currentBal = (openingBalance + d);
                            } else {
                                currentBal = (openingBalance + d);
                            }
                            // A positive balance is a debit. Zero or less is shown as credit with
                            // the minus sign stripped, so -150 shows as "150 Cr." and 0 as "0 Cr."
                            // in the helper's format.
                            if (currentBal > 0) {
                                status_right.setText(RealBooksHelper.fractionDigits(getContext(), Double.valueOf(currentBal)) + " Dr.");
                            } else {
                                String crString = RealBooksHelper.fractionDigits(getContext(), currentBal);
                                status_right.setText(crString.replace("-", "") + " Cr.");
                            }
                        } catch (Exception e) {
                            Log.e("Search Val Cal Error: ", e.toString());
                        }
                    }
                }, 200);
            }
        });

        /**
         * On Click event for a single list item
         * */
        listviewC.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The voucher ids are collected from the filtered rows, so the clicked position
                // indexes the same list that VoucherBrowserActivity receives.
                LedgerVoucherAdapternew1 adapter = ((LedgerVoucherAdapternew1) listviewC.getAdapter());
                final ArrayList<HashMap<String, String>> myListTemp = adapter.myListTemp;
                ArrayList<String> Ids = new ArrayList<>();
                for (HashMap<String, String> data : myListTemp) {
                    Ids.add(data.get("voucherId"));
                }
                Intent i = new Intent(getActivity(), VoucherBrowserActivity.class);
                i.putExtra("pos",position);
                i.putExtra("txnIds", Ids);
                startActivity(i);
            }
        });
        // The first load shows no progress dialog; only reloads through refracePageLoadData do.
        fetchActivity();
        return rootView;
    }

    /**
     * Shows a non-cancelable wait dialog, then reloads. The response and error listeners dismiss
     * it.
     */
    public void refracePageLoadData() {
        // A new dialog replaces the field each time; fetchActivity's listeners dismiss the one
        // held at response time.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.PleaseWait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        fetchActivity();
    }

    /**
     * POSTs the login values and ledger id to the ledger report endpoint, with company, segment
     * and both dates in the path. The response listener rebuilds myList and myListLedgerName and
     * swaps in a new adapter; the error listener shows an unreachable view.
     */
    void fetchActivity() {
        String url = ((Controller) getActivity().getApplication()).getDomainport() + "/AMSSERVICE/api/dailyreport/ledgerreport/" + companyId + "/" + segId + "/" + fromDt + "/" + toDt;
        try {
            if (requestQueue == null) {
                requestQueue = ((Controller) getActivity().getApplication()).getRequestQueue();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("emailid", emailId);
            jsonObject.put("secretKey", tempKeyCode);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("deviceOs", "Android");
            // ledgerId is sent as a number. A non-numeric id throws here and the outer catch logs
            // it, so no request is queued.
            jsonObject.put("ledger", Double.parseDouble(ledgerId));
            jsonObject.put("type", "Normal Wise");
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Fresh lists for each response, so the previous adapter's data is
                                // not changed under it.
                                myList = new ArrayList<>();
                                myListLedgerName = new ArrayList<>();
                                if (progressDialog != null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                                // "type" selects one of three paths: success, autherror, or
                                // anything else shown as a server error.
                                String rresult = response.getString("type");
                                if (rresult.equalsIgnoreCase("success")) {
                                    rootView.setEnabled(true);
                                    // Rows are read in order and grouped by vid, and the grouping
                                    // relies on each voucher's rows arriving together. A new vid's
                                    // rank 1 row becomes a voucher entry; later rows with the same
                                    // vid and rank 2 compete for the ledger-name entry. For rows
                                    // vid 7 rank 1, vid 7 rank 2 (300), vid 7 rank 2 (800), vid 9
                                    // rank 1, myList ends as [9, 7].
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    // Both balances are reset so that a response with no vid "0"
                                    // row or no rank 1 row shows zero instead of the previous
                                    // load's values.
                                    openingBalance = 0;
                                    closingBalfor = 0;
                                    double keptAmount = 0;
                                    String lastVid = "";
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        try {

                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String vid = jsonObject.getString("vid");
                                            if (vid.equals("0")) {
                                                // The vid "0" row only supplies the opening balance;
                                                // continue skips it without changing lastVid.
                                                openingBalance = jsonObject.getDouble("cls_bal");
                                                continue;
                                            }
                                            if (!vid.equals(lastVid)) {
                                                int rank = jsonObject.getInt("rank");
                                                // If the first row of a new vid is not rank 1, no
                                                // voucher entry is added, but lastVid still moves to
                                                // that vid.
                                                if (rank == 1) {
                                                    myList.add(0, dataPreparetoJsonObj(jsonObject));
                                                    closingBalfor = jsonObject.getDouble("cls_bal");
                                                    // Resetting keptAmount marks that no rank 2 row has been kept
                                                    // yet for this voucher, so the next one is added
                                                    // rather than replacing the previous voucher's
                                                    // entry.
                                                    keptAmount = 0;
                                                }
                                                lastVid = jsonObject.getString("vid");
                                            } else if (vid.equals(lastVid)) {
                                                int rank = jsonObject.getInt("rank");
                                                if (rank == 2) {
                                                    String detailsV = jsonObject.getString("details");
                                                    // The amount is the first space-separated token of
                                                    // details. If that token is not a number, the row
                                                    // throws and the per-row catch skips it.
                                                    double amtDouble = Double.parseDouble(detailsV.split(" ")[0]);
                                                    // Only one rank 2 row is kept per voucher, the one
                                                    // with the largest amount. It goes in at index 0 to
                                                    // line up with the reversed myList. For amounts 300,
                                                    // then 800, then 500, the 800 row is kept. A kept
                                                    // amount of zero or less leaves keptAmount at or below 0, so
                                                    // the next rank 2 row adds a further entry instead
                                                    // of replacing it.
                                                    if (keptAmount <= 0) {
                                                        myListLedgerName.add(0, dataPreparetoJsonObj(jsonObject));
                                                        keptAmount = amtDouble;
                                                    } else if (keptAmount < amtDouble) {
                                                        myListLedgerName.set(0, dataPreparetoJsonObj(jsonObject));
                                                        keptAmount = amtDouble;
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A bad row is logged and skipped; the loop carries on
                                            // with the next row.
                                            Log.e(LOG_DBG, e.getLocalizedMessage());
                                        }
                                    }
                                    // Same sign rule as the search totals: positive is Dr., zero
                                    // or negative is Cr. with the minus removed.
                                    if (openingBalance > 0) {
                                        oPenBalTxt.setText(RealBooksHelper.fractionDigits(getContext(), Double.valueOf(openingBalance)) + " Dr.");
                                    } else {
                                        String crString = RealBooksHelper.fractionDigits(getContext(), openingBalance);
                                        oPenBalTxt.setText(crString.replace("-", "") + " Cr.");
                                    }
                                    if (closingBalfor > 0) {
                                        status_right.setText(RealBooksHelper.fractionDigits(getContext(), Double.valueOf(closingBalfor)) + " Dr.");
                                    } else {
                                        String crString = RealBooksHelper.fractionDigits(getContext(), closingBalfor);
                                        status_right.setText(crString.replace("-", "") + " Cr.");
                                    }
                                    // A new adapter is built on every load, which also resets any
                                    // search filter state the old adapter held.
                                    adapter = new LedgerVoucherAdapternew1(getActivity(), myList, myListLedgerName);
                                   listviewC.setAdapter(adapter);
                                    status_left.setText(String.format("%d %s", adapter.getCount(), getResources().getString(R.string.Vouchers)));
                                } else if (rresult.equalsIgnoreCase("autherror")) {
                                    Toast.makeText(getContext(), "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                                    SharedPreferences pref = getContext().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                                    String olEeml = pref.getString("storedEmailId", "");
                                    String oldSkc = pref.getString("storedKeyCode", "");
                                    String oldCid = pref.getString("storedCompanyId", "");
                                    String oldSid = pref.getString("storedSegId", "");
                                    if (pref.edit().clear().commit()) {
                                        ((Controller) getActivity().getApplication()).clearSession(olEeml, oldSkc, oldCid, oldSid);
                                        Intent i = new Intent(getActivity(), LoginActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        getActivity().finish();
                                    } else {
                                        Toast.makeText(getContext(), "Thats an error.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Any other type shows the serverUnreachable view and a
                                    // snackbar; the list keeps whatever adapter it already had.
                                    rootView.findViewById(R.id.serverUnreachable).setVisibility(View.VISIBLE);
                                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            } catch (Exception e) {
                                // Parse failures on the whole response end up here and are only
                                // logged.
                                Log.e(LOG_DBG, e.getLocalizedMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The dialog is dismissed first, so a failed request never leaves the wait
                        // dialog on screen. The network check then decides between the server and
                        // internet messages.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (RealBooksHelper.isNetworkAvailable(getActivity())) {
                            rootView.findViewById(R.id.serverUnreachable).setVisibility(View.VISIBLE);
                            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            rootView.findViewById(R.id.internetUnreachable).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // Headers come from RealBooksHelper and are added on top of the JSON body.
                    return RealBooksHelper.ApiHader(getContext());
                }
            };
            // Fifteen minutes is 900,000 ms; with one retry and backoff 1 the second attempt gets
            // up to 1,800,000 ms.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15 * 60 * 1000, 1, 1f));
            // The tag lets the queue cancel this request with cancelAll on the same tag.
            jsonObjReq.setTag("SaleReg");
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            Log.e("Error : ", e.toString());
        }
    }

    /**
     * Turns one report row into the string map that the adapter, search totals and item click
     * read. Every put comes after every read, so a row with any missing field gives back an empty
     * map.
     */
    HashMap dataPreparetoJsonObj(JSONObject res) {
        HashMap<String, String> datahm = new HashMap<>();
        try {
            String lname = res.getString("lname");
            String vtype = res.getString("vtype");
            String vnum = res.getString("vnum");
            String vid = res.getString("vid");
            String isAcc = res.getString("isAcc");
            String is_doc = res.getString("is_doc");
            String dt1 = res.getString("dt1");
            String details = res.getString("lname");
            long rank = res.getLong("rank");
            double amount = 0.0d;
            String amtType = "";
            // dr is checked first, so a row with both filled is a debit. A row with neither keeps
            // amtType "" and amount 0.0.
            if (!res.isNull("dr")) {
                amtType = "Dr.";
                amount = res.getDouble("dr");
            } else if (!res.isNull("cr")) {
                amtType = "Cr.";
                amount = res.getDouble("cr");
            }
            datahm.put("partyName", lname);
            datahm.put("status1", vtype);
            datahm.put("status_Vnum", vnum);
            datahm.put("voucherId", vid);
            datahm.put("isAcc", isAcc);
            datahm.put("is_doc", is_doc);
            datahm.put("dateOfVoucher", dt1);
            datahm.put("narration", details);
            // rank and amount are stored as text; 250 becomes "250.0", which the search totals
            // parse back with Double.parseDouble.
            datahm.put("rank", rank + "");
            datahm.put("amtType", amtType);
            datahm.put("amount", amount + "");
        } catch (Exception e) {
            Log.e("JSON Error : ", e.toString());
        }
        return datahm;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu holds the current-range, half-yearly and yearly export items handled below.
        inflater.inflate(R.menu.ledger_menu_lay, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.id.pdf_rpt:
              // Exports exactly the range shown on screen.
              reportShareType(fromDt,toDt);
                break;

            // Range from the first day of the month six months back up to today. Calendar is
            // lenient, so a negative month rolls back a year: month index 2 minus 6 is -4, which
            // becomes index 8 of the previous year. Because the day is kept, today's day 31 can
            // overflow into the next month first, and then "01-MM" picks that month.
            case R.id.pdf_rpt_h_yrly:
                Date today = new Date();
                String mxDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(today);
                Calendar aCalendar = Calendar.getInstance();
                aCalendar.setTime(today);
                aCalendar.set(Calendar.MONTH, aCalendar.get(Calendar.MONTH) - 6);
                Date sixMonthsAgo = aCalendar.getTime();
                String n_minDate = new SimpleDateFormat("01-MM-yyyy", Locale.getDefault()).format(sixMonthsAgo);
             reportShareType(n_minDate,mxDate);
                break;

            case R.id.pdf_rpt_yrly:
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                // Same stored financial-year millis as in onCreateView; text that is not a number
                // throws here.
                long FStartDate = Long.parseLong(sharedPreferences.getString("storedMinDate", "0"));
                long FEndDate = Long.parseLong(sharedPreferences.getString("storedMaxDate", "0"));
                // fyStartStr holds the financial-year start and is passed as the from date. fyEndStr
                // holds the year end and is passed as the to date.
                String fyStartStr = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(FStartDate));
                String fyEndStr = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(FEndDate));
                reportShareType(fyStartStr,fyEndStr);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

 /**
  * Lets the user pick PDF (index 0) or Excel (any other index). It always passes an empty command
  * type, so excelFile takes the share path, not the view path.
  */
 void reportShareType(String fromDate, String toDate ){
     final String[] types = {"PDF File", "Excel File"};
     AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
     builder.setTitle("Select Print Type");
     builder.setItems(types, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             if (which == 0) {
                 shareLedger(rootView, companyId, segId, tempKeyCode, emailId, ledgerId, fromDate, toDate, "pdf", "");

             } else {
                 shareLedger(rootView, companyId, segId, tempKeyCode, emailId, ledgerId, fromDate, toDate, "excel", "");
             }
         }
     });
     builder.show();

}

    /**
     * POSTs the ledger id and range to the document download endpoint; on success the "b" field
     * holds the file as base64. v is re-enabled on failure paths; the caller passes rootView.
     */
    public void shareLedger(final View v, String companyId, String segmentId, String secretkeyCode, String email, String ledgerId, String fromdate, String tdate, final String exl_pdf, final String cmnd_type) {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.PleaseWait));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Uses dnsport read in onCreate rather than asking Controller again.
            String url = dnsport + "/AMSSERVICE/api/doc/download/device/" + companyId + "/" + segmentId;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("secretKey", secretkeyCode);
            jsonObject.put("emailid", email);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("deviceOs", "Android");
            jsonObject.put("lid", ledgerId);
            jsonObject.put("fromDate", fromdate);
            jsonObject.put("toDate", tdate);
            jsonObject.put("type", "D");
            jsonObject.put("docType", exl_pdf);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String result = response.getString("type");
                                // Same session-expiry handling as in fetchActivity.
                                if (result.equalsIgnoreCase("autherror")) {
                                    Toast.makeText(getContext(), "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                                    SharedPreferences pref = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                                    String olEeml = pref.getString("storedEmailId", "");
                                    String oldSkc = pref.getString("storedKeyCode", "");
                                    String oldCid = pref.getString("storedCompanyId", "");
                                    String oldSid = pref.getString("storedSegId", "");
                                    if (pref.edit().clear().commit()) {
                                        ((Controller) getActivity().getApplication()).clearSession(olEeml, oldSkc, oldCid, oldSid);
                                        Intent i = new Intent(getActivity(), LoginActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        getActivity().finish();
                                    } else {
                                        Toast.makeText(getContext(), "Thats an error.", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                else if (result.equalsIgnoreCase("success")) {
                                    // excelFile runs before the dismiss. If it throws, the catch
                                    // below dismisses the dialog and shows the unable-to-connect
                                    // toast.
                                    String base64Doc = response.getString("b");
                                    excelFile(base64Doc, exl_pdf, cmnd_type);
                                    progressDialog.dismiss();
                                } else {
                                    // A type other than success or autherror only dismisses the
                                    // dialog and re-enables v, with no message.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    v.setEnabled(true);
                                }
                            } catch (Exception e) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.UnableToConnectServer), Toast.LENGTH_LONG);
                                toast.show();
                                v.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // The dialog is dismissed before the network check so it never stays up
                        // after a failed download.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        v.setEnabled(true);
                        if (RealBooksHelper.isNetworkAvailable(getActivity())) {
                            Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.UnableToConnectServer), Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            Toast toast = Toast.makeText(getContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } catch (Exception ignored) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RealBooksHelper.ApiHader(getContext());
                }
            };
            // Twenty minutes is 1,200,000 ms, with one retry at up to 2,400,000 ms. This request
            // goes through the application-wide queue, as requestQueue does.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 60 * 1000, 1, 1f));
            ((Controller) getActivity().getApplication()).getRequestQueue().add(jsonObjectRequest);
        } catch (Exception ignore) {
        }
    }

    /**
     * Writes the decoded document into the external cache, then opens a chooser to share it or
     * view it. "pdf" gives the pdf extension and MIME type; any other value gives xls with
     * vnd.ms-excel.
     */
    void excelFile(String base64Data, String ext, String cmndType) {
        String type = "";
        if (ext.equals("pdf")) {
            ext = "pdf";
            type = "pdf";
        } else {
            ext = "xls";
            type = "vnd.ms-excel";

        }

        // The name is the ledger name, an underscore, the screen's fromDt and toDt separated by an
        // underscore, and a trailing dot before the extension.
        String fNm = ldgrNm + "_" +fromDt+"_"+toDt+".";

        // mkdirs returns false if the folder already exists; the write below goes ahead either
        // way.
        File file = new File(getActivity().getExternalCacheDir() + "/Avator/abc/");
        /* create the folder if it doesn't exist */
        boolean success = file.mkdirs();
        // Malformed base64 throws here, and so does a failed write below. It propagates to the
        // caller's onResponse catch, which shows the unable-to-connect toast and re-enables the view.
        byte[] decodedString = Base64.decode(base64Data.toString(), Base64.DEFAULT);

        // The same ledger and dates give the same path, and FileOutputStream truncates, so a new
        // export overwrites the old file.
        String filePathfinal = file + "/" + fNm + ext;

        OutputStream os = null;
        try {
            // A path that cannot be opened surfaces as IllegalStateException for the caller's
            // catch.
            os = new FileOutputStream(filePathfinal);
            os.write(decodedString);
            os.flush();
            os.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            throw new IllegalStateException(e1);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                os.close();
            } catch (IOException ignored) {
            }
            throw new IllegalStateException(e);
        }

        // An empty cmndType sends the file with ACTION_SEND; any other value opens it with
        // ACTION_VIEW.
        if (cmndType.equals("")) {
            File media = new File(filePathfinal);
            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared by the app whose paths cover the external cache folder.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", media);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, "");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.setType("application/" + type + "");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Read access is also granted to each app that can handle the intent, on top of the
            // flag.
            newGrantPermsionExplicty(share, uri);
            startActivity(Intent.createChooser(share, "Ledger Report"));
        } else {


            File media = new File(filePathfinal);
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", media);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/" + type + "");
            // setFlags replaces any flags already set, so the grant and no-history flags are added
            // after it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            newGrantPermsionExplicty(intent, uri);
            startActivity(Intent.createChooser(intent, "Ledger Report"));
        }
    }


    /**
     * Finds every activity that matches the send or view intent itself, not the chooser, and
     * grants each package read access to the uri.
     */
    void newGrantPermsionExplicty(Intent intent, Uri uri) {
        List<ResolveInfo> rlist = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : rlist) {
            Log.d("", "Granting permission to - " + resolveInfo.activityInfo.packageName);
            getActivity().grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * POSTs the login values, ledger, company and segment plus a nested ledgerConfirmData object
     * to the confirmation endpoint. A success response is only logged; autherror clears the
     * session as fetchActivity does.
     */
    void ledgerConfirmation() {
        String url = ((Controller) getActivity().getApplication()).getDomainport() + "/AMSSERVICE/api/ledger/device/confirmation";
        try {
            if (requestQueue == null) {
                requestQueue = ((Controller) getActivity().getApplication()).getRequestQueue();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("emailid", emailId);
            jsonObject.put("secretKey", tempKeyCode);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("deviceOs", "Android");
            // ledgerId must be numeric here and again in the nested object; otherwise the outer
            // catch logs the error and nothing is sent.
            jsonObject.put("ledger", Double.parseDouble(ledgerId));
            jsonObject.put("cid", companyId);
            jsonObject.put("segid", segId);
            JSONObject confitmation_json = new JSONObject();
            confitmation_json.put("lid", Double.parseDouble(ledgerId));
            confitmation_json.put("date", "26-11-2020");
            confitmation_json.put("dr", deviceId);
            confitmation_json.put("cr", deviceId);

            jsonObject.put("ledgerConfirmData", confitmation_json);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // The whole response is logged before its type is checked.
                                Log.e(".............",response.toString());
                                String rresult = response.getString("type");
                                if (rresult.equalsIgnoreCase("success")) {
                                } else if (rresult.equalsIgnoreCase("autherror")) {
                                    Toast.makeText(getContext(), "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                                    SharedPreferences pref = getContext().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                                    String olEeml = pref.getString("storedEmailId", "");
                                    String oldSkc = pref.getString("storedKeyCode", "");
                                    String oldCid = pref.getString("storedCompanyId", "");
                                    String oldSid = pref.getString("storedSegId", "");
                                    if (pref.edit().clear().commit()) {
                                        ((Controller) getActivity().getApplication()).clearSession(olEeml, oldSkc, oldCid, oldSid);
                                        Intent i = new Intent(getActivity(), LoginActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(i);
                                        getActivity().finish();
                                    } else {
                                        Toast.makeText(getContext(), "Thats an error.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Any type other than success or autherror gets a snackbar,
                                    // but the serverUnreachable view stays hidden.
                                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            } catch (Exception e) {
                                Log.e(LOG_DBG, e.getLocalizedMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // No progress dialog is involved here, so the error path only chooses
                        // which unreachable message to show.
                        if (RealBooksHelper.isNetworkAvailable(getActivity())) {
                            rootView.findViewById(R.id.serverUnreachable).setVisibility(View.VISIBLE);
                            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        } else {
                            rootView.findViewById(R.id.internetUnreachable).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    return RealBooksHelper.ApiHader(getContext());
                }
            };
            // Same fifteen-minute timeout with one retry as fetchActivity; the tag is separate so
            // this request can be cancelled on its own.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(15 * 60 * 1000, 1, 1f));
            jsonObjReq.setTag("LedgerConfigration");
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            Log.e("Error : ", e.toString());
        }
    }

}
