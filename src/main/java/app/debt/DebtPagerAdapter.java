package app.debt;

import com.torrinor.pdm.DebtPagerActivity;

public class DebtPagerAdapter extends a.b.h.a.E {
    public final DebtPagerActivity activity;

    public DebtPagerAdapter(DebtPagerActivity activity, a.b.h.a.q fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int a() {
        // Page count follows the debts list, so an empty list gives zero pages.
        return DebtPagerActivity.getDebts(activity).size();
    }
}
