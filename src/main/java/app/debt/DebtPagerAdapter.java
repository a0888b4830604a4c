package app.debt;

import com.torrinor.pdm.DebtPagerActivity;

public class DebtPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    public final DebtPagerActivity activity;

    public DebtPagerAdapter(DebtPagerActivity activity, android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Page count follows the debts list, so an empty list gives zero pages.
        return DebtPagerActivity.getDebts(activity).size();
    }

    /**
     * A null entry in the list is the new debt that the pager was opened to add.
     */
    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        Debt debt = DebtPagerActivity.getDebts(activity).get(position);
        return DebtFragment.newInstance(debt == null ? null : debt.uuid, activity.contactId,
                activity.currency, activity.debtor);
    }
}
