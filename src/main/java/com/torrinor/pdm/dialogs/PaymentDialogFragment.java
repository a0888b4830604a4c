/*
 * A form dialog for creating or editing a payment Transaction on a debt, with amount, description,
 * date and a decrease/increase type. newInstance stores the transaction (or null for a new one)
 * and the debt id in the arguments, and onCreate reads them back. onCreateView inflates the
 * layout, prefills it when editing, and attaches listeners that copy every edit into mAmount,
 * mDescription, mCalendar and mTransactionType. On OK, onClick checks the amount, writes the
 * fields into mTransaction with the sign derived from the type, and sendResult hands the
 * serialized Transaction to the target fragment under EXTRA_PAYMENT_OBJECT. Cancel just dismisses.
 */
package com.torrinor.pdm.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.torrinor.pdm.R;
import app.debt.Transaction;

import java.util.Calendar;
import java.util.UUID;

public class PaymentDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "PaymentDialogFragment";

    public static final String EXTRA_PAYMENT = "com.torrinor.android.pdm.payment_payment";
    public static final String EXTRA_PAYMENT_OBJECT = "com.torrinor.android.pdm.payment_paymentObject";
    public static final String EXTRA_DEBT_ID = "com.torrinor.android.pdm.payment_debtId";

    // Transaction types to save to the database
    private static int TRANSACTION_USER_DECREASE = 0;
    /**
     * Types are compared with <= 1 elsewhere in this class: 0 and 1 count as a decrease, and any
     * larger value, such as 3, counts as an increase.
     */
    private static int TRANSACTION_USER_INCREASE = 3;

    private EditText mAmountEditText;

    private UUID mDebtID;
    /**
     * Defaults to 0, so a new transaction starts as a decrease.
     */
    private int mTransactionType;
    /**
     * Holds the amount without its sign; onClick adds the minus sign for a decrease.
     */
    private String mAmount;
    private Calendar mCalendar;
    private String mDescription;

    private Transaction mTransaction;

    /**
     * transaction is null when creating a new payment. In that case onCreateView makes an empty
     * Transaction.
     */
    public static PaymentDialogFragment newInstance(UUID debtId, Transaction transaction) {

        Bundle args = new Bundle();

        args.putSerializable(EXTRA_PAYMENT, transaction);
        args.putSerializable(EXTRA_DEBT_ID, debtId);

        PaymentDialogFragment fragment = new PaymentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDebtID = (UUID)getArguments().getSerializable(EXTRA_DEBT_ID);
        mTransaction = (Transaction)getArguments().getSerializable(EXTRA_PAYMENT);

        // Force a title-less dialog using the app's dialog theme
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.dialogfragment_payment, null);

        mAmountEditText = (EditText) v.findViewById(R.id.amount_EditText);
        final EditText descriptionEditText = (EditText) v.findViewById(R.id.description_editText);
        DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_DatePicker);
        final RadioGroup transactionTypeRadioGroup = (RadioGroup) v.findViewById(R.id.transactionType_RadioGroup);

        Button okButton = (Button)v.findViewById(R.id.ok_button);
        Button cancelButton = (Button)v.findViewById(R.id.cancel_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // For a new transaction the date starts at the current moment. When editing, it is
        // replaced by the stored date just below.
        mCalendar = Calendar.getInstance();

        if (mTransaction != null) {
            mCalendar.setTime(mTransaction.date);
            // The stored amount's minus signs are removed so the field shows only the size, e.g.
            // "-25.50" shows as "25.50". The sign is restored from the type on OK.
            mAmount = mTransaction.amount.replace("-", "");
            mAmountEditText.setText(mAmount);
            mDescription = mTransaction.description;
            descriptionEditText.setText(mDescription);
            // getType() must hold an integer string, or parseInt throws a NumberFormatException.
            mTransactionType = Integer.parseInt(mTransaction.getType());
        } else {
            mTransaction = new Transaction();
        }

        // This runs before the checked-change listener is attached at the line below, so selecting
        // the button does not overwrite a loaded type. For example, a stored 1 stays 1 instead of
        // becoming 0.
        transactionTypeRadioGroup.check(mTransactionType <= 1 ?
                R.id.decrease_RadioButton : R.id.increase_RadioButton);

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);


        transactionTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.decrease_RadioButton:
                        mTransactionType = TRANSACTION_USER_DECREASE;
                        break;

                    case R.id.increase_RadioButton:
                        mTransactionType = TRANSACTION_USER_INCREASE;
                        break;
                }
            }
        });

        mAmountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText above runs before this watcher is added, so mAmount changes here only on
                // later user edits.
                mAmount = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDescription = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The month comes from Calendar, which counts from 0, as DatePicker expects. The listener
        // sets only year, month and day, so the time of day stays as loaded or as the current
        // time.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(year, monthOfYear, dayOfMonth);
            }
        });

        return v;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok_button) {
            // Accepts digits with at most one decimal point, and a point must be followed by a
            // digit. "12", "12.5" and ".5" pass; "", "12.", "-3" and "1,5" fail.
            String regexStr = "^\\d*\\.?\\d+$";
            if (mAmount != null && mAmount.matches(regexStr)) {
                // For example, type 0 with "25" becomes "-25", while type 3 keeps "25".
                if (mTransactionType <= 1) {
                    mAmount = "-" + mAmount;
                }

                // The entered values are written into mTransaction, which is either the object
                // read from the arguments or a new one.
                mTransaction.debtId = mDebtID;
                mTransaction.amount = mAmount;
                mTransaction.description = mDescription;
                mTransaction.date = mCalendar.getTime();
                mTransaction.type = String.valueOf(mTransactionType);

                sendResult(Activity.RESULT_OK);
                // The dialog closes even when sendResult finds no target fragment.
                dismiss();
            } else {
                // On invalid input the error is shown on the field and the dialog stays open, so
                // mAmount keeps no sign and can be corrected.
                mAmountEditText.setError(getString(R.string.transaction_list_dialog_amount_required_error));
            }
        } else if (v.getId() == R.id.cancel_button) {
            dismiss();
        }
    }


    /**
     * Without a target fragment nothing is delivered. The Transaction travels as a Serializable
     * extra that the target reads under EXTRA_PAYMENT_OBJECT.
     */
    private void sendResult(int resultCode) {
        if (getTargetFragment() == null)
            return;

        Intent i = new Intent();
        Bundle b = new Bundle();
        b.putSerializable(EXTRA_PAYMENT_OBJECT, mTransaction);
        i.putExtras(b);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
