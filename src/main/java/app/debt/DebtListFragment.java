/*
 * Shows the user's debts in a RecyclerView, filtered by contact, currency, side (owed to or by the
 * user) and paid state, and ordered by two sort spinners. The filters arrive as arguments from
 * newInstance. Each onResume normally starts LoadDebtsTask and SummaryTask, which replace the
 * debts list and the total text only if the fragment is still added. Results from the add, edit,
 * filter, mark-all-paid, upgrade and folder-picker screens return through onActivityResult. It
 * patches the list in place and clears reloadPending so the following onResume skips a full
 * reload. The options menu also exports the shown list to a CSV file and settles every listed open
 * debt through AutoCloseTask.
 */
package app.debt;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.design.widget.FloatingActionButton;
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

import app.data.DebtDao;
import app.dialog.ListPickerDialogFragment;
import app.dialog.MessageDialogFragment;

import com.nononsenseapps.filepicker.Utils;
import com.opencsv.AbstractCSVWriter;
import com.opencsv.CSVWriter;

import com.torrinor.pdm.DebtPagerActivity;
import com.torrinor.pdm.FilteredFilePickerActivity;
import com.torrinor.pdm.paid.R;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Fragment showing a filterable, sortable list of debts.
 */

public class DebtListFragment extends Fragment{

    /* Class Fields. */

    private static final String DEBT_OWED_TO_ME = "com.torrinor.android.PDM.debtor";
    /**
     * Argument keys written by newInstance and read back in onCreate. CONTACT_ID and CURRENCY also
     * serve as intent extra keys when starting DebtPagerActivity.
     */
    private static final String PAID_STATE = "com.torrinor.android.PDM.paid";
    private static final String CONTACT_ID = "com.torrinor.android.PDM.contactID";
    private static final String CURRENCY = "com.torrinor.android.PDM.currency";
    /**
     * Saved-state keys used by onSaveInstanceState and onCreate. Each must stay distinct from the
     * others so no bundle entry overwrites another.
     */
    private static final String CURRENT_DEBT_LIST = "com.torrinor.android.PDM.curDebtList";
    private static final String CURRENT_CONTACT_ID = "com.torrinor.android.PDM.curContactID";
    private static final String CURRENT_CURRENCY = "com.torrinor.android.PDM.curCurr";
    private static final String CURRENT_DEBT_OWED_TO_ME_FILTER = "com.torrinor.android.PDM.curDebtorFltr";
    private static final String CURRENT_PAID_FILTER = "com.torrinor.android.PDM.curPaidFltr";
    private static final String CURRENT_CONTACT_FILTER = "com.torrinor.android.PDM.curContactFltr";
    private static final String CURRENT_SORT_BY = "com.torrinor.android.PDM.curSortBy";
    private static final String CURRENT_SORT_ASCENDING = "com.torrinor.android.PDM.curSortAscnd";
    private static final String CURRENT_DB_LAST_MODIFIED = "com.torrinor.android.PDM.curDBLstMod";
    /**
     * Extra keys shared with DebtPagerActivity. DEBT_OBJECT carries a saved Debt back, DEBT_ID and
     * TRANSACTIONS come back after a delete or a cancel, and the remaining keys pass this list's
     * filters and sort on when a row is opened.
     */
    private static final String DEBT_OBJECT = "com.torrinor.PDM.debt_object";
    private static final String DEBT_ID = "com.torrinor.PDM.debt_id";
    private static final String TRANSACTIONS = "com.torrinor.PDM.transactions";
    private static final String DEBT_STATE = "com.torrinor.android.PDM.debt_state";
    private static final String PAID_STATE_EXTRA = "com.torrinor.android.PDM.paid_state";
    private static final String SORT_BY = "com.torrinor.android.PDM.sort_by";
    private static final String SORT_ASCENDING = "com.torrinor.android.PDM.sort_ascending";
    /**
     * Result extra holding the position chosen in the list picker; REQUEST_SELECTION copies it
     * straight into paidFilter.
     */
    private static final String LIST_PICKER_CHOICE = "com.torrinor.android.pdm.list_choice";
    private static final String RESTART_APP_DIALOG = "com.torrinor.android.PDM.restartAppDialog";

    /**
     * Intent extra keys read by the file picker activity. openFilePicker sets them to ask for a
     * single directory with folder creation allowed.
     */
    private static final String NNF_ALLOW_MULTIPLE = "android.intent.extra.ALLOW_MULTIPLE";
    private static final String NNF_ALLOW_DIR_CREATE = "nononsense.intent.ALLOW_CREATE_DIR";
    private static final String NNF_MODE = "nononsense.intent.MODE";
    private static final String NNF_START_PATH = "nononsense.intent.START_PATH";
    private static final int MODE_DIR = 1;

    /**
     * Request codes must stay distinct because onActivityResult switches on them.
     * REQUEST_DETAILS_DELETED is compared with the result code instead.
     */
    private static final int REQUEST_ADD = 0;
    private static final int REQUEST_EDIT = 1;
    private static final int REQUEST_SELECTION = 2;
    private static final int REQUEST_MARK_ALL_DEBTS_AS_PAID = 3;
    /**
     * Codes for the upgrade, storage permission, folder picker and restart dialog flows. Each must
     * differ from the codes above, since one switch in onActivityResult or
     * onRequestPermissionsResult dispatches on them.
     */
    private static final int REQUEST_UPGRADE = 1003;
    private static final int REQUEST_DIR_PERMISSIONS = 1005;
    private static final int REQUEST_DIR_PICKER = 1006;
    private static final int REQUEST_RESTART_APP = 1007;
    /**
     * Differs from Activity.RESULT_OK (-1) and RESULT_CANCELED (0), so the REQUEST_EDIT branch can
     * tell a deletion apart from a save or a cancel.
     */
    private static final int REQUEST_DETAILS_DELETED = 1011;

    /**
     * Stored as the type of each auto-close Transaction. TYPE_POSITIVE is used when the
     * outstanding total is above zero and TYPE_NEGATIVE when it is below.
     */
    private static String TYPE_POSITIVE = "1";
    private static String TYPE_NEGATIVE = "2";

    private FloatingActionButton addButton;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private TextView totalView;
    /**
     * The list currently shown. After refreshAdapter the adapter holds this same list object, so
     * in-place edits in onActivityResult and AutoCloseTask change what the rows draw.
     */
    private ArrayList<Debt> debts;
    private DebtAdapter adapter;
    /**
     * A null contactId selects all contacts and a null currency all currencies, as the newInstance
     * doc describes. Both are passed unchanged to the DAO queries.
     */
    private UUID contactId;
    private String currency;
    /**
     * debtorFilter is 1 for debts owed to the user and anything else for debts owed by the user.
     * paidFilter is 0 for open, 1 for paid and 2 for all, as the membership tests in
     * onActivityResult read them.
     */
    private int debtorFilter;
    private int paidFilter;
    /**
     * Shared by every row bind, which sets its currency to the row's debt before formatting.
     * AutoCloseTask also uses it for the zero total.
     */
    private NumberFormat currencyFormat;
    /**
     * True when the list is limited to one contact. It switches rows to show a side colour instead
     * of a name, shows the mark-all-paid menu item, and changes the membership test for added or
     * edited debts.
     */
    private boolean contactFiltered;
    private int sortBy;
    private boolean sortAscending;
    /**
     * Saved and restored with the instance state; this class reads it nowhere else.
     */
    private long lastModified;
    /**
     * True after onCreate and after every onResume. onActivityResult clears it, so the resume that
     * follows a returned result keeps the list it just patched instead of reloading.
     */
    private boolean reloadPending;

    /* End Fields. */

    /* Lifecycle Work. */

    /**
     * Creates a new instance of <code>DebtListFragment</code>.
     * @param contactId the ID of the contact to select the debts for, or {@code null} to select all.
     * @param currency the currency for the debts, or {@code null} to select all.
     * @param debtorFilter {@code 0} to select creditor debts (owed by user), {@code 1} to select debtor
     *                             debts (owed to user).
     * @param paidFilter {@code 1} to select paid debts, {@code 0} for current debts, {@code 2} for all.
     * @return an instance of {@link DebtListFragment}.
     */

    public static DebtListFragment newInstance(UUID contactId, String currency, int debtorFilter, int paidFilter){
        DebtListFragment fragment = new DebtListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DEBT_OWED_TO_ME, debtorFilter);
        bundle.putInt(PAID_STATE, paidFilter);
        // contactId may be null. getSerializable then returns null in onCreate, and
        // contactFiltered becomes false.
        bundle.putSerializable(CONTACT_ID, contactId);
        bundle.putString(CURRENCY, currency);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so debts, adapter and the filters survive a
        // rotation while only the view hierarchy is rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        /* Receive our arguments for this debt list. */
        sortBy = 0;
        // Default sort: the first sort option, ascending. This matches spinner position 0 in both
        // spinners.
        sortAscending = true;

        // Arguments set every filter first. A saved state then overrides paidFilter, which the
        // filter picker can change after creation, together with the sort choice and the cached
        // list.
        if(getArguments() != null){
            paidFilter = getArguments().getInt(PAID_STATE);
            contactId = (UUID) getArguments().getSerializable(CONTACT_ID);
            currency = getArguments().getString(CURRENCY);
            debtorFilter = getArguments().getInt(DEBT_OWED_TO_ME);
        }
        if(savedInstanceState != null){
            // Restoring the list lets refreshAdapter in onCreateView show rows at once, before the
            // reload from the database finishes.
            debts = (ArrayList<Debt>) savedInstanceState.getSerializable(CURRENT_DEBT_LIST);
            paidFilter = savedInstanceState.getInt(CURRENT_PAID_FILTER);
            sortBy = savedInstanceState.getInt(CURRENT_SORT_BY);
            sortAscending = savedInstanceState.getBoolean(CURRENT_SORT_ASCENDING);
            lastModified = savedInstanceState.getLong(CURRENT_DB_LAST_MODIFIED);
        }
        // Derived only after both sources are read. Since no saved value for contactId is read
        // back, it always follows the argument.
        contactFiltered = contactId != null;
        // Starts with the currency from the app settings; each row bind replaces it with that
        // row's currency.
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        currencyFormat.setCurrency(Currency.getInstance(AppSettings.getInstance(getActivity()).currency));
        // Set so the first pass through onResume() loads from the database.
        reloadPending = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_debt_list, parent, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        emptyView = (TextView) v.findViewById(R.id.empty_view_hint);
        totalView = (TextView) v.findViewById(R.id.debt_list_fragment_TotalTextView);
        // Keeps the summary text across view recreation until a new SummaryTask result replaces
        // it.
        totalView.setFreezesText(true);
        addButton = (FloatingActionButton) v.findViewById(R.id.add_fab);

        /* Setup the sorting spinners. */
        Spinner sortByListSpinner = (Spinner) v.findViewById(R.id.debt_sortBy_spinner);
        ArrayAdapter<CharSequence> sortByAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.debt_list_sort_by_array, android.R.layout.simple_spinner_item);
        sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortByListSpinner.setAdapter(sortByAdapter);

        Spinner sortAscendingListSpinner = (Spinner) v.findViewById(R.id.debt_sortAscending_spinner);
        ArrayAdapter<CharSequence> sortAscendingAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.debt_list_sort_order_array, android.R.layout.simple_spinner_item);
        sortAscendingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortAscendingListSpinner.setAdapter(sortAscendingAdapter);
        // Both spinners are preset from the fields before their listeners attach, so a restored
        // sort shows as selected. Ascending maps to position 0 and descending to position 1.
        sortByListSpinner.setSelection(sortBy);
        sortAscendingListSpinner.setSelection(sortAscending ? 0 : 1); // Position 0 is ascending.
        sortByListSpinner.setOnItemSelectedListener(new DebtSortByListener(this));
        sortAscendingListSpinner.setOnItemSelectedListener(new DebtSortOrderListener(this));

        /* Create the RecyclerView. */
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new app.debt.ScrollVisibilityListener(this));
        addButton.setOnClickListener(new AddDebtClickListener());

        /* Setup the data adapter. */
        refreshAdapter();
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The first resume, and any resume not preceded by an activity result, reloads from the
        // database. Setting the flag again afterwards means at most one resume is skipped per
        // result.
        if(reloadPending){
            reloadData();
        }
        reloadPending = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // onCreate() reads back only the list, paid filter, sort and lastModified. The other values come
        // from the arguments again.
        outState.putSerializable(CURRENT_DEBT_LIST, debts);
        outState.putSerializable(CURRENT_CONTACT_ID, contactId);
        outState.putString(CURRENT_CURRENCY, currency);
        outState.putInt(CURRENT_DEBT_OWED_TO_ME_FILTER, debtorFilter);
        outState.putInt(CURRENT_PAID_FILTER, paidFilter);
        outState.putBoolean(CURRENT_CONTACT_FILTER, contactFiltered);
        outState.putInt(CURRENT_SORT_BY, sortBy);
        outState.putBoolean(CURRENT_SORT_ASCENDING, sortAscending);
        outState.putLong(CURRENT_DB_LAST_MODIFIED, lastModified);
    }

    /* End Lifecycle Work. */

    /* Adapter and Views Work. */

    /**
     * Sets up the {@link DebtListFragment} adapter with the current debts list.
     */

    private void refreshAdapter(){
        // Does nothing while no list has arrived yet or the fragment is detached. Rows appear once
        // LoadDebtsTask delivers a list and calls this again.
        if(isAdded() && debts != null){
            if(adapter == null){
                // The first call creates the adapter around the current list object.
                adapter = new DebtAdapter(debts);
                recyclerView.setAdapter(adapter);

            }else{
                // A recreated view has a fresh RecyclerView with no adapter, so the retained
                // adapter is attached to it again.
                if(recyclerView.getAdapter() == null){
                    recyclerView.setAdapter(adapter);
                }else{
                    // Otherwise the adapter takes the new list object, so it and the fragment
                    // share one list again.
                    adapter.debts = debts;
                    adapter.notifyDataSetChanged(); // Redraws all data.
                }
            }
        }
    }
    
    /**
     * Shows or hides the empty hint, depending on if the debts list is empty or not.
     */
    
    private void updateEmptyHint(){
        /* Show a empty hint if debts list is zero. */
        emptyView.setVisibility(debts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the debts and summary data in separate background threads.
     */

    private void reloadData(){
        // Each task gets a snapshot of the current filters, and only the list query uses the two
        // sort values. Nothing cancels tasks started by earlier calls, so each applies its result
        // whenever it finishes.
        new LoadDebtsTask(this).execute(contactId, currency, debtorFilter, paidFilter, sortBy, sortAscending);
        new SummaryTask(this).execute(contactId, currency, debtorFilter, paidFilter);
    }

    /* End Adapter and Views Work. */

    /* Helper methods. */

    /**
     * Starts the file picker activity to pick a directory to save the CSV file in.
     */

    private void openFilePicker() {
        // Opens the picker at the external storage root, in directory mode, with a single choice
        // and folder creation allowed. The chosen folder returns as REQUEST_DIR_PICKER.
        Intent i = new Intent(getActivity(), FilteredFilePickerActivity.class);
        i.putExtra(NNF_ALLOW_MULTIPLE, false);
        i.putExtra(NNF_ALLOW_DIR_CREATE, true);
        i.putExtra(NNF_MODE, MODE_DIR);
        i.putExtra(NNF_START_PATH, Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, REQUEST_DIR_PICKER);
    }
    
    /**
     * Shows a toast view to inform the user.
     * @param id the string resource id to show.
     */

    private void showToast(int id) {
        Toast toast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
        // Centered on screen rather than at the default bottom position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Converts an instance of {@link Debt} to a CSV row. Used for the 'CSV Exporting' feature.
     * @param debt the {@link Debt} object to use.
     * @return a CSV row suitable for output.
     */

    private String[] toCsvRow(Debt debt){
        // Column order must match the ten header strings written in the REQUEST_DIR_PICKER branch.
        // The first column holds the localized debtor or creditor label, chosen by owedToMe.
        String kind = debt.owedToMe ? getString(R.string.debtor_tab) : getString(R.string.creditor_tab);
        String name = debt.name;
        String note = debt.note;
        String currency = debt.currency;
        String amount = debt.amount;
        String balance = debt.balance;
        // outstanding is a double, so String.valueOf writes forms like 25.5, or 1.0E7 once the
        // value reaches ten million.
        String outstanding = String.valueOf(debt.outstanding);
        // Missing dates become empty cells. Present dates use the device's long date format, so
        // the file follows the phone's locale.
        String createdDate = (debt.createdDate == null) ? "" : DateFormat.getLongDateFormat(getActivity()).format(debt.createdDate);
        String dueDate = (debt.dueDate == null) ? "" : DateFormat.getLongDateFormat(getActivity()).format(debt.dueDate);
        String paidDate = (debt.paidDate == null) ? "" : DateFormat.getLongDateFormat(getActivity()).format(debt.paidDate);
        return new String[] {kind, name, note, currency, amount, balance, outstanding, createdDate, dueDate, paidDate};
    }

    /* End Helper Methods. */

    /* Menu Work. */
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.fragment_debt_list_menu, menu);

        /* Remove the 'Mark All Debts As Paid' option if contact is null/not set to filter. */
        menu.findItem(R.id.menu_item_all_debts_settled).setVisible(contactFiltered);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.menu_item_filter_debts:
                // The current paidFilter is passed as the preselected position. The user's pick
                // returns to this fragment as REQUEST_SELECTION.
                ListPickerDialogFragment listPickerDialog = ListPickerDialogFragment.newInstance(R.array.debt_list_dialog_filter_debts_array,
                        R.string.debt_list_dialog_filter_debts_title, paidFilter, true);
                listPickerDialog.setTargetFragment(this, REQUEST_SELECTION);
                listPickerDialog.show(getActivity().getSupportFragmentManager(), "filter");
                return true;

            case R.id.menu_item_all_debts_settled:
                // The confirmation returns as REQUEST_MARK_ALL_DEBTS_AS_PAID, and only RESULT_OK
                // starts AutoCloseTask on the shown list.
                MessageDialogFragment yesNoDialog = MessageDialogFragment.newInstance(R.string.yes, R.string.cancel,
                        R.string.debt_list_dialog_all_debts_paid, null, null);
                yesNoDialog.setTargetFragment(this, REQUEST_MARK_ALL_DEBTS_AS_PAID);
                yesNoDialog.show(getActivity().getSupportFragmentManager(), "closeAllDebtsDialog");
                return true;

            case R.id.menu_item_csv_export:
                /* Ask for the upgrade first if exporting isn't unlocked. */

                if(AppEdition.DEFAULT_PIN_STATE == AppEdition.PinState.DISABLED &&
                        !AppSettings.getInstance(getActivity()).adsEnabled){

                    // A successful upgrade returns as REQUEST_UPGRADE and leads to the restart
                    // dialog, not to the export itself.
                    Intent i = new Intent(getActivity(), UpgradeActivity.class);
                    startActivityForResult(i, REQUEST_UPGRADE);
                }else{
                    // The runtime permission check applies only from Android M up. Below that, or
                    // once the permission is granted, the picker opens directly; otherwise a grant
                    // arrives in onRequestPermissionsResult.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission
                            .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_DIR_PERMISSIONS);
                    }else{
                        openFilePicker();
                    }
                }
                return true;

            case android.R.id.home:
                // Up navigation returns to the parent activity declared for this task.
                NavUtils.navigateUpFromSameTask(getActivity());
                return true;
        }
        // Returning false lets the activity or other fragments handle items not matched here.
        return false;
    }

    /* End Menu Work. */

    /* Request Results Work. */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case REQUEST_DIR_PERMISSIONS:
                // Exactly one permission is requested, so a single granted result opens the
                // picker. A denial, or an empty result from an interrupted request, does nothing.
                if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openFilePicker();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i){

        /*
         * The list is updated here directly, so the next reload is skipped.
         */

        reloadPending = false;
        // Every result clears the flag, including cancels that change nothing, so the next pass
        // through onResume() after any result skips its reload.
        switch(requestCode){
            case REQUEST_ADD:
                if(resultCode == Activity.RESULT_OK){
                    // On RESULT_OK the returned intent must carry the new Debt under DEBT_OBJECT.
                    Debt newDebt = i.getParcelableExtra(DEBT_OBJECT);
                    /* Only show the new debt if it belongs to this list. */
                    if(((paidFilter == 1) == newDebt.settled || paidFilter == 2) && !contactFiltered
                            && (debtorFilter == 1) == newDebt.owedToMe
                            || contactFiltered && newDebt.contactId.equals(contactId)
                            && newDebt.currency.equals(currency)){
                        // && binds tighter than ||, so a debt is accepted if its paid state, the
                        // list's lack of a contact filter and its side all match, or if the list
                        // is contact-filtered and contact and currency match. Example: paidFilter
                        // 0, debtorFilter 1, no contact: an open debt owed to the user is
                        // inserted, one owed by the user is not. The new row goes to the top
                        // without re-sorting.
                        debts.add(0, newDebt);
                        adapter.notifyItemRangeInserted(0, 1);
                        recyclerView.scrollToPosition(0);
                        updateEmptyHint();
                        // The summary is refreshed only when the debt joined this list. The saved
                        // toast below shows either way.
                        new SummaryTask(this).execute(contactId, currency, debtorFilter, paidFilter);
                    }
                    showToast(R.string.saved);
                }
                break;

            case REQUEST_EDIT:
                if(resultCode == Activity.RESULT_OK){
                    Debt debtToAdd = i.getParcelableExtra(DEBT_OBJECT);
                    // Linear search by uuid; the break after the first match ends the loop.
                    for(int j = 0; j < debts.size(); j++){
                        Debt current = debts.get(j);
                        if(current.uuid.equals(debtToAdd.uuid)){
                            // This test mirrors the insert test. The edited debt leaves the list
                            // when its paid state no longer matches (unless paidFilter is 2), or
                            // when it fails the side check on an unfiltered list or the contact
                            // and currency check on a filtered one. Example: with paidFilter 0, a
                            // debt edited to settled is removed.
                            if(((paidFilter == 1) != debtToAdd.settled && paidFilter != 2) || ((contactFiltered ||
                                    (debtorFilter == 1) != debtToAdd.owedToMe) &&
                                    (!contactFiltered || !debtToAdd.contactId.equals(contactId) || !debtToAdd
                                            .currency.equals(currency)))){
                                /* Remove the debt, it might not belong to this fragment anymore. */
                                debts.remove(j);
                                // Notifying the single removed position animates the row out and
                                // keeps the other positions valid.
                                adapter.notifyItemRemoved(j);
                            }else{
                                // The edited debt keeps its row position, even if a sort field
                                // changed, until the next reload.
                                debts.set(j, debtToAdd);
                                adapter.notifyItemChanged(j);
                            }
                            break;
                        }
                    }
                    updateEmptyHint();

                    /* Refresh the summary. */
                    new SummaryTask(this).execute(contactId, currency, debtorFilter, paidFilter);
                    showToast(R.string.saved);

                }else if(resultCode == REQUEST_DETAILS_DELETED){
                    // The pager reports a deletion with this custom result code and puts the
                    // deleted id under DEBT_ID.
                    UUID id = (UUID) i.getSerializableExtra(DEBT_ID);
                    for(int j = 0; j < debts.size(); j++){
                        Debt current = debts.get(j);
                        if(current.uuid.equals(id)){
                            debts.remove(j);
                            adapter.notifyItemRemoved(j);
                        }
                    }
                    updateEmptyHint();
                    new SummaryTask(this).execute(contactId, currency, debtorFilter, paidFilter);
                    showToast(R.string.deleted);

                }else if(resultCode == Activity.RESULT_CANCELED){
                    // A cancel may still carry changed payments. TRANSACTIONS holds the debt's new
                    // balance as a decimal string; with no intent nothing is updated.
                    if(i != null){
                        UUID id = (UUID) i.getSerializableExtra(DEBT_ID);
                        String balanceCalculation = i.getStringExtra(TRANSACTIONS);
                        for(int j = 0; j < debts.size(); j++){
                            Debt current = debts.get(j);
                            if(current.uuid.equals(id)){
                                BigDecimal big = new BigDecimal(current.amount);
                                // outstanding is recomputed as amount plus the new balance. For
                                // example, amount 100 and balance -40 give 60.0.
                                current.outstanding = big.add(new BigDecimal(balanceCalculation)).doubleValue();
                                current.balance = balanceCalculation;
                                debts.set(j, current);
                                adapter.notifyItemChanged(j);
                                break;
                            }
                        }
                        /* Refresh the summary. */
                        new SummaryTask(this).execute(contactId, currency, debtorFilter, paidFilter);
                    }
                }
                break;

            case REQUEST_SELECTION:
                /* Check if the user changed the filter. */
                if(resultCode == Activity.RESULT_OK){
                    // The picker position maps straight to paidFilter (0 open, 1 paid, 2 all),
                    // with 0 used if the extra is missing.
                    int position = i.getIntExtra(LIST_PICKER_CHOICE, 0);
                    paidFilter = position;
                    // The list reloads here, because the onResume that follows this result skips
                    // its own reload.
                    reloadData();
                }
                break;

            case REQUEST_MARK_ALL_DEBTS_AS_PAID:
                // The shown list object is handed to the task, which changes those same Debt
                // objects in place.
                if(resultCode == Activity.RESULT_OK){
                    /* Auto-close the displayed debts. */
                    new AutoCloseTask(this).execute(debts);
                }
                break;

            case REQUEST_DIR_PICKER:
                if(resultCode == Activity.RESULT_OK){
                    // Converts the picker's result uri into the chosen directory as a File.
                    File file = Utils.getFileForUri(i.getData());
                    /* Create the CSV file. The file name is time stamped. */
                    String timeStamp = new SimpleDateFormat("yy-MM-dd--HH-mm-ss").format(new Date());
                    // The time stamp has one-second resolution, so two exports within the same
                    // second get the same name. FileWriter then replaces the earlier file.
                    String filename = "CSV-Export--" + timeStamp + ".csv";

                    // A directory that can't be written shows the failure toast without trying to
                    // create the file.
                    if(file.canWrite()){
                        File outputFile = new File(file, filename);
                        // try-with-resources closes the FileWriter even when writing throws, and
                        // any exception becomes the failed toast.
                        try(FileWriter fileWriter = new FileWriter(outputFile)){
                            AbstractCSVWriter csvWriter = new CSVWriter(fileWriter);
                            // Rows are gathered first: the header, lower-cased in the default
                            // locale, then one row per shown debt in display order.
                            List<String[]> data = new ArrayList<String[]>();

                            /* Add header row. */
                            data.add(new String[] {
                                    getString(R.string.debt_list_csv_export_col1).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col2).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col3).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col4).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col5).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col6).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col7).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col8).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col9).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col10).toLowerCase()
                            });

                            /* Convert debts to CSV and output the file. */
                            for(Debt debt : debts){
                                String[] line = toCsvRow(debt);
                                data.add(line);
                            }
                            csvWriter.writeAll(data);
                            csvWriter.flush();
                            // Closing the CSVWriter also closes the FileWriter it wraps; the try
                            // block's close then runs on an already closed writer.
                            csvWriter.close();
                            showToast(R.string.saved);
                        }catch(Exception ex){
                            showToast(R.string.failed);
                        }
                    }else{
                        showToast(R.string.failed);
                    }
                }
                break;

            case REQUEST_UPGRADE:
                if(resultCode == Activity.RESULT_OK){
                    // The restart dialog reports back under REQUEST_RESTART_APP. No case handles
                    // that code, so closing the dialog does nothing in this fragment.
                    MessageDialogFragment fragment = MessageDialogFragment.newInstance(R.string.ok, null,
                            R.string.dialog_restart_app, null, null);
                    fragment.setTargetFragment(this, REQUEST_RESTART_APP);
                    fragment.show(getActivity().getSupportFragmentManager(), RESTART_APP_DIALOG);
                }
                break;
        }
    }

    /* END Request Results Work. */

    /* Adapter Work. */

    private class DebtViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /* ViewHolder Fields. */

        Debt debt;
        /**
         * currency is set on each bind. debt is the bound row's Debt, which onClick reads.
         */
        Currency currency;
        ImageView colourView;
        TextView nameView;
        TextView dateIncurredView;
        TextView dateDuePaidView;
        View descriptionLayout;
        TextView descriptionView;
        TextView duePaidLabelView;
        TextView amountView;
        TextView paidView;

        /* End Fields. */

        /**
         * Inflates the debt list item layout using the passed in view.
         */

        private DebtViewHolder(View itemView){
            super(itemView);
            // The whole row is clickable and routes to onClick below.
            itemView.setOnClickListener(this);

            colourView = (ImageView) itemView.findViewById(R.id.debt_list_item_debtorColourImageView);
            nameView = (TextView) itemView.findViewById(R.id.debt_list_item_nameTextView);
            dateIncurredView = (TextView) itemView.findViewById(R.id.debt_list_item_dateIncurredTextView);
            dateDuePaidView = (TextView) itemView.findViewById(R.id.debt_list_item_dateDuePaidTextView);
            descriptionLayout = itemView.findViewById(R.id.debt_list_item_descriptionLayout);
            descriptionView = (TextView) itemView.findViewById(R.id.debt_list_item_descriptionTextView);
            duePaidLabelView = (TextView) itemView.findViewById(R.id.debt_list_item_DuePaidTextView);
            dateDuePaidView = (TextView) itemView.findViewById(R.id.debt_list_item_dateDuePaidTextView);
            amountView = (TextView) itemView.findViewById(R.id.debt_list_item_amountTextView);
            paidView = (TextView) itemView.findViewById(R.id.debt_list_item_paidTextView);
        }

        /**
         * Opens a {@link DebtPagerActivity} which displays the details of the clicked debt.
         */

        @Override
        public void onClick(View view){
            // Sends the clicked debt's id together with this list's contact, currency, side, paid
            // filter and sort. Any save, delete or cancel returns as REQUEST_EDIT.
            Intent intent = new Intent(DebtListFragment.this.getActivity(), DebtPagerActivity.class);
            intent.putExtra(DEBT_ID, debt.uuid);
            intent.putExtra(CONTACT_ID, contactId);
            intent.putExtra(CURRENCY, DebtListFragment.this.currency);
            intent.putExtra(DEBT_STATE, debtorFilter);
            intent.putExtra(PAID_STATE_EXTRA, paidFilter);
            intent.putExtra(SORT_BY, sortBy);
            intent.putExtra(SORT_ASCENDING, sortAscending);
            DebtListFragment.this.startActivityForResult(intent, REQUEST_EDIT);
        }
    }

    /**
     * Holds its own reference to the list. refreshAdapter swaps that reference whenever a new list
     * arrives.
     */
    private class DebtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        List<Debt> debts;

        private DebtAdapter(List<Debt> debts){
            this.debts = debts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            /* Creates a new view when the LayoutManager needs one. */
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_debt, parent, false);
            return new DebtViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){

            /* Sets views with the correct data (adapter calls when trying to show an item in the RecyclerView). */

            DebtViewHolder holder = (DebtViewHolder) viewHolder;
            // Stores the bound Debt on the holder, because onClick needs it after binding.
            holder.debt = debts.get(position);
            boolean open = !holder.debt.settled;
            holder.currency = Currency.getInstance(holder.debt.currency);
            BigDecimal amount = new BigDecimal(holder.debt.amount);
            BigDecimal balance = new BigDecimal(holder.debt.balance);
            // Open debts show amount plus balance, paid debts their original amount. Example:
            // amount 50.00 with balance -20.00 shows 30.00 while open and 50.00 once paid.
            BigDecimal total = amount.add(balance);

            // Sets the shared formatter to this row's currency before any amount on the row is
            // formatted.
            currencyFormat.setCurrency(holder.currency);

            /* Show the colour and debt type if filtered by contact, else the name. */
            if(contactFiltered){
                holder.colourView.setVisibility(View.VISIBLE);
                holder.colourView.setBackgroundResource(holder.debt.owedToMe ? R.color.colorOwedToMe
                        : R.color.colorOwedByMe);
                holder.nameView.setText(holder.debt.owedToMe ? R.string.debtor_tab : R.string.creditor_tab);

            }else{
                holder.nameView.setText(holder.debt.name);
                holder.colourView.setVisibility(View.GONE);
            }
            /* Set other details. */
            if(holder.debt.note == null || holder.debt.note.equals("")){
                holder.descriptionLayout.setVisibility(View.GONE);
            }else{
                holder.descriptionLayout.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(holder.debt.note);
            }

            if(open && holder.debt.dueDate == null){
                holder.duePaidLabelView.setText(R.string.debt_list_item_date_due);
                holder.dateDuePaidView.setText("-"); // No due date and open.
            }else{
                holder.duePaidLabelView.setText(open ? R.string.debt_list_item_date_due
                        : R.string.debt_list_item_date_paid);
                // In the pattern d MMM ''yy, the doubled quote prints a literal apostrophe before
                // the two-digit year.
                holder.dateDuePaidView.setText(DateFormat.format("d MMM ''yy", open ? holder.debt
                        .dueDate : holder.debt.paidDate).toString());
            }
            holder.dateIncurredView.setText(DateFormat.format("d MMM ''yy", holder.debt.createdDate));
            holder.amountView.setText(currencyFormat.format(open ? total : amount));
            // The paid label appears only on settled rows. The amount colour below also differs
            // between open and paid rows.
            holder.paidView.setVisibility(open ? View.GONE : View.VISIBLE);

            /* Set amount text colour depending on if debt is open or paid. */
            holder.amountView.setTextColor(ContextCompat.getColor(DebtListFragment.this.getActivity(), open ? R.color.black :
                    R.color.colorOwedByMe));
        }

        @Override
        public int getItemCount(){
            return debts.size();
        }
    }

    /* End Adapter Work. */

    private static class LoadDebtsTask extends AsyncTask<Object, Void, ArrayList<Debt>>{

        /**
         * The weak reference lets a destroyed fragment be collected while the query runs.
         * onPostExecute then drops the result.
         */
        private WeakReference<DebtListFragment> fragmentRef;

        public LoadDebtsTask(DebtListFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<Debt> doInBackground(Object[] params){
            // Parameters are positional and must follow the order used in reloadData: contact,
            // currency, side, paid state, sort field, ascending.
            DebtListFragment fragment = fragmentRef.get();
            UUID contactId = (UUID) params[0];
            String currency = (String) params[1];
            int debtOwedToMe = (int) params[2];
            int paidState = (int) params[3];
            int sortBy = (int) params[4];
            boolean sortAscending = (boolean) params[5];
            ArrayList<Debt> debts = null;

            // An IllegalStateException from the DAO leaves the result null. onPostExecute ignores
            // null, so the old list stays on screen.
            try{
                debts = DebtDao.getInstance(fragment.getActivity()).searchDebts(contactId,
                        currency, debtOwedToMe, paidState, sortBy, sortAscending);
            }catch(IllegalStateException ignored){}
            return debts;
        }

        @Override
        protected void onPostExecute(ArrayList<Debt> result){
            if(result != null){
                DebtListFragment fragment = fragmentRef.get();
                // Checked on the UI thread before any field or view is touched, so a detached or
                // departing fragment is left alone.
                if(fragment != null && !fragment.isRemoving() && fragment.isAdded()){
                    fragment.debts = result;
                    fragment.refreshAdapter();
                    fragment.updateEmptyHint();
                }
            }
        }
    }

    private static class SummaryTask extends AsyncTask<Object, Void, String>{

        private WeakReference<DebtListFragment> fragmentRef;

        public SummaryTask(DebtListFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(Object[] params){
            // Stays null if the task was cancelled or the query threw. A null result leaves the
            // total text as it was.
            String summary = null;
            if(!isCancelled()){
                DebtListFragment fragment = fragmentRef.get();
                StringBuilder summaryBuilder = new StringBuilder();
                UUID contactId = (UUID) params[0];
                String currency = (String) params[1];
                int debtOwedToMe = (int) params[2];
                int paidState = (int) params[3];

                try{
                    // Each row pairs a currency code at index 0 with its total as a decimal string
                    // at index 1.
                    List<String[]> totalsList = DebtDao.getInstance(fragment.getActivity()).getCurrencyTotals(contactId,
                            currency, debtOwedToMe, paidState);
                    String separator = "";

                    for(String[] totals : totalsList){
                        // A new formatter per row, so each total carries its own currency symbol.
                        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                        BigDecimal amount = new BigDecimal(totals[1]);

                        format.setCurrency(Currency.getInstance(totals[0]));

                        /* Totals display as negative for creditor lists. */
                        if(debtOwedToMe == 0){
                            // Example: a creditor total of 75 in one currency is shown as -75 in
                            // that currency.
                            amount = amount.multiply(BigDecimal.ONE.negate());
                        }
                        summaryBuilder.append(separator).append(format.format(amount));
                        // The separator is empty before the first total and is the localized
                        // separator plus a space after it. Two totals thus read like "10.00 X,
                        // 5.00 Y" when that resource is a comma.
                        separator = fragment.getResources().getString(R.string.number_separator) + " ";
                    }
                    summary = summaryBuilder.toString();
                }catch(IllegalStateException ignored){}
            }
            return summary;
        }

        @Override
        protected void onPostExecute(String result){
            if(result != null){
                DebtListFragment fragment = fragmentRef.get();
                if(fragment != null && !fragment.isRemoving() && fragment.isAdded()){
                    fragment.totalView.setText(result);
                }
            }
        }
    }

    /*
     * Auto-closes all of the passed-in open debts. Transactions are auto-created, setting the balance to 0 (i.e. paid).
     * Their calendar events are removed.
     */

    private static class AutoCloseTask extends AsyncTask<ArrayList<Debt>, Void, Void>{

        private WeakReference<DebtListFragment> fragmentRef;

        public AutoCloseTask(DebtListFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected Void doInBackground(ArrayList<Debt>[] lists){
            // Runs on a background thread over the same list the fragment shows, reading resources
            // and the activity through the fragment.
            DebtListFragment fragment = fragmentRef.get();
            ArrayList<Debt> debts = lists[0];
            String category = fragment.getResources().getString(R.string.transaction_list_system_auto_close);
            Activity activity = fragment.getActivity();
            ContentResolver contentResolver = activity.getContentResolver();
            Date currentDate = new Date();
            String tag = null;
            // Only controls whether calendar events are deleted; a lacking permission skips
            // deletion but not settling.
            boolean systemCalendarsPresent = true;

            /* 
            * Calendar events are only removed if the calendar permission is granted.
            */
            
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(activity, android.Manifest.permission
                    .WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED){
                systemCalendarsPresent = false;
            }

            for(int i = 0; i < debts.size(); i++){
                Debt debt = debts.get(i);
                // A debt already paid, listed by the paid filter, keeps its paid date and payments.
                if(debt.settled){
                    continue;
                }
                // Every open debt gets the same paid moment and is saved, without its deleted
                // calendar event, before its payment transaction is written.
                debt.settled = true;
                debt.paidDate = currentDate;

                if(systemCalendarsPresent){
                    // calendarEventId is nullable; a debt without an event skips the delete.
                    Integer id = debt.calendarEventId;

                    /* Remove the calendar event. */

                    if(id != null){
                        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);

                        // Deletes the event row through the calendar content provider by its id.
                        contentResolver.delete(uri, null, null);
                    }
                }
                // Cleared whether or not the event was deleted, so the saved debt no longer points
                // at an event.
                debt.calendarEventId = null;
                DebtDao.getInstance(activity).saveDebt(debt);

                /* Create a Transaction to close the debt. */
                BigDecimal amount = new BigDecimal(debt.amount);
                BigDecimal negativeBalance = new BigDecimal(debt.balance);

                // The outstanding total is amount plus balance, as in the list rows. Amount 100
                // with balance -100 gives zero, so that debt is settled without a new
                // transaction.
                BigDecimal balance = amount.add(negativeBalance);
                if(balance.compareTo(BigDecimal.ZERO) == 0){
                    continue; // Already paid, don't add a transaction.
                }
                String cleanBalance;

                // Zero returned above, and BigDecimal.compareTo only returns -1, 0 or 1, so one of
                // the two cases always applies. Outstanding 60 becomes payment "-60" tagged
                // TYPE_POSITIVE, and -60 becomes "60" tagged TYPE_NEGATIVE: the payment always has
                // the opposite sign.
                switch(balance.compareTo(BigDecimal.ZERO)){
                    case 1:
                        cleanBalance = "-" + balance.toString();
                        tag = TYPE_POSITIVE;
                        break;

                    case -1:
                        cleanBalance = balance.toString().replace("-", "");
                        tag = TYPE_NEGATIVE;
                        break;

                    default:
                        cleanBalance = null;
                }
                // Each payment uses the shared close time and the localized auto-close label as
                // its description.
                Transaction payment = new Transaction();
                payment.debtId = debt.uuid;
                payment.amount = cleanBalance;
                payment.date = currentDate;
                payment.description = category;
                payment.type = tag;

                DebtDao.getInstance(activity).savePayment(payment);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            DebtListFragment fragment = fragmentRef.get();
            if(fragment != null && !fragment.isRemoving() && fragment.isAdded()){
                // Every row is cleared whatever the paid filter. The total shows zero formatted in
                // the currency currencyFormat last received.
                fragment.debts.clear();
                fragment.refreshAdapter();
                fragment.updateEmptyHint();
                fragment.totalView.setText(fragment.currencyFormat.format(0));
            }
        }
    }

    /* Listeners. */
    
    private class SpinnerSelectListener implements Spinner.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView< ? > parent, View view, int position, long id){

            /* Save the sorting option and refresh items. */
            sortBy = position;
            reloadData();
        }

        @Override
        public void onNothingSelected(AdapterView< ? > parent){}
    }

    private class SpinnerSelectionListener implements Spinner.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView< ? > parent, View view, int position, long id){

            /* Must be ascending == true, descending == false. Spinner Position 0 - ascending. */
            sortAscending = position == 0;

            /* Refresh the items. */
            reloadData();
        }

        @Override
        public void onNothingSelected(AdapterView< ? > parent){}
    }

    /* Add transactions button press. */
    private class AddDebtClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view){
            // The new debt starts with this list's contact, currency and side, and the saved
            // result returns as REQUEST_ADD.
            Intent intent = new Intent(getActivity(), DebtPagerActivity.class);
            intent.putExtra(CONTACT_ID, contactId);
            intent.putExtra(CURRENCY, currency);
            /* Pass the list's debtor state, so that the new debt belongs to this list. */
            intent.putExtra(DEBT_OWED_TO_ME, debtorFilter == 1 ? 1 : 0);
            startActivityForResult(intent, REQUEST_ADD);
        }
    }

    /* ScrollView listener. For hiding/showing the FAB. */
    private class ScrollVisibilityListener extends RecyclerView.OnScrollListener{

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
            /* Hide the button while scrolling down, show it while scrolling up. */
            if(dy > 0){
                addButton.setVisibility(View.GONE);
            }else if(dy < 0){
                addButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /* End Listeners. */

    /* Accessors for the top-level listeners. */

    public static int getDebtorFilter(DebtListFragment fragment){
        return fragment.debtorFilter;
    }

    public static UUID getContactId(DebtListFragment fragment){
        return fragment.contactId;
    }

    public static String getCurrency(DebtListFragment fragment){
        return fragment.currency;
    }

    public static int getSortBy(DebtListFragment fragment){
        return fragment.sortBy;
    }

    /**
     * Each setter returns the value it stored.
     */
    public static int setSortBy(DebtListFragment fragment, int sortBy){
        fragment.sortBy = sortBy;
        return sortBy;
    }

    public static boolean isSortAscending(DebtListFragment fragment){
        return fragment.sortAscending;
    }

    public static boolean setSortAscending(DebtListFragment fragment, boolean sortAscending){
        fragment.sortAscending = sortAscending;
        return sortAscending;
    }

    /**
     * Lets code outside this class run the private reloadData after changing the sort through the
     * setters above.
     */
    public static void reloadData(DebtListFragment fragment){
        fragment.reloadData();
    }

    public static FloatingActionButton getAddButton(DebtListFragment fragment){
        return fragment.addButton;
    }
}
