/*
 * Lets the user set an as-on date, a buyer or supplier category and three ageing day limits for a
 * bill-wise report, then hands them back to the caller as a result intent. Fields start from the
 * launching intent's extras. The ledger id and name come from the stored extra params JSON in the
 * "loginCredentials" preferences, and the stored min and max dates bound the date picker. Pressing
 * the OK menu item checks that the limits ascend and derives a from-date from the chosen date. It
 * then sets RESULT_OK and finishes with a slide-down animation.
 */
package com.elrinia.avator.fragments.BillWiseReport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elrinia.avator.CrashReport.TopExceptionHandler;
import com.elrinia.avator.Pojo.Person;
import com.elrinia.avator.R;
import com.elrinia.avator.helper.RealBooksHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

public class BillWiseFilterActivityDlr extends AppCompatActivity {
    final String LOG_DBG = this.getClass().getSimpleName();
    TextView tvToDt;
    String lName,lid,companyId;
    RadioButton buyer_rdo, sup_rdo;
    TextView ageingParam1,ageingParam2,ageingParam3;
    boolean isBuyer;
    @Override
    @SuppressLint("LongLogTag")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the process-wide default handler, so uncaught exceptions on any thread go to
        // TopExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        setContentView(R.layout.bill_filter_viewlay);
        Toolbar toolbar = findViewById(R.id.my_actionbar_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        SharedPreferences prefs = getSharedPreferences("loginCredentials", MODE_PRIVATE);
        // Both stored values must be numeric strings of epoch milliseconds; a missing key gives 0.
        final long fromDt = Long.parseLong(prefs.getString("storedMinDate", "0"));
        final long toDt = Long.parseLong(prefs.getString("storedMaxDate", "0"));
        companyId = prefs.getString("storedCompanyId", "0");

        // If the JSON lacks lid or ledgerName, the exception is only logged and the field stays
        // null, so the title and the result's partyNames carry null.
        try {
            JSONObject extraParams = new JSONObject(prefs.getString("storedExtraParams", "{}"));
            lid = extraParams.getString("lid");
            lName = extraParams.getString("ledgerName");
        } catch (Exception ex) {
            Log.e("Sale Error StoredExtraParams:  ", ex.toString());
        }

        tvToDt = findViewById(R.id.toDt);
        buyer_rdo = findViewById(R.id.buyer_rdo);
        sup_rdo = findViewById(R.id.supplier_rdo);
        ageingParam1 = findViewById(R.id.ageingParam1);
        ageingParam2 = findViewById(R.id.ageingParam2);
        ageingParam3 = findViewById(R.id.ageingParam3);

        ((TextView) findViewById(R.id.titleSearchParty)).setText(lName);

        // The toDate extra is expected in dd-MM-yyyy, the same pattern the picker parses and
        // writes back.
        tvToDt.setText(getIntent().getStringExtra("toDate"));
        // Defaults are 30, 60 and 90 days. Locale.ENGLISH keeps the digits ASCII so
        // Integer.parseInt in onOptionsItemSelected can read them back.
        ageingParam1.setText(String.format(Locale.ENGLISH, "%d",getIntent().getIntExtra("ageingParam1", 30)));
        ageingParam2.setText(String.format(Locale.ENGLISH, "%d",getIntent().getIntExtra("ageingParam2", 60)));
        ageingParam3.setText(String.format(Locale.ENGLISH, "%d",getIntent().getIntExtra("ageingParam3", 90)));

        findViewById(R.id.asOnDt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date now shown. If that text does not parse, it opens on
                // today.
                Calendar myCalendar = new GregorianCalendar();
                try {
                    SimpleDateFormat pickDf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    myCalendar.setTime(pickDf.parse(tvToDt.getText().toString()));
                } catch (Exception ex) {
                    myCalendar.setTime(new Date());
                }

                // The listener is null because the chosen date is read from the DatePicker in the
                // positive button handler instead.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(BillWiseFilterActivityDlr.this,null,
                        myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));

                // Limits selection to the stored range in epoch milliseconds.
                datePickerDialog.getDatePicker().setMinDate(fromDt);
                datePickerDialog.getDatePicker().setMaxDate(toDt);

                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based, hence the +1. Day and month are
                        // zero-padded, so day 5 with month index 2 becomes "05-03-" followed by
                        // the year.
                        int month = (datePickerDialog.getDatePicker().getMonth() + 1);
                        int day = datePickerDialog.getDatePicker().getDayOfMonth();
                        int year = datePickerDialog.getDatePicker().getYear();
                        String monthStr = month < 10 ? "0" + month : Integer.toString(month);
                        String dayStr = day < 10 ? "0" + day : Integer.toString(day);
                        tvToDt.setText(dayStr + "-" + monthStr + "-" + year);
                    }
                });
                // Cancel only dismisses, leaving the shown date unchanged.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                datePickerDialog.show();
            }
        });
        // The radio handlers only set isBuyer, which OK later turns into the "category" extra.
        buyer_rdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Person> partySelectedList = new ArrayList<>();
                isBuyer = true;
                partySelectedList.add(new Person(lName, lid));
            }
        });
        sup_rdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Person> partySelectedList = new ArrayList<>();
                isBuyer = false;
                partySelectedList.add(new Person(lName, lid));
            }
        });
        // Settings of previous filter applied if already there
        isBuyer = getIntent().getStringExtra("category").equalsIgnoreCase("buyer");
        // A category other than "buyer" (case-insensitive) selects supplier. The extra must be
        // present or equalsIgnoreCase is called on null.
        ArrayList<Person> partySelectedList = new ArrayList<>();
        if(isBuyer) {
            isBuyer=true;
            partySelectedList.add(new Person(lName, lid));
            buyer_rdo.setChecked(true);
        }else {
            isBuyer=false;
            partySelectedList.add(new Person(lName, lid));
            sup_rdo.setChecked(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bill_status_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Validation runs first; any rejection returns true so the screen stays open.
        if (id == R.id.buttonOk) {
            try {
                int ageingDays1=0,ageingDays2=0,ageingDays3=0;
                // The limits must be non-decreasing. For 30, 60, 45 the second check fails and
                // only field 2 is cleared, while equal values pass. Empty or non-numeric text
                // throws NumberFormatException and clears all three fields.
                try {
                    ageingDays1 =Integer.parseInt(ageingParam1.getText().toString());
                    ageingDays2 =Integer.parseInt(ageingParam2.getText().toString());
                    ageingDays3 =Integer.parseInt(ageingParam3.getText().toString());
                    if (ageingDays1 > ageingDays2) {
                        ageingParam1.setText("");
                        ageingParam1.requestFocus();
                        Toast.makeText(this, "1st breakup value cannot be greater than 2nd or 3rd",
                                Toast.LENGTH_SHORT).show();
                        return true;
                    } else if (ageingDays2 > ageingDays3) {
                        ageingParam2.setText("");
                        ageingParam2.requestFocus();
                        Toast.makeText(this, "2nd breakup value cannot be greater than 3rd",
                                Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }catch (Exception e) {
                    Toast.makeText(this, "Enter valid input", Toast.LENGTH_SHORT).show();
                    ageingParam1.setText("");
                    ageingParam2.setText("");
                    ageingParam3.setText("");
                    return true;
                }

                SimpleDateFormat pickDf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                String toDate = tvToDt.getText().toString();
                // The from-date is whatever RealBooksHelper.FirstDateOfMonth returns for the
                // parsed to-date, formatted in the same pattern. An unparsable to-date throws
                // ParseException, which is logged below, and the screen stays open.
                String fromDate = pickDf.format(RealBooksHelper.FirstDateOfMonth(pickDf.parse(toDate)));
                Intent intent=new Intent();
                intent.putExtra("fromDate",fromDate);
                intent.putExtra("tillDate",toDate);
                // partyNames carries the ledger id, not the ledger name.
                intent.putExtra("partyNames",lid);
                intent.putExtra("category",isBuyer?"buyer":"supplier");
                intent.putExtra("ageingParam1",ageingDays1);
                intent.putExtra("ageingParam2",ageingDays2);
                intent.putExtra("ageingParam3",ageingDays3);
                setResult(Activity.RESULT_OK,intent);
                finish();
                return true;
            } catch (Exception ex) {
                // After a logged failure, control falls through to the superclass handler.
                Log.e(LOG_DBG, ex.getLocalizedMessage());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit uses the no-op enter and slide-down exit animations.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_down);
    }
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
