/*
 * Shows a customer order status report: sale-order rows for a date range are loaded from a JSON
 * service, grouped by order and listed with an Open, Close or All filter. On view creation the
 * toolbar, drawer toggle and date titles are set up from stored login preferences, then
 * saleorderService posts the request. The response rebuilds arrayList, where each order map
 * carries its detail rows under "details", and rebuilds the running quantity totals. The spinner
 * and the response handler both go through filterMethod or adapterCallMethod, which refresh the
 * footer totals and install a fresh incentiveListAdapter. Changing either date reloads the data,
 * and tapping a row opens a details screen with that order's map.
 */
package com.elrinia.avator.fragments.CustOrderStatusRpt;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.elrinia.avator.Controller;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that owns the report state: the full grouped order list, the selected date strings, the
 * stored session values sent with each request, and the footer totals.
 */
public class CustOrderStatusRptList extends Fragment {
    View rootView;
    View progressBar1;
    /**
     * Full, unfiltered result of the last successful load, one map per order header; filtered
     * views are built from it and never replace it.
     */
    ArrayList<HashMap<String, String>> arrayList;
    SwipeMenuListView lvInvSale;
    Dialog myDialog;
    TextView status_left, status_right;
    DrawerLayout mDrawerLayout;
    /**
     * Session and request values read once in initSaleRegRptMain; fromDate and toDate are the
     * dd-MM-yyyy strings actually sent to the service and are overwritten by the date pickers.
     */
    String tempKeyCode, emailId, companyId, segId, dnsport, fromDate, toDate, pLid, deviceId;
    /**
     * Epoch-millisecond bounds from preferences, used for the initial titles and as the limits of
     * the two date pickers.
     */
    long fromDt, toDt;
    /**
     * Same dd-MM-yyyy pattern the pickers build by hand, so titles, parsing and request values all
     * share one format.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    final String LOG_DBG = this.getClass().getSimpleName();
    /**
     * Stays null until the first saleorderService call takes the shared queue from the application
     * object.
     */
    RequestQueue requestQueue = null;
    /**
     * editViewOpen works as a flag checked in onResume; ordrQty and pendingQty hold the totals of
     * the full list and are recomputed on every successful load.
     */
    double editViewOpen = 0, pendingQty, ordrQty;
    /**
     * Order matters: positions 0, 1 and 2 are read as open, close and all both in the spinner
     * listener and after each load.
     */
    String [] statusOptions = { "Open", "Close","All"};
 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the report layout; rootView is kept because the response handler and
        // adapterCallMethod look up views in it later.
        rootView = inflater.inflate(R.layout.custom_order_status_rptlistlay1, container, false);
        TextView reportHeading = rootView.findViewById(R.id.screenTitle);
        reportHeading.setText(R.string.custOrdrReport);
        myDialog = new Dialog(getActivity());
        arrayList = new ArrayList<>();
        // Base of the service URL built in saleorderService.
        dnsport = ((Controller) getActivity().getApplication()).getDomainport();
        lvInvSale = rootView.findViewById(R.id.po_main_listview);
        // Removes the built-in divider; each row draws its own divider view, hidden on the last
        // row.
        lvInvSale.setDivider(null);
        lvInvSale.setDividerHeight(0);
        // Must run before saleorderService, since it fills the session fields, date strings and
        // progressBar1 that the request uses.
        initSaleRegRptMain(rootView);
        Spinner spin = rootView.findViewById(R.id.spinner);

        ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, statusOptions);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner starts at position 0, so the list is first shown with the open filter.
        spin.setAdapter(aa);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {

                // The selected view can be null before the spinner has laid out, hence the check
                // before recolouring its text.
                TextView selectedView = (TextView) spin.getSelectedView();
                if (selectedView != null) {
                    selectedView.setTextColor(getResources().getColor(R.color.white));
                }


                // The spinner fires a first selection before any data arrives; with arrayList
                // still empty nothing is drawn here, and the response handler applies the current
                // filter itself once the load finishes.
                if (arrayList.size() > 0) { // only when list has data
                    if (position == 0) { // Open list
                        filterMethod("open");
                    } else if (position == 1) { // close list
                        filterMethod("close");
                    } else if (position == 2) { // all list
                        // The all option shows the full list with the totals kept from the last
                        // load instead of recomputing them.
                        adapterCallMethod(arrayList, ordrQty, pendingQty);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //On item view click result
        lvInvSale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the map of the tapped row as the extra; HashMap is Serializable, so
                // putExtra accepts it together with its nested details list.
                Intent i = new Intent(getActivity(), CustOrderStatusRptDetails.class);
                // Reads from the adapter's current list, not from arrayList, so the position
                // matches the filtered rows on screen; adapterCallMethod is the only place that
                // sets an adapter on this list.
                i.putExtra("details", ((incentiveListAdapter) lvInvSale.getAdapter()).myList.get(position));
                getActivity().startActivity(i);

            }
        });
        // Onlong item click result
        lvInvSale.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                // Returning true consumes the long press, so it does nothing and does not also
                // trigger the click handler.
                return true;
            }
        });
        // First load when the view is created.
        saleorderService();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the flag is 1, and clears it first so the reload happens once per time
        // the flag is set.
        if (editViewOpen == 1) {
            editViewOpen = 0;
            saleorderService();
        }
    }

    //Custom order report toolBar
    private void initSaleRegRptMain(View v) {
        // The toolbar may be absent from the layout; the action bar and drawer toggle are set up
        // only when it exists.
        Toolbar toolbar = v.findViewById(R.id.my_actionbar_toolbar);
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

            // The drawer layout is looked up in the hosting activity, not in this fragment's view.
            mDrawerLayout = getActivity().findViewById(R.id.drawerLayout);
            ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                    mDrawerLayout,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close
            );
            // Set the drawer toggle as the DrawerListener
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // Syncs the toggle icon with the drawer's current open or closed state.
            mDrawerToggle.syncState();
        }
        // Progress indicator shown while a request runs and hidden in both the success and the
        // error callback.
        progressBar1 = v.findViewById(R.id.progressBar1);

        //from and to date view title
        TextView left_title = v.findViewById(R.id.right_title1);
        TextView right_title = v.findViewById(R.id.right_title2);
        status_left = v.findViewById(R.id.totalCount);
        status_right = v.findViewById(R.id.totalVal);

        // get stored credentials & parse the stored values into the relative variable fields
        SharedPreferences savedCredentials = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        // The bounds are stored as strings of epoch milliseconds; when absent, the "0" default
        // parses to the epoch start.
        fromDt = Long.parseLong(savedCredentials.getString("storedMinDate", "0"));
        toDt = Long.parseLong(savedCredentials.getString("storedMaxDate", "0"));
        tempKeyCode = savedCredentials.getString("storedKeyCode", "0");
        emailId = savedCredentials.getString("storedEmailId", "");
        companyId = savedCredentials.getString("storedCompanyId", "0");
        segId = savedCredentials.getString("storedSegId", "0");
        // The device id lives in a separate preferences file from the login values.
        SharedPreferences sp = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);
        deviceId = sp.getString("storedDeviceId", "");
        // Extra parameters are stored as a JSON string; only its "lid" value is used, as the
        // partyId in each request.
        String serData = savedCredentials.getString("storedExtraParams", "");

        // If the stored JSON is missing, malformed or has no "lid", the exception is only logged
        // and pLid stays null.
        try {
            //service data
            JSONObject json = new JSONObject(serData);
            pLid = json.getString("lid");

        } catch (Exception e) {
            Log.e("CustmOrderStatusRpt ", "" + e);

        }

        //current date, used as the end date when it lies within the stored range
        long currentDate = new Date().getTime();
        // Clamps the end date to now when now falls inside the stored range, so the report never
        // defaults past today; when now is outside the range, the stored maximum is kept.
        if (currentDate >= fromDt && currentDate <= toDt) {
            toDt = currentDate;
        }
        fromDate = dateFormat.format(new Date(fromDt));
        toDate = dateFormat.format(new Date(toDt));

        left_title.setText(fromDate);
        right_title.setText(toDate);
        left_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Opens the picker on the currently selected start date, falling back to today
                // when the string cannot be parsed.
                Calendar mcurrentDate = new GregorianCalendar();
                try {
                    mcurrentDate.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(fromDate.toString()));
                } catch (Exception e) {
                    mcurrentDate.setTime(new Date());
                }

                // The listener is null because the date is read from the picker in the OK button
                // handler below.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), null, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
                // The start date cannot be picked past toDt, the clamped end bound from
                // preferences, not the end date currently shown.
                datePickerDialog.getDatePicker().setMaxDate(toDt);

                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);

                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //get the values from picker..
                                int tempMonth = datePickerDialog.getDatePicker().getMonth();
                                int tempDate = datePickerDialog.getDatePicker().getDayOfMonth();
                                int tempYear = datePickerDialog.getDatePicker().getYear();
                                String tempMonthNullString = "", tempDayNullString = "";
                                // Zero-pads month and day to two digits; for example month index 2
                                // and day 7 become "03" and "07", giving "07-03-" followed by the
                                // year, matching dd-MM-yyyy.
                                if ((tempMonth + 1) < 10)
                                    tempMonthNullString = "0";
                                if (tempDate < 10)
                                    tempDayNullString = "0";
                                tempMonthNullString += Integer.toString(tempMonth + 1);
                                tempDayNullString += Integer.toString(tempDate);
                                String tempFinalDate = tempDayNullString + "-" + tempMonthNullString + "-" + tempYear;
                                left_title.setText(tempFinalDate);
                                // The field is updated before the reload because saleorderService
                                // reads fromDate when building the request.
                                fromDate = tempFinalDate;
                                // Each confirmed change reloads at once with the new range.
                                saleorderService();

                            }
                        });
                // Cancel only closes the dialog and leaves the current date unchanged.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                datePickerDialog.show();
            }
        });
        // onclick date picker to
        right_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Calendar mcurrentDate = new GregorianCalendar();
                try {
                    // Opens the picker on the currently selected end date, or on today if that
                    // string fails to parse.
                    mcurrentDate.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(toDate.toString()));
                } catch (Exception e) {
                    mcurrentDate.setTime(new Date());
                }
                final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), null, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
                // The end date cannot be picked before fromDt, the stored lower bound, regardless
                // of the start date now shown.
                datePickerDialog.getDatePicker().setMinDate(fromDt);
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);

                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //get the values from picker..
                                int tempMonth = datePickerDialog.getDatePicker().getMonth();
                                int tempDate = datePickerDialog.getDatePicker().getDayOfMonth();
                                int tempYear = datePickerDialog.getDatePicker().getYear();
                                String tempMonthNullString = "", tempDayNullString = "";
                                if ((tempMonth + 1) < 10)
                                    tempMonthNullString = "0";
                                if (tempDate < 10)
                                    tempDayNullString = "0";
                                tempMonthNullString += Integer.toString(tempMonth + 1);
                                tempDayNullString += Integer.toString(tempDate);
                                String tempFinalDate = tempDayNullString + "-" + tempMonthNullString + "-" + tempYear;
                                right_title.setText(tempFinalDate);
                                // Updated before the reload, since the request reads toDate.
                                toDate = tempFinalDate;
                                saleorderService();
                            }
                        });
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                datePickerDialog.show();

            }
        });
    }

    //Custom order api call
    public void saleorderService() {
        // Builds the endpoint from the domain and port stored by the application.
        String saleServiceUrl = dnsport + "/AMSSERVICE/api/custom/report/saleorder";
        try {
            // The application-wide queue is taken on first use and reused for every reload.
            if (requestQueue == null)
                requestQueue = ((Controller) getActivity().getApplication()).getRequestQueue();
            // Shown before the request; each callback hides it again.
            progressBar1.setVisibility(View.VISIBLE);
            // Request body built from the session fields and the selected date strings; status and
            // type are fixed values.
            final JSONObject postParam = new JSONObject();
            postParam.put("cid", companyId);
            postParam.put("segid", segId);
            postParam.put("partyId", pLid);
            postParam.put("fromDate", fromDate);
            postParam.put("toDate", toDate);
            postParam.put("status", "-1");
            postParam.put("type", "l");
            postParam.put("secretKey", tempKeyCode);
            postParam.put("deviceId",deviceId);
            postParam.put("deviceOs","Android");

            // Request a json response from the provided URL.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, saleServiceUrl, postParam, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject resultJson) {
                    try {
                        progressBar1.setVisibility(View.GONE);
                        // The service reports its outcome in the "type" field: "success",
                        // "autherror", or anything else, which is treated as a server problem.
                        String responseType = resultJson.getString("type");
                        if (responseType.equalsIgnoreCase("success")) {

                            JSONArray quotationArray = resultJson.getJSONArray("data");
                            // Replaces the list and zeroes the totals so a reload never adds to
                            // the previous result.
                            arrayList = new ArrayList<HashMap<String, String>>();
                            ordrQty = 0.0;
                            pendingQty = 0.0;
                            // "0" marks that no order group has been opened yet, so the first
                            // order id only starts a group and closes nothing.
                            String ordr_idInc = "0";
                            ArrayList<HashMap<String, String>> grp_listData = new ArrayList();
                            // Holds the order currently being built; each group's detail rows are
                            // attached to it under "details" when the group ends.
                            HashMap ordrListData = new HashMap<>();

                            for (int i = 0; i < quotationArray.length(); i++) {
                                JSONObject debCre = quotationArray.getJSONObject(i);
                                // a new order id closes the previous order group
                                if (!debCre.getString("vid").equals(ordr_idInc)) {
                                    // Closes the previous group only after one exists: its header
                                    // map gets the collected detail rows and is appended, then
                                    // fresh holders are made for the next order. For rows A rank
                                    // 1, A rank 2, B rank 1, reaching B appends A with one detail
                                    // row.
                                    if (!ordr_idInc.equals("0")) {
                                        ordr_idInc = debCre.getString("vid");
                                        //Put the item list in the order hashmap object
                                        ordrListData.put("details", grp_listData);
                                        //Put in saleOrder arrayList
                                        arrayList.add(ordrListData);

                                        ordrListData = new HashMap<>();
                                        grp_listData = new ArrayList<HashMap<String, String>>();
                                    } else {
                                        ordr_idInc = debCre.getString("vid");
                                    }
                                }
                                // Rows with a rank other than "1" are detail lines of the current
                                // order; they only go into grp_listData and, through continue,
                                // never touch the totals or the header.
                                if (!debCre.getString("rank").equals("1")) {
                                    HashMap<String, String> ordrGrpListData = new HashMap<>();
                                    ordrGrpListData.put("amount", debCre.getString("amount"));

                                    ordrGrpListData.put("from_item_id", debCre.getString("from_item_id"));
                                    ordrGrpListData.put("from_item_name", debCre.getString("from_item_name"));
                                    ordrGrpListData.put("groupid", debCre.getString("groupid"));

                                    ordrGrpListData.put("ivid", debCre.getString("ivid"));
                                    ordrGrpListData.put("ledger_group_name", debCre.getString("ledger_group_name"));
                                    ordrGrpListData.put("order_date", debCre.getString("order_date"));

                                    ordrGrpListData.put("order_no", debCre.getString("order_no"));
                                    ordrGrpListData.put("party_id", debCre.getString("party_id"));
                                    ordrGrpListData.put("party_name", debCre.getString("party_name"));

                                    ordrGrpListData.put("pending_qty", debCre.getString("pending_qty"));
                                    ordrGrpListData.put("quantity", debCre.getString("quantity"));
                                    ordrGrpListData.put("rank", debCre.getString("rank"));

                                    ordrGrpListData.put("rate", debCre.getString("rate"));
                                    ordrGrpListData.put("sale_qty", debCre.getString("sale_qty"));
                                    ordrGrpListData.put("sale_rate", debCre.getString("sale_rate"));

                                    ordrGrpListData.put("status", debCre.getString("status"));
                                    ordrGrpListData.put("syncStat", debCre.getString("syncStat"));
                                    ordrGrpListData.put("to_item_id", debCre.getString("to_item_id"));

                                    ordrGrpListData.put("to_item_name", debCre.getString("to_item_name"));
                                    ordrGrpListData.put("vid", debCre.getString("vid"));
                                    // Detail rows also carry item group and unit fields that
                                    // header rows do not.
                                    ordrGrpListData.put("item_grp_id", debCre.getString("item_grp_id"));
                                    //itemGrp Name
                                    ordrGrpListData.put("item_grp_name", debCre.getString("item_grp_name"));
                                    //unit id,unit name
                                    ordrGrpListData.put("unit_id", debCre.getString("unit_id"));
                                    ordrGrpListData.put("unit_name", debCre.getString("unit_name"));

                                    grp_listData.add(ordrGrpListData);
                                    continue;
                                }
                                // A rank "1" row becomes the order's header map, replacing the
                                // empty holder; header rows are the only ones added to the totals.
                                ordrListData = new HashMap<>();
                                ordrListData.put("amount", debCre.getString("amount"));
                                ordrListData.put("from_item_id", debCre.getString("from_item_id"));
                                ordrListData.put("from_item_name", debCre.getString("from_item_name"));
                                ordrListData.put("groupid", debCre.getString("groupid"));
                                ordrListData.put("ivid", debCre.getString("ivid"));
                                ordrListData.put("ledger_group_name", debCre.getString("ledger_group_name"));
                                ordrListData.put("order_date", debCre.getString("order_date"));
                                ordrListData.put("order_no", debCre.getString("order_no"));
                                ordrListData.put("party_id", debCre.getString("party_id"));
                                ordrListData.put("party_name", debCre.getString("party_name"));
                                ordrListData.put("pending_qty", debCre.getString("pending_qty"));
                                ordrListData.put("quantity", debCre.getString("quantity"));
                                ordrListData.put("rank", debCre.getString("rank"));
                                ordrListData.put("rate", debCre.getString("rate"));
                                ordrListData.put("sale_qty", debCre.getString("sale_qty"));
                                ordrListData.put("sale_rate", debCre.getString("sale_rate"));
                                ordrListData.put("status", debCre.getString("status"));
                                ordrListData.put("syncStat", debCre.getString("syncStat"));
                                ordrListData.put("to_item_id", debCre.getString("to_item_id"));
                                ordrListData.put("to_item_name", debCre.getString("to_item_name"));
                                ordrListData.put("vid", debCre.getString("vid"));

                                //get ordrQty and calculate
                                ordrQty = ordrQty + debCre.getDouble("quantity");
                                pendingQty = pendingQty + debCre.getDouble("pending_qty");
                            }
                            // The last group has no following id to close it, so it is appended
                            // here; with an empty data array the holder is still empty and nothing
                            // is added.
                            if (ordrListData.size() > 0) {
                                ordrListData.put("details", grp_listData);
                                arrayList.add(ordrListData);
                            }
                            //sort order date
                            Collections.sort(arrayList, new Comparator<HashMap>() {

                                // Parses with the default locale, unlike the English-locale format
                                // used elsewhere in this class.
                                SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

                                @Override
                                public int compare(HashMap lhs, HashMap rhs) {
                                    String one = rhs.get("order_date").toString();
                                    String two = lhs.get("order_date").toString();

                                    // A date that fails to parse keeps the time at which this
                                    // comparison ran.
                                    Date d1 = new Date();
                                    Date d2 = new Date();
                                    try {
                                        d1 = f.parse(one);
                                        d2 = f.parse(two);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    return d1.compareTo(d2);
                                }
                            });
                            //Show the list for the status the spinner shows
                            int status = ((Spinner) rootView.findViewById(R.id.spinner)).getSelectedItemPosition();
                            if (status == 2) adapterCallMethod(arrayList, ordrQty, pendingQty);
                            else filterMethod(status == 1 ? "close" : "open");

                        } else if (responseType.equalsIgnoreCase("autherror")) {
                            Toast.makeText(getContext(), "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                            SharedPreferences savedCredentials = getContext().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                            // The stored values are read before clearing, because clearSession
                            // needs them and the clear wipes them.
                            String tempUserEmId = savedCredentials.getString("storedEmailId", "");
                            String tempUserKeyCode = savedCredentials.getString("storedKeyCode", "");
                            String tempCompanyId = savedCredentials.getString("storedCompanyId", "");
                            String tempSegId = savedCredentials.getString("storedSegId", "");
                            // commit writes synchronously and reports success; only then is the
                            // session cleared and the login screen started.
                            if (savedCredentials.edit().clear().commit()) {
                                ((Controller) (getActivity().getApplication())).clearSession(
                                        tempUserEmId,
                                        tempUserKeyCode,
                                        tempCompanyId,
                                        tempSegId
                                );
                                Intent i = new Intent(getActivity(), LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back
                                // from login cannot return to this report.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                                // Finishes the hosting activity as well, since the cleared task no
                                // longer needs it.
                                getActivity().finish();
                            } else {
                                Toast.makeText(getContext(), "Thats an error.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any other response type is shown to the user as an inability to
                            // reach the server.
                            Snackbar.make(rootView.findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        // Any exception while reading the response is only logged, leaving the
                        // previous list on screen.
                        Log.e(LOG_DBG, e.getLocalizedMessage());

                    }
                }
            }, new Response.ErrorListener() {
                // Listener error response
                @Override
                public void onErrorResponse(VolleyError error) {
                    //Failure Callback
                    try {
                        progressBar1.setVisibility(View.GONE);
                        Log.e("Custom Order Rpt: ", error.toString());
                        // The server error message is shown only when the helper reports a
                        // network; otherwise the failure is just logged.
                        if (RealBooksHelper.isNetworkAvailable(getActivity()))
                            Snackbar.make(rootView.findViewById(R.id.container), getResources().getString(R.string.UnableToConnectServer), Snackbar.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                //Request headers
                @Override
                public Map<String, String> getHeaders() {
                    // Every request carries the headers built by the helper from the current
                    // context.
                    return RealBooksHelper.ApiHader(getContext());
                }
            };
            // Volley retry policy: 900000 ms timeout per attempt, one retry, and a backoff
            // multiplier of 1.0 so the timeout does not grow.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    900000,
                    1,
                    1.0f));
            // The tag allows these requests to be cancelled as a group through the queue's
            // cancelAll with the same tag.
            jsonObjectRequest.setTag("incentiveRpt");
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Filter method for open and close order status
    void filterMethod(String type){
        // Builds a new list and new totals; arrayList and the load totals stay unchanged, so
        // switching filters can always start from the full data.
        ArrayList<HashMap<String, String>> arrayFilter = new ArrayList();
        double ordrQtyFil = 0, pendingQtyFil = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            final HashMap<String, String> USER = arrayList.get(i);
            // The code treats status "4" as closed, matching the Close label in the row view;
            // either branch keeps only orders whose pending quantity is above zero.
            if (USER.get("status").equals("4") && type.equals("close")) {
                if (Double.parseDouble(USER.get("pending_qty")) > 0) {
                    // Only rank "1" rows add to the filtered totals; each entry of arrayList is an
                    // order header built from such a row.
                    if (USER.get("rank").equals("1")) {
                        ordrQtyFil = ordrQtyFil + Double.parseDouble(USER.get("quantity"));
                        pendingQtyFil = pendingQtyFil + Double.parseDouble(USER.get("pending_qty"));
                    }
                    arrayFilter.add(USER);
                }
            } else if (!USER.get("status").equals("4") && type.equals("open")) {
                if (Double.parseDouble(USER.get("pending_qty")) > 0) {
                    if (USER.get("rank").equals("1")) {
                        ordrQtyFil = ordrQtyFil + Double.parseDouble(USER.get("quantity"));
                        pendingQtyFil = pendingQtyFil + Double.parseDouble(USER.get("pending_qty"));
                    }
                    arrayFilter.add(USER);
                }

            }
        }
        //Adapter call method
        adapterCallMethod(arrayFilter,ordrQtyFil,pendingQtyFil);
    }

    //Adapter Call Method
    void adapterCallMethod(ArrayList<HashMap<String, String>> arrayFilter, double orderQty, double pendingQty){
        // Footer shows the row count and both quantity totals, formatted by the helper, on two
        // lines.
        status_left.setText(arrayFilter.size() + " Count(s)");
        String tempOrderQty = "Order Qty: " + RealBooksHelper.fractionDigits(getContext(), orderQty);
        String tempPendingQty = "Pending Qty: " + RealBooksHelper.fractionDigits(getContext(), pendingQty);
        status_right.setText(tempOrderQty + "\n" + tempPendingQty);
        // A new adapter is made on every call, so the item click handler always reads the rows
        // currently shown.
        incentiveListAdapter saleListAdapter = new incentiveListAdapter(getContext(), arrayFilter);
        lvInvSale.setAdapter(saleListAdapter);
        // Shows the empty placeholder view whenever the given list has no rows.
        lvInvSale.setEmptyView(rootView.findViewById(R.id.emptylistView));
        saleListAdapter.notifyDataSetChanged();
    }

    /**
     * List adapter over order header maps; myList is the list on screen, and myListTemp is the
     * full list the search filter starts from.
     */
    public class incentiveListAdapter extends BaseAdapter implements Filterable {
        Context context;
        public ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
        public ArrayList<HashMap<String, String>> myListTemp = new ArrayList<HashMap<String, String>>();


        public incentiveListAdapter(Context context, ArrayList<HashMap<String, String>> myList) {

            this.myList = myList;
            // Both fields point to the same list passed in, so the filter searches exactly the
            // rows handed to this adapter.
            myListTemp = myList;
            this.context = context;
        }

        public Filter getFilter() {

            return new Filter() {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Replaces the shown list with the filter result and redraws.
                    myList = (ArrayList<HashMap<String, String>>) results.values;
                    // has the filtered values
                    notifyDataSetChanged();
                    //update list view
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) { //search code

                    // Filters case-insensitively on each row's partyName entry; a null or empty
                    // search text returns the whole myListTemp.
                    FilterResults filterResults = new FilterResults();
                    ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();

                    //constraint is the search text passed to filter()

                    if (constraint != null && constraint.length() != 0) {

                        //the search is not empty
                        for (int i = 0; i < myListTemp.size(); i++) {
                            //arrays will store one record of user data
                            HashMap<String, String> myArrayList = new HashMap<String, String>();
                            //on each row we will check our search key.. and if its true we will add to list..

                            myArrayList = myListTemp.get(i);

                            // Reads the entry under the key "partyName" of each row.
                            String partyName = myArrayList.get("partyName").toString();


                            // case-insensitive match
                            if (partyName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                tempList.add(myArrayList);
                            }
                        }

                        filterResults.values = tempList;
                        filterResults.count = tempList.size();
                    } else {
                        //the search is empty.. we will show all the data
                        filterResults.values = myListTemp;
                        filterResults.count = myListTemp.size();

                    }
                    return filterResults;
                }
            };
        }

        public int getCount() {
            // Row count follows the currently shown list, which changes after a search.
            return myList.size();
        }

        public Object getItem(int position) {
            return myList;
        }

        public long getItemId(int position) {
            // The id is simply the position within the current list.
            return position;
        }

        public View getView(int pos, View inView, ViewGroup parent) {

            // Reuses recycled row views and inflates only when there is none to reuse.
            if (inView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inView = inflater.inflate(R.layout.cust_ordr_ststus_rptadptr, parent, false);
            }
            TextView txn_dateTxt, ordr_noTxt, ordr_qtyTxt, pending_qtyTxt, rateTxt, statusTxt;

            txn_dateTxt = inView.findViewById(R.id.txn_dateTxt);
            ordr_noTxt = inView.findViewById(R.id.ordr_noTxt);
            ordr_qtyTxt = inView.findViewById(R.id.ordr_qty_txt);
            pending_qtyTxt = inView.findViewById(R.id.pending_qtyTxt);
            rateTxt = inView.findViewById(R.id.rate_txt);
            ImageView statusType = inView.findViewById(R.id.statusType);
            statusTxt = inView.findViewById(R.id.statusTxt);

            LinearLayout divder = inView.findViewById(R.id.incentiveListdivder);
            // Hides the divider on the last row, for example position 4 of a five-row list, since
            // the list's own divider was removed.
            if(myList.size() == (pos + 1)){
                divder.setVisibility(View.GONE);
            }else
                divder.setVisibility(View.VISIBLE);

            HashMap<String, String> user = myList.get(pos);

            // Status "4" is shown as Close with a red tint; every other status as Open with a
            // green tint.
            if(user.get("status").equals("4")){
                statusTxt.setText("Close");
                statusType.setColorFilter(ContextCompat.getColor(context, R.color.red), android.graphics.PorterDuff.Mode.SRC_IN);
            }else {
                statusTxt.setText("Open");
                statusType.setColorFilter(ContextCompat.getColor(context, R.color.approvalGreen), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            txn_dateTxt.setText(user.get("order_date"));
            ordr_noTxt.setText("Order No: " + user.get("order_no"));
            // Quantity, pending quantity and sale rate are parsed as numbers and formatted by the
            // helper; a non-numeric value here throws while drawing the row.
            String tempQuant = RealBooksHelper.fractionDigits(getContext(), Double.parseDouble(user.get("quantity")));
            ordr_qtyTxt.setText(tempQuant);

            String tempPendingQty = RealBooksHelper.fractionDigits(getContext(), Double.parseDouble(user.get("pending_qty")));
            pending_qtyTxt.setText(tempPendingQty);

            // The rate column shows the sale_rate entry, not the rate entry.
            String tempRate = RealBooksHelper.fractionDigits(getContext(), Double.parseDouble(user.get("sale_rate")));
            rateTxt.setText(tempRate);

            return inView;
        }
    }
}
