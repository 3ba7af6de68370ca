/*
 * Robolectric tests of MainActivity once a company is picked: the dashboard header texts, the form
 * the dashboard WebView posts, the JavaScript bridge's logout, and where each drawer item leads.
 * PostRecordingWebView is enabled only for the test whose @Config names it, and it captures the
 * POST that Robolectric would otherwise discard. The static helpers homeController, openFirstMonth
 * and deliver are shared with SettingsTest. They keep an ActivityController so a result can be
 * handed back through the pause–receive–resume lifecycle. Helpers that read the shown fragment or
 * act after a click idle the main looper first, so queued fragment transactions and posted work
 * run before any assertion.
 */
package com.elrinia.avator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrinia.avator.fragments.BillWiseReport.BillWiseRptDlrFragment1;
import com.elrinia.avator.fragments.CustOrderStatusRpt.CustOrderStatusRptList;
import com.elrinia.avator.fragments.DynamicDashboardFragment;
import com.elrinia.avator.fragments.LedgerConfirmation.LedgerConfEntry;
import com.elrinia.avator.fragments.ledger.LedgerReportActivity;
import com.elrinia.avator.fragments.ledger.LedgerReportIntermidiateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The home after the login: dashboard, drawer header and drawer items, LedgerReportActivity's results. */
public class HomeTest extends AppTestBase {
    /** Records WebView.postUrl, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Stays null until the page calls postUrl; a later call overwrites the earlier values.
         */
        String postedUrl;
        /**
         * The raw request body; tests decode it with new String(...), which uses the default
         * charset.
         */
        byte[] postedData;

        /**
         * Replaces WebView.postUrl for every WebView while this shadow is active, so the request
         * is only recorded and never sent.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the view
     * is absent from the activity.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Idling first lets pending fragment transactions commit; without it findFragmentById could
     * still return the previous fragment.
     */
    static Fragment shown(MainActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Compares only the target class name and the request code, so the intent's extras and flags
     * play no part.
     */
    static void assertRequest(ShadowActivity.IntentForResult started, Class<?> screen, int requestCode) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /**
     * Idling after the click runs what the click handler posted, such as fragment commits and
     * started dialogs, before the caller asserts.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the ledger summary from the drawer and taps its first month row: the LedgerReportActivity intent. */
    public static ShadowActivity.IntentForResult openFirstMonth(MainActivity home) {
        // The drawer's ledger item shows the month list in the home's own layout.
        click(home, R.id.dlrLedger_rpt);
        final ListView months = home.findViewById(R.id.lvLedgerRpt);
        // The list fills asynchronously, so polling continues until an adapter exists with more
        // than two rows; position 1 is then certain to exist.
        waitFor(() -> months.getAdapter() != null && months.getAdapter().getCount() > 2);
        // Robolectric lays out no list children until populateItems runs, and performItemClick
        // needs those children.
        shadowOf(months).populateItems();
        shadowOf(months).performItemClick(1);
        // Taking the record removes it from the shadow's queue, so a later call sees only
        // activities started after this one.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    public static ActivityController<MainActivity> homeController() {
        // setup() drives the activity through create, start and resume, so the drawer and the
        // first fragment exist before the caller clicks anything.
        return Robolectric.buildActivity(MainActivity.class, logInAndPickCompany()).setup();
    }

    /** Hands a result to the home as a finishing child does: the home pauses, gets it, resumes. */
    public static void deliver(ActivityController<MainActivity> home, Intent request, int resultCode, Intent data) {
        // Pausing before receiveResult follows the order Android uses when a child finishes; the
        // home gets its result while paused.
        home.pause();
        shadowOf(home.get()).receiveResult(request, resultCode, data);
        // The resume runs after the result arrives, so any work the home defers to onResume also
        // runs.
        home.resume();
        // The idle commits the fragment switch the result triggered; shown(...) then sees the new
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(shadows = PostRecordingWebView.class)
    public void dashboardPostsSessionFormAndItsJsBridgeLogsOut() {
        MainActivity home = openHome();
        String company = "Sharma Agro Industries Pvt Ltd";
        assertEquals(company, text(home, R.id.screenTitle));
        // The expected text uses today's date and the default locale, formatted the same way as
        // the screen formats it.
        assertEquals("Dashboard | " + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()),
                text(home, R.id.right_title));
        assertEquals("Dashboard", text(home, R.id.dashBoard_Text));
        assertEquals(MOBILE, text(home, R.id.userName));
        assertEquals(company, text(home, R.id.desc));
        assertEquals("01-04-2025 - 31-03-2026", text(home, R.id.date_time_global));
        // The native home container stays GONE while the dashboard WebView is shown.
        assertEquals(View.GONE, home.findViewById(R.id.homeView_container).getVisibility());

        // Shadow.extract returns the recording shadow only because @Config on this test lists
        // PostRecordingWebView.
        PostRecordingWebView shadow = Shadow.extract(home.findViewById(R.id.webview_dynamic));
        // The expected body uses whatever device id the app stored under FirstTimeCredentials,
        // falling back to an empty string.
        String deviceId = app().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE)
                .getString("storedDeviceId", "");
        assertEquals("https://dashboard.example/AMS-war/Dashboard/jsp/Std_Mobile_DashBoard.jsp", shadow.postedUrl);
        // The body is form-encoded with a fixed key order; the API key comes from the login
        // credentials and the period bounds come from the company session.
        assertEquals("apikey=" + loginCredentials().getString("storedKeyCode", "") + "&cid=4478&segid=11"
                + "&vp_fromdt=01-04-2025&vp_todt=31-03-2026&deviceId=" + deviceId + "&deviceOs=Android",
                new String(shadow.postedData));

        ((DynamicDashboardFragment.WebAppInterface) shadow.getJavascriptInterface("Android")).performAuthentication();
        // The bridge's logout removes storedKeyCode but keeps storedLastEmailId, which still holds
        // the mobile number.
        assertFalse(loginCredentials().contains("storedKeyCode"));
        assertEquals(MOBILE, loginCredentials().getString("storedLastEmailId", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLedgerReportResultsAreActedOn() {
        // The controller is kept so deliver(...) can drive the home's lifecycle when results come
        // back.
        ActivityController<MainActivity> controller = homeController();
        MainActivity home = controller.get();

        // Fragment items replace the container's content in place, whereas ledgerConf,
        // notification and settings start separate activities.
        click(home, R.id.dlr_billWise_lay);
        assertTrue(shown(home) instanceof BillWiseRptDlrFragment1);
        click(home, R.id.item_dashboard);
        assertTrue(shown(home) instanceof DynamicDashboardFragment);
        click(home, R.id.ledgerConf);
        assertEquals(LedgerConfEntry.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.item_notification);
        // Notifications and settings start for a result, with request codes 17 and 18; ledger
        // confirmation uses a plain start.
        assertRequest(shadowOf(home).getNextStartedActivityForResult(), NotificationActivity.class, 17);
        click(home, R.id.item_settings);
        assertRequest(shadowOf(home).getNextStartedActivityForResult(), SettingsActivity.class, 18);

        ShadowActivity.IntentForResult report = openFirstMonth(home);
        // The arguments come from the fragment shown after the month tap, and the
        // LedgerReportActivity intent carries request code 1.
        Bundle args = shown(home).getArguments();
        assertTrue(shown(home) instanceof LedgerReportIntermidiateFragment);
        assertEquals("4478", args.getString("companyId"));
        assertEquals("101", args.getString("ledgerId"));
        assertEquals("DEALER : Sharma Traders", args.getString("screenTitle"));
        assertRequest(report, LedgerReportActivity.class, 1);

        // LedgerReportActivity's drawer: each item finishes it with the result the home acts on.
        int[] items = {R.id.cust_ordr_rpt, R.id.item_dashboard, R.id.dlrLedger_rpt, R.id.dlr_billWise_lay};
        // items, codes and screens are parallel arrays: index i pairs a drawer item in
        // LedgerReportActivity with the result code it finishes with and the fragment the home
        // then shows. For example, index 2 pairs dlrLedger_rpt with 0x1B and
        // LedgerReportIntermidiateFragment.
        int[] codes = {0x1A, 0x01, 0x1B, 0x1C};
        Class<?>[] screens = {CustOrderStatusRptList.class, DynamicDashboardFragment.class,
                LedgerReportIntermidiateFragment.class, BillWiseRptDlrFragment1.class};
        for (int i = 0; i < items.length; i++) {
            // A fresh LedgerReportActivity is built on each pass, because each click finishes the
            // previous one.
            LedgerReportActivity ledgerReport =
                    Robolectric.buildActivity(LedgerReportActivity.class, report.intent).setup().get();
            click(ledgerReport, items[i]);
            // The result code is checked on the child before it is delivered, so both sides of the
            // handoff are covered.
            assertEquals(codes[i], shadowOf(ledgerReport).getResultCode());
            // The data intent is null, so the home acts on the result code alone.
            deliver(controller, report.intent, codes[i], null);
            // getClass() with assertEquals needs the exact class; a subclass of the expected
            // fragment would fail.
            assertEquals(screens[i], shown(home).getClass());
        }

        // Its ledger confirmation item starts the confirmation screen itself and stays open.
        LedgerReportActivity ledgerReport = Robolectric.buildActivity(LedgerReportActivity.class, report.intent).setup().get();
        click(ledgerReport, R.id.ledgerConf);
        assertEquals(LedgerConfEntry.class.getName(),
                shadowOf(ledgerReport).getNextStartedActivity().getComponent().getClassName());
        // Unlike the four items above, this item sets no result and the activity stays open.
        assertFalse(ledgerReport.isFinishing());
    }
}
