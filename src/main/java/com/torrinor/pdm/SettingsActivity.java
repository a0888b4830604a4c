/*
 * Adds a SettingsFragment as the whole content on first creation only; after recreation the
 * fragment manager brings the existing one back.
 */
package com.torrinor.pdm;

import android.os.Bundle;

import app.debt.SettingsFragment;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

/**
 * Hosts app.debt.SettingsFragment, which finishes it with RESULT_OK (accept) or RESULT_CANCELED.
 */
public class SettingsActivity extends PinCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
