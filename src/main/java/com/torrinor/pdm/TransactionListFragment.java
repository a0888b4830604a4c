/*
 * Shows the payments recorded against one debt in a list, with the total paid and the remaining
 * balance, and lets the user add, edit or delete payments before saving. Arguments from
 * newInstance give the debt id, amount owed and currency. onCreateView either loads the list
 * through FetchPaymentsTask or restores it from saved state, then fills the totals, adapter and
 * empty hint. Dialog results arrive in onActivityResult, which changes mTransactionList in place
 * and queues the change in mNewAndModifiedTransactionObjects or mDeleteTransactionObjects. Nothing
 * is written to the database until the save menu item hands both queues to UpdatePaymentsTask and
 * returns the new total to the calling activity.
 */
package com.torrinor.pdm;

import app.debt.Transaction;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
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

import com.torrinor.pdm.database.DataBaseOperations;
import com.torrinor.pdm.dialogs.AlertDialogFragment;
import com.torrinor.pdm.dialogs.PaymentDialogFragment;
import app.debt.decoration.DividerItemDecoration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.UUID;

public class TransactionListFragment extends Fragment {

    //The keys used in the Bundle arguments and the returned result intent
    public static final String EXTRA_AMOUNT_OWED = "com.torrinor.android.PDM.amount_owed";
    /**
     * Key of the result extra; it holds mPaymentTotal, the plain sum of all payments, not the
     * balance.
     */
    public static final String EXTRA_NEW_TOTAL = "com.torrinor.android.PDM.new_total";
    public static final String EXTRA_DEBT_ID = "com.torrinor.android.PDM.debtID";
    public static final String EXTRA_CURRENCY = "com.torrinor.android.PDM.currency";

    private static final String TAG = "TransactionListFragment";
    private static final String DIALOG_NEW_PAYMENT = "newPaymentDialog";
    private static final String DIALOG_DELETE_PAYMENT = "deletePaymentDialog";
    /**
     * Keys for onSaveInstanceState; BUNDLE_CURRENTTRANS stores a list position rather than the
     * object itself.
     */
    private static final String BUNDLE_TRANSACTIONLIST = "com.torrinor.android.PDM.curTransactionList";
    private static final String BUNDLE_DELETETRANSOBJ = "com.torrinor.android.PDM.curDeleteObjects";
    private static final String BUNDLE_NEWTRANSOBJ = "com.torrinor.android.PDM.curNewObjects";
    private static final String BUNDLE_CURRENTTRANS = "com.torrinor.android.PDM.curTransactionPosition";

    /**
     * Request codes that onActivityResult uses to tell the payment dialog's result from the delete
     * confirmation's.
     */
    private static final int REQUEST_PAYMENT = 1001;
    private static final int REQUEST_DELETE_PAYMENT = 1002;

    private RecyclerView mRecyclerView;
    /**
     * Stays null until the list has been loaded or restored; addOrUpdatePaymentUI and
     * onActivityResult call it directly, so they depend on that having happened first.
     */
    private PaymentAdapter mAdapter;

    private TextView mEmptyView;
    private TextView mPaidTextView;
    private TextView mBalanceTextView;

    private UUID mDebtId;
    /**
     * The same list instance the adapter reads, so every change must be followed by a matching
     * notify call; null while the first fetch is running.
     */
    private ArrayList<Transaction> mTransactionList;
    /**
     * Set only by updateTotal, as the BigDecimal's string form of the summed payments.
     */
    private String mPaymentTotal;
    /**
     * Parsed with new BigDecimal in updateTotal, so it must be a numeric string and not null.
     */
    private String mAmountOwed;
    /**
     * Set by a long press and consumed when the delete confirmation returns.
     */
    private Transaction mCurrentTransaction;
    private NumberFormat mNumberFormat;

    /**
     * Pending writes, kept in order; an edited payment can appear several times, and since
     * UpdatePaymentsTask replaces them in list order, the last version wins.
     */
    private ArrayList<Transaction> mNewAndModifiedTransactionObjects;
    /**
     * Ids of payments removed this session, deleted from the database only on save.
     */
    private ArrayList<UUID> mDeleteTransactionObjects;

    private AdView mAdView;
    private boolean mIsProVersion;

    public TransactionListFragment() {}

    //newInstance constructor for creating fragment with arguments
    public static TransactionListFragment newInstance(UUID debtID, String amount, String currency) {
        TransactionListFragment fragment = new TransactionListFragment();

        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DEBT_ID, debtID);
        args.putString(EXTRA_AMOUNT_OWED, amount);
        args.putString(EXTRA_CURRENCY, currency);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Default currency, used when the fragment has no arguments at all.
        String currency = DefaultsSingleton.getInstance(getActivity()).getDefaultCurrency();
        setHasOptionsMenu(true);
        mIsProVersion = DefaultsSingleton.getInstance(getActivity()).isProVersion();

        mNumberFormat = NumberFormat.getCurrencyInstance();
        mNewAndModifiedTransactionObjects = new ArrayList<>();
        mDeleteTransactionObjects = new ArrayList<>();

        if (getArguments() != null) {
            mDebtId = (UUID) getArguments().getSerializable(EXTRA_DEBT_ID);
            mAmountOwed = getArguments().getString(EXTRA_AMOUNT_OWED);
            currency = getArguments().getString(EXTRA_CURRENCY);

            // Arguments may lack a currency; fall back to the default rather than pass null to
            // Currency.getInstance.
            if (currency == null) {
                currency = DefaultsSingleton.getInstance(getActivity()).getDefaultCurrency();
            }
        }

        // Replaces the empty queues created above so unsaved edits survive recreation.
        if(savedInstanceState != null) {
            mNewAndModifiedTransactionObjects = (ArrayList) savedInstanceState.getSerializable(BUNDLE_NEWTRANSOBJ);
            mDeleteTransactionObjects = (ArrayList) savedInstanceState.getSerializable(BUNDLE_DELETETRANSOBJ);
        }

        // Currency.getInstance throws IllegalArgumentException unless the code is a supported ISO
        // 4217 currency.
        mNumberFormat.setCurrency(Currency.getInstance(currency));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_list, container, false);

        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mAdView = (AdView) view.findViewById(R.id.payment_list_fragment_adView_bottom);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.payment_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mPaidTextView = (TextView) view.findViewById(R.id.payment_list_fragment_totalPaidTextView);
        mBalanceTextView = (TextView) view.findViewById(R.id.payment_list_fragment_balanceTextView);
        FloatingActionButton addPayment = (FloatingActionButton) view.findViewById(R.id.add_payment_fab);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(dividerDrawable));

        //If not being restored from memory, or restored before the first fetch finished, fetch the
        // debt objects from the database
        if(savedInstanceState == null || savedInstanceState.getSerializable(BUNDLE_TRANSACTIONLIST) == null) {
            // The list stays null until onPostExecute runs, which then sets the totals, the
            // adapter and the hint.
            new FetchPaymentsTask().execute(mDebtId);
        }
        //If being restored from memory, update Total and add adapter to recyclerView
        else {
            mTransactionList = (ArrayList) savedInstanceState.getSerializable(BUNDLE_TRANSACTIONLIST);
            // The payment long-pressed for deletion, by its position, for a confirmation that
            // comes after recreation.
            int current = savedInstanceState.getInt(BUNDLE_CURRENTTRANS, -1);
            // indexOf gives -1 when nothing was selected, which comes back here as no current
            // transaction.
            mCurrentTransaction = current < 0 ? null : mTransactionList.get(current);
            // The views were bound above, so totals can be drawn at once without waiting for a
            // fetch.
            updateTotal();
            setupAdapter();
            addPaymentHint();
        }

        addPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transaction asks the dialog for a new payment instead of an edit.
                openPaymentDialog(null);
            }
        });

        updateAdBanner();

        return view;
    }

    /**
     * The fetch can finish after the fragment has been detached; isAdded stops the adapter from
     * being attached then.
     */
    private void setupAdapter() {
        if(isAdded() && mTransactionList != null) {
            mAdapter = new PaymentAdapter(mTransactionList);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    //Options Menu stuff
    //===============================================================
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_payment_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_item_save:
                // The task gets the queue lists themselves and runs while the activity finishes,
                // so the result below is built from mPaymentTotal, not read back from the
                // database.
                new UpdatePaymentsTask().execute(mNewAndModifiedTransactionObjects, mDeleteTransactionObjects);
                //Send the new payment total back to the calling activity.
                Intent returnIntentOK = new Intent();
                returnIntentOK.putExtra(EXTRA_NEW_TOTAL, mPaymentTotal);
                getActivity().setResult(Activity.RESULT_OK, returnIntentOK);
                getActivity().finish();
                return true;

            // Both back and cancel leave without starting UpdatePaymentsTask, so queued changes
            // are dropped.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            case R.id.menu_item_cancel:
                getActivity().onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Dialog and UI functions
    //===============================================================

    private void openPaymentDialog(Transaction t) {
        PaymentDialogFragment dialog = PaymentDialogFragment.newInstance(mDebtId, t);
        // Making this fragment the target routes the dialog's result into onActivityResult with
        // REQUEST_PAYMENT.
        dialog.setTargetFragment(TransactionListFragment.this, REQUEST_PAYMENT);
        dialog.show(getActivity().getSupportFragmentManager(), DIALOG_NEW_PAYMENT);
    }

    /**
     * Sums every payment and adds the sum to the amount owed. For example, owed "-100.00" with
     * payments 30.00 and 20.50 gives paid 50.50 and balance -49.50. It needs mTransactionList and
     * both text views to be set.
     */
    private void updateTotal() {
        BigDecimal totalPayments = BigDecimal.ZERO;

        for (Transaction p : mTransactionList) {
            // Each amount goes through the BigDecimal constructor, so a value it cannot parse
            // throws.
            totalPayments = totalPayments.add( new BigDecimal(p.amount) );
        }

        mPaymentTotal = totalPayments.toString();
        mPaidTextView.setText(mNumberFormat.format(totalPayments));

        BigDecimal newBalance = new BigDecimal(mAmountOwed).add(totalPayments);
        mBalanceTextView.setText(mNumberFormat.format(newBalance));
    }

    //Adds or, if it already exists, updates a payment object in the mTransactionList arraylist and the UI
    //Also adds the modified or new payment object to the arraylist that will be saved in the DB upon exit
    public void addOrUpdatePaymentUI(Transaction transaction) {

        // Payments are matched by id, so an edited copy returned from the dialog replaces the
        // original entry.
        UUID id = transaction.id;

        //If the payment object is found in mTransactionList, replace the old payment object with the new one
        for(int i=0; i < mTransactionList.size(); i++) {
            if(mTransactionList.get(i).id.equals(id)) {
                mTransactionList.set(i, transaction);
                mAdapter.notifyItemChanged(i);
                //Add the modified payment object to the new list so it can replace or be saved as a new object in the DB.
                mNewAndModifiedTransactionObjects.add(transaction);
                updateTotal();
                return;
            }
        }

        //If the payment object is not found in mTransactionList, add the new payment object to the beginning of the list
        mTransactionList.add(0, transaction);
        mAdapter.notifyItemInserted(0);
        mRecyclerView.scrollToPosition(0);
        updateTotal();
        addPaymentHint();
        //Add the new payment object to the new list so it can be saved as a new object in the DB.
        mNewAndModifiedTransactionObjects.add(transaction);
    }


    private void addPaymentHint() {
        // Shows the hint only when the list is empty; it is called after each add, delete and
        // load.
        mEmptyView.setVisibility((mTransactionList.isEmpty()) ? View.VISIBLE : View.GONE );
    }

    private void updateAdBanner() {
        //Show ad banner for free version (non pro) or always in the indus version, hide for pro version
        if( (Constants.type == Constants.Type.FREE && !mIsProVersion) || Constants.type == Constants.Type.INDUS ) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    //AsyncTask class to save new, modified and deleted transactions to the DB off the main thread
    private class UpdatePaymentsTask extends AsyncTask<List, Void, Void> {
        @Override
        protected Void doInBackground(List... params) {
            // The raw List parameters are cast without a check; params[0] must hold Transactions
            // and params[1] UUIDs, in that order.
            List<Transaction> newAndModifiedTransactionList = params[0];
            List<UUID> deletePaymentList = params[1];

            for(Transaction p : newAndModifiedTransactionList) {
                DataBaseOperations.get(getActivity()).replaceTransaction(p);
            }

            for(UUID id : deletePaymentList) {
                DataBaseOperations.get(getActivity()).deleteTransaction(id);
            }

            DataBaseOperations.get(getActivity()).updateContactBalance();

            return null;
        }
    }

    //When a dialog is exited, it calls this function on the target fragment. In this case, the target fragment is this class.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled dialog changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PAYMENT) {
            // This key must match the extra name used by the payment dialog when it returns its
            // result.
            Transaction transactionObject = (Transaction) data.getSerializableExtra("com.torrinor.android.pdm.payment_paymentObject");
            addOrUpdatePaymentUI(transactionObject);
        }
        if (requestCode == REQUEST_DELETE_PAYMENT) {
            // The position is found before removal so notifyItemRemoved gets the index the adapter
            // still shows.
            int position = mTransactionList.indexOf(mCurrentTransaction);

            mTransactionList.remove(position);
            mAdapter.notifyItemRemoved(position);
            //Add the ID of the removed payment to the list which will be used to delete the objects in the DB.
            mDeleteTransactionObjects.add(mCurrentTransaction.id);
            updateTotal();
            addPaymentHint();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even if still null, in which case onCreateView starts a fresh fetch.
        outState.putSerializable(BUNDLE_TRANSACTIONLIST, mTransactionList);
        outState.putSerializable(BUNDLE_NEWTRANSOBJ, mNewAndModifiedTransactionObjects);
        outState.putSerializable(BUNDLE_DELETETRANSOBJ, mDeleteTransactionObjects);
        // Stored as a position so it can be looked up in whichever list is restored in
        // onCreateView.
        outState.putInt(BUNDLE_CURRENTTRANS,
                mTransactionList == null ? -1 : mTransactionList.indexOf(mCurrentTransaction));
    }

    //Adapter and ViewHolder support classes
    //===============================================================

    public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView mDescriptionTextView;
        public TextView mAmountTextView;
        public TextView mDateTextView;
        Transaction mTransaction;

        public PaymentViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            mDescriptionTextView = (TextView) v.findViewById(R.id.description_textView);
            mAmountTextView = (TextView) v.findViewById(R.id.amount_textView);
            mDateTextView = (TextView) v.findViewById(R.id.date_textView);
        }

        public void bindPayment(Transaction transaction) {
            // Kept so the click handlers act on the payment currently shown in this row.
            mTransaction = transaction;

            // Rows without a description hide that view, so recycled rows do not show an earlier
            // payment's text.
            if(mTransaction.description != null && !mTransaction.description.equals("")) {
                mDescriptionTextView.setVisibility(View.VISIBLE);
                mDescriptionTextView.setText(mTransaction.description);
            }
            else {
                mDescriptionTextView.setVisibility(View.GONE);
            }

            mAmountTextView.setText(mNumberFormat.format(new BigDecimal(mTransaction.amount)));
            // Formatted like "05 March, 2021" with the day, full month name and year.
            mDateTextView.setText(DateFormat.format("dd MMMM, yyyy", mTransaction.date).toString());
        }

        @Override
        public void onClick(View v) {
            openPaymentDialog(mTransaction);
        }

        @Override
        public boolean onLongClick(View v) {
            // Recorded before the dialog opens, because the confirmation result carries only the
            // request code and not the payment.
            mCurrentTransaction = mTransaction;
            DialogFragment newFragment = AlertDialogFragment.newInstance(null, null, R.string.transaction_list_dialog_delete_transaction);
            newFragment.setTargetFragment(TransactionListFragment.this, REQUEST_DELETE_PAYMENT);
            newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_PAYMENT);
            return true;
        }

    }

    //Adapter class 
    private class PaymentAdapter extends RecyclerView.Adapter<PaymentViewHolder> {
        /**
         * Holds the fragment's mTransactionList itself, so in-place edits show after the
         * fragment's notify calls.
         */
        private List<Transaction> mDataset;

        public PaymentAdapter(List<Transaction> myDataset) {
            mDataset = myDataset;
        }

        @Override
        public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_payment, parent, false);
            return new PaymentViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PaymentViewHolder holder, int position) {
            Transaction transaction = mDataset.get(position);
            holder.bindPayment(transaction);
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    //AsyncTask class to fetch data so database is not on the main UI/Thread
    private class FetchPaymentsTask extends AsyncTask<UUID, Void, ArrayList<Transaction>> {
        @Override
        protected ArrayList<Transaction> doInBackground(UUID... params) {
            // Runs off the main thread; params[0] is the debt id passed to execute.
            return DataBaseOperations.get(getActivity()).getTransactions(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<Transaction> items) {
            // Runs on the main thread, so the views and adapter can be updated safely here.
            mTransactionList = items;
            updateTotal();
            setupAdapter();
            addPaymentHint();
        }
    }
}
