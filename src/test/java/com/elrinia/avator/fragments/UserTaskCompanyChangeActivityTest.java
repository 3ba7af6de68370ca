/*
 * Follows the company change from the home: tapping the title opens UserTaskCompanyChangeActivity
 * for a result, a pull-to-refresh runs companyRefreshService to fill company_master, the search
 * narrows the list, and the tapped company is handed back. The home then takes that result and
 * writes the chosen company into the login preferences and its title views. The list is polled
 * after each step because the service and the search update it asynchronously.
 */
package com.elrinia.avator.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.HomeTest;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.services.companyRefreshService;
import com.elrinia.avator.sql.RealBooksDbHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The home's company changer, its list, search, pull-to-refresh and the company it hands back. */
public class UserTaskCompanyChangeActivityTest extends AppTestBase {

    @Test
    public void refreshedListIsSearchedAndTheTappedCompanyBecomesTheSession() {
        ActivityController<MainActivity> homeController = HomeTest.homeController();
        MainActivity home = homeController.get();

        home.findViewById(R.id.screenTitle).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The title click starts the changer for a result; request.intent is kept so the result
        // can be delivered back against it.
        assertEquals(UserTaskCompanyChangeActivity.class.getName(), request.intent.getComponent().getClassName());
        UserTaskCompanyChangeActivity change =
                Robolectric.buildActivity(UserTaskCompanyChangeActivity.class, request.intent).setup().get();
        final ListView companies = change.findViewById(R.id.lv_company);
        // The login stored only its own company (vendorCid); cmplist brings the user's other two.
        assertEquals(1, companies.getAdapter().getCount());

        SwipeRefreshLayout swipe = change.findViewById(R.id.swipyrefreshlayout);
        // setRefreshing(true) only shows the indicator and does not call the listener, so the
        // listener is read from the mListener field and called directly.
        swipe.setRefreshing(true);
        // Clearing earlier services makes getNextStartedService return the one the refresh starts.
        shadowOf(change).clearStartedServices();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        Intent refresh = shadowOf(change).getNextStartedService();
        assertEquals(companyRefreshService.class.getName(), refresh.getComponent().getClassName());
        // Robolectric records a started service without running it, so the service is built and
        // its start command called here.
        Robolectric.buildService(companyRefreshService.class, refresh).create().startCommand(0, 1);
        waitFor(() -> companies.getAdapter().getCount() == 3);
        // After the refresh company_master holds three rows and the indicator has stopped.
        assertEquals(3, DatabaseUtils.queryNumEntries(new RealBooksDbHelper(app()).getReadableDatabase(), "company_master"));
        assertEquals(false, swipe.isRefreshing());

        ((EditText) change.findViewById(R.id.search_text)).setText("sharma agro");
        // The search ignores case: "sharma agro" keeps two companies and "VALLEY" matches Green
        // Valley Seeds alone.
        waitFor(() -> companies.getAdapter().getCount() == 2);
        ((EditText) change.findViewById(R.id.search_text)).setText("VALLEY");
        waitFor(() -> companies.getAdapter().getCount() == 1);
        shadowOf(companies).populateItems();
        assertEquals("Green Valley Seeds",
                ((TextView) companies.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        shadowOf(companies).performItemClick(0);
        // Tapping a company returns RESULT_OK with its id in the companyId extra, as a string.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        Intent picked = shadowOf(change).getResultIntent();
        assertEquals("4482", picked.getStringExtra("companyId"));

        HomeTest.deliver(homeController, request.intent, Activity.RESULT_OK, picked);
        // After delivery the preferences hold the new company's id, name, segment, period and
        // domain, and the home's title views show its name.
        assertEquals("4482", loginCredentials().getString("storedCompanyId", ""));
        assertEquals("Green Valley Seeds", loginCredentials().getString("storedCompanyName", ""));
        assertEquals("13", loginCredentials().getString("storedSegId", ""));
        assertEquals("23", loginCredentials().getString("storedVperiodId", ""));
        assertEquals("greenvalley", loginCredentials().getString("domain", ""));
        assertEquals("Green Valley Seeds", ((TextView) home.findViewById(R.id.desc)).getText().toString());
        assertEquals("Green Valley Seeds", ((TextView) home.findViewById(R.id.screenTitle)).getText().toString());
        assertEquals("Home", ((TextView) home.findViewById(R.id.dashBoard_Text)).getText().toString());
    }
}
