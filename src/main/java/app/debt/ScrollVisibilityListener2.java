package app.debt;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollVisibilityListener2 extends RecyclerView.n {

	public final DebtListFragment2 controller;
	
	public ScrollVisibilityListener2(DebtListFragment2 controller) {
		this.controller = controller;
	}

	@Override
	public void a(RecyclerView view, final int scrollX, final int scrollY) {
		// Positive dy calls a() only while the button is visible, and negative dy calls b() only
		// while it is not. Zero dy changes nothing.
		if (scrollY > 0 && DebtListFragment2.getAddButton(controller).getVisibility() == View.VISIBLE) {
			DebtListFragment2.getAddButton(controller).a();
		} else if (scrollY < 0 && DebtListFragment2.getAddButton(controller).getVisibility() != View.VISIBLE) {
			DebtListFragment2.getAddButton(controller).b();
		}
	}
}
