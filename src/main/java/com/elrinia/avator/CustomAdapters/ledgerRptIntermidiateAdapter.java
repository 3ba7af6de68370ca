package com.elrinia.avator.CustomAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Month rows of the ledger monthly summary. Each map holds month, year, count, dr and cr (two
 * decimal plain text) and int_month; getItem returns the map, which the screen reads on a tap.
 */
public class ledgerRptIntermidiateAdapter extends BaseAdapter {
    Activity context;
    ArrayList<HashMap<String, String>> myList;
    LayoutInflater inflater;

    public ledgerRptIntermidiateAdapter(Activity context, ArrayList<HashMap<String, String>> myList) {
        this.context = context;
        this.myList = myList;
        inflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_lr_intermidiate_item, parent, false);
        }
        HashMap<String, String> month = myList.get(position);
        ((TextView) convertView.findViewById(R.id.monthVal)).setText(month.get("month") + " " + month.get("year"));
        ((TextView) convertView.findViewById(R.id.countVal)).setText(month.get("count"));
        // The amounts are decimal text, so they go into BigDecimal exactly: "1234.56" shows as
        // 1,234.56.
        ((TextView) convertView.findViewById(R.id.debitVal)).setText(RealBooksHelper.generateLakhFormat(new BigDecimal(month.get("dr")), false, context));
        ((TextView) convertView.findViewById(R.id.creditVal)).setText(RealBooksHelper.generateLakhFormat(new BigDecimal(month.get("cr")), false, context));
        return convertView;
    }
}
