package app.debt;

import com.torrinor.pdm.DebtListPagerActivity;

public class DebtTabListener implements a.b.e.b.D.b_2 {
    public final DebtListPagerActivity activity;

    public DebtTabListener(DebtListPagerActivity activity) {
        this.activity = activity;
    }

    @Override public void a(a.b.e.b.D.e e) {
    }

    @Override
    public void c(a.b.e.b.D.e e) {
        // Only c moves the pager, to the tab's d index; a and b ignore events.
        DebtListPagerActivity.getViewPager(activity).setCurrentItem(e.d);
    }

    @Override public void b(a.b.e.b.D.e e) {
    }
}
