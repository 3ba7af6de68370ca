/*
 * Edits three cleanup settings in the loginCredentials preferences and offers a logout button. A
 * checkbox controls storedOfflineDocFlag, and two day spinners set the approval and notification
 * thresholds. Each control shows the stored value and writes a change at once with apply, so there
 * is no save step. Logout finishes with RESULT_OK and leaves the logout itself to the activity
 * that started this one.
 */
package com.elrinia.avator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Edits what CleanupService removes (loginCredentials: storedOfflineDocFlag boolean, default
 * false; storedApprovalDeleteThreshhold and storedNotificationDeleteThreshhold, days as int,
 * default 7 and 30). Logout returns RESULT_OK, on which the caller logs out.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * These are the only day counts a spinner offers. A stored value that is not in this list is
     * not selected, and the spinner stays at its first entry.
     */
    static final Integer[] DAY_OPTIONS = {1, 3, 7, 15, 30, 60, 90};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.start_settings);
        }

        final SharedPreferences settings = getSharedPreferences("loginCredentials", Context.MODE_PRIVATE);

        CheckBox offlineDoc = findViewById(R.id.settings_offline_doc);
        // The checkbox's state is set before its listener is attached, so showing the stored value
        // does not write it back.
        offlineDoc.setChecked(settings.getBoolean("storedOfflineDocFlag", false));
        offlineDoc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                settings.edit().putBoolean("storedOfflineDocFlag", checked).apply();
            }
        });

        // The defaults are shown when nothing is stored yet: a fresh install shows 7 days for
        // approvals and 30 for notifications.
        initDaySpinner((Spinner) findViewById(R.id.settings_approval_days), settings, "storedApprovalDeleteThreshhold", 7);
        initDaySpinner((Spinner) findViewById(R.id.settings_notification_days), settings, "storedNotificationDeleteThreshhold", 30);

        findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the result code is set and no extras, so the caller must treat RESULT_OK
                // alone as the logout request.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    // A spinner of day counts showing the stored value; a choice is stored at once.
    void initDaySpinner(Spinner spinner, final SharedPreferences settings, final String key, final int defaultDays) {
        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, DAY_OPTIONS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // getPosition boxes the stored int and finds it by equals in DAY_OPTIONS. A stored 15
        // gives position 3, and a value not in the list gives -1, which skips setSelection.
        int position = adapter.getPosition(settings.getInt(key, defaultDays));
        if (position >= 0) {
            spinner.setSelection(position);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Spinner also calls onItemSelected for its initial selection. Comparing with the
                // stored value skips writing the same number back, and i indexes DAY_OPTIONS
                // because the adapter holds exactly that array.
                if (settings.getInt(key, defaultDays) != DAY_OPTIONS[i]) {
                    settings.edit().putInt(key, DAY_OPTIONS[i]).apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
