package com.elrinia.avator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void loginAndCompanyOpenHome() {
        MainActivity home = openHome();
        assertEquals("4478", loginCredentials().getString("storedCompanyId", ""));
        assertTrue(home.getSupportFragmentManager().getFragments().size() > 0);
    }
}
