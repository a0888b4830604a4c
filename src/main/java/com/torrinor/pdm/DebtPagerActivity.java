package com.torrinor.pdm;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;

import java.util.ArrayList;
import java.util.List;

import app.debt.Debt;

/**
 * Pages the debt editor over the debts of the list that started it.
 */
public class DebtPagerActivity extends PinCompatActivity {

    public List<Debt> debts = new ArrayList<>();

    public static List<Debt> getDebts(DebtPagerActivity activity) {
        return activity.debts;
    }
}
