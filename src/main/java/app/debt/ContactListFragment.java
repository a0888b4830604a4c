/*
 * Shows one row per contact with the amounts owed each way and their net difference, plus a text
 * line of totals per currency, and handles sorting, opening a contact's debts, adding a debt and
 * CSV export. Each onResume calls loadData, which starts two AsyncTasks that query DebtDao off the
 * main thread and, only while the fragment is still added, hand results back through the static
 * helpers at the end of the class. The contacts list and the sort key and order are the shared
 * state: the load task reads the sort fields and replaces contacts, then updateAdapter pushes that
 * list into the adapter. CSV export goes through an edition check, a storage permission request
 * and a folder picker before onActivityResult writes the file.
 */
package app.debt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.aidl.util.StringHelpers;
import app.data.DebtDao;
import app.dialog.MessageDialogFragment;

import com.nononsenseapps.filepicker.Utils;
import com.opencsv.AbstractCSVWriter;
import com.opencsv.CSVWriter;

import com.torrinor.pdm.DebtListActivity;
import com.torrinor.pdm.FilteredFilePickerActivity;
import com.torrinor.pdm.paid.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ContactListFragment extends Fragment {

    public RecyclerView recyclerView;

    public ContactAdapter adapter;

    public TextView emptyHintView;

    public FloatingActionButton addButton;

    public TextView totalTextView;

    /**
     * Null until a load finishes or saved state restores it; updateAdapter does nothing while it
     * is null. CSV export writes these same rows, in their current sort order.
     */
    public ArrayList<ContactDebt> contacts;

    /**
     * Position in the sort-by spinner, passed unchanged to getContactSummaries; 0 selects the
     * first entry of that spinner's array.
     */
    public int sortBy;

    /**
     * True corresponds to position 0 of the order spinner, false to position 1.
     */
    public boolean sortAscending;

    /**
     * Default-locale currency formatter shared by all rows; bind switches its currency to each
     * row's currency right before formatting that row.
     */
    public NumberFormat currencyFormat;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps these fields, including contacts and the adapter, across
        // configuration changes while its views are rebuilt in onCreateView.
        setRetainInstance(true);

        setHasOptionsMenu(true);

        // The stored setting must be a valid ISO 4217 code, or Currency.getInstance throws and the
        // fragment fails to create.
        Currency appCurrency = Currency.getInstance(AppSettings
                .getInstance(getActivity())
                .currency);
        
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        currencyFormat.setCurrency(appCurrency);

        // Defaults apply on first creation; the block below overrides them when state was saved.
        sortBy = 0;
        sortAscending = true;

        // Keys read here must match those written in onSaveInstanceState.
        if(savedInstanceState != null) {

            //This is restoring from a previous state
            contacts = (ArrayList<ContactDebt>) savedInstanceState
                    .getSerializable("com.torrinor.android.PDM.curContactList");

            sortBy = savedInstanceState.getInt("com.torrinor.android.PDM.curSortBy");
            sortAscending = savedInstanceState.getBoolean("com.torrinor.android.PDM.curSortAscnd");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_debt_list, container, false);

        recyclerView = v.findViewById(R.id.recycler_view);
        // Row changes never change the RecyclerView's own size, which lets it skip a full relayout
        // when items change.
        recyclerView.setHasFixedSize(true);

        emptyHintView = v.findViewById(R.id.empty_view_hint);

        totalTextView = v.findViewById(R.id.debt_list_fragment_TotalTextView);

        //Make sure to freeze text so it doesn't disappear on screen rotation
        totalTextView.setFreezesText(true);

        this.addButton = v.findViewById(R.id.add_fab);

        Spinner sortBySpinner = v.findViewById(R.id.debt_sortBy_spinner);
        // Entries come from array resources, and setSelection below treats sortBy as a position in
        // this array.
        ArrayAdapter<CharSequence> sortByAdapter = ArrayAdapter.
                createFromResource(getActivity(), R.array.contact_list_sort_by_array,
                        android.R.layout.simple_spinner_item);
        sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortBySpinner.setAdapter(sortByAdapter);

        Spinner sortAscendingSpinner = v.findViewById(R.id.debt_sortAscending_spinner);
        ArrayAdapter<CharSequence> sortAscendingAdapter = ArrayAdapter.
                createFromResource(getActivity(), R.array.contact_list_sort_order,
                        android.R.layout.simple_spinner_item);
        sortAscendingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortAscendingSpinner.setAdapter(sortAscendingAdapter);

        //Updated spinner selections according to last chosen option.
        //Position 0 of the order spinner is ascending.
        sortBySpinner.setSelection(sortBy);
        sortAscendingSpinner.setSelection(sortAscending ? 0 : 1);
        sortBySpinner.setOnItemSelectedListener(new ContactSortByListener(this));

        sortAscendingSpinner.setOnItemSelectedListener(new ContactSortOrderListener(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Scroll changes are reported to ContactListScrollListener, which gets this fragment.
        recyclerView.addOnScrollListener(new ContactListScrollListener(this));

        this.addButton.setOnClickListener(new NewDebtClickListener(this));

        // On first creation contacts is still null, so this does nothing; for a retained or
        // restored instance it shows the existing list at once, before the reload started in
        // onResume finishes.
        updateAdapter();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list and totals reflect changes made in screens opened
        // from here, such as DebtListActivity.
        loadData();
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        // These three keys are read back in onCreate; the list is stored whole as a Serializable
        // rather than queried again.
        bundle.putSerializable("com.torrinor.android.PDM.curContactList", contacts);
        bundle.putInt("com.torrinor.android.PDM.curSortBy", sortBy);
        bundle.putBoolean("com.torrinor.android.PDM.curSortAscnd", sortAscending);
    }

    /*
    * Menu Methods
    */

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_debt_list_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        //These options don't apply here, so hide them:
        menu.findItem(R.id.menu_item_filter_debts).setVisible(false);
        menu.findItem(R.id.menu_item_all_debts_settled).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
                // Up navigation goes to the parent activity declared for the hosting activity.
                NavUtils.navigateUpFromSameTask(getActivity());
                return true;
            }
            case R.id.menu_item_csv_export: {
                // Export is offered unless the default pin state is DISABLED and adsEnabled is
                // false; in that case UpgradeActivity opens and reports back under request code
                // 1003.
                if(AppEdition.DEFAULT_PIN_STATE == AppEdition.PinState.DISABLED
                        && !AppSettings.getInstance(getActivity())
                        .adsEnabled) {
                    Intent upgradeActivity = new Intent(getActivity(), UpgradeActivity.class);
                    startActivityForResult(upgradeActivity, 1003);
                } else {

                    boolean continueWithExport = true;
                    //Ask for permission if we're running Marshmallow or later
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat
                            .checkSelfPermission(getActivity(), Manifest
                                    .permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // Export stops here; if the user grants access, onRequestPermissionsResult
                        // with the same request code 1005 opens the picker.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1005);
                        continueWithExport = false;
                    }

                    if(continueWithExport) {
                        launchFilePicker();
                    }
                }
                // The item counts as handled in every branch, including when export waits for
                // permission.
                return true;
            }
            default: {
                // Returning false lets the host activity or other fragments handle the item.
                return false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch(requestCode) {
            case 1005 : { //Permission to write to external storage

                // A denial or an empty result, as from an interrupted request, leaves export
                // unstarted and shows no message.
                if(grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    launchFilePicker();
                }
            }
        }
    }

    public final void launchFilePicker() {
        // Opens the file picker for a single selection starting at the external storage root and
        // lets the user create a folder; the chosen location returns to onActivityResult under
        // request code 1006, where it is used as a directory.
        Intent filePicker = new Intent(getActivity(), FilteredFilePickerActivity.class);
        filePicker.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        filePicker.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);
        filePicker.putExtra("nononsense.intent.MODE", 1);
        filePicker.putExtra("nononsense.intent.START_PATH",
                Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(filePicker, 1006);
    }

    /**
     * Reloads our list of ContactDebt objects and also updates the total debts.
     */
    public final void loadData() {

        // The two tasks are independent: each posts its own result on the main thread, and either
        // may skip its update if the fragment has left.
        new ContactLoadTask(this).execute();

        new TotalLoadTask(this).execute();
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode,
                                 final Intent data) {

        switch(requestCode) {
            case 1003:
                if(resultCode == Activity.RESULT_OK) {
                    // After a successful upgrade the user is asked to restart; the dialog reports
                    // back to this fragment with request code 1007.
                    final MessageDialogFragment restartDialog =
                            MessageDialogFragment.newInstance(R.string.ok,
                                    null, R.string.dialog_restart_app, null, null);
                    restartDialog.setTargetFragment(this, 1007);
                    restartDialog.show(getActivity().getSupportFragmentManager(),
                            "com.torrinor.android.PDM.restartAppDialog");
                }
                break;
            case 1006:
                if(resultCode == Activity.RESULT_OK) {
                    //This is here for CSV export to External Storage

                    DateFormat df = new SimpleDateFormat("yy-MM-dd--HH-mm-ss");

                    // The pattern gives two-digit year, month and day, then 24-hour hours, minutes
                    // and seconds, so names sort by time, and two exports in the same second get
                    // the same name, the later one overwriting the earlier.
                    String fileName = StringHelpers.concatThreeStrings("CSV-Export--",
                            df.format(new Date()), ".csv");

                    // The picker's result URI becomes a File naming the directory the export goes
                    // into.
                    File fileLocation = Utils
                            .getFileForUri(data.getData());

                    // Only a writable directory is used; otherwise the failed toast shows and no
                    // file is created.
                    if(fileLocation.canWrite()) {

                        File file = new File(fileLocation, fileName);

                        // try-with-resources closes the FileWriter on every path; any exception
                        // while writing ends in the failed toast instead of a crash.
                        try (FileWriter fileWriter = new FileWriter(file)) {
                            AbstractCSVWriter csvWriter = new CSVWriter(fileWriter);
                            List<String[]> list = new ArrayList<>();

                            // Header row: five localized column titles, lowercased, in the same
                            // order as each data row's fields.
                            list.add(new String[]{
                                    getString(R.string.contact_list_csv_export_col1).toLowerCase(),
                                    getString(R.string.contact_list_csv_export_col2).toLowerCase(),
                                    getString(R.string.contact_list_csv_export_col3).toLowerCase(),
                                    getString(R.string.contact_list_csv_export_col4).toLowerCase(),
                                    getString(R.string.contact_list_csv_export_col5).toLowerCase()
                            });

                            for(ContactDebt item : contacts) {
                                // Amounts use String.valueOf, so they keep Java's double text form
                                // rather than two decimals: 12.5 is written as 12.5, 1000000.0 as
                                // 1000000.0 and 10000000.0 as 1.0E7.
                                list.add(new String[]{
                                        item.name,
                                        item.currency,
                                        String.valueOf(item.owedToMe),
                                        String.valueOf(item.owedByMe),
                                        String.valueOf(item.difference)
                                });
                            }

                            // All rows are written in one call and flushed before the toast
                            // reports success.
                            csvWriter.writeAll(list);
                            csvWriter.flush();
                            csvWriter.close();
                            showToast(R.string.saved);
                        } catch(Exception e) {
                            showToast(R.string.failed);
                        }

                    } else {
                        showToast(R.string.failed);
                    }

                }
                break;
            case 1001:
                // Under request code 1001 only RESULT_OK matters, and it just shows the saved
                // toast.
                if(resultCode == Activity.RESULT_OK) {
                    showToast(R.string.saved);
                }
        }


    }

    /**
     * Short toast centred on screen for the given string resource.
     */
    public final void showToast(final int resId) {
        Toast toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public final void updateAdapter() {
        // isAdded keeps background results from touching a detached fragment's views; null
        // contacts means nothing has loaded yet.
        if(isAdded() && contacts != null) {
            if(adapter == null) {
                // First data arrival: the adapter holds the contacts list reference itself.
                adapter = new ContactAdapter(contacts);
                recyclerView.setAdapter(adapter);
            } else {
                if(recyclerView.getAdapter() == null) {
                    // A retained fragment keeps its adapter while onCreateView makes a new
                    // RecyclerView, so the existing adapter is attached as it is, without
                    // replacing its items.
                    recyclerView.setAdapter(adapter);
                } else {
                    // Swaps in the newly loaded list and redraws every row, since
                    // notifyDataSetChanged reports no per-item changes.
                    adapter.items = contacts;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adapter over a list reference that updateAdapter replaces wholesale; the adapter never edits
     * the list.
     */
    private class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {

        public List<ContactDebt> items;

        public ContactAdapter(final List<ContactDebt> input) {
            this.items = input;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ContactViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_contact, parent, false);
            return new ContactViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ContactViewHolder itemViewHolder, final int position) {
            ContactDebt item = items.get(position);
            itemViewHolder.bind(item);
        }

    }

    /**
     * Row view holder; bind stores the row's id, name and currency so a click can open that
     * contact's debts without looking the item up again.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public UUID contactId;
        public String currencyCode;
        public String contactName;
        public TextView nameView;
        public ImageView photoView;
        public TextView owedToMeView;
        public TextView owedByMeView;
        public TextView differenceView;

        public ContactViewHolder(final View view) {
            super(view);
            view.setOnClickListener(this);

            nameView = view.findViewById(R.id.contact_list_item_nameTextView);
            photoView = view.findViewById(R.id.contact_list_item_photoImageView);
            owedToMeView = view.findViewById(R.id.contact_list_item_owedToMeTextView);
            owedByMeView = view.findViewById(R.id.contact_list_item_owedByMeTextView);
            differenceView = view.findViewById(R.id.contact_list_item_amountDifferenceTextView);
        }

        public void bind(final ContactDebt debtPerson) {

            //Always shows two decimal places
            DecimalFormat df = new DecimalFormat("0.00");

            String photoUriString = debtPerson.photoUri;

            double difference = debtPerson.difference;

            //Update the fields for easier access later on:
            contactName = debtPerson.name;
            contactId = debtPerson.id;
            currencyCode = debtPerson.currency;

            // Switches the shared fragment formatter to this row's currency, so the difference
            // below shows that currency's symbol in the default locale; an invalid stored code
            // makes Currency.getInstance throw.
            currencyFormat.setCurrency(Currency.getInstance(currencyCode));

            // The photo is set only before Marshmallow or when contacts permission is granted. A
            // null URI clears the recycled image view, which may show another contact's photo.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat
                    .checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                if(photoUriString != null) {
                    Uri photoUri = Uri.parse(photoUriString);
                    photoView.setImageURI(photoUri);
                } else {
                    photoView.setImageDrawable(null);
                }

            //Add currency code in brackets to the name if this contact's is different
            //to the current app one.
            if(!debtPerson.currency.equals(AppSettings.getInstance(getActivity()).currency))
                nameView.setText(contactName + " (" + debtPerson.currency + ")");
            else
                nameView.setText(contactName);

            // Plain two-decimal numbers without a currency symbol: 3.5 becomes "3.50" and 1234
            // becomes "1234.00".
            owedToMeView.setText(df.format(debtPerson.owedToMe));
            owedByMeView.setText(df.format(debtPerson.owedByMe));

            differenceView.setText(currencyFormat.format(difference));

            // Change font color based on whether contact owes me or vice versa
            if(difference != 0) {
                differenceView.setTextColor(ContextCompat
                        .getColor(getActivity(),
                                (difference < 0)
                                        ? R.color.colorOwedByMe
                                        : R.color.colorOwedToMe));
            } else {
                differenceView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }

        }

        @Override
        public void onClick(final View v) {

            // Uses the values cached by the most recent bind; the 2 and 0 for debt and paid state
            // are the same values TotalLoadTask passes to getCurrencyTotals.
            Intent debtListIntent = new Intent(getActivity(), DebtListActivity.class);
            debtListIntent.putExtra("com.torrinor.android.PDM.contactID", contactId);
            debtListIntent.putExtra("com.torrinor.android.PDM.contactName", contactName);
            debtListIntent.putExtra("com.torrinor.android.PDM.currency", currencyCode);
            debtListIntent.putExtra("com.torrinor.android.PDM.debt_state", 2);
            debtListIntent.putExtra("com.torrinor.android.PDM.paid_state", 0);

            startActivity(debtListIntent);
        }

    }

    /**
     * Builds the totals line off the main thread; the weak reference lets a removed fragment be
     * collected while the task is pending.
     */
    private static class TotalLoadTask extends AsyncTask<Void, Void, String> {

        public WeakReference<ContactListFragment> fragmentRef;

        public TotalLoadTask(final ContactListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(final Void... args) {

            if(!isCancelled()) {

                ContactListFragment fragment = fragmentRef.get();

                StringBuilder returnString = new StringBuilder();

                try {

                    // Each tuple holds a currency code at index 0 and an amount string at index 1,
                    // which is parsed as a BigDecimal.
                    List<String[]> debtTotals = DebtDao.getInstance(fragment.getActivity())
                            .getCurrencyTotals(null,
                                    null,
                                    2,
                                    0);

                    NumberFormat currencyFormat = NumberFormat
                            .getCurrencyInstance(Locale.getDefault());

                    // Empty for the first entry and set to the separator resource plus a space
                    // afterwards, so there is no leading separator: with USD 10.5 and EUR 3 under
                    // an en_US locale, and a comma as the separator resource, the text is "$10.50,
                    // €3.00".
                    String separator = "";

                    for(String[] tuple : debtTotals) {

                        currencyFormat.setCurrency(Currency.getInstance(tuple[0]));

                        returnString.append(separator);
                        returnString.append(currencyFormat.format(new BigDecimal(tuple[1])));

                        separator = fragment.getResources().getString(R.string.number_separator) + " ";
                    }
                } catch(IllegalStateException e) {
                    return null;
                }

                return returnString.toString();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final String total) {
            // Runs on the main thread; the text changes only if the fragment is still attached and
            // not being removed.
            if(total != null) {
                ContactListFragment fragment = fragmentRef.get();
                if(fragment != null && !fragment.isRemoving() && fragment.isAdded()) {
                    getTotalTextView(fragment).setText(total);
                }
            }
        }
    }

    /**
     * Loads the sorted contact summaries off the main thread and hands them to the fragment, with
     * the same weak-reference and attachment checks as TotalLoadTask.
     */
    private static class ContactLoadTask
            extends AsyncTask<Void, Void, ArrayList<ContactDebt>> {

        public WeakReference<ContactListFragment> fragmentRef;

        public ContactLoadTask(final ContactListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<ContactDebt> doInBackground(final Void... args) {

            if(!isCancelled()) {

                ContactListFragment fragment = fragmentRef.get();
                // A fragment collected before the load ran has nothing to show.
                if (fragment == null) {
                    return null;
                }

                try {

                    // Sort key and order are read when the query starts, so a change made while it
                    // runs applies only on the next load.
                    return DebtDao.getInstance(fragment.getActivity())
                            .getContactSummaries(getSortBy(fragment),
                                    getSortAscending(fragment));

                } catch(IllegalStateException e) {

                    return null;

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<ContactDebt> contacts) {
            // A null result, from cancellation, a collected fragment or a failed query, leaves the
            // current list and views as they are.
            if(contacts != null) {
                ContactListFragment fragment = fragmentRef.get();
                if(fragment != null && !fragment.isRemoving() && fragment.isAdded()) {

                    // Order matters: contacts must be replaced before updateAdapter and
                    // updateEmptyView read it.
                    setContacts(fragment, contacts);
                    refreshList(fragment);
                    updateEmptyView(fragment);
                }
            }
        }
    }

    /**
     * These static helpers read or write the fragment's fields for code holding a fragment
     * reference, such as the load tasks.
     */
    public static void refreshList(ContactListFragment fragment) {
        fragment.updateAdapter();
    }

    public static void updateEmptyView(ContactListFragment fragment) {
        // Requires contacts to be non-null; the hint shows only when the loaded list is empty, as
        // with no contacts stored.
        fragment.emptyHintView.setVisibility(fragment.contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static int getSortBy(ContactListFragment fragment) {
        return fragment.sortBy;
    }

    public static boolean getSortAscending(ContactListFragment fragment) {
        return fragment.sortAscending;
    }

    public static void reload(ContactListFragment fragment) {
        fragment.loadData();
    }

    /**
     * Only stores the value and returns it; the list is re-sorted only after reload or loadData
     * runs a new query.
     */
    public static int setSortBy(ContactListFragment fragment, int sortBy) {
        fragment.sortBy = sortBy;
        return sortBy;
    }

    public static boolean setSortAscending(ContactListFragment fragment, boolean sortAscending) {
        fragment.sortAscending = sortAscending;
        return sortAscending;
    }

    /**
     * Raw ArrayList parameter: the caller must pass ContactDebt items, and nothing here checks
     * that.
     */
    public static ArrayList setContacts(ContactListFragment fragment, ArrayList contacts) {
        fragment.contacts = contacts;
        return contacts;
    }

    public static TextView getTotalTextView(ContactListFragment fragment) {
        return fragment.totalTextView;
    }

    public static NumberFormat getCurrencyFormat(ContactListFragment fragment) {
        return fragment.currencyFormat;
    }

    public static FloatingActionButton getAddButton(ContactListFragment fragment) {
        return fragment.addButton;
    }

}
