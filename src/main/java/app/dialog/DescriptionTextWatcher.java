/*
 * Copies the description box's text into the transaction dialog on every change, so its OK handler
 * stores the latest text. The before and after callbacks are empty.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;

// --- Description EditText watcher that is called every time description
// EditText changes.
public class DescriptionTextWatcher implements TextWatcher
{
    public final TransactionDialogFragment fragment;

    public DescriptionTextWatcher(TransactionDialogFragment fragment)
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
        // Clearing the box stores an empty string, not null.
        TransactionDialogFragment.setDescription(fragment, s.toString());
    }
}
