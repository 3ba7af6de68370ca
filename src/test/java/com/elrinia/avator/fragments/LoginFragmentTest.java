/*
 * Exercises the OTP login of LoginActivity under Robolectric: requesting an OTP, its countdown,
 * logging in with it, and the cases that must send nothing or leave no session. The otpTimer view
 * carries the state: its tag holds the received six-digit OTP, or "0" when none is pending, and
 * its text shows the time left. A successful login is checked through the stored login
 * preferences, the company table and the company list. Failure cases check error texts, toasts and
 * snackbars, and that the dialog count and the stored key code stay unchanged.
 */
package com.elrinia.avator.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.LoginActivity;
import com.elrinia.avator.R;
import com.elrinia.avator.sql.RealBooksDbHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginFragmentTest extends AppTestBase {

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private static void type(LoginActivity login, int id, String value) {
        ((EditText) login.findViewById(id)).setText(value);
    }

    /** A login screen whose OTP (for the registered number) has arrived. */
    private static LoginActivity withOtp() {
        LoginActivity login = requestOtp(MOBILE);
        // The OTP arrives asynchronously; the tag leaving "0" is the sign it came.
        waitFor(() -> !"0".equals(login.findViewById(R.id.otpTimer).getTag()));
        return login;
    }

    @Test
    public void requestOtpKeepsItInTimerTagAndCountsDown() {
        LoginActivity login = withOtp();
        TextView timer = login.findViewById(R.id.otpTimer);
        // The tag holds the OTP itself, exactly six digits.
        assertTrue(timer.getTag().toString().matches("\\d{6}"));
        // The countdown starts in its third minute, so the text reads 02:xx.
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("02:[0-5]\\d"));
        // After 61 seconds more than a minute has passed, so the text must read 01:xx.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("01:[0-5]\\d"));
        // A further 120 seconds, 181 in all, runs the timer out: the tag returns to "0" and the
        // text is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals("0", timer.getTag());
        assertEquals("", timer.getText().toString());
    }

    @Test
    public void otpLoginStoresSessionAndShowsCompanies() throws Exception {
        LoginActivity login = logIn();
        // The login stores the mobile number under storedEmailId, a 32-hex-digit key code, a
        // 16-hex-digit access key and the login time to the minute.
        assertEquals(MOBILE, loginCredentials().getString("storedEmailId", ""));
        assertTrue(loginCredentials().getString("storedKeyCode", "").matches("[0-9a-f]{32}"));
        assertTrue(loginCredentials().getString("storedAccessKey", "").matches("[0-9a-f]{16}"));
        assertTrue(loginCredentials().getString("login_time", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // ledgerDetails holds the three ledgers in order; the second entry's lid is read as a
        // number.
        JSONArray ledgers = new JSONArray(loginCredentials().getString("ledgerDetails", "[]"));
        assertEquals(3, ledgers.length());
        assertEquals("DEALER : Sharma Traders", ledgers.getJSONObject(0).getString("ledgerName"));
        assertEquals(102, ledgers.getJSONObject(1).getInt("lid"));
        assertEquals("SUPPLIER : Sharma Packaging", ledgers.getJSONObject(2).getString("ledgerName"));
        // The device id goes in the separate FirstTimeCredentials file, not with the login
        // credentials.
        assertTrue(app().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE)
                .getString("storedDeviceId", "").startsWith("dev-"));
        // The company the login returned is the single company_master row, cid 4478;
        // try-with-resources closes the cursor.
        try (Cursor c = new RealBooksDbHelper(app()).getReadableDatabase()
                .rawQuery("SELECT cid FROM company_master", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(4478, c.getInt(0));
        }
        // The company list shows that one company, its name in text1 and short name in text2.
        ListView list = login.findViewById(R.id.company_list);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        assertEquals("Sharma Agro Industries Pvt Ltd",
                ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("SAIPL", ((TextView) list.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void emptyFieldsAndWrongOtpSendNothing() {
        String required = app().getString(R.string.error_field_required);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Requesting an OTP with no number sets the required-field error on emailId.
        login.findViewById(R.id.getOTP_BTN).performClick();
        assertEquals(required, ((EditText) login.findViewById(R.id.emailId)).getError().toString());
        type(login, R.id.otpTxt, "123456");
        // A login with an OTP typed but no number fails on the number first.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(required, ((EditText) login.findViewById(R.id.emailId)).getError().toString());
        // Neither click shows a dialog or stores an OTP, so nothing was sent.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals("0", login.findViewById(R.id.otpTimer).getTag());

        LoginActivity withOtp = withOtp();
        int dialogs = ShadowDialog.getShownDialogs().size();
        String otp = withOtp.findViewById(R.id.otpTimer).getTag().toString();
        // Picks a code sure to differ from the real one: 000002 when the OTP is 000001, otherwise
        // 000001.
        type(withOtp, R.id.otpTxt, otp.equals("000001") ? "000002" : "000001");
        withOtp.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enter Correct OTP !", ShadowToast.getTextOfLatestToast());
        // The dialog count was taken after the OTP arrived, so an equal count means the wrong OTP
        // opened no new dialog, and no key code was stored.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("", loginCredentials().getString("storedKeyCode", ""));
    }

    @Test
    public void unknownNumberIsRefusedByBothCalls() {
        // An unregistered number is refused at the OTP request with a snackbar, and no OTP is
        // kept.
        LoginActivity login = requestOtp("9000000001");
        waitFor(() -> login.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Mobile number not registered", text(login, com.google.android.material.R.id.snackbar_text));
        assertEquals("0", login.findViewById(R.id.otpTimer).getTag());

        // An OTP sent to the registered number, then the number changed before logging in.
        LoginActivity other = withOtp();
        type(other, R.id.otpTxt, other.findViewById(R.id.otpTimer).getTag().toString());
        // The correct OTP is typed but the number is then changed, so the login call goes out for
        // an unregistered number.
        type(other, R.id.emailId, "9000000001");
        other.findViewById(R.id.btnLogin).performClick();
        EditText password = other.findViewById(R.id.password);
        waitFor(() -> password.getError() != null);
        // That refusal shows as the mismatch error on the password field; no key code is stored
        // and the company selection fragment is never added.
        assertEquals(app().getString(R.string.error_email_password_mismatch), password.getError().toString());
        assertEquals("", loginCredentials().getString("storedKeyCode", ""));
        assertNull(other.getSupportFragmentManager().findFragmentByTag(CompanySelectionFragment.class.getName()));
    }

    @Test
    public void offlineShowsNoConnectivityAndSendsNothing() {
        LoginActivity login = withOtp();
        int dialogs = ShadowDialog.getShownDialogs().size();
        type(login, R.id.otpTxt, login.findViewById(R.id.otpTimer).getTag().toString());
        // Removing the active network makes the app see no connectivity before the login click.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.btnLogin).performClick();
        String offline = app().getString(R.string.no_internet_connectivity);
        assertEquals(offline, ShadowToast.getTextOfLatestToast());

        LoginActivity fresh = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(fresh, R.id.emailId, MOBILE);
        // The toast is reset so the assertion below must come from the OTP request and not from
        // the earlier login attempt.
        ShadowToast.reset();
        fresh.findViewById(R.id.getOTP_BTN).performClick();
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // No new dialog, no OTP and no stored key code: both offline requests stopped before
        // anything was sent.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("0", fresh.findViewById(R.id.otpTimer).getTag());
        assertFalse(loginCredentials().contains("storedKeyCode"));
    }
}
