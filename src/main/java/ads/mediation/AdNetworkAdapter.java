/*
 * Contract for a network-specific adapter, with load, show and destroy operations and a listener
 * class.
 */
package ads.mediation;

public interface AdNetworkAdapter<T> {
   Class<T> getListenerClass();

   void load();

   void show();

   void onDestroy();
}
