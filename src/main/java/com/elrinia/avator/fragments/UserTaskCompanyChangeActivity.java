/*
 * Lists companies saved locally in the company_master table and lets the user narrow them by
 * typing and pick one. The pick returns the company's fields plus the incoming pageNo as a
 * RESULT_OK intent. Pull-to-refresh starts companyRefreshService. A receiver, registered only
 * between onResume and onPause, waits for the companyRefreshDone action, stops the spinner and
 * rebuilds the list from the database. Each row is a string map built by generateCompanyList,
 * whose keys the click handler reads back by name.
 */
package com.elrinia.avator.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinia.avator.CustomAdapters.CompanyListAdapter;
import com.elrinia.avator.R;
import com.elrinia.avator.services.companyRefreshService;
import com.elrinia.avator.sql.RealBooksDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class UserTaskCompanyChangeActivity extends AppCompatActivity {
    final String LOG_DBG = this.getClass().getSimpleName();
    CompanyListAdapter adapter;
    ListView lv_company;
    SearchView mSearchView;
    IntentFilter mIntentFilter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usertask_company_change);
        Toolbar toolbar = findViewById(R.id.my_actionbar_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mIntentFilter = new IntentFilter();
        // The receiver reacts only to this action, and onReceive checks it again.
        mIntentFilter.addAction("com.elrinia.realbooks.companyRefreshDone");

        SharedPreferences sharedPref = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        String currentLogin = "";
        // Shows the stored login email in the toolbar, or an empty string if none is stored.
        currentLogin = currentLogin + sharedPref.getString("storedEmailId", "");
        ((TextView) findViewById(R.id.right_title)).setText(currentLogin);

        lv_company = findViewById(R.id.lv_company);

        ArrayList<HashMap<String, String>> myList = generateCompanyList();
        adapter = new CompanyListAdapter(this, myList);
        // The empty view appears when the table is empty or every row was skipped as malformed.
        lv_company.setEmptyView(findViewById(R.id.emptylist));
        lv_company.setAdapter(adapter);

        lv_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent intent = new Intent();
                // Position i is used as an index into the adapter's myListTemp, so that list must
                // line up with the rows on screen.
                intent.putExtra("companyId", adapter.myListTemp.get(i).get("cid"));
                intent.putExtra("companyName", adapter.myListTemp.get(i).get("name"));
                intent.putExtra("companySname", adapter.myListTemp.get(i).get("sname"));
                intent.putExtra("extraParams", adapter.myListTemp.get(i).get("extraParams"));
                intent.putExtra("companyInvMod", adapter.myListTemp.get(i).get("invMod"));
                intent.putExtra("costCatNames", adapter.myListTemp.get(i).get("costCatNames"));
                // pageNo is passed through from the launching intent. getExtras() must be
                // non-null, and a missing key gives 0.
                intent.putExtra("pageNo", getIntent().getExtras().getInt("pageNo"));
                intent.putExtra("domain", adapter.myListTemp.get(i).get("domain"));
                intent.putExtra("isVendor", adapter.myListTemp.get(i).get("isVendor"));

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        ((SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only starts the service; the spinner keeps turning until the done broadcast
                // reaches mReceiver.
                Intent intent = new Intent(UserTaskCompanyChangeActivity.this, companyRefreshService.class);
                startService(intent);
            }
        });
        ((TextView) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((CompanyListAdapter) ((ListView) findViewById(R.id.lv_company)).getAdapter()).getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((CompanyListAdapter) ((ListView) findViewById(R.id.lv_company)).getAdapter()).getFilter().filter(s);
            }
        });
    }

    // Builds the company rows from the local company_master table; rows with bad data are logged and skipped.
    ArrayList<HashMap<String, String>> generateCompanyList() {
        ArrayList<HashMap<String, String>> companyList = new ArrayList<HashMap<String, String>>();
        try {
            RealBooksDbHelper realBooksDbHelper = new RealBooksDbHelper(this);
            SQLiteDatabase db = realBooksDbHelper.getReadableDatabase();
            // Reads every row's cid and JSON data column, with no selection or ordering.
            Cursor cursor = db.query("company_master", new String[]{"cid", "data"}, null, null, null, null, null);
            String cid, name, sname, extraParams, dataStr, invMod, domain, costCatNames, isVendor;
            if (cursor.moveToFirst()) {
                do {
                    // A per-row try means one malformed row is logged and skipped while the rest
                    // are kept. name, sname, domain and an extraParams object holding invMod and
                    // costCatNames are all required; isVendor is optional.
                    try {
                        cid = cursor.getString(cursor.getColumnIndexOrThrow("cid"));
                        dataStr = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                        JSONObject object = new JSONObject(dataStr);
                        name = object.getString("name");
                        sname = object.getString("sname");
                        domain = object.getString("domain");
                        JSONObject extraparamsJson = object.getJSONObject("extraParams");
                        // The extraParams object is kept as its JSON string so it fits the String
                        // map and the result intent.
                        extraParams = extraparamsJson.toString();
                        invMod = extraparamsJson.getString("invMod");
                        costCatNames = extraparamsJson.getString("costCatNames");
                        // Defaults to "0" when the row has no isVendor key.
                        isVendor = "0";
                        try {
                            isVendor = object.getString("isVendor");
                        } catch (Exception e) {}

                        HashMap<String, String> company = new HashMap<String, String>();
                        company.put("cid", cid);
                        company.put("name", name);
                        company.put("sname", sname);
                        company.put("extraParams", extraParams);
                        company.put("invMod", invMod);
                        company.put("costCatNames", costCatNames);
                        company.put("domain", domain);
                        company.put("isVendor", isVendor);
                        companyList.add(company);
                    } catch (Exception e) {
                        Log.e(LOG_DBG, e.getLocalizedMessage());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            realBooksDbHelper.close();
        } catch (Exception e) {
            // If opening or querying the database fails, the rows gathered so far are returned,
            // which is none if the query itself failed.
            Log.e(LOG_DBG, e.toString());
        }
        return companyList;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.elrinia.realbooks.companyRefreshDone")){
                try {
                    ((SwipeRefreshLayout) findViewById(R.id.swipyrefreshlayout)).setRefreshing(false);
                    ArrayList<HashMap<String,String>> myList=generateCompanyList();
                    // A new adapter replaces the old one. The click handler reads the field
                    // adapter and the text watcher calls getAdapter, so both pick up the new
                    // instance.
                    adapter=new CompanyListAdapter(UserTaskCompanyChangeActivity.this,myList);
                    lv_company.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }catch (Exception e){}
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause, so broadcasts sent while
        // paused are not received.
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    public void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back. No result is set, so the caller receives RESULT_CANCELED.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
