/*
 * Builds a DebtListFragment from the intent's contact id, currency and two state filters and adds
 * it as the whole content, under the contact name as title.
 */
package com.torrinor.pdm;

import android.content.Intent;
import android.os.Bundle;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

import java.util.UUID;

import app.debt.DebtListFragment;

/**
 * The debts of one contact in one currency, opened from the contact summary.
 */
public class DebtListActivity extends PinCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("com.torrinor.android.PDM.contactName"));
        // Only on a first start; after recreation the fragment manager restores the fragment, and
        // adding again would stack a second list over it.
        if (savedInstanceState == null) {
            // Missing filter extras fall back to debt state 2 and paid state 0.
            DebtListFragment fragment = DebtListFragment.newInstance(
                    (UUID) intent.getSerializableExtra("com.torrinor.android.PDM.contactID"),
                    intent.getStringExtra("com.torrinor.android.PDM.currency"),
                    intent.getIntExtra("com.torrinor.android.PDM.debt_state", 2),
                    intent.getIntExtra("com.torrinor.android.PDM.paid_state", 0));
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
