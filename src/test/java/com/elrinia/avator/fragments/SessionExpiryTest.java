/*
 * Checks the three-day session limit the home enforces when it opens, by moving the stored
 * login_time just past or just inside three days before MainActivity is built. Past the limit the
 * home shows a toast, removes the session keys while keeping the last number, and sends the user
 * to LoginActivity; inside it the home stays open on the stored company.
 */
package com.elrinia.avator.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** DynamicDashboardFragment's three-day session, reached by opening the home after a login. */
public class SessionExpiryTest extends AppTestBase {

    /** Opens the home with login_time moved to three days and minutes ago (negative: fewer). */
    private static MainActivity openHomeLoggedIn3DaysAnd(int minutes) {
        Intent intent = logInAndPickCompany();
        // A minutes value of 1 gives three days and one minute ago; -1 gives two days, 23 hours
        // and 59 minutes ago.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, -3);
        time.add(Calendar.MINUTE, -minutes);
        loginCredentials().edit()
                .putString("login_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time.getTime())).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void sessionOlderThanThreeDaysReturnsToLogin() {
        MainActivity home = openHomeLoggedIn3DaysAnd(1);
        assertEquals("Session Expired.Relogin to continue ", ShadowToast.getTextOfLatestToast());
        assertFalse(loginCredentials().contains("storedKeyCode"));
        assertFalse(loginCredentials().contains("storedCompanyId"));
        // The last number survives under storedLastEmailId while the key code and company are
        // removed.
        assertEquals(MOBILE, loginCredentials().getString("storedLastEmailId", ""));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The home starts LoginActivity and finishes itself, and that login screen opens on
        // LoginFragment.
        assertTrue(home.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
    }

    @Test
    public void sessionJustUnderThreeDaysIsKept() {
        MainActivity home = openHomeLoggedIn3DaysAnd(-1);
        // No toast and no new activity: the session stays and the home shows the stored company
        // 4478.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("4478", loginCredentials().getString("storedCompanyId", ""));
        assertEquals("Sharma Agro Industries Pvt Ltd",
                ((TextView) home.findViewById(R.id.screenTitle)).getText().toString());
    }
}
