/*
 * Shows the detail of one ledger entry in up to three independent sections: item purchases,
 * cost-center allocations and bill references. Each section is switched on by a boolean Intent
 * extra and filled from a JSON string extra. onCreate reads the titles, then for each enabled
 * section parses its JSON into POJO lists, mostly through RealBooksHelper. It hands each list to
 * the matching helper adapter, which builds rows inside a LinearLayout, and hides each disabled
 * section with GONE. Closing goes through the finish override, which both the up button and the
 * back key reach, so every exit slides down.
 */
package com.elrinia.avator.fragments.ledger;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elrinia.avator.Pojo.BillItemPOJO;
import com.elrinia.avator.Pojo.DualCostCenterItemPOJO;
import com.elrinia.avator.Pojo.PurchaseItemPOJO;
import com.elrinia.avator.Pojo.SingleCostCenterItemPOJO;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CcBillActivity extends AppCompatActivity {
    String LOG_DBG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_bill_detail);
        Toolbar toolbar = findViewById(R.id.my_actionbar_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Both titles come from the launching Intent; the screen title is overwritten below with
        // an " ( Items )" suffix when the purchase section is shown.
        String screenTitle = getIntent().getExtras().getString("screenTitle");
        String amountTitle = getIntent().getExtras().getString("amountTitle");
        ((TextView)findViewById(R.id.screenTitle)).setText(screenTitle);
        ((TextView)findViewById(R.id.right_title)).setText(amountTitle);
        // Each flag defaults to false, so a missing extra hides that section.
        boolean cc_flag = getIntent().getBooleanExtra("ccFlag", false);
        boolean bill_flag = getIntent().getBooleanExtra("billFlag", false);
        boolean purchase_flag = getIntent().getBooleanExtra("purchaseFlag", false);

        if (purchase_flag) {
            findViewById(R.id.purchase_container).setVisibility(View.VISIBLE);
            String purchase = getIntent().getExtras().getString("purchase");
            String title = screenTitle + " ( Items )";
            ((TextView)findViewById(R.id.screenTitle)).setText(title);
            ArrayList<PurchaseItemPOJO> purchaseItems = new ArrayList<>();
            try {
                // Each element is one purchase line; a parse error in any line ends the loop, but
                // lines already added are still passed to the adapter.
                JSONArray jsonArray = new JSONArray(purchase);
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                    double tqty = jsonObject.getDouble("tqty");
                    double amt = jsonObject.getDouble("amt");
                    String name = jsonObject.getJSONObject("itemId").getString("itemName");
                    int status = jsonObject.getInt("status");
                    // Discount comes from the first invQdetail entry and stays "0" when that array
                    // is missing or empty; the inner catch keeps one absent field from dropping
                    // the whole line.
                    String disc = "0";
                    try {
                        disc = jsonObject.getJSONArray("invQdetail")
                                .getJSONObject(0).getString("disc");
                    } catch (Exception e) {
                    }
                    // Unit symbol is optional; an item with no unitId shows an empty unit.
                    String uom = "";
                    try {
                        uom = jsonObject.getJSONObject("itemId").
                                getJSONObject("unitId").getString("symbol");
                    } catch (Exception e) {
                    }
                    String rate;
                    // Rate is amount per unit, e.g. amt 250 with tqty 4 gives 62.5 before
                    // fractionDigitsV formats it; a zero quantity would divide to Infinity or NaN,
                    // so the raw amount is shown instead.
                    if (tqty == 0) {
                        rate = "" + amt;
                    } else {
                        rate = RealBooksHelper.fractionDigitsV(getApplicationContext(),
                                amt / tqty);
                    }
                    // Lines whose status is 0 are left out of the list.
                    if(status != 0) {
                        purchaseItems.add(new PurchaseItemPOJO(name, uom, "" + tqty,
                                rate, disc, amt));
                    }
                }
            } catch (Exception e) {
            }
            RealBooksHelper.purchaseListAdapter(this,
                    (LinearLayout) findViewById(R.id.purchase_container), purchaseItems, true);
        } else {
            findViewById(R.id.purchase_container).setVisibility(View.GONE);
        }

        if (cc_flag) {
            findViewById(R.id.cc_container).setVisibility(View.VISIBLE);
            String cc = getIntent().getExtras().getString("cc");
            String cc_date = "";
            try {
                // The date shown is the ccDtStr of the first allocation only; an empty or
                // unparsable array leaves it blank.
                JSONArray ccJsonArray = new JSONArray(cc);
                JSONObject ccJsonObject = ccJsonArray.getJSONObject(0);
                cc_date = ccJsonObject.getString("ccDtStr");
            }catch (Exception e){}
            ((TextView)findViewById(R.id.cc_date)).setText(cc_date);
            boolean dualCc = false;
            // CostCatNames is a comma-separated header list that picks the layout: "Dept,Branch"
            // splits into two names and gives the dual-column adapter with those titles; an empty
            // string splits to one empty element, so it falls to the default titles with the
            // single adapter; one name without a comma also uses the single adapter but leaves
            // both titles empty.
            String ccHeaderNames = getIntent().getExtras().getString("CostCatNames");
            String cc_title1 = "";
            String cc_title2 = "";
            String[] ccHeaderArray = ccHeaderNames.split(",");
            if (ccHeaderArray.length >= 2) {
                dualCc = true;
                cc_title1 = ccHeaderArray[0];
                cc_title2 = ccHeaderArray[1];
            }else if (ccHeaderNames.equals("")){
                cc_title1 = "Cost Category";
                cc_title2 = "Cost Center";
                dualCc = false;
            }
            // Both paths parse the same cc JSON but into different POJO shapes, and both render
            // into lvCostcenterList inside cc_container.
            if (dualCc) {
                ArrayList<DualCostCenterItemPOJO> DualCostCenterItemArray =
                        RealBooksHelper.getArrayDualCostCenterItemPojo(cc, this);
                RealBooksHelper.DualccAdapter(this, (LinearLayout)
                                findViewById(R.id.cc_container).findViewById(R.id.lvCostcenterList),
                        DualCostCenterItemArray);
            } else {
                ArrayList<SingleCostCenterItemPOJO> SingleCostCenterItemArray =
                        RealBooksHelper.getArraySingleCostCenterItemPojo(cc, this);
                RealBooksHelper.SingleccAdapter(this, (LinearLayout)
                                findViewById(R.id.cc_container).findViewById(R.id.lvCostcenterList),
                        SingleCostCenterItemArray);
            }
            ((TextView)findViewById(R.id.cc_title1)).setText(cc_title1);
            ((TextView)findViewById(R.id.cc_title2)).setText(cc_title2);
            ((TextView)findViewById(R.id.cc_title3)).setText(R.string.Cost);
        } else {
            findViewById(R.id.cc_container).setVisibility(View.GONE);
        }
        if (bill_flag) {
            findViewById(R.id.bill_container).setVisibility(View.VISIBLE);
            // The bill reference JSON is parsed by getArrayBillItemPojo and rendered into
            // lvBillList; column titles come from string resources except the date heading, which
            // is a literal.
            String bill = getIntent().getExtras().getString("vbill");
            ArrayList<BillItemPOJO> BillItemArray =
                    RealBooksHelper.getArrayBillItemPojo(bill, this);
            RealBooksHelper.billAdapter(this, (LinearLayout)
                            findViewById(R.id.bill_container).findViewById(R.id.lvBillList),
                    BillItemArray);
            ((TextView)findViewById(R.id.bill_title1)).setText(getResources().getString(R.string.Ref_no));
            ((TextView)findViewById(R.id.bill_title2)).setText(getResources().getString(R.string.Ref_type));
            ((TextView)findViewById(R.id.bill_title3)).setText(getResources().getString(R.string.Amount));
            ((TextView)findViewById(R.id.bill_titleDate)).setText("Date");
        } else {
            findViewById(R.id.bill_container).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The toolbar up arrow, enabled in onCreate, closes the screen the same way back does.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so every exit, through up or back, uses the same slide-down
        // animation.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
