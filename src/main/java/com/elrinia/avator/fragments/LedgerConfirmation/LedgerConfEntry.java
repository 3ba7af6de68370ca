/*
 * Lets the user confirm a ledger's closing balance for a chosen date against the server. onCreate
 * reads credentials and a default ledger from "loginCredentials", fills a spinner from the stored
 * "ledgerDetails" array, sets today's date and asks for the closing balance at once. Changing the
 * ledger or picking a date calls ledgerClosingBal again, which sums the returned balances into
 * amountVal and shows them as Dr. or Cr. The confirm button then posts that amountVal through
 * ledgerConfirmation, split into dr or cr by its sign. Both requests share one Volley queue, the
 * same credential fields, the same session-expiry handling and the same tag.
 */
package com.elrinia.avator.fragments.LedgerConfirmation;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elrinia.avator.Controller;
import com.elrinia.avator.CrashReport.TopExceptionHandler;
import com.elrinia.avator.CustomAdapters.DealerLedgerListAdptr;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LedgerConfEntry extends AppCompatActivity {
    TextView dateTxt, amountTxt;
    /**
     * The shown date and the date sent to the server both use this day-month-year pattern, and the
     * picker parses with the same pattern, so the shown text round-trips.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    /**
     * lid and lName identify the ledger in both requests; they start from the stored extra params
     * and are replaced when the spinner selection changes.
     */
    Spinner ledgerNameTxt; String lName, lid, companyId, segId, emailId, tempKeyCode, deviceId;
    final String LOG_DBG = this.getClass().getSimpleName();
    RequestQueue requestQueue = null;
    FrameLayout progressBar1;
    /**
     * Net balance from the last successful closing-balance response, positive meaning debit. It
     * stays 0.0 until a response arrives, so confirming early sends dr 0.0 and cr 0.0.
     */
    double amountVal=0.0;
    DealerLedgerListAdptr ledgerAdapter;
    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the crash reporter as the process-wide default handler, so from here on any
        // thread without its own handler reports through it.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        setContentView(R.layout.ledger_conf_entry);
        Toolbar toolbar = findViewById(R.id.my_actionbar_toolbar);
        progressBar1=findViewById(R.id.progressBar1);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        SharedPreferences sp = getSharedPreferences("loginCredentials", MODE_PRIVATE);
        companyId = sp.getString("storedCompanyId", "0");
        tempKeyCode = sp.getString("storedKeyCode", "0");
        emailId = sp.getString("storedEmailId", "");
        companyId = sp.getString("storedCompanyId", "0");
        segId = sp.getString("storedSegId", "0");
        SharedPreferences sp1 = getSharedPreferences("FirstTimeCredentials", MODE_PRIVATE);
        deviceId = sp1.getString("storedDeviceId", "");
        try {
            // The default ledger comes from the JSON in "storedExtraParams". If "lid" or
            // "ledgerName" is missing, getString throws, and the field not yet set stays null
            // until a spinner selection fills it.
            JSONObject lidObj = new JSONObject(sp.getString("storedExtraParams", "{}"));
            lid = lidObj.getString("lid");
            lName = lidObj.getString("ledgerName");
        } catch (Exception e) {
            Log.e("Sale Error StoredExtraParams:  ", e.toString());
        }
        ledgerNameTxt = findViewById(R.id.ledgerNameTxt);
        // With no stored "ledgerDetails", the "0" default is not a JSON array, so the constructor
        // throws, the error is logged and the spinner gets no adapter.
        String ledgerDetails = sp.getString("ledgerDetails", "0");
        JSONArray ledgerArray = null;
        try {
            ledgerArray = new JSONArray(ledgerDetails);
            ledgerAdapter = new DealerLedgerListAdptr(this, ledgerArray);
            ledgerNameTxt.setAdapter(ledgerAdapter);
        } catch (Exception e) {
            Log.e("Spinner Error: ", e.toString());
        }
        //For item selection in CLASS spinner
        ledgerNameTxt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                TextView txt1 = (TextView) ledgerNameTxt.getSelectedView();
                // Takes the chosen ledger from the selected row view, using its tag as the lid and
                // its text as the name. The count check skips spinners with one or no entries, so
                // in that case the ledger from the stored params is kept.
                if (txt1 != null && adapter.getCount() > 1) {
                    txt1 = (TextView) ledgerNameTxt.getSelectedView();
                    lid = txt1.getTag().toString();
                    lName = txt1.getText().toString();
                    ledgerClosingBal();
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
        dateTxt = findViewById(R.id.dateTxt);
        // Starts at today's date, so the balance request at the end of onCreate is for today.
        dateTxt.setText(sdf.format(new Date()));
        amountTxt = findViewById(R.id.amountTxt);
        TextView conformBtn = findViewById(R.id.conformBtn);
        conformBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive balance is sent as debit with cr 0.0. Otherwise the balance goes into
                // cr unchanged, so a total of -250.5 is sent as dr 0.0 and cr -250.5.
                if (amountVal>0){
                    ledgerConfirmation(""+dateTxt.getText(),amountVal,0.0);
                }else {
                    ledgerConfirmation(""+dateTxt.getText(),0.0,amountVal);
                }
            }
        });
        LinearLayout date_lay = findViewById(R.id.date_lay);
        date_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = new GregorianCalendar();
                // Opens the picker on the date currently shown; if that text does not parse, the
                // picker opens on today.
                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    Date myDate = sdf1.parse(dateTxt.getText().toString());
                    cal.setTime(myDate);
                } catch (Exception e) {
                    cal.setTime(new Date());
                }
                // The date-set listener is null; the chosen date is read from the picker itself
                // when OK is pressed.
                final DatePickerDialog datepickerdialog = new DatePickerDialog(LedgerConfEntry.this, null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datepickerdialog.setCancelable(true);
                datepickerdialog.setCanceledOnTouchOutside(true);
                datepickerdialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int month = datepickerdialog.getDatePicker().getMonth();
                        int day = datepickerdialog.getDatePicker().getDayOfMonth();
                        int year = datepickerdialog.getDatePicker().getYear();
                        // DatePicker months are zero-based, hence month + 1. Both parts are padded
                        // to two digits, so month index 2 and day 5 give "05-03-" followed by the
                        // year, matching the sdf pattern.
                        String monthStr = "" + (month + 1);
                        String dayStr = "" + day;
                        if ((month + 1) < 10) {
                            monthStr = "0" + monthStr;
                        }
                        if (day < 10) {
                            dayStr = "0" + dayStr;
                        }
                        String sysDate = dayStr + "-" + monthStr + "-" + year;
                        dateTxt.setText(sysDate);
                        // A new date fetches a fresh balance for the current ledger; Cancel leaves
                        // both date and balance as they were.
                        ledgerClosingBal();
                    }
                });
                datepickerdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                datepickerdialog.show();

            }
        });
        ledgerClosingBal();
    }
    /**
     * Posts the credentials, ledger name and shown date to the closing-balance endpoint, whose
     * path carries the company and segment ids. The progress overlay is shown before sending and
     * hidden again in both response listeners.
     */
    void ledgerClosingBal() {
        String Url = ((Controller) getApplication()).getDomainport() + "/AMSSERVICE/api/ledger/device/closingBalance/" + companyId+"/"+segId;
        try {
            // The application-wide queue is taken on first use and shared by both requests.
            if (requestQueue == null) {
                requestQueue = ((Controller) getApplication()).getRequestQueue();
            }
            progressBar1.setVisibility(View.VISIBLE);
            JSONObject userObj = new JSONObject();
            userObj.put("emailid", emailId);
            userObj.put("secretKey", tempKeyCode);
            userObj.put("deviceId", deviceId);
            userObj.put("deviceOs", "Android");
            userObj.put("ledgerName", lName);
            userObj.put("date", dateTxt.getText());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, userObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressBar1.setVisibility(View.GONE);
                        String Type = response.getString("type");
                        if (Type.equalsIgnoreCase("success")) {
                            amountVal=0.0;
                            JSONArray data = response.getJSONArray("data");
                            // amountVal is reset first, so the total replaces the previous
                            // ledger's rather than adding to it; balances of 100.0 and -40.0 give
                            // 60.0, shown as Dr.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject firstObject = data.getJSONObject(i);
                                amountVal = amountVal + firstObject.getDouble("balance");
                            }
                            if (amountVal >= 0) {
                                amountTxt.setText(RealBooksHelper.fractionDigits(LedgerConfEntry.this, amountVal)  + " Dr.");
                            } else {
                                // For a negative total, the first character of its string form,
                                // the minus sign, is cut off before formatting: -1250.5 becomes
                                // "-1250.5", then "1250.5", shown with " Cr.". amountVal itself
                                // keeps its sign for the confirm button.
                                Double per = Double.parseDouble(amountVal + "");
                                amountTxt.setText(RealBooksHelper.fractionDigits(LedgerConfEntry.this, Double.parseDouble((per + "").substring(1)))  + " Cr.");
                            }
                        } else {
                            // On "autherror" the stored credentials are read into locals before
                            // the preferences are cleared, because clearSession still needs them
                            // afterwards.
                            if (Type.equalsIgnoreCase("autherror")) {
                                Toast.makeText(LedgerConfEntry.this, "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                                // when clear and commit true else false and it clears auth session also
                                SharedPreferences sharedPreferences= getSharedPreferences("loginCredentials", MODE_PRIVATE);
                                String emailId = sharedPreferences.getString("storedEmailId", "");
                                String tempKeyCode = sharedPreferences.getString("storedKeyCode", "");
                                String companyId = sharedPreferences.getString("storedCompanyId", "");
                                String segId = sharedPreferences.getString("storedSegId", "");
                                // Only a successful commit of the cleared preferences leads to
                                // clearSession and the login screen. NEW_TASK with CLEAR_TASK
                                // empties the task, so back cannot return to this screen.
                                if (sharedPreferences.edit().clear().commit()) {
                                    ((Controller) getApplication()).clearSession(emailId, tempKeyCode, companyId, segId);
                                    Intent relogin = new Intent(LedgerConfEntry.this, LoginActivity.class);
                                    relogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(relogin);
                                    finish();
                                } else {
                                    Toast.makeText(LedgerConfEntry.this, "Thats an error.", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                // Any other response type shows the server's "msg" text.
                                Toast.makeText(LedgerConfEntry.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(LOG_DBG, e.getLocalizedMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar1.setVisibility(View.GONE);
                    try {
                        // The toast distinguishes a failed connection on a device with network
                        // from a device reporting no network at all.
                        if (RealBooksHelper.isNetworkAvailable(LedgerConfEntry.this)) {
                            Toast.makeText(LedgerConfEntry.this, "Connection error.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LedgerConfEntry.this, "No internet Connection error.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                public Map<String, String> getHeaders() {
                    return RealBooksHelper.ApiHader(LedgerConfEntry.this);
                }
            };
            // Allows 900000 ms, that is 15 minutes, per attempt, with Volley's default retry count
            // and backoff multiplier.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(900000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Both requests carry this tag, so a cancelAll on the queue with it would drop either
            // kind.
            jsonObjReq.setTag("LedgerConfigration");
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            Log.e("Error : ", e.toString());
        }
    }

    /**
     * Posts a confirmation of the given date and amounts for the current lid, with the company and
     * segment ids in the body rather than in the path. On success it only shows the server's
     * message; session expiry and errors are handled as in ledgerClosingBal.
     */
    void ledgerConfirmation(String date,double dr,double cr) {
        String Url = ((Controller) getApplication()).getDomainport() + "/AMSSERVICE/api/ledger/device/confirmation";
        try {
            if (requestQueue == null) {
                requestQueue = ((Controller) getApplication()).getRequestQueue();
            }
            progressBar1.setVisibility(View.VISIBLE);
            JSONObject userObj = new JSONObject();
            userObj.put("emailid", emailId);
            userObj.put("secretKey", tempKeyCode);
            userObj.put("deviceId", deviceId);
            userObj.put("deviceOs", "Android");
            userObj.put("cid", companyId);
            userObj.put("segid", segId);
            JSONObject ledgerConfirmData=new JSONObject();
            // lid must be a numeric string, since it is sent as a JSON number ("42" goes out as
            // 42.0). A null or non-numeric lid throws here, and the catch below only logs it, so
            // no request is sent.
            ledgerConfirmData.put("lid", Double.parseDouble(lid));
            ledgerConfirmData.put("date", date);
            ledgerConfirmData.put("dr",dr);
            ledgerConfirmData.put("cr",cr);
            userObj.put("ledgerConfirmData",ledgerConfirmData);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Url, userObj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        progressBar1.setVisibility(View.GONE);
                        String Type = response.getString("type");
                        if (Type.equalsIgnoreCase("success")) {
                            Toast.makeText(LedgerConfEntry.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            if (Type.equalsIgnoreCase("autherror")) {
                                Toast.makeText(LedgerConfEntry.this, "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                                // when clear and commit true else false and it clears auth session also
                                SharedPreferences sharedPreferences= getSharedPreferences("loginCredentials", MODE_PRIVATE);
                                String emailId = sharedPreferences.getString("storedEmailId", "");
                                String tempKeyCode = sharedPreferences.getString("storedKeyCode", "");
                                String companyId = sharedPreferences.getString("storedCompanyId", "");
                                String segId = sharedPreferences.getString("storedSegId", "");
                                if (sharedPreferences.edit().clear().commit()) {
                                    ((Controller) getApplication()).clearSession(emailId, tempKeyCode, companyId, segId);
                                    /*explicit intent for specificClass usage*/
                                    Intent relogin = new Intent(LedgerConfEntry.this, LoginActivity.class);
                                    relogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(relogin);
                                    finish();
                                } else {
                                    Toast.makeText(LedgerConfEntry.this, "Thats an error!", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                Toast.makeText(LedgerConfEntry.this, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(LOG_DBG, e.getLocalizedMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressBar1.setVisibility(View.GONE);
                    try {
                        if (RealBooksHelper.isNetworkAvailable(LedgerConfEntry.this)) {
                            Toast.makeText(LedgerConfEntry.this, "Unable to Connect Server!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LedgerConfEntry.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                public Map<String, String> getHeaders() {
                    return RealBooksHelper.ApiHader(LedgerConfEntry.this);
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(900000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjReq.setTag("LedgerConfigration");
            requestQueue.add(jsonObjReq);
        } catch (Exception e) {
            Log.e("Error : ", e.toString());
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call to finish, from the up button, a back press or session expiry, plays the
     * slide-down exit instead of the default transition.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the back press through the overridden finish, so the slide-down exit is applied
        // here too.
        finish();
    }
}
