/*
 * Maps the checked radio button to the transaction dialog's type, with decrease as 0 and increase
 * as 3. The OK handler treats any type of 1 or less as a decrease and puts a minus sign before the
 * amount.
 */
package app.dialog;

import android.widget.RadioGroup;

import com.torrinor.pdm.paid.R;

// --- RadioGroup listener that is called every time transaction type changes.
public class TransactionTypeListener implements RadioGroup.OnCheckedChangeListener
{
    public final TransactionDialogFragment fragment;

    public TransactionTypeListener(TransactionDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves the type unchanged.
        switch (checkedId) {
            case R.id.decrease_RadioButton:
                TransactionDialogFragment.setTransactionType(
                    fragment,
                    TransactionDialogFragment.decreaseType);
                break;

            case R.id.increase_RadioButton:
                TransactionDialogFragment.setTransactionType(
                    fragment,
                    TransactionDialogFragment.increaseType);
                break;
        }
    }
}
