/*
 * Checks that when the server rejects the stored key, tapping the ledger summary ends the session:
 * it shows the expiry toast, wipes the login preferences except the last login id, and starts
 * LoginActivity with the task cleared.
 */
package com.elrinia.avator.fragments.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.MainActivity;
import com.elrinia.avator.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A key the server no longer accepts: its "autherror" answer ends the session from the ledger summary. */
public class LedgerSummaryAuthErrorTest extends AppTestBase {

    @Test
    public void autherrorLogsOutToLogin() {
        MainActivity home = openHome();
        // The stored key is replaced before the tap, so the summary's request carries a key the
        // server answers with "autherror".
        loginCredentials().edit().putString("storedKeyCode", "0123456789abcdef0123456789abcdef").commit();
        home.findViewById(R.id.dlrLedger_rpt).performClick();
        waitFor(home::isFinishing);
        assertEquals("Session Expired.Relogin to continue ", ShadowToast.getTextOfLatestToast());
        // A single entry left means everything else in the login preferences was wiped and only
        // the last login id survives.
        assertEquals(1, loginCredentials().getAll().size());
        assertEquals(MOBILE, loginCredentials().getString("storedLastEmailId", ""));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK removes the finishing home from the back stack, so Back from
        // login cannot return to it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
