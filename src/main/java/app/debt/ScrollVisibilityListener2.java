package app.debt;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollVisibilityListener2 extends RecyclerView.OnScrollListener {

	public final ContactListFragment controller;
	
	public ScrollVisibilityListener2(ContactListFragment controller) {
		this.controller = controller;
	}

	@Override
	public void onScrolled(RecyclerView view, final int scrollX, final int scrollY) {
		// Positive dy calls hide() only while the button is visible, and negative dy calls show() only
		// while it is not. Zero dy changes nothing.
		if (scrollY > 0 && ContactListFragment.getAddButton(controller).getVisibility() == View.VISIBLE) {
			ContactListFragment.getAddButton(controller).hide();
		} else if (scrollY < 0 && ContactListFragment.getAddButton(controller).getVisibility() != View.VISIBLE) {
			ContactListFragment.getAddButton(controller).show();
		}
	}
}
