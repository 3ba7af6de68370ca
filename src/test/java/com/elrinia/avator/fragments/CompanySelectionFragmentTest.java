/*
 * Checks what tapping the first company in the list after login writes to the login credentials:
 * ids, name, domain, flags, cost-category names, segment and period ids. The period bounds are
 * stored as epoch milliseconds, and extra parameters as a JSON string. The tap also starts
 * MainActivity and finishes the login screen.
 */
package com.elrinia.avator.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;

public class CompanySelectionFragmentTest extends AppTestBase {

    private static String epochMs(int y, int m, int d) {
        // Midnight at the start of the given day in the system time zone, in epoch milliseconds,
        // the form in which the session stores its period bounds.
        return String.valueOf(LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    @Test
    public void pickingCompanyWritesSessionAndOpensHome() throws Exception {
        LoginActivity login = logIn();
        ListView companies = login.findViewById(R.id.company_list);
        // List children must be laid out before performItemClick can tap position 0.
        shadowOf(companies).populateItems();
        shadowOf(companies).performItemClick(0);

        SharedPreferences lc = loginCredentials();
        assertEquals("4478", lc.getString("storedCompanyId", ""));
        assertEquals("Sharma Agro Industries Pvt Ltd", lc.getString("storedCompanyName", ""));
        assertEquals("sharmaagro", lc.getString("domain", ""));
        // The flags and ids are stored as strings, so "1" and "11" are compared as text.
        assertEquals("1", lc.getString("isVendor", ""));
        assertEquals("Department,Branch", lc.getString("storedCostCatNames", ""));
        assertEquals("11", lc.getString("storedSegId", ""));
        assertEquals("21", lc.getString("storedVperiodId", ""));
        assertEquals(epochMs(2025, 4, 1), lc.getString("storedMinDate", ""));
        assertEquals(epochMs(2026, 3, 31), lc.getString("storedMaxDate", ""));
        // The extra parameters are stored as a JSON string; with the "{}" default, a missing entry
        // fails in getString with a JSONException.
        JSONObject extra = new JSONObject(lc.getString("storedExtraParams", "{}"));
        assertEquals("101", extra.getString("lid"));
        assertEquals("DEALER : Sharma Traders", extra.getString("ledgerName"));
        assertEquals("y", extra.getString("isDashBoardEnable"));

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The login activity finishes once it has started the home.
        assertTrue(login.isFinishing());
    }
}
