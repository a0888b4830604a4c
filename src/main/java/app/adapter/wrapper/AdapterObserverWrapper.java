package app.adapter.wrapper;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;

/**
 * Adapter observer wrapper implements calling the proper callbacks on the adapter.
 */
public abstract class AdapterObserverWrapper<T2> extends SortedList.Callback<T2> {
  public final RecyclerView.Adapter wrappedAdapter;

  public AdapterObserverWrapper(RecyclerView.Adapter adapter) {
    wrappedAdapter = adapter;
  }

  @Override
  public void onInserted(int position, int count) {
    // Each callback forwards position, count and payload unchanged to the adapter's notify calls, with no
    // bounds checks, so ranges must already be valid.
    wrappedAdapter.notifyItemRangeInserted(position, count);
  }

  @Override
  public void onRemoved(int position, int count) {
    wrappedAdapter.notifyItemRangeRemoved(position, count);
  }

  @Override
  public void onChanged(int position, int count, Object payload) {
    wrappedAdapter.notifyItemRangeChanged(position, count, payload);
  }
}
