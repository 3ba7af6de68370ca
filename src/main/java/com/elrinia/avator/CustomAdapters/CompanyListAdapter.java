/*
 * Backs a searchable company list. The search text goes through getFilter: performFiltering builds
 * a new list from myList, and publishResults swaps that list into myListTemp and tells the view to
 * redraw. No shown code modifies myList. Both fields start as the same list object, so the
 * caller's changes to that list show until the first filter runs.
 */
package com.elrinia.avator.CustomAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Company rows for the company change screen, each a map keyed cid, name, sname, extraParams,
 * invMod, costCatNames, domain and isVendor. myList keeps every company; myListTemp holds the rows
 * shown, so list position i is myListTemp.get(i). The filter matches the company name,
 * case-insensitively, and an empty search shows every company again.
 */
public class CompanyListAdapter extends BaseAdapter implements Filterable {
    Context context;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> myList;
    /**
     * Each filter result replaces this field rather than modifying the list, so a reference taken
     * earlier keeps the old rows.
     */
    public ArrayList<HashMap<String, String>> myListTemp;

    public CompanyListAdapter(Context context, ArrayList<HashMap<String, String>> myList) {
        this.context = context;
        this.myList = myList;
        // Starting as the same object means every company shows before any search.
        this.myListTemp = myList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, and every filter reads from the full myList, never from
        // the rows currently shown.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint counts as empty.
                if (constraint == null || constraint.length() == 0) {
                    results.values = myList;
                    results.count = myList.size();
                } else {
                    ArrayList<HashMap<String, String>> filtered = new ArrayList<HashMap<String, String>>();
                    String search = constraint.toString().toLowerCase();
                    for (HashMap<String, String> company : myList) {
                        // Example: "AB" becomes "ab" and matches "Cabot Ltd", because contains
                        // looks anywhere in the name, not only at its start.
                        if (company.get("name").toLowerCase().contains(search)) {
                            filtered.add(company);
                        }
                    }
                    results.values = filtered;
                    results.count = filtered.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the UI thread after performFiltering; notifyDataSetChanged makes
                // the list call getCount and getView again over the new rows.
                myListTemp = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return myListTemp.size();
    }

    @Override
    public Object getItem(int position) {
        return myListTemp.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the rows shown, so the same company can get a different id
        // after a search.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_2 has two lines, text1 and text2. A recycled view has both set
            // again below.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HashMap<String, String> company = myListTemp.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(company.get("name"));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(company.get("sname"));
        return convertView;
    }
}
