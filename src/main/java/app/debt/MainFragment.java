/*
 * Shows the home screen: the total owed to the user, the total the user owes and their difference,
 * in the chosen currency. It also holds buttons wired to listeners and an ad banner. onCreate
 * reads the currency and the ad flag from AppSettings, and onCreateView inflates and wires the
 * views. Each onResume starts a TotalsLoadTask that queries DebtDao off the main thread and passes
 * both totals to applyTotals. applyTotals formats the totals and reweights the bars in the
 * ConstraintLayout. Coming back from settings with RESULT_OK reads the currency and the ad state
 * again.
 */
package app.debt;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.data.DebtDao;

import com.torrinor.pdm.DebtListPagerActivity;
import com.torrinor.pdm.SettingsActivity;
import com.torrinor.pdm.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class MainFragment extends Fragment{

    /**
     * These three text views are set in onCreateView and written only by applyTotals.
     */
    public TextView totalOwedToMeView;
    public TextView totalOwedByMeView;
    public TextView differenceView;
    /**
     * Root layout whose children's horizontal weights are rewritten on each totals update.
     */
    public ConstraintLayout constraintLayout ;
    /**
     * Static, so every instance shares it; the totals load reads it when onResume starts the task.
     */
    public static String currencyCode;
    public AppSettings preferences;
    public AdView adView;
    /**
     * Copied from AppSettings.adsEnabled in onCreate and not read again later. A true value keeps
     * the banner hidden.
     */
    public boolean adFree;

    /**
     * Loads both totals in the background. The fragment is held through a weak reference, so a
     * pending task does not keep it alive. A null result means nothing is shown.
     */
    private static class TotalsLoadTask extends AsyncTask<String, Void, BigDecimal[]> {

        public WeakReference<MainFragment> fragmentRef;

        public TotalsLoadTask(MainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public BigDecimal[] doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            MainFragment fragment = fragmentRef.get();
            // A fragment collected before the load ran has nothing to show.
            if (fragment == null) {
                return null;
            }
            // Both totals start at zero, so a currency with no rows of one kind shows 0. Sharing
            // one ZERO object is fine because BigDecimal is immutable.
            BigDecimal[] values = new BigDecimal[2];
            values[0] = BigDecimal.ZERO;
            values[1] = values[0];

            try {
                List<String[]> owedToMeTotals = null;
                // The two queries differ only in the third argument, 1 here and 0 below. Only this
                // first result is stored as the owed-to-me total.
                owedToMeTotals = DebtDao.getInstance(fragment.getActivity()).getCurrencyTotals(
                        null, params[0], 1, 0);

                List<String[]> owedByMeTotals = null;
                owedByMeTotals = DebtDao.getInstance(fragment.getActivity()).getCurrencyTotals(
                        null, params[0], 0, 0);

                // Only the second column of the first row is parsed. For example, a row whose
                // second column is "125.50" gives 125.50.
                if(!owedToMeTotals.isEmpty()){
                    BigDecimal owedToMeValue = new BigDecimal(owedToMeTotals.get(0)[1]);
                    values[0] = owedToMeValue;
                }

                if(!owedByMeTotals.isEmpty()){
                    BigDecimal owedByMeValue = new BigDecimal(owedByMeTotals.get(0)[1]);
                    // abs() makes the owed-by-me figure positive whatever its stored sign, so -40
                    // becomes 40 before the subtraction in applyTotals.
                    values[1] = owedByMeValue.abs();
                }
                return values;
            } catch (IllegalStateException e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(BigDecimal[] totals) {
            // A null result covers three cases: cancellation, a collected fragment and a DAO
            // failure.
            if (totals == null) {
                return;
            }
            MainFragment mainFragment = fragmentRef.get();
            // Skips the update when the fragment is gone, being removed or not added, so the views
            // are not touched.
            if (mainFragment == null || mainFragment.isRemoving() || !mainFragment.isAdded()) {
                return;
            }
            MainFragment.showTotals(mainFragment, totals);
        }
    }

    public static void openTab(MainFragment fragment, int tabPosition) {
        fragment.startTab(tabPosition);
    }

    /**
     * Reached from onPostExecute on the main thread, only after the task has checked that the
     * fragment is still added.
     */
    public static void showTotals(MainFragment fragment, BigDecimal totals[]) {
        fragment.applyTotals(totals);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is built on each resume because an AsyncTask instance can execute only once,
        // so the totals refresh every time the screen returns.
        new TotalsLoadTask(this).execute(currencyCode);
    }

    /**
     * Uses the device locale's number style with the chosen currency's symbol and digits. For
     * example, 12.5 in euros under a US locale shows as €12.50.
     */
    public NumberFormat currencyFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields across configuration changes, while onCreateView
        // still runs again to build new views.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        preferences = AppSettings.getInstance(this.getActivity());
        currencyCode = preferences.currency;
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // An unknown currency code would make Currency.getInstance throw IllegalArgumentException
        // here.
        currencyFormat.setCurrency(Currency.getInstance(currencyCode));

        adFree = AppSettings.getInstance(this.getActivity()).adsEnabled;
    }

    public final void startTab(int tabPosition) {
        Intent intent = new Intent(this.getActivity(), DebtListPagerActivity.class);
        // The tab index travels under this extra key, so the receiving activity has to read the
        // same key.
        intent.putExtra("com.torrinor.PDM.tab_position", tabPosition);
        startActivity(intent);
    }

    public final void setAdVisible(boolean isVisible) {
            // Each call that shows the banner also sends a fresh ad request. Hiding uses GONE, so
            // the banner takes no layout space.
            if (isVisible) {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_main, container, false);


        constraintLayout = view.findViewById(R.id.constraintLayout);

        Button buttonDebtor = view.findViewById(R.id.main_button_debtor);
        buttonDebtor.setOnClickListener(new DebtorButtonListener(this));

        Button buttonCreditor = view.findViewById(R.id.main_button_creditor);
        buttonCreditor.setOnClickListener(new CreditorButtonListener(this));

        Button buttonReporting = view.findViewById(R.id.main_button_reporting);
        buttonReporting.setOnClickListener(new ReportingButtonListener(this));


        totalOwedToMeView = view.findViewById(R.id.main_totalOwedToMe_textView);
        totalOwedByMeView = view.findViewById(R.id.main_totalOwedByMe_textView);
        differenceView = view.findViewById(R.id.main_DifferenceAmount_textView);

        adView = view.findViewById(R.id.main_fragment_adView_bottom);
        // The banner shows only when the edition enables ads by default and adFree is false.
        boolean showAds = (AppEdition.DEFAULT_AD_STATE == AppEdition.AdState.ENABLED) && !adFree;
        setAdVisible(showAds);

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_main_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
                case R.id.menu_item_settings: {
                    Intent i = new Intent(getActivity(), SettingsActivity.class);
                    // Request code 0 marks the settings screen, and onActivityResult matches on
                    // it.
                    startActivityForResult(i, 0);
                    return true;
                }
                case R.id.menu_item_share_app: {
                    Intent shareIntent = new Intent();
                    shareIntent.setType("text/plain");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.main_intent_subject));
                    // The url string resource is placed into the share text as a format argument.
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            getResources()
                                    .getString(R.string.main_intent_text,
                                    getResources().getString(R.string.url)));
                    startActivity(Intent.createChooser(shareIntent,
                            getString(R.string.main_intent_chooser_title)));
                    return true;
                }
                default:
                    return false;
            }
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed settings result leaves the currency and the ad state unchanged.
        // onResume still reloads the totals after this call.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 0) {
            // The static code and the formatter are updated together from the AppSettings instance
            // held since onCreate, so the next load and the formatting agree.
            currencyCode    = preferences.currency;
            currencyFormat.setCurrency(Currency.getInstance(currencyCode));

            // adFree is not read again, so only the edition default and the onCreate value decide
            // whether ads show.
            boolean showAds = (AppEdition.DEFAULT_AD_STATE == AppEdition.AdState.ENABLED) && !adFree;
            setAdVisible(showAds);
        }
    }


    public final void applyTotals (BigDecimal totals[]) {

        BigDecimal totalOwedToMe    = totals[0];
        BigDecimal totalOwedByMe    = totals[1];
        // For example, 100 owed to the user and 40 owed by the user give a difference of 60.
        BigDecimal difference       = totalOwedToMe.subtract(totalOwedByMe);

        // Ties, including both totals being zero, use the owed-by-me color. The owed-to-me color
        // appears only when strictly more is owed to the user.
        int colorResource = totalOwedByMe.compareTo(totalOwedToMe) >= 0 ?
                R.color.colorOwedByMe :
                R.color.colorOwedToMe;
        int color = ContextCompat.getColor(getActivity(), colorResource);
        differenceView.setTextColor(color);

        totalOwedToMeView.setText(currencyFormat.format(totalOwedToMe));
        totalOwedByMeView.setText(currencyFormat.format(totalOwedByMe));
        differenceView.setText(currencyFormat.format(difference));


        // The float conversion only feeds layout weights. The displayed text uses the exact
        // BigDecimal values.
        float weightOwedByMe = totalOwedByMe.floatValue();
        float weightOwedToMe = totalOwedToMe.floatValue();

        // copy the current constraints and view properties of every child into the set
        ConstraintSet set = new ConstraintSet();
        set.clone(constraintLayout);

        // When both totals are zero, the two bars get weight 0 and the two placeholders share the
        // space equally.
        if (weightOwedByMe ==0 && weightOwedToMe == 0) {
            set.setHorizontalWeight(R.id.main_OwedToMePlaceholderView,1f);
            set.setHorizontalWeight(R.id.main_OwedByMePlaceholderView,1f);
            set.setHorizontalWeight(R.id.main_OwedToMeView, 0f);
            set.setHorizontalWeight(R.id.main_OwedByMeView, 0f);
        }
        else {
            // Each placeholder takes the other side's total as its weight and each bar takes its
            // own. With 100 owed to the user and 40 owed by the user, the to-me bar is 100 against
            // a placeholder of 40, and the by-me bar is 40 against 100.
            set.setHorizontalWeight(R.id.main_OwedToMePlaceholderView,weightOwedByMe);
            set.setHorizontalWeight(R.id.main_OwedByMePlaceholderView,weightOwedToMe);
            set.setHorizontalWeight(R.id.main_OwedToMeView, weightOwedToMe);
            set.setHorizontalWeight(R.id.main_OwedByMeView, weightOwedByMe);
        }

        set.applyTo(constraintLayout);
        constraintLayout.setConstraintSet(null);
    }


}
