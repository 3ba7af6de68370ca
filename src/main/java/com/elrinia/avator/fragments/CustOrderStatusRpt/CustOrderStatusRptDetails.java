/*
 * Shows the detail rows of one customer order status record handed over by the previous screen.
 * onCreate sets up the toolbar with an up button and loads login and device values from two
 * preference files and the domain from the application object. It then builds the list. The record
 * arrives as a serialized HashMap in the intent extra "details": its "party_name" becomes the
 * screen title and its own "details" list feeds the inner adapter. The adapter draws each row's
 * item name and formatted rate, and its filter narrows the rows while keeping the full set.
 */
package com.elrinia.avator.fragments.CustOrderStatusRpt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elrinia.avator.Controller;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustOrderStatusRptDetails extends AppCompatActivity {
    /**
     * Filled once in onCreate; a missing company id or key code falls back to "0", and a missing
     * email or device id falls back to an empty string.
     */
    String companyId, tempKeyCode, emailId, deviceId, dnsport;
    final String LOG_DBG = this.getClass().getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custorderstatusrpt_detailslay);
        Toolbar toolbar = findViewById(R.id.my_actionbar_toolbar);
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
        SharedPreferences sp1 = getSharedPreferences("FirstTimeCredentials", MODE_PRIVATE);
        deviceId = sp1.getString("storedDeviceId", "");
        dnsport = ((Controller) getApplication()).getDomainport();
        initTrialBalanceReportDetail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initTrialBalanceReportDetail() {
        // The extra must hold a HashMap with "party_name" and "details" entries, since both are
        // dereferenced without a null check.
        HashMap<String, Object> ledgerMap = (HashMap<String, Object>) getIntent().getSerializableExtra("details");
        ((TextView) findViewById(R.id.screenTitle)).setText(ledgerMap.get("party_name").toString());
        SwipeMenuListView ledgerList = findViewById(R.id.lvTrialBal);
        ledgerList.setDivider(null);
        ledgerList.setDividerHeight(0);
        ArrayList<HashMap<String, String>> detailRows = (ArrayList<HashMap<String, String>>) ledgerMap.get("details");
        ledgerList.setAdapter(new incentiveListAdapter(this, detailRows));
        // With an empty detail list, the list view is hidden and the emptylistView layout shows in
        // its place.
        ledgerList.setEmptyView(findViewById(R.id.emptylistView));
    }


    /**
     * Keeps two list references: myList is what getCount, getItem and getView read, and myListTemp
     * keeps the full set that each filter pass starts from.
     */
    public class incentiveListAdapter extends BaseAdapter implements Filterable {
        public ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
        public ArrayList<HashMap<String, String>> myListTemp = new ArrayList<HashMap<String, String>>();
        Context context;

        /**
         * Both fields begin as the caller's own list, so they stay the same object until a filter
         * publishes a different one.
         */
        public incentiveListAdapter(Context context, ArrayList<HashMap<String, String>> myList) {
            this.myList = myList;
            this.myListTemp = myList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public Object getItem(int position) {
            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    // Replaces only the displayed list; myListTemp is untouched, so a later wider
                    // or empty constraint can bring rows back.
                    myList = (ArrayList<HashMap<String, String>>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    Filter.FilterResults results = new Filter.FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<HashMap<String, String>> FilteredArrList = new ArrayList<HashMap<String, String>>();

                    if (constraint == null || constraint.length() == 0) {
                        // set the Original result to return
                        results.count = myListTemp.size();
                        results.values = myListTemp;
                    } else {
                        // Matching is a case-insensitive substring test: the constraint and each
                        // "partyName" are lower-cased, so "AB" keeps a row whose partyName is
                        // "Grab".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < myListTemp.size(); i++) {
                            HashMap<String, String> filterableString = new HashMap<String, String>();
                            filterableString = myListTemp.get(i);
                            // Each row must carry a "partyName" value, otherwise toString throws
                            // during filtering.
                            String data = filterableString.get("partyName").toString();
                            if (data.toLowerCase().contains(constraint.toString())) {
                                FilteredArrList.add(filterableString);
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;

                    }
                    return results;
                }
            };
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered; a recycled view keeps
            // its old texts until they are set below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.cust_order_status_rptadptr_dtls, parent, false);
            }
            TextView txn_date = convertView.findViewById(R.id.txn_dateTxt);
            TextView ordr_no = convertView.findViewById(R.id.ordr_noTxt);

            LinearLayout incentiveListdiv = convertView.findViewById(R.id.incentiveListdivder);
            // Hides the separator under the last row only: with 3 rows, position 2 gives 3 == 2 +
            // 1 and the divider is GONE. The VISIBLE branch is needed because a recycled last-row
            // view can come back at another position.
            if (myList.size() == position + 1) {
                incentiveListdiv.setVisibility(View.GONE);
            } else {
                incentiveListdiv.setVisibility(View.VISIBLE);
            }
            HashMap<String, String> item = myList.get(position);
            // txn_date shows the row's "from_item_name", and ordr_no shows its rate.
            txn_date.setText(item.get("from_item_name"));
            // "rate" must parse as a number, or parseDouble throws NumberFormatException while the
            // row is drawn.
            Double rate = Double.parseDouble(item.get("rate"));
            ordr_no.setText(RealBooksHelper.fractionDigits(CustOrderStatusRptDetails.this, rate));
            return convertView;
        }

    }


}
