/*
 * Ad listener for the splash interstitial that moves on to the main activity in three cases:
 * loading fails, the ad loads but is not ready to show, or a shown ad is closed.
 */
package app.debt;

import com.google.android.gms.ads.AdListener;
import com.torrinor.pdm.SplashActivity;

public class SplashFlowCallback extends AdListener {
	public final SplashActivity activity;

	public SplashFlowCallback(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		SplashActivity.launchMainActivityFor(activity);
	}

	@Override
	public void onAdLoaded() {
		// An ad that is not ready cannot be shown, so the flow skips straight to the main
		// activity.
		if (SplashActivity.getInterstitialAd(activity).isLoaded()) {
			SplashActivity.getInterstitialAd(activity).show();
		} else {
			SplashActivity.launchMainActivityFor(activity);
		}
	}

	@Override
	public void onAdClosed() {
		SplashActivity.launchMainActivityFor(activity);
	}
}
