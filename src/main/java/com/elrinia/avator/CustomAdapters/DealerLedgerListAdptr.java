/*
 * Feeds a Spinner straight from the JSONArray it is given, without copying it. getView and
 * getDropDownView each inflate a platform spinner layout and both go through bindLedger. So the
 * closed spinner and its drop-down show the same text and carry the same tag.
 */
package com.elrinia.avator.CustomAdapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner adapter over the ledgers of ledgerDetails, each {ledgerName, lid, ...}. Every view is a
 * TextView whose text is the ledger name and whose tag is the ledger id, which is what the screens
 * read back from the selected view.
 */
public class DealerLedgerListAdptr extends BaseAdapter {
    String LOG_DBG = this.getClass().getSimpleName();
    Context context;
    JSONArray ledgers;
    LayoutInflater inflater;

    public DealerLedgerListAdptr(Context context, JSONArray ledgers) {
        this.context = context;
        this.ledgers = ledgers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ledgers.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null, rather than throwing, when the entry at that position is not
        // an object.
        return ledgers.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        // Both platform spinner layouts have a TextView as their root view, which is why the cast
        // holds.
        return bindLedger(position, (TextView) convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        return bindLedger(position, (TextView) convertView);
    }

    private TextView bindLedger(int position, TextView textView) {
        try {
            JSONObject ledger = ledgers.getJSONObject(position);
            // getString throws when a key is missing. The catch then logs the error, and the view
            // is returned with the text and tag it held before, which for a recycled view belong
            // to an earlier row.
            textView.setText(ledger.getString("ledgerName"));
            // getString turns a numeric lid into text, so a lid of 42 is stored as the tag "42".
            textView.setTag(ledger.getString("lid"));
        } catch (Exception e) {
            Log.e(LOG_DBG, e.toString());
        }
        return textView;
    }
}
