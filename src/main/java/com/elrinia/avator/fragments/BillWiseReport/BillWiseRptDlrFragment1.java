/*
 * Shows a per-party bill status report with four ageing buckets, driven by a separate filter
 * activity. onCreate reads the stored login values and sets the default filter, onResume opens the
 * filter screen on first show, and onActivityResult keeps the filter result for the next onResume.
 * That result is used to post a summary request through Volley. parseNetworkResponse builds one
 * map per party on the network thread and posts generateLvBillStatusSummary to the UI thread to
 * draw the rows. Tapping a row's detail area starts fetchBillStatusDetailRpt, which posts a
 * per-bill request over HttpURLConnection, stores the parsed bills in Global and opens
 * ViewBillActivityDlr.
 */
package com.elrinia.avator.fragments.BillWiseReport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.elrinia.avator.Controller;
import com.elrinia.avator.Global;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillWiseRptDlrFragment1 extends Fragment {

  /**
   * Log tag for every Log.e call in this class; the outer catch in fetchBillStatusRptMain appends
   * "aa" to it.
   */
  final String LOG_DBG = this.getClass().getSimpleName();
  /**
   * Shared queue taken from the Controller application in onCreate; summary requests are tagged
   * "billStatusRpt" so a newer fetch can cancel an older one.
   */
  RequestQueue requestQueue = null;
  View progressBar1;
  View rootView;
  /**
   * Login values read once in onCreate and sent in every request body; companyId and segId also
   * form part of both request URLs.
   */
  String tempKeyCode;
  String emailId;
  String companyId;
  String segId;
  String deviceId;
  DrawerLayout mDrawerLayout;
  /**
   * Request code for the filter activity; onActivityResult keeps a result only when this code
   * comes back with RESULT_OK.
   */
  final int REQUEST_FILTER = 1;
  /**
   * Starts as today's date in dd-MM-yyyy and is replaced by the filter's tillDate, so reopening
   * the filter shows the last chosen end date.
   */
  String filterToDt;
  String filterCategory;
  /**
   * Shared between the detail task's onPreExecute, which creates and shows it, and onPostExecute,
   * which dismisses it.
   */
  ProgressDialog progressDialog;
  /**
   * True only until the first onResume, which uses it to open the filter screen once.
   */
  boolean firstTimeLoad;
  /**
   * Ageing bucket boundaries that are sent to the server and used for the row titles; with 30, 60
   * and 90 the titles read "Less than 30", "Between 31 and 60", "Between 61 and 90" and "Greater
   * than 90".
   */
  int ageingParam1 = 30;
  int ageingParam2 = 60;
  int ageingParam3 = 90;

  /**
   * Filter result held from onActivityResult until onResume; Android delivers onActivityResult
   * before onResume when returning from the filter, so the report is fetched on that same resume.
   */
  Intent resumeData = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Missing entries fall back to "0" for key code and company id and to "" for the rest.
    SharedPreferences loginCredentials = getActivity().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
    tempKeyCode = loginCredentials.getString("storedKeyCode", "0");
    emailId = loginCredentials.getString("storedEmailId", "");
    companyId = loginCredentials.getString("storedCompanyId", "0");
    segId = loginCredentials.getString("storedSegId", "");

    SharedPreferences FirstTimeCredentials = getActivity().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE);
    deviceId = FirstTimeCredentials.getString("storedDeviceId", "");

    // The cast requires the application class to be Controller; the same cast is used later for
    // the domain and port.
    requestQueue = ((Controller) getActivity().getApplication()).getRequestQueue();

    // Same dd-MM-yyyy pattern as the dates passed in the request URL path.
    filterToDt = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()); // Defaulting to todays date
    filterCategory = "buyer"; // Defaulting category to buyer
    firstTimeLoad = true; //Setting first time load is true
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_billstatus_main, container, false);

    // Must run before any fetch, since fetchBillStatusRptMain uses progressBar1 and rootView set
    // here and in onCreateView.
    initBillStatusMain(rootView);

    return rootView;
  }

  private void initBillStatusMain(View rootView) {
    // The drawer toggle is wired only when the layout has this toolbar; the drawer itself is
    // looked up in the host activity, not in the fragment's view.
    Toolbar toolbar = rootView.findViewById(R.id.my_actionbar_toolbar);
    if (toolbar != null) {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
      mDrawerLayout = getActivity().findViewById(R.id.drawerLayout);
      ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
      mDrawerLayout.setDrawerListener(toggle);
      toggle.syncState();
    }
    // Shown while a summary request is in flight and hidden by both Volley callbacks.
    progressBar1 = rootView.findViewById(R.id.progressBar1);
  }

  @Override
  public void onResume() {
    super.onResume();

    // First time page load, open up filter activity
    if (firstTimeLoad) {
      Intent filterIntent = new Intent(getActivity(), BillWiseFilterActivityDlr.class);
      filterIntent.putExtra("toDate", filterToDt);
      filterIntent.putExtra("category", filterCategory);
      startActivityForResult(filterIntent, REQUEST_FILTER);
      getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.nothing);
      firstTimeLoad = false;
    }

    // A non-null value means the filter just returned OK; missing ageing extras fall back to 30,
    // 60 and 90.
    if (resumeData != null) {
      String fromDate = resumeData.getStringExtra("fromDate");
      String tillDate = resumeData.getStringExtra("tillDate");
      String category = resumeData.getStringExtra("category");
      String partyNames = resumeData.getStringExtra("partyNames");
      ageingParam1 = resumeData.getIntExtra("ageingParam1", 30);
      ageingParam2 = resumeData.getIntExtra("ageingParam2", 60);
      ageingParam3 = resumeData.getIntExtra("ageingParam3", 90);

      // Kept so the next filter menu tap starts from the last chosen end date and category.
      filterToDt = tillDate;
      filterCategory = category;

      fetchBillStatusRptMain(fromDate, tillDate, category, partyNames, ageingParam1, ageingParam2, ageingParam3);
      // Cleared so later resumes, e.g. back from the bill view, do not refetch the same report.
      resumeData = null;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.fragment_billstatus_rpt, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Unlike the first-show path, this also passes the current ageing values so the filter screen
    // starts from them; super is called for every item.
    if (item.getItemId() == R.id.filter) {
      Intent filterIntent = new Intent(getActivity(), BillWiseFilterActivityDlr.class);
      filterIntent.putExtra("toDate", filterToDt);
      filterIntent.putExtra("category", filterCategory);
      filterIntent.putExtra("ageingParam1", ageingParam1);
      filterIntent.putExtra("ageingParam2", ageingParam2);
      filterIntent.putExtra("ageingParam3", ageingParam3);
      startActivityForResult(filterIntent, REQUEST_FILTER);
      getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.nothing);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled filter leaves resumeData untouched, so the report on screen stays as it is.
    if(requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
      resumeData = data;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Builds the summary URL and JSON body, shows the progress bar, hides both error views and posts
   * a tagged Volley request; the rows are drawn from parseNetworkResponse, not from onResponse.
   */
  void fetchBillStatusRptMain(
    final String fromDt,
    final String toDt,
    String category,
    String partyNames,
    final int ageingParam1,
    final int ageingParam2,
    final int ageingParam3) {
    try {
      progressBar1.setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.serverUnreachable).setVisibility(View.GONE);
      rootView.findViewById(R.id.internetUnreachable).setVisibility(View.GONE);

      JSONObject jsonBody;

      // URL path is domain and port, then the fixed service path, then companyId, segId, fromDt
      // and toDt in that order.
      String streamingUrl = ((Controller) this.getActivity().getApplication()).getDomainport() + "/AMSSERVICE/api/dailyreport/billstatus/" + companyId + "/" + segId + "/" + fromDt + "/" + toDt;

      // With 30, 60 and 90 this gives "#30@60@90", so dateType becomes "Due_Summ#30@60@90".
      String ageingParams = "#" + ageingParam1 + "@" + ageingParam2 + "@" + ageingParam3;

      jsonBody = new JSONObject();
      jsonBody.put("deviceId", deviceId);
      jsonBody.put("deviceOs", "Android");
      jsonBody.put("secretKey", tempKeyCode);
      jsonBody.put("emailid", emailId);
      jsonBody.put("category", category);
      jsonBody.put("partyNames", partyNames);
      // "billSumm" asks for one summed row per party; the detail task sends "bills" instead.
      jsonBody.put("billStatType", "billSumm");
      jsonBody.put("dateType", "Due_Summ" + ageingParams);

      final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, streamingUrl, jsonBody,
        new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              progressBar1.setVisibility(View.GONE);
              // On success the rows were already posted from parseNetworkResponse, so this branch
              // only adds a snackbar when the data array is empty.
              if (response.getString("type").equalsIgnoreCase("success")) {
                JSONArray arrData = response.getJSONArray("data");
                if (arrData.length() == 0) {
                  Snackbar.make(rootView.findViewById(R.id.container), R.string.NoDataFound, Snackbar.LENGTH_LONG).show();
                }
              } else if (response.getString("type").equalsIgnoreCase("autherror")) {
                // The stored values are read before the clear because clearSession needs them
                // afterwards.
                Toast.makeText(getContext(), "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
                SharedPreferences loginCredentials = getContext().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
                String emailId = loginCredentials.getString("storedEmailId", "");
                String keyCode = loginCredentials.getString("storedKeyCode", "");
                String companyId = loginCredentials.getString("storedCompanyId", "");
                String segId = loginCredentials.getString("storedSegId", "");

                // commit() writes at once and returns whether it worked; only then is the session
                // cleared and login started with NEW_TASK and CLEAR_TASK, which removes the
                // current back stack.
                if (loginCredentials.edit().clear().commit()) {
                  ((Controller) getActivity().getApplication()).clearSession(emailId, keyCode, companyId, segId);
                  Intent intent = new Intent(getActivity(), LoginActivity.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(intent);
                  getActivity().finish();
                } else {
                  Toast.makeText(getContext(), "Thats an error.", Toast.LENGTH_SHORT).show();
                }
              } else {
                // Any type other than success or autherror is shown as the server error view.
                rootView.findViewById(R.id.serverUnreachable).setVisibility(View.VISIBLE);
              }
            } catch (Exception ex) {
              // Any failure here, such as a missing "type" key or a detached fragment, is only
              // logged.
              Log.e(LOG_DBG, ex.getLocalizedMessage());
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            try {
              progressBar1.setVisibility(View.GONE);
              // Picks which of the two error views to show by current connectivity, hiding the
              // other one.
              if (RealBooksHelper.isNetworkAvailable(getActivity())) {
                rootView.findViewById(R.id.serverUnreachable).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.internetUnreachable).setVisibility(View.GONE);
              } else {
                rootView.findViewById(R.id.internetUnreachable).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.serverUnreachable).setVisibility(View.GONE);
              }
            } catch (Exception ex) {
              Log.e(LOG_DBG, ex.getLocalizedMessage());
            }
          }
        }) {
        @Override
        protected Response<JSONObject> parseNetworkResponse(final NetworkResponse response) {
          try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("type").equalsIgnoreCase("success")) {
              JSONArray arrData = jsonObject.getJSONArray("data");
              final ArrayList<HashMap<String, Object>> myList = new ArrayList<HashMap<String, Object>>();
              JSONObject obj;
              for (int i = 0; i < arrData.length(); i++) {
                // Each row is parsed in its own try, so a row missing a field is logged and left
                // out while the others are still shown.
                try {
                  obj = arrData.getJSONObject(i);
                  String partyName = obj.getString("lname");
                  Double cr = obj.getDouble("cr");
                  Double dr = obj.getDouble("dr");
                  Double c1 = obj.getDouble("c1");
                  Double c2 = obj.getDouble("c2");
                  Double c3 = obj.getDouble("c3");
                  Double c4 = obj.getDouble("c4");
                  // A null billcnt is shown as 0 rather than failing the row.
                  Long billCount = (obj.isNull("billcnt") ? 0 : obj.getLong("billcnt"));
                  String groupNature = obj.getString("group_nature");
                  String segmentName = obj.getString("segment_name");

                  HashMap<String, Object> map = new HashMap<String, Object>();
                  map.put("partyName", partyName);
                  map.put("group_nature", groupNature);
                  map.put("segment_name", segmentName);
                  map.put("billcnt", billCount);
                  // lid is kept as a string; it is later sent as partyNames in the detail request.
                  map.put("lid", obj.getString("lid"));
                  map.put("cr", cr);
                  map.put("dr", dr);
                  map.put("c1", c1);
                  map.put("c2", c2);
                  map.put("c3", c3);
                  map.put("c4", c4);

                  myList.add(map);
                } catch (Exception e) {
                  Log.e(LOG_DBG, e.getLocalizedMessage());
                }
              }

              final LinearLayout lvBillStatusRpt = rootView.findViewById(R.id.lvBillStatusRpt);

              // View changes must happen on the UI thread, so the rows are drawn there from this
              // background callback.
              getActivity().runOnUiThread(new Runnable() {
                public void run() {
                  // A request cancelled by a newer filter leaves the rows to the newer report.
                  if (isCanceled()) return;
                  generateLvBillStatusSummary(
                    getContext(),
                    lvBillStatusRpt,
                    myList,
                    category,
                    fromDt,
                    toDt,
                    ageingParam1,
                    ageingParam2,
                    ageingParam3);
                }
              });
            }
            // Success is returned for any parseable reply, so onResponse also handles the
            // autherror and other types.
            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
          } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
          } catch (JSONException je) {
            return Response.error(new ParseError(je));
          }
        }

        @Override
        public Map<String, String> getHeaders() {
          // Headers come from RealBooksHelper.ApiHader for the current context.
          return RealBooksHelper.ApiHader(getContext());
        }
      };

      // cancelAll runs before add so that it cancels only earlier summary requests and not this
      // new one.
      jsonObjectRequest.setTag("billStatusRpt");
      requestQueue.cancelAll("billStatusRpt");
      requestQueue.add(jsonObjectRequest);
    } catch (Exception e) {
      // Catches failures while building the request, such as JSON put errors or a missing view.
      Log.e(LOG_DBG + "aa", e.getLocalizedMessage());
    }
  }

  /**
   * Replaces the report with one inflated row per map, sets titles, amounts and click handlers on
   * each row, and then shows the row count.
   */
  void generateLvBillStatusSummary(Context context, LinearLayout lvBillStatusRpt, ArrayList<HashMap<String, Object>> myList, final String category, final String fromDt, final String toDt, final int ageingParam1, final int ageingParam2, final int ageingParam3) {
    LayoutInflater inflater = LayoutInflater.from(context);
    // Clearing first lets each new report replace the previous rows instead of adding to them.
    lvBillStatusRpt.removeAllViews();

    for (HashMap<String, Object> map : myList) {
      final View templateView = inflater.inflate(R.layout.layout_billsts_list_item, null);
      TextView partyName = templateView.findViewById(R.id.partyName);
      TextView partySubName = templateView.findViewById(R.id.partySubName);
      TextView amountVal = templateView.findViewById(R.id.amountVal);
      TextView billAmt = templateView.findViewById(R.id.billAmt);
      TextView paidAmt = templateView.findViewById(R.id.paidAmt);
      TextView dueAmt = templateView.findViewById(R.id.dueAmt);
      TextView tvBillCount = templateView.findViewById(R.id.tvBillCount);
      TextView valAgingRow1 = templateView.findViewById(R.id.valAgingRow1);
      TextView valAgingRow2 = templateView.findViewById(R.id.valAgingRow2);
      TextView valAgingRow3 = templateView.findViewById(R.id.valAgingRow3);
      TextView valAgingRow4 = templateView.findViewById(R.id.valAgingRow4);

      TextView titleAgingRow1 = templateView.findViewById(R.id.titleAgingRow1);
      TextView titleAgingRow2 = templateView.findViewById(R.id.titleAgingRow2);
      TextView titleAgingRow3 = templateView.findViewById(R.id.titleAgingRow3);
      TextView titleAgingRow4 = templateView.findViewById(R.id.titleAgingRow4);

      // The titles come from the ageing values of this request, so they match the c1 to c4 values
      // the server computed with them.
      titleAgingRow1.setText(String.format(Locale.ENGLISH, "Less than %d", ageingParam1));
      titleAgingRow2.setText("Between " + (ageingParam1 + 1) + " and " + ageingParam2);
      titleAgingRow3.setText("Between " + (ageingParam2 + 1) + " and " + ageingParam3);
      titleAgingRow4.setText(String.format(Locale.ENGLISH, "Greater than %d", ageingParam3));

      // These casts and toString calls rely on the keys and types stored by parseNetworkResponse.
      final String partyNameStr = map.get("partyName").toString();
      final Double crVal = (Double) map.get("cr");
      final Double drVal = (Double) map.get("dr");
      final String lidStr = map.get("lid").toString();

      Double dueAmtVal;

      // The sign depends on group nature: asset gives dr - cr and anything else gives cr - dr.
      // With cr 1000 and dr 400, a non-asset row shows 600 and an asset row shows -600. The detail
      // rows use the same rule.
      // Subtracted as decimals: as doubles, 61934.56 - 31180 gives 30754.559999..., shown as 30,754.55.
      if (map.get("group_nature").toString().equalsIgnoreCase("asset")) {
        dueAmtVal = BigDecimal.valueOf(drVal).subtract(BigDecimal.valueOf(crVal)).doubleValue();
      } else {
        dueAmtVal = BigDecimal.valueOf(crVal).subtract(BigDecimal.valueOf(drVal)).doubleValue();
      }

      // Splits on a colon with any surrounding spaces, so "North : Ravi Traders" gives "Ravi
      // Traders" as the name and "North" as the sub-name.
      String[] arrPartyName = partyNameStr.split("\\s*:\\s*");
      try {
        partyName.setText(RealBooksHelper.capitalizeFully(arrPartyName[1]));
        partySubName.setText(RealBooksHelper.capitalizeFully(arrPartyName[0]));
      } catch (Exception e) {
        // Names without a ':' separator leave both fields empty
      }
      // The headline amount and the dueAmt field show the same signed value.
      amountVal.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(dueAmtVal), true, getContext()));
      tvBillCount.setText(map.get("billcnt").toString());

      // dr is shown as the bill amount and cr as the paid amount.
      billAmt.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(drVal), true, getContext()));
      paidAmt.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(crVal), true, getContext()));
      dueAmt.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(dueAmtVal), true, getContext()));

      // c1 to c4 fill the four ageing rows in the same order as the titles above.
      valAgingRow1.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double)map.get("c1")), true, getContext()));
      valAgingRow2.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double)map.get("c2")), true, getContext()));
      valAgingRow3.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double)map.get("c3")), true, getContext()));
      valAgingRow4.setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double)map.get("c4")), true, getContext()));

      final View mainList = templateView.findViewById(R.id.main_list);
      final View detailGroup = templateView.findViewById(R.id.detail_group);
      // Final copy so the detail click handler below can pass this row's due amount.
      final Double dueAmtValFinal = dueAmtVal;

      // Tapping the main part of a row toggles its detail section, collapsing it when visible and
      // expanding it otherwise.
      mainList.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          View detailGroup = templateView.findViewById(R.id.detail_group);
          if (detailGroup.getVisibility() == View.VISIBLE) {
            RealBooksHelper.collapse(detailGroup);
          } else {
            RealBooksHelper.expand(detailGroup);
          }
        }
      });

      // Tapping the expanded detail section fetches this party's bills, passing its lid, name, due
      // amount and the report's date range and ageing values.
      detailGroup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          new fetchBillStatusDetailRpt(
            getActivity(),
            fromDt,
            toDt,
            companyId,
            segId,
            category,
            lidStr,
            partyNameStr,
            dueAmtValFinal,
            ageingParam1,
            ageingParam2,
            ageingParam3).execute();
        }
      });
      lvBillStatusRpt.addView(templateView);
    }
    // The count is the number of parsed maps, so rows skipped by a parse error are not counted.
    TextView totalCount = rootView.findViewById(R.id.totalCount);
    totalCount.setText(String.format(Locale.ENGLISH, "%d", myList.size()));
  }

  /**
   * Background fetch of one party's individual bills, shown under a modal progress dialog; on
   * success it opens ViewBillActivityDlr with the parsed list.
   */
  private class fetchBillStatusDetailRpt extends AsyncTask<String,Void,String>
  {
    Activity context;
    String fromDt;
    String toDt;
    String segId;
    String partyName;
    String partyLid;
    String category;
    String cid;
    Double dueAmt;
    int ageingParam1;
    int ageingParam2;
    int ageingParam3;

    fetchBillStatusDetailRpt(
      Activity context,
      String fromDt,
      String toDt,
      String cid,
      String segId,
      String category,
      String partyLid,
      String partyName,
      Double dueAmt,
      int ageingParam1,
      int ageingParam2,
      int ageingParam3) {
      this.context = context;
      this.fromDt = fromDt;
      this.toDt = toDt;
      this.cid = cid;
      this.segId = segId;
      this.category = category;
      this.partyLid = partyLid;
      this.partyName = partyName;
      this.dueAmt = dueAmt;
      this.ageingParam1 = ageingParam1;
      this.ageingParam2 = ageingParam2;
      this.ageingParam3 = ageingParam3;
    }

    /**
     * The dialog is indeterminate and cannot be cancelled, so it blocks the screen until
     * onPostExecute dismisses it.
     */
    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
      progressDialog = new ProgressDialog(getActivity());
      progressDialog.setIndeterminate(true);
      progressDialog.setCancelable(false);
      progressDialog.setMessage("Fetching...");
      progressDialog.show();
    }

    @Override
    protected String doInBackground(String... param)
    {
      try
      {
        String streamingUrl = ((Controller)context.getApplication()).getDomainport()+"/AMSSERVICE/api/dailyreport/billstatus/"+companyId+"/"+this.segId+"/"+fromDt+"/"+toDt;
        SharedPreferences loginCredentials= context.getSharedPreferences("loginCredentials",Context.MODE_PRIVATE);
        // The stored "domain" value, or "0" if none, is sent as the accountName header.
        String accountNameInfo=loginCredentials.getString("domain","0");
        URL url = new URL(streamingUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        // The body below is written to the output stream, which HttpURLConnection opens only with doOutput set.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("accountName", accountNameInfo);
        connection.setRequestProperty("Accept", "");

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("deviceId", deviceId);
        jsonParam.put("deviceOs", "Android");
        jsonParam.put("secretKey", tempKeyCode);
        jsonParam.put("emailid", emailId);
        jsonParam.put("category", category);
        // partyNames carries this party's lid alone, so the reply holds only that party's bills.
        jsonParam.put("partyNames", partyLid);
        jsonParam.put("billStatType", "bills");
        // No ageing suffix is sent here, unlike the summary's "Due_Summ#..." value.
        jsonParam.put("dateType", "Due");
        String jsonParamString = jsonParam.toString();
        // Sets the exact body length up front, so the connection sends it without buffering the
        // whole body first.
        connection.setFixedLengthStreamingMode(jsonParamString.getBytes().length);
        PrintWriter out = new PrintWriter(connection.getOutputStream());
        out.print(jsonParamString);
        out.close();
        InputStreamReader streamReader = new InputStreamReader(new BufferedInputStream(connection.getInputStream()));
        StringBuilder responseStrBuilder = new StringBuilder();
        BufferedReader responseStreamReader = new BufferedReader(streamReader);
        String input;
        // readLine drops line breaks, which leaves the JSON text valid.
        while ((input = responseStreamReader.readLine()) != null)
          responseStrBuilder.append(input);
        responseStreamReader.close();
        // A status other than 200 becomes an exception and therefore an "Exception: " result
        // string.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
          throw new Exception("Status code is "+connection.getResponseCode());
        }
        connection.disconnect();
        return responseStrBuilder.toString();
      }
      catch(Exception e)
      {
        return "Exception: " + e.getMessage();
      }
    }

    /**
     * Runs on the UI thread; the dialog is dismissed first so it is closed whatever happens after
     * it.
     */
    protected void onPostExecute(String response)
    {
      if(progressDialog!=null && progressDialog.isShowing()){
        progressDialog.dismiss();
      }

      ArrayList<HashMap<String,Object>> myList = new ArrayList<HashMap<String,Object>>();
      try
      {
        JSONObject jObj = new JSONObject(response);
        String type = jObj.getString("type");
        // "success" must match exactly here, while "autherror" below is matched ignoring case.
        if (type.equals("success"))
        {
          JSONArray arrData = jObj.getJSONArray("data");
          for(int i=0;i<arrData.length();i++)
          {
            JSONObject obj = arrData.getJSONObject(i);
            Double dr = obj.getDouble("dr");
            Double cr = obj.getDouble("cr");
            String cur_name = obj.getString("cur_name");
            String refNo = obj.getString("refno");
            String group_nature = obj.getString("group_nature");
            Long lid = obj.getLong("lid");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("dt", obj.getString("due_dt"));
            map.put("refNo", refNo);
            map.put("billAmt", dr);
            map.put("paidAmt", cr);
            map.put("group_nature", group_nature);
            map.put("lid", lid);
            // c1 to c4 are copied per bill for the bill view.
            map.put("c1", obj.getDouble("c1")); // Ageing bucket 1
            map.put("c2", obj.getDouble("c2")); // Ageing bucket 2
            map.put("c3", obj.getDouble("c3")); // Ageing bucket 3
            map.put("c4", obj.getDouble("c4")); // Ageing bucket 4

            if(group_nature.equalsIgnoreCase("asset")) {
              map.put("dueAmt", BigDecimal.valueOf(dr).subtract(BigDecimal.valueOf(cr)).doubleValue());
            } else {
              map.put("dueAmt", BigDecimal.valueOf(cr).subtract(BigDecimal.valueOf(dr)).doubleValue());
            }
            map.put("currency", cur_name);
            myList.add(map);
          }
          // The bill view is opened only when at least one bill came back; the list is passed
          // through Global rather than in the intent, and currency is always sent as "INR".
          if(jObj.getJSONArray("data").length() > 0) {
            Global.setScreen3FormatData(myList);
            Intent billView = new Intent(getContext(), ViewBillActivityDlr.class);
            billView.putExtra("partyName", partyName);
            billView.putExtra("dueAmt", dueAmt);
            billView.putExtra("currency", "INR");
            billView.putExtra("ageingParam1", ageingParam1);
            billView.putExtra("ageingParam2", ageingParam2);
            billView.putExtra("ageingParam3", ageingParam3);
            startActivity(billView);
          } else {
            Toast.makeText(getContext(), "No records found", Toast.LENGTH_SHORT).show();
          }
        }
        else if (type.equalsIgnoreCase("autherror")) {
          Toast.makeText(getContext(), "Session Expired.Relogin to continue ", Toast.LENGTH_SHORT).show();
          SharedPreferences loginCredentials = getContext().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
          String emailId = loginCredentials.getString("storedEmailId", "");
          String keyCode = loginCredentials.getString("storedKeyCode", "");
          String companyId = loginCredentials.getString("storedCompanyId", "");
          String segId = loginCredentials.getString("storedSegId", "");

          if (loginCredentials.edit().clear().commit()) {
            ((Controller) getActivity().getApplication()).clearSession(emailId, keyCode, companyId, segId);
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
          } else {
            Toast.makeText(getContext(), "Thats an error.", Toast.LENGTH_SHORT).show();
          }
        }
        else
        {
          // For any other type, the server's msg is shown, or a default text when msg is null.
          String msg=jObj.isNull("msg")?"Unable to connect to server":jObj.getString("msg");
          Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
      }

    catch(Exception e)
    {
      // Reached on any parse failure, including "Exception: " strings; connectivity decides which
      // message is shown, and a failure while showing it is ignored.
      try{
        if(RealBooksHelper.isNetworkAvailable(getActivity()))
          Toast.makeText(getContext(), R.string.UnableToConnectServer, Toast.LENGTH_SHORT).show();
        else
          Toast.makeText(getContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
      }catch (Exception e1){}
    }
    }
  }
}
