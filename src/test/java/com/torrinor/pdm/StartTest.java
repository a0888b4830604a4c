package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import app.data.DebtDao;
import app.debt.Contact;
import app.debt.AppSettings;
import app.debt.Debt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DebtDao.instance = null;
        AppSettings.instance = null;
        // Installs the default billing service and the calendar and contacts providers on the test
        // application before any screen opens.
        HostStandIns.install();
        // background loads run at once; their results still wait for the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private Activity home() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The totals load in the background and only reach the views on this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Debts saved here have no dates and stay unsettled, so every one counts toward the home
     * totals.
     */
    private void debt(Contact contact, String amount, String currency, boolean owedToMe) {
        Debt debt = new Debt();
        debt.contactId = contact.getId();
        debt.amount = amount;
        debt.currency = currency;
        debt.owedToMe = owedToMe;
        DebtDao.getInstance(context).saveDebt(debt);
    }

    @Test
    public void launcherHandsOnToHomeScreen() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher entry has to be SplashActivity for the hand-on check below to
        // mean anything.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash screen finishes itself so that Back does not return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTotalsOfDefaultCurrencyAsBars() {
        Contact anna = new Contact();
        anna.name = "Anna";
        DebtDao.getInstance(context).saveContact(anna);
        debt(anna, "100", "USD", true);
        debt(anna, "40", "USD", false);
        // The 500 EUR debt is outside the default USD currency and must not change any total
        // below.
        debt(anna, "500", "EUR", true);

        Activity activity = home();
        assertEquals("$100.00", text(activity, R.id.main_totalOwedToMe_textView));
        assertEquals("$40.00", text(activity, R.id.main_totalOwedByMe_textView));
        TextView difference = activity.findViewById(R.id.main_DifferenceAmount_textView);
        // The difference is 100 - 40 = 60 and is shown in the owed-to-me colour because it is
        // positive.
        assertEquals("$60.00", difference.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.colorOwedToMe), difference.getCurrentTextColor());
        // The bar weights are the raw totals: the owed-to-me bar gets 100, and both the
        // placeholder and the owed-by-me bar get 40.
        assertEquals(100f, weight(activity, R.id.main_OwedToMeView), 0.01f);
        assertEquals(40f, weight(activity, R.id.main_OwedToMePlaceholderView), 0.01f);
        assertEquals(40f, weight(activity, R.id.main_OwedByMeView), 0.01f);
    }

    @Test
    public void buttonsOpenListScreenAtTheirTabs() {
        Activity activity = home();
        // The array index of each button is the tab position its intent must carry.
        int[] buttons = {R.id.main_button_debtor, R.id.main_button_creditor, R.id.main_button_reporting};
        for (int tab = 0; tab < buttons.length; tab++) {
            activity.findViewById(buttons[tab]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.torrinor.pdm.DebtListPagerActivity", started.getComponent().getClassName());
            assertEquals(tab, started.getIntExtra("com.torrinor.PDM.tab_position", -1));
        }
    }

    @Test
    public void menuOpensSettingsAndSharesApp() {
        Activity activity = home();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_settings));
        // Settings is started for a result, so it is read from the for-result queue, not with
        // getNextStartedActivity.
        assertEquals("com.torrinor.pdm.SettingsActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_share_app));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, whose text has to contain the app's url
        // string.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.url)));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static float weight(Activity activity, int id) {
        // The bars are sized through horizontalWeight in their ConstraintLayout params.
        return ((ConstraintLayout.LayoutParams) activity.findViewById(id).getLayoutParams()).horizontalWeight;
    }
}
