/*
 * Waterfall loader that walks a list of AdConfigs one at a time. loadNext advances the index,
 * builds an adapter for the config's format, and looks up the network class in AdapterRegistry. It
 * then instantiates that class reflectively and starts it. A no-bid calls scheduleNext, which
 * posts another loadNext to the main thread, so networks are tried in list order until one fills
 * or the list runs out.
 */
package ads.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talravik.android.lsmsdk.exceptions.AdapterException;

import ad.util.SdkLogger;
import app.aidl.util.StringHelpers;

import java.util.List;
import java.util.logging.Level;

public final class AdLoader {
   /**
    * Shared main-thread handler, so every scheduled load runs on the UI thread.
    */
   public static final Handler mainHandler = new Handler(Looper.getMainLooper());
   public final List<AdConfig> configs;
   public final AdController controller;
   public final AdapterRegistry registry;
   /**
    * -1 means no config has been tried yet, so the first loadNext uses index 0.
    */
   public int index;

   public AdLoader(List<AdConfig> configs, AdController controller, Context context) {
      this.index = -1;
      this.configs = configs;
      this.controller = controller;
      this.registry = AdapterRegistry.getInstance(context);
   }

   /**
    * Posting rather than calling directly lets the current callback finish before the next network
    * starts.
    */
   public void scheduleNext() {
      mainHandler.post(new NextAdRunnable(this));
   }

   public boolean hasNext() {
      // Checks whether index + 1 is in range: with 3 configs, index -1 gives 0 (true) and index 2
      // gives 3 (false).
      return this.configs != null && (this.index + 1 >= 0 && this.index + 1 < this.configs.size());
   }

   public static void loadNext(AdLoader al) {
      // No new load starts while the controller is already loading. State becomes NOT_LOADED once
      // the list is exhausted.
      boolean loadNext = al.hasNext() && !al.controller.isLoading();
      al.controller.setState(loadNext?AdController.AdState.LOADING:AdController.AdState.NOT_LOADED);
      if(loadNext) {
         AdConfig conf = null;

         try {
            // The index advances before loading, so a config that throws is not retried on the
            // next call.
            ++al.index;
            conf = al.index >= 0 && null != al.configs?al.configs.get(al.index):null;
            if(conf != null) {
               al.controller.currentAdapter = null;
               al.loadAdapter(conf);
               al.controller.listener.onNetworkLoading(conf.getId());
            }
         } catch (AdapterException exception) {
            exception.a(Logger2.forController(al.controller));
            if(conf != null) {
               exception.a(conf.format);
            }

            SdkLogger.LOG.log(Level.SEVERE, exception.getMessage(), exception);
            AdLifecycle err = al.controller.currentAdapter;
            if(err != null) {
               err.onFailed();
               al.controller.currentAdapter = null;
            }
         }
      }

   }

   /**
    * INTERSTITIAL gets InterstitialAdapter; every other format, VIDEO and AUDIO included, gets
    * BannerAdapter.
    */
   public final void loadAdapter(AdConfig config) throws AdapterException {
      SdkLogger.LOG.info(config.toString());
      AdAdapterBase adapterInstance;
      if(AdFormat.INTERSTITIAL == config.format) {
         adapterInstance = new InterstitialAdapter(this.controller, config);
      } else {
         adapterInstance = new BannerAdapter(this.controller, config);
      }

      // Set before the class lookup, so loadNext's catch can reach this adapter and call onFailed
      // on it.
      this.controller.currentAdapter = adapterInstance;
      Class adapterClass = null;
      String adNetwork = config.getNetworkName();
      if(this.registry != null) {
         AdapterInfo ad = config.format == AdFormat.INTERSTITIAL?(AdapterInfo)this.registry.interstitialAdapters.get(adNetwork):(AdapterInfo)this.registry.bannerAdapters.get(adNetwork);
         if(ad != null) {
            adapterClass = ad.adapterClass;
         }
      }

      if(adapterClass == null) {
         throw new AdapterException(StringHelpers.concatThreeStrings("Adapter class for network \'", adNetwork, "\' not found"));
      } else {
         try {
            // Needs a public no-argument constructor. Any reflective failure is rethrown as an
            // AdapterException that keeps only the message.
            adapterInstance.adapter = (AdNetworkAdapter)adapterClass.getConstructor(new Class[0]).newInstance(new Object[0]);
         } catch (Exception e) {
            throw new AdapterException(e.getMessage());
         }

         // start runs only after the network adapter field has been assigned.
         adapterInstance.start();
      }
   }

}
