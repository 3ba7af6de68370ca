/*
 * Hosts the ledger report screens in a navigation drawer and reports the user's drawer choice back
 * to the starting activity through result codes. onCreate fills the drawer header from the
 * "loginCredentials" preferences and sets which report entries show. Each entry is wired either to
 * finish with a result code or to start notifications, settings or ledger confirmation. On first
 * creation it also adds LedgerReportScreen2MainFragment. A choice returned by the notification
 * screen becomes a string in onActivityResult, is kept in mReturningWithResult, and becomes a
 * result code again in onPostResume, where this activity finishes; a RESULT_OK from settings is
 * passed straight up.
 */
package com.elrinia.avator.fragments.ledger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.elrinia.avator.CrashReport.CrashReportSender;
import com.elrinia.avator.CrashReport.TopExceptionHandler;
import com.elrinia.avator.NotificationActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.SettingsActivity;
import com.elrinia.avator.fragments.LedgerConfirmation.LedgerConfEntry;
import com.elrinia.avator.about.AboutAppFragment;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LedgerReportActivity extends AppCompatActivity implements AboutAppFragment.OnAboutAppSelectedListener {
    String LOG_DBG = getClass().getSimpleName();

    /**
     * Used by the back and menu-key handlers; it is only assigned in onCreate.
     */
    DrawerLayout mDrawerLayout;
    /**
     * Holds a pending choice from the notification screen between onActivityResult and
     * onPostResume; null means none.
     */
    private String mReturningWithResult = null;

    // Intent request codes
    static final int REQUEST_NOTIFICATIONS = 17;
    static final int REQUEST_SETTINGS = 18;

    // Result codes from child activities
    static final int RESULT_LOGOUT = -1;
    /**
     * RESULT_HOME is 1, the same value as Activity.RESULT_FIRST_USER.
     */
    static final int RESULT_HOME = 0x01;
    static final int RESULT_DLRSALERQT = 0x17;
    /**
     * The incentive entry sends RESULT_DLRINCRPT + 1, i.e. 0x19, which lies between this and
     * RESULT_DLRCUSTORDR and has no named constant.
     */
    static final int RESULT_DLRINCRPT = 0x18;
    static final int RESULT_DLRCUSTORDR = 0x1A;
    static final int RESULT_DLRLEDGERRPT = 0x1B;
    static final int RESULT_DLRBILLWISE = 0x1C;

    @Override
    public void onFeedbackClick(View view) {}

    @Override
    public void onPrivacyPolicyClick(View view) {}

    @Override
    public void onCrashReportClick(View view) {
        // Called through the about fragment's listener; a new sender is created on each click.
        CrashReportSender mCrashReportSender = new CrashReportSender(this);
        mCrashReportSender.sendReport();
    }

    boolean doubleBackToExitPressedOnce = true;

    /**
     * An open drawer takes the back press first; otherwise fragments above the first are popped
     * one at a time, and only at the first fragment (count 1, from addToBackStack in onCreate)
     * does the exit path run.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 1) {
                if (doubleBackToExitPressedOnce) {
                    finish();
                } else {
                    doubleBackToExitPressedOnce = true;
                    Toast.makeText(this, "Please click BACK again to exit",
                            Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 2000);
                }
            } else {
                // popBackStackImmediate pops synchronously, so the next back press already sees
                // the reduced count.
                getSupportFragmentManager().popBackStackImmediate();
            }
        }
    }

    /*
     * The menu key opens the drawer, or closes it if it is already open
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.openDrawer(Gravity.START);
            } else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
            }
            // Returning true consumes the menu key so it is not handled further.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        setContentView(R.layout.activity_main);

        mDrawerLayout = findViewById(R.id.drawerLayout);

        NavigationView drawerNavigationView = findViewById(R.id.nav_view);
        drawerNavigationView.getHeaderView(0);

        SharedPreferences sharedPreferences = getApplicationContext()
                .getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        TextView userName = findViewById(R.id.userName);
        TextView companyName = findViewById(R.id.desc);
        TextView date_time = findViewById(R.id.date_time_global);
        // The header shows the stored email, or "Error" when none is stored, and the company name
        // or empty text.
        userName.setText(sharedPreferences.getString("storedEmailId", "Error"));
        companyName.setText(sharedPreferences.getString("storedCompanyName", ""));

        sharedPreferences.getString("isVendor", "");
        // The date range is built from two epoch-millisecond strings; a missing value defaults to
        // "0", the epoch, while a non-numeric value throws, is logged, and leaves the range blank.
        String DTstring = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.US);
            Date minDate = new Date(Long.parseLong(sharedPreferences
                    .getString("storedMinDate", "0")));
            Date maxDate = new Date(Long.parseLong(sharedPreferences
                    .getString("storedMaxDate", "0")));
            DTstring = df.format(minDate) + " - " + df.format(maxDate);
        } catch (Exception e) {
            Log.e(LOG_DBG, e.getLocalizedMessage());
        }
        date_time.setText(DTstring);
        try {
            // Sets which report entries this drawer offers: sale request and customer order are
            // hidden; incentive, dealer ledger, bill-wise and ledger confirmation are shown.
            findViewById(R.id.sale_request_rpt).setVisibility(View.GONE);
            findViewById(R.id.incentive_rpt).setVisibility(View.VISIBLE);
            findViewById(R.id.cust_ordr_rpt).setVisibility(View.GONE);
            findViewById(R.id.dlrLedger_rpt).setVisibility(View.VISIBLE);
            findViewById(R.id.dlr_billWise_lay).setVisibility(View.VISIBLE);
            findViewById(R.id.ledgerConf).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

        // Entries like this one open no screen themselves; they finish with a result code for the
        // launching activity, here RESULT_HOME.
        findViewById(R.id.item_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_HOME);
                finish();
            }
        });

        findViewById(R.id.item_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notifications and settings are started for a result, so their outcome comes back
                // through onActivityResult.
                Intent intent = new Intent(LedgerReportActivity.this,
                        NotificationActivity.class);
                startActivityForResult(intent, REQUEST_NOTIFICATIONS);
            }
        });

        findViewById(R.id.item_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LedgerReportActivity.this,
                        SettingsActivity.class);
                startActivityForResult(intent, REQUEST_SETTINGS);
            }
        });

        findViewById(R.id.dlr_billWise_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_DLRBILLWISE);
                finish();
            }
        });

        findViewById(R.id.sale_request_rpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sale request entry sends RESULT_DLRINCRPT, the same code onPostResume uses
                // for a "DLRSALERPT" choice.
                setResult(RESULT_DLRINCRPT);
                finish();
            }
        });

        findViewById(R.id.incentive_rpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_DLRINCRPT + 1);
                finish();
            }
        });

        findViewById(R.id.cust_ordr_rpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_DLRCUSTORDR);
                finish();
            }
        });
        findViewById(R.id.dlrLedger_rpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_DLRLEDGERRPT);
                finish();
            }
        });

        findViewById(R.id.ledgerConf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ledger confirmation is started directly, not for a result, and this activity
                // stays beneath it.
                startActivity(new Intent(LedgerReportActivity.this, LedgerConfEntry.class));
            }
        });

        // Check whether the activity is using the layout version with
        // the container view. If so, we must add the first fragment
        if (findViewById(R.id.container) != null) {
            // After recreation the FragmentManager restores the fragment itself, so adding it
            // again would stack a duplicate; the click listeners above are set before this return,
            // so they still apply.
            if (savedInstanceState != null) {
                return;
            }

            LedgerReportScreen2MainFragment dfragment;

            dfragment = new LedgerReportScreen2MainFragment();

            String backStateName = dfragment.getClass().getName();
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Adding the first fragment to the back stack makes the count 1 on the first screen,
            // the case onBackPressed treats as leaving the activity.
            fragmentManager.beginTransaction()
                    .add(R.id.container, dfragment, backStateName)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void changeDateCompany(View view) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // See which child activity is calling us back.
        switch (requestCode) {
            // A choice made in the notification screen is stored and relayed in onPostResume.
            // Result codes not listed here are ignored.
            case REQUEST_NOTIFICATIONS:
                switch (resultCode) {
                    // RESULT_LOGOUT is -1, the same value as Activity.RESULT_OK, so a notification
                    // screen that simply returns OK is recorded as a logout.
                    case RESULT_LOGOUT:
                        mReturningWithResult = "LOGOUT";
                        break;
                    case RESULT_HOME:
                        mReturningWithResult = "HOME";
                        break;
                    case RESULT_DLRCUSTORDR:
                        mReturningWithResult = "DLRCUSTRPT";
                        break;
                    case RESULT_DLRINCRPT:
                        mReturningWithResult = "DLRINCRPT";
                        break;
                    case RESULT_DLRSALERQT:
                        mReturningWithResult = "DLRSALERPT";
                        break;
                    case RESULT_DLRLEDGERRPT:
                        mReturningWithResult = "DLRLDGRRPT";
                        break;
                }
                break;
            case REQUEST_SETTINGS:
                // Settings returning OK closes this activity and passes RESULT_OK up; any other
                // settings result leaves this screen open.
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
                break;
        }
    }

    /*
     * use this method to check and call the previous activity finish.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The stored string maps to a flag and the flag to a code, e.g. "DLRLDGRRPT" gives flag 4
        // and finishes with RESULT_DLRLEDGERRPT (0x1B), while "DLRSALERPT" gives flag 1 and
        // RESULT_DLRINCRPT; an unknown string keeps flag -1 and does nothing.
        if (mReturningWithResult != null) {
            int flag = -1;
            switch (mReturningWithResult) {
                case "HOME": {
                    flag = 0;
                    break;
                }
                case "DLRSALERPT": {
                    flag = 1;
                    break;
                }
                case "DLRINCRPT": {
                    flag = 2;
                    break;
                }
                case "DLRCUSTRPT": {
                    flag = 3;
                    break;
                }
                case "DLRLDGRRPT": {
                    flag = 4;
                    break;
                }
                case "LOGOUT": {
                    flag = 5;
                    break;
                }
            }
            switch (flag) {
                case 0:
                    setResult(RESULT_HOME);
                    finish();
                    break;
                case 1:
                    setResult(RESULT_DLRINCRPT);
                    finish();
                    break;
                case 2:
                    setResult(RESULT_DLRINCRPT + 1);
                    finish();
                    break;
                case 3:
                    setResult(RESULT_DLRCUSTORDR);
                    finish();
                    break;
                case 4:
                    setResult(RESULT_DLRLEDGERRPT);
                    finish();
                    break;
                case 5:
                    setResult(RESULT_LOGOUT);
                    finish();
                    break;
                default:
                    break;
            }
        }
        // Cleared whether or not a choice was handled, so a later resume cannot finish the
        // activity again for the same choice.
        mReturningWithResult = null;
    }
}
