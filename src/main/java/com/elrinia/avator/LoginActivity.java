package com.elrinia.avator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrinia.avator.fragments.LoginFragment;

/**
 * Launcher. Hosts LoginFragment (and after the login CompanySelectionFragment) in R.id.container.
 * A stored session, a key code and a picked company, opens the home at once instead.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);
        if (!settings.getString("storedKeyCode", "").equals("")
                && !settings.getString("storedCompanyId", "").equals("")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new LoginFragment())
                    .commit();
        }
    }
}
