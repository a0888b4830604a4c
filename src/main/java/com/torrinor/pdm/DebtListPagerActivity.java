package com.torrinor.pdm;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.torrinor.pdm.paid.R;

import app.debt.DebtListFragment;
import app.debt.ContactListFragment;
import app.debt.DebtTabListener;

/**
 * The list screen opened from the home buttons: tab 0 the debts owed to me (debtor), tab 1 the
 * debts owed by me (creditor), tab 2 the contact summary (reporting). The home button's tab comes
 * in com.torrinor.PDM.tab_position.
 */
public class DebtListPagerActivity extends PinCompatActivity {

    public static final String TAB_POSITION = "com.torrinor.PDM.tab_position";

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debt_list_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TabLayout tabLayout = findViewById(R.id.debt_list_pager_tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.debtor_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.creditor_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.reporting_tab));

        viewPager = findViewById(R.id.debt_list_pager_viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Debtor filter 1 lists the debts owed to me, 0 those owed by me; paid filter 0
                // the current ones.
                switch (position) {
                    case 0:
                        return DebtListFragment.newInstance(null, null, 1, 0);
                    case 1:
                        return DebtListFragment.newInstance(null, null, 0, 0);
                    default:
                        return new ContactListFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new DebtTabListener(this));

        if (savedInstanceState == null) {
            viewPager.setCurrentItem(getIntent().getIntExtra(TAB_POSITION, 0));
        }
    }

    public static ViewPager getViewPager(DebtListPagerActivity activity) {
        return activity.viewPager;
    }
}
