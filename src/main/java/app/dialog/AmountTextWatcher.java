/*
 * Copies the amount box's text into the transaction dialog on every change, so its OK handler
 * checks and saves the latest text. The before and after callbacks do nothing.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;

// --- Amount EditText watcher that is called every time amount
// EditText changes.
public class AmountTextWatcher implements TextWatcher
{
    public final TransactionDialogFragment fragment;

    public AmountTextWatcher(TransactionDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        // s is the whole current text, not only the changed span.
        TransactionDialogFragment.setAmount(fragment, s.toString());
    }
}
