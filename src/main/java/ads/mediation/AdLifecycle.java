/*
 * Lifecycle callbacks on an ad adapter. start may fail with AdapterException, which AdLoader
 * catches.
 */
package ads.mediation;

import com.talravik.android.lsmsdk.exceptions.AdapterException;

public interface AdLifecycle {
   void start() throws AdapterException;

   void onImpression();

   void onFailed();

   void onDestroy();
}
