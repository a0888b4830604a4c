/*
 * Starts a DebtFragment with a null debt id, passing on the intent's contact id, currency and
 * debtor flag, and adds it as the whole content.
 */
package com.torrinor.pdm;

import android.os.Bundle;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

import java.util.UUID;

import app.debt.DebtFragment;

/**
 * Hosts the debt editor for a new debt; the fragment returns the saved debt as this activity's
 * result.
 */
public class NewDebtActivity extends PinCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow is set only when the activity has an action bar; otherwise
        // getSupportActionBar returns null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            // Without extras an empty Bundle is read, which gives a null contact id, a null
            // currency and debtor false.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            DebtFragment fragment = DebtFragment.newInstance(null,
                    (UUID) extras.getSerializable("com.torrinor.android.PDM.contactID"),
                    extras.getString("com.torrinor.android.PDM.currency"),
                    extras.getBoolean("com.torrinor.android.PDM.debtor"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
