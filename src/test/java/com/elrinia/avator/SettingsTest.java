/*
 * Tests SettingsActivity, opened from the home's drawer for a result. Each checkbox or spinner
 * change is written to the login credentials at once, and a second SettingsActivity built from the
 * same intent shows the stored choices. The logout button finishes the screen with RESULT_OK. Once
 * HomeTest.deliver hands that result to the home, the home clears every credential except the last
 * login id and returns to LoginActivity.
 */
package com.elrinia.avator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The drawer's settings store what CleanupService reads; Logout there ends the session. */
public class SettingsTest extends AppTestBase {

    /**
     * Each call builds a new activity from the same intent, so a second instance shows only what
     * was stored, not state held in memory.
     */
    private static SettingsActivity open(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void select(SettingsActivity settings, int spinnerId, int position) {
        ((Spinner) settings.findViewById(spinnerId)).setSelection(position);
        // Idling lets the spinner's selection listener run, which is where the new value is
        // written.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreStoredAndShownAgainAndLogoutReturnsToLogin() {
        // The controller is needed later so the logout result can be delivered through the home's
        // lifecycle.
        ActivityController<MainActivity> homeController = HomeTest.homeController();
        MainActivity home = homeController.get();
        home.findViewById(R.id.item_settings).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();

        SettingsActivity settings = open(request.intent);
        // Defaults: offline documents off, approvals kept 7 days, notifications 30.
        assertEquals(false, ((CheckBox) settings.findViewById(R.id.settings_offline_doc)).isChecked());
        // The spinners' items are Integers, so the boxed selected item is compared with an int.
        assertEquals(7, ((Spinner) settings.findViewById(R.id.settings_approval_days)).getSelectedItem());
        assertEquals(30, ((Spinner) settings.findViewById(R.id.settings_notification_days)).getSelectedItem());
        settings.findViewById(R.id.settings_offline_doc).performClick();
        // Position 0 of the approval list holds 1 day and position 6 of the notification list
        // holds 90, as the stored values below show.
        select(settings, R.id.settings_approval_days, 0);
        select(settings, R.id.settings_notification_days, 6);
        // Every change is stored before the screen closes; no save step is needed.
        assertEquals(true, loginCredentials().getBoolean("storedOfflineDocFlag", false));
        assertEquals(1, loginCredentials().getInt("storedApprovalDeleteThreshhold", 0));
        assertEquals(90, loginCredentials().getInt("storedNotificationDeleteThreshhold", 0));

        SettingsActivity again = open(request.intent);
        assertEquals(true, ((CheckBox) again.findViewById(R.id.settings_offline_doc)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.settings_approval_days)).getSelectedItem());
        assertEquals(90, ((Spinner) again.findViewById(R.id.settings_notification_days)).getSelectedItem());

        again.findViewById(R.id.settings_logout).performClick();
        assertTrue(again.isFinishing());
        // Logout here only finishes with RESULT_OK; the session is cleared by the home when it
        // receives that result.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        HomeTest.deliver(homeController, request.intent, Activity.RESULT_OK, null);
        // Exactly one key remains in the login credentials after logout: storedLastEmailId, which
        // keeps the mobile number.
        assertEquals(1, loginCredentials().getAll().size());
        assertEquals(MOBILE, loginCredentials().getString("storedLastEmailId", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
