/*
 * newEditingIntent packs a debt's currency, id and amount into an intent for this activity.
 * onCreate hands the extras of that intent unchanged to a TransactionListFragment as its arguments
 * and adds the fragment as the whole content.
 */
package com.torrinor.pdm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

import app.debt.Debt;
import app.debt.TransactionListFragment;

/**
 * The payments screen of one debt. The extras currency, debtID and amount_owed become the
 * arguments of its TransactionListFragment, which returns com.torrinor.android.PDM.new_total.
 */
public class TransactionListActivity extends PinCompatActivity {

    public static Intent newEditingIntent(Context context, Debt debt) {
        Intent i = new Intent(context, TransactionListActivity.class);
        i.putExtra("com.torrinor.android.PDM.currency", debt.currency);
        i.putExtra("com.torrinor.android.PDM.debtID", debt.uuid);
        i.putExtra("com.torrinor.android.PDM.amount_owed", debt.amount);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation, so a recreated activity keeps the restored fragment instead of
        // adding a second one.
        if (savedInstanceState == null) {
            TransactionListFragment fragment = new TransactionListFragment();
            // The whole extras bundle becomes the arguments, so any further extra a caller adds
            // reaches the fragment as well.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commit();
        }
    }
}
