package com.torrinor.pdm;

import app.debt.Transaction;
import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinor.pdm.database.DataBaseOperations;
import com.torrinor.pdm.dialogs.TitledAlertDialogFragment;
import com.torrinor.pdm.dialogs.ListPickerDialogFragment;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Fragment with a list of debts (optionally restricted to debts for a given contact).
 */
public class DebtListFragment extends Fragment {

    private static final String TAG = "DebtListFragment";

    private static final String DIALOG_CLOSE_ALL_DEBTS = "closeAllDebtsDialog";

    // Transaction types in the Transactions table.
    private static String TRANSACTION_SYSTEM_DECREASE = "1";
    private static String TRANSACTION_SYSTEM_INCREASE = "2";

    // Bundle arguments.
    private static final String BUNDLE_PAIDFLTR = "com.torrinor.android.PDM.curPaidFltr";
    private static final String BUNDLE_CONTACTID = "com.torrinor.android.PDM.curContactID";
    private static final String BUNDLE_DEBTLIST = "com.torrinor.android.PDM.curDebtList";
    private static final String BUNDLE_CURRENCY = "com.torrinor.android.PDM.curCurr";
    private static final String BUNDLE_DBTFLTR = "com.torrinor.android.PDM.curDebtorFltr";
    private static final String BUNDLE_CONTCTFLTR = "com.torrinor.android.PDM.curContactFltr";
    private static final String BUNDLE_SORTBY = "com.torrinor.android.PDM.curSortBy";
    private static final String BUNDLE_SORTACND = "com.torrinor.android.PDM.curSortAscnd";
    private static final String BUNDLE_DBLASTMOD = "com.torrinor.android.PDM.curDBLstMod";

    // Request codes for fragments used.
    private static final int REQUEST_CREATE_NEW_DEBT = 0;
    private static final int REQUEST_EDIT_EXISTING_DEBT = 1;
    private static final int REQUEST_FILTER_DEBTS = 2;
    private static final int REQUEST_CLOSE_DEBTS = 3;

    public static final String EXTRA_PAID = "com.torrinor.android.PDM.paid";
    public static final String EXTRA_CONTACT_ID = "com.torrinor.android.PDM.contactID";
    public static final String EXTRA_CURRENCY = "com.torrinor.android.PDM.currency";
    public static final String EXTRA_DEBTOR = "com.torrinor.android.PDM.debtor";

    private RecyclerView mDebtRecyclerView;
    private ArrayList<Debt> mDebtList;
    private DebtAdapter mAdapter;
    private boolean mContactFilter; // List shows only specific contact if true.
    private int mDebtorFilter; // Do we show debts owed (1) or credits owed (0).
    /**
     * 0 shows unsettled debts only, 1 settled only, and 2 all, as tested by addDebt and
     * updateDebt.
     */
    private int mPaidFilter;
    private int mSortBy; // Sort by various different columns (see string array).
    private boolean mSortAscending; // Sorting in ascending (T) or descending order (F).

    private UUID mContactIDFilter;
    private String mCurrencyFilter;
    private TextView mTotal;
    private TextView mEmptyView;

    private long mDBLastModified;
    private NumberFormat mNumberFormat;
    private boolean mExecuteOnResume;

    /**
     * A null contactID lists every contact's debts in one direction. A contact ID together with a
     * currency restricts the list to that contact and currency.
     */
    public static DebtListFragment newInstance(UUID contactID, String currency,
                                               int debtor, int paid) {
        DebtListFragment fragment = new DebtListFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_DEBTOR, debtor);
        args.putInt(EXTRA_PAID, paid);
        args.putSerializable(EXTRA_CONTACT_ID, contactID);
        args.putString(EXTRA_CURRENCY, currency);
        fragment.setArguments(args);
        return fragment;
    }

    // ==============================================================
    // Instantiate the debt list fragment and initialise view objects
    // ==============================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mSortBy = 0;
        mSortAscending = true;

        // Without arguments the filters stay at 0 and null, which is whole-list mode.
        if (getArguments() != null) {
            mPaidFilter = getArguments().getInt(EXTRA_PAID);
            mContactIDFilter = (UUID) getArguments().getSerializable(EXTRA_CONTACT_ID);
            mCurrencyFilter = getArguments().getString(EXTRA_CURRENCY);
            mDebtorFilter = getArguments().getInt(EXTRA_DEBTOR);
        }

        // Use saved database sort arguments from UI (if present).
        if (savedInstanceState != null) {
            // Contact, currency and debtor filter come only from the arguments. From saved state,
            // only the list, paid filter, sort settings and timestamp are read.
            mDebtList = (ArrayList<Debt>) savedInstanceState.getSerializable(BUNDLE_DEBTLIST);
            mPaidFilter = savedInstanceState.getInt(BUNDLE_PAIDFLTR);
            mSortBy = savedInstanceState.getInt(BUNDLE_SORTBY);
            mSortAscending = savedInstanceState.getBoolean(BUNDLE_SORTACND);
            mDBLastModified = savedInstanceState.getLong(BUNDLE_DBLASTMOD);
        }

        // A null contact UUID means whole-list mode. This is derived after restoring state, so it
        // always follows the arguments.
        mContactFilter = (mContactIDFilter != null);

        // This format is shared with every DebtHolder, which sets the currency for each row before
        // formatting.
        mNumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        String defaultCurrency = DefaultsSingleton.getInstance(getActivity()).getDefaultCurrency();
        mNumberFormat.setCurrency(Currency.getInstance(defaultCurrency));
        mExecuteOnResume = true;
    }

    // ======================================================
    // Save any variables in the current bundle (e.g. filter)
    // ======================================================
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_DEBTLIST, mDebtList);
        outState.putSerializable(BUNDLE_CONTACTID, mContactIDFilter);
        outState.putString(BUNDLE_CURRENCY, mCurrencyFilter);
        outState.putInt(BUNDLE_DBTFLTR, mDebtorFilter);
        outState.putInt(BUNDLE_PAIDFLTR, mPaidFilter);
        outState.putBoolean(BUNDLE_CONTCTFLTR, mContactFilter);
        outState.putInt(BUNDLE_SORTBY, mSortBy);
        outState.putBoolean(BUNDLE_SORTACND, mSortAscending);
        outState.putLong(BUNDLE_DBLASTMOD, mDBLastModified);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_debt_list, container, false);

        mDebtRecyclerView = (RecyclerView) view.findViewById(R.id.debt_recycler_view);
        mDebtRecyclerView.setHasFixedSize(true);

        mEmptyView = (TextView) view.findViewById(R.id.empty_view);

        mTotal = (TextView) view.findViewById(R.id.debt_list_fragment_TotalTextView);
        // This keeps the total text across recreation until UpdateTotalTask sets it again.
        mTotal.setFreezesText(true);

        // Creates and sets up the spinner objects that perform
        // sorting of the debt list.
        Spinner spinnerSortBy = (Spinner) view.findViewById(R.id.debt_sortBy_spinner);
        ArrayAdapter<CharSequence> adapterSortBy = ArrayAdapter.createFromResource(
                getActivity(), R.array.debt_list_sort_by_array,
                android.R.layout.simple_spinner_item);
        adapterSortBy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSortBy.setAdapter(adapterSortBy);

        Spinner spinnerSortAscending = (Spinner) view.findViewById(R.id.debt_sortAscending_spinner);
        ArrayAdapter<CharSequence> adapterSortAsc = ArrayAdapter.createFromResource(
                getActivity(), R.array.debt_list_sort_order_array,
                android.R.layout.simple_spinner_item);
        adapterSortAsc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSortAscending.setAdapter(adapterSortAsc);

        // Selections are set before the listeners are attached. Any initial selection callback
        // then matches the current state, and the checks below make it a no-op instead of a second
        // reload.
        spinnerSortBy.setSelection(mSortBy);
        spinnerSortAscending.setSelection(mSortAscending ? 0 : 1);

        // Define what to do when an item in the sort by list is selected.
        spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // If a new sort option is chosen, resort the debt list.
            @Override
            public void onItemSelected(AdapterView<?> view, View spinner, int position, long id) {

                if (mSortBy != position) {
                    mSortBy = position;
                    updateDebtList();
                }
            }

            // Ignore if no option is selected.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Define what to do when an item in the sort ascending list is selected.
        spinnerSortAscending.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // If a new sort option is chosen, resort the debt list.
            @Override
            public void onItemSelected(AdapterView<?> view, View spinner, int position, long id) {

                // Position 0 is ascending and 1 is descending, matching the setSelection call
                // above.
                if (mSortAscending != (position == 0)) {
                    mSortAscending = (position == 0);
                    updateDebtList();
                }
            }

            // Ignore if no option is selected.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mDebtRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // On first creation mDebtList is still null, so nothing shows until FetchDebtsTask
        // returns. A list restored from saved state shows at once.
        initialiseDebtList();

        return view;
    }

    // ==========================================================================
    // CRUD and closing menu options are dealt with and activivites spawned here.
    // ==========================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {
            // Navigate to the parent of this activity.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(getActivity());
                break;

            // Add a new debt.
            case R.id.menu_item_add_debt:
                Intent i = new Intent(getActivity(), NewDebtActivity.class);
                // The new-debt screen receives a boolean, which is true when this list shows debts
                // owed (mDebtorFilter 1).
                i.putExtra(EXTRA_DEBTOR, (mDebtorFilter == 1));
                i.putExtra(EXTRA_CONTACT_ID, mContactIDFilter);
                i.putExtra(EXTRA_CURRENCY, mCurrencyFilter);
                startActivityForResult(i, REQUEST_CREATE_NEW_DEBT);
                break;

            // Filter the debts listed.
            case R.id.menu_item_filter_debts:

                DialogFragment dialog = ListPickerDialogFragment.newInstance(
                        R.array.debt_list_dialog_filter_debts_array,
                        R.string.debt_list_dialog_filter_debts_title, mPaidFilter, true);
                dialog.setTargetFragment(this, REQUEST_FILTER_DEBTS);
                dialog.show(getActivity().getSupportFragmentManager(), "filter");
                break;

            // Close all the debts listed (must be for the same contact).
            case R.id.menu_item_all_debts_settled: {
                DialogFragment newFragment = TitledAlertDialogFragment.newInstance(
                        null, null,
                        R.string.debt_list_dialog_all_debts_paid, null, null);
                newFragment.setTargetFragment(this, REQUEST_CLOSE_DEBTS);
                newFragment.show(getActivity().getSupportFragmentManager(),
                        DIALOG_CLOSE_ALL_DEBTS);
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    // ========================================================================================
    // Check if any new data or modified data has been passed from an activity or dialog, if so,
    // updates the relevant views and display a "Saved" message to user.
    // If debts have been edited, the totals are queried from the database again.
    // ========================================================================================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Disable database update when returning to this fragment.
        mExecuteOnResume = false;

        // Create new debt and add it if it meets criteria.
        if (requestCode == REQUEST_CREATE_NEW_DEBT) {
            if (resultCode == Activity.RESULT_OK) {
                addDebt((Debt) data.getParcelableExtra("com.torrinor.PDM.debt_object"));
                toast(R.string.saved);
            }
        }

        // Inspect edited debt and decide whether to replace, remove or delete.
        else if (requestCode == REQUEST_EDIT_EXISTING_DEBT) {
            if (resultCode == Activity.RESULT_OK) {
                updateDebt((Debt) data.getParcelableExtra("com.torrinor.PDM.debt_object"));
                toast(R.string.saved);
            }
            else if (resultCode == DebtFragment.RESULT_DELETE) {
                deleteDebt((UUID) data.getSerializableExtra("com.torrinor.PDM.debt_id"));
                toast(R.string.deleted);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled edit can still carry transaction changes in data. With no data,
                // nothing changed and nothing is reloaded.
                if (data != null) {
                    UUID id = (UUID) data.getSerializableExtra("com.torrinor.PDM.debt_id");
                    String transactions
                            = data.getStringExtra("com.torrinor.PDM.transactions");

                    // Find the edited debt and adjust its balance accordingly.
                    for (int i = 0; i < mDebtList.size(); i++) {
                        Debt d = mDebtList.get(i);
                        if (d.getUuid().equals(id)) {
                            // The new balance is the owed amount plus the transaction sum, added
                            // as BigDecimal: owed 100 with transactions "-25.50" gives 74.5. The
                            // transactions extra must be a decimal string, or BigDecimal throws.
                            // Only the first debt with that UUID is changed.
                            BigDecimal bg1 = new BigDecimal(d.getAmountOwed());
                            BigDecimal bg2 = new BigDecimal(transactions);
                            d.setBalance(bg1.add(bg2).doubleValue());
                            mDebtList.set(i, d);
                            mAdapter.notifyItemChanged(i);
                            break;
                        }
                    }

                    new UpdateTotalTask().execute(mContactIDFilter, mCurrencyFilter,
                            mDebtorFilter, mPaidFilter);
                }
            }
        }

        // Close all debts in the list.
        else if (requestCode == REQUEST_CLOSE_DEBTS) {
            if (resultCode == Activity.RESULT_OK) {
                // The task receives mDebtList itself, not a copy, and its onPostExecute clears
                // that same list.
                new CloseDebtsTask().execute(mDebtList);
            }
        }

        // Retrieve the filter result.
        else if (requestCode == REQUEST_FILTER_DEBTS) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing extra falls back to 0, the unsettled-only filter.
                mPaidFilter = data.getIntExtra("com.torrinor.android.pdm.list_choice", 0);
                updateDebtList();
            }
        }
        else {
            // Cancelled results for other request codes are dropped here.
            if (resultCode != Activity.RESULT_CANCELED) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // ====================================================================
    // Reloads the list from the database when resumed, unless a result
    // from another activity or dialog has already updated the view.
    // ====================================================================
    @Override
    public void onResume() {
        super.onResume();

        // onActivityResult runs before onResume and clears this flag, so a list already patched in
        // place by a result is not overwritten by a full reload. The flag is set again below so
        // that later resumes reload.
        if (mExecuteOnResume)
            updateDebtList();

        mExecuteOnResume = true;
    }

    // ==================================================
    // Inflates the menu items to appear in the action bar
    // ==================================================
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_debt_list_menu, menu);

        // Closing all listed debts is offered only in contact mode.
        menu.findItem(R.id.menu_item_all_debts_settled).setVisible(mContactFilter);
    }

    // ----------------------------------------------------------------
    // Show the empty list hint if there are no debts in the list.
    // ----------------------------------------------------------------
    private void showDebtListHint() {
        mEmptyView.setVisibility(mDebtList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // =================================================================================
    // Initialise the list view depending on if we have just been created or are returning.
    // =================================================================================
    private void initialiseDebtList() {

        // This is called from task callbacks that may arrive after the fragment is detached, and
        // before the first fetch while mDebtList is still null. Both cases do nothing.
        if (isAdded() && mDebtList != null) {
            // First time viewing debt list.
            if (mAdapter == null) {
                mAdapter = new DebtAdapter(mDebtList);
                mDebtRecyclerView.setAdapter(mAdapter);
            }

            // Adapter exists but is not attached to the recycler view.
            else if (mDebtRecyclerView.getAdapter() == null) {
                mDebtRecyclerView.setAdapter(mAdapter);
            }

            // Adapter exists and is attached, refresh its data.
            else {
                // FetchDebtsTask replaces mDebtList with a new list object, so the adapter must be
                // pointed at it. In-place edits made through mDebtList reach the adapter only
                // while both share one object.
                mAdapter.setDebts(mDebtList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    // ================================================
    // Query database for updated debt list and totals.
    // ================================================
    private void updateDebtList() {
        // The list and the total are loaded by separate tasks, and each updates its own view when
        // it finishes.
        new FetchDebtsTask().execute(mContactIDFilter, mCurrencyFilter, mDebtorFilter,
                mPaidFilter, mSortBy, mSortAscending);
        new UpdateTotalTask().execute(mContactIDFilter, mCurrencyFilter, mDebtorFilter, mPaidFilter);
    }

    // ===================================================================
    // Add a debt to the list if it satisfies all relevant filter criteria
    // ===================================================================
    private void addDebt(Debt debt) {

        // mPaidFilter 0 keeps only unsettled debts, 1 keeps only settled ones, and 2 keeps both.
        // In contact mode the debt must also have the same contact and currency. Otherwise its
        // direction must match mDebtorFilter, where 1 means isDebtor(). A new debt that fails
        // these tests is saved but not listed.
        if (((mPaidFilter == 1) == debt.isSettled()) || (mPaidFilter == 2)) {
            if ((!mContactFilter && ((mDebtorFilter == 1) == debt.isDebtor()))
                    || (mContactFilter && debt.getContactID().equals(mContactIDFilter)
                    && debt.getCurrency().equals(mCurrencyFilter))) {

                // The debt goes to the top whatever the chosen sort, and stays there until the
                // next full reload re-sorts it.
                mDebtList.add(0, debt);
                mAdapter.notifyItemInserted(0);
                mDebtRecyclerView.scrollToPosition(0);
                showDebtListHint();
                new UpdateTotalTask().execute(mContactIDFilter, mCurrencyFilter,
                        mDebtorFilter, mPaidFilter);
            }
        }
    }

    // ===============================================================
    // Update debt's details if it satisfies all relevant filter
    // criteria otherwise remove it (it still exists in the database.
    // ===============================================================
    private void updateDebt(Debt debt) {

        for (int i = 0; i < mDebtList.size(); i++) {
            if (mDebtList.get(i).getUuid().equals(debt.getUuid())) {

                // This is the negation of the test in addDebt. The debt is dropped when it fails
                // the paid filter, or, outside contact mode, when its direction differs from
                // mDebtorFilter, or, in contact mode, when its contact or currency differs. &&
                // binds tighter than ||, so the paid test and the contact/direction test are
                // independent. A dropped entry still exists in the database.
                if (((mPaidFilter == 1) != debt.isSettled()) && (mPaidFilter != 2)
                        || ((mContactFilter || (mDebtorFilter == 1) != debt.isDebtor()))
                        && (!mContactFilter || !debt.getContactID().equals(mContactIDFilter)
                        || !debt.getCurrency().equals(mCurrencyFilter))) {
                    mDebtList.remove(i);
                    mAdapter.notifyItemRemoved(i);
                }
                else {
                    mDebtList.set(i, debt);
                    mAdapter.notifyItemChanged(i);
                }

                break;
            }
        }
        // This runs even when no entry matched, so the total is refreshed anyway.
        showDebtListHint();
        new UpdateTotalTask().execute(mContactIDFilter, mCurrencyFilter,
                mDebtorFilter, mPaidFilter);
    }

    // ================
    // Delete the debt.
    // ================
    private void deleteDebt(UUID id) {

        for (int i = 0; i < mDebtList.size(); i++) {
            if (mDebtList.get(i).getUuid().equals(id)) {
                mDebtList.remove(i);
                mAdapter.notifyItemRemoved(i);
            }
        }
        // The total is refreshed even when no entry had that UUID.
        showDebtListHint();
        new UpdateTotalTask().execute(mContactIDFilter, mCurrencyFilter,
                mDebtorFilter, mPaidFilter);
    }

    private void toast(int messageResId) {
        Toast ToastMessage;
        ToastMessage = Toast.makeText(getContext(), messageResId, Toast.LENGTH_SHORT);
        ToastMessage.setGravity(Gravity.CENTER, 0, 0);
        ToastMessage.show();
    }

    // ===========================================================
    // Updates the sums/totals at the bottom of the fragment diplay
    // for amount owed(debtors)/owing(creditiors) and/or paid.
    // ===========================================================
    private class UpdateTotalTask extends AsyncTask<Object, Void, String> {
        // Taken when the task is made, so a fragment detached meanwhile is not asked for it.
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected String doInBackground(Object... params) {

            // Params arrive in the order they were passed to execute: contact UUID, currency,
            // debtor filter, paid filter. Any other order fails these casts.
            UUID contactIdFilter = (UUID) params[0];
            String currencyFilter = (String) params[1];
            Integer debtorFilter = (Integer) params[2];
            Integer paidFilter = (Integer) params[3];

            List<String[]> totals;
            totals = DataBaseOperations.get(mContext).getTotal(
                    contactIdFilter, currencyFilter, debtorFilter, paidFilter);

            String currencyTotals = "";
            // This uses its own NumberFormat rather than mNumberFormat. It runs off the UI thread
            // while bindDebt changes mNumberFormat's currency, and NumberFormat is not
            // thread-safe.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

            // Each row is a currency code and an amount string. Totals in several currencies are
            // joined with the separator and a space. No rows leave the total blank.
            for (int i = 0; i < totals.size(); i++) {

                if (i != 0) {
                    currencyTotals += mContext.getString(R.string.number_separator) + " ";
                }

                String[] total = totals.get(i);
                // Currency.getInstance throws IllegalArgumentException for an unknown currency
                // code.
                numberFormat.setCurrency(Currency.getInstance(total[0]));
                BigDecimal amount = new BigDecimal(total[1]);

                // Credit lists (debtor filter 0) show their sums with the sign flipped: "12.50" is
                // formatted as -12.50.
                if (debtorFilter == 0) {
                    amount = amount.multiply(BigDecimal.ONE.negate());
                }

                currencyTotals += numberFormat.format(amount);
            }

            return currencyTotals;
        }

        @Override
        protected void onPostExecute(String item) {
            mTotal.setText(item);
        }
    }

    // =====================
    // Implementation of an AsyncTask
    // that undertakes database updates
    // to close debts and adds a contra-
    // payment or additional debt to a
    // transactions table, with a system
    // generated description.
    // =====================
    private class CloseDebtsTask extends AsyncTask<ArrayList<Debt>,Void,Void> {
        // Taken when the task is made, so a fragment detached meanwhile is not asked for it.
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected Void doInBackground(ArrayList<Debt>... params) {

            ArrayList<Debt> debtList = params[0];
            String debtorToggle = null;
            String transactionDescription = mContext.getString(
                    R.string.transaction_list_system_auto_close);

            ContentResolver contentResolver = mContext.getContentResolver();
            Date todayDate = new Date();

            // Check for calendar access permission.
            boolean permissionGranted;
            // Below Android 6.0 there are no runtime permissions and WRITE_CALENDAR is granted at
            // install. Without the permission, calendar events are left untouched.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED)) {
                permissionGranted = true;
            } else {
                permissionGranted = false;
            }

            // Close each of the debts.
            for (int j = 0; j < debtList.size(); j++) {
                // Every open debt in the passed list is closed with the same date. A debt already
                // settled, listed by the paid filter, keeps its closing date and transactions.
                Debt d = debtList.get(j);
                if (d.isSettled()) {
                    continue;
                }
                d.setSettled(true);
                d.setDateClosed(todayDate);

                // Delete scheduled payment for closed debts (if there is one).
                if (permissionGranted && d.getCalendarEventID() != null) {
                    Uri deleteUri = ContentUris.withAppendedId(
                            CalendarContract.Events.CONTENT_URI, d.getCalendarEventID().intValue());
                    contentResolver.delete(deleteUri, null, null);
                }
                d.setCalendarEventID(null);
                DataBaseOperations.get(mContext).replaceDebt(d);

                // valueOf takes the decimal the double shows (12.34), not its binary expansion.
                BigDecimal bg = BigDecimal.valueOf(d.getBalance());
                String balance = null;

                // Add a contra-payment or additional debt to the transactions
                // table indicating that a particular debt has been closed.
                if (bg.compareTo(BigDecimal.ZERO) != 0) {
                    // BigDecimal.compareTo returns exactly -1, 0 or 1, so with zero excluded these
                    // two cases cover every balance.
                    switch (bg.compareTo(BigDecimal.ZERO)) {
                        case -1: // Negative
                            balance = bg.toString().replace("-", "");
                            debtorToggle = TRANSACTION_SYSTEM_INCREASE;
                            break;
                        case 1: // Positive
                            balance = bg.toString();
                            balance = "-" + balance;
                            debtorToggle = TRANSACTION_SYSTEM_DECREASE;
                            break;
                    }

                    Transaction transaction = new Transaction();
                    transaction.debtId = d.getUuid();
                    transaction.amount = balance;
                    transaction.date = todayDate;
                    transaction.description = transactionDescription;
                    transaction.type = debtorToggle;

                    DataBaseOperations.get(mContext).replaceTransaction(transaction);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void item) {
            // The cleared list is the object the adapter holds, so initialiseDebtList's refresh
            // empties the view. The total is shown as zero in mNumberFormat's current currency.
            mDebtList.clear();
            initialiseDebtList();
            showDebtListHint();
            mTotal.setText(mNumberFormat.format(0));
        }
    }

    // Implementation of AsyncTask, which populates debt list UI, below.
    private class FetchDebtsTask extends AsyncTask<Object, Void, ArrayList<Debt>> {
        // Taken when the task is made, so a fragment detached meanwhile is not asked for it.
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected ArrayList<Debt> doInBackground(Object... params) {

            // Params arrive in the order they were passed to execute: contact UUID, currency,
            // debtor filter, paid filter, sort column, ascending flag.
            UUID contactIdFilter = (UUID) params[0];
            String currencyFilter = (String) params[1];
            Integer debtorFilter = (Integer) params[2];
            Integer paidFilter = (Integer) params[3];
            Integer sortBy = (Integer) params[4];
            Boolean sortAscending = (Boolean) params[5];

            return DataBaseOperations.get(mContext).getDebts(
                    contactIdFilter, currencyFilter, debtorFilter, paidFilter,
                    sortBy, sortAscending);
        }

        @Override
        protected void onPostExecute(ArrayList<Debt> items) {
            // This replaces the list object, so adapter rows and mDebtList diverge until
            // initialiseDebtList hands the new list over.
            mDebtList = items;
            initialiseDebtList();
            showDebtListHint();
        }
    }

    // ==========================================
    // RecyclerView object for listing debt items
    // ==========================================
    private class DebtHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private Debt mDebt;
        private Currency mCurrency;

        private ImageView mDebtorColourStatus;
        private TextView mNameTextView;
        private TextView mDateIncurredTextView;
        private View mDescriptionLayout;
        private TextView mDescriptionTextView;
        private TextView mDuePaidTextView;
        private TextView mDateDuePaidTextView;
        private TextView mAmountTextView;
        private TextView mPaidTextView;

        // Defines the action for a click on a list item (i.e. start an activity to view the debt).
        @Override
        public void onClick(View view) {
            // The filter and sort state are sent with the debt UUID. The outcome returns to
            // onActivityResult under REQUEST_EDIT_EXISTING_DEBT.
            Intent i = new Intent(getActivity(), DebtPagerActivity.class);
            i.putExtra("com.torrinor.PDM.debt_id", mDebt.getUuid());
            i.putExtra(EXTRA_CONTACT_ID, mContactIDFilter);
            i.putExtra(EXTRA_CURRENCY, mCurrencyFilter);
            i.putExtra("com.torrinor.android.PDM.debt_state", mDebtorFilter);
            i.putExtra("com.torrinor.android.PDM.paid_state", mPaidFilter);
            i.putExtra("com.torrinor.android.PDM.sort_by", mSortBy);
            i.putExtra("com.torrinor.android.PDM.sort_ascending", mSortAscending);
            startActivityForResult(i, REQUEST_EDIT_EXISTING_DEBT);
        }

        public DebtHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            mDebtorColourStatus = (ImageView) itemView
                    .findViewById(R.id.debt_list_item_debtorColourImageView);
            mNameTextView = (TextView) itemView
                    .findViewById(R.id.debt_list_item_nameTextView);
            mDateIncurredTextView = (TextView) itemView
                    .findViewById(R.id.debt_list_item_dateIncurredTextView);
            mDateDuePaidTextView = (TextView) itemView
                    .findViewById(R.id.debt_list_item_dateDuePaidTextView);
            mDescriptionLayout = itemView
                    .findViewById(R.id.debt_list_item_descriptionLayout);
            mDescriptionTextView = (TextView) itemView
                    .findViewById(R.id.debt_list_item_descriptionTextView);
            mDuePaidTextView = (TextView) itemView
                    .findViewById(R.id.debt_list_item_DuePaidTextView);
            mDateDuePaidTextView = (TextView) itemView
                    .findViewById(R.id.debt_list_item_dateDuePaidTextView);
            mAmountTextView = (TextView) itemView
                    .findViewById(R.id.debt_list_item_amountTextView);
            mPaidTextView = (TextView) itemView
                    .findViewById(R.id.debt_list_item_paidTextView);
        }

        // =================================================
        // Set the values for each item in a debt list entry
        // =================================================
        public void bindDebt(Debt debt) {

            mDebt = debt;
            boolean debtPaid = mDebt.isSettled();
            mCurrency = Currency.getInstance(mDebt.getCurrency());
            // mNumberFormat is shared by all rows, so its currency must be set on every bind
            // before format is called.
            mNumberFormat.setCurrency(mCurrency);

            // In contact mode every row belongs to the same contact, so the row shows a direction
            // label and colour instead of the name.
            if (mContactFilter) {
                mDebtorColourStatus.setVisibility(View.VISIBLE);
                mDebtorColourStatus.setBackgroundResource(mDebt.isDebtor()
                        ? R.color.owed_to_me_colour : R.color.owed_by_me_colour);
                mNameTextView.setText(mDebt.isDebtor()
                        ? R.string.debtor_tab : R.string.creditor_tab);
            }
            else {
                mNameTextView.setText(mDebt.getName());
                mDebtorColourStatus.setVisibility(View.GONE);
            }

            if (mDebt.getDescription() == null || mDebt.getDescription().equals("")) {
                mDescriptionLayout.setVisibility(View.GONE);
            }
            else {
                mDescriptionLayout.setVisibility(View.VISIBLE);
                mDescriptionTextView.setText(mDebt.getDescription());
            }

            // Settled debts show their closing date under the "paid" label. Open debts show their
            // due date, or "-" when none is set.
            if (debtPaid || (!debtPaid && (mDebt.getDateDue() != null))) {
                int dueLabelResId;
                if (debtPaid)
                    dueLabelResId = R.string.debt_list_item_date_paid;
                else
                    dueLabelResId = R.string.debt_list_item_date_due;
                mDuePaidTextView.setText(dueLabelResId);

                Date dateDue;
                if (debtPaid)
                    dateDue = mDebt.getDateClosed();
                else
                    dateDue = mDebt.getDateDue();
                // Two single quotes print one literal apostrophe before the two-digit year.
                mDateDuePaidTextView.setText(
                        android.text.format.DateFormat.format("d MMM ''yy", dateDue).toString());
            }
            else {
                mDuePaidTextView.setText(R.string.debt_list_item_date_due);
                mDateDuePaidTextView.setText("-");
            }

            mDateIncurredTextView.setText(
                    android.text.format.DateFormat.format(
                            "d MMM ''yy", mDebt.getDateIncurred()));

            // Settled debts show the original amount owed, and open debts show the remaining
            // balance.
            mAmountTextView.setText(mNumberFormat.format(
                    mDebt.isSettled() ? new BigDecimal(mDebt.getAmountOwed())
                            : mDebt.getBalance()));

            mPaidTextView.setVisibility(mDebt.isSettled() ? View.VISIBLE : View.GONE);
            mAmountTextView.setTextColor(ContextCompat.getColor(getActivity(),
                    mDebt.isSettled() ? R.color.debt_paid_colour : R.color.black));
        }
    }

    // ======================================
    // RecyclerView Adapter for linking debts
    // to the debt item layout.
    // ======================================
    private class DebtAdapter extends RecyclerView.Adapter<DebtHolder> {

        private List<Debt> mDebts;

        /**
         * The adapter keeps a reference to the list, not a copy.
         */
        public DebtAdapter(List<Debt> debts) {
            mDebts = debts;
        }

        @Override
        public DebtHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_item_debt, parent, false);
            return new DebtHolder(view);
        }

        @Override
        public void onBindViewHolder(DebtHolder holder, int position) {
            Debt debt = mDebts.get(position);
            holder.bindDebt(debt);
        }

        @Override
        public int getItemCount() {
            return mDebts.size();
        }

        public void setDebts(List<Debt> debts) {
            mDebts = debts;
        }
    }
}
