/*
 * Lists the companies held in company_master after login and turns a tap into a company session.
 * generateCompanyList reads each row's id and JSON text, keeping the name, sname and raw JSON. A
 * row whose JSON does not parse or lacks a name is left out. On a tap, the JSON's name, domain,
 * isVendor and extraParams go to storeCompanySession, which writes them and the values taken from
 * extraParams into loginCredentials in one commit. Only after that does the fragment start
 * MainActivity and finish its activity, so the home reads the new company; on a JSON error it logs
 * and stays on the list.
 */
package com.elrinia.avator.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.sql.CompanyMasterContract;
import com.elrinia.avator.sql.RealBooksDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown after the login: lists the companies that the login stored in company_master. A tap
 * writes that company's session keys and opens the home.
 */
public class CompanySelectionFragment extends Fragment {
    final String LOG_DBG = this.getClass().getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_company_selection, container, false);
        ListView lvCompany = rootView.findViewById(R.id.company_list);
        // The empty view shows when the table has no readable company.
        lvCompany.setEmptyView(rootView.findViewById(R.id.company_empty));

        // The same list backs both the adapter and the click listener, so the clicked position i
        // indexes the row that was shown.
        final ArrayList<HashMap<String, String>> companyList = generateCompanyList();
        lvCompany.setAdapter(new SimpleAdapter(getActivity(), companyList, android.R.layout.simple_list_item_2,
                new String[]{"name", "sname"}, new int[]{android.R.id.text1, android.R.id.text2}));

        lvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HashMap<String, String> company = companyList.get(i);
                try {
                    // The row's JSON is parsed again here because the list keeps only its text. If
                    // extraParams, costCatNames, name or domain is missing, it throws and the tap
                    // goes no further.
                    JSONObject object = new JSONObject(company.get("data"));
                    JSONObject extraParams = object.getJSONObject("extraParams");
                    // A company without isVendor is stored with "0".
                    storeCompanySession(getActivity(), company.get("cid"), object.getString("name"),
                            extraParams.toString(), extraParams.getString("costCatNames"),
                            object.getString("domain"), object.optString("isVendor", "0"));
                } catch (JSONException e) {
                    Log.e(LOG_DBG, e.toString());
                    // Returning here keeps the user on the list with the earlier session keys
                    // unchanged, because storeCompanySession throws before it opens the editor.
                    return;
                }
                // The home starts only after the commit, and finishing the host removes the login
                // screen from the back stack.
                startActivity(new Intent(getActivity(), MainActivity.class));
                getActivity().finish();
            }
        });
        return rootView;
    }

    // One row per company_master row: its cid, name, sname and the whole JSON text.
    ArrayList<HashMap<String, String>> generateCompanyList() {
        ArrayList<HashMap<String, String>> companyList = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = new RealBooksDbHelper(getActivity()).getReadableDatabase();
        // No selection or order is given, so every row is read in the order the table returns.
        Cursor cursor = db.query(CompanyMasterContract.CompanyMaster.TABLE_NAME,
                new String[]{CompanyMasterContract.CompanyMaster.COLUMN_NAME_COMPANY_ID, CompanyMasterContract.CompanyMaster.COLUMN_NAME_DATA},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            try {
                String data = cursor.getString(cursor.getColumnIndexOrThrow(CompanyMasterContract.CompanyMaster.COLUMN_NAME_DATA));
                JSONObject object = new JSONObject(data);
                HashMap<String, String> company = new HashMap<String, String>();
                company.put("cid", cursor.getString(cursor.getColumnIndexOrThrow(CompanyMasterContract.CompanyMaster.COLUMN_NAME_COMPANY_ID)));
                company.put("name", object.getString("name"));
                // sname is optional: optString leaves a missing sname as a blank second line
                // instead of skipping the row.
                company.put("sname", object.optString("sname"));
                company.put("data", data);
                companyList.add(company);
            } catch (JSONException e) {
                Log.e(LOG_DBG, e.toString());
            }
        }
        cursor.close();
        return companyList;
    }

    /**
     * Writes the session keys (loginCredentials) of the picked company. Used by this list and by
     * the home after UserTaskCompanyChangeActivity, whose extras carry the same values. The
     * segment, voucher period and its bounds come from extraParams: segId, vPeriodId, and
     * fromDt/toDt in epoch milliseconds, stored as text (storedMinDate/storedMaxDate are parsed
     * with Long.parseLong). A company lacking one of them writes nothing and throws.
     */
    public static void storeCompanySession(Context context, String companyId, String companyName, String extraParams,
                                           String costCatNames, String domain, String isVendor) throws JSONException {
        // All four reads come before any write, so a company lacking one of them throws before any
        // key is changed.
        JSONObject extra = new JSONObject(extraParams);
        String segId = extra.getString("segId");
        String vPeriodId = extra.getString("vPeriodId");
        String minDate = extra.getString("fromDt");
        String maxDate = extra.getString("toDt");

        SharedPreferences.Editor editor = context.getSharedPreferences("loginCredentials", Context.MODE_PRIVATE).edit();
        editor.putString("storedCompanyId", companyId);
        editor.putString("storedCompanyName", companyName);
        editor.putString("storedExtraParams", extraParams);
        editor.putString("storedCostCatNames", costCatNames);
        editor.putString("domain", domain);
        editor.putString("isVendor", isVendor);
        editor.putString("storedSegId", segId);
        editor.putString("storedVperiodId", vPeriodId);
        editor.putString("storedMinDate", minDate);
        editor.putString("storedMaxDate", maxDate);
        // commit writes synchronously, unlike apply, so the keys are stored before the caller
        // starts the home that reads them.
        editor.commit();
    }
}
