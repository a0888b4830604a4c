package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.debt.DebtFragment;
import app.debt.Transaction;

import com.torrinor.pdm.paid.R;

import app.aidl.util.StringHelpers;

import java.util.Calendar;
import java.util.UUID;

/** Fragment class used to add/edit debt transaction.
 * 
 * 
 */
public class TransactionDialogFragment extends android.support.v4.app.DialogFragment
    implements View.OnClickListener {
    // <editor-fold defaultstate="collapsed" desc="Constants">
    // Key of the transaction object within the result Bundle.
    public final static String BundleKeyTransactionId =
                                "com.torrinor.android.pdm.transaction_transactionObject";
    public final static String BundleKeyDebtId =
                                "com.torrinor.android.pdm.transaction_debtId";
    public final static String BundleKeyTransaction =
                                "com.torrinor.android.pdm.transaction_transaction";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Variables">
    public UUID debtId; // Debt id transaction belongs to.
    public Transaction transaction;
    public Calendar date; // Selected date.
    /**
     * Any value of 1 or less counts as a decrease, both for the radio selection and for the minus
     * sign added on OK.
     */
    public int transactionType; // What kind of transaction is this (0 - decrease,
    // 3 - increase).
    public String amount; // Given amount.
    public String description; // Given description.

    // EditText box that holds amount. Used to show the amount error.
    public EditText amountEditText;

    // Constants used within radio group.
    public static int decreaseType = 0;
    public static int increaseType = 3;
    // </editor-fold>

    /**
     * Creates a new instance of TransactionDialogFragment class.
     */
    public static TransactionDialogFragment newInstance(UUID debtId,
                                                          Transaction t) {
        Bundle args = new Bundle();
        // t may be null, in which case the view creates a new Transaction.
        args.putSerializable(BundleKeyTransaction, t);

        args.putSerializable(BundleKeyDebtId, debtId);

        TransactionDialogFragment f = new TransactionDialogFragment();
        // No-title dialog style; frameless styles use the panel theme.
        f.setStyle(STYLE_NO_TITLE, 0);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debtId = (UUID) getArguments().getSerializable(BundleKeyDebtId);
        transaction = (Transaction) getArguments().getSerializable(BundleKeyTransaction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {
        View viewFragment =
            inflater.inflate(R.layout.dialogfragment_transaction, null);

        // Load member variables.
        amountEditText =
            (EditText)viewFragment.findViewById(R.id.amount_EditText);
        EditText description_editText =
            (EditText)viewFragment.findViewById(R.id.description_editText);

        DatePicker date_DatePicker =
            (DatePicker)viewFragment.findViewById(R.id.date_DatePicker);
        RadioGroup transactionType_RadioGroup =
            (RadioGroup)viewFragment.findViewById(R.id.transactionType_RadioGroup);
        Button ok_button =
            (Button)viewFragment.findViewById(R.id.ok_button);
        Button cancel_button =
            (Button)viewFragment.findViewById(R.id.cancel_button);

        ok_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);

        // New transactions start on the current date, and transactionType stays 0, so they begin
        // as a decrease.
        date = Calendar.getInstance();

        if (transaction != null) {
            // Add transaction info to controls.
            date.setTime(transaction.date);

            // The amount is signed, so dropping "-" shows only its size, e.g. "-12.50"
            // becomes "12.50".
            amount = transaction.amount.replace(
                                                            "-", "");
            // The watchers and listeners are attached further down, so filling the controls here
            // does not reach them. That is why amount, description and transactionType are
            // assigned directly.
            amountEditText.setText(amount);

            description = transaction.description;
            description_editText.setText(description);

            // The type is held as text ("0" or "3"). Text that is not a number makes parseInt
            // throw NumberFormatException.
            transactionType = Integer.parseInt(transaction.type);
        }
        else {
            // Create new transaction object.
            transaction = new Transaction();
        }
        
        // Set default transactionType_RadioGroup selection.
        transactionType_RadioGroup.check(
                            transactionType <= 1 ?
                                    R.id.decrease_RadioButton :
                                    R.id.increase_RadioButton);
        
        // Set default date_DatePicker date.
        int year = date.get(Calendar.YEAR);
	int month = date.get(Calendar.MONTH);
	int day = date.get(Calendar.DAY_OF_MONTH);

        // Set listener for the radio button switch.
        transactionType_RadioGroup.setOnCheckedChangeListener(
                new TransactionTypeListener(this));

        // Add event handlers.
        amountEditText.addTextChangedListener(
                new AmountTextWatcher(this));

        description_editText.addTextChangedListener(
                new DescriptionTextWatcher(this));

        date_DatePicker.init(year, month, day,
                             new TransactionDateListener(this));

        return viewFragment;
    }

    // <editor-fold defaultstate="collapsed" desc="Helpers">
    public static Calendar getDate(TransactionDialogFragment f) {
        return f.date;
    }

    public static int setTransactionType(TransactionDialogFragment f,
                                         int type) {
        f.transactionType = type;
        return f.transactionType;
    }

    public static String setAmount(TransactionDialogFragment f, String a) {
        f.amount = a;
        return f.amount;
    }

    public static String setDescription(TransactionDialogFragment f, String s) {
        f.description = s;
        return f.description;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Callback methods">
    @Override
    // Button click handler.
    public void onClick(View view) {
        // The amount must be digits with at most one dot and at least one digit at the end. "5",
        // ".5" and "12.50" pass, while "", "5.", "-5" and "1,5" fail. On failure the transaction
        // is left untouched and dismiss() is not reached.
        if (view.getId() == R.id.ok_button) {
            // Check for errors.
            if (amount == null || !amount.matches(DebtFragment.AMOUNT_PATTERN)) {
                amountEditText.setError(
                    getString(
                            R.string.transaction_list_dialog_amount_required_error));
                return;
            }

            // Add a minus sign if type is decrease
            if (transactionType <= 1) {
                // Decrease amounts are stored as negative, e.g. "12.50" becomes "-12.50". This
                // prefix is also written into amount itself.
                amount = StringHelpers.newBuilderFrom("-").append(amount).toString();
            }

            // Update transaction object.
            transaction.debtId = debtId;
            // The transaction object is updated in place. amount and type use the same
            // signed-amount and type-as-text forms that the view reads when editing.
            transaction.amount = amount;
            transaction.description = description;
            transaction.date = date.getTime();
            transaction.type = String.valueOf(transactionType);

            // Pass result back to target fragment.
            if (getTargetFragment() != null) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // The result goes under BundleKeyTransactionId. BundleKeyTransaction is used only
                // for the arguments.
                bundle.putSerializable(BundleKeyTransactionId, transaction);
                intent.putExtras(bundle);

                getTargetFragment().onActivityResult(
                    getTargetRequestCode(), android.app.Activity.RESULT_OK, intent);
            }

            dismiss();
        } else if (view.getId() == R.id.cancel_button) {
            dismiss();
        }
    }
    // </editor-fold>
}
