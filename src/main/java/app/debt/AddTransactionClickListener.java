/*
 * Opens the transaction dialog on any click, passing null as the transaction, for the fragment
 * given at construction.
 */
package app.debt;

import android.view.View;

public class AddTransactionClickListener implements View.OnClickListener
{
	public final TransactionListFragment editor;
	
	public AddTransactionClickListener(TransactionListFragment editor) {
		this.editor = editor;
	}
	
	@Override
	public void onClick(View v) {
        TransactionListFragment.showTransactionDialog(editor, null);
	}
	
}
