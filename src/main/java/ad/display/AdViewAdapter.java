/*
 * Exposes an AdRequest to the AdHost interface with no click behaviour: it reads the ad, context
 * and view straight from the request, always reports itself valid and ignores clicks.
 */
package ad.display;

import android.content.Context;
import android.view.View;

import ad.display.handlers.AdHost;
import app.ad.placeholder.AdPlaceholder;
import app.ad.response.AdResponse;

public class AdViewAdapter implements AdHost {
    public final AdRequest state;

    /**
     * Only the request is kept, and it is read on each call, so later changes to it show through.
     */
    public AdViewAdapter(AdManager animator, AdRequest model) {
        this.state = model;
    }

    @Override
    public AdResponse getModel() {
        return this.state.ad;
    }

    @Override
    public Context getContext() {
        return this.state.context;
    }

    @Override
    public View getView() {
        return this.state.adView;
    }

    @Override
    public void onAdClick() {
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public AdPlaceholder getAdViewHolder() {
        return null;
    }
}
