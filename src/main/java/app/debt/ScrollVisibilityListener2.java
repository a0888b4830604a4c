package app.debt;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollVisibilityListener2 extends RecyclerView.OnScrollListener {

	public final DebtListFragment2 controller;
	
	public ScrollVisibilityListener2(DebtListFragment2 controller) {
		this.controller = controller;
	}

	@Override
	public void onScrolled(RecyclerView view, final int scrollX, final int scrollY) {
		// Positive dy calls hide() only while the button is visible, and negative dy calls show() only
		// while it is not. Zero dy changes nothing.
		if (scrollY > 0 && DebtListFragment2.getAddButton(controller).getVisibility() == View.VISIBLE) {
			DebtListFragment2.getAddButton(controller).hide();
		} else if (scrollY < 0 && DebtListFragment2.getAddButton(controller).getVisibility() != View.VISIBLE) {
			DebtListFragment2.getAddButton(controller).show();
		}
	}
}
