package app.debt;

import com.torrinor.pdm.SplashActivity;

/**
 * Error and close callbacks go straight to the main activity. The load callback does so only when
 * the interstitial check fails.
 */
public class SplashFlowCallback extends b.f.b.a.a.b_2 {
	public final SplashActivity activity;

	public SplashFlowCallback(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int errorCode) {
		SplashActivity.launchMainActivityFor(activity);
	}

	@Override
	public void d() {
		if (SplashActivity.getInterstitialAd(activity).a.b()) {
			SplashActivity.getInterstitialAd(activity).a.c();
		} else {
			SplashActivity.launchMainActivityFor(activity);
		}
	}

	@Override
	public void a() {
		SplashActivity.launchMainActivityFor(activity);
	}
}
