package app.debt;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ContactListScrollListener extends RecyclerView.OnScrollListener {

	public final ContactListFragment fragment;
	
	public ContactListScrollListener(ContactListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrolled(RecyclerView view, final int dx, final int dy) {
		// Positive dy calls hide() only while the button is visible, and negative dy calls show() only
		// while it is not. Zero dy changes nothing.
		if (dy > 0 && ContactListFragment.getAddButton(fragment).getVisibility() == View.VISIBLE) {
			ContactListFragment.getAddButton(fragment).hide();
		} else if (dy < 0 && ContactListFragment.getAddButton(fragment).getVisibility() != View.VISIBLE) {
			ContactListFragment.getAddButton(fragment).show();
		}
	}
}
