package com.elrinia.avator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinia.avator.fragments.CompanySelectionFragment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import stubserver.AccountingServer;

/** Starts the stand-in server once on the address the app names, and logs in through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String MOBILE = "9876543210";
    private static AccountingServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            try {
                server = AccountingServer.start(18089);
            } catch (BindException e) {
                // already listening, started by an earlier sandbox of this run
            }
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences loginCredentials() {
        return app().getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until done holds: server answers arrive there from Volley's threads. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests an OTP for the number and returns the login screen once the OTP has arrived. */
    protected static LoginActivity requestOtp(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailId)).setText(mobile);
        login.findViewById(R.id.getOTP_BTN).performClick();
        return login;
    }

    /** The whole OTP login; returns the login screen showing the company list. */
    protected static LoginActivity logIn() {
        LoginActivity login = requestOtp(MOBILE);
        final TextView timer = login.findViewById(R.id.otpTimer);
        waitFor(() -> !"0".equals(timer.getTag()));
        ((EditText) login.findViewById(R.id.otpTxt)).setText(timer.getTag().toString());
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> login.getSupportFragmentManager()
                .findFragmentByTag(CompanySelectionFragment.class.getName()) != null);
        return login;
    }

    /** Logs in, picks the first company and returns the intent that opens the home. */
    protected static Intent logInAndPickCompany() {
        LoginActivity login = logIn();
        ListView companies = login.findViewById(R.id.company_list);
        shadowOf(companies).populateItems();
        shadowOf(companies).performItemClick(0);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The home after a full login and company choice. */
    protected static MainActivity openHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, logInAndPickCompany()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }
}
