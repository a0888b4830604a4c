/*
 * Request that fetches a VAST document from a URL on a VastFetchTask and turns the parsed ad into
 * a single "VAST" AdConfig. The result is reported through the stored listener as status 0 when a
 * config was built, and 1 otherwise.
 */
package ads.mediation;

import com.talravik.android.lsmsdk.exceptions.InvalidNetworkParameterException;

import ads.mediation.vast.VastFetchTask;
import ads.mediation.vast.model.VastAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VastAdRequest extends AdRequestBase implements VastFetchTask.VastFetchListener {
   public String url;
   public AdRequest.RequestListener listener;

   @Override
   public void fetch(AdRequest.RequestListener callback) {
      this.listener = callback;
      (new VastFetchTask(this)).execute(new String[]{this.url});
   }

   /**
    * Called with the parsed ad, or null when nothing was fetched. Both the null case and an
    * InvalidNetworkParameterException report status 1.
    */
   public void onFetched(VastAd vastAd) {
      List<AdConfig> confList = new ArrayList();
      Map<String, Object> params = new HashMap();
      if(vastAd != null) {
         params.put("VASTADREPRESENTATION", vastAd);

         try {
            // The ad object travels inside the params map under its key, alongside an empty map.
            confList.add(this.buildConfig(new HashMap(), "VAST", params));
            this.configs = confList;
            this.callback = null;
            this.notifyResult(0);
         } catch (InvalidNetworkParameterException e) {
            this.notifyResult(1);
         }
      } else {
         this.notifyResult(1);
      }

   }

   /**
    * Does nothing if fetch has not stored a listener yet. The listener must be a
    * RequestResultHandler, or the cast throws.
    */
   public final void notifyResult(int loadAdResultStatus) {
      if(this.listener != null) {
         ((RequestResultHandler)this.listener).notifyResult(loadAdResultStatus);
      }

   }
}
