/*
 * Implements the screen for creating, viewing, editing, closing and deleting one debt, using a
 * single working Debt object that every field listener writes into. onCreate builds that Debt from
 * the arguments: a blank one for a new debt, or a database copy for an existing one, and saved
 * instance state replaces either after rotation. The fields stay read-only until edit mode turns
 * them on, and the options menu swaps its items on the same flag. Results from date pickers, alert
 * dialogs, the contact picker and the payments screen all come back through onActivityResult,
 * keyed by the request codes. Save and close write the debt and calendar event in background
 * tasks, then finish the activity with the Debt in the result.
 */
package com.torrinor.pdm;

import app.debt.Transaction;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.torrinor.pdm.database.DataBaseOperations;
import app.dialog.MessageDialogFragment;
import com.torrinor.pdm.dialogs.AlertDialogFragment;
import app.dialog.DatePickerDialogFragment;
import com.torrinor.pdm.dialogs.ListPickerDialogFragment;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Either shows an existing debt read-only until the edit menu item is chosen, or opens a new blank
 * debt straight in edit mode.
 */
public class DebtFragment extends Fragment {

    public static final String TAG = "DebtFragment";
    /**
     * Intent and argument keys shared with the calling screens; EXTRA_DEBT_OBJ carries the whole
     * parcelable Debt back after a save or close.
     */
    public final static String EXTRA_TRANSACTIONS = "com.torrinor.PDM.transactions";
    public final static String EXTRA_DEBT_ID = "com.torrinor.PDM.debt_id";
    public final static String EXTRA_DEBT_OBJ = "com.torrinor.PDM.debt_object";
    public final static String EXTRA_CONTACT_ID = "com.torrinor.PDM.contactID";
    public final static String EXTRA_CURRENCY = "com.torrinor.PDM.currency";
    public final static String EXTRA_DEBTOR = "com.torrinor.PDM.debtor";
    /**
     * Keys for the state onSaveInstanceState writes and onCreate reads back after a configuration
     * change.
     */
    private static final String BUNDLE_TRANSACTION = "com.torrinor.android.PDM.curTransaction";
    private static final String BUNDLE_DEBT = "com.torrinor.android.PDM.curDebt";
    private static final String BUNDLE_EDIT_DEBT = "com.torrinor.android.PDM.curEditDebt";
    private static final String BUNDLE_DEBTOR_DIALOG = "com.torrinor.android.PDM.curDebtorDialog";
    /**
     * Fragment-manager tags for the dialogs; both date pickers share DIALOG_DATE because only one
     * is open at a time.
     */
    private static final String DIALOG_DATE = "datePickerDialog";
    private static final String DIALOG_DATE_ERROR = "dateErrorDialog";
    private static final String DIALOG_DELETE = "deleteDebtDialog";
    private static final String DIALOG_CLOSE = "closeDebtDialog";
    private static final String DIALOG_PAYMENTS_COMPLETE = "datePaymentsComplete";
    private static final String DIALOG_PURCHASE = "purchaseUpgradeDialog";
    /**
     * Target-fragment dialogs and started activities both report to onActivityResult, so every
     * request code here must stay distinct from the others.
     */
    private static final int REQUEST_INCURRED_DATE = 0;
    private static final int REQUEST_DUE_DATE = 1;
    private static final int REQUEST_DELETE_DEBT = 2;
    private static final int REQUEST_CONTACT = 3;
    private static final int REQUEST_CLOSE_DEBT = 4;
    private static final int REQUEST_DEBTOR_OR_CREDITOR = 5;
    private static final int REQUEST_WRITE_CALENDAR_PERMISSION = 6;
    private static final int REQUEST_READ_CONTACTS_PERMISSION = 7;
    private static final int REQUEST_CLOSE_DEBT_PAYMENTS_COMPLETE = 1009;
    private static final int REQUEST_PAYMENTS_LIST_ACTIVITY = 1008;
    /**
     * Custom result code the host receives when the debt was deleted, alongside EXTRA_DEBT_ID.
     */
    public static final int RESULT_DELETE = 1011;
    private static final int REQUEST_PURCHASE = 1010;

    /**
     * Working copy of the debt; the view listeners change it in memory, and only saveDebt,
     * closeDebt or the delete path write anything to the database.
     */
    private Debt mDebt;
    /**
     * True while the form accepts changes; it controls the menu items, the currency spinner, the
     * settle button and whether contact picking is allowed.
     */
    private boolean mEditDebt;
    private AutoCompleteTextView mNameField;
    private RadioGroup mDebtStatusRadioGroup;
    private FloatingActionButton mSettleDebtFAB;
    private CheckBox settledCheckbox;
    private Button mDateIncurredButton;
    private Button mDateDueButton;
    private CheckBox mCalendarEventCheckbox;
    private ImageButton mAddContactButton;
    /**
     * Set in onCreateView from whether any app can handle a contact pick; enableDebtEdit only
     * turns the add-contact button on when this is true.
     */
    private boolean mAddContactButtonEnabled = false;
    private Button mPaymentsButton;
    // Empty until GetContactsTask delivers the names, so the name field can filter before that.
    private ArrayList<String> mContacts = new ArrayList<>();
    private ArrayAdapter<String> mContactsAdapter;
    /**
     * Parallel arrays in the same order: the spinner shows the symbol entries, and the selected
     * position is read back from the code array.
     */
    private String[] mCurrencyCodes;
    private String[] mCurrencyCodesSymbols;
    private EditText mAmountOwedField;
    private boolean mIsNewDebt; //Used to determine if a blank Debt is an old debt being edited or a new one
    /**
     * Minutes before the event for the calendar reminder addCalendarEvent creates.
     */
    private int mDefaultReminderValue;
    /**
     * Set for a new debt started from a known contact so onViewCreated asks once whether they owe
     * or are owed.
     */
    private boolean mShowDebtorOrCreditorDialog;
    private boolean mIsTransactionsUpdated = false;  //To determine if the updated transactions are returned on cancel
    /**
     * Formats the payments total on the button using the device locale's grouping and decimal
     * marks.
     */
    private NumberFormat mNumFormat;
    private DefaultsSingleton mDefaults;

    //Used if we are creating a new debt from scratch when it doesn't already exist.  In which case
    // we will supply the contactUUID in the arguments.
    public static DebtFragment newInstance(UUID debtUUID, UUID contactUUID, String currencyCode, boolean isDebtor) {
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_DEBT_ID, debtUUID);
        args.putSerializable(EXTRA_CONTACT_ID, contactUUID);
        args.putString(EXTRA_CURRENCY, currencyCode);
        args.putBoolean(EXTRA_DEBTOR, isDebtor);
        DebtFragment fragment = new DebtFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Without arguments a new debt defaults to "owed to me", and the currency stays null.
        UUID debtID = null;
        UUID contactUUID = null;
        String currency = null;
        boolean isDebtor = true;
        mDefaults = DefaultsSingleton.getInstance(getActivity());

        //Get the UUID, if it exists, from the arguments
        if (getArguments() !=null){
            debtID = (UUID) getArguments().getSerializable(EXTRA_DEBT_ID);
            contactUUID = (UUID) getArguments().getSerializable(EXTRA_CONTACT_ID);
            currency = getArguments().getString(EXTRA_CURRENCY);
            // A missing currency argument falls back to the user's saved default currency.
            if (currency == null) {
                currency = mDefaults.getDefaultCurrency();
            }
            isDebtor = getArguments().getBoolean(EXTRA_DEBTOR);
        }

        //If there is no UUID, then this is a new Debt
        if (debtID == null) {
            // A new debt opens already editable, with the save and cancel menu items showing.
            mIsNewDebt = true;
            mEditDebt = true;
            mDebt = new Debt();

            //If we were supplied the contactUUID, get the debt name and set it as well
            if(contactUUID!= null){
                // The name comes from the app's own contact table so the name field starts filled
                // and focus moves to the amount.
                mDebt.setContactID(contactUUID);
                mDebt.setName(DataBaseOperations.get(getActivity()).getContactName(contactUUID));
                mShowDebtorOrCreditorDialog = true;
            }

            //Set the passed in currency (or default) and whether this is a debtor
            mDebt.setCurrency(currency);
            mDebt.setDebtor(isDebtor);
        }
        else { // The UUID exists so we will retrieve the data from the database

            // An existing debt is loaded from the database and shown read-only until the edit item
            // is chosen.
            mDebt = DataBaseOperations.get(getActivity()).getDebt(debtID);
        }

        //This will be null if we are on this screen for the first time, but will have values if we are
        // coming from screen rotation
        if (savedInstanceState != null)  {
            // After a configuration change the parcelled debt replaces whatever was built above,
            // so unsaved edits survive; mIsNewDebt is not saved and is recomputed from the
            // arguments.
            mDebt = savedInstanceState.getParcelable(BUNDLE_DEBT);
            mEditDebt = savedInstanceState.getBoolean(BUNDLE_EDIT_DEBT);
            mShowDebtorOrCreditorDialog = savedInstanceState.getBoolean(BUNDLE_DEBTOR_DIALOG);
            mIsTransactionsUpdated = savedInstanceState.getBoolean(BUNDLE_TRANSACTION);
        }

        //Keep the soft keyboard hidden when the screen opens
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Both lists come from the currency singleton and are used by the spinner in onCreateView.
        mCurrencyCodes = CurrencySingleton.get().getCurrencyCodes();
        mCurrencyCodesSymbols = CurrencySingleton.get().getCurrencyCodesSymbols();
        mDefaultReminderValue = mDefaults.getDefaultReminderValue();
        // Used when the payments total is first shown on its button.
        mNumFormat = NumberFormat.getNumberInstance(Locale.getDefault());

        //Used to autopopulate suggestions when typing in the contact's name.
        new GetContactsTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root LinearLayout is kept because enableDebtEdit walks it to enable every child
        // view.
        View v = inflater.inflate(R.layout.fragment_debt, container, false);
        LinearLayout debtFragmentLayout = (LinearLayout) v.findViewById(R.id.debt_fragment_layout);

        //RadioGroup to change debt status (debtor vs creditor)
        mDebtStatusRadioGroup = ( RadioGroup ) v.findViewById(R.id.debt_StatusRadioGroup);
        // The check is done before the listener is attached, so it writes nothing back to the
        // debt.
        mDebtStatusRadioGroup.check( mDebt.isDebtor() ? R.id.debt_owedToMeRadioButton : R.id.debt_owedByMeRadioButton);

        mDebtStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup debtStatusRadioGroup, final int checkedButton ) {
                // The "owed to me" button means the other party is the debtor; any other choice
                // makes the user the debtor.
                mDebt.setDebtor(checkedButton == R.id.debt_owedToMeRadioButton);
            }
        });

        settledCheckbox = (CheckBox) v.findViewById(R.id.fragment_debt_checkBox_isSettled);
        // Ticking or clearing the box only changes the in-memory flag; the save path then closes
        // or saves depending on it.
        settledCheckbox.setChecked(mDebt.isSettled());

        //Used if we click the completed checkbox.
        settledCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDebt.setSettled(isChecked);
            }
        });

        //Button to see the list of payments and make payments
        mPaymentsButton = (Button) v.findViewById(R.id.payments_button);
        // The transactions total is a decimal string; "0" or null leaves the button on its default
        // label, otherwise it shows the formatted total.
        String totalPaid = mDebt.getTransactions();
        if (totalPaid != null && ! totalPaid.equals("0")) {
            mPaymentsButton.setText(mNumFormat.format(new BigDecimal(totalPaid)));
        }
        mPaymentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payments screen gets the debt's currency, ID and amount; its result is
                // handled under REQUEST_PAYMENTS_LIST_ACTIVITY.
                Intent i = new Intent(getActivity(), TransactionListActivity.class);
                i.putExtra("com.torrinor.android.PDM.currency", mDebt.getCurrency());
                i.putExtra("com.torrinor.android.PDM.debtID", mDebt.getUuid());
                i.putExtra("com.torrinor.android.PDM.amount_owed", mDebt.getAmountOwed());
                startActivityForResult(i, REQUEST_PAYMENTS_LIST_ACTIVITY);
            }
        });

        //The name of the person/entity for this Debt
        mNameField = (AutoCompleteTextView)v.findViewById(R.id.name);
        mNameField.setText(mDebt.getName());
        // Backed by the list that starts empty; GetContactsTask installs a fresh adapter once the
        // names arrive.
        mContactsAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, mContacts);
        mNameField.setAdapter(mContactsAdapter);
        mNameField.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){
                // Attached after the setText above, so only user edits and later setText calls
                // reach it; any such change clears the contact ID so the save path looks up the
                // contact again by name.
                mDebt.setName(s.toString().trim());
                //Null out contact UUID since we no longer are guaranteed to have exact match
                mDebt.setContactID(null);
            }
        });
        //The description associated with the Debt.
        EditText descriptionField = (EditText)v.findViewById(R.id.description);
        descriptionField.setText(mDebt.getDescription());
        descriptionField.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){
                mDebt.setDescription(s.toString().trim());
            }
        });

        //The currency used for the Debt.
        Spinner spinner = (Spinner) v.findViewById(R.id.currency_spinner);
        // The spinner lists currency codes with symbols, while the debt stores the plain code from
        // the parallel array.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, mCurrencyCodesSymbols);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The debt's stored code is looked up by position in the code array to preselect the
        // matching entry.
        int index = Arrays.asList(mCurrencyCodes).indexOf(mDebt.getCurrency());
        spinner.setSelection(index);
        // The currency can only be chosen while editing; an existing debt viewed read-only keeps
        // its currency locked.
        if (! mEditDebt) {
            spinner.setEnabled(false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid in both arrays because they are built in the same order.
                mDebt.setCurrency(mCurrencyCodes[position]);
           }
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        //The amount owed for the Debt
        mAmountOwedField = (EditText)v.findViewById(R.id.amount_owed_EditText);
        // A new debt leaves the amount blank so the required-field check on save can catch it.
        if (! mIsNewDebt) {
            mAmountOwedField.setText(mDebt.getAmountOwed());
        }
        mAmountOwedField.addTextChangedListener( new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                // An empty field is stored as "0" so the BigDecimal conversions in save, close and
                // the payment totals never see an empty string.
                mDebt.setAmountOwed( text.toString().length() == 0 ? "0" : text.toString() );
            }
        });

        //The date the Debt was incurred
        mDateIncurredButton = (Button)v.findViewById(R.id.date_incurred);
        // Shown with the full weekday name, full month name, two-digit day and four-digit year;
        // the same pattern is used for the due date.
        mDateIncurredButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", mDebt.getDateIncurred()).toString());
        mDateIncurredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // The picker opens on the current incurred date and returns its choice under
                // REQUEST_INCURRED_DATE.
                DialogFragment dialog = DatePickerDialogFragment.newInstance(mDebt.getDateIncurred());
                dialog.setTargetFragment(DebtFragment.this, REQUEST_INCURRED_DATE);
                dialog.show(fm, DIALOG_DATE);
            }
        });

        //The date that the Debt is due by
        mDateDueButton = (Button)v.findViewById(R.id.date_due);
        // A debt without a due date keeps the button's default label.
        if( mDebt.getDateDue() != null) {
            mDateDueButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", mDebt.getDateDue()).toString());
        }
        mDateDueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //The user must grant permission to write to the calendar before continuing
                if (requestCalendarPermission()){
                    // Only reached when calendar permission is already granted, since a due date
                    // leads to a calendar event on save.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // With no due date yet, the picker opens on today.
                    Date date = mDebt.getDateDue() == null ? new Date(): mDebt.getDateDue();
                    DialogFragment dialog = DatePickerDialogFragment.newInstance(date);
                    dialog.setTargetFragment(DebtFragment.this, REQUEST_DUE_DATE);
                    dialog.show(fm, DIALOG_DATE);
                }
            }
        });

        //Create an intent for choosing a contact from the address book
        final Intent pickContact = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);

        //The button to choose a contact if they have not already been entered
        mAddContactButton = (ImageButton) v.findViewById(R.id.debt_add_contact);
        // Disabled at first; enableDebtEdit enables it in edit mode, and only when a contact
        // picker exists.
        mAddContactButton.setEnabled(false);
        mAddContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //The user must grant permission to read the contacts list before continuing
                if (requestContactsPermission() && mEditDebt) {
                    // The picked contact comes back under REQUEST_CONTACT, where its display name
                    // is copied into the name field.
                    startActivityForResult(pickContact, REQUEST_CONTACT);
                }
            }
        });

        mSettleDebtFAB = (FloatingActionButton) v.findViewById(R.id.settle_debt_fab);
        // The quick-settle button is only shown when viewing a debt that is still open; edit mode
        // and settled debts hide it.
        mSettleDebtFAB.setVisibility(mEditDebt || mDebt.isSettled() ? View.GONE : View.VISIBLE);
        mSettleDebtFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming this dialog returns RESULT_OK under REQUEST_CLOSE_DEBT, which calls
                // closeDebt.
                DialogFragment dialogClose = AlertDialogFragment.newInstance(null, null, R.string.debt_dialog_debt_paid);
                dialogClose.setTargetFragment(DebtFragment.this, REQUEST_CLOSE_DEBT);
                dialogClose.show(getActivity().getSupportFragmentManager(), DIALOG_CLOSE);
            }
        });

        //The checkbox to control adding the Debt to the device calendar
        mCalendarEventCheckbox = (CheckBox) v.findViewById(R.id.fragment_debt_checkBox_addCalendarEvent);

        //If there is no contact application on the device, then disable the button (done programatically
        // since in the layout xml we won't know what the contacts apps are)
        mAddContactButtonEnabled = getActivity().getPackageManager().resolveActivity(pickContact,
                PackageManager.MATCH_DEFAULT_ONLY) != null;

        //If we are editing the Debt (whether new or not), activate all the fields
        if (mEditDebt) {
            // Runs after every view above exists, because enableDebtEdit also touches the
            // add-contact button, calendar checkbox and settle button.
            enableDebtEdit(debtFragmentLayout);
        }

        //So we know where to put the focus when the form initially loads
        if (mIsNewDebt && mDebt.getName() != null){
            // A new debt with the name already filled from a contact starts on the amount; a new
            // blank debt starts on the name.
            mAmountOwedField.requestFocus();
        }
        else if (mIsNewDebt){
            mNameField.requestFocus();
        }

        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Used for new Debts only, when we've started from a contact.
        if (mShowDebtorOrCreditorDialog) {
            // Cleared before showing so a rotation, which saves this flag, does not open the
            // dialog a second time.
            mShowDebtorOrCreditorDialog = false;
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // The choice returns as a list index under REQUEST_DEBTOR_OR_CREDITOR, where index 0
            // means the other party is the debtor.
            DialogFragment dialog = ListPickerDialogFragment.newInstance(R.array.debt_dialog_debtor_or_creditor_array,
                    R.string.debt_dialog_debtor_or_creditor, 0, false);
            dialog.setTargetFragment(DebtFragment.this, REQUEST_DEBTOR_OR_CREDITOR);
            dialog.show(fm, "debtor_or_creditor");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        // Every item is inflated here; onPrepareOptionsMenu decides which ones are visible.
        inflater.inflate(R.menu.fragment_debt_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuItem;

        // Save and cancel appear only while editing; edit appears only while viewing.
        menuItem = menu.findItem(R.id.menu_item_save_debt);
        menuItem.setVisible(mEditDebt);
        menuItem = menu.findItem(R.id.menu_item_cancel_debt);
        menuItem.setVisible(mEditDebt);

        menuItem = menu.findItem(R.id.menu_item_delete_debt);
        // Delete is offered only for an existing debt in edit mode, since a new debt has nothing
        // stored to remove.
        menuItem.setVisible(!mIsNewDebt && mEditDebt);
        menuItem = menu.findItem(R.id.menu_item_edit_debt);
        menuItem.setVisible(!mEditDebt);
        menuItem = menu.findItem(R.id.menu_item_message);
        // Sending a message is only offered while viewing a debt that is still open.
        menuItem.setVisible(!mEditDebt && ! mDebt.isSettled());
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem ) {
        String errorMessage;
        switch( menuItem.getItemId() ) {
            // The Up button and the cancel item both leave without saving.
            case android.R.id.home:
            case R.id.menu_item_cancel_debt:
                // When payments changed, the cancel result still carries the debt ID and new
                // transactions total so the caller can show the current totals.
                if (mIsTransactionsUpdated) {
                    Intent returnIntentOK = new Intent();
                    returnIntentOK.putExtra(EXTRA_DEBT_ID, mDebt.getUuid());
                    returnIntentOK.putExtra(EXTRA_TRANSACTIONS, mDebt.getTransactions());
                    getActivity().setResult(Activity.RESULT_CANCELED, returnIntentOK);
                }
                else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                getActivity().finish();
                break;

            case R.id.menu_item_delete_debt:
                DialogFragment dialogDelete = AlertDialogFragment.newInstance(null, null, R.string.debt_dialog_delete_debt);
                dialogDelete.setTargetFragment(this, REQUEST_DELETE_DEBT);
                dialogDelete.show(getActivity().getSupportFragmentManager(), DIALOG_DELETE);
                break;

            case R.id.menu_item_edit_debt:
                // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the menu switches
                // to save, cancel and delete.
                mEditDebt = true;
                getActivity().invalidateOptionsMenu();
                enableDebtEdit( (LinearLayout)getView().findViewById(R.id.debt_fragment_layout));
                break;

            case R.id.menu_item_message:
                // The free build without the pro upgrade shows an upgrade prompt instead;
                // confirming it leads to onClickPurchasePro.
                if (Constants.type == Constants.Type.FREE && ! mDefaults.isProVersion()) {
                    DialogFragment newFragment = AlertDialogFragment.newInstance(null, null, R.string.upgrade_message);
                    newFragment.setTargetFragment(this, REQUEST_PURCHASE);
                    newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_PURCHASE);
                }
                else {
                    // Shares a plain-text summary built by getDescription through the system
                    // chooser.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getDescription());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.message_title));
                    sendIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.main_intent_chooser_title));
                    startActivity(sendIntent);
                }
                break;

            //Verifies all needed fields have been entered, and if so, then saves the Debt.
            case R.id.menu_item_save_debt:

                // One optional decimal point and at least one final digit: "12.50" and ".5" pass,
                // while "12.", "-3" and "1,000" fail.
                String regexStr = "^\\d*\\.?\\d+$";
                // The amount check reads the debt's stored amount, which the text watcher keeps
                // equal to the field text.
                boolean nameError = mNameField.length() == 0;
                boolean amountError = mAmountOwedField.length() == 0 ||
                        ! mDebt.getAmountOwed().matches(regexStr);

                if (!nameError && !amountError) {
                    //If we don't have a contact for this debt, then find the first contact that matches
                    // the name.  If no contacts match, then create a new one.
                    if (mDebt.getContactID() == null) {
                        // The lookup by name returns a matching stored contact ID, or null when
                        // none matches.
                        mDebt.setContactID(DataBaseOperations.get(getActivity()).getContactId(mDebt.getName()));
                        if (mDebt.getContactID() == null) {
                            // The debt takes the new contact's UUID at once, while the contact row
                            // itself is inserted in the background.
                            Contact newContact = new Contact();
                            newContact.setName(mDebt.getName());
                            mDebt.setContactID(newContact.getContactUuid());
                            new SaveContactTask(this).execute(newContact);
                        }
                    }

                    //A settled Debt is closed.  If the total of the original debt and payments is zero,
                    // ask the user whether the payments are complete.  Otherwise just save the Debt.
                    BigDecimal balance = new BigDecimal(mDebt.getAmountOwed()).add(new BigDecimal(mDebt.getTransactions()));
                    // Payments are stored so they add to the amount, so a zero sum means fully
                    // paid; for example an amount of 100 with transactions of -100 gives 0 and
                    // triggers the prompt.
                    boolean needPrompt = balance.compareTo(BigDecimal.ZERO) == 0;

                    // A ticked settled box closes the debt without asking, whatever the balance.
                    if (mDebt.isSettled()) {
                        closeDebt();
                    } else if (needPrompt){
                        // Yes comes back as RESULT_OK and closes the debt; No comes back as
                        // RESULT_CANCELED and saves it as still open.
                        DialogFragment newFragment = AlertDialogFragment.newInstance(R.string.yes, R.string.no, R.string.debt_dialog_payments_complete);
                        newFragment.setTargetFragment(DebtFragment.this, REQUEST_CLOSE_DEBT_PAYMENTS_COMPLETE);
                        newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_PAYMENTS_COMPLETE);
                    }
                    else {
                        saveDebt();
                    }
                }
                else {
                    //Show error messages and set focus
                    errorMessage = nameError ? getResources().getString(R.string.debt_name_required_error)  : null;
                    // A null message clears an earlier error, so each field only shows an error
                    // while it still fails.
                    mNameField.setError(errorMessage);
                    errorMessage = amountError ? getResources().getString(R.string.debt_amount_required_error)  : null;
                    mAmountOwedField.setError(errorMessage);
                    // Focus goes to the first failing field, checked in form order.
                    if (nameError){
                        mNameField.requestFocus();
                    }
                    else {
                        mAmountOwedField.requestFocus();
                    }
                }
                break;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Required interface for hosting activities
     */
    public interface purchaseProListener {
        /**
         * Called when the user confirms the upgrade prompt shown from the message menu item.
         */
        void purchasePro();
    }

    /**
     * Attaching to a host that does not implement purchaseProListener throws at once, so the cast
     * in onClickPurchasePro cannot fail later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            purchaseProListener listener = (purchaseProListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement purchaseProListener");
        }
    }

    /**
     * Passes the upgrade request to the host activity.
     */
    public void onClickPurchasePro() {
        purchaseProListener listener = (purchaseProListener) getActivity();
        listener.purchasePro();
    }

    /**
     * As with other activities or fragments, this handles the return from other controllers.
     **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code is handled in its own branch; the debtor-or-creditor and incurred-date
        // checks are separate ifs, and the rest form one else-if chain.
        if( requestCode == REQUEST_DEBTOR_OR_CREDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                // Index 0 of the picker list means the other party is the debtor; any other index
                // makes the user the debtor.
                int debtorOrCreditor = data.getIntExtra("com.torrinor.android.pdm.list_choice", 0);
                mDebt.setDebtor(debtorOrCreditor == 0);
                mDebtStatusRadioGroup.check(mDebt.isDebtor()? R.id.debt_owedToMeRadioButton : R.id.debt_owedByMeRadioButton);
            }
        }
        if( requestCode == REQUEST_INCURRED_DATE) {
            if (resultCode == Activity.RESULT_OK) {
                Date newDateIncurred = (Date) data.getSerializableExtra("com.torrinor.android.pdm.date");
                // An incurred date after an existing due date is refused with a message and the
                // old date kept; the same day is allowed.
                if (mDebt.getDateDue() != null && newDateIncurred.after(mDebt.getDateDue())) {
                    MessageDialogFragment newFragment = MessageDialogFragment.newInstance(R.string.ok, null, R.string.debt_dialog_date_incurred_error, null, null);
                    newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_DATE_ERROR);
                }
                else {
                    mDebt.setDateIncurred(newDateIncurred);
                    mDateIncurredButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", mDebt.getDateIncurred()).toString());
                }
            }
        }
        if( requestCode == REQUEST_DUE_DATE) {
            if (resultCode == Activity.RESULT_OK) {
                Date newDateDue = (Date) data.getSerializableExtra("com.torrinor.android.pdm.date");
                // A due date before the incurred date is refused with a message, so the incurred
                // date is never after the due date.
                if (newDateDue.before(mDebt.getDateIncurred())) {
                    MessageDialogFragment newFragment = MessageDialogFragment.newInstance(R.string.ok, null, R.string.debt_dialog_date_due_error, null, null);
                    newFragment.show(getActivity().getSupportFragmentManager(), DIALOG_DATE_ERROR);
                }
                else {
                    mDebt.setDateDue(newDateDue);
                    mDateDueButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", mDebt.getDateDue()).toString());
                }
            }
        }
        else if (requestCode == REQUEST_DELETE_DEBT) {
            // Confirming delete removes the calendar event first, while the debt still holds its
            // event ID.
            if(resultCode == Activity.RESULT_OK){
                deleteCalendarEvent();  //If it exists
                // The delete task takes the debt UUID first and the contact ID second.
                new DeleteDebtTask().execute(mDebt.getUuid(), mDebt.getContactID());
                Intent returnIntentDelete = new Intent();
                returnIntentDelete.putExtra(EXTRA_DEBT_ID, mDebt.getUuid());
                // The screen finishes at once and the caller gets RESULT_DELETE with the debt ID.
                getActivity().setResult(RESULT_DELETE, returnIntentDelete);
                getActivity().finish();
            }
        }
        else if ( requestCode == REQUEST_CLOSE_DEBT) {
            // The quick-settle confirmation goes straight to closeDebt, which saves and finishes.
            if (resultCode == Activity.RESULT_OK) {
                closeDebt();
            }
        }
        //A call to the list of contacts (for choosing a contact).  Gets the chosen contact's
        //    name and sets the view.
        else if (requestCode == REQUEST_CONTACT && data != null ) {
            if (resultCode == Activity.RESULT_OK) {
                // The returned URI points at the picked contact; only its display name is used
                // here.
                Uri contactUri = data.getData();
                String name;

                // Specify which fields I want from the result
                String[] queryFields = new String[]{
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                };
                // Perform the query
                Cursor c = getActivity().getContentResolver().query(contactUri, queryFields, null, null, null);
                // The cursor is closed in the finally block even when the early return for an
                // empty result runs.
                try {
                    // Double check that we actually get back a result
                    if (c.getCount() == 0) {
                        // With no row the name field is left as it was.
                        return;
                    }
                    // Pull out the first column of the first row of data - that's the contact's name
                    c.moveToFirst();
                    name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
                finally {
                    c.close();
                }
                mDebt.setName(name);
                // This setText also fires the name watcher, which trims the name and clears the
                // contact ID, so saving looks up the contact by this name.
                mNameField.setText(name);
            }
        }
        else if(requestCode == REQUEST_CLOSE_DEBT_PAYMENTS_COMPLETE) {
            // RESULT_OK means the user said the payments are complete.
            if (resultCode == Activity.RESULT_OK) {
                closeDebt();  //This saves the debt
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // Any other answer saves the debt as still open.
                saveDebt();
            }
        } else if (requestCode == REQUEST_PAYMENTS_LIST_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                mIsTransactionsUpdated = true;  //So the new transactions total is returned when leaving
                enableDebtEdit( (LinearLayout)getView().findViewById(R.id.debt_fragment_layout));
                // The payments screen returns its new transactions total as a decimal string.
                String totalPaid = data.getStringExtra("com.torrinor.android.PDM.new_total");
                mDebt.setTransactions(totalPaid);
                // A zero total puts back the default label; otherwise the raw total string is
                // shown.
                if (totalPaid != null && ! totalPaid.equals("0")) {
                    mPaymentsButton.setText(totalPaid);
                }
                else {
                    mPaymentsButton.setText(R.string.debt_payments_button);
                }

                //If the Debt goes from paid to not paid, then uncheck mIsSettled
                BigDecimal newBalance = new BigDecimal(mDebt.getAmountOwed()).add(new BigDecimal(totalPaid));
                // For example an amount of 100 with a new total of -60 gives 40, so a settled debt
                // is marked open again through the checkbox listener.
                if (newBalance.compareTo(BigDecimal.ZERO) != 0) {
                    settledCheckbox.setChecked(false);
                }

                Toast ToastMessage;
                // Confirms the change made on the payments screen.
                ToastMessage = Toast.makeText(getContext(), R.string.saved, Toast.LENGTH_SHORT);
                ToastMessage.setGravity(Gravity.CENTER, 0, 0);
                ToastMessage.show();
            }
        }
        else if(requestCode == REQUEST_PURCHASE){
            // Confirming the upgrade prompt hands the purchase to the host activity.
            if (resultCode == Activity.RESULT_OK) {
                onClickPurchasePro();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These four values are exactly what onCreate reads back when savedInstanceState is not
        // null.
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_EDIT_DEBT, mEditDebt);
        outState.putParcelable(BUNDLE_DEBT, mDebt);
        outState.putBoolean(BUNDLE_DEBTOR_DIALOG, mShowDebtorOrCreditorDialog);
        outState.putBoolean(BUNDLE_TRANSACTION, mIsTransactionsUpdated);
    }

    /**
     * Returns true only when contacts can be read now; otherwise it asks for the permission and
     * returns false, so the caller skips its action this time.
     */
    private boolean requestContactsPermission(){
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED) {
                // The answer goes to the host activity under REQUEST_READ_CONTACTS_PERMISSION.
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_READ_CONTACTS_PERMISSION);
            }
            else {
                result = true;
            }
        }
        else {
            result = true;   //If < API 23, then we can access the contacts.
        }
        return result;
    }

    /**
     * Same pattern as the contacts check; read and write calendar are requested together because
     * finding the default calendar reads and adding an event writes.
     */
    private boolean requestCalendarPermission(){
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_CALENDAR) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                        REQUEST_WRITE_CALENDAR_PERMISSION);
            }
            else {
                result = true;
            }
        }
        else {
            result = true;   //If < API 23, then we can write to the calendar.
        }
        return result;
    }

    /**
     * Returns the ID of a calendar whose account name equals its owner account, or null when none
     * matches or reading calendars is not allowed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Long getDefaultCalendarID(){
        Long primaryCalendarID = null;
        // Below Android 6.0 permissions are granted at install time, so only newer versions need
        // the runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.READ_CALENDAR) ==
                PackageManager.PERMISSION_GRANTED) {
            String[] projection = {
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    CalendarContract.Calendars.OWNER_ACCOUNT};

            ContentResolver contentResolver = getActivity().getContentResolver();
            // All calendars are queried without a filter, and the matching row is picked in the
            // loop below.
            Cursor managedCursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                    projection,
                    null,
                    null,
                    null);

            if (managedCursor != null) {
                // The column indexes start at -1 and are then read from the cursor by projection
                // name.
                int calendarId = -1, accountName = -1, ownerAccount = -1;
                try {
                    calendarId = managedCursor.getColumnIndex(projection[0]);
                    accountName = managedCursor.getColumnIndex(projection[1]);
                    ownerAccount = managedCursor.getColumnIndex(projection[2]);
                }
                catch (NullPointerException e) {
                    //Column lookup failures are ignored
                }

                //The primary calendar is the one whose account name matches its owner account
                try {
                    managedCursor.moveToFirst();
                    while (!managedCursor.isAfterLast()) {
                        // Each row whose account name equals its owner account replaces the
                        // earlier match, so the last such row wins.
                        if (managedCursor.getString(accountName).equals(managedCursor.getString(ownerAccount))) {
                            primaryCalendarID = Long.valueOf(managedCursor.getString(calendarId));
                        }
                        managedCursor.moveToNext();
                    }
                }
                finally {
                    managedCursor.close();
                }
            }
        }

        //Null if no primary calendar was found or the permission is missing
        return primaryCalendarID;
    }

    //The event is always an all day event on the day the event is due.
    private Integer addCalendarEvent() {
        // Stays null when no primary calendar was found or write permission is missing, so the
        // debt keeps no event ID and a later save tries again.
        Integer myEventID = null;
        // A null calendar ID means no suitable calendar or no read permission, and no event is
        // created.
        Long calID = getDefaultCalendarID();
        //This will be null if we didn't get the permission
        if (calID != null &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_CALENDAR) ==
                                PackageManager.PERMISSION_GRANTED)) {

            //Events start at the beginning of the day.  So get the day in UTC as in milliseconds,
            // since we will use milliseconds in midnight (00:00:00.0000) to midnight.
            String timeZone = "UTC";
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            // After setTimeZone the calendar fields are worked out in UTC, so the day used is the
            // UTC day that contains the due instant.
            Calendar beginCal = Calendar.getInstance();
            beginCal.setTime(mDebt.getDateDue());
            beginCal.setTimeZone(tz);
            // Every time-of-day field is zeroed so the event starts at that day's UTC midnight.
            beginCal.set(Calendar.ZONE_OFFSET, 0);
            beginCal.set(Calendar.HOUR_OF_DAY, 0);
            beginCal.set(Calendar.AM_PM, 0);
            beginCal.set(Calendar.HOUR, 0);
            beginCal.set(Calendar.MINUTE, 0);
            beginCal.set(Calendar.SECOND, 0);
            beginCal.set(Calendar.MILLISECOND, 0);
            long startMillis = beginCal.getTimeInMillis();
            // The end is exactly one day later, 86,400,000 milliseconds, which is the span an
            // all-day event covers.
            long endMillis = startMillis + TimeUnit.DAYS.toMillis(1);

            ContentResolver cr = getActivity().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            // All-day events are given in UTC, which is why the event time zone below is UTC as
            // well.
            values.put(CalendarContract.Events.ALL_DAY, "1");
            values.put(CalendarContract.Events.HAS_ALARM, "1");
            values.put(CalendarContract.Events.TITLE, getResources().getString(R.string.calendar_event_title));
            values.put(CalendarContract.Events.DESCRIPTION, getEventDescription());
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The new event's ID is the last path segment of the returned URI; it is stored on the
            // debt so later saves update or delete the same event.
            myEventID = Integer.parseInt(uri.getLastPathSegment());

            //Add a reminder to the event when it's due
            ContentValues reminders = new ContentValues();
            reminders.put(CalendarContract.Reminders.EVENT_ID, myEventID);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The reminder fires the user's default number of minutes before the event starts.
            reminders.put(CalendarContract.Reminders.MINUTES, mDefaultReminderValue);
            cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
        }
        return myEventID;
    }

    /**
     * Moves the stored event to the current due date and refreshes its description; it does
     * nothing without write permission.
     */
    private void updateCalendarEvent() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED) {
            ContentValues values = new ContentValues();
            // Only called from saveDebt when the debt already holds an event ID.
            int eventID = mDebt.getCalendarEventID();

            //Events start at the beginning of the day.  So get the day in UTC as in milliseconds,
            // since we will use milliseconds in midnight (00:00:00.0000) to midnight.
            String timeZone = "UTC";
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            Calendar beginCal = Calendar.getInstance();
            beginCal.setTime(mDebt.getDateDue());
            beginCal.setTimeZone(tz);
            beginCal.set(Calendar.ZONE_OFFSET, 0);
            beginCal.set(Calendar.HOUR_OF_DAY, 0);
            beginCal.set(Calendar.AM_PM, 0);
            beginCal.set(Calendar.HOUR, 0);
            beginCal.set(Calendar.MINUTE, 0);
            beginCal.set(Calendar.SECOND, 0);
            beginCal.set(Calendar.MILLISECOND, 0);
            long startMillis = beginCal.getTimeInMillis();
            long endMillis = startMillis + TimeUnit.DAYS.toMillis(1);

            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.DESCRIPTION, getEventDescription());
            values.put(CalendarContract.Events.ALL_DAY, "1");

            // The event is addressed by appending its ID to the events URI.
            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
            getActivity().getContentResolver().update(updateUri, values, null, null);
        }

    }

    private void deleteCalendarEvent() {
        // Deletes only when the debt has an event ID, a default calendar can be found and writing
        // is allowed; the caller clears the stored ID.
        if (mDebt.getCalendarEventID() != null &&
                getDefaultCalendarID() != null &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                        ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.WRITE_CALENDAR) ==
                        PackageManager.PERMISSION_GRANTED)) {
            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mDebt.getCalendarEventID());
            getActivity().getContentResolver().delete(deleteUri, null, null);
        }
    }

    /**
     * Builds the text shared by the message item: name, direction, description, amount, payments,
     * balance, incurred date and due date.
     */
    private String getDescription() {
        String debtChangeString;
        if( mDebt.isDebtor() ) {
            debtChangeString = getResources().getString(R.string.message_owed_by);
        } else {
            debtChangeString = getResources().getString(R.string.message_owed_to);
        }
        // Amounts use the default locale's currency layout but the debt's own currency code.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(Currency.getInstance(mDebt.getCurrency()));
        String longDescription = mDebt.getDescription();
        // A missing description or due date is shown as a dash string.
        Object descriptionVar = longDescription == null ? getResources().getString(R.string.dash) : longDescription;
        Date datePaid = mDebt.getDateDue();
        Object dateDue = datePaid == null ? getResources().getString(R.string.dash) : DateFormat.getLongDateFormat(getActivity()).format(datePaid);
        return getResources().getString(R.string.message_description, mDebt.getName(), debtChangeString, descriptionVar,
                nf.format(new BigDecimal(mDebt.getAmountOwed())), nf.format(new BigDecimal(mDebt.getTransactions())),
                nf.format(mDebt.getBalance()), DateFormat.getLongDateFormat(getActivity()).format(mDebt.getDateIncurred()),
                dateDue);
    }

    /**
     * Builds the calendar event text with the amount, who is owed, who owes and the due date; only
     * called when a due date exists.
     */
    private String getEventDescription() {
        String owes;
        String owed;
        // When the other party is the debtor they owe you; otherwise you owe them.
        if( mDebt.isDebtor() ) {
            owes = mDebt.getName();
            owed = getResources().getString(R.string.calendar_event_you);
        } else {
            owes = getResources().getString(R.string.calendar_event_you);
            owed = mDebt.getName();
        }
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setCurrency(Currency.getInstance(mDebt.getCurrency()));
        return getResources().getString(R.string.calendar_event_description, nf.format(new BigDecimal(mDebt.getAmountOwed())), owed, owes,
                DateFormat.getLongDateFormat(getActivity()).format(mDebt.getDateDue()));
    }

    //Recursive function to enable all members, sub-layouts, etc. of a view.
    private void enableDebtEdit(ViewGroup layout) {
        // Every child is enabled, and view groups are walked recursively so nested layouts are
        // reached too.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setEnabled(true);
                enableDebtEdit((ViewGroup) child);
            }
            else {
                child.setEnabled(true);
            }
        }
        // These final steps run again at each recursion level and end in the same state each time.
        if (mAddContactButtonEnabled) {
            mAddContactButton.setEnabled(true);
        }
        mCalendarEventCheckbox.setEnabled(false); //Cannot be changed
        // The quick-settle button is hidden, since settling while editing goes through the
        // checkbox and save.
        mSettleDebtFAB.hide();
    }

    /**
     * Marks the debt settled, books any remaining balance as a system transaction, removes its
     * calendar event, saves, and finishes with RESULT_OK.
     */
    private void closeDebt(){
        mDebt.setSettled(true);
        // An existing closing date is kept, so reclosing a debt does not move it.
        if (mDebt.getDateClosed() == null){
            mDebt.setDateClosed(new Date());
        }

        //If the balance is nonzero, enter it here as a payment or debit based on whether
        // the balance was left over or overpaid
        BigDecimal amount = new BigDecimal(mDebt.getAmountOwed());
        BigDecimal transactions = new BigDecimal(mDebt.getTransactions());
        BigDecimal balance = amount.add(transactions);
        // For example an amount of 100 with transactions of -60 leaves 40, so a -40 system
        // transaction is booked and the total becomes -100.
        if (balance.compareTo(BigDecimal.ZERO) != 0) {
            String balanceString = balance.toString();
            autoCloseDebt(balanceString);
            // With the balancing transaction, the transactions add up to minus the amount.
            mDebt.setTransactions(amount.negate().toString());
        }
        // A closed debt nets to zero, and the returned debt says so.
        mDebt.setBalance(0);

        // The event ID must still be on the debt for deleteCalendarEvent to find it, so it is
        // cleared only afterwards.
        deleteCalendarEvent();
        mDebt.setCalendarEventID(null);
        // The debt is written in the background while the result carries the same object back to
        // the caller.
        new SaveDebtTask().execute(mDebt);
        Intent returnIntentOK = new Intent();
        returnIntentOK.putExtra(EXTRA_DEBT_OBJ, mDebt);
        getActivity().setResult(Activity.RESULT_OK, returnIntentOK);
        getActivity().finish();
    }

    /**
     * Saves the debt as still open: clears any closing date, creates or updates its calendar
     * event, stores the balance, and finishes with RESULT_OK.
     */
    void saveDebt(){
        mDebt.setDateClosed(null);
        // A due date with no event yet creates one; an existing event is moved to the current due
        // date.
        if (mDebt.getDateDue() != null && mDebt.getCalendarEventID() == null) {
            mDebt.setCalendarEventID(addCalendarEvent());
        }
        else if ( mDebt.getCalendarEventID() != null) {
            updateCalendarEvent();
        }
        // For example an amount of 100 with transactions of -30 stores a balance of 70.0.
        BigDecimal balance = new BigDecimal(mDebt.getAmountOwed()).add((new BigDecimal(mDebt.getTransactions())));
        mDebt.setBalance(balance.doubleValue());
        new SaveDebtTask().execute(mDebt);
        Intent returnIntentOK = new Intent();
        returnIntentOK.putExtra(EXTRA_DEBT_OBJ, mDebt);
        getActivity().setResult(Activity.RESULT_OK, returnIntentOK);
        getActivity().finish();
    }

    /**
     * Holds the application context, taken when the task is made, not the fragment: the screen
     * finishes right after the save, and the contact the debt refers to must still be inserted.
     */
    private static class SaveContactTask extends AsyncTask<Contact, Void, Void> {

        private Context context;

        /**
         * The application context is taken here on the main thread, while the fragment still has
         * its activity.
         */
        SaveContactTask(DebtFragment fragment) {
            context = fragment.getActivity().getApplicationContext();
        }

        @Override
        protected Void doInBackground(Contact... newContacts) {

            // Only the first contact passed in is used.
            Contact newContact = newContacts[0];

            // Without permission to read contacts the device lookup is skipped, but the contact is
            // still inserted below without a photo.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                            PackageManager.PERMISSION_GRANTED) {
                ContentResolver cr = context.getContentResolver();
                // Finds device contacts whose display name exactly equals the new contact's name.
                Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                        ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                        new String[]{String.valueOf(newContact.getName())}, null);
                if (cur != null) {
                    try {
                        if (cur.moveToFirst()) {
                            // The first matching device contact gives its photo thumbnail URI,
                            // which may be null.
                            newContact.setImageURI(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)));
                        }
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                }
            }
            // Inserted whether or not a photo was found, so the contact ID already set on the debt
            // points at a stored row.
            DataBaseOperations.get(context).insertContact(newContact);
            return null;
        }
    }

    /**
     * Expects two UUIDs in order: the debt's ID, then its contact ID.
     */
    private class DeleteDebtTask extends AsyncTask<UUID, Void, Void> {
        @Override
        protected Void doInBackground(UUID... uuid) {
            DataBaseOperations.get(getActivity()).deleteDebt(uuid[0], uuid[1]);
            return null;
        }
    }

    /**
     * replaceDebt writes the whole Debt row, so the same task serves new and existing debts.
     */
    private class SaveDebtTask extends AsyncTask<Debt, Void, Void> {
        @Override
        protected Void doInBackground(Debt... debts) {
            DataBaseOperations.get(getActivity()).replaceDebt(debts[0]);
            return null;
        }
    }

    /**
     * Stores the balancing transaction that autoCloseDebt builds.
     */
    private class SaveTransactionTask extends AsyncTask<Transaction, Void, Void> {
        @Override
        protected Void doInBackground(Transaction... transactions) {
            DataBaseOperations.get(getActivity()).replaceTransaction(transactions[0]);
            return null;
        }
    }

    //This is for saving a new Transaction when the closed date is set.
    private void autoCloseDebt(String balance) {
        // The two type codes mark system-made transactions, one lowering and one raising the
        // debt's transaction total.
        String trans = "";
        final String TRANSACTION_SYSTEM_DECREASE = "1";
        final String TRANSACTION_SYSTEM_INCREASE = "2";
        boolean save = false;

        //Negative balance means debt was overpaid (ending in zero), so enter a credit.  Positive
        // balance means debt was not completely paid (ending in zero), so enter a debit.
        BigDecimal bal = new BigDecimal(balance);
        // BigDecimal.compareTo gives 1 or -1 for a nonzero balance, and 0 books nothing.
        switch (bal.compareTo(BigDecimal.ZERO)) {
            case 1:
                save = true;
                // A positive balance of "40" becomes the amount "-40" with the decrease type,
                // bringing the total down to minus the debt amount.
                trans = "-" + balance;
                balance = TRANSACTION_SYSTEM_DECREASE;
                break;
            case -1:
                save = true;
                // A negative balance of "-20", from overpaying, becomes the amount "20" with the
                // increase type, bringing the total up to minus the debt amount.
                trans = balance.replace("-", "");
                balance = TRANSACTION_SYSTEM_INCREASE;
                break;
        }

        if (save) {
            Transaction newTransaction = new Transaction();
            newTransaction.debtId = mDebt.getUuid();
            newTransaction.amount = trans;
            newTransaction.description = getResources().getString(R.string.transaction_list_system_auto_close);
            newTransaction.date = new Date();
            // The original balance string is no longer needed, so the variable now holds the
            // chosen type code.
            newTransaction.type = balance;
            new SaveTransactionTask().execute(newTransaction);
        }

    }

    /**
     * Loads the stored contact names in the background for the name field's autocomplete.
     */
    private class GetContactsTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            // Runs off the main thread; the result goes to onPostExecute on the main thread.
            return DataBaseOperations.get(getActivity()).getContacts();
        }
        @Override
        protected void onPostExecute(ArrayList<String> array) {
            // A new ArrayAdapter is set instead of changing the old one because the field's
            // adapter was built on the earlier list object.
            mContacts = array;

            //Put this in the if statement since the activity can finish (if we press
            // the back button for example), but still show this post execute.
            if (getActivity() != null && mNameField.getAdapter() != null) {
                //Reset the adapter with the loaded contacts.
                mNameField.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mContacts));
            }
        }
    }

}
