package app.adapter.wrapper;

import a.b.i.f.c_2;

import android.support.v7.widget.RecyclerView;

/**
 * Adapter observer wrapper implements calling the proper callbacks on the adapter.
 */
public abstract class AdapterObserverWrapper<T2> extends c_2.b_2<T2> {
  public final RecyclerView.a_2 wrappedAdapter;

  public AdapterObserverWrapper(RecyclerView.a_2 adapter) {
    wrappedAdapter = adapter;
  }

  @Override
  public void a(int position, int count) {
    // Each callback forwards position, count and payload unchanged to wrappedAdapter.a_5, with no
    // bounds checks, so ranges must already be valid.
    wrappedAdapter.a_5.a(position, count);
  }

  @Override
  public void b(int position, int count) {
    wrappedAdapter.a_5.b(position, count);
  }

  @Override
  public void a(int position, int count, Object payload) {
    wrappedAdapter.a_5.a(position, count, payload);
  }
}
