package app.debt;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
    public final DebtListFragment owner;

    public ScrollVisibilityListener(DebtListFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Positive dy hides and negative dy shows; the visibility checks stop hide() or show() repeating
        // every frame, and dy 0 does nothing.
        if (dy > 0 && DebtListFragment.getAddButton(owner).getVisibility() == View.VISIBLE) {
            // Hide add button
            DebtListFragment.getAddButton(owner).hide();
        } else if (dy < 0 && DebtListFragment.getAddButton(owner).getVisibility() != View.VISIBLE) {
            // Show add button
            DebtListFragment.getAddButton(owner).show();
        }
    }
}
