/*
 * Fills a searchable list with voucher rows, using two index-aligned lists of string maps: one
 * holds each voucher's fields and the other the ledger entry giving its party name. The Filter
 * matches a search text against both lists at the same index and produces a matching pair of
 * filtered lists. These replace myListTemp and myListTempledger, which getCount and getView read.
 * Each row shows the party name, narration, status, voucher number, date, amount with its
 * debit/credit type, an online or offline icon and an attachment icon.
 */
package com.elrinia.avator.fragments.ledger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LedgerVoucherAdapternew1 extends BaseAdapter implements Filterable {
    String LOG_DBG = this.getClass().getSimpleName();

    LayoutInflater inflater;
    public ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> myListTemp = new ArrayList<HashMap<String, String>>();
    public ArrayList<HashMap<String, String>> myListLedger = new ArrayList<HashMap<String, String>>();
    private ArrayList<HashMap<String, String>> myListTempledger = new ArrayList<HashMap<String, String>>();
    Context context;
    private Drawable ic_offline;
    private Drawable ic_online;

    public LedgerVoucherAdapternew1(Context context, ArrayList<HashMap<String, String>> myList, ArrayList<HashMap<String, String>> myListLedger) {

        // myList and myListLedger stay as the full lists the filter searches. The Temp fields
        // start as the same list objects, so until a search runs the adapter shows every row.
        this.myList = myList;
        this.myListLedger = myListLedger;
        this.myListTemp = myList;
        this.myListTempledger = myListLedger;
        this.context = context;
        inflater = LayoutInflater.from(context);
        ic_offline = ContextCompat.getDrawable(context, R.drawable.ic_offline);
        ic_online = ContextCompat.getDrawable(context, R.drawable.ic_online);
    }

    // This is used to filter the ListView on Search Action
    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Both Temp lists are swapped together here, on the UI thread, because getView
                // indexes them together.
                Object[] lists = (Object[]) results.values;
                myListTemp = (ArrayList<HashMap<String, String>>) lists[0]; // has the filtered values
                myListTempledger = (ArrayList<HashMap<String, String>>) lists[1];
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<HashMap<String, String>> filteredArrayNames = new ArrayList<HashMap<String, String>>();

                // Perform the filtering operation

                if (constraint == null || constraint.length() == 0) {
                    // An empty or null search restores the full pair of lists, so clearing the
                    // search box shows every row again.
                    results.values = new Object[]{myList, myListLedger};
                    results.count = myList.size();
                } else {

                    ArrayList<HashMap<String, String>> filteredLedgers = new ArrayList<>();
                    // The loop relies on myListLedger having at least as many entries as myList,
                    // with entry i of each describing the same voucher.
                    for (int i = 0; i < myList.size(); i++) {
                        HashMap<String, String> voucher = myList.get(i);
                        HashMap<String, String> ledger = myListLedger.get(i);
                        // The match is a case-insensitive substring test on the party name plus
                        // five voucher fields. For example, "cash" matches a row whose partyName
                        // is "Cash Sales" even if no voucher field contains it.
                        if (ledger.get("partyName").toString().toLowerCase ().contains(constraint.toString ().toLowerCase ())
                                || voucher.get("status1").toString().toLowerCase ().contains(constraint.toString ().toLowerCase ())
                                || voucher.get("status_Vnum").toString().toLowerCase ().contains(constraint.toString ().toLowerCase ())
                                || voucher.get("dateOfVoucher").toString ().toLowerCase ().contains(constraint.toString ().toLowerCase ())
                                || voucher.get("amount").toString().toLowerCase ().contains(constraint.toString ().toLowerCase ())
                                || voucher.get("narration").toString().toLowerCase ().contains(constraint.toString ().toLowerCase ())) {
                            // Adding the voucher and its ledger entry together keeps the two
                            // filtered lists aligned by index.
                            filteredArrayNames.add(voucher);
                            filteredLedgers.add(ledger);
                        }
                    }
                    results.values = new Object[]{filteredArrayNames, filteredLedgers};
                    results.count = filteredArrayNames.size();


                }

                return results;
            }
        };


    }

    @Override
    public int getCount() {

        // The count follows the filtered list, so it drops when a search narrows the rows.
        return myListTemp.size();
    }

    @Override
    public Object getItem(int position) {
        return myListTemp;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;
        if (convertView == null) {

            // A new row is inflated only when no recycled view is passed in; a recycled view
            // reuses the holder stored in its tag.
            convertView = inflater.inflate(R.layout.layout_lr_list_item, parent, false);

            holder = new MyViewHolder();

            convertView.setTag(holder);

        } else {

            holder = (MyViewHolder) convertView.getTag();
        }

        // The child views are looked up again on every call, including for recycled rows.
        holder.mainTitle = convertView.findViewById(R.id.mainTitle);
        holder.mainDesc = convertView.findViewById(R.id.mainDesc);
        holder.status1 = convertView.findViewById(R.id.status1);
        holder.status_Vnum = convertView.findViewById(R.id.status_Vnum);
        holder.status_DrCr = convertView.findViewById(R.id.status_DrCr);
        holder.statusDate = convertView.findViewById(R.id.statusDate);
        holder.ivIcon = convertView.findViewById(R.id.ivIcon);
        holder.ivAttach = convertView.findViewById(R.id.ivAttach);
        holder.colon1 = convertView.findViewById(R.id.colon1);
        holder.colon2 = convertView.findViewById(R.id.colon2);
        HashMap<String, String> temp = myListTemp.get(position);
        // The ledger map is read at the same position as the voucher map, relying on the pairing
        // kept by the filter.
        HashMap<String, String> tempLedger = myListTempledger.get(position);
        holder.mainTitle.setText(RealBooksHelper.capitalizeFully(tempLedger.get("partyName").toString()));

        holder.mainDesc.setText(temp.get("narration").toString());
        holder.status1.setText(temp.get("status1").toString());
        holder.status_Vnum.setText(temp.get("status_Vnum").toString());
        holder.statusDate.setText(temp.get("dateOfVoucher").toString());

        // An isAcc value of "0" shows the offline icon and any other value shows the online icon;
        // everything else the two branches set is the same.
        if ( temp.get ( "isAcc" ).equals ( "0" ) ) {
            holder.ivIcon.setImageDrawable(ic_offline);
            holder.colon1.setVisibility ( View.VISIBLE );
            holder.colon2.setVisibility ( View.VISIBLE );
            holder.mainDesc.setVisibility ( View.VISIBLE );
            convertView.setClickable(false);
        } else {
            holder.ivIcon.setImageDrawable(ic_online);
            holder.colon1.setVisibility ( View.VISIBLE );
            holder.colon2.setVisibility ( View.VISIBLE );
            holder.mainDesc.setVisibility ( View.VISIBLE );
            convertView.setClickable(false);
        }

        // The attachment icon shows unless is_doc is "0" or the literal text "null".
        if((!temp.get("is_doc").equals("0"))&&(!temp.get("is_doc").equals("null"))){
            holder.ivAttach.setVisibility ( View.VISIBLE );
        }else
            holder.ivAttach.setVisibility ( View.GONE );

        Double dbl_amt = Double.parseDouble(temp.get("amount").toString());
        // Every ".00" in the formatted text is removed. If formatting gives "1250.00" the row
        // shows "1250", while "1250.50" is kept as it is; amtType is then added after a space.
        String strAmt = RealBooksHelper.fractionDigits(context, dbl_amt).replaceAll("\\.00", "");
        holder.status_DrCr.setText(strAmt+" "+temp.get("amtType"));

        return convertView;
    }


    /**
     * Holds the row's child views and is stored in the row's tag, so a recycled row gets the same
     * holder back.
     */
    private class MyViewHolder {
        TextView mainTitle, mainDesc, status1, status_Vnum,  status_DrCr, colon1, colon2, statusDate ;
        ImageView ivAttach, ivIcon;
    }
}
