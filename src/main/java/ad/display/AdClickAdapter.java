/*
 * Adapts an AdViewController to the AdHost interface for clicks: createClickListener wraps it in
 * an AdClickHandler, which reads the ad, context and validity through it. A click sets
 * DISPLAY_ACTION_OUT_APP, queues the clicked callback and then refreshes the view. From then on
 * isValid reports false until the status changes.
 */
package ad.display;

import android.content.Context;
import android.view.View;

import ad.display.handlers.AdHost;
import app.ad.placeholder.AdPlaceholder;
import app.ad.response.AdResponse;

public class AdClickAdapter implements AdHost {
    public final AdViewController controller;

    public AdClickAdapter(AdViewController controller) {
        this.controller = controller;
    }

    @Override
    public boolean isInterstitial() {
        return false;
    }

    @Override
    public AdResponse getModel() {
        return this.controller.state.ad;
    }

    @Override
    public Context getContext() {
        return this.controller.state.context;
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onAdClick() {
        // Both steps run under the state lock that setStatus and getStatus also take;
        // finishDisplay queues message 8, which the controller turns into onAdClicked.
        synchronized (AdViewController.getState(this.controller)) {
            this.controller.setStatus(AdViewController.AdStatus.DISPLAY_ACTION_OUT_APP);
            this.controller.finishDisplay();
        }
        AdViewController.postViewUpdate(this.controller);
    }

    @Override
    public boolean isValid() {
        // Example: a new controller's status is EDIT, so this returns false until a load moves it
        // on.
        if (AdViewController.getState(this.controller).adView == null || AdViewController.getState(this.controller).ad == null || this.controller.getStatus() == AdViewController.AdStatus.NEW || this.controller.getStatus() == AdViewController.AdStatus.DISPLAY_ACTION_OUT_APP || this.controller.getStatus() == AdViewController.AdStatus.EDIT) {
            return false;
        }
        return true;
    }

    @Override
    public AdPlaceholder getAdViewHolder() {
        return null;
    }
}
