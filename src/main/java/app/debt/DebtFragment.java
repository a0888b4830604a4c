/*
 * Shows one debt in an editable form, builds or loads it in onCreate, and keeps the shared debt
 * object in step with the widgets through small listener classes that write each change straight
 * into it. Options-menu actions validate and save, cancel, delete, edit or share the debt.
 * Dialogs, child screens and permission prompts report back by request code through
 * onActivityResult and onRequestPermissionsResult. A save ends in one of two paths:
 * syncCalendarEvent stores an open debt and adds or updates a due-date calendar event, while
 * saveDebt marks it settled, books any leftover balance as a closing transaction and removes the
 * event. Both paths persist through DebtDao, hand the debt back to the host activity and finish
 * it.
 */
package app.debt;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

import app.data.DebtCursor;
import app.data.DebtDao;
import app.dialog.DatePickerDialogFragment;
import app.dialog.ListPickerDialogFragment;
import app.dialog.MessageDialogFragment;

import com.torrinor.pdm.TransactionListActivity;
import com.torrinor.pdm.paid.R;

import java.lang.ref.WeakReference;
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

public class DebtFragment extends Fragment {

    /**
     * Argument key for the debt to load, and also the extra key under which the debt's uuid is
     * returned on cancel and on delete.
     */
    public static final String DEBT_ID = "com.torrinor.PDM.debt_id";
    /** A typed amount that parses as a BigDecimal: "12", "12.50" or ".5", not "", "5." or "-3". */
    public static final String AMOUNT_PATTERN = "^\\d*\\.?\\d+$";
    /**
     * Argument keys read only for a new debt: a contact to prefill from, a currency that falls
     * back to the app setting when absent, and whether the debt is owed to the user.
     */
    public static final String DEBT_CONTACT_ID = "com.torrinor.PDM.contactID";
    public static final String DEBT_CURRENCY = "com.torrinor.PDM.currency";
    public static final String DEBT_DEBTOR = "com.torrinor.PDM.debtor";

    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back, so edits,
     * edit mode, the pending debtor dialog and the transaction flag survive recreation.
     */
    public static final String CURR_DEBT = "com.torrinor.android.PDM.curDebt";
    private static final String CURR_EDIT_DEBT = "com.torrinor.android.PDM.curEditDebt";
    private static final String CURR_DEBT_DIALOG = "com.torrinor.android.PDM.curDebtorDialog";
    private static final String CURR_TRANSACTION = "com.torrinor.android.PDM.curTransaction";

    /**
     * Request codes that route dialog, picker and permission results back to this fragment; each
     * must be distinct, since onActivityResult and onRequestPermissionsResult switch on the code
     * alone.
     */
    private static final int REQUEST_DATE_INCURRED = 0;
    private static final int REQUEST_DATE_DUE = 1;
    private static final int REQUEST_DEBT_DELETE = 2;
    private static final int REQUEST_CONTACT_SELECT = 3;
    private static final int REQUEST_DEBT_PAID = 4;
    private static final int REQUEST_DEBTOR_SELECTION = 5;
    private static final int REQUEST_CALENDAR_PERMISSION = 1006;
    private static final int REQUEST_CONTACTS_PERMISSION = 1007;
    private static final int REQUEST_TRANSACTION_EDIT = 1008;
    private static final int REQUEST_BALANCE_ZERO = 1009;

    /**
     * The one working copy of the debt: the listeners write the form into it, and both save paths
     * persist and return it. isNewDebt is set only when no debt id was passed.
     */
    public Debt debt;
    public boolean isNewDebt;

    /**
     * Loads contact names off the main thread for the name field's autocomplete. It holds the
     * fragment only weakly, so a pending load does not keep a closed screen in memory.
     */
    private static class ContactNamesTask extends AsyncTask<Void, Void, ArrayList<String>> {

        public WeakReference<DebtFragment> fragmentRef;

        public ContactNamesTask(DebtFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public ArrayList<String> doInBackground(Void... params) {
            if (!isCancelled()) {
                DebtFragment fragment = fragmentRef.get();
                try {
                    // An IllegalStateException from the lookup yields null, which onPostExecute
                    // treats as no result, leaving the field without suggestions.
                    return DebtDao.getInstance(fragment.getActivity()).getContactNames();
                } catch (IllegalStateException e) {
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(ArrayList<String> result) {
            if (result != null) {
                DebtFragment fragment = fragmentRef.get();
                // The result can arrive after the fragment has been detached or is leaving; its
                // views would then belong to a dead screen, so the names are dropped.
                if (fragment == null || fragment.isRemoving() || !fragment.isAdded()) {
                    return;
                }
                fragment.contactNames = result;
                fragment.nameInput.setAdapter(new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_list_item_1,
                        fragment.contactNames));
            }
        }
    }

    public RadioGroup ownershipGroup;
    public AutoCompleteTextView nameInput;
    public Button dateIncurredButton;
    public Button dateDueButton;
    public EditText amountInput;
    public CheckBox settledCheckBox;
    public FloatingActionButton settleFab;
    public ImageButton addContactButton;
    public Button transactionButton;
    public CheckBox addCalendarEventCheckBox;

    /**
     * contactNames feeds the autocomplete. editingEnabled switches the form between view and edit
     * mode; showDebtorDialog asks onViewCreated to show the debtor-or-creditor choice once;
     * transactionChanged records that the payments screen saved something, so even a cancel
     * reports the new balance.
     */
    public ArrayList<String> contactNames;
    public boolean editingEnabled;
    public boolean showDebtorDialog;
    public boolean transactionChanged;
    /**
     * Parallel arrays from CurrencyCatalog: the spinner shows currencyNames, and a spinner
     * position indexes the same slot in currencyCodes.
     */
    public String[] currencyCodes;
    public String[] currencyNames;
    public int reminderMinutes;
    /**
     * True only when some installed app answers the contact pick intent; it decides whether the
     * add-contact button can be enabled at all.
     */
    public boolean hasContactPicker;
    public NumberFormat numberFormat;

    /**
     * Packs the arguments onCreate reads. A null debtId means a new debt; contactId, currency and
     * debtor are applied only in that case.
     */
    public static DebtFragment newInstance(UUID debtId, UUID contactId, String currency, boolean debtor) {

        Bundle args = new Bundle();
        args.putSerializable(DEBT_ID, debtId);
        args.putSerializable(DEBT_CONTACT_ID, contactId);
        args.putString(DEBT_CURRENCY, currency);
        args.putBoolean(DEBT_DEBTOR, debtor);

        DebtFragment fragment = new DebtFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Defaults used when no arguments exist: the app currency and a debt owed to the user.
        AppSettings settings = AppSettings.getInstance(getActivity());
        String currency = settings.currency;
        UUID id = null;
        UUID contactID = null;
        boolean debtor  = true;

        Bundle args = getArguments();
        if (args != null) {

            id = (UUID) args.getSerializable(DEBT_ID);
            contactID = (UUID) args.getSerializable(DEBT_CONTACT_ID);

            currency = args.getString(DEBT_CURRENCY);
            if (currency == null) {
                currency = settings.currency;
            }
            debtor = args.getBoolean(DEBT_DEBTOR);
        }

        // A new debt starts in edit mode. When it comes from a contact, its name is prefilled and
        // the user is later asked which side of the debt they are on.
        if (id == null) {
            isNewDebt = true;
            editingEnabled = true;
            debt = new Debt();

            if (contactID != null) {
                debt.contactId = contactID;
                debt.name = DebtDao.getInstance(getActivity()).getContactName(contactID);
                showDebtorDialog = true;
            }

            debt.currency = currency;
            debt.owedToMe = debtor;
        } else {
            debt = DebtDao.getInstance(getActivity()).getDebt(id);
        }

        // Saved state is applied last on purpose: after recreation it replaces the freshly built
        // or reloaded debt, so unsaved edits are kept.
        if (savedInstanceState != null) {
            debt = savedInstanceState.getParcelable(CURR_DEBT);
            editingEnabled = savedInstanceState.getBoolean(CURR_EDIT_DEBT);
            showDebtorDialog = savedInstanceState.getBoolean(CURR_DEBT_DIALOG);
            transactionChanged = savedInstanceState.getBoolean(CURR_TRANSACTION);
        }

        // Keeps the soft keyboard hidden when the screen opens, even though onCreateView gives a
        // field focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        currencyCodes = CurrencyCatalog.getInstance().currencyCodes;
        currencyNames = CurrencyCatalog.getInstance().symbolNames;

        // reminderMinutes sets how long before the event the calendar reminder fires; numberFormat
        // formats the balance on the transaction button in the device locale.
        reminderMinutes = settings.reminderMinutes;
        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only these four values are kept; isNewDebt and the other fields are rebuilt by onCreate
        // and onCreateView.
        outState.putBoolean(CURR_EDIT_DEBT, editingEnabled);
        outState.putParcelable(CURR_DEBT, debt);
        outState.putBoolean(CURR_DEBT_DIALOG, showDebtorDialog);
        outState.putBoolean(CURR_TRANSACTION, transactionChanged);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_debt, container, false);

        LinearLayout rootView = (LinearLayout) view.findViewById(R.id.debt_fragment_layout);

        // Each widget is filled from debt before its listener is attached, so setting the initial
        // values does not write back into debt.
        ownershipGroup = (RadioGroup) view.findViewById(R.id.debt_StatusRadioGroup);
        ownershipGroup.check(debt.owedToMe ? R.id.debt_owedToMeRadioButton :
                R.id.debt_owedByMeRadioButton);
        ownershipGroup.setOnCheckedChangeListener(new DebtTypeListener(this));

        settledCheckBox = (CheckBox) view.findViewById(R.id.fragment_debt_checkBox_isSettled);
        settledCheckBox.setChecked(debt.settled);
        settledCheckBox.setOnCheckedChangeListener(new SettledCheckListener(this));

        transactionButton = (Button) view.findViewById(R.id.transaction_button);
        String balance = debt.balance;
        // A null balance or exactly "0" leaves the button's default label; otherwise it shows the
        // balance, e.g. "-40" rendered as -40 in the locale format.
        if (balance != null && !balance.equals("0")) {
            transactionButton.setText(numberFormat.format(new BigDecimal(balance)));
        }
        transactionButton.setOnClickListener(new TransactionsClickListener(this));

        nameInput = (AutoCompleteTextView) view.findViewById(R.id.name);
        // The autocomplete adapter is attached later, when ContactNamesTask finishes.
        new ContactNamesTask(this).execute();
        nameInput.setText(debt.name);
        nameInput.addTextChangedListener(new NameWatcher(this));

        EditText noteInput = (EditText) view.findViewById(R.id.description);
        noteInput.setText(debt.note);
        noteInput.addTextChangedListener(new app.debt.NoteWatcher(this));

        // The spinner starts on the position of the debt's currency code in currencyCodes; outside
        // edit mode it is disabled, and setChildrenEnabled turns it back on.
        Spinner currencySpinner = (Spinner) view.findViewById(R.id.currency_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                currencyNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);
        currencySpinner.setSelection(Arrays.asList(currencyCodes).indexOf(debt.currency));
        if (!editingEnabled) {
            currencySpinner.setEnabled(false);
        }
        currencySpinner.setOnItemSelectedListener(new CurrencySelectListener(this));

        amountInput = (EditText) view.findViewById(R.id.amount_owed_EditText);
        // Only an existing debt shows its stored amount; a new one starts with an empty field.
        if (!isNewDebt) {
            amountInput.setText(debt.amount);
        }
        amountInput.addTextChangedListener(new AmountWatcher(this));

        // The incurred date is always shown; the due date keeps the button's default text until
        // one is set.
        dateIncurredButton = (Button) view.findViewById(R.id.date_incurred);
        dateIncurredButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", debt.createdDate).toString());
        dateIncurredButton.setOnClickListener(new DatePickerClickListener(this));

        dateDueButton = (Button) view.findViewById(R.id.date_due);
        if (debt.dueDate != null) {
            dateDueButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", debt.dueDate).toString());
        }
        dateDueButton.setOnClickListener(new DueDateClickListener(this));

        addContactButton = (ImageButton) view.findViewById(R.id.debt_add_contact);
        // Probes for a contact picker app. The button starts disabled and only setChildrenEnabled
        // enables it, and only when a picker exists.
        Intent contactPicker = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        PackageManager pm = getActivity().getPackageManager();
        hasContactPicker = pm.resolveActivity(contactPicker,
                PackageManager.MATCH_DEFAULT_ONLY) != null;
        addContactButton.setEnabled(false);
        addContactButton.setOnClickListener(new ContactPickerClickListener(this, contactPicker));

        settleFab = view.findViewById(R.id.settle_debt_fab);
        // The settle button shows only in view mode and only for an open debt; setChildrenEnabled
        // hides it again on entering edit mode.
        settleFab.setVisibility(editingEnabled || debt.settled ? View.GONE : View.VISIBLE);
        settleFab.setOnClickListener(new DebtPaidClickListener(this));

        addCalendarEventCheckBox = (CheckBox) view.findViewById(R.id.fragment_debt_checkBox_addCalendarEvent);

        // setChildrenEnabled touches addContactButton, addCalendarEventCheckBox and settleFab, so
        // it must run after all three are found above.
        if (editingEnabled) {
            setChildrenEnabled(rootView);
        }

        // Focus goes to the first empty field of a new debt: the amount when the name came from a
        // contact, the name otherwise. An existing debt takes no focus.
        if (isNewDebt && debt.name != null) {
            amountInput.requestFocus();
        } else if (isNewDebt) {
            nameInput.requestFocus();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The flag is cleared before showing and is saved in onSaveInstanceState, so the dialog
        // appears once and not again after recreation. onActivityResult maps choice 0 to owed to
        // me.
        if (showDebtorDialog) {
            showDebtorDialog = false;
            ListPickerDialogFragment dialogFragment = ListPickerDialogFragment.newInstance(
                    R.array.debt_dialog_debtor_or_creditor_array, R.string.debt_dialog_debtor_or_creditor, 0, false);
            dialogFragment.setTargetFragment(this, REQUEST_DEBTOR_SELECTION);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // show the dialog through a new transaction
            dialogFragment.show(fm, "debtor_or_creditor");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_debt_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){

        // Save, cancel and delete belong to edit mode; edit and share belong to view mode. Delete
        // needs a stored debt, share needs an open one. invalidateOptionsMenu re-runs this when
        // edit mode turns on.
        menu.findItem(R.id.menu_item_save_debt).setVisible(editingEnabled);
        menu.findItem(R.id.menu_item_cancel_debt).setVisible(editingEnabled);
        menu.findItem(R.id.menu_item_delete_debt).setVisible(!isNewDebt && editingEnabled);

        menu.findItem(R.id.menu_item_edit_debt).setVisible(!editingEnabled);
        menu.findItem(R.id.menu_item_message).setVisible(!editingEnabled && !debt.settled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch (item.getItemId()) {
            case R.id.menu_item_save_debt:

                // Validation reads the values the watchers wrote into debt, not the widgets: the
                // name must be non-empty and the amount must match AMOUNT_PATTERN, so new
                // BigDecimal on it below cannot fail.
                boolean missingName = debt.name == null || debt.name.length() == 0;
                boolean missingAmount = debt.amount == null || !debt.amount.matches(AMOUNT_PATTERN);
                if (!missingName && !missingAmount) {

                    // A debt with no contact is linked by name: an existing contact with exactly
                    // that name is reused, otherwise a new contact is built and saved before the
                    // debt.
                    if (debt.contactId == null) {
                        if (DebtDao.getInstance(getActivity()).getContactUuid(debt.name) == null) {

                            Contact contact = new Contact();
                            debt.contactId = contact.getId();
                            contact.name = debt.name;

                            // Below Android M no runtime check is made; otherwise the address book
                            // is read only with READ_CONTACTS. The thumbnail of a device contact
                            // whose display name matches exactly is copied; with no match the
                            // contact has no photo.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                Cursor cursor = getActivity().getContentResolver().query(
                                        ContactsContract.Contacts.CONTENT_URI,
                                        new String[]{
                                                ContactsContract.Contacts._ID,
                                                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                                        ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                                        new String[]{String.valueOf(contact.getName())}, null);
                                // The finally block closes the cursor even if reading the column
                                // throws.
                                try {
                                    if (cursor != null && cursor.moveToFirst()) {
                                        contact.photoUri = cursor.getString(cursor.getColumnIndex(
                                                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                                    }
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }

                            DebtDao.getInstance(getActivity()).saveContact(contact);
                        } else {
                            debt.contactId = DebtDao.getInstance(getActivity()).getContactUuid(debt.name);
                        }
                    }

                    // The balance is a signed string kept beside the amount, and their sum is what
                    // remains open. E.g. amount 100 with balance -100 sums to 0, so the user is
                    // asked whether to close the debt. debt.balance must parse as a number here.
                    boolean balanceZero = new BigDecimal(debt.amount).add(new BigDecimal(debt.balance)).compareTo(BigDecimal.ZERO) == 0;
                    // A debt already marked settled goes straight to saveDebt; a zero remainder
                    // asks first; anything else is saved as open by syncCalendarEvent, which also
                    // finishes the activity.
                    if (debt.settled) {
                        saveDebt();
                    } else if (balanceZero) {
                        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.ok,
                                R.string.no, R.string.debt_dialog_balance_zero, null, null);
                        dialogFragment.setTargetFragment(this, REQUEST_BALANCE_ZERO);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // show the dialog through a new transaction
                        dialogFragment.show(fm, "balanceZeroDialog");
                    } else {
                        syncCalendarEvent();
                    }
                } else {
                    // Each error is set or cleared on its own, so a field fixed since the last
                    // attempt loses its old error. When both fail, the name gets focus.
                    nameInput.setError(missingName ? getResources().getString(R.string.debt_name_required_error) : null);
                    amountInput.setError(missingAmount ? getResources().getString(R.string.debt_amount_required_error) : null);
                    if (missingName) {
                        nameInput.requestFocus();
                    } else {
                        amountInput.requestFocus();
                    }
                }
                return true;
            case R.id.menu_item_cancel_debt:
            case android.R.id.home:

                // Cancel discards the debt edits but still reports the uuid and current balance
                // when the payments screen saved changes, so the caller learns the new balance.
                if (transactionChanged) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(DEBT_ID, debt.uuid);
                    returnIntent.putExtra("com.torrinor.PDM.transactions", debt.balance);
                    getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                } else {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                getActivity().finish();
                return true;
            case R.id.menu_item_delete_debt:
                MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.ok,
                        R.string.cancel, R.string.debt_dialog_delete_debt, R.string.warning,
                        android.R.drawable.ic_dialog_alert);
                dialogFragment.setTargetFragment(this, REQUEST_DEBT_DELETE);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                // show the dialog through a new transaction
                dialogFragment.show(fm, "deleteDebtDialog");
                return true;
            case R.id.menu_item_edit_debt:
                // Switches to edit mode in place: the menu is rebuilt through onPrepareOptionsMenu
                // and every widget is enabled.
                editingEnabled = true;
                getActivity().invalidateOptionsMenu();

                LinearLayout rootView = (LinearLayout) getView().findViewById(R.id.debt_fragment_layout);
                setChildrenEnabled(rootView);
                return true;
            case R.id.menu_item_message:

                // Shares a plain-text summary through a chooser: name, direction, note or a dash,
                // amount, balance and their sum in the debt's own currency, then the incurred date
                // and the due date or a dash.
                Intent messageIntent = new Intent(Intent.ACTION_SEND);
                messageIntent.setType("text/plain");

                String relation = getResources().getString(debt.owedToMe ? R.string.message_owed_by : R.string.message_owed_to);

                NumberFormat formatter = NumberFormat.getCurrencyInstance();
                formatter.setCurrency(Currency.getInstance(debt.currency));
                String description = debt.note;
                Date dueDate = debt.dueDate;
                BigDecimal amount = new BigDecimal(debt.amount);
                BigDecimal balance = new BigDecimal(debt.balance);

                messageIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.message_description,
                        debt.name, relation, description != null ? description : getResources().getString(R.string.dash),
                        formatter.format(amount), formatter.format(balance), formatter.format(amount.add(balance)),
                        DateFormat.getLongDateFormat(getActivity()).format(debt.createdDate),
                        dueDate != null ? DateFormat.getLongDateFormat(getActivity()).format(dueDate)
                                : getString(R.string.dash)));

                messageIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.message_title));

                messageIntent = Intent.createChooser(messageIntent, getResources().getString(R.string.main_intent_chooser_title));
                startActivity(messageIntent);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CALENDAR_PERMISSION:

                showDatePicker();

                // The date picker opens whether or not access was granted; without it, the
                // calendar steps in syncCalendarEvent and deleteCalendarEvent are skipped.
                // grantResults follows the order checkCalendarPermission requests, write first, so
                // only the write result decides the warning.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    MessageDialogFragment errorDialog = MessageDialogFragment.newInstance(R.string.ok, null,
                            R.string.calendar_permission, R.string.warning, android.R.drawable.ic_dialog_alert);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // show the dialog through a new transaction
                    errorDialog.show(fm, "calendarAccessDeniedDialog");
                }
                break;
            case REQUEST_CONTACTS_PERMISSION:

                // Finishes the pick that ContactPickerClickListener could not start while the
                // permission was missing.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPicker = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPicker, REQUEST_CONTACT_SELECT);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_TRANSACTION_EDIT:

                // Only a saved payments edit counts; transactionChanged then makes a later cancel
                // report the new balance too.
                if (resultCode == Activity.RESULT_OK) {
                    transactionChanged = true;

                    String newBalance = data.getStringExtra("com.torrinor.android.PDM.new_total");
                    // A payments screen saved before its list loaded returns no total; the last
                    // known balance then stays.
                    if (newBalance != null) {
                        debt.balance = newBalance;
                    }
                    // The button shows the returned total as given, or the default label when the
                    // total is absent or exactly "0".
                    if (newBalance != null && !newBalance.equals("0")) {
                        transactionButton.setText(newBalance);
                    } else {
                        transactionButton.setText(R.string.debt_transaction_button);
                    }

                    String amount = debt.amount;
                    // The settled box is only ever cleared here, never checked. It is cleared when
                    // the amount is missing or not a number yet, or the balance no longer cancels it.
                    if (amount == null || !amount.matches(AMOUNT_PATTERN) || new BigDecimal(amount).add(new BigDecimal(debt.balance)).compareTo(BigDecimal.ZERO) != 0) {
                        // E.g. amount 100 with a new balance of -60 sums to 40, so the box is
                        // cleared; with -100 it sums to 0 and the box is left as it was.
                        settledCheckBox.setChecked(false);
                    }

                    Toast toast = Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case REQUEST_BALANCE_ZERO:

                // OK on the zero-balance question closes the debt; No saves it as still open. Any
                // other result code leaves the form open and nothing is saved.
                if (resultCode == Activity.RESULT_OK) {
                    saveDebt();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    syncCalendarEvent();
                }
                break;
            case REQUEST_DEBTOR_SELECTION:

                if (resultCode == Activity.RESULT_OK) {
                    // Index 0 of the debtor-or-creditor list means owed to me. Checking the radio
                    // button keeps the form in step, and its listener writes the same value into
                    // debt again.
                    int selection = data.getIntExtra("com.torrinor.android.pdm.list_choice", 0);
                    debt.owedToMe = selection == 0;
                    ownershipGroup.check(debt.owedToMe ? R.id.debt_owedToMeRadioButton :
                            R.id.debt_owedByMeRadioButton);
                }
                break;
            case REQUEST_DATE_INCURRED:

                if (resultCode == Activity.RESULT_OK) {
                    Date pickerDate = (Date) data.getSerializableExtra("com.torrinor.android.pdm.date");
                    // The incurred date may not fall after the due date: e.g. incurred on the 10th
                    // with due on the 5th is refused and debt keeps its old date. With no due date
                    // set, any date is accepted.
                    if (debt.dueDate != null && pickerDate.after(debt.dueDate)) {
                        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.ok,
                                null, R.string.debt_dialog_date_incurred_error, R.string.error, android.R.drawable.ic_dialog_alert);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // show the dialog through a new transaction
                        dialogFragment.show(fm, "dateErrorDialog");

                    } else {
                        debt.createdDate = pickerDate;
                        dateIncurredButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", pickerDate).toString());
                    }
                }
                break;
            case REQUEST_DATE_DUE:

                if (resultCode == Activity.RESULT_OK) {
                    Date pickerDate = (Date) data.getSerializableExtra("com.torrinor.android.pdm.date");
                    // The due date may not fall before the incurred date; the same instant is
                    // allowed, since before() is strict.
                    if (pickerDate.before(debt.createdDate)) {
                        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.ok,
                                null, R.string.debt_dialog_date_due_error, R.string.error, android.R.drawable.ic_dialog_alert);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // show the dialog through a new transaction
                        dialogFragment.show(fm, "dateErrorDialog");
                    } else {
                        debt.dueDate = pickerDate;
                        dateDueButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", pickerDate).toString());
                    }
                }
                break;
            case REQUEST_DEBT_DELETE:

                if (resultCode == Activity.RESULT_OK) {
                    // The calendar event is removed first, while debt still holds its event id.
                    deleteCalendarEvent();
                    DebtDao dao = DebtDao.getInstance(getActivity());
                    UUID debtId = debt.uuid;
                    UUID contactId = debt.contactId;
                    // Removal order: the debt row, then its contact if no other debt uses it, then
                    // its payments; finally the name pivot is rebuilt.
                    dao.db.delete("debts", "uuid = ?", new String[]{debtId.toString()});
                    // drop the contact once no other debt refers to it
                    if (contactId != null) {
                        String contactUuid = contactId.toString();
                        // The count runs after this debt's row is gone, so zero rows means no
                        // remaining debt refers to the contact.
                        CursorWrapper debtCursor = new DebtCursor(dao.db.query("debts",
                                new String[]{"contact_uuid"}, "contact_uuid = ?", new String[]{contactUuid},
                                null, null, null));
                        try {
                            if (debtCursor.getCount() == 0) {
                                dao.db.delete("contacts", "contact_uuid = ?", new String[]{contactUuid});
                            }
                        } finally {
                            debtCursor.close();
                        }
                    }
                    dao.db.delete("payments", "debt_id_fk = ?", new String[]{debtId.toString()});
                    dao.updateNamePivot();
                    Intent intent = new Intent();
                    intent.putExtra(DEBT_ID, debt.uuid);
                    // Returns result code 1011 with the deleted uuid, not the RESULT_OK that both
                    // save paths use.
                    getActivity().setResult(1011, intent);
                    getActivity().finish();
                }
                break;
            case REQUEST_CONTACT_SELECT:

                // Only the display name of the picked contact is used: the field shows it and
                // debt.name takes it, while debt.contactId is left alone; a save then links a
                // contact by that name if the debt has none.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(
                            contactData,
                            new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI}, null, null, null
                    );

                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToFirst();

                        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String name = cursor.getString(nameIndex);

                        debt.name = name;
                        nameInput.setText(name);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            case REQUEST_DEBT_PAID:

                // Confirmation from the settle button: the debt is closed through saveDebt.
                if (resultCode == Activity.RESULT_OK) {
                    saveDebt();
                }
                break;
            default:
                return;
        }
    }

    /**
     * Enables every view under v, depth first, then applies the edit-mode exceptions, which must
     * come after the loop or it would re-enable them: the contact button follows hasContactPicker,
     * the calendar check box stays disabled and the settle button is hidden.
     */
    public final void setChildrenEnabled(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                child.setEnabled(true);
                setChildrenEnabled((ViewGroup) child);
            } else {
                child.setEnabled(true);
            }
        }

        addContactButton.setEnabled(hasContactPicker);

        addCalendarEventCheckBox.setEnabled(false);
        settleFab.hide();
    }

    public final void showDatePicker() {
        // Opens the due-date picker on the current due date, or today when none is set; the choice
        // returns under REQUEST_DATE_DUE.
        Date date = debt.dueDate == null ? new Date() : debt.dueDate;
        DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(date);
        dialog.setTargetFragment(this, REQUEST_DATE_DUE);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        // show the dialog through a new transaction
        dialog.show(fm, "datePickerDialog");
    }

    /**
     * Saves the debt as open, first clearing paidDate. With a due date and no linked event, a new
     * all-day event and a reminder are inserted; with an event already linked, its dates and
     * description are updated. From Android M on both need WRITE_CALENDAR; without it the debt is
     * still saved.
     */
    public void syncCalendarEvent() {

        debt.paidDate = null;
        if (debt.dueDate != null && debt.calendarEventId == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

                // No calendar found, or READ_CALENDAR missing, means no event is made; the debt is
                // still saved below.
                Long calendarId = findCalendarId();
                if (calendarId != null) {
                    TimeZone timeZone = java.util.TimeZone.getTimeZone("UTC");

                    // all-day event starting at midnight UTC of the due date
                    Calendar beginTime = Calendar.getInstance();
                    beginTime.setTime(debt.dueDate);
                    beginTime.setTimeZone(timeZone);
                    beginTime.set(Calendar.ZONE_OFFSET, 0);
                    beginTime.set(Calendar.HOUR_OF_DAY, 0);
                    beginTime.set(Calendar.AM_PM, 0);
                    beginTime.set(Calendar.HOUR, 0);
                    beginTime.set(Calendar.MINUTE, 0);
                    beginTime.set(Calendar.SECOND, 0);
                    beginTime.set(Calendar.MILLISECOND, 0);
                    // After setTimeZone the date fields are read in UTC, so the start is 00:00 UTC
                    // of the stored instant's UTC day. E.g. a UTC day of the 5th gives a start at
                    // 00:00 on the 5th and an end 86,400,000 ms later, 00:00 on the 6th.
                    long startMillis = beginTime.getTimeInMillis();
                    long endMillis = startMillis + TimeUnit.DAYS.toMillis(1);

                    ContentResolver cr = getActivity().getContentResolver();
                    ContentValues values = new ContentValues();
                    // The event goes into the calendar findCalendarId chose, as an all-day event
                    // with an alarm and a UTC time zone.
                    values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                    values.put(CalendarContract.Events.DTSTART, startMillis);
                    values.put(CalendarContract.Events.DTEND, endMillis);
                    values.put(CalendarContract.Events.ALL_DAY, "1");
                    values.put(CalendarContract.Events.HAS_ALARM, "1");
                    values.put(CalendarContract.Events.TITLE, getResources().getString(R.string.calendar_event_title));
                    values.put(CalendarContract.Events.DESCRIPTION, buildCalendarEventDescription());
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                    // DURATION is left empty because DTEND already bounds the event.
                    values.put(CalendarContract.Events.DURATION, (String) null);

                    Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

                    // The new event's id is the last segment of the returned URI. It is stored in
                    // debt.calendarEventId, and later update and delete calls use it.
                    int id = Integer.parseInt(uri.getLastPathSegment());
                    values = new ContentValues();
                    // The reminder alerts reminderMinutes before the event, as read from the app
                    // settings in onCreate.
                    values.put(CalendarContract.Reminders.EVENT_ID, id);
                    values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);

                    cr.insert(CalendarContract.Reminders.CONTENT_URI, values);

                    // From here on, a non-null calendarEventId means this debt owns a calendar event.
                    // The next sync updates that event rather than inserting another.
                    debt.calendarEventId = id;
                }
            }
        } else if (debt.calendarEventId != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)) {

            ContentValues values = new ContentValues();
            int id = debt.calendarEventId;
            TimeZone timeZone = java.util.TimeZone.getTimeZone("UTC");

            // all-day event starting at midnight UTC of the due date
            Calendar beginTime = Calendar.getInstance();
            beginTime.setTime(debt.dueDate);
            beginTime.setTimeZone(timeZone);
            beginTime.set(Calendar.ZONE_OFFSET, 0);
            beginTime.set(Calendar.HOUR_OF_DAY, 0);
            beginTime.set(Calendar.AM_PM, 0);
            beginTime.set(Calendar.HOUR, 0);
            beginTime.set(Calendar.MINUTE, 0);
            beginTime.set(Calendar.SECOND, 0);
            beginTime.set(Calendar.MILLISECOND, 0);
            long startMillis = beginTime.getTimeInMillis();
            long endMillis = startMillis + TimeUnit.DAYS.toMillis(1);

            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.DESCRIPTION, buildCalendarEventDescription());
            values.put(CalendarContract.Events.ALL_DAY, "1");
            values.put(CalendarContract.Events.DURATION, (String) null);

            // Updates only the dates and description of the linked event; its calendar and title
            // stay as first inserted.
            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            getActivity().getContentResolver().update(updateUri, values, null, null);
        }

        // Persists the debt, hands it back as a parcel with RESULT_OK and closes, whether or not a
        // calendar step ran.
        DebtDao.getInstance(getActivity()).saveDebt(debt);

        Intent intent = new Intent();
        intent.putExtra("com.torrinor.PDM.debt_object", debt);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Closes the debt: marks it settled, keeps an existing paid date or stamps now, books any
     * leftover so that the payments cancel the amount, drops the calendar event, then saves and
     * returns the debt the same way syncCalendarEvent does.
     */
    public final void saveDebt() {

        debt.settled = true;
        if (debt.paidDate == null) {
            debt.paidDate = new Date();
        }

        BigDecimal amount = new BigDecimal(debt.amount);
        BigDecimal balance = new BigDecimal(debt.balance);
        // book the remaining balance as a closing transaction
        if (amount.add(balance).compareTo(BigDecimal.ZERO) != 0) {
            String result = amount.add(balance).toString();
            String type;
            String title;
            // A negative sum is booked as a positive amount of type "2", a positive sum as a
            // negative amount of type "1". E.g. amount 100 and balance -40 sum to 60, booked as
            // "-60" of type "1"; amount 100 and balance -130 sum to -30, booked as "30" of type
            // "2".
            switch (new BigDecimal(result).compareTo(BigDecimal.ZERO)) {
                case -1:
                    result = result.replace("-", "");
                    type = "2";
                    title = result;
                    break;
                case 1:
                    result = "-" + result;
                    title = result;
                    type = "1";
                    break;
                default:
                    title = result;
                    type = null;
                    break;
            }

            if (type != null) {
                Transaction transaction = new Transaction();
                transaction.debtId = debt.uuid;

                transaction.amount = title;
                transaction.description = getResources().getString(R.string.transaction_list_system_auto_close);
                transaction.date = new Date();
                transaction.type = type;
                DebtDao.getInstance(getActivity()).savePayment(transaction);
            }
            // With the closing transaction, the payments add up to minus the amount.
            debt.balance = amount.negate().toString();
        }

        // The event is deleted while calendarEventId still holds its id; the id is cleared only
        // afterwards. Swapping these two lines would lose the id before the delete.
        deleteCalendarEvent();
        debt.calendarEventId = null;
        DebtDao.getInstance(getActivity()).saveDebt(debt);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("com.torrinor.PDM.debt_object", debt);
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    /**
     * Builds the event text from the amount in the debt's currency, both parties and the
     * long-format due date. The user stands in as "you" on the side owedToMe selects: owed to me
     * makes the contact the debtor and the user the creditor.
     */
    public final String buildCalendarEventDescription() {
        String debtor, creditor;
        if (debt.owedToMe) {
            debtor = debt.name;
            creditor = getResources().getString(R.string.calendar_event_you);
        } else {
            debtor = getResources().getString(R.string.calendar_event_you);
            creditor = debt.name;
        }

        NumberFormat formatter = NumberFormat.getCurrencyInstance();
        formatter.setCurrency(Currency.getInstance(debt.currency));

        return getResources().getString(R.string.calendar_event_description, formatter.format(new BigDecimal(debt.amount)),
                creditor, debtor, DateFormat.getLongDateFormat(getActivity()).format(debt.dueDate));
    }

    /**
     * Deletes the linked event only when a calendar is found and, from Android M on,
     * WRITE_CALENDAR is held; otherwise nothing is deleted.
     */
    public final void deleteCalendarEvent() {

        if (debt.calendarEventId != null) {
            Long calendarId = findCalendarId();
            if (calendarId != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)) {
                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, debt.calendarEventId);
                getActivity().getContentResolver().delete(deleteUri, null, null);
            }
        }
    }

    /**
     * Returns the id of a calendar whose two account columns hold the same value, or null when
     * READ_CALENDAR is missing, the query gives no cursor, or no row matches.
     */
    public final Long findCalendarId() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        // The projection order fixes what the three indexes below point at: id, ACCOUNT_NAME, then
        // OWNER_ACCOUNT.
        String[] projection = new String[]{CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT};

        Cursor calendarCursor = getActivity().getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);

        if (calendarCursor == null) {
            return null;
        }

        int idIndex = -1;
        int nameIndex = -1;
        int accountNameIndex = -1;
        Long calendarId = null;

        try {

            try {
                idIndex = calendarCursor.getColumnIndex(projection[0]);
                nameIndex = calendarCursor.getColumnIndex(projection[1]);
                accountNameIndex = calendarCursor.getColumnIndex(projection[2]);
            } catch (NullPointerException e) {
                // no-op
            }

            // the calendar whose account name equals its owner account
            calendarCursor.moveToFirst();
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and null is returned; when several rows match, the last one wins.
            while (!calendarCursor.isAfterLast()) {
                if (calendarCursor.getString(nameIndex).equals(calendarCursor.getString(accountNameIndex))) {
                    calendarId = Long.valueOf(calendarCursor.getString(idIndex));
                }
                calendarCursor.moveToNext();
            }
        } finally {
            calendarCursor.close();
        }

        return calendarId;
    }

    /**
     * Requests both calendar permissions when writing is not yet allowed; the date picker then
     * opens from onRequestPermissionsResult instead of here.
     */
    public final void checkCalendarPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_CALENDAR,
                    android.Manifest.permission.READ_CALENDAR}, REQUEST_CALENDAR_PERMISSION);
        } else {
            showDatePicker();
        }
    }

    /**
     * True means the picker may start now; false means a request was sent, and
     * onRequestPermissionsResult starts the picker if access is granted.
     */
    public final boolean checkContactsPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS_PERMISSION);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Static accessors that reach the debt, the currency codes and the permission checks through a
     * fragment reference.
     */
    public static Debt getDebt(DebtFragment fragment) {
        return fragment.debt;
    }

    public static String[] getCurrencyCodes(DebtFragment fragment) {
        return fragment.currencyCodes;
    }

    public static boolean checkContactsPermission(DebtFragment fragment) {
        return fragment.checkContactsPermission();
    }

    public static void ensureCalendarPermission(DebtFragment fragment) {
        fragment.checkCalendarPermission();
    }

    /**
     * Keeps debt.owedToMe equal to the checked radio button, including when onActivityResult
     * checks one for the debtor choice.
     */
    private class DebtTypeListener implements RadioGroup.OnCheckedChangeListener {

        private DebtFragment hostFragment;

        DebtTypeListener(DebtFragment fragment) {
            hostFragment = fragment;
        }

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

            hostFragment.debt.owedToMe = checkedId == R.id.debt_owedToMeRadioButton;
        }
    }

    /**
     * Mirrors the settled box into debt.settled; the save action reads it to choose saveDebt, and
     * a payments result may clear it.
     */
    private class SettledCheckListener implements CompoundButton.OnCheckedChangeListener {

        private DebtFragment hostFragment;

        SettledCheckListener(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            hostFragment.debt.settled = isChecked;
        }
    }

    /**
     * Stores the raw amount text on every change, even partial input such as "5."; validity is
     * checked only on save, against AMOUNT_PATTERN.
     */
    private class AmountWatcher implements TextWatcher {

        private DebtFragment hostFragment;

        AmountWatcher(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            hostFragment.debt.amount = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no-op
        }
    }

    /**
     * Maps the spinner position to the code at the same index in currencyCodes, which relies on
     * currencyNames having the same order.
     */
    private class CurrencySelectListener implements AdapterView.OnItemSelectedListener {

        private DebtFragment hostFragment;

        CurrencySelectListener(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            debt.currency = hostFragment.currencyCodes[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // no-op
        }
    }

    /**
     * Copies each edit of its field into debt.note.
     */
    private class NoteWatcher implements TextWatcher {

        private DebtFragment hostFragment;

        NoteWatcher(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            hostFragment.debt.note = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no-op
        }
    }

    /**
     * Copies each edit of its field into debt.name.
     */
    private class DescriptionWatcher implements TextWatcher {

        private DebtFragment hostFragment;

        DescriptionWatcher(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            hostFragment.debt.name = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // no-op
        }
    }

    /**
     * Opens the due-date picker only in edit mode, through the calendar permission request first
     * when access is missing.
     */
    private class DueDateClickListener implements View.OnClickListener {

        private DebtFragment hostFragment;

        DueDateClickListener(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void onClick(View v) {

            if (editingEnabled) {
                hostFragment.checkCalendarPermission();
            }
        }
    }

    /**
     * Starts the contact picker directly when contact access is already allowed; otherwise the
     * permission result starts it.
     */
    private class ContactPickerClickListener implements View.OnClickListener {

        private DebtFragment hostFragment;
        private Intent intent;

        ContactPickerClickListener(DebtFragment hostFragment, Intent intent) {
            this.hostFragment = hostFragment;
            this.intent = intent;
        }

        @Override
        public void onClick(View v) {

            if (checkContactsPermission()) {
                hostFragment.startActivityForResult(intent, REQUEST_CONTACT_SELECT);
            }
        }
    }

    /**
     * Asks to confirm settling; OK returns under REQUEST_DEBT_PAID and runs saveDebt.
     */
    private class DebtPaidClickListener implements View.OnClickListener {

        private DebtFragment hostFragment;

        DebtPaidClickListener(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void onClick(View v) {

            MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance(R.string.ok, R.string.cancel,
                    R.string.debt_dialog_settle_debt, null, null);
            dialogFragment.setTargetFragment(hostFragment, REQUEST_DEBT_PAID);

            FragmentManager fm = getActivity().getSupportFragmentManager();
            // show the dialog through a new transaction
            dialogFragment.show(fm, "deleteOrPaidFragment");
        }
    }

    /**
     * Opens the payments list for this debt in view and edit mode alike; a saved result returns
     * under REQUEST_TRANSACTION_EDIT with the new total.
     */
    private class TransactionsClickListener implements View.OnClickListener {

        private DebtFragment hostFragment;

        TransactionsClickListener(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void onClick(View v) {
            Intent intent = TransactionListActivity.newEditingIntent(getActivity(), hostFragment.debt);
            hostFragment.startActivityForResult(intent, REQUEST_TRANSACTION_EDIT);
        }
    }

    /**
     * Opens the incurred-date picker on the current incurred date, only in edit mode;
     * onActivityResult checks the choice against the due date.
     */
    private class DatePickerClickListener implements View.OnClickListener {

        private DebtFragment hostFragment;

        DatePickerClickListener(DebtFragment hostFragment) {
            this.hostFragment = hostFragment;
        }

        @Override
        public void onClick(View v) {

            if (editingEnabled) {
                DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(debt.createdDate);
                dialog.setTargetFragment(hostFragment, REQUEST_DATE_INCURRED);

                FragmentManager fm = getActivity().getSupportFragmentManager();
                // show the dialog through a new transaction
                dialog.show(fm, "datePickerDialog");
            }
        }
    }
}
