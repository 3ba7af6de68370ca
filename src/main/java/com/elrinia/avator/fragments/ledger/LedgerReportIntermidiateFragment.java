/*
 * Shows a month-by-month ledger summary for one ledger over a date range and opens a per-month
 * detail screen when a row is tapped. onCreate reads credentials, the server base and the Volley
 * queue. onCreateView inflates the list, header and footer and then runs
 * initLedgerReportIntermidiateMain, which sets the range, the two date pickers and the ledger
 * spinner. Each change of date or ledger calls refracePageLoadData, whose fetchMonthwiseRpt task
 * posts to the monthly endpoint off the main thread, then totals the rows and fills the list,
 * balances and footer. The refresh icon runs ledgerrefraceMethod, which rebuilds the spinner's
 * ledger list and saves it to preferences. The fields fromDt, toDt, lid, str_screenTitle and
 * progressDialog are shared by all of these paths.
 */
package com.elrinia.avator.fragments.ledger;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.elrinia.avator.Controller;
import com.elrinia.avator.CustomAdapters.DealerLedgerListAdptr;
import com.elrinia.avator.CustomAdapters.ledgerRptIntermidiateAdapter;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LedgerReportIntermidiateFragment extends Fragment {
    /**
     * fromDt and toDt are always held as "dd-MM-yyyy" strings; the pickers overwrite them, and
     * each fetch inserts them unchanged into the request URL path.
     */
    String  fromDt,toDt,deviceId;
    ListView lvLedgerRpt;
    DrawerLayout mDrawerLayout;
    TextView right_title1,right_title2;
    /**
     * Server base address from the Controller application; every fetch URL in this class starts
     * with it.
     */
    String  dnsport;
    /**
     * headerView and footerView are inflated on their own: the header is attached to the list as
     * its first row, and the footer is placed into the activity's totalContainer after each
     * successful fetch.
     */
    View  rootView,  headerView,footerView;
    /**
     * hader_text shows the opening balance and closing_bal_val the closing balance, each with a Dr
     * or Cr suffix decided by sign.
     */
    TextView  hader_text,closing_bal_val;
    /**
     * Lower bound for both date pickers, set once in initLedgerReportIntermidiateMain.
     */
    Date    minDt;
    String LOG_DBG = getClass().getSimpleName();
    /**
     * Passed to the activity's startActivityForResult, so the detail screen's result goes back to
     * the activity with this code.
     */
    static final int LEDGER_REPORT_REQUEST = 1;  // The request code
    /**
     * Shared by the fetch task and ledgerrefraceMethod; each creates a new dialog here, and
     * whichever one the field holds when a response arrives is the one dismissed.
     */
    ProgressDialog progressDialog;
    /**
     * tempKeyCode and emailId, together with deviceId, make up the credential fields sent in every
     * request body.
     */
    String  companyId, segId,vPeriodId,tempKeyCode,emailId;
    DealerLedgerListAdptr ledgerAdapter;
    Spinner spin;
    RequestQueue requestQueue;
    /**
     * lid is the selected ledger id, sent as the last URL segment; str_screenTitle is passed to
     * the detail screen as the ledger name.
     */
    String str_screenTitle="Ledger Report",lid="";
    Boolean cacheable=false;

    /**
     * Sets the activity window's soft input mode to always hidden, and if a view has focus with a
     * window token, asks the input method manager to close the keyboard for it. The context must
     * be an Activity; any exception, including a failed cast, is only printed.
     */
    public static void hideKeyboard(Context context) {
        try {
            ((Activity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // hideSoftInputFromWindow needs the focused view's window token, so nothing is hidden
            // directly when no view has focus.
            if (((Activity) context).getCurrentFocus() != null
                    && ((Activity) context).getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        ((Activity) context).getCurrentFocus().getWindowToken(),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the key code (default "0") and email (default "") from "loginCredentials", the device
     * id from "FirstTimeCredentials", and the server base and request queue from the Controller
     * application. All later requests build their bodies and URLs from these values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields, and the range and ledger chosen later, when the
        // activity is recreated.
        setRetainInstance(true);
        SharedPreferences sp = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        tempKeyCode = sp.getString("storedKeyCode", "0");
        emailId     = sp.getString("storedEmailId", "");
        dnsport = ((Controller) getActivity().getApplication()).getDomainport();
        deviceId = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE).getString("storedDeviceId", "");
        requestQueue = ((Controller) getActivity().getApplication()).getRequestQueue();
        hideKeyboard(getContext());
    }
    /**
     * Builds the views and wires them before any fetch starts, because
     * initLedgerReportIntermidiateMain may start a fetch at once, and the fetch writes to
     * hader_text, closing_bal_val and lvLedgerRpt.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ledgerreport_intermidiate, container, false);
        // Header and footer are inflated without a parent because they are attached later, to the
        // ListView and the totalContainer frame.
        headerView = inflater.inflate(R.layout.layout_lr_intermidiate_header, null, false);
        footerView = inflater.inflate(R.layout.layout_lr_intermidiate_footer, null, false);
        hader_text = headerView.findViewById(R.id.openBalVal);
        lvLedgerRpt =      rootView.findViewById(R.id.lvLedgerRpt);
        closing_bal_val =  rootView.findViewById(R.id.closing_bal_val);
        // Tapping this icon reloads the ledger choices through ledgerrefraceMethod, not the
        // monthly report itself.
        ImageView  ledgerRefrace = rootView.findViewById(R.id.ledgerRefrace);
        ledgerRefrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ledgerrefraceMethod();
            }
        });
        hader_text.setTextColor(Color.parseColor("#565555"));
        TextView title =  headerView.findViewById(R.id.titleText);
        title.setTextColor(Color.parseColor("#565555"));
        // Marks the second drawer menu item as checked; if the activity has no nav_view the
        // exception is ignored.
        try {
            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
            navigationView.getMenu().getItem(1).setChecked(true);
        } catch (Exception e) {
        }
        // Runs after the view fields above are assigned, since this call can start a fetch that
        // uses them.
        initLedgerReportIntermidiateMain(rootView);
        return rootView;
    }

    /**
     * Sets up the toolbar and drawer, reads the company, period, segment and date range, fixes the
     * picker lower bound, wires both date pickers and fills the ledger spinner. It either lets the
     * spinner's selection trigger the first load or loads directly.
     */
    void  initLedgerReportIntermidiateMain(View rootView) {
        Toolbar toolbar = rootView.findViewById(R.id.my_actionbar_toolbar);
        // The drawer toggle is hooked up only when the layout has a toolbar, and is registered
        // only when the activity has a drawerLayout.
        if (toolbar != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            mDrawerLayout = getActivity().findViewById(R.id.drawerLayout);
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            if (mDrawerLayout != null) {
                mDrawerLayout.setDrawerListener(drawerToggle);
                drawerToggle.syncState();
            }
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        // Expects an arguments bundle; getArguments() is used here without a null check.
        companyId       = getArguments().getString("companyId");
        vPeriodId       = getArguments().getString("vPeriodId");
        segId = sharedPreferences.getString("storedSegId", "0");
        // storedMinDate and storedMaxDate are epoch milliseconds kept as strings; the "0" default
        // gives the epoch date, and a non-numeric value throws from parseLong, which nothing here
        // catches.
        long minDate = Long.parseLong(sharedPreferences.getString("storedMinDate", "0"));
        long maxDate = Long.parseLong(sharedPreferences.getString("storedMaxDate", "0"));
        // Formatted with the same "dd-MM-yyyy" pattern that the pickers parse and the server URL
        // expects.
        fromDt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(minDate));
        toDt = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(maxDate));
        TextView screenTitle =  rootView.findViewById(R.id.screenTitle);
        right_title1 = rootView.findViewById(R.id.right_title1);
        right_title2 = rootView.findViewById(R.id.right_title2);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date toDate   = sdf.parse(toDt);
            Date currDate = new Date();
            // If today is already past toDt, the pickers may go back to the stored minimum date.
            // Otherwise the "01-04-yyyy" pattern writes 01 and 04 literally with the year from one
            // year back, so if the current year is Y, minDt becomes 1 April of Y-1.
            if (currDate.after(toDate)) {
                minDt = new Date(minDate);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, -1);
                Date mBeginDate = cal.getTime();
                String formatedDt = new SimpleDateFormat("01-04-yyyy", Locale.getDefault()).format(mBeginDate);
                minDt = sdf.parse(formatedDt);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Optional arguments: the ledger id defaults to "0" and the title to ""; if reading them
        // throws, the fields keep "" and "Ledger Report".
        try {
            lid                   = getArguments().getString("ledgerId", "0");
            cacheable             = getArguments().getBoolean("cacheable", false);
            str_screenTitle       = getArguments().getString("screenTitle", "");
        } catch (Exception e) {
        }

        right_title1.setText(fromDt);
        right_title2.setText(toDt);
        screenTitle.setText(str_screenTitle);

        // Opens a picker set to the current fromDt, or to today if fromDt cannot be parsed,
        // limited to dates from minDt through today.
        right_title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mCal = new GregorianCalendar();
                try {
                    mCal.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(fromDt.toString()));
                } catch (Exception e) {
                    mCal.setTime(new Date());
                }
                // No date-set listener is given because the OK button handler below reads the
                // picker directly.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), null, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(minDt.getTime());
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                // DatePicker months start at zero, so one is added and day and month are
                // zero-padded. For example, month 2, day 5 and year Y give "05-03-Y", then the
                // report reloads with it.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int month = datePickerDialog.getDatePicker().getMonth();
                                int dayOfMonth = datePickerDialog.getDatePicker()
                                        .getDayOfMonth();
                                int year = datePickerDialog.getDatePicker().getYear();

                                String datestr = "";
                                int mnth = month + 1;
                                String strMonth = mnth < 10 ? "0" + mnth : Integer.toString(mnth);
                                String strDay = dayOfMonth < 10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth);
                                datestr = strDay + "-" + strMonth + "-" + year;
                                fromDt = datestr;
                                right_title1.setText(fromDt);
                                refracePageLoadData();
                            }
                        });
                // Cancel leaves fromDt unchanged and starts no reload.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                datePickerDialog.show();
            }
        });

        // Same flow as the from-date picker, but it writes toDt and the right_title2 label before
        // reloading.
        right_title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mCal = new GregorianCalendar();
                try {
                    mCal.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(toDt.toString()));
                } catch (Exception e) {
                    mCal.setTime(new Date());
                }
                // No date-set listener is given; the OK handler reads year, month and day straight
                // from the picker.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), null, mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMinDate(minDt.getTime());
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                // Builds toDt as zero-padded "dd-MM-yyyy" from the zero-based picker month plus
                // one, then reloads the report.
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int month = datePickerDialog.getDatePicker().getMonth();
                                int dayOfMonth = datePickerDialog.getDatePicker()
                                        .getDayOfMonth();
                                int year = datePickerDialog.getDatePicker().getYear();

                                String datestr = "";
                                int mnth = month + 1;
                                String strMonth = mnth < 10 ? "0" + mnth : Integer.toString(mnth);
                                String strDay = dayOfMonth < 10 ? "0" + dayOfMonth : Integer.toString(dayOfMonth);
                                datestr = strDay + "-" + strMonth + "-" + year;
                                toDt = datestr;
                                right_title2.setText(toDt);
                                refracePageLoadData();
                            }
                        });
                // Cancel leaves toDt unchanged and starts no reload.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                datePickerDialog.show();
            }
        });
        // The spinner takes the place of the title: the selected ledger's text serves as the
        // heading.
        spin = rootView.findViewById(R.id.spinner_ledger);
        spin.setVisibility(View.VISIBLE);
        screenTitle.setVisibility(View.INVISIBLE);
        // ledgerDetails is the JSON array written by ledgerrefraceMethod. The "0" default is not
        // an array, so the constructor throws, the error is ignored, jsary stays null and the
        // spinner gets no adapter.
        String ledgerDetails = sharedPreferences.getString("ledgerDetails", "0");
        JSONArray jsary = null;
        try {
            jsary = new JSONArray(ledgerDetails);
            ledgerAdapter = new DealerLedgerListAdptr(getContext(), jsary);
            spin.setAdapter(ledgerAdapter);
        } catch (Exception e) {
        }
        // A Spinner reports its initial selection to this listener once laid out, so with more
        // than one ledger the first load comes from here. The count check keeps a single-entry
        // list from loading here, and the check at the end of this method covers that case.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView selectedText = (TextView) spin.getSelectedView();
                if (selectedText != null) {
                    // The selected item's text is shown in white.
                    selectedText.setTextColor(getResources().getColor(R.color.white));
                    if (adapterView.getCount() > 1) {
                        TextView selectedView = (TextView) spin.getSelectedView();
                        // The selected view's tag is taken as the ledger id and its text as the
                        // title passed to the detail screen.
                        lid = selectedView.getTag().toString();
                        str_screenTitle = selectedView.getText().toString();
                        refracePageLoadData();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Loads directly only when the spinner has no list or a single entry, because in those
        // cases the selection listener will not start a load.
        if(jsary == null || jsary.length() <= 1) {
            refracePageLoadData();
        };
    }

    /**
     * Disables the swipe-refresh layout and starts a new fetch task. The task copies lid, the
     * dates, companyId and segId when it is built, so later picker changes do not alter a request
     * already running.
     */
    void refracePageLoadData() {
        rootView.findViewById(R.id.swipyrefreshlayout).setEnabled(false);
        new fetchMonthwiseRpt(getActivity(), lid, fromDt, toDt, companyId, segId).execute();
    }

    /**
     * Builds a label such as "1 Mar yy - 31 Mar yy": the day has no leading zero, the month is an
     * English short name and the year has two digits. The label, both dates as epoch millis, a
     * sync start date, the ledger and the tapped row's map go to LedgerReportActivity.
     */
    void nextViewToListClick(String fromDt, String toDt, String ledgerId,String ledgerName, HashMap atIndexobject) {
        String date_to_from;
        Date fDate = new Date(0);
        Date lDate = new Date(0);
        Calendar calendar = new GregorianCalendar();
        try {
            SimpleDateFormat monmm = new SimpleDateFormat("MMM", Locale.ENGLISH);
            fDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(fromDt);
            lDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(toDt);
            calendar.setTime(fDate);
            date_to_from = calendar.get(Calendar.DAY_OF_MONTH) + " " + monmm.format(fDate) + " " + new SimpleDateFormat("yy", Locale.ENGLISH).format(fDate);
            calendar.setTime(lDate);
            date_to_from += " - " + calendar.get(Calendar.DAY_OF_MONTH) + " " + monmm.format(lDate) + " " + new SimpleDateFormat("yy", Locale.ENGLISH).format(lDate);
        } catch (Exception e) {
            date_to_from = fromDt + " | " + toDt;
            fDate = new Date(0);
            lDate = new Date(0);
        }
        Intent intent = new Intent(getActivity(), LedgerReportActivity.class);
        intent.putExtra("date_to_from", date_to_from);
        intent.putExtra("from_date", fDate.getTime());
        intent.putExtra("to_date", lDate.getTime());
        // synced_fromDate is the earlier of fDate and the date FirstDateOfMonth returns for lDate:
        // when that date is later than fDate, fDate is sent instead.
        Date syncFrom_Date = RealBooksHelper.FirstDateOfMonth(lDate);
        if(syncFrom_Date.getTime() > fDate.getTime()) {
            intent.putExtra("synced_fromDate", fDate.getTime());
        } else {
            intent.putExtra("synced_fromDate", syncFrom_Date.getTime());
        }
        intent.putExtra("ledgerId", ledgerId);
        intent.putExtra("ledgerName", ledgerName);
        intent.putExtra("atIndexobject", atIndexobject);
        // Started from the activity, so the activity's onActivityResult receives the result, not
        // this fragment's.
        getActivity().startActivityForResult(intent, LEDGER_REPORT_REQUEST);
    }

    /**
     * Loads one monthly summary. onPreExecute shows a blocking dialog, doInBackground returns
     * either the response body or an "Exception: " string, and onPostExecute parses that string on
     * the main thread to fill the list, balances and footer.
     */
    class fetchMonthwiseRpt extends AsyncTask<String, Void, String> {
        String fromDt, toDt, cid, segId, lid;
        Activity context;

        fetchMonthwiseRpt(Activity context, String lid, String fromDt, String toDt, String cid, String segId) {
            this.context = context;
            this.lid = lid;
            this.fromDt = fromDt;
            this.toDt = toDt;
            this.cid = cid;
            this.segId = segId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses it through
            // the shared field.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Fetching...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                SharedPreferences prefs = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                String accountName = prefs.getString("domain", "0");
                // The path is base/.../cid/segId/fromDt/toDt/lid, with the dd-MM-yyyy dates and
                // ids inserted exactly as stored.
                String apiPath = dnsport + "/AMSSERVICE/api/dailyreport/ledgermonthlyNw/" + cid + "/" + segId + "/" + fromDt + "/" + toDt + "/" + lid;
                URL url = new URL(apiPath);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                httpCon.setRequestMethod("POST");
                httpCon.setDoOutput(true);
                httpCon.setRequestProperty("Content-Type", "application/json");
                // accountName header comes from the "domain" preference, "0" if absent.
                httpCon.setRequestProperty("accountName", accountName);
                httpCon.setRequestProperty("Accept", "");
                // The body carries the stored credentials plus the device OS and a flag value.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("secretKey", tempKeyCode);
                jsonObj.put("emailid", emailId);
                jsonObj.put("deviceId", deviceId);
                jsonObj.put("deviceOs", "Android");
                jsonObj.put("flag", "l");
                byte[] outputInBytes = jsonObj.toString().getBytes();
                // The fixed length is the byte count under the default charset, which matches what
                // PrintWriter writes, since it also uses the platform default.
                httpCon.setFixedLengthStreamingMode(outputInBytes.length);
                PrintWriter os = new PrintWriter(httpCon.getOutputStream());
                os.print(jsonObj.toString());
                os.close();
                // Lines are joined without line breaks; the JSON parser in onPostExecute does not
                // need them.
                InputStream in = new BufferedInputStream(httpCon.getInputStream());
                InputStreamReader reader = new InputStreamReader(in);
                StringBuilder result = new StringBuilder();
                BufferedReader readers = new BufferedReader(reader);
                String inputLine;
                while ((inputLine = readers.readLine()) != null) {
                    result.append(inputLine);
                }
                readers.close();
                // HttpURLConnection usually throws from getInputStream for error statuses before
                // this check is reached; either way the catch below turns the failure into an
                // "Exception: " string.
                if (httpCon.getResponseCode() != 200) {
                    throw new Exception("Status code is " + httpCon.getResponseCode());
                } else {
                    httpCon.disconnect();
                    return result.toString();
                }
            } catch (Exception e) {
                // This string is not JSON, so onPostExecute fails to parse it and takes its catch
                // branch, which shows the serverUnreachable view.
                return "Exception: " + e.getMessage();
            }
        }

        /**
         * Dismisses the dialog and, on a "success" type, totals the month rows and shows the
         * result; "autherror" logs the user out, any other type shows a toast, and any exception
         * shows the serverUnreachable view.
         */
        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // BigDecimal keeps the sums exact; they are only converted to double when shown in the
            // footer.
            BigDecimal cnt        = BigDecimal.ZERO;
            BigDecimal closingAmt = BigDecimal.ZERO;
            BigDecimal totalDr    = BigDecimal.ZERO;
            BigDecimal totalCr    = BigDecimal.ZERO;
            BigDecimal openingAmt = BigDecimal.ZERO;
            ArrayList<HashMap<String, String>> listData = new ArrayList<>();
            try {
                JSONObject myrsp = new JSONObject(s);
                if (myrsp.getString("type").equals("success")) {
                    JSONArray data = myrsp.getJSONArray("data");
                    for(int i = 0; i < data.length(); i++) {
                        JSONObject jsobj =  data.getJSONObject(i);
                        // dr, cr and txnCnt arrive as strings; a non-numeric value throws and
                        // lands in the outer catch, so nothing is shown for that response.
                        BigDecimal dr = new BigDecimal(jsobj.getString("dr"));
                        BigDecimal cr = new BigDecimal(jsobj.getString("cr"));
                        BigDecimal txnCnt = new BigDecimal(jsobj.getString("txnCnt"));
                        // Month rows add to the totals, and each adds dr minus cr to the closing
                        // amount. Example: Open dr 100, then months (dr 50, cr 20) and (dr 0, cr
                        // 200) give totals dr 50 and cr 220, and a closing amount of 30 - 200 +
                        // 100 = -70, shown as 70 Cr.
                        if(!jsobj.getString("month").equalsIgnoreCase("Open")) {
                            totalDr = totalDr.add(dr);
                            totalCr = totalCr.add(cr);
                            cnt     = cnt.add(txnCnt);
                            closingAmt = closingAmt.add(dr.subtract(cr));
                        } else {
                            // the "Open" row carries the opening balance in its debit value
                            openingAmt = dr;
                        }
                        // Only month rows become list entries; the Open row feeds the header
                        // alone.
                        HashMap<String, String> map = new HashMap<>();
                        if(!jsobj.getString("month").equalsIgnoreCase("Open")) {
                            // Half-even rounding to two places: "12.345" becomes "12.34" and
                            // "12.355" becomes "12.36".
                            map.put("cr", cr.setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString());
                            map.put("dr", dr.setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString());
                            map.put("month", jsobj.getString("month"));
                            map.put("year", jsobj.getString("year"));
                            map.put("count", txnCnt + "");
                            // The rnk value is stored as int_month and parsed as a month number
                            // when a row is tapped.
                            map.put("int_month", jsobj.getString("rnk"));
                            listData.add(map);
                        }
                    }
                    // The opening balance is added only after all month nets have been summed.
                    closingAmt = closingAmt.add(openingAmt);
                    // Zero counts as Dr; a negative amount is shown as its absolute value with Cr.
                    if(closingAmt.signum() >= 0) {
                        closing_bal_val.setText(RealBooksHelper.generateLakhFormat(closingAmt, false, getContext()) + " Dr");
                    } else {
                        closing_bal_val.setText(RealBooksHelper.generateLakhFormat(closingAmt.negate(), false, getContext()) + " Cr");
                    }
                  // The same sign rule labels the opening balance: zero or more is Dr, negative is
                  // shown negated with Cr.
                  if(openingAmt.signum() >= 0) {
                      hader_text.setText(RealBooksHelper.generateLakhFormat(openingAmt, false, getContext()) + " Dr");
                  } else {
                      hader_text.setText(RealBooksHelper.generateLakhFormat(openingAmt.negate(), false, getContext())  + " Cr");
                  }
                  ((TextView) footerView.findViewById(R.id.totalCount)).setText(cnt.toString());
                  // The totals pass through their string form into doubles for fractionDigits2.
                  Double val = Double.parseDouble(String.valueOf(totalDr));
                  ((TextView) footerView.findViewById(R.id.totalDebit)).setText(RealBooksHelper.fractionDigits2(val, getContext()));
                  Double creditVal = Double.parseDouble(String.valueOf(totalCr));
                  ((TextView) footerView.findViewById(R.id.totalCredit)).setText(RealBooksHelper.fractionDigits2(creditVal, getContext()));
                   // Built over the month rows only; the header is added separately.
                   final ledgerRptIntermidiateAdapter adapter = new ledgerRptIntermidiateAdapter(context, listData);
                   // Removing the header before adding it again stops repeated fetches from
                   // stacking headers. It is added as a non-selectable row.
                   lvLedgerRpt.removeHeaderView(headerView);
                   lvLedgerRpt.addHeaderView(headerView, null, false);
                   ((FrameLayout) getActivity().findViewById(R.id.totalContainer)).removeAllViews();
                   ((FrameLayout) getActivity().findViewById(R.id.totalContainer)).addView(footerView);
                   // The header is added before setAdapter, which older ListView versions require.
                   lvLedgerRpt.setAdapter(adapter);
                   // Posted so the scroll runs after the list is laid out; the count includes the
                   // header row, so count - 1 is the last month.
                   lvLedgerRpt.post(new Runnable() {
                       @Override
                       public void run() {
                           lvLedgerRpt.setSelection(lvLedgerRpt.getAdapter().getCount() - 1);
                       }
                   });
                   // Each fetch installs a new listener bound to that fetch's adapter.
                   lvLedgerRpt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                       @Override
                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                           // The header occupies position 0, so the list position is shifted down
                           // by one to index the adapter.
                           final int pos = position - 1 ;
                           try {
                               view.setEnabled(false);
                               HashMap atIndexobject = (HashMap) adapter.getItem(pos);
                               // Year and int_month pick the month's first and last day through
                               // the helper, and these are passed on as the range for the detail
                               // screen; any failure is ignored and nothing opens.
                               int reqYear = Integer.parseInt(atIndexobject.get("year").toString());
                               int reqMonth = Integer.parseInt(atIndexobject.get("int_month").toString());
                               String fromDate = RealBooksHelper.getMinDayOfMonth(reqMonth, reqYear);
                               String toDate   = RealBooksHelper.getMaxDayOfMonth(reqMonth, reqYear);
                               nextViewToListClick(fromDate, toDate, lid, str_screenTitle, atIndexobject);
                           } catch (Exception e) {
                           }
                       }
                   });
                } else {
                    // Stored credentials are read before the clear because clearing wipes them.
                    // commit writes synchronously and reports success, and only then is the
                    // session cleared and login started in a new task that drops the back stack.
                    if(myrsp.getString("type").equalsIgnoreCase("autherror")) {
                        Toast.makeText(context, "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                        SharedPreferences sp = context.getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                        String emailId = sp.getString("storedEmailId", "");
                        String keyCode = sp.getString("storedKeyCode", "");
                        String compId = sp.getString("storedCompanyId", "");
                        String segId = sp.getString("storedSegId", "");
                        boolean check = sp.edit().clear().commit();
                        if (check) {
                            ((Controller) getActivity().getApplication()).clearSession(emailId, keyCode, compId, segId);
                            Intent logout = new Intent(getActivity(), LoginActivity.class);
                            logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(logout);
                            getActivity().finish();
                        } else {
                            Toast.makeText(context, "Thats an error.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Any other response type only shows the connection message.
                        Toast.makeText(context, getResources().getString(R.string.UnableToConnectServer), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Reached on any parse or lookup failure, including the "Exception: " string from
                // doInBackground; the view is shown only if the fragment is still attached.
                if(getActivity() != null) {
                    View vv = getActivity().findViewById(R.id.serverUnreachable);
                    if (vv != null) {
                        vv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Posts the credentials, the title argument as ledgerName and companyId to the related-ledger
     * endpoint through Volley. On success it rebuilds the spinner list, saves it as ledgerDetails
     * for the next setup, and handles "autherror" and other types like the monthly fetch does.
     */
    void ledgerrefraceMethod() {
        String url = ((Controller) getActivity().getApplication()).getDomainport() + "/AMSSERVICE/api/ledger/device/vendor/relatedledger";
        try {
            // The queue is normally taken in onCreate. This takes it again if it is missing.
            if (requestQueue == null) {
                requestQueue = ((Controller) getActivity().getApplication()).getRequestQueue();
            }
            // Replaces the shared dialog reference; the response and error listeners dismiss
            // whatever dialog the field holds.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Fetching...");
            progressDialog.show();
            JSONObject object = new JSONObject();
            object.put("emailid", emailId);
            object.put("secretKey", tempKeyCode);
            object.put("deviceId", deviceId);
            object.put("deviceOs", "Android");
            object.put("ledgerName", getArguments().getString("screenTitle", ""));
            object.put("cid", companyId);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                String responseType = response.getString("type");
                                if (responseType.equalsIgnoreCase("success")) {
                                    try {
                                        // These defaults stay when storedExtraParams is missing or
                                        // lacks lid or ledgerName.
                                        String ledgerId = "0", ledgerName = "Ledger Name";
                                        SharedPreferences prefs = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edt = prefs.edit();
                                        //parse extra params ledger
                                        String extraJson = prefs.getString("storedExtraParams", "");
                                        try {
                                            JSONObject extraObj = new JSONObject(extraJson);
                                            ledgerId = extraObj.getString("lid");
                                            ledgerName = extraObj.getString("ledgerName");
                                        } catch (Exception e) {
                                            Log.e("CustmOrderStatusRpt ", "" + e);
                                        }
                                        // The entry built from the extra params is always placed
                                        // first, followed by every item of the response's data
                                        // array in order.
                                        JSONArray jsary = new JSONArray();
                                        JSONObject jsObj = new JSONObject();
                                        jsObj.put("ledgerName", ledgerName);
                                        jsObj.put("lid", ledgerId);
                                        jsObj.put("cid", companyId);
                                        jsary.put(jsObj);
                                        JSONArray dataary = response.getJSONArray("data");
                                        for (int i = 0; i < dataary.length(); i++) {
                                            JSONObject dataobj = dataary.getJSONObject(i);
                                            jsary.put(dataobj);
                                        }
                                        // apply writes in the background;
                                        // initLedgerReportIntermidiateMain reads this key the next
                                        // time the screen is set up.
                                        edt.putString("ledgerDetails", jsary.toString());
                                        edt.apply();
                                        // A new adapter replaces the spinner's choices with the
                                        // rebuilt list.
                                        ledgerAdapter = new DealerLedgerListAdptr(getContext(), jsary);
                                        spin.setAdapter(ledgerAdapter);
                                    } catch (Exception e) {
                                        Log.e("Error Non Dealer", e.toString());
                                    }
                                } else if (responseType.equalsIgnoreCase("autherror")) {
                                    Toast.makeText(getContext(), "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                                    SharedPreferences sp = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                                    String emailId = sp.getString("storedEmailId", "");
                                    String keyCode = sp.getString("storedKeyCode", "");
                                    String compId = sp.getString("storedCompanyId", "");
                                    String segId = sp.getString("storedSegId", "");
                                    boolean check = sp.edit().clear().commit();
                                    if (check) {
                                        ((Controller) getActivity().getApplication()).clearSession(emailId, keyCode, compId, segId);
                                        Intent logout = new Intent(getContext(), LoginActivity.class);
                                        logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(logout);
                                        getActivity().finish();
                                    } else {
                                        Toast.makeText(getContext(), "Thats an error.", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // For any other type the server's msg text is shown.
                                    Toast.makeText(getContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // Parse failures are only logged; the spinner keeps its previous
                                // choices.
                                Log.e(LOG_DBG, e.getLocalizedMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // Picks the message by whether the helper reports a network; the
                                // dialog is dismissed first in either case.
                                if (RealBooksHelper.isNetworkAvailable(getActivity())) {
                                    Toast.makeText(getActivity(), "Connection error.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), "No internet Connection error.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    })
            {
                // Headers for this request come from the ApiHader helper.
                @Override
                public Map<String, String> getHeaders() {
                    return RealBooksHelper.ApiHader(getActivity());
                }
            };
            // 900000 ms is 15 minutes. With one retry and a backoff multiplier of 1.0,
            // DefaultRetryPolicy doubles the timeout for the retry to 1800000 ms.
            int socketTimeout = 900000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            jsonObjectRequest.setRetryPolicy(retryPolicy);
            // The tag lets the queue cancel this request with cancelAll on the same tag.
            jsonObjectRequest.setTag("LedgerConfigration");
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Failures before the request is queued, such as building the JSON body, are only
            // logged; the dialog may already be showing at that point.
            Log.e("Error : ", e.toString());
        }
    }
}
