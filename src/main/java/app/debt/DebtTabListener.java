package app.debt;

import android.support.design.widget.TabLayout;

import com.torrinor.pdm.DebtListPagerActivity;

public class DebtTabListener implements TabLayout.OnTabSelectedListener {
    public final DebtListPagerActivity activity;

    public DebtTabListener(DebtListPagerActivity activity) {
        this.activity = activity;
    }

    @Override public void onTabUnselected(TabLayout.Tab e) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab e) {
        // Only a selection moves the pager, to the tab's position; the others ignore events.
        DebtListPagerActivity.getViewPager(activity).setCurrentItem(e.getPosition());
    }

    @Override public void onTabReselected(TabLayout.Tab e) {
    }
}
