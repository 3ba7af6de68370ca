/*
 * Lists one party's bills as expandable rows. The toolbar shows the party and its total due in the
 * passed currency. Each bill row shows its reference, due date and due amount, and a detail group
 * holds the bill, paid and due amounts plus four ageing amounts. The bills are read from
 * Global.getScreen3FormatData, so that list must be filled before this screen starts. The extras
 * supply the title, the total and the three ageing limits, which default to 30, 60 and 90, and a
 * tap on a row's main part toggles its detail group.
 */
package com.elrinia.avator.fragments.BillWiseReport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elrinia.avator.Global;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * One party's bills from the bill-wise report. BillWiseRptDlrFragment1 puts the bills into
 * Global.setScreen3FormatData, each map keyed dt (due date), refNo, billAmt, paidAmt, dueAmt,
 * group_nature, lid, currency and c1..c4 (the ageing buckets), and passes the extras partyName,
 * dueAmt, currency and ageingParam1..3. Each bill is drawn like a summary row, and a tap on it
 * opens or closes its details.
 */
public class ViewBillActivityDlr extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_bill_dlr);
        Toolbar toolbar = findViewById(R.id.my_actionbar_toolbar);
        setSupportActionBar(toolbar);
        String partyName = getIntent().getStringExtra("partyName");
        // If the dueAmt extra is missing, the subtitle shows a due of 0 formatted in lakh style.
        double dueAmt = getIntent().getDoubleExtra("dueAmt", 0);
        String currency = getIntent().getStringExtra("currency");
        // These limits only build the row titles. The c1..c4 amounts arrive already split into
        // buckets, so changing the limits here does not move any amount between buckets.
        int ageingParam1 = getIntent().getIntExtra("ageingParam1", 30);
        int ageingParam2 = getIntent().getIntExtra("ageingParam2", 60);
        int ageingParam3 = getIntent().getIntExtra("ageingParam3", 90);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(partyName);
            getSupportActionBar().setSubtitle("Due: " + RealBooksHelper.generateLakhFormat(BigDecimal.valueOf(dueAmt), true, this) + " " + currency);
        }

        LinearLayout billList = findViewById(R.id.billList);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each amount in a map is cast to Double and unboxed below. A value stored as another
        // number type throws ClassCastException, and a missing key fails when it is unboxed.
        ArrayList<HashMap<String, Object>> bills = Global.getScreen3FormatData();
        for (HashMap<String, Object> bill : bills) {
            // The row is inflated against the list so it gets LinearLayout params, but it is not
            // attached yet; addView at the end of the loop attaches it.
            final View templateView = inflater.inflate(R.layout.layout_billsts_list_item, billList, false);
            ((TextView) templateView.findViewById(R.id.partyName)).setText(bill.get("refNo").toString());
            ((TextView) templateView.findViewById(R.id.partySubName)).setText(bill.get("dt").toString());
            ((TextView) templateView.findViewById(R.id.amountVal)).setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double) bill.get("dueAmt")), true, this));
            // Each row is a single bill.
            ((TextView) templateView.findViewById(R.id.tvBillCount)).setText("1");
            ((TextView) templateView.findViewById(R.id.billAmt)).setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double) bill.get("billAmt")), true, this));
            ((TextView) templateView.findViewById(R.id.paidAmt)).setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double) bill.get("paidAmt")), true, this));
            ((TextView) templateView.findViewById(R.id.dueAmt)).setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double) bill.get("dueAmt")), true, this));

            // The ageing titles are built as in the summary: with 30, 60 and 90 they read "Less
            // than 30", "Between 31 and 60", "Between 61 and 90" and "Greater than 90".
            ((TextView) templateView.findViewById(R.id.titleAgingRow1)).setText(String.format(Locale.ENGLISH, "Less than %d", ageingParam1));
            ((TextView) templateView.findViewById(R.id.titleAgingRow2)).setText("Between " + (ageingParam1 + 1) + " and " + ageingParam2);
            ((TextView) templateView.findViewById(R.id.titleAgingRow3)).setText("Between " + (ageingParam2 + 1) + " and " + ageingParam3);
            ((TextView) templateView.findViewById(R.id.titleAgingRow4)).setText(String.format(Locale.ENGLISH, "Greater than %d", ageingParam3));
            ((TextView) templateView.findViewById(R.id.valAgingRow1)).setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double) bill.get("c1")), true, this));
            ((TextView) templateView.findViewById(R.id.valAgingRow2)).setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double) bill.get("c2")), true, this));
            ((TextView) templateView.findViewById(R.id.valAgingRow3)).setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double) bill.get("c3")), true, this));
            ((TextView) templateView.findViewById(R.id.valAgingRow4)).setText(RealBooksHelper.generateLakhFormat(BigDecimal.valueOf((Double) bill.get("c4")), true, this));

            // The listener captures this row's templateView, so a tap toggles only that row's own
            // detail group.
            templateView.findViewById(R.id.main_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View detailGroup = templateView.findViewById(R.id.detail_group);
                    // The current visibility decides the direction: a visible group collapses, and
                    // any other state expands it.
                    if (detailGroup.getVisibility() == View.VISIBLE) {
                        RealBooksHelper.collapse(detailGroup);
                    } else {
                        RealBooksHelper.expand(detailGroup);
                    }
                }
            });
            // Rows are added in the list's order, so the order set by the fragment that filled
            // Global is the order shown.
            billList.addView(templateView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen and returns to the bill-wise report below it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
