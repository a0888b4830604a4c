package com.torrinor.pdm;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.data.DebtDao;
import app.debt.Debt;
import app.debt.DebtPagerAdapter;

/**
 * Pages the debt editor over the debts of the list that started it, filtered and sorted as that
 * list is, opening at the tapped debt. Without a debt id it holds one page, a new debt. The
 * fragment sets this activity's result, which so goes back to the list.
 */
public class DebtPagerActivity extends PinCompatActivity {

    private static final String DEBT_ID = "com.torrinor.PDM.debt_id";
    private static final String CONTACT_ID = "com.torrinor.android.PDM.contactID";
    private static final String CURRENCY = "com.torrinor.android.PDM.currency";
    private static final String DEBTOR = "com.torrinor.android.PDM.debtor";
    private static final String DEBT_STATE = "com.torrinor.android.PDM.debt_state";
    private static final String PAID_STATE = "com.torrinor.android.PDM.paid_state";
    private static final String SORT_BY = "com.torrinor.android.PDM.sort_by";
    private static final String SORT_ASCENDING = "com.torrinor.android.PDM.sort_ascending";

    public List<Debt> debts = new ArrayList<>();
    public UUID contactId;
    public String currency;
    public boolean debtor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        UUID debtId = (UUID) extras.getSerializable(DEBT_ID);
        contactId = (UUID) extras.getSerializable(CONTACT_ID);
        currency = extras.getString(CURRENCY);
        // The lists send the side as an int (1 owed to me) or as a boolean.
        Object side = extras.get(DEBTOR);
        debtor = side instanceof Boolean ? (Boolean) side : Integer.valueOf(1).equals(side);

        int position = 0;
        if (debtId == null) {
            debts.add(null);
        } else {
            debts = DebtDao.getInstance(this).searchDebts(contactId, currency,
                    extras.getInt(DEBT_STATE, 2), extras.getInt(PAID_STATE, 2),
                    extras.getInt(SORT_BY), extras.getBoolean(SORT_ASCENDING));
            while (position < debts.size() - 1 && !debts.get(position).uuid.equals(debtId)) {
                position++;
            }
        }

        ViewPager pager = new ViewPager(this);
        pager.setId(R.id.debt_view_pager);
        setContentView(pager);
        pager.setAdapter(new DebtPagerAdapter(this, getSupportFragmentManager()));
        pager.setCurrentItem(position);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public static List<Debt> getDebts(DebtPagerActivity activity) {
        return activity.debts;
    }
}
