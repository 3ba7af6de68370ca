/*
 * Checks LoginActivity's launch. With no stored session it shows LoginFragment with the version
 * text and starts nothing. Once logInAndPickCompany has stored a session, LoginActivity starts
 * MainActivity and finishes, and the home built from that intent shows the picked company's name.
 */
package com.elrinia.avator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.elrinia.avator.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
    @Test
    public void launcherShowsLoginFormWithVersion() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        assertEquals("Version: 1.0", ((TextView) login.findViewById(R.id.version_code)).getText().toString());
        // The OTP timer's tag starts as the string "0".
        assertEquals("0", login.findViewById(R.id.otpTimer).getTag());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedSessionOpensHomeInstead() {
        // Called only for the session it leaves in preferences; the intent it returns is not used
        // here.
        logInAndPickCompany();
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent next = shadowOf(again.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes after forwarding, so Back cannot return to it.
        assertTrue(again.get().isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Sharma Agro Industries Pvt Ltd",
                ((TextView) home.findViewById(R.id.screenTitle)).getText().toString());
    }
}
