/*
 * Base for the format-specific adapters: each wraps one AdConfig and its tracking URLs, and holds
 * the network adapter that AdLoader creates reflectively and assigns after construction.
 * Impression and no-bid events update the shared AdController's state and in-progress flag and
 * fire the matching tracking URL. An impression then asks the network adapter to show. A no-bid
 * tears down the controller's current adapter and asks the controller's AdLoader to try the next
 * configured network.
 */
package ads.mediation;

import android.os.Looper;

import ad.util.SdkLogger;
import ads.mediation.util.UrlTracker;

public abstract class AdAdapterBase implements AdLifecycle, AdAdapterTag {
   public final AdConfig config;
   public final TrackingConfig tracking;
   public final AdController controller;
   public AdNetworkAdapter<?> adapter;

   public AdAdapterBase(AdController controller, AdConfig config) {
      this.config = config;
      this.tracking = config.tracking;
      this.controller = controller;
   }

   /**
    * Tracking and state changes happen before show(), so the controller already reads SHOWN. If
    * the network adapter was never assigned, show() is skipped.
    */
   @Override
   public void onImpression() {
      this.controller.setState(AdController.AdState.SHOWN);
      String url = this.tracking.urls.impressionUrl;
      SdkLogger.LOG.info("Tracking impression = " + url);
      UrlTracker.track(url, AdController.trackingContext);
      this.controller.setInProgress(false);
      if(this.adapter != null) {
         this.adapter.show();
      }

   }

   /**
    * Throws instead of returning false, so a callback made off the UI thread fails at once.
    */
   public void checkMainThread() {
      if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
         throw new RuntimeException("An AdapterListener\'s callback was called by a different thread.");
      }
   }

   /**
    * Unchecked cast: this throws ClassCastException if the network adapter does not implement
    * FadeListener.
    */
   public FadeListener<?> getAdapter() {
      return (FadeListener)this.adapter;
   }

   public void onNoBid() {
      AdController controller = this.controller;
      AdLifecycle current = controller.currentAdapter;
      if(current != null) {
         current.onDestroy();
         controller.currentAdapter = null;
      }

      // Keeps the request callback's value on the controller before the reset below.
      AdRequest request = controller.request;
      if(request != null) {
         BeaconCallback cb = ((AdRequestBase)request).callback;
         if(cb != null) {
            controller.cachedValue = cb.value;
         }
      }

      // Reset happens only when no ad is loaded, so a displayed ad survives a later network's
      // no-bid.
      if(!controller.isLoaded()) {
         controller.reset();
      }

      controller.setState(AdController.AdState.NOT_LOADED);
      String url = this.tracking.urls.nobidUrl;
      SdkLogger.LOG.info("Tracking nobid = " + url);
      UrlTracker.track(url, AdController.trackingContext);
      controller.setInProgress(false);
      // move on to the next configured network, if any
      AdLoader loader = controller.loader;
      if(loader != null) {
         loader.scheduleNext();
      }

   }

   /**
    * Passes destruction to the network adapter when one was created; otherwise does nothing.
    */
   @Override
   public void onDestroy() {
      if(this.adapter != null) {
         this.adapter.onDestroy();
      }

   }
}
