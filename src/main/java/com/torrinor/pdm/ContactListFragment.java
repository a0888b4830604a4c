/*
 * Shows a contact list with each contact's amounts owed both ways and net balance in that
 * contact's currency, plus a per-currency grand total, all read through DataBaseOperations. Two
 * spinners pick the sort column and direction; any change, and every onResume, reruns two
 * AsyncTasks, one fetching the sorted ContactStatus list and one formatting the totals.
 * FetchContactsTask stores its result in mContactList, and initialiseContactList hands it to the
 * single ContactAdapter, whose holders open DebtListActivity for the tapped contact. The menu
 * starts NewDebtActivity and shows a centred toast when it returns RESULT_OK.
 */
package com.torrinor.pdm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ContactListFragment extends Fragment {
    private RecyclerView mContactRecyclerView;
    private ContactAdapter mAdapter;
    /**
     * Null until the first FetchContactsTask finishes; initialiseContactList does nothing while it
     * is null.
     */
    private List<ContactStatus> mContactList;
    /**
     * One formatter shared by all rows; bindContact switches its currency per row, so after
     * binding it no longer holds the default currency.
     */
    private NumberFormat mNumberFormat;
    private TextView mEmptyView;
    private TextView mTotal;

    /**
     * Request code matched in onActivityResult to recognise the return from NewDebtActivity.
     */
    private static final int REQUEST_CREATE_NEW_DEBT = 0;

    private static final String TAG = "ContactListFragment";

    /**
     * Passed to getContactsBalance; mSortBy is the position in contact_list_sort_by_array, and
     * ascending corresponds to position 0 of the order spinner.
     */
    private boolean mSortAscending;
    private int mSortBy;

    public static ContactListFragment newInstance() {
        return new ContactListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Get default currency
        String currencyCode = DefaultsSingleton.getInstance(getActivity()).getDefaultCurrency();
        // Currency.getInstance throws IllegalArgumentException if the stored default is not a
        // valid ISO 4217 code.
        Currency currency = Currency.getInstance(currencyCode);
        // The locale decides symbol placement and separators, the currency decides the symbol;
        // e.g. locale en_US with currency EUR formats 12.5 as €12.50.
        mNumberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        mNumberFormat.setCurrency(currency);
        // Set default values
        mSortBy = 0;
        // Both defaults match position 0 of their spinners, so the initial selection events cause
        // no extra reload.
        mSortAscending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debt_list, container, false);
        mContactRecyclerView = (RecyclerView)view.findViewById(R.id.debt_recycler_view);
        mContactRecyclerView.setHasFixedSize(true);
        mEmptyView = (TextView)view.findViewById(R.id.empty_view);
        mTotal = (TextView)view.findViewById(R.id.debt_list_fragment_TotalTextView);
        // Saves the total text with the view state, so it is shown again before UpdateTotalTask
        // has finished.
        mTotal.setFreezesText(true);

        // Sort by spinner
        Spinner spinnerSortBy = (Spinner)view.findViewById(R.id.debt_sortBy_spinner);
        ArrayAdapter<CharSequence> adapterSortBy = ArrayAdapter.createFromResource(getActivity(),
                R.array.contact_list_sort_by_array, android.R.layout.simple_spinner_item);
        adapterSortBy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSortBy.setAdapter(adapterSortBy);

        // Sort ascending spinner
        Spinner spinnerSortAscending = (Spinner)view.findViewById(R.id.debt_sortAscending_spinner);
        ArrayAdapter<CharSequence> adapterSortAsc = ArrayAdapter.createFromResource(getActivity(),
                R.array.contact_list_sort_order, android.R.layout.simple_spinner_item);
        adapterSortAsc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSortAscending.setAdapter(adapterSortAsc);

        // Set spinners to current sort settings
        spinnerSortBy.setSelection(mSortBy);
        spinnerSortAscending.setSelection(mSortAscending ? 0 : 1);

        // Set method to be called when sort by spinner is selected
        spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner reports its selection once on layout as well as on user choice; the
                // comparison skips a reload when the position has not changed.
                if(mSortBy != position) {
                    mSortBy = position;
                    updateContactList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set method to be called when sort order spinner is selected
        spinnerSortAscending.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means ascending; a reload runs only when the direction actually
                // flips.
                if(mSortAscending != (position == 0)) {
                    mSortAscending= position == 0;
                    updateContactList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The layout manager must be in place before an adapter is attached by
        // initialiseContactList.
        mContactRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // On a recreated view mContactList may still hold the last fetch, so rows appear at once;
        // on first creation it is null and rows appear when FetchContactsTask posts.
        initialiseContactList();
        return view;
    }

    /**
     * Needs the fragment attached and data loaded. The first call creates the adapter; after the
     * view is recreated the new RecyclerView has no adapter, so the existing one is attached to
     * it; otherwise the adapter receives the new list and redraws every row.
     */
    private void initialiseContactList() {
        if(isAdded() && mContactList != null) {
            if (mAdapter == null) {
                mAdapter = new ContactAdapter(mContactList);
                mContactRecyclerView.setAdapter(mAdapter);
            } else {
                if(mContactRecyclerView.getAdapter() == null) {
                    mContactRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setContacts(mContactList);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Starts two independent tasks, so the list and the total each refresh when their own query
     * finishes.
     */
    private void updateContactList() {
        new ContactListFragment.FetchContactsTask().execute();
        new UpdateTotalTask().execute();
    }

    /**
     * Shows the empty-list text only when the fetch returned no contacts.
     */
    private void showContactListHint() {
        mEmptyView.setVisibility(mContactList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up debts added or changed in other screens, for instance
        // after NewDebtActivity returns.
        updateContactList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_contact_list_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the parent activity declared for this activity.
                NavUtils.navigateUpFromSameTask(getActivity());
                result = true;
                break;
            case R.id.menu_item_add_debt:
                Intent i = new Intent(getActivity(), NewDebtActivity.class);
                // NewDebtActivity reads this boolean under this key; here it is always true.
                i.putExtra("com.torrinor.android.PDM.debtor", true);
                startActivityForResult(i, REQUEST_CREATE_NEW_DEBT);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the new-debt request is handled here, and only with a toast; the list itself
        // refreshes in onResume. Other request codes go to the superclass.
        if(requestCode == REQUEST_CREATE_NEW_DEBT) {
            if (resultCode == Activity.RESULT_OK) {
                Toast ToastMessage = Toast.makeText(getContext(), R.string.saved, Toast.LENGTH_SHORT);
                ToastMessage.setGravity(Gravity.CENTER, 0, 0);
                ToastMessage.show();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps a reference to the list, not a copy; setContacts swaps the reference and the caller
     * must notify the change.
     */
    private class ContactAdapter extends RecyclerView.Adapter<ContactHolder> {
        private List<ContactStatus> mContacts;

        public ContactAdapter(List<ContactStatus> contacts) {
            mContacts = contacts;
        }

        @Override
        public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_contact, parent, false);
            return new ContactHolder(view);
        }

        @Override
        public void onBindViewHolder(ContactHolder holder, int position) {
            // position indexes mContacts directly and getItemCount returns its size, so the list
            // must not change without a notify call.
            ContactStatus contact = mContacts.get(position);
            holder.bindContact(contact);
        }

        @Override
        public int getItemCount() {
            return mContacts.size();
        }

        public void setContacts(List<ContactStatus> contacts) {
            mContacts = contacts;
        }
    }

    /**
     * Keeps the bound contact's id, name and currency so a tap can open that contact's debts.
     */
    private class ContactHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TextView mNameTextView;
        private TextView mOwedToMeTextView;
        private TextView mOwedByMeTextView;
        private TextView mBalance;
        private ImageView mPhotoImageView;

        private UUID mContactID;
        private String mContactName;
        private String mCurrencyCode;

        public ContactHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            mNameTextView = (TextView)itemView.findViewById(R.id.contact_list_item_nameTextView);
            mPhotoImageView = (ImageView)itemView.findViewById(R.id.contact_list_item_photoImageView);
            mOwedToMeTextView = (TextView)itemView.findViewById(R.id.contact_list_item_owedToMeTextView);
            mOwedByMeTextView = (TextView)itemView.findViewById(R.id.contact_list_item_owedByMeTextView);
            mBalance = (TextView)itemView.findViewById(R.id.contact_list_item_amountDifferenceTextView);
        }

        public void bindContact(ContactStatus contact) {
            // TextViews
            mContactName = contact.getName();
            mContactID = contact.getContactId();
            mCurrencyCode = contact.getCurrency();
            // Owed amounts show as plain two-decimal numbers, e.g. 5 becomes 5.00, while the
            // balance uses the currency format.
            DecimalFormat twoDecimalPlaces = new DecimalFormat("0.00");
            double amountDifference = contact.getBalance();
            // Changes the fragment-wide formatter, so every row sets its own currency before
            // formatting; an invalid code throws here.
            mNumberFormat.setCurrency(Currency.getInstance(mCurrencyCode)); // change to contact currency
            // Image
            if(contact.getImageUri() != null) {
                // A null image URI clears the view, so a recycled row does not keep the previous
                // contact's photo.
                mPhotoImageView.setImageURI(Uri.parse(contact.getImageUri()));
            } else {
                mPhotoImageView.setImageDrawable(null);
            }

            // The currency suffix appears only for contacts not in the default currency, e.g. name
            // (USD) when the default is EUR.
            mNameTextView.setText(contact.getCurrency().equals(DefaultsSingleton.getInstance(getActivity()).getDefaultCurrency()) ?
                    mContactName : mContactName + " (" + contact.getCurrency() + ")");
            mOwedToMeTextView.setText(twoDecimalPlaces.format(contact.getAmountOwedToMe()));
            mOwedByMeTextView.setText(twoDecimalPlaces.format(contact.getAmountOwedByMe()));
            mBalance.setText(mNumberFormat.format(amountDifference));
            // colour balance text view appropriately
            if (amountDifference != 0) {
                mBalance.setTextColor(ContextCompat.getColor(getActivity(),
                        amountDifference < 0 ? R.color.owed_by_me_colour : R.color.owed_to_me_colour));
            } else { // amount equals zero
                mBalance.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the contact's debt list, passing its UUID, name and currency plus the values 2
            // and 0, which DebtListActivity reads under these keys.
            Intent i = new Intent(getActivity(), DebtListActivity.class);
            i.putExtra("com.torrinor.android.PDM.contactID", mContactID);
            i.putExtra("com.torrinor.android.PDM.contactName", mContactName);
            i.putExtra("com.torrinor.android.PDM.currency", mCurrencyCode);
            i.putExtra("com.torrinor.android.PDM.debt_state", 2);
            i.putExtra("com.torrinor.android.PDM.paid_state", 0);
            startActivity(i);
        }
    }

    /**
     * Runs the sorted balance query off the UI thread and installs the result on it; the sort
     * fields are read when doInBackground runs.
     */
    private class FetchContactsTask extends AsyncTask<Void, Void, List<ContactStatus>> {
        // Taken when the task is made, so a fragment detached meanwhile is not asked for it.
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected List<ContactStatus> doInBackground(Void... params) {
            // When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
            // this null is never installed.
            return isCancelled() ? null :
                     DataBaseOperations.get(mContext).getContactsBalance(mSortBy, mSortAscending);
        }
        @Override
        protected void onPostExecute(List<ContactStatus> items) {
            // Replaces the whole list, then refreshes the adapter and the empty-list hint.
            mContactList = items;
            initialiseContactList();
            showContactListHint();
        }
    }

    private class UpdateTotalTask extends AsyncTask<Void, Void, String> {
        // Taken when the task is made, so a fragment detached meanwhile is not asked for it.
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected String doInBackground(Void... params) {
            // Each returned row is read as a currency code at index 0 and an amount string at
            // index 1.
            List<String[]> totals =
                    DataBaseOperations.get(mContext).getTotal(null, null,2, 0);

            // Uses its own formatter rather than mNumberFormat, which row binding changes on the
            // UI thread.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            String currencyTotals = "";
            // Rows are joined with the number_separator string plus a space; e.g. rows EUR 10 and
            // USD 2.5 in en_US give €10.00, then the separator, then $2.50.
            for(int l = 0; l < totals.size(); l++) {
                if (l != 0) {
                    currencyTotals += mContext.getString(R.string.number_separator) + " ";
                }
                String[] total = totals.get(l);
                numberFormat.setCurrency(Currency.getInstance(total[0]));
                // BigDecimal formats the stored decimal string without a double conversion; a
                // non-numeric amount would throw NumberFormatException.
                currencyTotals = currencyTotals + numberFormat.format(new BigDecimal(total[1]));
            }
            return currencyTotals;
        }

        @Override
        protected void onPostExecute(String item) {
            // An empty totals list produces an empty string, which clears the total.
            mTotal.setText(item);
        }
    }
}
