/*
 * Shows the transactions of one debt and lets the user add, edit and delete them, holding every
 * change in memory until the save menu item writes it. The debt id, owed amount and currency come
 * from the fragment arguments, and a background task loads the list through DebtDao. Edit and
 * delete dialogs target this fragment and report back through onActivityResult, which updates the
 * list, the adapter and the totals bar. Pending additions and deletions are kept in separate
 * lists, and on save they are written to the database and the new paid total is returned to the
 * activity.
 */
package app.debt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrinor.pdm.paid.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import app.data.DebtDao;
import app.debt.decoration.DividerItemDecoration;
import app.dialog.MessageDialogFragment;
import app.dialog.TransactionDialogFragment;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.UUID;

/**
 * Fragment displaying the transactions assigned to a debt.
 */
public class TransactionListFragment extends Fragment {
    // Data
    public ArrayList<Transaction> newTransactions;
    /**
     * Ids of transactions removed on screen; rows in the payments table are only deleted when the
     * user saves.
     */
    public ArrayList<UUID> deletedTransactionIds;

    /**
     * Sum of all transaction amounts as a plain decimal string, recomputed by updateTotals and
     * returned to the activity on save.
     */
    public String newTotal;

    // UI
    public RecyclerView transactionRecyclerView;
    public AdView bottomAdView;
    public TextView totalPaidView;
    public TextView balanceView;
    public TextView emptyViewHint;

    // Adapters
    public TransactionAdapter adapter;

    // Functional variables
    public NumberFormat currencyFormat;
    /**
     * Read from the arguments in onCreate and passed to the load task and to the transaction
     * dialog.
     */
    public UUID debtId;
    public ArrayList<Transaction> transactions;
    /**
     * Owed amount as typed text; it may be null or incomplete, which updateTotals treats as zero.
     */
    public String amountOwed;
    /**
     * Remembered when the delete dialog opens, because that dialog's result carries no
     * transaction.
     */
    public Transaction selectedTransaction;
    public boolean adsHidden;

    /**
     * Holds the fragment only weakly, so a load still running does not keep a destroyed fragment
     * alive.
     */
    private static class LoadTransactionsTask
            extends AsyncTask<UUID, Void, ArrayList<Transaction>> {
        public WeakReference<TransactionListFragment> fragmentRef;


        public LoadTransactionsTask(TransactionListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<Transaction> doInBackground(UUID... debtIds) {
            TransactionListFragment fragment = fragmentRef.get();
            // A fragment collected before the load ran has nothing to show.
            if (isCancelled() || fragment == null) {
                return null;
            }
            // Only the first id passed to execute is used.
            return DebtDao
                    .getInstance(fragment.getActivity())
                    .getPayments(debtIds[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Transaction> result) {
            TransactionListFragment fragment = fragmentRef.get();
            // fragment is not yet destroyed
            if (fragment != null && !fragment.isRemoving() && fragment.isAdded()) {
                fragment.transactions = result;
                fragment.updateTotals();
                fragment.setupAdapter();
                fragment.updateEmptyView();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transaction_list, container, false);
        emptyViewHint = (TextView) v.findViewById(R.id.empty_view_hint);
        bottomAdView = (AdView) v.findViewById(R.id.transaction_list_fragment_adView_bottom);
        transactionRecyclerView = (RecyclerView) v.findViewById(R.id.transaction_recycler_view);
        // Row sizes do not depend on content, letting the list skip re-measuring itself when items
        // change.
        transactionRecyclerView.setHasFixedSize(true);
        totalPaidView = (TextView) v.findViewById(R.id.transaction_list_fragment_totalPaidTextView);
        balanceView = (TextView) v.findViewById(R.id.transaction_list_fragment_balanceTextView);
        FloatingActionButton addButton = (FloatingActionButton) v.findViewById(R.id.add_transaction_fab);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        transactionRecyclerView.setLayoutManager(layoutManager);
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.divider);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(divider);
        transactionRecyclerView.addItemDecoration(dividerItemDecoration);

        // Setup adapter and fetch the data

        // Also when recreated before the first load delivered a list to save.
        if (savedInstanceState == null
                || savedInstanceState.getSerializable("com.torrinor.android.PDM.curTransactionList") == null) {
            // Fetch the transactions in background
            new LoadTransactionsTask(this).execute(debtId);
        } else {
            // Restore transactions data
            transactions = (ArrayList) savedInstanceState.getSerializable("com.torrinor.android.PDM.curTransactionList");
            // Same order as after a background load: totals first, then the adapter, then the
            // empty hint.
            updateTotals();
            setupAdapter();
            updateEmptyView();
        }

        // Setup new transaction button
        addButton.setOnClickListener(new AddTransactionClickListener(this));

        // Init ads state.
        boolean adState = (AppEdition.DEFAULT_AD_STATE == AppEdition.AdState.ENABLED) && !adsHidden;

        // Ads show only when the edition enables them by default and adsHidden is false.
        if (!adState) {
            // Remove ad
            bottomAdView.setVisibility(View.GONE);
        } else {
            bottomAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad is requested only in the visible branch, so a hidden banner makes no network
            // request.
            bottomAdView.loadAd(adRequest);
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment skips onCreate on configuration changes, so the restore below runs
        // only when the fragment is rebuilt from saved state, such as after the process was
        // killed.
        setRetainInstance(true);

        // Settings currency is the default; a currency in the arguments replaces it.
        String currency = AppSettings.getInstance(getActivity()).currency;

        setHasOptionsMenu(true);

        adsHidden = AppSettings.getInstance(getActivity()).adsEnabled;
        // Get currency format
        currencyFormat = NumberFormat.getCurrencyInstance();
        // Instantiate object arrays
        newTransactions = new ArrayList<>();
        deletedTransactionIds = new ArrayList<>();

        Bundle args = getArguments();
        if (args != null) {
            debtId = (UUID) args.getSerializable("com.torrinor.android.PDM.debtID");
            amountOwed = args.getString("com.torrinor.android.PDM.amount_owed");
            currency = args.getString("com.torrinor.android.PDM.currency");
            // An argument bundle without a currency falls back to the settings currency.
            if (currency == null) {
                currency = AppSettings.getInstance(getActivity()).currency;
            }
        }

        // Restored lists replace the empty ones created above, keeping unsaved edits.
        if (savedInstanceState != null) {
            // Restore data objects
            newTransactions = (ArrayList) savedInstanceState.getSerializable("com.torrinor.android.PDM.curNewObjects");
            deletedTransactionIds
                    = (ArrayList) savedInstanceState.getSerializable("com.torrinor.android.PDM.curDeleteObjects");
        }

        // Currency.getInstance throws for a null or unknown ISO 4217 code, so currency must hold a
        // valid code here.
        currencyFormat.setCurrency(Currency.getInstance(currency));

    }

    /**
     * transactions may still be null if the load has not finished; onCreateView then starts a
     * fresh load instead of restoring.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save current transaction list
        outState.putSerializable("com.torrinor.android.PDM.curTransactionList", transactions);
        // Save adapter data
        outState.putSerializable("com.torrinor.android.PDM.curNewObjects", newTransactions);
        outState.putSerializable("com.torrinor.android.PDM.curDeleteObjects", deletedTransactionIds);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_transaction_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            // New transactions are written before deletions run, so one added and then deleted in
            // the same session is inserted and then removed.
            case R.id.menu_item_save:
                // Save changes
                for (Transaction trans : newTransactions) {
                    DebtDao.getInstance(getActivity()).savePayment(trans);
                }
                for (UUID id : deletedTransactionIds) {
                    DebtDao.getInstance(getActivity()).db.delete("payments", "payment_id = ?",
                            new String[]{id.toString()});
                }
                DebtDao.getInstance(getActivity()).updateNamePivot();

                // Send back the new total
                Intent intent = new Intent();
                // Carries the paid total only, not the balance shown in the bottom bar.
                intent.putExtra("com.torrinor.android.PDM.new_total", newTotal);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return true;
            // Leaving here discards the pending lists, since nothing has been written yet.
            case R.id.menu_item_cancel:
                getActivity().onBackPressed();
                return true;
            default:
                // Returning false lets the activity or other fragments handle the item.
                return false;
        }
    }


    /**
     * Show a dialog for creating or editing a transaction.
     *
     * @param t Transaction to edit.
     */
    public void showTransactionDialog(Transaction t) {
        // Display the change dialog for the transaction
        TransactionDialogFragment dialogFragment = TransactionDialogFragment.newInstance(
                debtId, t);
        // Request code 1001 marks the dialog's result as a created or edited transaction in
        // onActivityResult.
        dialogFragment.setTargetFragment(TransactionListFragment.this, 1001);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "newTransactionDialog");
    }

    /**
     * Static entry point for code that holds a fragment reference, such as a click listener, to
     * open the edit dialog.
     */
    public static void showTransactionDialog(TransactionListFragment fragment, Transaction t) {
        fragment.showTransactionDialog(t);
    }

    /**
     * Shows a confirm dialog and deletes the current transaction.
     *
     * @param t transaction to delete
     */
    private void showDeleteTransactionDialog(Transaction t) {
        selectedTransaction = t;
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(
                R.string.ok,
                R.string.cancel,
                R.string.transaction_list_dialog_delete_transaction,
                R.string.warning,
                android.R.drawable.ic_dialog_alert);
        // Request code 1002 routes the confirmation to the delete branch of onActivityResult.
        dialogFragment.setTargetFragment(TransactionListFragment.this, 1002);
        // Show dialog
        dialogFragment.show(getActivity().getSupportFragmentManager(), "deleteTransactionDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled dialog changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1001) {
            Transaction t = (Transaction) intent.getSerializableExtra("com.torrinor.android.pdm.transaction_transactionObject");

            // Check if we are updating an existing transaction
            boolean isUpdate = false;
            // Matches by id rather than by object, because the dialog returns a new deserialized
            // copy. With three items and a match at index 1, the loop stops at 1; with no match,
            // index ends at size and the transaction counts as new.
            UUID id = t.id;
            int index =0;
            while (index < transactions.size())
                if (transactions.get(index).id.equals(id)) {
                    isUpdate = true;
                    break;
                } else {
                    index++;
                }

            if (isUpdate) {
                // Replaces the row in place so its position in the list stays the same.
                transactions.set(index, t);
                adapter.notifyItemChanged(index);
                // Queued for the next save like a new one, because the edited row must be written
                // as well.
                newTransactions.add(t);
            } else {
                // New transactions go to the top, and the list scrolls there so the new row is
                // visible.
                transactions.add(0, t);
                adapter.notifyItemInserted(0);
                transactionRecyclerView.scrollToPosition(0);
                // The list may have gone from empty to one item, so the hint needs rechecking.
                updateEmptyView();
                newTransactions.add(t);
            }

            updateTotals();
        } else if (requestCode == 1002) {
            // The position is found before removal so the adapter can be told which row
            // disappeared.
            int trPos = transactions.indexOf(selectedTransaction);
            transactions.remove(trPos);
            adapter.notifyItemRemoved(trPos);
            // Queued by id so the save step can delete the stored row.
            deletedTransactionIds.add(selectedTransaction.id);
            updateTotals();
            updateEmptyView();
        }
    }

    /* Set up your adapter here. Always call this method instead of
     * setting up adapter directly; to check if this fragment has been added to its activity.
     */
    public final void setupAdapter() {
        // Called from the load callback and from onCreateView, so it returns early when the
        // fragment is not attached.
        if (!isAdded()) {
            return;
        }

        // While transactions is still null no adapter is set, so the list stays blank until data
        // arrives.
        if (transactions != null) {
            // The adapter shares this list object, so changes made in onActivityResult appear once
            // the matching notify call runs.
            adapter = new TransactionAdapter(transactions);
            transactionRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Updates the totals in the bottom bar.
     */
    public final void updateTotals() {
        // Go through all transactions and add up the money
        BigDecimal total = BigDecimal.ZERO;
        // Each amount string must parse as a BigDecimal, or this throws NumberFormatException;
        // transactions must already be non-null.
        for (Transaction trans : transactions) {
            // Add the amounts
            total = total.add(new BigDecimal(trans.amount));
        }
        // New balance is the amount owed plus the total paid; an amount not typed yet, or only in
        // part, counts as zero.
        BigDecimal owed = amountOwed == null || !amountOwed.matches(DebtFragment.AMOUNT_PATTERN) ? BigDecimal.ZERO : new BigDecimal(amountOwed);
        // For example, owed "100" with amounts "-30" and "-20.5" gives a total of -50.5 and a
        // balance of 49.5.
        BigDecimal newBalance = owed.add(total);

        // Update TOTAL PAID
        totalPaidView.setText(currencyFormat.format(total));
        // Update BALANCE
        balanceView.setText(currencyFormat.format(newBalance));

        // BigDecimal.toString keeps the plain scale, giving "-50.5" in the example above; the
        // currency format is used only for display.
        newTotal = total.toString();
    }

    public final void updateEmptyView() {
        // transactions must be set before this runs, which holds because every caller calls it
        // after the list is loaded, restored or changed.
        if (transactions.isEmpty()) {
            emptyViewHint.setVisibility(View.VISIBLE);
        } else {
            emptyViewHint.setVisibility(View.GONE);
        }
    }

    /**
     * Inner class so it can use the fragment's currencyFormat when binding amounts.
     */
    private class TransactionAdapter extends RecyclerView.Adapter {
        public List<Transaction> transactionList;

        public TransactionAdapter(List<Transaction> transactions) {
            transactionList = transactions;
        }

        @Override
        public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater
                    .inflate(R.layout.list_item_transaction, parent, false);
            return new TransactionViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TransactionViewHolder transactionHolder = (TransactionViewHolder) holder;
            Transaction transaction = transactionList.get(position);

            // The holder keeps the bound transaction so its click handlers act on the row
            // currently shown, even after the view is recycled.
            transactionHolder.transaction = transactionList.get(position);

            // The description line is hidden when the description is null or empty.
            if (transaction.description != null && !transaction.description.equals("")) {
                transactionHolder.descriptionView.setVisibility(View.VISIBLE);
                transactionHolder.descriptionView.setText(transactionHolder.transaction.description);
            } else {
                transactionHolder.descriptionView.setVisibility(View.GONE);
            }

            transactionHolder.amountView.setText(currencyFormat
                    .format(new BigDecimal(transactionHolder.transaction.amount)));

            // Shown as two-digit day, full month name and four-digit year.
            transactionHolder.dateView.setText(DateFormat.format("dd MMMM, yyyy",
                    transactionHolder.transaction.date).toString());
        }

        @Override
        public int getItemCount() {
            return transactionList.size();
        }
    }

    /**
     * Inner class so its click handlers can open the fragment's edit and delete dialogs for the
     * bound transaction.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public TextView descriptionView;
        public TextView amountView;
        public TextView dateView;

        public Transaction transaction;

        public TransactionViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            descriptionView = view.findViewById(R.id.description_textView);
            amountView = view.findViewById(R.id.amount_textView);
            dateView = view.findViewById(R.id.date_textView);
        }

        @Override
        public void onClick(View v) {
            showTransactionDialog(transaction);
        }

        @Override
        public boolean onLongClick(View v) {
            showDeleteTransactionDialog(transaction);
            // Returning true consumes the long press, so no ordinary click, and no edit dialog,
            // follows it.
            return true;
        }
    }
}
