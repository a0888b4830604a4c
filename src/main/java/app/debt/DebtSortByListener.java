package app.debt;

import android.view.View;
import android.widget.AdapterView;

public class DebtSortByListener implements AdapterView.OnItemSelectedListener {
	public final DebtListFragment editor;

	public DebtSortByListener(DebtListFragment editor)
	{ this.editor = editor; }

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// Reload only when the selected sort option changes
		if (DebtListFragment.getSortBy(this.editor) != position) {
		    DebtListFragment.setSortBy(this.editor, position);
			DebtListFragment.reloadData(this.editor);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

}
