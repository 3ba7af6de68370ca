/*
 * Checks that a new messaging token passed to RealBooksFirebaseMessagingService.onNewToken is
 * stored under FirstTimeCredentials as storedFCMToken. It then checks that a full login, which
 * reaches company selection, leaves that token in place.
 */
package com.elrinia.avator.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.elrinia.avator.AppTestBase;
import com.elrinia.avator.fragments.CompanySelectionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewTokenTest extends AppTestBase {
    @Test
    public void newTokenIsStoredWhereTheLoginReadsIt() {
        Robolectric.buildService(RealBooksFirebaseMessagingService.class).create().get().onNewToken("tok-A1");
        // LoginFragment.UserLogin sends FirstTimeCredentials storedFCMToken as registration_ids.
        assertEquals("tok-A1", app().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE)
                .getString("storedFCMToken", ""));
        // The login reaches company selection with the token already stored; the second check
        // shows the login flow neither clears nor replaces it.
        assertNotNull(logIn().getSupportFragmentManager()
                .findFragmentByTag(CompanySelectionFragment.class.getName()));
        assertEquals("tok-A1", app().getSharedPreferences("FirstTimeCredentials", Context.MODE_PRIVATE)
                .getString("storedFCMToken", ""));
    }
}
