/*
 * Runs the signed-in home. Drawer clicks either swap a report into the container or start another
 * screen. Results from those screens become one pending string in onActivityResult and are carried
 * out in onPostResume. setDrawerHeader, showLedgerReport and logout read session values from the
 * loginCredentials preferences. onActivityResult only records a choice; the fragment transactions
 * it leads to run later, once the activity is resumed.
 */
package com.elrinia.avator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elrinia.avator.CrashReport.TopExceptionHandler;
import com.elrinia.avator.fragments.BillWiseReport.BillWiseRptDlrFragment1;
import com.elrinia.avator.fragments.CompanySelectionFragment;
import com.elrinia.avator.fragments.CustOrderStatusRpt.CustOrderStatusRptList;
import com.elrinia.avator.fragments.DynamicDashboardFragment;
import com.elrinia.avator.fragments.LedgerConfirmation.LedgerConfEntry;
import com.elrinia.avator.fragments.UserTaskCompanyChangeActivity;
import com.elrinia.avator.fragments.ledger.LedgerReportIntermidiateFragment;
import com.elrinia.avator.helper.RealBooksHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The home: the navigation drawer around R.id.container, which shows DynamicDashboardFragment and
 * the reports the drawer opens. LedgerReportActivity (started by the ledger summary with request
 * code 1) hands a drawer choice back as its result code, acted on here.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Log tag; getClass gives the simple name of the runtime class.
     */
    String LOG_DBG = getClass().getSimpleName();

    DrawerLayout mDrawerLayout;
    /**
     * Holds one pending choice from onActivityResult until onPostResume. A second result that
     * arrives before resumption overwrites the first.
     */
    private String mReturningWithResult = null;

    // Intent request codes
    static final int REQUEST_LEDGER_REPORT = 1;
    static final int REQUEST_APP_UPDATE = 12;
    static final int REQUEST_NOTIFICATIONS = 17;
    static final int REQUEST_SETTINGS = 18;
    static final int REQUEST_COMPANY_CHANGE = 19;

    // Result codes of LedgerReportActivity
    static final int RESULT_LOGOUT = -1;
    /**
     * RESULT_LOGOUT is -1, the same value as Activity.RESULT_OK, and RESULT_HOME is 1. A cancelled
     * return (0) matches no case below, so nothing follows it.
     */
    static final int RESULT_HOME = 0x01;
    /**
     * 0x1A, 0x1B and 0x1C are 26, 27 and 28; they must match the result codes that
     * LedgerReportActivity sets.
     */
    static final int RESULT_DLRCUSTORDR = 0x1A;
    static final int RESULT_DLRLEDGERRPT = 0x1B;
    static final int RESULT_DLRBILLWISE = 0x1C;

    @Override
    public void onBackPressed() {
        // With the drawer open, Back only closes it; the activity is left on the next press.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, so a crash during setup is also saved. After saving,
        // the handler passes the exception to the default handler it replaced.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        setContentView(R.layout.activity_main);

        mDrawerLayout = findViewById(R.id.drawerLayout);
        // The layout must be inflated by now, because the header views are looked up by id.
        setDrawerHeader();

        // Each drawer entry closes the drawer first and then opens its screen.
        findViewById(R.id.item_dashboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(Gravity.START);
                showDashboard();
            }
        });

        findViewById(R.id.item_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(Gravity.START);
                // onActivityResult handles no case for REQUEST_NOTIFICATIONS, so a return from
                // this screen changes nothing.
                startActivityForResult(new Intent(MainActivity.this, NotificationActivity.class), REQUEST_NOTIFICATIONS);
            }
        });

        findViewById(R.id.item_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(Gravity.START);
                startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), REQUEST_SETTINGS);
            }
        });

        findViewById(R.id.dlrLedger_rpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(Gravity.START);
                showLedgerReport();
            }
        });

        findViewById(R.id.dlr_billWise_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(Gravity.START);
                showFragment(new BillWiseRptDlrFragment1());
            }
        });

        findViewById(R.id.cust_ordr_rpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(Gravity.START);
                showFragment(new CustOrderStatusRptList());
            }
        });

        findViewById(R.id.ledgerConf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.closeDrawer(Gravity.START);
                // Started without a result, so returning from this screen changes nothing here.
                startActivity(new Intent(MainActivity.this, LedgerConfEntry.class));
            }
        });

        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            // Tagged with its class name, the same tag that showDashboard uses.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DynamicDashboardFragment(), DynamicDashboardFragment.class.getName())
                    .commit();
        }
    }

    // Drawer header: the login, the company and its voucher period (epoch milliseconds as text).
    void setDrawerHeader() {
        SharedPreferences sharedPreferences = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.userName)).setText(sharedPreferences.getString("storedEmailId", ""));
        ((TextView) findViewById(R.id.desc)).setText(sharedPreferences.getString("storedCompanyName", ""));
        String DTstring = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            // The times are stored as text in milliseconds, formatted in the device's default time
            // zone. A missing key falls back to "0". Text that does not parse throws
            // NumberFormatException, which is caught, and the header date is then left empty.
            Date minDate = new Date(Long.parseLong(sharedPreferences.getString("storedMinDate", "0")));
            Date maxDate = new Date(Long.parseLong(sharedPreferences.getString("storedMaxDate", "0")));
            DTstring = df.format(minDate) + " - " + df.format(maxDate);
        } catch (Exception e) {
            Log.e(LOG_DBG, e.toString());
        }
        ((TextView) findViewById(R.id.date_time_global)).setText(DTstring);
    }

    /**
     * Shows a report in the container. The ledger summary's totals footer and the unreachable-server
     * notice live in the activity, so they are cleared for the next screen.
     */
    void showFragment(Fragment fragment) {
        ((FrameLayout) findViewById(R.id.totalContainer)).removeAllViews();
        findViewById(R.id.serverUnreachable).setVisibility(View.GONE);
        RealBooksHelper.replaceFragment(this, fragment);
    }

    // Back to a new dashboard at the root, reading the session keys again.
    void showDashboard() {
        ((FrameLayout) findViewById(R.id.totalContainer)).removeAllViews();
        findViewById(R.id.serverUnreachable).setVisibility(View.GONE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry before the
        // replace, so Back from the new dashboard leaves the activity instead of returning to a
        // report.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.container, new DynamicDashboardFragment(), DynamicDashboardFragment.class.getName())
                .commit();
    }

    // The ledger summary of the company's own ledger (storedExtraParams lid and ledgerName).
    void showLedgerReport() {
        SharedPreferences sharedPreferences = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        Bundle args = new Bundle();
        args.putString("companyId", sharedPreferences.getString("storedCompanyId", ""));
        args.putString("vPeriodId", sharedPreferences.getString("storedVperiodId", ""));
        try {
            // The missing-key fallback "{}" makes getString("lid") throw. When a key is absent,
            // that argument and any set after it stay unset, and the fragment opens with companyId
            // and vPeriodId only.
            JSONObject extraParams = new JSONObject(sharedPreferences.getString("storedExtraParams", "{}"));
            args.putString("ledgerId", extraParams.getString("lid"));
            args.putString("screenTitle", extraParams.getString("ledgerName"));
        } catch (Exception e) {
            Log.e(LOG_DBG, e.toString());
        }
        LedgerReportIntermidiateFragment fragment = new LedgerReportIntermidiateFragment();
        fragment.setArguments(args);
        showFragment(fragment);
    }

    /**
     * Clears loginCredentials, ends the session and opens the login. The values are read before
     * the clear, because clearSession needs them.
     */
    void logout() {
        SharedPreferences settings = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        String storedEmailId = settings.getString("storedEmailId", "");
        String storedKeyCode = settings.getString("storedKeyCode", "");
        String storedCompanyId = settings.getString("storedCompanyId", "");
        String storedSegId = settings.getString("storedSegId", "");
        // commit writes synchronously and returns false if the write fails; then nothing below
        // runs and the user stays on the home.
        if (settings.edit().clear().commit()) {
            ((Controller) getApplication()).clearSession(storedEmailId, storedKeyCode, storedCompanyId, storedSegId);
            Intent loginIntent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back from
            // the login cannot return here.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        }
    }

    /**
     * android:onClick of date_company_changer (the dashboard's titles click it): picks another
     * company. UserTaskCompanyChangeActivity reads pageNo from the extras, so they must be there.
     */
    public void changeDateCompany(View view) {
        Intent intent = new Intent(this, UserTaskCompanyChangeActivity.class);
        intent.putExtra("pageNo", 0);
        // The picked company comes back in onActivityResult under REQUEST_COMPANY_CHANGE.
        startActivityForResult(intent, REQUEST_COMPANY_CHANGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing here touches fragments. onActivityResult runs before onResume, and a fragment
        // commit made while the state is still saved can throw IllegalStateException, so the work
        // waits for onPostResume.
        switch (requestCode) {
            case REQUEST_LEDGER_REPORT:
                switch (resultCode) {
                    case RESULT_LOGOUT:
                        mReturningWithResult = "LOGOUT";
                        break;
                    case RESULT_HOME:
                        mReturningWithResult = "HOME";
                        break;
                    case RESULT_DLRCUSTORDR:
                        mReturningWithResult = "DLRCUSTRPT";
                        break;
                    case RESULT_DLRLEDGERRPT:
                        mReturningWithResult = "DLRLDGRRPT";
                        break;
                    case RESULT_DLRBILLWISE:
                        mReturningWithResult = "DLRBILLWISE";
                        break;
                }
                break;
            case REQUEST_SETTINGS:
                // Settings leads to a logout only when it returns RESULT_OK; any other result code
                // is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    mReturningWithResult = "LOGOUT";
                }
                break;
            case REQUEST_COMPANY_CHANGE:
                // data is null when the screen finishes without an intent, so both conditions must
                // hold.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // An extra missing from data comes back from getStringExtra as null and is
                        // passed on unchanged.
                        CompanySelectionFragment.storeCompanySession(this,
                                data.getStringExtra("companyId"),
                                data.getStringExtra("companyName"),
                                data.getStringExtra("extraParams"),
                                data.getStringExtra("costCatNames"),
                                data.getStringExtra("domain"),
                                data.getStringExtra("isVendor"));
                        mReturningWithResult = "COMPANY";
                    } catch (Exception e) {
                        Log.e(LOG_DBG, e.toString());
                    }
                }
                break;
            case REQUEST_APP_UPDATE:
                // The update flow is started by the dashboard fragment on this activity.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /*
     * A stored choice is acted on once the activity is resumed, as in LedgerReportActivity.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mReturningWithResult != null) {
            String result = mReturningWithResult;
            // Cleared first so that a stored result is acted on only once.
            mReturningWithResult = null;
            // The strings must match the ones set in onActivityResult; a value with no case does
            // nothing.
            switch (result) {
                case "HOME":
                    showDashboard();
                    break;
                case "DLRCUSTRPT":
                    showFragment(new CustOrderStatusRptList());
                    break;
                case "DLRLDGRRPT":
                    showLedgerReport();
                    break;
                case "DLRBILLWISE":
                    showFragment(new BillWiseRptDlrFragment1());
                    break;
                case "LOGOUT":
                    logout();
                    break;
                case "COMPANY":
                    // The header is refreshed before the new dashboard opens, so both show the
                    // newly stored company.
                    setDrawerHeader();
                    showDashboard();
                    break;
            }
        }
    }
}
